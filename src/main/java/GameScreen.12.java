import javax.microedition.lcdui.Graphics;

public final class GameScreen {

    public static Thread[] threads;
    public static Object[] eventArgs;
    public static boolean active;
    public static boolean dirty2;
    public static int screenHeight;
    public static int screenWidth;
    public static boolean mirrored;
    private static long startTime2;
    private static long startTime3;
    public static int cursor2;
    public static Thread renderThread;
    public static int zoom;
    public static int gridDepth;
    public static int phase;
    public static int demoPlayLimit;
    public static int fadeTarget;
    public static int fadeLevel;
    public static int cursorY3;
    public static int shakeX;
    public static short[] cellTypes;
    public static int cameraMode;
    public static int arrowY;
    public static int baseY;
    public static int attrX;
    public static int attrY;
    public static int attrW;
    public static int blinkTimer;
    public static int tileScale;
    public static int cursor;
    public static int checkDigit;
    public static int frameCounter;
    public static int keyState;
    public static int mapPixelHeight;
    public static int mapTileWidth;
    public static int menuIndex;
    public static int aggrStreamOffset;
    public static int cameraX;
    public static int cameraY;
    public static int selectedIndex;
    public static int lastScreenHeight;
    public static int slotCount;
    public static int counter;
    public static int baseHeight;
    public static int damageFlashTimer;
    public static int colorBase;
    public static int attrCurrent;
    public static int armor;
    public static int displayLen;
    public static int baseX;
    public static int expectedWidth;
    public static short[] archetypeSecondCounts;
    public static short[] archetypeThirdCounts;
    public static int clearScreen;
    public static int coinCount;
    public static int bonusPoints;
    public static int attackPower;
    public static int activeCell;
    public static int demoPlayIndex;
    public static int frameSampleSum;
    private static int lookupBase;
    private static Sprite menuPanel;
    public static int damageBase;
    public static int healRate;
    public static char[] searchChars;
    public static char[] searchWords;
    public static int centerX;
    public static int centerY;
    public static int listWidth;
    public static int listHeight;
    public static boolean drawEnabled;
    public static int listIndex;
    private static char[][] textRows;
    private static int pivotBase;
    private static int pageCount;
    private static int firstVisibleRow;
    public static boolean panelDrawn;
    public static int aggregateSize;
    public static int expectedHeight;
    public static int clipHeight;
    public static int queuedCount;
    public static int dirtyLeft;
    public static int dirtyTop;

    // Each method only runs while its check value matches the integrity table
    public static int checkValue0 = 313;
    public static int checkValue1 = 18264;
    public static int checkValue2 = 38813;
    public static int checkValue3 = 12626;
    public static int checkValue4 = 39025;
    public static int checkValue5 = 35802;
    public static int checkValue6 = 27814;
    public static int checkValue7 = 5459;

    private static void paintPanel(Graphics g) {
        if (checkValue5 != IntegrityCheck.values[5]) return;
        if (!drawEnabled)
            return;
        if (!panelDrawn) {
            sleep(85L);
            return;
        }
        int x = centerX;
        int y = centerY;
        int w = listWidth;
        int h = listHeight;
        int titleY = y;
        int subtitleY = y;
        int lineHeight = getFontHeight() + 2;
        int maxWidth = w;
        if (searchWords != null) {
            subtitleY -= lineHeight;
            maxWidth = Math.max(maxWidth, charsWidth(searchWords));
        }
        if (searchChars != null) {
            titleY = subtitleY - lineHeight;
            maxWidth = Math.max(maxWidth, charsWidth(searchChars));
        }
        int extraWidth = maxWidth - w;
        g.setClip(x - extraWidth / 2, titleY, w + extraWidth, h + (y - titleY));
        if (damageBase != 3 || damageBase != 4) {
            fillScreen(g, 0);
        }
        paintTitles(g, titleY, subtitleY);
        switch (damageBase) {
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
                g.fillRect(x + 2, y + 2, (w - 4) * healRate / 100, h - 4);
                panelDrawn = true;
                return;
            case 4:
                setClipScreen(g);
                fillScreen(g, 0xFFFFFF);
                menuPanel.paint(g, x, y);
            default:
                return;
        }
        paintItemFrame(g, x, y, w, h);
    }

