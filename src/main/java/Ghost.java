/*
 * Moves, animates, kills and draws one enemy on the tile map. On each call to move, a walking
 * ghost picks a direction and advances: kind 0 turns at random on tile edges, and kind 1 scores
 * the open neighbours against the player's position. A dying ghost instead steps through its death
 * frames until it removes itself from game.enemies. kill switches a walking ghost to dying,
 * touchesPlayer and inBlast test overlap with the player and with bombs, and draw blits the
 * current frame. All of them read the shared static game canvas.
 */
import java.util.Vector;

public class Ghost {
  /**
   * Shared by every ghost, so it must be assigned before move, the hit tests or draw run. They
   * read map size, tiles, random numbers, the player and the bomb list from it.
   */
  public static DetonateCanvas game;
  
  // directions: 1 up, 2 left, 5 right, 6 down, -1 none
  public int dir, x, y, xScaled, yScaled;
  // mode: 0 walking, 1 dying
  public byte kind, mode, frame, speed = 5;
  /**
   * Time of the last frame change, in milliseconds.
   */
  public long lastTick = 0;
  
  public Ghost(int x, int y, byte kind, byte speed) {
    this.x = x;
    this.y = y;
    xScaled = x * 10;
    yScaled = y * 10;
    this.kind = kind;
    this.speed = speed;
    mode = 0;
    frame = 2;
    // With no direction, the first move call chooses one.
    dir = -1;
    lastTick = System.currentTimeMillis();
  }
  
