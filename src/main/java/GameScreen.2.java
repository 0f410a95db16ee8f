import java.io.DataInputStream;

public final class GameScreen
{
	public static Object[] eventArgs;
	public static boolean paused;
	public static boolean dirty2;
	public static int screenHeight;
	public static int screenWidth;
	public static boolean mirrored;
	private static long startTime3;
	public static int demoPlayLimit;
	public static int cursorY3;
	public static short[] slotTable;
	public static short[] frameOffsets;
	public static byte[] flags;
	public static int lastLoaded;
	public static short[] levelWidths;
	public static int loadLimit;
	public static short[] levels;
	public static int frameCount;
	public static short[] cumulative;
	public static int cursorY4;
	public static byte[] argCounts;
	public static short[] baseValues;
	public static short[] codes;
	public static byte[] imageData;
	public static int zoom;
	public static int mode;
	// Symbol ids stored in baseValues, one per entry; entries without a symbol hold -32768.
	public static final int ENTRY_38_SYMBOL;
	public static final int ENTRY_3_SYMBOL;
	public static final int ENTRY_17_SYMBOL;
	public static final int ENTRY_5_SYMBOL;
	public static final int ENTRY_31_SYMBOL;
	public static final int ENTRY_0_SYMBOL;
	public static final int ENTRY_51_SYMBOL;
	public static final int ENTRY_49_SYMBOL;
	public static final int ENTRY_50_SYMBOL;
	public static final int ENTRY_66_SYMBOL;
	public static final int ENTRY_1_SYMBOL;
	public static final int ENTRY_30_SYMBOL;
	public static final int ENTRY_46_SYMBOL;
	public static final int ENTRY_63_SYMBOL;
	public static final int ENTRY_62_SYMBOL;
	public static final int ENTRY_20_SYMBOL;
	public static final int ENTRY_26_SYMBOL;
	public static final int ENTRY_14_SYMBOL;
	public static final int ENTRY_37_SYMBOL;
	public static final int ENTRY_45_SYMBOL;
	public static final int ENTRY_48_SYMBOL;
	public static final int ENTRY_33_SYMBOL;
	public static final int ENTRY_32_SYMBOL;
	public static final int ENTRY_67_SYMBOL;
	public static final int ENTRY_7_SYMBOL;
	public static final int ENTRY_22_SYMBOL;
	public static final int ENTRY_24_SYMBOL;
	public static final int ENTRY_36_SYMBOL;
	public static final int ENTRY_28_SYMBOL;
	public static final int ENTRY_21_SYMBOL;
	public static final int ENTRY_15_SYMBOL;
	public static final int ENTRY_2_SYMBOL;
	public static final int ENTRY_65_SYMBOL;
	public static final int ENTRY_64_SYMBOL;
	public static final int ENTRY_70_SYMBOL;
	public static final int ENTRY_4_SYMBOL;
	public static final int ENTRY_56_SYMBOL;
	public static final int ENTRY_47_SYMBOL;
	public static final int ENTRY_61_SYMBOL;
	public static final int ENTRY_57_SYMBOL;
	public static final int ENTRY_60_SYMBOL;
	public static final int ENTRY_29_SYMBOL;
	public static final int ENTRY_69_SYMBOL;
	public static final int ENTRY_19_SYMBOL;
	public static final int ENTRY_39_SYMBOL;
	public static final int ENTRY_10_SYMBOL;
	public static final int ENTRY_68_SYMBOL;
	public static final int ENTRY_11_SYMBOL;
	public static final int ENTRY_9_SYMBOL;
	public static final int ENTRY_27_SYMBOL;
	public static final int ENTRY_12_SYMBOL;
	public static final int ENTRY_8_SYMBOL;
	public static final int ENTRY_71_SYMBOL;
	public static final int ENTRY_18_SYMBOL;
	public static final int ENTRY_34_SYMBOL;
	public static final int ENTRY_41_SYMBOL;
	public static final int ENTRY_40_SYMBOL;
	public static final int ENTRY_42_SYMBOL;
	public static final int ENTRY_44_SYMBOL;
	public static final int ENTRY_43_SYMBOL;
	public static final int ENTRY_52_SYMBOL;
	public static final int ENTRY_6_SYMBOL;
	public static final int ENTRY_13_SYMBOL;
	public static final int ENTRY_35_SYMBOL;
	public static final int ENTRY_58_SYMBOL;
	public static final int ENTRY_53_SYMBOL;
	public static final int ENTRY_59_SYMBOL;
	public static final int ENTRY_72_SYMBOL;
	public static final int ENTRY_55_SYMBOL;
	public static final int ENTRY_54_SYMBOL;
	public static int checkValue0 = 313;
	public static int checkValue1 = 18264;
	public static int checkValue2 = 38813;
	public static int checkValue4 = 39025;
	public static int checkValue5 = 35802;
	public static int checkValue6 = 27814;
	public static int checkValue7 = 5459;

