import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;

public final class GameScreen {

    public static Game_KNIGHT game;

    public static int screenHeight;

    public static int screenWidth;

    private static long storedTime;

    private static long storedTime2;

    public static int demoPlayLimit;

    public static int coinCount;

    public static int lastMillis;

    public static int cursorY3;

    public static boolean hasSoftkeys;

    public static String helpText;

    public static boolean upsellEnabled;

    public static boolean cheatsEnabled;

    public static boolean optionFlag;

    public static int counter;

    public static int previousKeyBits;

    public static short[] codes;

    public static int cameraX2;

    public static int stateValue;

    public static int stateValue2;

    public static int[] layerScaleY;

    public static int[] frameDelays;

    public static int[] layerOffsetY;

    public static boolean dirtyFlag;

    public static int currentPhase;

    private static Player currentPlayer;

    public static int keyBits;

    public static char[] okText;

    public static int cursorX2;

    public static int cursorY2;

    public static int levelIndex;

    public static boolean isLoadingAll;

    public static byte[][] fontData;

    public static Sprite[] fontSprites;

    public static boolean isLoadingArchive;

    public static int menuIndex;

    public static String[] menuItems;

    public static char[] menuTitleChars;

    private static int fillCount;

    private static String currentItemText;

    private static int menuVisibleCount;

    private static int cellCount;

    public static boolean isLevelComplete;

    public static int bonusPoints;

    public static int frameSampleSum;

    public static int averageFps;

    public static boolean rendering;

    public static long elapsedMillis;

    public static boolean isLoaded2;

    public static long startTime2;

    public static int aggregateSize;

    public static boolean testLocalisation;

    public static boolean cacheDisabled;

    public static int currentAggregateId;

    public static int aggrStreamOffset;

    public static int[] aggregateToc;

    public static int[] aggregateOffsets;

    public static DataInputStream dataInput;

    private static byte[] copyBuffer;

    public static Hashtable imageCache;

    public static String[] labels2;

    public static String[] resourceTypes;

    public static int[] aggregateIdList;

    public static int[] aggregateIndexMap;

    public static boolean directLoad;

    public static int aggregateIndex;

    public static boolean isDebugEnabled;

    public static byte[][] imageData;

    public static Sprite[] images;

    public static short[] cellsTotalWidth;

    public static int menuState2;

    public static Sprite itemList;

    public static int animFrame;

    public static Sprite[] arrowButtons;

    public static Sprite buttonSprite;

    public static Sprite highlightSprite;

    public static int labels3;

    public static int attackSpeed;

    public static boolean labels;

    public static boolean neutralMode;

    /**
     * Each method below does nothing, and returns 0, null or false, unless its checkValueN equals
     * Checksums.values[N]. Changing one of these values disables every method that tests it.
     */
    public static int checkValue0 = 313;

    public static int checkValue1 = 18264;

    public static int checkValue2 = 38813;

    public static int checkValue3 = 12626;

    public static int checkValue4 = 39025;

    public static int checkValue5 = 35802;

    public static int checkValue6 = 27814;

    public static int checkValue7 = 5459;

