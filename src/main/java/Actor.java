/**
 * Models one game character, the player when team is 0 or an enemy otherwise, as a position, a set
 * of stats and a small state machine: 0 normal, 1 flashing and immune, 2 exploding, 3 dead. think
 * scores staying, bombing and the four headings at each tile-grid point, using bombTimeAt and the
 * player's position, and passes the winner to move. move does the actual step, including wall
 * checks, sliding round corners, item pickup, bomb placement, walk and explosion animation and,
 * for team 0, view panning. hit drives the state changes that move and draw then act on. All
 * actors share the static game canvas, which must be assigned before these methods run.
 */
public class Actor {
    /**
     * Shared by every actor. think, move, draw and countBombs read the level, the player and the
     * hazard list through it.
     */
    public static DetonateCanvas game;
    public byte team; // 0 = player
    
    /**
     * Position in the same units as tileWidth and tileHeight: dividing by them gives the tile
     * column and row, and draw adds the view offset to it directly. move recomputes it as pixelPos
     * / 10 after every call in states 0 and 1.
     */
    public int[] cell = new int[2];
    /**
     * Position at ten times the resolution of cell, so speeds of 5, 10 or 15 move half, one or one
     * and a half cell units per step. Grid alignment is tested by pixelPos modulo game.maxX and
     * game.maxY being zero.
     */
    public int[] pixelPos = new int[2];
    /**
     * Tenths of a cell unit moved per move call once reset has run. The default of 1 applies only
     * before then.
     */
    public byte speed = 1;
    
    public byte frame; // 0-2 = up, 3-5 = down, 6-8 = left, 9-11 = right, 12 onwards = explosion
    /**
     * Current heading: 1 up, 6 down, 2 left, 5 right. Only these four values are ever stored; the
     * -1 and 8 passed to move leave it unchanged. reset starts it at 6.
     */
    public byte dir;
    public byte state; // 0 = default, 1 = invunerable, 2 = exploding, 3 = dead
    /**
     * The elapsedTime at which the current state began. move compares it against 2500 to end
     * flashing and against 1000 to space explosion frames.
     */
    public long stateTime;
    /**
     * Time of the last walk-frame change, taken from System.currentTimeMillis rather than from
     * elapsedTime like stateTime.
     */
    public long frameTime;
    public boolean visible = true;
    public boolean stopped = false;
    
    // Actor stats.
    public byte lives;
    /**
     * Passed to each Bomb this actor places, and used by think to judge whether the player lies
     * within reach of a bomb dropped here.
     */
    public byte range = 1;
    /**
     * countBombs adds this to the number of this actor's bombs in game.hazards. think only
     * considers placing a bomb while it is above zero.
     */
    public byte capacity = 1;
    
    public Actor(byte team) {
        this.team = team;
    }
    
    /**
     * Places the actor on (x, y) in cell units, sets pixelPos to ten times that so both agree, and
     * restores a standing pose facing down. The speed argument is a level, not a step size: 0, 1
     * and 2 become 5, 10 and 15 tenths per move.
     */
    public void reset(int x, int y, byte lives, byte capacity, byte range, byte speed) {
        cell[0] = x;
        cell[1] = y;
        pixelPos[0] = x * 10;
        pixelPos[1] = y * 10;
        this.lives = lives;
        this.capacity = capacity;
        this.range = range;
        // For example, speed 1 gives 10, which is one cell unit per move call. The same value sets
        // the walk-frame interval in move, 250 ms at 10.
        this.speed = (byte)(5 + (5 * speed));
        stopped = false;
        state = 0;
        // Frame 3 is the first down frame and dir 6 is down, so a reset actor stands facing down.
        frame = 3;
        dir = 6;
        visible = true;
    }
    
