import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PropertiesTest {
    @Test
    public void noSettingsReversedSoftKeysDoubleBufferAndLocale() throws Exception {
        Emulator.start("src/test/resources/properties.jad");
        // no sound prompt: the boot goes straight to the logo
        assertTrue(Emulator.waitForState(9));
        assertTrue(GameScreen.gameState != 6);
        assertNotNull(GameScreen.backBuffer);
        Emulator.toMainMenu();
        assertTrue(Emulator.waitForState(22));
        // German texts, and no Settings entry
        assertArrayEquals(new String[] {"NEUES SPIEL", "HILFE", "INFO", "ENDE"}, (String[]) Emulator.get("menuItems"));
        // reversed: the right soft key code (-22) selects, the left one (-21) goes back
        Emulator.press(Canvas.DOWN);
        Emulator.press(-22);
        assertTrue(Emulator.waitForState(28));
        Emulator.press(-21);
        assertTrue(Emulator.waitForState(22));

        // in a level, a tick gap over the idle threshold pauses the game
        Emulator.choose("NEUES SPIEL");
        assertTrue(Emulator.waitForState(101));
        Thread.sleep(1000);
        synchronized (GameScreen.game) {
            Thread.sleep(1500);
        }
        assertTrue(Emulator.waitForState(32, 2000));
    }
}
