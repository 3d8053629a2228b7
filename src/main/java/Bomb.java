public class Bomb {

    // Bomb lifecycle state: 0 = ticking, 1 = exploding
    public byte state = 0;
    
    // Screen position (pixel coords)
    public int pixelX;
    public int pixelY;
    
    // Tile grid position
    public int column;
    public int row;
    
    // Current animation frame
    public byte frame;         
    
    // Timing
    public long startTime;     // When bomb was placed
    public long lastTick;      // Animation timer
    
    // Explosion reach (in tiles)
    public int reach;

    // Explosion edges (pixel coords) - how far the explosion extends each direction
    public int topEdge = 0;
    public int bottomEdge = 0;
    public int leftEdge = 0;
    public int rightEdge = 0;
    
    // Owner
    public Player owner;                
    
    // Game reference
    private static DetonateCanvas game;       
    
    /**
     * Set the game reference for all bombs.
     */
    public static void setGame(DetonateCanvas game) {
        // Must be called before any Bomb is constructed, since the constructor reads game fields.
        Bomb.game = game;
    }


    /**
     * Create a new bomb.
     * @param owner The player who placed the bomb
     * @param col Grid column
     * @param row Grid row
     * @param reach Explosion reach in tiles
     */
    public Bomb(Player owner, int col, int row, int reach) {
        // Check if player has bombs available
        if(owner.extraBombs <= 0) return;
        
        // Reached only with a bomb in stock; otherwise the object is left with owner null, not in
        // game.bombs, and no tile changed.
        this.owner = owner;
        this.reach = reach;
        this.column = col;
        this.row = row;
        
        // Calculate screen position
        pixelX = col * game.tileWidth;
        pixelY = row * game.tileHeight;
        
        // Initialize animation
        frame = 0;
        
        // Deduct bomb from player's inventory
        owner.extraBombs--;
        
        game.bombs.addElement(this);
        
        // Mark tile as holding a bomb and as not free
        game.tileMap[col][row] = 21;
        game.freeCells[col][row] = false;
        
        // Draw bomb graphic
        game.bombTiles[frame].draw(game.mapGraphics, pixelX, pixelY);
        
        // Calculate explosion edges (how far the flames will extend)
        // Look UP: go until hit block or max range
        int i = row - 1;
        // Upward scan stops on a walkable tile or on a free tile at full reach, both included, or
        // on an unsafe tile, excluded by stepping back. Running off the top leaves i at -1, so
        // topEdge becomes -tileHeight.
        while(i >= 0) {
            if(game.isWalkable(col, i) || (game.freeCells[col][i] && (row - i) >= reach)) break;
            if(!game.isSafe(col, i)) {
                i++;
                break;
            }
            i--;
        }
        // These edges are recomputed by explode() when the bomb goes off.
        topEdge = i * game.tileHeight;
        
        // Look DOWN
        i = row + 1;
        // Downward scan steps past the stopping tile, so bottomEdge is one past the last covered
        // pixel. Example: row 5, tileHeight 16, walkable tile at row 7 gives i = 8 and bottomEdge
        // = 128, covering rows 6 and 7; an unsafe tile at row 7 gives 112 instead.
        while(i < game.mapRows) {
            if(game.isWalkable(col, i) || (game.freeCells[col][i] && (i - row) >= reach)) {
                i++;
                break;
            }
            if(!game.isSafe(col, i)) break;
            i++;
        }
        bottomEdge = i * game.tileHeight;
        
        // Look LEFT
        i = col - 1;
        while(i >= 0) {
            if(game.isWalkable(i, row) || (game.freeCells[i][row] && (col - i) >= reach)) break;
            if(!game.isSafe(i, row)) {
                i++;
                break;
            }
            i--;
        }
        leftEdge = i * game.tileWidth;
        
        // Look RIGHT
        i = col + 1;
        while(i < game.mapCols) {
            if(game.isWalkable(i, row) || (game.freeCells[i][row] && (i - col) >= reach)) {
                i++;
                break;
            }
            if(!game.isSafe(i, row)) break;
            i++;
        }
        rightEdge = i * game.tileWidth;
        
        // Initialize timers
        startTime = DetonateCanvas.tick;
        lastTick = startTime;
    }
    
    /**
     * Update bomb state and animation.
     */
    public void update() {
        switch(state) {
            case 0:
                // Check fuse time (3 seconds = 3000ms)
                if(DetonateCanvas.tick - startTime >= 3000L) {
                    DetonateCanvas.playSound(2, 1);
                    // -1 matches no direction code, so all four arms are scanned. Chained bombs
                    // reach explode() from a neighbour and skip the rest of their fuse; explode()
                    // restarts startTime in both cases.
                    explode(-1);  // No chain direction
                    return;
                }
                
                // Animate bomb (next frame every 300ms)
                if(DetonateCanvas.tick - lastTick >= 300L) {
                    // Wraps over bombTiles, so frame stays a valid index.
                    frame = (byte)((frame + 1) % game.bombTiles.length);
                    game.bombTiles[frame].draw(game.mapGraphics, pixelX, pixelY);
                    lastTick = DetonateCanvas.tick;
                }
                break;
                
            case 1:
                long elapsed = DetonateCanvas.tick - startTime;
                
                // Explosion finished after 400ms
                if(elapsed >= 400L) {
                    // Restore the bomb tile
                    game.placeTile(column, row);
                    
                    // Reveal any items under the explosion edges
                    int edgeRow = topEdge / game.tileHeight;
                    // topEdge and leftEdge are the first covered pixel, bottomEdge and rightEdge
                    // one past the last, hence the -1 on those two. Example: bottomEdge 128 with
                    // tileHeight 16 gives row 7.
                    if(game.isWalkable(column, edgeRow)) game.revealItem(column, edgeRow);
                    edgeRow = bottomEdge / game.tileHeight - 1;
                    if(game.isWalkable(column, edgeRow)) game.revealItem(column, edgeRow);
                    int edgeCol = leftEdge / game.tileWidth;
                    if(game.isWalkable(edgeCol, row)) game.revealItem(edgeCol, row);
                    edgeCol = rightEdge / game.tileWidth - 1;
                    if(game.isWalkable(edgeCol, row)) game.revealItem(edgeCol, row);
                    
                    // Return bomb to player's inventory
                    owner.extraBombs++;
                    
                    // Remove from active bombs
                    game.bombs.removeElement(this);
                    return;
                }
                
                // Animate explosion blinking
                if(elapsed % 100L == 0L) {
                    // Toggles only on updates where elapsed is an exact multiple of 100. frame
                    // stays 0 or 1 here, selecting the blastTiles row used by draw().
                    frame = (frame == 0) ? (byte)1 : (byte)0;
                }
                
                // Spawn explosion tiles along the edges
                if(elapsed % 150L == 0L) {
                    // Runs only at elapsed 0, 150 and 300, since 450 is past the 400 cut-off, so
                    // segment is 0 to 2 and crumbleTiles needs at least three entries.
                    int segment = (int)elapsed / 150;
                    int edge;
                    
                    // Top
                    edge = topEdge / game.tileHeight;
                    if(game.isWalkable(column, edge)) game.crumbleTiles[segment].draw(game.mapGraphics, pixelX, topEdge);
                    
                    // Bottom
                    edge = bottomEdge / game.tileHeight - 1;
                    if(game.isWalkable(column, edge)) game.crumbleTiles[segment].draw(game.mapGraphics, pixelX, bottomEdge - game.tileHeight);
                    
                    // Left
                    edge = leftEdge / game.tileWidth;
                    if(game.isWalkable(edge, row))
                        game.crumbleTiles[segment].draw(game.mapGraphics, leftEdge, pixelY);
                    
                    // Right
                    edge = rightEdge / game.tileWidth - 1;
                    if(game.isWalkable(edge, row)) 
                        game.crumbleTiles[segment].draw(game.mapGraphics, rightEdge - game.tileWidth, pixelY);
                }
                break;
        }
    }
    
    /**
     * Start the bomb explosion.
     * @param chainDir Direction to skip (1=up, 6=down, 2=left, 5=right, -1=none).
     *                 A chained bomb skips the direction of the bomb that set it off.
     */
    public void explode(int chainDir) {
        frame = 1;
        // state is set before scanning, so a neighbour chained from here sees state 1 and does not
        // explode this bomb again. This keeps mutual chains from recursing without end.
        state = 1;
        
        // Draw center explosion
        game.blastTiles[0][0].draw(game.mapGraphics, pixelX, pixelY);
        
        // Calculate edges and spawn center tiles in each direction
        int px = pixelX;
        int py = pixelY;
        int col = column;
        int row = this.row;
        
        // Top explosion
        int edge = py;
        row = this.row;
        // edge tracks the top pixel of the last covered tile. A walkable tile is covered and ends
        // the arm; a bomb or unsafe tile is stepped back out; full reach ends the arm with the
        // tile covered. With chainDir 1 the arm is empty and topEdge stays pixelY.
        while(true) {
            if(chainDir == 1 || row <= 0) break;
            edge -= game.tileHeight;
            row--;
            if(game.isWalkable(col, row)) { game.crumbleTiles[0].draw(game.mapGraphics, px, edge); break; }
            int cell = game.tileMap[col][row];
            if(cell == 21) {
                // Chain reaction - explode nearby bomb
                Bomb b = game.findBombAt(col, row);
                // Direction codes pair as 1/6 and 2/5, opposites summing to 7. The bomb above gets
                // 6 so it does not scan back toward this one; its tile is left out of this arm.
                if(b.state == 0) b.explode(6);
                edge += game.tileHeight; break;
            }
            if(!game.isSafe(col, row)) { edge += game.tileHeight; break; }
            if(this.row - row >= reach) break;
        }
        topEdge = edge;
        
        // Bottom explosion
        edge = py;
        row = this.row;
        while(true) {
            if(chainDir == 6 || row >= game.mapRows - 1) break;
            edge += game.tileHeight;
            row++;
            if(game.isWalkable(col, row)) { game.crumbleTiles[0].draw(game.mapGraphics, px, edge); break; }
            int cell = game.tileMap[col][row];
            if(cell == 21) {
                Bomb b = game.findBombAt(col, row);
                if(b.state == 0) b.explode(1);
                edge -= game.tileHeight; break;
            }
            if(!game.isSafe(col, row)) { edge -= game.tileHeight; break; }
            if(row - this.row >= reach) break;
        }
        // edge is the top of the last covered tile, so adding tileHeight makes bottomEdge
        // exclusive. With chainDir 6 it is pixelY + tileHeight, the centre tile only.
        bottomEdge = edge + game.tileHeight;
        
        // Left explosion
        edge = px;
        col = column;
        row = this.row;
        while(true) {
            if(chainDir == 2 || col <= 0) break;
            edge -= game.tileWidth;
            col--;
            if(game.isWalkable(col, row)) { game.crumbleTiles[0].draw(game.mapGraphics, edge, py); break; }
            int cell = game.tileMap[col][row];
            if(cell == 21) {
                Bomb b = game.findBombAt(col, row);
                if(b.state == 0) b.explode(5);
                edge += game.tileWidth; break;
            }
            if(!game.isSafe(col, row)) { edge += game.tileWidth; break; }
            if(column - col >= reach) break;
        }
        leftEdge = edge;
        
        // Right explosion
        edge = px;
		// row still equals this.row from the left scan.
		col = this.column;
        while(true) {
            if(chainDir == 5 || col >= game.mapCols - 1) break;
            edge += game.tileWidth;
            col++;
            if(game.isWalkable(col, row)) { game.crumbleTiles[0].draw(game.mapGraphics, edge, py); break; }
            int cell = game.tileMap[col][row];
            if(cell == 21) {
                Bomb b = game.findBombAt(col, row);
                if(b.state == 0) b.explode(2);
                edge -= game.tileWidth; break;
            }
            if(!game.isSafe(col, row)) { edge -= game.tileWidth; break; }
            if(col - column >= reach) break;
        }
        rightEdge = edge + game.tileWidth;
        
        // Reset timer for explosion animation
        startTime = DetonateCanvas.tick;
    }
    
    /**
     * Check if a point overlaps with the bomb's explosion area.
     */
    public boolean overlaps(int x, int y) {
        // The point is the top-left of a tile-sized box inset 4 px on each side. Anything outside
        // the bounding box of the whole cross is rejected first.
        if(x + 4 >= rightEdge || x + game.tileWidth - 4 <= leftEdge) return false;
        if(y + 4 >= bottomEdge || y + game.tileHeight - 4 <= topEdge) return false;
        // Inside the bounding box, overlapping the centre column means the vertical arm is hit;
        // otherwise it must overlap the centre row. Example: tileWidth 16 and x = pixelX + 12 give
        // x + 4 = pixelX + 16, outside the centre column.
        if(x + 4 < pixelX + game.tileWidth && x + game.tileWidth - 4 > pixelX) return true;
        if(y + 4 >= pixelY + game.tileHeight || y + game.tileHeight - 4 <= pixelY) return false;
        return true;
    }
    
    /**
     * Check if a player is touching the active explosion.
     */
    public boolean isTouchedBy(Player player) {
        // Only an exploding bomb hurts, and only players whose state is 0.
        if(state != 1 || player.state != 0) return false;
        return overlaps(player.position[0], player.position[1]);
    }
    
    /**
     * Draw the explosion (when exploding).
     */
    public void draw() {
        if(state != 1) return;
        
        // Draw explosion visuals in 4 directions from center
		int erow;
		int cellX, edge;

		// blastTiles columns: 0 centre, 1 vertical middle, 3 top end, 4 bottom end, 2 horizontal
		// middle, 5 left end, 6 right end. End pieces appear only when an arm reaches full reach.
		// The centre goes on mapGraphics; arms go on bufferGraphics shifted by mapDrawX and
		// mapDrawY.
		game.blastTiles[frame][0].draw(game.mapGraphics, pixelX, pixelY);

		// Upward
		cellX = pixelX;
		edge = pixelY - game.tileHeight;
		erow = row - 1;
		// >= here because topEdge is inclusive; the down and right loops use < because their edges
		// are exclusive.
		while(edge >= topEdge && game.isSafe(column, erow)){
			if ((row - erow) >= reach) {
				game.blastTiles[frame][3].draw(game.bufferGraphics, cellX + game.mapDrawX, (erow * game.tileHeight) + game.mapDrawY);
				break;
			}
			game.blastTiles[frame][1].draw(game.bufferGraphics, cellX + game.mapDrawX, (erow * game.tileHeight) + game.mapDrawY);
			edge -= game.tileHeight;
			erow--;
		}

		// down
		edge = pixelY + game.tileHeight;
		erow = row + 1;
		while(edge < bottomEdge && game.isSafe(column, erow)){
			if ((erow - row) >= reach) {
				game.blastTiles[frame][4].draw(game.bufferGraphics, cellX + game.mapDrawX, (erow * game.tileHeight) + game.mapDrawY);
				break;
			}
			game.blastTiles[frame][1].draw(game.bufferGraphics, cellX + game.mapDrawX, (erow * game.tileHeight) + game.mapDrawY);
			edge += game.tileHeight;
			erow++;
		}

		// Left
		cellX = pixelX - game.tileWidth;
		erow = column - 1;
		while(cellX >= leftEdge && game.isSafe(erow, row)){
			if ((column - erow) >= reach) {
				game.blastTiles[frame][5].draw(game.bufferGraphics, (erow * game.tileWidth) + game.mapDrawX, pixelY + game.mapDrawY);
				break;
			}
			game.blastTiles[frame][2].draw(game.bufferGraphics, (erow * game.tileWidth) + game.mapDrawX, pixelY + game.mapDrawY);
			cellX -= game.tileWidth;
			erow--;
		}

		// Right
		cellX = pixelX + game.tileWidth;
		erow = column + 1;
		while(cellX < rightEdge && game.isSafe(erow, row)){
			if ((erow - column) >= reach) {
				game.blastTiles[frame][6].draw(game.bufferGraphics, (erow * game.tileWidth) + game.mapDrawX, pixelY + game.mapDrawY);
				// return acts as break, this being the last loop.
				return;
			}
			game.blastTiles[frame][2].draw(game.bufferGraphics, (erow * game.tileWidth) + game.mapDrawX, pixelY + game.mapDrawY);
			cellX += game.tileWidth;
			erow++;
		}
	}
}
