/*
 * Moves and animates one enemy on the tile map. Position is kept in tenths of a pixel in xScaled
 * and yScaled and divided by 10 into x and y on each step, so speeds below 10 still add up to
 * whole pixels. moveTowardPlayer is meant to be called once per frame: kind 0 wanders at random
 * and kind 1 scores the open neighbours against the player's position, and either may turn only at
 * a tile boundary before stepping and flipping walk frames. die switches to a dying animation, and
 * once its frames run out the enemy removes itself from game.walkers. touchesPlayer and hitsBlock
 * test box overlap with a 4-pixel margin and return false once dying.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Enemy
{
	/**
	 * Shared by all enemies and read by every method except the constructor and die, so it must be
	 * assigned before enemies move, paint or test collisions.
	 */
	public static DetonateCanvas game;
	
	public int x;
	public int y;
	public int xScaled; // coordinates multiplied by 10
	public int yScaled;
	
	public byte kind;
	/**
	 * Direction codes: 1 up, 2 left, 5 right, 6 down, and -1 for none chosen yet; the same codes
	 * pick the walk frame pair.
	 */
	public int lastDirection;
	/**
	 * 0 walks and 1 plays the dying animation; any other value makes moveTowardPlayer do nothing.
	 */
	public byte state;
	public byte speed = 5; // tenths of a pixel per frame
	public byte frame; // frame that is now in use
	public long lastFrameTime = 0; // the time when frame changed last time
	
	public Enemy( int x, int y, byte kind, byte speed )
	{
		this.x = x;
		this.y = y;
		this.xScaled = x * 10;
		this.yScaled = y * 10;
		
		this.kind = kind;
		this.speed = speed;
		
		state = 0; // normal
		// Frame 2 is the first of the down-walking pair used by direction 6.
		frame = 2;
		// -1 makes the first moveTowardPlayer call choose from all four ways.
		lastDirection = -1;
		lastFrameTime = System.currentTimeMillis();
	}
	
	public void moveTowardPlayer( int playerX, int playerY )
	{					
		switch ( state )
		{
			case 0: // if normal
				int tileX = 0;
				int tileY = 0;
				Vector possibleWays;
			
				// Saved so that a change of direction can reset the frame timer after the choice.
				int oldDirection = lastDirection;
			
				// The label lets a case leave the whole direction choice, skipping the candidate
				// loop and the empty-list check, so lastDirection stays as it is.
				chooseDirection:
				switch ( kind )
				{
					case 0: // wanders around randomly
												
						// continue walking or choose a new direction
						switch ( lastDirection )
						{					
							// if going up
							case 1:																		
								// A turn is only considered on an exact tile boundary; between
								// tiles the enemy keeps its course.
								if ( y % game.tileHeight == 0 )
								{								
									// find out if round to the given coordinates
									tileX = x / game.tileWidth;		
									tileY = y / game.tileHeight;
								
									// Turns when the tile ahead is blocked, or otherwise at random
									// about one time in eight.
									if ( !isWalkableOrUnknown( tileX, tileY - 1 ) || ( Math.abs( game.random.nextInt() ) % 8 ) == 0 )
									{
										// The current direction is left out of the candidates,
										// while reversing stays possible.
										possibleWays = new Vector(); // continue right or left or choose new direction
										possibleWays.addElement( new Integer( 6 ) );
										possibleWays.addElement( new Integer( 2 ) );
										possibleWays.addElement( new Integer( 5 ) );
										// Leaves only the inner switch, falling through to the
										// random pick among the candidates.
										break;
									}							
								}
								
								// keep going the same way
								break chooseDirection;
								
							// if going left
							case 2:							
								if ( x % game.tileWidth == 0 )
								{								
									// find out if round to the given coordinates
									tileX = x / game.tileWidth;		
									tileY = y / game.tileHeight;
								
									if ( !isWalkableOrUnknown( tileX - 1, tileY ) || ( Math.abs( game.random.nextInt() ) % 8 ) == 0 )
									{
										possibleWays = new Vector(); // continue up or down or choose new direction
										possibleWays.addElement( new Integer( 1 ) );
										possibleWays.addElement( new Integer( 6 ) );
										possibleWays.addElement( new Integer( 5 ) );
										break;
									}							
								}
								
								// Not on a boundary, or the way ahead is open and no random turn
								// came up, so the enemy keeps going.
								break chooseDirection;
								
							// if going down
							case 6:								
								if ( y % game.tileHeight == 0 )
								{								
									// find out if round to the given coordinates
									tileX = x / game.tileWidth;		
									tileY = y / game.tileHeight;
								
									if ( !isWalkableOrUnknown( tileX, tileY + 1 ) || ( Math.abs( game.random.nextInt() ) % 8 ) == 0 )
									{
										possibleWays = new Vector(); // continue right or left or choose new direction
										possibleWays.addElement( new Integer( 1 ) );
										possibleWays.addElement( new Integer( 2 ) );
										possibleWays.addElement( new Integer( 5 ) );
										break;
									}							
								}
								
								break chooseDirection;
								
							// if going right
							case 5:							
								if ( x % game.tileWidth == 0 )
								{								
									// find out if round to the given coordinates
									tileX = x / game.tileWidth;		
									tileY = y / game.tileHeight;
								
									if ( !isWalkableOrUnknown( tileX + 1, tileY ) || ( Math.abs( game.random.nextInt() ) % 8 ) == 0 )
									{
										possibleWays = new Vector(); // continue up or down or choose new direction
										possibleWays.addElement( new Integer( 1 ) );
										possibleWays.addElement( new Integer( 6 ) );
										possibleWays.addElement( new Integer( 2 ) );
										break;
									}							
								}
								
								break chooseDirection;
								
							// no direction yet, so every way is possible
							default:
								// Covers -1 and any unknown code, so every way is offered.
								tileX = x / game.tileWidth;		
								tileY = y / game.tileHeight;
								possibleWays = new Vector();
								possibleWays.addElement( new Integer( 1 ) );
								possibleWays.addElement( new Integer( 6 ) );
								possibleWays.addElement( new Integer( 2 ) );
								possibleWays.addElement( new Integer( 5 ) );
								break;
						}
							
						// Draws candidates at random, dropping each blocked one, until a walkable
						// one is found or none remain.
						while ( possibleWays.size() > 0 )
						{
							// choose a way to go
							Integer way = ( Integer )possibleWays.elementAt( Math.abs( game.random.nextInt() ) % possibleWays.size() );
							
							switch ( way.intValue() )
							{
								// up
								case 1:
									if ( isWalkableOrUnknown( tileX, tileY - 1 ) )
									{
										// This break leaves only the switch on the drawn way; the
										// break after the switch then ends the loop.
										lastDirection = 1;
										break;
									}
									
									// Removes the drawn Integer so it cannot be drawn again on
									// this pass.
									possibleWays.removeElement( way );
									continue;
								
								// left
								case 2:	
									if ( isWalkableOrUnknown( tileX - 1, tileY ) )
									{
										lastDirection = 2;
										break;
									}
									
									possibleWays.removeElement( way );
									continue;
								
								// down
								case 6:	
									if ( isWalkableOrUnknown( tileX, tileY + 1 ) )
									{
										lastDirection = 6;
										break;
									}
							
									possibleWays.removeElement( way );									
									continue;
								
								// right
								case 5:
									if ( isWalkableOrUnknown( tileX + 1, tileY ) )
									{
										lastDirection = 5;
										break;
									}
							
									possibleWays.removeElement( way );
									continue;
							}
							
							// Reached only after a walkable way was set, so possibleWays is still
							// non-empty and the check below keeps the choice.
							break;
						}						
						
						// if no possible way to go
						if ( possibleWays.size() <= 0 )
						{
							// Every candidate was blocked: the enemy stands still, and the next
							// call offers all four ways again.
							lastDirection = -1;
						}								
						
						break;
						
					case 1: // heads toward the player
						int probability;						
					
						// choose only when aligned to the grid or standing still
						if ( ( ( lastDirection == 1 || lastDirection == 6 ) && yScaled % game.mapHeightPx == 0 )
							|| ( ( lastDirection == 2 || lastDirection == 5 ) && xScaled % game.mapWidthPx == 0 )
							|| lastDirection == -1 )
						{
							// ways collects the best-scoring directions. It starts as just -1 with
							// a score of 0, so with no walkable neighbour the enemy stops. This
							// branch uses isWalkable, so only covered tiles count.
							int[] ways = new int[ 5 ];
							int waysCount = 1;
							probability = 0;
							ways[ 0 ] = -1;
							
							// find out if round to the given coordinates
							tileX = x / game.tileWidth;
							tileY = y / game.tileHeight;						
							
							// check up
							if ( isWalkable( tileX, tileY - 1 ) )
							{
								// Each open way scores 30, less 20 if it reverses the last
								// direction, otherwise less 10 if the player is level with it or
								// behind it. E.g. moving right with the player below and to the
								// left: up 20, down 30, left 10, right 20, so it turns down.
								int tempProb = 30;
								
								if ( lastDirection == 6 )
								{
									tempProb -= 20;
								}
								else
								{
									if ( y - playerY <= 0 )
									{
										tempProb -= 10;
									}
								}
								
								// A higher score replaces the list and an equal score is appended,
								// so ties are broken at random below.
								if ( tempProb > probability )
								{									
									probability = tempProb;									
									ways[ 0 ] = 1;
									waysCount = 1;
								}
								else
								{
									if ( tempProb == probability )
									{
										ways[ waysCount ] = 1;
										waysCount++;
									}
								}
							}
							
							// check down
							if ( isWalkable( tileX, tileY + 1 ) )
							{
								int tempProb = 30;
								
								if ( lastDirection == 1 )
								{
									tempProb -= 20;
								}
								else
								{
									if ( playerY - y <= 0 )
									{
										tempProb -= 10;
									}
								}
								
								if ( tempProb > probability )
								{									
									probability = tempProb;									
									ways[ 0 ] = 6;
									waysCount = 1;
								}
								else
								{
									if ( tempProb == probability )
									{
										ways[ waysCount ] = 6;
										waysCount++;
									}
								}
							}
							
							// check left
							if ( isWalkable( tileX - 1, tileY ) )
							{
								int tempProb = 30;
								
								if ( lastDirection == 5 )
								{
									tempProb -= 20;
								}
								else
								{
									if ( x - playerX <= 0 )
									{
										tempProb -= 10;
									}
								}
								
								if ( tempProb > probability )
								{									
									probability = tempProb;									
									ways[ 0 ] = 2;
									waysCount = 1;
								}
								else
								{
									if ( tempProb == probability )
									{
										ways[ waysCount ] = 2;
										waysCount++;
									}
								}
							}
							
							// check right
							if ( isWalkable( tileX + 1, tileY ) )
							{
								int tempProb = 30;
								
								if ( lastDirection == 2 )
								{
									tempProb -= 20;
								}
								else
								{
									if ( playerX - x <= 0 )
									{
										tempProb -= 10;
									}
								}
								
								if ( tempProb > probability )
								{									
									probability = tempProb;									
									ways[ 0 ] = 5;
									waysCount = 1;
								}
								else
								{
									if ( tempProb == probability )
									{
										ways[ waysCount ] = 5;
										waysCount++;
									}
								}
							}							
							
							// choose direction
							if ( waysCount == 1 )
							{
								lastDirection = ways[ 0 ];
							}
							else
							{
								// Picks uniformly among the tied directions; ways holds at most
								// four of them.
								lastDirection = ways[ Math.abs( game.random.nextInt() ) % waysCount ];
							}
						}
						
						break;
				}
				
				// Go where you want to go
				
				if ( oldDirection != lastDirection )
				{
					// Zero makes the elapsed-time check below pass, so the sprite switches to the
					// new facing in this same step.
					lastFrameTime = 0; // change frames instantly
				}
				
				// -1 matches no case, so a blocked enemy neither moves nor animates.
				switch ( lastDirection )
				{
					case 1: // up
						// E.g. speed 5 from yScaled 100 gives 95, and y becomes 9 because integer
						// division truncates.
						yScaled -= speed;	
						y = yScaled / 10;
																	
						if ( System.currentTimeMillis() - lastFrameTime > 200 )
						{
							// Alternates frames 0 and 1 every 200 ms. Left, down and right use the
							// pairs 4–5, 2–3 and 6–7 through the added offset.
							frame = ( byte )( ( ( frame + 1 ) % 2 ) );
							lastFrameTime = System.currentTimeMillis();
						}
						
						break;
					case 2: // left
						xScaled -= speed;	
						x = xScaled / 10;
										
						if ( System.currentTimeMillis() - lastFrameTime > 200 )
						{
							frame = ( byte )( ( ( frame + 1 ) % 2 ) + 4 );
							lastFrameTime = System.currentTimeMillis();
						}
			
						break;
					case 5: // right
						xScaled += speed;	
						x = xScaled / 10;
											
						if ( System.currentTimeMillis() - lastFrameTime > 200 )
						{
							frame = ( byte )( ( ( frame + 1 ) % 2 ) + 6 );
							lastFrameTime = System.currentTimeMillis();
						}			
						
						break;
					case 6: // down
						yScaled += speed;
						y = yScaled / 10;	
									
						if ( System.currentTimeMillis() - lastFrameTime > 200 )
						{
							frame = ( byte )( ( ( frame + 1 ) % 2 ) + 2 );
							lastFrameTime = System.currentTimeMillis();
						}
		
						break;
				}
				
				break;
			case 1: // if dying							
				// Dying frames start at 8 and advance every 400 ms. Once frame passes the last
				// entry of this kind's animation, the enemy removes itself from game.walkers.
				if ( System.currentTimeMillis() - lastFrameTime >= 400 )
				{
					frame++;
					
					if ( frame >= game.animations0[ kind ].length )
					{
						game.walkers.removeElement( this );
					}
					
					lastFrameTime = System.currentTimeMillis();
				}
				
				break;
		}
	}
	
	public void die()
	{
		// Only the first call while walking takes effect; further calls while dying are ignored.
		if ( state == 0 ) // if normal
		{		
			DetonateCanvas.setScreenState( 4, 1 );
			
			state = 1;
			frame = 8;
			lastFrameTime = System.currentTimeMillis();					
		}		
	}
	
	public boolean touchesPlayer()
	{
		if ( state == 0 ) // if normal
		{
			// The enemy's box, shrunk by 4 pixels on each side, is tested against the player's
			// full tile box. E.g. with 16-pixel tiles and the same row, the player touches while
			// the x distance is under 12.
			return ( y + 4 < ( game.player.position[ 1 ] + game.tileHeight ) && y + game.tileHeight - 4 > game.player.position[ 1 ]
			        && x + 4 < ( game.player.position[ 0 ] + game.tileWidth ) && x + game.tileWidth - 4 > game.player.position[ 0 ] );
		}
		else
		{
			return ( false );
		}
	}
	
	public boolean hitsBlock()
	{
		if ( state == 0 ) // if normal
		{
			// Only bombs in state 1 are checked.
			for ( int activeBombs = 0; activeBombs < game.placedBombs.size(); activeBombs++ )
			{
				Bomb bomb = ( ( Bomb )game.placedBombs.elementAt( activeBombs ) );
			
				if ( bomb.state == 1 )
				{
					// The enemy must lie inside the bomb's bounds and also share the bomb's column
					// or row, so only a cross-shaped area around the bomb counts.
					if ( x + 4 < bomb.rightBound && x + game.tileWidth - 4 > bomb.leftBound
						&& y + 4 < bomb.lowerBound && y + game.tileHeight - 4 > bomb.upperBound )
					{
						if ( ( x + 4 < bomb.pixelX + game.tileWidth && x + game.tileWidth - 4 > bomb.pixelX )
							|| ( y + 4 < bomb.pixelY + game.tileHeight && y + game.tileHeight - 4 > bomb.pixelY ) )
						{
							return ( true );
						}
					}
				}
			}
		}
		
		return ( false );
	}
	
	public void paint(Graphics g)
	{			
		// Adds the map's draw offset to turn map coordinates into view coordinates; enemies wholly
		// outside the view are not drawn.
		int drawOffsetX = ( x + game.mapDrawX ); 
		int drawOffsetY = ( y + game.mapDrawY );
		
		// determine will the enemy be visible at all
		if ( drawOffsetX < game.viewWidth && drawOffsetX + game.tileWidth > 0
			&& drawOffsetY < game.viewHeight && drawOffsetY + game.tileHeight > 0 )
		{
			game.animations0[ kind ][ frame ].draw( g, drawOffsetX, drawOffsetY );
		}
	}
	
	public boolean isWalkable( int x, int y )
	{
		// find out if it is in bounds
		if ( x >= 1 && x < game.levelCols - 1
			&& y >= 1 && y < game.levelRows - 1 )
		{
			// Border rows and columns are rejected before the map is queried, so the outermost
			// ring of tiles is never walkable.
			return ( game.isCovered( x, y ) );
		}
		else
		{
			return ( false );
		}
	}
	
	public boolean isWalkableOrUnknown( int x, int y )
	{
		// find out if it is in bounds
		if ( x >= 1 && x < game.levelCols - 1
			&& y >= 1 && y < game.levelRows - 1 )
		{
			// Also accepts a grid cell of 0, which isWalkable does not; only the wandering kind
			// uses this test.
			return ( game.isCovered( x, y ) || game.grid[ x ][ y ] == 0 );
		}
		else
		{
			return ( false );
		}
	}
}
