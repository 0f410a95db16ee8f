import java.util.Vector;
import javax.microedition.lcdui.Graphics;

public final class GameScreen
{
   public static Thread[] threads;
   public static boolean enabled;
   public static int screenHeight;
   public static int screenWidth;
   public static String statusText;
   private static long startTime3;
   private static boolean dirty;
   public static int cursorY;
   public static boolean hasSoftkeys;
   public static boolean upsellEnabled;
   public static boolean cheatsEnabled;
   public static boolean noSettings;
   public static int cursorX;
   public static boolean endFlag;
   public static int zoom;
   public static int spriteLeft;
   public static int cursorY2;
   public static short[] itemCodes;
   public static int keyState;
   public static int gridX;
   public static short[] baseValues;
   public static int gridY;
   public static int menuState;
   public static int mode;
   public static int keyBits;
   public static int cursorY4;
   public static int cursor;
   private static String[] fontKeys;
   public static boolean musicOn;
   public static int cursor2;
   public static int cursorX2;
   public static int anchorX;
   public static int anchorY;
   public static int bodyY;
   public static int fadeStep;
   public static int gridDepth;
   public static int slotCount;
   public static int lastScreenHeight;
   public static int activeCount2;
   public static int exitCode;
   public static int loadedSpriteSet;
   public static boolean isDirty;
   public static boolean busy2;
   public static byte[][] fontData;
   public static byte[] mapData;
   public static byte[] tileData;
   public static int expectedWidth;
   public static int expectedHeight;
   public static boolean isWon;
   public static String[] menuItems;
   public static boolean rendering;
   public static boolean isLevelComplete;
   public static boolean cacheDisabled;
   public static String[] resourceTypes;
   public static short[] powerTable;
   public static byte[][] fontData2;
   public static short[] spriteYs;
   public static Sprite[] buttons;
   public static byte[] paletteData;
   public static short[] spriteFlags;
   public static byte[] tileFlags;
   public static short[] cellWidths;
   public static short[] cellHeights;
   public static short[] cellSpans;
   public static short[][] cellTable;
   public static boolean[] rowActive;
   public static short[] cellOffsets;
   public static byte[] levelCounts;
   public static boolean[][] cellLinked;
   public static int[][][] cellBlocks;
   public static int attrCurrent;
   public static int attrX;
   public static int attrY;
   public static int attrZ;
   public static int attrW;
   public static int activeCell;
   public static int activeAttr;
   public static byte[] slotUsed;
   public static SpriteRenderer[] cells;
   public static int activeCount;
   // (row, column) pairs of the cells that are to stay loaded
   public static byte[] pendingCells;
   private static boolean cleaned;
   public static int menuState2;
   public static int actionType;
   public static String currentLabel;
   private static Vector menuItemList;
   private static String[] menuLabels;
   private static String[] menuLabels2;
   private static String[] optionLabels;
   private static String[] helpLabels;
   private static String[] creditLabels;
   private static int logoX;
   private static int logoY;
   private static int logoStartX;
   private static int logoCenterY;
   private static int logoStep;
   private static int logoCenterX;
   private static int logoHomeY;
   private static Sprite baseSprite;
   private static Sprite currentSprite;
   private static Sprite[] animFrames;
   public static Sprite[] arrowButtons;
   public static Sprite buttonSprite;
   private static int frameIndex;
   private static int frameDelay;
   public static String bodyText;
   public static int labelIndex;
   public static int attackSpeed;
   // Each method returns early unless its value matches the integrity table.
   public static int checkValue0 = 313;
   public static int checkValue1 = 18264;
   public static int checkValue2 = 38813;
   public static int checkValue3 = 12626;
   public static int checkValue4 = 39025;
   public static int checkValue5 = 35802;
   public static int checkValue6 = 27814;
   public static int checkValue7 = 5459;
   
