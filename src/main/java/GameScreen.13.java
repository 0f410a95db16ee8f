import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

public final class GameScreen {
    public static int checkValue0 = 313;
    public static int checkValue1 = 18264;
    public static int checkValue2 = 38813;
    public static int checkValue3 = 12626;
    public static int checkValue4 = 39025;
    public static int checkValue5 = 35802;
    public static int checkValue6 = 27814;
    public static int checkValue7 = 5459;
    public static Thread[] workerThreads;
    public static Object[] sharedObjects;
    public static boolean isRunning;
    public static boolean isPaused;
    public static Display display;
    public static int index;
    public static int lookupBase;
    public static boolean hasFocus;
    public static Image offscreenImage;
    private static long startTime2;
    private static long startTime3;
    public static int workCounter;
    public static Thread mainThread;
    public static Thread renderThread;
    public static int selectedIndex;
    public static int x;
    public static int y;
    public static int zoomTimer;
    public static int zoom;
    public static short[] shortTable9;
    public static int frameCount;
    public static byte[] mapData;
    public static int screenWidth;
    public static int screenHeight;
    public static int[] indexMap;
    private static int cursorState;
    public static int keyBits;
    public static int keyBits2;
    public static int keyBits3;
    public static byte[] tileData;
    public static int manualCounter;
    public static int menuState2;
    public static short[] paletteTable;
    public static int firingAnimCounter;
    public static int menuState;
    public static int menuIndex;
    public static int menuOffset;
    private static int cameraState;
    public static int cameraX;
    public static int cameraY;
    public static int scrollX;
    public static int scrollY;
    public static int levelId;
    public static int score;
    public static int lives;
    public static int timer;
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

    public static boolean neutralMode;

    /**
     * Tests the box a cell occupies. The box is centred on posX and extends rangeY upward from
     * posY, so posY is its bottom edge (y grows downward). Example: posX 5000, posY 9000, size
     * 2048 x 3072 gives a box from (3976, 5928). Without a component 23 the box is 0 x 0.
     */
    private static boolean isAreaClear(final SpriteCell cell, final int weaponIndex) {
        // Like every method here, it returns a neutral result (false, 0 or nothing done) when the
        // matching check value differs from Checksums.expected.
        if (GameScreen.checkValue5 != Checksums.expected[5]) {
            return false;
        }
        int rangeX = 0;
        int rangeY = 0;
        final int posX = cell.posX;
        final int posY = cell.posY;
        final int sizeIndex = cell.findValue(23);
        if (sizeIndex != -1) {
            rangeX = getSlotW(sizeIndex);
            rangeY = getSlotH(sizeIndex);
        }
        final int x2 = posX - (rangeX >> 1);
        final int y2 = posY - rangeY;
        // A negative weaponIndex selects one layer: -1 is layer 0, -2 is layer 1. Zero or above
        // checks every layer.
        final int n = -weaponIndex - 1;
        if (n >= 0) {
            return isRectVisibleOnLayer(x2, y2, rangeX, rangeY, n);
        }
        return isRectVisible(x2, y2, rangeX, rangeY);
    }
    
    /**
     * Each getSlot reader returns one int of a record that starts at n in SpriteCell.indexTable,
     * at a fixed offset from n + 1 to n + 5. It falls back to 0, not -1, when its check fails.
     */
    private static int getSlotOne(int n) {
        if (GameScreen.checkValue7 != Checksums.expected[7]) {
            return 0;
        }
        return SpriteCell.indexTable[n + 1];
    }
    
    private static int getSlotTwo(int n) {
        if (GameScreen.checkValue0 != Checksums.expected[0]) {
            return 0;
        }
        return SpriteCell.indexTable[n + 2];
    }
    
    private static int getSlotThree(int n) {
        if (GameScreen.checkValue5 != Checksums.expected[5]) {
            return 0;
        }
        return SpriteCell.indexTable[n + 3];
    }
    
    private static int getSlotFour(int n) {
        if (GameScreen.checkValue3 != Checksums.expected[3]) {
            return 0;
        }
        return SpriteCell.indexTable[n + 3];
    }
    