	private static void loadTables(final DataInputStream input, final int pieceCount)
	{
		// Every method here first compares one checkValue field with its entry in
		// Checksums.expected. On a mismatch the void methods do nothing and the int methods return
		// 0, which callers cannot tell apart from slot 0 or symbol 0.
		if (GameScreen.checkValue7 != Checksums.expected[7])
		{
			return;
		}
		
		// Sizes follow from 45 slots: 16 shorts per slot in slotTable (720), 32 in frameOffsets
		// (1440) and 2 in flags (90). resetTables clears exactly these ranges.
		slotTable = new short[720];
		frameOffsets = new short[1440];
		flags = new byte[90];
		levelWidths = new short[64];
		frameCount = 0;
		levels = new short[16];
		// baseValues, codes and imageData have one entry for each of entries 0..72. cumulative and
		// argCounts also cover entries 73..84, which get no symbol.
		baseValues = new short[73];
		codes = new short[73];
		imageData = new byte[73];
		cumulative = new short[86];
		argCounts = new byte[170];
		// cumulative is a running total of per-entry sizes, and cumulative[0] stays 0. So
		// cumulative[1] = 60, cumulative[2] = 235 and cumulative[3] = 265. Each line reads the one
		// before, so they must run in ascending order, and changing one size shifts every later
		// total.
		cumulative[1] = (short)(cumulative[0] + 60);
		// argCounts holds two counts per entry, at k and at k + 85; entry 1 has 5 and 4.
		argCounts[0] = 6;
		argCounts[85] = 6;
		baseValues[0] = (short)ENTRY_0_SYMBOL;
		cumulative[2] = (short)(cumulative[1] + 175);
		argCounts[1] = 5;
		argCounts[86] = 4;
		baseValues[1] = (short)ENTRY_1_SYMBOL;
		cumulative[3] = (short)(cumulative[2] + 30);
		argCounts[2] = 2;
		argCounts[87] = 2;
		baseValues[2] = (short)ENTRY_2_SYMBOL;
		cumulative[4] = (short)(cumulative[3] + 10);
		argCounts[3] = 2;
		argCounts[88] = 2;
		baseValues[3] = (short)ENTRY_3_SYMBOL;
		cumulative[5] = (short)(cumulative[4] + 160);
		argCounts[4] = 4;
		argCounts[89] = 4;
		baseValues[4] = (short)ENTRY_4_SYMBOL;
		cumulative[6] = (short)(cumulative[5] + 30);
		argCounts[5] = 3;
		argCounts[90] = 2;
		baseValues[5] = (short)ENTRY_5_SYMBOL;
		cumulative[7] = (short)(cumulative[6] + 105);
		argCounts[6] = 3;
		argCounts[91] = 3;
		baseValues[6] = (short)ENTRY_6_SYMBOL;
		cumulative[8] = (short)(cumulative[7] + 140);
		argCounts[7] = 4;
		argCounts[92] = 3;
		baseValues[7] = (short)ENTRY_7_SYMBOL;
		cumulative[9] = (short)(cumulative[8] + 30);
		argCounts[8] = 3;
		argCounts[93] = 2;
		baseValues[8] = (short)ENTRY_8_SYMBOL;
		cumulative[10] = (short)(cumulative[9] + 60);
		argCounts[9] = 3;
		argCounts[94] = 2;
		baseValues[9] = (short)ENTRY_9_SYMBOL;
		cumulative[11] = (short)(cumulative[10] + 30);
		argCounts[10] = 3;
		argCounts[95] = 3;
		baseValues[10] = (short)ENTRY_10_SYMBOL;
		cumulative[12] = (short)(cumulative[11] + 200);
		argCounts[11] = 4;
		argCounts[96] = 4;
		baseValues[11] = (short)ENTRY_11_SYMBOL;
		cumulative[13] = (short)(cumulative[12] + 20);
		argCounts[12] = 2;
		argCounts[97] = 2;
		baseValues[12] = (short)ENTRY_12_SYMBOL;
		cumulative[14] = (short)(cumulative[13] + 70);
		argCounts[13] = 2;
		argCounts[98] = 2;
		baseValues[13] = (short)ENTRY_13_SYMBOL;
		cumulative[15] = (short)(cumulative[14] + 210);
		argCounts[14] = 6;
		argCounts[99] = 4;
		baseValues[14] = (short)ENTRY_14_SYMBOL;
		cumulative[16] = (short)(cumulative[15] + 10);
		argCounts[15] = 2;
		argCounts[100] = 2;
		baseValues[15] = (short)ENTRY_15_SYMBOL;
		cumulative[17] = (short)(cumulative[16] + 90);
		argCounts[16] = 3;
		argCounts[101] = 3;
		// Entry 16 has no symbol and gets the -32768 marker, as do entries 23 and 25.
		baseValues[16] = -32768;
		cumulative[18] = (short)(cumulative[17] + 2);
		argCounts[17] = 2;
		argCounts[102] = 2;
		baseValues[17] = (short)ENTRY_17_SYMBOL;
		cumulative[19] = (short)(cumulative[18] + 2);
		argCounts[18] = 2;
		argCounts[103] = 2;
		baseValues[18] = (short)ENTRY_18_SYMBOL;
		cumulative[20] = (short)(cumulative[19] + 10);
		argCounts[19] = 2;
		argCounts[104] = 2;
		baseValues[19] = (short)ENTRY_19_SYMBOL;
		cumulative[21] = (short)(cumulative[20] + 45);
		argCounts[20] = 3;
		argCounts[105] = 3;
		baseValues[20] = (short)ENTRY_20_SYMBOL;
		cumulative[22] = (short)(cumulative[21] + 60);
		argCounts[21] = 3;
		argCounts[106] = 3;
		baseValues[21] = (short)ENTRY_21_SYMBOL;
		cumulative[23] = (short)(cumulative[22] + 60);
		argCounts[22] = 2;
		argCounts[107] = 2;
		baseValues[22] = (short)ENTRY_22_SYMBOL;
		cumulative[24] = (short)(cumulative[23] + 400);
		argCounts[23] = 4;
		argCounts[108] = 4;
		baseValues[23] = -32768;
		cumulative[25] = (short)(cumulative[24] + 20);
		argCounts[24] = 4;
		argCounts[109] = 4;
		baseValues[24] = (short)ENTRY_24_SYMBOL;
		cumulative[26] = (short)(cumulative[25] + 75);
		argCounts[25] = 3;
		argCounts[110] = 1;
		baseValues[25] = -32768;
		cumulative[27] = (short)(cumulative[26] + 20);
		argCounts[26] = 2;
		argCounts[111] = 2;
		baseValues[26] = (short)ENTRY_26_SYMBOL;
		cumulative[28] = (short)(cumulative[27] + 20);
		argCounts[27] = 2;
		argCounts[112] = 2;
		baseValues[27] = (short)ENTRY_27_SYMBOL;
		cumulative[29] = (short)(cumulative[28] + 20);
		argCounts[28] = 1;
		argCounts[113] = 1;
		baseValues[28] = (short)ENTRY_28_SYMBOL;
		cumulative[30] = (short)(cumulative[29] + 9);
		argCounts[29] = 9;
		argCounts[114] = 7;
		baseValues[29] = (short)ENTRY_29_SYMBOL;
		cumulative[31] = (short)(cumulative[30] + 9);
		argCounts[30] = 9;
		argCounts[115] = 7;
		baseValues[30] = (short)ENTRY_30_SYMBOL;
		cumulative[32] = (short)(cumulative[31] + 4);
		argCounts[31] = 4;
		argCounts[116] = 2;
		baseValues[31] = (short)ENTRY_31_SYMBOL;
		cumulative[33] = (short)(cumulative[32] + 7);
		argCounts[32] = 7;
		argCounts[117] = 4;
		baseValues[32] = (short)ENTRY_32_SYMBOL;
		cumulative[34] = (short)(cumulative[33] + 7);
		argCounts[33] = 7;
		argCounts[118] = 3;
		baseValues[33] = (short)ENTRY_33_SYMBOL;
		cumulative[35] = (short)(cumulative[34] + 7);
		argCounts[34] = 7;
		argCounts[119] = 3;
		baseValues[34] = (short)ENTRY_34_SYMBOL;
		cumulative[36] = (short)(cumulative[35] + 10);
		argCounts[35] = 2;
		argCounts[120] = 2;
		baseValues[35] = (short)ENTRY_35_SYMBOL;
		cumulative[37] = (short)(cumulative[36] + 20);
		argCounts[36] = 4;
		argCounts[121] = 4;
		baseValues[36] = (short)ENTRY_36_SYMBOL;
		cumulative[38] = (short)(cumulative[37] + 400);
		argCounts[37] = 4;
		argCounts[122] = 3;
		baseValues[37] = (short)ENTRY_37_SYMBOL;
		cumulative[39] = (short)(cumulative[38] + 256);
		argCounts[38] = 4;
		argCounts[123] = 3;
		baseValues[38] = (short)ENTRY_38_SYMBOL;
		cumulative[40] = (short)(cumulative[39] + 30);
		argCounts[39] = 2;
		argCounts[124] = 2;
		baseValues[39] = (short)ENTRY_39_SYMBOL;
		cumulative[41] = (short)(cumulative[40] + 2);
		argCounts[40] = 2;
		argCounts[125] = 2;
		baseValues[40] = (short)ENTRY_40_SYMBOL;
		cumulative[42] = (short)(cumulative[41] + 2);
		argCounts[41] = 2;
		argCounts[126] = 2;
		baseValues[41] = (short)ENTRY_41_SYMBOL;
		cumulative[43] = (short)(cumulative[42] + 60);
		argCounts[42] = 6;
		argCounts[127] = 6;
		baseValues[42] = (short)ENTRY_42_SYMBOL;
		cumulative[44] = (short)(cumulative[43] + 40);
		argCounts[43] = 4;
		argCounts[128] = 3;
		baseValues[43] = (short)ENTRY_43_SYMBOL;
		cumulative[45] = (short)(cumulative[44] + 3);
		argCounts[44] = 3;
		argCounts[129] = 3;
		baseValues[44] = (short)ENTRY_44_SYMBOL;
		cumulative[46] = (short)(cumulative[45] + 60);
		argCounts[45] = 4;
		argCounts[130] = 3;
		baseValues[45] = (short)ENTRY_45_SYMBOL;
		cumulative[47] = (short)(cumulative[46] + 15);
		argCounts[46] = 3;
		argCounts[131] = 1;
		baseValues[46] = (short)ENTRY_46_SYMBOL;
		cumulative[48] = (short)(cumulative[47] + 40);
		argCounts[47] = 4;
		argCounts[132] = 3;
		baseValues[47] = (short)ENTRY_47_SYMBOL;
		cumulative[49] = (short)(cumulative[48] + 3);
		argCounts[48] = 3;
		argCounts[133] = 3;
		baseValues[48] = (short)ENTRY_48_SYMBOL;
		cumulative[50] = (short)(cumulative[49] + 10);
		argCounts[49] = 10;
		argCounts[134] = 7;
		baseValues[49] = (short)ENTRY_49_SYMBOL;
		cumulative[51] = (short)(cumulative[50] + 7);
		argCounts[50] = 7;
		argCounts[135] = 4;
		baseValues[50] = (short)ENTRY_50_SYMBOL;
		cumulative[52] = (short)(cumulative[51] + 4);
		argCounts[51] = 4;
		argCounts[136] = 3;
		baseValues[51] = (short)ENTRY_51_SYMBOL;
		cumulative[53] = (short)(cumulative[52] + 45);
		argCounts[52] = 3;
		argCounts[137] = 3;
		baseValues[52] = (short)ENTRY_52_SYMBOL;
		cumulative[54] = (short)(cumulative[53] + 1);
		argCounts[53] = 1;
		argCounts[138] = 1;
		baseValues[53] = (short)ENTRY_53_SYMBOL;
		cumulative[55] = (short)(cumulative[54] + 60);
		argCounts[54] = 4;
		argCounts[139] = 3;
		baseValues[54] = (short)ENTRY_54_SYMBOL;
		cumulative[56] = (short)(cumulative[55] + 6);
		argCounts[55] = 6;
		argCounts[140] = 6;
		baseValues[55] = (short)ENTRY_55_SYMBOL;
		cumulative[57] = (short)(cumulative[56] + 40);
		argCounts[56] = 4;
		argCounts[141] = 4;
		baseValues[56] = (short)ENTRY_56_SYMBOL;
		cumulative[58] = (short)(cumulative[57] + 60);
		argCounts[57] = 4;
		argCounts[142] = 3;
		baseValues[57] = (short)ENTRY_57_SYMBOL;
		cumulative[59] = (short)(cumulative[58] + 40);
		argCounts[58] = 4;
		argCounts[143] = 3;
		baseValues[58] = (short)ENTRY_58_SYMBOL;
		cumulative[60] = (short)(cumulative[59] + 2);
		argCounts[59] = 2;
		argCounts[144] = 2;
		baseValues[59] = (short)ENTRY_59_SYMBOL;
		cumulative[61] = (short)(cumulative[60] + 15);
		argCounts[60] = 3;
		argCounts[145] = 1;
		baseValues[60] = (short)ENTRY_60_SYMBOL;
		cumulative[62] = (short)(cumulative[61] + 4);
		argCounts[61] = 2;
		argCounts[146] = 2;
		baseValues[61] = (short)ENTRY_61_SYMBOL;
		cumulative[63] = (short)(cumulative[62] + 9);
		argCounts[62] = 9;
		argCounts[147] = 9;
		baseValues[62] = (short)ENTRY_62_SYMBOL;
		cumulative[64] = (short)(cumulative[63] + 5);
		argCounts[63] = 5;
		argCounts[148] = 5;
		baseValues[63] = (short)ENTRY_63_SYMBOL;
		cumulative[65] = (short)(cumulative[64] + 4);
		argCounts[64] = 4;
		argCounts[149] = 1;
		baseValues[64] = (short)ENTRY_64_SYMBOL;
		cumulative[66] = (short)(cumulative[65] + 2);
		argCounts[65] = 2;
		argCounts[150] = 2;
		baseValues[65] = (short)ENTRY_65_SYMBOL;
		cumulative[67] = (short)(cumulative[66] + 30);
		argCounts[66] = 3;
		argCounts[151] = 2;
		baseValues[66] = (short)ENTRY_66_SYMBOL;
		cumulative[68] = (short)(cumulative[67] + 2);
		argCounts[67] = 2;
		argCounts[152] = 1;
		baseValues[67] = (short)ENTRY_67_SYMBOL;
		cumulative[69] = (short)(cumulative[68] + 30);
		argCounts[68] = 3;
		argCounts[153] = 2;
		baseValues[68] = (short)ENTRY_68_SYMBOL;
		cumulative[70] = (short)(cumulative[69] + 5);
		argCounts[69] = 1;
		argCounts[154] = 1;
		baseValues[69] = (short)ENTRY_69_SYMBOL;
		cumulative[71] = (short)(cumulative[70] + 10);
		argCounts[70] = 1;
		argCounts[155] = 1;
		baseValues[70] = (short)ENTRY_70_SYMBOL;
		cumulative[72] = (short)(cumulative[71] + 10);
		argCounts[71] = 1;
		argCounts[156] = 1;
		baseValues[71] = (short)ENTRY_71_SYMBOL;
		cumulative[73] = (short)(cumulative[72] + 30);
		argCounts[72] = 3;
		argCounts[157] = 2;
		baseValues[72] = (short)ENTRY_72_SYMBOL;
		cumulative[74] = (short)(cumulative[73] + 35);
		argCounts[73] = 7;
		argCounts[158] = 1;
		cumulative[75] = (short)(cumulative[74] + 150);
		argCounts[74] = 10;
		argCounts[159] = 5;
		cumulative[76] = (short)(cumulative[75] + 15);
		argCounts[75] = 3;
		argCounts[160] = 2;
		cumulative[77] = (short)(cumulative[76] + 15);
		argCounts[76] = 3;
		argCounts[161] = 2;
		cumulative[78] = (short)(cumulative[77] + 15);
		argCounts[77] = 3;
		argCounts[162] = 2;
		cumulative[79] = (short)(cumulative[78] + 300);
		argCounts[78] = 10;
		argCounts[163] = 1;
		cumulative[80] = (short)(cumulative[79] + 160);
		argCounts[79] = 4;
		argCounts[164] = 3;
		cumulative[81] = (short)(cumulative[80] + 8);
		argCounts[80] = 8;
		argCounts[165] = 7;
		cumulative[82] = (short)(cumulative[81] + 3);
		argCounts[81] = 3;
		argCounts[166] = 3;
		cumulative[83] = (short)(cumulative[82] + 100);
		argCounts[82] = 5;
		argCounts[167] = 5;
		cumulative[84] = (short)(cumulative[83] + 3);
		argCounts[83] = 3;
		argCounts[168] = 3;
		cumulative[85] = (short)(cumulative[84] + 50);
		argCounts[84] = 5;
		argCounts[169] = 1;
		// cursorY4 gets the total of all 85 sizes. Each sum is cast to short, so the running total
		// must stay below 32768.
		GameScreen.cursorY4 = cumulative[85];
		// resetTables runs last, so the slot, frame and flag tables start empty whatever loadData
		// did.
		initCells();
		SpriteCell.allocate(pieceCount);
		loadData(input);
		resetTables();
	}
	
