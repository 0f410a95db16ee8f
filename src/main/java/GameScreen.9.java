import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * All state here is static and shared, so only one aggregate is open at a time. aggrToc,
 * aggrOffsets and aggregateData always describe the aggregate last opened by openAggregate.
 */
public final class GameScreen {
    public static int screenWidth;
    public static String statusText;
    private static long startTime3;
    public static int slotCount;
    public static int cursor;
    public static int cursor2;
    public static int fadeStep;
    public static int coinCount2;
    public static int[] layerScaleY;
    public static int[] frameDelays;
    private static String[] headerLines;
    public static char[] okText;
    public static boolean isDirty;
    public static boolean busy2;
    public static boolean isWon;
    public static int aggregateSize;
    public static int queuedCount;
    public static boolean isSleeping;
    public static int currentAggregateId;
    public static int[] aggrToc;
    public static int[] aggrOffsets;
    public static DataInputStream dataInput;
    public static Hashtable imageCache;
    public static String[] resourceTypes;
    public static int[] bonusScores;
    public static int[] armorTypes;
    public static int arrowY;
    public static byte[] aggregateData;
    public static int baseHeight;
    public static boolean isFirstRun;
    public static boolean isCacheEnabled;
    public static Hashtable cache;
    public static short[] powerTable;
    public static byte[][] fontData2;
    public static short[] spriteYs;
    public static Sprite[] buttons;
    public static byte[] paletteData;
    public static short[] spriteFlags;
    public static byte[] tileFlags;
    public static byte[] byteTable3312B;
    public static int[] intTable33;
    public static short[] cellWidths;
    public static short[] cellHeights;
    public static byte[] byteTable33;
    public static short[] itemCodes;
    public static short[][] frameData;
    public static short[][] cellTable;
    public static boolean[] rowActive;
    public static short[] cellSpans;
    public static byte[][] archetypeFlags;
    public static short[][][] archetypeShorts;
    public static int[][][] archetypeInts;
    public static short[] widthTable;
    public static byte[][] archetypeSecondFlags;
    public static short[][][] archetypeSecondShorts;
    public static int[][][] archetypeSecondInts;
    public static short[] heightTable;
    public static short[][] archetypeThirdFlags;
    public static short[][][] archetypeThirdShorts;
    public static int[][][] archetypeThirdInts;
    public static byte[] archetypeRecordCounts;
    public static boolean[][] cellLinked;
    public static int[][][] cellBlocks;
    public static byte[][] archetypeRecordBytes;
    /**
     * Each method first compares one of these fields with the matching Checksums.values entry. On
     * a mismatch it returns null, false or nothing without doing any work.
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
    * Resource id layout: bits 24-28 give the type, bit 29 (0x20000000) marks an aggregate member,
    * bits 16-23 give the aggregate id and bits 0-14 give the resource id.
    */
   private static final int TYPE_MASK = 0x1F000000;
   private static final int AGID_MASK = 0x00FF0000;
   private static final int RID_MASK  = 0x00007FFF;

    /**
     * A keyset resource holds an unsigned short count followed by that many ints. A TOC id yields
     * a copy of the ids of the aggregate it opens. Any other id yields a one-element array holding
     * that id.
     */
    private static int[] loadKeyset(int id) {
        if (checkValue5 != Checksums.values[5]) {
            return null;
        }
        if ((id & TYPE_MASK) == 83886080) { // load keyset
            try {
                DataInputStream stream;
                int[] keys = new int[(stream = openResourceStream(id)).readUnsignedShort()];
                for (int k = 0; k < keys.length; k++)
                    keys[k] = stream.readInt();
                closeStream();
                return keys;
            } catch (IOException e) {
                e.printStackTrace();
                throw new RuntimeException("ResMgr:  Error:  Cannot loading keyset.  ID: " + debugLabel());
            }
        } else if ((id & TYPE_MASK) == 134217728) { // open TOC as keyset
            openStream(id, true);
            int[] keys = new int[aggrToc.length];
            // This copies the table so that a later openAggregate, which replaces aggrToc, leaves
            // the returned keys unchanged.
            System.arraycopy(aggrToc, 0, keys, 0, aggrToc.length);
            closeStream();
            return keys;
        } else {
            return new int[] { id };
        }
    }

