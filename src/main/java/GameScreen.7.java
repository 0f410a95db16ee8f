import java.io.DataInputStream;
import java.util.Hashtable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Game screen: level loading, map tile drawing, collision sweeps and menu state handling.
public final class GameScreen
{
	
	
	public static boolean dirty2;
	public static int screenWidth;
	private static long startTime3;
	public static int keyState;
	public static String dialogTitle;
	public static int slotCount;
	public static short[] levels, nextLinks, entityTypes, entityFlags;
	
	
	public static int cameraMode, mapTop;
	public static int cameraX2, cameraY2, cameraX3;
	public static int fadeStep;
	public static int zoom;
	public static int anchorX, anchorY, itemCount, cursorIndex;
	public static int layerCount;
	public static int currentMusic;
	public static boolean isMuted, exiting, busy, musicOn, isSoundOn;
	private static Font font;
	public static boolean isSaveRequested;
	public static int gridDepth;
	public static int exitCode, lastScreenHeight, shakeX, phase, tileScale;
	public static int counter, frameCounter, mapPixelHeight, mapTileWidth;
	public static int fadeTarget;
	public static int attackPower, armor, cameraX, cameraY;
	public static int expectedWidth, expectedHeight;
	public static short tileRuns[][];
	public static byte fontData[][];
	public static byte tileData[];
	public static byte tileTopIds[];
	public static byte mapData[];
	public static Sprite labels[];
	private static boolean levelLoaded;
	public static boolean isLoadingArchive;
	public static int menuIndex;
	public static String menuItems[];
	public static char menuTitleChars[];
	private static int fillCount, menuVisibleCount, cellCount;
	public static boolean cacheDisabled;
	public static DataInputStream dataInput;
	public static String labels2[];
	public static Hashtable cache;
	public static short powerTable[], spriteYs[];
	public static Sprite buttons[];
	public static short spriteFlags[];
	public static short cellWidths[];
	public static short frameData[][];
	public static int menuState2;
	public static Sprite itemList, arrowButtons[], buttonSprite;
	public static int entryIds[], labelIndex, attackSpeed;

	/**
	 * Every method compares one of these values with Checksums.checkValues on entry. On a mismatch
	 * it does nothing and returns 0, false or null.
	 */
	public static int checkValue0 = 313;
	public static int checkValue1 = 18264;
	public static int checkValue2 = 38813;
	public static int checkValue3 = 12626;
	public static int checkValue4 = 39025;
	public static int checkValue5 = 35802;
	public static int checkValue6 = 27814;
	public static int checkValue7 = 5459;

	private static void loadEntities(int index)
	{
		if(checkValue0 != Checksums.checkValues[0]) return;
		DataInputStream stream = openResourceStream(50332204 + index);
		try
		{
			int count = stream.readShort();
			SpriteCell[] cells = new SpriteCell[count];
			int[] xs = new int[count];
			int[] ys = new int[count];
			for(index = 0; index < count; index++)
				try
				{
					short id = stream.readShort();
					// the top bit of the id marks a flipped entity
					boolean flipped = (id & 32768) != 0;
					id &= 32767;
					int x = stream.readUnsignedShort();
					int y = stream.readUnsignedShort();
					// Stored coordinates use 24 units per tile and are converted to 1024 per tile.
					// For example, 48 becomes 2048, which is two tiles.
					xs[index] = (x << 10) / 24;
					ys[index] = (y << 10) / 24;
					cells[index] = SpriteCell.obtain(id, xs[index], ys[index]);
					cells[index].flipped = flipped;
				}
				catch(Exception exception)
				{
					System.out.println((new StringBuffer()).append("Exception in LevelManager.LoadEntities(): ").append(index).toString());
				}

			// A read that failed in the first pass leaves a null cell. This pass then throws for
			// that entity, logs it and goes on to the next one.
			for(index = 0; index < count; index++)
				try
				{
					getSlot(cells[index]);
					cells[index].renderFrom(0);
					// Entities that have value 6 are snapped onto ground found within one tile
					// below them.
					if(cells[index].findValue(6) != -1 && probeVertical(xs[index], ys[index], 1, 1, ys[index] + 1024))
					{
						int y = getHitY();
						cells[index].posY = y;
					}
					cells[index].visible = false;
					cells[index].active = false;
				}
				catch(Exception exception)
				{
					System.out.println("Exception in LoadEntities()");
				}

		}
		catch(Exception exception)
		{
			System.out.println("LevelManager.loadEntities() : EXCEPTION");
			exception.printStackTrace();
		}
		// The stream is closed even after an exception.
		closeStream();
	}

