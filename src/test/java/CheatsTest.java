/*
 * With the cheats JAD, the settings menu gains RESET. The test seeds record store 3 and progress
 * at level 5, saves them, then answers the reset confirmation (state 17) with No and later with
 * Yes. After each answer it checks the progress in memory and in store 0.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Test;

public class CheatsTest {
    @Test
    public void resetAsksAndYesClearsTheRecordStoresAndProgressWhileNoKeepsThem() throws Exception {
        Emulator.start("src/test/resources/cheats.jad");
        Emulator.toMainMenu();
        assertTrue(Emulator.waitForState(22));
        // Creating store 3 with one record gives Yes something to delete; opening it without
        // create must fail afterwards.
        RecordStore store = RecordStore.openRecordStore("template.1p_3", true);
        store.addRecord(new byte[] {1}, 0, 1);
        store.closeRecordStore();
        GameScreen.unlockedLevel = 5;
        GameScreen.hasProgress = true;
        // The later checks read unlockedLevel from byte 2 of store 0's record, so it is written
        // out here first.
        Emulator.call("writeSettings");
        Emulator.choose("SETTINGS");
        assertArrayEquals(new String[] {"MUSIC OFF", "SOUND ON", "RESET"}, (String[]) Emulator.get("menuItems"));
        // No keeps the progress
        Emulator.choose("RESET");
        assertTrue(Emulator.waitForState(17));
        Emulator.choose("NO");
        assertTrue(Emulator.waitForState(22));
        assertEquals(5, GameScreen.unlockedLevel);
        assertEquals(5, Emulator.record(0)[2]);
        // With progress kept, the main menu's first entry is CONTINUE rather than NEW GAME.
        assertEquals("CONTINUE", ((String[]) Emulator.get("menuItems"))[0]);
        // Yes clears it
        Emulator.choose("SETTINGS");
        Emulator.choose("RESET");
        assertTrue(Emulator.waitForState(17));
        Emulator.choose("YES");
        assertTrue(Emulator.waitForState(22));
        assertEquals(0, GameScreen.unlockedLevel);
        assertFalse(GameScreen.hasProgress);
        assertEquals(0, Emulator.record(0)[2]);
        // Yes must remove store 3 as well, so opening it without create throws
        // RecordStoreNotFoundException, the expected outcome.
        try {
            RecordStore.openRecordStore("template.1p_3", false);
            fail("store 3 is still there");
        } catch (RecordStoreNotFoundException expected) {
        }
    }
}