   private static byte[][] readResources(int[] ids) {
      if (checkValue5 != Checksums.values[5]) {
         return null;
      }
      final byte[][] resources = new byte[ids.length][];
      // queuedCount is static, so other code can read how many resources have been loaded so far.
      queuedCount = 0;
      while (queuedCount < ids.length) {
         // The wait is checked before every resource, so setting isSleeping pauses loading between
         // items, never in the middle of one.
         while (isSleeping) // avoid readResource when waiting
            sleep(100L);
         resources[queuedCount] = getResourceBytes(ids[queuedCount]);
         queuedCount++;
      }
      return resources;
   }

   private static void removeCachedImage(int id) {
      if (checkValue3 != Checksums.values[3]) {
         return;
      }
      imageCache.remove(new Integer(id));
   }

   /**
    * When the check passes, this always throws. Any error message that calls it raises this
    * exception in place of its own.
    */
   private static String debugLabel() {
	  if (checkValue2 != Checksums.values[2]) {
         return null;
      }
      throw new RuntimeException("Resmgr:  This method is for DEBUG use only!");
   }

   private static byte[] getResourceFromJar(int id) {
      if (checkValue4 != Checksums.values[4]) {
         return null;
      }
      if (isFirstRun)
         System.out.println("__ResMgr: getResourceFromJar " + id);
      // Only the low 15 bits, written in hex, name the file. For example, id 0x2003001A loads
      // "/1a".
      String path = "/" + Integer.toHexString(id & RID_MASK);
      return getBytesFromFile(path);
   }

   private static byte[] getBytesFromFile(String path) { // return data from file
      if (checkValue5 != Checksums.values[5]) {
         return null;
      }
      try {
         if (isFirstRun)
            System.out.println("__ResMgr: getBytesFromFile " + path);
         ByteArrayOutputStream stream = new ByteArrayOutputStream();
         // This is String.class, and the leading "/" resolves the path from the classpath root.
         InputStream resourceAsStream = path.getClass().getResourceAsStream(path);
         int count = 0;
         int read;
         while ((read = resourceAsStream.read()) != -1) {
            stream.write(read);
         }
         resourceAsStream.close();
         return stream.toByteArray();
      } catch (Exception e) {
         if (isFirstRun) {
            System.out.println("__Exception in get resource from jar: " + e.toString());
            e.printStackTrace();
         }
      }
      return null;
   }

   private static byte[] getResourceFromAggr(int id) {
      if (checkValue7 != Checksums.values[7]) {
         return null;
      }
      if (isFirstRun)
         System.out.println("getResourceFromAggr .............. " + id);
      byte[] bytes = null;
      // Ids of this type are first replaced by the entry that armorTypes holds for their low 15
      // bits.
      if ((id & TYPE_MASK) == 100663296)
         id = armorTypes[id & RID_MASK];
      // This stays -1 when the id carries no aggregate bit, in which case null is returned.
      aggregateSize = -1;
      if ((id & 0x20000000) != 0) {
         int aggr = (id & AGID_MASK) >>> 16;
         int resId = id & RID_MASK;
         // Aggregate id 255 is indirect: the real aggregate comes from the low 15 bits of
         // bonusScores[arrowY].
         if (aggr == 255)
            aggr = bonusScores[arrowY] & 0x7FFF;
         // The aggregate is reread only when it differs from the one already open.
         if (aggr != currentAggregateId) {
            if (isFirstRun)
               System.out.println("getResourceFromAggr: Open stream ************************************** " + aggr);
            openAggregate(aggr, true);
         }
         int idx;
         for (idx = 0; idx < aggrToc.length; idx++)
            if ((aggrToc[idx] & RID_MASK) == resId)
               break;
         if (isFirstRun && idx >= aggrToc.length)
            throw new RuntimeException("__ResMgr:  Error:  Cannot find resource in aggregate specified in its ExtraInfo field.  ID: " + debugLabel() + " realID: "
                  + debugLabel() + " aggrID: " + debugLabel());
         int offset = aggrOffsets[idx];
         // aggrOffsets has count + 1 entries, so idx + 1 is still in range for the last entry. A
         // resource's length is the gap to the next offset.
         int length = aggrOffsets[idx + 1] - offset;
         if (isFirstRun)
            System.out.println("getResourceFromAggr: Resource found: offset: " + offset + " length " + length);
         aggregateSize = length;
         bytes = new byte[length];
         // Offsets index the whole aggregate byte array, header included.
         System.arraycopy(aggregateData, offset, bytes, 0, length);
         if (isFirstRun)
            for (int k = 0; k < bytes.length; k++)
               System.out.println("byte res[" + k + "] = " + bytes[k]);
      }
      return bytes;
   }

