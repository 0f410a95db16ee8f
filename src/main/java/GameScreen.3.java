import java.io.DataInputStream;
import java.io.IOException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen {
    public static Thread[] threads;
    public static Object[] objects;
    public static boolean running;
    public static boolean paused;
    public static boolean initialized;
    public static Display display;
    public static int screenWidth;
    public static int screenHeight;
    public static boolean repaintPending;
    public static Image buffer;
    private static long startTime;
    private static long lastFrameTime;
    public static int frameCount;
    public static Thread mainThread;
    public static String message;
    public static int stateId;
    public static int subState;
    public static int timer;
    public static int cursor;
    public static int selection;
    public static boolean soundOn;
    public static boolean vibrationOn;
    public static boolean inMenu;
    public static boolean gameOver;
    public static boolean levelLoaded;
    public static boolean keyLocked;
    public static int keyCode;
    // 16 shorts per group: [0] type, [1] actor, [2] stack depth, [3..15] state stack
    public static short[] groupTable;
    // first entries: group indices in draw order; from index 45: draw layer of each group
    public static byte[] drawOrder;
    public static int groupCount;
    // 16 rows, 4 columns of 16 entries each
    public static short[] mappings;
    public static int aliasCount;
    // 8 rows, 2 columns of 8 entries each: event, alias
    public static short[] eventAliases;
    public static int mappingCount;
    public static short[] typeParents;
    public static short[] typeData;
    public static short[] stateHandlerStart;
    public static short[] handlerEvents;
    public static short[] handlerActionStart;
    public static short[] actionTargets;
    public static short[] actionOps;
    public static short[] actionParams;
    public static int activeGroup;
    public static short[] slotRanges;
    public static int slotCount;
    public static byte[] settings;
    public static short[] variables;
    public static byte[] variableStates;
    public static int heldKeys;
    public static int pressedKeys;
    public static int releasedKeys;
    public static boolean loading;
    public static int layerLimit;
    public static int checkValue0 = 313;
    public static int checkValue1 = 18264;
    public static int checkValue2 = 38813;
    public static int checkValue3 = 12626;
    public static int checkValue4 = 39025;
    public static int checkValue5 = 35802;
    public static int checkValue6 = 27814;
    public static int checkValue7 = 5459;

    public static void dispatchEvent(int group, int event) {
        if (checkValue6 != Checksums.values[6]) {
            return;
        }
        if (group == -1) {
            return;
        }
        int resolved = resolveEventAlias(event);
        int savedDepth = getStackDepth(group);
        // While the walk runs, the depth field holds the stack level being tried, so handlers see
        // which level caught the event. The saved depth is restored afterwards, whatever was
        // handled.
        groupTable[(group << 4) + 2] = 0;
        int slot = (group << 4) + 3;
        for (int level = 0; level < 13; level++) {
            groupTable[(group << 4) + 2] = (short) level;
            short state;
            if ((state = groupTable[slot]) == -1 || dispatchToStateChain(group, state, resolved)) {
                break;
            }
            slot++;
        }
        groupTable[(group << 4) + 2] = (short) savedDepth;
    }

    private static boolean dispatchToStateChain(int group, int state, int event) {
        if (checkValue1 != Checksums.values[1]) {
            return false;
        }
        // The walk climbs from the given state through its parents. It stops at the first state
        // that handles the event, or at a root, which is its own parent.
        while (true) {
            int parent = getParentState(group, state);
            boolean handled;
            if ((handled = runStateHandler(group, state, event)) || parent == state) {
                return handled;
            }
            state = parent;
        }
    }

    private static boolean runStateHandler(int group, int state, int event) {
        if (checkValue7 != Checksums.values[7]) {
            return false;
        }
        Actor actor = Actor.get(getGroupActor(group));
        // Handler event codes are stored relative to 142, so event 150 matches a stored 8. Callers
        // pass absolute event numbers.
        event -= 142;
        int handler = stateHandlerStart[state];
        int stateCount = getStateCount();
        int handlerCount = getHandlerCount();
        int handlerEnd;
        // A state's handlers run from its start index up to the next state's start index. The last
        // state runs to the end of the handler table, so stateHandlerStart must be ascending.
        if (state == stateCount - 1) {
            handlerEnd = handlerCount;
        } else {
            handlerEnd = stateHandlerStart[state + 1];
        }
        for (; handler < handlerEnd; handler++) {
            // Only the first handler that matches the event runs. It counts as handled even if it
            // has no actions, which stops the search in parent states.
            if (handlerEvents[handler] == event) {
                int action = handlerActionStart[handler];
                int actionCount = getActionCount();
                int actionEnd;
                if (handler == handlerCount - 1) {
                    actionEnd = actionCount;
                } else {
                    actionEnd = handlerActionStart[handler + 1];
                }
                for (; action < actionEnd; action++) {
                    short target = actionTargets[action];
                    short op = actionOps[action];
                    int kind;
                    // Targets of kind 3 (142 and above) match no branch and are skipped without
                    // effect.
                    if ((kind = getVariableKind(target)) == 0) {
                        applyAction(1, actor, target, actor.getVariable(target), 0, op, actionParams);
                    } else if (kind == 1) {
                        applyAction(1, actor, target, actor.getSwitchValue(target), 0, op, actionParams);
                    } else if (kind == 2) {
                        applyAction(-1, actor, target, 0, 0, op, actionParams);
                    }
                }
                return true;
            }
        }
        return false;
    }

    private static void dispatchEventToActor(int actor, int event) {
        if (checkValue0 != Checksums.values[0]) {
            return;
        }
        dispatchEvent(findGroupByActor(actor), event);
    }

    public static int findGroupByActor(int actor) {
        if (checkValue1 != Checksums.values[1]) {
            return 0;
        }
        // Actor -1 never matches a group. The first group holding the actor wins.
        if (actor == -1) {
            return -1;
        }
        for (int group = 0; group < groupCount; group++) {
            if (getGroupActor(group) == actor) {
                return group;
            }
        }
        return -1;
    }

    private static int getGroupActor(int group) {
        if (checkValue5 != Checksums.values[5]) {
            return 0;
        }
        return groupTable[(group << 4) + 1];
    }

    private static int getGroupType(int group) {
        if (checkValue1 != Checksums.values[1]) {
            return 0;
        }
        return groupTable[(group << 4) + 0];
    }

    private static int findGroupByType(int type) {
        if (checkValue3 != Checksums.values[3]) {
            return 0;
        }
        // Returns the first group whose type is this type or derives from it.
        if (type == -1) {
            return -1;
        }
        for (int group = 0; group < groupCount; group++) {
            if (isTypeOf(getGroupType(group), type)) {
                return group;
            }
        }
        return -1;
    }

    private static int noGroup() {
        if (checkValue0 != Checksums.values[0]) {
            return 0;
        }
        return -1;
    }

    private static int findNextGroupByType(int type, int group) {
        if (checkValue2 != Checksums.values[2]) {
            return 0;
        }
        // The search starts after the given group, so passing -1 searches from group 0.
        while (group < groupCount - 1) {
            group++;
            if (isTypeOf(getGroupType(group), type)) {
                return group;
            }
        }
        return -1;
    }

    private static void updateActors(int delta) {
        if (checkValue7 != Checksums.values[7]) {
            return;
        }
        // Every flag is cleared before any actor updates, so an update can set the flag on another
        // actor without it being wiped by that actor's own reset.
        for (int index = 0; index < Actor.count; index++) {
            Actor.get(index).flagged = false;
        }
        for (int index = 0; index < Actor.count; index++) {
            Actor.get(index).update(delta);
        }
        int highestLayer = 0;
        for (int group = 0; group < groupCount; group++) {
            // The layer table starts at index 45, so groups must number at most 45 or the order
            // list overlaps it.
            int layerIndex = 45 + group;
            int actor = getGroupActor(group);
            int attribute = -1;
            int layer = 100;
            if (actor != -1) {
                attribute = Actor.get(actor).getAttribute(37);
            }
            if (attribute != -1) {
                layer = getDrawLayer(attribute);
            }
            if (highestLayer < layer) {
                highestLayer = layer;
            }
            // Layers are stored as bytes, so only values from -128 to 127 survive. Groups without
            // an actor, or whose attribute 37 is -1, get the default layer 100.
            drawOrder[layerIndex] = (byte) layer;
        }
        // sort groups by layer, highest first
        int position = 0;
        byte nextLayer;
        // This selection sort emits groups one distinct layer value at a time, highest first. A
        // layer of -100 or lower is never emitted, so it gets no drawing position.
        for (; highestLayer > -100; highestLayer = nextLayer) {
            nextLayer = -100;
            for (int group = 0; group < groupCount; group++) {
                byte layer;
                if ((layer = drawOrder[45 + group]) == highestLayer) {
                    drawOrder[position] = (byte) group;
                    position++;
                }
                if (layer < highestLayer && nextLayer < layer) {
                    nextLayer = layer;
                }
            }
        }
        // After the actors update, a variable in state 3 is zeroed. Every state of the 73
        // variables resets to 0 for the next frame.
        for (int index = 0; index < 73; index++) {
            if (variableStates[index] == 3) {
                variables[index] = 0;
            }
            variableStates[index] = 0;
        }
    }

    private static void drawLayers(Graphics graphics, int minLayer, int maxLayer) {
        if (checkValue1 != Checksums.values[1]) {
            return;
        }
        // Groups draw in the sorted order. Both layer bounds are inclusive, and groups without an
        // actor are skipped.
        for (int position = 0; position < groupCount; position++) {
            byte group = drawOrder[position];
            byte layer;
            int actor;
            if ((layer = drawOrder[45 + group]) >= minLayer && layer <= maxLayer && (actor = getGroupActor(group)) != -1) {
                // An exception from one actor's draw is swallowed, so the remaining groups still
                // draw.
                try {
                    Actor.get(actor).draw(graphics);
                } catch (Exception ignored) {}
            }
        }
    }

    private static int getStackDepth(int group) {
        if (checkValue1 != Checksums.values[1]) {
            return 0;
        }
        return groupTable[(group << 4) + 2];
    }

    private static void exitAllStates(int group) {
        if (checkValue2 != Checksums.values[2]) {
            return;
        }
        // Each level first runs its exit handlers and is then popped, so exit handlers always see
        // the state being left at the top.
        for (int depth = getStackDepth(group); depth > 0; depth--) {
            exitState(group);
            popState(group);
        }
        groupTable[(group << 4) + 2] = 0;
    }

    private static void setState(int group, int state) {
        if (checkValue1 != Checksums.values[1]) {
            return;
        }
        int next = state;
        int current;
        // Descend through initial children until a state is its own initial child. Only that leaf
        // is stored.
        do {
            current = next;
        } while ((next = getInitialChild(group, current)) != current);
        // This replaces the top of the stack and leaves the entries below unchanged.
        groupTable[(group << 4) + 3] = (short) next;
    }

    private static void exitState(int group) {
        if (checkValue1 != Checksums.values[1]) {
            return;
        }
        int state = getCurrentState(group);
        int exitEvent = resolveEventAlias(143);
        // Unlike dispatch, the exit event runs on the current state and on every ancestor, leaf
        // first, whether handled or not.
        while (true) {
            runStateHandler(group, state, exitEvent);
            int parent;
            if ((parent = getParentState(group, state)) == state) {
                return;
            }
            state = parent;
        }
    }

    private static int getCurrentState(int group) {
        if (checkValue2 != Checksums.values[2]) {
            return 0;
        }
        return groupTable[(group << 4) + 3];
    }

    private static void pushState(int group, int state) {
        if (checkValue5 != Checksums.values[5]) {
            return;
        }
        int next = state;
        int current;
        do {
            current = next;
        } while ((next = getInitialChild(group, current)) != current);
        int top = (group << 4) + 3;
        // Entries shift one slot deeper before the new top is written. With all 13 slots in use,
        // the deepest entry is dropped.
        for (int slot = top + 13 - 1; slot > top; slot--) {
            groupTable[slot] = groupTable[slot - 1];
        }
        groupTable[top] = (short) next;
    }

    private static int popState(int group) {
        if (checkValue0 != Checksums.values[0]) {
            return 0;
        }
        int top = (group << 4) + 3;
        // A top of -1 means the stack is empty.
        if (groupTable[top] == -1) {
            return -1;
        }
        short popped = groupTable[top];
        for (int slot = top; slot < top + 13 - 1; slot++) {
            groupTable[slot] = groupTable[slot + 1];
            if (groupTable[slot] == -1) {
                if (slot != top) {
                    return popped;
                }
                return -1;
            }
        }
        // The stack was full, so the vacated deepest slot is marked empty.
        groupTable[top + 13 - 1] = -1;
        return popped;
    }

    private static void putMapping(int owner, int key, int from, int to) {
        if (checkValue1 != Checksums.values[1]) {
            return;
        }
        short[] table = mappings;
        int count = mappingCount;
        // Keys are stored one higher than the caller's value.
        key++;
        for (int row = 0; row < count; row++) {
            // An existing row with the same owner, key and source value is updated in place rather
            // than duplicated.
            if (table[row] == owner && table[row + 16] == key && table[row + 32] == from) {
                table[row + 48] = (short) to;
                return;
            }
        }
        // Rows are appended at mappingCount. Each column holds 16 entries, so the table has room
        // for 16 rows.
        table[count] = (short) owner;
        table[count + 16] = (short) key;
        table[count + 32] = (short) from;
        table[count + 48] = (short) to;
        mappingCount++;
    }

    private static void removeMapping(int owner, int key) {
        if (checkValue0 != Checksums.values[0]) {
            return;
        }
        short[] table = mappings;
        int count = mappingCount;
        key++;
        int found = -1;
        // The first row with this owner and key is removed, whatever its source value.
        for (int row = 0; row < count; row++) {
            if (table[row] == owner && table[row + 16] == key) {
                found = row;
                break;
            }
        }
        if (found == -1) {
            return;
        }
        // Later rows move up one place, so the table stays compact and in insertion order.
        for (int row = found; row < count - 1; row++) {
            table[row] = table[row + 1];
            table[row + 16] = table[row + 1 + 16];
            table[row + 32] = table[row + 1 + 32];
            table[row + 48] = table[row + 1 + 48];
        }
        mappingCount--;
    }

    private static boolean hasMapping(int owner) {
        if (checkValue3 != Checksums.values[3]) {
            return false;
        }
        short[] table = mappings;
        int count = mappingCount;
        for (int row = 0; row < count; row++) {
            if (table[row] == owner) {
                return true;
            }
        }
        return false;
    }

    private static int getMapping(int owner, int key, int from) {
        if (checkValue1 != Checksums.values[1]) {
            return 0;
        }
        short[] table = mappings;
        int count = mappingCount;
        for (int row = 0; row < count; row++) {
            if (table[row] == owner && table[row + 16] == key && table[row + 32] == from) {
                return table[row + 48];
            }
        }
        // With no matching row, the source value maps to itself.
        return from;
    }

    private static void setEventAlias(int event, int alias) {
        if (checkValue1 != Checksums.values[1]) {
            return;
        }
        // An event is never aliased to itself. Such a row would change nothing on lookup.
        if (event == alias) {
            return;
        }
        int count = aliasCount;
        short[] table = eventAliases;
        int current;
        // An event already aliased elsewhere has its row rewritten rather than getting a second
        // row. An unaliased event is appended, up to 8 rows.
        if ((current = resolveEventAlias(event)) != event) {
            if (alias == current) {
                return;
            }
            for (int row = 0; row < count; row++) {
                if (table[row] == event) {
                    table[row + 8] = (short) alias;
                    return;
                }
            }
        }
        table[count] = (short) event;
        table[count + 8] = (short) alias;
        aliasCount++;
    }

    private static void removeEventAlias(int event) {
        if (checkValue3 != Checksums.values[3]) {
            return;
        }
        int count = aliasCount;
        short[] table = eventAliases;
        // An unaliased event has no row to remove.
        if (resolveEventAlias(event) == event) {
            return;
        }
        int found = -1;
        for (int row = 0; row < count; row++) {
            if (table[row] == event) {
                found = row;
                break;
            }
        }
        for (int row = found; row < count - 1; row++) {
            table[row] = table[row + 1];
            table[row + 8] = table[row + 1 + 8];
        }
        aliasCount--;
    }

    private static int resolveEventAlias(int event) {
        if (checkValue1 != Checksums.values[1]) {
            return 0;
        }
        int count = aliasCount;
        short[] table = eventAliases;
        // Lookup is a single step: an alias of an alias is not followed.
        for (int row = 0; row < count; row++) {
            if (table[row] == event) {
                return table[row + 8];
            }
        }
        return event;
    }

    private static int getStateCount() {
        if (checkValue0 != Checksums.values[0]) {
            return 0;
        }
        return stateHandlerStart.length;
    }

    private static int getHandlerCount() {
        if (checkValue0 != Checksums.values[0]) {
            return 0;
        }
        return handlerEvents.length;
    }

    private static int getActionCount() {
        if (checkValue0 != Checksums.values[0]) {
            return 0;
        }
        return actionTargets.length;
    }

    private static int getTypeData(int type) {
        if (checkValue4 != Checksums.values[4]) {
            return 0;
        }
        return typeData[type];
    }

    private static void loadStateData(DataInputStream stream) {
        if (checkValue1 != Checksums.values[1]) {
            return;
        }
        loading = true;
        try {
            // The header gives five counts. The tables that follow must appear in the same order,
            // with type and handler and action entries as interleaved pairs.
            short typeTotal = stream.readShort();
            short stateTotal = stream.readShort();
            short handlerTotal = stream.readShort();
            short actionTotal = stream.readShort();
            short paramTotal = stream.readShort();
            typeParents = new short[typeTotal];
            typeData = new short[typeTotal];
            for (int index = 0; index < typeTotal; index++) {
                typeParents[index] = stream.readShort();
                typeData[index] = stream.readShort();
            }
            stateHandlerStart = new short[stateTotal];
            for (int index = 0; index < stateTotal; index++) {
                stateHandlerStart[index] = stream.readShort();
            }
            handlerEvents = new short[handlerTotal];
            handlerActionStart = new short[handlerTotal];
            for (int index = 0; index < handlerTotal; index++) {
                handlerEvents[index] = stream.readShort();
                handlerActionStart[index] = stream.readShort();
            }
            actionTargets = new short[actionTotal];
            actionOps = new short[actionTotal];
            for (int index = 0; index < actionTotal; index++) {
                actionTargets[index] = stream.readShort();
                actionOps[index] = stream.readShort();
            }
            actionParams = new short[paramTotal];
            for (int index = 0; index < paramTotal; index++) {
                actionParams[index] = stream.readShort();
            }
        } catch (IOException ex) {
            System.out.println("AG_Data.load() : IO Exception");
        }
        loading = false;
    }

    private static boolean isTypeOf(int type, int base) {
        if (checkValue1 != Checksums.values[1]) {
            return false;
        }
        if (type == base) {
            return true;
        }
        short parent;
        // Walks parent links until base is reached or a root (-1) ends the chain.
        for (; (parent = typeParents[type]) != base; type = parent) {
            if (parent == -1) {
                return false;
            }
        }
        return true;
    }

    private static int getParentType(int type) {
        if (checkValue5 != Checksums.values[5]) {
            return 0;
        }
        // -1 means no type and is returned unchanged.
        if (type != -1) {
            type = typeParents[type];
        }
        return type;
    }

    private static void postInputEvents(int actor) {
        if (checkValue6 != Checksums.values[6]) {
            return;
        }
        boolean flipped = Actor.get(actor).flipped;
        if (pressedKeys != 0 || releasedKeys != 0) {
            int bit = 16;
            int offset = 0;
            // Bits 4 through 24 map to offsets 0..20. Bit 0x40 is offset 2, so pressing it posts
            // 197 and releasing it posts 220.
            while (bit <= 16777216) {
                if ((pressedKeys & bit) != 0) {
                    Actor.postEvent(actor, 195 + offset);
                }
                if ((releasedKeys & bit) != 0) {
                    Actor.postEvent(actor, 218 + offset);
                }
                bit <<= 1;
                offset++;
            }
            // Bits 0x10040 and 0x4020 post the opposite event pair, 193 and 194 (216 and 217 on
            // release), and flipped swaps which one each bit posts.
            if ((pressedKeys & 0x10040) != 0) {
                if (flipped) {
                    Actor.postEvent(actor, 194);
                } else {
                    Actor.postEvent(actor, 193);
                }
            }
            if ((releasedKeys & 0x10040) != 0) {
                if (flipped) {
                    Actor.postEvent(actor, 217);
                } else {
                    Actor.postEvent(actor, 216);
                }
            }
            if ((pressedKeys & 0x4020) != 0) {
                if (!flipped) {
                    Actor.postEvent(actor, 194);
                } else {
                    Actor.postEvent(actor, 193);
                }
            }
            if ((releasedKeys & 0x4020) != 0) {
                if (!flipped) {
                    Actor.postEvent(actor, 217);
                } else {
                    Actor.postEvent(actor, 216);
                }
            }
        }
        // Pressed and released bits are cleared even when no event was posted, so each key edge is
        // reported once.
        pressedKeys = 0;
        releasedKeys = 0;
    }

    private static void postHeldInputEvents(int actor) {
        if (checkValue4 != Checksums.values[4]) {
            return;
        }
        boolean flipped = Actor.get(actor).flipped;
        // Held keys are not cleared here, so these events repeat on every call while a key stays
        // down.
        if (heldKeys != 0) {
            int bit = 16;
            int offset = 0;
            while (bit <= 16777216) {
                if ((heldKeys & bit) != 0) {
                    Actor.postEvent(actor, 195 + offset);
                }
                bit <<= 1;
                offset++;
            }
            if ((heldKeys & 0x10040) != 0) {
                if (flipped) {
                    Actor.postEvent(actor, 194);
                } else {
                    Actor.postEvent(actor, 193);
                }
            }
            if ((heldKeys & 0x4020) != 0) {
                if (!flipped) {
                    Actor.postEvent(actor, 194);
                } else {
                    Actor.postEvent(actor, 193);
                }
            }
            if ((heldKeys & 0x200000) != 0) {
                int target;
                // Bit 0x200000 sends event 428 to the focused actor, or to this actor when none
                // has focus.
                if ((target = getFocusedActor()) == -1) {
                    target = actor;
                }
                Actor.postEvent(target, 428);
            }
        }
    }

    private static int getSetting(int index) {
        if (checkValue1 != Checksums.values[1]) {
            return 0;
        }
        // Settings start after 73 + 12 = 85 leading bytes, so setting 0 is settings[85].
        return settings[index + 73 + 12];
    }

    // 0: variable, 1: switch, 2: plain action, 3: other
    private static int getVariableKind(int target) {
        if (checkValue7 != Checksums.values[7]) {
            return 0;
        }
        // Ranges: 0..72 kind 0, 73..84 kind 1, 85..141 kind 2, 142 and up kind 3.
        if (target < 73) {
            return 0;
        }
        if (target < 85) {
            return 1;
        }
        if (target < 142) {
            return 2;
        }
        return 3;
    }

    public static final int findFreeSlot(int range) {
        if (checkValue7 != Checksums.values[7]) {
            return 0;
        }
        short start = slotRanges[range];
        short end = slotRanges[range + 1];
        // Slots of a range run from slotRanges[range] up to, but not including, slotRanges[range +
        // 1]. -32767 marks a free slot. The result is -1 when the range is full.
        for (int slot = start; slot < end; slot++) {
            if (Actor.slots[slot] == -32767) {
                return slot;
            }
        }
        return -1;
    }
}
