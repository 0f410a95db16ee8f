import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.microemu.app.Headless;

/**
 * Starts Game_KNIGHT the way MicroEmulator starts it, without a window and with record stores in
 * memory, and drives it through GameScreen's own key handling. Each test class runs in a JVM of its
 * own (see pom.xml), so each starts the game afresh.
 */
final class Emulator {
    static void start() {
        start("src/main/jad/knight.jad");
    }

    /** Starts the game with the application properties of the JAD. */
    static void start(String jad) {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Game_KNIGHT", "--propertiesjad", jad});
    }

    /** Waits up to fifteen seconds for the game to reach the state. */
    static boolean waitForState(int state) throws InterruptedException {
        return waitForState(state, 15000);
    }

    static boolean waitForState(int state, int millis) throws InterruptedException {
        for (int i = 0; i < millis / 50; i++) {
            if (GameScreen.gameState == state) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Presses and releases the key of a game action (Canvas.UP, FIRE ...) or a key code. */
    static void press(int action) throws InterruptedException {
        int code = action > 0 && action < 10 ? GameScreen.canvas.getKeyCode(action) : action;
        GameScreen.handleKey(code, true);
        Thread.sleep(150);
        GameScreen.handleKey(code, false);
        Thread.sleep(250);
    }

    static final int RIGHT_SOFT = -7;

    /** Answers the sound prompt with its default (No) and skips the intro to the main menu. */
    static void toMainMenu() throws InterruptedException {
        for (int i = 0; i < 300 && GameScreen.gameState != 22; i++) {
            if (GameScreen.gameState == 6 || GameScreen.gameState >= 9 && GameScreen.gameState <= 14) {
                fire();
            }
            Thread.sleep(50);
        }
    }

    /** Moves the menu cursor down to the item and selects it. */
    static void choose(String item) throws Exception {
        String[] items = (String[]) get("menuItems");
        int index = java.util.Arrays.asList(items).indexOf(item);
        while (((Integer) get("menuIndex")).intValue() != index) {
            press(Canvas.DOWN);
        }
        fire();
    }

    /** Holds a key down for a while. */
    static void hold(int action, int millis) throws InterruptedException {
        int code = GameScreen.canvas.getKeyCode(action);
        GameScreen.handleKey(code, true);
        Thread.sleep(millis);
        GameScreen.handleKey(code, false);
        Thread.sleep(200);
    }

    /** The actor that gets the keys. */
    static SpriteCell player() {
        return SpriteCell.getNode(GameScreen.followActor);
    }

    /** A field of an actor's component: its record starts at the component's value. */
    static int component(SpriteCell actor, int key, int field) {
        int record = actor.findValue(key);
        return record == -1 ? Integer.MIN_VALUE : SpriteCell.indexTable[record + field];
    }

    /** From the main menu into level 0. */
    static void newGame() throws Exception {
        toMainMenu();
        choose("NEW GAME");
        waitForState(101);
        for (int i = 0; i < 100 && !((Boolean) get("cameraReady")).booleanValue(); i++) {
            Thread.sleep(50);
        }
    }

    static void fire() throws InterruptedException {
        press(Canvas.FIRE);
    }

    static Object get(String field) throws Exception {
        Field f = GameScreen.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(null);
    }

    /** Moves the game to a state the way its own screens do (GameScreen.switchState). */
    static void changeState(int state) throws Exception {
        synchronized (GameScreen.game) {
            call("switchState", state);
        }
    }

    /** Calls a static GameScreen method that takes ints. */
    static Object call(String method, int... args) throws Exception {
        Class<?>[] types = new Class<?>[args.length];
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            types[i] = int.class;
            values[i] = args[i];
        }
        Method m = GameScreen.class.getDeclaredMethod(method, types);
        m.setAccessible(true);
        return m.invoke(null, values);
    }

    static byte[] record(int store) throws Exception {
        RecordStore rs = RecordStore.openRecordStore("template.1p_" + store, false);
        try {
            return rs.getRecord(1);
        } finally {
            rs.closeRecordStore();
        }
    }
}
