/*
 * With the localisation JAD, each main menu entry shows its numeric text id in place of its text,
 * and these are compared as strings.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LocalisationTest {
    @Test
    public void testLocalisationShowsTextIds() throws Exception {
        Emulator.start("src/test/resources/localisation.jad");
        Emulator.toMainMenu();
        assertTrue(Emulator.waitForState(22));
        assertArrayEquals(new String[] {"570360759", "570360761", "570360725", "570360708", "570360765"},
                (String[]) Emulator.get("menuItems"));
    }
}
