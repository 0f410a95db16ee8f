import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class IntroTest {
    @Test
    public void anyKeySkipsTheLogoThenLoadingAndSplashesLeadToTheScriptedFrontEnd() throws Exception {
        Emulator.start();
        assertTrue(Emulator.waitForState(6));
        Emulator.fire();
        assertTrue(Emulator.waitForState(9));
        // the logo runs for three seconds unless a key skips it
        Emulator.press(Canvas.LEFT);
        assertTrue(Emulator.waitForState(13, 1000));
        assertTrue(Emulator.waitForState(14));
        assertEquals(100, GameScreen.loadPercent);
        assertNotNull(Emulator.get("highlightSprite"));
        // each splash shows for three seconds unless FIRE skips it
        Emulator.fire();
        Emulator.fire();
        // state 100 creates the type-0 actor, whose script asks for the main menu
        assertTrue(Emulator.waitForState(22, 2500));
        assertNotEquals(-1, Emulator.call("findGroupByType", 0));
    }
}