  /**
   * Called once per tick. The player coordinates steer only kind 1. Any kind other than 0 or 1
   * never changes dir but still walks along it.
   */
  public void move(int playerX, int playerY) {
    switch (mode) {
      case 0: {  // walking
        // Remembered so that a change of direction can reset the animation timer below.
        int oldDir = dir;
    
        // Breaking out of this label keeps the current direction. Leaving only the inner switch
        // goes on to pick a direction from chooseDir.
        chooseMove:
        switch (kind) {
          case 0: {  // quick random
            int tileX;
            int tileY;
            Vector chooseDir;

            switch (dir) {
              case 1:  // up
                // A turn is considered only when the ghost sits exactly on a tile edge; between
                // edges it keeps walking.
                if (y % game.tileHeight == 0) {
                  // old direction is more likely to be maintained
                  tileX = x / game.tileWidth;
                  tileY = y / game.tileHeight;
                  // Turns when the tile ahead cannot be passed, and otherwise with a one in eight
                  // chance. The reverse direction stays in the list, so the ghost may turn back.
                  if (!canPass(tileX, tileY - 1) || Math.abs(game.random.nextInt()) % 8 == 0) {
                    // pick one of the other directions
                    chooseDir = new Vector();
                    chooseDir.addElement(new Integer(6));
                    chooseDir.addElement(new Integer(2));
                    chooseDir.addElement(new Integer(5));
                    break;
                  }
                }
                break chooseMove;
              case 2:  // left
                if (x % game.tileWidth == 0) {
                  // old direction is more likely to be maintained
                  tileX = x / game.tileWidth;
                  tileY = y / game.tileHeight;
                  if (!canPass(tileX - 1, tileY) || Math.abs(game.random.nextInt()) % 8 == 0) {
                    // pick one of the other directions
                    chooseDir = new Vector();
                    chooseDir.addElement(new Integer(1));
                    chooseDir.addElement(new Integer(6));
                    chooseDir.addElement(new Integer(5));
                    break;
                  }
                }
                break chooseMove;
              case 5:  // right
                if (x % game.tileWidth == 0) {
                  // old direction is more likely to be maintained
                  tileX = x / game.tileWidth;
                  tileY = y / game.tileHeight;
                  if (!canPass(tileX + 1, tileY) || Math.abs(game.random.nextInt()) % 8 == 0) {
                    // pick one of the other directions
                    chooseDir = new Vector();
                    chooseDir.addElement(new Integer(1));
                    chooseDir.addElement(new Integer(6));
                    chooseDir.addElement(new Integer(2));
                    break;
                  }
                }
                break chooseMove;
              case 6:  // down
                if (y % game.tileHeight == 0) {
                  // old direction is more likely to be maintained
                  tileX = x / game.tileWidth;
                  tileY = y / game.tileHeight;
                  if (!canPass(tileX, tileY + 1) || Math.abs(game.random.nextInt()) % 8 == 0) {
                    // pick one of the other directions
                    chooseDir = new Vector();
                    chooseDir.addElement(new Integer(1));
                    chooseDir.addElement(new Integer(2));
                    chooseDir.addElement(new Integer(5));
                    break;
                  }
                }
                break chooseMove;
              // With no current direction, all four directions are candidates, and grid alignment
              // is not required.
              default:
                tileX = x / game.tileWidth;
                tileY = y / game.tileHeight;
                chooseDir = new Vector();
                chooseDir.addElement(new Integer(1));
                chooseDir.addElement(new Integer(6));
                chooseDir.addElement(new Integer(2));
                chooseDir.addElement(new Integer(5));
                break;
            }
            
            boolean setDir = false;
            
            // Draws candidates at random without replacement until one leads to a passable
            // neighbour. E.g. with [6, 2, 5] where only 5 is open, each closed one drawn is
            // removed, and the loop ends once 5 is drawn.
            while (chooseDir.size() > 0) {
              int which = ((Integer)chooseDir.elementAt(
                Math.abs(game.random.nextInt()) % chooseDir.size())).intValue();
              switch (which) {
                case 2:
                  if (canPass(tileX - 1, tileY)) {
                    dir = which;
                    setDir = true;
                  }
                  break;
                case 5:
                  if (canPass(tileX + 1, tileY)) {
                    dir = which;
                    setDir = true;
                  }
                  break;
                case 1:
                  if (canPass(tileX, tileY - 1)) {
                    dir = which;
                    setDir = true;
                  }
                  break;
                case 6:
                  if (canPass(tileX, tileY + 1)) {
                    dir = which;
                    setDir = true;
                  }
                  break;
              }
              if (setDir) {
                break;
              }
              chooseDir.removeElement(new Integer(which));
            }
            // Every candidate was blocked, so the ghost stands still until a later call finds an
            // opening.
            if (!setDir) {
              dir = -1;
            }
            
            break;
          }
          case 1: {  // semi deliberate
            // only choose again when aligned with the grid, or when standing still
            if ((dir != 1 && dir != 6 || yScaled % game.tileHeightScaled != 0)
                  && (dir != 2 && dir != 5 || xScaled % game.tileWidthScaled != 0) && dir != -1) {
              break;
            }
            
            // now, let's get what directions we can go
            int[] dirs = new int[5];
            int count = 1;
            dirs[0] = -1;
            
            int dirmax = 0;
            
            int tileX = x / game.tileWidth;
            int tileY = y / game.tileHeight;
            
            if (canEnter(tileX, tileY - 1)) {
              int move = 30;
              // The reverse direction gets 10 whatever the player's position. Otherwise up keeps
              // 30 only when the player is above, i.e. playerY < y.
              if (dir == 6)
                move -= 20;  // turning back is least likely
              else if (y - playerY <= 0)
                move -= 10;
                
              if (move > dirmax) {
                dirmax = move;
                count = 1;
                dirs[0] = 1;
              } else if (move == dirmax) {
                dirs[count++] = 1;
              }
            }
            if (canEnter(tileX, tileY + 1)) {
              int move = 30;
              if (dir == 1)
                move -= 20;
              else if (playerY - y <= 0)
                move -= 10;
                
              if (move > dirmax) {
                dirmax = move;
                count = 1;
                dirs[0] = 6;
              } else if (move == dirmax) {
                dirs[count++] = 6;
              }
            }
            if (canEnter(tileX - 1, tileY)) {
              int move = 30;
              if (dir == 5)
                move -= 20;
              else if (x - playerX <= 0)
                move -= 10;
                
              if (move > dirmax) {
                dirmax = move;
                count = 1;
                dirs[0] = 2;
              } else if (move == dirmax) {
                dirs[count++] = 2;
              }
            }
            if (canEnter(tileX + 1, tileY)) {
              int move = 30;
              if (dir == 2)
                move -= 20;
              else if (playerX - x <= 0)
                move -= 10;
                
              if (move > dirmax) {
                dirmax = move;
                count = 1;
                dirs[0] = 5;
              } else if (move == dirmax) {
                dirs[count++] = 5;
              }
            }
            // Example: moving up with the player above and at the same x gives up 30, down 10 as
            // the reverse, and left and right 20 each since x - playerX is 0. Up alone wins.
            if (count == 1) {
              dir = dirs[0];
            } else {
              // randomly select one of the best-scored directions
              dir = dirs[Math.abs(game.random.nextInt()) % count];
            }
            break;
          }
          default:
            break;
        }
    
        int oldXY = -1;
        
        // Zeroing lastTick makes the elapsed-time check below pass at once, so the sprite faces
        // the new way on this same step.
        if (oldDir != dir) {
          lastTick = 0;  // incase they go back and forth
        }
        
        switch (dir) {
          case 2:
            // At speed 5, two calls move one whole pixel: xScaled 1000 becomes 995, giving x 99.
            xScaled -= speed;
            x = xScaled / 10;
            if (System.currentTimeMillis() - lastTick > 200) {
              // Flips between the two frames of this direction, 4 and 5. A frame left over from
              // another direction also lands on 4 or 5.
              frame = (byte)((frame + 1) % 2 + 4);
              lastTick = System.currentTimeMillis();
            }
            break;
          case 5:
            xScaled += speed;
            x = xScaled / 10;
            if (System.currentTimeMillis() - lastTick > 200) {
              frame = (byte)((frame + 1) % 2 + 6);
              lastTick = System.currentTimeMillis();
            }
            break;
          case 1:
            yScaled -= speed;
            y = yScaled / 10;
            if (System.currentTimeMillis() - lastTick > 200) {
              
              frame = (byte)((frame + 1) % 2);
              lastTick = System.currentTimeMillis();
            }
            break;
          case 6:
            yScaled += speed;
            y = yScaled / 10;
            if (System.currentTimeMillis() - lastTick > 200) {
              frame = (byte)((frame + 1) % 2 + 2);
              lastTick = System.currentTimeMillis();
            }
            break;
          default:
            break;
        }
        
        break;
      }
      case 1:  // dying
        // Death frames advance every 400 ms, starting from frame 8 set by kill.
        if (System.currentTimeMillis() - lastTick >= 400) {
          frame++;
          // After the last tile of this kind, the ghost takes itself out of the enemy list.
          if (frame >= game.ghostTiles[kind].length) {
            // end of animation
            game.enemies.removeElement(this);
          }
          lastTick = System.currentTimeMillis();
        }
        break;
      default:
        break;
    }
  }
  