	private static void setViewport(int left, int top, int width, int height)
	{
		if(checkValue5 != Checksums.checkValues[5])
		{
			return;
		}
		gridDepth = left;
		exitCode = top;
		lastScreenHeight = width;
		shakeX = height;
		phase = 0;
	}

	private static int getRemainingSteps()
	{
		if(checkValue4 != Checksums.checkValues[4])
		{
			return 0;
		}
		// phase 0 gives 6 and phase 5 gives 1; anything above 5 gives 0.
		if(phase > 5)
			return 0;
		else
			return (5 - phase) + 1;
	}

	private static int toScaled(int i)
	{
		if(checkValue5 != Checksums.checkValues[5])
		{
			return 0;
		}
		// Converts pixels to fixed point. With tileScale 24, 48 becomes 2048.
		return (i << 10) / tileScale;
	}

	private static int getScale2()
	{
		if(checkValue6 != Checksums.checkValues[6])
		{
			return 0;
		}
		return tileScale;
	}

	private static int getScaledMapWidth()
	{
		if(checkValue2 != Checksums.checkValues[2])
		{
			return 0;
		}
		return toScaled(frameCounter);
	}

	private static int getScaledMapHeight()
	{
		if(checkValue4 != Checksums.checkValues[4])
		{
			return 0;
		}
		return toScaled(mapPixelHeight);
	}

	private static int getHitX()
	{
		if(checkValue5 != Checksums.checkValues[5])
		{
			return 0;
		}
		return attackPower;
	}

	private static int getHitY()
	{
		if(checkValue7 != Checksums.checkValues[7])
		{
			return 0;
		}
		return armor;
	}

	private static int toScaledX(int x)
	{
		if(checkValue7 != Checksums.checkValues[7])
		{
			return 0;
		}
		// Scales by the screen width over 240. With a 480-wide screen and tileScale 24, x is
		// doubled.
		return (x * 24 * getScreenWidth()) / (tileScale * 240);
	}

	private static int toScaledY(int y)
	{
		if(checkValue1 != Checksums.checkValues[1])
		{
			return 0;
		}
		return (y * 24 * getScreenHeight()) / (tileScale * 320);
	}

	private static void loadMap(int index)
	{
		if(checkValue3 != Checksums.checkValues[3])
		{
			return;
		}
		try
		{
			int ABCtypes[] = getFrameTable(621478783);
			index = ABCtypes[index];
			DataInputStream stream = openResourceStream(index);
			// The header gives the layer count, one ignored byte, and the map width and height in
			// tiles. Pixel sizes are those counts times tileScale.
			counter = stream.readByte();
			stream.readUnsignedByte();
			mapTileWidth = stream.readUnsignedShort();
			fadeTarget = stream.readUnsignedShort();
			frameCounter = mapTileWidth * tileScale;
			mapPixelHeight = fadeTarget * tileScale;
			int count = stream.readUnsignedShort();
			// These three parallel arrays are indexed by tile type: collision flags, the top
			// sprite and the overlay sprite.
			tileData = new byte[count];
			tileTopIds = new byte[count];
			mapData = new byte[count];
			for(int PASS0 = 0; PASS0 < count; PASS0++)
			{
				tileData[PASS0] = stream.readByte();
				tileTopIds[PASS0] = stream.readByte();
				mapData[PASS0] = stream.readByte();
			}

			tileRuns = new short[counter][];
			fontData = new byte[counter][];
			for(int PASS1 = 0; PASS1 < counter; PASS1++)
			{
				// each run is (first cell, cell count, offset into the run data)
				short runs[] = new short[stream.readShort() * 3];
				byte runData[] = new byte[stream.readShort()];
				int dataPos = 0;
				for(int run = 0; run < runs.length; run += 3)
				{
					runs[run] = stream.readShort();
					runs[run + 1] = stream.readShort();
					runs[run + 2] = (short) dataPos;
					stream.read(runData, dataPos, runs[run + 1]);
					dataPos += runs[run + 1];
				}

				tileRuns[PASS1] = runs;
				fontData[PASS1] = runData;
			}

		}
		catch(Exception e)
		{
			logDebug("MapManager.loadMap() : EXCEPTION", true);
			System.out.println("MapManager.loadMap() : EXCEPTION");
			e.printStackTrace();
		}
		closeStream();
		// This records the translated resource id, not the argument. It is set even when loading
		// failed.
		expectedWidth = index;
	}