	private static void resetTables()
	{
		if (GameScreen.checkValue2 != Checksums.expected[2])
		{
			return;
		}
		
		for (int i = 0; i < (45 << 4); ++i)
		{
			slotTable[i] = -1;
		}
		for (int i = 0; i < (45 << 5); ++i)
		{
			frameOffsets[i] = -1;
		}
		for (int i = 0; i < (45 << 1); ++i)
		{
			flags[i] = 0;
		}
		frameCount = 0;
		loadLimit = 0;
		clearCellFlags();
		lastLoaded = 0;
	}
	
	private static void remapSymbol(final int pieceId, final int oldId, final int newId)
	{
		if (GameScreen.checkValue7 != Checksums.expected[7])
		{
			return;
		}
		
		int slot;
		if ((slot = findSlotIndex(pieceId)) == -1)
		{
			return;
		}
		// The slot lookup comes first. Mapping an id to itself changes nothing, so no pair is
		// stored.
		if (oldId == newId)
		{
			return;
		}
		
		// Each slot owns 32 shorts of frameOffsets starting at slot * 32. Source ids are in the
		// first 16 and each one's replacement sits 16 further on, so a pair is (idx, idx + 16). A
		// -1 source ends the list.
		final int base = slot << 5;
		int insertIndex = -1;
		boolean found = false;
		short previousId = -1;
		for (int i = 0; i < 32; ++i)
		{
			final int idx = base + i;
			final short fromId = frameOffsets[idx];
			final short toId = frameOffsets[idx + 16];
			// An existing pair for oldId only gets a new target. The old target is kept in
			// previousId so frame entries still holding it are updated below.
			if (fromId == oldId)
			{
				previousId = toId;
				frameOffsets[idx + 16] = (short)newId;
				found = true;
				break;
			}
			if (fromId == -1)
			{
				insertIndex = idx;
				break;
			}
		}
		// When oldId has no pair, a new pair is written at the first free source position.
		if (!found)
		{
			frameOffsets[insertIndex] = (short)oldId;
			frameOffsets[insertIndex + 16] = (short)newId;
		}
		// Slot row layout in slotTable: [0] animation id, [1] piece id, [2] zero, then up to 13
		// frame ids in [3..15], ending at the first -1.
		final int frameIndex = (slot << 4) + 3;
		for (int i = 0; i < 13; ++i)
		{
			final short frameId;
			if ((frameId = slotTable[frameIndex + i]) == -1)
			{
				return;
			}
			// Both the raw oldId and its earlier replacement become newId, so a frame list that
			// was already remapped follows the new mapping.
			if (frameId == oldId)
			{
				slotTable[frameIndex + i] = (short)newId;
			}
			if (frameId == previousId)
			{
				slotTable[frameIndex + i] = (short)newId;
			}
		}
	}
	
