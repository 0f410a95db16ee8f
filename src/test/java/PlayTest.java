import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PlayTest {
    static final int TILE = 1024;

    @Test
    public void playerWalksStopsAtTheWallAndTheEnemyHurtsIt() throws Exception {
        Emulator.start();
        Emulator.newGame();
        SpriteCell player = Emulator.player();
        assertEquals(2, player.slotId);
        // drawn with its sprite, a running animation and a health bar; the level text shows
        assertNotEquals(-1, player.lookupValue(79));
        assertEquals(0, Emulator.component(player, 11, 0));
        assertNotEquals(-1, player.lookupValue(78));
        SpriteCell level = SpriteCell.getNode((Integer) Emulator.call("getGroupActor", (Integer) Emulator.call("findGroupByType", 1)));
        assertEquals(140, Emulator.component(level, 74, 1));

        // right moves it and the camera follows; letting go stops it
        int x = player.posX;
        int camera = GameScreen.cameraX3;
        Emulator.hold(Canvas.RIGHT, 1500);
        assertTrue(player.posX > x + 3 * TILE);
        assertTrue(GameScreen.cameraX3 > camera);
        x = player.posX;
        Thread.sleep(300);
        assertEquals(x, player.posX);

        // the enemy walks at the player and hurts it
        SpriteCell enemy = SpriteCell.getNode((Integer) Emulator.call("getGroupActor", (Integer) Emulator.call("findGroupByType", 3)));
        int gap = Math.abs(enemy.posX - player.posX);
        Thread.sleep(1000);
        assertTrue(Math.abs(enemy.posX - player.posX) < gap);
        for (int i = 0; i < 100 && Emulator.component(player, 16, 1) == 100; i++) {
            Thread.sleep(50);
        }
        assertTrue(Emulator.component(player, 16, 1) < 100);

        // left runs into the wall of column 0 and stops there
        Emulator.hold(Canvas.LEFT, 2500);
        assertEquals(TILE + 341, player.posX, 16);
    }
}