	private static void loadSprites(int index1)
	{
		if(checkValue5 != Checksums.checkValues[5])
		{
			return;
		}
		cacheDisabled = true;
		int spriteIds[] = getFrameTable(621478476 + index1);
		labels = new Sprite[spriteIds.length];
		for(int i = 0; i < spriteIds.length; i++)
		{
			labels[i] = new Sprite();
			byte data[] = getResource(spriteIds[i]);
			// Frames 0 and 2 are loaded to match the two frame ids that drawTiles passes.
			labels[i].load(data, 0);
			labels[i].load(data, 2);
		}

		cacheDisabled = false;
		// Records which sprite set is loaded; unloadSprites sets it back to -1.
		expectedHeight = index1;
	}

	/**
	 * Draws one layer's tiles over a rectangle of cellCountX by cellCountY cells, starting at map
	 * cell (x2, y2) and screen point (x1, y1). The layer is stored as runs of consecutive cell
	 * indices, so the runs must be in ascending order: this walk only moves forward through them.
	 * Cells that fall before the current run or between runs are skipped without drawing.
	 */
	private static void drawTiles(Graphics g, int index, int x1, int y1, int x2, int y2, int cellCountX, int cellCountY)
	{
		if(checkValue2 != Checksums.checkValues[2])
		{
			return;
		}
		short runs[] = tileRuns[index];
		byte runData[] = fontData[index];
		if(runs.length <= 0 || runData.length <= 0)
		{
			return;
		}
		short cellStartIndex = runs[0];
		int cellEndIndex = (cellStartIndex + runs[1]) - 1;
		int activeCell = y2 * mapTileWidth + x2;
		int currentCellX = x1;
		int currentCellY = y1;
		int columnsRemaining = cellCountX;
		int rowsRemaining = cellCountY;
		int cyclesPerRow = 0;
		for(;;)
		{
			if(activeCell <= cellEndIndex && columnsRemaining > 0)
			{
				if(activeCell >= cellStartIndex)
				{
					int imageIndex = runData[activeCell - cellStartIndex + runs[cyclesPerRow + 2]] & 0xff;
					int frameId = 0;
					// The high bit of a stored byte selects sprite frame 2 and is cleared before
					// the value is used as a tile type.
					if(imageIndex >= 128)
					{
						imageIndex -= 128;
						frameId = 2;
					}
					int topId;
					// Sprite ids are stored plus one, so 0 means that layer draws nothing for this
					// tile type.
					if((topId = tileTopIds[imageIndex] - 1) >= 0)
						labels[topId].draw(g, currentCellX, currentCellY, 0, frameId);
					int overlayId;
					if((overlayId = mapData[imageIndex] - 1) >= 0)
						labels[overlayId].draw(g, currentCellX, currentCellY, 0, frameId);
				}
				currentCellX += tileScale;
				activeCell++;
				columnsRemaining--;
				continue;
			}
			if(columnsRemaining <= 0)
			{
				rowsRemaining--;
				if(rowsRemaining <= 0)
				{
					return;
				}
				currentCellX = x1;
				currentCellY += tileScale;
				// After a finished row, activeCell is cellCountX past its start, so adding
				// mapTileWidth - cellCountX lands on the same column one row down. For example,
				// with a width of 40 and 10 columns, 10 + 30 = 40.
				activeCell += mapTileWidth - cellCountX;
				columnsRemaining = cellCountX;
			}
			// When the cell is past the current run, only the run advances; the next turn of the
			// loop retries the same cell against the new run.
			if(activeCell > cellEndIndex)
			{
				cyclesPerRow += 3;
				if(cyclesPerRow >= runs.length)
				{
					return;
				}
				cellStartIndex = runs[cyclesPerRow];
				cellEndIndex = (cellStartIndex + runs[cyclesPerRow + 1]) - 1;
			}
		}

	}

	private static boolean checkPath(int x, int y, int width, int height, int targetX, int targetY)
	{
		if(checkValue2 != Checksums.checkValues[2])
		{
			return false;
		}
		return sweepHit(getTopLayer(), 0, x, y, width, height, targetX, targetY);
	}