	private static void removeSymbol(final int pieceId, final int symbolId)
	{
		if (GameScreen.checkValue7 != Checksums.expected[7])
		{
			return;
		}
		
		int slot;
		if ((slot = findSlotIndex(pieceId)) == -1)
		{
			return;
		}
		final int base = slot << 5;
		int mappedId = symbolId;
		for (int i = 0; i < 32; ++i)
		{
			int idx = base + i;
			final short fromId = frameOffsets[idx];
			mappedId = frameOffsets[idx + 16];
			if (fromId == symbolId)
			{
				frameOffsets[idx] = -1;
				frameOffsets[idx + 16] = -1;
				// shift the following pairs of this slot down by one
				for (int j = idx + 1; j < base + 16; ++j, ++idx)
				{
					frameOffsets[idx] = frameOffsets[j];
					frameOffsets[idx + 16] = frameOffsets[j + 16];
				}
				// Removing a pair leaves the frame list of the slot unchanged.
				return;
			}
			if (fromId == -1)
			{
				return;
			}
		}
		final int frameIndex = (slot << 4) + 3;
		for (int l = 0; l < 13; ++l)
		{
			final short frameId;
			if ((frameId = slotTable[frameIndex + l]) == mappedId)
			{
				slotTable[frameIndex + l] = (short)symbolId;
			}
			if (frameId == -1)
			{
				return;
			}
		}
	}
	
