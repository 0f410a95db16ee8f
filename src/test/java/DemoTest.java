import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class DemoTest {
    @Test
    public void demoLimitsPlaysLeftBuyAndPlayTime() throws Exception {
        Emulator.start("src/test/resources/demo.jad");
        Emulator.toMainMenu();
        assertTrue(Emulator.waitForState(22));
        // two demo entries head the menu; their text ids are hidden, so they have no label
        assertArrayEquals(new String[] {null, null, "SETTINGS", "HELP", "ABOUT", "EXIT"}, (String[]) Emulator.get("menuItems"));
        // game limit 2 caps the levels at demoLimits[2] = 3, and is the %S of the demo info
        assertEquals(3, GameScreen.cursorY3);
        assertEquals(2, Emulator.get("bodyY"));
        // without record store 2 the plays left are the play limit; with it, its byte
        assertEquals(3, GameScreen.coinCount);
        RecordStore store = RecordStore.openRecordStore("template.1p_2", true);
        store.addRecord(new byte[] {1}, 0, 1);
        store.closeRecordStore();
        GameScreen.gameState = 3;
        Emulator.toMainMenu();
        assertTrue(Emulator.waitForState(22));
        assertEquals(1, GameScreen.coinCount);

        // buy: the URL confirmation for the demo URL; No returns to the menu
        Emulator.changeState(35);
        assertTrue(Emulator.waitForState(47));
        assertEquals("http://localhost/buy", Emulator.get("pendingUrl"));
        Emulator.choose("NO");
        assertTrue(Emulator.waitForState(22));

        // the play time counts from the level's timer flag on
        Emulator.changeState(30);
        assertTrue(Emulator.waitForState(101));
        for (int i = 0; i < 100 && !GameScreen.isLevelComplete; i++) {
            Thread.sleep(50);
        }
        Thread.sleep(1000);
        assertTrue(((Number) Emulator.get("elapsedMillis")).longValue() >= 900);
    }
}