   /**
    * Loads every tile of cell (n, n2) in two passes. Tiles whose frame needs no data load at once;
    * the rest are gathered into a bitset of resource ids (0..650), so each resource is read once
    * however many tiles share it. A cell already linked is left alone. cacheDisabled is set only
    * for the loading work.
    */
   private static void linkCell(final int n, final int n2) {
      if (checkValue0 != IntegrityTable.expected[0]) {
         return;
      }
      if (cellLinked[n][n2]) {
         return;
      }
      cellLinked[n][n2] = true;
      final int[] newBitArray = newBitArray(651);
      cacheDisabled = true;
      for (int i = 0; i < 3312; ++i) {
         if (getBit(cellBlocks[n][n2], i)) {
            final short n3 = spriteYs[spriteFlags[i]];
            if (buttons[spriteFlags[i]] == null) {
               buttons[spriteFlags[i]] = new Sprite();
            }
            final Sprite sprite = getSprite(i);
            final byte b = tileFlags[i];
            if (!sprite.hasFrame(b)) {
               if (sprite.requiresData(b)) {
                  if (!getBit(newBitArray, n3)) {
                     setBit(newBitArray, n3, true);
                  }
               }
               else {
                  sprite.loadFrame(null, b);
               }
            }
         }
      }
      // Second pass: one read per marked resource, handed to every tile of this cell that maps to
      // it.
      for (int j = 0; j < 651; ++j) {
         if (getBit(newBitArray, j)) {
            final byte[] resourceBytes = getResourceBytes(packTileId(j));
            for (int k = 0; k < 3312; ++k) {
               if (getBit(cellBlocks[n][n2], k) && j == spriteYs[spriteFlags[k]]) {
                  final Sprite sprite2 = getSprite(k);
                  final byte b2 = tileFlags[k];
                  if (paletteData[spriteFlags[k]] != -1) {
                     swapBytes(resourceBytes, fontData2[paletteData[spriteFlags[k]]]);
                  }
                  sprite2.loadFrame(resourceBytes, b2);
                  // The same swap runs again after loading. The buffer is shared by every tile of
                  // resource j in this loop, so it must be left as it was read before the next
                  // tile uses it.
                  if (paletteData[spriteFlags[k]] != -1) {
                     swapBytes(resourceBytes, fontData2[paletteData[spriteFlags[k]]]);
                  }
               }
            }
         }
      }
      cacheDisabled = false;
   }
   
   /**
    * Returns false if the cell was not linked. A tile's frame is released only when no linked cell
    * in an active row still holds that tile. Once a sprite has no frames left, its slot in buttons
    * is cleared, so getSprite gives null for it.
    */
   private static boolean unlinkCell(final int n, final int n2) {
      if (checkValue4 != IntegrityTable.expected[4]) {
         return false;
      }
      if (cellLinked[n][n2]) {
         cellLinked[n][n2] = false;
         for (int i = 0; i < 3312; ++i) {
            final Sprite sprite;
            if ((sprite = getSprite(i)) != null) {
               boolean b = false;
               for (int j = 0; j < 9; ++j) {
                  if (!b) {
                     if (rowActive[j]) {
                        for (int k = 0; k < levelCounts[j]; ++k) {
                           if (cellLinked[j][k] && getBit(cellBlocks[j][k], i)) {
                              b = true;
                              break;
                           }
                        }
                     }
                  }
               }
               if (!b) {
                  sprite.releaseFrame(tileFlags[i]);
                  if (!sprite.hasFrames()) {
                     buttons[spriteFlags[i]] = null;
                  }
               }
            }
         }
         return true;
      }
      return false;
   }
   
   /**
    * Finds the bucket of n by subtracting powerTable entries in turn, then adds the bucket index
    * times 65536 to the base. The low part is n itself, not the remainder. For example, with table
    * {100, 200, ...} and n = 150, the bucket is 1, giving base + 65536 + 150. n must be below the
    * table's running total, or i runs past its end.
    */
   private static int packTileId(final int n) {
      if (checkValue1 != IntegrityTable.expected[1]) {
         return 0;
      }
      int i = 0;
      int n2 = n;
      while (n2 >= powerTable[i]) {
         n2 -= powerTable[i];
         ++i;
      }
      return 570557394 + i * 65536 + n;
   }
   