   private static void openAggregate(int aggregateId, boolean isAggregate) {
      if (checkValue1 != Checksums.values[1]) {
         return;
      }
      if (isFirstRun)
         System.out.println("openStreamB ................................ " + aggregateId + " isAggregate " + isAggregate);
      try {
         currentAggregateId = aggregateId;
         String path = "/" + Integer.toHexString(aggregateId & RID_MASK);
         if (isFirstRun)
            System.out.println("__ResMgr.openStream() : fname = " + path);
         int pos = 0;
         byte cachedBytes[] = null;
         // The key stays -1 when caching is off, because it is used only when caching is on.
         Integer key = new Integer(-1);
         if (isCacheEnabled) {
            key = new Integer(aggregateId);
            Object item = cache.get(key);
            if (item instanceof byte[])
               cachedBytes = (byte[]) cache.get(key);
         }
         if (isCacheEnabled) {
            if (cachedBytes == null) {
               aggregateData = getBytesFromFile(path);
               byte[] data = aggregateData;
               cache.put(key, data);
            } else {
               System.out.println("Cached Agregate .................");
               aggregateData = cachedBytes;
            }
         } else
            aggregateData = getBytesFromFile(path);
         // header: flags, entry count, optional first id, then the id and offset table
         if (isAggregate) {
            int flags = readShort2(aggregateData, pos);
            pos += 2;
            // Flag bit 15 means ids are consecutive from one stored base id instead of listed per
            // entry. Bit 14 means offsets are 4 bytes instead of 2.
            int hasIds = (flags & 32768) != 0 ? 1 : 0;
            int hasLongOffsets = (flags & 16384) != 0 ? 1 : 0;
            if (isFirstRun)
               System.out.println("__ResMgr.openStream() : flags = " + flags);
            int count = readShort2(aggregateData, pos);
            pos += 2;
            aggrToc = new int[count];
            aggrOffsets = new int[count + 1];
            if (isFirstRun)
               System.out.println("__ResMgr.openStream() : aggCount = " + count);
            // baseHeight is the header size in bytes: 2 for flags, 2 for count, 2 per offset and 4
            // for the final offset, plus extras. With 3 entries, short offsets and listed ids, it
            // is 4 + 6 + 4 + 6 = 20.
            baseHeight = 4 + count * 2 + 4;
            if (hasLongOffsets != 0)
               baseHeight += count * 2;
            int baseId = 0;
            if (hasIds != 0) {
               baseId = readShort2(aggregateData, pos);
               pos += 2;
               baseHeight += 2;
            }
            for (int k = 0; k < count; k++) {
               if (hasIds != 0) {
                  aggrToc[k] = baseId + k;
               } else {
                  aggrToc[k] = readShort2(aggregateData, pos);
                  pos += 2;
                  baseHeight += 2;
               }
               // TOC entries are stored in full id form (aggregate id, member bit, resource id),
               // so loadKeyset can return them as usable ids.
               aggrToc[k] |= (currentAggregateId << 16) | 0x20000000;
               if (hasLongOffsets != 0) {
                  aggrOffsets[k] = readInt2(aggregateData, pos);
                  pos += 4;
               } else {
                  aggrOffsets[k] = readShort2(aggregateData, pos);
                  pos += 2;
               }
               if (isFirstRun)
                  System.out.println("__ResMgr.openStream() : mAggrTOC[" + k + "] = " + aggrToc[k] + ", mAggrOffsets[" + k + "] = " + aggrOffsets[k]);
            }
            // The final end offset is always 4 bytes, even when the per-entry offsets are 2 bytes.
            aggrOffsets[count] = readInt2(aggregateData, pos);
            if (isFirstRun)
               System.out.println("__ResMgr.openStream() : mAggrStreamOffset = " + baseHeight);
         }
      } catch (Exception e) {
         // Outside isFirstRun, a corrupt header is ignored, leaving the TOC partly filled.
         if (isFirstRun) {
            e.printStackTrace();
            throw new RuntimeException("__ResMgr:  Error:  Aggregate TOC seems corrupt.  ID: " + debugLabel());
         }
      }
   }