	// Positions are fixed point with 1024 units per tile.
	private static boolean sweepHit(int layer, int runIndex, int x, int y, int width, int height, int targetX, int targetY)
	{
		if(checkValue7 != Checksums.checkValues[7])
		{
			return false;
		}
		// When moving down, the start is raised one tile before both sweeps.
		if(targetY > y)
			y -= 1024;
		if(layer == -1)
			return false;
		// These defaults are what getHitX and getHitY return if neither sweep hits. The horizontal
		// sweep runs first, and its result decides which x the vertical sweep starts from.
		attackPower = x;
		armor = y - 1024;
		boolean horizontalCollision;
		boolean verticalCollision = sweepVertical(layer, runIndex, (horizontalCollision = sweepHorizontal(layer, runIndex, x, y, width, height, targetX)) ? targetX : x, y, width, height, targetY);
		if(horizontalCollision || verticalCollision)
			return true;
		else
			return false;
	}

	private static boolean probeHorizontal(int x, int y, int width, int height, int targetX)
	{
		if(checkValue0 != Checksums.checkValues[0])
		{
			return false;
		}
		return sweepHorizontal(getTopLayer(), 0, x, y, width, height, targetX);
	}

	private static boolean sweepHorizontal(int layer, int runIndex, int x, int y, int width, int height, int targetX)
	{
		if(checkValue6 != Checksums.checkValues[6])
		{
			return false;
		}
		if(layer == -1)
			return false;
		// The box is centred on x with y at its bottom. The scan starts at the first column past
		// the leading edge and stops before the column just past the target's leading edge.
		int left = x - (width >> 1);
		int top = y - height;
		int targetLeft = targetX - (width >> 1);
		int topRow = top >> 10;
		int bottomRow = (top + height) >> 10;
		int step;
		int column;
		int endColumn;
		int flags;
		int offset;
		if(targetLeft < left)
		{
			step = -1;
			column = (left >> 10) - 1;
			endColumn = (targetLeft >> 10) - 1;
			flags = 10;
			offset = (width >> 1) + 1024;
		} else
		{
			step = 1;
			column = ((left + width) >> 10) + 1;
			endColumn = ((targetLeft + width) >> 10) + 1;
			flags = 5;
			offset = -((width >> 1) + 1024 / tileScale);
		}
		for(; step > 0 && column < endColumn || step < 0 && column > endColumn; column += step)
		{
			if(scanTiles(layer, runIndex, column, topRow, column, bottomRow, flags))
			{
				// This turns the hit column into the fixed-point x that places the box just beside
				// that column. Moving left with a width of 512 and a hit in column 5: 5120 + 256 +
				// 1024 = 6400, which puts the left edge at 6144, the right side of column 5.
				// Moving right leaves a gap of 1024 / tileScale, which is 42 when tileScale is 24.
				attackPower = (attackPower << 10) + offset;
				return true;
			}
		}
		return false;
	}

	private static boolean probeVertical(int x, int y, int width, int height, int targetY)
	{
		if(checkValue5 != Checksums.checkValues[5])
		{
			return false;
		}
		return sweepVertical(getTopLayer(), 0, x, y, width, height, targetY);
	}

	private static boolean sweepVertical(int layer, int runIndex, int x, int y, int width, int height, int targetY)
	{
		if(checkValue3 != Checksums.checkValues[3])
		{
			return false;
		}
		if(layer == -1)
			return false;
		int left = x - (width >> 1);
		int top = y - height;
		int targetTop = targetY - height;
		int leftColumn = left >> 10;
		int rightColumn = (left + width) >> 10;
		int step;
		int row;
		int endRow;
		int flags;
		int offset;
		if(targetTop < top)
		{
			step = -1;
			row = (top >> 10) - 1;
			endRow = (targetTop >> 10) - 1;
			flags = 12;
			offset = height + 1024;
		} else
		{
			step = 1;
			row = ((top + height) >> 10) + 1;
			endRow = ((targetTop + height) >> 10) + 1;
			flags = 3;
			offset = -(1024 / tileScale);
		}
		for(; step > 0 && row < endRow || step < 0 && row > endRow; row += step)
		{
			if(scanTiles(layer, runIndex, leftColumn, row, rightColumn, row, flags))
			{
				// Moving up, the box top is placed at the bottom of the hit row. Moving down, the
				// box bottom is placed 1024 / tileScale above the top of the hit row.
				armor = (armor << 10) + offset;
				// tiles with this flag are half a tile lower
				if((cameraX & 32) != 0)
					armor += 512;
				return true;
			}
		}
		return false;
	}

