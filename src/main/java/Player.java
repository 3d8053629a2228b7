/*
 * Models each player and opponent on a tile grid reached through the static world. think() is the
 * opponent AI: between cells it keeps walking, and on a cell it scores standing, bombing and the
 * four neighbouring cells and passes the winner to move(). move() advances positionScaled by
 * stepSize, slides around corners, collects pickups on reaching a cell boundary, animates frames
 * and, for player 0, pans the view by the pixel change. die() moves the state from normal to hit
 * or dying; move() later returns hit to normal or plays the dying frames. setWorld must run before
 * think, move, paint or countBombs, since they all read world.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A player or computer opponent; playerIndex 0 is the one the camera follows and that options
 * actions.
 */
public class Player
{
   /**
    * Shared by every player and set through setWorld; supplies the map, the bomb list, the human
    * player, the frames and the drawing offsets.
    */
   public static DetonateCanvas world;
   
   /**
    * Selects this player's frame list in world.playerTiles; index 0 also drives camera panning,
    * HUD refresh and vibration.
    */
   public byte playerIndex;
   
   /**
    * position is in pixels; positionScaled holds ten times that so steps smaller than a pixel can
    * accumulate.
    */
   public int position[] = new int[2];
   /**
    * move() changes only this array and then derives position from it by dividing by 10.
    */
   public int positionScaled[] = new int[2];
   /**
    * Distance per move() call in tenths of a pixel; init sets it to newSpeed * 20, so speed 1
    * moves 2 pixels per call.
    */
   public byte stepSize = 1;
   
   /**
    * Frame index: 0–2 up, 3–5 down, 6–8 left and 9–11 right, each idle frame first and two walking
    * frames after it; die() starts the dying sequence at 12.
    */
   public byte frame;
   /**
    * Facing codes 1 up, 2 left, 5 right, 6 down; move() also takes 8 to place a bomb, and any
    * other code, such as -1, to stand still.
    */
   public byte direction;
   
   /**
    * 0 normal, 1 hit and blinking, 2 dying, 3 done dying; state 3 matches no case in move(), so
    * the player then neither moves nor animates.
    */
   public byte state;
   /**
    * Value of DetonateCanvas.tick when the current state began; the hit and dying timings count
    * from it.
    */
   public long stateTime;
   /**
    * Set from System.currentTimeMillis() when the walking frame last changed, unlike stateTime,
    * which uses tick.
    */
   public long frameTime;
   public boolean visible = true;
   
   public boolean moving = false;
   
   // PickUp state
   public byte lives = 1;
   public byte bombRange = 1;
   /**
    * think() offers a bomb only while this is above zero, and countBombs() adds it to the bombs
    * the player already owns.
    */
   public byte extraBombs = 1;
   public boolean hasKey;
   
   public static void setWorld(DetonateCanvas gameWorld)
   {
      world = gameWorld;
   }
   
   public Player(byte index)
   {
      playerIndex = index;
   }
   
   /**
    * Puts the player on a cell and resets it to normal, facing down on the idle down frame; lives,
    * bombs and stepSize are left as they are.
    */
   public void setPosition(int px, int py)
   {
      position[0] = px;
      position[1] = py;
      
      // For example px 24 becomes positionScaled 240.
      positionScaled[0] = px * 10;
      positionScaled[1] = py * 10;
      
      state = 0;
      frame = 3;
      direction = 6;
      visible = true;
      stateTime = DetonateCanvas.tick;
   }
   
   /**
    * Resets everything for a new round; unlike setPosition it leaves stateTime unchanged. For
    * example newSpeed 2 gives stepSize 40, which is 4 pixels per move.
    */
   public void init(int px, int py, byte newLives, byte newExtraBombs, byte newBombRange, byte newSpeed)
   {
      position[0] = px;
      position[1] = py;
      
      positionScaled[0] = px * 10;
      positionScaled[1] = py * 10;
      
      lives = newLives;
      extraBombs = newExtraBombs;
      bombRange = newBombRange;
      stepSize = (byte)(newSpeed * 20);
      
      moving = false;
      state = 0;
      frame = 3;
      direction = 6;
      visible = true;
   }
   
