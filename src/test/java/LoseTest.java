/*
 * Walks right into the enemy until health (field 1 of component 16) reaches 0 and the level-failed
 * menu, state 46, opens. It then confirms RESTART and checks that level 0 reloads with full health
 * and the start position.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class LoseTest {
    @Test
    public void healthAtZeroShowsTheLevelFailedMenuAndRestartReloads() throws Exception {
        Emulator.start();
        Emulator.newGame();
        Emulator.hold(Canvas.RIGHT, 2000);
        // standing by the enemy drains the health to 0: event 179, the level-failed menu
        assertTrue(Emulator.waitForState(46));
        assertEquals(0, Emulator.component(Emulator.player(), 16, 1));
        Emulator.choose("RESTART");
        assertTrue(Emulator.waitForState(41));
        Emulator.choose("YES");
        assertTrue(Emulator.waitForState(101));
        Thread.sleep(500);
        assertEquals(0, GameScreen.levelIndex);
        assertEquals(100, Emulator.component(Emulator.player(), 16, 1));
        // Positions are in 1024ths of a tile, so 3 * 1024 is the start position three tiles in.
        assertEquals(3 * 1024, Emulator.player().posX);
    }
}
