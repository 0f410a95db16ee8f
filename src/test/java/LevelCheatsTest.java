/*
 * With the cheats JAD, key 9 in level 0 skips to level 1 and unlocks it. Key 7 toggles
 * invincibility: walking right into the enemy then leaves the player in play (state 101) with
 * health above zero, and a second press turns it off.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class LevelCheatsTest {
    @Test
    public void nineSkipsToTheNextLevelAndSevenMakesThePlayerInvincible() throws Exception {
        Emulator.start("src/test/resources/cheats.jad");
        Emulator.newGame();
        Emulator.press(Canvas.KEY_NUM9);
        Thread.sleep(500);
        assertEquals(1, GameScreen.levelIndex);
        assertEquals(1, GameScreen.unlockedLevel);

        Emulator.press(Canvas.KEY_NUM7);
        assertTrue(GameScreen.invincible);
        Emulator.hold(Canvas.RIGHT, 2000);
        // In LoseTest the same walk drains health to 0 and opens the level-failed menu; here state
        // 101 must hold instead.
        Thread.sleep(6000);
        assertEquals(101, GameScreen.gameState);
        assertTrue(Emulator.component(Emulator.player(), 16, 1) > 0);
        Emulator.press(Canvas.KEY_NUM7);
        assertFalse(GameScreen.invincible);
    }
}
