import org.microemu.app.Headless;

/** Starts Game_KNIGHT once per test run, the way MicroEmulator starts it, without a window. */
final class Emulator {
    private static boolean started;

    static synchronized void start() {
        if (!started) {
            started = true;
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Game_KNIGHT"});
        }
    }

    /** Waits up to ten seconds for the game to reach the state. */
    static boolean waitForState(int state) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            if (GameScreen.menuState2 == state) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }
}
