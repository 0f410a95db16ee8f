/*
 * Keeps a fixed pool of cells, each with a position, a type id and flags, plus a sorted set of
 * byte keys paired with short values. All cells share the 500-entry keys and values arrays. Each
 * cell owns the slice keys[rangeStart..rangeEnd), the slices follow one another in slot order, and
 * -1 marks the free entries after the last slice. Inserting or removing a key shifts the entries
 * above it and moves the range of every later cell by the same amount, while indexTable records
 * each value as unused (-32767), present (0) or flagged (1). allocate must run first;
 * updateComponents then hands a cell's keys below 73 to GameScreen.handleComponent, and render
 * hands over its keys of 73 and above.
 */
import javax.microedition.lcdui.Graphics;

public final class SpriteCell {
    /**
     * Base size from which the five fields below are derived; it is 32 until setCellSize changes
     * it.
     */
    public static int cellSize;
    public static int halfCellSize;
    public static int cellUnit;
    public static int doubleCellSize;
    public static int quadCellSize;
    public static int octCellSize;
    public static int cellCount;
    /**
     * Stored as bytes with -1 reserved for free entries, so a key must fit a byte and must not be
     * -1.
     */
    public static byte[] keys;
    /**
     * values[i] belongs to keys[i] and moves with it on every shift; it is also used as a position
     * in indexTable.
     */
    public static short[] values;
    public static int[] indexTable;
    /**
     * One past the highest slot claimed since resetAll; release does not lower it.
     */
    public static int highWater;
    public static SpriteCell[] nodes;
    public int posX;
    public int posY;
    public boolean logicEnabled;
    public boolean drawingEnabled;
    public boolean frozen;
    public boolean flipped;
    public boolean updatedThisFrame;
    public short typeId;
    /**
     * Bounds of this cell's slice, changed both by its own inserts and removals and by those of
     * cells in lower slots.
     */
    public short rangeStart;
    public short rangeEnd;
    /**
     * Position of this cell in nodes once claimed, -1 before that; inserts and removals adjust the
     * ranges of the cells from slotIndex + 1 upward.
     */
    public short slotIndex;
    /**
     * Each guarded method compares one of these with its entry in Checksums.values. On a
     * mismatch it returns at once with null, 0, false or nothing, and changes no state.
     */
    public static int guardNumber8 = 35930;
    public static int guardNumber9 = 41496;
    public static int guardNumber10 = 55060;
    public static int guardNumber12 = 3403;

    /**
     * The key arena holds 500 entries whatever the count; resetAll then puts every array and node
     * into its empty state.
     */
    public static void allocate(int count) {
        if (guardNumber8 != Checksums.values[8]) {
            return;
        }
        cellCount = count;
        nodes = new SpriteCell[count];
        keys = new byte[500];
        values = new short[500];
        indexTable = new int[GameScreen.indexCount];
        resetAll();
    }

    public static void resetAll() {
        if (guardNumber12 != Checksums.values[12]) {
            return;
        }
        // -32767 marks every value position as unused.
        for (int i = 0; i < GameScreen.indexCount; i++) {
            indexTable[i] = -32767;
        }
        for (int i = 0; i < 500; i++) {
            keys[i] = -1;
        }
        // Existing nodes are reused and only missing ones are created, so references to them stay
        // valid; resetFields zeroes every range, leaving all slices empty at position 0.
        for (int i = 0; i < cellCount; i++) {
            if (nodes[i] == null) {
                nodes[i] = new SpriteCell();
            }
            nodes[i].resetFields();
        }
        highWater = 0;
    }

    public static final void setCellSize(int size) {
        if (GameScreen.checkValue5 != Checksums.values[11]) {
            return;
        }
        cellSize = size;
        // With size 32 this gives 16, 32, 64, 128 and 256.
        halfCellSize = cellSize >> 1;
        cellUnit = cellSize;
        doubleCellSize = cellSize << 1;
        quadCellSize = cellSize << 2;
        octCellSize = cellSize << 3;
    }

    public static final int[] getIndexTable() {
        if (guardNumber8 != Checksums.values[8]) {
            return null;
        }
        return indexTable;
    }

    private static void setIndexEntry(int index, int value) {
        if (guardNumber8 != Checksums.values[13]) {
            return;
        }
        indexTable[index] = value;
    }

    public static final int getCount() {
        if (guardNumber12 != Checksums.values[12]) {
            return 0;
        }
        return cellCount;
    }

    public static final SpriteCell getNode(int index) {
        if (GameScreen.checkValue5 != Checksums.values[11]) {
            return null;
        }
        return nodes[index];
    }