   /**
    * Opponent AI: between cells it keeps walking; on a cell it options standing, bombing and each
    * open direction and picks a best one.
    */
   public void think()
   {
      // The human player's pixel position, used to chase it and to avoid running into it.
      int humanX = world.player.position[0];
      int humanY = world.player.position[1];
      // bestScore starts as the score for standing; a later option with a higher score replaces
      // the list, and one with an equal score joins it. The list has six slots, for standing, the
      // bomb and the four directions, so ties always fit.
      int thisScore = 0, bestScore = 0, optionCount = 0;
      // Candidate directions with the best score
      int options[] = new int[1 + 5];
      
      // Only the normal and hit states decide anything; dying and done dying fall to default.
      switch (state)
      {
         case 0: // normal
         case 1: // hit
            // Keep walking until aligned with a cell in the direction of travel
            if ((direction != 1 && direction != 6 || positionScaled[1] % world.tileHeightScaled != 0)
               && (direction != 2 && direction != 5 || positionScaled[0] % world.tileWidthScaled != 0))
            {
               // The opponent reconsiders only when aligned on the axis it travels. For example,
               // going left with positionScaled[0] at 300 and tileWidthScaled 160, the remainder
               // is 140, so it keeps walking.
               move(direction);
               return;
            }
            
            // Probably at a junction so work out where to go...
            options[0] = -1; // stand still
            optionCount = 1; // # options
            // Stand still score is current score...
            bestScore = scoreCell(position[0], position[1]);
            
            // Cell indices of the current pixel position; on a boundary this is exactly the cell
            // the opponent stands on.
            int cellX = position[0] / world.tileWidth;
            int cellY = position[1] / world.tileHeight;
            
            // Try placing a bomb
            if (world.freeCells[cellX][cellY] && extraBombs > 0)
            {
               // A bomb costs 100 compared with standing, so it wins only with the +500 for the
               // human in reach. From a safe cell that is -100 + 500 = 400, which beats a plain
               // walk option worth 200.
               thisScore = bestScore - 100;
               // The human is in reach on an odd row when it is within a tile less 2 pixels
               // vertically and no more than bombRange tiles plus half a tile horizontally, or on
               // an odd column with the axes swapped. For example tileWidth 16, tileHalfWidth 8
               // and bombRange 2 allow 40 pixels.
               if ((cellY % 2 == 1 && humanY >= position[1] - world.tileHeight + 2 && humanY <= position[1] + world.tileHeight - 2 && Math.abs(humanX - position[0]) <= bombRange * world.tileWidth + world.tileHalfWidth) || (cellX % 2 == 1 && humanX >= position[0] - world.tileWidth + 2 && humanX <= position[0] + world.tileWidth - 2 && Math.abs(humanY - position[1]) <= bombRange * world.tileHeight + world.tileHalfHeight))
               {
                  thisScore += 500;
               }
               
               if (thisScore > bestScore)
               {
                  bestScore = thisScore;
                  options[0] = 8; // place bomb
                  optionCount = 1; // # options
               }
               else if (thisScore == bestScore)
               {
                  options[optionCount++] = 8; // place bomb
               }
            }
            
            // Can we walk up?
            if (world.isFree(cellX, cellY - 1))
            {
               // A walk scores 200 plus the danger at the next cell, so a free cell with no bomb
               // (200) beats standing on a safe one (0).
               thisScore = 200 + scoreCell(position[0], position[1] - world.tileHeight);
               // Reversing costs 100, so going on or turning is preferred over turning back.
               if (direction == 6)
                  thisScore -= 100;
               // A human more than two tiles below makes going up a move away from it, which costs
               // 100. Otherwise a human within two tiles above or below in roughly the same column
               // also costs 100. playerIndex 1 uses a narrower window (half a tile across, under
               // two tiles along) than the other opponents (a tile across, up to two and a half
               // tiles along).
               if (position[1] - humanY < -(world.tileHeight * 2))
                  thisScore -= 100;
               else if (playerIndex == 1)
               {
                  if (position[1] - humanY < world.tileHeight * 2 && humanX <= position[0] + world.tileHalfWidth && humanX >= position[0] - world.tileHalfWidth)
                     thisScore -= 100;
               }
               else
               {
                  if (position[1] - humanY <= (world.tileHeight * 2) + world.tileHalfHeight && humanX <= position[0] + world.tileWidth && humanX >= position[0] - world.tileWidth)
                     thisScore -= 100;
               }
               
               if (thisScore > bestScore)
               {
                  bestScore = thisScore;
                  options[0] = 1; // move direction
                  optionCount = 1; // # options
               }
               else if (thisScore == bestScore)
               {
                  options[optionCount++] = 1; // move direction
               }
            }
            
            // Can we walk down?
            if (world.isFree(cellX, cellY + 1))
            {
               // The same tests as for up, with the vertical distance measured the other way.
               thisScore = 200 + scoreCell(position[0], position[1] + world.tileHeight);
               if (direction == 1)
                  thisScore -= 100;
               if (humanY - position[1] < -(world.tileHeight * 2))
                  thisScore -= 100;
               else if (playerIndex == 1)
               {
                  if (humanY - position[1] < world.tileHeight * 2 && humanX <= position[0] + world.tileHalfWidth && humanX >= position[0] - world.tileHalfWidth)
                     thisScore -= 100;
               }
               else
               {
                  if (humanY - position[1] <= (world.tileHeight * 2) + world.tileHalfHeight && humanX <= position[0] + world.tileWidth && humanX >= position[0] - world.tileWidth)
                     thisScore -= 100;
               }
               
               if (thisScore > bestScore)
               {
                  bestScore = thisScore;
                  options[0] = 6; // move direction
                  optionCount = 1; // # options
               }
               else if (thisScore == bestScore)
               {
                  options[optionCount++] = 6; // move direction
               }
            }
            
            // Can we walk left?
            if (world.isFree(cellX - 1, cellY))
            {
               // The horizontal options repeat the vertical tests with x and y swapped.
               thisScore = 200 + scoreCell(position[0] - world.tileWidth, position[1]);
               if (direction == 5)
                  thisScore -= 100;
               if (position[0] - humanX < -(world.tileWidth * 2))
                  thisScore -= 100;
               else if (playerIndex == 1)
               {
                  if (position[0] - humanX < world.tileWidth * 2 && humanY <= position[1] + world.tileHalfHeight && humanY >= position[1] - world.tileHalfHeight)
                     thisScore -= 100;
               }
               else
               {
                  if (position[0] - humanX <= (world.tileWidth * 2) + world.tileHalfWidth && humanY <= position[1] + world.tileHeight && humanY >= position[1] - world.tileHeight)
                     thisScore -= 100;
               }
               
               if (thisScore > bestScore)
               {
                  bestScore = thisScore;
                  options[0] = 2; // move direction
                  optionCount = 1; // # options
               }
               else if (thisScore == bestScore)
               {
                  options[optionCount++] = 2; // move direction
               }
            }
            
            // Can we walk right?
            if (world.isFree(cellX + 1, cellY))
            {
               thisScore = 200 + scoreCell(position[0] + world.tileWidth, position[1]);
               if (direction == 2)
                  thisScore -= 100;
               if (humanX - position[0] < -(world.tileWidth * 2))
                  thisScore -= 100;
               else if (playerIndex == 1)
               {
                  if (humanX - position[0] < world.tileWidth * 2 && humanY <= position[1] + world.tileHalfHeight && humanY >= position[1] - world.tileHalfHeight)
                     thisScore -= 100;
               }
               else
               {
                  if (humanX - position[0] <= (world.tileWidth * 2) + world.tileHalfWidth && humanY <= position[1] + world.tileHeight && humanY >= position[1] - world.tileHeight)
                     thisScore -= 100;
               }
               
               if (thisScore > bestScore)
               {
                  bestScore = thisScore;
                  options[0] = 5; // move direction
                  optionCount = 1; // # options
               }
               else if (thisScore == bestScore)
               {
                  options[optionCount++] = 5; // move direction
               }
            }
            
            // Pick one of the best options, at random if there is more than one
            if (optionCount == 1)
               move(options[0]);
            else
               move(options[Math.abs(world.random.nextInt()) % optionCount]);
            break;
         // Dying or done: move() runs the dying animation and ignores the direction it is given.
         default:
            move(direction);
            break;
      }
   }
   
