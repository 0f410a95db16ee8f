import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameScreen {

	public static GameCanvas canvas;
	public static Game_KNIGHT game;
	public static Thread[] threads;
	public static int screenHeight;
	public static int screenWidth;
	private static long startTime3;
	public static String demoUrl;
	public static int demoPlayLimit;
	public static int coinCount;
	public static int baseY;
	public static int cursorY3;
	public static int bodyY;
	public static boolean hasDemoUrl;
	public static String helpText;
	public static boolean backPressed;
	public static boolean hasSave;
	public static boolean finished;
	public static String dialogTitle;
	public static boolean endFlag;
	public static int slotCount;
	public static short[] levelWidths;
	public static int frameCount;
	public static short[] frameTable;
	public static short[] entityFlags;
	public static int cameraMode;
	public static int cameraX3;
	public static int cameraY3;
	public static int fadeStep;
	public static int coinCount2;
	public static int itemCount;
	public static int cursorIndex;
	public static boolean canContinue;
	public static int currentPhase;
	public static String traceName;
	public static boolean debugMode;
	private static String[] fontKeys;
	public static boolean musicOn;
	public static boolean soundOn;
	private static Font font;
	public static int cursorX;
	public static char[] helpChars;
	public static char[] creditsChars;
	public static char[] okText;
	public static int exitCode;
	public static boolean isDirty;
	public static boolean isWon;
	private static String currentItemText;
	public static boolean rendering;
	public static boolean isLoaded2;
	public static long lastMillis;
	public static boolean isFullscreen;
	public static boolean cacheDisabled;
	public static boolean isExtraMode;
	public static DataInputStream dataInput;
	public static Hashtable imageCache;
	public static int[] bonusScores;
	public static int[] armorTypes;
	public static boolean directLoad;
	public static boolean isFirstRun;
	public static Hashtable cache;
	public static Sprite[] buttons;
	public static byte[] paletteData;
	public static short[] cellWidths;
	public static short[] cellHeights;
	public static short[][] frameData;
	public static byte[] levelCounts;
	public static int menuState2;
	public static int actionType;
	public static boolean isLoggedIn;
	private static Vector menuEntries;
	private static String[] menuLabels;
	private static String[] confirmLabels;
	private static String[] extraLabels;
	private static int introX;
	private static int introY;
	private static int slideDistance;
	private static int bounceHeight;
	private static int introCounter;
	private static int logoX;
	private static int logoY;
	private static Sprite logoSprite;
	private static Sprite currentFrame;
	private static Sprite[] introFrames;
	private static String pendingUrl;
	public static Sprite itemList;
	public static int animFrame;
	private static int delayTicks;
	public static Sprite[] arrowButtons;
	public static Sprite buttonSprite;
	private static int introFrameCount;
	private static int introIndex;
	private static int introDelay;
	public static int bulletSource;
	public static String titleText;
	public static String bodyText;
	public static String[] menuTexts;
	public static int[] entryIds;
	public static int buildCost;
	public static Sprite highlightSprite;
	public static int labelIndex;
	private static Sprite spinnerSprite;
	private static byte retryCount;
	public static int attackSpeed;
	public static boolean vibrateOn;
	private static Sprite listSprite;
	public static String[] listItems;
	public static int listCursorY;
	public static int damageBase;
	public static char[] searchChars;
	public static char[] searchWords;
	public static int centerX;
	public static int centerY;
	public static int listWidth;
	public static int listHeight;
	public static boolean drawEnabled;
	public static int listIndex;
	private static char[][] wrappedLines;
	private static int visibleRows;
	private static int pageCount;
	private static int firstVisibleRow;
	// Integrity values compared against Checksums.values before each method runs
	public static int check0 = 313;
	public static int check1 = 18264;
	public static int check2 = 38813;
	public static int check3 = 12626;
	public static int check4 = 39025;
	public static int check5 = 35802;
	public static int check6 = 27814;
	public static int check7 = 5459;

	/**
	 * Runs once per tick as the menu and intro state machine. nMenuItemIndex stays 0 to keep the
	 * current state, and any other value is passed to changeState only after the switch has run.
	 * States from 100 up are handed to updateGame.
	 */
	private static void updateState(int eslaped) {
		if (check7 != Checksums.values[7]) {
			return;
		}
		boolean keypaton = cursorX != 0;
		boolean bLeft = isKeyPressed(16777216) || isKeyPressed(4194304);
		boolean bRight = isKeyPressed(2097152);
		int nMenuItemIndex = 0;
		// While bulletSource is between 1 and 99, delayTicks is never refilled, so animFrame
		// advances every tick. At other times it advances every third tick (delay 2, 1, 0).
		if (delayTicks <= 0) {
			if (bulletSource <= 0 || bulletSource > 99) {
				delayTicks = 2;
			}
			animFrame++;
		} else {
			delayTicks--;
		}

		// In state 6, confirming records whether the "yes" entry was chosen and sets music to
		// match, then moves to state 9.
		if ((bLeft) && (menuState2 == 6)) {
			isLoggedIn = getMenuText(570360766).equals(getMenuItem());
			if (isLoggedIn) {
				musicOn = true;
			} else {
				musicOn = false;
			}
			refreshState();
			nMenuItemIndex = 9;
		}
		// Each tick starts the intro position at the logo position, and only state 9 moves it.
		introX = logoX;
		introY = logoY;
		switch (menuState2) {
			case 2:
				menuState2 = 3;
				break;
			case 3:
				loadInitData();
				applyFullscreen(false);
				setScreenSize(canvas.getWidth(), canvas.getHeight());
				prepareCaches();
				setFont(Font.getDefaultFont(), 16777215, 0);
				itemList = new Sprite(getResource(33555344));
				int[] ids = readIntArray(621478785);
				arrowButtons = new Sprite[3];
				for (int i = 0; i < 3; ++i) {
					arrowButtons[i] = new Sprite(getResource(ids[i]));
				}
				buttonSprite = new Sprite(getResource(33555358));
				loadTable(readIntArray(621478784));
				nMenuItemIndex = 5;
				break;
			case 5:
				initMenu();
				nMenuItemIndex = 6;
				break;
			case 9:
				// Elapsed time is capped at 200 ms so that one long stall cannot jump the slide
				// straight to its end.
				introCounter += Math.min(eslaped, 200);
				if (keypaton) {
					nMenuItemIndex = 12;
				} else if (introCounter > 1500) {
					nMenuItemIndex = 10;
				} else {
					// offset runs from -250 to 249 in each 500 ms cycle, so offset squared over
					// 62500 lies in 0..1. introY is bounceHeight at the cycle edges and 0 in the
					// middle; for example, introCounter 750 gives offset 0 and introY 0.
					int offset = introCounter % 500 - 250;
					introY = bounceHeight * (offset * offset) / 62500;
					// introX slides from screenWidth at counter 0 to screenWidth - slideDistance
					// at 1500. At 750 it sits at screenWidth - slideDistance/2.
					introX = screenWidth - slideDistance + slideDistance * (1500 - introCounter) / 1500;
					currentFrame = introFrames[0];
				}
				break;
			case 16:
			case 18:
			case 41:
				// This confirm handler is shared by states 16, 18 and 41. Choosing "no", or
				// pressing the right key, returns to actionType.
				if (bLeft) {
					isLoggedIn = getMenuText(570360766).equals(getMenuItem());
					if (isLoggedIn) {
						if (menuState2 == 16) {
							stopMusic();
							nMenuItemIndex = 39;
						} else if (menuState2 == 41) {
							queueAction(7);
							nMenuItemIndex = 101;
						} else if (menuState2 == 18) {
							queueAction(2);
						}
					} else {
						nMenuItemIndex = actionType;
					}
				}
				if (bRight) {
					nMenuItemIndex = actionType;
				}
				break;
			case 10:
				if (keypaton) {
					nMenuItemIndex = 12;
				} else {
					// In this state introCounter counts intro frames, and it is compared against
					// introFrames.length.
					if (tickTimer(1, eslaped)) {
						++introCounter;
					}
					if (introCounter < introFrames.length) {
						currentFrame = introFrames[introCounter];
					} else {
						nMenuItemIndex = 11;
					}
				}
				break;
			case 11:
				if (keypaton || tickTimer(1, eslaped)) {
					nMenuItemIndex = 12;
				}
				break;
			case 12:
				// The state does not move on until threads[0] has been cleared.
				if (threads[0] == null) {
					nMenuItemIndex = 13;
				}
				break;
			case 13:
				if (keypaton || tickTimer(1, eslaped)) {
					logoSprite = null;
					nMenuItemIndex = 14;
				} else {
					introCounter += eslaped;
				}
				break;
			case 14:
				if (!isTimerActive(0)) {
					setTimer(0, introDelay);
				} else if (tickTimer(0, eslaped) || isKeyPressed(16777216)) {
					nMenuItemIndex = 14;
				}
				break;
			case 17:
				// Keys are ignored here unless hasSave is set. Confirming deletes record stores 0
				// to 3 and rebuilds the caches. Either answer then resets progress and queues
				// action 2.
				if (hasSave) {
					if (bLeft) {
						isLoggedIn = getMenuText(570360766).equals(getMenuItem());
						if (isLoggedIn) {
							for (int i = 0; i < 4; ++i) {
								deleteRecordStore(i);
							}
							prepareCaches();
						}
						labelIndex = 0;
						resetProgress();
						queueAction(2);
					}
					if (bRight) {
						nMenuItemIndex = 22;
					}
				}
				break;
			case 21:
				nMenuItemIndex = 100;
				resetCursor(100);
				break;
			case 22:
				if (bLeft) {
					String str = getMenuItem();
					if (str.equals(getMenuText(570360759))) {
						nMenuItemIndex = 30;
					} else if (str.equals(getMenuText(570360727))) {
						nMenuItemIndex = 40;
					} else if (str.equals(getMenuText(570360761))) {
						nMenuItemIndex = 27;
					} else if (str.equals(getMenuText(570360725))) {
						nMenuItemIndex = 28;
					} else if (str.equals(getMenuText(570360708))) {
						nMenuItemIndex = 29;
					} else if (str.equals(getMenuText(0))) {
						nMenuItemIndex = 37;
					} else if (str.equals(getMenuText(570360765))) {
						nMenuItemIndex = 16;
					} else if (hasDemoUrl) {
						if (str.equals(getMenuText(0))) {
							nMenuItemIndex = 35;
						} else if (str.equals(getMenuText(0))) {
							nMenuItemIndex = 34;
						}
					}
				}
				break;
			case 27:
				if (bLeft) {
					String item = getMenuItem();
					int option = 0;
					if (item.startsWith(getMenuText(570360748))) {
						toggleOption(0);
					} else if (item.startsWith(getMenuText(570360724))) {
						toggleOption(1);
						option = 1;
					} else if (hasSave && item.startsWith(getMenuText(570360716))) {
						nMenuItemIndex = 17;
					}
					// The menu is rebuilt so the on/off labels show the new value, and the cursor
					// goes back to the toggled row: 0 for music, 1 for sound.
					setMenu(buildMenu(), getMenuText(570360761));
					setMenuIndex(option);
				}
				if (bRight) {
					refreshState();
					nMenuItemIndex = actionType;
				}
				break;
			case 28:
			case 29:
				if (bRight) {
					nMenuItemIndex = actionType;
				}
				break;
			case 30:
				nMenuItemIndex = 101;
				queueAction(4);
				break;
			case 32:
				if (bLeft) {
					String str;
					if ((str = getMenuItem()).equals(getMenuText(570360717))) {
						nMenuItemIndex = 41;
					} else if (str.equals(getMenuText(570360725))) {
						nMenuItemIndex = 28;
					} else if (str.equals(getMenuText(570360761))) {
						nMenuItemIndex = 27;
					} else if (str.equals(getMenuText(570360712))) {
						nMenuItemIndex = 18;
					} else {
						queueAction(6);
						nMenuItemIndex = 101;
					}
				}
				// Key releases are cleared on every tick of this state, whether or not a key was
				// handled.
				clearKeyReleased();
				break;
			case 34:
			case 43:
			case 45:
				if (hasDemoUrl) {
					handleExternalScreen();
				}
				break;
			case 35:
				if (hasDemoUrl) {
					pendingUrl = demoUrl;
					nMenuItemIndex = 47;
				}
				break;
			case 37:
				if (backPressed) {
					pendingUrl = helpText;
					nMenuItemIndex = 47;
				}
				break;
			case 40:
				if (bLeft) {
					isWon = false;
					queueAction(5);
					nMenuItemIndex = 101;
				}
				if (bRight) {
					nMenuItemIndex = actionType;
				}
				break;
			case 46:
				if (bLeft) {
					String str;
					if ((str = getMenuItem()).equals(getMenuText(570360712))) {
						nMenuItemIndex = 18;
					} else {
						nMenuItemIndex = 41;
					}
				}
				if (bRight) {
					nMenuItemIndex = 18;
				}
				break;
			case 47:
				if (bLeft) {
					if (getMenuItem().equals(getMenuText(570360766))) {
						GameCanvas.openUrl(game, pendingUrl);
					} else if (getMenuItem().equals(getMenuText(570360764))) {
						nMenuItemIndex = 22;
					}
				}
				break;
			case 50:
				// Each tick sleeps 600 ms on the calling thread, up to three times, and then
				// returns to state 3. Both branches return early, so changeState, handleInput and
				// updateMenu are skipped.
				if (spinnerSprite == null) {
					spinnerSprite = new Sprite(getResource(33555333));
				}
				if (retryCount < 3) {
					try {
						Thread.sleep(600L);
					} catch (Exception e) {
					}
					++retryCount;
					return;
				}
				menuState2 = 3;
				spinnerSprite = null;
				return;
		}
		if (menuState2 >= 100) {
			nMenuItemIndex = updateGame(eslaped);
		}
		if (nMenuItemIndex != 0) {
			changeState(nMenuItemIndex);
		}
		handleInput(eslaped);
		updateMenu();
	}

	/**
	 * Returns 100 whenever the check passes and 0 otherwise, whatever the action.
	 */
	private static int queueAction(int action) {
		if (check6 != Checksums.values[6]) {
			return 0;
		}
		switch (action) {
			case 1:
				currentPhase = -1;
				break;
			case 2:
				currentPhase = -1;
				refresh();
				// Creates the slot with key 0 only if no slot with that key exists yet.
				if (findSlotByKey(0) == -1) {
					getSlot(SpriteCell.obtain(0, 0, 0));
				}
				changeState(21);
				extraLabels = null;
				break;
			case 3:
				currentPhase = -1;
				refreshSlotById(getSlotItem(findSlotByKey(103)), 479);
				break;
			case 4:
				runAndGoto(103, 476);
				menuLabels = null;
				break;
			case 5:
				runAndGoto(103, 477);
				menuLabels = null;
				break;
			case 6:
				runAndGoto(103, 538);
				break;
			case 7:
				runAndGoto(103, 488);
		}

		return 100;
	}

	/**
	 * Resets the phase through action 1 first. If no slot has slotKey, only the phase reset takes
	 * effect.
	 */
	private static void runAndGoto(int slotKey, int text) {
		if (check1 != Checksums.values[1]) {
			return;
		}
		queueAction(1);
		int slot;
		if ((slot = findSlotByKey(slotKey)) != -1) {
			refreshSlotById(getSlotItem(slot), text);
		}
		currentPhase = -1;
	}

	/**
	 * States from 100 up are drawn by drawIntro and skip the per-state switch. State 50 returns
	 * before any menu drawing.
	 */
	private static void paintScreen(Graphics g) {
		if (check1 != Checksums.values[1]) {
			return;
		}
		if (menuState2 >= 100) {
			drawIntro(g);
		} else {
			switch (menuState2) {
				case 2:
				case 3:
				case 5:
					if (menuState2 == 3) {
						resetScroll(0);
					}
					setClipScreen(g);
					fillScreen(g, 0);
					g.setColor(16777215);
					g.drawString("...", screenWidth / 2, screenHeight / 2, 17);
					break;
				case 9:
				case 10:
				case 11:
					endFlag = true;
					if (currentFrame != null) {
						currentFrame.draw(g, introX, introY);
					}
					break;
				case 12:
					endFlag = true;
					logoSprite.draw(g, logoX, logoY);
					if (itemList != null) {
						int barX = 0;
						// The bar fill is (barWidth - 4) * bulletSource / 100 wide; for example,
						// barWidth 124 at 50 gives 60 px. The badge is centred on the end of the
						// fill.
						int barY = screenHeight - (getFontHeight() << 1);
						int barWidth = screenWidth - itemList.getWidth() - textWidth(titleText) - 5;
						int barHeight = itemList.getHeight() >> 1;
						drawString(g, titleText, screenWidth - textWidth(titleText) - 5, barY - (getFontHeight() >> 1), 20);
						g.setColor(487052);
						g.fillRect(barX, barY - 2, (barWidth - 4) * bulletSource / 100, barHeight - 2);
						paintBadge(g, barX + (barWidth - 4) * bulletSource / 100 - (itemList.getWidth() >> 1), barY - (itemList.getHeight() >> 1));
					} else {
						int midX = screenWidth >> 1;
						int textY = logoY + logoSprite.getHeight() + getFontHeight() + 10 + 0;
						int logoWidth = logoSprite.getWidth();
						drawString(g, titleText, midX, textY, 17);
						int boxX = midX - (logoWidth >> 1);
						int boxY = textY + (getFontHeight() + 1);
						g.setColor(15906560);
						g.drawRect(boxX, boxY, logoWidth - 1, 9);
						g.fillRect(boxX + 2, boxY + 2, (logoWidth - 4) * bulletSource / 100, 6);
					}
					break;
				case 13:
					endFlag = true;
					g.setColor(0);
					logoSprite.draw(g, logoX, logoY);
					// The logo is split into 10 bands, and each band gains lines as introCounter
					// grows. Height 100 at introCounter 750 gives 100*750*4/1000/10/3 + 1 = 11
					// lines, which covers a 10-row band. Around 750 ms the logo is covered for any
					// height.
					int lineCount = logoSprite.getHeight() * introCounter * 4 / 1000 / 10 / 3 + 1;
					for (int row = 0; row < 10; ++row) {
						int width = logoSprite.getWidth();
						int rowY = introY + logoSprite.getHeight() * row / 10;
						for (int k = 0; k < lineCount; ++k) {
							g.drawLine(introX, rowY + k, introX + width, rowY + k);
						}
					}
					break;
				case 14:
					setClipScreen(g);
					int frameY;
					if (introIndex == buildCost) {
						fillScreen(g, 0);
						// Subtraction binds tighter than the shift, so this is (screenHeight -
						// height/2) / 2.
						frameY = screenHeight - (currentFrame.getHeight() >> 1) >> 1;
					} else {
						fillScreen(g, 16777215);
						frameY = screenHeight >> 1;
					}

					currentFrame.drawAnchored(g, screenWidth >> 1, frameY - (currentFrame.getHeight() >> 1), 17);
					if (isDemoEnabled() && introIndex == buildCost) {
						g.setColor(16777215);
						g.drawString(getMenuText(0), screenWidth >> 1, frameY + currentFrame.getHeight() + (currentFrame.getHeight() >> 4) + 0, 17);
					}
					break;
				case 50:
					fillScreen(g, 16777215);
					if (spinnerSprite != null) {
						// Subtraction binds before the shift, so the spinner is centred as
						// (screenWidth - width) / 2.
						spinnerSprite.draw(g, screenWidth - spinnerSprite.getWidth() >> 1, screenHeight - spinnerSprite.getHeight() >> 1);
					}
					return;
			}

			paintPanel(g);
		}
		if (hasDemoUrl && menuState2 == 34 || menuState2 == 45 || menuState2 == 43) {
			drawMenu(g);
		} else {
			paintMenu(g);
		}
	}

	private static void toggleOption(int mode) {
		if (check0 != Checksums.values[0]) {
			return;
		}
		// Music is stopped before the toggle so that switching it off leaves nothing playing, and
		// switching it on restarts it.
		if (mode == 0) {
			stopMusic();
			musicOn = !musicOn;
			if (musicOn) {
				playMusic(184549953, false);
			}
		} else {
			soundOn = !soundOn;
		}
	}

	/**
	 * Entries are music, then sound unless finished, then the save entry only when hasSave. State
	 * 27 matches these entries by their label prefix, so labels must keep that prefix. Returns
	 * null when the check fails.
	 */
	private static String[] buildMenu() {
		if (check4 != Checksums.values[4]) {
			return null;
		}
		menuEntries.removeAllElements();
		menuEntries.addElement(getMenuText(570360748) + " " + (musicOn ? getMenuText(570360762) : getMenuText(570360711)));
		if (!finished) {
			menuEntries.addElement(getMenuText(570360724) + " " + (soundOn ? getMenuText(570360762) : getMenuText(570360711)));
		}
		if (hasSave) {
			menuEntries.addElement(getMenuText(570360716));
		}
		return toStringArray(menuEntries);
	}

	private static void initMenu() {
		if (check5 != Checksums.values[5]) {
			return;
		}
		titleText = getMenuText(570360714);
		confirmLabels = new String[]{getMenuText(570360766), getMenuText(570360764)};
		logoSprite = new Sprite(getResource(33555361));
		markDirty(33555361);
		okText = getMenuText(570360730).toCharArray();
		helpChars = getMenuText(570360733).toCharArray();
		creditsChars = getMenuText(570360774).toCharArray();
		closeStream();
	}

	public static void loadAssets() {
		if (check7 != Checksums.values[7]) {
			return;
		}
		bulletSource = 0;
		int[] resIds = readIntArray(621478786);
		introFrameCount = 0;
		// Caching stays off while the intro frames are loaded and is turned back on before
		// initCaches.
		cacheDisabled = true;
		introFrames = new Sprite[resIds.length];
		for (int m = 0; m < resIds.length; m++) {
			// 以资源的Id申请图片
			introFrames[m] = new Sprite(getResource(resIds[m]));
			if (resIds[m] == 33555396) {
				// buildCost is the 1-based position of that resource among the intro frames, or
				// stays unchanged if the resource is absent.
				buildCost = m + 1;
				highlightSprite = new Sprite(getResource(resIds[m]));
			}
			introFrameCount++;
		}
		entryIds = readIntArray(621478475);
		cacheDisabled = false;
		initCaches();
		bulletSource = 5;
		// bulletSource is the load percentage read by the loading bar. Nine layers at 9 each take
		// it from 5 to 86.
		for (int k = 0; k < 9; k++) {
			bulletSource += 9;
			loadLayer(k, 0);
			for (int j = 1; j < levelCounts[k]; j++) {
				loadLayer(k, j);
			}
		}

		bulletSource = 80;

		bulletSource = 100;
		loadTables(openResourceStream(50332595), 100);

		// There are 300 text slots, and an empty string leaves its slot null.
		menuTexts = new String[300];
		cacheDisabled = true;
		imageCache.clear();
		System.gc();
		for (int k = 0; k < 300; k++) {
			String str2;
			if (!(str2 = getMenuText(570360064 + k)).equals("")) {
				menuTexts[k] = str2;
			}
		}
		imageCache.clear();
		System.gc();
		// The %S and %N placeholders in the body text are filled from dialogTitle and a menu text.
		bodyText = replaceAll(getMenuText(570360740), "%S", dialogTitle);
		bodyText = replaceAll(bodyText, "%N", getMenuText(570360713));
		bulletSource = 100;
		closeStream();
	}

	private static void paintBadge(Graphics g, int x, int y) {
		if (check1 != Checksums.values[1]) {
			return;
		}
		// animFrame cycles through four poses: the plain image, then three transforms.
		switch (animFrame % 4) {
			case 0:
				itemList.draw(g, x, y);
				break;
			case 1:
				itemList.drawTransformed(g, x, y, 20, 5);
				break;
			case 2:
				itemList.drawTransformed(g, x, y, 20, 3);
				break;
			case 3:
				itemList.drawTransformed(g, x, y, 20, 6);
				break;
		}

	}

	private static void paintIcon(Graphics g, int x, int y, boolean flag) {
		if (check6 != Checksums.values[6]) {
			return;
		}
		int index;
		if ((index = animFrame % 3) > arrowButtons.length) {
			index = 0;
		}

		arrowButtons[index].drawTransformed(g, x, y, 20, flag ? 6 : 5);
	}

	private static boolean isIconShown() {
		if (check6 != Checksums.values[6]) {
			return false;
		}
		return vibrateOn;
	}

	private static void setProgress(int progress) {
		if (check5 != Checksums.values[5]) {
			return;
		}
		// In demo mode with a positive cursorY3, progress of cursorY3 or more is ignored. Only
		// values up to 17 that exceed the stored value are recorded, and each one sets vibrateOn.
		if (isDemoEnabled() && cursorY3 > 0 && progress > cursorY3 - 1) {
			return;
		}
		if (progress <= 17) {
			if (progress > attackSpeed) {
				attackSpeed = progress;
				vibrateOn = true;
				refreshState();
			}
		}
	}

	private static boolean isMusicOn() {
		if (check4 != Checksums.values[4]) {
			return false;
		}
		return musicOn;
	}

	private static boolean isSfxOn() {
		if (check7 != Checksums.values[7]) {
			return false;
		}
		return soundOn;
	}

	private static void setSfxOn(boolean enabled) {
		if (check7 != Checksums.values[7]) {
			return;
		}
		soundOn = enabled;
		refreshState();
	}

	private static void resetProgress() {
		if (check7 != Checksums.values[7]) {
			return;
		}
		attackSpeed = 0;
		vibrateOn = false;
		refreshState();
	}

	private static boolean isReady() {
		if (check5 != Checksums.values[5]) {
			return false;
		}
		return true;
	}

	private static boolean isActive() {
		if (check6 != Checksums.values[6]) {
			return false;
		}
		return true;
	}

	public static int mixBits(int bits, int key) {
		if (check0 != Checksums.values[0]) {
			return 0;
		}
		// key >> 2 is the shift amount. For example, bits 6 and key 4 give 4 | 0 | 1 = 5, and 4 ^
		// 5 = 1.
		bits = bits & 4 | bits << (key >> 2) & 2 | bits >> (key >> 2) & 1;
		return key ^ bits;
	}

	private static void resetScroll(int mode) {
		if (check5 != Checksums.values[5]) {
			return;
		}
		// The mode goes into damageBase. Input is ignored until drawEnabled is set again.
		damageBase = mode;
		drawEnabled = false;
		centerX = 0;
		centerY = 0;
		listWidth = screenWidth;
		listHeight = screenHeight;
		listSprite = null;
		listItems = null;
		wrappedLines = (char[][]) null;
		setText((String) null, (String) null);
	}

	private static void setText(String main, String descriptive) {
		if (check3 != Checksums.values[3]) {
			return;
		}
		searchChars = null;
		searchWords = null;
		if (main != null) {
			searchChars = main.toCharArray();
		}
		if (descriptive != null) {
			searchWords = descriptive.toCharArray();
		}
	}

	private static void scrollTo(int position) {
		if (check2 != Checksums.values[2]) {
			return;
		}
		// Only list mode (1) scrolls by item. The index wraps, so -1 with 5 items becomes 4. A
		// position of -length or below stays negative. firstVisibleRow is moved just enough to
		// keep listIndex inside the visible rows.
		if (damageBase == 1) {
			listIndex = (position + listItems.length) % listItems.length;
			if (listIndex < firstVisibleRow) {
				firstVisibleRow = listIndex;
			} else if (listIndex >= firstVisibleRow + visibleRows) {
				firstVisibleRow = listIndex - visibleRows + 1;
			}
		}
	}  
 
	private static void handleInput(int elapsed) {
		if (check1 != Checksums.values[1]) {
			return;
		}
		if (drawEnabled) {
			boolean upIsPressed= isKeyPressed(256); 
			boolean downIsPressed = isKeyPressed(128);
			
			switch (damageBase) {
				case 1:
					if (upIsPressed) {
						scrollTo(listIndex - 1);
					} else if (downIsPressed) {
						scrollTo(listIndex + 1);
					}
					break;
				case 2:
				case 5:
					if (upIsPressed) {
						// Page modes clamp the first row to the range 0 to pageCount - 1.
						firstVisibleRow = Math.max(0, firstVisibleRow - 1);
					} else if (downIsPressed) {
						firstVisibleRow = Math.min(firstVisibleRow + 1, pageCount - 1);
					}
					break;
				case 3:
				default:
					break;
				case 4:
					// Mode 4 arms timer 0 on its first tick and switches to mode 6 when the timer
					// expires or the key is pressed.
					if (!isTimerActive(0)) {
						setTimer(0, listCursorY);
					} else if (tickTimer(0, elapsed) || isKeyPressed(16777216)) {
						damageBase = 6;
					}
			}

		}
	}
}
