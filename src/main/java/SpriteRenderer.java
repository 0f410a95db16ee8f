/*
 * Draws one animated sprite built from layered tiles, and uses the same walk to hit-test a point
 * or to find a rectangle by attribute kind. Chainable setters choose an archetype and variant, an
 * animation, a transform and a position. drawLayer reads the current frame from animationState.
 * For each link of that frame and each piece of its part, it resolves a tile id, which the variant
 * may remap, and builds the tile's box from packed offsets and GameScreen.cellSize. It then
 * applies the transform and either paints the tile, tests it against hitBox or records it in
 * GameScreen's attr fields. Results go to static fields shared by all instances.
 */
import javax.microedition.lcdui.Graphics;

public final class SpriteRenderer {
    public int archetypeId;
    public int variantId;
    /**
     * Mask 2 mirrors x, mask 1 mirrors y and mask 4 swaps the axes after mirroring; the value is
     * also mixed with each tile's own flags when painting.
     */
    public int transformBits;
    public int animationId;
    public int positionX;
    public int positionY;
    /**
     * When set, hit tests and attribute lookups only consider fill tiles whose color is -1.
     */
    public boolean filterVisible;
    /**
     * animationState[0][8] is read as the current step of the animation.
     */
    public int[][] animationState;
    public static Graphics targetGraphics;
    /**
     * Entries 0 to 2 give the x, y and radius for mode 1, which writes the tile id of a match into
     * entry 3.
     */
    public static int[] hitBox;
    public static short[][] scratchVerts;
    public static short[][] tempVerts;
    /**
     * Each guarded method compares one of these with its entry in Checksums.values. On a
     * mismatch it returns at once with null, false or nothing.
     */
    public static int guardNumber14 = 22013;
    public static int guardNumber15 = 37446;
    public static int guardNumber16 = 53160;
    public static int guardNumber17 = 42897;

    public SpriteRenderer() {
        // These static arrays are replaced each time an instance is created and are shared by all
        // instances.
        scratchVerts = new short[1][3];
        tempVerts = new short[2][3];
        hitBox = new int[4];
        animationId = -1;
        animationState = GameScreen.newAnimTable();
    }

    /**
     * An index of -1 only stores the id, which makes drawing and applyAnimation do nothing; any
     * other index restarts the step table from the archetype's durations for that animation.
     */
    public final SpriteRenderer setAnimation(int index, int transform, boolean wrap) {
        if (guardNumber16 != Checksums.values[16]) {
            return null;
        }
        animationId = index;
        transformBits = transform;
        if (index != -1) {
            GameScreen.initTable(animationState, GameScreen.archetypeStepDurations[archetypeId][animationId], 1, 1, wrap);
        }
        return this;
    }

    public final void paint(Graphics graphics) {
        if (guardNumber17 != Checksums.values[17]) {
            return;
        }
        targetGraphics = graphics;
        drawLayer(0);
        targetGraphics = null;
    }

    public final boolean findAttributeRect() {
        if (guardNumber17 != Checksums.values[17]) {
            return false;
        }
        // Cleared first because drawLayer only sets it on a match; on success the rectangle is in
        // GameScreen.attrX, attrY, attrWidth and attrHeight.
        GameScreen.hitFound = false;
        drawLayer(3);
        return GameScreen.hitFound;
    }

    private static boolean isEmptyTile(int tileId) {
        if (guardNumber14 != Checksums.values[14]) {
            return false;
        }
        // Ids from 3312 up index fillColorTable with an offset, so tile 3315 reads fillColorTable[3]. A
        // color of -1 is never filled.
        if (tileId >= 3312 && GameScreen.fillColorTable[tileId - 3312] == -1) {
            return true;
        }
        return false;
    }

    public final void applyAnimation(int step) {
        if (guardNumber15 != Checksums.values[15]) {
            return;
        }
        if (animationId != -1) {
            GameScreen.moveBy(animationState, step);
        }
    }

    public final SpriteRenderer setArchetype(int archetype, int variant) {
        if (guardNumber17 != Checksums.values[17]) {
            return null;
        }
        this.archetypeId = archetype;
        this.variantId = variant;
        return this;
    }

    public final SpriteRenderer clearFrame() {
        if (guardNumber14 != Checksums.values[14]) {
            return null;
        }
        setAnimation(-1, 0, false);
        return this;
    }

    public final SpriteRenderer seekFrame(int index) {
        if (guardNumber17 != Checksums.values[17]) {
            return null;
        }
        GameScreen.advance(animationState, index);
        return this;
    }

    public final SpriteRenderer restartAnimation() {
        if (guardNumber17 != Checksums.values[17]) {
            return null;
        }
        // Moves the animation to the position held in animationState[0][3].
        GameScreen.setPosition(animationState, animationState[0][3]);
        return this;
    }

    public final boolean isAnimationDone() {
        if (guardNumber15 != Checksums.values[15]) {
            return false;
        }
        return GameScreen.isAtEnd(animationState);
    }

    public final SpriteRenderer moveTo(int x, int y) {
        if (guardNumber16 != Checksums.values[16]) {
            return null;
        }
        this.positionX = x;
        this.positionY = y;
        return this;
    }

