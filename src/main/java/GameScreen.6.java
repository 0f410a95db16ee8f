import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

public final class GameScreen {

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

    public static GameCanvas canvas;
    public static Thread[] threads;
    public static boolean cameraReady;
    public static int screenHeight;
    public static int screenWidth;
    private static long startTime;
    public static int mode;
    public static int activeCount2;
    public static int bodyY;
    public static String helpText;
    public static boolean cheatsEnabled;
    public static int baseY;
    public static String dialogTitle;
    public static short[] frameOffsets;
    public static short[] levelWidths;
    public static int frameCount;
    public static short[] frameTable;
    public static short[] tileTable;
    public static int heightCache;
    public static short[] mapTable;
    public static int hintLevel;
    public static short[] layerTable;
    public static short[] animTable;
    public static byte[] imageData;
    public static int gridX;
    public static int gridY;
    public static int descType;
    public static boolean dirty;
    private static char[][] fontGlyphs;
    public static boolean canContinue;
    public static int currentPhase;
    public static boolean debugMode;
    public static boolean isMuted;
    public static boolean exiting;
    public static boolean busy;
    public static boolean musicOn;

    private static Player currentPlayer;

    public static int spriteLeft;

    private static Font font;
    private static int fontColor;
    private static int fontHeight;
    private static int cursorState;

    public static Random random;

    private static boolean[] timerActive;
    private static int[] timerValues;
    private static int[] timerReload;

    public static int activeKeys;
    public static int keyState;
    public static int keyBits;
    public static int primarySoftKey;
    public static int secondarySoftKey;
    public static int secondarySoftKeyAlt;
    public static boolean isSaveRequested; // current key layout selector
    public static char[] inputChars;
    public static char[] creditsChars;
    public static char[] okText;

    public static Sprite helpPanel;

    private static int leftArrowIndex;
    private static int pendingAnim;
    private static int okPriority;
    private static int cancelPriority;

    public static int cursorX2;
    public static int cursorY2;
    public static int selectedIndex;
    public static int gridDepth;
    public static int exitCode;
    public static int lastScreenHeight;
    public static int phase;
    public static boolean isReadingHeader;
    public static boolean isLoadingAll;
    public static int counter;
    public static int expectedWidth;
    public static int expectedHeight;
    public static long lastTime;
    public static int[] rankChecks;
    public static DataInputStream dataStream;
    public static int[] resourceTable;
    public static byte[][] resourceCache;
    public static int menuState2;

    // compared with GuardTable.values; on a mismatch each method does nothing
    public static int guard0 = 313;
    public static int guard1 = 18264;
    public static int guard2 = 38813;
    public static int guard3 = 12626;
    public static int guard4 = 39025;
    public static int guard5 = 35802;
    public static int guard6 = 27814;
    public static int guard7 = 5459;

    // -------------------------------------------------------------
    // 処理関数
    // リソース読み込み
    // プレイヤー
    // -------------------------------------------------------------

    private static Player openPlayer(final int id) {
        if (guard4 != GuardTable.values[4]) {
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
            DataInputStream inputStream = null;
            inputStream = openResourceStream(id);
            mp = Manager.createPlayer(inputStream, type);
            mp.realize();
            final VolumeControl vc = (VolumeControl) mp.getControl("VolumeControl"); //$NON-NLS-1$
            if (vc != null) {
                vc.setLevel(GameScreen.spriteLeft);
            }
        } catch (final Exception e) {
        }
        // Errors are swallowed. The result is null if createPlayer failed, otherwise the player in
        // whatever state it reached.
        return mp;
    }

    private static void playMusic(final int res, final boolean loop) {
        if (guard5 != GuardTable.values[5]) {
            return;
        }
        if (!musicOn || res == 0) {
            return;
        }
        startMusic(res, loop);
    }

