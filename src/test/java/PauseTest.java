/*
 * In level 0, the right soft key opens the pause menu (state 32); help returns to it, and RESUME
 * goes back to play. pauseApp and startApp are then called directly, as on an interruption. Last,
 * QUIT asks for confirmation (state 18), and Yes returns to the main menu.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseTest {
    @Test
    public void pauseMenuResumeInterruptionAndQuit() throws Exception {
        Emulator.start();
        Emulator.newGame();
        Emulator.press(Emulator.RIGHT_SOFT);
        assertTrue(Emulator.waitForState(32));
        assertArrayEquals(new String[] {"RESUME", "RESTART", "HELP", "SETTINGS", "QUIT"}, (String[]) Emulator.get("menuItems"));
        Emulator.choose("HELP");
        assertTrue(Emulator.waitForState(28));
        Emulator.press(Emulator.RIGHT_SOFT);
        assertTrue(Emulator.waitForState(32));
        Emulator.choose("RESUME");
        assertTrue(Emulator.waitForState(101));
        assertEquals(-1, GameScreen.currentPhase);

        // an interruption stops the control thread; coming back shows the pause menu
        GameScreen.game.pauseApp();
        assertTrue(GameScreen.paused);
        assertNull(GameScreen.controlThread);
        GameScreen.game.startApp();
        assertTrue(Emulator.waitForState(32));

        // quit asks first, then goes back to the main menu
        Emulator.choose("QUIT");
        assertTrue(Emulator.waitForState(18));
        Emulator.choose("YES");
        assertTrue(Emulator.waitForState(22));
    }
}