    public static final SpriteCell obtain(int slot, int x, int y) {
        if (guardNumber8 != Checksums.values[8]) {
            return null;
        }
        // A node claimed here always starts unflipped, since flip is 0.
        return claimSlot(x, y, 0, slot);
    }

    /**
     * Takes the lowest-indexed node whose typeId is -1 and returns null when every node is taken.
     * A slot of -1 would leave the node still looking free.
     */
    private static SpriteCell claimSlot(int x, int y, int flip, int slot) {
        if (guardNumber10 != Checksums.values[10]) {
            return null;
        }
        for (int i = 0; i < cellCount; i++) {
            SpriteCell node;
            if ((node = nodes[i]).typeId == -1) {
                // rangeStart and rangeEnd are left as they are, so the node keeps its place in the
                // key arena.
                node.posX = x;
                node.posY = y;
                node.typeId = (short) slot;
                node.slotIndex = (short) i;
                node.logicEnabled = true;
                node.drawingEnabled = true;
                if (flip == 0) {
                    node.flipped = false;
                } else {
                    node.flipped = true;
                }
                // Claiming slot 4 while highWater is 2 raises it to 5, while claiming slot 1
                // leaves it unchanged.
                if (highWater <= i) {
                    highWater = i + 1;
                }
                return node;
            }
        }
        return null;
    }

    /**
     * typeId is cleared first, so the type-2 commands fired while the keys are removed already see
     * the node as free.
     */
    public static void release(SpriteCell node) {
        if (guardNumber12 != Checksums.values[12]) {
            return;
        }
        node.typeId = -1;
        // Both calls fire a type-2 command for each removed key; posX, posY, slotIndex and the
        // range bounds are kept.
        node.removeUpdateComponents();
        node.removeDrawComponents();
        node.logicEnabled = false;
        node.drawingEnabled = false;
        node.flipped = false;
        node.updatedThisFrame = false;
        node.frozen = false;
    }

    public SpriteCell() {
        resetFields();
    }

    private final void resetFields() {
        if (guardNumber8 != Checksums.values[8]) {
            return;
        }
        posX = 0;
        posY = 0;
        logicEnabled = false;
        drawingEnabled = false;
        flipped = false;
        updatedThisFrame = false;
        frozen = false;
        typeId = -1;
        rangeStart = 0;
        rangeEnd = 0;
        slotIndex = -1;
    }

    public final void setId(int id) {
        if (guardNumber9 != Checksums.values[9]) {
            return;
        }
        typeId = (short) id;
    }

    public final int lookupValue(int key) {
        if (guardNumber8 != Checksums.values[13]) {
            return 0;
        }
        return findValue(key);
    }

    /**
     * Also sets the key's indexTable entry to 0, which clears a flag set earlier by setFlag.
     */
    public final int lookupOrInsert(int key) {
        if (guardNumber8 != Checksums.values[8]) {
            return 0;
        }
        return insertKey(key);
    }

    public final void removeKey(int key) {
        if (guardNumber12 != Checksums.values[12]) {
            return;
        }
        deleteKey(key);
    }

    public final void setFlag(int key) {
        if (guardNumber8 != Checksums.values[8]) {
            return;
        }
        setKeyFlag(key);
    }

    public final void clearFlag(int key) {
        if (GameScreen.checkValue5 != Checksums.values[11]) {
            return;
        }
        clearKeyFlag(key);
    }

    public final void removeDrawComponents() {
        if (guardNumber9 != Checksums.values[9]) {
            return;
        }
        removeEntries(true);
    }

    // Keys of this cell are kept sorted in keys[rangeStart..rangeEnd).
    public final int findValue(int key) {
        if (guardNumber9 != Checksums.values[9]) {
            return 0;
        }
        int start = this.rangeStart;
        short end = this.rangeEnd;
        while (true) {
            if (start >= end) {
                break;
            }
            // The scan stops at the first larger key and yields the paired value, or -1 when the
            // key is absent.
            if (keys[start] == key) {
                return values[start];
            }
            if (keys[start] > key) {
                break;
            }
            start++;
        }
        return -1;
    }