	// Looks for a tile whose flags contain all of the given flags in the cell rectangle.
	private static boolean scanTiles(int offset, int look, int x, int y, int width, int height, int flags)
	{
		if(checkValue7 != Checksums.checkValues[7])
		{
			return false;
		}
		int cellX = x;
		int cellY = y;
		int col = cellY * mapTileWidth + cellX;
		int numSteps = width - cellX + 1;
		if(offset < 0)
		{
			return false;
		}
		short slots[] = tileRuns[offset];
		byte fonts[] = fontData[offset];
		cameraY = look;
		short startNum = slots[cameraY + 0];
		int endNum = (slots[cameraY + 0] + slots[cameraY + 1]) - 1;
		do
		{
			if(cellY > height)
			{
				break;
			}
			do
			{
				if(cellX > width)
				{
					break;
				}
label0:
				{
					if(col >= startNum && col <= endNum)
					{
						// The high bit is the frame-2 marker used in drawTiles, not part of the
						// type.
						int TYPEID = fonts[(col - startNum) + slots[cameraY + 2]] & 127;
						if((tileData[TYPEID] & flags) != flags)
							break label0;
						attackPower = cellX;
						armor = cellY;
						cameraX = tileData[TYPEID];
						return true;
					}
					if(col > endNum && cameraY < slots.length - 3)
					{
						cameraY += 3;
						startNum = slots[cameraY + 0];
						endNum = (slots[cameraY + 0] + slots[cameraY + 1]) - 1;
						if(col >= startNum)
							continue;
					} else if(col < startNum && cameraY > 0)
					{
						cameraY -= 3;
						startNum = slots[cameraY + 0];
						endNum = (slots[cameraY + 0] + slots[cameraY + 1]) - 1;
						if(col <= endNum)
							continue;
					}
				}
				cellX++;
				col++;
			} while(true);
			cellX -= numSteps;
			cellY++;
			col += mapTileWidth - numSteps;
		} while(true);
		return false;
	}

	private static void unloadMap()
	{
		if(checkValue5 != Checksums.checkValues[5])
		{
			return;
		}
		tileRuns = (short[][]) null;
		fontData = (byte[][]) null;
		tileData = null;
		tileTopIds = null;
		mapData = null;
		expectedWidth = -1;
		System.gc();
	}

	private static void unloadSprites()
	{
		if(checkValue7 != Checksums.checkValues[7])
		{
			return;
		}
		labels = null;
		expectedHeight = -1;
		System.gc();
	}

	private static int tryEntry(int index)
	{
		if(checkValue3 != Checksums.checkValues[3])
		{
			return 0;
		}
		return showEntry(index);
	}

	private static int tryEntryAlt(int index)
	{
		if(checkValue3 != Checksums.checkValues[3])
		{
			return 0;
		}
		index = showEntry(index);
		return index;
	}

	private static int showEntry(int index)
	{
		if(checkValue2 != Checksums.checkValues[2])
		{
			return 0;
		}
		// Only indices below 10 select an entry; any other index returns -1 and changes nothing.
		if(index < 10)
		{
			setMenuWithSelectEntry(entryIds[index], false);
			levelLoaded = true;
			return 0;
		} else
		{
			return -1;
		}
	}

	private static int getZero(int unused)
	{
		if(checkValue0 != Checksums.checkValues[0])
		{
			return 0;
		}
		return 0;
	}

	private static boolean isLevelLoaded()
	{
		if(checkValue4 != Checksums.checkValues[4])
		{
			return false;
		}
		return levelLoaded;
	}

	private static boolean isFeatureDisabled()
	{
		if(checkValue4 != Checksums.checkValues[4])
		{
			return false;
		}
		return false;
	}

	private static void resetLevel()
	{
		if(checkValue7 != Checksums.checkValues[7])
		{
			return;
		}
		stopMusic();
		levelLoaded = false;
	}

	private static void resetLevelAlt()
	{
		if(checkValue3 != Checksums.checkValues[3])
		{
			return;
		}
		stopMusic();
		levelLoaded = false;
	}