    // row 0 holds 12 state values, row 1 the segment lengths
    public static int[][] newAggregateTable() {
        if (checkValue7 != Checksums.values[7]) {
            return null;
        }
        int[][] table;
        (table = new int[2][])[0] = new int[12];
        return table;
    }

    public static int[][] initTable(int[][] table, int[] sizes, int start,
            int steps, boolean wrap) {
        if (checkValue4 != Checksums.values[4]) {
            return null;
        }
        int[] state = table[0];
        table[1] = sizes;
        state[7] = sizes.length;
        state[11] = 0;
        for (int k = 0; k < state[7]; k++)
            state[11] += sizes[k];
        // state[2] is cleared here and only saved and restored by advance.
        state[1] = wrap ? 1 : 0;
        state[0] = start;
        state[2] = 0;
        setPosition(table, steps);
        return table;
    }

    /**
     * steps acts as the direction: 1 starts at position 0 in the first segment, anything else
     * starts at the total length in the last segment.
     */
    public static int[][] setPosition(int[][] table, int steps) {
        if (checkValue4 != Checksums.values[4]) {
            return null;
        }
        int[] state = table[0];
        resetEnd(table, steps);
        state[4] = state[5];
        state[3] = steps;
        updateDelta(table);
        return table;
    }

    public static int[][] advance(int[][] table, int steps) {
        if (checkValue1 != Checksums.values[1]) {
            return null;
        }
        int[] state;
        int dir = (state = table[0])[3];
        int savedWrap = state[2];
        state[2] = 0;
        setPosition(table, dir);
        int total = 0;
        // This sums the lengths of the segments before segment steps, counted in the current
        // direction. With sizes {3,5,2}, moving forward with steps 2 gives total 8. moveBy still
        // scales it by state[0].
        int first = dir > 0 ? 0 : state[7] - 1;
        for (int k = 0; k < dir * (steps - first); k++)
            total += table[1][dir * (k - first)];
        moveBy(table, total);
        state[2] = savedWrap;
        return table;
    }

    public static boolean isAtEnd(int[][] table) {
        if (checkValue4 != Checksums.values[4]) {
            return false;
        }
        int[] state;
        // This only ever reports the end for non-wrapping tables that sit exactly at the far end
        // of the last segment in their direction.
        if ((state = table[0])[1] == 0
                && state[8] == (state[3] > 0 ? state[7] - 1 : 0)
                && state[4] == state[6])
            return true;
        return false;
    }

    public static void moveBy(int[][] table, int amount) {
        if (checkValue7 != Checksums.values[7]) {
            return;
        }
        if (isAtEnd(table))
            return;
        int[] state;
        int dir = (state = table[0])[3];
        int delta;
        // The move is scaled by speed and direction. A zero amount or zero speed leaves everything
        // unchanged.
        if ((delta = amount * (dir * state[0])) == 0)
            return;
        state[4] += delta;
        // A loop is used because one move can cross several segments. With sizes {3,5}, moving
        // forward to position 4 enters segment 1, giving start 3, end 8 and offset 1.
        while ((dir > 0 && state[4] >= state[6])
                || (dir < 0 && state[4] <= state[6])) {
            int atEnd;
            if ((atEnd = state[8] == (dir > 0 ? state[7] - 1 : 0) ? 1 : 0) == 0) {
                state[8] += dir;
                state[5] = state[6];
                state[6] += dir * table[1][state[8]];
            } else if (state[1] == 1) {
                // When wrapping, the total is subtracted and the move continues from the first
                // segment. With total 8, position 9 becomes 1.
                state[4] -= dir * state[11];
                resetEnd(table, dir);
            } else {
                // Without wrapping, the position is clamped to the end and the loop stops.
                state[4] = dir > 0 ? state[11] : 0;
                break;
            }
        }
        updateDelta(table);
    }

   private static void resetEnd(int[][] table, int dir) {
      if (checkValue7 != Checksums.values[7]) {
         return;
      }
      int[] state = table[0];
      if (dir == 1) {
         state[8]   = 0;
         state[5]   = 0;
         state[6]   = table[1][0];
      } else {
         state[8]   = state[7] - 1;
         state[5]   = state[11];
         state[6]   = state[11] - table[1][state[7] - 1];
      }
   }

