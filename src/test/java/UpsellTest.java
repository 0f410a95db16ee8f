/*
 * With the upsell JAD, the upsell entry leads through state 37 to a URL confirmation, state 47,
 * for the JAD's upsell URL. No returns to the menu; Yes opens the URL and ends the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class UpsellTest {
    @Test
    public void upsellAsksThenOpensTheUrlAndEndsTheMidlet() throws Exception {
        Emulator.start("src/test/resources/upsell.jad");
        Emulator.toMainMenu();
        assertTrue(Emulator.waitForState(22));
        // the upsell entry (its text id is hidden) leads to the URL confirmation
        assertNull(((String[]) Emulator.get("menuItems"))[1]);
        Emulator.changeState(37);
        assertTrue(Emulator.waitForState(47));
        assertEquals("http://localhost/upsell", Emulator.get("pendingUrl"));
        Emulator.choose("NO");
        assertTrue(Emulator.waitForState(22));

        Emulator.changeState(37);
        assertTrue(Emulator.waitForState(47));
        // The URL is expected to show up on System.out once Yes passes it to platformRequest. The
        // old stream is restored in finally, so a failure inside does not leave output redirected.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            Emulator.choose("YES");
            Thread.sleep(500);
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("http://localhost/upsell"));
        // launchAndExit calls notifyDestroyed after the request, so the emulator no longer holds a
        // context for the MIDlet.
        assertNull(MIDletBridge.getMIDletContext(GameScreen.game));
    }
}
