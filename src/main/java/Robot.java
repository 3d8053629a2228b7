/*
 * A map enemy that walks in four directions between tile cells and then plays a death animation.
 * update() either steers and moves the robot (state 0) or steps the death frames and removes it
 * from game.robots when they run out (state 1), and kill() is the only switch from 0 to 1. Type 0
 * wanders at random, while type 1 re-plans toward the target passed to update(). Direction codes
 * are 1 up, 6 down, 2 left, 5 right and -1 standing still, and they select the sprite frame pairs
 * 0-1, 2-3, 4-5 and 6-7.
 */
import java.util.Vector;

public class Robot
{
  /**
   * Must be set before update, draw or the collision checks run, since they read the map, sprites
   * and random source from it.
   */
  public static DetonateCanvas game;
  public byte type;
  public byte speed = 5;
  public int x;
  public int y;
  public int xScaled;
  public int yScaled;
  /**
   * Index into game.blockSprites[type]: 0 to 7 are walking pairs, 8 and up are death frames.
   */
  public byte frame;
  public long frameTime = 0;
  /**
   * 0 while alive, 1 while dying.
   */
  public byte state;
  public int direction;

  /**
   * xScaled and yScaled hold x and y in tenths, so speed is in tenths per update. Speed 5
   * moves one unit every two updates. Frame 2 starts the downward frame pair.
   */
  public Robot(int x, int y, byte robotType, byte robotSpeed)
  {
    this.x = x;
    this.y = y;
    xScaled = x * 10;
    yScaled = y * 10;
    type = robotType;
    speed = robotSpeed;
    state = 0;
    frame = 2;
    direction = -1;
    frameTime = System.currentTimeMillis();
  }

