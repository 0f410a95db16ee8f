import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void controlThreadLeavesTheSpinnerState() throws Exception {
        Emulator.start();
        assertTrue(Emulator.waitForState(3));
    }
}
