import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.media.Player;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.media.Manager;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import java.io.InputStream;

// Core game-loop host: one thread (runControl) drives the timed tick and requests repaints,
// paint draws the frame (through a back buffer when double buffering is on), and the
// pause/resume hooks stop and restart the control thread.
public final class GameScreen {
    public static GameCanvas canvas;
    public static Game_KNIGHT game;
    public static int idleThreshold = 0;
    public static Thread[] threads = new Thread[6];
    public static int threadIndex;
    public static Object[] threadArgs;
    public static boolean needsPaint = true;
    public static boolean paused = true;
    public static boolean forceClear = false;
    public static Display display;
    public static int screenHeight;
    public static int screenWidth;
    public static boolean useDoubleBuffer;
    public static Image backBuffer = null;
    public static String debugName = null;
    private static long startTime;
    private static long lastElapsed;
    private static long totalElapsed;
    private static boolean stopped;
    public static int frameMode = 0;
    public static Thread controlThread;
    public static Thread runningThread;
    public static String messageText;
    public static int demoPlayLimit;
    public static int coinCount;
    public static int baseY;
    public static int cursorY3;
    public static int levelCount;
    public static boolean hasSoftkeys;
    /**
     * Index 0 is never used by initialize, which remaps only levels above 0.
     */
    public static int[] demoLimits = new int[] {1, 1, 3, 4, 7, 8, 9, 11, 12, 13, 15, 16, 17};
    public static String helpText;
    public static boolean upsellEnabled;
    public static boolean cheatsEnabled;
    public static boolean settingsLoaded = false;
    public static boolean noSettings = false;
    public static boolean hidden = true;
    public static int canvasVariance;
    public static String appVersion;
    public static boolean needsClear = true;
    public static short[] slotTable;
    public static short[] symbolPairs;
    public static byte[] drawOrder;
    public static int slotCount;
    public static short[] mappings;
    public static int tileCount;
    public static short[] eventAliases;
    public static int entityCount;
    public static short[] unusedFrameData;
    public static short[] entityTypes;
    public static short[] cellTypes;
    public static short[] menuKeys;
    public static short[] frameTable;
    public static short[] entityFlags;
    public static short[] entityX;
    public static short[] entityY;
    public static int activeCount;
    public static short[] slotRanges;
    public static int cursorPos;
    public static byte[] argCounts;
    public static short[] throttleIntervals;
    public static short[] throttleAmounts;
    public static byte[] throttleStates;
    public static int cameraMode = 0;
    public static int focusActor;
    public static int cameraX;
    public static int cameraTargetX = 16;
    public static int coinTotal = 0;
    public static int viewportWidth = 0;
    public static int viewportHeight = 0;
    public static int tiledWidth = 0;
    public static int tiledHeight;
    public static int viewCols;
    public static int viewRows;
    public static int layerCount;
    public static int currentPhase;
    public static int menuState;
    public static int scrollY;
    public static int actorLayer = -1;
    public static int[] layerScaleX;
    public static int[] layerScaleY;
    public static int[] layerOffsetX;
    public static int[] layerOffsetY;
    public static int[] layerTileX;
    public static int[] layerTileY;
    public static boolean cameraReady = false;
    private static int fontIndex = -1;
    private static char[][] wrappedText;
    private static int visibleLines = 0;
    public static boolean menuOpen;
    public static int menuIndex = -1;
    public static String lastMessage;
    private static String[] debugLines = null;
    private static int lineCount;
    public static boolean confirmExit = false;
    public static boolean showFps = false;
    public static boolean vibrationOn = true;
    public static boolean musicPlaying = false;
    public static int menuSelection;
    private static String[] menuItems;
    private static String[] menuLabels;
    private static int menuScroll;
    private static int pageScroll;
    public static boolean musicOn = true;
    public static boolean soundOn = true;
    private static Player player = null;
    public static int soundVolume = 20;
    private static Font unusedFont;
    private static int fontHeight;
    private static int lineHeight;
    private static int textWidth;
    /**
     * Seeded from the clock, so sequences differ between runs.
     */
    public static Random random = new Random(System.currentTimeMillis());
    private static boolean[] timerActive = new boolean[5];
    private static int[] timerValues = new int[5];
    private static int[] timerReload = new int[5];
    public static int keysPressed;
    public static int keyState;
    public static int leftSoftKeyCode;
    public static int rightSoftKeyCode;
    public static int backKeyCode;
    public static boolean softkeysReversed;
    public static char[] textBuffer;
    public static char[] numberBuffer;
    public static char[] scratchChars;
    public static Sprite activeSprite;
    private static int clipX;
    private static int clipY;
    private static int clipWidth;
    private static int clipHeight;
    private static final char[] emptyChars = "".toCharArray();
    public static int viewX;
    public static int viewY;
    public static int viewWidth;
    public static int viewHeight;
    public static int targetX;
    public static int targetY;
    public static int offsetX;
    public static int offsetY;
    public static boolean shakeActive;
    public static boolean flashActive;
    public static int tileScale = 24;
    /**
     * Computed once from the initial tileScale (24 - 1 = 23). Later changes to tileScale do not
     * update it.
     */
    public static int tileMask = tileScale - 1;
    public static int mapLayerCount;
    public static int mapWidth;
    public static int mapHeight;
    public static int mapCols;
    public static int mapRows;
    public static short[][] tileMaps;
    public static byte[][] unusedTileFlags;
    public static byte[] collisionData;
    public static byte[] layerData;
    public static byte[] objectData;
    public static Sprite[] sprites;
    public static int spriteCount;
    public static int playerIndex;
    public static int focusIndex;
    public static int lastIndex;
    public static int selectedSprite = -1;
    public static int hoverSprite = -1;
    private static boolean spritesLoaded = false;
    public static boolean levelComplete = false;
    public static int levelTime;
    public static String[] texts;
    public static char[] scoreChars;
    private static int textIndex = 0;
    private static String currentText;
    private static int textX;
    private static int textY;
    public static boolean textVisible = false;
    public static int score;
    public static int highScore;
    public static int lives;
    public static boolean firstRun = true;
    public static long levelStartTime = 0L;
    public static boolean timerRunning = false;
    public static long pauseTime = 0L;
    public static int pendingState = -1;
    public static boolean testLocalisation;
    public static boolean localeLoaded;
    public static int localeIndex;
    public static boolean threadStopped;
    public static int resourceId;
    public static int resourceSize;
    public static int[] resourceOffsets;
    public static int[] resourceLengths;
    public static DataInputStream resourceStream;
    private static byte[] copyBuffer = new byte[128];
    public static Hashtable stringTable = new Hashtable();
    public static String[] stringKeys;
    public static String[] stringValues;
    public static int[] stringOffsets;
    public static int[] stringLengths;
    public static boolean stringsLoaded = false;
    public static int stringCount;
    public static byte[] stringData;
    public static int languageIndex = 0;
    public static boolean imagesLoaded = false;
    public static boolean soundsLoaded = false;
    public static Hashtable imageCache = new Hashtable();
    public static short[] animOffsets;
    public static byte[][] animData;
    public static short[] animLengths;
    public static Sprite[] animSprites;
    public static byte[] frameCounts;
    public static short[] frameIndices;
    public static byte[] frameWidths;
    public static byte[] frameHeights;
    public static int[] frameColors;
    public static short[] frameX;
    public static short[] frameY;
    public static byte[] frameFlags;
    public static short[] moduleIndices;
    public static short[][] moduleX;
    public static short[][] moduleY;
    public static boolean[] moduleFlipped;
    public static short[] paletteOffsets;
    public static byte[][] unusedPaletteData;
    public static short[][][] imageRegions;
    public static int[][][] imagePalettes;
    public static short[] fontOffsets;
    public static byte[][] fontWidths;
    public static short[][][] fontRegions;
    public static int[][][] fontPalettes;
    public static short[] tileOffsets;
    public static short[][] tileIndices;
    public static short[][][] tileRegions;
    public static int[][][] tilePalettes;
    public static byte[] tileAttributes;
    public static boolean[][] tileLoaded;
    public static int[][][] tileImages;
    public static byte[][] tileMasks;
    public static int musicIndex;
    public static boolean musicLooping;
    public static int soundIndex;
    public static int soundPriority;
    public static int vibrateTime;
    public static int flashTime;
    public static int flashColor;
    public static int shakeTime;
    public static byte[] layerOrder;
    public static TiledLayer[] layers;
    public static int layerTotal;
    public static byte[] eventQueue = new byte[60];
    private static boolean eventPending;
    public static int gameState = 50;
    public static int nextState = 0;
    public static boolean stateChanged;
    public static String stateTitle;
    private static Vector messageQueue;
    private static String[] menuTitles;
    private static String[] menuOptions;
    private static String[] helpPages;
    private static String[] aboutLines;
    private static String[] creditLines;
    private static int menuX;
    private static int menuY;
    private static int menuWidth;
    private static int menuHeight;
    private static int menuTop;
    private static int menuCursor;
    private static int menuCount;
    private static Sprite menuCursorSprite;
    private static Sprite menuArrowSprite;
    private static Sprite[] menuIcons;
    public static Sprite titleSprite;
    public static int titleFrame;
    private static int titleTimer;
    public static Sprite[] hudSprites;
    public static Sprite cursorSprite;
    private static int hudX;
    private static int hudY;
    private static int hudWidth;
    public static int hudState;
    public static String leftSoftLabel;
    public static String rightSoftLabel;
    public static String[] softLabels;
    public static int[] softActions;
    public static int softState;
    public static Sprite loadingSprite;
    public static int loadingProgress;
    private static Sprite splashSprite;
    private static byte splashStep = 0;
    public static int unlockedLevel = 0;
    public static boolean hasProgress = false;
    private static Sprite popupSprite;
    private static String[] popupLines;
    public static int popupX;
    public static int popupY;
    public static int popupTimer;
    public static char[] inputChars;
    public static char[] displayChars;
    public static int inputLength;
    public static int inputCursor;
    public static int inputMax;
    public static int inputMode;
    public static boolean inputActive;
    public static int inputResult;
    private static char[][] keyChars;
    private static int lastKey;
    private static int keyRepeat;
    private static int keyCharIndex;
    public static boolean firstFrame = true;
    public static final int SIZE_SMALL = SpriteCell.quadCellSize;
    public static final int SIZE_MEDIUM = SpriteCell.cellSize;
    public static final int SIZE_LARGE = SpriteCell.cellSize;
    public static final int STATE_IDLE = SpriteCell.halfCellSize;
    public static final int ALIGN_CENTER = SpriteCell.quadCellSize;
    public static final int KIND_ENEMY = SpriteCell.halfCellSize;
    public static final int KIND_ITEM = SpriteCell.cellSize;
    public static final int STATE_GATHER = SpriteCell.cellSize;
    public static final int STATE_FLEE = SpriteCell.cellSize;
    public static final int KIND_DOOR = SpriteCell.cellSize;
    public static final int KIND_TRIGGER = SpriteCell.halfCellSize;
    public static final int KIND_SPAWN = SpriteCell.cellSize;
    public static final int KIND_PORTAL = SpriteCell.cellSize;
    public static final int ALIGN_LEFT = SpriteCell.cellSize;
    public static final int ALIGN_RIGHT = SpriteCell.cellSize;
    public static final int KIND_TIMER = SpriteCell.cellSize;
    public static final int KIND_PATROL = SpriteCell.cellSize;
    public static final int KIND_GUARD = SpriteCell.halfCellSize;
    public static final int KIND_TRAP = SpriteCell.doubleCellSize;
    public static final int KIND_BOSS = SpriteCell.doubleCellSize;
    public static final int KIND_NPC = SpriteCell.cellSize;
    public static final int KIND_PROJECTILE = SpriteCell.cellSize;
    public static final int KIND_PICKUP = SpriteCell.doubleCellSize;
    public static final int KIND_CHEST = SpriteCell.octCellSize;
    public static final int KIND_KEY = SpriteCell.halfCellSize;
    public static boolean debugMode = false;
    public static final int KIND_SWITCH = SpriteCell.doubleCellSize;
    public static final int KIND_LIGHT = SpriteCell.cellSize;
    public static final int KIND_SOUND = SpriteCell.cellSize;
    public static final int KIND_TEXT = SpriteCell.cellSize;
    public static final int KIND_MENU = SpriteCell.cellSize;
    public static final int KIND_WALL = SpriteCell.cellSize;
    public static final int KIND_FLOOR = SpriteCell.cellSize;
    public static final int KIND_PLATFORM = SpriteCell.cellSize;
    public static final int KIND_BLOCK = SpriteCell.cellSize;
    public static final int KIND_FLAG = SpriteCell.cellSize;
    public static final int KIND_GATE = SpriteCell.cellUnit;
    public static final int KIND_LADDER = SpriteCell.cellSize;
    public static final int KIND_ROPE = SpriteCell.octCellSize;
    public static final int KIND_SIGN = SpriteCell.cellSize;
    public static final int KIND_SPIKE = SpriteCell.cellSize;
    public static final int KIND_FIRE = SpriteCell.cellSize;
    public static final int KIND_ICE = SpriteCell.cellSize;
    public static final int KIND_WATER = SpriteCell.cellSize;
    public static final int KIND_SAND = SpriteCell.cellSize;
    public static final int KIND_GRASS = SpriteCell.cellSize;
    public static final int KIND_STONE = SpriteCell.cellSize;
    public static final int KIND_WOOD = SpriteCell.cellSize;
    public static final int KIND_ROCK = SpriteCell.halfCellSize;
    public static final int KIND_TREE = SpriteCell.halfCellSize;
    public static final int KIND_BUSH = SpriteCell.halfCellSize;
    public static final int KIND_RIVER = SpriteCell.cellSize;
    public static final int KIND_BRIDGE = SpriteCell.cellSize;
    public static final int KIND_ROAD = SpriteCell.cellSize;
    public static final int KIND_CAVE = SpriteCell.cellSize;
    public static final int KIND_HOUSE = SpriteCell.cellSize;
    public static final int KIND_TOWER = SpriteCell.cellSize;
    public static final int KIND_WELL = SpriteCell.cellSize;
    public static final int KIND_CASTLE = SpriteCell.doubleCellSize;
    public static final int KIND_VILLAGE = SpriteCell.cellSize;
    public static final int KIND_CAMP = SpriteCell.cellSize;
    public static final int KIND_TEMPLE = SpriteCell.cellSize;
    public static final int KIND_SHOP = SpriteCell.quadCellSize;
    public static final int KIND_INN = SpriteCell.cellSize;
    public static final int KIND_FORT = SpriteCell.cellSize;
    public static final int KIND_MINE = SpriteCell.cellSize;
    public static final int KIND_FARM = SpriteCell.cellSize;
    public static final int KIND_PORT = SpriteCell.cellSize;
    public static final int KIND_MARKET = SpriteCell.cellSize;
    public static final int KIND_BANK = SpriteCell.cellSize;
    public static final int KIND_GUILD = SpriteCell.cellSize;

    // integrity check words, compared against Checksums.values on entry to each method
    public static int checkValue0 = 313;
    public static int checkValue1 = 18264;
    public static int checkValue2 = 38813;
    public static int checkValue3 = 12626;
    public static int checkValue4 = 39025;
    public static int checkValue5 = 35802;
    public static int checkValue6 = 27814;
    public static int checkValue7 = 5459;

    // Creates the canvas, binds the display and applies the manifest's canvas height variance.
    public static GameCanvas createCanvas() {
        // When the check word does not match, no canvas is created and callers get null.
        if (checkValue0 != Checksums.values[0]) {
            return null;
        }
        canvas = new GameCanvas();
        display = Display.getDisplay(game);
        // Read before setSurfaceSize so the first surface size already includes the variance. A
        // non-numeric property throws NumberFormatException.
        canvasVariance = Integer.parseInt(game.getProperty("Glu-Canvas-Variance", "0"));
        setSurfaceSize(canvas.getWidth(), canvas.getHeight());
        return canvas;
    }

    // Reads the manifest feature flags into the static registers.
    public static void initialize(boolean skip) {
        if (checkValue3 != Checksums.values[3]) {
            return;
        }
        // With skip set, every manifest flag keeps its field default.
        if (skip) {
            return;
        }
        appVersion = game.getProperty("MIDlet-Version", "0.0.0");
        // Manifest values override these defaults. Any non-numeric value throws
        // NumberFormatException.
        leftSoftKeyCode = Integer.parseInt(game.getProperty("Glu-Left-Key-Code", String.valueOf(-6)));
        rightSoftKeyCode = Integer.parseInt(game.getProperty("Glu-Right-Key-Code", String.valueOf(-7)));
        backKeyCode = Integer.parseInt(game.getProperty("Glu-Back-Key-Code", String.valueOf(-9999)));
        setSoftkeysReversed(parseBoolean(game.getProperty("Glu-Softkey-Reverse", null)));
        enterMenuState(1);
        // Demo builds remap a positive level through demoLimits, so 3 becomes 4. Levels from 13
        // up fall outside the 13-entry table and throw.
        if (hasSoftkeys && cursorY3 > 0) {
            cursorY3 = demoLimits[cursorY3];
        }
        hidden = false;
        boolean upsellFlag = parseBoolean(game.getProperty("Glu-Upsell-Enabled", null));
        helpText = game.getProperty("Glu-Upsell-URL", null);
        // Upsell needs the flag and a non-empty URL.
        upsellEnabled = (upsellFlag && helpText != null && !helpText.equals(""));
        settingsLoaded = true;
        noSettings = parseBoolean(game.getProperty("Glu-No-Settings", null));
        useDoubleBuffer = parseBoolean(game.getProperty("Glu-Use-Double-Buffer", null));
        cheatsEnabled = parseBoolean(game.getProperty("Glu-Cheats-Enable", null));
        testLocalisation = parseBoolean(game.getProperty("Glu-Test-Localisation", null));
        idleThreshold = Integer.parseInt(game.getProperty("Glu-Idle-Threshold", "0"));
        selectAggregate(game.getProperty("Glu-Locale", null));
    }

    // Loads the settings record from RMS and, in the demo build, the reached demo level.
    private static void readSettings() {
        if (checkValue0 != Checksums.values[0]) {
            return;
        }
        int loaded = 0;
        if (hasRecordStore(0)) {
            try {
                // Fields are read in the same order writeSettings writes them: two booleans and
                // then one byte. Changing one side breaks the other.
                byte[] bytes = readRecord(0, 1);
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
                soundOn = in.readBoolean();
                hasProgress = in.readBoolean();
                unlockedLevel = in.readByte();
                loaded = 1;
            } catch (IOException e) {
                e.printStackTrace();
                // An unreadable record is deleted before the exception, so the next start finds no
                // record and uses defaults.
                deleteRecordStore(0);
                throw new RuntimeException("Control:  Could not load settings");
            }
        }
        // Without a record only sound is forced on. hasProgress and unlockedLevel keep their current
        // values.
        if (loaded == 0) {
            soundOn = true;
        }
        if (hasSoftkeys) {
            // record 2: a single byte holding the demo level
            if (hasRecordStore(2)) {
                byte[] bytes = readRecord(2, 1);
                // A signed byte, so stored values above 127 read back as negative.
                coinCount = bytes[0];
                return;
            }
            // With no demo record the demo level starts at demoPlayLimit.
            coinCount = demoPlayLimit;
        }
    }

    // Persists the settings record to RMS, padded to 512 bytes.
    private static void writeSettings() {
        if (checkValue1 != Checksums.values[1]) {
            return;
        }
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream(512);
            DataOutputStream out = new DataOutputStream(buffer);
            out.writeBoolean(soundOn);
            out.writeBoolean(hasProgress);
            // Only the low 8 bits are written. Values outside -128..127 do not survive the round
            // trip through readByte.
            out.writeByte(unlockedLevel);
            // The record is always 512 bytes. The 3 bytes of fields are followed by 509 zero
            // bytes.
            int padding = 512 - buffer.size();
            while (padding-- > 0) {
                buffer.write(0);
            }
            buffer.close();
            writeRecord(0, 1, buffer.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException("Control:  Could not save settings");
        }
    }

    // Records the canvas surface and (if double buffering) rebuilds the off-screen back buffer.
    public static void setSurfaceSize(int width, int height) {
        if (checkValue6 != Checksums.values[6]) {
            return;
        }
        // The manifest variance is added to the reported height, so a 300-pixel canvas with
        // variance 20 is stored as 320. The back buffer is rebuilt only when it is missing or must
        // grow; a smaller surface keeps the larger buffer.
        int paddedHeight = height + canvasVariance;
        // The buffer is created only if useDoubleBuffer is already true when this runs.
        if (useDoubleBuffer && (paddedHeight > screenHeight || width > screenWidth || backBuffer == null)) {
            backBuffer = null;
            backBuffer = Image.createImage(width, paddedHeight);
        }
        screenWidth = width;
        screenHeight = paddedHeight;
        if (mapLayerCount > 0) {
            initViewport(screenWidth, screenHeight, mapLayerCount);
        }
    }

    // Resets the frame timer and starts the control thread if none is running.
    private static void startControl() {
        if (checkValue7 != Checksums.values[7]) {
            return;
        }
        startTime = System.currentTimeMillis();
        // A fresh start time makes the first tick measure from here, so time spent paused is
        // neither counted as idle nor clamped.
        lastElapsed = 1000L;
        // A new thread is created only when none is recorded. After pauseGame(true) nulls it, the
        // old thread leaves its loop at the next check and resume starts a fresh one.
        if (controlThread == null) {
            controlThread = new Thread(canvas);
            controlThread.start();
        }
    }

    // The control thread's run loop body: throttles to a minimum step, skips the tick while
    // paused or stopped, ticks the game, requests a repaint and sleeps to hold the frame rate.
    public static void runControl() {
        if (checkValue5 != Checksums.values[5]) {
            return;
        }
        Thread thread = Thread.currentThread();
        // Only one thread may run the loop below. A newly started controlThread waits in 50 ms
        // steps, holding the canvas lock, until the previous runner clears runningThread. Any
        // other thread returns at once.
        synchronized (canvas) {
            while (runningThread != null) {
                if (controlThread == thread) {
                    sleep(50L);
                } else {
                    return;
                }
            }
            runningThread = thread;
        }
        // The loop ends once controlThread is reassigned: nulled by pauseGame(true), by state 39,
        // or by an exception. runningThread is then cleared for the next runner.
        while (controlThread == runningThread) {
            forceClear = false;
            try {
                long now;
                long elapsed;
                // Spins without sleeping until at least 10 ms have passed since the previous tick,
                // so a tick never gets a step under 10 ms; a tick 4 ms after the last one waits
                // about 6 ms here.
                while ((elapsed = (now = System.currentTimeMillis()) - startTime) < 10L) {
                }
                startTime = now;
                // This test sees the raw gap, before the one-second clamp below. pauseGame(false)
                // stops music and clears keys but leaves paused false, so ticks keep running.
                if (idleThreshold > 0 && elapsed > idleThreshold) {
                    pauseGame(false);
                }
                // Gaps over one second are replaced by the previous step, and that value is itself
                // at most 1000 (startControl seeds it with 1000), so updateState never receives
                // more than 1000 ms even after a long stall.
                if (elapsed > 1000L) {
                    elapsed = lastElapsed;
                }
                lastElapsed = elapsed;
                if (!paused && !stopped) {
                    // Pending keys are moved into keysPressed and reset under the game lock that
                    // paint also holds, so a tick and a frame never interleave.
                    synchronized (game) {
                        keysPressed = keyState;
                        keyState = 0;
                        updateState((int) elapsed);
                    }
                    // State 39 ends the application. controlThread is cleared first so this loop
                    // exits after the current pass.
                    if (gameState == 39) {
                        controlThread = null;
                        if (debugName != null) {
                            GameCanvas.launchAndExit(game, debugName);
                        } else {
                            game.notifyDestroyed();
                        }
                    }
                } else {
                    sleep(50L);
                }
                if (!paused) {
                    needsPaint = true;
                    canvas.repaint();
                    // serviceRepaints returns only after the requested paint has run, so the frame
                    // is drawn before this thread sleeps or ticks again.
                    canvas.serviceRepaints();
                }
                long sleepTime = 100L;
                if (frameMode == 0) {
                    // In frameMode 0 each frame is padded to 67 ms: a 20 ms step sleeps 47 ms, and
                    // a step of 67 ms or more gives 0 and skips the sleep. Any other frameMode
                    // always sleeps a fixed 100 ms.
                    sleepTime = Math.max(67L - elapsed, 0L);
                }
                totalElapsed += elapsed;
                if (sleepTime > 0L) {
                    sleep(sleepTime);
                }
            } catch (Exception e) {
                e.printStackTrace();
                logDebug("Ex in Control.run() (trace=\"" + lastMessage + "\"): " + e.toString(), true);
                controlThread = null;
            }
        }
        runningThread = null;
    }

    // Draws the current frame (into the back buffer when double buffering, then blits it),
    // or clears the screen when a clear was requested.
    public static void paint(Graphics graphics) {
        if (checkValue6 != Checksums.values[6]) {
            return;
        }
        // paint draws only after the control thread sets needsPaint. A system repaint arriving
        // while the flag is clear leaves the screen untouched.
        if (!needsPaint) {
            return;
        }
        try {
            Graphics target;
            if (useDoubleBuffer && backBuffer != null) {
                target = backBuffer.getGraphics();
            } else {
                target = graphics;
            }
            if (needsClear) {
                setClipScreen(target);
                fillScreen(target, 0);
                needsClear = false;
            }
            // Each painter has its own catch, so a failure in paintScreen still lets paintArrows
            // run and the buffer be shown.
            synchronized (game) {
                try {
                    paintScreen(target);
                } catch (Exception ignored) {}
                try {
                    paintArrows(target);
                } catch (Exception ignored) {}
            }
            // forceClear is set by pauseGame and reset at the start of every tick. While it is set
            // the target is blanked. With double buffering that blanks the back buffer, and the
            // buffer is not copied to the screen that time.
            if (forceClear) {
                setClipScreen(target);
                fillScreen(target, 0);
            } else if (useDoubleBuffer && backBuffer != null) {
                graphics.drawImage(backBuffer, 0, 0, 0);
            }
            needsPaint = false;
        } catch (Exception e) {
            e.printStackTrace();
            logDebug("Ex in Control.paint() (trace=\"" + getDebugLog() + "\"): " + e.toString(), true);
            controlThread = null;
        }
    }

    // Sets/clears the stopped flag that skips the control thread's game tick.
    private static void setStopped(boolean value) {
        if (checkValue2 != Checksums.values[2]) {
            return;
        }
        stopped = value;
    }

    // Transition: game → paused. Stops music, optionally stops the control thread,
    // clears the key state, requests a screen clear and, in game states, updates an entry.
    public static void pauseGame(boolean stopThread) {
        if (checkValue3 != Checksums.values[3]) {
            return;
        }
        // Only the first call while running does the work. forceClear is set on every call.
        if (!paused) {
            stopMusic();
            // Only with stopThread is paused set. Without it the game stays unpaused and the
            // control thread keeps ticking.
            if (stopThread) {
                controlThread = null;
                paused = true;
                threadStopped = true;
            }
            clearHeldKeys();
            needsClear = true;
            // In states 100 and above an entry is set to 429. The actor comes from getFollowActor unless
            // that returns -1, then from findGroupByType(0) through getGroupActor.
            if (gameState >= 100) {
                int group = findGroupByType(0);
                int actor;
                if ((actor = getFollowActor()) == -1) {
                    actor = getGroupActor(group);
                }
                SpriteCell.sendEvent(actor, 429);
            }
        }
        forceClear = true;
    }

    // Transition: paused → game. Clears the pause flag and restarts the control thread.
    public static void resumeGame() {
        if (checkValue6 != Checksums.values[6]) {
            return;
        }
        // Only acts when paused. startControl resets the frame clock, so the paused interval is
        // never passed to updateState.
        if (paused) {
            paused = false;
            threadStopped = false;
            startControl();
        }
    }

    // Starts a worker thread on the game object in the given slot, with its arguments.
    private static void startThread(int threadId, Object[] args) {
        if (checkValue4 != Checksums.values[4]) {
            return;
        }
        // threadIndex and threadArgs are shared statics holding only the latest call's values.
        // threadId must be 0..5 to fit the threads array.
        threadIndex = threadId;
        threadArgs = args;
        threads[threadId] = new Thread(game);
        threads[threadId].start();
    }

    private static int getSlotCount() {
        if (checkValue4 != Checksums.values[4]) {
            return 0;
        }
        return slotCount;
    }

    // Reads the packed byte at index, past the first 45 bytes.
    private static int getGroupLayer(int index) {
        if (checkValue1 != Checksums.values[1]) {
            return 0;
        }
        // Indexes start 45 bytes into the array, so index + 45 must stay below its length. The
        // result is a signed byte, -128..127.
        return drawOrder[index + 45];
    }

    private static int getDrawOrderGroup(int index) {
        if (checkValue2 != Checksums.values[2]) {
            return 0;
        }
        // Returns the raw signed byte, -128..127.
        return drawOrder[index];
    }
	public static Object[] eventArgs;
	public static boolean dirty2;
	public static boolean mirrored;
	private static long startTime3;
	public static int aliasCount;
	public static int mappingCount;
	public static int indexCount;
	// Symbol ids stored in throttleIntervals, one per entry; entries without a symbol hold -32768.
	public static final int ENTRY_38_SYMBOL;
	public static final int ENTRY_3_SYMBOL;
	public static final int ENTRY_17_SYMBOL;
	public static final int ENTRY_5_SYMBOL;
	public static final int ENTRY_31_SYMBOL;
	public static final int ENTRY_0_SYMBOL;
	public static final int ENTRY_51_SYMBOL;
	public static final int ENTRY_49_SYMBOL;
	public static final int ENTRY_50_SYMBOL;
	public static final int ENTRY_66_SYMBOL;
	public static final int ENTRY_1_SYMBOL;
	public static final int ENTRY_30_SYMBOL;
	public static final int ENTRY_46_SYMBOL;
	public static final int ENTRY_63_SYMBOL;
	public static final int ENTRY_62_SYMBOL;
	public static final int ENTRY_20_SYMBOL;
	public static final int ENTRY_26_SYMBOL;
	public static final int ENTRY_14_SYMBOL;
	public static final int ENTRY_37_SYMBOL;
	public static final int ENTRY_45_SYMBOL;
	public static final int ENTRY_48_SYMBOL;
	public static final int ENTRY_33_SYMBOL;
	public static final int ENTRY_32_SYMBOL;
	public static final int ENTRY_67_SYMBOL;
	public static final int ENTRY_7_SYMBOL;
	public static final int ENTRY_22_SYMBOL;
	public static final int ENTRY_24_SYMBOL;
	public static final int ENTRY_36_SYMBOL;
	public static final int ENTRY_28_SYMBOL;
	public static final int ENTRY_21_SYMBOL;
	public static final int ENTRY_15_SYMBOL;
	public static final int ENTRY_2_SYMBOL;
	public static final int ENTRY_65_SYMBOL;
	public static final int ENTRY_64_SYMBOL;
	public static final int ENTRY_70_SYMBOL;
	public static final int ENTRY_4_SYMBOL;
	public static final int ENTRY_56_SYMBOL;
	public static final int ENTRY_47_SYMBOL;
	public static final int ENTRY_61_SYMBOL;
	public static final int ENTRY_57_SYMBOL;
	public static final int ENTRY_60_SYMBOL;
	public static final int ENTRY_29_SYMBOL;
	public static final int ENTRY_69_SYMBOL;
	public static final int ENTRY_19_SYMBOL;
	public static final int ENTRY_39_SYMBOL;
	public static final int ENTRY_10_SYMBOL;
	public static final int ENTRY_68_SYMBOL;
	public static final int ENTRY_11_SYMBOL;
	public static final int ENTRY_9_SYMBOL;
	public static final int ENTRY_27_SYMBOL;
	public static final int ENTRY_12_SYMBOL;
	public static final int ENTRY_8_SYMBOL;
	public static final int ENTRY_71_SYMBOL;
	public static final int ENTRY_18_SYMBOL;
	public static final int ENTRY_34_SYMBOL;
	public static final int ENTRY_41_SYMBOL;
	public static final int ENTRY_40_SYMBOL;
	public static final int ENTRY_42_SYMBOL;
	public static final int ENTRY_44_SYMBOL;
	public static final int ENTRY_43_SYMBOL;
	public static final int ENTRY_52_SYMBOL;
	public static final int ENTRY_6_SYMBOL;
	public static final int ENTRY_13_SYMBOL;
	public static final int ENTRY_35_SYMBOL;
	public static final int ENTRY_58_SYMBOL;
	public static final int ENTRY_53_SYMBOL;
	public static final int ENTRY_59_SYMBOL;
	public static final int ENTRY_72_SYMBOL;
	public static final int ENTRY_55_SYMBOL;
	public static final int ENTRY_54_SYMBOL;

	private static void loadTables(final DataInputStream input, final int pieceCount)
	{
		// Every method here first compares one checkValue field with its entry in
		// Checksums.values. On a mismatch the void methods do nothing and the int methods return
		// 0, which callers cannot tell apart from slot 0 or symbol 0.
		if (GameScreen.checkValue7 != Checksums.values[7])
		{
			return;
		}
		
		// Sizes follow from 45 slots: 16 shorts per slot in slotTable (720), 32 in symbolPairs
		// (1440) and 2 in drawOrder (90). resetTables clears exactly these ranges.
		slotTable = new short[720];
		symbolPairs = new short[1440];
		drawOrder = new byte[90];
		mappings = new short[64];
		mappingCount = 0;
		eventAliases = new short[16];
		// throttleIntervals, throttleAmounts and throttleStates have one entry for each of entries 0..72. slotRanges and
		// argCounts also cover entries 73..84, which get no symbol.
		throttleIntervals = new short[73];
		throttleAmounts = new short[73];
		throttleStates = new byte[73];
		slotRanges = new short[86];
		argCounts = new byte[170];
		// slotRanges is a running total of per-entry sizes, and slotRanges[0] stays 0. So
		// slotRanges[1] = 60, slotRanges[2] = 235 and slotRanges[3] = 265. Each line reads the one
		// before, so they must run in ascending order, and changing one size shifts every later
		// total.
		slotRanges[1] = (short)(slotRanges[0] + 60);
		// argCounts holds two counts per entry, at k and at k + 85; entry 1 has 5 and 4.
		argCounts[0] = 6;
		argCounts[85] = 6;
		throttleIntervals[0] = (short)ENTRY_0_SYMBOL;
		slotRanges[2] = (short)(slotRanges[1] + 175);
		argCounts[1] = 5;
		argCounts[86] = 4;
		throttleIntervals[1] = (short)ENTRY_1_SYMBOL;
		slotRanges[3] = (short)(slotRanges[2] + 30);
		argCounts[2] = 2;
		argCounts[87] = 2;
		throttleIntervals[2] = (short)ENTRY_2_SYMBOL;
		slotRanges[4] = (short)(slotRanges[3] + 10);
		argCounts[3] = 2;
		argCounts[88] = 2;
		throttleIntervals[3] = (short)ENTRY_3_SYMBOL;
		slotRanges[5] = (short)(slotRanges[4] + 160);
		argCounts[4] = 4;
		argCounts[89] = 4;
		throttleIntervals[4] = (short)ENTRY_4_SYMBOL;
		slotRanges[6] = (short)(slotRanges[5] + 30);
		argCounts[5] = 3;
		argCounts[90] = 2;
		throttleIntervals[5] = (short)ENTRY_5_SYMBOL;
		slotRanges[7] = (short)(slotRanges[6] + 105);
		argCounts[6] = 3;
		argCounts[91] = 3;
		throttleIntervals[6] = (short)ENTRY_6_SYMBOL;
		slotRanges[8] = (short)(slotRanges[7] + 140);
		argCounts[7] = 4;
		argCounts[92] = 3;
		throttleIntervals[7] = (short)ENTRY_7_SYMBOL;
		slotRanges[9] = (short)(slotRanges[8] + 30);
		argCounts[8] = 3;
		argCounts[93] = 2;
		throttleIntervals[8] = (short)ENTRY_8_SYMBOL;
		slotRanges[10] = (short)(slotRanges[9] + 60);
		argCounts[9] = 3;
		argCounts[94] = 2;
		throttleIntervals[9] = (short)ENTRY_9_SYMBOL;
		slotRanges[11] = (short)(slotRanges[10] + 30);
		argCounts[10] = 3;
		argCounts[95] = 3;
		throttleIntervals[10] = (short)ENTRY_10_SYMBOL;
		slotRanges[12] = (short)(slotRanges[11] + 200);
		argCounts[11] = 4;
		argCounts[96] = 4;
		throttleIntervals[11] = (short)ENTRY_11_SYMBOL;
		slotRanges[13] = (short)(slotRanges[12] + 20);
		argCounts[12] = 2;
		argCounts[97] = 2;
		throttleIntervals[12] = (short)ENTRY_12_SYMBOL;
		slotRanges[14] = (short)(slotRanges[13] + 70);
		argCounts[13] = 2;
		argCounts[98] = 2;
		throttleIntervals[13] = (short)ENTRY_13_SYMBOL;
		slotRanges[15] = (short)(slotRanges[14] + 210);
		argCounts[14] = 6;
		argCounts[99] = 4;
		throttleIntervals[14] = (short)ENTRY_14_SYMBOL;
		slotRanges[16] = (short)(slotRanges[15] + 10);
		argCounts[15] = 2;
		argCounts[100] = 2;
		throttleIntervals[15] = (short)ENTRY_15_SYMBOL;
		slotRanges[17] = (short)(slotRanges[16] + 90);
		argCounts[16] = 3;
		argCounts[101] = 3;
		// Entry 16 has no symbol and gets the -32768 marker, as do entries 23 and 25.
		throttleIntervals[16] = -32768;
		slotRanges[18] = (short)(slotRanges[17] + 2);
		argCounts[17] = 2;
		argCounts[102] = 2;
		throttleIntervals[17] = (short)ENTRY_17_SYMBOL;
		slotRanges[19] = (short)(slotRanges[18] + 2);
		argCounts[18] = 2;
		argCounts[103] = 2;
		throttleIntervals[18] = (short)ENTRY_18_SYMBOL;
		slotRanges[20] = (short)(slotRanges[19] + 10);
		argCounts[19] = 2;
		argCounts[104] = 2;
		throttleIntervals[19] = (short)ENTRY_19_SYMBOL;
		slotRanges[21] = (short)(slotRanges[20] + 45);
		argCounts[20] = 3;
		argCounts[105] = 3;
		throttleIntervals[20] = (short)ENTRY_20_SYMBOL;
		slotRanges[22] = (short)(slotRanges[21] + 60);
		argCounts[21] = 3;
		argCounts[106] = 3;
		throttleIntervals[21] = (short)ENTRY_21_SYMBOL;
		slotRanges[23] = (short)(slotRanges[22] + 60);
		argCounts[22] = 2;
		argCounts[107] = 2;
		throttleIntervals[22] = (short)ENTRY_22_SYMBOL;
		slotRanges[24] = (short)(slotRanges[23] + 400);
		argCounts[23] = 4;
		argCounts[108] = 4;
		throttleIntervals[23] = -32768;
		slotRanges[25] = (short)(slotRanges[24] + 20);
		argCounts[24] = 4;
		argCounts[109] = 4;
		throttleIntervals[24] = (short)ENTRY_24_SYMBOL;
		slotRanges[26] = (short)(slotRanges[25] + 75);
		argCounts[25] = 3;
		argCounts[110] = 1;
		throttleIntervals[25] = -32768;
		slotRanges[27] = (short)(slotRanges[26] + 20);
		argCounts[26] = 2;
		argCounts[111] = 2;
		throttleIntervals[26] = (short)ENTRY_26_SYMBOL;
		slotRanges[28] = (short)(slotRanges[27] + 20);
		argCounts[27] = 2;
		argCounts[112] = 2;
		throttleIntervals[27] = (short)ENTRY_27_SYMBOL;
		slotRanges[29] = (short)(slotRanges[28] + 20);
		argCounts[28] = 1;
		argCounts[113] = 1;
		throttleIntervals[28] = (short)ENTRY_28_SYMBOL;
		slotRanges[30] = (short)(slotRanges[29] + 9);
		argCounts[29] = 9;
		argCounts[114] = 7;
		throttleIntervals[29] = (short)ENTRY_29_SYMBOL;
		slotRanges[31] = (short)(slotRanges[30] + 9);
		argCounts[30] = 9;
		argCounts[115] = 7;
		throttleIntervals[30] = (short)ENTRY_30_SYMBOL;
		slotRanges[32] = (short)(slotRanges[31] + 4);
		argCounts[31] = 4;
		argCounts[116] = 2;
		throttleIntervals[31] = (short)ENTRY_31_SYMBOL;
		slotRanges[33] = (short)(slotRanges[32] + 7);
		argCounts[32] = 7;
		argCounts[117] = 4;
		throttleIntervals[32] = (short)ENTRY_32_SYMBOL;
		slotRanges[34] = (short)(slotRanges[33] + 7);
		argCounts[33] = 7;
		argCounts[118] = 3;
		throttleIntervals[33] = (short)ENTRY_33_SYMBOL;
		slotRanges[35] = (short)(slotRanges[34] + 7);
		argCounts[34] = 7;
		argCounts[119] = 3;
		throttleIntervals[34] = (short)ENTRY_34_SYMBOL;
		slotRanges[36] = (short)(slotRanges[35] + 10);
		argCounts[35] = 2;
		argCounts[120] = 2;
		throttleIntervals[35] = (short)ENTRY_35_SYMBOL;
		slotRanges[37] = (short)(slotRanges[36] + 20);
		argCounts[36] = 4;
		argCounts[121] = 4;
		throttleIntervals[36] = (short)ENTRY_36_SYMBOL;
		slotRanges[38] = (short)(slotRanges[37] + 400);
		argCounts[37] = 4;
		argCounts[122] = 3;
		throttleIntervals[37] = (short)ENTRY_37_SYMBOL;
		slotRanges[39] = (short)(slotRanges[38] + 256);
		argCounts[38] = 4;
		argCounts[123] = 3;
		throttleIntervals[38] = (short)ENTRY_38_SYMBOL;
		slotRanges[40] = (short)(slotRanges[39] + 30);
		argCounts[39] = 2;
		argCounts[124] = 2;
		throttleIntervals[39] = (short)ENTRY_39_SYMBOL;
		slotRanges[41] = (short)(slotRanges[40] + 2);
		argCounts[40] = 2;
		argCounts[125] = 2;
		throttleIntervals[40] = (short)ENTRY_40_SYMBOL;
		slotRanges[42] = (short)(slotRanges[41] + 2);
		argCounts[41] = 2;
		argCounts[126] = 2;
		throttleIntervals[41] = (short)ENTRY_41_SYMBOL;
		slotRanges[43] = (short)(slotRanges[42] + 60);
		argCounts[42] = 6;
		argCounts[127] = 6;
		throttleIntervals[42] = (short)ENTRY_42_SYMBOL;
		slotRanges[44] = (short)(slotRanges[43] + 40);
		argCounts[43] = 4;
		argCounts[128] = 3;
		throttleIntervals[43] = (short)ENTRY_43_SYMBOL;
		slotRanges[45] = (short)(slotRanges[44] + 3);
		argCounts[44] = 3;
		argCounts[129] = 3;
		throttleIntervals[44] = (short)ENTRY_44_SYMBOL;
		slotRanges[46] = (short)(slotRanges[45] + 60);
		argCounts[45] = 4;
		argCounts[130] = 3;
		throttleIntervals[45] = (short)ENTRY_45_SYMBOL;
		slotRanges[47] = (short)(slotRanges[46] + 15);
		argCounts[46] = 3;
		argCounts[131] = 1;
		throttleIntervals[46] = (short)ENTRY_46_SYMBOL;
		slotRanges[48] = (short)(slotRanges[47] + 40);
		argCounts[47] = 4;
		argCounts[132] = 3;
		throttleIntervals[47] = (short)ENTRY_47_SYMBOL;
		slotRanges[49] = (short)(slotRanges[48] + 3);
		argCounts[48] = 3;
		argCounts[133] = 3;
		throttleIntervals[48] = (short)ENTRY_48_SYMBOL;
		slotRanges[50] = (short)(slotRanges[49] + 10);
		argCounts[49] = 10;
		argCounts[134] = 7;
		throttleIntervals[49] = (short)ENTRY_49_SYMBOL;
		slotRanges[51] = (short)(slotRanges[50] + 7);
		argCounts[50] = 7;
		argCounts[135] = 4;
		throttleIntervals[50] = (short)ENTRY_50_SYMBOL;
		slotRanges[52] = (short)(slotRanges[51] + 4);
		argCounts[51] = 4;
		argCounts[136] = 3;
		throttleIntervals[51] = (short)ENTRY_51_SYMBOL;
		slotRanges[53] = (short)(slotRanges[52] + 45);
		argCounts[52] = 3;
		argCounts[137] = 3;
		throttleIntervals[52] = (short)ENTRY_52_SYMBOL;
		slotRanges[54] = (short)(slotRanges[53] + 1);
		argCounts[53] = 1;
		argCounts[138] = 1;
		throttleIntervals[53] = (short)ENTRY_53_SYMBOL;
		slotRanges[55] = (short)(slotRanges[54] + 60);
		argCounts[54] = 4;
		argCounts[139] = 3;
		throttleIntervals[54] = (short)ENTRY_54_SYMBOL;
		slotRanges[56] = (short)(slotRanges[55] + 6);
		argCounts[55] = 6;
		argCounts[140] = 6;
		throttleIntervals[55] = (short)ENTRY_55_SYMBOL;
		slotRanges[57] = (short)(slotRanges[56] + 40);
		argCounts[56] = 4;
		argCounts[141] = 4;
		throttleIntervals[56] = (short)ENTRY_56_SYMBOL;
		slotRanges[58] = (short)(slotRanges[57] + 60);
		argCounts[57] = 4;
		argCounts[142] = 3;
		throttleIntervals[57] = (short)ENTRY_57_SYMBOL;
		slotRanges[59] = (short)(slotRanges[58] + 40);
		argCounts[58] = 4;
		argCounts[143] = 3;
		throttleIntervals[58] = (short)ENTRY_58_SYMBOL;
		slotRanges[60] = (short)(slotRanges[59] + 2);
		argCounts[59] = 2;
		argCounts[144] = 2;
		throttleIntervals[59] = (short)ENTRY_59_SYMBOL;
		slotRanges[61] = (short)(slotRanges[60] + 15);
		argCounts[60] = 3;
		argCounts[145] = 1;
		throttleIntervals[60] = (short)ENTRY_60_SYMBOL;
		slotRanges[62] = (short)(slotRanges[61] + 4);
		argCounts[61] = 2;
		argCounts[146] = 2;
		throttleIntervals[61] = (short)ENTRY_61_SYMBOL;
		slotRanges[63] = (short)(slotRanges[62] + 9);
		argCounts[62] = 9;
		argCounts[147] = 9;
		throttleIntervals[62] = (short)ENTRY_62_SYMBOL;
		slotRanges[64] = (short)(slotRanges[63] + 5);
		argCounts[63] = 5;
		argCounts[148] = 5;
		throttleIntervals[63] = (short)ENTRY_63_SYMBOL;
		slotRanges[65] = (short)(slotRanges[64] + 4);
		argCounts[64] = 4;
		argCounts[149] = 1;
		throttleIntervals[64] = (short)ENTRY_64_SYMBOL;
		slotRanges[66] = (short)(slotRanges[65] + 2);
		argCounts[65] = 2;
		argCounts[150] = 2;
		throttleIntervals[65] = (short)ENTRY_65_SYMBOL;
		slotRanges[67] = (short)(slotRanges[66] + 30);
		argCounts[66] = 3;
		argCounts[151] = 2;
		throttleIntervals[66] = (short)ENTRY_66_SYMBOL;
		slotRanges[68] = (short)(slotRanges[67] + 2);
		argCounts[67] = 2;
		argCounts[152] = 1;
		throttleIntervals[67] = (short)ENTRY_67_SYMBOL;
		slotRanges[69] = (short)(slotRanges[68] + 30);
		argCounts[68] = 3;
		argCounts[153] = 2;
		throttleIntervals[68] = (short)ENTRY_68_SYMBOL;
		slotRanges[70] = (short)(slotRanges[69] + 5);
		argCounts[69] = 1;
		argCounts[154] = 1;
		throttleIntervals[69] = (short)ENTRY_69_SYMBOL;
		slotRanges[71] = (short)(slotRanges[70] + 10);
		argCounts[70] = 1;
		argCounts[155] = 1;
		throttleIntervals[70] = (short)ENTRY_70_SYMBOL;
		slotRanges[72] = (short)(slotRanges[71] + 10);
		argCounts[71] = 1;
		argCounts[156] = 1;
		throttleIntervals[71] = (short)ENTRY_71_SYMBOL;
		slotRanges[73] = (short)(slotRanges[72] + 30);
		argCounts[72] = 3;
		argCounts[157] = 2;
		throttleIntervals[72] = (short)ENTRY_72_SYMBOL;
		slotRanges[74] = (short)(slotRanges[73] + 35);
		argCounts[73] = 7;
		argCounts[158] = 1;
		slotRanges[75] = (short)(slotRanges[74] + 150);
		argCounts[74] = 10;
		argCounts[159] = 5;
		slotRanges[76] = (short)(slotRanges[75] + 15);
		argCounts[75] = 3;
		argCounts[160] = 2;
		slotRanges[77] = (short)(slotRanges[76] + 15);
		argCounts[76] = 3;
		argCounts[161] = 2;
		slotRanges[78] = (short)(slotRanges[77] + 15);
		argCounts[77] = 3;
		argCounts[162] = 2;
		slotRanges[79] = (short)(slotRanges[78] + 300);
		argCounts[78] = 10;
		argCounts[163] = 1;
		slotRanges[80] = (short)(slotRanges[79] + 160);
		argCounts[79] = 4;
		argCounts[164] = 3;
		slotRanges[81] = (short)(slotRanges[80] + 8);
		argCounts[80] = 8;
		argCounts[165] = 7;
		slotRanges[82] = (short)(slotRanges[81] + 3);
		argCounts[81] = 3;
		argCounts[166] = 3;
		slotRanges[83] = (short)(slotRanges[82] + 100);
		argCounts[82] = 5;
		argCounts[167] = 5;
		slotRanges[84] = (short)(slotRanges[83] + 3);
		argCounts[83] = 3;
		argCounts[168] = 3;
		slotRanges[85] = (short)(slotRanges[84] + 50);
		argCounts[84] = 5;
		argCounts[169] = 1;
		// indexCount gets the total of all 85 sizes. Each sum is cast to short, so the running total
		// must stay below 32768.
		GameScreen.indexCount = slotRanges[85];
		// resetTables runs last, so the slot, frame and flag tables start empty whatever
		// loadStateData did.
		initCells();
		SpriteCell.allocate(pieceCount);
		loadStateData(input);
		resetTables();
	}
	
	private static void resetTables()
	{
		if (GameScreen.checkValue2 != Checksums.values[2])
		{
			return;
		}
		
		for (int i = 0; i < (45 << 4); ++i)
		{
			slotTable[i] = -1;
		}
		for (int i = 0; i < (45 << 5); ++i)
		{
			symbolPairs[i] = -1;
		}
		for (int i = 0; i < (45 << 1); ++i)
		{
			drawOrder[i] = 0;
		}
		mappingCount = 0;
		aliasCount = 0;
		clearCellFlags();
		slotCount = 0;
	}
	
	private static void remapSymbol(final int pieceId, final int oldId, final int newId)
	{
		if (GameScreen.checkValue7 != Checksums.values[7])
		{
			return;
		}
		
		int slot;
		if ((slot = findGroupByActor(pieceId)) == -1)
		{
			return;
		}
		// The slot lookup comes first. Mapping an id to itself changes nothing, so no pair is
		// stored.
		if (oldId == newId)
		{
			return;
		}
		
		// Each slot owns 32 shorts of symbolPairs starting at slot * 32. Source ids are in the
		// first 16 and each one's replacement sits 16 further on, so a pair is (idx, idx + 16). A
		// -1 source ends the list.
		final int base = slot << 5;
		int insertIndex = -1;
		boolean found = false;
		short previousId = -1;
		for (int i = 0; i < 32; ++i)
		{
			final int idx = base + i;
			final short fromId = symbolPairs[idx];
			final short toId = symbolPairs[idx + 16];
			// An existing pair for oldId only gets a new target. The old target is kept in
			// previousId so frame entries still holding it are updated below.
			if (fromId == oldId)
			{
				previousId = toId;
				symbolPairs[idx + 16] = (short)newId;
				found = true;
				break;
			}
			if (fromId == -1)
			{
				insertIndex = idx;
				break;
			}
		}
		// When oldId has no pair, a new pair is written at the first free source position.
		if (!found)
		{
			symbolPairs[insertIndex] = (short)oldId;
			symbolPairs[insertIndex + 16] = (short)newId;
		}
		// Slot row layout in slotTable: [0] animation id, [1] piece id, [2] zero, then up to 13
		// frame ids in [3..15], ending at the first -1.
		final int frameIndex = (slot << 4) + 3;
		for (int i = 0; i < 13; ++i)
		{
			final short frameId;
			if ((frameId = slotTable[frameIndex + i]) == -1)
			{
				return;
			}
			// Both the raw oldId and its earlier replacement become newId, so a frame list that
			// was already remapped follows the new mapping.
			if (frameId == oldId)
			{
				slotTable[frameIndex + i] = (short)newId;
			}
			if (frameId == previousId)
			{
				slotTable[frameIndex + i] = (short)newId;
			}
		}
	}
	
	private static void removeSymbol(final int pieceId, final int symbolId)
	{
		if (GameScreen.checkValue7 != Checksums.values[7])
		{
			return;
		}
		
		int slot;
		if ((slot = findGroupByActor(pieceId)) == -1)
		{
			return;
		}
		final int base = slot << 5;
		int mappedId = symbolId;
		for (int i = 0; i < 32; ++i)
		{
			int idx = base + i;
			final short fromId = symbolPairs[idx];
			mappedId = symbolPairs[idx + 16];
			if (fromId == symbolId)
			{
				symbolPairs[idx] = -1;
				symbolPairs[idx + 16] = -1;
				// shift the following pairs of this slot down by one
				for (int j = idx + 1; j < base + 16; ++j, ++idx)
				{
					symbolPairs[idx] = symbolPairs[j];
					symbolPairs[idx + 16] = symbolPairs[j + 16];
				}
				// Frames that show the pair's replacement get the symbol back.
				break;
			}
			if (fromId == -1)
			{
				return;
			}
		}
		final int frameIndex = (slot << 4) + 3;
		for (int i = 0; i < 13; ++i)
		{
			final short frameId;
			if ((frameId = slotTable[frameIndex + i]) == mappedId)
			{
				slotTable[frameIndex + i] = (short)symbolId;
			}
			if (frameId == -1)
			{
				return;
			}
		}
	}
	
	private static int mapSymbol(final int slot, final int symbolId)
	{
		if (GameScreen.checkValue0 != Checksums.values[0])
		{
			return 0;
		}
		
		// This is a reverse lookup. It finds symbolId among the replacement ids and returns that
		// pair's source id. With pair (7, 12), 12 gives 7, and 9 gives 9 because ids without a
		// pair come back unchanged.
		final int base = slot << 5;
		final int maxOffset = base + 32;
		for (int i = base + 16; i < maxOffset; ++i)
		{
			final short toId;
			if ((toId = symbolPairs[i]) == symbolId)
			{
				return symbolPairs[i - 16];
			}
			if (toId == -1)
			{
				break;
			}
		}
		return symbolId;
	}
	
	private static int mapSymbolBack(final int slot, final int symbolId)
	{
		if (GameScreen.checkValue4 != Checksums.values[4])
		{
			return 0;
		}
		
		// This is a forward lookup. With pair (7, 12), 7 gives 12, and ids without a pair come
		// back unchanged.
		final int base = slot << 5;
		final int maxOffset = base + 16;
		for (int i = base; i < maxOffset; ++i)
		{
			final short fromId;
			if ((fromId = symbolPairs[i]) == symbolId)
			{
				return symbolPairs[i + 16];
			}
			if (fromId == -1)
			{
				break;
			}
		}
		return symbolId;
	}
	
	private static int getSlot(final SpriteCell piece)
	{
		if (GameScreen.checkValue2 != Checksums.values[2])
		{
			return 0;
		}
		
		int slot;
		// A piece that already owns a slot reuses it. Only a newly allocated slot walks the id
		// chain.
		if ((slot = findGroupByActor(piece.slotIndex)) != -1)
		{
			return slot;
		}
		int id = piece.typeId;
		final int newSlot = allocSlot(piece.slotIndex, id);
		// This is read before the loop because id moves along the chain.
		final int initialState = getTypeData(id);
		// follow the chain of linked ids, remapping each step's value
		while (true)
		{
			final int value = getTypeData(id);
			final int next;
			// Only a next id equal to the current one, or -1, ends the walk.
			if ((next = getParentType(id)) == id || next == -1)
			{
				break;
			}
			// Each step maps the next id's value onto the current id's value within this piece's
			// slot.
			remapSymbol(piece.slotIndex, getTypeData(next), value);
			id = next;
		}
		setState(newSlot, initialState);
		dispatchEvent(newSlot, resolveEventAlias(142));
		return newSlot;
	}
	
	private static void freeSlot(final int slotIndex)
	{
		if (GameScreen.checkValue0 != Checksums.values[0])
		{
			return;
		}
		
		if (slotIndex == -1)
		{
			return;
		}
		// Unlike releaseSlot, this leaves the cell alone.
		removeSlot(slotIndex);
	}
	
	private static int allocSlot(final int pieceId, final int animId)
	{
		if (GameScreen.checkValue6 != Checksums.values[6])
		{
			return 0;
		}
		
		int slot = 0;
		// At most 44 slots can be live. Past that the call returns -1, which freeSlot, releaseSlot
		// and setSlotSymbol treat as no slot.
		if (slotCount == 44)
		{
			return -1;
		}
		// removeSlot keeps rows 0..slotCount-1 packed. So if no earlier row is free, the scan
		// ends on row slotCount.
		for (int i = 0; i <= slotCount; ++i)
		{
			if (slotTable[slot = (i << 4)] == -1)
			{
				break;
			}
		}
		for (int i = 0; i < 16; ++i)
		{
			slotTable[slot + i] = -1;
		}
		slotTable[slot + 0] = (short)animId;
		slotTable[slot + 1] = (short)pieceId;
		slotTable[slot + 2] = 0;
		// The pair block for slot s starts at s * 32, so slot 3 uses symbolPairs 96..127.
		for (int idx = (slot >> 4) << 5, i = idx, maxIdx = idx + 32; i < maxIdx; ++i)
		{
			symbolPairs[i] = -1;
		}
		++slotCount;
		// The result is the slot number, not the row offset in slotTable.
		return slot >> 4;
	}
	
	private static void removeSlot(final int slotIndex)
	{
		if (GameScreen.checkValue1 != Checksums.values[1])
		{
			return;
		}
		
		// Every later row moves up by one, so slot numbers above slotIndex drop by one and any
		// stored index to them now points to a different slot.
		for (int i = slotIndex, last = slotCount - 1; i < last; ++i)
		{
			int to;
			int from = (to = i << 4) + 16;
			for (int j = 0; j < 16; ++j, ++to, ++from)
			{
				slotTable[to] = slotTable[from];
			}
		}
		// The vacated last row is set to -1 so allocSlot sees it as free.
		int lastSlot = (slotCount - 1) << 4;
		for (int k = 0; k < 16; ++k)
		{
			slotTable[lastSlot + k] = -1;
		}
		// The pair blocks move the same way, 32 shorts at a time, and the last block is filled
		// with -1.
		for (int i = slotIndex << 5; i < (45 << 5); ++i)
		{
			final int from;
			if ((from = i + 32) < (45 << 5))
			{
				symbolPairs[i] = symbolPairs[from];
			}
			else
			{
				symbolPairs[i] = -1;
			}
		}
		--slotCount;
	}
	
	private static void releaseSlot(final int slotIndex)
	{
		if (GameScreen.checkValue5 != Checksums.values[5])
		{
			return;
		}
		
		if (slotIndex == -1)
		{
			return;
		}
		// The item is read before removeSlot overwrites this row.
		final SpriteCell piece = SpriteCell.getNode(getGroupActor(slotIndex));
		SpriteCell.release(piece);
		removeSlot(slotIndex);
	}
	
	private static void setSlotSymbol(final int slotIndex, final int animId)
	{
		if (GameScreen.checkValue5 != Checksums.values[5])
		{
			return;
		}
		
		if (slotIndex == -1)
		{
			return;
		}
		final int actor = getGroupActor(slotIndex);
		// The row's animation id and the node's id are set together so they stay equal.
		slotTable[(slotIndex << 4) + 0] = (short)animId;
		SpriteCell.getNode(actor).setId(animId);
	}
    public static Object[] objects;
    public static boolean running;
    public static boolean initialized;
    public static boolean repaintPending;
    public static Image buffer;
    private static long lastFrameTime;
    public static Thread mainThread;
    public static String message;
    public static int stateId;
    public static int subState;
    public static int timer;
    public static int cursor;
    public static int selection;
    public static boolean inMenu;
    public static boolean gameOver;
    public static boolean levelLoaded;
    public static boolean keyLocked;
    public static int keyCode;
    public static short[] typeParents;
    public static short[] typeData;
    public static short[] stateHandlerStart;
    public static short[] handlerEvents;
    public static short[] handlerActionStart;
    public static short[] actionTargets;
    public static short[] actionOps;
    public static short[] actionParams;
    public static int activeGroup;
    public static int heldKeys;
    public static int pressedKeys;
    public static int releasedKeys;
    public static boolean loading;
    public static int layerLimit;

    public static void dispatchEvent(int group, int event) {
        if (checkValue6 != Checksums.values[6]) {
            return;
        }
        if (group == -1) {
            return;
        }
        int resolved = resolveEventAlias(event);
        int savedDepth = getStackDepth(group);
        // While the walk runs, the depth field holds the stack level being tried, so handlers see
        // which level caught the event. The saved depth is restored afterwards, whatever was
        // handled.
        slotTable[(group << 4) + 2] = 0;
        int slot = (group << 4) + 3;
        for (int level = 0; level < 13; level++) {
            slotTable[(group << 4) + 2] = (short) level;
            short state;
            if ((state = slotTable[slot]) == -1 || dispatchToStateChain(group, state, resolved)) {
                break;
            }
            slot++;
        }
        slotTable[(group << 4) + 2] = (short) savedDepth;
    }

    private static boolean dispatchToStateChain(int group, int state, int event) {
        if (checkValue1 != Checksums.values[1]) {
            return false;
        }
        // The walk climbs from the given state through its parents. It stops at the first state
        // that handles the event, or at a root, which is its own parent.
        while (true) {
            int parent = mapSymbol(group, state);
            boolean handled;
            if ((handled = runStateHandler(group, state, event)) || parent == state) {
                return handled;
            }
            state = parent;
        }
    }

    private static boolean runStateHandler(int group, int state, int event) {
        if (checkValue7 != Checksums.values[7]) {
            return false;
        }
        SpriteCell actor = SpriteCell.getNode(getGroupActor(group));
        // Handler event codes are stored relative to 142, so event 150 matches a stored 8. Callers
        // pass absolute event numbers.
        event -= 142;
        int handler = stateHandlerStart[state];
        int stateCount = getStateCount();
        int handlerCount = getHandlerCount();
        int handlerEnd;
        // A state's handlers run from its start index up to the next state's start index. The last
        // state runs to the end of the handler table, so stateHandlerStart must be ascending.
        if (state == stateCount - 1) {
            handlerEnd = handlerCount;
        } else {
            handlerEnd = stateHandlerStart[state + 1];
        }
        for (; handler < handlerEnd; handler++) {
            // Only the first handler that matches the event runs. It counts as handled even if it
            // has no actions, which stops the search in parent states.
            if (handlerEvents[handler] == event) {
                int action = handlerActionStart[handler];
                int actionCount = getActionCount();
                int actionEnd;
                if (handler == handlerCount - 1) {
                    actionEnd = actionCount;
                } else {
                    actionEnd = handlerActionStart[handler + 1];
                }
                for (; action < actionEnd; action++) {
                    short target = actionTargets[action];
                    short op = actionOps[action];
                    int kind;
                    // Targets of kind 3 (142 and above) match no branch and are skipped without
                    // effect.
                    if ((kind = getVariableKind(target)) == 0) {
                        handleComponent(1, actor, target, actor.lookupOrInsert(target), 0, op, actionParams);
                    } else if (kind == 1) {
                        handleComponent(1, actor, target, actor.insertKey(target), 0, op, actionParams);
                    } else if (kind == 2) {
                        handleComponent(-1, actor, target, 0, 0, op, actionParams);
                    }
                }
                return true;
            }
        }
        return false;
    }

    private static void dispatchEventToActor(int actor, int event) {
        if (checkValue0 != Checksums.values[0]) {
            return;
        }
        dispatchEvent(findGroupByActor(actor), event);
    }

    public static int findGroupByActor(int actor) {
        if (checkValue1 != Checksums.values[1]) {
            return 0;
        }
        // Actor -1 never matches a group. The first group holding the actor wins.
        if (actor == -1) {
            return -1;
        }
        for (int group = 0; group < slotCount; group++) {
            if (getGroupActor(group) == actor) {
                return group;
            }
        }
        return -1;
    }

    private static int getGroupActor(int group) {
        if (checkValue5 != Checksums.values[5]) {
            return 0;
        }
        return slotTable[(group << 4) + 1];
    }

    private static int getGroupType(int group) {
        if (checkValue1 != Checksums.values[1]) {
            return 0;
        }
        return slotTable[(group << 4) + 0];
    }

    private static int findGroupByType(int type) {
        if (checkValue3 != Checksums.values[3]) {
            return 0;
        }
        // Returns the first group whose type is this type or derives from it.
        if (type == -1) {
            return -1;
        }
        for (int group = 0; group < slotCount; group++) {
            if (isTypeOf(getGroupType(group), type)) {
                return group;
            }
        }
        return -1;
    }

    private static int noGroup() {
        if (checkValue0 != Checksums.values[0]) {
            return 0;
        }
        return -1;
    }

    private static int findNextGroupByType(int type, int group) {
        if (checkValue2 != Checksums.values[2]) {
            return 0;
        }
        // The search starts after the given group, so passing -1 searches from group 0.
        while (group < slotCount - 1) {
            group++;
            if (isTypeOf(getGroupType(group), type)) {
                return group;
            }
        }
        return -1;
    }

    private static void updateActors(int delta) {
        if (checkValue7 != Checksums.values[7]) {
            return;
        }
        // Every flag is cleared before any actor updates, so an update can set the flag on another
        // actor without it being wiped by that actor's own reset.
        for (int index = 0; index < SpriteCell.cellCount; index++) {
            SpriteCell.getNode(index).updatedThisFrame = false;
        }
        for (int index = 0; index < SpriteCell.cellCount; index++) {
            SpriteCell.getNode(index).updateComponents(delta);
        }
        int highestLayer = 0;
        for (int group = 0; group < slotCount; group++) {
            // The layer table starts at index 45, so groups must number at most 45 or the order
            // list overlaps it.
            int layerIndex = 45 + group;
            int actor = getGroupActor(group);
            int attribute = -1;
            int layer = 100;
            if (actor != -1) {
                attribute = SpriteCell.getNode(actor).findValue(37);
            }
            if (attribute != -1) {
                layer = getOverlayHeight(attribute);
            }
            if (highestLayer < layer) {
                highestLayer = layer;
            }
            // Layers are stored as bytes, so only values from -128 to 127 survive. Groups without
            // an actor, or whose attribute 37 is -1, get the default layer 100.
            drawOrder[layerIndex] = (byte) layer;
        }
        // sort groups by layer, highest first
        int position = 0;
        byte nextLayer;
        // This selection sort emits groups one distinct layer value at a time, highest first. A
        // layer of -100 or lower is never emitted, so it gets no drawing position.
        for (; highestLayer > -100; highestLayer = nextLayer) {
            nextLayer = -100;
            for (int group = 0; group < slotCount; group++) {
                byte layer;
                if ((layer = drawOrder[45 + group]) == highestLayer) {
                    drawOrder[position] = (byte) group;
                    position++;
                }
                if (layer < highestLayer && nextLayer < layer) {
                    nextLayer = layer;
                }
            }
        }
        // After the actors update, a variable in state 3 is zeroed. Every state of the 73
        // variables resets to 0 for the next frame.
        for (int index = 0; index < 73; index++) {
            if (throttleStates[index] == 3) {
                throttleAmounts[index] = 0;
            }
            throttleStates[index] = 0;
        }
    }

    private static void drawLayers(Graphics graphics, int minLayer, int maxLayer) {
        if (checkValue1 != Checksums.values[1]) {
            return;
        }
        // Groups draw in the sorted order. Both layer bounds are inclusive, and groups without an
        // actor are skipped.
        for (int position = 0; position < slotCount; position++) {
            byte group = drawOrder[position];
            byte layer;
            int actor;
            if ((layer = drawOrder[45 + group]) >= minLayer && layer <= maxLayer && (actor = getGroupActor(group)) != -1) {
                // An exception from one actor's draw is swallowed, so the remaining groups still
                // draw.
                try {
                    SpriteCell.getNode(actor).render(graphics);
                } catch (Exception ignored) {}
            }
        }
    }

    private static int getStackDepth(int group) {
        if (checkValue1 != Checksums.values[1]) {
            return 0;
        }
        return slotTable[(group << 4) + 2];
    }

    private static void exitAllStates(int group) {
        if (checkValue2 != Checksums.values[2]) {
            return;
        }
        // Each level first runs its exit handlers and is then popped, so exit handlers always see
        // the state being left at the top.
        for (int depth = getStackDepth(group); depth > 0; depth--) {
            exitState(group);
            popState(group);
        }
        slotTable[(group << 4) + 2] = 0;
    }

    private static void setState(int group, int state) {
        if (checkValue1 != Checksums.values[1]) {
            return;
        }
        int next = state;
        int current;
        // Descend through initial children until a state is its own initial child. Only that leaf
        // is stored.
        do {
            current = next;
        } while ((next = mapSymbolBack(group, current)) != current);
        // This replaces the top of the stack and leaves the entries below unchanged.
        slotTable[(group << 4) + 3] = (short) next;
    }

    private static void exitState(int group) {
        if (checkValue1 != Checksums.values[1]) {
            return;
        }
        int state = getCurrentState(group);
        int exitEvent = resolveEventAlias(143);
        // Unlike dispatch, the exit event runs on the current state and on every ancestor, leaf
        // first, whether handled or not.
        while (true) {
            runStateHandler(group, state, exitEvent);
            int parent;
            if ((parent = mapSymbol(group, state)) == state) {
                return;
            }
            state = parent;
        }
    }

    private static int getCurrentState(int group) {
        if (checkValue2 != Checksums.values[2]) {
            return 0;
        }
        return slotTable[(group << 4) + 3];
    }

    private static void pushState(int group, int state) {
        if (checkValue5 != Checksums.values[5]) {
            return;
        }
        int next = state;
        int current;
        do {
            current = next;
        } while ((next = mapSymbolBack(group, current)) != current);
        int top = (group << 4) + 3;
        // Entries shift one slot deeper before the new top is written. With all 13 slots in use,
        // the deepest entry is dropped.
        for (int slot = top + 13 - 1; slot > top; slot--) {
            slotTable[slot] = slotTable[slot - 1];
        }
        slotTable[top] = (short) next;
    }

    private static int popState(int group) {
        if (checkValue0 != Checksums.values[0]) {
            return 0;
        }
        int top = (group << 4) + 3;
        // A top of -1 means the stack is empty.
        if (slotTable[top] == -1) {
            return -1;
        }
        short popped = slotTable[top];
        for (int slot = top; slot < top + 13 - 1; slot++) {
            slotTable[slot] = slotTable[slot + 1];
            if (slotTable[slot] == -1) {
                if (slot != top) {
                    return popped;
                }
                return -1;
            }
        }
        // The stack was full, so the vacated deepest slot is marked empty.
        slotTable[top + 13 - 1] = -1;
        return popped;
    }

    private static void putMapping(int owner, int key, int from, int to) {
        if (checkValue1 != Checksums.values[1]) {
            return;
        }
        short[] table = mappings;
        int count = mappingCount;
        // Keys are stored one higher than the caller's value.
        key++;
        for (int row = 0; row < count; row++) {
            // An existing row with the same owner, key and source value is updated in place rather
            // than duplicated.
            if (table[row] == owner && table[row + 16] == key && table[row + 32] == from) {
                table[row + 48] = (short) to;
                return;
            }
        }
        // Rows are appended at mappingCount. Each column holds 16 entries, so the table has room
        // for 16 rows.
        table[count] = (short) owner;
        table[count + 16] = (short) key;
        table[count + 32] = (short) from;
        table[count + 48] = (short) to;
        mappingCount++;
    }

    private static void removeMapping(int owner, int key) {
        if (checkValue0 != Checksums.values[0]) {
            return;
        }
        short[] table = mappings;
        int count = mappingCount;
        key++;
        int found = -1;
        // The first row with this owner and key is removed, whatever its source value.
        for (int row = 0; row < count; row++) {
            if (table[row] == owner && table[row + 16] == key) {
                found = row;
                break;
            }
        }
        if (found == -1) {
            return;
        }
        // Later rows move up one place, so the table stays compact and in insertion order.
        for (int row = found; row < count - 1; row++) {
            table[row] = table[row + 1];
            table[row + 16] = table[row + 1 + 16];
            table[row + 32] = table[row + 1 + 32];
            table[row + 48] = table[row + 1 + 48];
        }
        mappingCount--;
    }

    private static boolean hasMapping(int owner) {
        if (checkValue3 != Checksums.values[3]) {
            return false;
        }
        short[] table = mappings;
        int count = mappingCount;
        for (int row = 0; row < count; row++) {
            if (table[row] == owner) {
                return true;
            }
        }
        return false;
    }

    private static int getMapping(int owner, int key, int from) {
        if (checkValue1 != Checksums.values[1]) {
            return 0;
        }
        short[] table = mappings;
        int count = mappingCount;
        for (int row = 0; row < count; row++) {
            if (table[row] == owner && table[row + 16] == key && table[row + 32] == from) {
                return table[row + 48];
            }
        }
        // With no matching row, the source value maps to itself.
        return from;
    }

    private static void setEventAlias(int event, int alias) {
        if (checkValue1 != Checksums.values[1]) {
            return;
        }
        // An event is never aliased to itself. Such a row would change nothing on lookup.
        if (event == alias) {
            return;
        }
        int count = aliasCount;
        short[] table = eventAliases;
        int current;
        // An event already aliased elsewhere has its row rewritten rather than getting a second
        // row. An unaliased event is appended, up to 8 rows.
        if ((current = resolveEventAlias(event)) != event) {
            if (alias == current) {
                return;
            }
            for (int row = 0; row < count; row++) {
                if (table[row] == event) {
                    table[row + 8] = (short) alias;
                    return;
                }
            }
        }
        table[count] = (short) event;
        table[count + 8] = (short) alias;
        aliasCount++;
    }

    private static void removeEventAlias(int event) {
        if (checkValue3 != Checksums.values[3]) {
            return;
        }
        int count = aliasCount;
        short[] table = eventAliases;
        // An unaliased event has no row to remove.
        if (resolveEventAlias(event) == event) {
            return;
        }
        int found = -1;
        for (int row = 0; row < count; row++) {
            if (table[row] == event) {
                found = row;
                break;
            }
        }
        for (int row = found; row < count - 1; row++) {
            table[row] = table[row + 1];
            table[row + 8] = table[row + 1 + 8];
        }
        aliasCount--;
    }

    private static int resolveEventAlias(int event) {
        if (checkValue1 != Checksums.values[1]) {
            return 0;
        }
        int count = aliasCount;
        short[] table = eventAliases;
        // Lookup is a single step: an alias of an alias is not followed.
        for (int row = 0; row < count; row++) {
            if (table[row] == event) {
                return table[row + 8];
            }
        }
        return event;
    }

    private static int getStateCount() {
        if (checkValue0 != Checksums.values[0]) {
            return 0;
        }
        return stateHandlerStart.length;
    }

    private static int getHandlerCount() {
        if (checkValue0 != Checksums.values[0]) {
            return 0;
        }
        return handlerEvents.length;
    }

    private static int getActionCount() {
        if (checkValue0 != Checksums.values[0]) {
            return 0;
        }
        return actionTargets.length;
    }

    private static int getTypeData(int type) {
        if (checkValue4 != Checksums.values[4]) {
            return 0;
        }
        return typeData[type];
    }

    private static void loadStateData(DataInputStream stream) {
        if (checkValue1 != Checksums.values[1]) {
            return;
        }
        loading = true;
        try {
            // The header gives five counts. The tables that follow must appear in the same order,
            // with type and handler and action entries as interleaved pairs.
            short typeTotal = stream.readShort();
            short stateTotal = stream.readShort();
            short handlerTotal = stream.readShort();
            short actionTotal = stream.readShort();
            short paramTotal = stream.readShort();
            typeParents = new short[typeTotal];
            typeData = new short[typeTotal];
            for (int index = 0; index < typeTotal; index++) {
                typeParents[index] = stream.readShort();
                typeData[index] = stream.readShort();
            }
            stateHandlerStart = new short[stateTotal];
            for (int index = 0; index < stateTotal; index++) {
                stateHandlerStart[index] = stream.readShort();
            }
            handlerEvents = new short[handlerTotal];
            handlerActionStart = new short[handlerTotal];
            for (int index = 0; index < handlerTotal; index++) {
                handlerEvents[index] = stream.readShort();
                handlerActionStart[index] = stream.readShort();
            }
            actionTargets = new short[actionTotal];
            actionOps = new short[actionTotal];
            for (int index = 0; index < actionTotal; index++) {
                actionTargets[index] = stream.readShort();
                actionOps[index] = stream.readShort();
            }
            actionParams = new short[paramTotal];
            for (int index = 0; index < paramTotal; index++) {
                actionParams[index] = stream.readShort();
            }
        } catch (IOException ex) {
            System.out.println("AG_Data.load() : IO Exception");
        }
        loading = false;
    }

    private static boolean isTypeOf(int type, int base) {
        if (checkValue1 != Checksums.values[1]) {
            return false;
        }
        if (type == base) {
            return true;
        }
        short parent;
        // Walks parent links until base is reached or a root (-1) ends the chain.
        for (; (parent = typeParents[type]) != base; type = parent) {
            if (parent == -1) {
                return false;
            }
        }
        return true;
    }

    private static int getParentType(int type) {
        if (checkValue5 != Checksums.values[5]) {
            return 0;
        }
        // -1 means no type and is returned unchanged.
        if (type != -1) {
            type = typeParents[type];
        }
        return type;
    }

    private static void postInputEvents(int actor) {
        if (checkValue6 != Checksums.values[6]) {
            return;
        }
        boolean flipped = SpriteCell.getNode(actor).flipped;
        if (pressedKeys != 0 || releasedKeys != 0) {
            int bit = 16;
            int offset = 0;
            // Bits 4 through 24 map to offsets 0..20. Bit 0x40 is offset 2, so pressing it posts
            // 197 and releasing it posts 220.
            while (bit <= 16777216) {
                if ((pressedKeys & bit) != 0) {
                    SpriteCell.sendEvent(actor, 195 + offset);
                }
                if ((releasedKeys & bit) != 0) {
                    SpriteCell.sendEvent(actor, 218 + offset);
                }
                bit <<= 1;
                offset++;
            }
            // Bits 0x10040 and 0x4020 post the opposite event pair, 193 and 194 (216 and 217 on
            // release), and flipped swaps which one each bit posts.
            if ((pressedKeys & 0x10040) != 0) {
                if (flipped) {
                    SpriteCell.sendEvent(actor, 194);
                } else {
                    SpriteCell.sendEvent(actor, 193);
                }
            }
            if ((releasedKeys & 0x10040) != 0) {
                if (flipped) {
                    SpriteCell.sendEvent(actor, 217);
                } else {
                    SpriteCell.sendEvent(actor, 216);
                }
            }
            if ((pressedKeys & 0x4020) != 0) {
                if (!flipped) {
                    SpriteCell.sendEvent(actor, 194);
                } else {
                    SpriteCell.sendEvent(actor, 193);
                }
            }
            if ((releasedKeys & 0x4020) != 0) {
                if (!flipped) {
                    SpriteCell.sendEvent(actor, 217);
                } else {
                    SpriteCell.sendEvent(actor, 216);
                }
            }
        }
        // Pressed and released bits are cleared even when no event was posted, so each key edge is
        // reported once.
        pressedKeys = 0;
        releasedKeys = 0;
    }

    private static void postHeldInputEvents(int actor) {
        if (checkValue4 != Checksums.values[4]) {
            return;
        }
        boolean flipped = SpriteCell.getNode(actor).flipped;
        // Held keys are not cleared here, so these events repeat on every call while a key stays
        // down.
        if (heldKeys != 0) {
            int bit = 16;
            int offset = 0;
            while (bit <= 16777216) {
                if ((heldKeys & bit) != 0) {
                    SpriteCell.sendEvent(actor, 195 + offset);
                }
                bit <<= 1;
                offset++;
            }
            if ((heldKeys & 0x10040) != 0) {
                if (flipped) {
                    SpriteCell.sendEvent(actor, 194);
                } else {
                    SpriteCell.sendEvent(actor, 193);
                }
            }
            if ((heldKeys & 0x4020) != 0) {
                if (!flipped) {
                    SpriteCell.sendEvent(actor, 194);
                } else {
                    SpriteCell.sendEvent(actor, 193);
                }
            }
            if ((heldKeys & 0x200000) != 0) {
                int target;
                // Bit 0x200000 sends event 428 to the focused actor, or to this actor when none
                // has focus.
                if ((target = getFollowActor()) == -1) {
                    target = actor;
                }
                SpriteCell.sendEvent(target, 428);
            }
        }
    }

    private static int getGivenSlotCount(int index) {
        if (checkValue1 != Checksums.values[1]) {
            return 0;
        }
        // Settings start after 73 + 12 = 85 leading bytes, so setting 0 is argCounts[85].
        return argCounts[index + 73 + 12];
    }

    // 0: variable, 1: switch, 2: plain action, 3: other
    private static int getVariableKind(int target) {
        if (checkValue7 != Checksums.values[7]) {
            return 0;
        }
        // Ranges: 0..72 kind 0, 73..84 kind 1, 85..141 kind 2, 142 and up kind 3.
        if (target < 73) {
            return 0;
        }
        if (target < 85) {
            return 1;
        }
        if (target < 142) {
            return 2;
        }
        return 3;
    }

    public static final int findFreeSlot(int range) {
        if (checkValue7 != Checksums.values[7]) {
            return 0;
        }
        short start = slotRanges[range];
        short end = slotRanges[range + 1];
        // Slots of a range run from slotRanges[range] up to, but not including, slotRanges[range +
        // 1]. -32767 marks a free slot. The result is -1 when the range is full.
        for (int slot = start; slot < end; slot++) {
            if (SpriteCell.indexTable[slot] == -32767) {
                return slot;
            }
        }
        return -1;
    }

    public static boolean gameReady;

    public static Image backgroundImage;

    private static long startTime2;

    private static boolean dirty;

    public static Thread workerThread;

    public static int bodyY;

    public static short[] frameData2;

    public static short[] groupStarts;

    public static int followActor, cameraMaxStep, cameraPosX, cameraPosY;

    private static int wrappedTextId = -1;

    public static boolean isMuted;

    public static boolean exiting;

    public static boolean busy;

    private static String[] bodyLines;

    private static int bodyVisibleCount;

    private static int fontColor;

    private static int textOffsetY;

    public static int cursorX;

    public static int cursorY;

    public static boolean softKeysSwapped;

    private static int leftArrowIndex;

    private static int rightArrowIndex;

    private static int okPriority, cancelPriority;

    public static int levelIndex;

    public static int pendingEntitiesId;

    public static int pendingSpritesId;

    public static int shakeX;

    public static int shakeY;

    public static int scrollSpeed;

    public static int phase;

    public static byte[] mapData;

    public static int sweepHitX, sweepHitY;

    private static int fillCount;

    private static String currentItemText;

    private static int menuVisibleCount;

    private static int firstVisibleItem;

    public static boolean isLevelComplete;

    public static int frameSampleCount;

    public static int frameSampleSum;

    public static int averageFrameTime;

    public static int aggregateSize;

    public static boolean cacheDisabled;

    public static int queuedCount;

    public static int blinkTimer;

    public static int[] aggrToc;

    public static String[] aggregateLabels;

    public static int[] aggregateIdList;

    public static int[] aggregateIndexMap;

    public static int aggrHeaderSize;

    public static byte[] paletteData;

    public static short[] itemCodes;

    public static short[] cellSpans;

    public static int attrX;

    public static SpriteRenderer[] cells;

    public static int previousMenuState;

    private static int angleBase;

    private static int colorBase;

    private static int layerCount2;

    private static int iconBase;

    private static int borderWidth;

    private static int lookupBase;

    public static int delayTicks;

    private static int brightnessBase;

    private static int frameIndex;

    private static int alphaBase;

    private static int visibleRows;

    public static int loadPercent;

    public static int buildCost;

    public static int selectedLevel;

    public static int panelMode;

    private static int scrollX;

    private static int scrollLimit;

    /**
     * Runs one component operation of an entity. Kind 0 updates, kind 3 draws,
     * kind 1 initializes, kind 2 releases; any other kind runs a script command.
     */
    public static final void handleComponent(int kind, SpriteCell entry, int op, int index, int amount, int argStart, Object args) {
        // Nothing below runs unless checkValue5 still equals Checksums.values[5]. The field
        // starts at 35802, so if either side changes, every update, draw, init, release and script
        // command quietly does nothing.
        if (checkValue5 != Checksums.values[5]) {
            return;
        }
        if (kind == 0) {
            // SpriteCell.indexTable[index] is the component's own flag slot and its arguments start at index
            // + 1. Any nonzero flag skips the update. Cases 9 and 59 set this flag on purpose to
            // stop later updates.
            if (SpriteCell.indexTable[index] != 0) {
                return;
            }
            // Per-op throttle. throttleIntervals[op] is the interval, throttleStates[op] the state and
            // throttleAmounts[op] the accumulated amount. The gate only applies when amount > 0; zero or
            // negative amounts pass straight through to the switch.
            short interval = throttleIntervals[op];
            byte state = throttleStates[op];
            if (amount > 0) {
                // Example with interval 100: codes 80 plus amount 40 gives 120, which is over 100,
                // so this call runs with amount 100, keeps 20 and sets state 2. If codes stays at
                // or below 100, state becomes 1 and the op is skipped.
                if (state == 0) {
                    throttleAmounts[op] += amount;
                    if (amount < interval) {
                        if (throttleAmounts[op] <= interval) {
                            throttleStates[op] = 1;

                            // Do not perform op at this time
                            return;
                        }
                        // Only one interval's worth is used here, and the rest stays in throttleAmounts[op]
                        // for later calls.
                        amount = interval;
                        throttleAmounts[op] -= amount;
                        throttleStates[op] = 2;
                    } else {
                        // When a single amount reaches the interval, the whole accumulated total
                        // is used at once. For example, interval 100 and a first amount of 150
                        // runs with 150 and sets state 3.
                        amount = throttleAmounts[op];
                        throttleStates[op] = 3;
                    }
                } else {
                    // State 1 skips the op on every call for as long as throttleStates[op] stays 1.
                    // Nothing in this method sets it back to 0.
                    if (state == 1) {
                        return;
                    }
                    // Once the state is set, later calls ignore the incoming amount. State 2
                    // always uses the interval, and state 3 uses whatever throttleAmounts[op] holds.
                    if (state == 2) {
                        amount = interval;
                    } else {
                        amount = throttleAmounts[op];
                    }
                }
            }

            /*-------- Run behavior -------*/
            switch (op) {
                case 0:
                    updateCameraFollow(entry, index, amount);
                    return;
                case 1:
                    {
                        // getParentId returns -1 for no parent, so the origin stays at 0,0 and the
                        // stored offset becomes the absolute position. -2 anchors to the camera,
                        // and any other value is an actor id.
                        int parentId = getParentId(index);
                        SpriteCell parent = null;
                        int originX = 0;
                        int originY = 0;
                        if (parentId != -1) {
                            if (parentId != -2) {
                                // ACTOR ORIGIN AS BASE POS
                                originX = (parent = SpriteCell.getNode(parentId)).posX;
                                originY = parent.posY;
                            } else {
                                // CAMERA CENTER AS BASE POS
                                int cameraX = getCameraX();
                                int cameraY = getCameraY();
                                // Camera anchor: the horizontal screen centre and the bottom
                                // screen edge, converted to world units, because entry positions
                                // are world coordinates.
                                originX = toScaled(cameraX + (getScreenWidth() >> 1));
                                originY = toScaled(cameraY + getScreenHeight());
                            }
                        }
                        int offsetX = getOffsetX(index);
                        int offsetY = getOffsetY(index);
                        int speed;
                        if ((speed = entry.findValue(4)) != -1) {
                            int speedX = readStepX(speed);
                            int speedY = readStepY(speed);
                            if (readFlipFlag(speed) != -1) {
                                speedX = -speedX;
                            }
                            // Velocity is in 1/1024 units per unit of amount. For example, speedX
                            // 512 with amount 100 moves the offset by 50. The running offset is
                            // written back below so the drift builds up across updates.
                            offsetX += speedX * amount >> 10;
                            offsetY += speedY * amount >> 10;
                        }

                        // Flip base direction
                        if (getFlipMode(index) == 1) {
                            boolean flipped;
                            // With the camera anchor there is no parent to copy facing from, so
                            // the entry is set unflipped.
                            if (flipped = parentId == -2 ? false : parent.flipped) {
                                offsetX = -offsetX;
                            }
                            entry.flipped = flipped;
                        }
                        // The offset is stored back into the component so next update's velocity
                        // step builds on it. The position itself is always rebuilt from origin +
                        // offset.
                        SpriteCell.indexTable[index + 1] = offsetX;
                        SpriteCell.indexTable[index + 2] = offsetY;
                        entry.posX = originX + offsetX;
                        entry.posY = originY + offsetY;
                        return;
                    }
                case 2:
                    {
                        int x = entry.posX;
                        int y = entry.posY;

                        // COLLISION ENTRY
                        int collision = entry.findValue(23);
                        int collW = 0;
                        int collH = 0;
                        if (collision != -1) {
                            collW = getCollisionWidth(collision);
                            collH = getCollisionHeight(collision);
                        }
                        // The collision box is anchored at the bottom centre: x is the middle, y
                        // is the bottom edge, and the top is y - height. With no component 23 the
                        // box is zero-sized and the point itself is tested.
                        int left = x - (collW >> 1);
                        int right = x + (collW >> 1);
                        int top = y - collH;
                        int bottom = y;
                        int wrapMode = getWrapMode(index);
                        int limLeftX = collW >> 1;
                        int limRightX = getScaledMapWidth() - (collW >> 1);
                        int limTopY = collH;
                        int limBottomY = getScaledMapHeight();
                        // Wrap mode 1 moves the entry to the other side only once its box is
                        // completely past an edge. Vertical position never wraps. Every other mode
                        // clamps the box inside the map on all four sides.
                        if (wrapMode == 1) {
                            int wrappedLeft = left + collW;
                            int wrappedRight = right - collW;
                            if (wrappedLeft < 0) {
                                // The box is placed with its left edge one unit inside the right
                                // map border, so the next update does not wrap it straight back.
                                x = getScaledMapWidth() + (collW >> 1) - 1;
                            }
                            if (wrappedRight > getScaledMapWidth()) {
                                x = -(collW >> 1) + 1;
                            }
                        } else {
                            if (left < 0) {
                                // Clamp example: collW 20 and x -15 gives left -25, so x becomes
                                // 10 and the box touches 0.
                                x = limLeftX;
                            }
                            if (right > getScaledMapWidth()) {
                                x = limRightX;
                            }
                            if (top < 0) {
                                y = limTopY;
                            }
                            if (bottom > getScaledMapHeight()) {
                                y = limBottomY;
                            }
                        }
                        entry.posX = x;
                        entry.posY = y;
                        return;
                    }
                case 3:
                    return;
                case 4:
                    moveBody(entry, index, amount);
                    return;
                case 5:
                    resolveCollision(entry, index, amount);
                    return;
                case 6:
                    return;
                case 7:
                    updateFall(entry, index, amount);
                    return;
                case 8:
                    {
                        int targetId;
                        if ((targetId = getPushTarget(index)) != -1) {
                            SpriteCell target;
                            int speed;
                            // The push only applies when the recorded target is still in the group
                            // this component expects and still has a velocity component.
                            if ((target = SpriteCell.getNode(targetId)).typeId == getPushGroup(index)
                                    && (speed = target.findValue(4)) != -1) {
                                int dirX = readStepX(speed);
                                int dirY = readStepY(speed);
                                if (readFlipFlag(speed) == 1 && target.flipped) {
                                    dirX = -dirX;
                                }
                                if (target.updatedThisFrame) {
                                    // target.drawn doubles both velocity axes before the push-back is
                                    // worked out.
                                    dirX <<= 1;
                                    dirY <<= 1;
                                }

                                // CURRENT POSITION
                                int currentX = target.posX;
                                int currentY = target.posY;

                                // SPEED STEP
                                int newX = currentX - (dirX * amount >> 10);
                                int newY = currentY - (dirY * amount >> 10);
                                if (dirX < 0) {
                                    newX += 100;
                                } else if (dirX > 0) {
                                    newX -= 100;
                                }
                                if (dirY < 0) {
                                    newY += 100;
                                } else if (dirY > 0) {
                                    newY -= 100;
                                }
                                target.posX = newX;
                                target.posY = newY;
                                // Equal axes, including both zero, clear both velocity components.
                                // Otherwise only the dominant axis is cleared just below.
                                if (dirX == dirY) {
                                    SpriteCell.indexTable[speed + 1] = 0;
                                    SpriteCell.indexTable[speed + 2] = 0;
                                }
                                int event;
                                // Ties go to the vertical branch. Event 148 marks a horizontal
                                // block and 150 a vertical one.
                                if (Math.abs(dirX) > Math.abs(dirY)) {
                                    event = 148;
                                    SpriteCell.indexTable[speed + 1] = 0;
                                } else {
                                    event = 150;
                                    SpriteCell.indexTable[speed + 2] = 0;
                                }
                                // The order is fixed: the target gets 282 and then the axis event,
                                // and only after that does the pusher get 281.
                                dispatchEventToActor(targetId, 282);
                                dispatchEventToActor(targetId, event);
                                dispatchEventToActor(entry.slotIndex, 281);
                            }
                            // The recorded target is cleared after every attempt, even one that
                            // fails, so each recorded target is pushed at most once.
                            SpriteCell.indexTable[index + 2] = -1;
                        }
                        return;
                    }
                case 9:
                    {
                        if (busy) {
                            // The flag is raised before the search. It is lowered only if nothing
                            // is hit, so after a hit this component skips its updates until
                            // something clears SpriteCell.indexTable[index].
                            SpriteCell.indexTable[index] = 1;
                            boolean done = false;
                            int render;
                            if ((render = entry.lookupValue(79)) != -1) {
                                int sprite = getSpriteSlot(render);
                                int entryX = entry.posX;
                                int entryY = entry.posY;
                                int group;
                                // The group id is checked against typeParents.length before it is
                                // used to walk the group list.
                                if ((group = getHitGroup(index)) >= 0 && group < typeParents.length) {
                                    int first = findGroupByType(group);
                                    int last = noGroup();
                                    SpriteCell.indexTable[index + 2] = -1;
                                    // Actors carrying component 28 or lacking a collision box are
                                    // never hit. The walk stops at the first hit.
                                    for (int node = first; node != last; node = findNextGroupByType(group, node)) {
                                        int otherId;
                                        SpriteCell other;
                                        int collision;
                                        if ((other = SpriteCell.getNode(otherId = getGroupActor(node))) != entry
                                                && other.findValue(28) == -1
                                                && (collision = other.findValue(23)) != -1) {
                                            int otherW = getCollisionWidth(collision);
                                            int otherH = getCollisionHeight(collision);
                                            if (otherW > 0 && otherH > 0) {
                                                int subX = other.posX - entryX;
                                                int subY = other.posY - entryY;
                                                int frameW = getCellWidth(sprite);
                                                int frameH = getCellHeight(sprite);
                                                // A sprite frame with no area ends the whole search,
                                                // not just this candidate.
                                                if (frameW <= 0 || frameH <= 0) {
                                                    break;
                                                }

                                                // CELL FIRST OFFSET
                                                int frameX = getCellMinX(sprite);
                                                int frameY = getCellMinY(sprite);
                                                int cx = toScaled(frameX);
                                                int cy = toScaled(frameY);
                                                int cw = toScaled(frameW);
                                                int ch = toScaled(frameH);
                                                // The other actor's box is made relative to this
                                                // entry's origin (bottom-centre anchored), and the
                                                // frame box is in world units, so both boxes share
                                                // one coordinate space.
                                                if (rectOverlap(subX - (otherW >> 1), subY - otherH, otherW, otherH, cx, cy, cw, ch)
                                                        != -1) {
                                                    int impact;
                                                    if ((impact = other.findValue(25)) != -1) {
                                                        // When flipped, the impact point uses the frame's
                                                        // left edge instead of its right edge. The vertical
                                                        // point is always the frame's bottom.
                                                        if (entry.flipped) {
                                                            cw = 0;
                                                        }
                                                        int normX = cx + cw;
                                                        int normY = cy + ch;
                                                        SpriteCell.indexTable[impact + 1] = entryX + normX;
                                                        SpriteCell.indexTable[impact + 2] = entryY + normY;
                                                    }
                                                    if (getHitTarget(index) == -1) {
                                                        SpriteCell.indexTable[index + 2] = otherId;
                                                    }
                                                    int link;
                                                    // If the entry has a link component 8, the hit is
                                                    // handed to it and the search stops. done stays
                                                    // false, so no events are sent and the flag is
                                                    // lowered again below.
                                                    if ((link = entry.findValue(8)) != -1) {
                                                        SpriteCell.indexTable[link + 2] = otherId;
                                                        break;
                                                    }
                                                    done = true;
                                                    dispatchEventToActor(otherId, 280);
                                                    dispatchEventToActor(entry.slotIndex, 279);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            if (!done) {
                                SpriteCell.indexTable[index] = 0;
                            }
                            return;
                        }
                        // Non-busy path: a swept test using both actors' velocities, with x
                        // mirrored for flipped actors whose mirror setting is 1.
                        SpriteCell.indexTable[index] = 1;
                        boolean done = false;
                        int render;
                        if ((render = entry.lookupValue(79)) != -1) {
                            int sprite = getSpriteSlot(render);
                            int entryX = entry.posX;
                            int entryY = entry.posY;
                            int speedX = 0;
                            int speedY = 0;
                            int speed;
                            if ((speed = entry.findValue(4)) != -1) {
                                speedX = readStepX(speed);
                                speedY = readStepY(speed);
                                int mirror = readFlipFlag(speed);
                                if (entry.flipped && mirror == 1) {
                                    speedX = -speedX;
                                }
                            }
                            int group;
                            if ((group = getHitGroup(index)) >= 0 && group < typeParents.length) {
                                int first = findGroupByType(group);
                                int last = noGroup();
                                SpriteCell.indexTable[index + 2] = -1;
                                for (int node = first; node != last; node = findNextGroupByType(group, node)) {
                                    int otherId;
                                    SpriteCell other;
                                    int collision;
                                    if ((other = SpriteCell.getNode(otherId = getGroupActor(node))) != entry
                                            && other.findValue(28) == -1
                                            && (collision = other.findValue(23)) != -1) {
                                        int otherW = getCollisionWidth(collision);
                                        int otherH = getCollisionHeight(collision);
                                        if (otherW > 0 && otherH > 0) {
                                            int subX = other.posX - entryX;
                                            int subY = other.posY - entryY;
                                            int frameW = getCellWidth(sprite);
                                            int frameH = getCellHeight(sprite);
                                            if (frameW <= 0 || frameH <= 0) {
                                                break;
                                            }
                                            int frameX = getCellMinX(sprite);
                                            int frameY = getCellMinY(sprite);
                                            int cx = toScaled(frameX);
                                            int cy = toScaled(frameY);
                                            int cw = toScaled(frameW);
                                            int ch = toScaled(frameH);
                                            int refX = subX - (otherW >> 1);
                                            int refY = subY - otherH;
                                            int otherSpeedX = 0;
                                            int otherSpeedY = 0;
                                            int otherSpeed;
                                            if ((otherSpeed = other.findValue(4)) != -1) {
                                                otherSpeedX = readStepX(otherSpeed);
                                                otherSpeedY = readStepY(otherSpeed);
                                                int mirror = readFlipFlag(otherSpeed);
                                                if (other.flipped && mirror == 1) {
                                                    otherSpeedX = -otherSpeedX;
                                                }
                                            }
                                            int hitTime;
                                            // A hit counts only when rectSweepTime reports a
                                            // non-negative time no later than this update's
                                            // amount. A negative result means no contact.
                                            if ((hitTime = rectSweepTime(refX, refY, otherW, otherH, cx, cy, cw, ch, speedX, speedY,
                                                    otherSpeedX, otherSpeedY)) >= 0 && hitTime <= amount) {
                                                int event = 150;
                                                int impact;
                                                if ((impact = other.findValue(25)) != -1) {
                                                    if (entry.flipped) {
                                                        cw = 0;
                                                    }
                                                    int normX = cx + cw;
                                                    int normY = cy + ch;
                                                    SpriteCell.indexTable[impact + 1] = entryX + normX;
                                                    SpriteCell.indexTable[impact + 2] = entryY + normY;
                                                }
                                                if (getHitTarget(index) == -1) {
                                                    SpriteCell.indexTable[index + 2] = otherId;
                                                }
                                                int link;
                                                if ((link = entry.findValue(8)) != -1) {
                                                    SpriteCell.indexTable[link + 2] = otherId;
                                                    break;
                                                }
                                                done = true;
                                                // Time 0 means the boxes already overlap at the
                                                // start of the step. The other actor then gets 149
                                                // instead of 150.
                                                if (hitTime == 0) {
                                                    event = 149;
                                                }
                                                dispatchEventToActor(otherId, 280);
                                                dispatchEventToActor(otherId, event);
                                                dispatchEventToActor(entry.slotIndex, 279);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        if (!done) {
                            SpriteCell.indexTable[index] = 0;
                        }
                        return;
                    }
                case 10:
                    return;
                case 11:
                    {
                        // Prefers the sprite of render component 79 and falls back to the tile
                        // sprite of 80. With neither, nothing advances.
                        int render = entry.lookupValue(79);
                        int sprite = -1;
                        if (render != -1) {
                            sprite = getSpriteSlot(render);
                        } else {
                            int tile;
                            if ((tile = entry.lookupValue(80)) != -1) {
                                sprite = getTileSprite(tile);
                            }
                        }
                        if (sprite != -1) {
                            advanceCellAnimation(sprite, amount);
                            // When a non-looping animation finishes, the component is suspended
                            // before 144 is sent, so the handler sees it already stopped.
                            if (isCellReady(sprite)) {
                                entry.setKeyFlag(11);
                                dispatchEventToActor(entry.slotIndex, 144);
                            }
                        }
                        return;
                    }
                case 12:
                    animateCell(entry);
                    return;
                case 13:
                    {
                        int health = readHealth(index) - amount;
                        SpriteCell.indexTable[index + 1] = health;

                        // Check if no health is left.
                        if (health <= 0) {
                            // The component is removed before 290 is sent, so health that has
                            // reached zero cannot trigger the event twice.
                            entry.deleteKey(13);
                            dispatchEventToActor(entry.slotIndex, 290);
                        }
                        return;
                    }
                case 14:
                    trackNearestTarget(entry, index, amount);
                    return;
                case 15:
                    // When cursorY3 is 0 the timer does not count down at all. It is removed
                    // at once and 190 is sent instead of the expiry callback.
                    if (cursorY3 != 0) {
                        int remaining;
                        if ((remaining = readDuration(index) - amount) <= 0) {
                            entry.deleteKey(15);
                            onTimerExpired(entry.slotIndex);
                            break;
                        }
                        SpriteCell.indexTable[index + 1] = remaining;
                        return;
                    }
                    entry.deleteKey(15);
                    dispatchEventToActor(entry.slotIndex, 190);
                    return;
                case 16:
                    return;
                case 17:
                    return;
                case 18:
                    return;
                case 19:
                    {
                        // Init of kind 1 removes component 19 when there is no component 16, so
                        // the clock lookup here relies on that.
                        int clock = entry.findValue(16);

                        // Get the time spent.
                        int time = getGaugeValue(clock);
                        if (time < getGaugeMax(clock)) {
                            // The rate is per 1024 units of amount, for example rate 2048 with
                            // amount 50 adds 100. announceRatio receives the value from before the
                            // increase.
                            int newTime = time + (getGaugeRate(index) * amount >> 10);
                            SpriteCell.indexTable[clock + 1] = newTime;
                            announceRatio(entry, clock, time);
                        }
                        return;
                    }
                case 20:
                    applyDamage(entry, index, amount, 20);
                    return;
                case 21:
                    applyDamage(entry, index, amount, 21);
                    if (getGainTime(index) <= 0) {
                        entry.deleteKey(21);
                        return;
                    }
                    break;
                case 22:
                    {
                        int bar;
                        int clock;
                        if ((bar = entry.lookupValue(78)) != -1 && (clock = entry.findValue(16)) != -1) {
                            int time = getGaugeValue(clock);
                            // percent is the clock as a whole percentage. Below 33 uses the low
                            // colour, below 66 the mid colour, and otherwise the full colour.
                            int percent = time * 100 / getGaugeMax(clock);
                            int fullColor = packRgb(255, 192, 0);
                            int midColor = packRgb(255, 138, 0);
                            int lowColor = packRgb(222, 73, 0);
                            int color = fullColor;
                            if (percent < 33) {
                                color = lowColor;
                            } else if (percent < 66) {
                                color = midColor;
                            }
                            if (time > 0) {
                                // Fill is stored as a percentage shifted left by 10. The bar
                                // drawing in case 78 shifts it back and divides by 100.
                                SpriteCell.indexTable[bar + 7] = percent << 10;
                                SpriteCell.indexTable[bar + 9] = color;
                                if (getBarMode(index) != 0) {
                                    // Bar mode recentres a shrinking bar on the entity. For
                                    // example, percent 50 gives len 13, bar+1 = -6 and bar+3 = 10.
                                    int len = 26 * percent / 100;
                                    int offset = -(len >> 1);
                                    SpriteCell.indexTable[bar + 1] = offset;
                                    SpriteCell.indexTable[bar + 3] = -offset + 4;
                                    break;
                                }
                            } else {
                                // At zero time the bar component and its render component are both
                                // removed, so the bar disappears for good.
                                entry.deleteKey(22);
                                entry.removeKey(78);
                            }
                        }
                        return;
                    }
                case 23:
                    return;
                case 24:
                    updateIconAnimation(entry, index, amount);
                    return;
                case 25:
                    return;
                case 26:
                    {
                        int group;
                        int first = findGroupByType(group = getSearchGroup(index));
                        int last = noGroup();
                        // Distances are squared per axis and shifted down by 10. The first of
                        // equally near candidates wins because the comparison is strict.
                        int lowest = Integer.MAX_VALUE;
                        int nearestX = 0;
                        int entryX = entry.posX;
                        int entryY = entry.posY;
                        for (int node = first; node != last; node = findNextGroupByType(group, node)) {
                            SpriteCell other;
                            if ((other = SpriteCell.getNode(getGroupActor(node))) != entry && other.findValue(28) == -1) {
                                int otherX = other.posX;
                                int otherY = other.posY;
                                int subX = entryX - otherX;
                                int subY = entryY - otherY;
                                int distance = (subX * subX >> 10) + (subY * subY >> 10);
                                if (lowest > distance) {
                                    lowest = distance;
                                    nearestX = otherX;
                                }
                            }
                        }
                        // The entry faces right (unflipped) only when the nearest actor is
                        // strictly to its right. With no candidate nearestX stays 0 and the comparison
                        // is against x 0.
                        if (nearestX > entryX) {
                            entry.flipped = false;
                            break;
                        }
                        entry.flipped = true;
                        return;
                    }
                case 27:
                    alignToLinked(entry, index);
                    return;
                case 28:
                    return;
                case 29:
                    return;
                case 30:
                    return;
                case 31:
                    seekTarget(entry, index);
                    return;
                case 32:
                    findTarget(entry, index);
                    return;
                case 33:
                    updateLink(entry, index);
                    return;
                case 34:
                    updateSwing(entry, index, amount);
                    return;
                case 35:
                    {
                        int speed;
                        int velocityX = readStepX(speed = entry.findValue(4));
                        // Y is negated so that upward movement gives a positive angle.
                        int velocityY = -readStepY(speed);
                        int distance = distanceApprox(velocityX, velocityY);
                        int angle = 0;
                        if (distance > 0) {
                            // 184320 is 180 << 10 and 368640 is 360 << 10, so angles are degrees
                            // scaled by 1024. Zero velocity leaves the angle at 0.
                            angle = arcSin((velocityY << 10) / distance);
                            // Leftward motion mirrors the angle across 180. Downward-right motion
                            // turns the negative arcsine result into the 270 to 360 range.
                            if (velocityX < 0) {
                                angle = 184320 - angle;
                            } else if (velocityY < 0) {
                                angle = 368640 + angle;
                            }
                        }
                        int rotation = entry.findValue(3);
                        SpriteCell.indexTable[rotation + 1] = angle;
                        return;
                    }
                case 36:
                    updateFacing(entry, index, amount);
                    return;
                case 37:
                    {
                        if (getViewEnabled(index) != 0) {
                            // State slot index+3: 0 starts, 2 and 4 are set when a roll first
                            // succeeds or fails, and 1 and 3 mark a repeat of the same result.
                            int resultState = getViewState(index);
                            int chance;
                            // The chance is capped at 100, so values above it behave the same as
                            // 100.
                            if ((chance = getViewLayer(index)) > 100) {
                                chance = 100;
                            }
                            if (isCellOnScreen(entry, chance)) {
                                // A success right after a success only moves to state 1 and sends
                                // nothing. Event 188 fires only when entering state 2.
                                if (resultState == 2) {
                                    SpriteCell.indexTable[index + 3] = 1;
                                    break;
                                }
                                if (resultState == 0 || resultState == 3 || resultState == 4) {

                                    // HIT
                                    SpriteCell.indexTable[index + 3] = 2;
                                    // The entry is registered for scripting before 188 is sent, so
                                    // the handler has a script slot to run in.
                                    if (findGroupByActor(entry.slotIndex) == -1) {
                                        getSlot(entry);
                                    }
                                    dispatchEventToActor(entry.slotIndex, 188);
                                    break;
                                }
                            } else {
                                // A failure right after a failure only moves to state 3. Event 276
                                // fires only when entering state 4.
                                if (resultState == 4) {
                                    SpriteCell.indexTable[index + 3] = 3;
                                    break;
                                }
                                if (resultState == 0 || resultState == 1 || resultState == 2) {

                                    // MISS
                                    SpriteCell.indexTable[index + 3] = 4;
                                    dispatchEventToActor(entry.slotIndex, 276);
                                }
                            }
                        }
                        return;
                    }
                case 38:
                    {
                        int boxW = 0;
                        int boxH = 0;
                        int entryX = entry.posX;
                        int entryY = entry.posY;
                        int collision;
                        if ((collision = entry.findValue(23)) != -1) {
                            boxW = getCollisionWidth(collision);
                            boxH = getCollisionHeight(collision);
                        }
                        // The tested area is the collision box grown by the margins and kept
                        // bottom-centre anchored. For example, width 20 with margin 10 gives a
                        // 30-wide area.
                        int areaW = boxW + getMarginX(index);
                        int areaH = boxH + getMarginY(index);
                        boolean onScreen = isRectVisible(entryX - (areaW >> 1), entryY - areaH, areaW, areaH);
                        // Area mode 0 reports both entering and leaving, 2 only entering, and 1
                        // only leaving.
                        int areaMode = getAreaMode(index);
                        short id = entry.slotIndex;
                        // There is no check of the previous state, so 187 or 275 is sent on every
                        // update while the condition holds. index+3 only records the result.
                        if (onScreen && (areaMode == 0 || areaMode == 2)) {
                            SpriteCell.indexTable[index + 3] = 1;
                            if (findGroupByActor(id) == -1) {
                                getSlot(entry);
                            }
                            dispatchEventToActor(id, 187);
                            break;
                        }
                        if (!onScreen && (areaMode == 0 || areaMode == 1)) {
                            SpriteCell.indexTable[index + 3] = 2;
                            dispatchEventToActor(id, 275);
                        }
                        return;
                    }
                case 39:
                    pairTargets(entry, index);
                    return;
                case 40:
                    return;
                case 41:
                    return;
                case 42:
                    {
                        int input;
                        if ((input = entry.findValue(43)) != -1 && getTextPage(input) == -1) {
                            SpriteCell.indexTable[input + 3] = 0;
                            dispatchEventToActor(entry.slotIndex, 540);
                        }
                        int text;
                        if ((text = entry.lookupValue(74)) != -1) {
                            SpriteCell.indexTable[text + 1] = getTextId(index);
                            int widthPercent = getTextWidthPercent(index);
                            int heightPercent = getTextHeightPercent(index);

                            // CONVERT TO ABSOLUTE VALUES
                            int w = getScreenWidth() * widthPercent / 100;
                            int h = getScreenHeight() * heightPercent / 100;
                            SpriteCell.indexTable[text + 5] = w;
                            SpriteCell.indexTable[text + 6] = h;
                            SpriteCell.indexTable[text + 7] = getTextX(index) + (getScreenWidth() >> 1);
                            SpriteCell.indexTable[text + 8] = getTextY(index) + h;
                            SpriteCell.indexTable[text + 2] = 0;
                            SpriteCell.indexTable[text + 3] = 1;
                            SpriteCell.indexTable[text + 4] = 16;
                        }
                        return;
                    }
                case 43:
                    return;
                case 44:
                    return;
                case 45:
                    {
                        int entryX = entry.posX;
                        int entryY = entry.posY;
                        boolean flipped = entry.flipped;
                        boolean edgeAhead = false;
                        boolean edgeBehind = false;
                        // The probes are one unit (1024) ahead of and behind the entry in its
                        // facing direction. groundBelow tests directly under the entry.
                        int aheadX = flipped ? entryX - 1024 : entryX + 1024;
                        int behindX = flipped ? entryX + 1024 : entryX - 1024;
                        boolean groundBelow = probeVertical(entryX, entryY, 1024, 1024, entryY + 1024);
                        boolean groundAhead = probeVertical(aheadX, entryY, 1024, 1024, entryY + 1024);
                        boolean groundBehind = probeVertical(behindX, entryY, 1024, 1024, entryY + 1024);
                        // edgeAhead means ground under the entry but none ahead, and edgeBehind
                        // means none behind.
                        if (groundBelow && !groundAhead) {
                            edgeAhead = true;
                        }
                        if (groundBelow && !groundBehind) {
                            edgeBehind = true;
                        }
                        int turn = getTurnState(index);
                        boolean done = false;
                        short id = entry.slotIndex;
                        // The turn state stops the same event repeating. States 1 and 3 block both
                        // edge events (332 and 334), and states 2 and 4 block both no-edge events.
                        // At most one event is sent per update.
                        if (turn != 1 && turn != 3 && edgeAhead) {
                            SpriteCell.indexTable[index + 3] = 1;
                            dispatchEventToActor(id, 332);
                            done = true;
                        }
                        if (turn != 2 && turn != 4 && !edgeAhead && !done) {
                            SpriteCell.indexTable[index + 3] = 2;
                            dispatchEventToActor(id, 333);
                            done = true;
                        }
                        if (turn != 3 && turn != 1 && edgeBehind && !done) {
                            SpriteCell.indexTable[index + 3] = 3;
                            dispatchEventToActor(id, 334);
                            done = true;
                        }
                        if (turn != 4 && turn != 2 && !edgeBehind && !done) {
                            SpriteCell.indexTable[index + 3] = 4;
                            dispatchEventToActor(id, 335);
                        }
                        return;
                    }
                case 46:
                    {
                        int chance;
                        if ((chance = entry.findValue(37)) != -1) {
                            int chanceState;
                            // Chance state 2 (just entered) sends 336 and skips the placement.
                            // States 3 and 4 place the marker.
                            if ((chanceState = getViewState(chance)) == 2) {
                                dispatchEventToActor(entry.slotIndex, 336);
                                break;
                            }
                            if (chanceState == 4 || chanceState == 3) {
                                if (chanceState == 4) {
                                    dispatchEventToActor(entry.slotIndex, 337);
                                }
                                int entryX = entry.posX;
                                int entryY = entry.posY;

                                // PUSH IT BACK TO THE CAM VIEW PORT
                                int screenX = (entryX * tileScale >> 10) - getCameraX();
                                int screenY = (entryY * tileScale >> 10) - getCameraY();
                                int again;
                                // Only state 3 clamps the marker to the screen. State 4 sends 337
                                // and stores the raw screen position.
                                if ((again = entry.findValue(37)) != -1 && getViewState(again) == 3) {
                                    int markerW = 10;
                                    int markerH = 10;
                                    int collision;
                                    if ((collision = entry.findValue(23)) != -1) {
                                        markerW = getCollisionWidth(collision) * tileScale >> 10;
                                        markerH = getCollisionHeight(collision) * tileScale >> 10;
                                    }
                                    int minX = markerW >> 1;
                                    int maxX = getScreenWidth() - (markerW >> 1);
                                    int maxY = getScreenHeight() - markerH;

                                    // GET THE DISTANCE FROM LINE 0 TO CENTER OF SCREEN
                                    int midX = maxX - minX >> 1;
                                    int midY = maxY - 0 >> 1;
                                    int topY = screenY - (markerH >> 1);
                                    int relX = screenX - midX;

                                    // UP MUST BE NEGATIVE
                                    int relY = -(topY - midY);
                                    int angle;
                                    if ((angle = arcSin((relY << 10) / distanceApprox(relX, relY))) < 0) {
                                        angle = 368640 + angle;
                                    }
                                    // For points left of centre the angle is mirrored across 180,
                                    // so the arcsine result covers the full circle.
                                    if (relX < 0) {
                                        if (angle < 184320) {
                                            angle = 184320 - angle;
                                        } else {
                                            angle -= 184320;
                                        }
                                    }
                                    int rotation;
                                    if ((rotation = entry.findValue(3)) != -1) {
                                        SpriteCell.indexTable[rotation + 1] = angle;
                                    }
                                    int distance = distanceApprox(midX, midY);
                                    // The marker is pushed out from the centre along the angle by
                                    // the centre-to-corner distance and then clamped. It therefore
                                    // ends up on the screen border in the entry's direction.
                                    int edgeX = midX + (distance * cos(angle) >> 10);
                                    int edgeY = midY - (distance * sin(angle) >> 10);
                                    screenX = clampInt(edgeX, minX, maxX);
                                    // The clamped top is moved back down by the marker height,
                                    // because positions are bottom-anchored.
                                    screenY = clampInt(edgeY, 0, maxY) + markerH;
                                }
                                SpriteCell.indexTable[index + 1] = screenX;
                                SpriteCell.indexTable[index + 2] = screenY;
                            }
                        }
                        return;
                    }
                case 47:
                    checkCrossing(entry, index);
                    return;
                case 48:
                    entry.deleteKey(48);
                    return;
                case 49:
                    return;
                case 50:
                    return;
                case 51:
                    return;
                case 52:
                    {
                        // While busy, only the label text id is refreshed and the placement fields
                        // are left as they are.
                        if (busy) {
                            int text = entry.lookupValue(74);
                            SpriteCell.indexTable[text + 1] = getLabelId(index);
                            return;
                        }
                        int text = entry.lookupValue(74);
                        SpriteCell.indexTable[text + 1] = getLabelId(index);
                        int entryX = entry.posX;
                        int entryY = entry.posY;
                        // The label box takes the collision size in screen pixels, with 100 by 15
                        // used when there is no collision component.
                        int screenX = (entryX * tileScale >> 10) - getCameraX();
                        int screenY = (entryY * tileScale >> 10) - getCameraY();
                        int labelW = 100;
                        int labelH = 15;
                        int collision;
                        if ((collision = entry.findValue(23)) != -1) {
                            labelW = getCollisionWidth(collision) * tileScale >> 10;
                            labelH = getCollisionHeight(collision) * tileScale >> 10;
                        }
                        SpriteCell.indexTable[text + 5] = labelW;
                        SpriteCell.indexTable[text + 6] = labelH;
                        SpriteCell.indexTable[text + 7] = screenX;
                        SpriteCell.indexTable[text + 8] = screenY;
                        SpriteCell.indexTable[text + 2] = 0;
                        SpriteCell.indexTable[text + 3] = 1;
                        SpriteCell.indexTable[text + 4] = 2;
                        return;
                    }
                case 53:
                    {
                        int destination;
                        if ((destination = entry.findValue(54)) != -1) {
                            if (destination == -1) {
                                int centerId = getGroupActor(findGroupByType(getCenterGroup(destination)));
                                SpriteCell.indexTable[destination + 3] = centerId;
                                dispatchEventToActor(centerId, 419);
                            }
                        }
                        return;
                    }
                case 54:
                    {
                        // IT ALWAYS LOOKS FOR CENTER TO UPDATE
                        int first;
                        // The centre is filled in lazily, only while it is unset (-1) and the
                        // group has a first node.
                        if (getCenter(index) == -1 && (first = findGroupByType(getCenterGroup(index))) != -1) {
                            SpriteCell.indexTable[index + 3] = getGroupActor(first);
                        }
                        return;
                    }
                case 55:
                    return;
                case 56:
                    return;
                case 57:
                    {
                        // Removing the component here does not end this update; the rest of the
                        // case still runs.
                        if (exiting) {
                            entry.deleteKey(57);
                        }
                        int route = getMusicIndex(index);
                        // A nonzero route mode asks for a new path once pathfinding is idle and
                        // ready. Mode 0 removes itself and sends 424 once pathfinding stops.
                        if (getMusicRepeat(index) != 0) {
                            if (!isTrackPlaying() && isMusicOn()) {
                                SpriteCell.indexTable[index + 3] = playTrackAlt(route);
                            }
                            break;
                        }
                        if (!isTrackPlaying()) {
                            entry.deleteKey(57);
                            dispatchEventToActor(entry.slotIndex, 424);
                        }
                        return;
                    }
                case 58:
                    if (!isFeatureDisabled()) {
                        entry.deleteKey(58);
                        return;
                    }
                    break;
                case 59:
                    {
                        int group;
                        int first = findGroupByType(group = getFollowerGroup(index));
                        int last = noGroup();
                        for (int node = first; node != last; node = findNextGroupByType(group, node)) {
                            SpriteCell follower;
                            int follow;
                            if ((follow = (follower = SpriteCell.getNode(getGroupActor(node))).findValue(1)) != -1) {

                                // EVALUATE ONLY HEAD NODES
                                SpriteCell.indexTable[follow] = 1;
                                int leaderId;
                                int poi;
                                int centerId;
                                // Followers are moved only when this entry is their leader and it
                                // has a resolved centre. Other group members are flagged but left
                                // where they are.
                                if ((leaderId = getParentId(follow)) != -1 && leaderId == entry.slotIndex
                                        && (poi = SpriteCell.getNode(leaderId).findValue(54)) != -1
                                        && (centerId = getCenter(poi)) != -1) {
                                    SpriteCell center;
                                    int destX = (center = SpriteCell.getNode(centerId)).posX;
                                    int destY = center.posY;
                                    int collision;
                                    if ((collision = center.findValue(23)) != -1) {
                                        // The anchor is raised by half the centre's collision
                                        // height. Only x gets the follower's offset.
                                        destY -= getCollisionHeight(collision) >> 1;
                                    }
                                    follower.posX = destX + getOffsetX(follow);
                                    follower.posY = destY;
                                }
                            }
                        }
                        return;
                    }
                case 60:
                    return;
                case 61:
                    return;
                case 62:
                    return;
                case 63:
                    return;
                case 64:
                    {
                        int mode = getCountMode(index);
                        int stepsLeft = getRemainingSteps();
                        int cellsLeft = countActive();
                        // The live total of load steps and cells left is written every update, whatever
                        // the mode.
                        SpriteCell.indexTable[index + 2] = stepsLeft + cellsLeft;
                        if (mode == 0) {
                            if (stepsLeft + cellsLeft > 0) {
                                SpriteCell.indexTable[index + 3] = 1;
                                SpriteCell.indexTable[index + 1] = stepsLeft + cellsLeft;
                                break;
                            }
                        } else if (mode == 1) {
                            // In mode 1 an empty level removes this component before 437 is sent,
                            // and 277 goes to the first node of group 1 if there is one.
                            if (stepsLeft + cellsLeft == 0) {
                                entry.deleteKey(64);
                                dispatchEventToActor(entry.slotIndex, 437);
                                int node;
                                if ((node = findGroupByType(1)) != -1) {
                                    dispatchEvent(node, 277);
                                }
                                break;
                            }
                            if (stepsLeft > 0) {
                                ensureLoaded();
                                break;
                            }
                            ensureThreadStarted();
                        }
                        return;
                    }
                case 65:
                    updateLoadingBar(entry);
                    return;
                case 66:
                    {
                        int label = entry.findValue(52);
                        int text = entry.findValue(42);
                        // The result events are sent only after both the label (52) and text (42)
                        // components are gone. Events 298 or 299 come first, then 523 or 524, then
                        // 525 or 526.
                        if (label == -1 && text == -1) {
                            entry.deleteKey(66);
                            int playerId = getFocusActor();
                            if (hasSavedProgress()) {
                                dispatchEventToActor(playerId, 299);
                            } else {
                                dispatchEventToActor(playerId, 298);
                            }
                            boolean musicEnabled = isMusicOn();
                            boolean sfxEnabled = isSfxOn();
                            int first = musicEnabled ? 523 : 524;
                            int second = sfxEnabled ? 525 : 526;
                            dispatchEventToActor(playerId, first);
                            dispatchEventToActor(playerId, second);
                        }
                        return;
                    }
                case 67:
                    updateBuilding(entry, index);
                    return;
                case 68:
                    adjustRowLimit(entry, index);
                    return;
                case 69:
                    return;
                case 70:
                    // One-shot: the component removes itself on its first update.
                    if (debugMode) {
                        dispatchEventToActor(entry.slotIndex, 553);
                    }
                    entry.deleteKey(70);
                    break;
                default:
                    break;
            }
            return;
        }
        if (kind == 3) {
            if (SpriteCell.indexTable[index + 0] != 0) {
                return;
            }
            switch (op) {
                case 73:
                    {
                        int cameraX = getCameraX();
                        int cameraY = getCameraY();
                        // Line end points are world units converted to screen pixels the same way
                        // as actor positions.
                        int x1 = (getLineX1(index) * tileScale >> 10) - cameraX;
                        int x2 = (getLineX2(index) * tileScale >> 10) - cameraX;
                        int y1 = (getLineY1(index) * tileScale >> 10) - cameraY;
                        int y2 = (getLineY2(index) * tileScale >> 10) - cameraY;
                        drawLineColor((Graphics) args, x1, y1, x2, y2, getLineColor(index));
                        return;
                    }
                case 74:
                    drawTextBox(entry, index, (Graphics) args);
                    return;
                case 75:
                    drawCell(getBackSprite(index), 0, 0, (Graphics) args);
                    return;
                case 76:
                    {
                        int meter = getMeterSprite(index);
                        int node;
                        int clock;
                        if ((node = findGroupByType(3)) != -1 && (clock = SpriteCell.getNode(getGroupActor(node)).findValue(16)) != -1) {
                            int level;
                            // level goes from 0 (full clock) to 10 (empty). For example, value 30
                            // out of 100 gives level 7. The animation is only set when it changes,
                            // so it does not restart every frame.
                            if ((level = (100 - getGaugeValue(clock) * 100 / getGaugeMax(clock)) / 10) >= 0 && level <= 10
                                    && getCellObject(meter).animationId != level) {
                                setCellFrame(meter, level, 0, false);
                            }
                            drawCell(meter, 0, 0, (Graphics) args);
                        }
                        return;
                    }
                case 77:
                    drawCell(getIconSprite(index), 0, 0, (Graphics) args);
                    return;
                case 78:
                    {
                        // The bar's offsets, size and padding are in screen pixels relative to the
                        // entity's screen position.
                        int screenX = (entry.posX * tileScale >> 10) - getCameraX();
                        int screenY = (entry.posY * tileScale >> 10) - getCameraY();
                        int barX = screenX + getBarOffsetX(index);
                        int barY = screenY + getBarOffsetY(index);
                        int barWidth = getBarWidth(index);
                        int barHeight = getBarHeight(index);
                        fillRectColor((Graphics) args, barX, barY, barWidth, barHeight, getBarBackColor(index));
                        int fill = getBarFill(index);
                        int paddingX = getBarPaddingX(index);
                        // The fill is the inner width times the percentage. For example, width 26
                        // with padding 2 and fill 50 << 10 gives 11 pixels.
                        int fillWidth = ((barWidth - (paddingX << 1)) * fill >> 10) / 100;
                        int fillX = barX + paddingX;
                        int paddingY = getBarPaddingY(index);
                        fillRectColor((Graphics) args, fillX, barY + paddingY, fillWidth, barHeight - (paddingY << 1), getBarColor(index));
                        return;
                    }
                case 79:
                    drawEntity(entry, index, (Graphics) args);
                    return;
                case 80:
                    {
                        int parallaxX = getParallaxX(index);
                        int parallaxY = getParallaxY(index);
                        int worldX = entry.posX * tileScale >> 10;
                        int worldY = entry.posY * tileScale >> 10;
                        int tileSprite;
                        int tileWidth = getCellWidth(tileSprite = getTileSprite(index));
                        int tileHeight = getCellHeight(tileSprite);
                        int cameraX = getCameraX();
                        int cameraY = getCameraY();
                        // The parallax factor is out of 1024, and the modulo keeps the scroll
                        // within one tile. Java's % can be negative, which the loops below
                        // correct.
                        int offsetX = ((worldX - cameraX) * parallaxX >> 10) % tileWidth;
                        int offsetY = ((worldY - cameraY) * parallaxY >> 10) % tileHeight;
                        int startX = offsetX - tileWidth;
                        int startY = offsetY - tileHeight;
                        int viewWidth = getScreenWidth();
                        int viewHeight = getScreenHeight();
                        int halfWidth = tileWidth >> 1;
                        // These loops move the start right until the first column begins past
                        // -halfWidth and the first row below 0. For example, tile 32 and offset -8
                        // give startX -40, which becomes -8.
                        for (; startX <= -halfWidth; startX += tileWidth) {}
                        for (; startY <= 0; startY += tileHeight) {}
                        int endX = viewWidth + halfWidth;
                        int endY = viewHeight + tileHeight;
                        // Without repeat on x, a single column is drawn at x halfWidth. Without
                        // repeat on y, a single row is drawn at y viewHeight.
                        if (getRepeatX(index) == 0) {
                            endX = halfWidth + 1;
                            startX = halfWidth;
                        }
                        if (getRepeatY(index) == 0) {
                            endY = viewHeight + 1;
                            startY = viewHeight;
                        }
                        for (; startY < endY; startY += tileHeight) {
                            for (int tileX = startX; tileX < endX; tileX += tileWidth) {
                                drawCell(tileSprite, tileX, startY, (Graphics) args);
                            }
                        }
                        return;
                    }
                case 81:
                    return;
                case 82:
                    return;
                case 83:
                    return;
                case 84:
                    {
                        int overlay;
                        if ((overlay = entry.lookupValue(82)) != -1) {
                            int red = getOverlayRed(overlay);
                            int green = readColor(overlay);
                            int blue = getOverlayBlue(overlay);
                            if (getOpacity(overlay) > 0) {
                                fillRectColor((Graphics) args, getOverlayX(index), readColor(index), getOverlayWidth(index),
                                        getOverlayHeight(index), packRgb(red, green, blue));
                            }
                        }
                        break;
                    }
                default:
                    break;
            }
            return;
        }
        if (kind == 1) {
            // Argument slots go from index + 1 to index + argCount - 1, taken in order from args
            // starting at argStart.
            int argCount = getGivenSlotCount(op);
            int[] dst = SpriteCell.getIndexTable();
            boolean mapped = hasMapping(op);
            for (int arg = 1; arg < argCount; arg++) {
                int value = ((short[]) args)[argStart + arg - 1];
                if (mapped) {
                    value = getMapping(op, arg, value);
                }
                // -32767 marks an argument as "not given": the slot keeps its current value. If
                // that value is also -32767, as left by release, it becomes 0.
                if (value != -32767) {
                    dst[arg + index] = value;
                } else if (dst[arg + index] == -32767) {
                    dst[arg + index] = 0;
                }
            }

            /*-------- Initialize new instances -------*/
            switch (op) {
                case 3:
                    // Converted into the fixed-point angle form used by case 35.
                    SpriteCell.indexTable[index + 1] = getRotationAngle(index) << 10;
                    break;
                case 7:
                    {
                        int motion;
                        if ((motion = entry.findValue(4)) != -1) {
                            SpriteCell.indexTable[index + 3] = readStepY(motion);
                        }
                        break;
                    }
                case 8:
                    SpriteCell.indexTable[index + 2] = -1;
                    break;
                case 11:
                    {
                        int render;
                        if ((render = entry.lookupValue(79)) != -1) {
                            int spriteSlot = getSpriteSlot(render);
                            // Flipped entries use animation mode 2 and others use mode 0. The same
                            // choice is made in case 79.
                            setCellFrame(spriteSlot, getAnimationId(index), !entry.flipped ? 0 : 2, getAnimationLoop(index) == 1);
                            break;
                        }
                        int tile;
                        if ((tile = entry.lookupValue(80)) != -1) {
                            int tileSprite = getTileSprite(tile);
                            setCellFrame(tileSprite, getAnimationId(index), !entry.flipped ? 0 : 2, getAnimationLoop(index) == 1);
                        }
                        break;
                    }
                case 12:
                    {
                        int render;
                        if ((render = entry.lookupValue(79)) != -1) {
                            setCellFrame(getSpriteSlot(render), getIdleAnimation(index), 0, true);
                        }
                        break;
                    }
                case 14:
                    SpriteCell.indexTable[index + 4] = 0;
                    SpriteCell.indexTable[index + 5] = -1;
                    break;
                case 19:
                    // Check if there's a time spent cell.
                    if (entry.findValue(16) == -1) {
                        entry.deleteKey(19);
                    }
                    break;
                case 20:
                    {
                        if (entry.findValue(16) == -1) {
                            entry.deleteKey(20);
                        }
                        int factor;
                        if ((factor = entry.findValue(17)) != -1) {
                            int base = getDrainAmount(index);
                            // The base is reduced by the stat factor out of 1024. For example,
                            // base 1000 with factor 256 gives 750.
                            SpriteCell.indexTable[index + 1] = base - (base * getResistance(factor) >> 10);
                        }
                        break;
                    }
                case 21:
                    {
                        SpriteCell.indexTable[index + 1] = -getGainAmount(index);
                        if (entry.findValue(16) == -1) {
                            entry.deleteKey(21);
                        }
                        break;
                    }
                case 22:
                    {
                        int bar = entry.lookupValue(78);
                        int clock = entry.findValue(16);
                        // Without a bar, the component removes itself. The bar's render component
                        // is removed too when there is also no clock.
                        if (bar == -1) {
                            entry.deleteKey(22);
                            if (clock == -1) {
                                entry.removeKey(78);
                            }
                        }
                        if (bar != -1 && clock != -1) {
                            // Default bar: 26 by 6 pixels with 2 pixels of padding. An offset of
                            // -13 centres it on the entity.
                            SpriteCell.indexTable[bar + 3] = 26;
                            SpriteCell.indexTable[bar + 4] = 6;
                            SpriteCell.indexTable[bar + 5] = 2;
                            SpriteCell.indexTable[bar + 6] = 2;

                            // Default color (black)
                            SpriteCell.indexTable[bar + 8] = packRgb(0, 0, 0);
                            int collision;
                            if ((collision = entry.findValue(23)) != -1) {
                                int height = getCollisionHeight(collision);
                                int top = toScaledY(height) * tileScale >> 10;
                                // The bar sits above the collision top with 7 pixels of gap plus
                                // its 6-pixel height. Without a collision box it sits at -17.
                                int barY = -top - 7 - 6;
                                SpriteCell.indexTable[bar + 1] = -13;
                                SpriteCell.indexTable[bar + 2] = barY;
                                break;
                            }
                            SpriteCell.indexTable[bar + 1] = -13;
                            SpriteCell.indexTable[bar + 2] = -17;
                        }
                        break;
                    }
                case 23:
                    {
                        int width = getCollisionWidth(index);
                        int height = getCollisionHeight(index);
                        if (width < 0) {
                            SpriteCell.indexTable[index + 1] = 65535 + width;
                        }
                        if (height < 0) {
                            SpriteCell.indexTable[index + 1] = 65535 + height;
                        }
                        break;
                    }
                case 24:
                    {
                        int icon;
                        if ((icon = entry.lookupValue(77)) != -1) {
                            setCellFrame(getIconSprite(icon), getIconAnimation(index), 0, getIconLoop(index) == 1);
                        }
                        break;
                    }
                case 31:
                    // A missing target id becomes -1, which means no target.
                    if (getTargetId(index) == -32767) {
                        SpriteCell.indexTable[index + 3] = -1;
                    }

                    // Reset turn count
                    SpriteCell.indexTable[index + 2] = 0;
                    break;
                case 32:
                    SpriteCell.indexTable[index + 4] = 0;
                    SpriteCell.indexTable[index + 5] = -1;
                    break;
                case 33:
                    SpriteCell.indexTable[index + 3] = 1;
                    SpriteCell.indexTable[index + 4] = -1;
                    SpriteCell.indexTable[index + 5] = -1;
                    break;
                case 34:
                    SpriteCell.indexTable[index + 3] = 1;
                    break;
                case 36:
                    {
                        int back;
                        if ((back = entry.lookupValue(75)) != -1) {
                            int backSprite;
                            int current = getCellObject(backSprite = getBackSprite(back)).animationId;
                            int mode = getFaceMode(index);
                            int animation = 10;
                            // Face modes 10, 20 and 30 return to animation 10 only from 14, 12 or
                            // 16 respectively. Modes 11, 21 and 31 force those animations. Mode 12
                            // leaves 13, mode 13 forces 13, and any other mode uses 10.
                            if (mode == 10) {
                                if (current == 14) {
                                    animation = 10;
                                } else {
                                    animation = current;
                                }
                            }
                            if (mode == 20) {
                                if (current == 12) {
                                    animation = 10;
                                } else {
                                    animation = current;
                                }
                            }
                            if (mode == 30) {
                                if (current == 16) {
                                    animation = 10;
                                } else {
                                    animation = current;
                                }
                            }
                            if (mode == 11) {
                                animation = 14;
                            }
                            if (mode == 21) {
                                animation = 12;
                            }
                            if (mode == 31) {
                                animation = 16;
                            }
                            if (mode == 12) {
                                if (current != 13) {
                                    animation = current;
                                } else {
                                    animation = 10;
                                }
                            }
                            if (mode == 13) {
                                animation = 13;
                            }
                            setCellFrame(backSprite, animation, 0, getFaceLoop(index) == 1);
                        }
                        break;
                    }
                case 37:
                    SpriteCell.indexTable[index + 3] = 0;
                    break;
                case 38:
                    SpriteCell.indexTable[index + 3] = 0;
                    break;
                case 42:
                    {
                        int screenW = getScreenWidth();
                        int screenH = getScreenHeight();
                        int textX = getTextX(index);
                        int textY = getTextY(index);
                        // Positions are written for a 240 by 320 layout and scaled to the screen.
                        // For example, textX 120 on a 480-wide screen gives 240.
                        int scaledX = textX * screenW / 240;
                        int scaledY = textY * screenH / 320;
                        SpriteCell.indexTable[index + 3] = scaledX;
                        SpriteCell.indexTable[index + 4] = scaledY;
                        int widthPercent = getTextWidthPercent(index);
                        int heightPercent = getTextHeightPercent(index);
                        int width = getScreenWidth() * widthPercent / 100;
                        int height = getScreenHeight() * heightPercent / 100;
                        // The text is reloaded only when a different text id is already loaded.
                        if (wrappedTextId != getTextId(index)) {
                            loadText(getTextId(index), width, height);
                        }
                        // An input component is added only while visibleLines is below the glyph
                        // count of wrappedText[1]. It starts with state -1, which the update in
                        // case 42 turns into 0 with event 540.
                        boolean full = visibleLines >= wrappedText[1].length;
                        int input;
                        if (!full && (input = entry.insertKey(43)) != -1) {
                            SpriteCell.indexTable[input + 3] = -1;
                            SpriteCell.indexTable[input + 1] = 0;
                            SpriteCell.indexTable[input + 2] = 0;
                            SpriteCell.indexTable[input] = 0;
                            dispatchEventToActor(entry.slotIndex, 540);
                        }
                        int text;
                        if ((text = entry.lookupValue(74)) != -1) {
                            SpriteCell.indexTable[text + 9] = 0;
                        }
                        break;
                    }
                case 43:
                    advanceTextPage(entry, index);
                    break;
                case 45:
                    SpriteCell.indexTable[index + 3] = 0;
                    break;
                case 47:
                    SpriteCell.indexTable[index + 3] = 0;
                    break;
                case 48:
                    {
                        int target;
                        SpriteCell targetActor;
                        int render;
                        int targetSprite;
                        if ((target = entry.findValue(31)) != -1
                                && (render = (targetActor = SpriteCell.getNode(getTargetId(target))).lookupValue(79)) != -1
                                && getCellHotspotWidth(targetSprite = getSpriteSlot(render)) > 0) {
                            int hotspotX = getCellHotspotX(targetSprite);
                            int hotspotY = getCellHotspotY(targetSprite);

                            // TRANSFORM TO THE COORDINATE SYSTEM OF THE TARGET
                            int aimX = toScaled(hotspotX) + targetActor.posX;
                            int aimY = toScaled(hotspotY) + targetActor.posY;
                            int startX = entry.posX;
                            int startY = entry.posY;
                            SpriteCell bullet;
                            getSlot(bullet = SpriteCell.obtain(getBulletType(index), startX, startY));
                            int motion = bullet.insertKey(4);
                            int dx = aimX - startX;
                            int dy = aimY - startY;
                            int dist = distanceApprox(dx, dy);
                            int bulletSpeed = getBulletSpeed(index);
                            // Velocity points at the aim point with size bulletSpeed. For example,
                            // dx 3000, dy 4000 with dist 5000 and speed 200 gives 120, 160.
                            int speedX = dx * bulletSpeed / dist;
                            int speedY = dy * bulletSpeed / dist;
                            SpriteCell.indexTable[motion] = 0;
                            SpriteCell.indexTable[motion + 1] = speedX;
                            SpriteCell.indexTable[motion + 2] = speedY;
                            SpriteCell.indexTable[motion + 3] = 0;
                        }
                        break;
                    }
                case 52:
                    if (busy) {
                        int text = entry.lookupValue(74);
                        SpriteCell.indexTable[text + 1] = getLabelId(index);
                        int worldX = entry.posX;
                        int worldY = entry.posY;
                        int screenX = (worldX * tileScale >> 10) - getCameraX();
                        int screenY = (worldY * tileScale >> 10) - getCameraY();
                        int boxW = 100;
                        int boxH = 15;
                        int collision;
                        if ((collision = entry.findValue(23)) != -1) {
                            boxW = getCollisionWidth(collision) * tileScale >> 10;
                            boxH = getCollisionHeight(collision) * tileScale >> 10;
                        }
                        SpriteCell.indexTable[text + 5] = boxW;
                        SpriteCell.indexTable[text + 6] = boxH;
                        SpriteCell.indexTable[text + 7] = screenX;
                        SpriteCell.indexTable[text + 8] = screenY;
                        SpriteCell.indexTable[text + 2] = 0;
                        SpriteCell.indexTable[text + 3] = 1;
                        SpriteCell.indexTable[text + 4] = 2;
                    }
                    break;
                case 54:
                    SpriteCell.indexTable[index + 3] = -1;
                    break;
                case 57:
                    {
                        int track = getMusicIndex(index);
                        if (isMusicOn()) {
                            SpriteCell.indexTable[index + 3] = playTrack(track);
                        }
                        break;
                    }
                case 58:
                    if (isSfxOn()) {
                        SpriteCell.indexTable[index + 3] = getZero(getSoundId(index));
                    }
                    break;
                case 60:
                    SpriteCell.indexTable[index + 1] = getFollowActor();
                    SpriteCell.indexTable[index + 2] = getFocusActor();
                    break;
                case 64:
                    SpriteCell.indexTable[index + 3] = 0;
                    break;
                case 66:
                    {
                        int label = entry.findValue(52);
                        int value = 0;
                        if (label != -1) {
                            value = getLabelId(label);
                        }
                        int text;
                        if ((text = entry.findValue(42)) != -1) {
                            value = getTextId(text);
                        }
                        int rangeStart = getRangeStart(index);
                        boolean first = false;
                        // A range start of 0 or unset is taken from the current value and stored.
                        // On that first pass next jumps to the range end.
                        if (rangeStart == -32767 || rangeStart == 0) {
                            rangeStart = value;
                            SpriteCell.indexTable[index + 2] = value;
                            first = true;
                        }
                        int next = value + getCycleStep(index);
                        if (label != -1) {
                            int range = unlockedLevel;
                            // For labels, next wraps within rangeStart to rangeStart +
                            // unlockedLevel. For example, start 5, range 3 and next 9 wraps to 5.
                            if (next < rangeStart) {
                                next = rangeStart + range;
                            }
                            int rangeEnd = rangeStart + range;
                            if (next > rangeEnd) {
                                next = rangeStart;
                            }
                            if (first) {
                                next = rangeEnd;
                            }
                        }
                        int distance = Math.abs(next - rangeStart);
                        if (label != -1) {
                            SpriteCell.indexTable[label + 1] = next;
                        }
                        if (text != -1) {
                            SpriteCell.indexTable[text + 5] = next;
                        }
                        int event;
                        // The event is 507 plus the distance from the range start, capped at 517.
                        if ((event = 507 + distance) > 517) {
                            event = 517;
                        }
                        dispatchEventToActor(entry.slotIndex, event);
                        break;
                    }
                case 67:
                    SpriteCell.indexTable[index + 1] = 0;
                    break;
                case 71:
                    if (isLocked()) {
                        entry.removeKey(79);
                    }
                    break;
                case 72:
                    SpriteCell.indexTable[index + 1] = -1;
                    break;
                case 75:
                    {
                        int sprite;
                        // A slot of 0 or -32767 means no sprite yet, so one is allocated and
                        // stored. Release writes -32767 back, so the next init allocates again.
                        if ((sprite = getBackSprite(index)) == 0 || sprite == -32767) {
                            sprite = allocateCell();
                            SpriteCell.indexTable[index + 2] = sprite;
                        }
                        setCellArchetype(sprite, getBackTemplate(index), 0);
                        setCellFrame(sprite, 0, 0, false);
                        break;
                    }
                case 76:
                    {
                        int sprite;
                        // This check also treats negative slots as unallocated.
                        if ((sprite = getMeterSprite(index)) <= 0 || sprite == -32767) {
                            sprite = allocateCell();
                            SpriteCell.indexTable[index + 2] = sprite;
                        }
                        setCellArchetype(sprite, getMeterTemplate(index), 0);
                        break;
                    }
                case 77:
                    {
                        int sprite;
                        if ((sprite = getIconSprite(index)) == 0 || sprite == -32767) {
                            sprite = allocateCell();
                            SpriteCell.indexTable[index + 2] = sprite;
                        }
                        setCellArchetype(sprite, getIconTemplate(index), 0);
                        setCellFrame(sprite, 0, 0, false);
                        break;
                    }
                case 79:
                    {
                        int sprite;
                        if ((sprite = getSpriteSlot(index)) == 0 || sprite == -32767) {
                            sprite = allocateCell();
                            SpriteCell.indexTable[index + 3] = sprite;
                        }
                        setCellArchetype(sprite, getSpriteTemplate(index), getSpriteVariant(index));
                        int animation;
                        if ((animation = entry.findValue(11)) != -1) {
                            setCellFrame(sprite, getAnimationId(animation), !entry.flipped ? 0 : 2, getAnimationLoop(animation) == 1);
                        }
                        break;
                    }
                case 80:
                    {
                        int tileSprite;
                        if ((tileSprite = getTileSprite(index)) == 0 || tileSprite == -32767) {
                            tileSprite = allocateCell();
                            SpriteCell.indexTable[index + 7] = tileSprite;
                        }
                        setCellArchetype(tileSprite, getTileTemplate(index), getTileVariant(index));
                        break;
                    }
                default:
                    break;
            }

            // ENSURE OPERATION CONTENT IS CLEAN
            byte totalArgs = argCounts[op];
            for (int arg = argCount; arg < totalArgs; arg++) {
                if (SpriteCell.indexTable[arg + index] == -32767) {
                    SpriteCell.indexTable[arg + index] = 0;
                }
            }
            return;
        }
        if (kind == 2) {

            // Release associated resource
            switch (op) {
                case 33:
                    {
                        int linked;
                        if ((linked = getLinkedId(index)) != -1) {
                            // The script of the linked actor is stopped together with this
                            // component.
                            releaseSlot(findGroupByActor(linked));
                        }
                        break;
                    }
                case 42:
                    entry.deleteKey(43);
                    break;
                case 57:
                    // While exiting, the path is not cleared on release.
                    if (!exiting) {
                        stopTrack();
                    }
                    break;
                case 75:
                    freeCell(getBackSprite(index));
                    SpriteCell.indexTable[index + 2] = -32767;
                    break;
                case 76:
                    freeCell(getMeterSprite(index));
                    SpriteCell.indexTable[index + 2] = -32767;
                    break;
                case 77:
                    freeCell(getIconSprite(index));
                    SpriteCell.indexTable[index + 2] = -32767;
                    break;
                case 79:
                    freeCell(getSpriteSlot(index));
                    SpriteCell.indexTable[index + 3] = -32767;
                    break;
                case 80:
                    freeCell(getTileSprite(index));
                    SpriteCell.indexTable[index + 7] = -32767;
                    break;
                default:
                    break;
            }

            // Fill the content with invalid values
            byte totalArgs = argCounts[op];
            for (int arg = 1; arg < totalArgs; arg++) {
                SpriteCell.indexTable[arg + index] = -32767;
            }
            return;
        }
        switch (op) {
            case 85:
                {
                    short state = ((short[]) args)[argStart];
                    int script;
                    if ((script = findGroupByActor(entry.slotIndex)) != -1) {
                        exitAllStates(script);
                        exitState(script);
                        // Jump clears the stack first. Call in case 86 keeps it.
                        setState(script, state);
                        // Each script jump or call pushes a return to label 142 afterwards. Script
                        // event numbers are also offset by 142 when sent.
                        dispatchToStateChain(script, getCurrentState(script), resolveEventAlias(142));
                    }
                    return;
                }
            case 86:
                {
                    short state = ((short[]) args)[argStart];
                    int script;
                    if ((script = findGroupByActor(entry.slotIndex)) != -1) {
                        exitAllStates(script);
                        pushState(script, state);
                        dispatchToStateChain(script, getCurrentState(script), resolveEventAlias(142));
                    }
                    return;
                }
            case 87:
                {
                    short reenter = ((short[]) args)[argStart];
                    int script;
                    if ((script = findGroupByActor(entry.slotIndex)) != -1) {
                        exitAllStates(script);
                        exitState(script);
                        // Return pops one frame. An empty stack (-1) stops the script instead, and
                        // a zero argument skips pushing label 142 again.
                        if (popState(script) == -1) {
                            releaseSlot(script);
                            break;
                        }
                        if (reenter != 0) {
                            dispatchToStateChain(script, getCurrentState(script), resolveEventAlias(142));
                        }
                    }
                    return;
                }
            case 88:
                {
                    int argPos = argStart;
                    short event = ((short[]) args)[argPos];
                    argPos++;
                    short group = ((short[]) args)[argPos];
                    argPos++;
                    short rangeX = ((short[]) args)[argPos];
                    argPos++;
                    short rangeY = ((short[]) args)[argPos];
                    int first = findGroupByType(group);
                    int last = noGroup();
                    int x = entry.posX;
                    int y = entry.posY;
                    for (int node = first; node != last; node = findNextGroupByType(group, node)) {
                        int otherId;
                        SpriteCell other;
                        if ((otherId = getGroupActor(node)) != entry.slotIndex && (other = SpriteCell.getNode(otherId)).findValue(28) == -1) {
                            int otherX = other.posX;
                            int otherY = other.posY;
                            // The range test uses strict inequality on each axis in world units.
                            // The sender and actors with component 28 are skipped.
                            if (Math.abs(x - otherX) < rangeX && Math.abs(y - otherY) < rangeY) {
                                dispatchEvent(node, event + 142);
                            }
                        }
                    }
                    return;
                }
            case 89:
                {
                    int argPos = argStart;
                    short event = ((short[]) args)[argPos];
                    argPos++;
                    short group;
                    int first = findGroupByType(group = ((short[]) args)[argPos]);
                    int last = noGroup();
                    int node = first;
                    while (node != last) {
                        while (true) {
                            // If handling the event replaced the actor at this node, the new
                            // occupant is checked and sent the event too. The walk moves on only
                            // when the node's actor is unchanged or -1.
                            int before = getGroupActor(node);
                            if (isTypeOf(getGroupType(node), group)) {
                                dispatchEvent(node, event + 142);
                            }
                            int after = getGroupActor(node);
                            if (before == after || after == -1) {
                                node = findNextGroupByType(group, node);
                                break;
                            }
                        }
                    }
                    return;
                }
            case 90:
                entry.flipped = !entry.flipped;
                return;
            case 91:
                {
                    int argPos = argStart;
                    short chance = ((short[]) args)[argPos];
                    argPos++;
                    short hitState = ((short[]) args)[argPos];
                    argPos++;
                    short missState = ((short[]) args)[argPos];
                    int script;
                    exitAllStates(script = findGroupByActor(entry.slotIndex));
                    exitState(script);
                    // The chance is on a 1024 scale, compared with randomRange(0, 1024).
                    if (chance > randomRange(0, 1024)) {
                        setState(script, hitState);
                    } else {
                        setState(script, missState);
                    }
                    dispatchToStateChain(script, getCurrentState(script), resolveEventAlias(142));
                    return;
                }
            case 92:
                entry.deleteKey(((short[]) args)[argStart]);
                return;
            case 93:
                entry.removeKey(((short[]) args)[argStart]);
                return;
            case 94:
                entry.removeDrawComponents();
                return;
            case 95:
                entry.removeUpdateComponents();
                return;
            case 96:
                {
                    short event = ((short[]) args)[argStart];
                    dispatchEventToActor(entry.slotIndex, event + 142);
                    return;
                }
            case 97:
                {
                    int argPos = argStart;
                    short entitiesId = ((short[]) args)[argPos];
                    argPos++;
                    short mapId = ((short[]) args)[argPos];
                    argPos++;
                    short spritesId = ((short[]) args)[argPos];
                    argPos++;
                    short extra = ((short[]) args)[argPos];
                    if (entry.findValue(64) != -1) {
                        queueLevelLoad(entitiesId, mapId, spritesId, extra);
                        break;
                    }
                    ensureThreadStarted();
                    return;
                }
            case 98:
                {
                    int argPos = argStart;
                    short oldSymbol = ((short[]) args)[argPos];
                    argPos++;
                    short newSymbol = ((short[]) args)[argPos];
                    remapSymbol(entry.slotIndex, oldSymbol, newSymbol);
                    return;
                }
            case 99:
                entry.setKeyFlag(((short[]) args)[argStart]);
                return;
            case 100:
                entry.clearKeyFlag(((short[]) args)[argStart]);
                return;
            case 101:
                entry.setFlag(((short[]) args)[argStart]);
                return;
            case 102:
                entry.clearFlag(((short[]) args)[argStart]);
                return;
            case 103:
                actorLayer = ((short[]) args)[argStart];
                return;
            case 104:
                // An argument of -1 faces left (flipped); any other value faces right.
                entry.flipped = ((short[]) args)[argStart] == -1;
                return;
            case 105:
                {
                    int argPos = argStart;
                    short layer = ((short[]) args)[argPos];
                    argPos++;
                    short scaleX = ((short[]) args)[argPos];
                    argPos++;
                    short scaleY = ((short[]) args)[argPos];
                    // cameraReady is set even when the layer index is out of range and nothing
                    // else is written.
                    cameraReady = true;
                    if (layer < layerCount) {
                        layerScaleX[layer] = scaleX;
                        layerScaleY[layer] = scaleY;
                    }
                    return;
                }
            case 106:
                {
                    int argPos = argStart;
                    short group = ((short[]) args)[argPos];
                    argPos++;
                    short quick = ((short[]) args)[argPos];
                    argPos++;
                    short follow = ((short[]) args)[argPos];
                    argPos++;
                    short focus = ((short[]) args)[argPos];
                    int targetId;
                    int followId = targetId = getGroupActor(findGroupByType(group));
                    int camera;
                    if (group == entry.typeId && (camera = entry.findValue(60)) != -1) {
                        int override;
                        // For the entry's own group, its camera component can replace the follow
                        // and focus ids that came from the group's first node.
                        if ((override = getFollowOverride(camera)) != -1) {
                            followId = override;
                        }
                        int focusOverride;
                        if ((focusOverride = getFocusOverride(camera)) != -1) {
                            targetId = focusOverride;
                        }
                    }
                    if (targetId != -1) {
                        SpriteCell target;
                        int targetCamera;
                        if ((targetCamera = (target = SpriteCell.getNode(targetId)).findValue(60)) != -1) {
                            SpriteCell.indexTable[targetCamera + 2] = getFocusActor();
                            SpriteCell.indexTable[targetCamera + 1] = getFollowActor();
                        }
                        if (follow == 1) {
                            followActor = followId;
                        }
                        if (focus == 1) {
                            focusActor = targetId;
                            int x = target.posX;
                            int y = target.posY;
                            // Quick mode sets cameraMode to 1 only for this moveCamera call and
                            // then always sets it to 0, not to its earlier value.
                            if (quick == 1) {
                                cameraMode = 1;
                            }
                            moveCamera(x * tileScale >> 10, y * tileScale >> 10, 0);
                            if (quick == 1) {
                                cameraMode = 0;
                            }
                        }
                    }
                    return;
                }
            case 107:
                {
                    int argPos = argStart;
                    short type = ((short[]) args)[argPos];
                    argPos++;
                    short cellX = ((short[]) args)[argPos];
                    argPos++;
                    short cellY = ((short[]) args)[argPos];
                    argPos++;
                    short facing = ((short[]) args)[argPos];
                    argPos++;
                    short snap = ((short[]) args)[argPos];
                    // Cell coordinates become world units by shifting left 10, the same scale as
                    // actor positions.
                    int posX = cellX << 10;
                    int posY = cellY << 10;
                    if (snap == 1) {
                        posX = toScaledX(posX);
                        posY = toScaledY(posY);
                    }
                    SpriteCell spawned;
                    (spawned = SpriteCell.obtain(type, posX, posY)).flipped = facing == -1;

                    // INCLUDE IT IN ENTITY QUEUE
                    getSlot(spawned);
                    // After registering, the spawn is dropped onto ground found within one unit
                    // below it.
                    if (checkPath(posX, posY, 1024, 1024, posX, posY + 1024)) {
                        spawned.posY = getHitY();
                    }
                    return;
                }
            case 108:
                spawnRelative(entry, argStart, (short[]) args);
                return;
            case 109:
                {
                    short symbol = ((short[]) args)[argStart];
                    removeSymbol(entry.slotIndex, symbol);
                    return;
                }
            case 110:
                freeSlot(findGroupByActor(entry.slotIndex));
                return;
            case 111:
                restartLevel();
                return;
            case 112:
                {
                    int argPos = argStart;
                    short cellX = ((short[]) args)[argPos];
                    argPos++;
                    short cellY = ((short[]) args)[argPos];
                    int posX = cellX << 10;
                    int posY = cellY << 10;
                    // Teleports without snapping or a ground check.
                    entry.posX = posX;
                    entry.posY = posY;
                    return;
                }
            case 113:
                {
                    short symbol = ((short[]) args)[argStart];
                    setSlotSymbol(findGroupByActor(entry.slotIndex), symbol);
                    return;
                }
            case 114:
                {
                    int level;
                    // The level after levelIndex is unlocked before it is loaded.
                    setProgress((level = levelIndex) + 1);
                    loadLevel(level + 1);
                    return;
                }
            case 115:
                {
                    int argPos = argStart;
                    short group = ((short[]) args)[argPos];
                    argPos++;
                    short logic = ((short[]) args)[argPos];
                    argPos++;
                    short draw = ((short[]) args)[argPos];
                    int entityCount = SpriteCell.getCount();
                    for (int i = 0; i < entityCount; i++) {
                        SpriteCell actor;
                        short actorGroup;
                        // Actors with group -1 are never hidden or shown by group commands. logic
                        // and draw each take effect only when they are exactly 1.
                        if ((actorGroup = (actor = SpriteCell.getNode(i)).typeId) != -1 && isTypeOf(actorGroup, group)) {
                            if (logic == 1) {
                                actor.logicEnabled = false;
                            }
                            if (draw == 1) {
                                actor.drawingEnabled = false;
                            }
                        }
                    }
                    return;
                }
            case 116:
                {
                    int argPos = argStart;
                    short group = ((short[]) args)[argPos];
                    argPos++;
                    short logic = ((short[]) args)[argPos];
                    argPos++;
                    short draw = ((short[]) args)[argPos];
                    int entityCount = SpriteCell.getCount();
                    for (int i = 0; i < entityCount; i++) {
                        SpriteCell actor;
                        short actorGroup;
                        if ((actorGroup = (actor = SpriteCell.getNode(i)).typeId) != -1 && isTypeOf(actorGroup, group)) {
                            if (logic == 1) {
                                actor.logicEnabled = true;
                            }
                            if (draw == 1) {
                                actor.drawingEnabled = true;
                            }
                        }
                    }
                    return;
                }
            case 117:
                moveNearTarget(entry, argStart, (short[]) args);
                return;
            case 118:
                {
                    int argPos = argStart;
                    short next = ((short[]) args)[argPos];
                    argPos++;
                    short cyclic = ((short[]) args)[argPos];
                    int destination;
                    if ((destination = entry.findValue(54)) != -1) {
                        int center;
                        if ((center = getCenter(destination)) != -1) {
                            dispatchEventToActor(center, 420);
                        }
                        selectTarget(destination, next == 1, cyclic == 1);
                        int newCenter;
                        if ((newCenter = getCenter(destination)) != -1) {
                            dispatchEventToActor(newCenter, 419);
                        }
                    }
                    return;
                }
            case 119:
                {
                    System.out.println("EXECUTE f_loadSelectedLevel - levelToLoad: " + 0);
                    int level;
                    // A negative selectedLevel loads level 0.
                    if ((level = selectedLevel) < 0) {
                        level = 0;
                    }
                    loadLevel(level);
                    System.out.println("EXECUTE f_loadSelectedLevel - levelToLoad: " + level);
                    return;
                }
            case 120:
                currentPhase = ((short[]) args)[argStart];
                return;
            case 121:
                openMenu();
                return;
            case 122:
                return;
            case 123:
                {
                    int argPos = argStart;
                    short owner = ((short[]) args)[argPos];
                    argPos++;
                    short key = ((short[]) args)[argPos];
                    argPos++;
                    short from = ((short[]) args)[argPos];
                    argPos++;
                    putMapping(owner, key, from, ((short[]) args)[argPos]);
                    return;
                }
            case 124:
                {
                    int argPos = argStart;
                    short owner = ((short[]) args)[argPos];
                    argPos++;
                    removeMapping(owner, ((short[]) args)[argPos]);
                    return;
                }
            case 125:
                {
                    int argPos = argStart;
                    short owner = ((short[]) args)[argPos];
                    argPos++;
                    short key = ((short[]) args)[argPos];
                    argPos++;
                    short from = ((short[]) args)[argPos];
                    argPos++;
                    putMapping(owner, key, from, ((short[]) args)[argPos]);
                    return;
                }
            case 126:
                {
                    int argPos = argStart;
                    short owner = ((short[]) args)[argPos];
                    argPos++;
                    removeMapping(owner, ((short[]) args)[argPos]);
                    return;
                }
            case 127:
                // music and sound flags change only when the device allows it; otherwise the
                // command does nothing.
                if (isReady()) {
                    musicOn = true;
                    return;
                }
                break;
            case 128:
                stopMusic();
                musicOn = false;
                return;
            case 129:
                if (isActive()) {
                    setSfxOn(true);
                    return;
                }
                break;
            case 130:
                setSfxOn(false);
                return;
            case 131:
                stopMusic();
                // All path components are stripped from every node's actor after the music stops.
                for (int node = 0; node < getSlotCount(); node++) {
                    SpriteCell actor;
                    if ((actor = SpriteCell.getNode(getGroupActor(node))).findValue(57) != -1) {
                        actor.deleteKey(57);
                    }
                }
                return;
            case 132:
                return;
            case 133:
                stopTrackAlt();
                return;
            case 134:
                {
                    short group = ((short[]) args)[argStart];
                    int entityCount = SpriteCell.getCount();
                    for (int i = 0; i < entityCount; i++) {
                        SpriteCell actor;
                        short actorGroup;
                        if ((actorGroup = (actor = SpriteCell.getNode(i)).typeId) != -1 && isTypeOf(actorGroup, group)) {
                            actor.frozen = true;
                        }
                    }
                    return;
                }
            case 135:
                {
                    short group = ((short[]) args)[argStart];
                    int entityCount = SpriteCell.getCount();
                    for (int i = 0; i < entityCount; i++) {
                        SpriteCell actor;
                        short actorGroup;
                        if ((actorGroup = (actor = SpriteCell.getNode(i)).typeId) != -1 && isTypeOf(actorGroup, group)) {
                            actor.frozen = false;
                        }
                    }
                    return;
                }
            case 136:
                {
                    int argPos = argStart;
                    short okEvent = ((short[]) args)[argPos];
                    argPos++;
                    // Both softkey events get the usual 142 script event offset.
                    setEventAlias(okEvent + 142, ((short[]) args)[argPos] + 142);
                    return;
                }
            case 137:
                removeEventAlias(((short[]) args)[argStart] + 142);
                return;
            case 138:
                {
                    int destination;
                    int center;
                    if ((destination = entry.findValue(54)) != -1 && (center = getCenter(destination)) != -1) {
                        dispatchEventToActor(center, 421);
                    }
                    return;
                }
            case 139:
                return;
            case 140:
                {
                    // Only an argument of exactly 1 marks the level complete; any other value
                    // clears the flag.
                    if (((short[]) args)[argStart] == 1) {
                        isLevelComplete = true;
                        return;
                    }
                    isLevelComplete = false;
                    break;
                }
            default:
                break;
        }
    }
    public static boolean rendering;
    public static String statusText;
    public static String demoUrl;
    public static String endText;
    public static byte[] flags;
    public static int cameraTargetY;
    private static String[] headerLines;
    public static Sprite highlightSprite;
    public static int pendingMapId;
    public static boolean loadingCells;
    public static int mapPixelWidth;
    public static int mapPixelHeight;
    public static byte[][] tileRunData;
    public static boolean stateFlag;
    public static int animFrame;
    public static Sprite buttonSprite;
    public static String bodyText;
    public static String[] menuTexts;
    public static Sprite helpPanel;

    /**
     * Every method here first compares a checkValue field with the matching Checksums.table entry
     * and returns early with 0, false, null or no effect when they differ. This one gives one int
     * per 32 bits, rounded up: n = 33 gives 2 words.
     */
    private static int[] newBitArray(int n) {
        if (checkValue2 != Checksums.values[2]) return null;
        return new int[(n + 31) / 32];
    }

    private static void setBit(int[] bits, int i, boolean value) {
        if (checkValue4 != Checksums.values[4]) return;
        if (value) {
            // Bit i lives in word i / 32 at position i % 32, so i must be non-negative and below
            // 32 times the array length.
            bits[i / 32] |= 1 << i % 32;
        } else {
            bits[i / 32] &= ~(1 << i % 32);
        }
    }

    private static boolean getBit(int[] bits, int i) {
        if (checkValue3 != Checksums.values[3]) return false;
        return (bits[i / 32] & 1 << i % 32) != 0;
    }

    /**
     * Widens the view to whole tiles plus a spare tile, and one more when the size is not a tile
     * multiple. With tileScale 16, width 240 gives 256 (16 tiles) and width 250 gives 272 (17
     * tiles). tileScale must be non-zero before this runs.
     */
    private static void initViewport(int width, int height, int maxLayers) {
        if (checkValue5 != Checksums.values[5]) return;
        viewportWidth = width;
        viewportHeight = height;
        tiledWidth = viewportWidth / tileScale * tileScale + tileScale;
        if (viewportWidth % tileScale != 0) tiledWidth += tileScale;
        tiledHeight = viewportHeight / tileScale * tileScale + tileScale;
        if (viewportHeight % tileScale != 0) tiledHeight += tileScale;
        viewCols = tiledWidth / tileScale;
        viewRows = tiledHeight / tileScale;
        layerCount = maxLayers;
        layerScaleX = new int[layerCount];
        layerScaleY = new int[layerCount];
        layerOffsetX = new int[layerCount];
        layerOffsetY = new int[layerCount];
        layerTileX = new int[layerCount];
        layerTileY = new int[layerCount];
        // The layer arrays were just reallocated, so the scales must be reset to 1024 before any
        // easing or drawing reads them.
        resetCamera();
    }

    private static void resetCamera() {
        if (checkValue5 != Checksums.values[5]) return;
        cameraPosX = 0;
        cameraPosY = 0;
        cameraTargetX = 0;
        cameraTargetY = 0;
        cameraReady = false;
        for (int i = 0; i < layerCount; i++) {
            // 1024 is 1.0 in the 10-bit fixed point used for layer scales.
            layerScaleX[i] = 1024;
            layerScaleY[i] = 1024;
        }
    }

    private static void moveCamera(int x, int y, int flag) {
        if (checkValue0 != Checksums.values[0]) return;
        // Flag 1 shifts the current target by (x, y). Any other flag treats (x, y) as a point to
        // centre on screen.
        if (flag == 1) {
            x += cameraTargetX;
            y += cameraTargetY;
        } else {
            x -= viewportWidth >> 1;
            y -= viewportHeight >> 1;
        }

        int maxX = mapPixelWidth - viewportWidth - 1;
        int maxY = mapPixelHeight - viewportHeight - 1;

        // The upper bound is applied before the lower one, so a map smaller than the screen pins
        // the camera at 0. For example, mapPixelWidth 1000 and viewportWidth 240 give maxX 759.
        if (x > maxX) x = maxX;
        if (x < 0) x = 0;
        if (y > maxY) y = maxY;
        if (y < 0) y = 0;
        cameraTargetX = x;
        cameraTargetY = y;
        // In this mode the eased position snaps straight to the target instead of converging over
        // later frames.
        if (cameraMode == 1) {
            cameraPosX = cameraTargetX;
            cameraPosY = cameraTargetY;
            easeCamera(true);
        }
    }

    /**
     * Moves the eased position a quarter of the remaining gap per call, capped at cameraMaxStep pixels.
     * With a gap of 100 and cameraMaxStep 8, the step is min(25, 8) = 8. Subtraction binds before the
     * shift, and >> rounds toward minus infinity. A negative gap therefore always yields at least
     * -1, and only positive gaps of 1 to 3 reach the single-pixel branches.
     */
    private static void easeCamera(boolean dirty) {
        if (checkValue2 != Checksums.values[2]) return;
        int tx;
        if (cameraPosX != cameraTargetX) {
            tx = cameraPosX;
            int t;
            if ((t = cameraTargetX - tx >> 2) != 0) {
                if (t > cameraMaxStep) {
                    t = cameraMaxStep;
                } else if (t < -cameraMaxStep) {
                    t = -cameraMaxStep;
                }
                tx += t;
            } else if (cameraTargetX > tx) {
                tx++;
            } else if (cameraTargetX < tx) {
                tx--;
            }
            cameraPosX = tx;
            dirty = true;
        }
        int ty;
        if (cameraPosY != cameraTargetY) {
            ty = cameraPosY;
            int t;
            if ((t = cameraTargetY - ty >> 2) != 0) {
                if (t > cameraMaxStep) {
                    t = cameraMaxStep;
                } else if (t < -cameraMaxStep) {
                    t = -cameraMaxStep;
                }
                ty += t;
            } else if (cameraTargetY > ty) {
                ty++;
            } else if (cameraTargetY < ty) {
                ty--;
            }
            cameraPosY = ty;
            dirty = true;
        }
        // Splits each layer's scaled camera position into a tile index and a pixel offset inside
        // that tile. Position 500 at scale 512 (one half) with tileScale 16 gives 250, so tile 15
        // with offset 10.
        if (dirty) {
            for (int i = 0; i < layerCount; i++) {
                tx = cameraPosX * layerScaleX[i] >> 10;
                ty = cameraPosY * layerScaleY[i] >> 10;
                layerOffsetX[i] = tx % tileScale;
                layerOffsetY[i] = ty % tileScale;
                layerTileX[i] = tx / tileScale;
                layerTileY[i] = ty / tileScale;
            }
        }
    }

    /**
     * Layers 0 to actorLayer are drawn when behind is true, and the rest otherwise. An entity
     * belongs to layer i when its sort key is -(i + 1).
     */
    private static void drawLayers(Graphics g, boolean behind) {
        if (checkValue2 != Checksums.values[2]) return;
        if (!cameraReady) return;
        int firstLayer = actorLayer + 1;
        int lastLayer = layerCount - 1;
        if (behind) {
            firstLayer = 0;
            lastLayer = actorLayer;
        }
        int lastPos = getSlotCount();
        int minPos = 0;
        lastPos--;

        int savedX = cameraPosX;
        int savedY = cameraPosY;
        int savedTargetX = cameraTargetX;
        int savedTargetY = cameraTargetY;
        for (int i = firstLayer; i <= lastLayer; i++) {
            int scaleX = layerScaleX[i];
            int scaleY = layerScaleY[i];
            // The camera is scaled per layer and restored at the end of each pass, so every layer
            // scales from the unscaled position.
            cameraPosX = cameraPosX * scaleX >> 10;
            cameraPosY = cameraPosY * scaleY >> 10;
            int layerID = -(i + 1);

            // The scan runs from the last entity ref downward and stops at the first key above the
            // current layer ID. That index becomes the lower bound for later layers, so refs must
            // stay ordered by key for every match to be found.
            for (int pos = lastPos; pos >= minPos; pos--) {
                int group = getDrawOrderGroup(pos);
                int groupLayer;
                if ((groupLayer = getGroupLayer(group)) == layerID) {
                    SpriteCell entity = SpriteCell.getNode(getGroupActor(group));
                    int x = entity.posX;
                    int y = entity.posY;
                    // The entity is drawn at its parallax position, then its world position is put
                    // back so game logic never sees the scaled values.
                    entity.posX = x * scaleX >> 10;
                    entity.posY = y * scaleY >> 10;
                    entity.render(g);
                    entity.posX = x;
                    entity.posY = y;
                } else if (groupLayer > layerID) {
                    minPos = pos;
                    break;
                }
            }
            drawTiles(g, i, -layerOffsetX[i], -layerOffsetY[i], layerTileX[i], layerTileY[i], viewCols, viewRows);
            cameraPosX = savedX;
            cameraPosY = savedY;
            cameraTargetX = savedTargetX;
            cameraTargetY = savedTargetY;
        }
    }

    private static int getCameraX() {
        if (checkValue3 != Checksums.values[3]) return 0;
        return cameraPosX;
    }

    private static int getCameraY() {
        if (checkValue3 != Checksums.values[3]) return 0;
        return cameraPosY;
    }

    private static int getTopLayer() {
        if (checkValue2 != Checksums.values[2]) return 0;
        return actorLayer;
    }

    private static int getLayerScaleX(int layer) {
        if (checkValue7 != Checksums.values[7]) return 0;
        return layerScaleX[layer];
    }

    private static int getLayerScaleY(int layer) {
        if (checkValue6 != Checksums.values[6]) return 0;
        return layerScaleY[layer];
    }

    private static boolean isRectVisible(int x, int y, int w, int h) {
        if (checkValue7 != Checksums.values[7]) return false;
        return isRectVisibleOnLayer(x, y, w, h, actorLayer);
    }

    /**
     * Inputs use units where 1024 is one tile. With tileScale 16, x = 2048 becomes 32 pixels
     * before the camera and layer scale are applied. Returns false until the camera is ready.
     */
    private static boolean isRectVisibleOnLayer(int x, int y, int w, int h, int layer) {
        if (checkValue7 != Checksums.values[7]) return false;
        if (!cameraReady) return false;
        int sx = getLayerScaleX(layer);
        int sy = getLayerScaleY(layer);
        x = x * tileScale >> 10;
        y = y * tileScale >> 10;
        x -= cameraPosX;
        y -= cameraPosY;
        w = w * tileScale >> 10;
        h = h * tileScale >> 10;
        return rectOverlap(0, 0, screenWidth, screenHeight, x * sx >> 10, y * sy >> 10, w * sx >> 10, h * sy >> 10) != -1;
    }

    private static int getFocusActor() {
        if (checkValue3 != Checksums.values[3]) return 0;
        return focusActor;
    }

    private static int getFollowActor() {
        if (checkValue4 != Checksums.values[4]) return 0;
        return followActor;
    }

    private static int getScreenWidth() {
        if (checkValue7 != Checksums.values[7]) return 0;
        return screenWidth;
    }

    private static int getScreenHeight() {
        if (checkValue4 != Checksums.values[4]) return 0;
        return screenHeight;
    }

    private static int packRgb(int r, int g, int b) {
        if (checkValue6 != Checksums.values[6]) return 0;
        // Each channel is masked to 8 bits, so (255, 128, 0) gives 0xFF8000.
        return (r & 255) << 16 | (g & 255) << 8 | b & 255;
    }

    private static void fillRectColor(Graphics g, int x, int y, int w, int h, int color) {
        if (checkValue0 != Checksums.values[0]) return;
        g.setColor(color);
        g.fillRect(x, y, w, h);
    }

    private static void drawLineColor(Graphics g, int x1, int y1, int x2, int y2, int color) {
        if (checkValue3 != Checksums.values[3]) return;
        g.setColor(color);
        g.drawLine(x1, y1, x2, y2);
    }

    private static void drawText(Graphics g, int x, int y, int w, int h, int textID, int firstLine, int anchorBits, int anchor, int backgroundAlpha, int backgroundColor) {
        if (checkValue7 != Checksums.values[7]) return;
        // While loadingCells is set, only text 160 is drawn.
        if (loadingCells && textID != 160) return;
        x -= w >> 1;
        // x is taken as the horizontal centre. y is the bottom edge, or the vertical centre when
        // anchor is Graphics.VCENTER.
        if (anchor == Graphics.VCENTER) y -= (h + getFontHeight()) >> 1;
        else y -= h;

        // Wrapping is cached per text ID. A new w or h with the same ID reuses the old wrapping.
        if (wrappedTextId != textID) loadText(textID, w, h);

        if (backgroundAlpha > 0) {
            // The background is padded by 3% of the screen size on each axis.
            int padX = 3 * getScreenWidth() / 100;
            int padY = 3 * getScreenHeight() / 100;
            int boxHeight = visibleLines * getFontHeight();
            if (boxHeight > h) boxHeight = h;
            boxHeight += getFontHeight() >> 1;
            if (anchor == Graphics.BOTTOM && h > boxHeight) y += h - boxHeight;
            g.setColor(backgroundColor);
            g.fillRect(x - padX, y - padY, w + padX * 2, boxHeight + padY);
        }

        anchor |= anchorBits;

        int columnX = x + (w >> 1);
        int columnY = y;
        // Stops at the last wrapped line even when firstLine + visibleLines runs past it.
        int endLine = Math.min(firstLine + visibleLines, wrappedText[1].length);
        // keep the first line on screen
        if (columnY > screenHeight - getFontHeight()) columnY = screenHeight - getFontHeight();

        for (int i = firstLine; i < endLine; i++) {
            drawCharsAt(g, wrappedText[0], wrappedText[1][i], wrappedText[2][i], columnX, columnY, anchor);
            columnY += getFontHeight();
        }

        setClipScreen(g);
    }

    private static int getLineHeightScaled() {
        if (checkValue3 != Checksums.values[3]) return 0;
        return getFontHeight();
    }

    private static final void loadText(int textID, int w, int h) {
        if (checkValue4 != Checksums.values[4]) return;
        wrappedTextId = textID;

        String text;
        // ID 169 selects bodyText. Every other ID indexes menuTexts.
        if (textID == 169) text = bodyText;
        else text = menuTexts[textID];

        wrappedText = wrapText(text, w);
        visibleLines = Math.min(wrappedText[1].length, h / getFontHeight());
        // At least one line is shown even when h is less than the font height.
        if (visibleLines == 0) visibleLines++;
    }

    private static int clampInt(int x, int lo, int hi) {
        if (checkValue3 != Checksums.values[3]) return 0;
        return Math.max(Math.min(x, hi), lo);
    }

    private static int distanceApprox(int x, int y) {
        if (checkValue4 != Checksums.values[4]) return 0;
        // x * x + y * y overflows int once the components pass about 46340.
        return integerSqrt(x * x + y * y);
    }

    private static int distanceSquaredScaled(int x, int y) {
        if (checkValue4 != Checksums.values[4]) return 0;
        // The result is in units of 1/1024.
        return x * x + y * y >> 10;
    }

    private static int distanceBetween(int x0, int y0, int x1, int y1) {
        if (checkValue3 != Checksums.values[3]) return 0;
        return distanceApprox(x1 - x0, y1 - y0);
    }

    private static int distanceSquaredBetween(int x0, int y0, int x1, int y1) {
        if (checkValue4 != Checksums.values[4]) return 0;
        return distanceSquaredScaled(x1 - x0, y1 - y0);
    }

    private static int radiansToFixedDegrees(int x) {
        if (checkValue3 != Checksums.values[3]) return 0;
        x = scaleAngle(x);
        return x << 10;
    }

    private static int arcSin(int ratio) {
        if (checkValue3 != Checksums.values[3]) return 0;
        boolean negative = false;
        // Odd symmetry: negative inputs are mirrored and the result negated.
        if (ratio < 0) {
            negative = true;
            ratio = -ratio;
        }

        // polynomial approximation in powers of (2x - 1), fixed point 10 bits
        int t = (ratio << 1) - 1024;
        int t2 = t * t >> 10;
        int t3 = t2 * t >> 10;
        int t5 = t3 * t >> 10;
        int t7 = t5 * t >> 10;
        int t9 = t7 * t >> 10;
        int angle = -101 + (1295313 * ratio + 234577 * t2 - 183176 * t3 - 445552 * t5 + 323702 * t7 + 461486 * t9 >> 20);
        angle = radiansToFixedDegrees(angle);
        if (negative) angle = -angle;
        return angle;
    }

    private static int sin(int x) {
        if (checkValue5 != Checksums.values[5]) return 0;
        // degrees (fixed point) to radians scaled by 1024; 3216 is about pi
        x = (x * 3216) / 180;
        x >>= 10;
        if (x < -3216) {
            x = 3216 * 2 + x;
        }
        // Wraps into the -3216 to 3216 range. For example, 4000 becomes -2432, which is 4000 -
        // 6432.
        if (x > 3216) {
            x += 3216;
            x %= 6432;
            x -= 3216;
        }

        int t = x;
        // Parabolic sine approximation, 1.273t - 0.405t|t|, plus a 0.222 correction. At t = 1608
        // (about pi/2): s = -1024, p = 1022, and the result is 1021, close to 1024.
        int s = (-415 * (t * Math.abs(t) >> 10)) >> 10;
        int p = s + ((1303 * t) >> 10);
        return p + ((227 * (((p * Math.abs(p)) >> 10) - p)) >> 10);

    }

    private static int cos(int x) {
        if (checkValue6 != Checksums.values[6]) return 0;
        // 92160 is 90 << 10.
        return sin(92160 + (x));
    }

    private static int rectOverlap(int x0, int y0, int w0, int h0, int x1, int y1, int w1, int h1) {
        if (checkValue7 != Checksums.values[7]) return 0;
        // The comparisons use >=, so rectangles that only touch edges count as overlapping.
        return ((x0 >= x1 && x1 + w1 >= x0) || ((x0 < x1 && x0 + w0 >= x1))) && ((y0 >= y1 && y1 + h1 >= y0) || ((y0 < y1 && y0 + h0 >= y1))) ? 1 : -1;
    }

    /**
     * Returns 0 when the rectangles already overlap, and -1 when they never meet on some axis or
     * met only in the past.
     * Otherwise it returns the entry time in units where 1024 is one full step of relative
     * velocity.
     */
    private static int rectSweepTime(int r0x, int r0y, int r0w, int r0h, int r1x, int r1y, int r1w, int r1h,
                                     int r0xv, int r0yv, int r1xv, int r1yv) {
        if (checkValue5 != Checksums.values[5]) return 0;
        if (rectOverlap(r0x, r0y, r0w, r0h, r1x, r1y, r1w, r1h) == 1) return 0;

        int r0x2 = r0x + r0w;
        int r0y2 = r0y + r0h;
        int r1x2 = r1x + r1w;
        int r1y2 = r1y + r1h;

        // From here on only the first rectangle moves, at the relative velocity.
        r0xv -= r1xv;
        r0yv -= r1yv;

        int x0;
        int x1;
        // Below 102 (about 0.1), an axis counts as stationary and must already overlap.
        if (Math.abs(r0xv) < /*0.1*/ 102) {
            if (r0x2 >= r1x && r1x2 > r0x) {
                x0 = 0;
                x1 = 1024;
            } else return -1;
        } else {
            // A gap of 10240 closed at 20480 gives 512, half a step. The shift overflows for gaps
            // above about two million.
            x0 = (r1x - r0x2 << 10) / r0xv;
            x1 = (r1x2 - r0x << 10) / r0xv;
            if (x0 > x1) {
                int t = x0;
                x0 = x1;
                x1 = t;
            }
        }

        int y0;
        int y1;
        if (Math.abs(r0yv) < /*0.1*/ 102) {
            if (r0y2 >= r1y && r1y2 > r0y) {
                y0 = 0;
                y1 = 1024;
            } else return -1;
        } else {
            y0 = (r1y - r0y2 << 10) / r0yv;
            y1 = (r1y2 - r0y << 10) / r0yv;
            if (y0 > y1) {
                int t = y0;
                y0 = y1;
                y1 = t;
            }
        }

        // The entry time is not compared with 1024, so callers must reject hits beyond one step
        // themselves.
        if (x0 > y1 || y0 > x1) return -1;
        int t = Math.max(x0, y0);
        return t < 0 ? -1 : t;
    }

    private static boolean isLocked() {
        if (checkValue7 != Checksums.values[7]) return false;
        return false;
    }

    private static boolean hasNoSettings() {
        if (checkValue2 != Checksums.values[2]) return false;
        return noSettings;
    }

    private static String getDebugLog() {
        if (checkValue6 != Checksums.values[6]) return null;
        return lastMessage;
    }

    /**
     * Wraps s to screenWidth - 4 pixels into a ring of lines, overwriting the oldest. The ring is
     * sized from screenHeight on the first call.
     */
    public static void logDebug(String s, boolean flush) {
        if (checkValue7 != Checksums.values[7]) return;
        if (s == null) s = "(null)";
        System.out.println("DEBUG> " + s);
        Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        int rowHeight = smallFont.getHeight() + 2;

        if (debugLines == null) {
            debugLines = new String[screenHeight / rowHeight];
        }
        while (s.length() > 0) {
            int fit = 0;
            while (fit < s.length() && smallFont.stringWidth(s.substring(0, fit + 1)) < screenWidth - 4) fit++;
            debugLines[lineCount] = s.substring(0, fit);
            lineCount = (lineCount + 1) % debugLines.length;
            s = s.substring(fit);
        }

        // Forces a synchronous repaint so the log shows before the caller continues.
        if (flush) {
            needsPaint = true;
            canvas.repaint();
            canvas.serviceRepaints();
        }
    }

    private static void enterMenuState(int state) {
        if (checkValue4 != Checksums.values[4]) return;
        menuState = state;

        if (menuState == 1) {
            boolean demo = parseBoolean(game.getProperty("Glu-Demo-Enabled", null));
            if (demo) {
                demoUrl = game.getProperty("Glu-Demo-URL", null);
                hasSoftkeys = demoUrl != null && !demoUrl.equals("");
                // Integer.parseInt throws NumberFormatException on a non-numeric property.
                demoPlayLimit = Integer.parseInt(game.getProperty("Glu-Demo-Play-Limit", "0"));
                baseY = Integer.parseInt(game.getProperty("Glu-Demo-Time-Limit", "0"));
                cursorY3 = Integer.parseInt(game.getProperty("Glu-Demo-Game-Limit", "" + 3));
                // An out-of-range game limit falls back to 3.
                if (cursorY3 > demoLimits.length - 1) cursorY3 = 3;
                bodyY = cursorY3;
            }
        } else if (menuState == 3) {
            headerLines = wrapToLines(getMenuText(0), screenWidth - 30);
            // bodyY replaces %S in the state 3 text.
            bodyLines = wrapToLines(replaceAll(getMenuText(0), "%S", "" + bodyY), screenWidth - 30);
            bodyVisibleCount = computeVisibleCount(getMenuText(0), bodyLines, false);
            pageScroll = 0;

        } else if (menuState == 4) {
            headerLines = wrapToLines(getMenuText(0), screenWidth - 30);
            bodyLines = wrapToLines(getMenuText(0), screenWidth - 30);
            bodyVisibleCount = computeVisibleCount(getMenuText(0), bodyLines, false);
            pageScroll = 0;
        }
    }

    private static boolean isDemoEnabled() {
        if (checkValue4 != Checksums.values[4]) return false;
        return hasSoftkeys;
    }

    private static void handleInput() {
        if (checkValue3 != Checksums.values[3]) return;
        boolean actionEngaged = isKeyPressed(2097152);
        boolean softKeyEngaged = isKeyPressed(16777216) || isKeyPressed(4194304);
        boolean upPressed = isKeyPressed(256);
        boolean downPressed = isKeyPressed(128);
        if (softKeyEngaged) {
            if (menuState == 3) {
                if (hasSavedProgress()) {
                    switchState(40);
                } else {
                    switchState(30);
                }
            } else if (menuState == 4) {
                switchState(35);
            }
        }
        if (actionEngaged) {
            if (menuState == 3) {
                switchState(39);
            } else if (menuState == 4) {
                performAction(2);
            }
        }
        // Scrolling keeps pageScroll between 0 and bodyLines.length - bodyVisibleCount, so drawMenu's
        // window never runs past bodyLines.
        if (upPressed && pageScroll > 0) {
            pageScroll--;
        } else if (downPressed && pageScroll < bodyLines.length - bodyVisibleCount) {
            pageScroll++;
        }
    }

    private static void drawMenu(Graphics g) {
        if (checkValue5 != Checksums.values[5]) return;
        setClipScreen(g);
        fillScreen(g, 0);
        int y = 0;

        if (helpPanel != null) {
            helpPanel.draw(g, screenWidth >> 1, 20, Graphics.HCENTER | Graphics.TOP);
            y = 20 + (helpPanel.getHeight() + (getFontHeight() << 1));
        } else {
            // Without a panel, the header and body are centred vertically as one block.
            y = (screenHeight >> 1) - ((headerLines.length + bodyLines.length) * getFontHeight() >> 1);
        }

        // This is the horizontal centre, used as the x for every centred line.
        int midX = screenWidth >> 1;


        if (menuState == 1) {
        } else if (menuState == 3 || menuState == 4) {
            for (int i = 0; i < headerLines.length; i++) {
                drawString(g, headerLines[i], midX, y, Graphics.HCENTER | Graphics.TOP);
                y += getFontHeight();
            }
            y += getFontHeight() << 1;

            // The up arrow appears only when lines are hidden above. animFrame % 2 makes it bob by
            // one pixel.
            if (buttonSprite != null && bodyLines.length > 1 && pageScroll > 0) {
                buttonSprite.draw(g, screenWidth >> 1, y - buttonSprite.getHeight() - 2 - animFrame % 2, Graphics.HCENTER | Graphics.TOP, 3);
            }

            int firstRow = pageScroll;
            // Requires bodyVisibleCount to be no larger than bodyLines.length.
            for (int i = firstRow; i < firstRow + bodyVisibleCount; i++) {
                drawString(g, bodyLines[i], midX, y, Graphics.HCENTER | Graphics.TOP);
                y += getFontHeight();
            }

            if (buttonSprite != null && bodyLines.length > 1 && pageScroll < bodyLines.length - bodyVisibleCount) {
                buttonSprite.draw(g, screenWidth >> 1, y + 2 + animFrame % 2, Graphics.HCENTER | Graphics.TOP);
            }
        }

        drawSoftKeys(g);
    }

    private static void drawSoftKeys(Graphics g) {
        if (checkValue3 != Checksums.values[3]) return;
        String left = null;
        String right = null;

        if (menuState == 1) {
        } else if (menuState == 3) {
            left = getMenuText(0);
            right = getMenuText(0);
        } else if (menuState == 4) {
            left = getMenuText(0);
            right = getMenuText(0);
        }

        if (left != null) drawString(g, left, 5, screenHeight - getFontHeight(), Graphics.LEFT | Graphics.TOP);

        // The right label is right-aligned by subtracting its width, because the anchor is LEFT.
        if (right != null) drawString(g, right, screenWidth - textWidth(right) - 5, screenHeight - getFontHeight(), Graphics.LEFT | Graphics.TOP);
    }

    private static final int KEY_0 = '0';
    private static final int KEY_1 = '1';
    private static final int KEY_3 = '3';
    private static final int KEY_4 = '4';
    private static final int KEY_5 = '5';
    private static final int KEY_6 = '6';                               // 54
    private static final int KEY_7 = '7';
    private static final int KEY_9 = '9';
    private static final int KEY_POUND = '#';

    private static final int KEY_CLEAR = KEY_POUND;
    private static final int HELP_MIN_MENU_STATE = 3;
    private static final int HELP_MAX_MENU_STATE = 100;
    private static final int MENU_FRAME_Y = 0;
    public static short[] tileTable;
    public static int heightCache;
    public static short[] mapTable;
    public static int hintLevel;
    public static short[] layerTable;
    public static short[] animTable;
    public static int gridX;
    public static int gridY;
    public static int descType;
    public static boolean canContinue;

    private static Player currentPlayer;

    private static Font font;
    public static char[] creditsChars;
    public static char[] okText;
    public static boolean isRestarting;
    public static boolean isLoadingAll;
    public static int residentMapId = -1;
    public static int residentSpriteSet = -1;
    public static long lastTime;
    public static int[] rankChecks;
    public static DataInputStream dataStream;
    public static byte[][] resourceCache;

    // -------------------------------------------------------------
    // 処理関数
    // リソース読み込み
    // プレイヤー
    // -------------------------------------------------------------

    private static Player openPlayer(final int id) {
        if (checkValue4 != Checksums.values[4]) {
            return null;
        }
        Player mp = null;
        try {
            String type;
            // Bits 24 to 28 of id pick the content type. Any value other than the two matched
            // falls back to audio/x-wav.
            final int code = id & 0x1f000000;
            if (code == 184549376) {
                type = "audio/midi";
            } else if (code == 167772160) {
                type = "audio/mpeg";
            } else {
                type = "audio/x-wav";
            }
            mp = Manager.createPlayer(openResourceStream(id), type);
            mp.realize();
            final VolumeControl vc = (VolumeControl) mp.getControl("VolumeControl"); //$NON-NLS-1$
            if (vc != null) {
                vc.setLevel(GameScreen.soundVolume);
            }
        } catch (final Exception e) {
        }
        // Errors are swallowed. The result is null if createPlayer failed, otherwise the player in
        // whatever state it reached.
        return mp;
    }

    private static void playMusic(final int res, final boolean loop) {
        if (checkValue5 != Checksums.values[5]) {
            return;
        }
        if (!musicOn || res == 0) {
            return;
        }
        startMusic(res, loop);
    }

    private static void startMusic(final int res, final boolean loop) {
        if (checkValue7 != Checksums.values[7]) {
            return;
        }
        if (!musicOn || res == 0) {
            return;
        }
        // Closes any current player first, so at most one is held.
        stopMusic();
        // openPlayer may return null. The first call on it then throws, and the catch returns with
        // currentPlayer null.
        currentPlayer = openPlayer(res);
        try {
            // setLoopCount must come before start because MMAPI rejects it on a started player. -1
            // loops without end.
            if (loop) {
                currentPlayer.setLoopCount(-1);
            }
            currentPlayer.start();
            currentPlayer.realize();
            final VolumeControl vc = (VolumeControl) currentPlayer.getControl("VolumeControl"); //$NON-NLS-1$
            if (vc != null) {
                vc.setLevel(soundVolume);
            }
        } catch (final Exception e) {
            return;
        }
    }

    private static void stopMusic() {
        if (checkValue6 != Checksums.values[6]) {
            return;
        }
        final Player player = currentPlayer;
        if (player == null) {
            return;
        }
        try {
            player.stop();
            player.deallocate();
        } catch (final Exception e) {
        }
        // close runs even when stop or deallocate threw. Clearing currentPlayer makes a second
        // call do nothing.
        player.close();
        currentPlayer = null;
    }

    private static void setFont(final Font f, final int color, final int yOffset) {
        if (checkValue4 != Checksums.values[4]) {
            return;
        }
        GameScreen.font = f;
        GameScreen.fontColor = color;
        // The third argument becomes a vertical offset that drawCharsAt adds to y.
        GameScreen.textOffsetY = yOffset;
        fontHeight = f.getHeight();
        f.getBaselinePosition();
    }

    // -------------------------------------------------------------
    // 処理関数
    // 描画関連
    // -------------------------------------------------------------

    private static int getFontHeight() {
        if (checkValue2 != Checksums.values[2]) {
            return 0;
        }
        return fontHeight;
    }

    private static int textWidth(final String text) {
        if (checkValue6 != Checksums.values[6]) {
            return 0;
        }
        return substringWidth(text, 0, text.length());
    }

    private static int substringWidth(final String str, final int offset, final int len) {
        if (checkValue6 != Checksums.values[6]) {
            return 0;
        }
        if (font != null) {
            return font.substringWidth(str, offset, len);
        }
        return 0;
    }

    private static int charWidth(final char ch) {
        if (checkValue1 != Checksums.values[1]) {
            return 0;
        }
        if (font != null) {
            return font.charWidth(ch);
        }
        return 0;
    }

    private static int charsWidthRange(final char chars[], final int offset, final int len) {
        if (checkValue3 != Checksums.values[3]) {
            return 0;
        }
        int w = 0;
        final int end = offset + len;
        for (int i = offset; i < end; ++i) {
            w += charWidth(chars[i]);
        }
        return w;
    }

    private static int charsWidth(final char[] data) {
        if (checkValue1 != Checksums.values[1]) {
            return 0;
        }
        return charsWidthRange(data, 0, data.length);
    }

    private static void drawString(final Graphics g, final String s, final int x, final int y, final int anchor) {
        if (checkValue4 != Checksums.values[4]) {
            return;
        }
        final char[] data = s.toCharArray();
        final int len = s.length();
        g.getClipX();
        g.getClipY();
        g.getClipWidth();
        g.getClipHeight();
        drawCharsAt(g, data, 0, len, x, y, anchor);
    }

    private static void drawChars(final Graphics g, final char data[], final int x, final int y, final int anchor) {
        if (checkValue2 != Checksums.values[2]) {
            return;
        }
        final int len = data.length;
        g.getClipX();
        g.getClipY();
        g.getClipWidth();
        g.getClipHeight();
        drawCharsAt(g, data, 0, len, x, y, anchor);
    }

    private static void drawCharsAt(final Graphics g, final char[] src, final int offset, final int len, final int x,
            final int y, final int anchor) {
        if (checkValue1 != Checksums.values[1]) {
            return;
        }
        try {
            final int drawY = y + textOffsetY;
            // Nothing is drawn until setFont has supplied a font.
            if (font != null) {
                g.setFont(font);
                g.setColor(fontColor);
                g.drawChars(src, offset, len, x, drawY, anchor);
            }
        } catch (final NullPointerException e) {
        }
    }

    // ---------------------------------------------------------------------

    private static char[][] wrapText(final String str, final int maxWidth) {
        if (checkValue2 != Checksums.values[2]) {
            return null;
        }
        int lineWidth = 0;
        int lineStart = 0;
        int breakPos = 0;
        final int textLength = str.length();
        final StringBuffer startBuf = new StringBuffer(200);
        final StringBuffer lenBuf = new StringBuffer(200);
        final StringBuffer widthBuf = new StringBuffer(200);
        final char[] src = str.toCharArray();
        // Scans once, with breakPos as the last break candidate since lineStart. Each finished
        // line adds its start, length and width to the three buffers as single chars, so each
        // value must fit in 0..65535.
        for (int pos = 0; pos < textLength; ++pos) {
            final char ch = src[pos];
            switch (ch) {
                // A newline ends the line without counting its own width, and the next line starts
                // after it. A final newline adds no empty line.
                case 10:
                    startBuf.append((char) lineStart);
                    lenBuf.append((char) (pos - lineStart));
                    widthBuf.append((char) lineWidth);
                    lineWidth = 0;
                    breakPos = lineStart = pos + 1;
                    continue;
                case 11:
                case 12:
                    // Characters 11 and 12 are dropped at the start of a line. Elsewhere they fall
                    // through and act as break points like a space.
                    if (lineWidth == 0) {
                        continue;
                    }
                case 32:
                    breakPos = pos;
                    break;
                default:
                    break;
            }
            final int prevWidth = lineWidth;
            lineWidth += charWidth(ch);
            // Breaking at lineWidth >= maxWidth keeps every full line narrower than maxWidth. The stored
            // width is that of the characters that stay on the line.
            if (lineWidth >= maxWidth) {
                startBuf.append((char) lineStart);
                widthBuf.append((char) (lineStart == breakPos ? prevWidth : charsWidthRange(src, lineStart, breakPos - lineStart)));
                // With no break candidate since the line start, this is a hard break before the
                // current character, which then opens the next line. With widths of 10 and
                // maxWidth 30, "abcd" gives "ab" then "cd".
                if (lineStart == breakPos) {
                    lenBuf.append((char) (pos - lineStart));
                    breakPos = pos;
                    lineWidth = charWidth(ch);
                } else {
                    // Breaks at the last space, skips that space, and re-measures from breakPos through
                    // the current character. With widths of 10 and maxWidth 30, "ab cd" breaks on
                    // the space: "ab" (width 20), then "cd" from index 3 with lineWidth = 0.
                    lenBuf.append((char) (breakPos - lineStart));
                    if (src[breakPos] == ' ') {
                        ++breakPos;
                    }
                    lineWidth = charsWidthRange(src, breakPos, (pos + 1) - breakPos);
                }
                lineStart = breakPos;
            }
        }
        // Any remaining characters form the last line, measured in full.
        if (textLength - lineStart > 0) {
            startBuf.append((char) lineStart);
            lenBuf.append((char) (textLength - lineStart));
            widthBuf.append((char) charsWidthRange(src, lineStart, textLength - lineStart));
        }
        // Row 0 is the text itself. Rows 1 to 3 hold each line's start, length and width.
        return new char[][] { src, startBuf.toString().toCharArray(), lenBuf.toString().toCharArray(),
                widthBuf.toString().toCharArray() };
    }

    // -------------------------------------------------------------
    // 処理関数
    // ゲーム管理
    // -------------------------------------------------------------

    private static byte[] readBytes(final DataInputStream dis, final int size) throws IOException {
        if (checkValue4 != Checksums.values[4]) {
            return null;
        }
        final byte[] data = new byte[size];
        dis.readFully(data);
        return data;
    }

    private static int readIntAt(final byte[] d, final int ptr) {
        if (checkValue7 != Checksums.values[7]) {
            return 0;
        }
        // Big-endian. The masks drop each byte's sign extension, so bytes 01 02 03 04 give
        // 0x01020304.
        return (d[ptr] << 24 & 0xff000000) | (d[ptr + 1] << 16 & 0xff0000) | (d[ptr + 2] << 8 & 0xff00)
                | (d[ptr + 3] & 0xff);
    }

    private static int readUShortAt(final byte[] d, final int ptr) {
        if (checkValue4 != Checksums.values[4]) {
            return 0;
        }
        // Unsigned, 0..65535: bytes FF 10 give 65296.
        return (d[ptr] << 8 & 0xff00) | (d[ptr + 1] & 0xff);
    }

    private static byte[] mergeBytes(final byte[] data1, final byte[] data2) {
        if (checkValue0 != Checksums.values[0]) {
            return null;
        }
        // A missing second part returns the first array itself, not a copy.
        if (data2 == null) {
            return data1;
        }
        return mergeHeader(data1, data2);
    }

    private static byte[] getResource(final int id) {
        if (checkValue5 != Checksums.values[5]) {
            return null;
        }
        // combined resources take their two parts from aggregateIndexMap
        if ((id & 0x1f000000) == 100663296) {
            // A resource counts as combined only when bits 16 to 23 are also zero. The low 15 bits
            // index aggregateIndexMap, with the header part at entry and the data part at entry + 2.
            final int entry = id & 0x7fff;
            if ((id & 0xff0000) == 0) {
                return getMergedResource(aggregateIndexMap[entry], aggregateIndexMap[entry + 2]);
            }
        }
        return getResourceBytes(id);
    }

    private static byte[] getMergedResource(final int hdr, final int data) {
        if (checkValue4 != Checksums.values[4]) {
            return null;
        }
        // The header goes back through getResource, so it may itself be combined. The data part is
        // read as a single resource.
        return mergeBytes(getResource(hdr), getResourceBytes(data));
    }

    // -------------------------------------------------------------
    // 処理関数
    // ミニクラス用関数
    // -------------------------------------------------------------

    private static int integerSqrt(final int v) {
        if (checkValue3 != Checksums.values[3]) {
            return 0;
        }
        if (v < 0) {
            return 65535;
        }
        if (v == 0) {
            return 0;
        }
        int scaled;
        int guess = scaled = v << 2;
        while (true) {
            final int next = (guess + scaled / guess) / 2;
            if (guess <= next) {
                return next >>> 1;
            }
            guess = next;
        }
    }

    /**
     * Scales by 180/3216 in 10-bit fixed point: 3216 gives 180 and 1608 gives 90. angle * 180 <<
     * 10 leaves the int range beyond about ±11650.
     */
    private static int scaleAngle(final int angle) {
        if (checkValue0 != Checksums.values[0]) {
            return 0;
        }
        return (angle * 180 << 10) / 3216 >> 10;
    }

    /**
     * The result lies in min..max-1. max must exceed min; max == min divides by zero.
     */
    private static int randomRange(final int min, final int max) {
        if (checkValue6 != Checksums.values[6]) {
            return 0;
        }
        return min + Math.abs(GameScreen.random.nextInt()) % (max - min);
    }

    public static void sleep(final long millis) {
        if (checkValue5 != Checksums.values[5]) {
            return;
        }
        try {
            // An interrupt ends the sleep early and is dropped.
            Thread.sleep(millis);
            return;
        } catch (final InterruptedException e) {
        }
    }

    private static String recordStoreName(final int record) {
        if (checkValue5 != Checksums.values[5]) {
            return null;
        }
        // Record 3 gives "template.1p_3".
        return new StringBuffer().append(String.valueOf("template.1p")).append("_").append(String.valueOf(record))
                .toString();
    }

    private static void deleteRecordStore(final int record) {
        if (checkValue1 != Checksums.values[1]) {
            return;
        }
        try {
            RecordStore.deleteRecordStore(recordStoreName(record));
        } catch (final Exception e) {
        }
    }

    private static boolean hasRecordStore(final int record) {
        if (checkValue4 != Checksums.values[4]) {
            return false;
        }
        RecordStore rs = null;
        int count = 0;
        try {
            // Opens without creating, so a missing store and an empty store both give false.
            rs = RecordStore.openRecordStore(recordStoreName(record), false);
            count = rs.getNumRecords();
        } catch (final Exception ex1) {
        }
        closeStore(rs);
        if (count != 0) {
            return true;
        }
        return false;
    }

    private static byte[] readRecord(final int record, final int id) {
        if (checkValue1 != Checksums.values[1]) {
            return null;
        }
        RecordStore rs = null;
        byte data[] = null;
        try {
            rs = RecordStore.openRecordStore(recordStoreName(record), false);
            // Returns null when the store or the record is missing.
            data = rs.getRecord(id);
        } catch (final Exception ex) {
        }
        closeStore(rs);
        return data;
    }

    private static boolean writeRecord(final int record, final int id, final byte data[]) {
        if (checkValue1 != Checksums.values[1]) {
            return false;
        }
        RecordStore rs = null;
        boolean ret = false;
        final String name = recordStoreName(record);
        try {
            try {
                // Opens the existing store, else creates it.
                rs = RecordStore.openRecordStore(name, false);
            } catch (final Exception ex) {
                closeStore(null);
                rs = RecordStore.openRecordStore(name, true);
            }
            rs.setRecord(id, data, 0, data.length);
            ret = true;
        } catch (final InvalidRecordIDException ex1) {
            try {
                rs.addRecord(data, 0, data.length);
                ret = true;
            } catch (final Exception ex2) {
            }
        } catch (final Exception ex3) {
        }
        closeStore(rs);
        return ret;
    }

    private static void closeStore(final RecordStore store) {
        if (checkValue6 != Checksums.values[6]) {
            return;
        }
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (final Exception ex) {
        }
    }

    private static String replaceAll(String str, final String a, String b) {
        if (checkValue6 != Checksums.values[6]) {
            return null;
        }
        if (b == null) {
            b = ""; //$NON-NLS-1$
        }
        int index;
        // Each pass searches from the start of the result, so a must be non-empty and b must not
        // contain a, or the loop never ends. A null b removes every a.
        while ((index = str.indexOf(a)) != -1) {
            str = new StringBuffer().append(str.substring(0, index)).append(b).append(str.substring(index + a.length()))
                    .toString();
        }
        return str;
    }

    private static String[] toStringArray(final Vector v) {
        if (checkValue7 != Checksums.values[7]) {
            return null;
        }
        final String[] array = new String[v.size()];
        v.copyInto(array);
        return array;
    }

    private static boolean parseBoolean(final String v) {
        if (checkValue6 != Checksums.values[6]) {
            return false;
        }
        // Only the exact strings "true" or "1" count. "TRUE", null and anything else give false.
        if ("true".equals(v) || "1".equals(v)) { //$NON-NLS-1$, //$NON-NLS-2$
            return true;
        }
        return false;
    }

    // -------------------------------------------------------------
    // ミニクラス
    // タイマー ミニクラス
    // -------------------------------------------------------------

    private static boolean isTimerActive(final int id) {
        if (checkValue4 != Checksums.values[4]) {
            return false;
        }
        return timerActive[id];
    }

    private static void setTimer(final int id, final int duration) {
        if (checkValue7 != Checksums.values[7]) {
            return;
        }
        // A reload of 0 marks a one-shot timer.
        timerReload[id] = 0;
        timerValues[id] = duration;
        timerActive[id] = true;
    }

    private static void setTimerWithReload(final int id, final int initial) {
        if (checkValue6 != Checksums.values[6]) {
            return;
        }
        // Must follow setTimer, which clears the reload.
        setTimer(id, initial);
        timerReload[id] = initial;
    }

    /**
     * Returns true on the tick the count reaches 0 or below. One-shot timers then stop. Repeating
     * ones add the period once, so overshoot carries over: period 10, value 3, dt 5 gives -2, then
     * 8, firing once. A dt longer than the period leaves the value at or below 0, so the timer
     * fires again on the next tick.
     */
    private static boolean tickTimer(final int id, final int dt) {
        if (checkValue7 != Checksums.values[7]) {
            return false;
        }
        boolean fired = false;
        if (timerActive[id]) {
            timerValues[id] -= dt;
            if (timerValues[id] <= 0) {
                if (timerReload[id] > 0) {
                    timerValues[id] += timerReload[id];
                } else {
                    timerActive[id] = false;
                }
                fired = true;
            }
        }
        return fired;
    }

    // -------------------------------------------------------------
    // 処理関数
    // その他
    // -------------------------------------------------------------

    private static void fillScreen(final Graphics g, final int color) {
        if (checkValue2 != Checksums.values[2]) {
            return;
        }
        g.setColor(color);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    private static void setClipScreen(final Graphics g) {
        if (checkValue4 != Checksums.values[4]) {
            return;
        }
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    // -------------------------------------------------------------
    // アプリ
    // 初期化
    // -------------------------------------------------------------

    private static void setSoftkeysReversed(final boolean swapKeys) {
        if (checkValue5 != Checksums.values[5]) {
            return;
        }
        softKeysSwapped = swapKeys;
        // isMuted is always the inverse of swapKeys.
        isMuted = !swapKeys;
        if (softKeysSwapped) {
            okPriority = 2;
            cancelPriority = 1;
        } else {
            okPriority = 1;
            cancelPriority = 2;
        }
        helpPanel = new Sprite(getResourceBytes(33555339));
        okText = "OK".toCharArray(); //$NON-NLS-1$
        new Command("+", Command.SCREEN, okPriority);
        new Command("-", Command.SCREEN, cancelPriority);
    }

    // -------------------------------------------------------------
    // 処理関数
    // 入力
    // -------------------------------------------------------------

    public static void handleKey(final int keyCode, final boolean pressed) {
        if (checkValue1 != Checksums.values[1]) {
            return;
        }
        final int mask = keyToMask(keyCode);
        if (pressed) {
            // Soft keys may arrive as positive or negated codes, so both are matched.
            // softKeysSwapped swaps which soft key yields 0x400000 and which yields 0x200000, the
            // same swap setSoftkeysReversed makes for command priorities.
            if (keyCode == leftSoftKeyCode || keyCode == -leftSoftKeyCode) {
                if (!softKeysSwapped) {
                    pressedKeys |= 0x400000;
                    addHeldKeys(0x400000);
                    addKeyPressed(0x400000);
                } else {
                    pressedKeys |= 0x200000;
                    addHeldKeys(0x200000);
                    addKeyPressed(0x200000);
                }
            } else if (keyCode == rightSoftKeyCode || keyCode == -rightSoftKeyCode || keyCode == backKeyCode) {
                if (softKeysSwapped) {
                    pressedKeys |= 0x400000;
                    addHeldKeys(0x400000);
                    addKeyPressed(0x400000);
                } else {
                    pressedKeys |= 0x200000;
                    addHeldKeys(0x200000);
                    addKeyPressed(0x200000);
                }
            }
            pressedKeys |= mask;
            addHeldKeys(mask);
            addKeyPressed(mask);
        } else {
            // A release records the released bits in releasedKeys but clears every bit of heldKeys, not
            // only this key's.
            releasedKeys |= mask;
            clearHeldKeys();
        }
    }

    /**
     * Digit, '*' and '#' codes are matched before getGameAction is asked, so they never go through
     * the device's game-action mapping.
     */
    private static int keyToMask(final int keyCode) {
        if (checkValue6 != Checksums.values[6]) {
            return 0;
        }
        switch (keyCode) {
            case KEY_CLEAR:
                return 1024;
            case Canvas.KEY_STAR:
                return 512;
            case KEY_0:
                return 1048576;
            case KEY_1:
                return 524288;
            // Several digit masks include a game-action bit: 262400 is 262144 | 256, the UP bit
            // below. '4', '6', '8' and '5' likewise carry the LEFT, RIGHT, DOWN and FIRE bits, so
            // a test on a direction bit matches either key.
            case Canvas.KEY_NUM2:
                return 262400;
            case KEY_3:
                return 131072;
            case KEY_4:
                return 65600;
            case KEY_5:
                return 16810000;
            case KEY_6:
                return 16416;
            case KEY_7:
                return 8192;
            case Canvas.KEY_NUM8:
                return 4224;
            case KEY_9:
                return 2048;
        }
        int gameAction = 0;
        // getGameAction throws for a code the device does not know. gameAction then stays 0 and the key
        // maps to 0.
        try {
            gameAction = GameScreen.canvas.getGameAction(keyCode);
        } catch (final Exception e) {
            // game action
        }
        // Cases are the MIDP game actions UP, LEFT, RIGHT, DOWN, FIRE and GAME_A to GAME_D.
        switch (gameAction) {
            case Canvas.UP:
                return 256;
            case Canvas.LEFT:
                return 64;
            case Canvas.RIGHT:
                return 32;
            case Canvas.DOWN:
                return 128;
            case Canvas.FIRE:
                return 16777232;
            case Canvas.GAME_A:
                return 8;
            case Canvas.GAME_B:
                return 4;
            case Canvas.GAME_C:
                return 2;
            case Canvas.GAME_D:
                return 1;
        }
        return 0;
    }

    private static boolean isKeyPressed(final int key) {
        if (checkValue2 != Checksums.values[2]) {
            return false;
        }
        // All bits of key must be held, so a multi-bit mask such as 262400 needs both of its bits.
        return (keysPressed & key) == key;
    }

    private static void addKeyPressed(final int key) {
        if (checkValue0 != Checksums.values[0]) {
            return;
        }
        keyState |= key;
    }

    private static void addHeldKeys(final int key) {
        if (checkValue5 != Checksums.values[5]) {
            return;
        }
        heldKeys |= key;
    }

    private static void clearHeldKeys() {
        if (checkValue3 != Checksums.values[3]) {
            return;
        }
        heldKeys = 0;
    }

    // -------------------------------------------------------------
    //　ミニクラスイベントリスナー
    // Command
    // -------------------------------------------------------------

    public static void onCommand(final Command c) {
        if (checkValue2 != Checksums.values[2]) {
            return;
        }
        if (c == null) {
            return;
        }
        final int prio = c.getPriority();
        // Commands are told apart only by priority, so okPriority and cancelPriority must differ.
        // setSoftkeysReversed sets them to 1 and 2.
        if (prio == okPriority) {
            pressedKeys |= 0x400000;
            addHeldKeys(0x400000);
            addKeyPressed(0x400000);
        } else if (prio == cancelPriority) {
            pressedKeys |= 0x200000;
            addHeldKeys(2097152);
            addKeyPressed(2097152);
            if (canContinue) {
                currentPhase = 6;
            }
        }
    }

    private static void updateArrows(final int flags) {
        if (checkValue7 != Checksums.values[7]) {
            return;
        }
        // Bit 1 or bit 4 alone gives frame 0; both or neither give -1, which hides the arrow. Bits
        // 2 and 8 give frames 1 and 2 the same way. flags 3 gives 0 and 1; flags 5 gives -1 and
        // -1.
        switch (flags & 5) {
            case 1:
                leftArrowIndex = 0;
                break;
            case 4:
                leftArrowIndex = 0;
                break;
            default:
                leftArrowIndex = -1;
                break;
        }
        switch (flags & 0xa) {
            case 2:
                rightArrowIndex = 1;
                break;
            case 8:
                rightArrowIndex = 2;
                break;
            default:
                rightArrowIndex = -1;
                break;
        }
    }

    private static void paintArrows(final Graphics g) {
        if (checkValue5 != Checksums.values[5]) {
            return;
        }
        // Arrows are drawn only when gameState is strictly between 3 and 100.
        if (gameState > HELP_MIN_MENU_STATE && gameState < HELP_MAX_MENU_STATE) {
            setClipScreen(g);
            // helpPanel is a strip of three equal frames. Clipping to one frame's width and
            // shifting by -arrowW * index shows only that frame.
            final int arrowW = helpPanel.getWidth() / 3;
            final int arrowH = helpPanel.getHeight();
            // With softKeysSwapped set, the two indexes trade sides, matching the soft-key swap in
            // handleKey.
            int left = softKeysSwapped ? rightArrowIndex : leftArrowIndex;
            if (left != -1) {
                g.setClip(0, screenHeight - arrowH - MENU_FRAME_Y, arrowW,
                        arrowH + MENU_FRAME_Y);
                helpPanel.draw(g, -arrowW * left, screenHeight - MENU_FRAME_Y, Graphics.BOTTOM | Graphics.LEFT);
            }
            int right = softKeysSwapped ? leftArrowIndex : rightArrowIndex;
            if (right != -1) {
                g.setClip(screenWidth - arrowW, screenHeight - arrowH - MENU_FRAME_Y, arrowW, arrowH + MENU_FRAME_Y);
                // Places frame right at the screen edge: with arrowW 16, right 1 and width 240, x
                // is 208, so frame 1 covers 224..240.
                helpPanel.draw(g, screenWidth - arrowW * (right + 1), screenHeight - MENU_FRAME_Y, Graphics.BOTTOM | Graphics.LEFT);
            }
            // Restores the full-screen clip for later drawing.
            setClipScreen(g);
        }
    }

    private static void refresh() {
        if (checkValue3 != Checksums.values[3]) {
            return;
        }
        resetCamera();
        resetTables();
        SpriteCell.resetAll();
    }

    private static void loadLevel(final int groupIndex) {
        if (checkValue6 != Checksums.values[6]) {
            return;
        }
        levelIndex = groupIndex;
        refresh();
        // cheatsEnabled overrides the size to 18. Otherwise demo mode with cursorY3 > 0 gives
        // cursorY3 + 1. Indexes at or past the size only make sure a key-0 cell exists. With
        // neither mode, every index takes the key-1 path.
        if ((isDemoEnabled() && cursorY3 > 0) || cheatsEnabled) {
            int gridSize = 0;
            if (isDemoEnabled() && cursorY3 > 0) {
                gridSize = cursorY3 + 1;
            }
            if (cheatsEnabled) {
                gridSize = 18;
            }
            if (groupIndex >= gridSize) {
                if (findGroupByType(0) == -1) {
                    getSlot(SpriteCell.obtain(0, 0, 0));
                }
                return;
            }
        }
        int slot = findGroupByType(1);
        if (slot == -1) {
            slot = getSlot(SpriteCell.obtain(1, 0, 0));
        }
        // Writes 278, then 239 + groupIndex, into the same key-1 slot, in that order.
        SpriteCell.sendEvent(slot, 278);
        SpriteCell.sendEvent(slot, 239 + groupIndex);
    }

    // -------------------------------------------------------------
    // 処理関数
    // フェーズ
    // -------------------------------------------------------------

    private static void ensureLoaded() {
        if (checkValue0 != Checksums.values[0]) {
            return;
        }
        // Skipped once phase is past 5 or while threads[5] is set, so only one loader runs.
        if (phase > 5 || threads[5] != null) {
            return;
        }
        isLoadingAll = true;
        setStopped(true);
        startThread(5, null);
    }

    public static void runPhase() {
        if (checkValue2 != Checksums.values[2]) {
            return;
        }
        // Each call runs one loading stage and then advances phase by one. Other phase values only
        // run gc and advance.
        switch (phase) {
            case 1:
                // Stage 1 and stage 2 loads are skipped while isRestarting is set, or when the
                // value already matches.
                if (!isRestarting && pendingSpritesId != residentSpriteSet) {
                    loadSprites(pendingSpritesId);
                }
                break;
            case 2:
                if (!isRestarting && pendingMapId != residentMapId) {
                    loadMap(pendingMapId);
                }
                break;
            case 3:
                initViewport(screenWidth, screenHeight - MENU_FRAME_Y, mapLayerCount);
                break;
            case 4:
                loadEntities(pendingEntitiesId);
                break;
            case 5:
                // isRestarting is cleared only here, at the last stage.
                closeStream();
                isLoadingAll = false;
                isRestarting = false;
                break;
        }
        System.gc();
        ++phase;
        setStopped(false);
        // isLoadingAll is cleared after every stage, not only the last.
        isLoadingAll = false;
    }

    private static void restartLevel() {
        if (checkValue5 != Checksums.values[5]) {
            return;
        }
        // Set before refresh, so runPhase skips the stage 1 and 2 loads until stage 5 clears it.
        isRestarting = true;
        refresh();
        loadLevel(levelIndex);
    }
	public static int mapTileWidth;
	public static int mapTileHeight;
	public static int scanRunIndex;
	public static short tileRuns[][];
	public static byte tileData[];
	public static byte tileTopIds[];
	public static Sprite tileSprites[];
	public static boolean menuActive;
	public static char menuTitleChars[];
	public static DataInputStream dataInput;
	public static Hashtable cache;
	public static short imageAggregateSizes[], spriteImageIds[];
	public static Sprite spritePool[];
	public static short tileSpriteIds[];
	public static short cellWidths[];
	public static short tileRemapKeys[][];
	public static Sprite markerSprite, arrowButtons[];
	public static int musicIds[];

	private static void loadEntities(int index)
	{
		if(checkValue0 != Checksums.values[0]) return;
		DataInputStream stream = openResourceStream(50332204 + index);
		try
		{
			int count = stream.readShort();
			SpriteCell[] cells = new SpriteCell[count];
			int[] xs = new int[count];
			int[] ys = new int[count];
			for(index = 0; index < count; index++)
				try
				{
					short id = stream.readShort();
					// the top bit of the id marks a flipped entity
					boolean flipped = (id & 32768) != 0;
					id &= 32767;
					int x = stream.readUnsignedShort();
					int y = stream.readUnsignedShort();
					// Stored coordinates use 24 units per tile and are converted to 1024 per tile.
					// For example, 48 becomes 2048, which is two tiles.
					xs[index] = (x << 10) / 24;
					ys[index] = (y << 10) / 24;
					cells[index] = SpriteCell.obtain(id, xs[index], ys[index]);
					cells[index].flipped = flipped;
				}
				catch(Exception exception)
				{
					System.out.println((new StringBuffer()).append("Exception in LevelManager.LoadEntities(): ").append(index).toString());
				}

			// A read that failed in the first pass leaves a null cell. This pass then throws for
			// that entity, logs it and goes on to the next one.
			for(index = 0; index < count; index++)
				try
				{
					getSlot(cells[index]);
					cells[index].updateComponents(0);
					// Entities that have value 6 are snapped onto ground found within one tile
					// below them.
					if(cells[index].findValue(6) != -1 && probeVertical(xs[index], ys[index], 1, 1, ys[index] + 1024))
					{
						cells[index].posY = getHitY();
					}
					cells[index].logicEnabled = false;
					cells[index].drawingEnabled = false;
				}
				catch(Exception exception)
				{
					System.out.println("Exception in LoadEntities()");
				}

		}
		catch(Exception exception)
		{
			System.out.println("LevelManager.loadEntities() : EXCEPTION");
			exception.printStackTrace();
		}
		// The stream is closed even after an exception.
		closeStream();
	}

	private static void queueLevelLoad(int entityList, int mapIndex, int spriteSet, int height)
	{
		if(checkValue5 != Checksums.values[5])
		{
			return;
		}
		pendingEntitiesId = entityList;
		pendingMapId = mapIndex;
		pendingSpritesId = spriteSet;
		shakeX = height;
		phase = 0;
	}

	private static int getRemainingSteps()
	{
		if(checkValue4 != Checksums.values[4])
		{
			return 0;
		}
		// phase 0 gives 6 and phase 5 gives 1; anything above 5 gives 0.
		if(phase > 5)
			return 0;
		else
			return (5 - phase) + 1;
	}

	private static int toScaled(int pixels)
	{
		if(checkValue5 != Checksums.values[5])
		{
			return 0;
		}
		// Converts pixels to fixed point. With tileScale 24, 48 becomes 2048.
		return (pixels << 10) / tileScale;
	}

	private static int getTileScale()
	{
		if(checkValue6 != Checksums.values[6])
		{
			return 0;
		}
		return tileScale;
	}

	private static int getScaledMapWidth()
	{
		if(checkValue2 != Checksums.values[2])
		{
			return 0;
		}
		return toScaled(mapPixelWidth);
	}

	private static int getScaledMapHeight()
	{
		if(checkValue4 != Checksums.values[4])
		{
			return 0;
		}
		return toScaled(mapPixelHeight);
	}

	private static int getHitX()
	{
		if(checkValue5 != Checksums.values[5])
		{
			return 0;
		}
		return sweepHitX;
	}

	private static int getHitY()
	{
		if(checkValue7 != Checksums.values[7])
		{
			return 0;
		}
		return sweepHitY;
	}

	private static int toScaledX(int x)
	{
		if(checkValue7 != Checksums.values[7])
		{
			return 0;
		}
		// Scales by the screen width over 240. With a 480-wide screen and tileScale 24, x is
		// doubled.
		return (x * 24 * getScreenWidth()) / (tileScale * 240);
	}

	private static int toScaledY(int y)
	{
		if(checkValue1 != Checksums.values[1])
		{
			return 0;
		}
		return (y * 24 * getScreenHeight()) / (tileScale * 320);
	}

	private static void loadMap(int index)
	{
		if(checkValue3 != Checksums.values[3])
		{
			return;
		}
		try
		{
			int mapIds[] = loadKeyset(621478783);
			index = mapIds[index];
			DataInputStream stream = openResourceStream(index);
			// The header gives the layer count, one ignored byte, and the map width and height in
			// tiles. Pixel sizes are those counts times tileScale.
			mapLayerCount = stream.readByte();
			stream.readUnsignedByte();
			mapTileWidth = stream.readUnsignedShort();
			mapTileHeight = stream.readUnsignedShort();
			mapPixelWidth = mapTileWidth * tileScale;
			mapPixelHeight = mapTileHeight * tileScale;
			int count = stream.readUnsignedShort();
			// These three parallel arrays are indexed by tile type: collision flags, the top
			// sprite and the overlay sprite.
			tileData = new byte[count];
			tileTopIds = new byte[count];
			mapData = new byte[count];
			for(int type = 0; type < count; type++)
			{
				tileData[type] = stream.readByte();
				tileTopIds[type] = stream.readByte();
				mapData[type] = stream.readByte();
			}

			tileRuns = new short[mapLayerCount][];
			tileRunData = new byte[mapLayerCount][];
			for(int layerIndex = 0; layerIndex < mapLayerCount; layerIndex++)
			{
				// each run is (first cell, cell count, offset into the run data)
				short runs[] = new short[stream.readShort() * 3];
				byte runData[] = new byte[stream.readShort()];
				int dataPos = 0;
				for(int run = 0; run < runs.length; run += 3)
				{
					runs[run] = stream.readShort();
					runs[run + 1] = stream.readShort();
					runs[run + 2] = (short) dataPos;
					stream.readFully(runData, dataPos, runs[run + 1]);
					dataPos += runs[run + 1];
				}

				tileRuns[layerIndex] = runs;
				tileRunData[layerIndex] = runData;
			}

		}
		catch(Exception e)
		{
			logDebug("MapManager.loadMap() : EXCEPTION", true);
			System.out.println("MapManager.loadMap() : EXCEPTION");
			e.printStackTrace();
		}
		closeStream();
		// This records the translated resource id, not the argument. It is set even when loading
		// failed.
		residentMapId = index;
	}

	private static void loadSprites(int spriteSet)
	{
		if(checkValue5 != Checksums.values[5])
		{
			return;
		}
		cacheDisabled = true;
		int spriteIds[] = loadKeyset(621478476 + spriteSet);
		tileSprites = new Sprite[spriteIds.length];
		for(int i = 0; i < spriteIds.length; i++)
		{
			tileSprites[i] = new Sprite();
			byte data[] = getResource(spriteIds[i]);
			// Frames 0 and 2 are loaded to match the two frame ids that drawTiles passes.
			tileSprites[i].loadFrame(data, 0);
			tileSprites[i].loadFrame(data, 2);
		}

		cacheDisabled = false;
		// Records which sprite set is loaded; unloadSprites sets it back to -1.
		residentSpriteSet = spriteSet;
	}

	/**
	 * Draws one layer's tiles over a rectangle of cellCountX by cellCountY cells, starting at map
	 * cell (cellX, cellY) and screen point (screenX, screenY). The layer is stored as runs of consecutive cell
	 * indices, so the runs must be in ascending order: this walk only moves forward through them.
	 * Cells that fall before the current run or between runs are skipped without drawing.
	 */
	private static void drawTiles(Graphics g, int layerIndex, int screenX, int screenY, int cellX, int cellY, int cellCountX, int cellCountY)
	{
		if(checkValue2 != Checksums.values[2])
		{
			return;
		}
		short runs[] = tileRuns[layerIndex];
		byte runData[] = tileRunData[layerIndex];
		if(runs.length <= 0 || runData.length <= 0)
		{
			return;
		}
		short cellStartIndex = runs[0];
		int cellEndIndex = (cellStartIndex + runs[1]) - 1;
		int activeCell = cellY * mapTileWidth + cellX;
		int currentCellX = screenX;
		int currentCellY = screenY;
		int columnsRemaining = cellCountX;
		int rowsRemaining = cellCountY;
		int runPos = 0;
		for(;;)
		{
			if(activeCell <= cellEndIndex && columnsRemaining > 0)
			{
				if(activeCell >= cellStartIndex)
				{
					int tileType = runData[activeCell - cellStartIndex + runs[runPos + 2]] & 0xff;
					int frameId = 0;
					// The high bit of a stored byte selects sprite frame 2 and is cleared before
					// the value is used as a tile type.
					if(tileType >= 128)
					{
						tileType -= 128;
						frameId = 2;
					}
					int topId;
					// Sprite ids are stored plus one, so 0 means that layer draws nothing for this
					// tile type.
					if((topId = tileTopIds[tileType] - 1) >= 0)
						tileSprites[topId].draw(g, currentCellX, currentCellY, 0, frameId);
					int overlayId;
					if((overlayId = mapData[tileType] - 1) >= 0)
						tileSprites[overlayId].draw(g, currentCellX, currentCellY, 0, frameId);
				}
				currentCellX += tileScale;
				activeCell++;
				columnsRemaining--;
				continue;
			}
			if(columnsRemaining <= 0)
			{
				rowsRemaining--;
				if(rowsRemaining <= 0)
				{
					return;
				}
				currentCellX = screenX;
				currentCellY += tileScale;
				// After a finished row, activeCell is cellCountX past its start, so adding
				// mapTileWidth - cellCountX lands on the same column one row down. For example,
				// with a width of 40 and 10 columns, 10 + 30 = 40.
				activeCell += mapTileWidth - cellCountX;
				columnsRemaining = cellCountX;
			}
			// When the cell is past the current run, only the run advances; the next turn of the
			// loop retries the same cell against the new run.
			if(activeCell > cellEndIndex)
			{
				runPos += 3;
				if(runPos >= runs.length)
				{
					return;
				}
				cellStartIndex = runs[runPos];
				cellEndIndex = (cellStartIndex + runs[runPos + 1]) - 1;
			}
		}

	}

	private static boolean checkPath(int x, int y, int width, int height, int targetX, int targetY)
	{
		if(checkValue2 != Checksums.values[2])
		{
			return false;
		}
		return sweepHit(getTopLayer(), 0, x, y, width, height, targetX, targetY);
	}

	// Positions are fixed point with 1024 units per tile.
	private static boolean sweepHit(int layer, int runIndex, int x, int y, int width, int height, int targetX, int targetY)
	{
		if(checkValue7 != Checksums.values[7])
		{
			return false;
		}
		// When moving down, the start is raised one tile before both sweeps.
		if(targetY > y)
			y -= 1024;
		if(layer == -1)
			return false;
		// These defaults are what getHitX and getHitY return if neither sweep hits. The horizontal
		// sweep runs first, and its result decides which x the vertical sweep starts from.
		sweepHitX = x;
		sweepHitY = y - 1024;
		boolean horizontalCollision;
		boolean verticalCollision = sweepVertical(layer, runIndex, (horizontalCollision = sweepHorizontal(layer, runIndex, x, y, width, height, targetX)) ? sweepHitX : targetX, y, width, height, targetY);
		if(horizontalCollision || verticalCollision)
			return true;
		else
			return false;
	}

	private static boolean probeHorizontal(int x, int y, int width, int height, int targetX)
	{
		if(checkValue0 != Checksums.values[0])
		{
			return false;
		}
		return sweepHorizontal(getTopLayer(), 0, x, y, width, height, targetX);
	}

	private static boolean sweepHorizontal(int layer, int runIndex, int x, int y, int width, int height, int targetX)
	{
		if(checkValue6 != Checksums.values[6])
		{
			return false;
		}
		if(layer == -1)
			return false;
		// The box is centred on x with y at its bottom. The scan starts at the first column past
		// the leading edge and stops before the column just past the target's leading edge.
		int left = x - (width >> 1);
		int top = y - height;
		int targetLeft = targetX - (width >> 1);
		int topRow = top >> 10;
		int bottomRow = (top + height) >> 10;
		int step;
		int column;
		int endColumn;
		int flags;
		int offset;
		if(targetLeft < left)
		{
			step = -1;
			column = (left >> 10) - 1;
			endColumn = (targetLeft >> 10) - 1;
			flags = 10;
			offset = (width >> 1) + 1024;
		} else
		{
			step = 1;
			column = ((left + width) >> 10) + 1;
			endColumn = ((targetLeft + width) >> 10) + 1;
			flags = 5;
			offset = -((width >> 1) + 1024 / tileScale);
		}
		for(; step > 0 && column < endColumn || step < 0 && column > endColumn; column += step)
		{
			if(scanTiles(layer, runIndex, column, topRow, column, bottomRow, flags))
			{
				// This turns the hit column into the fixed-point x that places the box just beside
				// that column. Moving left with a width of 512 and a hit in column 5: 5120 + 256 +
				// 1024 = 6400, which puts the left edge at 6144, the right side of column 5.
				// Moving right leaves a gap of 1024 / tileScale, which is 42 when tileScale is 24.
				sweepHitX = (sweepHitX << 10) + offset;
				return true;
			}
		}
		return false;
	}

	private static boolean probeVertical(int x, int y, int width, int height, int targetY)
	{
		if(checkValue5 != Checksums.values[5])
		{
			return false;
		}
		return sweepVertical(getTopLayer(), 0, x, y, width, height, targetY);
	}

	private static boolean sweepVertical(int layer, int runIndex, int x, int y, int width, int height, int targetY)
	{
		if(checkValue3 != Checksums.values[3])
		{
			return false;
		}
		if(layer == -1)
			return false;
		int left = x - (width >> 1);
		int top = y - height;
		int targetTop = targetY - height;
		int leftColumn = left >> 10;
		int rightColumn = (left + width) >> 10;
		int step;
		int row;
		int endRow;
		int flags;
		int offset;
		if(targetTop < top)
		{
			step = -1;
			row = (top >> 10) - 1;
			endRow = (targetTop >> 10) - 1;
			flags = 12;
			offset = height + 1024;
		} else
		{
			step = 1;
			row = ((top + height) >> 10) + 1;
			endRow = ((targetTop + height) >> 10) + 1;
			flags = 3;
			offset = -(1024 / tileScale);
		}
		for(; step > 0 && row < endRow || step < 0 && row > endRow; row += step)
		{
			if(scanTiles(layer, runIndex, leftColumn, row, rightColumn, row, flags))
			{
				// Moving up, the box top is placed at the bottom of the hit row. Moving down, the
				// box bottom is placed 1024 / tileScale above the top of the hit row. The box keeps
				// the x that it was swept at.
				sweepHitY = (sweepHitY << 10) + offset;
				sweepHitX = x;
				// tiles with this flag are half a tile lower
				if((cameraX & 32) != 0)
					sweepHitY += 512;
				return true;
			}
		}
		return false;
	}

	// Looks for a tile whose flags contain all of the given flags in the cell rectangle.
	private static boolean scanTiles(int layerIndex, int runIndex, int startColumn, int startRow, int endColumn, int endRow, int flags)
	{
		if(checkValue7 != Checksums.values[7])
		{
			return false;
		}
		int cellX = startColumn;
		int cellY = startRow;
		int cell = cellY * mapTileWidth + cellX;
		int columnCount = endColumn - cellX + 1;
		if(layerIndex < 0)
		{
			return false;
		}
		short runs[] = tileRuns[layerIndex];
		byte runData[] = tileRunData[layerIndex];
		scanRunIndex = runIndex;
		short runStart = runs[scanRunIndex + 0];
		int runEnd = (runs[scanRunIndex + 0] + runs[scanRunIndex + 1]) - 1;
		do
		{
			if(cellY > endRow)
			{
				break;
			}
			do
			{
				if(cellX > endColumn)
				{
					break;
				}
matchCell:
				{
					if(cell >= runStart && cell <= runEnd)
					{
						// The high bit is the frame-2 marker used in drawTiles, not part of the
						// type.
						int tileType = runData[(cell - runStart) + runs[scanRunIndex + 2]] & 127;
						if((tileData[tileType] & flags) != flags)
							break matchCell;
						sweepHitX = cellX;
						sweepHitY = cellY;
						cameraX = tileData[tileType];
						return true;
					}
					if(cell > runEnd && scanRunIndex < runs.length - 3)
					{
						scanRunIndex += 3;
						runStart = runs[scanRunIndex + 0];
						runEnd = (runs[scanRunIndex + 0] + runs[scanRunIndex + 1]) - 1;
						if(cell >= runStart)
							continue;
					} else if(cell < runStart && scanRunIndex > 0)
					{
						scanRunIndex -= 3;
						runStart = runs[scanRunIndex + 0];
						runEnd = (runs[scanRunIndex + 0] + runs[scanRunIndex + 1]) - 1;
						if(cell <= runEnd)
							continue;
					}
				}
				cellX++;
				cell++;
			} while(true);
			cellX -= columnCount;
			cellY++;
			cell += mapTileWidth - columnCount;
		} while(true);
		return false;
	}

	private static void unloadMap()
	{
		if(checkValue5 != Checksums.values[5])
		{
			return;
		}
		tileRuns = null;
		tileRunData = null;
		tileData = null;
		tileTopIds = null;
		mapData = null;
		residentMapId = -1;
		System.gc();
	}

	private static void unloadSprites()
	{
		if(checkValue7 != Checksums.values[7])
		{
			return;
		}
		tileSprites = null;
		residentSpriteSet = -1;
		System.gc();
	}

	private static int playTrack(int index)
	{
		if(checkValue3 != Checksums.values[3])
		{
			return 0;
		}
		return startTrack(index);
	}

	private static int playTrackAlt(int index)
	{
		if(checkValue3 != Checksums.values[3])
		{
			return 0;
		}
		return startTrack(index);
	}

	private static int startTrack(int index)
	{
		if(checkValue2 != Checksums.values[2])
		{
			return 0;
		}
		// Only indices below 10 select an entry; any other index returns -1 and changes nothing.
		if(index < 10)
		{
			playMusic(musicIds[index], false);
			levelLoaded = true;
			return 0;
		} else
		{
			return -1;
		}
	}

	private static int getZero(int unused)
	{
		if(checkValue0 != Checksums.values[0])
		{
			return 0;
		}
		return 0;
	}

	private static boolean isTrackPlaying()
	{
		if(checkValue4 != Checksums.values[4])
		{
			return false;
		}
		return levelLoaded;
	}

	private static boolean isFeatureDisabled()
	{
		if(checkValue4 != Checksums.values[4])
		{
			return false;
		}
		return false;
	}

	private static void stopTrack()
	{
		if(checkValue7 != Checksums.values[7])
		{
			return;
		}
		stopMusic();
		levelLoaded = false;
	}

	private static void stopTrackAlt()
	{
		if(checkValue3 != Checksums.values[3])
		{
			return;
		}
		stopMusic();
		levelLoaded = false;
	}

	private static void setMenu(String items[], String title)
	{
		if(checkValue7 != Checksums.values[7])
		{
			return;
		}
		// This flag enables input in updateMenu, and getMenuItem clears it.
		menuActive = true;
		menuItems = items;
		menuIndex = 0;
		// A null or empty title shows no title line; any other title is shown framed as "- title
		// -".
		if(title == null || title.equals(""))
			menuTitleChars = null;
		else
		{
			title = (new StringBuffer()).append("- ").append(title).append(" -").toString();
			menuTitleChars = title.toCharArray();
		}
		menuVisibleCount = computeVisibleCount(title, menuItems, markerSprite != null);
	}

	private static void setMenuWithSelect(String items[], String title, boolean selectSecond)
	{
		if(checkValue5 != Checksums.values[5])
		{
			return;
		}
		setMenu(items, title);
		if(selectSecond)
		{
			setMenuIndex(1);
			return;
		}
		else
		{
		return;
		}
	}

	private static String getMenuItem()
	{
		if(checkValue7 != Checksums.values[7])
		{
			return null;
		}
		menuActive = false;
		return menuItems[menuIndex];
	}

	private static void setMenuIndex(int newIndex)
	{
		if(checkValue2 != Checksums.values[2])
		{
			return;
		}
		// Wraps around, so -1 becomes the last item. This needs a non-empty item list (the modulo
		// would divide by zero otherwise) and newIndex no lower than -length.
		menuIndex = (newIndex + menuItems.length) % menuItems.length;
	}

	private static void updateMenu()
	{
		if(checkValue5 != Checksums.values[5])
		{
			return;
		}
		// This counter cycles through 0 to 30 on every call, even while the menu is inactive.
		fillCount++;
		if(fillCount > 30)
			fillCount = 0;
		if(!menuActive)
			return;
		boolean upPressed = isKeyPressed(256);
		boolean downPressed = isKeyPressed(128);
		boolean leftPressed = isKeyPressed(64);
		boolean rightPressed = isKeyPressed(32);
		switch(gameState)
		{
		// In these states the selection does not wrap. firstVisibleItem is the first visible row and is
		// kept between 0 and the item count minus the visible count.
		case 28:
		case 29:
			if(upPressed && menuIndex > 0)
			{
				setMenuIndex(menuIndex - 1);
				if(firstVisibleItem > 0)
				{
					firstVisibleItem--;
					return;
				}
			} else
			if(downPressed && menuIndex < menuItems.length - 1)
			{
				setMenuIndex(menuIndex + 1);
				if(firstVisibleItem < menuItems.length - menuVisibleCount)
				{
					firstVisibleItem++;
					return;
				}
			}
			break;

		case 40:
			if(leftPressed)
			{
				selectedLevel--;
				// selectedLevel cycles through 0 to unlockedLevel inclusive.
				if(selectedLevel < 0)
					selectedLevel = unlockedLevel;
			} else
			if(rightPressed)
			{
				selectedLevel++;
				if(selectedLevel > unlockedLevel)
					selectedLevel = 0;
			}
			if(leftPressed || rightPressed)
			{
				int arrowWidth = 0;
				if(arrowButtons != null)
					arrowWidth = arrowButtons[0].getWidth();
				else
				if(buttonSprite != null)
					arrowWidth = buttonSprite.getWidth();
				// The text is re-wrapped to the screen width minus room for two arrows.
				String[] lines = wrapToLines(getMenuText(570360204 + selectedLevel), screenWidth - (arrowWidth << 1));
				setTextPage(lines, getMenuText(570360763));
			}
			break;

		default:
			if(upPressed)
			{
				setMenuIndex(menuIndex - 1);
				// Wrapping from the first item to the last scrolls to the bottom.
				if(menuIndex >= menuItems.length - 1)
					firstVisibleItem = menuItems.length - menuVisibleCount;
				else
				if(firstVisibleItem > 0)
					firstVisibleItem--;
			} else
			if(downPressed)
			{
				setMenuIndex(menuIndex + 1);
				if(menuIndex > 0)
				{
					if(firstVisibleItem < menuItems.length - menuVisibleCount)
						firstVisibleItem++;
				} else
				{
					// Wrapping from the last item back to the first scrolls to the top.
					firstVisibleItem = 0;
				}
			}
			break;
		}
	}

    private static long storedTime;

    private static long storedTime2;

    public static boolean optionFlag;

    public static int previousKeyBits;

    public static int stateValue;

    public static int stateValue2;

    public static boolean dirtyFlag;

    public static Sprite[] fontSprites;

    public static long elapsedMillis;

    public static boolean isLoaded2;

    public static int currentAggregateId;

    public static int aggrStreamOffset;

    public static int[] aggrOffsets;

    public static String[] resourceTypes;

    public static boolean directLoad;

    public static int aggregateIndex;

    public static boolean isDebugEnabled;

    public static byte[][] unusedImageData;

    public static Sprite[] images;

    public static short[] cellsTotalWidth;

    public static int labels3;

    public static boolean invincible;

    private static void paintMenu(Graphics g) {
        if (checkValue6 != Checksums.values[6]) {
            return;
        }
        if (!menuActive) {
            return;
        }
        fillScreen(g, 0x0000);
        int y = 0, middleX = screenWidth >> 1;
        if (highlightSprite != null) {
            highlightSprite.draw(g, screenWidth >> 1, 20, Graphics.HCENTER | Graphics.TOP);
            y = 20 + (highlightSprite.getHeight() + (getFontHeight() >> 1));
        } else {
            // With no highlight sprite the block is roughly centred, moving up by font height plus
            // 4 for every item, not only the visible ones.
            y = (screenHeight >> 1) - (getFontHeight() + 4) * menuItems.length;
        }
        if (menuTitleChars != null) {
            drawChars(g, menuTitleChars, middleX, y - 2, Graphics.HCENTER | Graphics.TOP);
            if (screenHeight < 221) {
                y += getFontHeight() + 4;
            } else {
                y += getFontHeight() << 1;
            }
        }
        switch (gameState) {
        case 28:
        case 29:
            // The up indicator shows only when items are scrolled off the top, and the down one
            // only when more remain below. animFrame % 2 makes each bob by one pixel.
            if (buttonSprite != null && menuItems.length > 1 && firstVisibleItem > 0) {
                buttonSprite.draw(g, screenWidth >> 1, y - buttonSprite.getHeight() - 2 - animFrame % 2, Graphics.HCENTER | Graphics.TOP, 3);
            }

            // Only the window firstVisibleItem .. firstVisibleItem + menuVisibleCount - 1 is drawn.
            // menuVisibleCount must not exceed menuItems.length - firstVisibleItem.
            for (int i = firstVisibleItem; i < firstVisibleItem + menuVisibleCount; i++) {
                drawString(g, menuItems[i], middleX, y, Graphics.HCENTER | Graphics.TOP);
                y += getFontHeight();
            }
            if (buttonSprite != null && menuItems.length > 1 && firstVisibleItem < menuItems.length - menuVisibleCount) {
                buttonSprite.draw(g, screenWidth >> 1, y + 2 + animFrame % 2, Graphics.HCENTER | Graphics.TOP);
            }
            break;
        case 40:
            if (screenHeight > 220) {
                y += getFontHeight();
            } else if (screenHeight < 160) {
                y += getFontHeight() >> 1;
            } else {
                y += getFontHeight() + 4;
            }
            if (arrowButtons != null) {
                paintIcon(g, arrowButtons[0].getWidth() >> 1, y, true);
                paintIcon(g, screenWidth - arrowButtons[0].getWidth() - (arrowButtons[0].getWidth() >> 1), y, false);
            } else if (buttonSprite != null) {
                buttonSprite.draw(g, buttonSprite.getWidth(), y, Graphics.TOP | Graphics.LEFT, 5);
                buttonSprite.draw(g, screenWidth - (buttonSprite.getWidth() << 1), y, Graphics.TOP | Graphics.LEFT, 6);
            }

            // This layout draws every item and ignores the visible window.
            for (int i = 0; i < menuItems.length; i++) {
                drawString(g, menuItems[i], middleX, y, Graphics.HCENTER | Graphics.TOP);
                y += getFontHeight();
            }
            break;
        default:
            if (buttonSprite != null && menuItems.length > 1) {
                buttonSprite.draw(g, screenWidth >> 1, y - buttonSprite.getHeight() - 2 - animFrame % 2, Graphics.HCENTER | Graphics.TOP, 3);
            }
            if (markerSprite != null) {
                for (int i = firstVisibleItem; i < firstVisibleItem + menuVisibleCount; i++) {
                    if (i == menuIndex) {
                        paintBadge(g, markerSprite.getWidth(), y);
                    }

                    currentItemText = menuItems[i];
                    if (upsellEnabled && gameState == 22 && fillCount > 23 && currentItemText == getMenuText(0)) {
                        currentItemText = " ";
                    }

                    drawString(g, currentItemText, middleX, y, Graphics.HCENTER | Graphics.TOP);
                    // The 4-pixel gap goes only between items, so the bottom indicator sits just
                    // under the last row.
                    if (i < firstVisibleItem + menuVisibleCount - 1) {
                        y += getFontHeight() + 4;
                    } else {
                        y += getFontHeight();
                    }
                }
            } else {
                for (int i = firstVisibleItem; i < firstVisibleItem + menuVisibleCount; i++) {
                    if (i == menuIndex) {
                        g.setColor(0x076E8C);
                        g.fillRect(0, y, screenWidth, getFontHeight());
                    }
                    drawString(g, menuItems[i], middleX, y, Graphics.HCENTER | Graphics.TOP);
                    y += getFontHeight();
                }
            }

            if (buttonSprite != null && menuItems.length > 1) {
                buttonSprite.draw(g, screenWidth >> 1, y + 2 + animFrame % 2, Graphics.HCENTER | Graphics.TOP);
            }
            break;
        }
    }

    private static void setTextPage(String[] lines, String title) {
        if (checkValue0 != Checksums.values[0]) {
            return;
        }
        menuActive = true;
        menuItems = lines;
        menuIndex = 0;
        if (title != null) {
            // The title gets its "- " decoration before counting, and only whether it is null
            // affects the count.
            title = "- " + title + " -";
            menuTitleChars = title.toCharArray();
        } else {
            menuTitleChars = null;
        }
        menuVisibleCount = computeVisibleCount(title, menuItems, false);
    }

    /**
     * Fonts, sprites and title decide how much height is left; that height is divided by the row
     * pitch. For example, a screen height of 208, font 16, no highlight, a title and a 10-pixel
     * button give y = 20 + 20 + 24 = 64, so (208 - 64) / 16 = 9 rows. This also resets scrolling
     * to the top, and the result never exceeds the item count.
     */
    private static int computeVisibleCount(String title, String[] items, boolean spacedRows) {
        if (checkValue5 != Checksums.values[5]) {
            return 0;
        }
        int y = 20;
        if (highlightSprite != null) {
            y = 20 + (highlightSprite.getHeight() + (getFontHeight() >> 1));
        }
        if (title != null) {
            if (screenHeight < 150) {
                y += getFontHeight() + (getFontHeight() >> 1);
            } else if (screenHeight < 221) {
                y += getFontHeight() + 4;
            } else {
                y += getFontHeight() << 1;
            }
        }
        if (buttonSprite != null) {
            y += (buttonSprite.getHeight() << 1) + 4;
        }
        y += 0;
        int count = 0;
        if (!spacedRows) {
            count = (screenHeight - y) / getFontHeight();
        } else {
            count = (screenHeight - y) / (getFontHeight() + 4);
        }
        firstVisibleItem = 0;
        if (count > items.length) {
            count = items.length;
        }
        return count;
    }

    private static String[] wrapToLines(String s, int maxWidth) {
        if (checkValue1 != Checksums.values[1]) {
            return null;
        }
        Vector lines = new Vector();
        int lineStart = 0;
        int pos = 0;
        int size = s.length();
        String line = null;
        // The outer loop emits one line per pass. The inner loop extends the line break by break
        // until it is too wide, reaches a newline, or runs out of text.
        do {
            pos = lineStart;
            int newLine = s.indexOf('\n', pos);
            do {
                int previousPos = pos;
                String previousLine = line;
                pos = findWrapBreak(s, pos);
                if ((newLine > -1 && newLine < pos)) {
                    pos = newLine;
                }
                line = s.substring(lineStart, pos).trim();
                if (textWidth(line) > maxWidth) {
                    // The line is too wide. If it holds only its first word, that word is cut to
                    // the longest prefix that fits. If not even one character fits, the whole word
                    // is kept on its own line. Otherwise the last word is dropped and the previous
                    // break is restored.
                    if (previousPos == lineStart) {
                        // If a single word is longer
                        // than the maximum width,
                        // draw as much as we can.
                        int offs = line.length() - 1;
                        String tmp = null;
                        while (offs > 0) {
                            tmp = line.substring(0, offs);
                            if (textWidth(tmp) <= maxWidth) {
                                line = tmp;
                                pos = previousPos + offs;
                                break;
                            } else {
                                --offs;
                            }
                        }
                    } else {
                        pos = previousPos;
                        line = previousLine;
                    }
                    break;
                }

                // A newline ends the line, and the newline character itself is skipped.
                if (pos == newLine) {
                    ++pos;
                    break;
                }

            } while (pos < size);

            lines.addElement(line);
            lineStart = pos;
        } while(pos < size);

        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * This returns the index just after the next space, so the space ends this line and trim()
     * removes it. For "ab cd" from 0 it returns 3. A wide character at offset returns offset + 1,
     * and one found later stops the word before it, so CJK text can break between any two
     * characters.
     */
    private static int findWrapBreak(String s, int offset) {
        if (checkValue2 != Checksums.values[2]) {
            return 0;
        }
        char ch = s.charAt(offset);
        if (isWideChar(ch)) {
            return offset + 1;
        }

        int start = offset;
        int endIdx = -1;
        while ((endIdx = s.indexOf(' ', start)) == 0) {
            ++start;
        }
        if (endIdx == -1) {
            endIdx = s.length();
        } else {
            endIdx += 1;
        }

        for (int i = start+1; i < endIdx; i++) {
            if (isWideChar(s.charAt(i))) {
                return i;
            }
        }

        return endIdx;
    }

    private static boolean isWideChar(int ch) {
        if (checkValue0 != Checksums.values[0]) {
            return false;
        }
        // These are the CJK radicals through to the start of Hangul syllables, CJK compatibility
        // ideographs, and the fullwidth and halfwidth forms up to 0xFFDF.
        if ((ch >= 0x2e80 && ch < 0xac00) || (ch >= 0xf900 && ch < 0xfb00) || (ch >= 0xff00 && ch < 0xffe0)) {
            return true;
        } else {
            return false;
        }
    }

    private static void swapPalette(byte[] image, byte[] palette) {
        if (checkValue7 != Checksums.values[7]) {
            return;
        }
        // Swap the bytes of palette with those of image starting at offset 41.
        for (int i = 0; i < palette.length; i++) {
            byte saved = image[41 + i];
            image[41 + i] = palette[i];
            palette[i] = saved;
        }
    }

    private static byte[] mergeHeader(byte[] clipsBytes, byte[] tbmBytes) {
        if (checkValue5 != Checksums.values[5]) {
            return null;
        }
        // The result is a copy of clipsBytes with tbmBytes written over it from offset 41.
        // clipsBytes must have at least 41 + tbmBytes.length bytes.
        byte[] combined = new byte[clipsBytes.length];
        System.arraycopy(clipsBytes, 0, combined, 0, clipsBytes.length);
        System.arraycopy(tbmBytes, 0, combined, 41, tbmBytes.length);
        return combined;
    }

    private static void resetPlayState(int state) {
        if (checkValue6 != Checksums.values[6]) {
            return;
        }
        pressedKeys = 0;
        releasedKeys = 0;
        frameSampleCount = 0;
        frameSampleSum = 0;
        averageFrameTime = 67;
        if (state == 100) {
            // For mode 100 the slot for key 0 is created when missing, before the cell size is
            // set.
            int handle = findGroupByType(0);
            if (handle == -1) {
                handle = getSlot(SpriteCell.obtain(0, 0, 0));
            }
            SpriteCell.setCellSize(32);
        }
    }

    private static int updatePlay(int frameTime) {
        if (checkValue2 != Checksums.values[2]) {
            return 0;
        }
        // startTime2 is reset each frame while the level is running, so elapsedMillis grows only
        // after the level is complete.
        if (!isLevelComplete) {
            startTime2 = System.currentTimeMillis();
        }
        if (isLevelComplete) {
            if (!isLoaded2) {
                isLoaded2 = true;
                startTime2 = System.currentTimeMillis();
                startTime2 = System.currentTimeMillis();
            }
            elapsedMillis += System.currentTimeMillis() - startTime2;
            startTime2 = System.currentTimeMillis();
            // A baseY of 0 or less turns the time limit off.
            if (baseY > 0 && elapsedMillis > baseY) {
                switchState(45);
            }
        }

        // cursorY3 caps levelIndex when it is positive.
        if (cursorY3 > 0 && levelIndex > cursorY3) {
            levelIndex = unlockedLevel = cursorY3;
            if (labels3 > 0) {
                --labels3;
            }
            hasProgress = true;
            stopTrack();
            switchState(45);
        }
        if (currentPhase == -1) {
            if (isLoadingAll) {
                return 0;
            }

            rendering = false;
            // The average of 16 frame times comes from a shift by 4 and is capped at 67. For
            // example, 16 samples of 70 sum to 1120, which gives 70 and is clamped to 67.
            frameSampleSum += frameTime;
            frameSampleCount++;
            if (frameSampleCount >= 16) {
                averageFrameTime = frameSampleSum >> 4;
                frameSampleSum = 0;
                frameSampleCount = 0;
                if (averageFrameTime > 67) {
                    averageFrameTime = 67;
                }
            }

            // Cheats
            if (cheatsEnabled && !isLoadingAll) {
                if ((heldKeys & 0x0800) != 0) {
                    setProgress(levelIndex + 1);
                    loadLevel(levelIndex + 1);
                    clearHeldKeys();
                }

                if ((heldKeys & 0x2000) != 0) {
                    invincible = !invincible;
                    clearHeldKeys();
                }
            }
            postHeldInputEvents(followActor);
            // The keys are stored only after the cheat checks and flag handling have read heldKeys
            // for this frame.
            previousKeyBits = heldKeys;
            updateActors(averageFrameTime);
            rendering = true;
            return 0;
        }

        switch (currentPhase) {
        case 0:
            if (hasSoftkeys) switchState(44);
            else gameState = 39;
            break;
        case 1:
            if (helpText != null) {
                gameState = 39;
                GameCanvas.launchAndExit(game, helpText);
            }
            break;
        case 2:
        case 4:
            if (hasSoftkeys) {
                if (demoPlayLimit > 0 && coinCount == 0) {
                    switchState(43);
                } else {
                    switchState(34);
                }
            } else {
                currentPhase = -1;
            }
            break;
        case 3:
            switchState(35);
            break;
        case 5:
            switchState(22);
            break;
        case 6:
            switchState(32);
            break;
        case 7:
            switchState(46);
            break;
        }
        return 0;
    }

    private static void paintPlay(Graphics g) {
        if (checkValue3 != Checksums.values[3]) {
            return;
        }
        if (currentPhase == -1) {
            rendering = false;
            g.translate(0, 0);
            drawLayers(g, true);
            // Layers drawn with true go under slots 4-100, and layers drawn with false go between
            // those and slots 0-3.
            drawLayers(g, 4, 100);
            drawLayers(g, false);
            g.translate(0, 0);
            drawLayers(g, 0, 3);
            rendering = true;
        }
    }

    private static void loadInitData() {
        if (checkValue0 != Checksums.values[0]) {
            return;
        }
        try {
            // The file holds an int count followed by that many ints for the indirect-id map, then
            // an unsigned byte count followed by that many (label, type, aggregate id) records.
            DataInputStream dis = openResourceStream(0x200B0383);
            aggregateIndexMap = new int[dis.readInt()];
            for (int i = 0; i < aggregateIndexMap.length; i++) {
                aggregateIndexMap[i] = dis.readInt();
            }
            int nLabels = dis.readUnsignedByte();
            aggregateLabels = new String[nLabels];
            resourceTypes = new String[nLabels];
            aggregateIdList = new int[nLabels];
            for (int i = 0; i < nLabels; i++) {
                aggregateLabels[i] = dis.readUTF();
                resourceTypes[i] = dis.readUTF();
                aggregateIdList[i] = dis.readInt();
            }
            closeStream();
        } catch (IOException ioe) {
            ioe.printStackTrace();
            throw new RuntimeException("ResMgr:  Cannot read INIT_DATA");
        }
    }

    /**
     * "multi" sets the index to -1. An unknown label silently selects index 0. The cache is
     * cleared because ids using aggregate 255 may now resolve to different data.
     */
    private static void selectAggregate(String label) {
        if (checkValue4 != Checksums.values[4]) {
            return;
        }
        aggregateIndex = 0;
        if (!"multi".equals(label)) {
            for (int i = 0; i < aggregateLabels.length; i++) {
                if ((aggregateLabels[i]).equals(label)) {
                    aggregateIndex = i;
                    break;
                }
            }
        } else {
            aggregateIndex = -1;
        }
        imageCache.clear();
    }

    private static byte[] getResourceBytes(int id) {
        if (checkValue3 != Checksums.values[3]) {
            return null;
        }
        // if it's indirect ID
        if ((TYPE_MASK & id) == 0x06000000) {
            // get the real ID from array
            id = aggregateIndexMap[RID_MASK & id];
        }
        byte[] ret = null;
        // prepare key for the cache
        Integer key = new Integer(id);
        // check if the byte array is in memory cache already
        Object value = imageCache.get(key);
        // The cache also holds decoded Strings from getMenuText under the same Integer keys, so
        // only a byte[] counts as raw data here.
        if (value instanceof byte[]) {
            ret = (byte[]) imageCache.get(key);
        }
        if (ret == null) {
            // if the resource is from aggregate, or not ?
            if ((id & 0x20000000) != 0) {
                // load from aggregate
                if (!directLoad) {
                    DataInputStream dis = openResourceStream(id);
                    if (dis != null) {
                        try {
                            // if the size of the resource data is known
                            if (aggregateSize >= 0) {
                                // read the content into the buffer
                                ret = readBytes(dis, aggregateSize);
                            } else {
                                // do a classical stream reading
                                ByteArrayOutputStream bOut = new ByteArrayOutputStream();
                                int nread;
                                while ((nread = dis.read(copyBuffer)) != -1) {
                                    bOut.write(copyBuffer, 0, nread);
                                }
                                ret = bOut.toByteArray();
                                bOut.close();
                                // and close the stream
                                closeStream();
                            }
                            if (ret != null && !cacheDisabled) {
                                imageCache.put(key, ret);
                            }

                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                            throw new RuntimeException("ResMgr:  Error:  Cannot get resource."
                                    + "  ID: " + debugLabel());
                        }
                    }
                } else {
                    // 'directLoad' is TRUE
                    ret = getResourceFromAggr(id);
                    if (ret != null && !cacheDisabled) {
                        // put the content into the cache
                        imageCache.put(key, ret);
                    }
                }

            } else {
                // load not from the aggregate
                ret = getResourceFromJar(id);
                if (ret != null && !cacheDisabled) {
                    imageCache.put(key, ret);
                }
            }
        }

        // With caching disabled nothing was put above, and this also drops any entry stored before
        // the flag was set.
        if (cacheDisabled) {
            imageCache.remove(key);
        }

        return ret;
    }

    private static DataInputStream openResourceStream(int id) {
        if (checkValue0 != Checksums.values[0]) {
            return null;
        }
        try {
            // if it's the indirect id
            if ((TYPE_MASK & id) == 0x06000000) {
                // get the real id from the map
                id = aggregateIndexMap[RID_MASK & id];
            }
            if (isDebugEnabled) {
                System.out.println("ResMgr.getResourceStream() : id = " + id);
            }
            // -1 tells getResourceBytes that the size is unknown, as it is for plain jar files, so
            // it reads the stream to its end.
            aggregateSize = -1;
            // if the resource is from aggregate
            if ((id & 0x20000000) != 0) {
                // extract aggregate and real ID
                int aggrID = (id & AGID_MASK) >>> 16;
                int realID = id & RID_MASK;
                if (aggrID == 255) {
                    aggrID = aggregateIdList[aggregateIndex] & 0x00007fff;
                }
                // load the aggregate TOC if need be
                if (isDebugEnabled) {
                    System.out.println("ResMgr.getResourceStream() : aggrID = " + aggrID
                            + ", realID = " + realID);
                }
                // The TOC is re-read only when the aggregate changes; reading several resources in
                // ascending offset order from one aggregate reuses the open stream.
                if (aggrID != currentAggregateId) {
                    openStream(aggrID, true);
                }

                // index into offset table
                int resIndex = 0;
                for (; resIndex < aggrToc.length; resIndex++) {
                    if ((aggrToc[resIndex] & RID_MASK) == realID) {
                        break;
                    }
                }

                if (isDebugEnabled) {
                    if (resIndex >= aggrToc.length) {
                        throw new RuntimeException(
                                "ResMgr:  Error:  Cannot find resource in aggregate specified "
                                + "in its ExtraInfo field.  ID: " + debugLabel()
                                + " realID: " + debugLabel()
                                + " aggrID: " + debugLabel());
                    }
                }
                // target offset
                int targetOffs = aggrOffsets[resIndex];
                // calculate the size of this particular resource
                int targetSize = aggrOffsets[resIndex + 1] - targetOffs;
                // if the offset for the requested resource begins earlier
                // than the current stream position
                if (targetOffs < aggrStreamOffset) {
                    // reopen aggregate and skip to the resource content
                    openStream(aggrID, true);
                }
                // skip to the position
                int skipDiff = targetOffs - aggrStreamOffset;
                if (skipDiff > 0) {
                    dataInput.skipBytes(skipDiff);
                }
                // reset the absolute stream position
                aggrStreamOffset += skipDiff + targetSize;
                // set the data size as returned from size offset table
                aggregateSize = targetSize;
                if (isDebugEnabled) {
                    System.out.println("ResMgr.getResourceStream() : mAggrStreamOffset = "
                            + aggrStreamOffset + ", mDataSize = " + aggregateSize);
                }
            } else {
                // load not from aggregate
                openStream(id & RID_MASK, false);
            }

        } catch (IOException ioe) {
            ioe.printStackTrace();
            String msg;
            if ((id & 0x20000000) != 0) {
                msg = "ResMgr:  Error:  Aggregate seems to be corrupt.   ID: " + debugLabel()
                        + " realID: " + debugLabel() + " aggrID: " + debugLabel();
            } else {
                msg = "ResMgr:  Error:  Cannot read resource from JAR.  ID: " + debugLabel();
            }
            throw new RuntimeException(msg);
        }
        return dataInput;
    }

    private static void openStream(int id, boolean loadTOC) {
        if (checkValue0 != Checksums.values[0]) {
            return;
        }
        try {
            currentAggregateId = id;
            if (isDebugEnabled) {
                System.out.println("ResMgr.openStream() : mCurrentAggrID = " + currentAggregateId);

            }
            // Resource files sit at the jar root, named by the low 15 bits of the id in lowercase
            // hex; for example, id 0x2A opens "/2a".
            String fname = "/" + Integer.toHexString(id & RID_MASK);
            if (isDebugEnabled) {
                System.out.println("ResMgr.openStream() : fname = " + fname);

            }
            dataInput = new DataInputStream(GameScreen.class.getResourceAsStream(fname));
            // read the aggregate TOC if requested
            if (loadTOC) {
                // read the flag bytes
                int flags = dataInput.readUnsignedShort();
                // The high bit of the aggregate table flags marks sequential IDs
                boolean sequentialIDs = ((flags & 0x00008000) != 0);
                // The second highest bit of the aggregate table flags is the size flag
                boolean useLargeOffsets = ((flags & 0x00004000) != 0);
                // number of resources in agregates
                int numAggrs = dataInput.readUnsignedShort();
                // initialise arrays with the size of number of resources
                aggrToc = new int[numAggrs];
                // One extra slot holds the total size, so every entry, including the last, has a
                // following offset from which its size is computed.
                aggrOffsets = new int[numAggrs + 1];
                if (isDebugEnabled) {
                    System.out.println("ResMgr.openStream() : aggCount = " + numAggrs);
                }
                // first, set the stream offset
                aggrStreamOffset = 4 + numAggrs * 2 + 4;
                if (useLargeOffsets) {
                    aggrStreamOffset += numAggrs * 2;
                }
                int startingID = 0;
                // Next, read the first ID included in the aggregate
                // But if bit 15 of flags is not set then the TOC should contain 'n'
                // individual 16-bit IDs.
                if (sequentialIDs) {
                    // read first ID
                    startingID = dataInput.readUnsignedShort();
                    aggrStreamOffset += 2;
                }
                // loop through all the resources
                for (int i = 0; i < numAggrs; i++) {
                    if (sequentialIDs) {
                        // first resourceID + index
                        aggrToc[i] = startingID + i;
                    } else {
                        // '.. or 'n' individual 16-bit IDs.
                        // so we read the next element of table
                        aggrToc[i] = dataInput.readUnsignedShort();
                        aggrStreamOffset += 2;
                    }
                    // prepare accordingly full id
                    aggrToc[i] |= (currentAggregateId << 16) | 0x20000000;
                    aggrOffsets[i] = (useLargeOffsets ? dataInput.readInt() : dataInput.readUnsignedShort());
                    if (isDebugEnabled) {
                        System.out.println("ResMgr.openStream() : mAggrTOC[" + i
                                + "] = " + aggrToc[i] + ", mAggrOffsets[" + i
                                + "] = " + aggrOffsets[i]);
                    }
                }
                // Read the size of the aggregate
                aggrOffsets[numAggrs] = dataInput.readInt();
                if (isDebugEnabled) {
                    System.out.println("ResMgr.openStream() : mAggrStreamOffset = " + aggrStreamOffset);
                }
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
            throw new RuntimeException("ResMgr:  Error:  Aggregate TOC seems corrupt."
                    + "  ID: " + debugLabel());
        }
    }

    private static void closeStream() {
        if (checkValue7 != Checksums.values[7]) {
            return;
        }
        try {
            if (dataInput != null) {
                dataInput.close();
            }
        } catch (IOException ie) {
            /* ignore exception */
        }
        dataInput = null;
        // Clearing the id and offset makes the next access to any non-zero aggregate reopen its
        // file and re-read the TOC.
        currentAggregateId = 0;
        aggrStreamOffset = 0;
    }

    private static String getMenuText(int id) {
        if (checkValue6 != Checksums.values[6]) {
            return null;
        }
        if (isDebugEnabled) {
            System.out.println("__ResMgr getString " + id);

        }
        if (testLocalisation) {
            // In localisation testing, ids in the selected aggregate (255) come back as their
            // numeric value instead of the text.
            if (((id & 0x20000000) != 0) && (((id & AGID_MASK) >> 16) == 255)) {
                return String.valueOf(id);
            }
        }
        // Ids 0 and 32767 never reach the resource loader; callers must accept null.
        if (id == 0 || id == 32767) {
            // return null to indicate that id doesn't represent readable
            // text this value
            return null;
        }
        String value = null;
        try {
            Integer key = new Integer(id);
            // A cached String is returned as is; a cached byte[] is decoded and then replaced by
            // its uppercased String, so later lookups skip decoding.
            Object cachedValue = imageCache.get(key);
            if (cachedValue instanceof String) {
                return (String) cachedValue;
            }
            byte[] bytes = (byte[]) cachedValue;
            if (bytes == null) {
                bytes = getResourceBytes(id);
            }
            value = new String(bytes, "UTF-8").toUpperCase();
            if (cacheDisabled) {
                imageCache.remove(key);
            } else {
                imageCache.put(key, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
            value = "bla-bla";
        }
        return value;
    }
    public static int cursor2;
    public static boolean isDirty;
    public static byte[] aggregateData;
    public static boolean isCacheEnabled;
    public static byte[][] palettes;
    public static byte[] tileFlags;
    public static byte[] tileAttrKinds;
    public static int[] fillColorTable;
    public static short[] cellHeights;
    public static byte[] fillAttrKinds;
    public static short[][] tileRemapValues;
    public static boolean[] archetypeLoaded;
    public static byte[][] archetypePieceCounts;
    public static short[][][] archetypePieceTiles;
    public static int[][][] archetypePieceOffsets;
    public static short[] archetypeFrameCounts;
    public static byte[][] archetypeLinkCounts;
    public static short[][][] archetypeLinkParts;
    public static int[][][] archetypeLinkOffsets;
    public static short[] archetypeAnimCounts;
    public static short[][] archetypeStepCounts;
    public static short[][][] archetypeStepFrames;
    public static int[][][] archetypeStepDurations;
    public static byte[] archetypeRecordCounts;
    public static boolean[][] cellLinked;
    public static int[][][] cellBlocks;
    public static byte[][] archetypeRecordBytes;

   /**
    * Resource id layout: bits 24-28 give the type, bit 29 (0x20000000) marks an aggregate member,
    * bits 16-23 give the aggregate id and bits 0-14 give the resource id.
    */
   private static final int TYPE_MASK = 0x1F000000;
   private static final int AGID_MASK = 0x00FF0000;
   private static final int RID_MASK  = 0x00007FFF;

    /**
     * A keyset resource holds an unsigned short count followed by that many ints. A TOC id yields
     * a copy of the ids of the aggregate it opens. Any other id yields a one-element array holding
     * that id.
     */
    private static int[] loadKeyset(int id) {
        if (checkValue5 != Checksums.values[5]) {
            return null;
        }
        if ((id & TYPE_MASK) == 83886080) { // load keyset
            try {
                DataInputStream stream;
                int[] keys = new int[(stream = openResourceStream(id)).readUnsignedShort()];
                for (int k = 0; k < keys.length; k++)
                    keys[k] = stream.readInt();
                closeStream();
                return keys;
            } catch (IOException e) {
                e.printStackTrace();
                throw new RuntimeException("ResMgr:  Error:  Cannot loading keyset.  ID: " + debugLabel());
            }
        } else if ((id & TYPE_MASK) == 134217728) { // open TOC as keyset
            openStream(id, true);
            int[] keys = new int[aggrToc.length];
            // This copies the table so that a later openAggregate, which replaces aggrToc, leaves
            // the returned keys unchanged.
            System.arraycopy(aggrToc, 0, keys, 0, aggrToc.length);
            closeStream();
            return keys;
        } else {
            return new int[] { id };
        }
    }

   private static byte[][] readResources(int[] ids) {
      if (checkValue5 != Checksums.values[5]) {
         return null;
      }
      final byte[][] resources = new byte[ids.length][];
      // queuedCount is static, so other code can read how many resources have been loaded so far.
      queuedCount = 0;
      while (queuedCount < ids.length) {
         // The wait is checked before every resource, so setting threadStopped pauses loading between
         // items, never in the middle of one.
         while (threadStopped) // avoid getResourceBytes when waiting
            sleep(100L);
         resources[queuedCount] = getResourceBytes(ids[queuedCount]);
         queuedCount++;
      }
      return resources;
   }

   private static void removeCachedImage(int id) {
      if (checkValue3 != Checksums.values[3]) {
         return;
      }
      imageCache.remove(new Integer(id));
   }

   /**
    * When the check passes, this always throws. Any error message that calls it raises this
    * exception in place of its own.
    */
   private static String debugLabel() {
	  if (checkValue2 != Checksums.values[2]) {
         return null;
      }
      throw new RuntimeException("Resmgr:  This method is for DEBUG use only!");
   }

   private static byte[] getResourceFromJar(int id) {
      if (checkValue4 != Checksums.values[4]) {
         return null;
      }
      if (isDebugEnabled)
         System.out.println("__ResMgr: getResourceFromJar " + id);
      // Only the low 15 bits, written in hex, name the file. For example, id 0x2003001A loads
      // "/1a".
      String path = "/" + Integer.toHexString(id & RID_MASK);
      return getBytesFromFile(path);
   }

   private static byte[] getBytesFromFile(String path) { // return data from file
      if (checkValue5 != Checksums.values[5]) {
         return null;
      }
      try {
         if (isDebugEnabled)
            System.out.println("__ResMgr: getBytesFromFile " + path);
         ByteArrayOutputStream stream = new ByteArrayOutputStream();
         // The leading "/" resolves the path from the classpath root.
         InputStream resourceAsStream = GameScreen.class.getResourceAsStream(path);
         int count = 0;
         int read;
         while ((read = resourceAsStream.read()) != -1) {
            stream.write(read);
         }
         resourceAsStream.close();
         return stream.toByteArray();
      } catch (Exception e) {
         if (isDebugEnabled) {
            System.out.println("__Exception in get resource from jar: " + e.toString());
            e.printStackTrace();
         }
      }
      return null;
   }

   private static byte[] getResourceFromAggr(int id) {
      if (checkValue7 != Checksums.values[7]) {
         return null;
      }
      if (isDebugEnabled)
         System.out.println("getResourceFromAggr .............. " + id);
      byte[] bytes = null;
      // Ids of this type are first replaced by the entry that aggregateIndexMap holds for their low 15
      // bits.
      if ((id & TYPE_MASK) == 100663296)
         id = aggregateIndexMap[id & RID_MASK];
      // This stays -1 when the id carries no aggregate bit, in which case null is returned.
      aggregateSize = -1;
      if ((id & 0x20000000) != 0) {
         int aggr = (id & AGID_MASK) >>> 16;
         int resId = id & RID_MASK;
         // Aggregate id 255 is indirect: the real aggregate comes from the low 15 bits of
         // aggregateIdList[aggregateIndex].
         if (aggr == 255)
            aggr = aggregateIdList[aggregateIndex] & 0x7FFF;
         // The aggregate is reread only when it differs from the one already open.
         if (aggr != currentAggregateId) {
            if (isDebugEnabled)
               System.out.println("getResourceFromAggr: Open stream ************************************** " + aggr);
            openAggregate(aggr, true);
         }
         int idx;
         for (idx = 0; idx < aggrToc.length; idx++)
            if ((aggrToc[idx] & RID_MASK) == resId)
               break;
         if (isDebugEnabled && idx >= aggrToc.length)
            throw new RuntimeException("__ResMgr:  Error:  Cannot find resource in aggregate specified in its ExtraInfo field.  ID: " + debugLabel() + " realID: "
                  + debugLabel() + " aggrID: " + debugLabel());
         int offset = aggrOffsets[idx];
         // aggrOffsets has count + 1 entries, so idx + 1 is still in range for the last entry. A
         // resource's length is the gap to the next offset.
         int length = aggrOffsets[idx + 1] - offset;
         if (isDebugEnabled)
            System.out.println("getResourceFromAggr: Resource found: offset: " + offset + " length " + length);
         aggregateSize = length;
         bytes = new byte[length];
         // Offsets index the whole aggregate byte array, header included.
         System.arraycopy(aggregateData, offset, bytes, 0, length);
         if (isDebugEnabled)
            for (int k = 0; k < bytes.length; k++)
               System.out.println("byte res[" + k + "] = " + bytes[k]);
      }
      return bytes;
   }

   private static void openAggregate(int aggregateId, boolean isAggregate) {
      if (checkValue1 != Checksums.values[1]) {
         return;
      }
      if (isDebugEnabled)
         System.out.println("openStreamB ................................ " + aggregateId + " isAggregate " + isAggregate);
      try {
         currentAggregateId = aggregateId;
         String path = "/" + Integer.toHexString(aggregateId & RID_MASK);
         if (isDebugEnabled)
            System.out.println("__ResMgr.openStream() : fname = " + path);
         int pos = 0;
         byte cachedBytes[] = null;
         // The key stays -1 when caching is off, because it is used only when caching is on.
         Integer key = new Integer(-1);
         if (isCacheEnabled) {
            key = new Integer(aggregateId);
            Object item = cache.get(key);
            if (item instanceof byte[])
               cachedBytes = (byte[]) cache.get(key);
         }
         if (isCacheEnabled) {
            if (cachedBytes == null) {
               aggregateData = getBytesFromFile(path);
               cache.put(key, aggregateData);
            } else {
               System.out.println("Cached Agregate .................");
               aggregateData = cachedBytes;
            }
         } else
            aggregateData = getBytesFromFile(path);
         // header: flags, entry count, optional first id, then the id and offset table
         if (isAggregate) {
            int flags = readUShortAt(aggregateData, pos);
            pos += 2;
            // Flag bit 15 means ids are consecutive from one stored base id instead of listed per
            // entry. Bit 14 means offsets are 4 bytes instead of 2.
            int sequentialIds = (flags & 32768) != 0 ? 1 : 0;
            int hasLongOffsets = (flags & 16384) != 0 ? 1 : 0;
            if (isDebugEnabled)
               System.out.println("__ResMgr.openStream() : flags = " + flags);
            int count = readUShortAt(aggregateData, pos);
            pos += 2;
            aggrToc = new int[count];
            aggrOffsets = new int[count + 1];
            if (isDebugEnabled)
               System.out.println("__ResMgr.openStream() : aggCount = " + count);
            // aggrHeaderSize is the header size in bytes: 2 for flags, 2 for count, 2 per offset and 4
            // for the final offset, plus extras. With 3 entries, short offsets and listed ids, it
            // is 4 + 6 + 4 + 6 = 20.
            aggrHeaderSize = 4 + count * 2 + 4;
            if (hasLongOffsets != 0)
               aggrHeaderSize += count * 2;
            int baseId = 0;
            if (sequentialIds != 0) {
               baseId = readUShortAt(aggregateData, pos);
               pos += 2;
               aggrHeaderSize += 2;
            }
            for (int k = 0; k < count; k++) {
               if (sequentialIds != 0) {
                  aggrToc[k] = baseId + k;
               } else {
                  aggrToc[k] = readUShortAt(aggregateData, pos);
                  pos += 2;
                  aggrHeaderSize += 2;
               }
               // TOC entries are stored in full id form (aggregate id, member bit, resource id),
               // so loadKeyset can return them as usable ids.
               aggrToc[k] |= (currentAggregateId << 16) | 0x20000000;
               if (hasLongOffsets != 0) {
                  aggrOffsets[k] = readIntAt(aggregateData, pos);
                  pos += 4;
               } else {
                  aggrOffsets[k] = readUShortAt(aggregateData, pos);
                  pos += 2;
               }
               if (isDebugEnabled)
                  System.out.println("__ResMgr.openStream() : mAggrTOC[" + k + "] = " + aggrToc[k] + ", mAggrOffsets[" + k + "] = " + aggrOffsets[k]);
            }
            // The final end offset is always 4 bytes, even when the per-entry offsets are 2 bytes.
            aggrOffsets[count] = readIntAt(aggregateData, pos);
            if (isDebugEnabled)
               System.out.println("__ResMgr.openStream() : mAggrStreamOffset = " + aggrHeaderSize);
         }
      } catch (Exception e) {
         // Outside isDebugEnabled, a corrupt header is ignored, leaving the TOC partly filled.
         if (isDebugEnabled) {
            e.printStackTrace();
            throw new RuntimeException("__ResMgr:  Error:  Aggregate TOC seems corrupt.  ID: " + debugLabel());
         }
      }
   }

    // row 0 holds 12 state values, row 1 the segment lengths
    public static int[][] newAnimTable() {
        if (checkValue7 != Checksums.values[7]) {
            return null;
        }
        int[][] table;
        (table = new int[2][])[0] = new int[12];
        return table;
    }

    public static int[][] initTable(int[][] table, int[] sizes, int speed,
            int direction, boolean wrap) {
        if (checkValue4 != Checksums.values[4]) {
            return null;
        }
        int[] state = table[0];
        table[1] = sizes;
        state[7] = sizes.length;
        state[11] = 0;
        for (int k = 0; k < state[7]; k++)
            state[11] += sizes[k];
        // state[2] is cleared here and only saved and restored by advance.
        state[1] = wrap ? 1 : 0;
        state[0] = speed;
        state[2] = 0;
        setPosition(table, direction);
        return table;
    }

    /**
     * A direction of 1 starts at position 0 in the first segment, anything else
     * starts at the total length in the last segment.
     */
    public static int[][] setPosition(int[][] table, int direction) {
        if (checkValue4 != Checksums.values[4]) {
            return null;
        }
        int[] state = table[0];
        resetEnd(table, direction);
        state[4] = state[5];
        state[3] = direction;
        updateDelta(table);
        return table;
    }

    public static int[][] advance(int[][] table, int segment) {
        if (checkValue1 != Checksums.values[1]) {
            return null;
        }
        int[] state;
        int dir = (state = table[0])[3];
        int savedWrap = state[2];
        state[2] = 0;
        setPosition(table, dir);
        int total = 0;
        // This sums the lengths of the segments before the target segment, counted in the current
        // direction. With sizes {3,5,2}, moving forward to segment 2 gives total 8. moveBy still
        // scales it by state[0].
        int first = dir > 0 ? 0 : state[7] - 1;
        for (int k = 0; k < dir * (segment - first); k++)
            total += table[1][dir * (k - first)];
        moveBy(table, total);
        state[2] = savedWrap;
        return table;
    }

    public static boolean isAtEnd(int[][] table) {
        if (checkValue4 != Checksums.values[4]) {
            return false;
        }
        int[] state;
        // This only ever reports the end for non-wrapping tables that sit exactly at the far end
        // of the last segment in their direction.
        if ((state = table[0])[1] == 0
                && state[8] == (state[3] > 0 ? state[7] - 1 : 0)
                && state[4] == state[6])
            return true;
        return false;
    }

    public static void moveBy(int[][] table, int amount) {
        if (checkValue7 != Checksums.values[7]) {
            return;
        }
        if (isAtEnd(table))
            return;
        int[] state;
        int dir = (state = table[0])[3];
        int delta;
        // The move is scaled by speed and direction. A zero amount or zero speed leaves everything
        // unchanged.
        if ((delta = amount * (dir * state[0])) == 0)
            return;
        state[4] += delta;
        // A loop is used because one move can cross several segments. With sizes {3,5}, moving
        // forward to position 4 enters segment 1, giving start 3, end 8 and offset 1.
        while ((dir > 0 && state[4] >= state[6])
                || (dir < 0 && state[4] <= state[6])) {
            if (state[8] != (dir > 0 ? state[7] - 1 : 0)) {
                state[8] += dir;
                state[5] = state[6];
                state[6] += dir * table[1][state[8]];
            } else if (state[1] == 1) {
                // When wrapping, the total is subtracted and the move continues from the first
                // segment. With total 8, position 9 becomes 1.
                state[4] -= dir * state[11];
                resetEnd(table, dir);
            } else {
                // Without wrapping, the position is clamped to the end and the loop stops.
                state[4] = dir > 0 ? state[11] : 0;
                break;
            }
        }
        updateDelta(table);
    }

   private static void resetEnd(int[][] table, int dir) {
      if (checkValue7 != Checksums.values[7]) {
         return;
      }
      int[] state = table[0];
      if (dir == 1) {
         state[8]   = 0;
         state[5]   = 0;
         state[6]   = table[1][0];
      } else {
         state[8]   = state[7] - 1;
         state[5]   = state[11];
         state[6]   = state[11] - table[1][state[7] - 1];
      }
   }

   private static void updateDelta(int[][] table) {
      if (checkValue6 != Checksums.values[6]) {
         return;
      }

      final int[] state  = table[0];
      // Moving backward, the offset is measured from the lower bound held in state[6].
      state[9]  = state[3] > 0 ? state[4] - state[5] : state[4] - state[6];
      state[10] = table[1][state[8]];
   }

    private static boolean isHeaderLoaded() {
        if (checkValue7 != Checksums.values[7]) {
            return false;
        }
        // A non-null archetypeLoaded marks the header as loaded. It is assigned after all reads, so a
        // failed read leaves it null and the next call reads again.
        if (archetypeLoaded != null)
            return true;
        return false;
    }

    private static void loadHeader() {
        if (checkValue0 != Checksums.values[0]) {
            return;
        }
        if (isHeaderLoaded())
            return;
        try {
            DataInputStream stream = new DataInputStream(
                    openResourceStream(50332616));
            palettes = new byte[16][];
            for (int i = 0; i < 16; i++) {
                palettes[i] = new byte[stream.readShort()];
                stream.readFully(palettes[i]);
            }
            imageAggregateSizes = new short[9];
            for (int i = 0; i < 9; i++)
                imageAggregateSizes[i] = stream.readShort();
            spriteImageIds = new short[1390];
            paletteData = new byte[1390];
            spritePool = new Sprite[1390];
            for (int i = 0; i < 1390; i++) {
                spriteImageIds[i] = stream.readShort();
                paletteData[i] = stream.readByte();
            }
            tileSpriteIds = new short[3312];
            tileFlags = new byte[3312];
            tileAttrKinds = new byte[3312];
            for (int i = 0; i < 3312; i++) {
                tileSpriteIds[i] = stream.readShort();
                tileFlags[i] = stream.readByte();
                tileAttrKinds[i] = stream.readByte();
            }
            fillColorTable = new int[33];
            cellWidths = new short[33];
            cellHeights = new short[33];
            fillAttrKinds = new byte[33];
            for (int i = 0; i < 33; i++) {
                fillColorTable[i] = stream.readInt();
                cellWidths[i] = stream.readShort();
                cellHeights[i] = stream.readShort();
                fillAttrKinds[i] = stream.readByte();
            }
            itemCodes = new short[18];
            tileRemapKeys = new short[18][];
            tileRemapValues = new short[18][];
            for (short row = 0; row < 18; row++) {
                short count = stream.readShort();
                itemCodes[row] = count;
                tileRemapKeys[row] = new short[count];
                tileRemapValues[row] = new short[count];
                for (int k = 0; k < count; k++) {
                    tileRemapKeys[row][k] = stream.readShort();
                    tileRemapValues[row][k] = stream.readShort();
                }
            }
            archetypeLoaded = new boolean[9];
            cellSpans = new short[9];
            archetypePieceCounts = new byte[9][];
            archetypePieceTiles = new short[9][][];
            archetypePieceOffsets = new int[9][][];
            archetypeFrameCounts = new short[9];
            archetypeLinkCounts = new byte[9][];
            archetypeLinkParts = new short[9][][];
            archetypeLinkOffsets = new int[9][][];
            archetypeAnimCounts = new short[9];
            archetypeStepCounts = new short[9][];
            archetypeStepFrames = new short[9][][];
            archetypeStepDurations = new int[9][][];
            archetypeRecordCounts = new byte[9];
            cellLinked = new boolean[9][];
            cellBlocks = new int[9][][];
            archetypeRecordBytes = new byte[9][];
            return;
        } catch (Exception exception) {
            reportFailure(exception, "in SG_Home.construct()");
        }
    }

    private static void loadCell(int id, int slot) {
        if (checkValue3 != Checksums.values[3]) {
            return;
        }
        loadArchetype(id);
        linkCell(id, slot);
    }

    private static void unloadCell(int id, int slot) {
        if (checkValue6 != Checksums.values[6]) {
            return;
        }
        // The archetype is released only when unlinking succeeds and no record of it is still
        // linked.
        if (archetypeLoaded[id] && unlinkCell(id, slot)) {
            int linked = 0;
            for (int k = 0; k < archetypeRecordCounts[id]; k++)
                if (cellLinked[id][k]) {
                    linked = 1;
                    break;
                }
            if (linked == 0)
                releaseArchetype(id);
            return;
        }
    }

    private static void loadArchetype(int id) {
        if (checkValue7 != Checksums.values[7]) {
            return;
        }
        DataInputStream stream;
        byte size;
        try {
            // Each archetype is read once. archetypeLoaded is set before reading, so repeat calls return
            // immediately.
            if (!archetypeLoaded[id]) {
                archetypeLoaded[id] = true;
                short count;
                count = ((stream = new DataInputStream(openResourceStream(50332617 + id)))
                        .readShort());
                cellSpans[id] = count;
                archetypePieceCounts[id] = new byte[count];
                archetypePieceTiles[id] = new short[count][];
                archetypePieceOffsets[id] = new int[count][];
                for (int k = 0; k < count; k++) {
                    size = stream.readByte();
                    archetypePieceCounts[id][k] = size;
                    archetypePieceTiles[id][k] = new short[size];
                    archetypePieceOffsets[id][k] = new int[size];
                    for (int j = 0; j < size; j++) {
                        archetypePieceTiles[id][k][j] = stream.readShort();
                        // two shorts packed into one int, high half first
                        int high = (stream.readShort() << 16);
                        int low = stream.readShort();
                        // & binds tighter than |, so this masks low to 16 bits and keeps
                        // readShort's sign extension out of the high half. For example, high 1 and
                        // low -1 give 0x0001FFFF.
                        archetypePieceOffsets[id][k][j] = high | 0xffff & low;
                    }
                }
                count = stream.readShort();
                archetypeFrameCounts[id] = count;
                archetypeLinkCounts[id] = new byte[count];
                archetypeLinkParts[id] = new short[count][];
                archetypeLinkOffsets[id] = new int[count][];
                for (int k = 0; k < count; k++) {
                    size = stream.readByte();
                    archetypeLinkCounts[id][k] = size;
                    archetypeLinkParts[id][k] = new short[size];
                    archetypeLinkOffsets[id][k] = new int[size];
                    for (int j = 0; j < size; j++) {
                        archetypeLinkParts[id][k][j] = stream
                                .readShort();
                        int high = stream.readShort() << 16;
                        int low = stream.readShort();
                        archetypeLinkOffsets[id][k][j] = high
                                | 0xffff & low;
                    }
                }
                count = stream.readShort();
                archetypeAnimCounts[id] = count;
                archetypeStepCounts[id] = new short[count];
                archetypeStepFrames[id] = new short[count][];
                archetypeStepDurations[id] = new int[count][];
                for (int k = 0; k < count; k++) {
                    size = stream.readByte();
                    archetypeStepCounts[id][k] = size;
                    archetypeStepFrames[id][k] = new short[size];
                    archetypeStepDurations[id][k] = new int[size];
                    for (int j = 0; j < size; j++) {
                        archetypeStepFrames[id][k][j] = stream
                                .readShort();
                        // Values in the third section are stored divided by 10 and are scaled back
                        // up here.
                        archetypeStepDurations[id][k][j] = (10 * stream
                                .readShort());
                    }
                }
                size = stream.readByte();
                archetypeRecordCounts[id] = size;
                cellLinked[id] = new boolean[size];
                cellBlocks[id] = new int[size][];
                archetypeRecordBytes[id] = new byte[size];
                for (int k = 0; k < size; k++) {
                    // 104 words of 32 bits give 3328 bits, which covers the 3312 per-entry flags.
                    int[] bits = newBitArray(3312);
                    for (int j = 0; j < 104; j++)
                        bits[j] = stream.readInt();
                    cellBlocks[id][k] = bits;
                    archetypeRecordBytes[id][k] = stream.readByte();
                }
            }
            return;
        } catch (Exception exception) {
            reportFailure(exception, "in SG_Home.loadArchetype()");
        }
    }

   private static void releaseArchetype(int id) {
      if (checkValue3 != Checksums.values[3]) {
         return;
      }
      // Clearing the arrays lets them be collected, and resetting archetypeLoaded makes the next
      // loadArchetype read them again.
      if (archetypeLoaded[id]) {
         archetypeLoaded[id]               = false;
         archetypePieceCounts[id]        = null;
         archetypePieceTiles[id]      = null;
         archetypePieceOffsets[id]          = null;
         archetypeLinkCounts[id]  = null;
         archetypeLinkParts[id] = null;
         archetypeLinkOffsets[id]    = null;
         archetypeStepCounts[id]   = null;
         archetypeStepFrames[id]  = null;
         archetypeStepDurations[id]     = null;
         cellLinked[id]        = null;
         cellBlocks[id]       = null;
         archetypeRecordBytes[id]   = null;
      }
   }
   public static boolean enabled;
   public static boolean endFlag;
   public static short[] cellOffsets;
   public static int attrCurrent;
   public static int attrY;
   public static int attrWidth;
   public static int attrHeight;
   public static int activeCell;
   public static int activeAttr;
   public static byte[] slotUsed;
   // (row, column) pairs of the cells that are to stay loaded
   public static byte[] pendingCells;
   private static boolean cleaned;
   public static String currentLabel;
   private static Vector menuItemList;
   private static String[] confirmLabels;
   private static String[] optionLabels;
   private static String[] retryLabels;
   private static String[] urlConfirmLabels;
   private static int logoX;
   private static int logoY;
   private static int slideDistance;
   private static int logoCenterY;
   private static int introCounter;
   private static int logoCenterX;
   private static int logoHomeY;
   private static Sprite logoSprite;
   private static Sprite currentFrame;
   private static Sprite[] animFrames;
   private static int frameDelay;
   
   /**
    * Loads every tile of cell (id, slot) in two passes. Tiles whose frame needs no data load at once;
    * the rest are gathered into a bitset of resource ids (0..650), so each resource is read once
    * however many tiles share it. A cell already linked is left alone. cacheDisabled is set only
    * for the loading work.
    */
   private static void linkCell(final int id, final int slot) {
      if (checkValue0 != Checksums.values[0]) {
         return;
      }
      if (cellLinked[id][slot]) {
         return;
      }
      cellLinked[id][slot] = true;
      final int[] needed = newBitArray(651);
      cacheDisabled = true;
      for (int i = 0; i < 3312; ++i) {
         if (getBit(cellBlocks[id][slot], i)) {
            final short resource = spriteImageIds[tileSpriteIds[i]];
            if (spritePool[tileSpriteIds[i]] == null) {
               spritePool[tileSpriteIds[i]] = new Sprite();
            }
            final Sprite sprite = getSprite(i);
            final byte frame = tileFlags[i];
            if (!sprite.hasFrame(frame)) {
               if (sprite.requiresData(frame)) {
                  if (!getBit(needed, resource)) {
                     setBit(needed, resource, true);
                  }
               }
               else {
                  sprite.loadFrame(null, frame);
               }
            }
         }
      }
      // Second pass: one read per marked resource, handed to every tile of this cell that maps to
      // it.
      for (int j = 0; j < 651; ++j) {
         if (getBit(needed, j)) {
            final byte[] resourceBytes = getResourceBytes(packTileId(j));
            for (int k = 0; k < 3312; ++k) {
               if (getBit(cellBlocks[id][slot], k) && j == spriteImageIds[tileSpriteIds[k]]) {
                  final Sprite sprite = getSprite(k);
                  final byte frame = tileFlags[k];
                  if (paletteData[tileSpriteIds[k]] != -1) {
                     swapPalette(resourceBytes, palettes[paletteData[tileSpriteIds[k]]]);
                  }
                  sprite.loadFrame(resourceBytes, frame);
                  // The same swap runs again after loading. The buffer is shared by every tile of
                  // resource j in this loop, so it must be left as it was read before the next
                  // tile uses it.
                  if (paletteData[tileSpriteIds[k]] != -1) {
                     swapPalette(resourceBytes, palettes[paletteData[tileSpriteIds[k]]]);
                  }
               }
            }
         }
      }
      cacheDisabled = false;
   }
   
   /**
    * Returns false if the cell was not linked. A tile's frame is released only when no linked cell
    * in an active row still holds that tile. Once a sprite has no frames left, its slot in spritePool
    * is cleared, so getSprite gives null for it.
    */
   private static boolean unlinkCell(final int id, final int slot) {
      if (checkValue4 != Checksums.values[4]) {
         return false;
      }
      if (cellLinked[id][slot]) {
         cellLinked[id][slot] = false;
         for (int i = 0; i < 3312; ++i) {
            final Sprite sprite;
            if ((sprite = getSprite(i)) != null) {
               boolean stillUsed = false;
               for (int j = 0; j < 9; ++j) {
                  if (!stillUsed) {
                     if (archetypeLoaded[j]) {
                        for (int k = 0; k < archetypeRecordCounts[j]; ++k) {
                           if (cellLinked[j][k] && getBit(cellBlocks[j][k], i)) {
                              stillUsed = true;
                              break;
                           }
                        }
                     }
                  }
               }
               if (!stillUsed) {
                  sprite.releaseFrame(tileFlags[i]);
                  if (!sprite.hasFrames()) {
                     spritePool[tileSpriteIds[i]] = null;
                  }
               }
            }
         }
         return true;
      }
      return false;
   }
   
   /**
    * Finds the bucket of resource by subtracting imageAggregateSizes entries in turn, then adds the bucket index
    * times 65536 to the base. The low part is resource itself, not the remainder. For example, with table
    * {100, 200, ...} and resource = 150, the bucket is 1, giving base + 65536 + 150. resource must be below the
    * table's running total, or bucket runs past its end.
    */
   private static int packTileId(final int resource) {
      if (checkValue1 != Checksums.values[1]) {
         return 0;
      }
      int bucket = 0;
      int remainder = resource;
      while (remainder >= imageAggregateSizes[bucket]) {
         remainder -= imageAggregateSizes[bucket];
         ++bucket;
      }
      return 570557394 + bucket * 65536 + resource;
   }
   
   /**
    * Packs width into the high 16 bits and height into the low 16. For example, 24 x 16 gives (24
    * << 16) | 16 = 1572880. Flag 0x4 on a tile swaps the two sizes. Ids from 3312 up are not
    * sprites and read fixed sizes from cellWidths and cellHeights.
    */
   public static int cellSize(final int tile) {
      if (checkValue6 != Checksums.values[6]) {
         return 0;
      }
      int width;
      int height;
      if (tile < 3312) {
         final Sprite sprite = getSprite(tile);
         if ((tileFlags[tile] & 0x4) == 0x0) {
            width = sprite.getWidth();
            height = sprite.getHeight();
         }
         else {
            width = sprite.getHeight();
            height = sprite.getWidth();
         }
      }
      else {
         final int fixedId = tile - 3312;
         width = cellWidths[fixedId];
         height = cellHeights[fixedId];
      }
      return width << 16 | height;
   }
   
   /**
    * Gives null while no frame of the tile's sprite is loaded.
    */
   public static Sprite getSprite(final int tile) {
      if (checkValue6 != Checksums.values[6]) {
         return null;
      }
      return spritePool[tileSpriteIds[tile]];
   }
   
   /**
    * Never returns normally: it prints the trace, then throws.
    */
   private static void reportFailure(final Exception ex, final String context) {
      if (checkValue4 != Checksums.values[4]) {
         return;
      }
      ex.printStackTrace();
      throw new RuntimeException(new StringBuffer().append("spriteGlu: exited abnormally : ").append(context).append(" : ").append(ex).toString());
   }
   
   /**
    * Builds the pool of 70 renderers. Slot handles used elsewhere are 1-based, so handle n maps to
    * cells[n - 1], and 0 is never a valid handle.
    */
   private static void initCells() {
      if (checkValue6 != Checksums.values[6]) {
         return;
      }
      activeCell = -1;
      slotUsed = new byte[70];
      cells = new SpriteRenderer[70];
      for (int i = 0; i < 70; ++i) {
         (cells[i] = new SpriteRenderer()).filterVisible = true;
      }
   }
   
   private static void clearCellFlags() {
      if (checkValue5 != Checksums.values[5]) {
         return;
      }
      for (int i = 0; i < 70; ++i) {
         slotUsed[i] = 0;
      }
   }
   
   /**
    * Returns a 1-based handle, or -1 when all 70 slots are taken.
    */
   private static int allocateCell() {
      if (checkValue1 != Checksums.values[1]) {
         return 0;
      }
      for (int i = 0; i < 70; ++i) {
         if (slotUsed[i] == 0) {
            slotUsed[i] = 1;
            return i + 1;
         }
      }
      return -1;
   }
   
   /**
    * The renderer is reset before its slot is marked free, so the next allocateCell gets a clean
    * one.
    */
   private static void freeCell(final int handle) {
      if (checkValue6 != Checksums.values[6]) {
         return;
      }
      final SpriteRenderer cellObject = getCellObject(handle);
      cellObject.clearFrame();
      cellObject.setArchetype(0, 0);
      cellObject.restartAnimation();
      slotUsed[handle - 1] = 0;
   }
   
   private static void setCellArchetype(final int handle, final int archetype, final int slot) {
      if (checkValue0 != Checksums.values[0]) {
         return;
      }
      // Moving, setting a frame, or changing animation clears activeCell, because selectCell
      // caches attributes per cell and they would be stale.
      activeCell = -1;
      getCellObject(handle).setArchetype(archetype, slot);
   }
   
   private static void setCellFrame(final int handle, final int animation, final int mirrorBits, final boolean wrap) {
      if (checkValue6 != Checksums.values[6]) {
         return;
      }
      activeCell = -1;
      getCellObject(handle).setAnimation(animation, mirrorBits, wrap);
   }
   
   private static void advanceCellAnimation(final int handle, final int step) {
      if (checkValue2 != Checksums.values[2]) {
         return;
      }
      getCellObject(handle).applyAnimation(step);
      activeCell = -1;
   }
   
   private static void drawCell(final int handle, final int posX, final int posY, final Graphics graphics) {
      if (checkValue4 != Checksums.values[4]) {
         return;
      }
      final SpriteRenderer cellObject;
      (cellObject = getCellObject(handle)).moveTo(posX, posY);
      cellObject.paint(graphics);
   }
   
   private static boolean isCellReady(final int handle) {
      if (checkValue7 != Checksums.values[7]) {
         return false;
      }
      return getCellObject(handle).isAnimationDone();
   }
   
   private static int getCellFrameCount(final int handle) {
      if (checkValue1 != Checksums.values[1]) {
         return 0;
      }
      return getCellObject(handle).animationState[0][7];
   }
   
   private static int getCellMinX(final int handle) {
      if (checkValue3 != Checksums.values[3]) {
         return 0;
      }
      // These getters share one cached selection. Each one reselects with its attribute kind, then
      // reads one of attrX..attrHeight.
      selectCell(handle, 0);
      return attrX;
   }
   
   private static int getCellMinY(final int handle) {
      if (checkValue3 != Checksums.values[3]) {
         return 0;
      }
      selectCell(handle, 0);
      return attrY;
   }
   
   private static int getCellWidth(final int handle) {
      if (checkValue5 != Checksums.values[5]) {
         return 0;
      }
      selectCell(handle, 0);
      return attrWidth;
   }
   
   private static int getCellHeight(final int handle) {
      if (checkValue6 != Checksums.values[6]) {
         return 0;
      }
      selectCell(handle, 0);
      return attrHeight;
   }
   
   private static int getCellOriginX(final int handle) {
      if (checkValue1 != Checksums.values[1]) {
         return 0;
      }
      selectCell(handle, 2);
      return attrX;
   }
   
   private static int getCellAttachX(final int handle) {
      if (checkValue5 != Checksums.values[5]) {
         return 0;
      }
      selectCell(handle, 3);
      return attrX;
   }
   
   private static int getCellAttachY(final int handle) {
      if (checkValue3 != Checksums.values[3]) {
         return 0;
      }
      selectCell(handle, 3);
      return attrY;
   }
   
   private static int getCellHotspotX(final int handle) {
      if (checkValue2 != Checksums.values[2]) {
         return 0;
      }
      selectCell(handle, 1);
      return attrX;
   }
   
   private static int getCellHotspotY(final int handle) {
      if (checkValue1 != Checksums.values[1]) {
         return 0;
      }
      selectCell(handle, 1);
      return attrY;
   }
   
   private static int getCellHotspotWidth(final int handle) {
      if (checkValue6 != Checksums.values[6]) {
         return 0;
      }
      selectCell(handle, 1);
      return attrWidth;
   }
   
   private static int countActive() {
      if (checkValue7 != Checksums.values[7]) {
         return 0;
      }
      return activeCount;
   }
   
   /**
    * Starts task 4 only when pending cells remain and that thread slot is empty; loadingCells and the
    * loading state are cleared again by freeUnusedCells.
    */
   private static void ensureThreadStarted() {
      if (checkValue1 != Checksums.values[1]) {
         return;
      }
      if (activeCount > 0 && threads[4] == null) {
         loadingCells = true;
         setStopped(true);
         startThread(4, null);
      }
   }
   
   /**
    * Runs in two phases. The first call releases every linked cell not listed in pendingCells, and
    * unloads the map or sprite set when it is not the expected one. Each later call loads one
    * pending cell, taking the last pair first.
    */
   public static void freeUnusedCells() {
      if (checkValue7 != Checksums.values[7]) {
         return;
      }
      if (!cleaned) {
         final boolean[][] linked;
         if ((linked = cellLinked) != null) {
            for (int i = 0; i < linked.length; ++i) {
               if (linked[i] != null) {
                  for (int j = 0; j < linked[i].length; ++j) {
                     if (linked[i][j]) {
                        int release = 1;
                        int pair = 0;
                        while (pair < activeCount) {
                           if (pendingCells[pair * 2] == i && pendingCells[pair * 2 + 1] == j) {
                              release = 0;
                              break;
                           }
                           ++pair;
                        }
                        if (release != 0) {
                           unloadCell(i, j);
                           System.gc();
                           // unloadCell may drop the whole row, so the column loop must stop
                           // before it indexes a null row.
                           if (linked[i] == null) {
                              break;
                           }
                        }
                     }
                  }
               }
            }
         }
         if (!isRestarting && pendingMapId != residentMapId) {
            unloadMap();
         }
         if (!isRestarting && pendingSpritesId != residentSpriteSet) {
            unloadSprites();
         }
         System.gc();
         cleaned = true;
      }
      else if (activeCount > 0) {
         // This is (activeCount - 1) << 1, the offset of the last pair. For example, activeCount =
         // 3 reads pendingCells[4] and [5]. The stream is closed once the pair at offset 0 has
         // been loaded.
         final int lastPair = activeCount - 1 << 1;
         loadCell(pendingCells[lastPair], pendingCells[lastPair + 1]);
         System.gc();
         if (lastPair == 0) {
            closeStream();
         }
         --activeCount;
      }
      setStopped(false);
      loadingCells = false;
   }
   
   /**
    * Maps the attribute kind into attrCurrent (0 to 1, 1 to 5, 2 to 3, 3 to 4, any other to 0). It
    * does nothing when the same cell and kind are already selected. On failure the cache and all
    * four values are cleared, so the next call tries again.
    */
   private static void selectCell(final int handle, final int kind) {
      if (checkValue6 != Checksums.values[6]) {
         return;
      }
      if (activeCell == handle && kind == activeAttr) {
         return;
      }
      activeAttr = kind;
      final SpriteRenderer cellObject = getCellObject(handle);
      attrCurrent = 0;
      switch (kind) {
         case 0: {
            attrCurrent = 1;
            break;
         }
         case 2: {
            attrCurrent = 3;
            break;
         }
         case 3: {
            attrCurrent = 4;
            break;
         }
         case 1: {
            attrCurrent = 5;
            break;
         }
      }
      if (cellObject.findAttributeRect()) {
         activeCell = handle;
      }
      else {
         activeCell = -1;
         attrX = 0;
         attrY = 0;
         attrWidth = 0;
         attrHeight = 0;
      }
   }
   
   private static final SpriteRenderer getCellObject(final int handle) {
      if (checkValue6 != Checksums.values[6]) {
         return null;
      }
      return cells[handle - 1];
   }
   
   /**
    * Values of 100 and above only reset the cursor and become the state, with no arrows updated.
    * Below 100, the screen for the state is built. targetState lets a case switch to another state, and
    * arrowMode stays 0 unless a case sets it.
    */
   private static void switchState(final int state) {
      if (checkValue1 != Checksums.values[1]) {
         return;
      }
      int arrowMode = 0;
      if (state >= 100) {
         gameState = state;
         resetPlayState(state);
         return;
      }
      // previousMenuState keeps the state being left.
      if (gameState != previousMenuState) {
         previousMenuState = gameState;
      }
      int targetState = state;
      switch (state) {
         case 22: {
            menuItemList = new Vector<String>(20);
            if (hasSoftkeys) {
               menuItemList.addElement(getMenuText(0));
            }
            final boolean progressSaved = hasSavedProgress();
            if (hasSoftkeys) {
               menuItemList.addElement(getMenuText(0));
            }
            else if (progressSaved) {
               menuItemList.addElement(getMenuText(570360727));
            }
            else {
               menuItemList.addElement(getMenuText(570360759));
            }
            if (upsellEnabled) {
               menuItemList.addElement(getMenuText(0));
            }
            if (!noSettings) {
               menuItemList.addElement(getMenuText(570360761));
            }
            menuItemList.addElement(getMenuText(570360725));
            menuItemList.addElement(getMenuText(570360708));
            menuItemList.addElement(getMenuText(570360765));
            setMenu(menuLabels = toStringArray(menuItemList), null);
            arrowMode = 1;
            break;
         }
         case 40: {
            selectedLevel = unlockedLevel;
            int arrowWidth = 0;
            if (arrowButtons != null) {
               arrowWidth = arrowButtons[0].getWidth();
            }
            else if (buttonSprite != null) {
               arrowWidth = buttonSprite.getWidth();
            }
            // The wrap width leaves room for one arrow sprite on each side.
            setTextPage(wrapToLines(getMenuText(570360204 + selectedLevel), screenWidth - (arrowWidth << 1)), getMenuText(570360763));
            arrowMode = 3;
            break;
         }
         case 27: {
            setMenu(buildMenu(), getMenuText(570360761));
            arrowMode = 3;
            break;
         }
         case 28: {
            setTextPage(wrapToLines(getMenuText(570360742), screenWidth - 20), getMenuText(570360725));
            arrowMode = 2;
            break;
         }
         case 29: {
            setTextPage(wrapToLines(bodyText, screenWidth - 20), getMenuText(570360708));
            arrowMode = 2;
            break;
         }
         case 32: {
            (menuItemList = new Vector<String>(5)).addElement(getMenuText(570360751));
            menuItemList.addElement(getMenuText(570360717));
            menuItemList.addElement(getMenuText(570360725));
            if (!noSettings) {
               menuItemList.addElement(getMenuText(570360761));
            }
            menuItemList.addElement(getMenuText(570360712));
            setMenu(optionLabels = toStringArray(menuItemList), null);
            arrowMode = 1;
            break;
         }
         case 46: {
            (menuItemList = new Vector<String>(5)).addElement(getMenuText(570360717));
            menuItemList.addElement(getMenuText(570360712));
            retryLabels = toStringArray(menuItemList);
            setMenuWithSelect(retryLabels, currentLabel = getMenuText(570360767), true);
            arrowMode = 3;
            break;
         }
         case 47: {
            (menuItemList = new Vector<String>(2)).addElement(getMenuText(570360766));
            menuItemList.addElement(getMenuText(570360764));
            urlConfirmLabels = toStringArray(menuItemList);
            setMenu(urlConfirmLabels, getMenuText(570360757));
            arrowMode = 1;
            break;
         }
         // With no settings screen, this state skips straight to 9 after laying out the logo
         // frames.
         case 6: {
            if (noSettings) {
               musicOn = false;
               layoutLogo();
               menuActive = false;
               targetState = 9;
            }
            else {
               setMenuWithSelect(confirmLabels, currentLabel = getMenuText(570360718), true);
               arrowMode = 1;
            }
            break;
         }
         case 17: {
            if (cheatsEnabled) {
               setMenuWithSelect(confirmLabels, currentLabel = getMenuText(570360736), true);
               arrowMode = 3;
               break;
            }
            break;
         }
         case 16: {
            setMenuWithSelect(confirmLabels, currentLabel = getMenuText(570360722), true);
            arrowMode = 3;
            break;
         }
         case 41: {
            setMenuWithSelect(confirmLabels, currentLabel = getMenuText(570360754), true);
            arrowMode = 3;
            break;
         }
         case 34: {
            if (hasSoftkeys) {
               enterMenuState(3);
               break;
            }
            break;
         }
         case 45: {
            if (hasSoftkeys) {
               enterMenuState(4);
               break;
            }
            break;
         }
         case 9: {
            layoutLogo();
            playMusic(184549952, false);
            break;
         }
         case 18: {
            setMenuWithSelect(confirmLabels, currentLabel = getMenuText(570360749), true);
            arrowMode = 3;
            break;
         }
         case 11: {
            currentFrame = logoSprite;
            setTimer(1, 800);
            break;
         }
         case 10: {
            introCounter = 0;
            logoX = logoCenterX;
            logoY = logoHomeY;
            setTimerWithReload(1, 250);
            break;
         }
         case 13: {
            introCounter = 0;
            setTimer(1, 1000);
            break;
         }
         case 12: {
            startThread(0, null);
            break;
         }
         // Each visit shows the next logo frame for 3000. After the last one, the frames are
         // dropped and the state moves on to 21.
         case 14: {
            frameDelay = 3000;
            if (frameIndex < animFrames.length) {
               currentFrame = animFrames[frameIndex++];
               break;
            }
            currentFrame = null;
            animFrames = null;
            frameIndex = 0;
            endFlag = true;
            targetState = 21;
            break;
         }
      }
      updateArrows(arrowMode);
      gameState = targetState;
   }
   
   /**
    * Builds the three logo frames: crops 60 and 79 wide from the left of logoSprite, then the full
    * sprite. It also sets the logo positions. For example, with a 240 wide screen and a 100 wide
    * logo, slideDistance = (240 + 100) >> 1 = 170 and logoCenterX = 70.
    */
   private static void layoutLogo() {
      if (checkValue5 != Checksums.values[5]) {
         return;
      }
      final int logoHeight = logoSprite.getHeight();
      (animFrames = new Sprite[3])[0] = new Sprite(logoSprite, 0, 0, 60, logoHeight);
      animFrames[1] = new Sprite(logoSprite, 0, 0, 79, logoHeight);
      animFrames[2] = logoSprite;
      introCounter = 0;
      // Addition binds tighter than the shift, so this is (screenWidth + width) / 2.
      slideDistance = screenWidth + logoSprite.getWidth() >> 1;
      logoCenterY = (screenHeight - logoHeight) / 2;
      logoCenterX = (screenWidth - logoSprite.getWidth()) / 2;
      logoHomeY = logoCenterY;
   }
	public static String traceName;
	public static char[] helpChars;
	public static long lastTickMillis;
	public static boolean isFullscreen;
	public static boolean isExtraMode;
	public static boolean answeredYes;
	private static Vector menuEntries = new Vector();
	private static String[] extraLabels;
	private static int introX;
	private static int introY;
	private static int bounceHeight;
	private static String pendingUrl;
	private static int introFrameCount;
	public static String titleText;
	private static Sprite spinnerSprite;
	private static byte retryCount;
	private static Sprite listSprite;
	public static String[] listItems;
	public static int panelTimeout;
	public static char[] titleChars;
	public static char[] subtitleChars;
	public static int panelX;
	public static int panelY;
	public static int listWidth;
	public static int listHeight;
	public static boolean drawEnabled;
	public static int listIndex;
	private static char[][] textRows;
	private static int pageCount;
	private static int firstVisibleRow;

	/**
	 * Runs once per tick as the menu and intro state machine. targetState stays 0 to keep the
	 * current state, and any other value is passed to switchState only after the switch has run.
	 * States from 100 up are handed to updatePlay.
	 */
	private static void updateState(int elapsed) {
		if (checkValue7 != Checksums.values[7]) {
			return;
		}
		boolean anyKey = keysPressed != 0;
		boolean okPressed = isKeyPressed(16777216) || isKeyPressed(4194304);
		boolean backPressed = isKeyPressed(2097152);
		int targetState = 0;
		// While loadPercent is between 1 and 99, delayTicks is never refilled, so animFrame
		// advances every tick. At other times it advances every third tick (delay 2, 1, 0).
		if (delayTicks <= 0) {
			if (loadPercent <= 0 || loadPercent > 99) {
				delayTicks = 2;
			}
			animFrame++;
		} else {
			delayTicks--;
		}

		// In state 6, confirming records whether the "yes" entry was chosen and sets music to
		// match, then moves to state 9.
		if ((okPressed) && (gameState == 6)) {
			answeredYes = getMenuText(570360766).equals(getMenuItem());
			if (answeredYes) {
				musicOn = true;
			} else {
				musicOn = false;
			}
			writeSettings();
			targetState = 9;
		}
		// Each tick starts the intro position at the logo position, and only state 9 moves it.
		introX = logoX;
		introY = logoY;
		switch (gameState) {
			case 2:
				gameState = 3;
				break;
			case 3:
				loadInitData();
				initialize(false);
				setSurfaceSize(canvas.getWidth(), canvas.getHeight());
				readSettings();
				setFont(Font.getDefaultFont(), 16777215, 0);
				markerSprite = new Sprite(getResource(33555344));
				int[] ids = loadKeyset(621478785);
				arrowButtons = new Sprite[3];
				for (int i = 0; i < 3; ++i) {
					arrowButtons[i] = new Sprite(getResource(ids[i]));
				}
				buttonSprite = new Sprite(getResource(33555358));
				readResources(loadKeyset(621478784));
				targetState = 5;
				break;
			case 5:
				initMenu();
				targetState = 6;
				break;
			case 9:
				// Elapsed time is capped at 200 ms so that one long stall cannot jump the slide
				// straight to its end.
				introCounter += Math.min(elapsed, 200);
				if (anyKey) {
					targetState = 12;
				} else if (introCounter > 1500) {
					targetState = 10;
				} else {
					// offset runs from -250 to 249 in each 500 ms cycle, so offset squared over
					// 62500 lies in 0..1. introY is bounceHeight at the cycle edges and 0 in the
					// middle; for example, introCounter 750 gives offset 0 and introY 0.
					int offset = introCounter % 500 - 250;
					introY = bounceHeight * (offset * offset) / 62500;
					// introX slides from screenWidth at counter 0 to screenWidth - slideDistance
					// at 1500. At 750 it sits at screenWidth - slideDistance/2.
					introX = screenWidth - slideDistance + slideDistance * (1500 - introCounter) / 1500;
					currentFrame = animFrames[0];
				}
				break;
			case 16:
			case 18:
			case 41:
				// This confirm handler is shared by states 16, 18 and 41. Choosing "no", or
				// pressing the right key, returns to previousMenuState.
				if (okPressed) {
					answeredYes = getMenuText(570360766).equals(getMenuItem());
					if (answeredYes) {
						if (gameState == 16) {
							stopMusic();
							targetState = 39;
						} else if (gameState == 41) {
							performAction(7);
							targetState = 101;
						} else if (gameState == 18) {
							performAction(2);
						}
					} else {
						targetState = previousMenuState;
					}
				}
				if (backPressed) {
					targetState = previousMenuState;
				}
				break;
			case 10:
				if (anyKey) {
					targetState = 12;
				} else {
					// In this state introCounter counts intro frames, and it is compared against
					// animFrames.length.
					if (tickTimer(1, elapsed)) {
						++introCounter;
					}
					if (introCounter < animFrames.length) {
						currentFrame = animFrames[introCounter];
					} else {
						targetState = 11;
					}
				}
				break;
			case 11:
				if (anyKey || tickTimer(1, elapsed)) {
					targetState = 12;
				}
				break;
			case 12:
				// The state does not move on until threads[0] has been cleared.
				if (threads[0] == null) {
					targetState = 13;
				}
				break;
			case 13:
				if (anyKey || tickTimer(1, elapsed)) {
					logoSprite = null;
					targetState = 14;
				} else {
					introCounter += elapsed;
				}
				break;
			case 14:
				if (!isTimerActive(0)) {
					setTimer(0, frameDelay);
				} else if (tickTimer(0, elapsed) || isKeyPressed(16777216)) {
					targetState = 14;
				}
				break;
			case 17:
				// Keys are ignored here unless cheatsEnabled is set. Confirming deletes record stores 0
				// to 3, rebuilds the caches and resets progress. Either answer then queues action 2.
				if (cheatsEnabled) {
					if (okPressed) {
						answeredYes = getMenuText(570360766).equals(getMenuItem());
						if (answeredYes) {
							for (int i = 0; i < 4; ++i) {
								deleteRecordStore(i);
							}
							readSettings();
							selectedLevel = 0;
							resetProgress();
						}
						performAction(2);
					}
					if (backPressed) {
						targetState = 22;
					}
				}
				break;
			case 21:
				targetState = 100;
				resetPlayState(100);
				break;
			case 22:
				if (okPressed) {
					String str = getMenuItem();
					if (str.equals(getMenuText(570360759))) {
						targetState = 30;
					} else if (str.equals(getMenuText(570360727))) {
						targetState = 40;
					} else if (str.equals(getMenuText(570360761))) {
						targetState = 27;
					} else if (str.equals(getMenuText(570360725))) {
						targetState = 28;
					} else if (str.equals(getMenuText(570360708))) {
						targetState = 29;
					} else if (str.equals(getMenuText(0))) {
						targetState = 37;
					} else if (str.equals(getMenuText(570360765))) {
						targetState = 16;
					} else if (hasSoftkeys) {
						if (str.equals(getMenuText(0))) {
							targetState = 35;
						} else if (str.equals(getMenuText(0))) {
							targetState = 34;
						}
					}
				}
				break;
			case 27:
				if (okPressed) {
					String item = getMenuItem();
					int option = 0;
					if (item.startsWith(getMenuText(570360748))) {
						toggleOption(0);
					} else if (item.startsWith(getMenuText(570360724))) {
						toggleOption(1);
						option = 1;
					} else if (cheatsEnabled && item.startsWith(getMenuText(570360716))) {
						targetState = 17;
					}
					// The menu is rebuilt so the on/off labels show the new value, and the cursor
					// goes back to the toggled row: 0 for music, 1 for sound.
					setMenu(buildMenu(), getMenuText(570360761));
					setMenuIndex(option);
				}
				if (backPressed) {
					writeSettings();
					targetState = previousMenuState;
				}
				break;
			case 28:
			case 29:
				if (backPressed) {
					targetState = previousMenuState;
				}
				break;
			case 30:
				targetState = 101;
				performAction(4);
				break;
			case 32:
				if (okPressed) {
					String str;
					if ((str = getMenuItem()).equals(getMenuText(570360717))) {
						targetState = 41;
					} else if (str.equals(getMenuText(570360725))) {
						targetState = 28;
					} else if (str.equals(getMenuText(570360761))) {
						targetState = 27;
					} else if (str.equals(getMenuText(570360712))) {
						targetState = 18;
					} else {
						performAction(6);
						targetState = 101;
					}
				}
				// Key releases are cleared on every tick of this state, whether or not a key was
				// handled.
				clearHeldKeys();
				break;
			case 34:
			case 43:
			case 45:
				if (hasSoftkeys) {
					handleInput();
				}
				break;
			case 35:
				if (hasSoftkeys) {
					pendingUrl = demoUrl;
					targetState = 47;
				}
				break;
			case 37:
				if (upsellEnabled) {
					pendingUrl = helpText;
					targetState = 47;
				}
				break;
			case 40:
				if (okPressed) {
					menuActive = false;
					performAction(5);
					targetState = 101;
				}
				if (backPressed) {
					targetState = previousMenuState;
				}
				break;
			case 46:
				if (okPressed) {
					if (getMenuItem().equals(getMenuText(570360712))) {
						targetState = 18;
					} else {
						targetState = 41;
					}
				}
				if (backPressed) {
					targetState = 18;
				}
				break;
			case 47:
				if (okPressed) {
					if (getMenuItem().equals(getMenuText(570360766))) {
						GameCanvas.launchAndExit(game, pendingUrl);
					} else if (getMenuItem().equals(getMenuText(570360764))) {
						targetState = 22;
					}
				}
				break;
			case 50:
				// Each tick sleeps 600 ms on the calling thread, up to three times, and then
				// returns to state 3. Both branches return early, so switchState, handleInput and
				// updateMenu are skipped.
				if (spinnerSprite == null) {
					spinnerSprite = new Sprite(getResource(33555333));
				}
				if (retryCount < 3) {
					try {
						Thread.sleep(600L);
					} catch (Exception e) {
					}
					++retryCount;
					return;
				}
				gameState = 3;
				spinnerSprite = null;
				return;
		}
		if (gameState >= 100) {
			targetState = updatePlay(elapsed);
		}
		if (targetState != 0) {
			switchState(targetState);
		}
		handleInput(elapsed);
		updateMenu();
	}

	/**
	 * Returns 100 whenever the check passes and 0 otherwise, whatever the action.
	 */
	private static int performAction(int action) {
		if (checkValue6 != Checksums.values[6]) {
			return 0;
		}
		switch (action) {
			case 1:
				currentPhase = -1;
				break;
			case 2:
				currentPhase = -1;
				refresh();
				// Creates the slot with key 0 only if no slot with that key exists yet.
				if (findGroupByType(0) == -1) {
					getSlot(SpriteCell.obtain(0, 0, 0));
				}
				switchState(21);
				extraLabels = null;
				break;
			case 3:
				currentPhase = -1;
				dispatchEventToActor(getGroupActor(findGroupByType(103)), 479);
				break;
			case 4:
				runAndGoto(103, 476);
				menuLabels = null;
				break;
			case 5:
				runAndGoto(103, 477);
				menuLabels = null;
				break;
			case 6:
				runAndGoto(103, 538);
				break;
			case 7:
				runAndGoto(103, 488);
		}

		return 100;
	}

	/**
	 * Resets the phase through action 1 first. If no slot has slotKey, only the phase reset takes
	 * effect.
	 */
	private static void runAndGoto(int slotKey, int event) {
		if (checkValue1 != Checksums.values[1]) {
			return;
		}
		performAction(1);
		int slot;
		if ((slot = findGroupByType(slotKey)) != -1) {
			dispatchEventToActor(getGroupActor(slot), event);
		}
		currentPhase = -1;
	}

	/**
	 * States from 100 up are drawn by paintPlay and skip the per-state switch. State 50 returns
	 * before any menu drawing.
	 */
	private static void paintScreen(Graphics g) {
		if (checkValue1 != Checksums.values[1]) {
			return;
		}
		if (gameState >= 100) {
			paintPlay(g);
		} else {
			switch (gameState) {
				case 2:
				case 3:
				case 5:
					if (gameState == 3) {
						resetPanel(0);
					}
					setClipScreen(g);
					fillScreen(g, 0);
					g.setColor(16777215);
					g.drawString("...", screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
					break;
				case 9:
				case 10:
				case 11:
					endFlag = true;
					if (currentFrame != null) {
						currentFrame.draw(g, introX, introY);
					}
					break;
				case 12:
					endFlag = true;
					logoSprite.draw(g, logoX, logoY);
					if (markerSprite != null) {
						int barX = 0;
						// The bar fill is (barWidth - 4) * loadPercent / 100 wide; for example,
						// barWidth 124 at 50 gives 60 px. The badge is centred on the end of the
						// fill.
						int barY = screenHeight - (getFontHeight() << 1);
						int barWidth = screenWidth - markerSprite.getWidth() - textWidth(titleText) - 5;
						int barHeight = markerSprite.getHeight() >> 1;
						drawString(g, titleText, screenWidth - textWidth(titleText) - 5, barY - (getFontHeight() >> 1), Graphics.TOP | Graphics.LEFT);
						g.setColor(487052);
						g.fillRect(barX, barY - 2, (barWidth - 4) * loadPercent / 100, barHeight - 2);
						paintBadge(g, barX + (barWidth - 4) * loadPercent / 100 - (markerSprite.getWidth() >> 1), barY - (markerSprite.getHeight() >> 1));
					} else {
						int midX = screenWidth >> 1;
						int textY = logoY + logoSprite.getHeight() + getFontHeight() + 10 + 0;
						int logoWidth = logoSprite.getWidth();
						drawString(g, titleText, midX, textY, Graphics.HCENTER | Graphics.TOP);
						int boxX = midX - (logoWidth >> 1);
						int boxY = textY + (getFontHeight() + 1);
						g.setColor(15906560);
						g.drawRect(boxX, boxY, logoWidth - 1, 9);
						g.fillRect(boxX + 2, boxY + 2, (logoWidth - 4) * loadPercent / 100, 6);
					}
					break;
				case 13:
					endFlag = true;
					g.setColor(0);
					logoSprite.draw(g, logoX, logoY);
					// The logo is split into 10 bands, and each band gains lines as introCounter
					// grows. Height 100 at introCounter 750 gives 100*750*4/1000/10/3 + 1 = 11
					// lines, which covers a 10-row band. Around 750 ms the logo is covered for any
					// height.
					int lineCount = logoSprite.getHeight() * introCounter * 4 / 1000 / 10 / 3 + 1;
					for (int row = 0; row < 10; ++row) {
						int width = logoSprite.getWidth();
						int rowY = introY + logoSprite.getHeight() * row / 10;
						for (int k = 0; k < lineCount; ++k) {
							g.drawLine(introX, rowY + k, introX + width, rowY + k);
						}
					}
					break;
				case 14:
					setClipScreen(g);
					int frameY;
					if (frameIndex == buildCost) {
						fillScreen(g, 0);
						// Subtraction binds tighter than the shift, so this is (screenHeight -
						// height/2) / 2.
						frameY = screenHeight - (currentFrame.getHeight() >> 1) >> 1;
					} else {
						fillScreen(g, 16777215);
						frameY = screenHeight >> 1;
					}

					currentFrame.draw(g, screenWidth >> 1, frameY - (currentFrame.getHeight() >> 1), Graphics.HCENTER | Graphics.TOP);
					if (isDemoEnabled() && frameIndex == buildCost) {
						g.setColor(16777215);
						g.drawString(getMenuText(0), screenWidth >> 1, frameY + currentFrame.getHeight() + (currentFrame.getHeight() >> 4) + 0, Graphics.HCENTER | Graphics.TOP);
					}
					break;
				case 50:
					fillScreen(g, 16777215);
					if (spinnerSprite != null) {
						// Subtraction binds before the shift, so the spinner is centred as
						// (screenWidth - width) / 2.
						spinnerSprite.draw(g, screenWidth - spinnerSprite.getWidth() >> 1, screenHeight - spinnerSprite.getHeight() >> 1);
					}
					return;
			}

			paintPanel(g);
		}
		if (hasSoftkeys && (gameState == 34 || gameState == 45 || gameState == 43)) {
			drawMenu(g);
		} else {
			paintMenu(g);
		}
	}

	private static void toggleOption(int option) {
		if (checkValue0 != Checksums.values[0]) {
			return;
		}
		// Music is stopped before the toggle so that switching it off leaves nothing playing, and
		// switching it on restarts it.
		if (option == 0) {
			stopMusic();
			musicOn = !musicOn;
			if (musicOn) {
				playMusic(184549953, false);
			}
		} else {
			soundOn = !soundOn;
		}
	}

	/**
	 * Entries are music, then sound unless noSettings, then the save entry only when cheatsEnabled. State
	 * 27 matches these entries by their label prefix, so labels must keep that prefix. Returns
	 * null when the check fails.
	 */
	private static String[] buildMenu() {
		if (checkValue4 != Checksums.values[4]) {
			return null;
		}
		menuEntries.removeAllElements();
		menuEntries.addElement(getMenuText(570360748) + " " + (musicOn ? getMenuText(570360762) : getMenuText(570360711)));
		if (!noSettings) {
			menuEntries.addElement(getMenuText(570360724) + " " + (soundOn ? getMenuText(570360762) : getMenuText(570360711)));
		}
		if (cheatsEnabled) {
			menuEntries.addElement(getMenuText(570360716));
		}
		return toStringArray(menuEntries);
	}

	private static void initMenu() {
		if (checkValue5 != Checksums.values[5]) {
			return;
		}
		titleText = getMenuText(570360714);
		confirmLabels = new String[]{getMenuText(570360766), getMenuText(570360764)};
		logoSprite = new Sprite(getResource(33555361));
		removeCachedImage(33555361);
		okText = getMenuText(570360730).toCharArray();
		helpChars = getMenuText(570360733).toCharArray();
		creditsChars = getMenuText(570360774).toCharArray();
		closeStream();
	}

	public static void loadAssets() {
		if (checkValue7 != Checksums.values[7]) {
			return;
		}
		loadPercent = 0;
		int[] resIds = loadKeyset(621478786);
		introFrameCount = 0;
		// Caching stays off while the intro frames are loaded and is turned back on before
		// loadHeader.
		cacheDisabled = true;
		animFrames = new Sprite[resIds.length];
		for (int m = 0; m < resIds.length; m++) {
			// 以资源的Id申请图片
			animFrames[m] = new Sprite(getResource(resIds[m]));
			if (resIds[m] == 33555396) {
				// buildCost is the 1-based position of that resource among the intro frames, or
				// stays unchanged if the resource is absent.
				buildCost = m + 1;
				highlightSprite = new Sprite(getResource(resIds[m]));
			}
			introFrameCount++;
		}
		musicIds = loadKeyset(621478475);
		cacheDisabled = false;
		loadHeader();
		loadPercent = 5;
		// loadPercent is the load percentage read by the loading bar. Nine layers at 9 each take
		// it from 5 to 86.
		for (int k = 0; k < 9; k++) {
			loadPercent += 9;
			loadCell(k, 0);
			for (int j = 1; j < archetypeRecordCounts[k]; j++) {
				loadCell(k, j);
			}
		}

		loadPercent = 80;

		loadPercent = 100;
		loadTables(openResourceStream(50332595), 100);

		// There are 300 text slots, and an empty string leaves its slot null.
		menuTexts = new String[300];
		cacheDisabled = true;
		imageCache.clear();
		System.gc();
		for (int k = 0; k < 300; k++) {
			String text;
			if (!(text = getMenuText(570360064 + k)).equals("")) {
				menuTexts[k] = text;
			}
		}
		imageCache.clear();
		System.gc();
		// The %S and %N placeholders in the body text are filled from appVersion and a menu text.
		bodyText = replaceAll(getMenuText(570360740), "%S", appVersion);
		bodyText = replaceAll(bodyText, "%N", getMenuText(570360713));
		loadPercent = 100;
		closeStream();
	}

	private static void paintBadge(Graphics g, int x, int y) {
		if (checkValue1 != Checksums.values[1]) {
			return;
		}
		// animFrame cycles through four poses: the plain image, then three transforms.
		switch (animFrame % 4) {
			case 0:
				markerSprite.draw(g, x, y);
				break;
			case 1:
				markerSprite.draw(g, x, y, Graphics.TOP | Graphics.LEFT, 5);
				break;
			case 2:
				markerSprite.draw(g, x, y, Graphics.TOP | Graphics.LEFT, 3);
				break;
			case 3:
				markerSprite.draw(g, x, y, Graphics.TOP | Graphics.LEFT, 6);
				break;
		}

	}

	private static void paintIcon(Graphics g, int x, int y, boolean leftSide) {
		if (checkValue6 != Checksums.values[6]) {
			return;
		}
		int index;
		if ((index = animFrame % 3) > arrowButtons.length) {
			index = 0;
		}

		arrowButtons[index].draw(g, x, y, Graphics.TOP | Graphics.LEFT, leftSide ? 6 : 5);
	}

	private static boolean hasSavedProgress() {
		if (checkValue6 != Checksums.values[6]) {
			return false;
		}
		return hasProgress;
	}

	private static void setProgress(int progress) {
		if (checkValue5 != Checksums.values[5]) {
			return;
		}
		// In demo mode with a positive cursorY3, progress of cursorY3 or more is ignored. Only
		// values up to 17 that exceed the stored value are recorded, and each one sets hasProgress.
		if (isDemoEnabled() && cursorY3 > 0 && progress > cursorY3 - 1) {
			return;
		}
		if (progress <= 17) {
			if (progress > unlockedLevel) {
				unlockedLevel = progress;
				hasProgress = true;
				writeSettings();
			}
		}
	}

	private static boolean isMusicOn() {
		if (checkValue4 != Checksums.values[4]) {
			return false;
		}
		return musicOn;
	}

	private static boolean isSfxOn() {
		if (checkValue7 != Checksums.values[7]) {
			return false;
		}
		return soundOn;
	}

	private static void setSfxOn(boolean enabled) {
		if (checkValue7 != Checksums.values[7]) {
			return;
		}
		soundOn = enabled;
		writeSettings();
	}

	private static void resetProgress() {
		if (checkValue7 != Checksums.values[7]) {
			return;
		}
		unlockedLevel = 0;
		hasProgress = false;
		writeSettings();
	}

	private static boolean isReady() {
		if (checkValue5 != Checksums.values[5]) {
			return false;
		}
		return true;
	}

	private static boolean isActive() {
		if (checkValue6 != Checksums.values[6]) {
			return false;
		}
		return true;
	}

	public static int mixBits(int bits, int key) {
		if (checkValue0 != Checksums.values[0]) {
			return 0;
		}
		// key >> 2 is the shift amount. For example, bits 6 and key 4 give 4 | 0 | 1 = 5, and 4 ^
		// 5 = 1.
		bits = bits & 4 | bits << (key >> 2) & 2 | bits >> (key >> 2) & 1;
		return key ^ bits;
	}

	private static void resetPanel(int mode) {
		if (checkValue5 != Checksums.values[5]) {
			return;
		}
		// The mode goes into panelMode. Input is ignored until drawEnabled is set again.
		panelMode = mode;
		drawEnabled = false;
		panelX = 0;
		panelY = 0;
		listWidth = screenWidth;
		listHeight = screenHeight;
		listSprite = null;
		listItems = null;
		textRows = null;
		setText(null, null);
	}

	private static void setText(String title, String subtitle) {
		if (checkValue3 != Checksums.values[3]) {
			return;
		}
		titleChars = null;
		subtitleChars = null;
		if (title != null) {
			titleChars = title.toCharArray();
		}
		if (subtitle != null) {
			subtitleChars = subtitle.toCharArray();
		}
	}

	private static void scrollTo(int position) {
		if (checkValue2 != Checksums.values[2]) {
			return;
		}
		// Only list mode (1) scrolls by item. The index wraps, so -1 with 5 items becomes 4. A
		// position of -length or below stays negative. firstVisibleRow is moved just enough to
		// keep listIndex inside the visible rows.
		if (panelMode == 1) {
			listIndex = (position + listItems.length) % listItems.length;
			if (listIndex < firstVisibleRow) {
				firstVisibleRow = listIndex;
			} else if (listIndex >= firstVisibleRow + visibleRows) {
				firstVisibleRow = listIndex - visibleRows + 1;
			}
		}
	}  
 
	private static void handleInput(int elapsed) {
		if (checkValue1 != Checksums.values[1]) {
			return;
		}
		if (drawEnabled) {
			boolean upIsPressed= isKeyPressed(256); 
			boolean downIsPressed = isKeyPressed(128);
			
			switch (panelMode) {
				case 1:
					if (upIsPressed) {
						scrollTo(listIndex - 1);
					} else if (downIsPressed) {
						scrollTo(listIndex + 1);
					}
					break;
				case 2:
				case 5:
					if (upIsPressed) {
						// Page modes clamp the first row to the range 0 to pageCount - 1.
						firstVisibleRow = Math.max(0, firstVisibleRow - 1);
					} else if (downIsPressed) {
						firstVisibleRow = Math.min(firstVisibleRow + 1, pageCount - 1);
					}
					break;
				case 3:
				default:
					break;
				case 4:
					// Mode 4 arms timer 0 on its first tick and switches to mode 6 when the timer
					// expires or the key is pressed.
					if (!isTimerActive(0)) {
						setTimer(0, panelTimeout);
					} else if (tickTimer(0, elapsed) || isKeyPressed(16777216)) {
						panelMode = 6;
					}
			}

		}
	}
    public static boolean active;
    public static Thread renderThread;
    public static int fadeLevel;
    public static int checkDigit;
    public static int damageFlashTimer;
    public static int displayLen;
    public static int baseX;
    public static short[] archetypeSecondCounts;
    public static short[] archetypeThirdCounts;
    public static int clearScreen;
    public static int demoPlayIndex;
    public static int panelPercent;
    public static boolean panelDrawn;
    public static int dirtyLeft;
    public static int dirtyTop;

    private static void paintPanel(Graphics g) {
        if (checkValue5 != Checksums.values[5]) return;
        if (!drawEnabled)
            return;
        if (!panelDrawn) {
            sleep(85L);
            return;
        }
        int x = panelX;
        int y = panelY;
        int w = listWidth;
        int h = listHeight;
        int titleY = y;
        int subtitleY = y;
        int lineHeight = getFontHeight() + 2;
        int maxWidth = w;
        if (subtitleChars != null) {
            subtitleY -= lineHeight;
            maxWidth = Math.max(maxWidth, charsWidth(subtitleChars));
        }
        if (titleChars != null) {
            titleY = subtitleY - lineHeight;
            maxWidth = Math.max(maxWidth, charsWidth(titleChars));
        }
        int extraWidth = maxWidth - w;
        g.setClip(x - extraWidth / 2, titleY, w + extraWidth, h + (y - titleY));
        if (panelMode != 3 && panelMode != 4) {
            fillScreen(g, 0);
        }
        paintTitles(g, titleY, subtitleY);
        switch (panelMode) {
            case 1:
                paintSelectionBar(g, x, y);
                break;
            case 2:
            case 5:
                break;
            case 3:
                // progress bar with outline
                g.setColor(0xF2B700);
                g.drawRect(x, y, w - 1, h - 1);
                // fill by percentage
                g.fillRect(x + 2, y + 2, (w - 4) * panelPercent / 100, h - 4);
                panelDrawn = true;
                return;
            case 4:
                setClipScreen(g);
                fillScreen(g, 0xFFFFFF);
                listSprite.draw(g, x, y);
            default:
                return;
        }
        paintItemFrame(g, x, y, w, h);
    }

    private static void paintTitles(Graphics g, int y1, int y2) {
        if (checkValue2 != Checksums.values[2]) return;
        if (titleChars != null) {
            drawChars(g, titleChars, screenWidth / 2, y1, Graphics.HCENTER | Graphics.TOP);
        }
        if (subtitleChars != null) {
            drawChars(g, subtitleChars, screenWidth / 2, y2, Graphics.HCENTER | Graphics.TOP);
        }
    }

    private static void paintSelectionBar(Graphics g, int x, int y) {
        if (checkValue4 != Checksums.values[4]) return;
        g.setColor(0xF2B700);
        if (pageCount <= 1) {
            x += 2;
        }
        g.fillRect(x + 2, y + 2 + (listIndex - firstVisibleRow) * getFontHeight(), getItemWidth(), getFontHeight());
    }

    private static void paintItemFrame(Graphics g, int x, int y, int w, int h) {
        if (checkValue5 != Checksums.values[5]) return;
        if (textRows == null) return;

        g.setClip(0, 0, screenWidth, screenHeight);

        // draw frame
        g.setColor(0xF2B700);
        g.drawRect(x, y, w - 1, h - 1);
        g.setColor(0xFFFFFF);

        // draw scroll bar
        if (pageCount > 1) {
            int barWidth = 4;
            int barX = x + w - 2 - barWidth + 1;
            int barY = y + 2;
            int barH = getAvailableHeight();
            int moveH = Math.max(10, barH / pageCount);
            int thumbOffset = (barH - moveH) * 100 * firstVisibleRow / (pageCount - 1) / 100;
            g.fillRect(barX, barY + thumbOffset, barWidth - 1, moveH);
        } else {
            x += 2;
        }

        // draw item
        y += 2;
        for (int i = firstVisibleRow; i < firstVisibleRow + visibleRows; i++) {
            int skip = 0, align = Graphics.LEFT | Graphics.TOP, lineX = x + 2;
            char[] chars = textRows[0];
            char[] starts = textRows[1];
            char[] lengths = textRows[2];
            switch (chars[starts[i]]) {
                case '\u000b':
                    align = Graphics.HCENTER | Graphics.TOP; // horizontally centered
                    lineX = x + w / 2 - 2 * (w % 2);
                    skip = 1;
                    break;
                case 12:
                    align = Graphics.RIGHT | Graphics.TOP; // right aligned
                    lineX += getItemWidth();
                    skip = 1;
                    break;
                default:
                    break;
            }
            drawCharsAt(g, chars, starts[i] + skip, lengths[i] - skip, lineX, y, align);
            y += getFontHeight();
        }
    }

    private static int getItemWidth() {
        if (checkValue7 != Checksums.values[7]) return 0;
        return listWidth - 4 - 4;
    }

    private static int getAvailableHeight() {
        if (checkValue5 != Checksums.values[5]) return 0;
        int h = listHeight - 4;
        if (titleChars != null) {
            h -= getFontHeight() + 2;
        }
        if (subtitleChars != null) {
            h -= getFontHeight() + 2;
        }
        return h;
    }

    private static int getMarginX(int idx) {
        if (checkValue7 != Checksums.values[7]) return 0;
        return SpriteCell.indexTable[idx + 1];
    }

    private static int getMarginY(int idx) {
        if (checkValue1 != Checksums.values[1]) return 0;
        return SpriteCell.indexTable[idx + 2];
    }

    private static int getAreaMode(int idx) {
        if (checkValue6 != Checksums.values[6]) return 0;
        return SpriteCell.indexTable[idx + 3];
    }

    private static int getRotationAngle(int idx) {
        if (checkValue5 != Checksums.values[5]) return 0;
        return SpriteCell.indexTable[idx + 1];
    }

    private static int getWrapMode(int idx) {
        if (checkValue5 != Checksums.values[5]) return 0;
        return SpriteCell.indexTable[idx + 1];
    }

    private static void resolveCollision(SpriteCell cell, int slot, int amount) {
        if (checkValue7 != Checksums.values[7]) return;
        int posX = cell.posX;
        int posY = cell.posY;
        // collider and movement entries
        int collider = cell.findValue(23);
        int motion = cell.findValue(4);
        if (collider == -1) {
            return;
        }
        if (cell.findValue(28) != -1) {
            return;
        }
        int selfVx = 0, selfVy = 0;
        if (motion != -1) {
            selfVx = readStepX(motion);
            selfVy = readStepY(motion);
            int mirror = readFlipFlag(motion);
            if (cell.flipped && mirror != 0) {
                selfVx = -selfVx;
            }
        }

        // collision size for self
        int w0 = getCollisionWidth(collider);
        int h0 = getCollisionHeight(collider);
        if (w0 > 0 && h0 > 0) {
            int selfLeft = posX - (w0 >> 1);
            int group = getCollideGroup(slot);
            int first = findGroupByType(group);
            int sentinel = noGroup();
            boolean handledCollision = false;
            int event = 149;
            int hitTime = 0;
            SpriteCell.indexTable[slot + 2] = -1;

            for (int i = first; i != sentinel; i = findNextGroupByType(group, i)) {
                int other = getGroupActor(i);
                SpriteCell otherCell = SpriteCell.getNode(other);
                int otherCollider;
                if (otherCell != cell && otherCell.findValue(28) == -1 && (otherCollider = otherCell.findValue(23)) != -1) {
                    int w1 = getCollisionWidth(otherCollider);
                    int h1 = getCollisionHeight(otherCollider);
                    if (w1 > 0 && h1 > 0) {
                        int otherX = otherCell.posX;
                        int otherTop = otherCell.posY;
                        int otherLeft = otherX - (w1 >> 1);
                        int otherMotion = otherCell.findValue(4);
                        int otherVx = 0;
                        int otherVy = 0;
                        if (otherMotion != -1) {
                            otherVx = readStepX(otherMotion);
                            otherVy = readStepY(otherMotion);
                            int otherMirror = readFlipFlag(otherMotion);
                            if (otherCell.flipped && otherMirror != 0) {
                                otherVx = -otherVx;
                            }
                        }
                        int sweepTime = rectSweepTime(selfLeft, posY, w0, h0, otherLeft, otherTop, w1, h1, selfVx, selfVy, otherVx, otherVy);
                        if (sweepTime >= 0 && sweepTime < amount) {
                            handledCollision = true;
                            dispatchEventToActor(other, 146);
                            dispatchEventToActor(cell.slotIndex, 145);
                            if (sweepTime > 0) {
                                if (Math.abs(selfVx - otherVx) > Math.abs(selfVy - otherVy)) {
                                    event = 148;
                                    if (otherMotion != -1) {
                                        SpriteCell.indexTable[otherMotion + 1] = 0;
                                    }
                                    otherCell.posX = otherLeft + (w1 >> 1) + (otherVx * sweepTime >> 10);
                                } else {
                                    event = 150;
                                    if (otherMotion != -1) {
                                        SpriteCell.indexTable[otherMotion + 2] = 0;
                                    }
                                    otherCell.posY = otherTop + (otherVy * sweepTime >> 10);
                                }
                                if (0 < sweepTime) {
                                    hitTime = sweepTime;
                                }
                            } else {
                                event = 149;
                                if (otherMotion != -1) {
                                    SpriteCell.indexTable[otherMotion + 1] = 0;
                                    SpriteCell.indexTable[otherMotion + 2] = 0;
                                }
                            }
                            if (getCollideTarget(slot) == -1) {
                                SpriteCell.indexTable[slot + 2] = other;
                            }
                            dispatchEventToActor(other, event);
                            break;
                        }
                    }
                }
            }

            if (handledCollision) {
                SpriteCell target = SpriteCell.getNode(getCollideTarget(slot));
                int targetX = target.posX;
                int targetY = target.posY;
                int selfCenterX = selfLeft + (w0 >> 1);
                if (event != 149 && event != 148) {
                    if ((event == 149 || event == 150) && (selfVy >= 0 && posY <= targetY || selfVy <= 0 && posY >= targetY)) {
                        if (motion != -1) {
                            SpriteCell.indexTable[motion + 2] = 0;
                        }
                        if (selfVy < 0) {
                            posY += 100;
                        } else if (selfVy > 0) {
                            posY -= 100;
                        }
                        cell.posY = posY + (selfVy * hitTime >> 10);
                    }
                } else if (selfVx >= 0 && selfCenterX <= targetX || selfVx <= 0 && selfCenterX >= targetX) {
                    if (motion != -1) {
                        SpriteCell.indexTable[motion + 1] = 0;
                    }
                    if (selfVx < 0) {
                        selfCenterX += 100;
                    } else if (selfVx > 0) {
                        selfCenterX -= 100;
                    }
                    cell.posX = selfCenterX + (selfVx * hitTime >> 10);
                }
                dispatchEventToActor(cell.slotIndex, event);
            }
            return;
        }
    }

    private static int getCollideGroup(int i) {
        if (checkValue1 != Checksums.values[1]) return 0;
        return SpriteCell.indexTable[i + 1];
    }

    private static int getCollideTarget(int i) {
        if (checkValue1 != Checksums.values[1]) return 0;
        return SpriteCell.indexTable[i + 2];
    }

    private static void seekTarget(SpriteCell cell, int idx) {
        if (checkValue6 != Checksums.values[6]) return;
        boolean flipped = cell.flipped;
        int posX = cell.posX;
        int posY = cell.posY;
        int group = getSeekGroup(idx);
        int mode = getSeekState(idx);
        boolean targetSeen = false;
        int currentTarget = getTargetId(idx);
        int head = findGroupByType(group);
        int sentinel = noGroup();

        for (int node = head; node != sentinel; node = findNextGroupByType(group, node)) {
            int other = getGroupActor(node);
            SpriteCell found = SpriteCell.getNode(other);
            int foundX = found.posX;
            int foundY = found.posY;
            boolean ahead = posX < foundX && !flipped || posX > foundX && flipped;
            // within 6144 units in front
            if (ahead && Math.abs(posX - foundX) < 6144) {
                if (currentTarget == other && mode != 0) {
                    return;
                }
                int render;
                int sprite;
                if ((render = found.lookupValue(79)) != -1 && getCellHotspotWidth(sprite = getSpriteSlot(render)) > 0
                        && toScaled(getCellHotspotY(sprite)) + foundY < posY) {
                    targetSeen = true;
                    SpriteCell.indexTable[idx + 3] = other;
                    if (mode != 1) {
                        SpriteCell.indexTable[idx + 2] = 1;
                        dispatchEventToActor(cell.slotIndex, 389);
                        dispatchEventToActor(other, 389);
                    }
                }
            } else if (currentTarget == other) {
                break;
            }
        }

        if (mode != 2 && !targetSeen) {
            SpriteCell.indexTable[idx + 2] = 2;
            int previous = getTargetId(idx);
            SpriteCell.indexTable[idx + 3] = -1;
            dispatchEventToActor(cell.slotIndex, 390);
            if (previous != -1) {
                dispatchEventToActor(previous, 390);
            }
        }
    }

    private static int getSeekGroup(int i) {
        if (checkValue7 != Checksums.values[7]) return 0;
        return SpriteCell.indexTable[i + 1];
    }

    private static int getSeekState(int i) {
        if (checkValue5 != Checksums.values[5]) return 0;
        return SpriteCell.indexTable[i + 2];
    }

    private static int getTargetId(int i) {
        if (checkValue3 != Checksums.values[3]) return 0;
        return SpriteCell.indexTable[i + 3];
    }

    private static int getCollisionWidth(int idx) {
        if (checkValue4 != Checksums.values[4]) return 0;
        return SpriteCell.indexTable[idx + 1];
    }

    private static int getCollisionHeight(int idx) {
        if (checkValue4 != Checksums.values[4]) return 0;
        return SpriteCell.indexTable[idx + 2];
    }

    private static void updateCameraFollow(SpriteCell cell, int slot, int amount) {
        if (checkValue6 != Checksums.values[6]) return;
        int focusId = getFocusActor();
        if (SpriteCell.getNode(focusId) != cell) {
            return;
        }

        int motion = cell.findValue(4);
        int screenW = getScreenWidth();
        int screenH = getScreenHeight();
        boolean flipped = cell.flipped;
        int leadX = 0;
        int leadY = 0;

        if (motion != -1) {
            int dx = readStepX(motion);
            int dy = readStepY(motion);
            leadX = dx * tileScale >> 10;
            leadY = dy * tileScale >> 10;
            if (flipped && readFlipFlag(motion) == 1) {
                leadX = -leadX;
            }
        }

        if (flipped) {
            screenW = -screenW;
        }

        int offsetX = (leadX * getCameraLeadX(slot) >> 10) + (screenW * getCameraShiftX(slot) >> 10);
        int offsetY = (leadY * getCameraLeadY(slot) >> 10) + (screenH * getCameraShiftY(slot) >> 10);

        if (getCameraSnap(slot) == 1) {
            cameraMode = 1;
        }

        moveCamera((cell.posX + toScaled(offsetX)) * tileScale >> 10, (cell.posY + toScaled(offsetY)) * tileScale >> 10, 0);
        cameraMode = 0;
        easeCamera(true);
    }

    private static int getCameraShiftX(int i) {
        if (checkValue2 != Checksums.values[2]) return 0;
        return SpriteCell.indexTable[i + 1];
    }

    private static int getCameraShiftY(int i) {
        if (checkValue6 != Checksums.values[6]) return 0;
        return SpriteCell.indexTable[i + 2];
    }

    private static int getCameraLeadX(int i) {
        if (checkValue0 != Checksums.values[0]) return 0;
        return SpriteCell.indexTable[i + 3];
    }

    private static int getCameraLeadY(int i) {
        if (checkValue3 != Checksums.values[3]) return 0;
        return SpriteCell.indexTable[i + 4];
    }

    private static int getCameraSnap(int i) {
        if (checkValue1 != Checksums.values[1]) return 0;
        return SpriteCell.indexTable[i + 5];
    }

    private static int getGainAmount(int i) {
        if (checkValue6 != Checksums.values[6]) return 0;
        return SpriteCell.indexTable[i + 1];
    }

    private static int getGainTime(int i) {
        if (checkValue1 != Checksums.values[1]) return 0;
        return SpriteCell.indexTable[i + 2];
    }

    private static int getOffsetX(int i) {
        if (checkValue5 != Checksums.values[5]) return 0;
        return SpriteCell.indexTable[i + 1];
    }

    private static int getOffsetY(int i) {
        if (checkValue0 != Checksums.values[0]) return 0;
        return SpriteCell.indexTable[i + 2];
    }

    private static int getFlipMode(int i) {
        if (checkValue2 != Checksums.values[2]) return 0;
        return SpriteCell.indexTable[i + 3];
    }

    private static int getParentId(int i) {
        if (checkValue0 != Checksums.values[0]) return 0;
        return SpriteCell.indexTable[i + 4];
    }

    private static int getMarkerX(int i) {
        if (checkValue7 != Checksums.values[7]) return 0;
        return SpriteCell.indexTable[i + 1];
    }

    private static int getMarkerY(int i) {
        if (checkValue0 != Checksums.values[0]) return 0;
        return SpriteCell.indexTable[i + 2];
    }

    private static void applyDamage(SpriteCell cell, int slot, int elapsed, int kind) {
        if (checkValue2 != Checksums.values[2]) return;
        int duration = (kind == 20) ? getDrainTime(slot) : getMusicRepeat(slot);
        int share = (kind == 20) ? getDrainAmount(slot) : getMusicIndex(slot);

        int gauge = cell.findValue(16);
        if (gauge != -1) {
            int value = getGaugeValue(gauge);
            if (duration <= 0) {
                cell.deleteKey(20);
            } else {
                int total = share;
                share = share * elapsed / duration;
                int remaining = duration - elapsed;
                SpriteCell.indexTable[slot + 1] = total - share;
                SpriteCell.indexTable[slot + 2] = remaining;
            }
            SpriteCell.indexTable[gauge + 1] = value - share;
            announceRatio(cell, gauge, value);
        }
    }

    private static int getDrainAmount(int i) {
        if (checkValue6 != Checksums.values[6]) return 0;
        return SpriteCell.indexTable[i + 1];
    }

    private static int getDrainTime(int i) {
        if (checkValue3 != Checksums.values[3]) return 0;
        return SpriteCell.indexTable[i + 2];
    }

    private static int getGaugeRate(int i) {
        if (checkValue5 != Checksums.values[5]) return 0;
        return SpriteCell.indexTable[i + 1];
    }

    private static int findNearestTarget(SpriteCell source, int group, int excluded) {
        if (checkValue6 != Checksums.values[6]) return 0;
        int head = findGroupByType(group);
        int sentinel = noGroup();
        int srcX = source.posX;
        int srcY = source.posY;
        int nearest = -1;
        int minDist = Integer.MAX_VALUE;
        int srcHeight = 0;
        int collider;
        if ((collider = source.findValue(23)) != -1) {
            srcHeight = getCollisionHeight(collider);
        }
        for (int slot = head; slot != sentinel; slot = findNextGroupByType(group, slot)) {
            int other = getGroupActor(slot);
            SpriteCell otherCell = SpriteCell.getNode(other);
            int curDist;
            if (otherCell != source && (curDist = distanceBetween(srcX, srcY, otherCell.posX, otherCell.posY)) < minDist && other != excluded) {
                int otherY = otherCell.posY;
                int otherHeight = 1024;
                int otherCollider;
                if ((otherCollider = otherCell.findValue(23)) != -1) {
                    otherHeight = getCollisionHeight(otherCollider);
                }
                // the two vertical extents must overlap
                if ((otherY <= srcY && otherY >= srcY - srcHeight || srcY <= otherY && srcY >= otherY - otherHeight) && otherCell.findValue(28) == -1) {
                    minDist = curDist;
                    nearest = other;
                }
            }
        }
        return nearest;
    }

    private static void trackNearestTarget(SpriteCell cell, int slot, int amount) {
        if (checkValue2 != Checksums.values[2]) return;
        if (amount == 0) return;

        int target = findNearestTarget(cell, getTrackGroup(slot), -1);
        int cellX = cell.posX;
        if (target != getTrackTarget(slot)) {
            SpriteCell.indexTable[slot + 4] = 0;
            SpriteCell.indexTable[slot + 5] = target;
        }
        if (target == -1) {
            if (getTrackState(slot) != 3) {
                SpriteCell.indexTable[slot + 4] = 3;
                dispatchEvent(findGroupByActor(cell.slotIndex), 271);
            }
            return;
        }

        short slotIndex = cell.slotIndex;
        SpriteCell targetCell = SpriteCell.getNode(target);
        int targetX = targetCell.posX;
        int rangeMin = getSlotRangeMin(slot);
        int rangeMax = getSlotRangeMax(slot);
        int distance = targetX - cellX;
        if (cell.flipped) {
            distance = -distance;
        }
        int state = getTrackState(slot);
        boolean inside = false;
        if (state != 1 && distance <= rangeMin && distance >= 0) {
            SpriteCell.indexTable[slot + 4] = 1;
            inside = true;
            dispatchEvent(findGroupByActor(slotIndex), 183);
        }
        if (state != 3 && !inside && distance > rangeMax) {
            SpriteCell.indexTable[slot + 4] = 3;
            inside = true;
            dispatchEvent(findGroupByActor(slotIndex), 271);
        }
        if (state != 4 && !inside && (distance < 0 && distance >= -rangeMin)) {
            SpriteCell.indexTable[slot + 4] = 4;
            inside = true;
            dispatchEvent(findGroupByActor(slotIndex), 184);
        }
        if (state != 5 && !inside && distance < -rangeMax) {
            SpriteCell.indexTable[slot + 4] = 5;
            inside = true;
            dispatchEvent(findGroupByActor(slotIndex), 272);
        }
        if (!inside && getTrackState(slot) == 0) {
            SpriteCell.indexTable[slot + 4] = 6;
        }
    }

    private static int getTrackGroup(int i) {
        if (checkValue1 != Checksums.values[1]) return 0;
        return SpriteCell.indexTable[i + 1];
    }

    private static int getSlotRangeMin(int i) {
        if (checkValue0 != Checksums.values[0]) return 0;
        return SpriteCell.indexTable[i + 2];
    }

    private static int getSlotRangeMax(int i) {
        if (checkValue3 != Checksums.values[3]) return 0;
        return SpriteCell.indexTable[i + 3];
    }

    private static int getTrackState(int i) {
        if (checkValue3 != Checksums.values[3]) return 0;
        return SpriteCell.indexTable[i + 4];
    }

    private static int getTrackTarget(int i) {
        if (checkValue2 != Checksums.values[2]) return 0;
        return SpriteCell.indexTable[i + 5];
    }
    public static Thread[] workerThreads;
    public static Object[] sharedObjects;
    public static boolean isRunning;
    public static boolean isPaused;
    public static int index;
    public static boolean hasFocus;
    public static Image offscreenImage;
    public static int workCounter;
    public static int x;
    public static int y;
    public static int zoomTimer;
    public static short[] shortTable9;
    public static int keyBits2;
    public static int keyBits3;
    public static int manualCounter;
    public static short[] paletteTable;
    public static int firingAnimCounter;
    public static int menuOffset;
    private static int cameraState;
    public static int levelId;
    public static int dialogState;
    public static int dialogTimer;
    public static int messageId;
    public static int soundId;
    public static int vibrationTime;
    public static final int VIEW_WIDTH;
    public static final int VIEW_HEIGHT;
    public static final int VIEW_CENTER_X;
    public static final int VIEW_CENTER_Y;
    public static final int FONT_HEIGHT;
    public static final int SOFTKEY_LEFT;
    public static final int SOFTKEY_RIGHT;
    public static final int KEY_FIRE;
    public static final int KEY_UP;
    public static final int KEY_DOWN;
    public static final int KEY_LEFT;
    public static final int KEY_RIGHT;

    /**
     * Tests the box a cell occupies. The box is centred on posX and extends rangeY upward from
     * posY, so posY is its bottom edge (y grows downward). Example: posX 5000, posY 9000, size
     * 2048 x 3072 gives a box from (3976, 5928). Without a component 23 the box is 0 x 0.
     */
    private static boolean isCellOnScreen(final SpriteCell cell, final int layerSelect) {
        // Like every method here, it returns a neutral result (false, 0 or nothing done) when the
        // matching check value differs from Checksums.values.
        if (GameScreen.checkValue5 != Checksums.values[5]) {
            return false;
        }
        int rangeX = 0;
        int rangeY = 0;
        final int posX = cell.posX;
        final int posY = cell.posY;
        final int sizeIndex = cell.findValue(23);
        if (sizeIndex != -1) {
            rangeX = getCollisionWidth(sizeIndex);
            rangeY = getCollisionHeight(sizeIndex);
        }
        final int left = posX - (rangeX >> 1);
        final int top = posY - rangeY;
        // A negative layerSelect selects one layer: -1 is layer 0, -2 is layer 1. Zero or above
        // checks every layer.
        final int layerIndex = -layerSelect - 1;
        if (layerIndex >= 0) {
            return isRectVisibleOnLayer(left, top, rangeX, rangeY, layerIndex);
        }
        return isRectVisible(left, top, rangeX, rangeY);
    }
    
    /**
     * Each getSlot reader returns one int of a record that starts at slot in SpriteCell.indexTable,
     * at a fixed offset from slot + 1 to slot + 5. It falls back to 0, not -1, when its check fails.
     */
    private static int getViewEnabled(int slot) {
        if (GameScreen.checkValue7 != Checksums.values[7]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 1];
    }
    
    private static int getViewLayer(int slot) {
        if (GameScreen.checkValue0 != Checksums.values[0]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 2];
    }
    
    private static int getViewState(int slot) {
        if (GameScreen.checkValue5 != Checksums.values[5]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 3];
    }
    
    private static int getTurnState(int slot) {
        if (GameScreen.checkValue3 != Checksums.values[3]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 3];
    }
    
    private static int getMusicIndex(int slot) {
        if (GameScreen.checkValue3 != Checksums.values[3]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 1];
    }
    
    private static int getMusicRepeat(int slot) {
        if (GameScreen.checkValue7 != Checksums.values[7]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 2];
    }
    
    /**
     * Runs one step of the unit state machine kept in the record at slot. slot+1 is the spawn type, slot+2
     * the speed, slot+3 the state, slot+4 the attached cell index (-1 if none), and slot+5 the anchor index
     * or a target y, depending on the state.
     */
    private static void updateLink(final SpriteCell cell, final int slot) {
        if (GameScreen.checkValue6 != Checksums.values[6]) {
            return;
        }
        final int state = getLinkState(slot);
        int attachedIndex = getLinkedId(slot);
        SpriteCell attached = attachedIndex == -1 ? null : SpriteCell.getNode(attachedIndex);
        final int render = cell.lookupValue(79);
        // Without component 79 the unit cannot act, so component 33 is dropped and nothing else
        // runs.
        if (render == -1) {
            cell.removeKey(33);
            return;
        }
        final int sprite = getSpriteSlot(render);
        final int minX = getCellMinX(sprite);
        final int minY = getCellMinY(sprite);
        final int maxX = getCellWidth(sprite);
        final int scaledX = toScaled(minX);
        final int scaledY = toScaled(minY);
        final int scaledW = toScaled(maxX);
        int posX = cell.posX;
        int posY = cell.posY;
        // The start point is offset by the cell rectangle. When flipped, the offset is measured
        // from its far edge (scaledX + scaledW), which mirrors it.
        if (scaledW > 0) {
            posX += cell.flipped ? -(scaledX + scaledW) : scaledX;
            posY += scaledY;
        }
        switch (state) {
            case 1: {
                // Component 32 is the record written by findTarget: +4 is its result mode and +5
                // its target. Modes 0 and 5 mean no target.
                final int search = cell.findValue(32);
                if (search != -1) {
                    final int result = getAnchorMode(search);
                    if (result != 5 && result != 0) {
                        SpriteCell.indexTable[slot + 5] = getAnchorTarget(search);
                        // Mode 1 and mode 2 both lead to state 2, mode 3 to state 3, and any other
                        // mode to state 4. Each also passes its own code to dispatchEventToActor.
                        SpriteCell.indexTable[slot + 3] = 2;
                        final short slotIndex = cell.slotIndex;
                        if (result == 2) {
                            dispatchEventToActor(slotIndex, 165);
                            break;
                        }
                        if (result == 1) {
                            dispatchEventToActor(slotIndex, 166);
                            break;
                        }
                        if (result == 3) {
                            dispatchEventToActor(slotIndex, 164);
                            SpriteCell.indexTable[slot + 3] = 3;
                            break;
                        }
                        dispatchEventToActor(slotIndex, 163);
                        SpriteCell.indexTable[slot + 3] = 4;
                        break;
                    }
                    cell.removeKey(33);
                    break;
                }
                cell.removeKey(33);
                break;
            }
            case 2:
            case 3:
            case 4: {
                final int search = cell.findValue(32);
                // Copies the target into slot+5 first, because getLinkAnchor below reads it as the
                // anchor.
                SpriteCell.indexTable[slot + 5] = getAnchorTarget(search);
                final int anchorIndex = getLinkAnchor(slot);
                final int result = getAnchorMode(search);
                int velX = 0;
                int velY;
                // Mode 4 launches straight up from the unit's own position and needs no anchor.
                // Every other mode needs an anchor, or the component is dropped.
                if (result != 4) {
                    if (anchorIndex == -1) {
                        cell.removeKey(33);
                        return;
                    }
                    final SpriteCell anchor = SpriteCell.getNode(anchorIndex);
                    final int dx = anchor.posX - posX;
                    final int dy = anchor.posY - posY;
                    final int speed = getLinkSpeed(slot);
                    // Mode 1 first lines the unit up under the anchor on x, then rises at the set
                    // speed and zeroes the unit's own x velocity. Mode 2 aims at the anchor with
                    // length speed. Any other mode moves along x only.
                    if (result == 1) {
                        cell.posX += dx;
                        posX += dx;
                        velX = 0;
                        velY = -speed;
                        final int motionIndex = cell.findValue(4);
                        if (motionIndex != -1) {
                            SpriteCell.indexTable[motionIndex + 1] = 0;
                        }
                    } else if (result == 2) {
                        final int length = distanceApprox(dx, dy);
                        velX = dx * speed / length;
                        velY = dy * speed / length;
                    } else {
                        velX = speed;
                        velY = 0;
                    }
                } else {
                    velY = -getLinkSpeed(slot);
                    final int motionIndex = cell.findValue(4);
                    if (motionIndex != -1) {
                        SpriteCell.indexTable[motionIndex + 1] = 0;
                    }
                }
                // The attached cell is spawned only once, and its index is kept in slot+4 so that
                // later states reuse it.
                if (attachedIndex == -1) {
                    attached = SpriteCell.obtain(getLinkType(slot), posX, posY);
                    attachedIndex = attached.slotIndex;
                    getSlot(attached);
                    SpriteCell.indexTable[slot + 4] = attachedIndex;
                }
                final int motionIndex = attached.findValue(4);
                if (motionIndex != -1) {
                    SpriteCell.indexTable[motionIndex + 1] = velX;
                    SpriteCell.indexTable[motionIndex + 2] = velY;
                    // These are the next states: mode 1 leads to 5, mode 2 to 6, mode 4 to 8, and
                    // any other mode to 7. They are set only if the attached cell has motion
                    // component 4.
                    if (result == 1) {
                        SpriteCell.indexTable[slot + 3] = 5;
                        SpriteCell.indexTable[slot + 5] = getAnchorTarget(search);
                        break;
                    }
                    if (result == 2) {
                        SpriteCell.indexTable[slot + 3] = 6;
                        SpriteCell.indexTable[slot + 5] = getAnchorTarget(search);
                        break;
                    }
                    if (result == 4) {
                        SpriteCell.indexTable[slot + 3] = 8;
                        SpriteCell.indexTable[slot + 5] = getAnchorTarget(search);
                        break;
                    }
                    SpriteCell.indexTable[slot + 3] = 7;
                }
                break;
            }
            case 5:
            case 6:
            case 7: {
                final SpriteCell anchor = SpriteCell.getNode(getLinkAnchor(slot));
                final int attachedY = attached.posY;
                final int anchorX = anchor.posX;
                int anchorY = anchor.posY;
                // 1024 is the anchor height used when the anchor has no size component. State 7
                // aims at the anchor's top edge instead of its base.
                int anchorHeight = 1024;
                final int sizeIndex = anchor.findValue(23);
                if (sizeIndex != -1) {
                    anchorHeight = getCollisionHeight(sizeIndex);
                }
                if (state == 7) {
                    anchorY -= anchorHeight;
                }
                // Once the attached cell has passed above the target y, it stops (velocity 0, 0)
                // and the state advances. States 5 and 6 snap it onto the anchor, which leads to
                // state 11 or 9. State 7 only aligns x, which leads to state 10.
                if (attachedY < anchorY) {
                    if (state != 7) {
                        attached.posX = anchorX;
                        attached.posY = anchorY;
                        if (state != 6) {
                            SpriteCell.indexTable[slot + 3] = 11;
                        } else {
                            SpriteCell.indexTable[slot + 3] = 9;
                        }
                    } else {
                        attached.posX = anchorX;
                        SpriteCell.indexTable[slot + 3] = 10;
                    }
                    final int motionIndex = attached.findValue(4);
                    SpriteCell.indexTable[motionIndex + 1] = 0;
                    SpriteCell.indexTable[motionIndex + 2] = 0;
                    dispatchEvent(findGroupByActor(cell.slotIndex), 171);
                    dispatchEvent(findGroupByActor(attachedIndex), 171);
                }
                break;
            }
            case 8: {
                // In state 8, slot+5 holds a y coordinate (the hit y stored by findTarget mode 4),
                // not a cell index.
                final int targetY = getLinkAnchor(slot);
                if (attached.posY < targetY) {
                    attached.posY = targetY;
                    final int motionIndex = attached.findValue(4);
                    SpriteCell.indexTable[motionIndex + 2] = 0;
                    // Raises the unit by 512 when the attached cell stops.
                    cell.posY -= 512;
                    final int group = findGroupByActor(cell.slotIndex);
                    SpriteCell.indexTable[slot + 3] = 11;
                    dispatchEvent(group, 171);
                }
                break;
            }
            case 10:
            case 11: {
                final int attachedY = attached.posY;
                // In states 10 and 11, the unit moves down by exactly the gap, so that its offset
                // point ends level with the attached cell.
                if (posY < attachedY) {
                    cell.posY += attachedY - posY;
                    dispatchEvent(findGroupByActor(cell.slotIndex), 170);
                }
                break;
            }
            default:
                break;
        }
        if (attachedIndex == -1) {
            return;
        }
        final int line = attached.lookupValue(73);
        if (line == -1) {
            return;
        }
        // line from this unit to the attached cell
        final int attachedX = attached.posX;
        final int attachedY = attached.posY;
        SpriteCell.indexTable[line + 5] = packRgb(50, 50, 50);
        SpriteCell.indexTable[line + 6] = 1;
        SpriteCell.indexTable[line + 1] = posX;
        SpriteCell.indexTable[line + 2] = posY;
        SpriteCell.indexTable[line + 3] = attachedX;
        SpriteCell.indexTable[line + 4] = attachedY;
    }
    
    private static int getLinkType(int slot) {
        if (GameScreen.checkValue3 != Checksums.values[3]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 1];
    }
    
    private static int getLinkSpeed(int slot) {
        if (GameScreen.checkValue4 != Checksums.values[4]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 2];
    }
    
    private static int getLinkState(int slot) {
        if (GameScreen.checkValue5 != Checksums.values[5]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 3];
    }
    
    private static int getLinkedId(int slot) {
        if (GameScreen.checkValue1 != Checksums.values[1]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 4];
    }
    
    private static int getLinkAnchor(int slot) {
        if (GameScreen.checkValue4 != Checksums.values[4]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 5];
    }
    
    /**
     * Picks a target and writes the result mode to slot+4 and the target to slot+5. slot+1 is the list key,
     * slot+2 the scan flag, and slot+3 the range. The results are: 1 a clear target straight above, 2 a
     * target in range, 3 a linked cell, 4 a hit y found by scanning up, and 5 nothing found.
     */
    private static void findTarget(final SpriteCell cell, final int slot) {
        if (GameScreen.checkValue0 != Checksums.values[0]) {
            return;
        }
        final int group = getAnchorGroup(slot);
        final int first = findGroupByType(group);
        final int noneIndex = noGroup();
        final int posX = cell.posX;
        final int posY = cell.posY;
        int h = 0;
        final int box = cell.findValue(23);
        if (box != -1) {
            h = getCollisionHeight(box);
        }
        final int result = getAnchorMode(slot);
        // Walks the list chained under the key until noneIndex, and skips the unit itself.
        for (int node = first; node != noneIndex; node = findNextGroupByType(group, node)) {
            int candidate = getGroupActor(node);
            if (candidate == cell.slotIndex) {
                continue;
            }
            // in modes 1 and 2 only the stored target is checked
            boolean fixedTarget = false;
            if (result == 2 || result == 1) {
                candidate = getAnchorTarget(slot);
                fixedTarget = true;
            }
            final SpriteCell target = SpriteCell.getNode(candidate);
            final int targetX = target.posX;
            final int targetY = target.posY;
            final boolean flipped = cell.flipped;
            final int dx = targetX - posX;
            // The target must be at or above the unit's mid-height, and must be within 1024 on x
            // or on the side set by the flipped flag.
            if (targetY <= posY - (h >> 1) && (dx >= -1024 || flipped) && (dx <= 1024 || !flipped)) {
                if (Math.abs(dx) < 1024) {
                    // Result 1 needs no tile hit in the 1024-wide column between the unit and 1024
                    // below the target.
                    if (!probeVertical(posX, posY, 1024, 1024, targetY - 1024)) {
                        // In modes 1 and 2 the result is already stored, so a match returns
                        // without writing or refreshing again. A miss ends the loop, because every
                        // pass would test the same stored target.
                        if (!fixedTarget) {
                            SpriteCell.indexTable[slot + 4] = 1;
                            SpriteCell.indexTable[slot + 5] = candidate;
                            dispatchEvent(findGroupByActor(cell.slotIndex), 168);
                            dispatchEvent(findGroupByActor(candidate), 168);
                        }
                        return;
                    }
                    if (fixedTarget) {
                        break;
                    }
                }
                final int range = getAnchorRange(slot);
                if (Math.abs(targetX - posX) < range && Math.abs(targetY - posY) < range) {
                    if (!fixedTarget) {
                        SpriteCell.indexTable[slot + 4] = 2;
                        SpriteCell.indexTable[slot + 5] = candidate;
                        dispatchEvent(findGroupByActor(cell.slotIndex), 168);
                        dispatchEvent(findGroupByActor(candidate), 168);
                    }
                    return;
                }
                if (fixedTarget) {
                    break;
                }
            } else if (fixedTarget) {
                break;
            }
        }
        final int tracker = cell.findValue(14);
        if (getAnchorScan(slot) == 0 && tracker != -1) {
            final int linkedIndex = getTrackTarget(tracker);
            if (linkedIndex != -1) {
                final SpriteCell linked = SpriteCell.getNode(linkedIndex);
                final short typeId = linked.typeId;
                if (typeId == -1) {
                    return;
                }
                if (isTypeOf(typeId, 40)) {
                    final boolean cellFlipped = cell.flipped;
                    final int cellX = cell.posX;
                    final int linkedX = linked.posX;
                    // The linked cell counts only if it lies left of the unit when flipped, or
                    // right of it when not flipped. Mode 3 is not rewritten when it already holds.
                    if (cellFlipped && cellX > linkedX || !cellFlipped && cellX < linkedX) {
                        if (result != 3) {
                            SpriteCell.indexTable[slot + 4] = 3;
                            SpriteCell.indexTable[slot + 5] = linkedIndex;
                            dispatchEvent(findGroupByActor(cell.slotIndex), 169);
                        }
                        return;
                    }
                }
            }
        }
        if (getAnchorScan(slot) == 1) {
            final int probeY = posY - 4096;
            // The scan starts only if the first probe 4096 up finds no tile.
            if (probeY > 0 && !probeVertical(posX, probeY, 512, 512, posY - 1024)) {
                // scan upward in steps of 4096, up to 13312
                int rise = 4096;
                boolean lastStep = false;
                while (!lastStep) {
                    if (rise == 13312) {
                        lastStep = true;
                    }
                    int scanY = posY - rise;
                    if (scanY < 0) {
                        scanY = 0;
                    }
                    if (probeVertical(posX, scanY, 512, 512, posY - 1024)) {
                        if (result != 4) {
                            // Here slot+5 stores a y coordinate rather than a cell index.
                            SpriteCell.indexTable[slot + 5] = getHitY();
                            SpriteCell.indexTable[slot + 4] = 4;
                            dispatchEvent(findGroupByActor(cell.slotIndex), 168);
                        }
                        return;
                    }
                    rise += 4096;
                    if (rise >= 13312) {
                        rise = 13312;
                    }
                }
            }
        }
        if (result != 5) {
            SpriteCell.indexTable[slot + 4] = 5;
            dispatchEvent(findGroupByActor(cell.slotIndex), 169);
            // Mode 4 keeps a y in slot+5, so only other modes refresh the previous target before slot+5
            // is cleared to -1.
            if (result != 4) {
                final int previous = getAnchorTarget(slot);
                if (previous != -1) {
                    dispatchEventToActor(previous, 169);
                }
            }
            SpriteCell.indexTable[slot + 5] = -1;
        }
    }
    
    private static int getAnchorGroup(int slot) {
        if (GameScreen.checkValue6 != Checksums.values[6]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 1];
    }
    
    private static int getAnchorScan(int slot) {
        if (GameScreen.checkValue7 != Checksums.values[7]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 2];
    }
    
    private static int getAnchorRange(int slot) {
        if (GameScreen.checkValue3 != Checksums.values[3]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 3];
    }
    
    private static int getAnchorMode(int slot) {
        if (GameScreen.checkValue2 != Checksums.values[2]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 4];
    }
    
    private static int getAnchorTarget(int slot) {
        if (GameScreen.checkValue2 != Checksums.values[2]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 5];
    }
    
    /**
     * Keeps a 0/1 flag at slot+1. It becomes 1 only when the first probe 4096 up is clear and a later
     * probe, up to 13312 up, hits a tile. A hit on the first probe, or no hit at all, clears it.
     * Within 4096 of y 0 nothing changes.
     */
    private static void updateBuilding(final SpriteCell cell, final int slot) {
        if (GameScreen.checkValue4 != Checksums.values[4]) {
            return;
        }
        final int posX = cell.posX;
        final int posY = cell.posY;
        final int probeY = posY - 4096;
        if (probeY > 0) {
            if (!probeVertical(posX, probeY, 512, 512, posY - 1024)) {
                // scan upward in steps of 4096, up to 13312
                int rise = 4096;
                boolean lastStep = false;
                while (!lastStep) {
                    if (rise == 13312) {
                        lastStep = true;
                    }
                    int scanY = posY - rise;
                    if (scanY < 0) {
                        scanY = 0;
                    }
                    if (probeVertical(posX, scanY, 512, 512, posY - 1024)) {
                        if (getCoveredFlag(slot) == 0) {
                            dispatchEventToActor(cell.slotIndex, 494);
                            SpriteCell.indexTable[slot + 1] = 1;
                        }
                        return;
                    }
                    rise += 4096;
                    if (rise >= 13312) {
                        rise = 13312;
                    }
                }
            }
            if (getCoveredFlag(slot) == 1) {
                dispatchEventToActor(cell.slotIndex, 495);
                SpriteCell.indexTable[slot + 1] = 0;
            }
        }
    }
    
    private static int getCoveredFlag(int slot) {
        if (GameScreen.checkValue6 != Checksums.values[6]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 1];
    }
    
    /**
     * Applies gravity slot+1 to the y velocity, scaled by amount in 1/1024 units and capped above at slot+2.
     * Example: gravity 2048 and amount 512 give a step of 1024. A zero amount or a zero gravity does
     * nothing.
     */
    private static void updateFall(final SpriteCell cell, final int slot, final int amount) {
        if (GameScreen.checkValue4 != Checksums.values[4]) {
            return;
        }
        if (amount == 0) {
            return;
        }
        final int motionIndex = cell.findValue(4);
        final int velocityY = readStepY(motionIndex);
        final int gravity = getGravity(slot);
        if (gravity == 0) {
            return;
        }
        // There is no lower cap, so upward velocity is unlimited.
        final int step = gravity * amount >> 10;
        final int maxVelocity = getMaxFallSpeed(slot);
        int newVelocity = velocityY + step;
        if (newVelocity > maxVelocity) {
            newVelocity = maxVelocity;
        }
        final int sizeIndex = cell.findValue(23);
        if (sizeIndex == -1) {
            return;
        }
        final int width = getCollisionWidth(sizeIndex);
        final int height = getCollisionHeight(sizeIndex);
        final int posX = cell.posX;
        final int posY = cell.posY;
        // The probe reaches the next position plus 1024 / getTileScale(). When moving down, the probe
        // starts 1024 higher.
        final int targetY = posY + (newVelocity * amount >> 10) + 1024 / getTileScale();
        int probeY = posY;
        final short slotIndex = cell.slotIndex;
        if (targetY > posY) {
            probeY -= 1024;
        }
        if (probeVertical(posX, probeY, width, height, targetY)) {
            cell.posY = getHitY();
            // slot+3 holds the last stored velocity. A landing is signalled with 157 only if that
            // value was nonzero, so resting cells only snap to the hit y.
            if (getLastFallSpeed(slot) == 0) {
                return;
            }
            newVelocity = 0;
            cell.posY = getHitY();
            SpriteCell.indexTable[motionIndex + 2] = 0;
            SpriteCell.indexTable[slot + 3] = 0;
            dispatchEventToActor(slotIndex, 157);
        } else {
            SpriteCell.indexTable[motionIndex + 2] = newVelocity;
            SpriteCell.indexTable[slot + 3] = newVelocity;
        }
        // Code 159 marks the turn from rising or resting to falling.
        if (velocityY <= 0 && newVelocity > 0) {
            dispatchEventToActor(slotIndex, 159);
        }
        // three quarters of the maximum velocity
        final int threshold = (maxVelocity >> 1) + (maxVelocity >> 2);
        // Crossing three quarters of the maximum velocity jumps the stored velocity straight to
        // the maximum. Example: max 1000 gives a threshold of 500 + 250 = 750.
        if (velocityY < threshold && newVelocity >= threshold) {
            SpriteCell.indexTable[motionIndex + 2] = maxVelocity;
            dispatchEventToActor(slotIndex, 158);
        }
        if (velocityY < maxVelocity && newVelocity >= maxVelocity) {
            SpriteCell.indexTable[motionIndex + 2] = maxVelocity;
            dispatchEventToActor(slotIndex, 160);
        }
    }
    
    private static int getGravity(int slot) {
        if (GameScreen.checkValue2 != Checksums.values[2]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 1];
    }
    
    private static int getMaxFallSpeed(int slot) {
        if (GameScreen.checkValue4 != Checksums.values[4]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 2];
    }
    
    private static int getLastFallSpeed(int slot) {
        if (GameScreen.checkValue4 != Checksums.values[4]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 3];
    }
    
    /**
     * Raises a code when the value at slot+1 crosses a band of its maximum at slot+2. previous is the
     * value before the change. A value at or above the maximum is clamped to it, with code 180.
     */
    private static void announceRatio(final SpriteCell cell, final int slot, final int previous) {
        if (GameScreen.checkValue0 != Checksums.values[0]) {
            return;
        }
        final int value = getGaugeValue(slot);
        final int max = getGaugeMax(slot);
        final short actor = cell.slotIndex;
        if (value >= max) {
            SpriteCell.indexTable[slot + 1] = max;
            dispatchEventToActor(actor, 180);
            return;
        }
        // At zero, outside invincible, the value is set to 0 with code 179. In invincible it
        // refills only if getFocusActor() equals this cell, and otherwise stays as it is.
        if (value <= 0) {
            if (!invincible) {
                SpriteCell.indexTable[slot + 1] = 0;
                dispatchEventToActor(actor, 179);
                return;
            }
            if (getFocusActor() == actor) {
                SpriteCell.indexTable[slot + 1] = max;
                return;
            }
        } else {
            // current and previous value as a percentage of the maximum
            final int percent = value * 100 / max;
            final int previousPercent = previous * 100 / max;
            if (percent <= 90 && percent > 75 && (previousPercent > 90 || previousPercent <= 75)) {
                dispatchEventToActor(actor, 178);
                return;
            }
            if (percent <= 75 && percent > 66 && (previousPercent > 75 || previousPercent <= 66)) {
                dispatchEventToActor(actor, 177);
                return;
            }
            if (percent <= 66 && percent > 50 && (previousPercent > 66 || previousPercent <= 50)) {
                dispatchEventToActor(actor, 176);
                return;
            }
            if (percent <= 50 && percent > 33 && (previousPercent > 50 || previousPercent <= 33)) {
                dispatchEventToActor(actor, 175);
                return;
            }
            if (percent <= 33 && percent > 25 && (previousPercent > 33 || previousPercent <= 25)) {
                dispatchEventToActor(actor, 174);
                return;
            }
            if (percent <= 25 && percent > 10 && (previousPercent > 25 || previousPercent <= 10)) {
                dispatchEventToActor(actor, 173);
                return;
            }
            if (percent <= 10 && percent > 0 && previousPercent > 10) {
                dispatchEventToActor(actor, 172);
            }
        }
    }
    
    private static int getGaugeValue(int slot) {
        if (GameScreen.checkValue1 != Checksums.values[1]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 1];
    }
    
    private static int getGaugeMax(int slot) {
        if (GameScreen.checkValue5 != Checksums.values[5]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 2];
    }
    
    private static int getResistance(int slot) {
        if (GameScreen.checkValue7 != Checksums.values[7]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 1];
    }
    
    private static int getImpactX(int slot) {
        if (GameScreen.checkValue2 != Checksums.values[2]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 1];
    }
    
    private static int getImpactY(int slot) {
        if (GameScreen.checkValue6 != Checksums.values[6]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 2];
    }
    
    /**
     * Passes amount to the cell read from component 77. When that cell is ready, slot+1 is cleared and
     * visibility is set from whether slot+2 equals 1.
     */
    private static void updateIconAnimation(final SpriteCell cell, final int slot, final int amount) {
        if (GameScreen.checkValue4 != Checksums.values[4]) {
            return;
        }
        final int icon = cell.lookupValue(77);
        if (icon == -1) {
            return;
        }
        final int sprite = getIconSprite(icon);
        advanceCellAnimation(sprite, amount);
        if (isCellReady(sprite)) {
            SpriteCell.indexTable[slot + 1] = 0;
            setCellFrame(sprite, 0, 0, getIconLoop(slot) == 1);
        }
    }
    
    private static int getIconAnimation(int slot) {
        if (GameScreen.checkValue5 != Checksums.values[5]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 1];
    }
    
    private static int getIconLoop(int slot) {
        if (GameScreen.checkValue0 != Checksums.values[0]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 2];
    }
    public static final int SPAN_MAX;
    public static final int SPAN_MIN;
    public static final int CROSS_TARGET_KIND;
    public static final int CROSS_CLEARANCE;
    public static final int CROSS_MODE;
    public static final int PAIR_KIND;
    public static final int ROW_LIMIT_DELTA;
    public static final int ROW_LIMIT;
    public static final int LINKED_KEY;
    public static final int SWING_VELOCITY;
    public static final int SWING_BOUND;
    public static final int SWING_STATE;
    public static final int SWING_ANGLE;
    public static final int SWING_RADIUS;
    public static final int SWING_BASE_OFFSET;

    /**
     * Applies the mode to the key-75 cell. Once the cell is ready, it is shown only when the
     * slot's flag at +2 is exactly 1.
     */
    private static void updateFacing(SpriteCell body, int slot, int mode) {
        if (checkValue1 != Checksums.values[1]) {
            return;
        }
        int cellIndex;
        if ((cellIndex = body.lookupValue(75)) == -1) {
            return;
        }
        int cellId;
        advanceCellAnimation(cellId = getBackSprite(cellIndex), mode);
        if (isCellReady(cellId)) {
            setCellFrame(cellId, 0, 0, getFaceLoop(slot) == 1);
        }
    }

    private static int getFaceMode(int slot) {
        if (checkValue3 != Checksums.values[3]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 1];
    }

    private static int getFaceLoop(int slot) {
        if (checkValue3 != Checksums.values[3]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 2];
    }

    private static int getAnimationId(int slot) {
        if (checkValue6 != Checksums.values[6]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 1];
    }

    private static int getAnimationLoop(int slot) {
        if (checkValue7 != Checksums.values[7]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 2];
    }

    private static int getBarMode(int slot) {
        if (checkValue2 != Checksums.values[2]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 1];
    }

    private static int readDuration(int slot) {
        if (checkValue2 != Checksums.values[2]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 1];
    }

    /**
     * Fills the layout records from the screen size and the key-64 span record. Nothing is written
     * when that record is absent.
     */
    private static void updateLoadingBar(SpriteCell body) {
        if (checkValue0 != Checksums.values[0]) {
            return;
        }
        int bar = body.lookupValue(78);
        int countSlot;
        if ((countSlot = body.findValue(64)) != -1) {
            int overlay;
            if ((overlay = body.lookupValue(84)) != -1) {
                // The screen size is stored regardless of the span checks below.
                SpriteCell.indexTable[overlay + 3] = toScaled(getScreenWidth());
                SpriteCell.indexTable[overlay + 4] = toScaled(getScreenHeight());
            }
            int maxSpan;
            // A max span of 0 stops here, which also keeps the division below from seeing 0.
            if ((maxSpan = getCountMax(countSlot)) == 0) {
                return;
            }
            int minSpan;
            // A min span of exactly 1 sets flag 78 instead of laying out the frame.
            if ((minSpan = getCountLive(countSlot)) == 1) {
                body.setFlag(78);
                return;
            }
            int halfScreenWidth = getScreenWidth() >> 1;
            if (bar != -1) {
                // Centers a bar half the screen wide. Example: width 240 gives x 60 and bar width
                // 120.
                SpriteCell.indexTable[bar + 1] = halfScreenWidth - (halfScreenWidth >> 1);
                SpriteCell.indexTable[bar + 2] = getScreenHeight() >> 1;
                SpriteCell.indexTable[bar + 3] = halfScreenWidth;
                SpriteCell.indexTable[bar + 4] = 2;
                SpriteCell.indexTable[bar + 9] = packRgb(100, 100, 150);
                SpriteCell.indexTable[bar + 8] = packRgb(50, 50, 75);
                // A percentage shifted into 10-bit fixed point. Example: max 10 and min 4 give 8 *
                // 100 / 10 = 80, stored as 81920.
                SpriteCell.indexTable[bar + 7] = (maxSpan - minSpan + 2) * 100 / maxSpan << 10;
            }
        }
    }

    private static int getCountMax(int slot) {
        if (checkValue0 != Checksums.values[0]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 1];
    }

    private static int getCountLive(int slot) {
        if (checkValue2 != Checksums.values[2]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 2];
    }

    private static int getCountMode(int slot) {
        if (checkValue4 != Checksums.values[4]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 3];
    }

    /**
     * Moves the body by its per-record step scaled by a 10-bit factor. A scale of 0 leaves the
     * body untouched.
     */
    private static void moveBody(SpriteCell body, int slot, int scale) {
        if (checkValue7 != Checksums.values[7]) {
            return;
        }
        if (scale == 0) {
            return;
        }
        int dx = readStepX(slot);
        int dy = readStepY(slot);
        // Example: dx 2048 with scale 512 gives stepX 1024. Negative products shift toward
        // negative infinity, so -3 * 512 >> 10 is -2.
        int stepX = dx * scale >> 10;
        int stepY = dy * scale >> 10;
        int flipFlag;
        // The horizontal step is mirrored only when the record's flip flag is set and the body is
        // flipped.
        if ((flipFlag = readFlipFlag(slot)) != 0 && body.flipped) {
            stepX = -stepX;
        }
        int startX = body.posX;
        int startY = body.posY;
        int nextX = startX + stepX;
        int nextY = startY + stepY;
        int targetIndex;
        int targetState;
        // The probe runs only when the key-6 value is 0 and there is horizontal movement. Vertical
        // movement is never probed here.
        if ((targetIndex = body.findValue(6)) != -1 && (targetState = SpriteCell.indexTable[targetIndex]) == 0 && stepX != 0) {
            int bounds = body.findValue(23);
            int boundW = 0;
            int boundH = 0;
            if (bounds != -1) {
                // Without a key-23 record the probe uses a zero-size box.
                boundW = getCollisionWidth(bounds);
                boundH = getCollisionHeight(bounds);
            }
            // On a hit, the stored X step is zeroed so following calls move no further in X, X
            // snaps to the hit position, and event 147 fires. Y still moves.
            if (probeHorizontal(startX, startY, boundW, boundH, nextX)) {
                SpriteCell.indexTable[slot + 1] = 0;
                nextX = getHitX();
                dispatchEventToActor(body.slotIndex, 147);
            }
        }
        body.posX = nextX;
        body.posY = nextY;
    }

    private static int readStepX(int slot) {
        if (checkValue6 != Checksums.values[6]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 1];
    }

    private static int readStepY(int slot) {
        if (checkValue0 != Checksums.values[0]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 2];
    }

    private static int readFlipFlag(int slot) {
        if (checkValue2 != Checksums.values[2]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 3];
    }

    /**
     * Sets the mode in slot+3 to 1 when both nearest targets of the record's kind are within
     * clearance and at least one lies on the side chosen by the facing. Otherwise the mode becomes
     * 2. Events fire only when the mode changes: 363 for 1, 364 for 2.
     */
    private static void checkCrossing(SpriteCell body, int slot) {
        if (checkValue2 != Checksums.values[2]) {
            return;
        }
        int nearestIndex = findNearestTarget(body, readTargetKind(slot), -1);
        int secondIndex = -1;
        int mode = readCrossMode(slot);
        // The second search excludes the first hit, so two distinct targets are needed.
        if (nearestIndex != -1 && (secondIndex = findNearestTarget(body, readTargetKind(slot), nearestIndex)) != -1) {
            int originX = body.posX;
            boolean flippedBody = body.flipped;
            SpriteCell secondBody = SpriteCell.getNode(secondIndex);
            SpriteCell nearestBody = SpriteCell.getNode(nearestIndex);
            int secondX = secondBody.posX;
            int nearestX = nearestBody.posX;
            if ((flippedBody && secondX > originX || !flippedBody && secondX < originX ? 1 : 0) != 0 || (flippedBody && nearestX > originX || !flippedBody && nearestX < originX ? 1 : 0) != 0) {
                int clearance = readClearance(slot);
                // Both distances must be strictly below clearance, so a clearance of 0 never
                // passes.
                if (Math.abs(secondX - originX) < clearance && Math.abs(nearestX - originX) < clearance) {
                    if (mode != 1) {
                        SpriteCell.indexTable[slot + 3] = 1;
                        dispatchEventToActor(body.slotIndex, 363);
                    }
                    return;
                }
            }
            if (mode != 2) {
                SpriteCell.indexTable[slot + 3] = 2;
                dispatchEventToActor(body.slotIndex, 364);
            }
        }
        // With fewer than two targets the mode also falls to 2. When both exist, this block is
        // skipped because the branch above has already handled them.
        if ((secondIndex == -1 || nearestIndex == -1) && mode != 2) {
            SpriteCell.indexTable[slot + 3] = 2;
            dispatchEventToActor(body.slotIndex, 364);
        }
    }

    private static int readTargetKind(int slot) {
        if (checkValue0 != Checksums.values[0]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 1];
    }

    private static int readClearance(int slot) {
        if (checkValue4 != Checksums.values[4]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 2];
    }

    private static int readCrossMode(int slot) {
        if (checkValue0 != Checksums.values[0]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 3];
    }

    private static int getCycleStep(int slot) {
        if (checkValue2 != Checksums.values[2]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 1];
    }

    private static int getRangeStart(int slot) {
        if (checkValue0 != Checksums.values[0]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 2];
    }

    private static int getBulletType(int slot) {
        if (checkValue4 != Checksums.values[4]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 1];
    }

    private static int getBulletSpeed(int slot) {
        if (checkValue0 != Checksums.values[0]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 2];
    }

    private static int getSearchGroup(int slot) {
        if (checkValue4 != Checksums.values[4]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 1];
    }

    /**
     * Resolves a partner slot from the record named by the pair kind and fires mirrored facing
     * events on both bodies.
     */
    private static void pairTargets(SpriteCell body, int slot) {
        if (checkValue6 != Checksums.values[6]) {
            return;
        }
        int kind = readPairKind(slot);
        int kindIndex = body.findValue(kind);
        int targetSlot = -1;
        if (kindIndex != -1) {
            switch (kind) {
                case 5:
                    targetSlot = getCollideTarget(kindIndex);
                    break;
                // Kind 8 reads its target from the key-9 record, not from the key-8 record found
                // above.
                case 8:
                    {
                        targetSlot = getHitTarget(body.findValue(9));
                        break;
                    }
                case 9:
                    targetSlot = getHitTarget(kindIndex);
                    break;
                case 14:
                    targetSlot = getTrackTarget(kindIndex);
                    break;
                default:
                    break;
            }
        }
        // Key 39 is removed whether or not a partner is found.
        body.deleteKey(39);
        if (targetSlot == -1) {
            return;
        }
        if (findGroupByActor(targetSlot) == -1) {
            return;
        }
        SpriteCell other;
        // A partner carrying key 28 is left alone.
        if ((other = SpriteCell.getNode(targetSlot)).findValue(28) != -1) {
            return;
        }
        boolean selfFlipped = body.flipped;
        boolean otherFlipped = other.flipped;
        int selfX = body.posX;
        int otherX = other.posX;
        int selfEvent;
        int otherEvent;
        if (selfFlipped) {
            if (!otherFlipped) {
                if (0 < otherX - selfX) {
                    selfEvent = 151;
                    otherEvent = 151;
                } else {
                    selfEvent = 152;
                    otherEvent = 152;
                }
            } else if (0 >= otherX - selfX) {
                selfEvent = 152;
                otherEvent = 151;
            } else {
                selfEvent = 151;
                otherEvent = 152;
            }
        } else if (otherFlipped) {
            if (selfX < otherX) {
                selfEvent = 152;
                otherEvent = 152;
            } else {
                selfEvent = 151;
                otherEvent = 151;
            }
        } else if (selfX < otherX) {
            selfEvent = 152;
            otherEvent = 151;
        } else {
            selfEvent = 151;
            otherEvent = 152;
        }
        // Each body's follow-up event depends on the other body's event: 152 maps to 154, anything
        // else to 153. The self events fire before the partner's.
        int selfFollowUp = otherEvent == 152 ? 154 : 153;
        int otherFollowUp = selfEvent == 152 ? 154 : 153;
        dispatchEventToActor(body.slotIndex, selfEvent);
        dispatchEventToActor(body.slotIndex, selfFollowUp);
        dispatchEventToActor(targetSlot, otherEvent);
        dispatchEventToActor(targetSlot, otherFollowUp);
    }

    private static int readPairKind(int slot) {
        if (checkValue6 != Checksums.values[6]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 1];
    }

    /**
     * Applies the record's signed delta to the row limit and writes the result to both the cell
     * (+9) and the record (+2).
     */
    private static void adjustRowLimit(SpriteCell body, int slot) {
        if (checkValue1 != Checksums.values[1]) {
            return;
        }
        int textSlot;
        if ((textSlot = body.lookupValue(74)) != -1) {
            int textId = getBoxTextId(textSlot);
            int width = getBoxWidth(textSlot);
            int height = getBoxHeight(textSlot);
            int rowLimit = readRowLimit(slot);
            if (wrappedTextId != textId) {
                loadText(textId, width, height);
            }
            // Overflow means the row would reach or pass the glyph count of wrappedText[1].
            // Example: visibleLines 10 and rowLimit 6 against 16 glyphs already overflows.
            int overflow = visibleLines + rowLimit >= wrappedText[1].length ? 1 : 0;
            // While overflowing, only a negative delta is applied, so the limit can shrink but
            // never grow.
            if (overflow == 0 || readLimitDelta(slot) < 0) {
                int newLimit = rowLimit + readLimitDelta(slot);
                short slotRef = body.slotIndex;
                // A negative result returns before key 68 is flagged and leaves the record
                // unchanged.
                if (newLimit < 0) {
                    return;
                }
                // The second overflow test depends on the loaded font, so the size is checked
                // again first.
                if (wrappedTextId != textId) {
                    loadText(textId, width, height);
                }
                int newOverflow = visibleLines + newLimit >= wrappedText[1].length ? 1 : 0;
                // Event 548 fires when the new limit fits, 547 when it reaches zero, and 541 when
                // it still overflows. A zero limit that fits fires both 548 and 547.
                if (newOverflow == 0) {
                    dispatchEventToActor(slotRef, 548);
                }
                SpriteCell.indexTable[textSlot + 9] = newLimit;
                SpriteCell.indexTable[slot + 2] = newLimit;
                if (newLimit == 0) {
                    dispatchEventToActor(slotRef, 547);
                }
                if (newOverflow == 1) {
                    dispatchEventToActor(slotRef, 541);
                }
            }
        }
        body.setKeyFlag(68);
    }

    private static int readLimitDelta(int slot) {
        if (checkValue1 != Checksums.values[1]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 1];
    }

    private static int readRowLimit(int slot) {
        if (checkValue5 != Checksums.values[5]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 2];
    }

    private static int getPushGroup(int slot) {
        if (checkValue7 != Checksums.values[7]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 1];
    }

    private static int getPushTarget(int slot) {
        if (checkValue7 != Checksums.values[7]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 2];
    }

    private static int getHitGroup(int slot) {
        if (checkValue0 != Checksums.values[0]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 1];
    }

    private static int getHitTarget(int slot) {
        if (checkValue2 != Checksums.values[2]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 2];
    }

    /**
     * Places the body in X relative to a linked body reached through the record's key, using the
     * tile origins of both cells.
     */
    private static void alignToLinked(SpriteCell body, int slot) {
        if (checkValue2 != Checksums.values[2]) {
            return;
        }
        int cellIdx;
        if ((cellIdx = body.lookupValue(79)) == -1) {
            return;
        }
        int tileIdx;
        int originY = getCellAttachX(tileIdx = getSpriteSlot(cellIdx));
        int originZ = getCellAttachY(tileIdx);
        int linkedKey = readLinkedKey(slot);
        // Key 27 is removed before any check, so it is removed even when no placement happens.
        body.deleteKey(27);
        // Both origins must be nonzero for the link to be followed.
        if (originY != 0 && originZ != 0) {
            int linkedSlot;
            SpriteCell linked;
            int linkedCellIdx;
            if ((linkedCellIdx = (linked = SpriteCell.getNode(linkedSlot = getGroupActor(findGroupByType(linkedKey)))).lookupValue(79)) == -1) {
                return;
            }
            int linkedTile;
            int linkedOriginX;
            if ((linkedOriginX = getCellOriginX(linkedTile = getSpriteSlot(linkedCellIdx))) != 0) {
                int scaledLinked = toScaled(linkedOriginX);
                int scaledOriginY = toScaled(originY);
                int linkedPosX = linked.posX;
                int linkedPosX2 = linked.posX;
                // The inner difference is always 0 because both reads are linked.posX, so this is
                // linked.posX - toScaled(originY) + toScaled(linkedOriginX). Example: 5000 - 1024
                // + 2048 = 6024.
                body.posX = linkedPosX2 - (scaledOriginY + (linkedPosX2 - linkedPosX) - scaledLinked);
                dispatchEvent(findGroupByActor(linkedSlot), 161);
            }
        }
    }

    private static int readLinkedKey(int slot) {
        if (checkValue3 != Checksums.values[3]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 1];
    }

    /**
     * Advances a tile transform from the key-3 timer, offset by half of one column's share of a
     * full turn.
     */
    private static void animateCell(SpriteCell body) {
        if (checkValue2 != Checksums.values[2]) {
            return;
        }
        int timerIndex;
        if ((timerIndex = body.findValue(3)) != -1) {
            int timer = getRotationAngle(timerIndex);
            // 360 degrees in 10-bit fixed point
            int fullTurn = 368640;
            int cellIdx;
            if ((cellIdx = body.lookupValue(79)) == -1) {
                return;
            }
            int tileIdx;
            int column = getCellFrameCount(tileIdx = getSpriteSlot(cellIdx));
            int phase;
            // Column must be nonzero, or the division throws ArithmeticException. Example: column
            // 4 adds 46080 (45°), so a timer of 330000 gives 376080, wrapped to 7440. Only one
            // wrap is applied, so the timer is expected to stay within one turn.
            if ((phase = timer + fullTurn / (column << 1)) >= fullTurn) {
                phase -= fullTurn;
            }
            // Maps the phase onto the column range. Example: with column 4, phase 7440 gives 0 and
            // phase 300000 gives 3.
            int transform = column * phase / fullTurn;
            getCellObject(tileIdx).seekFrame(transform);
        }
    }

    private static int getIdleAnimation(int slot) {
        if (checkValue4 != Checksums.values[4]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 1];
    }

    private static int getFollowOverride(int slot) {
        if (checkValue4 != Checksums.values[4]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 1];
    }

    private static int getFocusOverride(int slot) {
        if (checkValue3 != Checksums.values[3]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 2];
    }

    // Angles are degrees in 10-bit fixed point (e.g. 276480 = 270 << 10).
    private static void updateSwing(SpriteCell body, int slot, int scale) {
        if (checkValue3 != Checksums.values[3]) {
            return;
        }
        int state;
        switch (state = readSwingState(slot)) {
            case 1:
                {
                    int targetIndex;
                    if ((targetIndex = body.findValue(33)) != -1) {
                        SpriteCell target;
                        int targetX = (target = SpriteCell.getNode(getLinkedId(targetIndex))).posX;
                        int targetY = target.posY;
                        int curX = body.posX;
                        int curY = body.posY;
                        boolean flipped = body.flipped;
                        // Manhattan distance test. Beyond 40960 the swing is abandoned with event
                        // 286 and key 34 removed, and the state stays 1.
                        if (Math.abs(targetX - curX) + Math.abs(curY - targetY) > 40960) {
                            dispatchEventToActor(body.slotIndex, 286);
                            body.deleteKey(34);
                            return;
                        }
                        int span = distanceBetween(curX, curY, targetX, targetY);
                        SpriteCell.indexTable[slot + 5] = span;
                        int angle = arcSin(((targetX - curX) << 10) / span);
                        int phaseOffset = readBound(slot) << 10;
                        int speedScaled = readVelocity(slot) << 10;
                        int startAngle;
                        if (flipped) {
                            speedScaled = -speedScaled;
                            // Example: bound 30 gives phaseOffset 30720, so the start angle is
                            // 337920 (330°) when flipped and 215040 (210°) otherwise.
                            startAngle = 368640 - phaseOffset;
                        } else {
                            startAngle = phaseOffset + 184320;
                        }
                        // Slot+2 held the bound read just above; from here on it holds the start
                        // angle, which states 2 and 3 read back through readBound as the stop
                        // angle in the end-of-swing test.
                        SpriteCell.indexTable[slot + 2] = startAngle;
                        // Slot+1 also changes meaning here: it now holds velocity << 10, negated
                        // when flipped, and readVelocity returns that scaled value in states 2 and
                        // 3. Setting state 2 below keeps this setup from running twice and
                        // shifting it again.
                        SpriteCell.indexTable[slot + 1] = speedScaled;
                        // The stored angle is 270° minus the sine-derived value, placed in slot+4
                        // where readAngle picks it up on the next step.
                        SpriteCell.indexTable[slot + 4] = 276480 - angle;
                        SpriteCell.indexTable[slot + 6] = 0;
                        SpriteCell.indexTable[slot + 3] = 2;
                    }
                    return;
                }
            case 2:
            case 3:
                {
                    int targetIndex;
                    // Losing the key-33 anchor ends the swing the same way as the distance limit
                    // in state 1.
                    if ((targetIndex = body.findValue(33)) == -1) {
                        dispatchEventToActor(body.slotIndex, 286);
                        body.deleteKey(34);
                        return;
                    }
                    int angleBase = readAngle(slot);
                    int radius = readRadius(slot);
                    int velocity = readVelocity(slot);
                    int baseOffset = readBaseOffset(slot);
                    int bound = readBound(slot);
                    int sweepStep = baseOffset;
                    int step;
                    if (state == 3) {
                        int centerAngle = 276480;
                        // State 3 pulls the step toward 270°, and the correction grows with the
                        // distance from 270°. Example: an angle of 300° (307200) with scale 1024
                        // gives deltaScaled 30720, so with positive velocity the step is
                        // baseOffset - 30720.
                        int deltaScaled = Math.abs(276480 - angleBase) * scale >> 10;
                        if (velocity > 0) {
                            if (angleBase - centerAngle >= 0) {
                                step = baseOffset - deltaScaled;
                            } else {
                                step = baseOffset + deltaScaled;
                            }
                        } else if (angleBase - centerAngle > 0) {
                            step = baseOffset - deltaScaled;
                        } else {
                            step = baseOffset + deltaScaled;
                        }
                        // Stored so the next step starts from the corrected offset.
                        SpriteCell.indexTable[slot + 6] = step;
                    } else {
                        // In state 2 the step and the sweep both equal velocity, so forwardStep
                        // and forwardSweep agree unless velocity is 0.
                        step = velocity;
                        sweepStep = velocity;
                    }
                    int curAngle = angleBase;
                    int nextAngle;
                    // The step is scaled by the 10-bit frame scale, then the angle is held within
                    // 190° to 350° (194560 to 358400).
                    int clampedAngle = clampInt(nextAngle = angleBase + (step * scale >> 10), 194560, 358400);
                    // Crossing band from 240° to 300°. Passing either edge raises an event.
                    int bandLow = 245760;
                    int bandHigh = 307200;
                    int event = -1;
                    int forwardStep = velocity > 0 && step > 0 || velocity < 0 && step < 0 ? 1 : 0;
                    int forwardSweep = velocity > 0 && sweepStep > 0 || velocity < 0 && sweepStep < 0 ? 1 : 0;
                    int cmpAngle = clampedAngle;
                    // For negative velocity the angles are negated and the band edges negated and
                    // swapped, so the same "rises past" tests catch crossings in the other
                    // direction. Example: the band becomes -300° to -240°.
                    if (velocity < 0) {
                        int swap = -bandLow;
                        bandLow = -bandHigh;
                        bandHigh = swap;
                        curAngle = -curAngle;
                        cmpAngle = -cmpAngle;
                    }
                    // A forward crossing of the low edge gives 289 and of the high edge 287. With
                    // no crossing, 288 fires only when the sweep opposes the velocity. The reverse
                    // branch mirrors this with 283, 285 and 284.
                    if (forwardStep == 1) {
                        if (curAngle <= bandLow && cmpAngle > bandLow) {
                            event = 289;
                        } else if (curAngle <= bandHigh && cmpAngle > bandHigh) {
                            event = 287;
                        } else if (forwardSweep == 0) {
                            event = 288;
                        }
                    } else if (curAngle >= bandLow && cmpAngle < bandLow) {
                        event = 283;
                    } else if (curAngle >= bandHigh && cmpAngle < bandHigh) {
                        event = 285;
                    } else if (forwardSweep == 1) {
                        event = 284;
                    }
                    if (event != -1) {
                        dispatchEventToActor(body.slotIndex, event);
                    }
                    SpriteCell target;
                    int targetX = (target = SpriteCell.getNode(getLinkedId(targetIndex))).posX;
                    int targetY = target.posY;
                    // The position uses the radius from before this step's adjustment. A shrunk
                    // radius takes effect on the next step through slot+5.
                    int sinVal = sin(clampedAngle);
                    int newX = targetX + (cos(clampedAngle) * radius >> 10);
                    int newY = targetY - (sinVal * radius >> 10);
                    int adjustIndex;
                    if ((adjustIndex = body.findValue(4)) != -1) {
                        int adjust;
                        // Only a negative step Y shrinks the radius. Zero or positive leaves it
                        // unchanged.
                        if ((adjust = readStepY(adjustIndex)) < 0) {
                            radius += adjust * scale >> 10;
                        }
                        SpriteCell.indexTable[slot + 5] = radius;
                    }
                    body.posX = newX;
                    body.posY = newY;
                    SpriteCell.indexTable[slot + 4] = clampedAngle;
                    // In state 2, reaching the bound switches to state 3. Half the velocity
                    // (arithmetic shift, rounds toward negative infinity) becomes the base offset
                    // only when a key-4 record exists.
                    if (state == 2 && (velocity < 0 && clampedAngle <= bound || velocity > 0 && clampedAngle > bound)) {
                        SpriteCell.indexTable[slot + 3] = 3;
                        if (adjustIndex != -1) {
                            SpriteCell.indexTable[slot + 6] = velocity >> 1;
                        }
                        dispatchEventToActor(body.slotIndex, 286);
                        return;
                    }
                    break;
                }
            default:
                break;
        }
    }

    private static int readVelocity(int slot) {
        if (checkValue1 != Checksums.values[1]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 1];
    }

    private static int readBound(int slot) {
        if (checkValue0 != Checksums.values[0]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 2];
    }

    private static int readSwingState(int slot) {
        if (checkValue2 != Checksums.values[2]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 3];
    }

    private static int readAngle(int slot) {
        if (checkValue4 != Checksums.values[4]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 4];
    }

    private static int readRadius(int slot) {
        if (checkValue7 != Checksums.values[7]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 5];
    }

    private static int readBaseOffset(int slot) {
        if (checkValue1 != Checksums.values[1]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 6];
    }

    private static int getTextWidthPercent(int slot) {
        if (checkValue1 != Checksums.values[1]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 1];
    }

    private static int getTextHeightPercent(int slot) {
        if (checkValue7 != Checksums.values[7]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 2];
    }

    private static int getTextX(int slot) {
        if (checkValue2 != Checksums.values[2]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 3];
    }

    private static int getTextY(int slot) {
        if (checkValue6 != Checksums.values[6]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 4];
    }

    private static int getTextId(int slot) {
        if (checkValue0 != Checksums.values[0]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 5];
    }
    public static Image fontImage;
    private static long frameStartTime;
    public static int sceneMode;
    public static int tickCount;
    public static int keyPressed;
    public static int keyReleased;
    public static short[] cellSlots;
    public static int linkPass;
    public static int mapX;
    public static int mapY;
    public static int layer;
    public static int[] actionArgs;
    private static int fontStyle;
    public static boolean lockOffsets;
    private static int lineSpacing;
    private static int textColor;
    public static int volume;
    private static int shakeTimer;
    public static int displayMode;
    private static int fadeColor;
    private static int fadeAlpha;
    private static int flashTimer;
    private static int blinkState;
    private static int popupWidth;
    private static int popupHeight;
    private static int popupState;
    public static final int TARGET_X_ID;
    public static final int TARGET_Y_ID;
    public static final int SPEED_ID;
    public static final int DELAY_ID;
    public static final int LEVEL_ID;
    public static final int HEALTH_ID;
    public static final int RANGE_ID;
    public static final int COUNT_ID;
    public static final int TARGET_ID;
    public static final int OWNER_ID;
    public static final int KIND_ID;
    public static final int AMOUNT_ID;
    public static final int STEP_ID;
    public static final int MODE_ID;
    public static final int FLAGS_ID;
    public static final int SCALE_ID;
    public static final int TIMER_ID;
    public static final int PHASE_ID;
    public static final int SLOT_ID;

    /**
     * Adds the slot's speed to its delay field and derives a text height for the slot found under
     * key 74. It raises event 541 when that height would run past the glyph table.
     */
    private static void advanceTextPage(SpriteCell node, int nodeSlot) {
        if (checkValue5 != Checksums.values[5]) {
            return;
        }
        int textSlot;
        int speed;
        // Runs only when key 74 is present (lookupValue gives -1 otherwise) and the speed is
        // positive. A zero or negative speed leaves everything untouched.
        if ((textSlot = node.lookupValue(74)) != -1 && (speed = getPageStep(nodeSlot)) > 0) {
            int firstLine = getBoxFirstLine(textSlot);
            int textId = getBoxTextId(textSlot);
            int width = getBoxWidth(textSlot);
            int height = getBoxHeight(textSlot);

            if (wrappedTextId != textId) {
                loadText(textId, width, height);
            }

            // stop if the column would pass the end of the glyph table
            if (visibleLines + firstLine >= wrappedText[1].length) {
                return;
            }

            // The sum is written back to offset 3, the same field getTextPage reads, so it
            // accumulates: a delay of 10 and a speed of 3 store 13, and the next call starts from
            // 13.
            int position = getTextPage(nodeSlot) + speed;
            SpriteCell.indexTable[nodeSlot + 3] = position;
            // The division happens first and truncates. A height of 100 with a line height of 30
            // gives 3, and with a stored 13 the result is 39. Any height smaller than the line
            // height yields 0.
            int newFirstLine = position * (height / getLineHeightScaled());

            if (wrappedTextId != textId) {
                loadText(textId, width, height);
            }

            // Overflow is decided before the height is stored. The height is written either way,
            // and only the event depends on the check.
            boolean overflow = visibleLines + newFirstLine >= wrappedText[1].length;
            SpriteCell.indexTable[textSlot + 9] = newFirstLine;
            if (overflow) {
                dispatchEventToActor(node.slotIndex, 541);
            }
        }
    }

    /**
     * Every read* accessor returns 0 when its guard fails, so a 0 from a failed guard cannot be
     * told apart from a stored 0.
     */
    private static int getPageStep(int nodeSlot) {
        if(GameScreen.checkValue7 != Checksums.values[7]) return 0;
        return SpriteCell.indexTable[nodeSlot + 1];
    }

    private static int getTextPage(int nodeSlot) {
        if(checkValue5 != Checksums.values[5]) return 0;
        return SpriteCell.indexTable[nodeSlot + 3];
    }

    private static int getFollowerGroup(int i) {
        if(checkValue3 != Checksums.values[3]) return 0;
        return SpriteCell.indexTable[i + 1];
    }

    private static int readHealth(int i) {
        if(checkValue5 != Checksums.values[5]) return 0;
        return SpriteCell.indexTable[i + 1];
    }

    private static int getSoundId(int i) {
        if(checkValue7 != Checksums.values[7]) return 0;
        return SpriteCell.indexTable[i + 2];
    }

    private static int getLabelId(int i) {
        if(checkValue7 != Checksums.values[7]) return 0;
        return SpriteCell.indexTable[i + 1];
    }

    private static int getChainLink(int i) {
        if(GameScreen.checkValue0 != Checksums.values[0]) return 0;
        return SpriteCell.indexTable[i + 1];
    }

    /**
     * Walks the owner's chain from findGroupByType(owner) to noGroup() and finds the first key
     * whose actor equals the current one (getCenter).
     */
    private static void selectTarget(int i, boolean next, boolean cyclic) {
        if(checkValue6 != Checksums.values[6]) return;

        int center = getCenter(i);
        int owner = getCenterGroup(i);
        int start = findGroupByType(owner);
        int end = noGroup();
        int prev = -1;
        int current = start;

        // If nothing matches, the loop ends with current still at start and prev at the last key
        // visited. A step forward then lands on the first key and a step back on the last.
        for(int key = start; key != end; key = findNextGroupByType(owner, key)) {
            if((getGroupActor(key)) == center) {
                current = findNextGroupByType(owner, key);
                break;
            }
            prev = key;
        }

        int target = next ? current : prev;
        // With cyclic set, a -1 target wraps around. Forward wraps to the first key, backward to
        // the last key of the chain. A match on the first key leaves prev at -1.
        if(cyclic && target == -1) {
            if(next) {
                target = start;
            }
            else {
                int last = -1;
                for(int key2 = start; key2 != end; key2 = findNextGroupByType(owner, key2)) {
                    last = key2;
                }

                target = last;
            }
        }

        // Offset 3 is the field getCenter reads, so the next call continues from the newly selected
        // entry.
        SpriteCell.indexTable[i + 3] = getGroupActor(target);
    }

    private static int getCenterGroup(int i) {
        if(checkValue6 != Checksums.values[6]) return 0;
        return SpriteCell.indexTable[i + 1];
    }

    private static int getCenter(int i) {
        if(checkValue5 != Checksums.values[5]) return 0;
        return SpriteCell.indexTable[i + 3];
    }

    /**
     * args holds three shorts starting at offset: the uid to search for, dx and dy. It moves the
     * node relative to the nearest matching target.
     */
    private static void moveNearTarget(SpriteCell node, int offset, short[] args) {
        if(checkValue7 != Checksums.values[7]) return;
        int idx = offset;
        short searchUid = args[idx]; 
        idx++;
        short dx        = args[idx]; 
        idx++;
        short dy        = args[idx]; 

        int target = findNearestTarget(node, searchUid, -1);
        if(target == -1) {
            return;
        }

        SpriteCell targetNode = SpriteCell.getNode(target);
        // -32767 on either axis means that coordinate is left as it is.
        if(dx != -32767) {
            // if child is mirrored, dx is relative backwards
            node.posX = targetNode.posX + (node.flipped
                    ? -dx
                    : dx);
        }
        if(dy != -32767) {
            node.posY = targetNode.posY + dy;
        }

        // re-run the linked update for the node reported by getFocusActor()
        if(getFocusActor() == node.slotIndex) {
            // linkPass is 1 only while updateCameraFollow runs for this node, and it is set back to 0
            // afterwards.
            linkPass = 1;
            int cameraSlot = node.findValue(0);
            if(cameraSlot != -1) {
                updateCameraFollow(node, cameraSlot, 0);
            }
            linkPass = 0;
        }
    }

    /**
     * args holds seven shorts starting at offset: type, anchor, dx, dy, caller, invertX and raw. It
     * spawns a node of the given type next to nodeRef.
     */
    private static void spawnRelative(SpriteCell nodeRef, int offset, short[] args) {
        if(checkValue0 != Checksums.values[0]) return;

        int idx = offset; 
        short type    = args[idx]; idx++;
        short anchor  = args[idx]; idx++;
        int dx        = args[idx]; idx++;
        int dy        = args[idx]; idx++;
        short caller  = args[idx]; idx++;
        short invertX = args[idx]; idx++;
        short raw     = args[idx];

        // Types 112 and 181 are not spawned while hasNoSettings() is true, and type 236 only when
        // hasSoftkeys is set.
        if(hasNoSettings() &&
           (type == 112 || type == 181)){
            return;
        }
        if(hasSoftkeys == false && type == 236) {
            return;
        }
        // translate to pixel coords
        if(raw == 1) {
            dx = toScaledX(dx);
            dy = toScaledY(dy);
        }

        int srcEntityId = nodeRef.slotIndex;
        int srcX = nodeRef.posX;
        int srcY = nodeRef.posY;

        // shift it according to anchor
        switch (anchor) {
            // Anchor 1 lifts the spawn by half the height from slot 23, and anchor 2 by the full
            // height. Without slot 23 the height is 1024, so anchor 1 lifts by 512.
            case 1:
            case 2:
                {
                    int height = 1024;
                    int box = nodeRef.findValue(23);
                    if(box != -1) {
                        height = getCollisionHeight(box);
                    }

                    if(anchor == 2) {
                        dy -= height;
                        break;
                    }
                    dy -= height >> 1;
                    break;
                }

            case 3:
                {
                    int render = nodeRef.lookupValue(79);
                    if(render != -1) {
                        int sprite = getSpriteSlot(render);
                        // Adds the scaled minimum corner of the cell whose index is stored in slot
                        // 79.
                        dx += toScaled(getCellMinX(sprite));
                        dy += toScaled(getCellMinY(sprite));
                    }
                    break;
                }
            case 4:
                {
                    int impact = nodeRef.findValue(25);
                    if(impact != -1) {
                        // The offset becomes relative to the position stored in slot 25 instead of
                        // the source node.
                        dx += getImpactX(impact) - srcX;
                        dy += getImpactY(impact) - srcY;
                    }
                    break;
                }
            case 5:
                {
                    int viewX = getCameraX();
                    int viewY = getCameraY();
                    // The source point becomes the horizontal centre and bottom edge of the
                    // screen, scaled. -2 as the source id marks that no entity was used.
                    srcX = toScaled(viewX + (getScreenWidth() >> 1));
                    srcY = toScaled(viewY + getScreenHeight());
                    srcEntityId = -2;
                    break;
                }
            case 6:
                {
                    int ownerGroup = -1;
                    int centerSlot = nodeRef.findValue(54);
                    if(centerSlot != -1) { ownerGroup = getCenterGroup(centerSlot); }
                    int chainSlot;
                    int linkedId;
                    if(isTypeOf(type, ownerGroup) && (chainSlot = nodeRef.findValue(72)) != -1
                            && (linkedId = getChainLink(chainSlot)) != -1) {
                        SpriteCell linked = SpriteCell.getNode(linkedId);
                        // Places the spawn at the previously linked node's y plus toScaledY(768),
                        // so chained spawns stack on one another.
                        dy = (linked.posY - srcY) + toScaledY(768);
                    }
                    break;
                }
            default:
                break;
        }

        // The source flip is read before obtain so the new node can copy it. With invertX set on a
        // flipped source, dx is mirrored.
        boolean oldFlip = nodeRef.flipped;
        if(invertX == 1 && oldFlip == true) {
            dx = -dx;
        }

        // spawn the new entity
        SpriteCell node = SpriteCell.obtain(type, srcX + dx, srcY + dy);

        // if the action was chained then store the new entity as the link target
        if(anchor == 6) {
            // This repeats the anchor 6 test because the new node's slotIndex only exists after
            // obtain. Offset 1 is what getChainLink reads, so the next chained spawn links to this
            // node.
            int ownerGroup = -1;
            int centerSlot = nodeRef.findValue(54);
            if(centerSlot != -1) {
                ownerGroup = getCenterGroup(centerSlot);
            }
            int chainSlot;
            if(isTypeOf(type, ownerGroup) && (chainSlot = nodeRef.findValue(72)) != -1) {
                SpriteCell.indexTable[chainSlot + 1] = node.slotIndex;
            }
        }

        // if entity requires cloning then clone its flip bit
        if(invertX == 1) {
            node.flipped = oldFlip;
        }

        getSlot(node);

        // Key 71 mirrors the horizontal offset unless lockOffsets is set. Only posX is recomputed,
        // and the mirrored dx is what gets recorded below.
        if(node.findValue(71) != -1 && !lockOffsets) {
            dx = -dx;
            node.posX = srcX + dx;
        }

        // remember the spawn offsets and the source entity
        if(caller == 1) {
            int anchorSlot = node.insertKey(1);
            SpriteCell.indexTable[anchorSlot + 1] = dx;
            SpriteCell.indexTable[anchorSlot + 2] = dy;
            SpriteCell.indexTable[anchorSlot + 3] = invertX;
            SpriteCell.indexTable[anchorSlot + 4] = srcEntityId;
            SpriteCell.indexTable[anchorSlot + 0] = 0;
        }

        // move the entity to a free position if one is found around the spawn point
        if(node.findValue(6) != -1
                && checkPath(srcX + dx, srcY + dy - 1024, 1, 1, srcX + dx + 1024, srcY + dy + 1024)) {
            int free_x = getHitX();
            int free_y = getHitY();
            node.posX = free_x;
            node.posY = free_y;
        }
    }

    private static int getBarOffsetX(int i) {
        if(checkValue3 != Checksums.values[3]) return 0;
        return SpriteCell.indexTable[i + 1];
    }

    private static int getBarOffsetY(int i) {
        if(checkValue6 != Checksums.values[6]) return 0;
        return SpriteCell.indexTable[i + 2];
    }

    private static int getBarWidth(int i) {
        if(checkValue4 != Checksums.values[4]) return 0;
        return SpriteCell.indexTable[i + 3];
    }

    private static int getBarHeight(int i) {
        if(GameScreen.checkValue2 != Checksums.values[2]) return 0;
        return SpriteCell.indexTable[i + 4];
    }

    private static int getBarPaddingX(int i) {
        if(GameScreen.checkValue1 != Checksums.values[1]) return 0;
        return SpriteCell.indexTable[i + 5];
    }

    private static int getBarPaddingY(int i) {
        if(GameScreen.checkValue2 != Checksums.values[2]) return 0;
        return SpriteCell.indexTable[i + 6];
    }

    private static int getBarFill(int i) {
        if(GameScreen.checkValue2 != Checksums.values[2]) return 0;
        return SpriteCell.indexTable[i + 7];
    }

    private static int getBarBackColor(int i) {
        if(checkValue4 != Checksums.values[4]) return 0;
        return SpriteCell.indexTable[i + 8];
    }

    private static int getBarColor(int i) {
        if(GameScreen.checkValue1 != Checksums.values[1]) return 0;
        return SpriteCell.indexTable[i + 9];
    }

    private static int getOverlayRed(int i) {
        if(GameScreen.checkValue2 != Checksums.values[2]) return 0;
        return SpriteCell.indexTable[i + 1];
    }

    private static int getOverlayBlue(int i) {
        if(checkValue4 != Checksums.values[4]) return 0;
        return SpriteCell.indexTable[i + 3];
    }

    private static int getOpacity(int i) {
        if(checkValue6!= Checksums.values[6]) return 0;
        return SpriteCell.indexTable[i + 4];
    }

    private static int getMeterTemplate(int i) {
        if(GameScreen.checkValue1 != Checksums.values[1]) return 0;
        return SpriteCell.indexTable[i + 1];
    }

    private static int getMeterSprite(int i) {
        if(checkValue3!= Checksums.values[3]) return 0;
        return SpriteCell.indexTable[i + 2];
    }

    private static int getIconTemplate(int i) {
        if(checkValue4 != Checksums.values[4]) return 0;
        return SpriteCell.indexTable[i + 1];
    }

    private static int getIconSprite(int i) {
        if(GameScreen.checkValue0 != Checksums.values[0]) return 0;
        return SpriteCell.indexTable[i + 2];
    }

    private static int getBackTemplate(int i) {
        if(GameScreen.checkValue1 != Checksums.values[1]) return 0;
        return SpriteCell.indexTable[i + 1];
    }

    private static int getBackSprite(int i) {
        if(GameScreen.checkValue2 != Checksums.values[2]) return 0;
        return SpriteCell.indexTable[i + 2];
    }

    private static int getLineX1(int i) {
        if(checkValue4 != Checksums.values[4]) return 0;
        return SpriteCell.indexTable[i + 1];
    }

    private static int getLineY1(int i) {
        if(checkValue7 != Checksums.values[7]) return 0;
        return SpriteCell.indexTable[i + 2];
    }

    private static int getLineX2(int i) {
        if(GameScreen.checkValue0 != Checksums.values[0]) return 0;
        return SpriteCell.indexTable[i + 3];
    }

    private static int getLineY2(int i) {
        if(GameScreen.checkValue2 != Checksums.values[2]) return 0;
        return SpriteCell.indexTable[i + 4];
    }

    private static int getLineColor(int i) {
        if(checkValue4 != Checksums.values[4]) return 0;
        return SpriteCell.indexTable[i + 5];
    }

    private static int getOverlayX(int i) {
        if(checkValue4 != Checksums.values[4]) return 0;
        return SpriteCell.indexTable[i + 1];
    }

    private static int readColor(int i) {
        if(checkValue3 != Checksums.values[3]) return 0;
        return SpriteCell.indexTable[i + 2];
    }

    private static int getOverlayWidth(int i) {
        if(checkValue3 != Checksums.values[3]) return 0;
        return SpriteCell.indexTable[i + 3];
    }

    private static int getOverlayHeight(int i) {
        if(GameScreen.checkValue2 != Checksums.values[2]) return 0;
        return SpriteCell.indexTable[i + 4];
    }

    /**
     * Draws only nodes carrying key 11 or 12. tileScale is fixed point with 1024 equal to 1.0, so
     * posX 2048 at tileScale 512 maps to 1024 before the camera offset is subtracted.
     */
    private static void drawEntity(SpriteCell nodeRef, int nodeSlot, Graphics g) {
        if(checkValue4 != Checksums.values[4]) return;

        int animation = nodeRef.findValue(11);
        int idle = nodeRef.findValue(12);
        if(animation == -1 && idle == -1) { return; }

        // screen position from the scaled world position
        int screenX = ((nodeRef.posX * tileScale) >> 10) - getCameraX();
        int screenY = ((nodeRef.posY * tileScale) >> 10) - getCameraY();

        // in mode 3 the position comes from the linked slot instead
        int marker;
        int view;
        if((marker = nodeRef.findValue(46)) != -1 && (view = nodeRef.findValue(37)) != -1
                && getViewState(view) == 3) {
            screenX = getMarkerX(marker);
            screenY = getMarkerY(marker);
        }
        drawCell(getSpriteSlot(nodeSlot), screenX, screenY, g);
    }

    private static int getSpriteTemplate(int i) {
        if(checkValue3 != Checksums.values[3]) return 0;
        return SpriteCell.indexTable[i + 1];
    }

    private static int getSpriteVariant(int i) {
        if(GameScreen.checkValue0 != Checksums.values[0]) return 0;
        return SpriteCell.indexTable[i + 2];
    }

    private static int getSpriteSlot(int i) {
        if(checkValue5 != Checksums.values[5]) return 0;
        return SpriteCell.indexTable[i + 3];
    }

    private static int getTileTemplate(int i) {
        if(GameScreen.checkValue0 != Checksums.values[0]) return 0;
        return SpriteCell.indexTable[i + 1];
    }

    private static int getTileVariant(int i) {
        if(checkValue3 != Checksums.values[3]) return 0;
        return SpriteCell.indexTable[i + 2];
    }

    private static int getParallaxX(int i) {
        if(GameScreen.checkValue0 != Checksums.values[0]) return 0;
        return SpriteCell.indexTable[i + 3];
    }

    private static int getParallaxY(int i) {
        if(GameScreen.checkValue2 != Checksums.values[2]) return 0;
        return SpriteCell.indexTable[i + 4];
    }

    private static int getRepeatX(int i) {
        if(checkValue3 != Checksums.values[3]) return 0;
        return SpriteCell.indexTable[i + 5];
    }

    private static int getRepeatY(int i) {
        if(GameScreen.checkValue7 != Checksums.values[7]) return 0;
        return SpriteCell.indexTable[i + 6];
    }

    private static int getTileSprite(int i) {
        if(GameScreen.checkValue3 != Checksums.values[3]) return 0;
        return SpriteCell.indexTable[i + 7];
    }

    /**
     * Draws text from the slot's stored fields. Key 82, if present, overrides the colour parts and
     * the alpha.
     */
    private static void drawTextBox(SpriteCell nodeRef, int nodeSlot, Graphics g) {
        if(checkValue5 != Checksums.values[5]) return;
        // nothing to draw without a size
        if(getBoxTextId(nodeSlot) == 0) {
            return;
        }

        // default color parts and alpha
        int red = 4;
        int green = 2;
        int blue = 4;
        int alpha = 255;
        int tintSlot = nodeRef.lookupValue(82);
        if(tintSlot != -1) {
            red = getOverlayRed(tintSlot);
            green = readColor(tintSlot);
            blue = getOverlayBlue(tintSlot);
            alpha = getOpacity(tintSlot);
        }

        drawText(g, getBoxX(nodeSlot), getBoxY(nodeSlot),
                getBoxWidth(nodeSlot), getBoxHeight(nodeSlot), getBoxTextId(nodeSlot), getBoxFirstLine(nodeSlot), getBoxAlign(nodeSlot), 
                getBoxAnchor(nodeSlot), alpha, packRgb(red, green, blue));
    }

    private static int getBoxTextId(int i) {
        if(GameScreen.checkValue3 != Checksums.values[3]) return 0;
        return SpriteCell.indexTable[i + 1];
    }

    private static int getBoxAlign(int i) {
        if(GameScreen.checkValue3 != Checksums.values[3]) return 0;
        return SpriteCell.indexTable[i + 3];
    }

    private static int getBoxAnchor(int i) {
        if(checkValue7 != Checksums.values[7]) return 0;
        return SpriteCell.indexTable[i + 4];
    }

    private static int getBoxWidth(int i) {
        if(checkValue4 != Checksums.values[4]) return 0;
        return SpriteCell.indexTable[i + 5];
    }

    private static int getBoxHeight(int i) {
        if(checkValue6 != Checksums.values[6]) return 0;
        return SpriteCell.indexTable[i + 6];
    }

    private static int getBoxX(int i) {
        if(checkValue5 != Checksums.values[5]) return 0;
        return SpriteCell.indexTable[i + 7];
    }

    private static int getBoxY(int i) {
        if(GameScreen.checkValue3 != Checksums.values[3]) return 0;
        return SpriteCell.indexTable[i + 8];
    }

    private static int getBoxFirstLine(int i) {
        if(checkValue0 != Checksums.values[0]) return 0;
        return SpriteCell.indexTable[i + 9];
    }

    /** Set by SpriteRenderer's attribute test when a tile of the wanted kind is hit. */
    public static boolean hitFound;

    /** A countdown component (15) that ran out: the actor gets the timer event. */
    private static void onTimerExpired(short actor) {
        dispatchEventToActor(actor, 190);
    }

    /** Script command 121: the front end opens the pause menu. */
    private static void openMenu() {
        currentPhase = 6;
    }

    static {
        // Entries without a symbol hold -32768.
        ENTRY_38_SYMBOL = ENTRY_3_SYMBOL = ENTRY_17_SYMBOL = ENTRY_5_SYMBOL = ENTRY_31_SYMBOL = ENTRY_0_SYMBOL = -32768;
        ENTRY_51_SYMBOL = ENTRY_49_SYMBOL = ENTRY_50_SYMBOL = ENTRY_66_SYMBOL = ENTRY_1_SYMBOL = ENTRY_30_SYMBOL = -32768;
        ENTRY_46_SYMBOL = ENTRY_63_SYMBOL = ENTRY_62_SYMBOL = ENTRY_20_SYMBOL = ENTRY_26_SYMBOL = ENTRY_14_SYMBOL = -32768;
        ENTRY_37_SYMBOL = ENTRY_45_SYMBOL = ENTRY_48_SYMBOL = ENTRY_33_SYMBOL = ENTRY_32_SYMBOL = ENTRY_67_SYMBOL = -32768;
        ENTRY_7_SYMBOL = ENTRY_22_SYMBOL = ENTRY_24_SYMBOL = ENTRY_36_SYMBOL = ENTRY_28_SYMBOL = ENTRY_21_SYMBOL = -32768;
        ENTRY_15_SYMBOL = ENTRY_2_SYMBOL = ENTRY_65_SYMBOL = ENTRY_64_SYMBOL = ENTRY_70_SYMBOL = ENTRY_4_SYMBOL = -32768;
        ENTRY_56_SYMBOL = ENTRY_47_SYMBOL = ENTRY_61_SYMBOL = ENTRY_57_SYMBOL = ENTRY_60_SYMBOL = ENTRY_29_SYMBOL = -32768;
        ENTRY_69_SYMBOL = ENTRY_19_SYMBOL = ENTRY_39_SYMBOL = ENTRY_10_SYMBOL = ENTRY_68_SYMBOL = ENTRY_11_SYMBOL = -32768;
        ENTRY_9_SYMBOL = ENTRY_27_SYMBOL = ENTRY_12_SYMBOL = ENTRY_8_SYMBOL = ENTRY_71_SYMBOL = ENTRY_18_SYMBOL = -32768;
        ENTRY_34_SYMBOL = ENTRY_41_SYMBOL = ENTRY_40_SYMBOL = ENTRY_42_SYMBOL = ENTRY_44_SYMBOL = ENTRY_43_SYMBOL = -32768;
        ENTRY_52_SYMBOL = ENTRY_6_SYMBOL = ENTRY_13_SYMBOL = ENTRY_35_SYMBOL = ENTRY_58_SYMBOL = ENTRY_53_SYMBOL = -32768;
        ENTRY_59_SYMBOL = ENTRY_72_SYMBOL = ENTRY_55_SYMBOL = ENTRY_54_SYMBOL = -32768;
        // Never read.
        VIEW_WIDTH = VIEW_HEIGHT = VIEW_CENTER_X = VIEW_CENTER_Y = FONT_HEIGHT = SOFTKEY_LEFT = 0;
        SOFTKEY_RIGHT = KEY_FIRE = KEY_UP = KEY_DOWN = KEY_LEFT = KEY_RIGHT = 0;
        SPAN_MAX = SPAN_MIN = CROSS_TARGET_KIND = CROSS_CLEARANCE = CROSS_MODE = PAIR_KIND = 0;
        ROW_LIMIT_DELTA = ROW_LIMIT = LINKED_KEY = SWING_VELOCITY = SWING_BOUND = SWING_STATE = 0;
        SWING_ANGLE = SWING_RADIUS = SWING_BASE_OFFSET = TARGET_X_ID = TARGET_Y_ID = SPEED_ID = 0;
        DELAY_ID = LEVEL_ID = HEALTH_ID = RANGE_ID = COUNT_ID = TARGET_ID = 0;
        OWNER_ID = KIND_ID = AMOUNT_ID = STEP_ID = MODE_ID = FLAGS_ID = 0;
        SCALE_ID = TIMER_ID = PHASE_ID = SLOT_ID = 0;
    }
}