    private static void startMusic(final int res, final boolean loop) {
        if (guard7 != GuardTable.values[7]) {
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
                vc.setLevel(spriteLeft);
            }
        } catch (final Exception e) {
            return;
        }
    }

    private static void stopMusic() {
        if (guard6 != GuardTable.values[6]) {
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

    private static void setFont(final Font f, final int c, final int w) {
        if (guard4 != GuardTable.values[4]) {
            return;
        }
        GameScreen.font = f;
        GameScreen.fontColor = c;
        // The third argument becomes a vertical offset that drawCharsAt adds to y.
        GameScreen.cursorState = w;
        fontHeight = f.getHeight();
        f.getBaselinePosition();
    }

    // -------------------------------------------------------------
    // 処理関数
    // 描画関連
    // -------------------------------------------------------------

    private static int getFontHeight() {
        if (guard2 != GuardTable.values[2]) {
            return 0;
        }
        return fontHeight;
    }

    private static int textWidth(final String text) {
        if (guard6 != GuardTable.values[6]) {
            return 0;
        }
        return substringWidth(text, 0, text.length());
    }

    private static int substringWidth(final String str, final int offset, final int len) {
        if (guard6 != GuardTable.values[6]) {
            return 0;
        }
        if (font != null) {
            return font.substringWidth(str, offset, len);
        }
        return 0;
    }

    private static int charWidth(final char ch) {
        if (guard1 != GuardTable.values[1]) {
            return 0;
        }
        if (font != null) {
            return font.charWidth(ch);
        }
        return 0;
    }

    private static int charsWidthRange(final char chars[], final int offset, final int len) {
        if (guard3 != GuardTable.values[3]) {
            return 0;
        }
        int w = 0;
        final int length = offset + len;
        for (int i = offset; i < length; ++i) {
            w += charWidth(chars[i]);
        }
        return w;
    }

    private static int charsWidth(final char[] data) {
        if (guard1 != GuardTable.values[1]) {
            return 0;
        }
        return charsWidthRange(data, 0, data.length);
    }

    private static void drawString(final Graphics g, final String s, final int x, final int y, final int anchor) {
        if (guard4 != GuardTable.values[4]) {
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
        if (guard2 != GuardTable.values[2]) {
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
        if (guard1 != GuardTable.values[1]) {
            return;
        }
        try {
            final int drawY = y + cursorState;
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
        if (guard2 != GuardTable.values[2]) {
            return null;
        }
        int x2 = 0;
        int i = 0;
        int w2 = 0;
        int k = 0;
        final int n = str.length();
        final StringBuffer idxBuf = new StringBuffer(200);
        final StringBuffer lenBuf = new StringBuffer(200);
        final StringBuffer widthBuf = new StringBuffer(200);
        final char[] src = str.toCharArray();
        // Scans once, with i as the current line start, k as the last break candidate and x2 as
        // the width so far. Each finished line adds its start, length and width to the three
        // buffers as single chars, so each value must fit in 0..65535.
        for (int len = 0; len < n; ++len) {
            final char ch = src[len];
            switch (ch) {
                // A newline ends the line without counting its own width, and the next line starts
                // after it. A final newline adds no empty line.
                case 10:
                    idxBuf.append((char) i);
                    lenBuf.append((char) (len - i));
                    widthBuf.append((char) x2);
                    x2 = 0;
                    k = i = len + 1;
                    continue;
                case 11:
                case 12:
                    // Characters 11 and 12 are dropped at the start of a line. Elsewhere they fall
                    // through and act as break points like a space.
                    if (x2 == 0) {
                        continue;
                    }
                case 32:
                    k = len;
                    break;
                default:
                    break;
            }
            final int oldX2 = x2;
            x2 += charWidth(ch);
            // Breaking at x2 >= maxWidth keeps every full line narrower than maxWidth. The stored
            // width is oldX2, the sum before the current character.
            if (x2 >= maxWidth) {
                idxBuf.append((char) i);
                widthBuf.append((char) oldX2);
                // With no break candidate since the line start, this is a hard break before the
                // current character, which then opens the next line. With widths of 10 and
                // maxWidth 30, "abcd" gives "ab" then "cd".
                if (i == k) {
                    lenBuf.append((char) (len - i));
                    k = len;
                    x2 = charWidth(ch);
                } else {
                    // Breaks at the last space, skips that space, and re-measures from k through
                    // the current character. With widths of 10 and maxWidth 30, "ab cd" breaks on
                    // the space: "ab" (width 20), then "cd" from index 3 with x2 = 0.
                    lenBuf.append((char) (k - i));
                    if (src[k] == ' ') {
                        ++k;
                    }
                    x2 = charsWidthRange(src, k, (len + 1) - k);
                }
                i = k;
            }
        }
        // Any remaining characters form the last line, measured in full.
        if (n - i > 0) {
            idxBuf.append((char) i);
            lenBuf.append((char) (n - i));
            w2 = charsWidthRange(src, i, n - i);
            widthBuf.append((char) w2);
        }
        // Row 0 is the text itself. Rows 1 to 3 hold each line's start, length and width.
        return new char[][] { src, idxBuf.toString().toCharArray(), lenBuf.toString().toCharArray(),
                widthBuf.toString().toCharArray() };
    }

    // -------------------------------------------------------------
    // 処理関数
    // ゲーム管理
    // -------------------------------------------------------------

    private static byte[] readBytes(final DataInputStream dis, final int size) throws IOException {
        if (guard4 != GuardTable.values[4]) {
            return null;
        }
        final byte[] data = new byte[size];
        dis.readFully(data);
        return data;
    }

    private static int readInt2(final byte[] d, final int ptr) {
        if (guard7 != GuardTable.values[7]) {
            return 0;
        }
        // Big-endian. The masks drop each byte's sign extension, so bytes 01 02 03 04 give
        // 0x01020304.
        return (d[ptr] << 24 & 0xff000000) | (d[ptr + 1] << 16 & 0xff0000) | (d[ptr + 2] << 8 & 0xff00)
                | (d[ptr + 3] & 0xff);
    }

    private static int readShort2(final byte[] d, final int ptr) {
        if (guard4 != GuardTable.values[4]) {
            return 0;
        }
        // Unsigned, 0..65535: bytes FF 10 give 65296.
        return (d[ptr] << 8 & 0xff00) | (d[ptr + 1] & 0xff);
    }

    private static byte[] mergeBytes(final byte[] data1, final byte[] data2) {
        if (guard0 != GuardTable.values[0]) {
            return null;
        }
        // A missing second part returns the first array itself, not a copy.
        if (data2 == null) {
            return data1;
        }
        return concatBytes(data1, data2);
    }

    private static byte[] getResource(final int id) {
        if (guard5 != GuardTable.values[5]) {
            return null;
        }
        // combined resources take their two parts from resourceTable
        if ((id & 0x1f000000) == 100663296) {
            // A resource counts as combined only when bits 16 to 23 are also zero. The low 15 bits
            // index resourceTable, with the header part at i and the data part at i + 2.
            final int i = id & 0x7fff;
            if ((id & 0xff0000) == 0) {
                return getMergedResource(resourceTable[i], resourceTable[i + 2]);
            }
        }
        return getResourceBytes(id);
    }

    private static byte[] getMergedResource(final int hdr, final int data) {
        if (guard4 != GuardTable.values[4]) {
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
        if (guard3 != GuardTable.values[3]) {
            return 0;
        }
        if (v < 0) {
            return 65535;
        }
        if (v == 0) {
            return 0;
        }
        int k;
        int i = k = v << 2;
        while (true) {
            final int j = (i + k / i) / 2;
            if (i <= j) {
                return j >>> 1;
            }
            i = j;
        }
    }

    /**
     * Scales by 180/3216 in 10-bit fixed point: 3216 gives 180 and 1608 gives 90. angle * 180 <<
     * 10 leaves the int range beyond about ±11650.
     */
    private static int scaleAngle(final int angle) {
        if (guard0 != GuardTable.values[0]) {
            return 0;
        }
        return (angle * 180 << 10) / 3216 >> 10;
    }

    /**
     * The result lies in min..max-1. max must exceed min; max == min divides by zero.
     */
    private static int randomRange(final int min, final int max) {
        if (guard6 != GuardTable.values[6]) {
            return 0;
        }
        return min + Math.abs(GameScreen.random.nextInt()) % (max - min);
    }

    public static void sleep(final long l) {
        if (guard5 != GuardTable.values[5]) {
            return;
        }
        try {
            // An interrupt ends the sleep early and is dropped.
            Thread.sleep(l);
            return;
        } catch (final InterruptedException e) {
        }
    }

    private static String recordStoreName(final int record) {
        if (guard5 != GuardTable.values[5]) {
            return null;
        }
        // Record 3 gives "template.1p_3".
        return new StringBuffer().append(String.valueOf("template.1p")).append("_").append(String.valueOf(record))
                .toString();
    }

    private static void deleteRecordStore(final int record) {
        if (guard1 != GuardTable.values[1]) {
            return;
        }
        try {
            RecordStore.deleteRecordStore(recordStoreName(record));
        } catch (final Exception e) {
        }
    }

    private static boolean hasRecordStore(final int record) {
        if (guard4 != GuardTable.values[4]) {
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
        if (guard1 != GuardTable.values[1]) {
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
        if (guard1 != GuardTable.values[1]) {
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
        if (guard6 != GuardTable.values[6]) {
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
        if (guard6 != GuardTable.values[6]) {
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
        if (guard7 != GuardTable.values[7]) {
            return null;
        }
        final String[] a = new String[v.size()];
        v.copyInto(a);
        return a;
    }

    private static boolean parseBoolean(final String v) {
        if (guard6 != GuardTable.values[6]) {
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
        if (guard4 != GuardTable.values[4]) {
            return false;
        }
        return timerActive[id];
    }

    private static void setTimer(final int id, final int t) {
        if (guard7 != GuardTable.values[7]) {
            return;
        }
        // A reload of 0 marks a one-shot timer.
        timerReload[id] = 0;
        timerValues[id] = t;
        timerActive[id] = true;
    }

    private static void setTimerWithReload(final int id, final int initial) {
        if (guard6 != GuardTable.values[6]) {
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
        if (guard7 != GuardTable.values[7]) {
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
        if (guard2 != GuardTable.values[2]) {
            return;
        }
        g.setColor(color);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    private static void setClipScreen(final Graphics g) {
        if (guard4 != GuardTable.values[4]) {
            return;
        }
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    // -------------------------------------------------------------
    // アプリ
    // 初期化
    // -------------------------------------------------------------

    private static void initGame(final boolean swapKeys) {
        if (guard5 != GuardTable.values[5]) {
            return;
        }
        isSaveRequested = swapKeys;
        // isMuted is always the inverse of swapKeys.
        isMuted = !swapKeys;
        if (isSaveRequested) {
            okPriority = 2;
            cancelPriority = 1;
        } else {
            okPriority = 1;
            cancelPriority = 2;
        }
        helpPanel = new Sprite(getResourceBytes(33555339));
        okText = "OK".toCharArray(); //$NON-NLS-1$
        new Command("+", 1, okPriority);
        new Command("-", 1, cancelPriority);
    }

    // -------------------------------------------------------------
    // 処理関数
    // 入力
    // -------------------------------------------------------------

    public static void handleKey(final int keyCode, final boolean pressed) {
        if (guard1 != GuardTable.values[1]) {
            return;
        }
        final int action = keyToMask(keyCode);
        if (pressed) {
            // Soft keys may arrive as positive or negated codes, so both are matched.
            // isSaveRequested swaps which soft key yields 0x400000 and which yields 0x200000, the
            // same swap initGame makes for command priorities.
            if (keyCode == primarySoftKey || keyCode == -primarySoftKey) {
                if (!isSaveRequested) {
                    cursorX2 |= 0x400000;
                    addKeyReleased(0x400000);
                    addKeyPressed(0x400000);
                } else {
                    cursorX2 |= 0x200000;
                    addKeyReleased(0x200000);
                    addKeyPressed(0x200000);
                }
            } else if (keyCode == secondarySoftKey || keyCode == -secondarySoftKey || keyCode == secondarySoftKeyAlt) {
                if (isSaveRequested) {
                    cursorX2 |= 0x400000;
                    addKeyReleased(0x400000);
                    addKeyPressed(0x400000);
                } else {
                    cursorX2 |= 0x200000;
                    addKeyReleased(0x200000);
                    addKeyPressed(0x200000);
                }
            }
            cursorX2 |= action;
            addKeyReleased(action);
            addKeyPressed(action);
        } else {
            // A release records the released bits in cursorY2 but clears every bit of keyBits, not
            // only this key's.
            cursorY2 |= action;
            clearKeyReleased();
        }
    }

    /**
     * Digit, '*' and '#' codes are matched before getGameAction is asked, so they never go through
     * the device's game-action mapping. Codes 50 and 56 are the characters '2' and '8'.
     */
    private static int keyToMask(final int keyCode) {
        if (guard6 != GuardTable.values[6]) {
            return 0;
        }
        switch (keyCode) {
            case KEY_CLEAR:
                return 1024;
            case 42:
                return 512;
            case KEY_0:
                return 1048576;
            case KEY_1:
                return 524288;
            // Several digit masks include a game-action bit: 262400 is 262144 | 256, the UP bit
            // below. '4', '6', '8' and '5' likewise carry the LEFT, RIGHT, DOWN and FIRE bits, so
            // a test on a direction bit matches either key.
            case 50:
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
            case 56:
                return 4224;
            case KEY_9:
                return 2048;
        }
        int id = 0;
        // getGameAction throws for a code the device does not know. id then stays 0 and the key
        // maps to 0.
        try {
            id = ((Canvas) GameScreen.canvas).getGameAction(keyCode);
        } catch (final Exception e) {
            // game action
        }
        // Cases are the MIDP game actions UP, LEFT, RIGHT, DOWN, FIRE and GAME_A to GAME_D.
        switch (id) {
            case 1:
                return 256;
            case 2:
                return 64;
            case 5:
                return 32;
            case 6:
                return 128;
            case 8:
                return 16777232;
            case 9:
                return 8;
            case 10:
                return 4;
            case 11:
                return 2;
            case 12:
                return 1;
        }
        return 0;
    }

    private static boolean isKeyPressed(final int key) {
        if (guard2 != GuardTable.values[2]) {
            return false;
        }
        // All bits of key must be held, so a multi-bit mask such as 262400 needs both of its bits.
        return (activeKeys & key) == key;
    }

    private static void addKeyPressed(final int key) {
        if (guard0 != GuardTable.values[0]) {
            return;
        }
        keyState |= key;
    }

    private static void addKeyReleased(final int key) {
        if (guard5 != GuardTable.values[5]) {
            return;
        }
        keyBits |= key;
    }

    private static void clearKeyReleased() {
        if (guard3 != GuardTable.values[3]) {
            return;
        }
        keyBits = 0;
    }

    // -------------------------------------------------------------
    //　ミニクラスイベントリスナー
    // Command
    // -------------------------------------------------------------

    public static void onCommand(final Command c) {
        if (guard2 != GuardTable.values[2]) {
            return;
        }
        if (c == null) {
            return;
        }
        final int prio = c.getPriority();
        // Commands are told apart only by priority, so okPriority and cancelPriority must differ.
        // initGame sets them to 1 and 2.
        if (prio == okPriority) {
            cursorX2 |= 0x400000;
            addKeyReleased(0x400000);
            addKeyPressed(0x400000);
        } else if (prio == cancelPriority) {
            cursorX2 |= 0x200000;
            addKeyReleased(2097152);
            addKeyPressed(2097152);
            if (canContinue) {
                currentPhase = 6;
            }
        }
    }

    private static void updateArrows(final int flags) {
        if (guard7 != GuardTable.values[7]) {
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
                pendingAnim = 1;
                break;
            case 8:
                pendingAnim = 2;
                break;
            default:
                pendingAnim = -1;
                break;
        }
    }

    private static void paintArrows(final Graphics g) {
        if (guard5 != GuardTable.values[5]) {
            return;
        }
        // Arrows are drawn only when menuState2 is strictly between 3 and 100.
        if (menuState2 > HELP_MIN_MENU_STATE && menuState2 < HELP_MAX_MENU_STATE) {
            setClipScreen(g);
            // helpPanel is a strip of three equal frames. Clipping to one frame's width and
            // shifting by -arrowW * index shows only that frame. Anchor 36 is Graphics.BOTTOM |
            // Graphics.LEFT.
            final int arrowW = helpPanel.getWidth() / 3;
            final int arrowH = helpPanel.getHeight();
            // With isSaveRequested set, the two indexes trade sides, matching the soft-key swap in
            // handleKey.
            int left = isSaveRequested ? pendingAnim : leftArrowIndex;
            if (left != -1) {
                g.setClip(0, screenHeight - arrowH - MENU_FRAME_Y, arrowW,
                        arrowH + MENU_FRAME_Y);
                helpPanel.paintFrame(g, -arrowW * left, screenHeight - MENU_FRAME_Y, 36);
            }
            int right = isSaveRequested ? leftArrowIndex : pendingAnim;
            if (right != -1) {
                g.setClip(screenWidth - arrowW, screenHeight - arrowH - MENU_FRAME_Y, arrowW, arrowH + MENU_FRAME_Y);
                // Places frame right at the screen edge: with arrowW 16, right 1 and width 240, x
                // is 208, so frame 1 covers 224..240.
                helpPanel.paintFrame(g, screenWidth - arrowW * (right + 1), screenHeight - MENU_FRAME_Y, 36);
            }
            // Restores the full-screen clip for later drawing.
            setClipScreen(g);
        }
    }

    private static void refresh() {
        if (guard3 != GuardTable.values[3]) {
            return;
        }
        resetCamera();
        resetTables();
        SpriteCell.resetAll();
    }

    private static void handleSelection(final int groupIndex) {
        if (guard6 != GuardTable.values[6]) {
            return;
        }
        selectedIndex = groupIndex;
        refresh();
        // cheatsEnabled overrides the size to 18. Otherwise demo mode with activeCount2 > 0 gives
        // activeCount2 + 1. Indexes at or past the size only make sure a key-0 cell exists. With
        // neither mode, every index takes the key-1 path.
        if ((isDemoEnabled() && activeCount2 > 0) || cheatsEnabled) {
            int gridSize = 0;
            if (isDemoEnabled() && activeCount2 > 0) {
                gridSize = activeCount2 + 1;
            }
            if (cheatsEnabled) {
                gridSize = 18;
            }
            if (groupIndex >= gridSize) {
                int index = findSlotByKey(0);
                if (index == -1) {
                    getSlot(SpriteCell.obtain(0, 0, 0));
                }
                return;
            }
        }
        int slot = findSlotByKey(1);
        if (slot == -1) {
            slot = getSlot(SpriteCell.obtain(1, 0, 0));
        }
        // Writes 278, then 239 + groupIndex, into the same key-1 slot, in that order.
        SpriteCell.setEntryValue(slot, 278);
        SpriteCell.setEntryValue(slot, 239 + groupIndex);
    }

    // -------------------------------------------------------------
    // 処理関数
    // フェーズ
    // -------------------------------------------------------------

    private static void ensureLoaded() {
        if (guard0 != GuardTable.values[0]) {
            return;
        }
        // Skipped once phase is past 5 or while threads[5] is set, so only one loader runs.
        if (phase > 5 || threads[5] != null) {
            return;
        }
        isLoadingAll = true;
        setTransitioning(true);
        runAction(5, null);
    }

    public static void runPhase() {
        if (guard2 != GuardTable.values[2]) {
            return;
        }
        // Each call runs one loading stage and then advances phase by one. Other phase values only
        // run gc and advance.
        switch (phase) {
            case 1:
                // Stage 1 and stage 2 loads are skipped while isReadingHeader is set, or when the
                // value already matches.
                if (!isReadingHeader && lastScreenHeight != expectedHeight) {
                    loadSprites(lastScreenHeight);
                }
                break;
            case 2:
                if (!isReadingHeader && exitCode != expectedWidth) {
                    loadMap(exitCode);
                }
                break;
            case 3:
                initViewport(screenWidth, screenHeight - MENU_FRAME_Y, counter);
                break;
            case 4:
                loadEntities(gridDepth);
                break;
            case 5:
                // isReadingHeader is cleared only here, at the last stage.
                closeStream();
                isLoadingAll = false;
                isReadingHeader = false;
                break;
        }
        System.gc();
        ++phase;
        setTransitioning(false);
        // isLoadingAll is cleared after every stage, not only the last.
        isLoadingAll = false;
    }

    private static void startTransition() {
        if (guard5 != GuardTable.values[5]) {
            return;
        }
        // Set before refresh, so runPhase skips the stage 1 and 2 loads until stage 5 clears it.
        isReadingHeader = true;
        refresh();
        handleSelection(selectedIndex);
    }

}
