/**
 * Every helper first compares one seedN field with Checksums.values[N]. On a mismatch, readers
 * return 0 and actions return without effect. Readers index SpriteCell.indexTable at slot + k, so
 * helpers with the same offset read the same field under different names.
 */
public final class GameScreen {
    public static Thread[] threads;
    public static Object[] eventArgs;
    public static boolean active;
    public static int screenHeight;
    public static int screenWidth;
    public static boolean mirrored;
    private static long startTime;
    private static long startTime2;
    private static long startTime3;
    public static int demoPlayLimit;
    public static int coinCount;
    public static int baseY;
    public static int cursorY3;
    public static int bodyY;
    public static int[] demoLimits;
    public static int keyState;
    public static int slotCount;
    public static int activeCount2;
    public static byte[] argCounts;
    public static int cameraX2;
    public static int cameraY2;
    public static int cameraX3;
    public static int cameraY3;
    public static int zoom;
    private static int currentFont;
    private static char[][] fontGlyphs;
    private static int columnLimit;
    public static int spriteLeft;
    public static int gridX;
    public static int gridY;
    private static int pendingAnim;
    public static int cursorX2;
    public static int tileScale;
    public static int frameCounter;
    public static byte[] mapData;
    public static int attackPower;
    public static int armor;
    public static int activeAttr;
    public static SpriteRenderer[] cells;
    private static int lookupBase;
    public static int damageBase;

    public static final int KIND_SPAWN;
    public static final int KIND_PORTAL;
    public static final int ALIGN_LEFT;
    public static final int ALIGN_RIGHT;
    public static final int KIND_TIMER;
    public static final int KIND_PATROL;
    public static final int SPAN_MAX;
    public static final int SPAN_MIN;
    public static final int KIND_BOSS;
    public static final int KIND_NPC;
    public static final int KIND_PROJECTILE;
    public static final int KIND_PICKUP;
    public static final int CROSS_TARGET_KIND;
    public static final int CROSS_CLEARANCE;
    public static final int CROSS_MODE;
    public static final int KIND_LIGHT;
    public static final int KIND_SOUND;
    public static final int KIND_TEXT;
    public static final int KIND_MENU;
    public static final int KIND_WALL;
    public static final int PAIR_KIND;
    public static final int ROW_LIMIT_DELTA;
    public static final int ROW_LIMIT;
    public static final int KIND_FLAG;
    public static final int KIND_GATE;
    public static final int KIND_LADDER;
    public static final int KIND_ROPE;
    public static final int LINKED_KEY;
    public static final int KIND_SPIKE;
    public static final int KIND_FIRE;
    public static final int KIND_ICE;
    public static final int SWING_VELOCITY;
    public static final int SWING_BOUND;
    public static final int SWING_STATE;
    public static final int SWING_ANGLE;
    public static final int SWING_RADIUS;
    public static final int SWING_BASE_OFFSET;
    public static final int KIND_ROCK;
    public static final int KIND_TREE;
    public static final int KIND_BUSH;
    public static final int KIND_RIVER;
    public static final int KIND_BRIDGE;
    /**
     * These must equal the matching Checksums.values entries, or the helpers below do nothing.
     */
    public static int seed0 = 313;
    public static int seed1 = 18264;
    public static int seed2 = 38813;
    public static int seed3 = 12626;
    public static int seed4 = 39025;
    public static int seed5 = 35802;
    public static int seed6 = 27814;
    public static int seed7 = 5459;

    /**
     * Applies the mode to the key-75 cell. Once the cell is ready, it is shown only when the
     * slot's flag at +2 is exactly 1.
     */
    private static void updateCellVisibility(SpriteCell body, int slot, int mode) {
        if (seed1 != Checksums.values[1]) {
            return;
        }
        int cellIndex;
        if ((cellIndex = body.lookupValue(75)) == -1) {
            return;
        }
        int cellId;
        setCellMode(cellId = readWidth(cellIndex), mode);
        if (isCellReady(cellId)) {
            setCellVisible(cellId, 0, 0, readCellVisibleFlag(slot) == 1);
        }
    }

    private static int readCellParam(int slot) {
        if (seed3 != Checksums.values[3]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 1];
    }

    private static int readCellVisibleFlag(int slot) {
        if (seed3 != Checksums.values[3]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 2];
    }