    private static void paintMenu(Graphics g) {
        if (checkValue6 != Checksums.values[6]) {
            return;
        }
        if (!isLoadingArchive) {
            return;
        }
        fillScreen(g, 0x0000);
        int y = 0, j = screenWidth >> 1;
        if (highlightSprite != null) {
            highlightSprite.draw(g, screenWidth >> 1, 20, 0x11);
            y = 20 + (highlightSprite.getHeight() + (getFontHeight() >> 1));
        } else {
            // With no highlight sprite the block is roughly centred, moving up by font height plus
            // 4 for every item, not only the visible ones.
            y = (screenHeight >> 1) - (getFontHeight() + 4) * menuItems.length;
        }
        if (menuTitleChars != null) {
            drawChars(g, menuTitleChars, j, y - 2, 0x11);
            if (screenHeight < 221) {
                y += getFontHeight() + 4;
            } else {
                y += getFontHeight() << 1;
            }
        }
        switch (menuState2) {
        case 28:
        case 29:
            // The up indicator shows only when items are scrolled off the top, and the down one
            // only when more remain below. animFrame % 2 makes each bob by one pixel.
            if (buttonSprite != null && menuItems.length > 1 && cellCount > 0) {
                buttonSprite.drawFrame(g, screenWidth >> 1, y - buttonSprite.getHeight() - 2 - animFrame % 2, 0x11, 3);
            }

            // Only the window cellCount .. cellCount + menuVisibleCount - 1 is drawn.
            // menuVisibleCount must not exceed menuItems.length - cellCount.
            for (int i = cellCount; i < cellCount + menuVisibleCount; i++) {
                drawString(g, menuItems[i], j, y, 0x11);
                y += getFontHeight();
            }
            if (buttonSprite != null && menuItems.length > 1 && cellCount < menuItems.length - menuVisibleCount) {
                buttonSprite.draw(g, screenWidth >> 1, y + 2 + animFrame % 2, 0x11);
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
                buttonSprite.drawFrame(g, buttonSprite.getWidth(), y, 20, 5);
                buttonSprite.drawFrame(g, screenWidth - (buttonSprite.getWidth() << 1), y, 20, 6);
            }

            // This layout draws every item and ignores the visible window.
            for (int i = 0; i < menuItems.length; i++) {
                drawString(g, menuItems[i], j, y, 0x11);
                y += getFontHeight();
            }
            break;
        default:
            if (buttonSprite != null && menuItems.length > 1) {
                buttonSprite.drawFrame(g, screenWidth >> 1, y - buttonSprite.getHeight() - 2 - animFrame % 2, 0x11, 3);
            }
            if (itemList != null) {
                for (int i = cellCount; i < cellCount + menuVisibleCount; i++) {
                    if (i == menuIndex) {
                        paintBadge(g, itemList.getWidth(), y);
                    }

                    currentItemText = menuItems[i];
                    if (upsellEnabled && menuState2 == 22 && fillCount > 23 && currentItemText == getMenuText(0)) {
                        currentItemText = " ";
                    }

                    drawString(g, currentItemText, j, y, 0x11);
                    // The 4-pixel gap goes only between items, so the bottom indicator sits just
                    // under the last row.
                    if (i < cellCount + menuVisibleCount - 1) {
                        y += getFontHeight() + 4;
                    } else {
                        y += getFontHeight();
                    }
                }
            } else {
                for (int i = cellCount; i < cellCount + menuVisibleCount; i++) {
                    if (i == menuIndex) {
                        g.setColor(0x076E8C);
                        g.fillRect(0, y, screenWidth, getFontHeight());
                    }
                    drawString(g, menuItems[i], j, y, 0x11);
                    y += getFontHeight();
                }
            }

            if (buttonSprite != null && menuItems.length > 1) {
                buttonSprite.draw(g, screenWidth >> 1, y + 2 + animFrame % 2, 0x11);
            }
            break;
        }
    }