    private static void paintTitles(Graphics g, int y1, int y2) {
        if (checkValue2 != IntegrityCheck.values[2]) return;
        if (searchChars != null) {
            drawChars(g, searchChars, screenWidth / 2, y1, 17);
        }
        if (searchWords != null) {
            drawChars(g, searchWords, screenWidth / 2, y2, 17);
        }
    }

    private static void paintSelectionBar(Graphics g, int x, int y) {
        if (checkValue4 != IntegrityCheck.values[4]) return;
        g.setColor(0xF2B700);
        if (pageCount <= 1) {
            x += 2;
        }
        g.fillRect(x + 2, y + 2 + (listIndex - firstVisibleRow) * getFontHeight(), getItemWidth(), getFontHeight());
    }

    private static void paintItemFrame(Graphics g, int x, int y, int w, int h) {
        if (checkValue5 != IntegrityCheck.values[5]) return;
        if (textRows == null) return;

        g.setColor(0x000000);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.fillRect(0, 0, screenWidth, screenHeight);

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
            int h1 = (barH - moveH) * 100 * firstVisibleRow / (pageCount - 1) / 100;
            g.fillRect(barX, barY + h1, barWidth - 1, moveH);
        } else {
            x += 2;
        }

        // draw item
        y += 2;
        for (int i = firstVisibleRow; i < firstVisibleRow + pivotBase; i++) {
            int by = 0, align = 20, bx = x + 2;
            char[] aCaps2 = textRows[0];
            char[] aCaps3 = textRows[1];
            char[] aCaps4 = textRows[2];
            switch (aCaps2[aCaps3[i]]) {
                case '\u000b':
                    align = 17; // horizontally centered
                    bx = x + w / 2 - 2 * (w % 2);
                    by = 1;
                    break;
                case 12:
                    align = 24; // right aligned
                    bx += getItemWidth();
                    by = 1;
                    break;
                default:
                    break;
            }
            drawCharsAt(g, aCaps2, aCaps3[i] + by, aCaps4[i] - by, bx, y, align);
            y += getFontHeight();
        }
    }

    private static int getItemWidth() {
        if (checkValue7 != IntegrityCheck.values[7]) return 0;
        return listWidth - 4 - 4;
    }

    private static int getAvailableHeight() {
        if (checkValue5 != IntegrityCheck.values[5]) return 0;
        int h = listHeight - 4;
        if (searchChars != null) {
            h -= getFontHeight() + 2;
        }
        if (searchWords != null) {
            h -= getFontHeight() + 2;
        }
        return h;
    }

    private static int getSlotSize(int idx) {
        if (checkValue7 != IntegrityCheck.values[7]) return 0;
        return SpriteCell.indexTable[idx + 1];
    }

    private static int getSlotColor(int idx) {
        if (checkValue1 != IntegrityCheck.values[1]) return 0;
        return SpriteCell.indexTable[idx + 2];
    }

    private static int getSlotRank(int idx) {
        if (checkValue6 != IntegrityCheck.values[6]) return 0;
        return SpriteCell.indexTable[idx + 3];
    }

    private static int getSlotTimer(int idx) {
        if (checkValue5 != IntegrityCheck.values[5]) return 0;
        return SpriteCell.indexTable[idx + 1];
    }

    private static int getSlotLevel(int idx) {
        if (checkValue5 != IntegrityCheck.values[5]) return 0;
        return SpriteCell.indexTable[idx + 1];
    }

    private static void resolveCollision(SpriteCell cell, int slot, int aicArg) {
        if (checkValue7 != IntegrityCheck.values[7]) return;
        int posX = cell.posX;
        int posY = cell.posY;
        // collider and movement entries
        int dir_a = cell.findValue(23);
        int dir_b = cell.findValue(4);
        if (dir_a == -1) {
            return;
        }
        if (cell.findValue(28) != -1) {
            return;
        }
        int selfVx = 0, selfVy = 0;
        if (dir_b != -1) {
            selfVx = getMoveVx(dir_b);
            selfVy = getMoveVy(dir_b);
            int flipping = getMoveFlip(dir_b);
            if (cell.flipped && flipping != 0) {
                selfVx = -selfVx;
            }
        }

        // collision size for self
        int w0 = getSlotW(dir_a);
        int h0 = getSlotH(dir_a);
        if (w0 > 0 && h0 > 0) {
            int selfLeft = posX - (w0 >> 1);
            int head = getSlotLeft(slot);
            int idx = findSlotByKey(head);
            int sentinel = noneIndex();
            boolean handledCollision = false;
            int caseResult = 149;
            int escTime = 0;
            SpriteCell.indexTable[slot + 2] = -1;

            for (int i = idx; i != sentinel; i = findNextSlot(head, i)) {
                int other = getSlotItem(i);
                SpriteCell otherCell = SpriteCell.getNode(other);
                int otherCollider;
                if (otherCell != cell && otherCell.findValue(28) == -1 && (otherCollider = otherCell.findValue(23)) != -1) {
                    int w1 = getSlotW(otherCollider);
                    int h1 = getSlotH(otherCollider);
                    if (w1 > 0 && h1 > 0) {
                        int otherX = otherCell.posX;
                        int otherTop = otherCell.posY;
                        int otherLeft = otherX - (w1 >> 1);
                        int dir_b2 = otherCell.findValue(4);
                        int olDir = 0;
                        int otherVy = 0;
                        if (dir_b2 != -1) {
                            olDir = getMoveVx(dir_b2);
                            otherVy = getMoveVy(dir_b2);
                            int otherFlip = getMoveFlip(dir_b2);
                            if (otherCell.flipped && otherFlip != 0) {
                                olDir = -olDir;
                            }
                        }
                        int escVal = rectSweepTime(selfLeft, posY, w0, h0, otherLeft, otherTop, w1, h1, selfVx, selfVy, olDir, otherVy);
                        if (escVal >= 0 && escVal < aicArg) {
                            handledCollision = true;
                            refreshSlotById(other, 146);
                            refreshSlotById(cell.slotIndex, 145);
                            if (escVal > 0) {
                                if (Math.abs(selfVx - olDir) > Math.abs(selfVy - otherVy)) {
                                    caseResult = 148;
                                    SpriteCell.indexTable[dir_b2 + 1] = 0;
                                    otherCell.posX = otherLeft + (w1 >> 1) + (olDir * escVal >> 10);
                                } else {
                                    caseResult = 150;
                                    SpriteCell.indexTable[dir_b2 + 2] = 0;
                                    otherCell.posY = otherTop + (otherVy * escVal >> 10);
                                }
                                if (0 < escVal) {
                                    escTime = escVal;
                                }
                            } else {
                                caseResult = 149;
                                SpriteCell.indexTable[dir_b2 + 1] = 0;
                                SpriteCell.indexTable[dir_b2 + 2] = 0;
                            }
                            if (getSlotTarget(slot) == -1) {
                                SpriteCell.indexTable[slot + 2] = other;
                            }
                            refreshSlotById(other, caseResult);
                            break;
                        }
                    }
                }
            }

            if (handledCollision) {
                SpriteCell target = SpriteCell.getNode(getSlotTarget(slot));
                int targetX = target.posX;
                int targetY = target.posY;
                int selfCenterX = selfLeft + (w0 >> 1);
                if (caseResult != 149 && caseResult != 148) {
                    if ((caseResult == 149 || caseResult == 150) && (selfVy >= 0 && posY <= targetY || selfVy <= 0 && posY >= targetY)) {
                        if (dir_b != -1) {
                            SpriteCell.indexTable[dir_b + 2] = 0;
                        }
                        if (selfVy < 0) {
                            posY += 100;
                        } else if (selfVy > 0) {
                            posY -= 100;
                        }
                        cell.posY = posY + (selfVy * escTime >> 10);
                    }
                } else if (selfVx >= 0 && selfCenterX <= targetX || selfVx <= 0 && selfCenterX >= targetX) {
                    if (dir_b != -1) {
                        SpriteCell.indexTable[dir_b + 1] = 0;
                    }
                    if (selfVx < 0) {
                        selfCenterX += 100;
                    } else if (selfVx > 0) {
                        selfCenterX -= 100;
                    }
                    cell.posX = selfCenterX + (selfVx * escTime >> 10);
                }
                refreshSlotById(cell.slotIndex, caseResult);
            }
            return;
        }
    }

    private static int getSlotLeft(int i) {
        if (checkValue1 != IntegrityCheck.values[1]) return 0;
        return SpriteCell.indexTable[i + 1];
    }

    private static int getSlotTarget(int i) {
        if (checkValue1 != IntegrityCheck.values[1]) return 0;
        return SpriteCell.indexTable[i + 2];
    }

    private static void seekTarget(SpriteCell cell, int idx) {
        if (checkValue6 != IntegrityCheck.values[6]) return;
        boolean branchA = cell.flipped;
        int posX = cell.posX;
        int posY = cell.posY;
        int group = getSlotGoal(idx);
        int mode = getSlotMode(idx);
        boolean branchB = false;
        int attacker = getSlotAttacker(idx);
        int head = findSlotByKey(group);
        int sentinel = noneIndex();

        for (int slot = head; slot != sentinel; slot = findNextSlot(group, slot)) {
            int other = getSlotItem(slot);
            SpriteCell found = SpriteCell.getNode(other);
            int foundX = found.posX;
            int foundY = found.posY;
            boolean ahead = posX < foundX && !branchA || posX > foundX && branchA;
            // within 6144 units in front
            if (ahead && Math.abs(posX - foundX) < 6144) {
                if (attacker == other && mode != 0) {
                    return;
                }
                int tileRef;
                int tile;
                if ((tileRef = found.lookupValue(79)) != -1 && getCellDepthZ(tile = readTileIndex(tileRef)) > 0
                        && toScaled(getTileTop(tile)) + foundY < posY) {
                    branchB = true;
                    SpriteCell.indexTable[idx + 3] = other;
                    if (mode != 1) {
                        SpriteCell.indexTable[idx + 2] = 1;
                        refreshSlotById(cell.slotIndex, 389);
                        refreshSlotById(other, 389);
                    }
                }
            } else if (attacker == other) {
                break;
            }
        }

        if (mode != 2 && !branchB) {
            SpriteCell.indexTable[idx + 2] = 2;
            int previous = getSlotAttacker(idx);
            SpriteCell.indexTable[idx + 3] = -1;
            refreshSlotById(cell.slotIndex, 390);
            if (previous != -1) {
                refreshSlotById(previous, 390);
            }
        }
    }

    private static int getSlotGoal(int i) {
        if (checkValue7 != IntegrityCheck.values[7]) return 0;
        return SpriteCell.indexTable[i + 1];
    }

    private static int getSlotMode(int i) {
        if (checkValue5 != IntegrityCheck.values[5]) return 0;
        return SpriteCell.indexTable[i + 2];
    }

    private static int getSlotAttacker(int i) {
        if (checkValue3 != IntegrityCheck.values[3]) return 0;
        return SpriteCell.indexTable[i + 3];
    }

    private static int getSlotW(int idx) {
        if (checkValue4 != IntegrityCheck.values[4]) return 0;
        return SpriteCell.indexTable[idx + 1];
    }

    private static int getSlotH(int idx) {
        if (checkValue4 != IntegrityCheck.values[4]) return 0;
        return SpriteCell.indexTable[idx + 2];
    }

    private static void updateMovement(SpriteCell cell, int idx1, int screenShake) {
        if (checkValue6 != IntegrityCheck.values[6]) return;
        int idx = getRotation();
        if (SpriteCell.getNode(idx) != cell) {
            return;
        }

        int p1_dir = cell.findValue(4);
        int reg_v1 = getScreenWidth();
        int reg_v = getScreenHeight();
        boolean branchA = cell.flipped;
        int xratio = 0;
        int yratio = 0;

        if (p1_dir != -1) {
            int dx = getMoveVx(p1_dir);
            int dy = getMoveVy(p1_dir);
            xratio = dx * tileScale >> 10;
            yratio = dy * tileScale >> 10;
            if (branchA && getMoveFlip(p1_dir) == 1) {
                xratio = -xratio;
            }
        }

        if (branchA) {
            reg_v1 = -reg_v1;
        }

        int offsetX = (xratio * getSlotAx(idx1) >> 10) + (reg_v1 * getSlotVx(idx1) >> 10);
        int offsetY = (yratio * getSlotAy(idx1) >> 10) + (reg_v * getSlotVy(idx1) >> 10);

        if (getSlotFlag(idx1) == 1) {
            cameraMode = 1;
        }

        moveCamera((cell.posX + toScaled(offsetX)) * tileScale >> 10, (cell.posY + toScaled(offsetY)) * tileScale >> 10, 0);
        cameraMode = 0;
        easeCamera(true);
    }

    private static int getSlotVx(int i) {
        if (checkValue2 != IntegrityCheck.values[2]) return 0;
        return SpriteCell.indexTable[i + 1];
    }

    private static int getSlotVy(int i) {
        if (checkValue6 != IntegrityCheck.values[6]) return 0;
        return SpriteCell.indexTable[i + 2];
    }

    private static int getSlotAx(int i) {
        if (checkValue0 != IntegrityCheck.values[0]) return 0;
        return SpriteCell.indexTable[i + 3];
    }

    private static int getSlotAy(int i) {
        if (checkValue3 != IntegrityCheck.values[3]) return 0;
        return SpriteCell.indexTable[i + 4];
    }

    private static int getSlotFlag(int i) {
        if (checkValue1 != IntegrityCheck.values[1]) return 0;
        return SpriteCell.indexTable[i + 5];
    }

    private static int getSlotHp(int i) {
        if (checkValue6 != IntegrityCheck.values[6]) return 0;
        return SpriteCell.indexTable[i + 1];
    }

    private static int getSlotMp(int i) {
        if (checkValue1 != IntegrityCheck.values[1]) return 0;
        return SpriteCell.indexTable[i + 2];
    }

    private static int getSlotSp(int i) {
        if (checkValue5 != IntegrityCheck.values[5]) return 0;
        return SpriteCell.indexTable[i + 1];
    }

    private static int getSlotAtk(int i) {
        if (checkValue0 != IntegrityCheck.values[0]) return 0;
        return SpriteCell.indexTable[i + 2];
    }

    private static int getSlotDef(int i) {
        if (checkValue2 != IntegrityCheck.values[2]) return 0;
        return SpriteCell.indexTable[i + 3];
    }

    private static int getSlotSpd(int i) {
        if (checkValue0 != IntegrityCheck.values[0]) return 0;
        return SpriteCell.indexTable[i + 4];
    }

    private static int getSlotLvl(int i) {
        if (checkValue7 != IntegrityCheck.values[7]) return 0;
        return SpriteCell.indexTable[i + 1];
    }

    private static int getSlotExp(int i) {
        if (checkValue0 != IntegrityCheck.values[0]) return 0;
        return SpriteCell.indexTable[i + 2];
    }

    private static void applyDamage(SpriteCell cell, int slot, int damage, int kind) {
        if (checkValue2 != IntegrityCheck.values[2]) return;
        int reg_v = (kind == 20) ? getSlotMpMax(slot) : getSlotMpLimit(slot);
        int curHP = (kind == 20) ? getSlotHpMax(slot) : getSlotHpLimit(slot);

        int idx = cell.findValue(16);
        if (idx != -1) {
            int reg_a1 = getSlotTwentyOne(idx);
            if (reg_v <= 0) {
                cell.deleteKey(20);
            } else {
                int previousHP = curHP;
                curHP = curHP * damage / reg_v;
                int remaining = reg_v - damage;
                SpriteCell.indexTable[slot + 1] = previousHP - curHP;
                SpriteCell.indexTable[slot + 2] = remaining;
            }
            SpriteCell.indexTable[idx + 1] = reg_a1 - curHP;
            announceRatio(cell, idx, reg_a1);
        }
    }

    private static int getSlotHpMax(int i) {
        if (checkValue6 != IntegrityCheck.values[6]) return 0;
        return SpriteCell.indexTable[i + 1];
    }

    private static int getSlotMpMax(int i) {
        if (checkValue3 != IntegrityCheck.values[3]) return 0;
        return SpriteCell.indexTable[i + 2];
    }

    private static int getSlotGold(int i) {
        if (checkValue5 != IntegrityCheck.values[5]) return 0;
        return SpriteCell.indexTable[i + 1];
    }

    private static int findNearestTarget(SpriteCell sSrcEntity, int param0, int param1) {
        if (checkValue6 != IntegrityCheck.values[6]) return 0;
        int group = param0;
        int head = findSlotByKey(param0);
        int sentinel = noneIndex();
        int srcX = sSrcEntity.posX;
        int srcY = sSrcEntity.posY;
        int nearest = -1;
        int iMinDist = Integer.MAX_VALUE;
        int srcHeight = 0;
        int collider;
        if ((collider = sSrcEntity.findValue(23)) != -1) {
            srcHeight = getSlotH(collider);
        }
        for (int slot = head; slot != sentinel; slot = findNextSlot(group, slot)) {
            int other = getSlotItem(slot);
            SpriteCell onodeB = SpriteCell.getNode(other);
            int curDist;
            if (onodeB != sSrcEntity && (curDist = getDistanceBetween(srcX, srcY, onodeB.posX, onodeB.posY)) < iMinDist && other != param1) {
                int otherY = onodeB.posY;
                int otherHeight = 1024;
                int otherCollider;
                if ((otherCollider = onodeB.findValue(23)) != -1) {
                    otherHeight = getSlotH(otherCollider);
                }
                // the two vertical extents must overlap
                if ((otherY <= srcY && otherY >= srcY - srcHeight || srcY <= otherY && srcY >= otherY - otherHeight) && onodeB.findValue(28) == -1) {
                    iMinDist = curDist;
                    nearest = other;
                }
            }
        }
        return nearest;
    }

    private static void steerToward(SpriteCell cell, int slot, int flashBrightness) {
        if (checkValue2 != IntegrityCheck.values[2]) return;
        if (flashBrightness == 0) return;

        int target = findNearestTarget(cell, getSlotPos(slot), -1);
        int cellXpos = cell.posX;
        if (target != getSlotPrevState(slot)) {
            SpriteCell.indexTable[slot + 4] = 0;
            SpriteCell.indexTable[slot + 5] = target;
        }
        if (target == -1) {
            if (getSlotState(slot) != 3) {
                SpriteCell.indexTable[slot + 4] = 3;
                refreshSlot(findSlotIndex(cell.slotIndex), 271);
            }
            return;
        }

        short slotIndex = cell.slotIndex;
        SpriteCell s = SpriteCell.getNode(target);
        int targetX = s.posX;
        int rangeMin = getSlotRangeMin(slot);
        int rangeMax = getSlotRangeMax(slot);
        int distance = targetX - cellXpos;
        if (cell.flipped) {
            distance = -distance;
        }
        int state = getSlotState(slot);
        boolean inside = false;
        if (state != 1 && distance <= rangeMin && distance >= 0) {
            SpriteCell.indexTable[slot + 4] = 1;
            inside = true;
            refreshSlot(findSlotIndex(slotIndex), 183);
        }
        if (state != 3 && !inside && distance > rangeMax) {
            SpriteCell.indexTable[slot + 4] = 3;
            inside = true;
            refreshSlot(findSlotIndex(slotIndex), 271);
        }
        if (state != 4 && !inside && (distance < 0 && distance >= -rangeMin)) {
            SpriteCell.indexTable[slot + 4] = 4;
            inside = true;
            refreshSlot(findSlotIndex(slotIndex), 184);
        }
        if (state != 5 && !inside && distance < -rangeMax) {
            SpriteCell.indexTable[slot + 4] = 5;
            inside = true;
            refreshSlot(findSlotIndex(slotIndex), 272);
        }
        if (!inside && getSlotState(slot) == 0) {
            SpriteCell.indexTable[slot + 4] = 6;
        }
    }

    private static int getSlotPos(int i) {
        if (checkValue1 != IntegrityCheck.values[1]) return 0;
        return SpriteCell.indexTable[i + 1];
    }

    private static int getSlotRangeMin(int i) {
        if (checkValue0 != IntegrityCheck.values[0]) return 0;
        return SpriteCell.indexTable[i + 2];
    }

    private static int getSlotRangeMax(int i) {
        if (checkValue3 != IntegrityCheck.values[3]) return 0;
        return SpriteCell.indexTable[i + 3];
    }

    private static int getSlotState(int i) {
        if (checkValue3 != IntegrityCheck.values[3]) return 0;
        return SpriteCell.indexTable[i + 4];
    }

    private static int getSlotPrevState(int i) {
        if (checkValue2 != IntegrityCheck.values[2]) return 0;
        return SpriteCell.indexTable[i + 5];
    }
}
