/*
 * Under the demo JAD, starting level 4, past the cap of 3 levels, leads back to the front end. The
 * type-0 actor exists and no type-1 group, the level, is created.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DemoCapTest {
    @Test
    public void aLevelPastTheDemoCapReturnsToTheFrontEnd() throws Exception {
        Emulator.start("src/test/resources/demo.jad");
        Emulator.toMainMenu();
        assertTrue(Emulator.waitForState(22));
        GameScreen.selectedLevel = 4;
        // State 30 is entered holding the game's lock, as the menus do; the sleep gives the
        // control thread time to act.
        Emulator.changeState(30);
        Thread.sleep(500);
        assertNotEquals(-1, Emulator.call("findGroupByType", 0));
        assertEquals(-1, Emulator.call("findGroupByType", 1));
    }
}