   /**
    * Returns 0 when no bomb covers the point, otherwise the smallest startTime minus tick
    * among unexploded bombs there, or -10000 if an exploding bomb covers it.
    */
   public int scoreCell(int px, int py)
   {
      // Starts at 0 and keeps the lowest startTime - tick among overlapping unexploded bombs; for
      // example startTime 1000 at tick 1600 gives -600.
      int score = 0;
      Bomb bomb;
      int a;
      int timeLeft;
      
      for (a = 0; a < world.bombs.size(); a++)
      {
         bomb = (Bomb)world.bombs.elementAt(a);
         if (bomb.overlaps(px, py))
         {
            // Any bomb whose state is not 0 returns -10000 at once, without looking at the rest of
            // the list.
            if (bomb.state == 0)
            {
               timeLeft = (int)(bomb.startTime - DetonateCanvas.tick);
               if (timeLeft <= score)
                  score = timeLeft;
            }
            else
               return -10000;
         }
      }
      
      return score;
   }
   
   /**
    * Runs one step for the given code. Walking is in tenths of a pixel and stops only at blocked
    * cells, while the hit timer and the dying animation also advance here.
    */
   public void move(int newDirection)
   {
      int tx, ty;
      int a;
      
      switch (state)
      {
         case 0: // normal
         case 1: // hit
            // A hit player flips visibility every move for 2500 ms of tick, then returns to
            // normal.
            if (state == 1) // hit
            {
               // Blink while hit...
               visible = !visible;
               if (DetonateCanvas.tick - stateTime >= 2500)
               {
                  visible = true;
                  state = 0;
                  stateTime = DetonateCanvas.tick;
               }
            }
            
            switch (newDirection)
            {
               case 1: // up
               {
                  // Check if we can walk up - only if we're left to right aligned
                  a = positionScaled[0] % world.tileWidthScaled;
                  // Going straight up needs x on a column boundary; when it is not, the player
                  // slides sideways toward a column that is open above.
                  if (a == 0)
                  {
                     a = positionScaled[1] % world.tileHeightScaled;
                     // On a cell the player steps only if the cell above exists and is free;
                     // between cells it keeps going, since that move was already allowed when it
                     // started.
                     if (a == 0)
                     {
                        tx = position[0] / world.tileWidth;
                        ty = position[1] / world.tileHeight - 1;
                        if (ty >= 0 && world.isFree(tx, ty))
                           positionScaled[1] -= stepSize;
                     }
                     else
                     {
                        positionScaled[1] -= stepSize;
                        // A pickup is collected on the step that lands exactly on a cell, which
                        // relies on stepSize dividing tileHeightScaled.
                        if (a == stepSize)
                        {
                           // For example with tileHeightScaled 160 and stepSize 20, a remainder of
                           // 20 means this step reaches the boundary; the cell comes from the
                           // updated positionScaled.
                           world.applyPickup(this, positionScaled[0] / world.tileWidthScaled, positionScaled[1] / world.tileHeightScaled);
                        }
                     }
                  }
                  else
                  {
                     tx = position[0] / world.tileWidth;
                     ty = position[1] / world.tileHeight - 1;
                     if (ty >= 0)
                     {
                        // Corner sliding tries the cell above the left-hand column first, then the
                        // one above the right-hand column. Landing exactly on the column collects
                        // the pickup of the row cell the player just reached.
                        if (world.isFree(tx, ty))
                        {
                           positionScaled[0] -= stepSize;
                           if (a == stepSize)
                           {
                              world.applyPickup(this, tx, ty + 1);
                           }
                        }
                        else if (world.isFree(tx + 1, ty))
                        {
                           positionScaled[0] += stepSize;
                           // For example 160 - 20 = 140: from a remainder of 140, one step of 20
                           // reaches the next column.
                           if (a == world.tileWidthScaled - stepSize)
                           {
                              world.applyPickup(this, tx + 1, ty + 1);
                           }
                        }
                     }
                  }
                  
                  // Turning starts the walking cycle at frame 1; going on in the same direction
                  // alternates the frames once the wait has passed.
                  if (direction != 1)
                  {
                     frame = 1;
                     frameTime = System.currentTimeMillis();
                  }
                  else if (System.currentTimeMillis() - frameTime > 250 / stepSize * 10)
                  {
                     // frame % 2 + 1 maps 1 to 2 and 2 to 1. The wait 250 / stepSize * 10 divides
                     // first, so stepSize 20 gives 120 ms and 40 gives 60 ms, and faster players
                     // animate faster.
                     frame = (byte)((frame % 2) + 1);
                     frameTime = System.currentTimeMillis();
                  }
                  direction = 1;
                  
                  break;
               }
               case 2: // left
               {
                  // Left mirrors up with the axes swapped: a straight move needs y on a row
                  // boundary, and otherwise the player slides up or down toward a row that is open
                  // on the left.
                  a = positionScaled[1] % world.tileHeightScaled;
                  if (a == 0)
                  {
                     a = positionScaled[0] % world.tileWidthScaled;
                     if (a == 0)
                     {
                        tx = position[0] / world.tileWidth - 1;
                        ty = position[1] / world.tileHeight;
                        if (tx >= 0 && world.isFree(tx, ty))
                           positionScaled[0] -= stepSize;
                     }
                     else
                     {
                        positionScaled[0] -= stepSize;
                        if (a == stepSize)
                        {
                           world.applyPickup(this, positionScaled[0] / world.tileWidthScaled, positionScaled[1] / world.tileHeightScaled);
                        }
                     }
                  }
                  else
                  {
                     tx = position[0] / world.tileWidth - 1;
                     ty = position[1] / world.tileHeight;
                     if (tx >= 0)
                     {
                        if (world.isFree(tx, ty))
                        {
                           positionScaled[1] -= stepSize;
                           if (a == stepSize)
                           {
                              world.applyPickup(this, tx + 1, ty);
                           }
                        }
                        else if (world.isFree(tx, ty + 1))
                        {
                           positionScaled[1] += stepSize;
                           if (a == world.tileHeightScaled - stepSize)
                           {
                              world.applyPickup(this, tx + 1, ty + 1);
                           }
                        }
                     }
                  }
                  
                  if (direction != 2)
                  {
                     frame = 7;
                     frameTime = System.currentTimeMillis();
                  }
                  // Just after a turn frameTime has only been reset, so this test does not flip
                  // the frame on that call.
                  if (System.currentTimeMillis() - frameTime > 250 / stepSize * 10)
                  {
                     // Alternates 7 and 8: (7 - 6) % 2 + 7 gives 8, and (8 - 6) % 2 + 7 gives 7.
                     frame = (byte)(((frame - 6) % 2) + 7);
                     frameTime = System.currentTimeMillis();
                  }
                  direction = 2;
                  
                  break;
               }
               case 5: // right
               {
                  a = positionScaled[1] % world.tileHeightScaled;
                  if (a == 0)
                  {
                     a = positionScaled[0] % world.tileWidthScaled;
                     if (a == 0)
                     {
                        tx = position[0] / world.tileWidth + 1;
                        ty = position[1] / world.tileHeight;
                        // Rightward moves are bounded by mapCols, just as leftward ones stop at
                        // column 0.
                        if (tx < world.mapCols && world.isFree(tx, ty))
                           positionScaled[0] += stepSize;
                     }
                     else
                     {
                        positionScaled[0] += stepSize;
                        // Moving right reaches the boundary when the remainder before the step
                        // equals tileWidthScaled - stepSize.
                        if (a == world.tileWidthScaled - stepSize)
                        {
                           world.applyPickup(this, positionScaled[0] / world.tileWidthScaled, positionScaled[1] / world.tileHeightScaled);
                        }
                     }
                  }
                  else
                  {
                     tx = position[0] / world.tileWidth + 1;
                     ty = position[1] / world.tileHeight;
                     if (tx < world.mapCols)
                     {
                        if (world.isFree(tx, ty))
                        {
                           positionScaled[1] -= stepSize;
                           if (a == stepSize)
                           {
                              // Here tx is the next column, so tx - 1 is the column the player
                              // stands in.
                              world.applyPickup(this, tx - 1, ty);
                           }
                        }
                        else if (world.isFree(tx, ty + 1))
                        {
                           positionScaled[1] += stepSize;
                           if (a == world.tileHeightScaled - stepSize)
                           {
                              world.applyPickup(this, tx - 1, ty + 1);
                           }
                        }
                     }
                  }
                  
                  if (direction != 5)
                  {
                     frame = 10;
                     frameTime = System.currentTimeMillis();
                  }
                  if (System.currentTimeMillis() - frameTime > 250 / stepSize * 10)
                  {
                     // Alternates 10 and 11.
                     frame = (byte)(((frame - 9) % 2) + 10);
                     frameTime = System.currentTimeMillis();
                  }
                  direction = 5;
                  
                  break;
               }
               case 6: // down
               {
                  // Down mirrors up, with mapRows as the lower bound and the boundary reached at
                  // tileHeightScaled - stepSize.
                  a = positionScaled[0] % world.tileWidthScaled;
                  if (a == 0)
                  {
                     a = positionScaled[1] % world.tileHeightScaled;
                     if (a == 0)
                     {
                        tx = position[0] / world.tileWidth;
                        ty = position[1] / world.tileHeight + 1;
                        if (ty < world.mapRows && world.isFree(tx, ty))
                           positionScaled[1] += stepSize;
                     }
                     else
                     {
                        positionScaled[1] += stepSize;
                        if (a == world.tileHeightScaled - stepSize)
                        {
                           world.applyPickup(this, positionScaled[0] / world.tileWidthScaled, positionScaled[1] / world.tileHeightScaled);
                        }
                     }
                  }
                  else
                  {
                     tx = position[0] / world.tileWidth;
                     ty = position[1] / world.tileHeight + 1;
                     if (ty < world.mapRows)
                     {
                        if (world.isFree(tx, ty))
                        {
                           positionScaled[0] -= stepSize;
                           if (a == stepSize)
                           {
                              world.applyPickup(this, tx, ty - 1);
                           }
                        }
                        else if (world.isFree(tx + 1, ty))
                        {
                           positionScaled[0] += stepSize;
                           if (a == world.tileWidthScaled - stepSize)
                           {
                              world.applyPickup(this, tx + 1, ty - 1);
                           }
                        }
                     }
                  }
                  
                  if (direction != 6)
                  {
                     frame = 4;
                     frameTime = System.currentTimeMillis();
                  }
                  if (System.currentTimeMillis() - frameTime > 250 / stepSize * 10)
                  {
                     // Alternates 4 and 5.
                     frame = (byte)(((frame - 3) % 2) + 4);
                     frameTime = System.currentTimeMillis();
                  }
                  direction = 6;
                  
                  break;
               }
               case 8: // place bomb
               {
                  tx = position[0] / world.tileWidth;
                  ty = position[1] / world.tileHeight;
                  
                  switch (direction)
                  {
                     case 1:
                     case 6:
                        // The bomb goes in the cell the player mostly covers along its facing
                        // axis. With tileHeight 16 and tileHalfHeight 8, y 36 gives ty 2 and
                        // remainder 4, so cell 2; y 44 gives remainder 12, so cell 3. Map tiles 39
                        // or higher block placement.
                        a = position[1] % world.tileHeight;
                        if (a < world.tileHalfHeight)
                        {
                           if (world.freeCells[tx][ty] && world.tileMap[tx][ty] < 39)
                              new Bomb(this, tx, ty, bombRange);
                        }
                        else
                        {
                           if (world.freeCells[tx][ty + 1] && world.tileMap[tx][ty + 1] < 39)
                              new Bomb(this, tx, ty + 1, bombRange);
                        }
                        break;
                     case 2:
                     case 5:
                        a = position[0] % world.tileHeight;
                        if (a < world.tileHalfWidth)
                        {
                           if (world.freeCells[tx][ty] && world.tileMap[tx][ty] < 39)
                              new Bomb(this, tx, ty, bombRange);
                        }
                        else
                        {
                           if (world.freeCells[tx + 1][ty] && world.tileMap[tx + 1][ty] < 39)
                              new Bomb(this, tx + 1, ty, bombRange);
                        }
                        break;
                  }
                  
                  break;
               }
               default:
               {
                  // Standing still: show the idle frame for the current facing
                  switch (direction)
                  {
                     case 1:
                        frame = 0;
                        break;
                     case 2:
                        frame = 6;
                        break;
                     case 5:
                        frame = 9;
                        break;
                     case 6:
                        frame = 3;
                        break;
                  }
               }
            }
            if (playerIndex == 0)
            {
               // For player 0, the change from the old pixel position to the new one pans the
               // view; for example x going from 24 to 26 calls panRight(2). position must be
               // updated only after this, since the change is measured from it.
               a = positionScaled[0] / 10;
               ty = positionScaled[1] / 10;
               tx = a - position[0];
               ty -= position[1];
               
               if (tx < 0)
                  world.panLeft(-tx);
               else if (tx > 0)
                  world.panRight(tx);
               
               if (ty < 0)
                  world.panUp(-ty);
               else if (ty > 0)
                  world.panDown(ty);
               
               position[0] = a;
               // ty holds the change at this point, so adding the old y gives the new pixel y.
               position[1] = ty + position[1];
            }
            else
            {
               // Integer division drops the tenths; for example 245 becomes 24.
               position[0] = positionScaled[0] / 10;
               position[1] = positionScaled[1] / 10;
            }
            break;
         case 2: // dying
         {
            // The dying animation advances every 500 ms of tick and parks on its last frame
            // with state 3.
            if (DetonateCanvas.tick - stateTime > 500)
            {
               frame++;
               
               // Past the last frame of this player's list, the frame backs up one so the final
               // frame stays drawn.
               if (frame >= world.playerTiles[playerIndex].length)
               {
                  state = 3;
                  frame--;
               }
               
               stateTime = DetonateCanvas.tick;
            }
         }
      }
   }
   
