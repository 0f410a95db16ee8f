import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

import org.junit.Test;

public class PlayTest {
    static final int TILE = 1024;

    @Test
    public void playerWalksStopsAtTheWallAndTheEnemyHurtsIt() throws Exception {
        Emulator.start();
        Emulator.newGame();
        SpriteCell player = Emulator.player();
        assertEquals(2, player.typeId);
        // drawn with its sprite, a running animation and a health bar; the level text shows
        assertNotEquals(-1, player.lookupValue(79));
        assertEquals(0, Emulator.component(player, 11, 0));
        assertNotEquals(-1, player.lookupValue(78));
        SpriteCell level = SpriteCell.getNode((Integer) Emulator.call("getGroupActor", (Integer) Emulator.call("findGroupByType", 1)));
        assertEquals(140, Emulator.component(level, 74, 1));

        // right moves it and the camera follows; letting go stops it
        int x = player.posX;
        int camera = GameScreen.cameraPosX;
        Emulator.hold(Canvas.RIGHT, 1500);
        assertTrue(player.posX > x + 3 * TILE);
        assertTrue(GameScreen.cameraPosX > camera);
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
        Emulator.hold(Canvas.LEFT, 3500);
        assertEquals(TILE + 341, player.posX, 16);

        // a sweep that met only in the past is no hit, and the sine wraps below -180 degrees
        assertEquals(-1, Emulator.call("rectSweepTime", 0, 0, 10, 10, 20, 20, 10, 10, -1024, -1024, 0, 0));
        assertEquals(Emulator.call("sin", 90 << 10), Emulator.call("sin", -270 << 10));
        // a move down into the corner: the wall of column 0 stops it, and it lands on the floor
        assertTrue((Boolean) Emulator.call("checkPath", TILE + 600, 7 * TILE, 512, 512, 300, 9 * TILE + 500));
        assertEquals(TILE + 256, Emulator.call("getHitX"));
        assertEquals(9 * TILE - TILE / 24, Emulator.call("getHitY"));
        // a frame remapped to another symbol shows its own symbol again once the pair is removed
        int slot = (Integer) Emulator.call("findGroupByActor", player.slotIndex);
        short[] frames = (short[]) Emulator.get("slotTable");
        int frame = frames[(slot << 4) + 3];
        Emulator.call("remapSymbol", player.slotIndex, frame, frame + 1);
        assertEquals(frame + 1, frames[(slot << 4) + 3]);
        Emulator.call("removeSymbol", player.slotIndex, frame);
        assertEquals(frame, frames[(slot << 4) + 3]);
        // a wrapped line's width is that of the word that stays on it
        Font font = (Font) Emulator.get("font");
        Method wrap = GameScreen.class.getDeclaredMethod("wrapText", String.class, int.class);
        wrap.setAccessible(true);
        int ab = font.charWidth('a') + font.charWidth('b');
        char[][] lines = (char[][]) wrap.invoke(null, "ab cd", ab + font.charWidth(' ') + font.charWidth('c'));
        assertEquals(ab, lines[3][0]);
    }
}