	private static int mapSymbol(final int slot, final int symbolId)
	{
		if (GameScreen.checkValue0 != Checksums.expected[0])
		{
			return 0;
		}
		
		// This is a reverse lookup. It finds symbolId among the replacement ids and returns that
		// pair's source id. With pair (7, 12), 12 gives 7, and 9 gives 9 because ids without a
		// pair come back unchanged.
		final int base = slot << 5;
		final int maxOffset = base + 32;
		for (int i = base + 16; i < maxOffset; ++i)
		{
			final short toId;
			if ((toId = frameOffsets[i]) == symbolId)
			{
				return frameOffsets[i - 16];
			}
			if (toId == -1)
			{
				break;
			}
		}
		return symbolId;
	}
	
	private static int mapSymbolBack(final int slot, final int symbolId)
	{
		if (GameScreen.checkValue4 != Checksums.expected[4])
		{
			return 0;
		}
		
		// This is a forward lookup. With pair (7, 12), 7 gives 12, and ids without a pair come
		// back unchanged.
		final int base = slot << 5;
		final int maxOffset = base + 16;
		for (int i = base; i < maxOffset; ++i)
		{
			final short fromId;
			if ((fromId = frameOffsets[i]) == symbolId)
			{
				return frameOffsets[i + 16];
			}
			if (fromId == -1)
			{
				break;
			}
		}
		return symbolId;
	}
	
