import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds only static state and helpers. Per-entity data is kept in SpriteCell.indexTable as runs of
 * ints, and each read* helper reads one fixed offset past a slot base.
 */
public final class GameScreen {
    public static Thread[] threads;
    public static Object[] eventArgs;
    public static int gameState;
    public static Image fontImage;
    private static long lastFrameTime;
    private static long frameStartTime;
    public static int frameDelay;
    public static Thread renderThread;
    public static int sceneMode;
    public static int subState;
    public static int tickCount;
    public static boolean hasSoftkeys;
    public static int keyState;
    public static int keyPressed;
    public static int keyReleased;
    public static short[] frameData;
    public static short[] frameData2;
    public static short[] cellSlots;
    public static byte[] argCounts;
    public static int linkPass;
    public static int cursorX;
    public static int cursorY;
    public static int mapX;
    public static int mapY;
    public static int layer;
    public static int[] actionArgs;
    private static int currentFont;
    private static char[][] fontGlyphs;
    private static int columnLimit;
    private static int fontStyle;
    public static boolean lockOffsets;
    private static int fontHeight;
    private static int lineSpacing;
    private static int textColor;
    private static int textX;
    private static int textY;
    public static int scrollX;
    public static int scrollY;
    private static int clipX;
    private static int clipY;
    private static int clipWidth;
    private static int clipHeight;
    public static int zoomScale;
    public static int volume;
    private static int shakeX;
    private static int shakeY;
    private static int shakeTimer;
    public static int anchorX;
    public static int anchorY;
    public static int displayMode;
    private static int fadeColor;
    private static int fadeAlpha;
    private static int fadeStep;
    private static int fadeTarget;
    private static int flashColor;
    private static int flashTimer;
    private static int blinkTimer;
    private static int blinkState;
    private static int popupX;
    private static int popupY;
    private static int popupWidth;
    private static int popupHeight;
    private static int popupTimer;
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
     * Each checkValueN is compared with Checksums.expected[N]. If one differs, every method
     * guarded by that index returns 0 or does nothing.
     */
    public static int checkValue0 = 313;
    public static int checkValue1 = 18264;
    public static int checkValue2 = 38813;
    public static int checkValue3 = 12626;
    public static int checkValue4 = 39025;
    public static int checkValue5 = 35802;
    public static int checkValue6 = 27814;
    public static int checkValue7 = 5459;

    /**
     * Adds the slot's speed to its delay field and derives a text height for the slot found under
     * key 74. It raises event 541 when that height would run past the glyph table.
     */
    private static void updateSpeed(SpriteCell node, int nodeSlot) {
        if (checkValue5 != Checksums.expected[5]) {
            return;
        }
        int items_slot;
        int speed;
        // Runs only when key 74 is present (lookupValue gives -1 otherwise) and the speed is
        // positive. A zero or negative speed leaves everything untouched.
        if ((items_slot = node.lookupValue(74)) != -1 && (speed = readSpeed(nodeSlot)) > 0) {
            int prop_text_size = readDepth(items_slot);
            int prop_text_top = readSize(items_slot);
            int prop_text_left = readTop(items_slot);
            int prop_text_width = readLeft(items_slot);

            if (currentFont != prop_text_top) {
                loadFont(prop_text_top, prop_text_left, prop_text_width);
            }

            // stop if the column would pass the end of the glyph table
            if (columnLimit + prop_text_size >= fontGlyphs[1].length) {
                return;
            }

            // The sum is written back to offset 3, the same field readDelay reads, so it
            // accumulates: a delay of 10 and a speed of 3 store 13, and the next call starts from
            // 13.
            int trafficSpeed = readDelay(nodeSlot) + speed;
            SpriteCell.indexTable[nodeSlot + 3] = trafficSpeed;
            // The division happens first and truncates. A width of 100 with a line height of 30
            // gives 3, and with a stored 13 the result is 39. Any width smaller than the line
            // height yields 0.
            int heightText4 = trafficSpeed * (prop_text_width / getLineHeightScaled());

            if (currentFont != prop_text_top) {
                loadFont(prop_text_top, prop_text_left, prop_text_width);
            }

            // Overflow is decided before the height is stored. The height is written either way,
            // and only the event depends on the check.
            boolean overflow = columnLimit + heightText4 >= fontGlyphs[1].length;
            SpriteCell.indexTable[items_slot + 9] = heightText4;
            if (overflow) {
                sendEvent(node.slotIndex, 541);
            }
        }
    }