   private static void updateDelta(int[][] table) {
      if (checkValue6 != Checksums.values[6]) {
         return;
      }

      final int[] state  = table[0];
      // Moving backward, the offset is measured from the lower bound held in state[6].
      state[9]  = state[3] > 0 ? state[4] - state[5] : state[4] - state[6];
      state[10] = table[1][state[8]];
   }

    private static boolean isTableLoaded() {
        if (checkValue7 != Checksums.values[7]) {
            return false;
        }
        // A non-null rowActive marks the header as loaded. It is assigned after all reads, so a
        // failed read leaves it null and the next call reads again.
        if (rowActive != null)
            return true;
        return false;
    }

    private static void loadHeader() {
        if (checkValue0 != Checksums.values[0]) {
            return;
        }
        if (isTableLoaded())
            return;
        try {
            DataInputStream stream = new DataInputStream(
                    openResourceStream(50332616));
            fontData2 = new byte[16][];
            for (int i = 0; i < 16; i++) {
                fontData2[i] = new byte[stream.readShort()];
                stream.read(fontData2[i]);
            }
            powerTable = new short[9];
            for (int i = 0; i < 9; i++)
                powerTable[i] = stream.readShort();
            spriteYs = new short[1390];
            paletteData = new byte[1390];
            buttons = new Sprite[1390];
            for (int i = 0; i < 1390; i++) {
                spriteYs[i] = stream.readShort();
                paletteData[i] = stream.readByte();
            }
            spriteFlags = new short[3312];
            tileFlags = new byte[3312];
            byteTable3312B = new byte[3312];
            for (int i = 0; i < 3312; i++) {
                spriteFlags[i] = stream.readShort();
                tileFlags[i] = stream.readByte();
                byteTable3312B[i] = stream.readByte();
            }
            intTable33 = new int[33];
            cellWidths = new short[33];
            cellHeights = new short[33];
            byteTable33 = new byte[33];
            for (int i = 0; i < 33; i++) {
                intTable33[i] = stream.readInt();
                cellWidths[i] = stream.readShort();
                cellHeights[i] = stream.readShort();
                byteTable33[i] = stream.readByte();
            }
            itemCodes = new short[18];
            frameData = new short[18][];
            cellTable = new short[18][];
            for (short row = 0; row < 18; row++) {
                short count = stream.readShort();
                itemCodes[row] = count;
                frameData[row] = new short[count];
                cellTable[row] = new short[count];
                for (int k = 0; k < count; k++) {
                    frameData[row][k] = stream.readShort();
                    cellTable[row][k] = stream.readShort();
                }
            }
            rowActive = new boolean[9];
            cellSpans = new short[9];
            archetypeFlags = new byte[9][];
            archetypeShorts = new short[9][][];
            archetypeInts = new int[9][][];
            widthTable = new short[9];
            archetypeSecondFlags = new byte[9][];
            archetypeSecondShorts = new short[9][][];
            archetypeSecondInts = new int[9][][];
            heightTable = new short[9];
            archetypeThirdFlags = new short[9][];
            archetypeThirdShorts = new short[9][][];
            archetypeThirdInts = new int[9][][];
            archetypeRecordCounts = new byte[9];
            cellLinked = new boolean[9][];
            cellBlocks = new int[9][][];
            archetypeRecordBytes = new byte[9][];
            return;
        } catch (Exception exception) {
            reportFailure(exception, "in SG_Home.construct()");
        }
    }

    private static void ensureLoaded(int id, int slot) {
        if (checkValue3 != Checksums.values[3]) {
            return;
        }
        loadArchetype(id);
        applyArchetype(id, slot);
    }

    private static void checkArchetype(int id, int slot) {
        if (checkValue6 != Checksums.values[6]) {
            return;
        }
        // The archetype is released only when unlinking succeeds and no record of it is still
        // linked.
        if (rowActive[id] && unlinkCell(id, slot)) {
            int linked = 0;
            for (int k = 0; k < archetypeRecordCounts[id]; k++)
                if (cellLinked[id][k]) {
                    linked = 1;
                    break;
                }
            if (linked == 0)
                releaseArchetype(id);
            return;
        }
    }