	private static int getSlot(final SpriteCell piece)
	{
		if (GameScreen.checkValue2 != Checksums.expected[2])
		{
			return 0;
		}
		
		int slot;
		// A piece that already owns a slot reuses it. Only a newly allocated slot walks the id
		// chain.
		if ((slot = findSlotIndex(piece.slotIndex)) != -1)
		{
			return slot;
		}
		int id = piece.slotId;
		final int slotIndex = allocSlot(piece.slotIndex, id);
		// This is read before the loop because id moves along the chain.
		final int origValue = getValue(id);
		// follow the chain of linked ids, remapping each step's value
		while (true)
		{
			final int value = getValue(id);
			final int next;
			// Only a next id equal to the current one, or -1, ends the walk.
			if ((next = getNext(id)) == id || next == -1)
			{
				break;
			}
			// Each step maps the next id's value onto the current id's value within this piece's
			// slot.
			remapSymbol(piece.slotIndex, getValue(next), value);
			id = next;
		}
		updateSlotLink(slotIndex, origValue);
		refreshSlot(slotIndex, resolveLink(142));
		return slotIndex;
	}
	
	private static void freeSlot(final int slotIndex)
	{
		if (GameScreen.checkValue0 != Checksums.expected[0])
		{
			return;
		}
		
		if (slotIndex == -1)
		{
			return;
		}
		// Unlike releaseSlot, this leaves the cell alone.
		removeSlot(slotIndex);
	}
	