    // mode 0 draws, mode 1 hit-tests against hitBox, mode 3 looks up the attribute rectangle.
    private void drawLayer(int mode) {
        if (guardNumber16 != Checksums.values[16]) {
            return;
        }
        if (animationId >= 0) {
            // Links and pieces are walked from the last down to index 0. When painting, index 0
            // therefore ends up on top, and in modes 1 and 3 the match with the lowest link and
            // piece index is the one that remains.
            short frameId = GameScreen.archetypeStepFrames[this.archetypeId][animationId][animationState[0][8]];
            for (int link = GameScreen.archetypeLinkCounts[this.archetypeId][frameId] - 1; link >= 0; link--) {
                short part = GameScreen.archetypeLinkParts[this.archetypeId][frameId][link];
                // Offsets pack a signed x in the high 16 bits and a signed y in the low 16;
                // 0x0003FFFE gives x 3 and y -2.
                short linkX = (short) (GameScreen.archetypeLinkOffsets[this.archetypeId][frameId][link] >> 16);
                short linkY = (short) (GameScreen.archetypeLinkOffsets[this.archetypeId][frameId][link] & 0xffff);
                for (int piece = GameScreen.archetypePieceCounts[this.archetypeId][part] - 1; piece >= 0; piece--) {
                    short spriteId = GameScreen.archetypePieceTiles[this.archetypeId][part][piece];
                    byte source;
                    short[][] verts;
                    // With source -1 the sprite id is used as is. Otherwise it is looked up in
                    // tileRemapKeys[source], which must be sorted, and replaced from tileRemapValues when
                    // found.
                    if ((source = GameScreen.archetypeRecordBytes[this.archetypeId][this.variantId]) == -1) {
                        setTriple(scratchVerts[0], spriteId, (short) 0, (short) 0);
                        verts = scratchVerts;
                    } else {
                        int index;
                        if ((index = binarySearch(GameScreen.tileRemapKeys[source], spriteId)) == -1) {
                            setTriple(scratchVerts[0], spriteId, (short) 0, (short) 0);
                            verts = scratchVerts;
                        } else {
                            short mapped = GameScreen.tileRemapValues[source][index];
                            setTriple(scratchVerts[0], mapped, (short) 0, (short) 0);
                            verts = scratchVerts;
                        }
                    }
                    // verts is scratchVerts in every branch, a single triple whose offsets are
                    // zero.
                    for (int v = 0; v < verts.length; v++) {
                        short tileId = verts[v][0];
                        int packedOffset = GameScreen.archetypePieceOffsets[this.archetypeId][part][piece];
                        int x = linkX + (short) (packedOffset >> 16) + verts[v][1];
                        int y = linkY + (short) (packedOffset & 0xffff) + verts[v][2];
                        int size;
                        // cellSize packs the width in the high 16 bits and the height in the low
                        // 16.
                        int width = (size = GameScreen.cellSize(tileId)) >>> 16;
                        int height = size & 0xffff;
                        // Mirroring negates the far edge so the width is kept: x 5 with width 10
                        // becomes -15, so the tile covers -15 to -5.
                        if ((transformBits & 2) != 0) {
                            x = -(x + width);
                        }
                        if ((transformBits & 1) != 0) {
                            y = -(y + height);
                        }
                        // The swap comes after mirroring and exchanges width and height as well.
                        if ((transformBits & 4) != 0) {
                            int tmp = x;
                            x = y;
                            y = tmp;
                            int tmpSize = width;
                            width = height;
                            height = tmpSize;
                        }
                        int drawX = x + positionX;
                        int drawY = y + positionY;
                        if (mode == 0) {
                            // Ids below 3312 are images; from 3312 up they are solid fills colored
                            // from fillColorTable.
                            if (tileId < 3312) {
                                byte flags = GameScreen.tileFlags[tileId];
                                int mixed = GameScreen.mixBits(transformBits, flags);
                                GameScreen.getSprite(tileId).paintAt(targetGraphics, drawX, drawY, mixed);
                            } else {
                                int color;
                                if ((color = GameScreen.fillColorTable[tileId - 3312]) != -1) {
                                    targetGraphics.setColor(color);
                                    targetGraphics.fillRect(drawX, drawY, width, height);
                                }
                            }
                        } else if (mode == 1) {
                            if (!filterVisible || isEmptyTile(tileId)) {
                                int radius = hitBox[2];
                                int hitX = hitBox[0];
                                int hitY = hitBox[1];
                                // Overlap of the square with half-side radius around the hit point
                                // against the tile box.
                                if (hitX + radius >= drawX && hitX - radius < drawX + width && hitY + radius >= drawY && hitY - radius < drawY + height) {
                                    hitBox[3] = tileId;
                                }
                            }
                        } else if (mode == 3 && (!filterVisible || isEmptyTile(tileId)) && GameScreen.attrCurrent == (tileId < 3312 ? GameScreen.tileAttrKinds[tileId] : GameScreen.fillAttrKinds[tileId - 3312])) {
                            // Reported relative to the renderer origin, with positionX and positionY
                            // removed again.
                            GameScreen.attrX = drawX - positionX;
                            GameScreen.attrY = drawY - positionY;
                            GameScreen.attrWidth = width;
                            GameScreen.attrHeight = height;
                            GameScreen.hitFound = true;
                        }
                    }
                }
            }
        }
    }

    private static void setTriple(short[] triple, short first, short second, short third) {
        if (guardNumber16 != Checksums.values[16]) {
            return;
        }
        triple[0] = first;
        triple[1] = second;
        triple[2] = third;
    }

    /**
     * low + high >> 1 is the midpoint because + binds tighter than >>. Returns the index of key or
     * -1; for example, 7 in {2, 5, 7, 9} is found at index 2 on the second probe.
     */
    private static int binarySearch(short[] arr, int key) {
        if (guardNumber15 != Checksums.values[15]) {
            return 0;
        }
        int high = arr.length - 1;
        int low = 0;
        while (low <= high) {
            int mid = low + high >> 1;
            short value;
            if ((value = arr[mid]) == key) {
                return mid;
            }
            if (key < value) {
                high = mid - 1;
                continue;
            }
            if (key > value) {
                low = mid + 1;
            }
        }
        return -1;
    }
}