    /**
     * Every read* accessor returns 0 when its guard fails, so a 0 from a failed guard cannot be
     * told apart from a stored 0.
     */
    private static int readSpeed(int nodeSlot) {
        if(GameScreen.checkValue7 != Checksums.expected[7]) return 0;
        return SpriteCell.indexTable[nodeSlot + 1];
    }

    private static int readDelay(int nodeSlot) {
        if(checkValue5 != Checksums.expected[5]) return 0;
        return SpriteCell.indexTable[nodeSlot + 3];
    }

    private static int readLevel(int i) {
        if(checkValue3 != Checksums.expected[3]) return 0;
        return SpriteCell.indexTable[i + 1];
    }

    private static int readHealth(int i) {
        if(checkValue5 != Checksums.expected[5]) return 0;
        return SpriteCell.indexTable[i + 1];
    }

    private static int readRange(int i) {
        if(checkValue7 != Checksums.expected[7]) return 0;
        return SpriteCell.indexTable[i + 2];
    }

    private static int readCount(int i) {
        if(checkValue7 != Checksums.expected[7]) return 0;
        return SpriteCell.indexTable[i + 1];
    }

    private static int readTarget(int i) {
        if(GameScreen.checkValue0 != Checksums.expected[0]) return 0;
        return SpriteCell.indexTable[i + 1];
    }

    /**
     * Walks the owner's chain from findSlotByKey(owner) to noneIndex() and finds the first key
     * whose eqPower equals the current kind.
     */
    private static void selectTarget(int i, boolean next, boolean cyclic) {
        if(checkValue6 != Checksums.expected[6]) return;

        int action = readKind(i);
        int owner = readOwner(i);
        int start = findSlotByKey(owner);
        int nilKey = noneIndex();
        int prev = -1;
        int current = start;

        // If nothing matches, the loop ends with current still at start and prev at the last key
        // visited. A step forward then lands on the first key and a step back on the last.
        for(int key = start; key != nilKey; key = findNextSlot(owner, key)) {
            if((eqPower(key)) == action) {
                current = findNextSlot(owner, key);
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
                for(int key2 = start; key2 != nilKey; key2 = findNextSlot(owner, key2)) {
                    last = key2;
                }

                target = last;
            }
        }

        // Offset 3 is the field readKind reads, so the next call continues from the newly selected
        // entry.
        SpriteCell.indexTable[i + 3] = eqPower(target);
    }

    private static int readOwner(int i) {
        if(checkValue6 != Checksums.expected[6]) return 0;
        return SpriteCell.indexTable[i + 1];
    }

    private static int readKind(int i) {
        if(checkValue5 != Checksums.expected[5]) return 0;
        return SpriteCell.indexTable[i + 3];
    }

