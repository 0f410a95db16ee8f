/*
 * Walks the default main menu: cursor wrap, the two settings toggles and their saving in store 0,
 * help scrolling, the about text, and the exit confirmation. Yes at that confirmation ends the
 * control thread.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class FrontEndTest {
    @Test
    public void mainMenuSettingsHelpAboutAndExit() throws Exception {
        Emulator.start();
        Emulator.toMainMenu();
        assertTrue(Emulator.waitForState(22));
        assertArrayEquals(new String[] {"NEW GAME", "SETTINGS", "HELP", "ABOUT", "EXIT"}, (String[]) Emulator.get("menuItems"));
        // the cursor wraps both ways
        Emulator.press(Canvas.UP);
        assertEquals(4, Emulator.get("menuIndex"));
        Emulator.press(Canvas.DOWN);
        assertEquals(0, Emulator.get("menuIndex"));

        // settings: the toggles change their labels; leaving saves the sound flag in store 0
        Emulator.choose("SETTINGS");
        assertTrue(Emulator.waitForState(27));
        assertArrayEquals(new String[] {"MUSIC OFF", "SOUND ON"}, (String[]) Emulator.get("menuItems"));
        // The cursor starts on the first toggle, so fire flips music on without moving.
        Emulator.fire();
        assertTrue(GameScreen.musicOn);
        Emulator.choose("SOUND ON");
        assertFalse(GameScreen.soundOn);
        // Each label shows its setting's current value, so both labels flipped with the toggles.
        assertArrayEquals(new String[] {"MUSIC ON", "SOUND OFF"}, (String[]) Emulator.get("menuItems"));
        // RIGHT_SOFT (-7) acts as back; leaving settings writes soundOn, now false, as byte 0 of
        // store 0.
        Emulator.press(Emulator.RIGHT_SOFT);
        assertTrue(Emulator.waitForState(22));
        assertEquals(0, Emulator.record(0)[0]);

        // help scrolls its lines; back returns
        Emulator.choose("HELP");
        assertTrue(Emulator.waitForState(28));
        // In help, down moves menuIndex over the text lines rather than over menu entries.
        Emulator.press(Canvas.DOWN);
        assertEquals(1, Emulator.get("menuIndex"));
        Emulator.press(Emulator.RIGHT_SOFT);
        assertTrue(Emulator.waitForState(22));

        // about shows the MIDlet version for %S
        Emulator.choose("ABOUT");
        assertTrue(Emulator.waitForState(29));
        assertEquals("KNIGHT KNIGHT VERSION 1.0.2", Emulator.get("bodyText"));
        Emulator.press(Emulator.RIGHT_SOFT);
        assertTrue(Emulator.waitForState(22));

        // exit asks first: No returns to the menu, Yes ends the MIDlet
        Emulator.choose("EXIT");
        assertTrue(Emulator.waitForState(16));
        Emulator.choose("NO");
        assertTrue(Emulator.waitForState(22));
        Emulator.choose("EXIT");
        Emulator.choose("YES");
        // State 39 is the exit path; after a short wait the control thread field has been cleared
        // to null.
        assertTrue(Emulator.waitForState(39));
        Thread.sleep(300);
        assertNull(GameScreen.controlThread);
    }
}