    /**
     * In states 0 and 1, picks the next move by scoring each option and calling move with one of
     * the best. In other states it lets move carry on with the current heading, which plays the
     * explosion or does nothing. A new choice is made only when the actor is on a tile boundary
     * along its current axis, so a chosen heading is held until the next boundary.
     */
    public void think() {        
        // The player's position is read once, in cell units, and compared against this actor's
        // cell throughout the scoring below.
        int playerX = game.player.cell[0];
        int playerY = game.player.cell[1];
                
        switch (state) {
            case 0:                
            case 1: {                    
                // Only choose a new heading when aligned with the tile grid.
                if (((dir == 1 || dir == 6) && pixelPos[1] % game.maxY == 0) || ((dir == 2 || dir == 5) && pixelPos[0] % game.maxX == 0)) {                
                    // Staying put (-1) is the first option, scored by the current square.
                    int[] bestHeadings = new int[6];                                    
                    // At most six options can be kept: staying, bombing and four headings, which
                    // matches the array size. A strictly higher score resets the count to 1; an
                    // equal score adds to it.
                    int numHeadings = 1;
                    bestHeadings[0] = -1;                    
                    
                    // These are the floored tile indices of the cell position.
                    int atX = cell[0] / game.tileWidth;
                    int atY = cell[1] / game.tileHeight;
                    // Staying is scored by the bomb danger of the current square. That is 0 when
                    // no bomb covers it, negative otherwise, and -10000 if a covering bomb is past
                    // state 0.
                    int bestScore = bombTimeAt(cell[0], cell[1]);
                    // Bombing (option 8) is considered only on a revealed square and while
                    // capacity is above zero.
                    if (game.revealedMap[atX][atY] && capacity > 0) {
                        // Starting 100 below staying means bombing can only win with the 500
                        // bonus. For example, with staying at 0, plain bombing scores -100 and
                        // loses, while bombing with the player in line scores 400.
                        int score = bestScore - 100;
                        
                        // Is it a good idea to place a bomb here?
                        if ((atY % 2 == 1 && playerY >= cell[1] - game.tileHeight + 2 && playerY <= cell[1] + game.tileHeight - 2 && Math.abs(playerX - cell[0]) <= (range * game.tileWidth) + game.offsetX)
                        || (atX % 2 == 1 && playerX >= cell[0] - game.tileWidth + 2 && playerX <= cell[0] + game.tileWidth - 2 && Math.abs(playerY - cell[1]) <= (range * game.tileHeight) + game.offsetY)) {
                            // The test above holds on an odd row when the player's y is within
                            // tileHeight - 2 of this actor's and the x gap is at most range tiles
                            // plus offsetX. It also holds on an odd column with the axes swapped.
                            score += 500;
                        }
                        
                        if (score > bestScore) {
                            // Found a new, better option.
                            bestScore = score;     
                            numHeadings = 1;
                            bestHeadings[numHeadings - 1] = 8;
                        } else if (score == bestScore) {
                            // Found an equally valid option.
                            numHeadings++;
                            bestHeadings[numHeadings - 1] = 8;
                        }
                    }
                    
                    // Check whether heading up is open.
                    if (game.isRevealed(atX, atY - 1)) {
                        // Each open neighbour starts at 200, so with no bombs about, any open
                        // heading beats staying at 0 even after one 100 penalty. Adding the
                        // neighbour's bomb time lowers squares whose covering bombs have a
                        // startTime further below elapsedTime. A square with a bomb past state 0
                        // scores far lower still.
                        int score = 200 + bombTimeAt(cell[0], cell[1] - game.tileHeight);
                        if (dir == 6) {
                            // Penalise reversing the current heading.
                            score -= 100;
                        }
                        // A difference below minus two tile heights means the player is more than
                        // two tiles further down, so going up would widen the gap.
                        if (cell[1] - playerY < -(game.tileHeight * 2)) {
                            // Penalise moving further away from the player.
                            score -= 100;
                        } else if (team == 1) {
                            // Team 1 instead loses 100 when the player is within two tile heights
                            // either way and within offsetX of the same x.
                            if (cell[1] - playerY < game.tileHeight * 2 && playerX <= cell[0] + game.offsetX && playerX >= cell[0] - game.offsetX) {
                                score -= 100;                                
                            }
                        } else {
                            // Any other team uses a wider window: vertically up to two tile
                            // heights plus offsetY above, and horizontally within one tile width
                            // either side.
                            if (cell[1] - playerY <= (game.tileHeight * 2) + game.offsetY && playerX <= cell[0] + game.tileWidth && playerX >= cell[0] - game.tileWidth) {
                                score -= 100;                                
                            }                        
                        }
                        
                        if (score > bestScore) {
                            // Found a new, better option.
                            bestScore = score;     
                            numHeadings = 1;
                            bestHeadings[numHeadings - 1] = 1;
                        } else if (score == bestScore) {
                            // Found an equally valid option.
                            numHeadings++;
                            bestHeadings[numHeadings - 1] = 1;
                        }                        
                    }
                    
                    // Check whether heading down is open.
                    if (game.isRevealed(atX, atY + 1)) {
                        // Mirrors the up case with the vertical difference negated. Going down is
                        // penalised when the player is more than two tiles above, and reversing
                        // from up (1) is penalised too.
                        int score = 200 + bombTimeAt(cell[0], cell[1] + game.tileHeight);
                        if (dir == 1) {
                            // Penalise reversing the current heading.
                            score -= 100;
                        }                    
                        if (playerY - cell[1] < -(game.tileHeight * 2)) {
                            // Penalise moving further away from the player.
                            score -= 100;
                        } else if (team == 1) {
                            if (playerY - cell[1] < game.tileHeight * 2 && playerX <= cell[0] + game.offsetX && playerX >= cell[0] - game.offsetX) {
                                score -= 100;                                
                            }
                        } else {
                            if (playerY - cell[1] <= (game.tileHeight * 2) + game.offsetY && playerX <= cell[0] + game.tileWidth && playerX >= cell[0] - game.tileWidth) {
                                score -= 100;                                
                            }                        
                        }
                        
                        if (score > bestScore) {
                            // Found a new, better option.
                            bestScore = score;     
                            numHeadings = 1;
                            bestHeadings[numHeadings - 1] = 6;
                        } else if (score == bestScore) {
                            // Found an equally valid option.
                            numHeadings++;
                            bestHeadings[numHeadings - 1] = 6;
                        }
                    }
                    
                    // Check whether heading left is open.
                    if (game.isRevealed(atX - 1, atY)) {
                        // Same scoring on the horizontal axis, with x and y, tileWidth and
                        // tileHeight, and offsetX and offsetY swapped. Reversing from right (5) is
                        // penalised.
                        int score = 200 + bombTimeAt(cell[0] - game.tileWidth, cell[1]);
                        if (dir == 5) {
                            // Penalise reversing the current heading.
                            score -= 100;
                        }                    
                        // Going left is penalised when the player is more than two tile widths to
                        // the right.
                        if (cell[0] - playerX < -(game.tileWidth * 2)) {
                            // Penalise moving further away from the player.
                            score -= 100;
                        } else if (team == 1) {
                            if (cell[0] - playerX < game.tileWidth * 2 && playerY <= cell[1] + game.offsetY && playerY >= cell[1] - game.offsetY) {
                                score -= 100;                                
                            }
                        } else {
                            if (cell[0] - playerX <= (game.tileWidth * 2) + game.offsetX && playerY <= cell[1] + game.tileHeight && playerY >= cell[1] - game.tileHeight) {
                                score -= 100;                                
                            }                        
                        }
                        
                        if (score > bestScore) {
                            // Found a new, better option.
                            bestScore = score;     
                            numHeadings = 1;
                            bestHeadings[numHeadings - 1] = 2;
                        } else if (score == bestScore) {
                            // Found an equally valid option.
                            numHeadings++;
                            bestHeadings[numHeadings - 1] = 2;
                        }                        
                    }
                    
                    // Check whether heading right is open.
                    if (game.isRevealed(atX + 1, atY)) {
                        // Going right is penalised when reversing from left (2), and when the
                        // player is more than two tile widths to the left.
                        int score = 200 + bombTimeAt(cell[0] + game.tileWidth, cell[1]);
                        if (dir == 2) {
                            // Penalise reversing the current heading.
                            score -= 100;
                        }                    
                        if (playerX - cell[0] < -(game.tileWidth * 2)) {
                            // Penalise moving further away from the player.
                            score -= 100;
                        } else if (team == 1) {
                            if (playerX - cell[0] < game.tileWidth * 2 && playerY <= cell[1] + game.offsetY && playerY >= cell[1] - game.offsetY) {
                                score -= 100;                                
                            }
                        } else {
                            if (playerX - cell[0] <= (game.tileWidth * 2) + game.offsetX && playerY <= cell[1] + game.tileHeight && playerY >= cell[1] - game.tileHeight) {
                                score -= 100;                                
                            }                        
                        }
                        
                        if (score > bestScore) {
                            // Found a new, better option.
                            bestScore = score;     
                            numHeadings = 1;
                            bestHeadings[numHeadings - 1] = 5;
                        } else if (score == bestScore) {
                            // Found an equally valid option.
                            numHeadings++;
                            bestHeadings[numHeadings - 1] = 5;                            
                        }                        
                    }
                    
                    // Randomly select from the top options.
                    if (numHeadings == 1) {
                        move(bestHeadings[0]);
                    } else {
                        move(bestHeadings[(Math.abs(game.random.nextInt()) % numHeadings)]);
                    }                
                } else {
                    // Between boundaries the current heading is kept, so move finishes the step in
                    // progress.
                    move(dir);
                }
                break;
            }
            
            default: {
                // States 2 and 3 skip heading choice. move in these states only advances the
                // explosion or does nothing.
                move(dir);
                break;
            }
        }        
    }
    
