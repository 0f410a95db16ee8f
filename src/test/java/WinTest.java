/*
 * Walks right through level 0 to its goal and checks that level 1 is loaded, unlocked and saved in
 * byte 2 of store 0. The main menu must then offer CONTINUE. The level select, state 40, is driven
 * with left and right, and loading from it must clear its menu. Last, with unlockedLevel forced to
 * 17, winning level 18 returns to the main menu with the selection still at 17.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class WinTest {
    @Test
    public void reachingTheGoalUnlocksAndLoadsTheNextLevelAndContinueOffersIt() throws Exception {
        Emulator.start();
        Emulator.newGame();
        assertEquals(0, GameScreen.levelIndex);
        // Nine seconds of walking right reaches the goal; the loop then allows up to 100 × 50 ms,
        // five seconds, for the next level to load.
        Emulator.hold(Canvas.RIGHT, 9000);
        for (int i = 0; i < 100 && GameScreen.levelIndex != 1; i++) {
            Thread.sleep(50);
        }
        assertEquals(1, GameScreen.levelIndex);
        assertEquals(1, GameScreen.unlockedLevel);
        assertEquals(1, Emulator.record(0)[2]);
        assertTrue(Emulator.waitForState(101));

        // back to the main menu through the pause menu
        Emulator.press(Emulator.RIGHT_SOFT);
        assertTrue(Emulator.waitForState(32));
        Emulator.choose("QUIT");
        assertTrue(Emulator.waitForState(18));
        Emulator.choose("YES");
        assertTrue(Emulator.waitForState(22));
        assertArrayEquals(new String[] {"CONTINUE", "SETTINGS", "HELP", "ABOUT", "EXIT"}, (String[]) Emulator.get("menuItems"));

        // continue: left and right choose among the unlocked levels, OK loads it
        Emulator.choose("CONTINUE");
        // The level select starts on the highest unlocked level, here 1.
        assertTrue(Emulator.waitForState(40));
        assertEquals(1, GameScreen.selectedLevel);
        // Right lowers the selection and left raises it: from 1, right gives 0 and left gives 1
        // again.
        Emulator.press(Canvas.RIGHT);
        assertEquals(0, GameScreen.selectedLevel);
        Emulator.press(Canvas.LEFT);
        assertEquals(1, GameScreen.selectedLevel);
        // Labels are one-based, so selection 1 reads LEVEL 2.
        assertArrayEquals(new String[] {"LEVEL 2"}, (String[]) Emulator.get("menuItems"));
        // levelIndex is reset to 0 first, so finding 1 after the load shows the level select's
        // choice was loaded.
        GameScreen.levelIndex = 0;
        Emulator.fire();
        assertTrue(Emulator.waitForState(101));
        Thread.sleep(500);
        assertEquals(1, GameScreen.levelIndex);
        assertFalse("the level select's menu is still drawn over the level", GameScreen.menuActive);

        // winning the last level goes back to the main menu, which still offers all 18 levels
        Emulator.press(Emulator.RIGHT_SOFT);
        assertTrue(Emulator.waitForState(32));
        Emulator.choose("QUIT");
        Emulator.choose("YES");
        assertTrue(Emulator.waitForState(22));
        // With unlockedLevel 17, the level select starts on the last of the 18 levels, shown as
        // LEVEL 18.
        GameScreen.unlockedLevel = 17;
        Emulator.choose("CONTINUE");
        assertTrue(Emulator.waitForState(40));
        assertArrayEquals(new String[] {"LEVEL 18"}, (String[]) Emulator.get("menuItems"));
        Emulator.fire();
        assertTrue(Emulator.waitForState(101));
        Emulator.hold(Canvas.RIGHT, 9000);
        // Winning the last level leaves no next level to load, so the game goes back to the main
        // menu, state 22.
        assertTrue(Emulator.waitForState(22));
        assertArrayEquals(new String[] {"CONTINUE", "SETTINGS", "HELP", "ABOUT", "EXIT"}, (String[]) Emulator.get("menuItems"));
        Emulator.choose("CONTINUE");
        assertTrue(Emulator.waitForState(40));
        assertEquals(17, GameScreen.selectedLevel);
    }
}
