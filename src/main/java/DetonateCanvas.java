/*
 * Runs a tile-based bomb game on a full-screen canvas: intro screens, LCDUI menus and forms,
 * random level generation, the per-frame update and draw, and saved progress and settings in
 * record stores. Everything is drawn first into an off-screen back buffer, and paint only copies
 * that buffer to the screen. Each level is pre-rendered into a map image that is scrolled under
 * the view. gameLoop is a state machine over gameState that advances tick by 50 on every call,
 * moves the player, opponents, ghosts and bombs, and checks the exit rules. The constructor must
 * run first because it reads the resource index, and every later image load depends on it;
 * initMenus(true) must then build menuList before any command or level start. Player, Ghost, Bomb,
 * Tile and GameScreen get this instance through static setters, and they share tileMap, itemMap,
 * freeCells and the object vectors with it.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

public class DetonateCanvas extends FullCanvas implements CommandListener {

	// Game states
	private final static byte GAME_INTRO = 0;

	private final static byte GAME_TITLE = 1;

	private final static byte GAME_MENU = 2;

	/**
	 * gameLoop treats every state up to and including this value as a pre-game screen, so the
	 * order of values 0 to 3 matters.
	 */
	private final static byte GAME_INTRO_SLIDE = 3;

	private final static byte GAME_PLAYING = 4;

	private final static byte GAME_PAUSED = 5;

	private final static byte GAME_OVER = 6;

	private final static byte GAME_READY = 7;

	/**
	 * Package-visible so code outside this class can switch into the effects state; updateEffects
	 * later restores the state that GameScreen saved.
	 */
	final static byte GAME_EFFECTS = 9;

	/**
	 * Set when the last opponent of a type 2 level is defeated; once the effects finish, gameLoop
	 * sees this state and returns to the menu screen through initMenus(false).
	 */
	private final static byte GAME_FINISHED = 10;

	/**
	 * The level type determines the rules for the level.
	 * TYPE_STANDARD: key and exit. TYPE_MULTIPLAYER: the exit opens once all opponents are beaten. Type 2: a single final opponent, no exit.
	 */
	final static byte TYPE_STANDARD = 0;

	final static byte TYPE_MULTIPLAYER = 1;

	// Level Definition constants
	private final static byte MAX_ITEMS = 4;

	// Level constants
	private final static byte LEVEL_BLASTUPS = 0;

	/**
	 * These four constants index both itemCounts in buildLevel and powerUpTiles. A hidden item
	 * gets the code 24 plus its index, so the fourth slot (LEVEL_KEYS) produces code 27, which
	 * revealItem draws with powerUpTiles[4] and applyPickup turns into player.lives++. The key
	 * itself is code 23 and is placed separately.
	 */
	private final static byte LEVEL_BOMBS = 1;

	private final static byte LEVEL_SPEEDUPS = 2;

	private final static byte LEVEL_KEYS = 3;

	/**
	 * Shares the value 0 with LEVEL_BLASTUPS but indexes enemyCounts instead; the index is passed
	 * on as the Ghost kind.
	 */
	private final static byte LEVEL_SMARTYS = 0;

	private final static byte LEVEL_DUMBIES = 1;

	/**
	 * Rewritten by buildLevel for each level; gameLoop reads it every tick to pick the exit rule
	 * (0, 1 or 2).
	 */
	public byte levelType = TYPE_STANDARD;

	/**
	 * The setting defining whether the device should vibrate.
	 */
	public static boolean vibrateOn = true;

	/**
	 * The setting defining whether sound effects should be played.
	 */
	public static boolean soundOn = true;

	/**
	 * The setting defining whether music should be played.
	 */
	public static boolean musicOn = true;

	// Menus
	private Command backCommand = new Command("Back", Command.BACK, 1);

	/**
	 * A separate Back object for each screen lets commandAction tell the screens apart by
	 * reference, because all three commands carry the same label.
	 */
	private Command settingsBackCommand = new Command("Back", Command.BACK, 1);

	/**
	 * Added to menuList by startLevel, so from the in-game menu this Back resumes a paused game
	 * instead of going to another form.
	 */
	private Command gameBackCommand = new Command("Back", Command.BACK, 1);

	private List menuList;

	/**
	 * commandAction matches the selected entry with equals against these strings, so the text and
	 * order here drive the dispatch; entries 2, 3 and 4 also serve as form titles.
	 */
	private String menuItems[] = { "Start game", "Continue game", "Settings", "Instructions", "About", "Exit" };

	/**
	 * While false, the soft keys act as the fire key instead of opening the menu; it stays false
	 * through the intro until the title screen ends.
	 */
	private boolean menuReady = true;

	public Form settingsForm;

	public Form instructionsForm;

	public Form aboutForm;

	public ChoiceGroup settingsGroup;

	// Data
	public Image logoImage;

	public Image publisherImage;

	public Image splashImage;

	// Flow control
	public boolean assetsLoaded = false;

	/**
	 * Drives the blinking prompt on the menu screen: the prompt stays visible for 800 ms, is
	 * erased, and is drawn again after 400 ms.
	 */
	public boolean showPrompt = true;

	/**
	 * Pixels the splash image has moved right during the slide; the slide ends once this exceeds
	 * screenWidth.
	 */
	public int slideOffset = 0;

	/**
	 * Static counter that goes up by 50 on each gameLoop call in the intro and play states;
	 * buildLevel resets it to 0, and the intro compares it for exact equality with 1500 and 3000.
	 */
	public static long tick;

	// Dimensions
	public short tileWidth = 16;

	public short tileHeight = 16;

	public short tileWidthScaled = 160;

	public short tileHeightScaled = 160;

	public short screenWidth;

	public short screenHeight;

	/**
	 * The view covers the full screen width and the height minus hudHeight; the HUD strip sits
	 * directly below it.
	 */
	public short viewWidth;

	public short viewHeight;

	public short viewX;

	public short viewY;

	public short halfViewWidth;

	public short halfViewHeight;

	public short hudX;

	public short hudY;

	public short hudWidth;

	public short hudHeight;

	public short tileHalfWidth;

	public short tileHalfHeight;

	/**
	 * tileMap, itemMap and freeCells are all indexed [column][row], so mapCols is the first array
	 * dimension.
	 */
	public byte mapCols;

	public byte mapRows;

	// Image data
	public Random random;

	public Font smallFont;

	public Image tilesImage;

	public Image portraitsImage;

	public Image readyImage;

	public Image gameOverImage;

	public Image pausedImage;

	/**
	 * Indexed directly by tileMap codes 0 to 17. Codes 18 and up have no entry here, which is why
	 * buildMapImage skips them.
	 */
	public Tile tileSet[];

	/**
	 * Drawn over the exit cell of the map image at the moment the exit opens; the closed exit is
	 * tileSet[17].
	 */
	public Tile openExitTile;

	public Tile crumbleTiles[];

	public Tile bombTiles[];

	public Tile blastTiles[][];

	public Tile powerUpTiles[];

	public Tile ghostTiles[][];

	public Tile playerTiles[][];

	// Layers
	public Image backBuffer;

	/**
	 * Every frame and intro screen is composed through this Graphics into backBuffer before paint
	 * copies it out.
	 */
	public Graphics bufferGraphics;

	/**
	 * Writes straight into mapImage. Changes drawn here, such as an opened exit, revealed items or
	 * cleared cells, become part of the map that each frame copies.
	 */
	public Graphics mapGraphics;

	// Levels
	private GameMidlet midlet;

	/**
	 * Cell codes used here: 0 breakable block, 1 solid pillar, 2 to 12 border pieces, 13 to 16
	 * floor, 17 exit, 18 empty (only until buildLevel replaces it with floor, or after revealItem
	 * finds no item), 23 key, 24 to 27 pickups.
	 */
	public byte tileMap[][];

	/**
	 * Holds the code that revealItem exposes when the cell opens; 18 means nothing is hidden.
	 * Border cells are also 18.
	 */
	public byte itemMap[][];

	/**
	 * True where a cell can be entered. revealItem, placeTile and the exit-opening code set cells
	 * back to true as the map changes.
	 */
	public boolean freeCells[][];

	public byte gameState;

	private byte levelNumber;

	private int turnCounter;

	private int pendingAction = 0;

	public int timeLeft = 200;

	/**
	 * Lives for the current run. loseLife ends the game when this reaches 0, and the HUD draws
	 * livesLeft - 1 icons.
	 */
	public byte livesLeft;

	/**
	 * buildLevel first stores the exit cell here and then multiplies it by the tile size (except
	 * on type 2 levels), so gameLoop compares it against pixel positions.
	 */
	public short exitPosition[] = new short[2];

	/**
	 * Timestamp of the last state change. GAME_READY waits 1500 ms from it, and on the menu screen
	 * it times the prompt blink.
	 */
	public long stateStartTime = 0;

	/**
	 * The item highlight flips every 300 ms, timed from this value.
	 */
	public long blinkTime = 0;

	public long levelEndTime;

	// Input
	public int inputDirection;

	// Drawing flags
	public boolean hudDirty;

	public boolean canDraw = true;

	/**
	 * Set by paint and cleared by gameLoop, so a new frame is composed only after the previous one
	 * has been copied to the screen.
	 */
	private boolean frameReady;

	// Game status
	public boolean exitOpen;

	// Bonus status
	public byte startBombs = 1;

	public byte startRange = 1;

	public byte startSpeed = 1;

	public byte startShields = 1;

	public byte startLives = 3;

	/**
	 * Each flag shows its story message only on the first pickup of that kind; saveGame packs all
	 * five into one flags byte.
	 */
	public boolean firstRangePickup = true;

	public boolean firstBombPickup = true;

	public boolean firstSpeedPickup = true;

	public boolean firstShieldPickup = true;

	public boolean firstKeyPickup = true;

	// Game objects
	public Player player;

	/**
	 * Opponent players for type 1 and 2 levels; opponents whose state is 3 count as beaten.
	 */
	public Vector players;

	public Vector enemies;

	public Vector bombs;

	/**
	 * One row per placed item plus one spare row for the key; gameLoop uses these cells to draw
	 * the blinking highlight.
	 */
	public byte itemPositions[][];

	public boolean blinkOn;

	// Sound effects
	public static Sound[] sounds;

	// Display
	public Image mapImage;

	public int mapPixelWidth;

	public int mapPixelHeight;

	/**
	 * Offset of the map image inside the view. It is negative when the map is scrolled, and
	 * positive when a smaller map is centred.
	 */
	public int mapDrawX;

	public int mapDrawY;

	/**
	 * Cached mapDrawX + mapPixelWidth. panRight tests it to see whether any map is still hidden
	 * beyond the right side of the view.
	 */
	public int mapRightEdge;

	public int mapBottomEdge;

	/**
	 * The pixel point the view tries to keep centred. The pan methods move it even when the map
	 * itself cannot scroll further.
	 */
	public int focusX;

	public int focusY;

	// Resources
	private static String resourceNames[];

	private static int resourceOffsets[];

	private static int resourceSizes[];

	/**
	 * The order matters here: the resource index must be read before any readResource call, and
	 * Tile.game must be set before loadAssets creates Tile objects. The back buffer matches the
	 * screen size so paint can copy it at 0,0.
	 */
	public DetonateCanvas(GameMidlet gameMidlet) throws Exception {
		midlet = gameMidlet;

		smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

		// Try and determine screen size
		screenWidth = (short) getWidth();
		screenHeight = (short) getHeight();

		Tile.game = this;

		loadResourceIndex();

		loadSounds();

		backBuffer = Image.createImage(screenWidth, screenHeight);
		bufferGraphics = backBuffer.getGraphics();
		bufferGraphics.setFont(smallFont);
	}

	/**
	 * Called when the canvas stops being shown; pause only acts on the playing and ready states.
	 */
	public void hideNotify() {
		pause();
	}

	/**
	 * Runs once, the first time the intro slide finishes. It decodes the game images from the
	 * pack, builds the Tile tables, wires the static game references into Player, Ghost, Bomb and
	 * GameScreen, and creates the object vectors. The System.gc calls between groups give memory
	 * back on the way.
	 */
	public void loadAssets() throws Exception {
		System.gc();

		random = new Random();

		byte data[] = readResource("tiles.png");
		tilesImage = Image.createImage(data, 0, data.length);
		data = readResource("portraits.png");
		portraitsImage = Image.createImage(data, 0, data.length);
		data = readResource("ready.png");
		readyImage = Image.createImage(data, 0, data.length);
		data = readResource("gameover.png");
		gameOverImage = Image.createImage(data, 0, data.length);
		data = readResource("paused.png");
		pausedImage = Image.createImage(data, 0, data.length);

		// The index of each entry here must equal the tileMap code that selects it, because
		// buildMapImage and placeTile index this array with those codes.
		tileSet = new Tile[18];
		tileSet[0] = new Tile(1, 6); // Breakable block
		tileSet[1] = new Tile(0, 6); // Solid block
		tileSet[2] = new Tile(2, 7); // Top-left corner
		tileSet[3] = new Tile(3, 7); // Top-right corner
		tileSet[4] = new Tile(4, 7); // Bottom-left corner
		tileSet[5] = new Tile(5, 7); // Bottom-right corner
		tileSet[6] = new Tile(0, 7); // Top wall
		tileSet[7] = new Tile(1, 7); // Top wall
		tileSet[8] = new Tile(7, 7); // Bottom wall
		tileSet[9] = new Tile(8, 7); // Left wall
		tileSet[10] = new Tile(9, 7); // Left wall
		tileSet[11] = new Tile(10, 7); // Right wall
		tileSet[12] = new Tile(11, 7); // Right wall
		tileSet[13] = new Tile(11, 3); // Floor, left column
		tileSet[14] = new Tile(12, 4); // Floor, bottom row
		tileSet[15] = new Tile(11, 4); // Floor, bottom-left
		tileSet[16] = new Tile(12, 3); // Floor
		tileSet[17] = new Tile(12, 7); // Exit
		crumbleTiles = new Tile[3];
		crumbleTiles[0] = new Tile(2, 6);
		crumbleTiles[1] = new Tile(3, 6);
		crumbleTiles[2] = new Tile(4, 6);
		openExitTile = new Tile(13, 7);
		bombTiles = new Tile[3];
		bombTiles[0] = new Tile(10, 6);
		bombTiles[1] = new Tile(11, 6);
		bombTiles[2] = new Tile(12, 6);
		blastTiles = new Tile[2][7];
		blastTiles[0][0] = new Tile(0, 5);
		blastTiles[0][1] = new Tile(2, 5);
		blastTiles[0][2] = new Tile(1, 5);
		blastTiles[0][3] = new Tile(3, 5);
		blastTiles[0][4] = new Tile(4, 5);
		blastTiles[0][5] = new Tile(5, 5);
		blastTiles[0][6] = new Tile(6, 5);
		blastTiles[1][0] = new Tile(7, 5);
		blastTiles[1][1] = new Tile(9, 5);
		blastTiles[1][2] = new Tile(8, 5);
		blastTiles[1][3] = new Tile(10, 5);
		blastTiles[1][4] = new Tile(11, 5);
		blastTiles[1][5] = new Tile(12, 5);
		blastTiles[1][6] = new Tile(13, 5);
		powerUpTiles = new Tile[5];
		powerUpTiles[0] = new Tile(5, 6);
		powerUpTiles[1] = new Tile(6, 6);
		powerUpTiles[2] = new Tile(7, 6);
		powerUpTiles[3] = new Tile(8, 6);
		powerUpTiles[4] = new Tile(9, 6);
		System.gc();
		ghostTiles = new Tile[2][];
		ghostTiles[0] = new Tile[11];
		ghostTiles[0][0] = new Tile(0, 3);
		ghostTiles[0][1] = new Tile(1, 3);
		ghostTiles[0][2] = new Tile(4, 3);
		ghostTiles[0][3] = new Tile(5, 3);
		ghostTiles[0][4] = new Tile(6, 3);
		ghostTiles[0][5] = new Tile(7, 3);
		ghostTiles[0][6] = new Tile(2, 3);
		ghostTiles[0][7] = new Tile(3, 3);
		ghostTiles[0][8] = new Tile(8, 3);
		ghostTiles[0][9] = new Tile(9, 3);
		ghostTiles[0][10] = new Tile(10, 3);
		ghostTiles[1] = new Tile[11];
		ghostTiles[1][0] = new Tile(0, 4);
		ghostTiles[1][1] = new Tile(1, 4);
		ghostTiles[1][2] = new Tile(4, 4);
		ghostTiles[1][3] = new Tile(5, 4);
		ghostTiles[1][4] = new Tile(6, 4);
		ghostTiles[1][5] = new Tile(7, 4);
		ghostTiles[1][6] = new Tile(2, 4);
		ghostTiles[1][7] = new Tile(3, 4);
		ghostTiles[1][8] = new Tile(8, 4);
		ghostTiles[1][9] = new Tile(9, 4);
		ghostTiles[1][10] = new Tile(10, 4);
		System.gc();
		playerTiles = new Tile[3][];
		playerTiles[0] = new Tile[13];
		playerTiles[0][0] = new Tile(3, 0);
		playerTiles[0][1] = new Tile(4, 0);
		playerTiles[0][2] = new Tile(5, 0);
		playerTiles[0][3] = new Tile(0, 0);
		playerTiles[0][4] = new Tile(1, 0);
		playerTiles[0][5] = new Tile(2, 0);
		playerTiles[0][6] = new Tile(9, 0);
		playerTiles[0][7] = new Tile(10, 0);
		playerTiles[0][8] = new Tile(11, 0);
		playerTiles[0][9] = new Tile(6, 0);
		playerTiles[0][10] = new Tile(7, 0);
		playerTiles[0][11] = new Tile(8, 0);
		playerTiles[0][12] = new Tile(12, 0);
		playerTiles[1] = new Tile[16];
		playerTiles[1][0] = new Tile(3, 1);
		playerTiles[1][1] = new Tile(4, 1);
		playerTiles[1][2] = new Tile(5, 1);
		playerTiles[1][3] = new Tile(0, 1);
		playerTiles[1][4] = new Tile(1, 1);
		playerTiles[1][5] = new Tile(2, 1);
		playerTiles[1][6] = new Tile(9, 1);
		playerTiles[1][7] = new Tile(10, 1);
		playerTiles[1][8] = new Tile(11, 1);
		playerTiles[1][9] = new Tile(6, 1);
		playerTiles[1][10] = new Tile(7, 1);
		playerTiles[1][11] = new Tile(8, 1);
		playerTiles[1][12] = new Tile(12, 1);
		playerTiles[1][13] = new Tile(13, 1);
		playerTiles[1][14] = new Tile(14, 1);
		playerTiles[1][15] = new Tile(13, 3);
		playerTiles[2] = new Tile[16];
		playerTiles[2][0] = new Tile(3, 2);
		playerTiles[2][1] = new Tile(4, 2);
		playerTiles[2][2] = new Tile(5, 2);
		playerTiles[2][3] = new Tile(0, 2);
		playerTiles[2][4] = new Tile(1, 2);
		playerTiles[2][5] = new Tile(2, 2);
		playerTiles[2][6] = new Tile(9, 2);
		playerTiles[2][7] = new Tile(10, 2);
		playerTiles[2][8] = new Tile(11, 2);
		playerTiles[2][9] = new Tile(6, 2);
		playerTiles[2][10] = new Tile(7, 2);
		playerTiles[2][11] = new Tile(8, 2);
		playerTiles[2][12] = new Tile(12, 2);
		playerTiles[2][13] = new Tile(13, 1);
		playerTiles[2][14] = new Tile(14, 1);
		playerTiles[2][15] = new Tile(13, 4);
		System.gc();
		// Half a tile, 8 pixels for a 16-pixel tile, added to the player position so centring uses
		// the middle of the player's cell.
		tileHalfWidth = (short) (tileWidth / 2);
		tileHalfHeight = (short) (tileHeight / 2);
		hudHeight = 16;
		// The static game references must be set before new Player below, because these classes
		// reach the game through them.
		Player.setWorld(this);
		Ghost.game = this;
		Bomb.setGame(this);
		GameScreen.setGame(this);
		player = new Player((byte) 0);
		players = new Vector();
		enemies = new Vector();
		bombs = new Vector();

		assetsLoaded = true;
	}

	/**
	 * With firstRun true this loads the intro images, creates default records, reads the settings
	 * and builds the forms and menu list, then starts at GAME_INTRO. With false it skips straight
	 * to the menu screen and restarts the music. Either way the map image is dropped first to free
	 * memory.
	 */
	public void initMenus(boolean firstRun) throws Exception {
		mapImage = null;
		mapGraphics = null;

		menuReady = false;

		// Load resources
		logoImage = null;
		publisherImage = null;
		// Loaded on every call because the intro slide sets splashImage to null once it finishes.
		byte data[] = readResource("splash.png");
		splashImage = Image.createImage(data, 0, data.length);

		if (firstRun) {
			gameState = GAME_INTRO;
			data = readResource("ms_logo.png");
			logoImage = Image.createImage(data, 0, data.length);
			publisherImage = Image.createImage("/jamba.png");
			data = readResource("icons.png");
			Image importedIcons = Image.createImage(data, 0, data.length);
			Image menuIcons[] = new Image[6];
			menuIcons[0] = cropImage(importedIcons, 0, 0, 16, 16);
			menuIcons[1] = cropImage(importedIcons, 1, 0, 16, 16);
			menuIcons[2] = cropImage(importedIcons, 2, 0, 16, 16);
			menuIcons[3] = cropImage(importedIcons, 3, 0, 16, 16);
			menuIcons[4] = cropImage(importedIcons, 4, 0, 16, 16);
			menuIcons[5] = cropImage(importedIcons, 5, 0, 16, 16);
			Image settingsIcons[] = new Image[3];
			settingsIcons[0] = cropImage(importedIcons, 6, 0, 16, 16);
			settingsIcons[1] = cropImage(importedIcons, 7, 0, 16, 16);
			settingsIcons[2] = cropImage(importedIcons, 8, 0, 16, 16);

			try {
				// Only an empty store gets the default record, so an existing save survives. That
				// first record gets id 1, which the Continue menu item reads.
				RecordStore gameRecords = RecordStore.openRecordStore("save", true);
				if (gameRecords.getNumRecords() == 0) {
					// A save record holds 7 bytes: level, lives, shields, bombs, range, speed and
					// a flags byte. A new store starts at level 0 with 3 lives and every
					// stat at 1.
					gameRecords.addRecord(new byte[] { 0, 3, 1, 1, 1, 1, 0 }, 0, 7);
				}

				gameRecords.closeRecordStore();

				RecordStore settingsRecords = RecordStore.openRecordStore("settings", true);

				byte settings[] = null;

				if (settingsRecords.getNumRecords() == 0) {
					settings = new byte[1];
					// 7 sets all three bits, so music, sound and vibration all start on.
					settings[0] = 7;

					settingsRecords.addRecord(settings, 0, 1);
				} else {
					settings = settingsRecords.getRecord(1);
				}

				settingsRecords.closeRecordStore();

				// Bit 0x01 is music, 0x02 is sound and 0x04 is vibration, the same layout
				// commandAction writes. For example, a stored 5 turns music and vibration on and
				// sound off.
				musicOn = (settings[0] & 0x01) == 0x01;
				soundOn = (settings[0] & 0x02) == 0x02;
				vibrateOn = (settings[0] & 0x04) == 0x04;
			} catch (Exception e) {
			}

			instructionsForm = new Form(menuItems[3]);
			instructionsForm.append("Blast your way through levels. You may need a key to proceed to the next level. Keep an eye out for robots and power ups.\nMove the player by pressing 2, 4, 6, 8.\nPress 5 to place bombs and skip events.\nUse the * key to pause the game.");
			instructionsForm.addCommand(backCommand);
			instructionsForm.setCommandListener(this);

			aboutForm = new Form(menuItems[4]);
			aboutForm.append("Detonate!\n" + midlet.getAppProperty("MIDlet-Version") + "\nDetonate! is a product of Example Studio Ltd. For more information, questions or feedback please email support@studio.example.\nCopyright Example Studio Ltd 2002. All Rights Reserved.");
			aboutForm.addCommand(backCommand);
			aboutForm.setCommandListener(this);

			settingsForm = new Form(menuItems[2]);
			String settingsItems[] = { "Music", "Sound", "Vibrate" };
			// The item order Music, Sound, Vibrate gives indexes 0, 1 and 2, which commandAction
			// reads back with isSelected.
			settingsGroup = new ChoiceGroup("", Choice.MULTIPLE, settingsItems, settingsIcons);
			settingsGroup.setSelectedIndex(0, musicOn);
			settingsGroup.setSelectedIndex(1, soundOn);
			settingsGroup.setSelectedIndex(2, vibrateOn);
			settingsForm.append(settingsGroup);
			settingsForm.addCommand(settingsBackCommand);
			settingsForm.setCommandListener(this);

			// An IMPLICIT list reports a choice as List.SELECT_COMMAND, which commandAction
			// handles.
			menuList = new List("Menu", Choice.IMPLICIT, menuItems, menuIcons);
			menuList.setCommandListener(this);
		} else {
			// Coming back from a finished game: menuReady is set at once so the soft keys open the
			// menu right away.
			gameState = GAME_MENU;
			menuReady = true;
			playSound(0, 0);
		}

		drawState();
	}

	/**
	 * The store is deleted and created again, so it holds a single record that a fresh store
	 * numbers 1. Any failure is ignored, which leaves the previous save, or nothing, behind.
	 */
	public void saveGame() {
		try {
			RecordStore.deleteRecordStore("save");
			RecordStore gameRecords = RecordStore.openRecordStore("save", true);
			byte data[] = new byte[7];

			data[0] = levelNumber;
			data[1] = startLives;
			data[2] = startShields;
			data[3] = startBombs;
			data[4] = startRange;
			data[5] = startSpeed;
			data[6] = 0;

			// Flag bits: shield 0x01, bomb 0x02, range 0x04, speed 0x08, key 0x10. For example, if
			// only the key message is still pending, data[6] is 0x10.
			if (firstShieldPickup) {
				data[6] |= 0x01;
			}

			if (firstBombPickup) {
				data[6] |= 0x02;
			}

			if (firstRangePickup) {
				data[6] |= 0x04;
			}

			if (firstSpeedPickup) {
				data[6] |= 0x08;
			}

			if (firstKeyPickup) {
				data[6] |= 0x10;
			}

			gameRecords.addRecord(data, 0, 7);
			gameRecords.closeRecordStore();
		} catch (Exception e) {
		}
	}

	/**
	 * Paints the full-screen picture for the four pre-game states into the back buffer and then
	 * requests a repaint; other states draw nothing here but still repaint.
	 */
	public void drawState() {
		Font logoFont;

		switch (gameState) {
		case GAME_INTRO:
			bufferGraphics.setColor(0xFF0000);
			bufferGraphics.fillRect(0, 0, screenWidth, screenHeight);
			bufferGraphics.drawImage(publisherImage, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
			break;
		case GAME_TITLE:
			logoFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
			bufferGraphics.setFont(logoFont);
			bufferGraphics.setColor(0xFFFFFF);
			bufferGraphics.fillRect(0, 0, screenWidth, screenHeight);
			bufferGraphics.setColor(0x000000);
			// Vertically centres the logo and the two text lines as one block. For example, with
			// screenHeight 208, a 60 px logo and font heights 20 and 14, the block is 94 px high
			// and starts at 104 - 47 = 57.
			int logoStart = (screenHeight / 2) - ((logoImage.getHeight() + logoFont.getHeight() + smallFont.getHeight()) / 2);
			bufferGraphics.drawImage(logoImage, screenWidth / 2, logoStart, Graphics.TOP | Graphics.HCENTER);
			logoStart += logoImage.getHeight();
			bufferGraphics.drawString("example studio", screenWidth / 2, logoStart, Graphics.TOP | Graphics.HCENTER);
			logoStart += logoFont.getHeight();
			bufferGraphics.setFont(smallFont);
			bufferGraphics.drawString("presents", screenWidth / 2, logoStart, Graphics.TOP | Graphics.HCENTER);
			break;
		case GAME_MENU:
			bufferGraphics.setColor(0x000000);
			bufferGraphics.fillRect(0, 0, screenWidth, screenHeight);
			bufferGraphics.drawImage(splashImage, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
			break;
		case GAME_INTRO_SLIDE:
			bufferGraphics.setColor(0x000000);
			bufferGraphics.fillRect(0, 0, screenWidth, screenHeight);
			// Once slideOffset passes screenWidth the image would be centred at 1.5 widths or
			// more, so nothing is drawn.
			if (slideOffset <= screenWidth) {
				bufferGraphics.drawImage(splashImage, (screenWidth / 2) + slideOffset, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
			}
			break;
		}

		repaint();
	}

	/**
	 * x and y are cell indexes in units of w and h. The source is drawn shifted so the chosen cell
	 * lands at the origin, so x = 2 with w = 16 shifts it by -32. The result is an immutable copy,
	 * which List and ChoiceGroup accept as icons.
	 */
	public Image cropImage(Image src, int x, int y, int w, int h) throws Exception {
		Image img = Image.createImage(w, h);
		Graphics gfx = img.getGraphics();
		gfx.drawImage(src, -x * w, -y * h, Graphics.LEFT | Graphics.TOP);

		return Image.createImage(img);
	}

	/**
	 * Puts the game into GAME_READY and resets the player to pixel (tileWidth, tileHeight), cell
	 * (1,1), with the carried stats. buildLevel then generates the map. The centerMap call here
	 * still uses the previous map size, and buildLevel centres again once the new map exists.
	 */
	public void startLevel(byte levelNo, byte lives) {
		gameState = GAME_READY;
		pendingAction = 0;

		livesLeft = lives;
		levelNumber = levelNo;

		player.init(tileWidth, tileHeight, startShields, startBombs, startRange, startSpeed);
		centerMap(player.position[0] + tileHalfWidth, player.position[1] + tileHalfHeight);
		buildLevel(levelNumber);

		// From here on the in-game menu offers Back, which resumes play.
		menuList.addCommand(gameBackCommand);

		stateStartTime = System.currentTimeMillis();
	}

	/**
	 * Synchronized with gameLoop, so menu actions that change gameState or start a level never
	 * interleave with a frame update.
	 */
	public synchronized void commandAction(Command command, Displayable cmdScreen) {
		if (command == backCommand) {
			Display.getDisplay(midlet).setCurrent(menuList);
		} else if (command == gameBackCommand) {
			if (gameState == GAME_PAUSED) {
				gameState = GAME_PLAYING;
				stateStartTime = System.currentTimeMillis();
			}
			Display.getDisplay(midlet).setCurrent(this);
		} else if (command == settingsBackCommand) {
			// The settings store is rewritten only when at least one box changed.
			if (settingsGroup.isSelected(0) != musicOn || settingsGroup.isSelected(1) != soundOn || settingsGroup.isSelected(2) != vibrateOn) {
				musicOn = settingsGroup.isSelected(0);
				soundOn = settingsGroup.isSelected(1);
				vibrateOn = settingsGroup.isSelected(2);

				try {
					RecordStore.deleteRecordStore("settings");

					RecordStore settingsRecords = RecordStore.openRecordStore("settings", true);

					byte settings[] = new byte[1];

					if (musicOn) {
						settings[0] |= 0x01;
					}

					if (soundOn) {
						settings[0] |= 0x02;
					}

					if (vibrateOn) {
						settings[0] |= 0x04;
					}

					settingsRecords.addRecord(settings, 0, 1);
					settingsRecords.closeRecordStore();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Music changes take effect at once only on the menu screen. During a game the new
				// flag is only consulted by later playSound calls.
				if (gameState == GAME_MENU) {
					if (!musicOn) {
						stopSound(0);
					} else {
						playSound(0, 0);
					}
				}
			}

			Display.getDisplay(midlet).setCurrent(menuList);
		} else if (command == List.SELECT_COMMAND) {
			String selection = menuList.getString(menuList.getSelectedIndex());

			// Continue after a game over restarts the same level with startLives. GameScreen
			// messages are switched off during that restart so the level's story message is not
			// shown.
			if (selection.equals(menuItems[1])) {
				if (gameState == GAME_OVER) {
					GameScreen.messagesEnabled = false;
					startLevel(levelNumber, startLives);
					GameScreen.messagesEnabled = true;
					Display.getDisplay(midlet).setCurrent(this);
				} else {
					try {
						RecordStore gameRecords = RecordStore.openRecordStore("save", true);
						byte saveData[] = gameRecords.getRecord(1);
						gameRecords.closeRecordStore();

						levelNumber = saveData[0];
						startLives = saveData[1];

						startShields = saveData[2];
						startBombs = saveData[3];
						startRange = saveData[4];
						startSpeed = saveData[5];

						firstShieldPickup = (saveData[6] & 0x01) == 0x01;
						firstBombPickup = (saveData[6] & 0x02) == 0x02;
						firstRangePickup = (saveData[6] & 0x04) == 0x04;
						firstSpeedPickup = (saveData[6] & 0x08) == 0x08;
						firstKeyPickup = (saveData[6] & 0x10) == 0x10;

						// From the menu screen the intro slide runs first, and gameLoop calls
						// startLevel when it ends. From a paused game the level starts straight
						// away.
						if (gameState == GAME_MENU) {
							gameState = GAME_INTRO_SLIDE;
						} else {
							startLevel(levelNumber, startLives);
						}
						Display.getDisplay(midlet).setCurrent(this);
					} catch (Exception e) {
						GameMidlet.showError(e.toString());
					}
				}
			} else if (selection.equals(menuItems[0])) {
				// New game: default stats, every first-pickup message enabled, level 0.
				startShields = 1;
				startBombs = 1;
				startRange = 1;
				startSpeed = 1;
				startLives = 3;
				firstShieldPickup = true;
				firstBombPickup = true;
				firstRangePickup = true;
				firstSpeedPickup = true;
				firstKeyPickup = true;
				levelNumber = 0;

				if (gameState == GAME_MENU) {
					gameState = GAME_INTRO_SLIDE;
				} else {
					startLevel(levelNumber, startLives);
				}
				Display.getDisplay(midlet).setCurrent(this);
			} else if (selection.equals(menuItems[2])) {
				Display.getDisplay(midlet).setCurrent(settingsForm);
			} else if (selection.equals(menuItems[3])) {
				Display.getDisplay(midlet).setCurrent(instructionsForm);
			} else if (selection.equals(menuItems[4])) {
				Display.getDisplay(midlet).setCurrent(aboutForm);
			} else if (selection.equals(menuItems[5])) {
				GameMidlet.shutdown();
			}
		}
	}

	/**
	 * Builds level id in several steps: it sets the level's parameters, resets the per-level
	 * state, lays the border, pillars and random breakables, hides items and the key, spawns
	 * ghosts and opponent players, turns empty cells into floor codes, renders the map image,
	 * sizes the view and shows the level's story message. Levels are numbered 0 to 11.
	 */
	public void buildLevel(short id) {
		System.gc();

		byte itemCounts[] = new byte[MAX_ITEMS];
		byte enemyCounts[] = new byte[2];
		int enemySpeed = 5;
		int enemyCount = 0;
		int numBreakables = 0;
		byte playerParms[] = new byte[4];

		// First we determine the level dimensions, breakable walls and items
		switch (id) {
		case 0:
			mapCols = 11;
			mapRows = 11;
			itemCounts[LEVEL_BLASTUPS] = 0;
			itemCounts[LEVEL_BOMBS] = 1;
			itemCounts[LEVEL_SPEEDUPS] = 0;
			itemCounts[LEVEL_KEYS] = 0;
			enemyCounts[LEVEL_SMARTYS] = 0;
			enemyCounts[LEVEL_DUMBIES] = 2;
			enemyCount = 0;
			numBreakables = 30;
			levelType = TYPE_STANDARD;
			break;
		case 1:
			mapRows = 11;
			mapCols = 13;
			itemCounts[LEVEL_BLASTUPS] = 1;
			itemCounts[LEVEL_BOMBS] = 0;
			itemCounts[LEVEL_SPEEDUPS] = 0;
			itemCounts[LEVEL_KEYS] = 0;
			enemyCounts[LEVEL_SMARTYS] = 0;
			enemyCounts[LEVEL_DUMBIES] = 3;
			enemyCount = 0;
			numBreakables = 40;
			levelType = TYPE_STANDARD;
			break;
		case 2:
			mapRows = 11;
			mapCols = 11;
			itemCounts[LEVEL_BLASTUPS] = 0;
			itemCounts[LEVEL_BOMBS] = 0;
			itemCounts[LEVEL_SPEEDUPS] = 0;
			itemCounts[LEVEL_KEYS] = 0;
			enemyCounts[LEVEL_SMARTYS] = 0;
			enemyCounts[LEVEL_DUMBIES] = 0;
			enemyCount = 1;
			numBreakables = 0;
			playerParms[0] = 2;
			playerParms[1] = 2;
			playerParms[2] = 2;
			playerParms[3] = 1;
			levelType = TYPE_MULTIPLAYER;
			break;
		case 3:
			mapCols = 13;
			mapRows = 17;
			itemCounts[LEVEL_BLASTUPS] = 0;
			itemCounts[LEVEL_BOMBS] = 1;
			itemCounts[LEVEL_SPEEDUPS] = 0;
			itemCounts[LEVEL_KEYS] = 1;
			enemyCounts[LEVEL_SMARTYS] = 2;
			enemyCounts[LEVEL_DUMBIES] = 2;
			enemySpeed = 10;
			enemyCount = 0;
			numBreakables = 40;
			levelType = TYPE_STANDARD;
			break;
		case 4:
			mapCols = 13;
			mapRows = 17;
			itemCounts[LEVEL_BLASTUPS] = 1;
			itemCounts[LEVEL_BOMBS] = 0;
			itemCounts[LEVEL_SPEEDUPS] = 0;
			itemCounts[LEVEL_KEYS] = 1;
			enemyCounts[LEVEL_SMARTYS] = 2;
			enemyCounts[LEVEL_DUMBIES] = 4;
			enemySpeed = 10;
			enemyCount = 0;
			numBreakables = 40;
			levelType = TYPE_STANDARD;
			break;
		case 5:
			mapCols = 23;
			mapRows = 11;
			itemCounts[LEVEL_BLASTUPS] = 1;
			itemCounts[LEVEL_BOMBS] = 1;
			itemCounts[LEVEL_SPEEDUPS] = 0;
			itemCounts[LEVEL_KEYS] = 0;
			enemyCounts[LEVEL_SMARTYS] = 3;
			enemyCounts[LEVEL_DUMBIES] = 4;
			enemySpeed = 10;
			enemyCount = 0;
			numBreakables = 20;
			levelType = TYPE_STANDARD;
			break;
		case 6:
			mapRows = 15;
			mapCols = 15;
			itemCounts[LEVEL_BLASTUPS] = 0;
			itemCounts[LEVEL_BOMBS] = 0;
			itemCounts[LEVEL_SPEEDUPS] = 0;
			itemCounts[LEVEL_KEYS] = 0;
			enemyCounts[LEVEL_SMARTYS] = 0;
			enemyCounts[LEVEL_DUMBIES] = 0;
			enemyCount = 2;
			numBreakables = 0;
			playerParms[0] = 4;
			playerParms[1] = 3;
			playerParms[2] = 3;
			playerParms[3] = 2;
			levelType = TYPE_MULTIPLAYER;
			break;
		case 7:
			mapCols = 17;
			mapRows = 13;
			itemCounts[LEVEL_BLASTUPS] = 0;
			itemCounts[LEVEL_BOMBS] = 0;
			itemCounts[LEVEL_SPEEDUPS] = 1;
			itemCounts[LEVEL_KEYS] = 0;
			enemyCounts[LEVEL_SMARTYS] = 3;
			enemyCounts[LEVEL_DUMBIES] = 5;
			enemySpeed = 20;
			enemyCount = 0;
			numBreakables = 40;
			levelType = TYPE_STANDARD;
			break;
		case 8:
			mapCols = 11;
			mapRows = 21;
			itemCounts[LEVEL_BLASTUPS] = 1;
			itemCounts[LEVEL_BOMBS] = 0;
			itemCounts[LEVEL_SPEEDUPS] = 0;
			itemCounts[LEVEL_KEYS] = 1;
			enemyCounts[LEVEL_SMARTYS] = 4;
			enemyCounts[LEVEL_DUMBIES] = 5;
			enemySpeed = 20;
			enemyCount = 0;
			numBreakables = 20;
			levelType = TYPE_STANDARD;
			break;
		case 9:
			mapCols = 17;
			mapRows = 17;
			itemCounts[LEVEL_BLASTUPS] = 0;
			itemCounts[LEVEL_BOMBS] = 1;
			itemCounts[LEVEL_SPEEDUPS] = 0;
			itemCounts[LEVEL_KEYS] = 0;
			enemyCounts[LEVEL_SMARTYS] = 4;
			enemyCounts[LEVEL_DUMBIES] = 6;
			enemySpeed = 20;
			enemyCount = 0;
			numBreakables = 20;
			levelType = TYPE_STANDARD;
			break;
		case 10:
			mapRows = 15;
			mapCols = 15;
			itemCounts[LEVEL_BLASTUPS] = 0;
			itemCounts[LEVEL_BOMBS] = 0;
			itemCounts[LEVEL_SPEEDUPS] = 0;
			itemCounts[LEVEL_KEYS] = 0;
			enemyCounts[LEVEL_SMARTYS] = 0;
			enemyCounts[LEVEL_DUMBIES] = 0;
			enemyCount = 3;
			numBreakables = 0;
			playerParms[0] = 4;
			playerParms[1] = 3;
			playerParms[2] = 3;
			playerParms[3] = 2;
			levelType = TYPE_MULTIPLAYER;
			break;
		case 11:
			mapRows = 13;
			mapCols = 13;
			itemCounts[LEVEL_BLASTUPS] = 0;
			itemCounts[LEVEL_BOMBS] = 0;
			itemCounts[LEVEL_SPEEDUPS] = 0;
			itemCounts[LEVEL_KEYS] = 0;
			enemyCounts[LEVEL_SMARTYS] = 0;
			enemyCounts[LEVEL_DUMBIES] = 0;
			enemyCount = 1;
			numBreakables = 0;
			playerParms[0] = 6;
			playerParms[1] = 5;
			playerParms[2] = 5;
			playerParms[3] = 4;
			levelType = 2;
			break;
		}

		// Per-level state is reset before the map arrays are rebuilt; the vectors are emptied so
		// nothing from the last level survives.
		timeLeft = 200;
		exitOpen = false;
		hudDirty = true;
		tick = 0;
		turnCounter = 0;
		inputDirection = -1;
		// The exit sits in the right border column, on the second-to-last row. For an 11 x 11 map
		// that is cell (10, 9).
		exitPosition[0] = (short) (mapCols - 1);
		exitPosition[1] = (short) (mapRows - 2);
		players.removeAllElements();
		enemies.removeAllElements();
		bombs.removeAllElements();
		System.gc();
		// One row per item plus one. The last row is for the key; when no key is placed it stays
		// at cell (0,0), whose corner code 2 never passes the highlight's >= 23 test.
		itemPositions = new byte[(itemCounts[LEVEL_BLASTUPS] + itemCounts[LEVEL_BOMBS] + itemCounts[LEVEL_SPEEDUPS] + itemCounts[LEVEL_KEYS]) + 1][2];
		tileMap = new byte[mapCols][mapRows];
		itemMap = new byte[mapCols][mapRows];
		freeCells = new boolean[mapCols][mapRows];
		System.gc();

		// Create the concrete and corners of the map
		for (byte y = 0; y < mapRows; y++) {
			// Border rows 1, 4, 7 and so on get the alternate wall piece. For y = 0, Java gives
			// (-1) % 3 = -1, and the corner is overwritten below anyway.
			if ((y - 1) % 3 == 0) {
				tileMap[0][y] = 9;
				tileMap[mapCols - 1][y] = 11;
			} else {
				tileMap[0][y] = 10;
				tileMap[mapCols - 1][y] = 12;
			}

			itemMap[0][y] = 18;
			itemMap[mapCols - 1][y] = 18;
			freeCells[0][y] = false;
			freeCells[mapCols - 1][y] = false;
		}

		for (byte x = 0; x < mapCols; x++) {
			if ((x - 1) % 3 == 0) {
				tileMap[x][0] = 6;
			} else {
				tileMap[x][0] = 7;
			}

			tileMap[x][mapRows - 1] = 8;
			itemMap[x][0] = 18;
			itemMap[x][mapRows - 1] = 18;
			freeCells[x][0] = false;
			freeCells[x][mapRows - 1] = false;
		}

		tileMap[0][0] = 2;
		tileMap[mapCols - 1][0] = 3;
		tileMap[0][mapRows - 1] = 4;
		tileMap[mapCols - 1][mapRows - 1] = 5;

		// Interior cells with both coordinates even become solid pillars. The others become
		// breakable with a chance of numBreakables in 100; for example, 30 gives roughly three
		// breakables in every ten open cells.
		for (byte x = 1; x < mapCols - 1; x++) {
			for (byte y = 1; y < mapRows - 1; y++) {
				if ((x % 2 == 0) && (y % 2 == 0)) {
					tileMap[x][y] = 1;
					freeCells[x][y] = false;
				} else if ((Math.abs(random.nextInt()) % 100) < numBreakables) {
					tileMap[x][y] = 0;
					freeCells[x][y] = false;
				} else {
					tileMap[x][y] = 18;
					freeCells[x][y] = true;
				}

				itemMap[x][y] = 18;
			}
		}

		// Type 2 levels get no exit tile. For the others the exit cell is marked and exitPosition
		// is converted to pixels.
		if (levelType != 2) {
			tileMap[exitPosition[0]][exitPosition[1]] = 17;
			exitPosition[0] *= tileWidth;
			exitPosition[1] *= tileHeight;
		}

		// Create the player's space
		tileMap[1][1] = 1;
		tileMap[2][1] = 1;
		tileMap[1][2] = 1;

		int index = 0;

		for (byte item = 0; item < itemCounts.length; ++item) {
			for (byte amount = 0; amount < itemCounts[item]; ++amount) {
				int x, y;

				do {
					// Picks a random interior cell. For 11 x 11 there are 9 * 9 = 81 cells, and
					// cell 40 gives x = 40 % 9 + 1 = 5 and y = 40 / 9 + 1 = 5. A cell is accepted
					// if it is free or breakable and has no item yet. It then becomes a breakable
					// block with the item code 24 + item hidden under it.
					int cell = Math.abs(random.nextInt()) % ((mapCols - 2) * (mapRows - 2));
					x = (cell % (mapCols - 2)) + 1;
					y = (cell / (mapCols - 2)) + 1;
				} while ((!freeCells[x][y] && tileMap[x][y] != 0) || itemMap[x][y] != 18);
				itemMap[x][y] = (byte) (24 + item);
				tileMap[x][y] = 0;
				freeCells[x][y] = false;
				itemPositions[index][0] = (byte) x;
				itemPositions[index][1] = (byte) y;

				index++;
			}
		}

		if (levelType == TYPE_STANDARD) {
			int x, y;
			int halfCols = (mapCols / 2);
			int halfRows = (mapRows / 2);

			do {
				// The key goes in the central quarter of the map. For 11 x 11, halfCols and
				// halfRows are 5, so x = cell % 5 + 2 and y = cell / 5 + 2 both fall in 2 to 6. It
				// is hidden under a breakable block as code 23.
				int cell = Math.abs(random.nextInt()) % (halfCols * halfRows);
				x = (cell % halfCols) + (halfCols / 2);
				y = (cell / halfCols) + (halfRows / 2);
			} while ((!freeCells[x][y] && tileMap[x][y] != 0) || itemMap[x][y] != 18);
			itemMap[x][y] = 23;
			tileMap[x][y] = 0;
			freeCells[x][y] = false;
			itemPositions[index][0] = (byte) x;
			itemPositions[index][1] = (byte) y;
		}

		for (byte kind = 0; kind < enemyCounts.length; ++kind) {
			int x, y;

			for (byte amount = 0; amount < enemyCounts[kind]; ++amount) {
				do {
					// Enemy cells lie in columns 2 to mapCols - 2 and rows 2 to mapRows - 2. A
					// cell is rejected if it is a pillar or hides an item. An accepted cell is
					// cleared to empty so the ghost does not start inside a block.
					int cell = Math.abs(random.nextInt()) % ((mapCols - 3) * (mapRows - 3));
					x = (cell % (mapCols - 3)) + 2;
					y = (cell / (mapCols - 3)) + 2;
				} while ((tileMap[x][y] == 1) || itemMap[x][y] != 18);
				tileMap[x][y] = 18;
				freeCells[x][y] = true;
				enemies.addElement(new Ghost(x * tileWidth, y * tileHeight, kind, (byte) enemySpeed));
			}
		}

		if (levelType == TYPE_MULTIPLAYER) {
			Player p;

			// Opponents stand on the bottom interior row, each two columns left of the one before.
			// With 15 columns, three opponents start at columns 13, 11 and 9.
			for (byte p1 = 0; p1 < enemyCount; ++p1) {
				if (levelNumber == 2) {
					p = new Player((byte) 1);
				} else {
					p = new Player((byte) 1);
				}
				p.init(((mapCols - 2) - (p1 * 2)) * tileWidth, (mapRows - 2) * tileHeight, playerParms[0], playerParms[1], playerParms[2], playerParms[3]);
				players.addElement(p);
			}
		} else if (levelType == 2) {
			// The single opponent of a type 2 level is kind 2 and starts in the bottom-right
			// interior cell.
			Player p = new Player((byte) 2);
			p.init((mapCols - 2) * tileWidth, (mapRows - 2) * tileHeight, playerParms[0], playerParms[1], playerParms[2], playerParms[3]);
			players.addElement(p);
		}

		tileMap[1][1] = 18;
		freeCells[1][1] = true;
		tileMap[2][1] = 18;
		freeCells[2][1] = true;
		tileMap[1][2] = 18;
		freeCells[1][2] = true;

		// Now establish tiles for empty cells
		for (byte x = 1; x < mapCols - 1; ++x) {
			for (byte y = 1; y < mapRows - 1; ++y) {
				if (tileMap[x][y] == 18) {
					if (x == 1) {
						if (y == mapRows - 2) {
							tileMap[x][y] = 15;
						} else {
							tileMap[x][y] = 13;
						}
					} else {
						if (y == mapRows - 2) {
							tileMap[x][y] = 14;
						} else {
							tileMap[x][y] = 16;
						}
					}
				}
			}
		}

		// The map image can only be rendered once every cell has its final tileSet code.
		buildMapImage(player.position[0] + tileHalfWidth, player.position[1] + tileHalfHeight);

		viewWidth = screenWidth;
		hudWidth = screenWidth;
		// For example, a 208 px screen leaves a 192 px view above the 16 px HUD.
		viewHeight = (short) (screenHeight - hudHeight);
		viewX = 0;
		viewY = 0;
		halfViewWidth = (short) (viewWidth / 2);
		halfViewHeight = (short) (viewHeight / 2);
		hudX = viewX;
		hudY = (short) (viewY + viewHeight);
		centerMap(player.position[0] + tileHalfWidth, player.position[1] + tileHalfHeight);

		// Clear screen
		bufferGraphics.setClip(0, 0, screenWidth, screenHeight);
		bufferGraphics.setFont(smallFont);
		bufferGraphics.setColor(0, 0, 0);
		bufferGraphics.fillRect(0, 0, screenWidth, screenHeight);

		// Show instructions and story line messages
		switch (id) {
		case 0:
			GameScreen.showStoryMessage(0);
			break;
		case 1:
			GameScreen.showStoryMessage(6);
			break;
		case 2:
			GameScreen.showStoryMessage(7);
			break;
		case 3:
			GameScreen.showStoryMessage(9);
			break;
		case 4:
			GameScreen.showStoryMessage(10);
			break;
		case 5:
			GameScreen.showStoryMessage(11);
			break;
		case 6:
			GameScreen.showStoryMessage(12);
			break;
		case 7:
			GameScreen.showStoryMessage(13);
			break;
		case 8:
			GameScreen.showStoryMessage(14);
			break;
		case 9:
			GameScreen.showStoryMessage(15);
			break;
		case 10:
			GameScreen.showStoryMessage(16);
			break;
		case 11:
			GameScreen.showStoryMessage(18);
			break;
		}
	}

	/**
	 * Does nothing unless this canvas is the current displayable, so the game is frozen while a
	 * menu or form is shown. The pre-game states return early. Effects, ready, playing and
	 * game-over states fall through to the shared drawing block, which only runs after paint has
	 * set frameReady.
	 */
	public synchronized void gameLoop() {
		if (Display.getDisplay(midlet).getCurrent() != this) {
			return;
		}

		if (gameState <= GAME_INTRO_SLIDE) {
			long now;

			tick += 50;

			switch (gameState) {
			case GAME_INTRO:
				// tick starts at 0 and grows by 50 per call, so the title screen appears on the
				// 30th call and the menu on the 60th.
				if (tick == 1500) {
					gameState = GAME_TITLE;
					drawState();
				}
				break;
			case GAME_TITLE:
				if (tick == 3000) {
					playSound(0, 0);
					gameState = GAME_MENU;
					menuReady = true;
					// A start time of 0 makes the first menu tick erase the prompt area at once,
					// which starts the blink cycle.
					stateStartTime = 0;
					inputDirection = -1;
					drawState();
				}
				break;
			case GAME_MENU:
				// Any key press sets inputDirection. An unmapped key gives the game action 0,
				// which also counts, so any key leads from the splash to the menu list.
				if (inputDirection == -1) {
					now = System.currentTimeMillis();
					if (showPrompt) {
						if (now - stateStartTime >= 800) {
							// The clip limits drawState's repaint of the splash to the 13 px
							// prompt strip, which erases the text without redrawing the rest of
							// the screen.
							bufferGraphics.setClip(0, 195, screenWidth, 13);
							drawState();
							bufferGraphics.setClip(0, 0, screenWidth, screenHeight);
							stateStartTime = now;
							showPrompt = false;
						}
					} else {
						if (now - stateStartTime >= 400) {
							bufferGraphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
							bufferGraphics.setColor(0xFFFFFF);
							bufferGraphics.drawString("Press any key", 2, 195, Graphics.LEFT | Graphics.TOP);
							stateStartTime = now;
							showPrompt = true;
							repaint();
						}
					}
				} else {
					Display.getDisplay(midlet).setCurrent(menuList);
				}
				break;
			case GAME_INTRO_SLIDE:
				if (slideOffset <= screenWidth) {
					// The splash moves one thirtieth of the screen width per call. On a 128 px
					// screen that is 4 px, so the slide ends after 33 calls.
					slideOffset += screenWidth / 30;
					drawState();
				} else {
					// The intro images are dropped before loadAssets runs, which keeps peak memory
					// down.
					stopSound(0);
					logoImage = null;
					splashImage = null;
					System.gc();
					try {
						if (!assetsLoaded) {
							loadAssets();
						}
					} catch (Exception e) {
						GameMidlet.showError(e.toString());
						return;
					}
					startLevel(levelNumber, startLives);
				}
				break;
			}

			return;
		} else if (gameState == GAME_EFFECTS) {
			updateEffects();

			// updateEffects may have left the game finished. In that case the menus are rebuilt
			// without intro, and this frame is not drawn.
			if (gameState == GAME_FINISHED) {
				try {
					initMenus(false);
				} catch (Exception e) {
				}
				return;
			}
		} else if (gameState == GAME_READY) {
			// During GAME_READY no objects update; after 1500 ms play begins.
			if ((System.currentTimeMillis() - stateStartTime) >= 1500) {
				gameState = GAME_PLAYING;
				stateStartTime = System.currentTimeMillis();
			}
		} else if (gameState != GAME_PAUSED) {
			tick += 50;

			// In GAME_OVER the world still moves and draws, but the win, lose and exit checks are
			// skipped.
			if (gameState != GAME_OVER) {
				// State 3 is the value this loop treats as defeated, for the player and for
				// opponents alike.
				if (player.state == 3) {
					loseLife();
				} else if (exitOpen) {
					// The level is won only when the player's pixel position equals the exit's
					// exactly, not when the two merely overlap.
					if (player.position[0] == exitPosition[0] && player.position[1] == exitPosition[1]) {
						winLevel();
					}
				} else if (levelType == TYPE_MULTIPLAYER) {
					// exitOpen is set to true and then cleared if any opponent is still
					// undefeated, so it stays true only when every opponent's state is 3.
					exitOpen = true;

					for (byte index = 0; index < players.size(); ++index) {
						if (((Player) players.elementAt(index)).state != 3) {
							exitOpen = false;
						}
					}

					if (exitOpen) {
						player.hasKey = false;
						exitOpen = true;
						// The exit's pixel position is divided back to a cell so the player can
						// walk into the opened exit.
						freeCells[exitPosition[0] / tileWidth][exitPosition[1] / tileHeight] = true;
						openExitTile.draw(mapGraphics, exitPosition[0], exitPosition[1]);

						if (levelNumber == 2) {
							GameScreen.showStoryMessage(8);
						} else if (levelNumber == 10) {
							GameScreen.showStoryMessage(17);
						}
					}
				} else if (levelType == TYPE_STANDARD) {
					if (player.hasKey) {
						// The exit sits in the border column, so a key holder opens it by standing
						// exactly on the cell to its left.
						if (player.position[0] == exitPosition[0] - tileWidth && player.position[1] == exitPosition[1]) {
							player.hasKey = false;
							exitOpen = true;
							freeCells[exitPosition[0] / tileWidth][exitPosition[1] / tileHeight] = true;
							openExitTile.draw(mapGraphics, exitPosition[0], exitPosition[1]);
						}
					}
				} else if (levelType == 2) {
					if (((Player) players.elementAt(0)).state == 3) {
						gameState = GAME_FINISHED;
						GameScreen.showStoryMessage(19);
					}
				}
			}

			// Update order within a tick: the player moves, opponents decide, ghosts move and
			// check contact, then bombs check contact and update.
			player.move(inputDirection);

			for (byte index = 0; index < players.size(); ++index) {
				((Player) players.elementAt(index)).think();
			}

			for (byte enemyIndex = 0; enemyIndex < enemies.size(); ++enemyIndex) {
				Ghost n = (Ghost) enemies.elementAt(enemyIndex);
				n.move(player.position[0], player.position[1]);
				if (n.touchesPlayer()) {
					player.die();
				}
				if (n.inBlast()) {
					n.kill();
				}
			}

			// The loop runs from the last bomb down, so if an update removes the current bomb from
			// the vector the remaining indexes stay valid. With no bombs the start index is -1 and
			// the loop is skipped.
			for (byte i = (byte) (bombs.size() - 1); i >= 0; --i) {
				Bomb b = (Bomb) bombs.elementAt(i);
				if (b.isTouchedBy(player)) {
					player.die();
				}
				for (byte j = 0; j < players.size(); ++j) {
					Player p = (Player) players.elementAt(j);
					if (b.isTouchedBy(p)) {
						p.die();
					}
				}
				b.update();
			}

			if ((System.currentTimeMillis() - blinkTime) >= 300) {
				blinkOn = !blinkOn;
				blinkTime = System.currentTimeMillis();
			}
		}

		if (frameReady) {
			frameReady = false;

			if (canDraw) {
				// Draw map
				bufferGraphics.setClip(viewX, viewY, viewWidth, viewHeight);
				bufferGraphics.setColor(0x000000);
				bufferGraphics.drawImage(mapImage, mapDrawX + viewX, mapDrawY + viewY, Graphics.TOP | Graphics.LEFT);

				for (byte index = 0; index < itemPositions.length; ++index) {
					// Only revealed pickups and the key lying on a cell (codes 23 and up) blink;
					// items still hidden under a block have tile code 0 and are not highlighted.
					if (tileMap[itemPositions[index][0]][itemPositions[index][1]] >= 23) {
						if (blinkOn) {
							bufferGraphics.setColor(0xFFFFFF);
							bufferGraphics.drawRect(itemPositions[index][0] * tileWidth + mapDrawX, itemPositions[index][1] * tileHeight + mapDrawY, tileWidth - 1, tileHeight - 1);
						}
					}
				}

				for (byte index = 0; index < bombs.size(); ++index) {
					((Bomb) bombs.elementAt(index)).draw();
				}

				for (byte index = 0; index < enemies.size(); ++index) {
					((Ghost) enemies.elementAt(index)).draw();
				}

				for (byte index = 0; index < players.size(); ++index) {
					((Player) players.elementAt(index)).paint(bufferGraphics);
				}

				// The player is painted last so it shows above bombs, ghosts and opponents.
				player.paint(bufferGraphics);

				// The clip now includes the HUD strip below the view.
				bufferGraphics.setClip(viewX, viewY, viewWidth, viewHeight + hudHeight);

				if (hudDirty) {
					bufferGraphics.setColor(0xC0D2F6);
					bufferGraphics.fillRect(hudX, hudY, hudWidth, hudHeight);
					bufferGraphics.setColor(0x000000);
					// Spare lives are drawn from the right edge leftwards. livesLeft 3 puts two
					// icons at hudX + hudWidth - 16 and - 32.
					for (byte index = 1; index < livesLeft; ++index) {
						playerTiles[0][3].draw(bufferGraphics, hudX + hudWidth - (tileWidth * index), hudY);
					}
					// Stat icons run left to right from one pixel left of the HUD, 15 px apart.
					// One icon is drawn for each point above 1, so a bombRange of 3 shows two
					// blast icons.
					int p = hudX - 1;
					// Speed comes in steps of 20 and is capped at 40, so at most one icon
					// is drawn here.
					for (byte index = 1; index < player.stepSize / 20; ++index) {
						powerUpTiles[LEVEL_SPEEDUPS].draw(bufferGraphics, p, hudY);
						p += tileWidth - 1;
					}
					for (byte index = 1; index < player.bombRange; ++index) {
						powerUpTiles[LEVEL_BLASTUPS].draw(bufferGraphics, p, hudY);
						p += tileWidth - 1;
					}
					for (byte index = 1; index < player.countBombs(); ++index) {
						powerUpTiles[LEVEL_BOMBS].draw(bufferGraphics, p, hudY);
						p += tileWidth - 1;
					}
					for (byte index = 1; index < player.lives; ++index) {
						powerUpTiles[4].draw(bufferGraphics, p, hudY);
						p += tileWidth - 1;
					}
					if (player.hasKey) {
						powerUpTiles[LEVEL_KEYS].draw(bufferGraphics, p, hudY);
					}
					bufferGraphics.drawRect(hudX, hudY, hudWidth - 1, hudHeight - 1);
					hudDirty = false;
				}
			}

			// During effects the first GameScreen is painted over the map.
			if (gameState == GAME_EFFECTS) {
				((GameScreen) GameScreen.screens.elementAt(0)).paint();
			}

			if (gameState != GAME_PLAYING) {
				switch (gameState) {
				case GAME_PAUSED:
					bufferGraphics.drawImage(pausedImage, screenWidth / 2, viewY + halfViewHeight, Graphics.VCENTER | Graphics.HCENTER);
					break;
				case GAME_OVER:
					bufferGraphics.drawImage(gameOverImage, screenWidth / 2, viewY + halfViewHeight, Graphics.VCENTER | Graphics.HCENTER);
					break;
				case GAME_READY:
					bufferGraphics.drawImage(readyImage, screenWidth / 2, viewY + halfViewHeight, Graphics.VCENTER | Graphics.HCENTER);
					break;
				}
			}

			// Only the view and HUD area is repainted; that covers the whole screen, since the
			// view starts at 0,0 and the HUD fills the rest.
			repaint(viewX, viewY, viewWidth, viewHeight + hudHeight);
		}
	}

	/**
	 * Copies the composed back buffer and signals gameLoop that the next frame may be built.
	 */
	public void paint(Graphics g) {
		g.drawImage(backBuffer, 0, 0, Graphics.LEFT | Graphics.TOP);
		frameReady = true;
	}

	public void keyPressed(int keyCode) {
		switch (keyCode) {
		// Key codes -6 and -7 open the menu and pause when that is allowed. During effects, the
		// intro slide or before the menu is ready, they act like the 5 key, which is fire and
		// skip.
		case -6:
		case -7:
			if (menuReady && gameState != GAME_EFFECTS && gameState != GAME_INTRO_SLIDE) {
				pause();
				Display.getDisplay(midlet).setCurrent(menuList);
				break;
			} else {
				keyPressed(KEY_NUM5);
				break;
			}
		// The star key toggles between pause and play; pause itself only acts in the playing and
		// ready states.
		case KEY_STAR:
			if (gameState == GAME_PAUSED) {
				gameState = GAME_PLAYING;
				stateStartTime = System.currentTimeMillis();
			} else {
				pause();
			}
			break;
		case KEY_NUM4:
			inputDirection = Canvas.LEFT;
			break;
		case KEY_NUM6:
			inputDirection = Canvas.RIGHT;
			break;
		case KEY_NUM2:
			inputDirection = Canvas.UP;
			break;
		case KEY_NUM8:
			inputDirection = Canvas.DOWN;
			break;
		case KEY_NUM5:
			inputDirection = Canvas.FIRE;
			break;
		default:
			// Other keys are stored as their game action, so a key with no action stores 0.
			inputDirection = getGameAction(keyCode);
		}
	}

	public void keyReleased(int keyCode) {
		// Clears the direction only if the released key maps to the stored action, so releasing a
		// different key leaves the current movement in place.
		if (getGameAction(keyCode) == inputDirection) {
			inputDirection = -1;
		}
	}

	/**
	 * Only playing and ready states pause; a paused game resumes through the star key or the
	 * menu's Back.
	 */
	public void pause() {
		if ((gameState == GAME_PLAYING) || (gameState == GAME_READY)) {
			gameState = GAME_PAUSED;
			stateStartTime = System.currentTimeMillis();
		}
	}

	/**
	 * Takes away one life. At 0 the game is over. Otherwise an effects sequence starts and the
	 * player is reset to cell (1,1), pixel (tileWidth, tileHeight), with state 1. In both cases
	 * the HUD is redrawn and the state timer restarts.
	 */
	public void loseLife() {
		livesLeft--;

		if (livesLeft <= 0) {
			gameState = GAME_OVER;
		} else {
			new MoveTween(tileWidth, tileHeight, 10);

			GameScreen.activate();
			player.setPosition(tileWidth, tileHeight);
			player.state = 1;
		}

		hudDirty = true;
		stateStartTime = System.currentTimeMillis();
	}

	/**
	 * The player's current stats become the start stats of the next level. Speed is stored as
	 * stepSize / 20, so a stepSize of 40 saves as 2. levelNumber goes up before saveGame, so the
	 * save points at the level about to start.
	 */
	public void winLevel() {
		playSound(6, 1);

		startShields = player.lives;
		startBombs = player.countBombs();
		startRange = player.bombRange;
		startSpeed = (byte) (player.stepSize / 20);
		startLives = livesLeft;
		levelNumber++;

		saveGame();
		startLevel(levelNumber, startLives);
	}

	/**
	 * Opens a cell: floor is drawn into the map image first, then the hidden code moves into
	 * tileMap and itemMap is cleared. If nothing was hidden, tileMap holds 18 afterwards. If a
	 * pickup was hidden, its icon is drawn over the floor.
	 */
	public void revealItem(int x, int y) {
		placeTile(x, y);
		tileMap[x][y] = itemMap[x][y];
		itemMap[x][y] = 18;
		freeCells[x][y] = true;

		switch (tileMap[x][y]) {
		case 24:
			powerUpTiles[LEVEL_BLASTUPS].draw(mapGraphics, x * tileWidth, y * tileHeight);
			break;
		case 25:
			powerUpTiles[LEVEL_BOMBS].draw(mapGraphics, x * tileWidth, y * tileHeight);
			break;
		case 26:
			powerUpTiles[LEVEL_SPEEDUPS].draw(mapGraphics, x * tileWidth, y * tileHeight);
			break;
		case 27:
			powerUpTiles[4].draw(mapGraphics, x * tileWidth, y * tileHeight);
			break;
		case 23:
			powerUpTiles[LEVEL_KEYS].draw(mapGraphics, x * tileWidth, y * tileHeight);
			break;
		}
	}

	public boolean isFree(int x, int y) {
		return freeCells[x][y];
	}

	/**
	 * Returns true only for breakable code 0 and pickup codes 24 and up; floor, pillars, borders,
	 * the exit and the key (23) return false.
	 */
	public boolean isWalkable(int x, int y) {
		byte tile = tileMap[x][y];
		return (tile == 0) || (tile >= 24);
	}

	public boolean isSafe(int x, int y) {
		// A cell is unsafe if it is on or below the bottom border row, blocked, or holding the key
		// or a pickup.
		if ((y >= mapRows - 1) || !freeCells[x][y] || tileMap[x][y] >= 23) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * For a pickup code, this plays the pickup sound, restores the floor with placeTile (which
	 * removes the pickup from tileMap), applies the effect to the given player, shows the story
	 * message the first time, and marks the HUD dirty. Any other code does nothing.
	 */
	public void applyPickup(Player player, int x, int y) {
		switch (tileMap[x][y]) {
		case 23:
			playSound(5, 1);
			placeTile(x, y);
			player.hasKey = true;
			if (firstKeyPickup) {
				firstKeyPickup = false;
				GameScreen.showStoryMessage(4);
			}
			hudDirty = true;
			break;
		case 24:
			playSound(5, 1);
			placeTile(x, y);
			player.bombRange++;
			if (firstRangePickup) {
				firstRangePickup = false;
				GameScreen.showStoryMessage(1);
			}
			hudDirty = true;
			break;
		case 25:
			playSound(5, 1);
			placeTile(x, y);
			player.extraBombs++;
			if (firstBombPickup) {
				firstBombPickup = false;
				GameScreen.showStoryMessage(2);
			}
			hudDirty = true;
			break;
		case 26:
			playSound(5, 1);
			placeTile(x, y);
			player.stepSize += 20;
			// Speed never exceeds 40, which is two pickups of 20.
			if (player.stepSize > 40) {
				player.stepSize = 40;
			}
			if (firstSpeedPickup) {
				firstSpeedPickup = false;
				GameScreen.showStoryMessage(3);
			}
			hudDirty = true;
			break;
		case 27:
			playSound(5, 1);
			placeTile(x, y);
			player.lives++;
			if (firstShieldPickup) {
				firstShieldPickup = false;
				GameScreen.showStoryMessage(5);
			}
			hudDirty = true;
			break;
		}
	}

	/**
	 * A linear search by cell column and row; it returns null when no bomb is on that cell.
	 */
	public Bomb findBombAt(int x, int y) {
		Bomb b;

		for (int index = 0; index < bombs.size(); ++index) {
			b = (Bomb) bombs.elementAt(index);
			if (b.column == x && b.row == y) {
				return b;
			}
		}

		return null;
	}

	/**
	 * Vibrates only when the setting is on. The strength is fixed at 50 and duration is passed
	 * through; any exception from the device call is ignored.
	 */
	public void vibrate(int duration) {
		try {
			if (vibrateOn) {
				DeviceControl.startVibra(50, duration);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Builds the seven sounds from hex-encoded data. If one fails, the error is printed and that
	 * entry and the ones after it stay null.
	 */
	public static void loadSounds() {
		try {
			sounds = new Sound[7];
			sounds[0] = new Sound(hexToBytes("024A3A7991E5B985B5A5D1957DD1A195B59404013B185604205604205D8560420618560420A2AC288495810817615810818615810828A309A125604205D8560420618560420A26C24849581081761581081B61A810813810815810610815810817615810818615810828AB0A2125604205D85604205E0620560420A28C2684958108176158108178188158108289B092125604205D85604206185604206586A04184206A04207186A0420A22C49A810828D30CA126A04207186A0420A22C49A810828CB0C2126A04207186A0420720A23049A810828C30BA0840AC0A308409408B126A06204205604E052000"), 1);
			sounds[1] = new Sound(hexToBytes("024A3A59B58DD1BDB9940400552871A42071A42041872042072042041871A42072042041872042072042072042041871A42072042071A42041872042072042041872042071A420720420418000            "), 1);
			sounds[2] = new Sound(hexToBytes("024A3A59B58DD1BDB99404000F344A06604605E0835000"), 1);
			sounds[3] = new Sound(hexToBytes("024A3A59B58DD1BDB99404000B345204E04A046000"), 1);
			sounds[4] = new Sound(hexToBytes("024A3A59B58DD1BDB99404001534520839049B820BC125A000"), 1);
			sounds[5] = new Sound(hexToBytes("024A3A59B58DD1BDB99404000F344604E0560620A23000"), 1);
			sounds[6] = new Sound(hexToBytes("024A3A59B58DD1BDB9940400112083102104918158184000"), 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Music (index 0) starts only when musicOn is set and it is not already playing, so calling
	 * this again leaves running music alone. Effects play only when soundOn is set. lc goes to
	 * Sound.play; callers pass 0 for music and 1 for effects. Exceptions are swallowed.
	 */
	public static void playSound(int sound, int lc) {
		try {
			if (sound == 0) {
				if (musicOn && sounds[sound].getState() == Sound.SOUND_STOPPED) {
					sounds[0].play(lc);
				}
			} else {
				if (soundOn) {
					sounds[sound].play(lc);
				}
			}
		} catch (Exception e) {
		}
	}

	public static void stopSound(int sound) {
		sounds[sound].stop();
	}

	/**
	 * Reads two characters per byte, high nibble first. A character outside 0 to 9 is taken as an
	 * uppercase letter and worth 10 + (c - 'A'), so "4A" gives 4 * 16 + 10 = 74.
	 */
	public static byte[] hexToBytes(String hex) {
		byte b[] = new byte[hex.length() / 2];
		for (int i = 0; i < hex.length(); i += 2) {
			int ones = 0;

			char l = hex.charAt(i + 1);

			if (l >= '0' && l <= '9') {
				ones = l - 48;
			} else {
				ones = 10 + (l - 65);
			}

			char n = hex.charAt(i);

			if (n >= '0' && n <= '9') {
				ones += (n - 48) * 16;
			} else {
				ones += (10 + (n - 65)) * 16;
			}

			b[i / 2] = (byte) ones;
		}

		return b;
	}

	/**
	 * Renders every cell into a new image the size of the map. Cells whose code has no tileSet
	 * entry keep the white fill. The old image is released first so both are not held at once.
	 */
	public void buildMapImage(int midX, int midY) {
		mapPixelWidth = tileWidth * tileMap.length;
		mapPixelHeight = tileHeight * tileMap[0].length;
		int mapX = 0;
		int mapY = 0;
		mapImage = null;
		mapGraphics = null;
		System.gc();

		mapImage = Image.createImage(mapPixelWidth, mapPixelHeight);
		mapGraphics = mapImage.getGraphics();
		mapGraphics.setColor(0xFF, 0xFF, 0xFF);
		mapGraphics.fillRect(0, 0, mapPixelWidth, mapPixelHeight);

		for (int ix = 0; ix < tileMap.length; ++ix) {
			mapY = 0;
			for (int iy = 0; iy < tileMap[0].length; ++iy) {
				if (tileMap[ix][iy] < tileSet.length) {
					tileSet[tileMap[ix][iy]].draw(mapGraphics, mapX, mapY);
				}
				mapY += tileHeight;
			}
			mapX += tileWidth;
		}
	}

	/**
	 * Positions the map so the focus point sits at the view centre, clamped so no space shows past
	 * the map edges. With a 128 px view and a 176 px map: focus 24 gives mapDrawX 0, focus 90
	 * gives 64 - 90 = -26, and focus 150 (past 112) gives 128 - 176 = -48. A map that fits is
	 * centred, so a 176 px map in a 192 px view gets mapDrawY 8.
	 */
	public void centerMap(int newX, int newY) {
		// Set focus
		focusX = newX;
		focusY = newY;

		// X-axis
		if (mapPixelWidth <= viewWidth) {
			mapDrawX = (viewWidth - mapPixelWidth) / 2;
		} else {
			if (focusX <= halfViewWidth) {
				mapDrawX = 0;
			} else {
				if (focusX >= mapPixelWidth - halfViewWidth) {
					mapDrawX = viewWidth - mapPixelWidth;
				} else {
					mapDrawX = halfViewWidth - focusX;
				}
			}
		}

		// Y-axis
		if (mapPixelHeight <= viewHeight) {
			mapDrawY = (viewHeight - mapPixelHeight) / 2;
		} else {
			if (focusY <= halfViewHeight) {
				mapDrawY = 0;
			} else {
				if (focusY >= mapPixelHeight - halfViewHeight) {
					mapDrawY = viewHeight - mapPixelHeight;
				} else {
					mapDrawY = halfViewHeight - focusY;
				}
			}
		}

		mapRightEdge = mapDrawX + mapPixelWidth;
		mapBottomEdge = mapDrawY + mapPixelHeight;
	}

	/**
	 * Scrolls by a delta instead of recentring. The map moves only while it is scrolled away from
	 * its left edge and the focus is more than half a view from the map's right end, and it is
	 * clamped at 0.
	 */
	public void panLeft(int pixels) {
		focusX -= pixels;

		if (mapDrawX < 0) {
			if ((mapPixelWidth - focusX) > halfViewWidth) {
				mapDrawX += pixels;
				if (mapDrawX > 0) {
					mapDrawX = 0;
				}
				mapRightEdge = mapDrawX + mapPixelWidth;
			}
		}
	}

	/**
	 * Moves the map left only while part of it is hidden past the right side and the focus is past
	 * half the view, clamped so the right edge stops at the view edge.
	 */
	public void panRight(int pixels) {
		focusX += pixels;

		if (mapRightEdge > viewWidth) {
			if (focusX > halfViewWidth) {
				mapDrawX -= pixels;
				if (mapDrawX < viewWidth - mapPixelWidth) {
					mapDrawX = viewWidth - mapPixelWidth;
				}
				mapRightEdge = mapDrawX + mapPixelWidth;
			}
		}
	}

	/**
	 * Vertical counterpart of panLeft; it stops once the top of the map reaches the view's top.
	 */
	public void panUp(int pixels) {
		focusY -= pixels;

		if (mapDrawY < 0) {
			if ((mapPixelHeight - focusY) > halfViewHeight) {
				mapDrawY += pixels;
				if (mapDrawY > 0) {
					mapDrawY = 0;
				}
				mapBottomEdge = mapDrawY + mapPixelHeight;
			}
		}
	}

	/**
	 * Vertical counterpart of panRight; it stops once the map's bottom reaches the view's bottom.
	 */
	public void panDown(int pixels) {
		focusY += pixels;

		if (mapBottomEdge > viewHeight) {
			if (focusY > halfViewHeight) {
				mapDrawY -= pixels;
				if (mapDrawY < viewHeight - mapPixelHeight) {
					mapDrawY = viewHeight - mapPixelHeight;
				}
				mapBottomEdge = mapDrawY + mapPixelHeight;
			}
		}
	}

	/**
	 * While GameScreen reports busy, this ticks the first queued screen. When the queue is empty
	 * it restores the state saved before the effects, clears the busy flag and restarts the
	 * timers.
	 */
	public void updateEffects() {
		if (GameScreen.busyFlag == 1) {
			((GameScreen) GameScreen.screens.elementAt(0)).tick();

			if (GameScreen.screens.size() <= 0) {
				// After finishing the screen sequence, return to the saved state
				gameState = GameScreen.savedState;
				GameScreen.busyFlag = 0;
				stateStartTime = System.currentTimeMillis();
				levelEndTime = stateStartTime;
			}
		}
	}

	/**
	 * Turns a cell into its floor piece, marks it free and paints it into the map image straight
	 * away, so the change shows without rebuilding the map.
	 */
	public void placeTile(int x, int y) {
		// Floor tiles along the left column and the bottom row differ from the rest
		if (x == 1) {
			if (y == mapRows - 2) {
				tileMap[x][y] = 15;
			} else {
				tileMap[x][y] = 13;
			}
		} else {
			if (y == mapRows - 2) {
				tileMap[x][y] = 14;
			} else {
				tileMap[x][y] = 16;
			}
		}

		freeCells[x][y] = true;
		tileSet[tileMap[x][y]].draw(mapGraphics, x * tileWidth, y * tileHeight);
	}

	/**
	 * Reads the pack header: one int that is skipped, then the index length in bytes. Each entry
	 * is 32 bytes, so an index of 320 bytes holds 10 entries. Names are NUL- or space-padded and
	 * trim removes the padding. The stream is opened through a system class with an absolute path,
	 * which reads from the root of the application's resources.
	 */
	public void loadResourceIndex() throws Exception {
		InputStream fileStream = Class.forName("java.lang.String").getResourceAsStream("/resource.pak");
		DataInputStream resourceStream = new DataInputStream(fileStream);

		resourceStream.readInt();

		int indexLength = resourceStream.readInt();
		int bytesRead = 0;
		int offset = 0;

		resourceNames = new String[indexLength / 32];
		resourceOffsets = new int[indexLength / 32];
		resourceSizes = new int[indexLength / 32];

		// Each index record holds a 24 byte name followed by offset and size
		byte buf[] = new byte[24];

		while (bytesRead < indexLength) {
			bytesRead += 32;
			resourceStream.readFully(buf);
			resourceNames[offset] = new String(buf).trim();
			resourceOffsets[offset] = resourceStream.readInt();
			resourceSizes[offset] = resourceStream.readInt();
			offset++;
		}
		resourceStream.close();
	}

	/**
	 * Finds the entry by exact name and opens a new stream on the pack for each read. It returns
	 * null when no entry matches.
	 */
	public static byte[] readResource(String name) throws Exception {
		for (int index = 0; index < resourceNames.length; ++index) {
			if (name.equals(resourceNames[index])) {
				DataInputStream fileStream = new DataInputStream(Class.forName("java.lang.String").getResourceAsStream("/resource.pak"));

				// Skipping from a fresh stream is what makes the absolute offsets from the index
				// line up. skip and read may stop short of the count asked, so skipping goes on
				// until the offset is reached, and readFully fills the whole buffer.
				long left = resourceOffsets[index];
				long skipped;
				while (left > 0 && (skipped = fileStream.skip(left)) > 0) {
					left -= skipped;
				}

				byte buf[] = new byte[resourceSizes[index]];

				fileStream.readFully(buf);
				fileStream.close();

				return buf;
			}
		}

		return null;
	}
}
