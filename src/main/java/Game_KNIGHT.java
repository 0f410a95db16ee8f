import javax.microedition.midlet.MIDlet;

/** The MIDlet: it starts the game and runs the worker jobs that GameScreen.startThread hands out. */
public final class Game_KNIGHT extends MIDlet implements Runnable {
    protected void startApp() {
        if (GameScreen.canvas == null) {
            GameScreen.game = this;
            GameScreen.createCanvas();
            GameScreen.display.setCurrent(GameScreen.canvas);
        }
        GameScreen.resumeGame();
    }

    protected void pauseApp() {
        GameScreen.pauseGame(true);
    }

    protected void destroyApp(boolean unconditional) {
    }

    /** The application property, or def when the JAD and manifest do not set it. */
    public String getProperty(String key, String def) {
        String value = getAppProperty(key);
        return value == null ? def : value;
    }

    public void run() {
        int index = GameScreen.threadIndex;
        if (index == 0) {
            GameScreen.loadAssets();
        } else if (index == 4) {
            GameScreen.freeUnusedCells();
        } else if (index == 5) {
            GameScreen.runPhase();
        }
        GameScreen.threads[index] = null;
    }
}