    private static int getSlotFive(int n) {
        if (GameScreen.checkValue3 != Checksums.expected[3]) {
            return 0;
        }
        return SpriteCell.indexTable[n + 1];
    }
    
    private static int getSlotSix(int n) {
        if (GameScreen.checkValue7 != Checksums.expected[7]) {
            return 0;
        }
        return SpriteCell.indexTable[n + 2];
    }
    
    /**
     * Runs one step of the unit state machine kept in the record at n. n+1 is the spawn type, n+2
     * the speed, n+3 the state, n+4 the attached cell index (-1 if none), and n+5 the anchor index
     * or a target y, depending on the state.
     */
    private static void updateUnit(final SpriteCell spriteCell, final int n) {
        if (GameScreen.checkValue6 != Checksums.expected[6]) {
            return;
        }
        final int slotNine = getSlotNine(n);
        int attachedIndex = getSlotTen(n);
        SpriteCell attached = attachedIndex == -1 ? null : SpriteCell.getNode(attachedIndex);
        final int i = spriteCell.lookupValue(79);
        // Without component 79 the unit cannot act, so component 33 is dropped and nothing else
        // runs.
        if (i == -1) {
            spriteCell.removeValue(33);
            return;
        }
        final int index14 = readTileIndex(i);
        final int x = getCellMinX(index14);
        final int y = getCellMinY(index14);
        final int cellMaxX = getCellMaxX(index14);
        final int slotX = toScaled(x);
        final int slotY = toScaled(y);
        final int slotW = toScaled(cellMaxX);
        int posX = spriteCell.posX;
        int posY = spriteCell.posY;
        // The start point is offset by the cell rectangle. When flipped, the offset is measured
        // from its far edge (slotX + slotW), which mirrors it.
        if (slotW > 0) {
            posX += spriteCell.flipped ? slotX + slotW : slotX;
            posY += slotY;
        }
        switch (slotNine) {
            case 1: {
                // Component 32 is the record written by findTarget: +4 is its result mode and +5
                // its target. Modes 0 and 5 mean no target.
                final int index16 = spriteCell.findValue(32);
                if (index16 != -1) {
                    final int slotFifteen = getSlotFifteen(index16);
                    if (slotFifteen != 5 && slotFifteen != 0) {
                        SpriteCell.indexTable[n + 5] = getSlotSixteen(index16);
                        // Mode 1 and mode 2 both lead to state 2, mode 3 to state 3, and any other
                        // mode to state 4. Each also passes its own code to refreshSlotById.
                        SpriteCell.indexTable[n + 3] = 2;
                        final short slotIndex = spriteCell.slotIndex;
                        if (slotFifteen == 2) {
                            refreshSlotById(slotIndex, 165);
                            break;
                        }
                        if (slotFifteen == 1) {
                            refreshSlotById(slotIndex, 166);
                            break;
                        }
                        if (slotFifteen == 3) {
                            refreshSlotById(slotIndex, 164);
                            SpriteCell.indexTable[n + 3] = 3;
                            break;
                        }
                        refreshSlotById(slotIndex, 163);
                        SpriteCell.indexTable[n + 3] = 4;
                        break;
                    }
                    spriteCell.removeValue(33);
                    break;
                }
                spriteCell.removeValue(33);
                break;
            }
            case 2:
            case 3:
            case 4: {
                final int index16 = spriteCell.findValue(32);
                // Copies the target into n+5 first, because getSlotEleven below reads it as the
                // anchor.
                SpriteCell.indexTable[n + 5] = getSlotSixteen(index16);
                final int anchorIndex = getSlotEleven(n);
                final int slotFifteen = getSlotFifteen(index16);
                int velX = 0;
                int velY;
                // Mode 4 launches straight up from the unit's own position and needs no anchor.
                // Every other mode needs an anchor, or the component is dropped.
                if (slotFifteen != 4) {
                    if (anchorIndex == -1) {
                        spriteCell.removeValue(33);
                        return;
                    }
                    final SpriteCell anchor = SpriteCell.getNode(anchorIndex);
                    final int dx = anchor.posX - posX;
                    final int dy = anchor.posY - posY;
                    final int speed = getSlotEight(n);
                    // Mode 1 first lines the unit up under the anchor on x, then rises at the set
                    // speed and zeroes the unit's own x velocity. Mode 2 aims at the anchor with
                    // length speed. Any other mode moves along x only.
                    if (slotFifteen == 1) {
                        spriteCell.posX += dx;
                        posX += dx;
                        velX = 0;
                        velY = -speed;
                        final int motionIndex = spriteCell.findValue(4);
                        if (motionIndex != -1) {
                            SpriteCell.indexTable[motionIndex + 1] = 0;
                        }
                    } else if (slotFifteen == 2) {
                        final int length = vectorLength(dx, dy);
                        velX = dx * speed / length;
                        velY = dy * speed / length;
                    } else {
                        velX = speed;
                        velY = 0;
                    }
                } else {
                    velY = -getSlotEight(n);
                    final int motionIndex = spriteCell.findValue(4);
                    if (motionIndex != -1) {
                        SpriteCell.indexTable[motionIndex + 1] = 0;
                    }
                }
                // The attached cell is spawned only once, and its index is kept in n+4 so that
                // later states reuse it.
                if (attachedIndex == -1) {
                    attached = SpriteCell.spawn(getSlotSeven(n), posX, posY);
                    attachedIndex = attached.slotIndex;
                    addCell(attached);
                    SpriteCell.indexTable[n + 4] = attachedIndex;
                }
                final int motionIndex = attached.findValue(4);
                if (motionIndex != -1) {
                    SpriteCell.indexTable[motionIndex + 1] = velX;
                    SpriteCell.indexTable[motionIndex + 2] = velY;
                    // These are the next states: mode 1 leads to 5, mode 2 to 6, mode 4 to 8, and
                    // any other mode to 7. They are set only if the attached cell has motion
                    // component 4.
                    if (slotFifteen == 1) {
                        SpriteCell.indexTable[n + 3] = 5;
                        SpriteCell.indexTable[n + 5] = getSlotSixteen(index16);
                        break;
                    }
                    if (slotFifteen == 2) {
                        SpriteCell.indexTable[n + 3] = 6;
                        SpriteCell.indexTable[n + 5] = getSlotSixteen(index16);
                        break;
                    }
                    if (slotFifteen == 4) {
                        SpriteCell.indexTable[n + 3] = 8;
                        SpriteCell.indexTable[n + 5] = getSlotSixteen(index16);
                        break;
                    }
                    SpriteCell.indexTable[n + 3] = 7;
                }
                break;
            }
            case 5:
            case 6:
            case 7: {
                final SpriteCell anchor = SpriteCell.getNode(getSlotEleven(n));
                final int attachedY = attached.posY;
                final int anchorX = anchor.posX;
                int anchorY = anchor.posY;
                // 1024 is the anchor height used when the anchor has no size component. State 7
                // aims at the anchor's top edge instead of its base.
                int anchorHeight = 1024;
                final int sizeIndex = anchor.findValue(23);
                if (sizeIndex != -1) {
                    anchorHeight = getSlotH(sizeIndex);
                }
                if (slotNine == 7) {
                    anchorY -= anchorHeight;
                }
                // Once the attached cell has passed above the target y, it stops (velocity 0, 0)
                // and the state advances. States 5 and 6 snap it onto the anchor, which leads to
                // state 11 or 9. State 7 only aligns x, which leads to state 10.
                if (attachedY < anchorY) {
                    if (slotNine != 7) {
                        attached.posX = anchorX;
                        attached.posY = anchorY;
                        if (slotNine != 6) {
                            SpriteCell.indexTable[n + 3] = 11;
                        } else {
                            SpriteCell.indexTable[n + 3] = 9;
                        }
                    } else {
                        attached.posX = anchorX;
                        SpriteCell.indexTable[n + 3] = 10;
                    }
                    final int motionIndex = attached.findValue(4);
                    SpriteCell.indexTable[motionIndex + 1] = 0;
                    SpriteCell.indexTable[motionIndex + 2] = 0;
                    refreshSlot(findSlotIndex(spriteCell.slotIndex), 171);
                    refreshSlot(findSlotIndex(attachedIndex), 171);
                }
                break;
            }
            case 8: {
                // In state 8, n+5 holds a y coordinate (the hit y stored by findTarget mode 4),
                // not a cell index.
                final int targetY = getSlotEleven(n);
                if (attached.posY < targetY) {
                    attached.posY = targetY;
                    final int motionIndex = attached.findValue(4);
                    SpriteCell.indexTable[motionIndex + 2] = 0;
                    // Raises the unit by 512 when the attached cell stops.
                    spriteCell.posY -= 512;
                    final int slot = findSlotIndex(spriteCell.slotIndex);
                    SpriteCell.indexTable[n + 3] = 11;
                    refreshSlot(slot, 171);
                }
                break;
            }
            case 10:
            case 11: {
                final int attachedY = attached.posY;
                // In states 10 and 11, the unit moves down by exactly the gap, so that its offset
                // point ends level with the attached cell.
                if (posY < attachedY) {
                    spriteCell.posY += attachedY - posY;
                    refreshSlot(findSlotIndex(spriteCell.slotIndex), 170);
                }
                break;
            }
            default:
                break;
        }
        if (attachedIndex == -1) {
            return;
        }
        final int upX = attached.lookupValue(73);
        if (upX == -1) {
            return;
        }
        // line from this unit to the attached cell
        final int attachedX = attached.posX;
        final int attachedY = attached.posY;
        SpriteCell.indexTable[upX + 5] = packRgb(50, 50, 50);
        SpriteCell.indexTable[upX + 6] = 1;
        SpriteCell.indexTable[upX + 1] = posX;
        SpriteCell.indexTable[upX + 2] = posY;
        SpriteCell.indexTable[upX + 3] = attachedX;
        SpriteCell.indexTable[upX + 4] = attachedY;
    }
    