   /**
    * Packs width into the high 16 bits and height into the low 16. For example, 24 x 16 gives (24
    * << 16) | 16 = 1572880. Flag 0x4 on a tile swaps the two sizes. Ids from 3312 up are not
    * sprites and read fixed sizes from cellWidths and cellHeights.
    */
   public static int cellSize(final int n) {
      if (checkValue6 != IntegrityTable.expected[6]) {
         return 0;
      }
      int i;
      int n2;
      if (n < 3312) {
         final Sprite sprite = getSprite(n);
         if ((tileFlags[n] & 0x4) == 0x0) {
            i = sprite.getWidth();
            n2 = sprite.getHeight();
         }
         else {
            i = sprite.getHeight();
            n2 = sprite.getWidth();
         }
      }
      else {
         final int n3 = n - 3312;
         i = cellWidths[n3];
         n2 = cellHeights[n3];
      }
      return i << 16 | n2;
   }
   
   /**
    * Gives null while no frame of the tile's sprite is loaded.
    */
   public static Sprite getSprite(final int n) {
      if (checkValue6 != IntegrityTable.expected[6]) {
         return null;
      }
      final Sprite sprite;
      return sprite = buttons[spriteFlags[n]];
   }
   
   /**
    * Never returns normally: it prints the trace, then throws.
    */
   private static void reportFailure(final Exception ex, final String s) {
      if (checkValue4 != IntegrityTable.expected[4]) {
         return;
      }
      ex.printStackTrace();
      throw new RuntimeException(new StringBuffer().append("spriteGlu: exited abnormally : ").append(s).append(" : ").append(ex).toString());
   }
   