    /**
     * Rates how dangerous a point is from the bombs in game.hazards that overlap it, treating
     * every hazard entry as a Bomb. The result is never above 0. It is 0 when no overlapping bomb
     * is found, and otherwise the smallest startTime - elapsedTime among the overlapping bombs in
     * state 0. It returns -10000 at once if any overlapping bomb is in another state.
     */
    public int bombTimeAt(int x, int y) {
        int time = 0;
        for (int i = 0; i < game.hazards.size(); i++) {
            Bomb bomb = (Bomb)game.hazards.elementAt(i);            
            
            if (bomb.overlaps(x, y)) {
                if (bomb.state != 0) {
                    return -10000;
                } else {                    
                    // For example, a bomb whose startTime is 1200 below elapsedTime gives -1200;
                    // the most negative value over all overlapping bombs is kept.
                    int newTime = ((int)(bomb.startTime - DetonateCanvas.elapsedTime));
                    if (newTime <= time) {
                        time = newTime;
                    }
                }
            }
        }        
        
        return time;
    }    
    
    /**
     * Carries out one call's action for a heading: 1 up, 6 down, 2 left, 5 right, 8 place a bomb,
     * or -1 (or any unlisted value) to stand still. It then derives cell from pixelPos. Movement
     * happens only in states 0 and 1; state 2 advances the explosion animation and state 3 does
     * nothing. think calls it once per call, so flashing and frame timing tick at that rate.
     */
    public void move(int heading) {
        switch (state) {
            case 0:
            case 1: {
                if (state == 1) {
                    // Flashing flips visibility on every call, so draw shows the actor on every
                    // other call while state 1 lasts.
                    visible = !visible;
                    
                    if (DetonateCanvas.elapsedTime - stateTime >= 2500) {
                        // Return to normal after two and a half seconds of flashing.
                        visible = true;
                        state = 0;
                        stateTime = DetonateCanvas.elapsedTime;
                    }
                }
                
                switch (heading) {
                    case 1: {
                        // Check alignment with the tile grid.
                        int isOnX = pixelPos[0] % game.maxX;
                        if (isOnX == 0) {
                            int isOnY = pixelPos[1] % game.maxY;
                            // On a full grid point, the step is taken only if the row above is
                            // inside the map and revealed. Otherwise the actor stays put but still
                            // turns to face up below.
                            if (isOnY == 0) {
                                int atX = cell[0] / game.tileWidth;
                                int atY = cell[1] / game.tileHeight - 1;
                                if (atY >= 0 && game.isRevealed(atX, atY)) {
                                    pixelPos[1] -= speed;
                                }           
                            } else {
                                // Between rows the step continues without a wall check, because
                                // the check was made when the step began at the grid point.
                                pixelPos[1] -= speed;
                                
                                // Collect items when starting to move off their square.
                                if (isOnY == speed) {
                                    // isOnY is taken before the step, so this holds on the step
                                    // that brings pixelPos[1] onto a multiple of maxY; with speed
                                    // 10, an isOnY of 10 becomes 0. The tile passed is the one at
                                    // the new position.
                                    game.collectItem(this, pixelPos[0] / game.maxX, pixelPos[1] / game.maxY);
                                }                                
                            }
                        } else {                            
                            // Off a column boundary, atX is the left of the two columns the actor
                            // overlaps. The row above is tested in each column to choose which way
                            // to slide.
                            int atX = cell[0] / game.tileWidth;
                            int atY = (cell[1] / game.tileHeight) - 1;
                            if (atY >= 0) {
                                if (game.isRevealed(atX, atY)) {                                    
                                    // Sliding left aligns the actor with column atX. On the step
                                    // that lands there (isOnX equal to speed beforehand), the item
                                    // on the current row, atY + 1, is collected.
                                    pixelPos[0] -= speed;
                                    
                                    // Collect items when starting to move off their square.
                                    if (isOnX == speed) {
                                        game.collectItem(this, atX, atY + 1);
                                    }
                                } else if (game.isRevealed(atX + 1, atY)) {
                                    // Otherwise the actor slides right toward column atX + 1 if
                                    // its upper tile is open, landing when isOnX was maxX - speed.
                                    // If neither tile is open, it does not move.
                                    pixelPos[0] += speed;   
                                    
                                    // Collect items when starting to move off their square.
                                    if (isOnX == game.maxX - speed) {
                                        game.collectItem(this, atX + 1, atY + 1);
                                    }                                    
                                }
                            }                                                            
                        }
                        
                        // Turning to face up starts at frame 1. While still facing up, frames
                        // alternate between 1 and 2 every (250 / speed) * 10 ms: 250 ms at speed
                        // 10, and 160 ms at speed 15 because of integer division.
                        if (dir != 1) {
                            frame = 1;
                            frameTime = System.currentTimeMillis();
                        } else if (System.currentTimeMillis() - frameTime > (250 / speed) * 10) {
                            frame = (byte)((frame % 2) + 1);
                            frameTime = System.currentTimeMillis();
                        }
                        // dir is written after the frame logic, which needs the previous heading
                        // to detect a turn.
                        dir = 1;
                        break;
                    }

                    case 2: {
                        // Check alignment with the tile grid.
                        int isOnY = pixelPos[1] % game.maxY;
                        if (isOnY == 0) {
                            int isOnX = pixelPos[0] % game.maxX;
                            if (isOnX == 0) {
                                int atX = cell[0] / game.tileWidth - 1;
                                int atY = cell[1] / game.tileHeight;
                                // atX >= 0 keeps the step inside the left edge of the map.
                                if (atX >= 0 && game.isRevealed(atX, atY)) {
                                    pixelPos[0] -= speed;
                                }           
                            } else {
                                pixelPos[0] -= speed;
                                
                                // Collect items when starting to move off their square.
                                if (isOnX == speed) {
                                    game.collectItem(this, pixelPos[0] / game.maxX, pixelPos[1] / game.maxY);
                                }                                
                            }
                        } else {                            
                            int atX = cell[0] / game.tileWidth - 1;
                            int atY = cell[1] / game.tileHeight;
                            if (atX >= 0) {
                                if (game.isRevealed(atX, atY)) {                                    
                                    pixelPos[1] -= speed;
                                    
                                    // Collect items when starting to move off their square.
                                    if (isOnY == speed) {
                                        // atX + 1 is the actor's own column, since atX was taken
                                        // one column to the left.
                                        game.collectItem(this, atX + 1, atY);
                                    }
                                } else if (game.isRevealed(atX, atY + 1)) {
                                    pixelPos[1] += speed;       
                                    
                                    // Collect items when starting to move off their square.
                                    if (isOnY == game.maxY - speed) {
                                        game.collectItem(this, atX + 1, atY + 1);
                                    }                                
                                }
                            }                                                            
                        }
                        
                        // Left frames start at 7 on turning; then (frame - 6) % 2 + 7 alternates
                        // between 7 and 8.
                        if (dir != 2) {
                            frame = 7;
                            frameTime = System.currentTimeMillis();
                        } 
                        
                        if (System.currentTimeMillis() - frameTime > (250 / speed) * 10) {                                                        
                            frame = (byte)(((frame - 6) % 2) + 7);
                            frameTime = System.currentTimeMillis();
                        }
                        dir = 2;
                        break;
                    }

                    case 5: {
                        // Check alignment with the tile grid.
                        int isOnY = pixelPos[1] % game.maxY;
                        if (isOnY == 0) {
                            int isOnX = pixelPos[0] % game.maxX;
                            if (isOnX == 0) {
                                int atX = cell[0] / game.tileWidth + 1;
                                int atY = cell[1] / game.tileHeight;
                                if (atX < game.levelCols && game.isRevealed(atX, atY)) {
                                    pixelPos[0] += speed;
                                }           
                            } else {
                                pixelPos[0] += speed;
                                // Collect items when starting to move off their square.
                                if (isOnX == game.maxX - speed) {
                                    game.collectItem(this, pixelPos[0] / game.maxX, pixelPos[1] / game.maxY);
                                }                                
                            }
                        } else {                            
                            int atX = cell[0] / game.tileWidth + 1;
                            int atY = cell[1] / game.tileHeight;
                            if (atX < game.levelCols) {
                                if (game.isRevealed(atX, atY)) {                                    
                                    pixelPos[1] -= speed;                           
                                    
                                    // Collect items when starting to move off their square.
                                    if (isOnY == speed) {
                                        // atX - 1 is the actor's own column, since atX was taken
                                        // one column to the right.
                                        game.collectItem(this, atX - 1, atY);
                                    }
                                } else if (game.isRevealed(atX, atY + 1)) {
                                    pixelPos[1] += speed;                                           
                                    
                                    // Collect items when starting to move off their square.
                                    if (isOnY == game.maxY - speed) {
                                        game.collectItem(this, atX - 1, atY + 1);
                                    }
                                }
                            }                                                            
                        }
                        
                        // Right frames start at 10 on turning and then alternate between 10 and
                        // 11.
                        if (dir != 5) {
                            frame = 10;
                            frameTime = System.currentTimeMillis();
                        } 
                        
                        if (System.currentTimeMillis() - frameTime > (250 / speed) * 10) {                                                        
                            frame = (byte)(((frame - 9) % 2) + 10);
                            frameTime = System.currentTimeMillis();
                        }
                        dir = 5;
                        break;
                    }
                    
                    case 6: {
                        // Check alignment with the tile grid.
                        int isOnX = pixelPos[0] % game.maxX;
                        if (isOnX == 0) {
                            int isOnY = pixelPos[1] % game.maxY;
                            if (isOnY == 0) {
                                int atX = cell[0] / game.tileWidth;
                                int atY = cell[1] / game.tileHeight + 1;
                                if (atY < game.levelRows && game.isRevealed(atX, atY)) {
                                    pixelPos[1] += speed;
                                }           
                            } else {
                                pixelPos[1] += speed;
                                
                                // Collect items when starting to move off their square.
                                if (isOnY == game.maxY - speed) {
                                    game.collectItem(this, pixelPos[0] / game.maxX, pixelPos[1] / game.maxY);
                                }                                
                            }
                        } else {                            
                            int atX = cell[0] / game.tileWidth;
                            int atY = cell[1] / game.tileHeight + 1;
                            if (atY < game.levelRows) {
                                if (game.isRevealed(atX, atY)) {                                    
                                    pixelPos[0] -= speed;                                     
                                    
                                    // Collect items when starting to move off their square.
                                    if (isOnX == speed) {
                                        // atY - 1 is the actor's own row, since atY was taken one
                                        // row below.
                                        game.collectItem(this, atX, atY - 1);
                                    }
                                } else if (game.isRevealed(atX + 1, atY)) {
                                    pixelPos[0] += speed;                                     
                                    
                                    // Collect items when starting to move off their square.
                                    if (isOnX == game.maxX - speed) {
                                        game.collectItem(this, atX + 1, atY - 1);
                                    }
                                }
                            }                                                            
                        }
                        
                        // Down frames start at 4 on turning and then alternate between 4 and 5.
                        if (dir != 6) {
                            frame = 4;
                            frameTime = System.currentTimeMillis();
                        } 
                        
                        if (System.currentTimeMillis() - frameTime > (250 / speed) * 10) {                                                        
                            frame = (byte)(((frame - 3) % 2) + 4);
                            frameTime = System.currentTimeMillis();
                        }
                        dir = 6;
                        break;
                    }
                    
                    case 8: {
                        // Place a bomb on the square the actor mostly covers.
                        int atX = cell[0] / game.tileWidth;
                        int atY = cell[1] / game.tileHeight;                        
                        
                        // A dir other than 1, 2, 5 or 6 places no bomb.
                        switch (dir) {
                            case 1:
                            case 6: {
                                if (cell[1] % game.tileHeight < game.offsetY) {
                                    if (game.tileMap[atX][atY] == 14) {
                                        new Bomb(this, atX, atY, range);
                                    }
                                } else {
                                    if (game.tileMap[atX][atY + 1] == 14) {
                                        // Place bomb in the square below.
                                        new Bomb(this, atX, atY + 1, range);
                                    }
                                }
                                break; 
                            }
                            
                            case 2:
                            case 5: {
                                if (cell[0] % game.tileWidth < game.offsetX) {
                                    if (game.tileMap[atX][atY] == 14) {
                                        new Bomb(this, atX, atY, range);
                                    }
                                } else {
                                    if (game.tileMap[atX + 1][atY] == 14) {
                                        // Place bomb in the square to the right.
                                        new Bomb(this, atX + 1, atY, range);
                                    }
                                }
                                break; 
                            }
                        }
                        break;
                    }

                    // Heading -1, or any value not listed above, stands still on the first frame
                    // of the facing direction, for example 3 when facing down.
                    default: {
                        switch (dir) {
                            case 1: frame = 0; break;                            
                            case 6: frame = 3; break;
                            case 2: frame = 6; break;
                            case 5: frame = 9; break;
                        }
                        break;
                    }
                }
                
                // For the player, the view is panned by exactly how far cell changes on this call,
                // so the difference must be taken before cell is overwritten below. For example,
                // pixelPos[0] going from 300 to 310 moves cell[0] from 30 to 31 and pans right by
                // 1.
                if (team == 0) {
                    // Scroll the view along with the player.
                    int newX = pixelPos[0] / 10;
                    int newY = pixelPos[1] / 10;
                    int panX = newX - cell[0];
                    int panY = newY - cell[1];
                    if (panX < 0) {
                        game.panLeft(-panX);
                    } else if (panX > 0) {
                        game.panRight(panX);
                    }
                    if (panY < 0) {
                        game.panUp(-panY);
                    } else if (panY > 0) {
                        game.panDown(panY);
                    }
                    cell[0] = newX;
                    cell[1] = newY;
                } else {
                    // Other teams only keep cell in step with pixelPos; the truncating division
                    // drops the extra tenths.
                    cell[0] = pixelPos[0] / 10;
                    cell[1] = pixelPos[1] / 10;
                }
                break; 
            }
            
            case 2: {
                // Go through the various explosion frames.                
                if (DetonateCanvas.elapsedTime - stateTime > 1000) {
                    frame++;
                    if (frame >= game.tileVariants[team].length) {
                        // Once past the last frame, the state becomes dead and frame is stepped
                        // back, so draw still indexes a valid frame.
                        state = 3; // I am dead.
                        frame--;
                    }                    
                    stateTime = DetonateCanvas.elapsedTime;
                }
                break;
            }

            // State 3, and any other value, does nothing.
            default: {
                break;
            }            
        }
    }
    
