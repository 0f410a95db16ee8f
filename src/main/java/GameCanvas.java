import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.io.ConnectionNotFoundException;

/** The screen that GameScreen draws on; its control thread runs GameScreen.runControl. */
public final class GameCanvas extends Canvas implements Runnable, CommandListener {
    public GameCanvas() {
        // The game draws its own soft-key arrows, so it takes the whole screen.
        setFullScreenMode(true);
        setCommandListener(this);
    }

    public void run() {
        GameScreen.runControl();
    }

    protected void paint(Graphics g) {
        GameScreen.paint(g);
    }

    protected void keyPressed(int keyCode) {
        GameScreen.handleKey(keyCode, true);
    }

    protected void keyReleased(int keyCode) {
        GameScreen.handleKey(keyCode, false);
    }

    protected void sizeChanged(int width, int height) {
        GameScreen.setSurfaceSize(width, height);
    }

    protected void showNotify() {
        GameScreen.resumeGame();
    }

    protected void hideNotify() {
        GameScreen.pauseGame(true);
    }

    public void commandAction(Command c, Displayable d) {
        GameScreen.onCommand(c);
    }

    /** Opens the URL on the device and ends the MIDlet. */
    public static void launchAndExit(Game_KNIGHT game, String url) {
        try {
            game.platformRequest(url);
        } catch (ConnectionNotFoundException e) {
        }
        game.notifyDestroyed();
    }
}