  public void update(int targetX, int targetY)
  {
    switch(state)
    {
      case 0:
        int previousDirection = direction;
        typeSwitch:
        switch(type)
        {
          // Type 0 keeps its heading until it lies exactly on a tile boundary along its axis of
          // travel; there it turns if the cell ahead is not passable, or on a 1-in-8 roll,
          // choosing among the other three directions.
          case 0:
            int col = 0;
            int row = 0;
            Vector vector = null;
            switch(direction)
            {
              case 6:
                if(y % game.tileHeight == 0)
                {
                  col = x / game.tileWidth;
                  row = y / game.tileHeight;
                  if(!isPassable(col, row + 1) || Math.abs(game.random.nextInt()) % 8 == 0)
                  {
                    vector = new Vector();
                    vector.addElement(new Integer(1));
                    vector.addElement(new Integer(2));
                    vector.addElement(new Integer(5));
                    break;
                  }
                }
                break typeSwitch;

              case 5:
                if(x % game.tileWidth == 0)
                {
                  col = x / game.tileWidth;
                  row = y / game.tileHeight;
                  if(!isPassable(col + 1, row) || Math.abs(game.random.nextInt()) % 8 == 0)
                  {
                    vector = new Vector();
                    vector.addElement(new Integer(1));
                    vector.addElement(new Integer(6));
                    vector.addElement(new Integer(2));
                    break;
                  }
                }
                break typeSwitch;

              case 1:
                if(y % game.tileHeight == 0)
                {
                  col = x / game.tileWidth;
                  row = y / game.tileHeight;
                  if(!isPassable(col, row - 1) || Math.abs(game.random.nextInt()) % 8 == 0)
                  {
                    vector = new Vector();
                    vector.addElement(new Integer(6));
                    vector.addElement(new Integer(2));
                    vector.addElement(new Integer(5));
                    break;
                  }
                }
                break typeSwitch;

              case 2:
                if(x % game.tileWidth == 0)
                {
                  col = x / game.tileWidth;
                  row = y / game.tileHeight;
                  if(!isPassable(col - 1, row) || Math.abs(game.random.nextInt()) % 8 == 0)
                  {
                    vector = new Vector();
                    vector.addElement(new Integer(1));
                    vector.addElement(new Integer(6));
                    vector.addElement(new Integer(5));
                    break;
                  }
                }
                break typeSwitch;

              // With no heading all four directions are candidates, so a stopped robot retries
              // every update.
              default:
                col = x / game.tileWidth;
                row = y / game.tileHeight;
                vector = new Vector();
                vector.addElement(new Integer(1));
                vector.addElement(new Integer(6));
                vector.addElement(new Integer(2));
                vector.addElement(new Integer(5));
                break;
            }
            // try the candidate directions in random order, taking the first open one
            while(vector.size() > 0)
            {
              Integer choice = (Integer)vector.elementAt(Math.abs(game.random.nextInt()) % vector.size());
              switch(choice.intValue())
              {
                case 1:
                  if(isPassable(col, row - 1))
                  {
                    direction = 1;
                    break typeSwitch;
                  }
                  break;

                case 6:
                  if(isPassable(col, row + 1))
                  {
                    direction = 6;
                    break typeSwitch;
                  }
                  break;

                case 2:
                  if(isPassable(col - 1, row))
                  {
                    direction = 2;
                    break typeSwitch;
                  }
                  break;

                case 5:
                  if(isPassable(col + 1, row))
                  {
                    direction = 5;
                    break typeSwitch;
                  }
                  break;
              }
              vector.removeElement(choice);
            }

            // No candidate was passable, so the robot stands still and the next update takes the
            // default branch.
            direction = -1;
            break;

          // Re-plans only when xScaled or yScaled, along the axis of travel, is a multiple of
          // game.maxX or game.maxY, or when standing still.
          case 1:
            if(direction == 1 || direction == 6)
            {
              if(yScaled % game.maxY != 0)
              {
                break;
              }
            } else
            if (direction == 2 || direction == 5)
            {
              if(xScaled % game.maxX != 0)
              {
                break;
              }
            } else
            if (direction != -1) {
              break;
            }

            // dirs collects the directions tied for the best score; it starts as [-1] with
            // bestScore 0 so a robot with no walkable neighbour stops. Each walkable neighbour
            // scores 30, minus 20 if it reverses the current heading, else minus 10 if it does not
            // lead toward the target. Example: heading right with the target up and to the left,
            // up scores 30, down 20, left 10 and right 20, so the robot turns up.
            int [] dirs = new int[5];
            int count = 1;
            dirs[0] = -1;
            int bestScore = 0;
            int tileCol = x / game.tileWidth;
            int tileRow = y / game.tileHeight;
            // Chasers step only onto revealed cells, while type 0 may also enter cells whose map
            // value is 0.
            if(isWalkable(tileCol, tileRow - 1))
            {
              int score = 30;
              if(direction == 6)
              {
                score -= 20;
              } else
              if(y - targetY <= 0)
              {
                score -= 10;
              }
              if(score > bestScore)
              {
                bestScore = score;
                dirs[0] = 1;
                count = 1;
              } else
              if(score == bestScore)
              {
                dirs[count] = 1;
                count++;
              }
            }
            if(isWalkable(tileCol, tileRow + 1))
            {
              int score = 30;
              if(direction == 1)
              {
                score -= 20;
              } else
              if(targetY - y <= 0)
              {
                score -= 10;
              }
              if(score > bestScore)
              {
                bestScore = score;
                dirs[0] = 6;
                count = 1;
              } else
              if(score == bestScore)
              {
                dirs[count] = 6;
                count++;
              }
            }
            if(isWalkable(tileCol - 1, tileRow))
            {
              int score = 30;
              if(direction == 5)
              {
                score -= 20;
              } else
              if(x - targetX <= 0)
              {
                score -= 10;
              }
              if(score > bestScore)
              {
                bestScore = score;
                dirs[0] = 2;
                count = 1;
              } else
              if(score == bestScore)
              {
                dirs[count] = 2;
                count++;
              }
            }
            if(isWalkable(tileCol + 1, tileRow))
            {
              int score = 30;
              if(direction == 2)
              {
                score -= 20;
              } else
              if(targetX - x <= 0)
              {
                score -= 10;
              }
              if(score > bestScore)
              {
                bestScore = score;
                dirs[0] = 5;
                count = 1;
              } else
              if(score == bestScore)
              {
                dirs[count] = 5;
                count++;
              }
            }
            if(count == 1)
            {
              direction = dirs[0];
            } else
            {
              // Ties are broken at random.
              direction = dirs[Math.abs(game.random.nextInt()) % count];
            }
            break;
        }
        // Resetting frameTime to 0 makes the frame check below fire at once, so the sprite
        // switches to the new direction's pair on the first step.
        if(previousDirection != direction)
        {
          frameTime = 0L;
        }
        switch(direction)
        {
          case 1:
            yScaled -= speed;
            // y follows yScaled divided by 10 and truncated, so yScaled 47 gives 4.
            y = yScaled / 10;
            if(System.currentTimeMillis() - frameTime > 200L)
            {
              frame = (byte)((frame + 1) % 2);
              frameTime = System.currentTimeMillis();
            }
            break;

          case 6:
            yScaled += speed;
            y = yScaled / 10;
            if(System.currentTimeMillis() - frameTime > 200L)
            {
              // Each pair starts on an even frame, so (frame + 1) % 2 plus the pair base
              // alternates within it: frame 2 becomes 3 and 3 becomes 2.
              frame = (byte)((frame + 1) % 2 + 2);
              frameTime = System.currentTimeMillis();
            }
            break;

          case 2:
            xScaled -= speed;
            x = xScaled / 10;
            if(System.currentTimeMillis() - frameTime > 200L)
            {
              frame = (byte)((frame + 1) % 2 + 4);
              frameTime = System.currentTimeMillis();
            }
            break;

          case 5:
            xScaled += speed;
            x = xScaled / 10;
            if(System.currentTimeMillis() - frameTime > 200L)
            {
              frame = (byte)((frame + 1) % 2 + 6);
              frameTime = System.currentTimeMillis();
            }
            break;
        }
        break;

      // The death animation advances one frame every 400 ms from frame 8; once the index passes
      // the last sprite the robot removes itself from game.robots.
      case 1:
        if(System.currentTimeMillis() - frameTime >= 400L)
        {
          frame++;
          if(frame >= game.blockSprites[type].length)
          {
            game.robots.removeElement(this);
          }
          frameTime = System.currentTimeMillis();
        }
        break;
    }
  }