	private static int allocSlot(final int pieceId, final int animId)
	{
		if (GameScreen.checkValue6 != Checksums.expected[6])
		{
			return 0;
		}
		
		int slot = 0;
		// At most 44 slots can be live. Past that the call returns -1, which freeSlot, releaseSlot
		// and setSlotSymbol treat as no slot.
		if (lastLoaded == 44)
		{
			return -1;
		}
		// removeSlot keeps rows 0..lastLoaded-1 packed. So if no earlier row is free, the scan
		// ends on row lastLoaded.
		for (int i = 0; i <= lastLoaded; ++i)
		{
			if (slotTable[slot = (i << 4)] == -1)
			{
				break;
			}
		}
		for (int i = 0; i < 16; ++i)
		{
			slotTable[slot + i] = -1;
		}
		slotTable[slot + 0] = (short)animId;
		slotTable[slot + 1] = (short)pieceId;
		slotTable[slot + 2] = 0;
		// The pair block for slot s starts at s * 32, so slot 3 uses frameOffsets 96..127.
		for (int idx = (slot >> 4) << 5, i = idx, maxIdx = idx + 32; i < maxIdx; ++i)
		{
			frameOffsets[i] = -1;
		}
		++lastLoaded;
		// The result is the slot number, not the row offset in slotTable.
		return slot >> 4;
	}
	