    /**
     * Returns the value of the existing key or of a newly inserted one, and sets its indexTable
     * entry to 0 either way. Example: cell A holds 5 and 9 in [0,2), cell B holds 4 in [2,3), and
     * keys[3] is -1. Inserting 7 into A stops at 9 with insertAt 1, finds the free entry at 3,
     * shifts 9 and 4 up one place and writes 7 at 1, so A becomes [0,3) and B becomes [3,4).
     */
    public final int insertKey(int key) {
        if (GameScreen.checkValue5 != Checksums.values[11]) {
            return 0;
        }
        int start = this.rangeStart;
        short end = this.rangeEnd;
        int insertAt;
        while (true) {
            byte k = keys[start];
            // A match only counts inside the slice, because the next cell may hold the same key at
            // start == end.
            if (key == k) {
                if (start < end) {
                    short value;
                    setIndexEntry(value = values[start], 0);
                    return value;
                }
            }
            // A free entry means no later cell holds keys, so the key can be written in place
            // without shifting.
            if (k == -1) {
                insertAt = start;
                break;
            }
            // Insertion point found, either before a larger key or at the end of the slice, where
            // the next cell begins.
            if (key < k || start == end) {
                insertAt = start;
                // Needs a free entry somewhere above insertAt, so the arena must not be full.
                do {
                    start++;
                } while (keys[start] != -1);
                for (int j = start; j > insertAt; j--) {
                    keys[j] = keys[j - 1];
                    values[j] = values[j - 1];
                }
                keys[insertAt] = -1;
                break;
            }
            start++;
        }
        keys[insertAt] = (byte) key;
        // The value comes from GameScreen.findFreeSlot; a result of -1 is only reported on the
        // console and is still stored.
        values[insertAt] = (short) GameScreen.findFreeSlot(key);
        if (values[insertAt] == -1) {
            System.out.println("Error");
        }
        // When start is at or past the old end, the slice grows by one and every later slot's
        // range moves up one, so those ranges still cover their shifted keys.
        if (start >= end) {
            this.rangeEnd++;
            for (int cellIndex = slotIndex + 1; cellIndex < cellCount; cellIndex++) {
                SpriteCell node = getNode(cellIndex);
                node.rangeEnd++;
                node.rangeStart++;
            }
        }
        short value;
        setIndexEntry(value = values[insertAt], 0);
        return value;
    }

    public final void deleteKey(int key) {
        if (guardNumber9 != Checksums.values[9]) {
            return;
        }
        int start = this.rangeStart;
        short end = this.rangeEnd;
        int found = -1;
        while (true) {
            if (start >= end) {
                break;
            }
            if (keys[start] == key) {
                found = start;
                break;
            }
            if (keys[start] > key) {
                break;
            }
            start++;
        }
        if (found == -1) {
            return;
        }
        // Saved before the shift overwrites them, for the indexTable update and the type-2 command
        // at the end.
        byte removedKey = keys[found];
        short removedValue = values[found];
        // Copies each entry down one place until a free key has been copied, which keeps the used
        // entries contiguous.
        while (true) {
            if (found >= 499) {
                break;
            }
            byte next = keys[found + 1];
            if (keys[found] == -1) {
                break;
            }
            keys[found] = next;
            values[found] = values[found + 1];
            found++;
        }
        // Entry 499 has no successor to copy from, so it is cleared explicitly in case the shift
        // reached the top.
        keys[499] = -1;
        this.rangeEnd--;
        for (int cellIndex = slotIndex + 1; cellIndex < cellCount; cellIndex++) {
            SpriteCell node = getNode(cellIndex);
            node.rangeEnd--;
            node.rangeStart--;
        }
        // The ranges are already adjusted when the command fires, so the handler sees a consistent
        // arena.
        setIndexEntry(removedValue, -32767);
        GameScreen.handleComponent(2, this, removedKey, removedValue, 0, 0, null);
    }

    public final void setKeyFlag(int key) {
        if (guardNumber8 != Checksums.values[8]) {
            return;
        }
        int index;
        // findValue returns the paired value, and that value is the indexTable position that gets
        // flagged.
        if ((index = findValue(key)) != -1) {
            setIndexEntry(index, 1);
        }
    }

    public final void clearKeyFlag(int key) {
        if (guardNumber12 != Checksums.values[12]) {
            return;
        }
        int index;
        if ((index = findValue(key)) != -1) {
            setIndexEntry(index, 0);
        }
    }

    public final void removeUpdateComponents() {
        if (guardNumber10 != Checksums.values[10]) {
            return;
        }
        removeEntries(false);
    }