  public void kill()
  {
    // Only a living robot can be killed, so repeated hits do not restart the animation or replay
    // the sound.
    if(state == 0)
    {
      DetonateCanvas.playSound(4, 1);
      state = 1;
      frame = 8;
      frameTime = System.currentTimeMillis();
    }
  }

  public boolean hitsPlayer()
  {
    if(state == 0)
    {
      // Overlap test of the robot's box, shrunk by 4 pixels on each side, against the player's
      // full tile, with player.cell taken as pixel coordinates.
      return y + 4 < game.player.cell[1] + game.tileHeight && y + game.tileHeight - 4 > game.player.cell[1] && x + 4 < game.player.cell[0] + game.tileWidth && x + game.tileWidth - 4 > game.player.cell[0];
    } else
    {
      return false;
    }
  }

  public boolean touchesExplosion()
  {
    if(state == 0)
    {
      for(int i = 0; i < game.hazards.size(); i++)
      {
        Bomb bomb = (Bomb)game.hazards.elementAt(i);
        // A bomb in state 1 hits the robot when the robot's inset box lies within the bomb's
        // bounds and also overlaps the bomb's own column or row, so the hit area is a cross rather
        // than the whole rectangle.
        if(bomb.state == 1 && x + 4 < bomb.rightBound && x + game.tileWidth - 4 > bomb.leftBound && y + 4 < bomb.bottomBound && y + game.tileHeight - 4 > bomb.topBound && (x + 4 < bomb.pixelX + game.tileWidth && x + game.tileWidth - 4 > bomb.pixelX || y + 4 < bomb.pixelY + game.tileHeight && y + game.tileHeight - 4 > bomb.pixelY))
        {
          return true;
        }
      }

      return false;
    } else
    {
      return false;
    }
  }

  public void draw()
  {
    // Map pixels plus the view offset give screen coordinates; the robot is drawn only if part of
    // its tile overlaps the viewport.
    int screenX = x + game.viewOffsetX;
    int screenY = y + game.viewOffsetY;
    if(screenX < game.viewportWidth && screenX + game.tileWidth > 0 && screenY < game.viewportHeight && screenY + game.tileHeight > 0)
    {
      game.blockSprites[type][frame].draw(game.frameGraphics, screenX, screenY);
    }
  }

  public boolean isWalkable(int col, int row)
  {
    // The outer ring of cells counts as blocked, which also keeps the isRevealed lookup inside the
    // map for neighbours of edge cells.
    if(col >= 1 && col < game.levelCols - 1 && row >= 1 && row < game.levelRows - 1)
    {

      return game.isRevealed(col, row);
    } else
    {
      return false;
    }
  }

  public boolean isPassable(int col, int row)
  {
    if(col >= 1 && col < game.levelCols - 1 && row >= 1 && row < game.levelRows - 1)
    {
      // Passable means revealed, or a cell whose map value is 0.
      return game.isRevealed(col, row) || game.tileMap[col][row] == 0;
    } else
    {
      return false;
    }
  }
}