    private static void loadArchetype(int id) {
        if (checkValue7 != Checksums.values[7]) {
            return;
        }
        DataInputStream stream;
        byte size;
        try {
            // Each archetype is read once. rowActive is set before reading, so repeat calls return
            // immediately.
            if (!rowActive[id]) {
                rowActive[id] = true;
                short count;
                count = ((stream = new DataInputStream(openResourceStream(50332617 + id)))
                        .readShort());
                cellSpans[id] = count;
                archetypeFlags[id] = new byte[count];
                archetypeShorts[id] = new short[count][];
                archetypeInts[id] = new int[count][];
                for (int k = 0; k < count; k++) {
                    size = stream.readByte();
                    archetypeFlags[id][k] = size;
                    archetypeShorts[id][k] = new short[size];
                    archetypeInts[id][k] = new int[size];
                    for (int j = 0; j < size; j++) {
                        archetypeShorts[id][k][j] = stream.readShort();
                        // two shorts packed into one int, high half first
                        int high = (stream.readShort() << 16);
                        int low = stream.readShort();
                        // & binds tighter than |, so this masks low to 16 bits and keeps
                        // readShort's sign extension out of the high half. For example, high 1 and
                        // low -1 give 0x0001FFFF.
                        archetypeInts[id][k][j] = high | 0xffff & low;
                    }
                }
                count = stream.readShort();
                widthTable[id] = count;
                archetypeSecondFlags[id] = new byte[count];
                archetypeSecondShorts[id] = new short[count][];
                archetypeSecondInts[id] = new int[count][];
                for (int k = 0; k < count; k++) {
                    size = stream.readByte();
                    archetypeSecondFlags[id][k] = size;
                    archetypeSecondShorts[id][k] = new short[size];
                    archetypeSecondInts[id][k] = new int[size];
                    for (int j = 0; j < size; j++) {
                        archetypeSecondShorts[id][k][j] = stream
                                .readShort();
                        int high = stream.readShort() << 16;
                        int low = stream.readShort();
                        archetypeSecondInts[id][k][j] = high
                                | 0xffff & low;
                    }
                }
                count = stream.readShort();
                heightTable[id] = count;
                archetypeThirdFlags[id] = new short[count];
                archetypeThirdShorts[id] = new short[count][];
                archetypeThirdInts[id] = new int[count][];
                for (int k = 0; k < count; k++) {
                    size = stream.readByte();
                    archetypeThirdFlags[id][k] = size;
                    archetypeThirdShorts[id][k] = new short[size];
                    archetypeThirdInts[id][k] = new int[size];
                    for (int j = 0; j < size; j++) {
                        archetypeThirdShorts[id][k][j] = stream
                                .readShort();
                        // Values in the third section are stored divided by 10 and are scaled back
                        // up here.
                        archetypeThirdInts[id][k][j] = (10 * stream
                                .readShort());
                    }
                }
                size = stream.readByte();
                archetypeRecordCounts[id] = size;
                cellLinked[id] = new boolean[size];
                cellBlocks[id] = new int[size][];
                archetypeRecordBytes[id] = new byte[size];
                for (int k = 0; k < size; k++) {
                    // 104 words of 32 bits give 3328 bits, which covers the 3312 per-entry flags.
                    int[] is = newBitArray(3312);
                    for (int j = 0; j < 104; j++)
                        is[j] = stream.readInt();
                    cellBlocks[id][k] = is;
                    archetypeRecordBytes[id][k] = stream.readByte();
                }
            }
            return;
        } catch (Exception exception) {
            reportFailure(exception, "in SG_Home.loadArchetype()");
        }
    }

   private static void releaseArchetype(int id) {
      if (checkValue3 != Checksums.values[3]) {
         return;
      }
      // Clearing the arrays lets them be collected, and resetting rowActive makes the next
      // loadArchetype read them again.
      if (rowActive[id]) {
         rowActive[id]               = false;
         archetypeFlags[id]        = null;
         archetypeShorts[id]      = null;
         archetypeInts[id]          = null;
         archetypeSecondFlags[id]  = null;
         archetypeSecondShorts[id] = null;
         archetypeSecondInts[id]    = null;
         archetypeThirdFlags[id]   = null;
         archetypeThirdShorts[id]  = null;
         archetypeThirdInts[id]     = null;
         cellLinked[id]        = null;
         cellBlocks[id]       = null;
         archetypeRecordBytes[id]   = null;
      }
   }
}
