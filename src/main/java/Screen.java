/*
 * Runs a queue of scripted screens that take over the game until each one closes. Every Screen
 * appends itself to the shared screens Vector when it is built, and only element 0 is active.
 * openScreen builds a scene's whole sequence in play order, starts the head and switches the game
 * to state 9; close removes the head and starts the next. setGame must run before any screen
 * opens, because both entry points dereference game.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class Screen {
	public static int transitionState = 0;
	public static Vector screens = new Vector();
	public static MainCanvas game;
	/**
	 * The value of game.gameState captured when a sequence starts, just before it is replaced by
	 * 9.
	 */
	public static byte savedGameState;
	/**
	 * When false, openScreen does nothing at all and leaves the game state unchanged.
	 */
	public static boolean screensEnabled = true;

	public static void setGame(MainCanvas game) { Screen.game = game; }
	public static void startTopScreen() {
		if(Screen.screens.size()>0) {
			((Screen) Screen.screens.elementAt(0)).start();
			savedGameState = game.gameState;
			game.gameState = 9;
			game.pendingKey = -1;
			transitionState = 1;
		}
	}
	
	public static void openScreen(int screenId) {
		if(screensEnabled) {
		switch(screenId) {
		case 0:
			// None of these objects is stored here: each one registers itself in screens, so the
			// scene plays in the order it is constructed.
			new TypewriterPanel(StringTable.get(0
					));
			new TypewriterPanel(StringTable.get(1));
			new Dialog(0, StringTable.get(2));
			// A tween toward exitCell, then one back to player.position plus offsetX/offsetY, with
			// a dialog between them.
			new PositionTween(game.exitCell[0], game.exitCell[1], 15);
			new Dialog(0, StringTable.get(3));
			new PositionTween(game.player.position[0]+game.offsetX, game.player.position[1]+game.offsetY, 10);
			new Dialog(0, StringTable.get(4));
			break;
		case 1:
			new Dialog(0, StringTable.get(30));
			break;
		case 2:
			new Dialog(0, StringTable.get(31));
			break;
		case 3:
			new Dialog(0, StringTable.get(32));
			break;
		case 4:
			new Dialog(0, StringTable.get(34));
			break;
		case 5:
			new Dialog(0, StringTable.get(33));
			break;
		case 6:
			new Dialog(0, StringTable.get(5));
			break;
			
			
		case 7:
			new Dialog(0, StringTable.get(6));
			// Targets the second-to-last column of the last row: with mapCols 10, mapRows 8 and
			// 16-pixel tiles this is (128, 112).
			new PositionTween((game.mapCols-2)*game.tileWidth, (game.mapRows-1)*game.tileHeight, 15);
			new Dialog(1, StringTable.get(7));
			new PositionTween(game.player.position[0]+game.offsetX, game.player.position[1]+game.offsetY, 10);
			new Dialog(0, StringTable.get(8));
			break;
		case 8:
			new Dialog(0, StringTable.get(9));
			break;
			
			
		case 9:
			new TypewriterPanel(StringTable.get(10));
			// Traces the map's top-right, bottom-right and bottom-left corners, then returns to
			// the player.
			new PositionTween((game.mapCols-1)*game.tileWidth, 0, 10);
			new PositionTween((game.mapCols-1)*game.tileWidth, (game.mapRows-1)*game.tileHeight, 30);
			new PositionTween(0, (game.mapRows-1)*game.tileHeight, 10);
			new PositionTween(game.player.position[0]+game.offsetX, game.player.position[1]+game.offsetY, 30);
			new Dialog(0, StringTable.get(11));
			break;
		case 10:
			new Dialog(0, StringTable.get(12));
			break;
		case 11:
			new Dialog(0, StringTable.get(13));
			break;
		case 12:
			new Dialog(0, StringTable.get(14));
			new PositionTween((game.mapCols-2)*game.tileWidth, (game.mapRows-1)*game.tileHeight, 30);
			new Dialog(1, StringTable.get(15));
			new PositionTween(game.player.position[0]+game.offsetX, game.player.position[1]+game.offsetY, 15);
			new Dialog(0, StringTable.get(16));
			break;
		case 13:
			new TypewriterPanel(StringTable.get(17));
			new Dialog(0, StringTable.get(18));
			break;
		case 14:
			new Dialog(0, StringTable.get(19));
			break;
		case 15:
			new Dialog(0, StringTable.get(20));
			break;
		case 16:
			new Dialog(0, StringTable.get(21));
			new PositionTween((game.mapCols-2)*game.tileWidth, (game.mapRows-1)*game.tileHeight, 40);
			new Dialog(1, StringTable.get(22));
			new PositionTween(game.player.position[0]+game.offsetX, game.player.position[1]+game.offsetY, 20);
			new Dialog(0, StringTable.get(23));
			break;
		case 17:
			new Dialog(0, StringTable.get(24));
			break;
		case 18:
			new Dialog(0, StringTable.get(25));
			new PositionTween((game.mapCols-2)*game.tileWidth, (game.mapRows-1)*game.tileHeight, 40);
			new Dialog(1, StringTable.get(26));
			new PositionTween(game.player.position[0]+game.offsetX, game.player.position[1]+game.offsetY, 20);
			new Dialog(0, StringTable.get(27));
			break;
		case 19:
			new TypewriterPanel(StringTable.get(28));
			new TypewriterPanel(StringTable.get(29));
			break;
		}
		((Screen) Screen.screens.elementAt(0)).start();
		savedGameState = game.gameState;
		game.gameState = 9;
		game.pendingKey = -1;
		transitionState = 1;
	}}

	public void close() {
		// Raises screenClosed, removes this screen, and starts whichever screen is now at the
		// front; if the queue is empty, nothing starts.
		game.screenClosed = true;
		screens.removeElement(this);
		System.gc();
		if(screens.size()>0) ((Screen) screens.elementAt(0)).start();
	}

	/**
	 * Each subclass instance queues itself here, at the back.
	 */
	public Screen() {
		screens.addElement(this);
	}

	public abstract void start();
	public abstract void update();
	public abstract void paint(Graphics g);
}
