import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameScreen {
    public static GameCanvas canvas;
    public static Game_KNIGHT game;
    public static int keyState;
    public static Thread[] threads;
    public static boolean needsPaint;
    public static boolean rendering;
    public static int screenHeight;
    public static int screenWidth;
    public static String statusText;
    private static long startTime;
    private static long startTime3;
    public static Thread mainThread;
    public static String demoUrl;
    public static int demoPlayLimit;
    public static int baseY;
    public static int cursorY3;
    public static int bodyY;
    public static boolean hasDemoUrl;
    public static int[] demoLimits;
    public static String dialogTitle;
    public static boolean finished;
    public static boolean dirty2;
    public static int idleThreshold;
    public static String endFlag;
    public static boolean hidden;
    public static short[] groupStarts;
    public static short[] menuKeys;
    public static byte[] flags;
    public static int frameCount;
    public static int slotCount;
    public static int cursor;
    public static short[] entityTypes;
    public static short[] cellTypes;
    public static short[] frameOffsets;
    public static short[] slotTable;
    public static short[] frameData2;
    public static byte[] argCounts;
    public static int cameraMode;
    public static int mapTop;
    public static int cameraX2;
    public static int cameraY2;
    public static int cameraX3;
    public static int cameraY3;
    public static int fadeStep;
    public static int coinCount2;
    public static int mode;
    public static int zoom;
    public static int anchorX;
    public static int anchorY;
    public static int itemCount;
    public static int cursorIndex;
    public static int layerCount;
    public static int currentMusic;
    public static int[] intData;
    public static int[] layerScaleY;
    public static int[] frameDelays;
    public static int[] layerOffsetY;
    public static int[] indexMap;
    public static int[] layerTileY;
    public static boolean cameraReady;
    private static int currentFont;
    private static char[][] fontGlyphs;
    private static int columnLimit;
    public static String lastMessage;
    private static String[] debugLines;
    private static int lineCount;
    public static int menuState;
    private static String[] headerLines;
    private static String[] fontKeys;
    private static int menuIndex2;
    private static int menuLength;
    public static Sprite highlightSprite;
    public static int exitCode;
    public static boolean busy2;
    public static int tileScale;
    public static int frameCounter;
    public static int mapPixelHeight;
    public static byte[][] fontData;
    public static boolean stateFlag;
    public static Sprite[] sprites;
    public static int animFrame;
    public static Sprite buttonSprite;
    public static String bodyText;
    public static String[] menuTexts;
    public static Sprite helpPanel;

    public static int checkValue0 = 313;
    public static int checkValue2 = 38813;
    public static int checkValue3 = 12626;
    public static int checkValue4 = 39025;
    public static int checkValue5 = 35802;
    public static int checkValue6 = 27814;
    public static int checkValue7 = 5459;

    /**
     * Every method here first compares a checkValue field with the matching Checksums.table entry
     * and returns early with 0, false, null or no effect when they differ. This one gives one int
     * per 32 bits, rounded up: n = 33 gives 2 words.
     */
    private static int[] newBitArray(int n) {
        if (checkValue2 != Checksums.table[2]) return null;
        return new int[(n + 31) / 32];
    }

    private static void setBit(int[] a, int i, boolean value) {
        if (checkValue4 != Checksums.table[4]) return;
        if (value) {
            // Bit i lives in word i / 32 at position i % 32, so i must be non-negative and below
            // 32 times the array length.
            a[i / 32] |= 1 << i % 32;
        } else {
            a[i / 32] &= ~(1 << i % 32);
        }
    }

    private static boolean getBit(int[] a, int i) {
        if (checkValue3 != Checksums.table[3]) return false;
        int x = a[i / 32] & 1 << i % 32;
        return x != 0;
    }

    /**
     * Widens the view to whole tiles plus a spare tile, and one more when the size is not a tile
     * multiple. With tileScale 16, width 240 gives 256 (16 tiles) and width 250 gives 272 (17
     * tiles). tileScale must be non-zero before this runs.
     */
    private static void initViewport(int width, int height, int maxLayers) {
        if (checkValue5 != Checksums.table[5]) return;
        mode = width;
        zoom = height;
        anchorX = mode / tileScale * tileScale + tileScale;
        if (mode % tileScale != 0) anchorX += tileScale;
        anchorY = zoom / tileScale * tileScale + tileScale;
        if (zoom % tileScale != 0) anchorY += tileScale;
        itemCount = anchorX / tileScale;
        cursorIndex = anchorY / tileScale;
        layerCount = maxLayers;
        intData = new int[layerCount];
        layerScaleY = new int[layerCount];
        frameDelays = new int[layerCount];
        layerOffsetY = new int[layerCount];
        indexMap = new int[layerCount];
        layerTileY = new int[layerCount];
        // The layer arrays were just reallocated, so the scales must be reset to 1024 before any
        // easing or drawing reads them.
        resetCamera();
    }

    private static void resetCamera() {
        if (checkValue5 != Checksums.table[5]) return;
        cameraX3 = 0;
        cameraY3 = 0;
        fadeStep = 0;
        coinCount2 = 0;
        cameraReady = false;
        for (int i = 0; i < layerCount; i++) {
            // 1024 is 1.0 in the 10-bit fixed point used for layer scales.
            intData[i] = 1024;
            layerScaleY[i] = 1024;
        }
    }

    private static void moveCamera(int x, int y, int flag) {
        if (checkValue0 != Checksums.table[0]) return;
        // Flag 1 shifts the current target by (x, y). Any other flag treats (x, y) as a point to
        // centre on screen.
        if (flag == 1) {
            x += fadeStep;
            y += coinCount2;
        } else {
            x -= mode >> 1;
            y -= zoom >> 1;
        }

        int maxX = frameCounter - mode - 1;
        int maxY = mapPixelHeight - zoom - 1;

        // The upper bound is applied before the lower one, so a map smaller than the screen pins
        // the camera at 0. For example, frameCounter 1000 and mode 240 give maxX 759.
        if (x > maxX) x = maxX;
        if (x < 0) x = 0;
        if (y > maxY) y = maxY;
        if (y < 0) y = 0;
        fadeStep = x;
        coinCount2 = y;
        // In this mode the eased position snaps straight to the target instead of converging over
        // later frames.
        if (cameraMode == 1) {
            cameraX3 = fadeStep;
            cameraY3 = coinCount2;
            easeCamera(true);
        }
    }

    /**
     * Moves the eased position a quarter of the remaining gap per call, capped at cameraY2 pixels.
     * With a gap of 100 and cameraY2 8, the step is min(25, 8) = 8. Subtraction binds before the
     * shift, and >> rounds toward minus infinity. A negative gap therefore always yields at least
     * -1, and only positive gaps of 1 to 3 reach the single-pixel branches.
     */
    private static void easeCamera(boolean dirty) {
        if (checkValue2 != Checksums.table[2]) return;
        int tx;
        if (cameraX3 != fadeStep) {
            tx = cameraX3;
            int t;
            if ((t = fadeStep - tx >> 2) != 0) {
                if (t > cameraY2) {
                    t = cameraY2;
                } else if (t < -cameraY2) {
                    t = -cameraY2;
                }
                tx += t;
            } else if (fadeStep > tx) {
                tx++;
            } else if (fadeStep < tx) {
                tx--;
            }
            cameraX3 = tx;
            dirty = true;
        }
        int ty;
        if (cameraY3 != coinCount2) {
            ty = cameraY3;
            int t;
            if ((t = coinCount2 - ty >> 2) != 0) {
                if (t > cameraY2) {
                    t = cameraY2;
                } else if (t < -cameraY2) {
                    t = -cameraY2;
                }
                ty += t;
            } else if (coinCount2 > ty) {
                ty++;
            } else if (coinCount2 < ty) {
                ty--;
            }
            cameraY3 = ty;
            dirty = true;
        }
        // Splits each layer's scaled camera position into a tile index and a pixel offset inside
        // that tile. Position 500 at scale 512 (one half) with tileScale 16 gives 250, so tile 15
        // with offset 10.
        if (dirty) {
            for (int i = 0; i < layerCount; i++) {
                tx = cameraX3 * intData[i] >> 10;
                ty = cameraY3 * layerScaleY[i] >> 10;
                frameDelays[i] = tx % tileScale;
                layerOffsetY[i] = ty % tileScale;
                indexMap[i] = tx / tileScale;
                layerTileY[i] = ty / tileScale;
            }
        }
    }

    /**
     * Layers 0 to currentMusic are drawn when behind is true, and the rest otherwise. An entity
     * belongs to layer i when its sort key is -(i + 1).
     */
    private static void drawLayers(Graphics g, boolean behind) {
        if (checkValue2 != Checksums.table[2]) return;
        if (!cameraReady) return;
        int i0 = currentMusic + 1;
        int i1 = layerCount - 1;
        if (behind) {
            i0 = 0;
            i1 = currentMusic;
        }
        int e0 = countEntities();
        int e1 = 0;
        e0--;

        int xt = cameraX3;
        int yt = cameraY3;
        int xm = fadeStep;
        int ym = coinCount2;
        for (int i = i0; i <= i1; i++) {
            int sx = intData[i];
            int sy = layerScaleY[i];
            // The camera is scaled per layer and restored at the end of each pass, so every layer
            // scales from the unscaled position.
            cameraX3 = cameraX3 * sx >> 10;
            cameraY3 = cameraY3 * sy >> 10;
            int layerID = -(i + 1);

            // The scan runs from the last entity ref downward and stops at the first key above the
            // current layer ID. That index becomes the lower bound for later layers, so refs must
            // stay ordered by key for every match to be found.
            for (int eix = e0; eix >= e1; eix--) {
                int e = getEntityRef(eix);
                int entityID;
                if ((entityID = getSortKey(e)) == layerID) {
                    SpriteCell entity = SpriteCell.getNode(getSlotItem(e));
                    int x = entity.posX;
                    int y = entity.posY;
                    // The entity is drawn at its parallax position, then its world position is put
                    // back so game logic never sees the scaled values.
                    entity.posX = x * sx >> 10;
                    entity.posY = y * sy >> 10;
                    entity.render(g);
                    entity.posX = x;
                    entity.posY = y;
                } else if (entityID > layerID) {
                    e1 = eix;
                    break;
                }
            }
            drawTiles(g, i, -frameDelays[i], -layerOffsetY[i], indexMap[i], layerTileY[i], itemCount, cursorIndex);
            cameraX3 = xt;
            cameraY3 = yt;
            fadeStep = xm;
            coinCount2 = ym;
        }
    }

    private static int getCameraX() {
        if (checkValue3 != Checksums.table[3]) return 0;
        return cameraX3;
    }

    private static int getCameraY() {
        if (checkValue3 != Checksums.table[3]) return 0;
        return cameraY3;
    }

    private static int getTopLayer() {
        if (checkValue2 != Checksums.table[2]) return 0;
        return currentMusic;
    }

    private static int getLayerScaleX(int layer) {
        if (checkValue7 != Checksums.table[7]) return 0;
        return intData[layer];
    }

    private static int getLayerScaleY(int layer) {
        if (checkValue6 != Checksums.table[6]) return 0;
        return layerScaleY[layer];
    }

    private static boolean isRectVisible(int x, int y, int w, int h) {
        if (checkValue7 != Checksums.table[7]) return false;
        return isRectVisibleOnLayer(x, y, w, h, currentMusic);
    }

    /**
     * Inputs use units where 1024 is one tile. With tileScale 16, x = 2048 becomes 32 pixels
     * before the camera and layer scale are applied. Returns false until the camera is ready.
     */
    private static boolean isRectVisibleOnLayer(int x, int y, int w, int h, int layer) {
        if (checkValue7 != Checksums.table[7]) return false;
        if (!cameraReady) return false;
        int sx = getLayerScaleX(layer);
        int sy = getLayerScaleY(layer);
        x = x * tileScale >> 10;
        y = y * tileScale >> 10;
        x -= cameraX3;
        y -= cameraY3;
        w = w * tileScale >> 10;
        h = h * tileScale >> 10;
        return rectOverlap(0, 0, screenWidth, screenHeight, x * sx >> 10, y * sy >> 10, w * sx >> 10, h * sy >> 10) != -1;
    }

    private static int getRotation() {
        if (checkValue3 != Checksums.table[3]) return 0;
        return mapTop;
    }

    private static int getScale() {
        if (checkValue4 != Checksums.table[4]) return 0;
        return cameraX2;
    }

    private static int getScreenWidth() {
        if (checkValue7 != Checksums.table[7]) return 0;
        return screenWidth;
    }

    private static int getScreenHeight() {
        if (checkValue4 != Checksums.table[4]) return 0;
        return screenHeight;
    }

    private static int packRgb(int r, int g, int b) {
        if (checkValue6 != Checksums.table[6]) return 0;
        // Each channel is masked to 8 bits, so (255, 128, 0) gives 0xFF8000.
        return (r & 255) << 16 | (g & 255) << 8 | b & 255;
    }

    private static void fillRectColor(Graphics g, int x, int y, int w, int h, int color) {
        if (checkValue0 != Checksums.table[0]) return;
        g.setColor(color);
        g.fillRect(x, y, w, h);
    }

    private static void drawLineColor(Graphics g, int x1, int y1, int x2, int y2, int color) {
        if (checkValue3 != Checksums.table[3]) return;
        g.setColor(color);
        g.drawLine(x1, y1, x2, y2);
    }

    private static void drawText(Graphics g, int x, int y, int w, int h, int textID, int firstLine, int color, int anchor, int background, int backgroundColor) {
        if (checkValue7 != Checksums.table[7]) return;
        // While busy2 is set, only text 160 is drawn.
        if (busy2 && textID != 160) return;
        x -= w >> 1;
        // x is taken as the horizontal centre. y is the bottom edge, or the vertical centre when
        // anchor is 2.
        if (anchor == 2) y -= (h + getFontHeight()) >> 1;
        else y -= h;

        // Wrapping is cached per text ID. A new w or h with the same ID reuses the old wrapping.
        if (currentFont != textID) loadFont(textID, w, h);

        if (background > 0) {
            // The background is padded by 3% of the screen size on each axis.
            int rx = 3 * getScreenWidth() / 100;
            int ry = 3 * getScreenHeight() / 100;
            int rh = columnLimit * getFontHeight();
            if (rh > h) rh = h;
            rh += getFontHeight() >> 1;
            if (anchor == 32 && h > rh) y += h - rh;
            g.setColor(backgroundColor);
            g.fillRect(x - rx, y - ry, w + rx * 2, rh + ry);
        }

        anchor |= color;

        int columnX = x + (w >> 1);
        int columnY = y;
        // Stops at the last wrapped line even when firstLine + columnLimit runs past it.
        int len = Math.min(firstLine + columnLimit, fontGlyphs[1].length);
        // keep the first line on screen
        if (columnY > screenHeight - getFontHeight()) columnY = screenHeight - getFontHeight();

        for (int i = firstLine; i < len; i++) {
            drawCharsAt(g, fontGlyphs[0], fontGlyphs[1][i], fontGlyphs[2][i], columnX, columnY, anchor);
            columnY += getFontHeight();
        }

        setClipScreen(g);
    }

    private static int getLineHeightScaled() {
        if (checkValue3 != Checksums.table[3]) return 0;
        return getFontHeight();
    }

    private static final void loadFont(int textID, int w, int h) {
        if (checkValue4 != Checksums.table[4]) return;
        currentFont = textID;

        String text;
        // ID 169 selects bodyText. Every other ID indexes menuTexts.
        if (textID == 169) text = bodyText;
        else text = menuTexts[textID];

        fontGlyphs = wrapText(text, w);
        columnLimit = Math.min(fontGlyphs[1].length, h / getFontHeight());
        // At least one line is shown even when h is less than the font height.
        if (columnLimit == 0) columnLimit++;
    }

    private static int clampInt(int x, int lo, int hi) {
        if (checkValue3 != Checksums.table[3]) return 0;
        return Math.max(Math.min(x, hi), lo);
    }

    private static int distanceApprox(int x, int y) {
        if (checkValue4 != Checksums.table[4]) return 0;
        // x * x + y * y overflows int once the components pass about 46340.
        return integerSqrt(x * x + y * y);
    }

    private static int distanceSquaredScaled(int x, int y) {
        if (checkValue4 != Checksums.table[4]) return 0;
        // The result is in units of 1/1024.
        return x * x + y * y >> 10;
    }

    private static int distanceBetween(int x0, int y0, int x1, int y1) {
        if (checkValue3 != Checksums.table[3]) return 0;
        return distanceApprox(x1 - x0, y1 - y0);
    }

    private static int distanceSquaredBetween(int x0, int y0, int x1, int y1) {
        if (checkValue4 != Checksums.table[4]) return 0;
        return distanceSquaredScaled(x1 - x0, y1 - y0);
    }

    private static int toFixed(int x) {
        if (checkValue3 != Checksums.table[3]) return 0;
        x = scaleAngle(x);
        return x << 10;
    }

    private static int sinFixed(int x) {
        if (checkValue3 != Checksums.table[3]) return 0;
        boolean swap = false;
        // Odd symmetry: negative inputs are mirrored and the result negated.
        if (x < 0) {
            swap = true;
            x = -x;
        }

        // polynomial approximation in powers of (2x - 1), fixed point 10 bits
        int t = (x << 1) - 1024;
        int t2 = t * t >> 10;
        int t3 = t2 * t >> 10;
        int t5 = t3 * t >> 10;
        int t7 = t5 * t >> 10;
        int t9 = t7 * t >> 10;
        int e = -101 + (1295313 * x + 234577 * t2 - 183176 * t3 - 445552 * t5 + 323702 * t7 + 461486 * t9 >> 20);
        e = toFixed(e);
        if (swap) e = -e;
        return e;
    }

    private static int cosFixed(int x) {
        if (checkValue5 != Checksums.table[5]) return 0;
        // degrees (fixed point) to radians scaled by 1024; 3216 is about pi
        x = (x * 3216) / 180;
        x >>= 10;
        if (x < -3216) {
            x = 3216 * 2 - x;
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
        int c = p + ((227 * (((p * Math.abs(p)) >> 10) - p)) >> 10);
        return c;

    }

    private static int cosFixedPhase(int x) {
        if (checkValue6 != Checksums.table[6]) return 0;
        // 92160 is 90 << 10.
        return cosFixed(92160 + (x));
    }

    private static int rectOverlap(int x0, int y0, int w0, int h0, int x1, int y1, int w1, int h1) {
        if (checkValue7 != Checksums.table[7]) return 0;
        // The comparisons use >=, so rectangles that only touch edges count as overlapping.
        return ((x0 >= x1 && x1 + w1 >= x0) || ((x0 < x1 && x0 + w0 >= x1))) && ((y0 >= y1 && y1 + h1 >= y0) || ((y0 < y1 && y0 + h0 >= y1))) ? 1 : -1;
    }

    /**
     * Returns 0 when the rectangles already overlap, and -1 when they never meet on some axis.
     * Otherwise it returns the entry time in units where 1024 is one full step of relative
     * velocity.
     */
    private static int rectSweepTime(int r0x, int r0y, int r0w, int r0h, int r1x, int r1y, int r1w, int r1h,
                                     int r0xv, int r0yv, int r1xv, int r1yv) {
        if (checkValue5 != Checksums.table[5]) return 0;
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
        return t < 0 ? -t : t;
    }

    private static boolean isLocked() {
        if (checkValue7 != Checksums.table[7]) return false;
        return false;
    }

    private static boolean hasMoreText() {
        if (checkValue2 != Checksums.table[2]) return false;
        return finished;
    }

    private static String getDebugLog() {
        if (checkValue6 != Checksums.table[6]) return null;
        return lastMessage;
    }

    /**
     * Wraps s to screenWidth - 4 pixels into a ring of lines, overwriting the oldest. The ring is
     * sized from screenHeight on the first call.
     */
    public static void logDebug(String s, boolean flush) {
        if (checkValue7 != Checksums.table[7]) return;
        if (s == null) s = "(null)";
        System.out.println("DEBUG> " + s);
        Font f = Font.getFont(0, 0, Font.SIZE_SMALL);
        int h = f.getHeight() + 2;

        if (debugLines == null) {
            int nLines = screenHeight / h;
            debugLines = new String[nLines];
        }
        while (s.length() > 0) {
            int l = 0;
            while (l < s.length() && f.stringWidth(s.substring(0, l + 1)) < screenWidth - 4) l++;
            debugLines[lineCount] = s.substring(0, l);
            lineCount = (lineCount + 1) % debugLines.length;
            s = s.substring(l);
        }

        // Forces a synchronous repaint so the log shows before the caller continues.
        if (flush) {
            needsPaint = true;
            ((Canvas) canvas).repaint();
            ((Canvas) canvas).serviceRepaints();
        }
    }

    private static void enterMenuState(int state) {
        if (checkValue4 != Checksums.table[4]) return;
        menuState = state;

        if (menuState == 1) {
            boolean demo = parseBoolean(game.readProperty("Glu-Demo-Enabled", null));
            if (demo) {
                demoUrl = game.readProperty("Glu-Demo-URL", null);
                hasDemoUrl = demoUrl != null && !demoUrl.equals("");
                // Integer.parseInt throws NumberFormatException on a non-numeric property.
                demoPlayLimit = Integer.parseInt(game.readProperty("Glu-Demo-Play-Limit", "0"));
                baseY = Integer.parseInt(game.readProperty("Glu-Demo-Time-Limit", "0"));
                cursorY3 = Integer.parseInt(game.readProperty("Glu-Demo-Game-Limit", "" + 3));
                // An out-of-range game limit falls back to 3.
                if (cursorY3 > demoLimits.length - 1) cursorY3 = 3;
                bodyY = cursorY3;
            }
        } else if (menuState == 3) {
            headerLines = wrapText2(getMenuText(0), screenWidth - 30);
            // bodyY replaces %S in the state 3 text.
            fontKeys = wrapText2(replaceAll(getMenuText(0), "%S", "" + bodyY), screenWidth - 30);
            menuIndex2 = computeVisibleCount(getMenuText(0), fontKeys, false);
            menuLength = 0;

        } else if (menuState == 4) {
            headerLines = wrapText2(getMenuText(0), screenWidth - 30);
            fontKeys = wrapText2(getMenuText(0), screenWidth - 30);
            menuIndex2 = computeVisibleCount(getMenuText(0), fontKeys, false);
            menuLength = 0;
        }
    }

    private static boolean isDemoEnabled() {
        if (checkValue4 != Checksums.table[4]) return false;
        return hasDemoUrl;
    }

    private static void handleInput() {
        if (checkValue3 != Checksums.table[3]) return;
        boolean actionEngaged = isKeyPressed(2097152);
        boolean softKeyEngaged = isKeyPressed(16777216) || isKeyPressed(4194304);
        boolean upPressed = isKeyPressed(256);
        boolean downPressed = isKeyPressed(128);
        if (softKeyEngaged) {
            if (menuState == 3) {
                boolean confirmMenu = isIconShown();
                if (confirmMenu) {
                    queueSound(40);
                } else {
                    queueSound(30);
                }
            } else if (menuState == 4) {
                queueSound(35);
            }
        }
        if (actionEngaged) {
            if (menuState == 3) {
                queueSound(39);
            } else if (menuState == 4) {
                queueAction(2);
            }
        }
        // Scrolling keeps menuLength between 0 and fontKeys.length - menuIndex2, so drawMenu's
        // window never runs past fontKeys.
        if (upPressed && menuLength > 0) {
            menuLength--;
        } else if (downPressed && menuLength < fontKeys.length - menuIndex2) {
            menuLength++;
        }
    }

    private static void drawMenu(Graphics g) {
        if (checkValue5 != Checksums.table[5]) return;
        setClipScreen(g);
        fillScreen(g, 0);
        int y = 0;

        if (helpPanel != null) {
            helpPanel.paint(g, screenWidth >> 1, 20, Graphics.HCENTER | Graphics.TOP);
            y = 20 + (helpPanel.getHeight() + (getFontHeight() << 1));
        } else {
            // Without a panel, the header and body are centred vertically as one block.
            y = (screenHeight >> 1) - ((headerLines.length + fontKeys.length) * getFontHeight() >> 1);
        }

        // This is the horizontal centre, used as the x for every centred line.
        int translationY = screenWidth >> 1;


        if (menuState == 1) {
        } else if (menuState == 3 || menuState == 4) {
            for (int i = 0; i < headerLines.length; i++) {
                drawString(g, headerLines[i], translationY, y, Graphics.HCENTER | Graphics.TOP);
                y += getFontHeight();
            }
            y += getFontHeight() << 1;

            // The up arrow appears only when lines are hidden above. animFrame % 2 makes it bob by
            // one pixel.
            if (buttonSprite != null && fontKeys.length > 1 && menuLength > 0) {
                buttonSprite.paintTransformed(g, screenWidth >> 1, y - buttonSprite.getHeight() - 2 - animFrame % 2, Graphics.HCENTER | Graphics.TOP, 3);
            }

            int selected = menuLength;
            // Requires menuIndex2 to be no larger than fontKeys.length.
            for (int i = selected; i < selected + menuIndex2; i++) {
                drawString(g, fontKeys[i], translationY, y, Graphics.HCENTER | Graphics.TOP);
                y += getFontHeight();
            }

            if (buttonSprite != null && fontKeys.length > 1 && menuLength < fontKeys.length - menuIndex2) {
                buttonSprite.paint(g, screenWidth >> 1, y + 2 + animFrame % 2, Graphics.HCENTER | Graphics.TOP);
            }
        }

        drawSoftKeys(g);
    }

    private static void drawSoftKeys(Graphics g) {
        if (checkValue3 != Checksums.table[3]) return;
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
}