    /**
     * hnk holds three shorts starting at offset: the uid to search for, dx and dy. It moves the
     * node relative to the nearest matching target.
     */
    private static void applyLink(SpriteCell node, int offset, short[] hnk) {
        if(checkValue7 != Checksums.expected[7]) return;
        int idx = offset;
        short searchUid = hnk[idx]; 
        idx++;
        short dx        = hnk[idx]; 
        idx++;
        short dy        = hnk[idx]; 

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
                    : (int) dx);
        }
        if(dy != -32767) {
            node.posY = targetNode.posY + dy;
        }

        // re-run the linked update for the node reported by getRotation()
        if(getRotation() == node.slotIndex) {
            // linkPass is 1 only while updateMovement runs for this node, and it is set back to 0
            // afterwards.
            linkPass = 1;
            int day_and_night = node.findValue(0);
            if(day_and_night != -1) {
                updateMovement(node, day_and_night, 0);
            }
            linkPass = 0;
        }
    }

    /**
     * act holds seven shorts starting at offset: type, anchor, dx, dy, caller, invertX and raw. It
     * spawns a node of the given type next to nodeRef.
     */
    private static void applyAction(SpriteCell nodeRef, int offset, short[] act) {
        if(checkValue0 != Checksums.expected[0]) return;

        int idx = offset; 
        short type    = act[idx]; idx++;
        short anchor  = act[idx]; idx++;
        int dx        = act[idx]; idx++;
        int dy        = act[idx]; idx++;
        short caller  = act[idx]; idx++;
        short invertX = act[idx]; idx++;
        short raw     = act[idx];

        // Types 112 and 181 are not spawned while hasMoreText() is true, and type 236 only when
        // hasSoftkeys is set.
        if(hasMoreText() &&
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
        int srcSubtype = nodeRef.posX;
        int srcState = nodeRef.posY;

        // shift it according to anchor
        switch (anchor) {
            // Anchor 1 lifts the spawn by half the height from slot 23, and anchor 2 by the full
            // height. Without slot 23 the height is 1024, so anchor 1 lifts by 512.
            case 1:
            case 2:
                {
                    int center = 1024;
                    int center_node = nodeRef.findValue(23);
                    if(center_node != -1) {
                        center = getSlotH(center_node);
                    }

                    if(anchor == 2) {
                        dy -= center;
                        break;
                    }
                    dy -= center >> 1;
                    break;
                }

            case 3:
                {
                    int alt_slot = nodeRef.lookupValue(79);
                    if(alt_slot != -1) {
                        int mwin_index = readTileIndex(alt_slot);
                        // Adds the scaled minimum corner of the cell whose index is stored in slot
                        // 79.
                        dx += toScaled(getCellMinX(mwin_index));
                        dy += toScaled(getCellMinY(mwin_index));
                    }
                    break;
                }
            case 4:
                {
                    int item_slot = nodeRef.findValue(25);
                    if(item_slot != -1) {
                        // The offset becomes relative to the position stored in slot 25 instead of
                        // the source node.
                        dx += getSlotTwentyFour(item_slot) - srcSubtype;
                        dy += getSlotTwentyFive(item_slot) - srcState;
                    }
                    break;
                }
            case 5:
                {
                    int mousex = getCameraX();
                    int mousey = getCameraY();
                    // The source point becomes the horizontal centre and bottom edge of the
                    // screen, scaled. -2 as the source id marks that no entity was used.
                    srcSubtype = toScaled(mousex + (getScreenWidth() >> 1));
                    srcState = toScaled(mousey + getScreenHeight());
                    srcEntityId = -2;
                    break;
                }
            case 6:
                {
                    int owner_uid = -1;
                    int modifiers_slot = nodeRef.findValue(54);
                    if(modifiers_slot != -1) { owner_uid = readOwner(modifiers_slot); }
                    int insert_slot;
                    int nextLeft;
                    if(isInChain(type, owner_uid) && (insert_slot = nodeRef.findValue(72)) != -1
                            && (nextLeft = readTarget(insert_slot)) != -1) {
                        SpriteCell linked = SpriteCell.getNode(nextLeft);
                        // Places the spawn at the previously linked node's y plus toScaledY(768),
                        // so chained spawns stack on one another.
                        dy = (linked.posY - srcState) + toScaledY(768);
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
        SpriteCell node = SpriteCell.obtain(type, srcSubtype + dx, srcState + dy);

        // if the action was chained then store the new entity as the link target
        if(anchor == 6) {
            // This repeats the anchor 6 test because the new node's slotIndex only exists after
            // obtain. Offset 1 is what readTarget reads, so the next chained spawn links to this
            // node.
            int owner_uid = -1;
            int modifiers_slot = nodeRef.findValue(54);
            if(modifiers_slot != -1) {
                owner_uid = readOwner(modifiers_slot);
            }
            int insert_slot;
            if(isInChain(type, owner_uid) && (insert_slot = nodeRef.findValue(72)) != -1) {
                SpriteCell.indexTable[insert_slot + 1] = node.slotIndex;
            }
        }

        // if entity requires cloning then clone its flip bit
        if(invertX == 1) {
            node.flipped = oldFlip;
        }

        registerNode(node);

        // Key 71 mirrors the horizontal offset unless lockOffsets is set. Only posX is recomputed,
        // and the mirrored dx is what gets recorded below.
        if(node.findValue(71) != -1 && !lockOffsets) {
            dx = -dx;
            node.posX = srcSubtype + dx;
        }

        // remember the spawn offsets and the source entity
        if(caller == 1) {
            int call_ref = node.insertKey(1);
            SpriteCell.indexTable[call_ref + 1] = dx;
            SpriteCell.indexTable[call_ref + 2] = dy;
            SpriteCell.indexTable[call_ref + 3] = invertX;
            SpriteCell.indexTable[call_ref + 4] = srcEntityId;
            SpriteCell.indexTable[call_ref + 0] = 0;
        }

        // move the entity to a free position if one is found around the spawn point
        if(node.findValue(6) != -1
                && findFreePosition(srcSubtype + dx, srcState + dy - 1024, 1, 1, srcSubtype + dx + 1024, srcState + dy + 1024)) {
            int free_x = getFreeX();
            int free_y = getFreeY();
            node.posX = free_x;
            node.posY = free_y;
        }
    }

    private static int readAmount(int i) {
        if(checkValue3 != Checksums.expected[3]) return 0;
        return SpriteCell.indexTable[i + 1];
    }

    private static int readStep(int i) {
        if(checkValue6 != Checksums.expected[6]) return 0;
        return SpriteCell.indexTable[i + 2];
    }

    private static int readMode(int i) {
        if(checkValue4 != Checksums.expected[4]) return 0;
        return SpriteCell.indexTable[i + 3];
    }

    private static int readFlags(int i) {
        if(GameScreen.checkValue2 != Checksums.expected[2]) return 0;
        return SpriteCell.indexTable[i + 4];
    }

    private static int readScale(int i) {
        if(GameScreen.checkValue1 != Checksums.expected[1]) return 0;
        return SpriteCell.indexTable[i + 5];
    }

    private static int readTimer(int i) {
        if(GameScreen.checkValue2 != Checksums.expected[2]) return 0;
        return SpriteCell.indexTable[i + 6];
    }

    private static int readPhase(int i) {
        if(GameScreen.checkValue2 != Checksums.expected[2]) return 0;
        return SpriteCell.indexTable[i + 7];
    }

    private static int readSlot(int i) {
        if(checkValue4 != Checksums.expected[4]) return 0;
        return SpriteCell.indexTable[i + 8];
    }

    private static int readRadius(int i) {
        if(GameScreen.checkValue1 != Checksums.expected[1]) return 0;
        return SpriteCell.indexTable[i + 9];
    }

    private static int readLimit(int i) {
        if(GameScreen.checkValue2 != Checksums.expected[2]) return 0;
        return SpriteCell.indexTable[i + 1];
    }

    private static int readDirection(int i) {
        if(checkValue4 != Checksums.expected[4]) return 0;
        return SpriteCell.indexTable[i + 3];
    }

    private static int readEnd(int i) {
        if(checkValue6!= Checksums.expected[6]) return 0;
        return SpriteCell.indexTable[i + 4];
    }

    private static int readBase(int i) {
        if(GameScreen.checkValue1 != Checksums.expected[1]) return 0;
        return SpriteCell.indexTable[i + 1];
    }

    private static int readOffset(int i) {
        if(checkValue3!= Checksums.expected[3]) return 0;
        return SpriteCell.indexTable[i + 2];
    }

    private static int readSpan(int i) {
        if(checkValue4 != Checksums.expected[4]) return 0;
        return SpriteCell.indexTable[i + 1];
    }

    private static int readWeight(int i) {
        if(GameScreen.checkValue0 != Checksums.expected[0]) return 0;
        return SpriteCell.indexTable[i + 2];
    }

    private static int readRowSpan(int i) {
        if(GameScreen.checkValue1 != Checksums.expected[1]) return 0;
        return SpriteCell.indexTable[i + 1];
    }

    private static int readWidth(int i) {
        if(GameScreen.checkValue2 != Checksums.expected[2]) return 0;
        return SpriteCell.indexTable[i + 2];
    }

    private static int readTileCount(int i) {
        if(checkValue4 != Checksums.expected[4]) return 0;
        return SpriteCell.indexTable[i + 1];
    }

    private static int readMaxX(int i) {
        if(checkValue7 != Checksums.expected[7]) return 0;
        return SpriteCell.indexTable[i + 2];
    }

    private static int readMinY(int i) {
        if(GameScreen.checkValue0 != Checksums.expected[0]) return 0;
        return SpriteCell.indexTable[i + 3];
    }

    private static int readMaxY(int i) {
        if(GameScreen.checkValue2 != Checksums.expected[2]) return 0;
        return SpriteCell.indexTable[i + 4];
    }

    private static int readUnitCount(int i) {
        if(checkValue4 != Checksums.expected[4]) return 0;
        return SpriteCell.indexTable[i + 5];
    }

    private static int readAngle(int i) {
        if(checkValue4 != Checksums.expected[4]) return 0;
        return SpriteCell.indexTable[i + 1];
    }

    private static int readColor(int i) {
        if(checkValue3 != Checksums.expected[3]) return 0;
        return SpriteCell.indexTable[i + 2];
    }

    private static int readGroup(int i) {
        if(checkValue3 != Checksums.expected[3]) return 0;
        return SpriteCell.indexTable[i + 3];
    }

    private static int readLayer(int i) {
        if(GameScreen.checkValue2 != Checksums.expected[2]) return 0;
        return SpriteCell.indexTable[i + 4];
    }

    /**
     * Draws only nodes carrying key 11 or 12. zoomScale is fixed point with 1024 equal to 1.0, so
     * posX 2048 at zoomScale 512 maps to 1024 before the camera offset is subtracted.
     */
    private static void drawEntity(SpriteCell nodeRef, int nodeSlot, Graphics dc) {
        if(checkValue4 != Checksums.expected[4]) return;

        int hire   = nodeRef.findValue(11);
        int beaten = nodeRef.findValue(12);
        if(hire == -1 && beaten == -1) { return; }

        // screen position from the scaled world position
        int pos_x = ((nodeRef.posX * zoomScale) >> 10) - getCameraX();
        int pos_y = ((nodeRef.posY * zoomScale) >> 10) - getCameraY();

        // in mode 3 the position comes from the linked slot instead
        int beneath;
        int subserf;
        if((beneath = nodeRef.findValue(46)) != -1 && (subserf = nodeRef.findValue(37)) != -1
                && getSlotThree(subserf) == 3) {
            pos_x = getSlotLvl(beneath);
            pos_y = getSlotExp(beneath);
        }
        drawCell(readTileIndex(nodeSlot), pos_x, pos_y, dc);
    }

    private static int readIconId(int i) {
        if(checkValue3 != Checksums.expected[3]) return 0;
        return SpriteCell.indexTable[i + 1];
    }

    private static int readBorder(int i) {
        if(GameScreen.checkValue0 != Checksums.expected[0]) return 0;
        return SpriteCell.indexTable[i + 2];
    }

    private static int readTileIndex(int i) {
        if(checkValue5 != Checksums.expected[5]) return 0;
        return SpriteCell.indexTable[i + 3];
    }

    private static int readPriority(int i) {
        if(GameScreen.checkValue0 != Checksums.expected[0]) return 0;
        return SpriteCell.indexTable[i + 1];
    }

    private static int readBrightness(int i) {
        if(checkValue3 != Checksums.expected[3]) return 0;
        return SpriteCell.indexTable[i + 2];
    }

    private static int readTint(int i) {
        if(GameScreen.checkValue0 != Checksums.expected[0]) return 0;
        return SpriteCell.indexTable[i + 3];
    }

    private static int readAlpha(int i) {
        if(GameScreen.checkValue2 != Checksums.expected[2]) return 0;
        return SpriteCell.indexTable[i + 4];
    }

    private static int readPivot(int i) {
        if(checkValue3 != Checksums.expected[3]) return 0;
        return SpriteCell.indexTable[i + 5];
    }

    private static int readPower(int i) {
        if(GameScreen.checkValue7 != Checksums.expected[7]) return 0;
        return SpriteCell.indexTable[i + 6];
    }

    private static int readShield(int i) {
        if(GameScreen.checkValue3 != Checksums.expected[3]) return 0;
        return SpriteCell.indexTable[i + 7];
    }

    /**
     * Draws text from the slot's stored fields. Key 82, if present, overrides the colour parts and
     * the alpha.
     */
    private static void drawOutline(SpriteCell nodeRef, int nodeSlot, Graphics dc) {
        if(checkValue5 != Checksums.expected[5]) return;
        // nothing to draw without a size
        if(readSize(nodeSlot) == 0) {
            return;
        }

        // default color parts and alpha
        int tint = 4;
        int hue = 2;
        int shade = 4;
        int alpha = 255;
        int tint_slot = nodeRef.lookupValue(82);
        if(tint_slot != -1) {
            tint = readLimit(tint_slot);
            hue = readLimit(tint_slot);
            shade = readLimit(tint_slot);
            alpha = readEnd(tint_slot);
        }

        drawText(dc, readPosX(nodeSlot), readPosY(nodeSlot),
                readTop(nodeSlot), readLeft(nodeSlot), readSize(nodeSlot), readDepth(nodeSlot), readStroke(nodeSlot), 
                readFill(nodeSlot), alpha, packRgb(tint, hue, shade));
    }

    private static int readSize(int i) {
        if(GameScreen.checkValue3 != Checksums.expected[3]) return 0;
        return SpriteCell.indexTable[i + 1];
    }

    private static int readStroke(int i) {
        if(GameScreen.checkValue3 != Checksums.expected[3]) return 0;
        return SpriteCell.indexTable[i + 3];
    }

    private static int readFill(int i) {
        if(checkValue7 != Checksums.expected[7]) return 0;
        return SpriteCell.indexTable[i + 4];
    }

    private static int readTop(int i) {
        if(checkValue4 != Checksums.expected[4]) return 0;
        return SpriteCell.indexTable[i + 5];
    }

    private static int readLeft(int i) {
        if(checkValue6 != Checksums.expected[6]) return 0;
        return SpriteCell.indexTable[i + 6];
    }

    private static int readPosX(int i) {
        if(checkValue5 != Checksums.expected[5]) return 0;
        return SpriteCell.indexTable[i + 7];
    }

    private static int readPosY(int i) {
        if(GameScreen.checkValue3 != Checksums.expected[3]) return 0;
        return SpriteCell.indexTable[i + 8];
    }

    private static int readDepth(int i) {
        if(checkValue0 != Checksums.expected[0]) return 0;
        return SpriteCell.indexTable[i + 9];
    }
}
