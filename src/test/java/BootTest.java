/*
 * Boots the default JAD and answers the sound prompt with Yes. It checks that music turns on and
 * that store 0 holds a 512-byte settings record whose first byte is 1. Then it forces a new boot
 * and answers No.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class BootTest {
    @Test
    public void soundPromptSetsMusicAndTheSettingsAreReadBack() throws Exception {
        Emulator.start();
        // the control thread ticks: the spinner state hands over to the boot and the sound prompt
        assertTrue(Emulator.waitForState(6));
        assertArrayEquals(new String[] {"YES", "NO"}, (String[]) Emulator.get("menuItems"));
        // The cursor starts on No, the default, so one press down wraps it to Yes.
        Emulator.press(Canvas.DOWN);
        Emulator.fire();
        assertTrue(Emulator.waitForState(9));
        assertTrue(GameScreen.musicOn);
        byte[] settings = Emulator.record(0);
        assertEquals(512, settings.length);
        assertEquals(1, settings[0]);

        // the next start reads store 0 back
        GameScreen.soundOn = false;
        // Setting state 3 makes the control thread boot again. soundOn was cleared first, so
        // finding it true proves the settings were read from store 0.
        GameScreen.gameState = 3;
        assertTrue(Emulator.waitForState(6));
        assertTrue(GameScreen.soundOn);
        // With no cursor move, fire takes the default No, so music ends off.
        Emulator.fire();
        assertTrue(Emulator.waitForState(9));
        assertFalse(GameScreen.musicOn);
    }
}
