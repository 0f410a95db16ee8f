import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen {

    public static Game_KNIGHT midlet;

    public static int idleThreshold;

    public static Thread[] threads;

    public static Object[] threadArgs;

    public static boolean needsPaint;

    public static boolean paused;

    public static boolean gameReady;

    public static Display display;

    public static int screenHeight, screenWidth;

    public static boolean useDoubleBuffer;

    public static Image backgroundImage;

    private static long startTime, startTime2, startTime3;

    private static boolean dirty;

    public static int frameMode;

    public static Thread mainThread, workerThread;

    public static int demoPlayLimit;

    public static int coinCount;

    public static int baseY;

    public static int cursorY3;

    public static int bodyY;

    public static boolean hasSoftkeys;

    public static boolean upsellEnabled;

    public static boolean cheatsEnabled;

    public static boolean noSettings;

    public static boolean hidden;

    public static int keyState;

    public static short[] slotTable;

    public static int slotCount;

    public static short[] levels;

    public static short[] nextLinks;

    public static short[] frameData2;

    public static short[] groupStarts;

    public static short[] cellTypes;

    public static int activeCount2;

    public static int cursorY4;

    public static byte[] argCounts;

    public static short[] baseValues;

    public static short[] codes;

    public static byte[] imageData;

    public static int cameraMode, mapTop, cameraX2, cameraY2, cameraX3, cameraY3;

    public static int zoom, anchorX, anchorY;

    public static int itemCount;

    public static int cursorIndex;

    public static int layerCount;

    public static int currentMusic;

    public static int[] intData;

    public static int[] layerScaleY;

    public static int[] indexMap;

    public static boolean cameraReady;

    private static int currentFont;

    private static char[][] fontGlyphs;

    private static int columnLimit;

    public static int currentPhase;

    private static int lineCount;

    public static boolean debugMode;

    public static boolean isMuted;

    public static boolean exiting;

    public static boolean busy;

    private static String[] fontKeys;

    private static int menuIndex2;

    private static int menuLength;

    public static boolean musicOn;

    public static boolean soundOn;

    private static int fontColor;

    private static int fontHeight;

    private static int cursorState;

    public static int cursorX;

    public static int cursorY;

    public static int keyBits;

    public static boolean isSaveRequested;

    private static int leftArrowIndex;

    private static int pendingAnim;

    private static int okPriority, cancelPriority;

    public static int cursorY2;

    public static int wrapWidth;

    public static int gridDepth;

    public static int lastScreenHeight;

    public static int shakeX;

    public static int shakeY;

    public static int pixelScale;

    public static int scrollSpeed;

    public static int phase;

    public static byte[] mapData;

    public static int attackPower, armor;

    private static int fillCount;

    private static String currentItemText;

    private static int menuVisibleCount;

    private static int cellCount;

    public static boolean isLevelComplete;

    public static int bonusPoints;

    public static int frameSampleSum;

    public static int averageFps;

    public static int aggregateSize;

    public static boolean cacheDisabled;

    public static int queuedCount;

    public static int blinkTimer;

    public static int[] aggrToc;

    public static String[] labels2;

    public static int[] bonusScores;

    public static int[] armorTypes;

    public static int baseHeight;

    public static byte[] paletteData;

    public static short[] itemCodes;

    public static short[] cellSpans;

    public static int attrX;

    public static SpriteInstance[] cells;

    public static int activeCount;

    public static int menuState2;

    public static int actionType;

    private static int angleBase;

    private static int colorBase;

    private static int groupCount;

    private static int layerCount2;

    private static int iconBase;

    private static int borderWidth;

    private static int lookupBase;

    public static int delayTicks;

    private static int brightnessBase;

    private static int frameIndex;

    private static int alphaBase;

    private static int pivotBase;

    public static int bulletSource;

    public static int buildCost;

    public static int labelIndex;

    public static int attackSpeed;

    public static int damageBase;

    private static int scrollX;

    private static int scrollY;

    private static int scrollLimit;

    public static final int ALIGN_CENTER;

    public static final int KIND_ENEMY;

    public static final int KIND_ITEM;

    public static final int KIND_DOOR;

    public static final int KIND_TRIGGER;

    public static final int KIND_SPAWN;

    public static final int KIND_PORTAL;

    public static final int ALIGN_LEFT;

    public static final int ALIGN_RIGHT;

    public static final int KIND_TIMER;

    public static final int KIND_PATROL;

    public static final int KIND_BOSS;

    public static final int KIND_NPC;

    public static final int KIND_PROJECTILE;

    public static final int KIND_PICKUP;

    public static final int KIND_LIGHT;

    public static final int KIND_SOUND;

    public static final int KIND_TEXT;

    public static final int KIND_MENU;

    public static final int KIND_WALL;

    public static final int KIND_FLAG;

    public static final int KIND_GATE;

    public static final int KIND_LADDER;

    public static final int KIND_ROPE;

    public static final int KIND_SPIKE;

    public static final int KIND_FIRE;

    public static final int KIND_ICE;

    public static final int KIND_ROCK;

    public static final int KIND_TREE;

    public static final int KIND_BUSH;

    public static final int KIND_RIVER;

    public static final int KIND_BRIDGE;

    public static final int KIND_CAVE;

    public static final int KIND_HOUSE;

    public static final int KIND_TOWER;

    public static final int KIND_CASTLE;

    public static final int KIND_VILLAGE;

    public static final int KIND_TEMPLE;

    public static final int KIND_SHOP;

    public static final int KIND_INN;

    public static final int KIND_FORT;

    public static final int KIND_MINE;

    public static final int KIND_FARM;

    public static final int KIND_PORT;

    public static final int KIND_MARKET;

    public static final int KIND_BANK;

    public static final int KIND_GUILD;

    public static int integrityValue = 35802;

    /**
     * Runs one component operation of an entity. Kind 0 updates, kind 3 draws,
     * kind 1 initializes, kind 2 releases; any other kind runs a script command.
     */
    public static final void handleComponent(int kind, Actor entry, int op, int index, int amount, int argStart, Object args) {
        // Nothing below runs unless integrityValue still equals Checksums.VALUES[5]. The field
        // starts at 35802, so if either side changes, every update, draw, init, release and script
        // command quietly does nothing.
        if (integrityValue != Checksums.VALUES[5]) {
            return;
        }
        if (kind == 0) {
            // Actor.data[index] is the component's own flag slot and its arguments start at index
            // + 1. Any nonzero flag skips the update. Cases 9 and 59 set this flag on purpose to
            // stop later updates.
            if (Actor.data[index] != 0) {
                return;
            }
            // Per-op throttle. baseValues[op] is the interval, imageData[op] the state and
            // codes[op] the accumulated amount. The gate only applies when amount > 0; zero or
            // negative amounts pass straight through to the switch.
            short interval = baseValues[op];
            byte state = imageData[op];
            if (amount > 0) {
                // Example with interval 100: codes 80 plus amount 40 gives 120, which is over 100,
                // so this call runs with amount 100, keeps 20 and sets state 2. If codes stays at
                // or below 100, state becomes 1 and the op is skipped.
                if (state == 0) {
                    codes[op] += amount;
                    if (amount < interval) {
                        if (codes[op] <= interval) {
                            imageData[op] = 1;

                            // Do not perform op at this time
                            return;
                        }
                        // Only one interval's worth is used here, and the rest stays in codes[op]
                        // for later calls.
                        amount = interval;
                        codes[op] -= amount;
                        imageData[op] = 2;
                    } else {
                        // When a single amount reaches the interval, the whole accumulated total
                        // is used at once. For example, interval 100 and a first amount of 150
                        // runs with 150 and sets state 3.
                        amount = codes[op];
                        imageData[op] = 3;
                    }
                } else {
                    // State 1 skips the op on every call for as long as imageData[op] stays 1.
                    // Nothing in this method sets it back to 0.
                    if (state == 1) {
                        return;
                    }
                    // Once the state is set, later calls ignore the incoming amount. State 2
                    // always uses the interval, and state 3 uses whatever codes[op] holds.
                    if (state == 2) {
                        amount = interval;
                    } else {
                        amount = codes[op];
                    }
                }
            }

            /*-------- Run behavior -------*/
            switch (op) {
                case 0:
                    updateMotion(entry, index, amount);
                    return;
                case 1:
                    {
                        // getParent returns -1 for no parent, so the origin stays at 0,0 and the
                        // stored offset becomes the absolute position. -2 anchors to the camera,
                        // and any other value is an actor id.
                        int parentId = getParent(index);
                        Actor parent = null;
                        int originX = 0;
                        int originY = 0;
                        if (parentId != -1) {
                            if (parentId != -2) {
                                // ACTOR ORIGIN AS BASE POS
                                originX = (parent = Actor.get(parentId)).x;
                                originY = parent.y;
                            } else {
                                // CAMERA CENTER AS BASE POS
                                int cameraX = getCameraX();
                                int cameraY = getCameraY();
                                // Camera anchor: the horizontal screen centre and the bottom
                                // screen edge, converted to world units, because entry positions
                                // are world coordinates.
                                originX = toWorld(cameraX + (getScreenWidth() >> 1));
                                originY = toWorld(cameraY + getScreenHeight());
                            }
                        }
                        int offsetX = getOffsetX(index);
                        int offsetY = getOffsetY(index);
                        int speed;
                        if ((speed = entry.findComponent(4)) != -1) {
                            int speedX = getSpeedX(speed);
                            int speedY = getSpeedY(speed);
                            if (getSpeedMirror(speed) != -1) {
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
                        Actor.data[index + 1] = offsetX;
                        Actor.data[index + 2] = offsetY;
                        entry.x = originX + offsetX;
                        entry.y = originY + offsetY;
                        return;
                    }
                case 2:
                    {
                        int x = entry.x;
                        int y = entry.y;

                        // COLLISION ENTRY
                        int collision = entry.findComponent(23);
                        int collW = 0;
                        int collH = 0;
                        if (collision != -1) {
                            collW = getWidth(collision);
                            collH = getHeight(collision);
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
                        int limRightX = getMapWidth() - (collW >> 1);
                        int limTopY = collH;
                        int limBottomY = getMapHeight();
                        // Wrap mode 1 moves the entry to the other side only once its box is
                        // completely past an edge. Vertical position never wraps. Every other mode
                        // clamps the box inside the map on all four sides.
                        if (wrapMode == 1) {
                            int wrappedLeft = left + collW;
                            int wrappedRight = right - collW;
                            if (wrappedLeft < 0) {
                                // The box is placed with its left edge one unit inside the right
                                // map border, so the next update does not wrap it straight back.
                                x = getMapWidth() + (collW >> 1) - 1;
                            }
                            if (wrappedRight > getMapWidth()) {
                                x = -(collW >> 1) + 1;
                            }
                        } else {
                            if (left < 0) {
                                // Clamp example: collW 20 and x -15 gives left -25, so x becomes
                                // 10 and the box touches 0.
                                x = limLeftX;
                            }
                            if (right > getMapWidth()) {
                                x = limRightX;
                            }
                            if (top < 0) {
                                y = limTopY;
                            }
                            if (bottom > getMapHeight()) {
                                y = limBottomY;
                            }
                        }
                        entry.x = x;
                        entry.y = y;
                        return;
                    }
                case 3:
                    return;
                case 4:
                    updateGravity(entry, index, amount);
                    return;
                case 5:
                    updateJump(entry, index, amount);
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
                            Actor target;
                            int speed;
                            // The push only applies when the recorded target is still in the group
                            // this component expects and still has a velocity component.
                            if ((target = Actor.get(targetId)).group == getPushGroup(index)
                                    && (speed = target.findComponent(4)) != -1) {
                                int dirX = getSpeedX(speed);
                                int dirY = getSpeedY(speed);
                                if (getSpeedMirror(speed) == 1 && target.flipped) {
                                    dirX = -dirX;
                                }
                                if (target.fastMode) {
                                    // fastMode doubles both velocity axes before the push-back is
                                    // worked out.
                                    dirX <<= 1;
                                    dirY <<= 1;
                                }

                                // CURRENT POSITION
                                int x2 = target.x;
                                int y2 = target.y;

                                // SPEED STEP
                                int newX = x2 - (dirX * amount >> 10);
                                int newY = y2 - (dirY * amount >> 10);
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
                                target.x = newX;
                                target.y = newY;
                                // Equal axes, including both zero, clear both velocity components.
                                // Otherwise only the dominant axis is cleared just below.
                                if (dirX == dirY) {
                                    Actor.data[speed + 1] = 0;
                                    Actor.data[speed + 2] = 0;
                                }
                                int event;
                                // Ties go to the vertical branch. Event 148 marks a horizontal
                                // block and 150 a vertical one.
                                if (Math.abs(dirX) > Math.abs(dirY)) {
                                    event = 148;
                                    Actor.data[speed + 1] = 0;
                                } else {
                                    event = 150;
                                    Actor.data[speed + 2] = 0;
                                }
                                // The order is fixed: the target gets 282 and then the axis event,
                                // and only after that does the pusher get 281.
                                sendEvent(targetId, 282);
                                sendEvent(targetId, event);
                                sendEvent(entry.id, 281);
                            }
                            // The recorded target is cleared after every attempt, even one that
                            // fails, so each recorded target is pushed at most once.
                            Actor.data[index + 2] = -1;
                        }
                        return;
                    }
                case 9:
                    {
                        if (busy) {
                            // The flag is raised before the search. It is lowered only if nothing
                            // is hit, so after a hit this component skips its updates until
                            // something clears Actor.data[index].
                            Actor.data[index] = 1;
                            boolean done = false;
                            int render;
                            if ((render = entry.findRenderComponent(79)) != -1) {
                                int sprite = getSpriteSlot(render);
                                int x4 = entry.x;
                                int y4 = entry.y;
                                int group;
                                // The group id is checked against nextLinks.length before it is
                                // used to walk the group list.
                                if ((group = getHitGroup(index)) >= 0 && group < nextLinks.length) {
                                    int first = firstInGroup(group);
                                    int last = groupEnd();
                                    Actor.data[index + 2] = -1;
                                    // Actors carrying component 28 or lacking a collision box are
                                    // never hit. The walk stops at the first hit.
                                    for (int node = first; node != last; node = nextInGroup(group, node)) {
                                        int otherId;
                                        Actor other;
                                        int collision;
                                        if ((other = Actor.get(otherId = getNodeEntity(node))) != entry
                                                && other.findComponent(28) == -1
                                                && (collision = other.findComponent(23)) != -1) {
                                            int otherW = getWidth(collision);
                                            int otherH = getHeight(collision);
                                            if (otherW > 0 && otherH > 0) {
                                                int subX = other.x - x4;
                                                int subY = other.y - y4;
                                                int frameW = getFrameWidth(sprite);
                                                int frameH = getFrameHeight(sprite);
                                                // A sprite frame with no area ends the whole search,
                                                // not just this candidate.
                                                if (frameW <= 0 || frameH <= 0) {
                                                    break;
                                                }

                                                // CELL FIRST OFFSET
                                                int frameX = getFrameX(sprite);
                                                int frameY = getFrameY(sprite);
                                                int cx = toWorld(frameX);
                                                int cy = toWorld(frameY);
                                                int cw = toWorld(frameW);
                                                int ch = toWorld(frameH);
                                                // The other actor's box is made relative to this
                                                // entry's origin (bottom-centre anchored), and the
                                                // frame box is in world units, so both boxes share
                                                // one coordinate space.
                                                if (intersect(subX - (otherW >> 1), subY - otherH, otherW, otherH, cx, cy, cw, ch)
                                                        != -1) {
                                                    int impact;
                                                    if ((impact = other.findComponent(25)) != -1) {
                                                        // When flipped, the impact point uses the frame's
                                                        // left edge instead of its right edge. The vertical
                                                        // point is always the frame's bottom.
                                                        if (entry.flipped) {
                                                            cw = 0;
                                                        }
                                                        int normX = cx + cw;
                                                        int normY = cy + ch;
                                                        Actor.data[impact + 1] = x4 + normX;
                                                        Actor.data[impact + 2] = y4 + normY;
                                                    }
                                                    if (getHitTarget(index) == -1) {
                                                        Actor.data[index + 2] = otherId;
                                                    }
                                                    int link;
                                                    // If the entry has a link component 8, the hit is
                                                    // handed to it and the search stops. done stays
                                                    // false, so no events are sent and the flag is
                                                    // lowered again below.
                                                    if ((link = entry.findComponent(8)) != -1) {
                                                        Actor.data[link + 2] = otherId;
                                                        break;
                                                    }
                                                    done = true;
                                                    sendEvent(otherId, 280);
                                                    sendEvent(entry.id, 279);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            if (!done) {
                                Actor.data[index] = 0;
                            }
                            return;
                        }
                        // Non-busy path: a swept test using both actors' velocities, with x
                        // mirrored for flipped actors whose mirror setting is 1.
                        Actor.data[index] = 1;
                        boolean done = false;
                        int render;
                        if ((render = entry.findRenderComponent(79)) != -1) {
                            int sprite = getSpriteSlot(render);
                            int x4 = entry.x;
                            int y4 = entry.y;
                            int speedX = 0;
                            int speedY = 0;
                            int speed;
                            if ((speed = entry.findComponent(4)) != -1) {
                                speedX = getSpeedX(speed);
                                speedY = getSpeedY(speed);
                                int mirror = getSpeedMirror(speed);
                                if (entry.flipped && mirror == 1) {
                                    speedX = -speedX;
                                }
                            }
                            int group;
                            if ((group = getHitGroup(index)) >= 0 && group < nextLinks.length) {
                                int first = firstInGroup(group);
                                int last = groupEnd();
                                Actor.data[index + 2] = -1;
                                for (int node = first; node != last; node = nextInGroup(group, node)) {
                                    int otherId;
                                    Actor other;
                                    int collision;
                                    if ((other = Actor.get(otherId = getNodeEntity(node))) != entry
                                            && other.findComponent(28) == -1
                                            && (collision = other.findComponent(23)) != -1) {
                                        int otherW = getWidth(collision);
                                        int otherH = getHeight(collision);
                                        if (otherW > 0 && otherH > 0) {
                                            int subX = other.x - x4;
                                            int subY = other.y - y4;
                                            int frameW = getFrameWidth(sprite);
                                            int frameH = getFrameHeight(sprite);
                                            if (frameW <= 0 || frameH <= 0) {
                                                break;
                                            }
                                            int frameX = getFrameX(sprite);
                                            int frameY = getFrameY(sprite);
                                            int cx = toWorld(frameX);
                                            int cy = toWorld(frameY);
                                            int cw = toWorld(frameW);
                                            int ch = toWorld(frameH);
                                            int refX = subX - (otherW >> 1);
                                            int refY = subY - otherH;
                                            int otherSpeedX = 0;
                                            int otherSpeedY = 0;
                                            int otherSpeed;
                                            if ((otherSpeed = other.findComponent(4)) != -1) {
                                                otherSpeedX = getSpeedX(otherSpeed);
                                                otherSpeedY = getSpeedY(otherSpeed);
                                                int mirror = getSpeedMirror(otherSpeed);
                                                if (other.flipped && mirror == 1) {
                                                    otherSpeedX = -otherSpeedX;
                                                }
                                            }
                                            int hitTime;
                                            // A hit counts only when sweepIntersect reports a
                                            // non-negative time no later than this update's
                                            // amount. A negative result means no contact.
                                            if ((hitTime = sweepIntersect(refX, refY, otherW, otherH, cx, cy, cw, ch, speedX, speedY,
                                                    otherSpeedX, otherSpeedY)) >= 0 && hitTime <= amount) {
                                                int event = 150;
                                                int impact;
                                                if ((impact = other.findComponent(25)) != -1) {
                                                    if (entry.flipped) {
                                                        cw = 0;
                                                    }
                                                    int normX = cx + cw;
                                                    int normY = cy + ch;
                                                    Actor.data[impact + 1] = x4 + normX;
                                                    Actor.data[impact + 2] = y4 + normY;
                                                }
                                                if (getHitTarget(index) == -1) {
                                                    Actor.data[index + 2] = otherId;
                                                }
                                                int link;
                                                if ((link = entry.findComponent(8)) != -1) {
                                                    Actor.data[link + 2] = otherId;
                                                    break;
                                                }
                                                done = true;
                                                // Time 0 means the boxes already overlap at the
                                                // start of the step. The other actor then gets 149
                                                // instead of 150.
                                                if (hitTime == 0) {
                                                    event = 149;
                                                }
                                                sendEvent(otherId, 280);
                                                sendEvent(otherId, event);
                                                sendEvent(entry.id, 279);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        if (!done) {
                            Actor.data[index] = 0;
                        }
                        return;
                    }
                case 10:
                    return;
                case 11:
                    {
                        int step = amount;
                        // Prefers the sprite of render component 79 and falls back to the tile
                        // sprite of 80. With neither, nothing advances.
                        int render = entry.findRenderComponent(79);
                        int collisionSlot = -1;
                        if (render != -1) {
                            collisionSlot = getSpriteSlot(render);
                        } else {
                            int tile;
                            if ((tile = entry.findRenderComponent(80)) != -1) {
                                collisionSlot = getTileSprite(tile);
                            }
                        }
                        if (collisionSlot != -1) {
                            advanceAnimation(collisionSlot, step);
                            // When a non-looping animation finishes, the component is suspended
                            // before 144 is sent, so the handler sees it already stopped.
                            if (isAnimationDone(collisionSlot)) {
                                entry.suspendComponent(11);
                                sendEvent(entry.id, 144);
                            }
                        }
                        return;
                    }
                case 12:
                    updateIdle(entry);
                    return;
                case 13:
                    {
                        int health1 = getHealth(index) - amount;
                        Actor.data[index + 1] = health1;

                        // Check if no health is left.
                        if (health1 <= 0) {
                            // The component is removed before 290 is sent, so health that has
                            // reached zero cannot trigger the event twice.
                            entry.removeComponent(13);
                            sendEvent(entry.id, 290);
                        }
                        return;
                    }
                case 14:
                    updatePath(entry, index, amount);
                    return;
                case 15:
                    // When activeCount2 is 0 the timer does not count down at all. It is removed
                    // at once and 190 is sent instead of the expiry callback.
                    if (activeCount2 != 0) {
                        int remaining;
                        if ((remaining = getTimer(index) - amount) <= 0) {
                            entry.removeComponent(15);
                            onTimerExpired(entry.id);
                            break;
                        }
                        Actor.data[index + 1] = remaining;
                        return;
                    }
                    entry.removeComponent(15);
                    sendEvent(entry.id, 190);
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
                        int clock = entry.findComponent(16);

                        // Get the time spent.
                        int time = getValue(clock);
                        if (time < getMaxValue(clock)) {
                            // The rate is per 1024 units of amount, for example rate 2048 with
                            // amount 50 adds 100. updateClock receives the value from before the
                            // increase.
                            int newTime = time + (getRate(index) * amount >> 10);
                            Actor.data[clock + 1] = newTime;
                            updateClock(entry, clock, time);
                        }
                        return;
                    }
                case 20:
                    updateStat(entry, index, amount, 20);
                    return;
                case 21:
                    updateStat(entry, index, amount, 21);
                    if (getRemaining(index) <= 0) {
                        entry.removeComponent(21);
                        return;
                    }
                    break;
                case 22:
                    {
                        int bar;
                        int clock;
                        if ((bar = entry.findRenderComponent(78)) != -1 && (clock = entry.findComponent(16)) != -1) {
                            int time1 = getValue(clock);
                            // per is the clock as a whole percentage. Below 33 uses the low
                            // colour, below 66 the mid colour, and otherwise the full colour.
                            int per = time1 * 100 / getMaxValue(clock);
                            int fullColor = rgb(255, 192, 0);
                            int midColor = rgb(255, 138, 0);
                            int lowColor = rgb(222, 73, 0);
                            int mod = fullColor;
                            if (per < 33) {
                                mod = lowColor;
                            } else if (per < 66) {
                                mod = midColor;
                            }
                            if (time1 > 0) {
                                // Fill is stored as a percentage shifted left by 10. The bar
                                // drawing in case 78 shifts it back and divides by 100.
                                Actor.data[bar + 7] = per << 10;
                                Actor.data[bar + 9] = mod;
                                if (getBarMode(index) != 0) {
                                    // Bar mode recentres a shrinking bar on the entity. For
                                    // example, per 50 gives len 13, bar+1 = -6 and bar+3 = 10.
                                    int len = 26 * per / 100;
                                    int offset = -(len >> 1);
                                    Actor.data[bar + 1] = offset;
                                    Actor.data[bar + 3] = -offset + 4;
                                    break;
                                }
                            } else {
                                // At zero time the bar component and its render component are both
                                // removed, so the bar disappears for good.
                                entry.removeComponent(22);
                                entry.removeRenderComponent(78);
                            }
                        }
                        return;
                    }
                case 23:
                    return;
                case 24:
                    updateAnimationTimer(entry, index, amount);
                    return;
                case 25:
                    return;
                case 26:
                    {
                        int group;
                        int first = firstInGroup(group = getSearchGroup(index));
                        int last = groupEnd();
                        // Distances are squared per axis and shifted down by 10. The first of
                        // equally near candidates wins because the comparison is strict.
                        int lowest = Integer.MAX_VALUE;
                        int pX = 0;
                        int oX = entry.x;
                        int oY = entry.y;
                        for (int node = first; node != last; node = nextInGroup(group, node)) {
                            Actor other;
                            if ((other = Actor.get(getNodeEntity(node))) != entry && other.findComponent(28) == -1) {
                                int otherX = other.x;
                                int otherY = other.y;
                                int subX = oX - otherX;
                                int subY = oY - otherY;
                                int mg = (subX * subX >> 10) + (subY * subY >> 10);
                                if (lowest > mg) {
                                    lowest = mg;
                                    pX = otherX;
                                }
                            }
                        }
                        // The entry faces right (unflipped) only when the nearest actor is
                        // strictly to its right. With no candidate pX stays 0 and the comparison
                        // is against x 0.
                        if (pX > oX) {
                            entry.flipped = false;
                            break;
                        }
                        entry.flipped = true;
                        return;
                    }
                case 27:
                    updateFollow(entry, index);
                    return;
                case 28:
                    return;
                case 29:
                    return;
                case 30:
                    return;
                case 31:
                    updateTarget(entry, index);
                    return;
                case 32:
                    updateWaypoint(entry, index);
                    return;
                case 33:
                    updateLink(entry, index);
                    return;
                case 34:
                    updateLock(entry, index, amount);
                    return;
                case 35:
                    {
                        int speed;
                        int disX = getSpeedX(speed = entry.findComponent(4));
                        // Y is negated so that upward movement gives a positive angle.
                        int disY = -getSpeedY(speed);
                        int distance = length(disX, disY);
                        int angle5 = 0;
                        if (distance > 0) {
                            // 184320 is 180 << 10 and 368640 is 360 << 10, so angles are degrees
                            // scaled by 1024. Zero velocity leaves the angle at 0.
                            angle5 = arcSin((disY << 10) / distance);
                            // Leftward motion mirrors the angle across 180. Downward-right motion
                            // turns the negative arcsine result into the 270 to 360 range.
                            if (disX < 0) {
                                angle5 = 184320 - angle5;
                            } else if (disY < 0) {
                                angle5 = 368640 + angle5;
                            }
                        }
                        int rotation = entry.findComponent(3);
                        Actor.data[rotation + 1] = angle5;
                        return;
                    }
                case 36:
                    updateFacing(entry, index, amount);
                    return;
                case 37:
                    {
                        if (getChanceEnabled(index) != 0) {
                            // State slot index+3: 0 starts, 2 and 4 are set when a roll first
                            // succeeds or fails, and 1 and 3 mark a repeat of the same result.
                            int state37 = getChanceState(index);
                            int chance;
                            // The chance is capped at 100, so values above it behave the same as
                            // 100.
                            if ((chance = getChance(index)) > 100) {
                                chance = 100;
                            }
                            if (rollChance(entry, chance)) {
                                // A success right after a success only moves to state 1 and sends
                                // nothing. Event 188 fires only when entering state 2.
                                if (state37 == 2) {
                                    Actor.data[index + 3] = 1;
                                    break;
                                }
                                if (state37 == 0 || state37 == 3 || state37 == 4) {

                                    // HIT
                                    Actor.data[index + 3] = 2;
                                    // The entry is registered for scripting before 188 is sent, so
                                    // the handler has a script slot to run in.
                                    if (findScriptSlot(entry.id) == -1) {
                                        register(entry);
                                    }
                                    sendEvent(entry.id, 188);
                                    break;
                                }
                            } else {
                                // A failure right after a failure only moves to state 3. Event 276
                                // fires only when entering state 4.
                                if (state37 == 4) {
                                    Actor.data[index + 3] = 3;
                                    break;
                                }
                                if (state37 == 0 || state37 == 1 || state37 == 2) {

                                    // MISS
                                    Actor.data[index + 3] = 4;
                                    sendEvent(entry.id, 276);
                                }
                            }
                        }
                        return;
                    }
                case 38:
                    {
                        int w2 = 0;
                        int h3 = 0;
                        int npX3 = entry.x;
                        int npY2 = entry.y;
                        int collision;
                        if ((collision = entry.findComponent(23)) != -1) {
                            w2 = getWidth(collision);
                            h3 = getHeight(collision);
                        }
                        // The tested area is the collision box grown by the margins and kept
                        // bottom-centre anchored. For example, width 20 with margin 10 gives a
                        // 30-wide area.
                        int areaW = w2 + getMarginX(index);
                        int areaH = h3 + getMarginY(index);
                        boolean flag2 = isOnScreen(npX3 - (areaW >> 1), npY2 - areaH, areaW, areaH);
                        // Area mode 0 reports both entering and leaving, 2 only entering, and 1
                        // only leaving.
                        int selection = getAreaMode(index);
                        short id = entry.id;
                        // There is no check of the previous state, so 187 or 275 is sent on every
                        // update while the condition holds. index+3 only records the result.
                        if (flag2 && (selection == 0 || selection == 2)) {
                            Actor.data[index + 3] = 1;
                            if (findScriptSlot(id) == -1) {
                                register(entry);
                            }
                            sendEvent(id, 187);
                            break;
                        }
                        if (!flag2 && (selection == 0 || selection == 1)) {
                            Actor.data[index + 3] = 2;
                            sendEvent(id, 275);
                        }
                        return;
                    }
                case 39:
                    updateTrigger(entry, index);
                    return;
                case 40:
                    return;
                case 41:
                    return;
                case 42:
                    {
                        int input;
                        if ((input = entry.findComponent(43)) != -1 && getInputState(input) == -1) {
                            Actor.data[input + 3] = 0;
                            sendEvent(entry.id, 540);
                        }
                        int text;
                        if ((text = entry.findRenderComponent(74)) != -1) {
                            Actor.data[text + 1] = getTextId(index);
                            int newW = getTextWidthPercent(index);
                            int newH = getTextHeightPercent(index);

                            // CONVERT TO ABSOLUTE VALUES
                            int w = getScreenWidth() * newW / 100;
                            int h = getScreenHeight() * newH / 100;
                            Actor.data[text + 5] = w;
                            Actor.data[text + 6] = h;
                            Actor.data[text + 7] = getTextX(index) + (getScreenWidth() >> 1);
                            Actor.data[text + 8] = getTextY(index) + h;
                            Actor.data[text + 2] = 0;
                            Actor.data[text + 3] = 1;
                            Actor.data[text + 4] = 16;
                        }
                        return;
                    }
                case 43:
                    return;
                case 44:
                    return;
                case 45:
                    {
                        int w = entry.x;
                        int h = entry.y;
                        boolean flipped = entry.flipped;
                        boolean leftEdge = false;
                        boolean rightEdge = false;
                        // The probes are one unit (1024) ahead of and behind the entry in its
                        // facing direction. front tests directly under the entry.
                        int app1 = flipped ? w - 1024 : w + 1024;
                        int app2 = flipped ? w + 1024 : w - 1024;
                        boolean front = isBlocked(w, h, 1024, 1024, h + 1024);
                        boolean left = isBlocked(app1, h, 1024, 1024, h + 1024);
                        boolean right = isBlocked(app2, h, 1024, 1024, h + 1024);
                        // leftEdge means ground under the entry but none ahead, and rightEdge
                        // means none behind.
                        if (front && !left) {
                            leftEdge = true;
                        }
                        if (front && !right) {
                            rightEdge = true;
                        }
                        int turn = getTurnState(index);
                        boolean done = false;
                        short id = entry.id;
                        // The turn state stops the same event repeating. States 1 and 3 block both
                        // edge events (332 and 334), and states 2 and 4 block both no-edge events.
                        // At most one event is sent per update.
                        if (turn != 1 && turn != 3 && leftEdge) {
                            Actor.data[index + 3] = 1;
                            sendEvent(id, 332);
                            done = true;
                        }
                        if (turn != 2 && turn != 4 && !leftEdge && !done) {
                            Actor.data[index + 3] = 2;
                            sendEvent(id, 333);
                            done = true;
                        }
                        if (turn != 3 && turn != 1 && rightEdge && !done) {
                            Actor.data[index + 3] = 3;
                            sendEvent(id, 334);
                            done = true;
                        }
                        if (turn != 4 && turn != 2 && !rightEdge && !done) {
                            Actor.data[index + 3] = 4;
                            sendEvent(id, 335);
                        }
                        return;
                    }
                case 46:
                    {
                        int chance;
                        if ((chance = entry.findComponent(37)) != -1) {
                            int chanceState;
                            // Chance state 2 (just entered) sends 336 and skips the placement.
                            // States 3 and 4 place the marker.
                            if ((chanceState = getChanceState(chance)) == 2) {
                                sendEvent(entry.id, 336);
                                break;
                            }
                            if (chanceState == 4 || chanceState == 3) {
                                if (chanceState == 4) {
                                    sendEvent(entry.id, 337);
                                }
                                int w = entry.x;
                                int h = entry.y;

                                // PUSH IT BACK TO THE CAM VIEW PORT
                                int screenX = (w * pixelScale >> 10) - getCameraX();
                                int screenY = (h * pixelScale >> 10) - getCameraY();
                                int again;
                                // Only state 3 clamps the marker to the screen. State 4 sends 337
                                // and stores the raw screen position.
                                if ((again = entry.findComponent(37)) != -1 && getChanceState(again) == 3) {
                                    int playerW = 10;
                                    int h2 = 10;
                                    int collision;
                                    if ((collision = entry.findComponent(23)) != -1) {
                                        playerW = getWidth(collision) * pixelScale >> 10;
                                        h2 = getHeight(collision) * pixelScale >> 10;
                                    }
                                    int minX = playerW >> 1;
                                    int maxX = getScreenWidth() - (playerW >> 1);
                                    int maxY = getScreenHeight() - h2;

                                    // GET THE DISTANCE FROM LINE 0 TO CENTER OF SCREEN
                                    int mX = maxX - minX >> 1;
                                    int mY = maxY - 0 >> 1;
                                    int topY = screenY - (h2 >> 1);
                                    int value1 = screenX - mX;

                                    // UP MUST BE NEGATIVE
                                    int offset1 = -(topY - mY);
                                    int angle;
                                    if ((angle = arcSin((offset1 << 10) / length(value1, offset1))) < 0) {
                                        angle = 368640 + angle;
                                    }
                                    // For points left of centre the angle is mirrored across 180,
                                    // so the arcsine result covers the full circle.
                                    if (value1 < 0) {
                                        if (angle < 184320) {
                                            angle = 184320 - angle;
                                        } else {
                                            angle -= 184320;
                                        }
                                    }
                                    int rotation;
                                    if ((rotation = entry.findComponent(3)) != -1) {
                                        Actor.data[rotation + 1] = angle;
                                    }
                                    int distance = length(mX, mY);
                                    // The marker is pushed out from the centre along the angle by
                                    // the centre-to-corner distance and then clamped. It therefore
                                    // ends up on the screen border in the entry's direction.
                                    int edgeX = mX + (distance * cos(angle) >> 10);
                                    int edgeY = mY - (distance * sin(angle) >> 10);
                                    screenX = clamp(edgeX, minX, maxX);
                                    // The clamped top is moved back down by the marker height,
                                    // because positions are bottom-anchored.
                                    screenY = clamp(edgeY, 0, maxY) + h2;
                                }
                                Actor.data[index + 1] = screenX;
                                Actor.data[index + 2] = screenY;
                            }
                        }
                        return;
                    }
                case 47:
                    updateCameraFocus(entry, index);
                    return;
                case 48:
                    entry.removeComponent(48);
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
                            int s51 = entry.findRenderComponent(74);
                            Actor.data[s51 + 1] = getLabelId(index);
                            return;
                        }
                        int s51 = entry.findRenderComponent(74);
                        Actor.data[s51 + 1] = getLabelId(index);
                        int w = entry.x;
                        int h = entry.y;
                        // The label box takes the collision size in screen pixels, with 100 by 15
                        // used when there is no collision component.
                        int screenX = (w * pixelScale >> 10) - getCameraX();
                        int screenY = (h * pixelScale >> 10) - getCameraY();
                        int playerW = 100;
                        int h2 = 15;
                        int collision;
                        if ((collision = entry.findComponent(23)) != -1) {
                            playerW = getWidth(collision) * pixelScale >> 10;
                            h2 = getHeight(collision) * pixelScale >> 10;
                        }
                        Actor.data[s51 + 5] = playerW;
                        Actor.data[s51 + 6] = h2;
                        Actor.data[s51 + 7] = screenX;
                        Actor.data[s51 + 8] = screenY;
                        Actor.data[s51 + 2] = 0;
                        Actor.data[s51 + 3] = 1;
                        Actor.data[s51 + 4] = 2;
                        return;
                    }
                case 53:
                    {
                        int destination;
                        if ((destination = entry.findComponent(54)) != -1) {
                            if (destination == -1) {
                                int centerId = getNodeEntity(firstInGroup(getCenterGroup(destination)));
                                Actor.data[destination + 3] = centerId;
                                sendEvent(centerId, 419);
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
                        if (getCenter(index) == -1 && (first = firstInGroup(getCenterGroup(index))) != -1) {
                            Actor.data[index + 3] = getNodeEntity(first);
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
                            entry.removeComponent(57);
                        }
                        int route = getRoute(index);
                        // A nonzero route mode asks for a new path once pathfinding is idle and
                        // ready. Mode 0 removes itself and sends 424 once pathfinding stops.
                        if (getRouteMode(index) != 0) {
                            if (!isPathfinding() && isPathReady()) {
                                int path = findPath(route);
                                Actor.data[index + 3] = path;
                            }
                            break;
                        }
                        if (!isPathfinding()) {
                            entry.removeComponent(57);
                            sendEvent(entry.id, 424);
                        }
                        return;
                    }
                case 58:
                    if (!isFollowing()) {
                        entry.removeComponent(58);
                        return;
                    }
                    break;
                case 59:
                    {
                        int group;
                        int first = firstInGroup(group = getFollowerGroup(index));
                        int last = groupEnd();
                        for (int node = first; node != last; node = nextInGroup(group, node)) {
                            Actor follower;
                            int follow;
                            if ((follow = (follower = Actor.get(getNodeEntity(node))).findComponent(1)) != -1) {

                                // EVALUATE ONLY HEAD NODES
                                Actor.data[follow] = 1;
                                int leaderId;
                                int poi;
                                int centerId;
                                // Followers are moved only when this entry is their leader and it
                                // has a resolved centre. Other group members are flagged but left
                                // where they are.
                                if ((leaderId = getParent(follow)) != -1 && leaderId == entry.id
                                        && (poi = Actor.get(leaderId).findComponent(54)) != -1
                                        && (centerId = getCenter(poi)) != -1) {
                                    Actor center;
                                    int npX = (center = Actor.get(centerId)).x;
                                    int npY = center.y;
                                    int collision;
                                    if ((collision = center.findComponent(23)) != -1) {
                                        // The anchor is raised by half the centre's collision
                                        // height. Only x gets the follower's offset.
                                        npY -= getHeight(collision) >> 1;
                                    }
                                    follower.x = npX + getOffsetX(follow);
                                    follower.y = npY;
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
                        int v31 = getEnemyCount();
                        int o31 = getItemCount();
                        // The live total of enemies and items is written every update, whatever
                        // the mode.
                        Actor.data[index + 2] = v31 + o31;
                        if (mode == 0) {
                            if (v31 + o31 > 0) {
                                Actor.data[index + 3] = 1;
                                Actor.data[index + 1] = v31 + o31;
                                break;
                            }
                        } else if (mode == 1) {
                            // In mode 1 an empty level removes this component before 437 is sent,
                            // and 277 goes to the first node of group 1 if there is one.
                            if (v31 + o31 == 0) {
                                entry.removeComponent(64);
                                sendEvent(entry.id, 437);
                                int node;
                                if ((node = firstInGroup(1)) != -1) {
                                    sendNodeEvent(node, 277);
                                }
                                break;
                            }
                            if (v31 > 0) {
                                onEnemiesLeft();
                                break;
                            }
                            onAllCleared();
                        }
                        return;
                    }
                case 65:
                    updateSpawner(entry);
                    return;
                case 66:
                    {
                        int label = entry.findComponent(52);
                        int text = entry.findComponent(42);
                        // The result events are sent only after both the label (52) and text (42)
                        // components are gone. Events 298 or 299 come first, then 523 or 524, then
                        // 525 or 526.
                        if (label == -1 && text == -1) {
                            entry.removeComponent(66);
                            int playerId = getPlayerId();
                            if (isObjectiveMet()) {
                                sendEvent(playerId, 299);
                            } else {
                                sendEvent(playerId, 298);
                            }
                            boolean pathReady = isPathReady();
                            boolean followReady = isFollowReady();
                            int first = pathReady ? 523 : 524;
                            int second = followReady ? 525 : 526;
                            sendEvent(playerId, first);
                            sendEvent(playerId, second);
                        }
                        return;
                    }
                case 67:
                    updateCounter(entry, index);
                    return;
                case 68:
                    updateSequence(entry, index);
                    return;
                case 69:
                    return;
                case 70:
                    // One-shot: the component removes itself on its first update.
                    if (debugMode) {
                        sendEvent(entry.id, 553);
                    }
                    entry.removeComponent(70);
                    break;
                default:
                    break;
            }
            return;
        }
        if (kind == 3) {
            if (Actor.data[index + 0] != 0) {
                return;
            }
            switch (op) {
                case 73:
                    {
                        int cameraX = getCameraX();
                        int cameraY = getCameraY();
                        // Line end points are world units converted to screen pixels the same way
                        // as actor positions.
                        int x1 = (getLineX1(index) * pixelScale >> 10) - cameraX;
                        int x2 = (getLineX2(index) * pixelScale >> 10) - cameraX;
                        int y1 = (getLineY1(index) * pixelScale >> 10) - cameraY;
                        int y2 = (getLineY2(index) * pixelScale >> 10) - cameraY;
                        drawLine((Graphics) args, x1, y1, x2, y2, getLineColor(index));
                        return;
                    }
                case 74:
                    drawText(entry, index, (Graphics) args);
                    return;
                case 75:
                    drawSpriteAt(getBackSprite(index), 0, 0, (Graphics) args);
                    return;
                case 76:
                    {
                        int meter = getMeterSprite(index);
                        int node;
                        int clock;
                        if ((node = firstInGroup(3)) != -1 && (clock = Actor.get(getNodeEntity(node)).findComponent(16)) != -1) {
                            int level;
                            // level goes from 0 (full clock) to 10 (empty). For example, value 30
                            // out of 100 gives level 7. The animation is only set when it changes,
                            // so it does not restart every frame.
                            if ((level = (100 - getValue(clock) * 100 / getMaxValue(clock)) / 10) >= 0 && level <= 10
                                    && getSprite(meter).animation != level) {
                                setAnimation(meter, level, 0, false);
                            }
                            drawSpriteAt(meter, 0, 0, (Graphics) args);
                        }
                        return;
                    }
                case 77:
                    drawSpriteAt(getIconSprite(index), 0, 0, (Graphics) args);
                    return;
                case 78:
                    {
                        // The bar's offsets, size and padding are in screen pixels relative to the
                        // entity's screen position.
                        int screenX = (entry.x * pixelScale >> 10) - getCameraX();
                        int screenY = (entry.y * pixelScale >> 10) - getCameraY();
                        int barX = screenX + getBarOffsetX(index);
                        int barY = screenY + getBarOffsetY(index);
                        int barWidth = getBarWidth(index);
                        int barHeight = getBarHeight(index);
                        fillRect((Graphics) args, barX, barY, barWidth, barHeight, getBarBackColor(index));
                        int fill = getBarFill(index);
                        int paddingX = getBarPaddingX(index);
                        // The fill is the inner width times the percentage. For example, width 26
                        // with padding 2 and fill 50 << 10 gives 11 pixels.
                        int fillWidth = ((barWidth - (paddingX << 1)) * fill >> 10) / 100;
                        int fillX = barX + paddingX;
                        int paddingY = getBarPaddingY(index);
                        fillRect((Graphics) args, fillX, barY + paddingY, fillWidth, barHeight - (paddingY << 1), getBarColor(index));
                        return;
                    }
                case 79:
                    drawEntitySprite(entry, index, (Graphics) args);
                    return;
                case 80:
                    {
                        int parallaxX = getParallaxX(index);
                        int parallaxY = getParallaxY(index);
                        int worldX = entry.x * pixelScale >> 10;
                        int worldY = entry.y * pixelScale >> 10;
                        int tileSprite;
                        int tileWidth = getFrameWidth(tileSprite = getTileSprite(index));
                        int tileHeight = getFrameHeight(tileSprite);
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
                                drawSpriteAt(tileSprite, tileX, startY, (Graphics) args);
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
                        if ((overlay = entry.findRenderComponent(82)) != -1) {
                            int red = getOverlayRed(overlay);
                            int tone = getOverlayTone(overlay);
                            int tone2 = getOverlayTone(overlay);
                            if (getOpacity(overlay) > 0) {
                                fillRect((Graphics) args, getOverlayX(index), getOverlayY(index), getOverlayWidth(index),
                                        getOverlayHeight(index), rgb(red, tone, tone2));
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
            int argCount = getArgCount(op);
            int[] dst = Actor.getData();
            boolean mapped = hasArgMapping(op);
            for (int arg = 1; arg < argCount; arg++) {
                int value = ((short[]) args)[argStart + arg - 1];
                if (mapped) {
                    value = mapArg(op, arg, value);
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
                    Actor.data[index + 1] = getStartAngle(index) << 10;
                    break;
                case 7:
                    {
                        int speed;
                        if ((speed = entry.findComponent(4)) != -1) {
                            int speedY = getSpeedY(speed);
                            Actor.data[index + 3] = speedY;
                        }
                        break;
                    }
                case 8:
                    Actor.data[index + 2] = -1;
                    break;
                case 11:
                    {
                        int render;
                        if ((render = entry.findRenderComponent(79)) != -1) {
                            int spriteSlot = getSpriteSlot(render);
                            boolean flipped = entry.flipped;
                            // Flipped entries use animation mode 2 and others use mode 0. The same
                            // choice is made in case 79.
                            setAnimation(spriteSlot, getAnimationId(index), !flipped ? 0 : 2, getAnimationLoop(index) == 1);
                            break;
                        }
                        int tile;
                        if ((tile = entry.findRenderComponent(80)) != -1) {
                            int tileSprite = getTileSprite(tile);
                            boolean flipped = entry.flipped;
                            setAnimation(tileSprite, getAnimationId(index), !flipped ? 0 : 2, getAnimationLoop(index) == 1);
                        }
                        break;
                    }
                case 12:
                    {
                        int render;
                        if ((render = entry.findRenderComponent(79)) != -1) {
                            setAnimation(getSpriteSlot(render), getIdleAnimation(index), 0, true);
                        }
                        break;
                    }
                case 14:
                    Actor.data[index + 4] = 0;
                    Actor.data[index + 5] = -1;
                    break;
                case 19:
                    // Check if there's a time spent cell.
                    if (entry.findComponent(16) == -1) {
                        entry.removeComponent(19);
                    }
                    break;
                case 20:
                    {
                        if (entry.findComponent(16) == -1) {
                            entry.removeComponent(20);
                        }
                        int stat;
                        if ((stat = entry.findComponent(17)) != -1) {
                            int base = getBase(index);
                            // The base is reduced by the stat factor out of 1024. For example,
                            // base 1000 with factor 256 gives 750.
                            int value = base - (base * getFactor(stat) >> 10);
                            Actor.data[index + 1] = value;
                        }
                        break;
                    }
                case 21:
                    {
                        int initial = getInitialValue(index);
                        Actor.data[index + 1] = -initial;
                        if (entry.findComponent(16) == -1) {
                            entry.removeComponent(21);
                        }
                        break;
                    }
                case 22:
                    {
                        int bar = entry.findRenderComponent(78);
                        int clock = entry.findComponent(16);
                        // Without a bar, the component removes itself. The bar's render component
                        // is removed too when there is also no clock.
                        if (bar == -1) {
                            entry.removeComponent(22);
                            if (clock == -1) {
                                entry.removeRenderComponent(78);
                            }
                        }
                        if (bar != -1 && clock != -1) {
                            // Default bar: 26 by 6 pixels with 2 pixels of padding. An offset of
                            // -13 centres it on the entity.
                            Actor.data[bar + 3] = 26;
                            Actor.data[bar + 4] = 6;
                            Actor.data[bar + 5] = 2;
                            Actor.data[bar + 6] = 2;

                            // Default color (black)
                            int black = rgb(0, 0, 0);
                            Actor.data[bar + 8] = black;
                            int collision;
                            if ((collision = entry.findComponent(23)) != -1) {
                                int height = getHeight(collision);
                                int top = snapY(height) * pixelScale >> 10;
                                // The bar sits above the collision top with 7 pixels of gap plus
                                // its 6-pixel height. Without a collision box it sits at -17.
                                int barY = -top - 7 - 6;
                                Actor.data[bar + 1] = -13;
                                Actor.data[bar + 2] = barY;
                                break;
                            }
                            Actor.data[bar + 1] = -13;
                            Actor.data[bar + 2] = -17;
                        }
                        break;
                    }
                case 23:
                    {
                        int w2 = getWidth(index);
                        int h3 = getHeight(index);
                        if (w2 < 0) {
                            Actor.data[index + 1] = 65535 + w2;
                        }
                        if (h3 < 0) {
                            Actor.data[index + 1] = 65535 + h3;
                        }
                        break;
                    }
                case 24:
                    {
                        int icon;
                        if ((icon = entry.findRenderComponent(77)) != -1) {
                            setAnimation(getIconSprite(icon), getIconAnimation(index), 0, getIconLoop(index) == 1);
                        }
                        break;
                    }
                case 31:
                    // A missing target id becomes -1, which means no target.
                    if (getTargetId(index) == -32767) {
                        Actor.data[index + 3] = -1;
                    }

                    // Reset turn count
                    Actor.data[index + 2] = 0;
                    break;
                case 32:
                    Actor.data[index + 4] = 0;
                    Actor.data[index + 5] = -1;
                    break;
                case 33:
                    Actor.data[index + 3] = 1;
                    Actor.data[index + 4] = -1;
                    Actor.data[index + 5] = -1;
                    break;
                case 34:
                    Actor.data[index + 3] = 1;
                    break;
                case 36:
                    {
                        int back;
                        if ((back = entry.findRenderComponent(75)) != -1) {
                            int backSprite;
                            int mY = getSprite(backSprite = getBackSprite(back)).animation;
                            int mode = getFaceMode(index);
                            int cameraY = 10;
                            // Face modes 10, 20 and 30 return to animation 10 only from 14, 12 or
                            // 16 respectively. Modes 11, 21 and 31 force those animations. Mode 12
                            // leaves 13, mode 13 forces 13, and any other mode uses 10.
                            if (mode == 10) {
                                if (mY == 14) {
                                    cameraY = 10;
                                } else {
                                    cameraY = mY;
                                }
                            }
                            if (mode == 20) {
                                if (mY == 12) {
                                    cameraY = 10;
                                } else {
                                    cameraY = mY;
                                }
                            }
                            if (mode == 30) {
                                if (mY == 16) {
                                    cameraY = 10;
                                } else {
                                    cameraY = mY;
                                }
                            }
                            if (mode == 11) {
                                cameraY = 14;
                            }
                            if (mode == 21) {
                                cameraY = 12;
                            }
                            if (mode == 31) {
                                cameraY = 16;
                            }
                            if (mode == 12) {
                                if (mY != 13) {
                                    cameraY = mY;
                                } else {
                                    cameraY = 10;
                                }
                            }
                            if (mode == 13) {
                                cameraY = 13;
                            }
                            setAnimation(backSprite, cameraY, 0, getFaceLoop(index) == 1);
                        }
                        break;
                    }
                case 37:
                    Actor.data[index + 3] = 0;
                    break;
                case 38:
                    Actor.data[index + 3] = 0;
                    break;
                case 42:
                    {
                        int w = getScreenWidth();
                        int h3 = getScreenHeight();
                        int textX = getTextX(index);
                        int textY = getTextY(index);
                        // Positions are written for a 240 by 320 layout and scaled to the screen.
                        // For example, textX 120 on a 480-wide screen gives 240.
                        int playerW = textX * w / 240;
                        int h2 = textY * h3 / 320;
                        Actor.data[index + 3] = playerW;
                        Actor.data[index + 4] = h2;
                        int newW = getTextWidthPercent(index);
                        int newH = getTextHeightPercent(index);
                        int width = getScreenWidth() * newW / 100;
                        int height = getScreenHeight() * newH / 100;
                        // The text is reloaded only when a different text id is already loaded.
                        if (currentFont != getTextId(index)) {
                            loadText(getTextId(index), width, height);
                        }
                        // An input component is added only while columnLimit is below the glyph
                        // count of fontGlyphs[1]. It starts with state -1, which the update in
                        // case 42 turns into 0 with event 540.
                        boolean full = columnLimit >= fontGlyphs[1].length;
                        int input;
                        if (!full && (input = entry.addComponent(43)) != -1) {
                            Actor.data[input + 3] = -1;
                            Actor.data[input + 1] = 0;
                            Actor.data[input + 2] = 0;
                            Actor.data[input] = 0;
                            sendEvent(entry.id, 540);
                        }
                        int text;
                        if ((text = entry.findRenderComponent(74)) != -1) {
                            Actor.data[text + 9] = 0;
                        }
                        break;
                    }
                case 43:
                    initInput(entry, index);
                    break;
                case 45:
                    Actor.data[index + 3] = 0;
                    break;
                case 47:
                    Actor.data[index + 3] = 0;
                    break;
                case 48:
                    {
                        int target;
                        Actor targetActor;
                        int render;
                        int targetSprite;
                        if ((target = entry.findComponent(31)) != -1
                                && (render = (targetActor = Actor.get(getTargetId(target))).findRenderComponent(79)) != -1
                                && getHotspotCount(targetSprite = getSpriteSlot(render)) > 0) {
                            int hotspotX = getHotspotX(targetSprite);
                            int hotspotY = getHotspotY(targetSprite);

                            // TRANSFORM TO THE COORDINATE SYSTEM OF THE TARGET
                            int aimX = toWorld(hotspotX) + targetActor.x;
                            int aimY = toWorld(hotspotY) + targetActor.y;
                            int px4 = entry.x;
                            int py4 = entry.y;
                            Actor bullet;
                            register(bullet = Actor.create(getBulletType(index), px4, py4));
                            int motion = bullet.addComponent(4);
                            int dx = aimX - px4;
                            int dy = aimY - py4;
                            int dist = length(dx, dy);
                            int bulletSpeed = getBulletSpeed(index);
                            // Velocity points at the aim point with size bulletSpeed. For example,
                            // dx 3000, dy 4000 with dist 5000 and speed 200 gives 120, 160.
                            int speedX = dx * bulletSpeed / dist;
                            int speedY = dy * bulletSpeed / dist;
                            Actor.data[motion] = 0;
                            Actor.data[motion + 1] = speedX;
                            Actor.data[motion + 2] = speedY;
                            Actor.data[motion + 3] = 0;
                        }
                        break;
                    }
                case 52:
                    if (busy) {
                        int s51 = entry.findRenderComponent(74);
                        Actor.data[s51 + 1] = getLabelId(index);
                        int w = entry.x;
                        int h = entry.y;
                        int screenX = (w * pixelScale >> 10) - getCameraX();
                        int screenY = (h * pixelScale >> 10) - getCameraY();
                        int playerW = 100;
                        int h2 = 15;
                        int collision;
                        if ((collision = entry.findComponent(23)) != -1) {
                            playerW = getWidth(collision) * pixelScale >> 10;
                            h2 = getHeight(collision) * pixelScale >> 10;
                        }
                        Actor.data[s51 + 5] = playerW;
                        Actor.data[s51 + 6] = h2;
                        Actor.data[s51 + 7] = screenX;
                        Actor.data[s51 + 8] = screenY;
                        Actor.data[s51 + 2] = 0;
                        Actor.data[s51 + 3] = 1;
                        Actor.data[s51 + 4] = 2;
                    }
                    break;
                case 54:
                    Actor.data[index + 3] = -1;
                    break;
                case 57:
                    {
                        int route = getRoute(index);
                        if (isPathReady()) {
                            int path = startPath(route);
                            Actor.data[index + 3] = path;
                        }
                        break;
                    }
                case 58:
                    if (isFollowReady()) {
                        int follow = startFollow(getFollowTarget(index));
                        Actor.data[index + 3] = follow;
                    }
                    break;
                case 60:
                    Actor.data[index + 1] = getCheckpoint();
                    Actor.data[index + 2] = getPlayerId();
                    break;
                case 64:
                    Actor.data[index + 3] = 0;
                    break;
                case 66:
                    {
                        int label = entry.findComponent(52);
                        int value = 0;
                        if (label != -1) {
                            value = getLabelId(label);
                        }
                        int text;
                        if ((text = entry.findComponent(42)) != -1) {
                            value = getTextId(text);
                        }
                        int rangeStart = getRangeStart(index);
                        boolean first = false;
                        // A range start of 0 or unset is taken from the current value and stored.
                        // On that first pass next jumps to the range end.
                        if (rangeStart == -32767 || rangeStart == 0) {
                            rangeStart = value;
                            Actor.data[index + 2] = value;
                            first = true;
                        }
                        int next = value + getStep(index);
                        if (label != -1) {
                            int range = attackSpeed;
                            // For labels, next wraps within rangeStart to rangeStart +
                            // attackSpeed. For example, start 5, range 3 and next 9 wraps to 5.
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
                        int ry = Math.abs(next - rangeStart);
                        if (label != -1) {
                            Actor.data[label + 1] = next;
                        }
                        if (text != -1) {
                            Actor.data[text + 5] = next;
                        }
                        int event;
                        // The event is 507 plus the distance from the range start, capped at 517.
                        if ((event = 507 + ry) > 517) {
                            event = 517;
                        }
                        sendEvent(entry.id, event);
                        break;
                    }
                case 67:
                    Actor.data[index + 1] = 0;
                    break;
                case 71:
                    if (isSpriteDisabled()) {
                        entry.removeRenderComponent(79);
                    }
                    break;
                case 72:
                    Actor.data[index + 1] = -1;
                    break;
                case 75:
                    {
                        int s42;
                        // A slot of 0 or -32767 means no sprite yet, so one is allocated and
                        // stored. Release writes -32767 back, so the next init allocates again.
                        if ((s42 = getBackSprite(index)) == 0 || s42 == -32767) {
                            s42 = allocateSprite();
                            Actor.data[index + 2] = s42;
                        }
                        initSprite(s42, getBackTemplate(index), 0);
                        setAnimation(s42, 0, 0, false);
                        break;
                    }
                case 76:
                    {
                        int s52;
                        // This check also treats negative slots as unallocated.
                        if ((s52 = getMeterSprite(index)) <= 0 || s52 == -32767) {
                            s52 = allocateSprite();
                            Actor.data[index + 2] = s52;
                        }
                        initSprite(s52, getMeterTemplate(index), 0);
                        break;
                    }
                case 77:
                    {
                        int s192;
                        if ((s192 = getIconSprite(index)) == 0 || s192 == -32767) {
                            s192 = allocateSprite();
                            Actor.data[index + 2] = s192;
                        }
                        initSprite(s192, getIconTemplate(index), 0);
                        setAnimation(s192, 0, 0, false);
                        break;
                    }
                case 79:
                    {
                        int ft;
                        if ((ft = getSpriteSlot(index)) == 0 || ft == -32767) {
                            ft = allocateSprite();
                            Actor.data[index + 3] = ft;
                        }
                        initSprite(ft, getSpriteTemplate(index), getSpriteVariant(index));
                        int animation;
                        if ((animation = entry.findComponent(11)) != -1) {
                            boolean flipped = entry.flipped;
                            setAnimation(ft, getAnimationId(animation), !flipped ? 0 : 2, getAnimationLoop(animation) == 1);
                        }
                        break;
                    }
                case 80:
                    {
                        int tileSprite;
                        if ((tileSprite = getTileSprite(index)) == 0 || tileSprite == -32767) {
                            tileSprite = allocateSprite();
                            Actor.data[index + 7] = tileSprite;
                        }
                        initSprite(tileSprite, getTileTemplate(index), getTileVariant(index));
                        break;
                    }
                default:
                    break;
            }

            // ENSURE OPERATION CONTENT IS CLEAN
            byte totalArgs = argCounts[op];
            for (int arg = argCount; arg < totalArgs; arg++) {
                if (Actor.data[arg + index] == -32767) {
                    Actor.data[arg + index] = 0;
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
                            stopScript(findScriptSlot(linked));
                        }
                        break;
                    }
                case 42:
                    entry.removeComponent(43);
                    break;
                case 57:
                    // While exiting, the path is not cleared on release.
                    if (!exiting) {
                        clearPath();
                    }
                    break;
                case 75:
                    freeSprite(getBackSprite(index));
                    Actor.data[index + 2] = -32767;
                    break;
                case 76:
                    freeSprite(getMeterSprite(index));
                    Actor.data[index + 2] = -32767;
                    break;
                case 77:
                    freeSprite(getIconSprite(index));
                    Actor.data[index + 2] = -32767;
                    break;
                case 79:
                    freeSprite(getSpriteSlot(index));
                    Actor.data[index + 3] = -32767;
                    break;
                case 80:
                    freeSprite(getTileSprite(index));
                    Actor.data[index + 7] = -32767;
                    break;
                default:
                    break;
            }

            // Fill the content with invalid values
            byte totalArgs = argCounts[op];
            for (int arg = 1; arg < totalArgs; arg++) {
                Actor.data[arg + index] = -32767;
            }
            return;
        }
        switch (op) {
            case 85:
                {
                    short depth = ((short[]) args)[argStart];
                    int script;
                    if ((script = findScriptSlot(entry.id)) != -1) {
                        resetScript(script);
                        clearScriptStack(script);
                        // Jump clears the stack first. Call in case 86 keeps it.
                        jumpScript(script, depth);
                        // Each script jump or call pushes a return to label 142 afterwards. Script
                        // event numbers are also offset by 142 when sent.
                        pushScript(script, getScriptPos(script), getLabel(142));
                    }
                    return;
                }
            case 86:
                {
                    short depth = ((short[]) args)[argStart];
                    int script;
                    if ((script = findScriptSlot(entry.id)) != -1) {
                        resetScript(script);
                        callScript(script, depth);
                        pushScript(script, getScriptPos(script), getLabel(142));
                    }
                    return;
                }
            case 87:
                {
                    short depth = ((short[]) args)[argStart];
                    int script;
                    if ((script = findScriptSlot(entry.id)) != -1) {
                        resetScript(script);
                        clearScriptStack(script);
                        // Return pops one frame. An empty stack (-1) stops the script instead, and
                        // a zero argument skips pushing label 142 again.
                        if (popScript(script) == -1) {
                            stopScript(script);
                            break;
                        }
                        if (depth != 0) {
                            pushScript(script, getScriptPos(script), getLabel(142));
                        }
                    }
                    return;
                }
            case 88:
                {
                    int usPt = argStart;
                    short event = ((short[]) args)[usPt];
                    usPt++;
                    short group = ((short[]) args)[usPt];
                    usPt++;
                    short rangeX = ((short[]) args)[usPt];
                    usPt++;
                    short rangeY = ((short[]) args)[usPt];
                    int first = firstInGroup(group);
                    int last = groupEnd();
                    int x = entry.x;
                    int y = entry.y;
                    for (int node = first; node != last; node = nextInGroup(group, node)) {
                        int otherId;
                        Actor other;
                        if ((otherId = getNodeEntity(node)) != entry.id && (other = Actor.get(otherId)).findComponent(28) == -1) {
                            int npX = other.x;
                            int npY = other.y;
                            // The range test uses strict inequality on each axis in world units.
                            // The sender and actors with component 28 are skipped.
                            if (Math.abs(x - npX) < rangeX && Math.abs(y - npY) < rangeY) {
                                sendNodeEvent(node, event + 142);
                            }
                        }
                    }
                    return;
                }
            case 89:
                {
                    int usPt = argStart;
                    short event = ((short[]) args)[usPt];
                    usPt++;
                    short group;
                    int first = firstInGroup(group = ((short[]) args)[usPt]);
                    int last = groupEnd();
                    int node = first;
                    while (node != last) {
                        while (true) {
                            // If handling the event replaced the actor at this node, the new
                            // occupant is checked and sent the event too. The walk moves on only
                            // when the node's actor is unchanged or -1.
                            int before = getNodeEntity(node);
                            if (isInGroup(getNodeGroup(node), group)) {
                                sendNodeEvent(node, event + 142);
                            }
                            int after = getNodeEntity(node);
                            if (before == after || after == -1) {
                                node = nextInGroup(group, node);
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
                    int usPt = argStart;
                    short chance = ((short[]) args)[usPt];
                    usPt++;
                    short first = ((short[]) args)[usPt];
                    usPt++;
                    short second = ((short[]) args)[usPt];
                    int script;
                    resetScript(script = findScriptSlot(entry.id));
                    clearScriptStack(script);
                    // The chance is on a 1024 scale, compared with random(0, 1024).
                    if (chance > random(0, 1024)) {
                        jumpScript(script, first);
                    } else {
                        jumpScript(script, second);
                    }
                    pushScript(script, getScriptPos(script), getLabel(142));
                    return;
                }
            case 92:
                entry.removeComponent(((short[]) args)[argStart]);
                return;
            case 93:
                entry.removeRenderComponent(((short[]) args)[argStart]);
                return;
            case 94:
                entry.enable();
                return;
            case 95:
                entry.disable();
                return;
            case 96:
                {
                    short event = ((short[]) args)[argStart];
                    sendEvent(entry.id, event + 142);
                    return;
                }
            case 97:
                {
                    int usPt = argStart;
                    short moveA = ((short[]) args)[usPt];
                    usPt++;
                    short moveB = ((short[]) args)[usPt];
                    usPt++;
                    short moveC = ((short[]) args)[usPt];
                    usPt++;
                    short moveD = ((short[]) args)[usPt];
                    if (entry.findComponent(64) != -1) {
                        sendMove(moveA, moveB, moveC, moveD);
                        break;
                    }
                    onAllCleared();
                    return;
                }
            case 98:
                {
                    int usPt = argStart;
                    short variable = ((short[]) args)[usPt];
                    usPt++;
                    short value = ((short[]) args)[usPt];
                    setVariable(entry.id, variable, value);
                    return;
                }
            case 99:
                entry.suspendComponent(((short[]) args)[argStart]);
                return;
            case 100:
                entry.enableComponent(((short[]) args)[argStart]);
                return;
            case 101:
                entry.resetComponent(((short[]) args)[argStart]);
                return;
            case 102:
                entry.restartComponent(((short[]) args)[argStart]);
                return;
            case 103:
                currentMusic = ((short[]) args)[argStart];
                return;
            case 104:
                // An argument of -1 faces left (flipped); any other value faces right.
                entry.flipped = ((short[]) args)[argStart] == -1;
                return;
            case 105:
                {
                    int usPt = argStart;
                    short layer = ((short[]) args)[usPt];
                    usPt++;
                    short value = ((short[]) args)[usPt];
                    usPt++;
                    short scale = ((short[]) args)[usPt];
                    // cameraReady is set even when the layer index is out of range and nothing
                    // else is written.
                    cameraReady = true;
                    if (layer < layerCount) {
                        intData[layer] = value;
                        layerScaleY[layer] = scale;
                    }
                    return;
                }
            case 106:
                {
                    int usPt = argStart;
                    short group = ((short[]) args)[usPt];
                    usPt++;
                    short quick = ((short[]) args)[usPt];
                    usPt++;
                    short follow = ((short[]) args)[usPt];
                    usPt++;
                    short focus = ((short[]) args)[usPt];
                    int targetId;
                    int followId = targetId = getNodeEntity(firstInGroup(group));
                    int camera;
                    if (group == entry.group && (camera = entry.findComponent(60)) != -1) {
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
                        Actor target;
                        int targetCamera;
                        if ((targetCamera = (target = Actor.get(targetId)).findComponent(60)) != -1) {
                            Actor.data[targetCamera + 2] = getPlayerId();
                            Actor.data[targetCamera + 1] = getCheckpoint();
                        }
                        if (follow == 1) {
                            cameraX2 = followId;
                        }
                        if (focus == 1) {
                            mapTop = targetId;
                            int x = target.x;
                            int y = target.y;
                            // Quick mode sets cameraMode to 1 only for this centreCamera call and
                            // then always sets it to 0, not to its earlier value.
                            if (quick == 1) {
                                cameraMode = 1;
                            }
                            centerCamera(x * pixelScale >> 10, y * pixelScale >> 10, 0);
                            if (quick == 1) {
                                cameraMode = 0;
                            }
                        }
                    }
                    return;
                }
            case 107:
                {
                    int usPt = argStart;
                    short type = ((short[]) args)[usPt];
                    usPt++;
                    short cellX = ((short[]) args)[usPt];
                    usPt++;
                    short cellY = ((short[]) args)[usPt];
                    usPt++;
                    short facing = ((short[]) args)[usPt];
                    usPt++;
                    short snap = ((short[]) args)[usPt];
                    // Cell coordinates become world units by shifting left 10, the same scale as
                    // actor positions.
                    int posX = cellX << 10;
                    int posY = cellY << 10;
                    if (snap == 1) {
                        posX = snapX(posX);
                        posY = snapY(posY);
                    }
                    Actor spawned;
                    (spawned = Actor.create(type, posX, posY)).flipped = facing == -1;

                    // INCLUDE IT IN ENTITY QUEUE
                    register(spawned);
                    // After registering, the spawn is dropped onto ground found within one unit
                    // below it.
                    if (findGround(posX, posY, 1024, 1024, posX, posY + 1024)) {
                        spawned.y = getGroundY();
                    }
                    return;
                }
            case 108:
                applyArgs(entry, argStart, (short[]) args);
                return;
            case 109:
                {
                    short script = ((short[]) args)[argStart];
                    startScript(entry.id, script);
                    return;
                }
            case 110:
                resumeScript(findScriptSlot(entry.id));
                return;
            case 111:
                restartLevel();
                return;
            case 112:
                {
                    int usPt = argStart;
                    short cellX = ((short[]) args)[usPt];
                    usPt++;
                    short cellY = ((short[]) args)[usPt];
                    int posX = cellX << 10;
                    int posY = cellY << 10;
                    // Teleports without snapping or a ground check.
                    entry.x = posX;
                    entry.y = posY;
                    return;
                }
            case 113:
                {
                    short state = ((short[]) args)[argStart];
                    setScriptState(findScriptSlot(entry.id), state);
                    return;
                }
            case 114:
                {
                    int level;
                    // The level after wrapWidth is unlocked before it is loaded.
                    unlockLevel((level = wrapWidth) + 1);
                    loadLevel(level + 1);
                    return;
                }
            case 115:
                {
                    int usPt = argStart;
                    short group = ((short[]) args)[usPt];
                    usPt++;
                    short logic = ((short[]) args)[usPt];
                    usPt++;
                    short draw = ((short[]) args)[usPt];
                    int entityCount = Actor.count();
                    for (int i = 0; i < entityCount; i++) {
                        Actor actor;
                        short actorGroup;
                        // Actors with group -1 are never hidden or shown by group commands. logic
                        // and draw each take effect only when they are exactly 1.
                        if ((actorGroup = (actor = Actor.get(i)).group) != -1 && isInGroup(actorGroup, group)) {
                            if (logic == 1) {
                                actor.logicEnabled = false;
                            }
                            if (draw == 1) {
                                actor.visible = false;
                            }
                        }
                    }
                    return;
                }
            case 116:
                {
                    int usPt = argStart;
                    short group = ((short[]) args)[usPt];
                    usPt++;
                    short logic = ((short[]) args)[usPt];
                    usPt++;
                    short draw = ((short[]) args)[usPt];
                    int entityCount = Actor.count();
                    for (int i = 0; i < entityCount; i++) {
                        Actor actor;
                        short actorGroup;
                        if ((actorGroup = (actor = Actor.get(i)).group) != -1 && isInGroup(actorGroup, group)) {
                            if (logic == 1) {
                                actor.logicEnabled = true;
                            }
                            if (draw == 1) {
                                actor.visible = true;
                            }
                        }
                    }
                    return;
                }
            case 117:
                loadArgs(entry, argStart, (short[]) args);
                return;
            case 118:
                {
                    int usPt = argStart;
                    short first = ((short[]) args)[usPt];
                    usPt++;
                    short second = ((short[]) args)[usPt];
                    int destination;
                    if ((destination = entry.findComponent(54)) != -1) {
                        int center;
                        if ((center = getCenter(destination)) != -1) {
                            sendEvent(center, 420);
                        }
                        reassignCenter(destination, first == 1, second == 1);
                        int newCenter;
                        if ((newCenter = getCenter(destination)) != -1) {
                            sendEvent(newCenter, 419);
                        }
                    }
                    return;
                }
            case 119:
                {
                    System.out.println("EXECUTE f_loadSelectedLevel - levelToLoad: " + 0);
                    int level;
                    // A negative labelIndex loads level 0.
                    if ((level = labelIndex) < 0) {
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
                    int usPt = argStart;
                    short first = ((short[]) args)[usPt];
                    usPt++;
                    short second = ((short[]) args)[usPt];
                    usPt++;
                    short third = ((short[]) args)[usPt];
                    usPt++;
                    playEffect(first, second, third, ((short[]) args)[usPt]);
                    return;
                }
            case 124:
                {
                    int usPt = argStart;
                    short first = ((short[]) args)[usPt];
                    usPt++;
                    setEffect(first, ((short[]) args)[usPt]);
                    return;
                }
            case 125:
                {
                    int usPt = argStart;
                    short first = ((short[]) args)[usPt];
                    usPt++;
                    short second = ((short[]) args)[usPt];
                    usPt++;
                    short third = ((short[]) args)[usPt];
                    usPt++;
                    playEffect(first, second, third, ((short[]) args)[usPt]);
                    return;
                }
            case 126:
                {
                    int usPt = argStart;
                    short first = ((short[]) args)[usPt];
                    usPt++;
                    setEffect(first, ((short[]) args)[usPt]);
                    return;
                }
            case 127:
                // music and sound flags change only when the device allows it; otherwise the
                // command does nothing.
                if (canPlayMusic()) {
                    musicOn = true;
                    return;
                }
                break;
            case 128:
                stopMusic();
                musicOn = false;
                return;
            case 129:
                if (canPlaySound()) {
                    setSound(true);
                    return;
                }
                break;
            case 130:
                setSound(false);
                return;
            case 131:
                stopMusic();
                // All path components are stripped from every node's actor after the music stops.
                for (int node = 0; node < getNodeCount(); node++) {
                    Actor actor;
                    if ((actor = Actor.get(getNodeEntity(node))).findComponent(57) != -1) {
                        actor.removeComponent(57);
                    }
                }
                return;
            case 132:
                return;
            case 133:
                endLevel();
                return;
            case 134:
                {
                    short group = ((short[]) args)[argStart];
                    int entityCount = Actor.count();
                    for (int i = 0; i < entityCount; i++) {
                        Actor actor;
                        short actorGroup;
                        if ((actorGroup = (actor = Actor.get(i)).group) != -1 && isInGroup(actorGroup, group)) {
                            actor.frozen = true;
                        }
                    }
                    return;
                }
            case 135:
                {
                    short group = ((short[]) args)[argStart];
                    int entityCount = Actor.count();
                    for (int i = 0; i < entityCount; i++) {
                        Actor actor;
                        short actorGroup;
                        if ((actorGroup = (actor = Actor.get(i)).group) != -1 && isInGroup(actorGroup, group)) {
                            actor.frozen = false;
                        }
                    }
                    return;
                }
            case 136:
                {
                    int usPt = argStart;
                    short okEvent = ((short[]) args)[usPt];
                    usPt++;
                    // Both softkey events get the usual 142 script event offset.
                    setSoftkeyEvents(okEvent + 142, ((short[]) args)[usPt] + 142);
                    return;
                }
            case 137:
                setBackEvent(((short[]) args)[argStart] + 142);
                return;
            case 138:
                {
                    int destination;
                    int center;
                    if ((destination = entry.findComponent(54)) != -1 && (center = getCenter(destination)) != -1) {
                        sendEvent(center, 421);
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
}