    private static int readOffsetX(int slot) {
        if (seed6 != Checksums.values[6]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 1];
    }

    private static int readOffsetY(int slot) {
        if (seed7 != Checksums.values[7]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 2];
    }

    private static int readDelay(int slot) {
        if (seed2 != Checksums.values[2]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 1];
    }

    private static int readDuration(int slot) {
        if (seed2 != Checksums.values[2]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 1];
    }

    /**
     * Fills the layout records from the screen size and the key-64 span record. Nothing is written
     * when that record is absent.
     */
    private static void initSlotLayout(SpriteCell body) {
        if (seed0 != Checksums.values[0]) {
            return;
        }
        int frameSlot = body.lookupValue(78);
        int bodyIndex;
        if ((bodyIndex = body.findValue(64)) != -1) {
            int scaleSlot;
            if ((scaleSlot = body.lookupValue(84)) != -1) {
                // The screen size is stored regardless of the span checks below.
                SpriteCell.indexTable[scaleSlot + 3] = toScaled(getScreenWidth());
                SpriteCell.indexTable[scaleSlot + 4] = toScaled(getScreenHeight());
            }
            int maxSpan;
            // A max span of 0 stops here, which also keeps the division below from seeing 0.
            if ((maxSpan = readMaxSpan(bodyIndex)) == 0) {
                return;
            }
            int minSpan;
            // A min span of exactly 1 sets flag 78 instead of laying out the frame.
            if ((minSpan = readMinSpan(bodyIndex)) == 1) {
                body.setFlag(78);
                return;
            }
            int halfScreenWidth = getScreenWidth() >> 1;
            if (frameSlot != -1) {
                // Centers a bar half the screen wide. Example: width 240 gives x 60 and bar width
                // 120.
                SpriteCell.indexTable[frameSlot + 1] = halfScreenWidth - (halfScreenWidth >> 1);
                SpriteCell.indexTable[frameSlot + 2] = getScreenHeight() >> 1;
                SpriteCell.indexTable[frameSlot + 3] = halfScreenWidth;
                SpriteCell.indexTable[frameSlot + 4] = 2;
                SpriteCell.indexTable[frameSlot + 9] = packRgb(100, 100, 150);
                SpriteCell.indexTable[frameSlot + 8] = packRgb(50, 50, 75);
                // A percentage shifted into 10-bit fixed point. Example: max 10 and min 4 give 8 *
                // 100 / 10 = 80, stored as 81920.
                SpriteCell.indexTable[frameSlot + 7] = (maxSpan - minSpan + 2) * 100 / maxSpan << 10;
            }
        }
    }

    private static int readMaxSpan(int slot) {
        if (seed0 != Checksums.values[0]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 1];
    }

    private static int readMinSpan(int slot) {
        if (seed2 != Checksums.values[2]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 2];
    }

    private static int readSpanStyle(int slot) {
        if (seed4 != Checksums.values[4]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 3];
    }