    // Removes the keys >= 73 (drawKeys == true) or < 73 (drawKeys == false) from this cell.
    private final void removeEntries(boolean drawKeys) {
        if (guardNumber8 != Checksums.values[13]) {
            return;
        }
        int start = this.rangeStart;
        short end = this.rangeEnd;
        int removeAt = start;
        int count = 0;
        while (true) {
            if (start >= end) {
                break;
            }
            byte k = keys[start];
            // True for keys outside the group being removed. Update keys come first in the sorted
            // slice, so when they are removed, the first key of 73 or more ends the scan, while
            // draw keys are counted to the end.
            if ((!drawKeys || k < 73) && (drawKeys || k >= 73)) {
                if (k >= 73) {
                    break;
                }
            } else {
                count++;
            }
            start++;
        }
        // Draw keys are the last count entries of the slice and update keys the first.
        if (drawKeys) {
            removeAt = end - count;
        }
        if (count == 0) {
            return;
        }
        // Removed entries are parked at the top of the arena from 499 downward, so compaction
        // cannot overwrite them. Example: a slice 10, 80, 90 with drawKeys gives count 2, puts 80
        // at 499 and 90 at 498, and leaves dest at 498.
        int dest = 499;
        for (int j = 0; j < count; j++) {
            values[dest] = values[removeAt + j];
            keys[dest] = keys[removeAt + j];
            dest--;
        }
        dest++;
        // Moves every later entry down by count. The loop stops at the first free target, and by
        // then the entries copied from past the used end were -1, so the vacated tail is cleared
        // too.
        for (int j = removeAt + count; j < dest; j++) {
            byte k = keys[j];
            if (keys[removeAt] == -1) {
                break;
            }
            keys[removeAt] = k;
            values[removeAt] = values[j];
            removeAt++;
        }
        // The ranges are adjusted before any command fires, as in deleteKey.
        this.rangeEnd -= count;
        for (int cellIndex = slotIndex + 1; cellIndex < cellCount; cellIndex++) {
            SpriteCell node = getNode(cellIndex);
            node.rangeEnd -= count;
            node.rangeStart -= count;
        }
        // Commands go out from dest upward, so removed keys are reported in descending order (90
        // before 80 in the example), and each parked entry is cleared after its command.
        for (int j = 0; j < count; j++) {
            short value;
            setIndexEntry(value = values[dest + j], -32767);
            GameScreen.handleComponent(2, this, keys[dest + j], value, 0, 0, null);
            keys[dest + j] = -1;
        }
    }

    public final void updateComponents(int delta) {
        if (guardNumber10 != Checksums.values[10]) {
            return;
        }
        runComponents(delta, null, false);
    }

    public final void render(Graphics graphics) {
        if (GameScreen.checkValue5 != Checksums.values[11]) {
            return;
        }
        runComponents(0, graphics, true);
    }

    /**
     * Does nothing when GameScreen.findGroupByActor finds no group for the actor.
     */
    public static final void sendEvent(int actor, int event) {
        if (guardNumber9 != Checksums.values[9]) {
            return;
        }
        int group;
        if ((group = GameScreen.findGroupByActor(actor)) != -1) {
            GameScreen.dispatchEvent(group, event);
        }
    }

    /**
     * Walks this cell's slice from its end back to rangeStart. With drawing set it needs active and
     * sends command 3 for keys 73 and above. Otherwise it needs visible and sends command 0 for
     * keys below 73, with delta passed through.
     */
    private void runComponents(int delta, Graphics graphics, boolean drawing) {
        if (guardNumber9 != Checksums.values[9]) {
            return;
        }
        // A frozen cell is skipped by both update and render.
        if (frozen) {
            return;
        }
        // Render requires drawingEnabled and update requires logicEnabled.
        if (drawing ? drawingEnabled : logicEnabled) {
            short rStart = this.rangeStart;
            int depth = 1;
            int pos = this.rangeEnd - 1;
            if (drawing) {
                // The bounds are reread from the fields after each command, so if a handler adds
                // or removes keys of this cell, the walk counts depth back from the new rangeEnd
                // and stops at the new rangeStart.
                for (; pos >= rStart; rStart = this.rangeStart, pos = this.rangeEnd - depth) {
                    byte k;
                    // A free key inside the slice ends the walk at once.
                    if ((k = keys[pos]) == -1) {
                        return;
                    }
                    if (k >= 73) {
                        GameScreen.handleComponent(3, this, k, values[pos], 0, 0, graphics);
                    }
                    depth++;
                }
                return;
            }
            for (; pos >= rStart; rStart = this.rangeStart, pos = this.rangeEnd - depth) {
                byte k;
                if ((k = keys[pos]) == -1) {
                    return;
                }
                if (k < 73) {
                    GameScreen.handleComponent(0, this, k, values[pos], delta, 0, null);
                }
                depth++;
            }
            // Set only on the update path, and only when the walk was not cut short by a free
            // key.
            updatedThisFrame = true;
        }
    }

    static {
        // Same derivation as setCellSize, applied to the default of 32 without its guard.
        cellSize = 32;
        halfCellSize = cellSize >> 1;
        cellUnit = cellSize;
        doubleCellSize = cellSize << 1;
        quadCellSize = cellSize << 2;
        octCellSize = cellSize << 3;
    }
}