	private static void setMenu(String items1[], String title)
	{
		if(checkValue7 != Checksums.checkValues[7])
		{
			return;
		}
		// This flag enables input in updateMenu, and getMenuItem clears it.
		isLoadingArchive = true;
		menuItems = items1;
		menuIndex = 0;
		// A null or empty title shows no title line; any other title is shown framed as "- title
		// -".
		if(title == null || title.equals(""))
			menuTitleChars = null;
		else
		{
			title = (new StringBuffer()).append("- ").append(title).append(" -").toString();
			menuTitleChars = title.toCharArray();
		}
		menuVisibleCount = computeVisibleCount(title, menuItems, itemList != null);
	}

	private static void setMenuWithSelect(String title[], String boldedItem, boolean isSelect)
	{
		if(checkValue5 != Checksums.checkValues[5])
		{
			return;
		}
		setMenu(title, boldedItem);
		if(isSelect)
		{
			setMenuIndex(1);
			return;
		}
		else
		{
		return;
		}
	}

	private static String getMenuItem()
	{
		if(checkValue7 != Checksums.checkValues[7])
		{
			return null;
		}
		isLoadingArchive = false;
		return menuItems[menuIndex];
	}

	private static void setMenuIndex(int newIndex)
	{
		if(checkValue2 != Checksums.checkValues[2])
		{
			return;
		}
		// Wraps around, so -1 becomes the last item. This needs a non-empty item list (the modulo
		// would divide by zero otherwise) and newIndex no lower than -length.
		menuIndex = (newIndex + menuItems.length) % menuItems.length;
	}

	private static void updateMenu()
	{
		if(checkValue5 != Checksums.checkValues[5])
		{
			return;
		}
		// This counter cycles through 0 to 30 on every call, even while the menu is inactive.
		fillCount++;
		if(fillCount > 30)
			fillCount = 0;
		if(!isLoadingArchive)
			return;
		boolean upPressed = isKeyPressed(256);
		boolean downPressed = isKeyPressed(128);
		boolean leftPressed = isKeyPressed(64);
		boolean rightPressed = isKeyPressed(32);
		switch(menuState2)
		{
		// In these states the selection does not wrap. cellCount is the first visible row and is
		// kept between 0 and the item count minus the visible count.
		case 28:
		case 29:
			if(upPressed && menuIndex > 0)
			{
				setMenuIndex(menuIndex - 1);
				if(cellCount > 0)
				{
					cellCount--;
					return;
				}
			} else
			if(downPressed && menuIndex < menuItems.length - 1)
			{
				setMenuIndex(menuIndex + 1);
				if(cellCount < menuItems.length - menuVisibleCount)
				{
					cellCount++;
					return;
				}
			}
			break;

		case 40:
			if(leftPressed)
			{
				labelIndex--;
				// labelIndex cycles through 0 to attackSpeed inclusive.
				if(labelIndex < 0)
					labelIndex = attackSpeed;
			} else
			if(rightPressed)
			{
				labelIndex++;
				if(labelIndex > attackSpeed)
					labelIndex = 0;
			}
			if(leftPressed || rightPressed)
			{
				int arrowWidth = 0;
				if(arrowButtons != null)
					arrowWidth = arrowButtons[0].getWidth();
				else
				if(buttonSprite != null)
					arrowWidth = buttonSprite.getWidth();
				// The text is re-wrapped to the screen width minus room for two arrows.
				String[] title = wrapText2(getMenuText(570360204 + labelIndex), screenWidth - (arrowWidth << 1));
				setMenu2(title, getMenuText(570360763));
			}
			break;

		default:
			if(upPressed)
			{
				setMenuIndex(menuIndex - 1);
				// Wrapping from the first item to the last scrolls to the bottom.
				if(menuIndex >= menuItems.length - 1)
					cellCount = menuItems.length - menuVisibleCount;
				else
				if(cellCount > 0)
					cellCount--;
			} else
			if(downPressed)
			{
				setMenuIndex(menuIndex + 1);
				if(menuIndex > 0)
				{
					if(cellCount < menuItems.length - menuVisibleCount)
						cellCount++;
				} else
				{
					// Wrapping from the last item back to the first scrolls to the top.
					cellCount = 0;
				}
			}
			break;
		}
	}
}