    /**
     * Moves the body by its per-record step scaled by a 10-bit factor. A scale of 0 leaves the
     * body untouched.
     */
    private static void moveBody(SpriteCell body, int slot, int scale) {
        if (seed7 != Checksums.values[7]) {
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
                boundW = getSlotW(bounds);
                boundH = getSlotH(bounds);
            }
            // On a hit, the stored X step is zeroed so following calls move no further in X, X
            // snaps to the hit position, and event 147 fires. Y still moves.
            if (probeVertical(startX, startY, boundW, boundH, nextX)) {
                SpriteCell.indexTable[slot + 1] = 0;
                nextX = getHitX();
                refreshSlotById(body.slotIndex, 147);
            }
        }
        body.posX = nextX;
        body.posY = nextY;
    }

    private static int readStepX(int slot) {
        if (seed6 != Checksums.values[6]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 1];
    }

    private static int readStepY(int slot) {
        if (seed0 != Checksums.values[0]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 2];
    }

    private static int readFlipFlag(int slot) {
        if (seed2 != Checksums.values[2]) {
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
        if (seed2 != Checksums.values[2]) {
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
                        refreshSlotById(body.slotIndex, 363);
                    }
                    return;
                }
            }
            if (mode != 2) {
                SpriteCell.indexTable[slot + 3] = 2;
                refreshSlotById(body.slotIndex, 364);
            }
        }
        // With fewer than two targets the mode also falls to 2. When both exist, this block is
        // skipped because the branch above has already handled them.
        if ((secondIndex == -1 || nearestIndex == -1) && mode != 2) {
            SpriteCell.indexTable[slot + 3] = 2;
            refreshSlotById(body.slotIndex, 364);
        }
    }

    private static int readTargetKind(int slot) {
        if (seed0 != Checksums.values[0]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 1];
    }

    private static int readClearance(int slot) {
        if (seed4 != Checksums.values[4]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 2];
    }

    private static int readCrossMode(int slot) {
        if (seed0 != Checksums.values[0]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 3];
    }

    private static int readForceX(int slot) {
        if (seed2 != Checksums.values[2]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 1];
    }

    private static int readForceY(int slot) {
        if (seed0 != Checksums.values[0]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 2];
    }

    private static int readTargetX(int slot) {
        if (seed4 != Checksums.values[4]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 1];
    }

    private static int readTargetY(int slot) {
        if (seed0 != Checksums.values[0]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 2];
    }

    private static int readCounter(int slot) {
        if (seed4 != Checksums.values[4]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 1];
    }

    /**
     * Resolves a partner slot from the record named by the pair kind and fires mirrored facing
     * events on both bodies.
     */
    private static void pairTargets(SpriteCell body, int slot) {
        if (seed6 != Checksums.values[6]) {
            return;
        }
        int kind = readPairKind(slot);
        int kindIndex = body.findValue(kind);
        int targetSlot = -1;
        if (kindIndex != -1) {
            switch (kind) {
                case 5:
                    targetSlot = getSlotTarget(kindIndex);
                    break;
                // Kind 8 reads its target from the key-9 record, not from the key-8 record found
                // above.
                case 8:
                    {
                        int refIndex;
                        targetSlot = readRefTarget(refIndex = body.findValue(9));
                        break;
                    }
                case 9:
                    targetSlot = readRefTarget(kindIndex);
                    break;
                case 14:
                    targetSlot = getSlotPrevState(kindIndex);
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
        if (findSlotIndex(targetSlot) == -1) {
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
        int spareX = 0;
        int spareY = 0;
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
        refreshSlotById(body.slotIndex, selfEvent);
        refreshSlotById(body.slotIndex, selfFollowUp);
        refreshSlotById(targetSlot, otherEvent);
        refreshSlotById(targetSlot, otherFollowUp);
    }

    private static int readPairKind(int slot) {
        if (seed6 != Checksums.values[6]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 1];
    }

    /**
     * Applies the record's signed delta to the row limit and writes the result to both the cell
     * (+9) and the record (+2).
     */
    private static void adjustRowLimit(SpriteCell body, int slot) {
        if (seed1 != Checksums.values[1]) {
            return;
        }
        int cellIdx;
        if ((cellIdx = body.lookupValue(74)) != -1) {
            int size = readSize(cellIdx);
            int top = readTop(cellIdx);
            int left = readLeft(cellIdx);
            int rowLimit = readRowLimit(slot);
            if (currentFont != size) {
                loadFont(size, top, left);
            }
            // Overflow means the row would reach or pass the glyph count of fontGlyphs[1].
            // Example: columnLimit 10 and rowLimit 6 against 16 glyphs already overflows.
            int overflow = columnLimit + rowLimit >= fontGlyphs[1].length ? 1 : 0;
            int overflowCopy = overflow;
            int overflowCopy2 = overflow;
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
                if (currentFont != size) {
                    loadFont(size, top, left);
                }
                int overflow2 = columnLimit + newLimit >= fontGlyphs[1].length ? 1 : 0;
                int overflow3 = overflow2;
                int overflow4 = overflow2;
                // Event 548 fires when the new limit fits, 547 when it reaches zero, and 541 when
                // it still overflows. A zero limit that fits fires both 548 and 547.
                if (overflow2 == 0) {
                    refreshSlotById(slotRef, 548);
                }
                SpriteCell.indexTable[cellIdx + 9] = newLimit;
                SpriteCell.indexTable[slot + 2] = newLimit;
                if (newLimit == 0) {
                    refreshSlotById(slotRef, 547);
                }
                if (overflow4 == 1) {
                    refreshSlotById(slotRef, 541);
                }
            }
        }
        body.setKeyFlag(68);
    }

    private static int readLimitDelta(int slot) {
        if (seed1 != Checksums.values[1]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 1];
    }

    private static int readRowLimit(int slot) {
        if (seed5 != Checksums.values[5]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 2];
    }

    private static int readRangeMin(int slot) {
        if (seed7 != Checksums.values[7]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 1];
    }

    private static int readRangeMax(int slot) {
        if (seed7 != Checksums.values[7]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 2];
    }

    private static int readRefKind(int slot) {
        if (seed0 != Checksums.values[0]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 1];
    }

    private static int readRefTarget(int slot) {
        if (seed2 != Checksums.values[2]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 2];
    }

    /**
     * Places the body in X relative to a linked body reached through the record's key, using the
     * tile origins of both cells.
     */
    private static void matchSlotWidth(SpriteCell body, int slot) {
        if (seed2 != Checksums.values[2]) {
            return;
        }
        int cellIdx;
        if ((cellIdx = body.lookupValue(79)) == -1) {
            return;
        }
        int tileIdx;
        int originY = getCellOriginY(tileIdx = readTileIndex(cellIdx));
        int originZ = getCellOriginZ(tileIdx);
        int linkedKey = readLinkedKey(slot);
        // Key 27 is removed before any check, so it is removed even when no placement happens.
        body.deleteKey(27);
        // Both origins must be nonzero for the link to be followed.
        if (originY != 0 && originZ != 0) {
            int linkedSlot;
            SpriteCell linked;
            int linkedCellIdx;
            if ((linkedCellIdx = (linked = SpriteCell.getNode(linkedSlot = getSlotItem(findSlotByKey(linkedKey)))).lookupValue(79)) == -1) {
                return;
            }
            int linkedTile;
            int linkedOriginX;
            if ((linkedOriginX = getCellOriginX(linkedTile = readTileIndex(linkedCellIdx))) != 0) {
                int scaledLinked = toScaled(linkedOriginX);
                int scaledOriginY = toScaled(originY);
                int linkedPosX = linked.posX;
                int linkedPosX2 = linked.posX;
                int deltaX;
                // The inner difference is always 0 because both reads are linked.posX, so this is
                // linked.posX - toScaled(originY) + toScaled(linkedOriginX). Example: 5000 - 1024
                // + 2048 = 6024.
                body.posX = linkedPosX2 - ((deltaX = scaledOriginY + (linkedPosX2 - linkedPosX)) - scaledLinked);
                refreshSlot(findSlotIndex(linkedSlot), 161);
            }
        }
    }

    private static int readLinkedKey(int slot) {
        if (seed3 != Checksums.values[3]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 1];
    }

    /**
     * Advances a tile transform from the key-3 timer, offset by half of one column's share of a
     * full turn.
     */
    private static void animateCell(SpriteCell body) {
        if (seed2 != Checksums.values[2]) {
            return;
        }
        int timerIndex;
        if ((timerIndex = body.findValue(3)) != -1) {
            int timer = getSlotTimer(timerIndex);
            // 360 degrees in 10-bit fixed point
            int fullTurn = 368640;
            int cellIdx;
            if ((cellIdx = body.lookupValue(79)) == -1) {
                return;
            }
            int tileIdx;
            int column = getCellColumn(tileIdx = readTileIndex(cellIdx));
            int phase;
            // Column must be nonzero, or the division throws ArithmeticException. Example: column
            // 4 adds 46080 (45°), so a timer of 330000 gives 376080, wrapped to 7440. Only one
            // wrap is applied, so the timer is expected to stay within one turn.
            if ((phase = timer + fullTurn / (column << 1)) > fullTurn) {
                phase -= fullTurn;
            }
            // Maps the phase onto the column range. Example: with column 4, phase 7440 gives 0 and
            // phase 300000 gives 3.
            int transform = column * phase / fullTurn;
            getCellObject(tileIdx).setTransform(transform);
        }
    }

    private static int readPeriod(int slot) {
        if (seed4 != Checksums.values[4]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 1];
    }

    private static int readAnchorX(int slot) {
        if (seed4 != Checksums.values[4]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 1];
    }

    private static int readAnchorY(int slot) {
        if (seed3 != Checksums.values[3]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 2];
    }

    // Angles are degrees in 10-bit fixed point (e.g. 276480 = 270 << 10).
    private static void stepMovingBody(SpriteCell body, int slot, int scale) {
        if (seed3 != Checksums.values[3]) {
            return;
        }
        int kind;
        switch (kind = readSwingState(slot)) {
            case 1:
                {
                    int targetIndex;
                    if ((targetIndex = body.findValue(33)) != -1) {
                        int targetSlot;
                        SpriteCell target;
                        int targetX = (target = SpriteCell.getNode(targetSlot = getSlotTen(targetIndex))).posX;
                        int targetY = target.posY;
                        int curX = body.posX;
                        int curY = body.posY;
                        boolean flipped = body.flipped;
                        int dist;
                        // Manhattan distance test. Beyond 40960 the swing is abandoned with event
                        // 286 and key 34 removed, and the state stays 1.
                        if ((dist = Math.abs(targetX - curX) + Math.abs(curY - targetY)) > 40960) {
                            refreshSlotById(body.slotIndex, 286);
                            body.deleteKey(34);
                            return;
                        }
                        int span = distanceBetween(curX, curY, targetX, targetY);
                        SpriteCell.indexTable[slot + 5] = span;
                        int dxRaw;
                        int angle = sinFixed(((dxRaw = targetX - curX) << 10) / span);
                        int bound;
                        int phaseOffset = (bound = readBound(slot)) << 10;
                        int velocity;
                        int speedScaled = (velocity = readVelocity(slot)) << 10;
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
                        int halfTurn = 276480;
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
                        refreshSlotById(body.slotIndex, 286);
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
                    if (kind == 3) {
                        int centerAngle = 276480;
                        int angleDelta;
                        // State 3 pulls the step toward 270°, and the correction grows with the
                        // distance from 270°. Example: an angle of 300° (307200) with scale 1024
                        // gives deltaScaled 30720, so with positive velocity the step is
                        // baseOffset - 30720.
                        int deltaScaled = (angleDelta = Math.abs(276480 - angleBase)) * scale >> 10;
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
                        refreshSlotById(body.slotIndex, event);
                    }
                    int targetSlot;
                    SpriteCell target;
                    int targetX = (target = SpriteCell.getNode(targetSlot = getSlotTen(targetIndex))).posX;
                    int targetY = target.posY;
                    // The position uses the radius from before this step's adjustment. A shrunk
                    // radius takes effect on the next step through slot+5.
                    int cosVal = cosFixed(clampedAngle);
                    int newX = targetX + (cosFixedPhase(clampedAngle) * radius >> 10);
                    int newY = targetY - (cosVal * radius >> 10);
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
                    if (kind == 2 && (velocity < 0 && clampedAngle <= bound || velocity > 0 && clampedAngle > bound)) {
                        SpriteCell.indexTable[slot + 3] = 3;
                        if (adjustIndex != -1) {
                            SpriteCell.indexTable[slot + 6] = velocity >> 1;
                        }
                        refreshSlotById(body.slotIndex, 286);
                        return;
                    }
                    break;
                }
            default:
                break;
        }
    }

    private static int readVelocity(int slot) {
        if (seed1 != Checksums.values[1]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 1];
    }

    private static int readBound(int slot) {
        if (seed0 != Checksums.values[0]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 2];
    }

    private static int readSwingState(int slot) {
        if (seed2 != Checksums.values[2]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 3];
    }

    private static int readAngle(int slot) {
        if (seed4 != Checksums.values[4]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 4];
    }

    private static int readRadius(int slot) {
        if (seed7 != Checksums.values[7]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 5];
    }

    private static int readBaseOffset(int slot) {
        if (seed1 != Checksums.values[1]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 6];
    }

    private static int readPathSpeed(int slot) {
        if (seed1 != Checksums.values[1]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 1];
    }

    private static int readPathLength(int slot) {
        if (seed7 != Checksums.values[7]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 2];
    }

    private static int readPathState(int slot) {
        if (seed2 != Checksums.values[2]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 3];
    }

    private static int readPathAngle(int slot) {
        if (seed6 != Checksums.values[6]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 4];
    }

    private static int readPathRadius(int slot) {
        if (seed0 != Checksums.values[0]) {
            return 0;
        }
        return SpriteCell.indexTable[slot + 5];
    }
}
