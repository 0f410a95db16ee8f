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
import javax.microedition.media.Player;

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
    public static int demoLevel;
    public static int levelIndex;
    public static int selectedLevel;
    public static int levelCount;
    public static boolean isDemo;
    /**
     * Index 0 is never used by initialize, which remaps only levels above 0.
     */
    public static int[] demoLevelMap = new int[] {1, 1, 3, 4, 7, 8, 9, 11, 12, 13, 15, 16, 17};
    public static String upsellUrl;
    public static boolean upsellEnabled;
    public static boolean cheatsEnabled;
    public static boolean settingsLoaded = false;
    public static boolean noSettings = false;
    public static boolean hidden = true;
    public static int canvasVariance;
    public static String appVersion;
    public static boolean needsClear = true;
    public static short[] slotTable;
    public static short[] frameOffsets;
    public static byte[] packedData;
    public static int slotCount;
    public static short[] levelWidths;
    public static int tileCount;
    public static short[] levels;
    public static int entityCount;
    public static short[] frameData;
    public static short[] entityTypes;
    public static short[] cellTypes;
    public static short[] menuKeys;
    public static short[] frameTable;
    public static short[] entityFlags;
    public static short[] entityX;
    public static short[] entityY;
    public static int activeCount;
    public static short[] cumulative;
    public static int cursorPos;
    public static byte[] argCounts;
    public static short[] baseValues;
    public static short[] codes;
    public static byte[] imageData;
    public static int cameraMode = 0;
    public static int mapTop;
    public static int cameraX;
    public static int fadeStep = 16;
    public static int coinTotal = 0;
    public static int mode = 0;
    public static int zoom = 0;
    public static int anchorX = 0;
    public static int anchorY;
    public static int itemCount;
    public static int cursorIndex;
    public static int layerCount;
    public static int currentPhase;
    public static int menuState;
    public static int scrollY;
    public static int currentMusic = -1;
    public static int[] intData;
    public static int[] layerScaleY;
    public static int[] frameDelays;
    public static int[] layerOffsetY;
    public static int[] indexMap;
    public static int[] layerTileY;
    public static boolean cameraReady = false;
    private static int fontIndex = -1;
    private static char[][] fontGlyphs;
    private static int columnLimit = 0;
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
    private static int menuLength;
    public static boolean musicOn = true;
    public static boolean isSoundOn = true;
    private static Player player = null;
    public static int soundVolume = 20;
    private static Font currentFont;
    private static int fontHeight;
    private static int lineHeight;
    private static int textWidth;
    /**
     * Seeded from the clock, so sequences differ between runs.
     */
    public static Random random = new Random(System.currentTimeMillis());
    private static boolean[] keyDown = new boolean[5];
    private static int[] keyCodes = new int[5];
    private static int[] keyTimes = new int[5];
    public static int keysPressed;
    public static int keysPending;
    public static int keyState;
    public static int leftSoftKeyCode;
    public static int rightSoftKeyCode;
    public static int backKeyCode;
    public static boolean softkeysReversed;
    public static char[] textBuffer;
    public static char[] numberBuffer;
    public static char[] scratchChars;
    public static SpriteObject activeSprite;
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
    public static int tileSize = 24;
    /**
     * Computed once from the initial tileSize (24 - 1 = 23). Later changes to tileSize do not
     * update it.
     */
    public static int tileMask = tileSize - 1;
    public static int viewportMode;
    public static int mapWidth;
    public static int mapHeight;
    public static int mapCols;
    public static int mapRows;
    public static short[][] tileMaps;
    public static byte[][] tileFlags;
    public static byte[] collisionData;
    public static byte[] layerData;
    public static byte[] objectData;
    public static SpriteObject[] sprites;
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
    private static byte[] readBuffer = new byte[128];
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
    public static SpriteObject[] animSprites;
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
    public static byte[][] paletteData;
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
    public static TileLayer[] layers;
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
    private static SpriteObject menuCursorSprite;
    private static SpriteObject menuArrowSprite;
    private static SpriteObject[] menuIcons;
    private static String helpText;
    public static SpriteObject titleSprite;
    public static int titleFrame;
    private static int titleTimer;
    public static SpriteObject[] hudSprites;
    public static SpriteObject cursorSprite;
    private static int hudX;
    private static int hudY;
    private static int hudWidth;
    public static int hudState;
    public static String leftSoftLabel;
    public static String rightSoftLabel;
    public static String[] softLabels;
    public static int[] softActions;
    public static int softState;
    public static SpriteObject loadingSprite;
    public static int loadingProgress;
    private static SpriteObject splashSprite;
    private static byte splashStep = 0;
    public static int attackSpeed = 0;
    public static boolean isLoading = false;
    private static SpriteObject popupSprite;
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
        // Demo builds remap a positive level through demoLevelMap, so 3 becomes 4. Levels from 13
        // up fall outside the 13-entry table and throw.
        if (isDemo && selectedLevel > 0) {
            selectedLevel = demoLevelMap[selectedLevel];
        }
        hidden = false;
        boolean upsellFlag = parseBoolean(game.getProperty("Glu-Upsell-Enabled", null));
        upsellUrl = game.getProperty("Glu-Upsell-URL", null);
        // Upsell needs the flag and a non-empty URL.
        upsellEnabled = (upsellFlag && upsellUrl != null && !upsellUrl.equals(""));
        settingsLoaded = true;
        noSettings = parseBoolean(game.getProperty("Glu-No-Settings", null));
        useDoubleBuffer = parseBoolean(game.getProperty("Glu-Use-Double-Buffer", null));
        cheatsEnabled = parseBoolean(game.getProperty("Glu-Cheats-Enable", null));
        testLocalisation = parseBoolean(game.getProperty("Glu-Test-Localisation", null));
        idleThreshold = Integer.parseInt(game.getProperty("Glu-Idle-Threshold", "0"));
        String locale = game.getProperty("Glu-Locale", null);
        applyLocale(locale);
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
                isSoundOn = in.readBoolean();
                isLoading = in.readBoolean();
                attackSpeed = in.readByte();
                loaded = 1;
            } catch (IOException e) {
                e.printStackTrace();
                // An unreadable record is deleted before the exception, so the next start finds no
                // record and uses defaults.
                deleteRecordStore(0);
                throw new RuntimeException("Control:  Could not load settings");
            }
        }
        // Without a record only sound is forced on. isLoading and attackSpeed keep their current
        // values.
        if (loaded == 0) {
            isSoundOn = true;
        }
        if (isDemo) {
            // record 2: a single byte holding the demo level
            if (hasRecordStore(2)) {
                byte[] bytes = readRecord(2, 1);
                // A signed byte, so stored values above 127 read back as negative.
                demoLevel = bytes[0];
                return;
            }
            // With no demo record the demo level starts at demoPlayLimit.
            demoLevel = demoPlayLimit;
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
            out.writeBoolean(isSoundOn);
            out.writeBoolean(isLoading);
            // Only the low 8 bits are written. Values outside -128..127 do not survive the round
            // trip through readByte.
            out.writeByte(attackSpeed);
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
        if (viewportMode > 0) {
            initViewport(screenWidth, screenHeight, viewportMode);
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
        // or by an exception. Line 605 then frees the slot for the next runner.
        while (controlThread == runningThread) {
            forceClear = false;
            try {
                long currentTimeMillis;
                long elapsed;
                // Spins without sleeping until at least 10 ms have passed since the previous tick,
                // so a tick never gets a step under 10 ms; a tick 4 ms after the last one waits
                // about 6 ms here.
                while ((elapsed = (currentTimeMillis = System.currentTimeMillis()) - startTime) < 10L) {
                }
                startTime = currentTimeMillis;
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
                        keysPressed = keysPending;
                        keysPending = 0;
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
                    long remaining;
                    // In frameMode 0 each frame is padded to 67 ms: a 20 ms step sleeps 47 ms, and
                    // a step of 67 ms or more gives 0 and skips the sleep. Any other frameMode
                    // always sleeps a fixed 100 ms.
                    sleepTime = Math.max(remaining = 67L - elapsed, 0L);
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
            clearKeyReleased();
            needsClear = true;
            // In states 100 and above an entry is set to 429. The slot comes from getScale unless
            // that returns -1, then from findSlotByKey(0) through getSlotItem.
            if (gameState >= 100) {
                int keySlot = findSlotByKey(0);
                int slot;
                if ((slot = getScale()) == -1) {
                    slot = getSlotItem(keySlot);
                }
                SpriteCell.setEntryValue(slot, 429);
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
    private static int readPackedAt(int index) {
        if (checkValue1 != Checksums.values[1]) {
            return 0;
        }
        // Indexes start 45 bytes into the array, so index + 45 must stay below its length. The
        // result is a signed byte, -128..127.
        return packedData[index + 45];
    }

    private static int readPacked(int index) {
        if (checkValue2 != Checksums.values[2]) {
            return 0;
        }
        // Returns the raw signed byte, -128..127.
        return packedData[index];
    }
}