   /**
    * Builds the pool of 70 renderers. Slot handles used elsewhere are 1-based, so handle n maps to
    * cells[n - 1], and 0 is never a valid handle.
    */
   private static void initCells() {
      if (checkValue6 != IntegrityTable.expected[6]) {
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
      if (checkValue5 != IntegrityTable.expected[5]) {
         return;
      }
      for (int i = 0; i < 70; ++i) {
         slotUsed[i] = 0;
      }
   }
   
   /**
    * Returns a 1-based handle, or -1 when all 70 slots are taken.
    */
   private static int allocateSlot() {
      if (checkValue1 != IntegrityTable.expected[1]) {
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
    * The renderer is reset before its slot is marked free, so the next allocateSlot gets a clean
    * one.
    */
   private static void freeSlot2(final int n) {
      if (checkValue6 != IntegrityTable.expected[6]) {
         return;
      }
      final SpriteRenderer cellObject = getCellObject(n);
      cellObject.clearFrame();
      cellObject.setOffset(0, 0);
      cellObject.resetTransform();
      slotUsed[n - 1] = 0;
   }
   
   private static void moveCell(final int n, final int n2, final int n3) {
      if (checkValue0 != IntegrityTable.expected[0]) {
         return;
      }
      // Moving, setting a frame, or changing animation clears activeCell, because selectCell
      // caches attributes per cell and they would be stale.
      activeCell = -1;
      getCellObject(n).setOffset(n2, n3);
   }
   
   private static void setCellVisible(final int n, final int n2, final int n3, final boolean b) {
      if (checkValue6 != IntegrityTable.expected[6]) {
         return;
      }
      activeCell = -1;
      getCellObject(n).setFrame(n2, n3, b);
   }
   
   private static void setCellMode(final int n, final int cellAnimation) {
      if (checkValue2 != IntegrityTable.expected[2]) {
         return;
      }
      getCellObject(n).applyAnimation(cellAnimation);
      activeCell = -1;
   }
   
   private static void drawCell(final int n, final int n2, final int n3, final Graphics graphics) {
      if (checkValue4 != IntegrityTable.expected[4]) {
         return;
      }
      final SpriteRenderer cellObject;
      (cellObject = getCellObject(n)).setScale(n2, n3);
      cellObject.paint(graphics);
   }
   
   private static boolean isCellReady(final int n) {
      if (checkValue7 != IntegrityTable.expected[7]) {
         return false;
      }
      return getCellObject(n).isReady();
   }
   
   private static int getCellColumn(final int n) {
      if (checkValue1 != IntegrityTable.expected[1]) {
         return 0;
      }
      return getCellObject(n).transformData[0][7];
   }
   
   private static int getCellMinX(final int n) {
      if (checkValue3 != IntegrityTable.expected[3]) {
         return 0;
      }
      // These getters share one cached selection. Each one reselects with its attribute kind, then
      // reads one of attrX..attrW.
      selectCell(n, 0);
      return attrX;
   }
   
   private static int getCellMinY(final int n) {
      if (checkValue3 != IntegrityTable.expected[3]) {
         return 0;
      }
      selectCell(n, 0);
      return attrY;
   }
   
   private static int getCellMaxX(final int n) {
      if (checkValue5 != IntegrityTable.expected[5]) {
         return 0;
      }
      selectCell(n, 0);
      return attrZ;
   }
   
   private static int getCellMaxY(final int n) {
      if (checkValue6 != IntegrityTable.expected[6]) {
         return 0;
      }
      selectCell(n, 0);
      return attrW;
   }
   
   private static int getCellOriginX(final int n) {
      if (checkValue1 != IntegrityTable.expected[1]) {
         return 0;
      }
      selectCell(n, 2);
      return attrX;
   }
   
   private static int getCellOriginY(final int n) {
      if (checkValue5 != IntegrityTable.expected[5]) {
         return 0;
      }
      selectCell(n, 3);
      return attrX;
   }
   
   private static int getCellOriginZ(final int n) {
      if (checkValue3 != IntegrityTable.expected[3]) {
         return 0;
      }
      selectCell(n, 3);
      return attrY;
   }
   
   private static int getCellDepthX(final int n) {
      if (checkValue2 != IntegrityTable.expected[2]) {
         return 0;
      }
      selectCell(n, 1);
      return attrX;
   }
   
   private static int getCellDepthY(final int n) {
      if (checkValue1 != IntegrityTable.expected[1]) {
         return 0;
      }
      selectCell(n, 1);
      return attrY;
   }
   
   private static int getCellDepthZ(final int n) {
      if (checkValue6 != IntegrityTable.expected[6]) {
         return 0;
      }
      selectCell(n, 1);
      return attrZ;
   }
   
   private static int countActive() {
      if (checkValue7 != IntegrityTable.expected[7]) {
         return 0;
      }
      return activeCount;
   }
   
   /**
    * Starts task 4 only when pending cells remain and that thread slot is empty; busy2 and the
    * loading state are cleared again by freeUnusedCells.
    */
   private static void ensureThreadStarted() {
      if (checkValue1 != IntegrityTable.expected[1]) {
         return;
      }
      if (activeCount > 0 && threads[4] == null) {
         busy2 = true;
         setLoadingState(true);
         startTask(4, null);
      }
   }
   
   /**
    * Runs in two phases. The first call releases every linked cell not listed in pendingCells, and
    * unloads the map or sprite set when it is not the expected one. Each later call loads one
    * pending cell, taking the last pair first.
    */
   public static void freeUnusedCells() {
      if (checkValue7 != IntegrityTable.expected[7]) {
         return;
      }
      if (!cleaned) {
         final boolean[][] cleaned2;
         if ((cleaned2 = cellLinked) != null) {
            for (int i = 0; i < cleaned2.length; ++i) {
               if (cleaned2[i] != null) {
                  for (int j = 0; j < cleaned2[i].length; ++j) {
                     if (cleaned2[i][j]) {
                        int k = 1;
                        int n = 0;
                        while (n < activeCount) {
                           if (pendingCells[n * 2] == i && pendingCells[n * 2 + 1] == j) {
                              k = 0;
                              break;
                           }
                           ++n;
                        }
                        if (k != 0) {
                           releaseCell(i, j);
                           System.gc();
                           // releaseCell may drop the whole row, so the column loop must stop
                           // before it indexes a null row.
                           if (cleaned2[i] == null) {
                              break;
                           }
                        }
                     }
                  }
               }
            }
         }
         if (!isDirty && exitCode != expectedWidth) {
            unloadMap();
         }
         if (!isDirty && loadedSpriteSet != expectedHeight) {
            unloadSprites();
         }
         System.gc();
         cleaned = true;
      }
      else if (activeCount > 0) {
         // This is (activeCount - 1) << 1, the offset of the last pair. For example, activeCount =
         // 3 reads pendingCells[4] and [5]. The stream is closed once the pair at offset 0 has
         // been loaded.
         final int n2 = activeCount - 1 << 1;
         loadCell(pendingCells[n2], pendingCells[n2 + 1]);
         System.gc();
         if (n2 == 0) {
            closeStream();
         }
         --activeCount;
      }
      setLoadingState(false);
      busy2 = false;
   }
   
   /**
    * Maps the attribute kind into attrCurrent (0 to 1, 1 to 5, 2 to 3, 3 to 4, any other to 0). It
    * does nothing when the same cell and kind are already selected. On failure the cache and all
    * four values are cleared, so the next call tries again.
    */
   private static void selectCell(final int n, final int n2) {
      if (checkValue6 != IntegrityTable.expected[6]) {
         return;
      }
      if (activeCell == n && n2 == activeAttr) {
         return;
      }
      activeAttr = n2;
      final SpriteRenderer cellObject = getCellObject(n);
      attrCurrent = 0;
      switch (n2) {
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
      if (cellObject.checkCollision()) {
         activeCell = n;
      }
      else {
         activeCell = -1;
         attrX = 0;
         attrY = 0;
         attrZ = 0;
         attrW = 0;
      }
   }
   
   private static final SpriteRenderer getCellObject(final int n) {
      if (checkValue6 != IntegrityTable.expected[6]) {
         return null;
      }
      return cells[n - 1];
   }
   
   /**
    * Values of 100 and above only reset the cursor and become the state, with no arrows updated.
    * Below 100, the screen for state n is built. n2 lets a case switch to another state, and
    * arrowMode stays 0 unless a case sets it.
    */
   private static void queueSound(final int n) {
      if (checkValue1 != IntegrityTable.expected[1]) {
         return;
      }
      int arrowMode = 0;
      if (n >= 100) {
         menuState2 = n;
         resetCursor(n);
         return;
      }
      // actionType keeps the state being left.
      if (menuState2 != actionType) {
         actionType = menuState2;
      }
      int n2 = n;
      switch (n) {
         case 22: {
            menuItemList = new Vector<String>(20);
            if (hasSoftkeys) {
               menuItemList.addElement(getMenuText(0));
            }
            final boolean iconShown = isIconShown();
            if (hasSoftkeys) {
               menuItemList.addElement(getMenuText(0));
            }
            else if (iconShown) {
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
            labelIndex = attackSpeed;
            int n3 = 0;
            if (arrowButtons != null) {
               n3 = arrowButtons[0].getWidth();
            }
            else if (buttonSprite != null) {
               n3 = buttonSprite.getWidth();
            }
            // The wrap width leaves room for one arrow sprite on each side.
            setMenu2(wrapText2(getMenuText(570360204 + labelIndex), screenWidth - (n3 << 1)), getMenuText(570360763));
            arrowMode = 3;
            break;
         }
         case 27: {
            setMenu(buildMenu(), getMenuText(570360761));
            arrowMode = 3;
            break;
         }
         case 28: {
            setMenu2(wrapText2(getMenuText(570360742), screenWidth - 20), getMenuText(570360725));
            arrowMode = 2;
            break;
         }
         case 29: {
            setMenu2(wrapText2(bodyText, screenWidth - 20), getMenuText(570360708));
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
            helpLabels = toStringArray(menuItemList);
            setMenuWithSelect(helpLabels, currentLabel = getMenuText(570360767), true);
            arrowMode = 3;
            break;
         }
         case 47: {
            (menuItemList = new Vector<String>(2)).addElement(getMenuText(570360766));
            menuItemList.addElement(getMenuText(570360764));
            creditLabels = toStringArray(menuItemList);
            setMenu(creditLabels, getMenuText(570360757));
            arrowMode = 1;
            break;
         }
         // With no settings screen, this state skips straight to 9 after laying out the logo
         // frames.
         case 6: {
            if (noSettings) {
               musicOn = false;
               layoutMenu();
               isWon = false;
               n2 = 9;
            }
            else {
               setMenuWithSelect(menuLabels2, currentLabel = getMenuText(570360718), true);
               arrowMode = 1;
            }
            break;
         }
         case 17: {
            if (cheatsEnabled) {
               setMenuWithSelect(menuLabels2, currentLabel = getMenuText(570360736), true);
               arrowMode = 3;
               break;
            }
            break;
         }
         case 16: {
            setMenuWithSelect(menuLabels2, currentLabel = getMenuText(570360722), true);
            arrowMode = 3;
            break;
         }
         case 41: {
            setMenuWithSelect(menuLabels2, currentLabel = getMenuText(570360754), true);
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
            layoutMenu();
            playMusic(184549952, false);
            break;
         }
         case 18: {
            setMenuWithSelect(menuLabels2, currentLabel = getMenuText(570360749), true);
            arrowMode = 3;
            break;
         }
         case 11: {
            currentSprite = baseSprite;
            setTimer(1, 800);
            break;
         }
         case 10: {
            logoStep = 0;
            logoX = logoCenterX;
            logoY = logoHomeY;
            setTimerWithReload(1, 250);
            break;
         }
         case 13: {
            logoStep = 0;
            setTimer(1, 1000);
            break;
         }
         case 12: {
            startTask(0, null);
            break;
         }
         // Each visit shows the next logo frame for 3000. After the last one, the frames are
         // dropped and the state moves on to 21.
         case 14: {
            frameDelay = 3000;
            if (frameIndex < animFrames.length) {
               currentSprite = animFrames[frameIndex++];
               break;
            }
            currentSprite = null;
            animFrames = null;
            frameIndex = 0;
            endFlag = true;
            n2 = 21;
            break;
         }
      }
      updateArrows(arrowMode);
      menuState2 = n2;
   }
   
   /**
    * Builds the three logo frames: crops 60 and 79 wide from the left of baseSprite, then the full
    * sprite. It also sets the logo positions. For example, with a 240 wide screen and a 100 wide
    * logo, logoStartX = (240 + 100) >> 1 = 170 and logoCenterX = 70.
    */
   private static void layoutMenu() {
      if (checkValue5 != IntegrityTable.expected[5]) {
         return;
      }
      final int b = baseSprite.getHeight();
      (animFrames = new Sprite[3])[0] = new Sprite(baseSprite, 0, 0, 60, b);
      animFrames[1] = new Sprite(baseSprite, 0, 0, 79, b);
      animFrames[2] = baseSprite;
      logoStep = 0;
      // Addition binds tighter than the shift, so this is (screenWidth + width) / 2.
      logoStartX = screenWidth + baseSprite.getWidth() >> 1;
      logoCenterY = (screenHeight - b) / 2;
      logoCenterX = (screenWidth - baseSprite.getWidth()) / 2;
      logoHomeY = logoCenterY;
   }
}