	private static void removeSlot(final int slotIndex)
	{
		if (GameScreen.checkValue1 != Checksums.expected[1])
		{
			return;
		}
		
		// Every later row moves up by one, so slot numbers above slotIndex drop by one and any
		// stored index to them now points to a different slot.
		for (int i = slotIndex, maxId = lastLoaded - 1; i < maxId; ++i)
		{
			int to;
			int from = (to = i << 4) + 16;
			for (int j = 0; j < 16; ++j, ++to, ++from)
			{
				slotTable[to] = slotTable[from];
			}
		}
		// The vacated last row is set to -1 so allocSlot sees it as free.
		int lastSlot = (lastLoaded - 1) << 4;
		for (int k = 0; k < 16; ++k)
		{
			slotTable[lastSlot + k] = -1;
		}
		// The pair blocks move the same way, 32 shorts at a time, and the last block is filled
		// with -1.
		for (int i2 = slotIndex << 5; i2 < (45 << 5); ++i2)
		{
			final int inner;
			if ((inner = i2 + 32) < (45 << 5))
			{
				frameOffsets[i2] = frameOffsets[inner];
			}
			else
			{
				frameOffsets[i2] = -1;
			}
		}
		--lastLoaded;
	}
	
	private static void releaseSlot(final int slotIndex)
	{
		if (GameScreen.checkValue5 != Checksums.expected[5])
		{
			return;
		}
		
		if (slotIndex == -1)
		{
			return;
		}
		// The item is read before removeSlot overwrites this row.
		final SpriteCell piece = SpriteCell.getNode(getSlotItem(slotIndex));
		SpriteCell.release(piece);
		removeSlot(slotIndex);
	}
	
	private static void setSlotSymbol(final int slotIndex, final int animId)
	{
		if (GameScreen.checkValue5 != Checksums.expected[5])
		{
			return;
		}
		
		if (slotIndex == -1)
		{
			return;
		}
		final int item = getSlotItem(slotIndex);
		// The row's animation id and the node's id are set together so they stay equal.
		slotTable[(slotIndex << 4) + 0] = (short)animId;
		SpriteCell.getNode(item).setId(animId);
	}
}
