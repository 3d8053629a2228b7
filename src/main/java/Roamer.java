/*
 * Moves one map character, either a wandering NPC (type 0) or an enemy steering toward a target
 * (type 1), through a tile grid. update runs once per frame: it picks a heading when the character
 * is aligned on the grid, moves the position in tenths of a pixel, and cycles a two-frame walk
 * animation for that heading. startDying switches it to state 1, where update steps through the
 * dissolve frames and then removes the character from navigator.roamers. All methods read map,
 * player, obstacle and sprite data through the static navigator, which must be set before any
 * call.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Roamer
{
	public byte type;	// 0: NPC; 1: Enemy
	
	/**
	 * Pixel position; fineX and fineY hold the same position times ten, and col and row are
	 * recomputed from them after every move.
	 */
	public int col;
	public int row;
	public int fineX;	// coarse/fine X (in tenths of a pixel)
	public int fineY;	// coarse/fine Y (in tenths of a pixel)

	/**
	 * Heading codes are 1 north, 2 west, 5 east, 6 south and -1 standing still.
	 */
	public int heading; // WNES
	/**
	 * Tenths of a pixel moved per frame, so speed 5 covers half a pixel each frame.
	 */
	public byte speed = 5;	// World steps per frame
	public byte frame;
	public long lastTick = 0;
	public byte state;

	public static Navigator navigator;	// Instance of Navigator class

	/* CONSTRUCTOR */

	public Roamer(int col, int row, byte type, byte speed)
	{
		this.col = col;
		this.row = row;
		this.fineX = col * 10;
		this.fineY = row * 10;
		this.type = type;
		this.speed = speed;
		this.state = 0;
		this.frame = 2;
		this.heading = -1;
		this.lastTick = System.currentTimeMillis();
	}

	/* UPDATE */

	public void update(int destCol, int destRow)
	{
		int oldHeading;

		switch (state)
		{
		/* WALKING */

		case 0:

			int manualCol = 0;
			int manualRow = 0;
			oldHeading = heading;

			pickHeading:
			switch (type)
			{

			/* NPC */

			case 0:

				Vector moveChoices = null;
				int currentCol, currentRow;

				switch (heading)
				{
				case 1: // North

					// An NPC only reconsiders its heading on a tile boundary; if the next tile is
					// passable it keeps going seven times in eight, otherwise it tries the other
					// three headings.
					if (row % navigator.tileHeight != 0)
						break pickHeading;

					currentCol = col / navigator.tileWidth;		// Get column
					currentRow = row / navigator.tileHeight;		// Get row

					if (isPassable(currentCol, currentRow - 1)
							&& (Math.abs(navigator.random.nextInt()) % 8) != 0)
						break pickHeading;

					moveChoices = new Vector();
					moveChoices.addElement(new Integer(6)); // My reverse
					moveChoices.addElement(new Integer(2)); // West
					moveChoices.addElement(new Integer(5)); // East

					break;

				case 2: // West

					if (col % navigator.tileWidth != 0)
						break pickHeading;

					currentCol = col / navigator.tileWidth; // Get column
					currentRow = row / navigator.tileHeight; // Get row

					if (isPassable(currentCol - 1, currentRow)
							&& (Math.abs(navigator.random.nextInt()) % 8) != 0)
						break pickHeading;

					moveChoices = new Vector();
					moveChoices.addElement(new Integer(1));	// North
					moveChoices.addElement(new Integer(6)); // South
					moveChoices.addElement(new Integer(5)); // East

					break;

				case 5: // East
					if (col % navigator.tileWidth != 0)
						break pickHeading;

					currentCol = col / navigator.tileWidth; // Get column
					currentRow = row / navigator.tileHeight; // Get row

					if (isPassable(currentCol + 1, currentRow)
							&& (Math.abs(navigator.random.nextInt()) % 8) != 0)
						break pickHeading;

					moveChoices = new Vector();
					moveChoices.addElement(new Integer(1)); // North
					moveChoices.addElement(new Integer(6)); // South
					moveChoices.addElement(new Integer(2)); // West

					break;

				case 6: // South

					if (row % navigator.tileHeight != 0)
						break pickHeading;

					currentCol = col / navigator.tileWidth; // Get column
					currentRow = row / navigator.tileHeight; // Get row

					if (isPassable(currentCol, currentRow + 1)
							&& (Math.abs(navigator.random.nextInt()) % 8) != 0)
						break pickHeading;

					moveChoices = new Vector();
					moveChoices.addElement(new Integer(1)); // North
					moveChoices.addElement(new Integer(2)); // West
					moveChoices.addElement(new Integer(5)); // East

					break;

				default:

					// A standing NPC may start in any of the four headings.
					currentCol = col / navigator.tileWidth; // Get column
					currentRow = row / navigator.tileHeight; // Get row

					moveChoices = new Vector();
					moveChoices.addElement(new Integer(1)); // North
					moveChoices.addElement(new Integer(6)); // South
					moveChoices.addElement(new Integer(2)); // West
					moveChoices.addElement(new Integer(5)); // East
				}

				Integer pickPick;
				int pick;

				// Headings are drawn at random and dropped when blocked; if every candidate is
				// blocked, the loop ends and the NPC stands still.
				while (moveChoices.size() > 0)
				{
					pickPick = (Integer) moveChoices.elementAt(Math.abs(navigator.random.nextInt()) % moveChoices.size());

					switch (pickPick)
					{
					case 1: // North

						if (isPassable(currentCol, currentRow - 1))
						{
							heading = 1;
							break pickHeading;
						}

						break;

					case 2: // West

						if (isPassable(currentCol - 1, currentRow))
						{
							heading = 2;
							break pickHeading;
						}

						break;

					case 5: // East

						if (isPassable(currentCol + 1, currentRow))
						{
							heading = 5;
							break pickHeading;
						}

						break;

					case 6: // South

						if (isPassable(currentCol, currentRow + 1))
						{
							heading = 6;
							break pickHeading;
						}

						break;
					}

					moveChoices.removeElement(pickPick);
				}

				heading = -1;

				break;

			/* ENEMY */

			case 1:

				// Only pick a new heading when aligned with the grid or standing still
				if (!((heading == 1 || heading == 6) && (fineY % navigator.fineTileHeight == 0))
						&& !((heading == 2 || heading == 5) && (fineX % navigator.fineTileWidth == 0))
						&& heading != -1)
					break;

				// bestDir collects the tied best headings; it starts as a single -1, so with no
				// walkable neighbour the enemy stands still.
				int bestDir[] = new int[5];
				int bestDirTotal = 1;

				bestDir[0] = -1;
				int bestHeuristic = 0;
				int heuristic;

				currentCol = col / navigator.tileWidth; // Get column
				currentRow = row / navigator.tileHeight; // Get row

				// Each open neighbour scores 30, minus 20 for reversing the current heading or
				// else minus 10 when it does not bring the enemy closer to the target on that
				// axis. Example: heading east with the target up and to the left gives north 30,
				// south 20, west 10, east 20, so it turns north.
				if (isFreeCell(currentCol, currentRow - 1)) // North
				{
					heuristic = 30;

					if (heading == 6)
						heuristic -= 20;
					else if (row - destRow <= 0)
						heuristic -= 10;

					if (heuristic > bestHeuristic)
					{
						bestHeuristic = heuristic;
						bestDir[0] = 1;
						bestDirTotal = 1;
					}
					else if (heuristic == bestHeuristic)
					{
						bestDir[bestDirTotal] = 1;
						bestDirTotal++;
					}
				}

				if (navigator.isWalkable(currentCol, currentRow + 1)) // South
				{
					heuristic = 30;

					if (heading == 1)
						heuristic -= 20;
					else if (destRow - row <= 0)
						heuristic -= 10;

					if (heuristic > bestHeuristic)
					{
						bestHeuristic = heuristic;
						bestDir[0] = 6;
						bestDirTotal = 1;
					}
					else if (heuristic == bestHeuristic)
					{
						bestDir[bestDirTotal] = 6;
						bestDirTotal++;
					}
				}

				if (navigator.isWalkable(currentCol - 1, currentRow)) // West
				{
					heuristic = 30;

					if (heading == 5)
						heuristic -= 20;
					else if (col - destCol <= 0)
						heuristic -= 10;

					if (heuristic > bestHeuristic)
					{
						bestHeuristic = heuristic;
						bestDir[0] = 2;
						bestDirTotal = 1;
					}
					else if (heuristic == bestHeuristic)
					{
						bestDir[bestDirTotal] = 2;
						bestDirTotal++;
					}
				}

				if (navigator.isWalkable(currentCol + 1, currentRow)) // East
				{
					heuristic = 30;

					if (heading == 2)
						heuristic -= 20;
					else if (destCol - col <= 0)
						heuristic -= 10;

					if (heuristic > bestHeuristic)
					{
						bestHeuristic = heuristic;
						bestDir[0] = 5;
						bestDirTotal = 1;
					}
					else if (heuristic == bestHeuristic)
					{
						bestDir[bestDirTotal] = 5;
						bestDirTotal++;
					}
				}

				if (bestDirTotal == 1)
					heading = bestDir[0];
				else
				{
					// Equal scores are broken at random among the tied headings.
					pick = Math.abs(navigator.random.nextInt()) % bestDirTotal;
					heading = bestDir[pick];
				}

				break;
			}

			int mmHeading = -1;

			if (oldHeading != heading)
			{
				// Resetting lastTick makes the walk frame change at once after a turn, instead of
				// after up to 200 ms.
				lastTick = 0;
			}

			switch (heading)
			{

			/* NORTH */

			case 1:

				fineY -= speed; // Move the character North
				row = fineY / 10;

				if (System.currentTimeMillis() - lastTick > 200)
				{
					// Each heading owns two frames: north 0-1, south 2-3, west 4-5, east 6-7; the
					// expression alternates between the pair's two frames every 200 ms.
					frame = (byte) ((frame + 1) % 2);
					lastTick = System.currentTimeMillis();
				}

				break;

			/* WEST */

			case 2:

				fineX -= speed;	// Move the character West
				col = fineX / 10;

				if (System.currentTimeMillis() - lastTick > 200)
				{
					frame = (byte) (((frame + 1) % 2) + 4);
					lastTick = System.currentTimeMillis();
				}

				break;

			/* EAST */

			case 5:

				fineX += speed;	// Move the character East
				col = fineX / 10;

				if (System.currentTimeMillis() - lastTick > 200)
				{
					frame = (byte) (((frame + 1) % 2) + 6);
					lastTick = System.currentTimeMillis();
				}

				break;

			/* SOUTH */

			case 6:

				fineY += speed; // Move the character south
				row = fineY / 10;

				if (System.currentTimeMillis() - lastTick > 200)
				{
					frame = (byte) (((frame + 1) % 2) + 2);
					lastTick = System.currentTimeMillis();
				}

				break;
			}

			break;

		/* DYING */

		case 1:

			// A dissolve frame lasts 400 ms; when frame passes the end of this type's sprite row,
			// the character removes itself from the map's list.
			if (System.currentTimeMillis() - lastTick >= 400)
			{
				frame++;

				if (frame >= navigator.sprites[type].length)
					navigator.roamers.removeElement(this);

				lastTick = System.currentTimeMillis();
			}

			break;
		}
	}

	public void startDying()
	{
		if (state == 0)
		{
			/* Play sound */
			Navigator.playSound(7, 1);
			/* Begin dissolving */
			state = 1;
			// Dissolve frames follow the eight walking frames.
			frame = 8;
			lastTick = System.currentTimeMillis();
		}
	}

	public boolean collidesWithPlayer()
	{
		if (state == 0)
		{
			// Overlap test between two tile-sized boxes, with this character's box shrunk by 4 px
			// on each side; a dying character never collides.
			if ((row + 4 < navigator.player.position[1] + navigator.tileHeight)
					&& (row + navigator.tileHeight - 4 > navigator.player.position[1])
					&& (col + 4 < navigator.player.position[0] + navigator.tileWidth)
					&& (col + navigator.tileWidth - 4 > navigator.player.position[0]))
				return true;
		}

		return false;
	}

	public boolean collidesWithSolid()
	{
		if (state != 0)
			return false;

		Obstacle obstacle;

		for (int i = 0; i < navigator.obstacles.size(); i++)
		{
			obstacle = (Obstacle) navigator.obstacles.elementAt(i);

			if (obstacle.type != 1)
				continue;

			// Only type 1 obstacles block. A hit needs overlap with the obstacle's bounds and also
			// with its tile-wide column or tile-high row at x, y.
			if ((col + 4 < obstacle.right)
					&& (col + navigator.tileWidth - 4 > obstacle.left)
					&& (row + 4 < obstacle.bottom)
					&& (row + navigator.tileHeight - 4 > obstacle.top))
			{
				if (((col + 4) < (obstacle.x + navigator.tileWidth) && (col + navigator.tileWidth - 4) > obstacle.x)
						|| ((row + 4) < (obstacle.y + navigator.tileHeight)
								&& (row + navigator.tileHeight - 4) > obstacle.y))
				{
					return true;
				}
			}
		}

		return false;
	}

	/* PAINT */

	public void paint(Graphics g)
	{
		int camCol = col + navigator.cameraX;
		int camRow = row + navigator.cameraY;

		// Skips drawing when the camera-shifted sprite lies wholly outside the view.
		if (camCol >= navigator.viewWidth || camCol + navigator.tileWidth <= 0 || camRow >= navigator.viewHeight || camRow + navigator.tileHeight <= 0)
			return;

		navigator.sprites[type][frame].draw(g, camCol, camRow);
	}

	/* ISFREECELL */

	public boolean isFreeCell(int col, int row)
	{
		// Excludes the map's outer ring of tiles and cells off the map, then defers to the
		// navigator's walkable test.
		if ((col >= 1) && (col < navigator.mapCols - 1) && (row >= 1) && (row < navigator.mapRows - 1))
			return navigator.isWalkable(col, row);

		return false;
	}

	/* ISPASSABLE */

	public boolean isPassable(int col, int row)
	{
		// Same bounds as isFreeCell, but a tile whose value is 0 also counts as passable.
		if ((col >= 1) && (col < navigator.mapCols - 1) && (row >= 1) && (row < navigator.mapRows - 1))
			return navigator.isWalkable(col, row) || navigator.tiles[col][row] == 0;

		return false;
	}
}