    /**
     * Draws the current frame at cell shifted by the view offset. Because state 1 flips visible on
     * each move, the actor blinks.
     */
    public void draw() {
        if (visible) {
            game.tileVariants[team][frame].draw(game.frameGraphics, cell[0] + game.viewOffsetX, cell[1] + game.viewOffsetY);
        }
    }
    
    /**
     * A hit counts only in state 0, so flashing, exploding and dead actors ignore further hits.
     * Losing the last life starts the explosion at frame 12; otherwise the actor flashes and is
     * immune until move ends state 1. Only the player gets vibration, and only a surviving player
     * gets a HUD refresh.
     */
    public void hit() {
        if (state == 0) {
            lives--;
 
            // Testing <= 0 also covers an actor reset with 0 lives, which drops to -1 and explodes
            // on its first hit.
            if (lives <= 0) {
                DetonateCanvas.playSound(3, 1);
                state = 2; // Explode!
                frame = 12;
                if (team == 0) {
                    game.vibrate(500);
                }
            } else {
                state = 1; // Flash while invulnerable.
                if (team == 0) {
                    game.hudDirty = true;
                    game.vibrate(100);
                }
            }
            // Both outcomes restart stateTime, which move uses for the flashing timeout and the
            // explosion frame timer.
            stateTime = DetonateCanvas.elapsedTime;
        }
    }

    /**
     * Returns the number of hazards owned by this actor plus capacity, narrowed to a byte. Every
     * hazard entry is cast to Bomb.
     */
    public byte countBombs() {
        byte total = 0;
        for (int i = 0; i < game.hazards.size(); i++) {
            if (((Bomb)game.hazards.elementAt(i)).owner == this) {
                total++;
            }
        }
        return (byte)(total + capacity);
    }
}