  public void kill() {
    // Only a walking ghost can be killed, so repeated calls neither restart the animation nor
    // replay the sound.
    if (mode == 0) {
      DetonateCanvas.playSound(4, 1);
      mode = 1;
      frame = 8;
      lastTick = System.currentTimeMillis();
    }
  }
  
  public boolean touchesPlayer() {
    if (mode == 0) {
      // The ghost's tile box, inset 4 pixels per side, must overlap the player's full tile box.
      // E.g. with 16-pixel tiles, ghost x 100 and player x 110: 104 < 126 and 112 > 110, so the x
      // ranges overlap.
      return (y + 4 < game.player.position[1] + game.tileHeight &&
        y + game.tileHeight - 4 > game.player.position[1] &&
        x + 4 < game.player.position[0] + game.tileWidth &&
        x + game.tileWidth - 4 > game.player.position[0]);
    }
    return false;
  }
  
  public boolean inBlast() {
    if (mode == 0) {
      for (int i = 0; i < game.bombs.size(); i++) {
        Bomb b = (Bomb)game.bombs.elementAt(i);
        // Only bombs in state 1 count.
        if (b.state == 1) {
          // The inset box must overlap the blast rectangle and also the bomb's own column or row.
          // The hit area is therefore a cross through the bomb tile rather than the whole
          // rectangle.
          if (     (x + 4 < b.rightEdge &&
                    x + game.tileWidth - 4 > b.leftEdge &&
                    y + 4 < b.bottomEdge &&
                    y + game.tileHeight - 4 > b.topEdge) &&
                    // in middle x or y of bomb?
                   ((x + 4 < b.pixelX + game.tileWidth &&
                    x + game.tileWidth - 4 > b.pixelX) ||
                    (y + 4 < b.pixelY + game.tileHeight &&
                    y + game.tileHeight - 4 > b.pixelY))) {
            return true;
          }
        }
      }
    }
    return false;
  }
  
  public void draw() {
    int drawPhysX = x + game.mapDrawX;
    int drawPhysY = y + game.mapDrawY;
    // mapDrawX and mapDrawY turn map pixels into view pixels. The blit is skipped when the sprite
    // lies wholly outside the view.
    if (drawPhysX < game.viewWidth && drawPhysX + game.tileWidth > 0 &&
        drawPhysY < game.viewHeight && drawPhysY + game.tileHeight > 0) {
      game.ghostTiles[kind][frame].draw(game.bufferGraphics,
        drawPhysX, drawPhysY);
    }
  }
  
  /**
   * Used by kind 1. Kind 0 uses the looser canPass.
   */
  public boolean canEnter(int xT, int yT) {
    if (xT < 1 || xT >= game.mapCols - 1 || yT < 1 || yT >= game.mapRows - 1) {
      return false;  // can't walk on the map's border tiles
    }
    
    return (game.isFree(xT, yT));     
  }
  
  public boolean canPass(int xT, int yT) {  // like canEnter, but tiles of value 0 also pass
    if (xT < 1 || xT >= game.mapCols - 1 || yT < 1 || yT >= game.mapRows - 1) {
      return false;  // can't walk on the map's border tiles
    }
    
    // A tile whose tileMap value is 0 passes even when isFree rejects it.
    return (game.isFree(xT, yT) || (game.tileMap[xT][yT] == 0));
  }
}