    private static int getSlotSeven(int n) {
        if (GameScreen.checkValue3 != Checksums.expected[3]) {
            return 0;
        }
        return SpriteCell.indexTable[n + 1];
    }
    
    private static int getSlotEight(int n) {
        if (GameScreen.checkValue4 != Checksums.expected[4]) {
            return 0;
        }
        return SpriteCell.indexTable[n + 2];
    }
    
    private static int getSlotNine(int n) {
        if (GameScreen.checkValue5 != Checksums.expected[5]) {
            return 0;
        }
        return SpriteCell.indexTable[n + 3];
    }
    
    private static int getSlotTen(int n) {
        if (GameScreen.checkValue1 != Checksums.expected[1]) {
            return 0;
        }
        return SpriteCell.indexTable[n + 4];
    }
    
    private static int getSlotEleven(int n) {
        if (GameScreen.checkValue4 != Checksums.expected[4]) {
            return 0;
        }
        return SpriteCell.indexTable[n + 5];
    }
    
    /**
     * Picks a target and writes the result mode to n+4 and the target to n+5. n+1 is the list key,
     * n+2 the scan flag, and n+3 the range. The results are: 1 a clear target straight above, 2 a
     * target in range, 3 a linked cell, 4 a hit y found by scanning up, and 5 nothing found.
     */
    private static void findTarget(final SpriteCell spriteCell, final int n) {
        if (GameScreen.checkValue0 != Checksums.expected[0]) {
            return;
        }
        final int slotTwelve = getSlotTwelve(n);
        final int n2 = findSlotByKey(slotTwelve);
        final int noneIndex = noneIndex();
        final int posX = spriteCell.posX;
        final int posY = spriteCell.posY;
        int h = 0;
        final int index9 = spriteCell.findValue(23);
        if (index9 != -1) {
            h = getSlotH(index9);
        }
        final int slotFifteen = getSlotFifteen(n);
        // Walks the list chained under the key until noneIndex, and skips the unit itself.
        for (int index10 = n2; index10 != noneIndex; index10 = findNextSlot(slotTwelve, index10)) {
            int slotItem = getSlotItem(index10);
            if (slotItem == spriteCell.slotIndex) {
                continue;
            }
            // in modes 1 and 2 only the stored target is checked
            boolean fixedTarget = false;
            if (slotFifteen == 2 || slotFifteen == 1) {
                slotItem = getSlotSixteen(n);
                fixedTarget = true;
            }
            final SpriteCell target = SpriteCell.getNode(slotItem);
            final int posX2 = target.posX;
            final int posY2 = target.posY;
            final boolean flipped = spriteCell.flipped;
            final int n5 = posX2 - posX;
            // The target must be at or above the unit's mid-height, and must be within 1024 on x
            // or on the side set by the flipped flag.
            if (posY2 <= posY - (h >> 1) && (n5 >= -1024 || flipped) && (n5 <= 1024 || !flipped)) {
                if (Math.abs(n5) < 1024) {
                    // Result 1 needs no tile hit in the 1024-wide column between the unit and 1024
                    // below the target.
                    if (!probeTile(posX, posY, 1024, 1024, posY2 - 1024)) {
                        // In modes 1 and 2 the result is already stored, so a match returns
                        // without writing or refreshing again. A miss ends the loop, because every
                        // pass would test the same stored target.
                        if (!fixedTarget) {
                            SpriteCell.indexTable[n + 4] = 1;
                            SpriteCell.indexTable[n + 5] = slotItem;
                            refreshSlot(findSlotIndex(spriteCell.slotIndex), 168);
                            refreshSlot(findSlotIndex(slotItem), 168);
                        }
                        return;
                    }
                    if (fixedTarget) {
                        break;
                    }
                }
                final int slotFourteen = getSlotFourteen(n);
                if (Math.abs(posX2 - posX) < slotFourteen && Math.abs(posY2 - posY) < slotFourteen) {
                    if (!fixedTarget) {
                        SpriteCell.indexTable[n + 4] = 2;
                        SpriteCell.indexTable[n + 5] = slotItem;
                        refreshSlot(findSlotIndex(spriteCell.slotIndex), 168);
                        refreshSlot(findSlotIndex(slotItem), 168);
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
        final int componentIndex = spriteCell.findValue(14);
        if (getSlotThirteen(n) == 0 && componentIndex != -1) {
            final int linkedIndex = getLinkedNode(componentIndex);
            if (linkedIndex != -1) {
                final SpriteCell linked = SpriteCell.getNode(linkedIndex);
                final short slotId = linked.slotId;
                if (slotId == -1) {
                    return;
                }
                if (isInChain(slotId, 40)) {
                    final boolean flipped2 = spriteCell.flipped;
                    final int posX3 = spriteCell.posX;
                    final int posX4 = linked.posX;
                    // The linked cell counts only if it lies left of the unit when flipped, or
                    // right of it when not flipped. Mode 3 is not rewritten when it already holds.
                    if (flipped2 && posX3 > posX4 || !flipped2 && posX3 < posX4) {
                        if (slotFifteen != 3) {
                            SpriteCell.indexTable[n + 4] = 3;
                            SpriteCell.indexTable[n + 5] = linkedIndex;
                            refreshSlot(findSlotIndex(spriteCell.slotIndex), 169);
                        }
                        return;
                    }
                }
            }
        }
        if (getSlotThirteen(n) == 1) {
            final int probeY = posY - 4096;
            // The scan starts only if the first probe 4096 up finds no tile.
            if (probeY > 0 && !probeTile(posX, probeY, 512, 512, posY - 1024)) {
                // scan upward in steps of 4096, up to 13312
                int n11 = 4096;
                boolean lastStep = false;
                while (!lastStep) {
                    if (n11 == 13312) {
                        lastStep = true;
                    }
                    int n12 = posY - n11;
                    if (n12 < 0) {
                        n12 = 0;
                    }
                    if (probeTile(posX, n12, 512, 512, posY - 1024)) {
                        if (slotFifteen != 4) {
                            // Here n+5 stores a y coordinate rather than a cell index.
                            SpriteCell.indexTable[n + 5] = getHitY();
                            SpriteCell.indexTable[n + 4] = 4;
                            refreshSlot(findSlotIndex(spriteCell.slotIndex), 168);
                        }
                        return;
                    }
                    n11 += 4096;
                    if (n11 >= 13312) {
                        n11 = 13312;
                    }
                }
            }
        }
        if (slotFifteen != 5) {
            SpriteCell.indexTable[n + 4] = 5;
            refreshSlot(findSlotIndex(spriteCell.slotIndex), 169);
            // Mode 4 keeps a y in n+5, so only other modes refresh the previous target before n+5
            // is cleared to -1.
            if (slotFifteen != 4) {
                final int slotSixteen = getSlotSixteen(n);
                if (slotSixteen != -1) {
                    refreshSlotById(slotSixteen, 169);
                }
            }
            SpriteCell.indexTable[n + 5] = -1;
        }
    }
    
    private static int getSlotTwelve(int n) {
        if (GameScreen.checkValue6 != Checksums.expected[6]) {
            return 0;
        }
        return SpriteCell.indexTable[n + 1];
    }
    
    private static int getSlotThirteen(int n) {
        if (GameScreen.checkValue7 != Checksums.expected[7]) {
            return 0;
        }
        return SpriteCell.indexTable[n + 2];
    }
    
    private static int getSlotFourteen(int n) {
        if (GameScreen.checkValue3 != Checksums.expected[3]) {
            return 0;
        }
        return SpriteCell.indexTable[n + 3];
    }
    
    private static int getSlotFifteen(int n) {
        if (GameScreen.checkValue2 != Checksums.expected[2]) {
            return 0;
        }
        return SpriteCell.indexTable[n + 4];
    }
    
    private static int getSlotSixteen(int n) {
        if (GameScreen.checkValue2 != Checksums.expected[2]) {
            return 0;
        }
        return SpriteCell.indexTable[n + 5];
    }
    
    /**
     * Keeps a 0/1 flag at n+1. It becomes 1 only when the first probe 4096 up is clear and a later
     * probe, up to 13312 up, hits a tile. A hit on the first probe, or no hit at all, clears it.
     * Within 4096 of y 0 nothing changes.
     */
    private static void updateBuilding(final SpriteCell spriteCell, final int n) {
        if (GameScreen.checkValue4 != Checksums.expected[4]) {
            return;
        }
        final int posX = spriteCell.posX;
        final int posY = spriteCell.posY;
        final int probeY = posY - 4096;
        if (probeY > 0) {
            if (!probeTile(posX, probeY, 512, 512, posY - 1024)) {
                // scan upward in steps of 4096, up to 13312
                int n2 = 4096;
                boolean lastStep = false;
                while (!lastStep) {
                    if (n2 == 13312) {
                        lastStep = true;
                    }
                    int n4 = posY - n2;
                    if (n4 < 0) {
                        n4 = 0;
                    }
                    if (probeTile(posX, n4, 512, 512, posY - 1024)) {
                        if (getSlotSeventeen(n) == 0) {
                            refreshSlotById(spriteCell.slotIndex, 494);
                            SpriteCell.indexTable[n + 1] = 1;
                        }
                        return;
                    }
                    n2 += 4096;
                    if (n2 >= 13312) {
                        n2 = 13312;
                    }
                }
            }
            if (getSlotSeventeen(n) == 1) {
                refreshSlotById(spriteCell.slotIndex, 495);
                SpriteCell.indexTable[n + 1] = 0;
            }
        }
    }
    
    private static int getSlotSeventeen(int n) {
        if (GameScreen.checkValue6 != Checksums.expected[6]) {
            return 0;
        }
        return SpriteCell.indexTable[n + 1];
    }
    
    /**
     * Applies gravity n+1 to the y velocity, scaled by n2 in 1/1024 units and capped above at n+2.
     * Example: gravity 2048 and n2 512 give a step of 1024. A zero n2 or a zero gravity does
     * nothing.
     */
    private static void applyGrowth(final SpriteCell spriteCell, final int n, final int n2) {
        if (GameScreen.checkValue4 != Checksums.expected[4]) {
            return;
        }
        if (n2 == 0) {
            return;
        }
        final int motionIndex = spriteCell.findValue(4);
        final int velocityY = getVelocityY(motionIndex);
        final int gravity = getSlotEighteen(n);
        if (gravity == 0) {
            return;
        }
        // There is no lower cap, so upward velocity is unlimited.
        final int step = gravity * n2 >> 10;
        final int maxVelocity = getSlotNineteen(n);
        int newVelocity = velocityY + step;
        if (newVelocity > maxVelocity) {
            newVelocity = maxVelocity;
        }
        final int sizeIndex = spriteCell.findValue(23);
        if (sizeIndex == -1) {
            return;
        }
        final int width = getSlotW(sizeIndex);
        final int height = getSlotH(sizeIndex);
        final int posX2 = spriteCell.posX;
        final int posY = spriteCell.posY;
        // The probe reaches the next position plus 1024 / getScale2(). When moving down, the probe
        // starts 1024 higher.
        final int targetY = posY + (newVelocity * n2 >> 10) + 1024 / getScale2();
        int probeY = posY;
        final short slotIndex = spriteCell.slotIndex;
        if (targetY > posY) {
            probeY -= 1024;
        }
        if (probeTile(posX2, probeY, width, height, targetY)) {
            spriteCell.posY = getHitY();
            // n+3 holds the last stored velocity. A landing is signalled with 157 only if that
            // value was nonzero, so resting cells only snap to the hit y.
            if (getSlotTwenty(n) == 0) {
                return;
            }
            newVelocity = 0;
            spriteCell.posY = getHitY();
            SpriteCell.indexTable[motionIndex + 2] = 0;
            SpriteCell.indexTable[n + 3] = 0;
            refreshSlotById(slotIndex, 157);
        } else {
            SpriteCell.indexTable[motionIndex + 2] = newVelocity;
            SpriteCell.indexTable[n + 3] = newVelocity;
        }
        // Code 159 marks the turn from rising or resting to falling.
        if (velocityY <= 0 && newVelocity > 0) {
            refreshSlotById(slotIndex, 159);
        }
        // three quarters of the maximum velocity
        final int threshold = (maxVelocity >> 1) + (maxVelocity >> 2);
        // Crossing three quarters of the maximum velocity jumps the stored velocity straight to
        // the maximum. Example: max 1000 gives a threshold of 500 + 250 = 750.
        if (velocityY < threshold && newVelocity >= threshold) {
            SpriteCell.indexTable[motionIndex + 2] = maxVelocity;
            refreshSlotById(slotIndex, 158);
        }
        if (velocityY < maxVelocity && newVelocity >= maxVelocity) {
            SpriteCell.indexTable[motionIndex + 2] = maxVelocity;
            refreshSlotById(slotIndex, 160);
        }
    }
    
    private static int getSlotEighteen(int n) {
        if (GameScreen.checkValue2 != Checksums.expected[2]) {
            return 0;
        }
        return SpriteCell.indexTable[n + 1];
    }
    
    private static int getSlotNineteen(int n) {
        if (GameScreen.checkValue4 != Checksums.expected[4]) {
            return 0;
        }
        return SpriteCell.indexTable[n + 2];
    }
    
    private static int getSlotTwenty(int n) {
        if (GameScreen.checkValue4 != Checksums.expected[4]) {
            return 0;
        }
        return SpriteCell.indexTable[n + 3];
    }
    
    /**
     * Raises a code when the value at n+1 crosses a band of its maximum at n+2. n2 is the previous
     * value. A value at or above the maximum is clamped to it, with code 180.
     */
    private static void announceRatio(final SpriteCell spriteCell, final int n, final int n2) {
        if (GameScreen.checkValue0 != Checksums.expected[0]) {
            return;
        }
        final int n3 = getSlotTwentyOne(n);
        final int n4 = getSlotTwentyTwo(n);
        final short n5 = spriteCell.slotIndex;
        if (n3 >= n4) {
            SpriteCell.indexTable[n + 1] = n4;
            refreshSlotById(n5, 180);
            return;
        }
        // At zero, outside neutralMode, the value is set to 0 with code 179. In neutralMode it
        // refills only if getRotation() equals this cell, and otherwise stays as it is.
        if (n3 <= 0) {
            if (!neutralMode) {
                SpriteCell.indexTable[n + 1] = 0;
                refreshSlotById(n5, 179);
                return;
            }
            if (getRotation() == n5) {
                SpriteCell.indexTable[n + 1] = n4;
                return;
            }
        } else {
            // current and previous value as a percentage of the maximum
            final int n6 = n3 * 100 / n4;
            final int n7 = n2 * 100 / n4;
            if (n6 <= 90 && n6 > 75 && (n7 > 90 || n7 <= 75)) {
                refreshSlotById(n5, 178);
                return;
            }
            if (n6 <= 75 && n6 > 66 && (n7 > 75 || n7 <= 66)) {
                refreshSlotById(n5, 177);
                return;
            }
            if (n6 <= 66 && n6 > 50 && (n7 > 66 || n7 <= 50)) {
                refreshSlotById(n5, 176);
                return;
            }
            if (n6 <= 50 && n6 > 33 && (n7 > 50 || n7 <= 33)) {
                refreshSlotById(n5, 175);
                return;
            }
            if (n6 <= 33 && n6 > 25 && (n7 > 33 || n7 <= 25)) {
                refreshSlotById(n5, 174);
                return;
            }
            if (n6 <= 25 && n6 > 10 && (n7 > 25 || n7 <= 10)) {
                refreshSlotById(n5, 173);
                return;
            }
            if (n6 <= 10 && n6 > 0 && n7 > 10) {
                refreshSlotById(n5, 172);
            }
        }
    }
    
    private static int getSlotTwentyOne(int n) {
        if (GameScreen.checkValue1 != Checksums.expected[1]) {
            return 0;
        }
        return SpriteCell.indexTable[n + 1];
    }
    
    private static int getSlotTwentyTwo(int n) {
        if (GameScreen.checkValue5 != Checksums.expected[5]) {
            return 0;
        }
        return SpriteCell.indexTable[n + 2];
    }
    
    private static int getSlotTwentyThree(int n) {
        if (GameScreen.checkValue7 != Checksums.expected[7]) {
            return 0;
        }
        return SpriteCell.indexTable[n + 1];
    }
    
    private static int getSlotTwentyFour(int n) {
        if (GameScreen.checkValue2 != Checksums.expected[2]) {
            return 0;
        }
        return SpriteCell.indexTable[n + 1];
    }
    
    private static int getSlotTwentyFive(int n) {
        if (GameScreen.checkValue6 != Checksums.expected[6]) {
            return 0;
        }
        return SpriteCell.indexTable[n + 2];
    }
    
    /**
     * Passes n2 to the cell read from component 77. When that cell is ready, n+1 is cleared and
     * visibility is set from whether n+2 equals 1.
     */
    private static void selectTarget(final SpriteCell spriteCell, final int n, final int n2) {
        if (GameScreen.checkValue4 != Checksums.expected[4]) {
            return;
        }
        final int index3 = spriteCell.lookupValue(77);
        if (index3 == -1) {
            return;
        }
        final int weight = readWeight(index3);
        setCellMode(weight, n2);
        if (isCellReady(weight)) {
            SpriteCell.indexTable[n + 1] = 0;
            setCellVisible(weight, 0, 0, getSlotTwentySeven(n) == 1);
        }
    }
    
    private static int getSlotTwentySix(int n) {
        if (GameScreen.checkValue5 != Checksums.expected[5]) {
            return 0;
        }
        return SpriteCell.indexTable[n + 1];
    }
    
    private static int getSlotTwentySeven(int n) {
        if (GameScreen.checkValue0 != Checksums.expected[0]) {
            return 0;
        }
        return SpriteCell.indexTable[n + 2];
    }
}