    private static void setMenu2(String[] strings, String title) {
        if (checkValue0 != Checksums.values[0]) {
            return;
        }
        isLoadingArchive = true;
        menuItems = strings;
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
    private static int computeVisibleCount(String s, String[] strings, boolean twoRowIcon) {
        if (checkValue5 != Checksums.values[5]) {
            return 0;
        }
        int y = 20;
        if (highlightSprite != null) {
            y = 20 + (highlightSprite.getHeight() + (getFontHeight() >> 1));
        }
        if (s != null) {
            if (screenHeight < 150) {
                y += getFontHeight() + (getFontHeight() >> 1);
            } else if (screenHeight < 200) {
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
        if (!twoRowIcon) {
            count = (screenHeight - y) / getFontHeight();
        } else {
            count = (screenHeight - y) / (getFontHeight() + 4);
        }
        cellCount = 0;
        if (count > strings.length) {
            count = strings.length;
        }
        return count;
    }

    private static String[] wrapText2(String s, int maxWidth) {
        if (checkValue1 != Checksums.values[1]) {
            return null;
        }
        Vector lines = new Vector();
        int lastPos = 0;
        int pos = 0;
        int size = s.length();
        String line = null;
        // The outer loop emits one line per pass. The inner loop extends the line break by break
        // until it is too wide, reaches a newline, or runs out of text.
        do {
            pos = lastPos;
            int newLine = s.indexOf('\n', pos);
            do {
                int forward = pos;
                String lastLine = line;
                pos = findWrapBreak(s, pos);
                if ((newLine > -1 && newLine < pos)) {
                    pos = newLine;
                }
                line = s.substring(lastPos, pos).trim();
                if (textWidth(line) > maxWidth) {
                    // The line is too wide. If it holds only its first word, that word is cut to
                    // the longest prefix that fits. If not even one character fits, the whole word
                    // is kept on its own line. Otherwise the last word is dropped and the previous
                    // break is restored.
                    if (forward == lastPos) {
                        // If a single word is longer
                        // than the maximum width,
                        // draw as much as we can.
                        int offs = line.length() - 1;
                        String tmp = null;
                        while (offs > 0) {
                            tmp = line.substring(0, offs);
                            if (textWidth(tmp) <= maxWidth) {
                                line = tmp;
                                pos = forward + offs;
                                break;
                            } else {
                                --offs;
                            }
                        }
                    } else {
                        pos = forward;
                        line = lastLine;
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
            lastPos = pos;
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

        int st = offset;
        int endIdx = -1;
        while ((endIdx = s.indexOf(' ', st)) == 0) {
            ++st;
        }
        if (endIdx == -1) {
            endIdx = s.length();
        } else {
            endIdx += 1;
        }

        for (int i = st+1; i < endIdx; i++) {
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

    private static void swapBytes(byte[] dst, byte[] b2) {
        if (checkValue7 != Checksums.values[7]) {
            return;
        }
        // Swap the bytes of b2 with those of dst starting at offset 41.
        for (int i = 0; i < b2.length; i++) {
            byte bb = dst[41 + i];
            dst[41 + i] = b2[i];
            b2[i] = bb;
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

    private static void resetCursor(int value) {
        if (checkValue6 != Checksums.values[6]) {
            return;
        }
        cursorX2 = 0;
        cursorY2 = 0;
        bonusPoints = 0;
        frameSampleSum = 0;
        averageFps = 67;
        if (value == 100) {
            // For mode 100 the slot for key 0 is created when missing, before the cell size is
            // set.
            int handle = findSlotByKey(0);
            if (handle == -1) {
                handle = getSlot(SpriteCell.obtain(0, 0, 0));
            }
            SpriteCell.setCellSize(32);
        }
    }

    private static int update(int t) {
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
            // A lastMillis of 0 or less turns the time limit off.
            if (lastMillis > 0 && elapsedMillis > lastMillis) {
                queueSound(45);
            }
        }

        // cursorY3 caps levelIndex when it is positive.
        if (cursorY3 > 0 && levelIndex > cursorY3) {
            levelIndex = attackSpeed = cursorY3;
            if (labels3 > 0) {
                --labels3;
            }
            labels = true;
            resetLevelState();
            queueSound(45);
        }
        if (currentPhase == -1) {
            if (isLoadingAll) {
                return 0;
            }

            rendering = false;
            // The average of 16 frame times comes from a shift by 4 and is capped at 67. For
            // example, 16 samples of 70 sum to 1120, which gives 70 and is clamped to 67.
            frameSampleSum += t;
            bonusPoints++;
            if (bonusPoints >= 16) {
                averageFps = frameSampleSum >> 4;
                frameSampleSum = 0;
                bonusPoints = 0;
                if (averageFps > 67) {
                    averageFps = 67;
                }
            }

            // Cheats
            if (cheatsEnabled && !isLoadingAll) {
                if ((keyBits & 0x0800) != 0) {
                    setProgress(levelIndex + 1);
                    handleSelection(levelIndex + 1);
                    clearKeyReleased();
                }

                if ((keyBits & 0x2000) != 0) {
                    neutralMode = !neutralMode;
                    clearKeyReleased();
                }
            }
            applyPendingFlags(cameraX2);
            // The keys are stored only after the cheat checks and flag handling have read keyBits
            // for this frame.
            previousKeyBits = keyBits;
            layoutSlots(averageFps);
            rendering = true;
            return 0;
        }

        switch (currentPhase) {
        case 0:
            if (hasSoftkeys) queueSound(44);
            else menuState2 = 39;
            break;
        case 1:
            if (helpText != null) {
                menuState2 = 39;
                GameCanvas.openHelp(game, helpText);
            }
            break;
        case 2:
        case 4:
            if (hasSoftkeys) {
                if (demoPlayLimit > 0 && coinCount == 0) {
                    queueSound(43);
                } else {
                    queueSound(34);
                }
            } else {
                currentPhase = -1;
            }
            break;
        case 3:
            queueSound(35);
            break;
        case 5:
            queueSound(22);
            break;
        case 6:
            queueSound(32);
            break;
        case 7:
            queueSound(46);
            break;
        }
        return 0;
    }

    private static void paintIntro(Graphics g) {
        if (checkValue3 != Checksums.values[3]) {
            return;
        }
        if (currentPhase == -1) {
            rendering = false;
            g.translate(0, 0);
            drawLayers(g, true);
            // Layers drawn with true go under slots 4-100, and layers drawn with false go between
            // those and slots 0-3.
            drawSlots(g, 4, 100);
            drawLayers(g, false);
            g.translate(0, 0);
            drawSlots(g, 0, 3);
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
            labels2 = new String[nLabels];
            resourceTypes = new String[nLabels];
            aggregateIdList = new int[nLabels];
            for (int i = 0; i < nLabels; i++) {
                labels2[i] = dis.readUTF();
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
    private static void selectAggregate(String string) {
        if (checkValue4 != Checksums.values[4]) {
            return;
        }
        aggregateIndex = 0;
        if (!"multi".equals(string)) {
            for (int i = 0; i < labels2.length; i++) {
                if ((labels2[i]).equals(string)) {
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
        if ((0x1f000000 & id) == 0x06000000) {
            // get the real ID from array
            id = aggregateIndexMap[0x00007fff & id];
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
                                    + "  ID: " + describeId());
                        }
                    }
                } else {
                    // 'directLoad' is TRUE
                    ret = loadBuffered(id);
                    if (ret != null && !cacheDisabled) {
                        // put the content into the cache
                        imageCache.put(key, ret);
                    }
                }

            } else {
                // load not from the aggregate
                ret = readRawBytes(id);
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
            if ((0x1f000000 & id) == 0x06000000) {
                // get the real id from the map
                id = aggregateIndexMap[0x00007fff & id];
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
                int aggrID = (id & 0x00ff0000) >>> 16;
                int realID = id & 0x00007fff;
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
                for (; resIndex < aggregateToc.length; resIndex++) {
                    if ((aggregateToc[resIndex] & 0x00007fff) == realID) {
                        break;
                    }
                }

                if (isDebugEnabled) {
                    if (resIndex >= aggregateToc.length) {
                        throw new RuntimeException(
                                "ResMgr:  Error:  Cannot find resource in aggregate specified "
                                + "in its ExtraInfo field.  ID: " + describeId()
                                + " realID: " + describeId()
                                + " aggrID: " + describeId());
                    }
                }
                // target offset
                int targetOffs = aggregateOffsets[resIndex];
                // calculate the size of this particular resource
                int targetSize = aggregateOffsets[resIndex + 1] - targetOffs;
                // if the offset for the requested resource begins earlier
                // than the current stream position
                if (targetOffs < aggrStreamOffset) {
                    // reopen aggregate and skip to the resource content
                    openStream(aggrID, true);
                }
                // skip to the position
                int skipDiff = targetOffs - aggrStreamOffset;
                if (skipDiff > 0) {
                    dataInput.skip(skipDiff);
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
                openStream(id & 0x00007fff, false);
            }

        } catch (IOException ioe) {
            ioe.printStackTrace();
            String msg;
            if ((id & 0x20000000) != 0) {
                msg = "ResMgr:  Error:  Aggregate seems to be corrupt.   ID: " + describeId()
                        + " realID: " + describeId() + " aggrID: " + describeId();
            } else {
                msg = "ResMgr:  Error:  Cannot read resource from JAR.  ID: " + describeId();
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
            String fname = "/" + Integer.toHexString(id & 0x00007fff);
            if (isDebugEnabled) {
                System.out.println("ResMgr.openStream() : fname = " + fname);

            }
            dataInput = new DataInputStream(fname.getClass().getResourceAsStream(fname));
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
                aggregateToc = new int[numAggrs];
                // One extra slot holds the total size, so every entry, including the last, has a
                // following offset from which its size is computed.
                aggregateOffsets = new int[numAggrs + 1];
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
                        aggregateToc[i] = startingID + i;
                    } else {
                        // '.. or 'n' individual 16-bit IDs.
                        // so we read the next element of table
                        aggregateToc[i] = dataInput.readUnsignedShort();
                        aggrStreamOffset += 2;
                    }
                    // prepare accordingly full id
                    aggregateToc[i] |= (currentAggregateId << 16) | 0x20000000;
                    aggregateOffsets[i] = (useLargeOffsets ? dataInput.readInt() : dataInput.readUnsignedShort());
                    if (isDebugEnabled) {
                        System.out.println("ResMgr.openStream() : mAggrTOC[" + i
                                + "] = " + aggregateToc[i] + ", mAggrOffsets[" + i
                                + "] = " + aggregateOffsets[i]);
                    }
                }
                // Read the size of the aggregate
                aggregateOffsets[numAggrs] = dataInput.readInt();
                if (isDebugEnabled) {
                    System.out.println("ResMgr.openStream() : mAggrStreamOffset = " + aggrStreamOffset);
                }
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
            throw new RuntimeException("ResMgr:  Error:  Aggregate TOC seems corrupt."
                    + "  ID: " + describeId());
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
            if (((id & 0x20000000) != 0) && (((id & 0x00ff0000) >> 16) == 255)) {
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
            Object cachevalue = imageCache.get(key);
            if (cachevalue instanceof String) {
                return (String) cachevalue;
            }
            byte[] realbytes = (byte[]) cachevalue;
            if (realbytes == null) {
                realbytes = getResourceBytes(id);
            }
            String decodedString = new String(realbytes, "UTF-8");
            value = decodedString.toUpperCase();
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

}