   /**
    * Hit blinking shows here, because move() flips visible on every call while the player is hit.
    */
   public void paint(Graphics g)
   {
      if (visible)
      {
         world.playerTiles[playerIndex][frame].draw(g, position[0] + world.mapDrawX, position[1] + world.mapDrawY);
      }
   }
   
   public void die()
   {
      // Only a normal player can be hurt, so hits during the 2500-tick blink, or while dying, are
      // ignored.
      if (state == 0) // normal
      {
         // Losing the last life starts the death animation at frame 12 and plays sound 3;
         // for player 0 it also vibrates for 500 ms.
         if (lives <= 1)
         {
            DetonateCanvas.playSound(3, 1);
            state = 2; // dying
            frame = 12;
            if (playerIndex == 0)
            {
               world.vibrate(500);
            }
         }
         else
         {
            // With lives left, one is lost and blinking starts; at lives 1 the count is not
            // lowered, and the dying state alone marks the death.
            lives--;
            state = 1; // hit
            if (playerIndex == 0)
            {
               world.hudDirty = true;
               world.vibrate(100);
            }
         }
         
         stateTime = DetonateCanvas.tick;
      }
   }
   
   /**
    * Adds the bombs this player owns in world.bombs to extraBombs; for example 2 placed and 1
    * extra give 3.
    */
   public byte countBombs()
   {
      int a;
      byte bombs = 0;
      
      for (a = 0; a < world.bombs.size(); a++)
      {
         if (((Bomb)world.bombs.elementAt(a)).owner == this)
            bombs++;
      }
      bombs += extraBombs;
      
      return bombs;
   }
}
