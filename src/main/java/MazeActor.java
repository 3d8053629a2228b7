/*
 * Moves one maze character on a pixel grid kept at ten times resolution in subPosition, with
 * position recomputed from it after each step. decideMove scores standing still, dropping a bomb
 * and each open neighbouring tile using threatAt and the player's position, then hands the chosen
 * step to moveInDirection. moveInDirection also runs the blink and death timers kept in state and
 * stateTime, which loseLife starts. draw renders the current frame and getBombCount reports bomb
 * capacity. The movement, drawing and bomb methods read the static game set through setGame.
 */
import javax.microedition.lcdui.Graphics;

public class MazeActor
{
    /**
     * Canvas shared by every instance for the map, tile sizes, bombs, random numbers and the
     * player; setGame must set it before any actor moves or draws.
     */
    public static MainCanvas game;
    /**
     * Selects the sprite row in animFrames1; 0 also scrolls the map as the actor moves, and 1 uses
     * a narrower closeness test in decideMove.
     */
    public byte kind;
    /**
     * Pixel coordinates, recomputed as subPosition divided by ten after each move; dividing by
     * tileWidth or tileHeight gives the tile index.
     */
    public int[] position;
    /**
     * Ten sub-units per pixel, so speedTable values such as 32 mean 3.2 pixels per step; grid
     * alignment is tested as subPosition modulo subTileWidth or subTileHeight.
     */
    public int[] subPosition;
    /**
     * Index into animFrames1[kind]: 0 to 2 face up, 3 to 5 down, 6 to 8 left, 9 to 11 right, each
     * starting with its idle frame, and 12 onward for dying.
     */
    public byte frame;
    /**
     * Facing and travel direction: 1 up, 6 down, 2 left, 5 right; decideMove also passes 8 to drop
     * a bomb and -1 to stand still.
     */
    public byte direction;
    /**
     * 0 normal, 1 hit and blinking, 2 playing the dying frames, 3 done dying; only states 0 and 1
     * move.
     */
    public byte state;
    /**
     * MainCanvas.elapsedTime when the state last changed or a death frame last advanced; it times
     * the 2500 ms blink and the 500 ms death frames.
     */
    public long stateTime;
    /**
     * System.currentTimeMillis() of the last walking-frame change, which is a different clock from
     * stateTime.
     */
    public long animTime;
    public boolean visible;
    public boolean waiting;
    /**
     * Hits left; loseLife starts dying when this is 1 or less.
     */
    public byte lives;
    /**
     * Blast reach in tiles, passed to each Bomb and used by decideMove to judge whether the player
     * is in line.
     */
    public byte reach;
    /**
     * Bombs the actor may still drop; decideMove weighs dropping only while this is above zero.
     */
    public byte charges;
    /**
     * Index into speedTable, so it must stay between 0 and 3.
     */
    public byte speedLevel;
    /**
     * Sub-units moved per step: 2, 3.2, 4 and 8 pixels.
     */
    public static final byte[] speedTable = new byte[]{
        20, 32, 40, 80
    };

    /**
     * Stores the canvas shared by all actors; call it before decideMove, moveInDirection or draw.
     */
    public static void setGame(MainCanvas main)
    {
        game = main;
    }

    /**
     * Starts with one life, one charge, reach 1 and the slowest speed; coordinates stay at zero
     * until placeAt or initialize.
     */
    public MazeActor(byte actorType)
    {
        position = new int[2];
        subPosition = new int[2];
        visible = true;
        waiting = false;
        lives = 1;
        reach = 1;
        charges = 1;
        speedLevel = 0;
        kind = actorType;
    }

    /**
     * Puts the actor at the given pixel coordinates, aligned in sub-units, in normal state, facing
     * down on the idle frame, and restarts the state timer; lives, charges, reach and speed are
     * kept.
     */
    public void placeAt(int gridX, int gridY)
    {
        position[0] = gridX;
        position[1] = gridY;
        subPosition[0] = position[0] * 10;
        subPosition[1] = position[1] * 10;
        state = 0;
        frame = 3;
        direction = 6;
        visible = true;
        stateTime = MainCanvas.elapsedTime;
    }

    /**
     * Like placeAt, but it also sets lives, charges, reach and speed and clears waiting, and it
     * leaves stateTime unchanged.
     */
    public void initialize(int gridX, int gridY, byte lifeCount, byte chargeCount, byte reachLevel, byte speedValue)
    {
        position[0] = gridX;
        position[1] = gridY;
        subPosition[0] = position[0] * 10;
        subPosition[1] = position[1] * 10;
        lives = lifeCount;
        charges = chargeCount;
        reach = reachLevel;
        speedLevel = speedValue;
        waiting = false;
        state = 0;
        frame = 3;
        direction = 6;
        visible = true;
    }

    /**
     * Makes one step per call. Outside states 0 and 1 it passes the current direction so
     * moveInDirection can run the death frames. In states 0 and 1 it plans only when aligned on
     * its travel axis. Each option is scored, the highest wins, and ties are picked at random.
     */
    public void decideMove()
    {
        // The player's pixel position, read once per call, drives the bomb bonus and the closeness
        // penalties below.
        int peerX = game.player.position[0];
        int peerY = game.player.position[1];

        switch (state)
        {
            default:
                moveInDirection(direction);
                break;

            case 0:
            case 1:
                // A new direction is only chosen when aligned with the grid
                if (((direction == 1) || (direction == 6)) && ((subPosition[1] % game.subTileHeight) == 0)
                        || ((direction == 2) || (direction == 5)) && ((subPosition[0] % game.subTileWidth) == 0))
                {
                    // Holds every option tied for the best score; six slots fit standing still,
                    // bombing and four directions. Entry -1 is standing still, and it is seeded
                    // with the current cell's threat as the score to beat.
                    int[] possibilities = new int[6];
                    int possibleCount = 1;
                    possibilities[0] = -1;

                    // Standing still scores only the threat here: 0 with no covering bomb,
                    // negative when a counting-down bomb covers the cell, and -10000 when one is
                    // exploding.
                    int rawHazard = threatAt(position[0], position[1]);
                    int bestScore = rawHazard;
                    int score;

                    int placeX = position[0] / game.tileWidth;
                    int placeY = position[1] / game.tileHeight;

                    // Bombing is weighed only on a cellHidden tile, with a charge left and no
                    // explosion on the current cell.
                    if (game.cellHidden[placeX][placeY] && (charges > 0) && (rawHazard != -10000))
                    {
                        // Dropping starts 100 below the score for standing still.
                        score = rawHazard - 100;

                        // True when the player is out of line. In line means either of two tests.
                        // On an odd tile row, the player's y is within tileHeight minus 2 pixels
                        // of this actor's and its x is within reach*tileWidth+halfWidth. On an odd
                        // column, the same test applies with the axes swapped. Example: reach 2,
                        // tileWidth 16, halfWidth 8 gives a 40-pixel range.
                        if (((((placeY % 2) != 1) || (peerY < ((position[1] - game.tileHeight) + 2)) || (peerY > ((position[1] + game.tileHeight) - 2)) || (Math.abs(peerX - position[0]) > ((reach * game.tileWidth) + game.halfWidth)))
                                && (((placeX % 2) != 1) || (peerX < ((position[0] - game.tileWidth) + 2)) || (peerX > ((position[0] + game.tileWidth) - 2)) || (Math.abs(peerY - position[1]) > ((reach * game.tileHeight) + game.halfHeight)))))
                        {
                            if (score > bestScore)
                            {
                                bestScore = score;
                                possibilities[0] = 8;
                                possibleCount = 1;
                            }
                            else if (score == bestScore)
                            {
                                possibilities[possibleCount] = 8;
                                possibleCount++;
                            }
                        }
                        else
                        {
                            // The player is in line with the blast: dropping a bomb pays off
                            score += 500;

                            // The net gain is 400 over standing still; with no threat, bombing
                            // scores 400 and beats the 200 that a free move earns.
                            if (score > bestScore)
                            {
                                bestScore = score;
                                possibilities[0] = 8;
                                possibleCount = 1;
                            }
                            else if (score == bestScore)
                            {
                                possibilities[possibleCount] = 8;
                                possibleCount++;
                            }
                        }
                    }

                    // Each open neighbour scores 200 plus the threat one tile away, so with no
                    // bombs moving (200) beats standing still (0). The down, left and right blocks
                    // mirror this one with their axis and sign changed.
                    if (game.isHidden(placeX, placeY - 1))
                    {
                        score = 200 + threatAt(position[0], position[1] - game.tileHeight);
                        // Turning back from down to up costs 100.
                        if (direction == 6)
                        {
                            score -= 100;
                        }

                        // Penalised when position[1] minus peerY is below -2 tiles, that is when
                        // the player is more than two tiles lower.
                        if ((position[1] - peerY) < (-game.tileHeight * 2))
                        {
                            score -= 100;
                        }
                        else if (kind == 1)
                        {
                            if (((position[1] - peerY) < (game.tileHeight * 2)) && (peerX <= (position[0] + game.halfWidth)) && (peerX >= (position[0] - game.halfWidth)))
                            {
                                score -= 100;
                            }
                        }
                        else if (((position[1] - peerY) <= ((game.tileHeight * 2) + game.halfHeight)) && (peerX <= (position[0] + game.tileWidth)) && (peerX >= (position[0] - game.tileWidth)))
                        {

                            score -= 100;
                        }

                        // A strictly higher score restarts the tie list, and an equal score is
                        // appended to it.
                        if (score > bestScore)
                        {
                            bestScore = score;
                            possibilities[0] = 1;
                            possibleCount = 1;
                        }
                        else if (score == bestScore)
                        {
                            possibilities[possibleCount] = 1;
                            possibleCount++;
                        }
                    }

                    // Down mirrors up: reversing from up costs 100, and the player's offset is
                    // measured as peerY minus position[1].
                    if (game.isHidden(placeX, placeY + 1))
                    {
                        score = 200 + threatAt(position[0], position[1] + game.tileHeight);
                        if (direction == 1)
                        {
                            score -= 100;
                        }

                        if ((peerY - position[1]) < (-game.tileHeight * 2))
                        {
                            score -= 100;
                        }
                        else if (kind == 1)
                        {
                            if (((peerY - position[1]) < (game.tileHeight * 2)) && (peerX <= (position[0] + game.halfWidth)) && (peerX >= (position[0] - game.halfWidth)))
                            {
                                score -= 100;
                            }
                        }
                        else if (((peerY - position[1]) <= ((game.tileHeight * 2) + game.halfHeight)) && (peerX <= (position[0] + game.tileWidth)) && (peerX >= (position[0] - game.tileWidth)))
                        {
                            score -= 100;
                        }

                        if (score > bestScore)
                        {
                            bestScore = score;
                            possibilities[0] = 6;
                            possibleCount = 1;
                        }
                        else if (score == bestScore)
                        {
                            possibilities[possibleCount] = 6;
                            possibleCount++;
                        }
                    }

                    // Left mirrors up on the x axis, with the closeness box using tileWidth and
                    // halfWidth horizontally.
                    if (game.isHidden(placeX - 1, placeY))
                    {
                        score = 200 + threatAt(position[0] - game.tileWidth, position[1]);
                        if (direction == 5)
                        {
                            score -= 100;
                        }

                        if ((position[0] - peerX) < (-game.tileWidth * 2))
                        {
                            score -= 100;
                        }
                        else if (kind == 1)
                        {
                            if (((position[0] - peerX) < (game.tileWidth * 2)) && (peerY <= (position[1] + game.halfHeight)) && (peerY >= (position[1] - game.halfHeight)))
                            {
                                score -= 100;
                            }
                        }
                        else if (((position[0] - peerX) <= ((game.tileWidth * 2) + game.halfWidth)) && (peerY <= (position[1] + game.tileHeight)) && (peerY >= (position[1] - game.tileHeight)))
                        {
                            score -= 100;
                        }

                        if (score > bestScore)
                        {
                            bestScore = score;
                            possibilities[0] = 2;
                            possibleCount = 1;
                        }
                        else if (score == bestScore)
                        {
                            possibilities[possibleCount] = 2;
                            possibleCount++;
                        }
                    }

                    // Right mirrors left with the sign of the player's offset flipped.
                    if (game.isHidden(placeX + 1, placeY))
                    {
                        score = 200 + threatAt(position[0] + game.tileWidth, position[1]);
                        if (direction == 2)
                        {
                            score -= 100;
                        }

                        if ((peerX - position[0]) < (-game.tileWidth * 2))
                        {
                            score -= 100;
                        }
                        else if (kind == 1)
                        {
                            if (((peerX - position[0]) < (game.tileWidth * 2)) && (peerY <= (position[1] + game.halfHeight)) && (peerY >= (position[1] - game.halfHeight)))
                            {
                                score -= 100;
                            }
                        }
                        else if (((peerX - position[0]) <= ((game.tileWidth * 2) + game.halfWidth)) && (peerY <= (position[1] + game.tileHeight)) && (peerY >= (position[1] - game.tileHeight)))
                        {
                            score -= 100;
                        }

                        if (score > bestScore)
                        {
                            score = bestScore;
                            possibilities[0] = 5;
                            possibleCount = 1;
                        }
                        else if (score == bestScore)
                        {
                            possibilities[possibleCount] = 5;
                            possibleCount++;
                        }
                    }

                    // A single candidate is taken directly; otherwise one of the tied options is
                    // drawn at random.
                    if (possibleCount == 1)
                    {
                        moveInDirection(possibilities[0]);
                    }
                    else
                    {
                        moveInDirection(possibilities[Math.abs(game.random.nextInt()) % possibleCount]);
                    }
                }
                else
                {
                    // Between grid points the actor keeps its course, so it never turns partway
                    // through a tile.
                    moveInDirection(direction);
                }
                break;
        }
    }

    // Returns -10000 for an exploding cell, otherwise the most negative bomb timer covering it
    public int threatAt(int checkX, int checkY)
    {
        // Starts at 0, so a cell covered by no bomb, or only by bombs whose startTime is after
        // elapsedTime, scores 0.
        int bestTimer = 0;
        for (int i = 0; i < game.shots.size(); i++)
        {
            Bomb bombShot = (Bomb) game.shots.elementAt(i);
            if (bombShot.collidesAt(checkX, checkY))
            {
                if (bombShot.state != 0)
                {
                    // An exploding bomb overrides every timer at once.
                    return -10000;
                }

                // For differences of -300 and -1200 the result is -1200.
                if ((int) (bombShot.startTime - MainCanvas.elapsedTime) <= bestTimer)
                {
                    bestTimer = (int) (bombShot.startTime - MainCanvas.elapsedTime);
                }
            }
        }

        return bestTimer;
    }

    /**
     * Applies one step for the current state. In state 2 it advances the death frames. In state 1
     * it blinks and ends the hit state. In states 0 and 1 it then moves, drops a bomb or idles
     * according to step, and recomputes position. State 3 does nothing.
     */
    public void moveInDirection(int step)
    {
        switch (state)
        {
            default:
                break;

            case 2:
                // Advances one death frame per 500 ms of elapsedTime; at the end of the row it
                // stays on the last frame and enters state 3.
                if ((MainCanvas.elapsedTime - stateTime) > 500)
                {
                    frame = (byte) (frame + 1);
                    if (frame >= game.animFrames1[kind].length)
                    {
                        state = 3;
                        frame = (byte) (frame - 1);
                    }
                    stateTime = MainCanvas.elapsedTime;
                }
                break;

            case 0:
            case 1:
                if (state == 1)
                {
                    // Visibility flips on every call to make the blink; after 2500 ms the actor
                    // returns to state 0, where loseLife can hit it again.
                    visible = !visible;
                    if ((MainCanvas.elapsedTime - stateTime) >= 2500)
                    {
                        visible = true;
                        state = 0;
                        stateTime = MainCanvas.elapsedTime;
                    }
                }
            {
                // This block runs for states 0 and 1 alike, so a blinking actor still moves; speed
                // is read on every call.
                byte speed = speedTable[speedLevel];
                switch (step)
                {
                    // Any step other than 1, 2, 5, 6 or 8, including -1, stands still on the idle
                    // frame of the current facing.
                    default:
                        switch (direction)
                        {
                            default:
                                break;

                            case 6:
                                frame = 3;
                                break;

                            case 1:
                                frame = 0;
                                break;

                            case 5:
                                frame = 9;
                                break;

                            case 2:
                                frame = 6;
                                break;
                        }
                        break;

                    case 8:
                    {
                        // The bomb goes on the tile the actor mostly covers along its travel axis:
                        // the current tile if less than halfway across, else the next tile down or
                        // right. Example: tileHeight 16, halfHeight 8, y 37 gives remainder 5 and
                        // tile 2. The target must be cellHidden with cellTypes below 39.
                        int tileX = position[0] / game.tileWidth;
                        int tileY = position[1] / game.tileHeight;
                        switch (direction)
                        {
                            default:
                                break;

                            case 6:
                            case 1:
                                if ((position[1] % game.tileHeight) < game.halfHeight)
                                {
                                    if (game.cellHidden[tileX][tileY]
                                            && (game.cellTypes[tileX][tileY] < 39))
                                    {
                                        new Bomb(this, tileX, tileY, reach);
                                    }
                                }
                                else if (game.cellHidden[tileX][tileY + 1]
                                         && (game.cellTypes[tileX][tileY + 1] < 39))
                                {
                                    new Bomb(this, tileX, tileY + 1, reach);
                                }
                                break;

                            case 2:
                            case 5:
                                if ((position[0] % game.tileWidth) < game.halfWidth)
                                {
                                    if (game.cellHidden[tileX][tileY]
                                            && (game.cellTypes[tileX][tileY] < 39))
                                    {
                                        new Bomb(this, tileX, tileY, reach);
                                    }
                                }
                                else if (game.cellHidden[tileX + 1][tileY]
                                         && (game.cellTypes[tileX + 1][tileY] < 39))
                                {
                                    new Bomb(this, tileX + 1, tileY, reach);
                                }
                                break;
                        }
                        break;
                    }

                    case 1:
                    {
                        // Moving up. When aligned on both axes, the actor moves only if the tile
                        // above exists and isHidden, so a blocked tile stops it at the boundary.
                        int off = subPosition[0] % game.subTileWidth;
                        if (off == 0)
                        {
                            off = subPosition[1] % game.subTileHeight;
                            if (off == 0)
                            {
                                int cellX = position[0] / game.tileWidth;
                                int cellY = (position[1] / game.tileHeight) - 1;
                                if ((cellY >= 0) && game.isHidden(cellX, cellY))
                                {
                                    subPosition[1] -= speed;
                                }
                            }
                            else
                            {
                                // Mid-tile on y, the actor keeps moving. When the remainder equals
                                // speed, for example 20 with speed 20, this step lands on the
                                // boundary, and collectItem gets the cell derived from the new
                                // subPosition.
                                subPosition[1] -= speed;
                                if (off == speed)
                                {
                                    game.collectItem(this, subPosition[0] / game.subTileWidth, subPosition[1] / game.subTileHeight);
                                }
                            }

                        }
                        else
                        {
                            // Not aligned on x, so the actor slides sideways toward a column with
                            // an open tile above, trying the left column first. collectItem fires
                            // on the step that reaches that column's boundary.
                            int cellX = position[0] / game.tileWidth;
                            int cellY = (position[1] / game.tileHeight) - 1;
                            if (cellY >= 0)
                            {
                                if (game.isHidden(cellX, cellY))
                                {
                                    subPosition[0] -= speed;
                                    if (off == speed)
                                    {
                                        game.collectItem(this, cellX, cellY + 1);
                                    }
                                }
                                else if (game.isHidden(cellX + 1, cellY))
                                {
                                    subPosition[0] += speed;
                                    if (off == (game.subTileWidth - speed))
                                    {
                                        game.collectItem(this, cellX + 1, cellY + 1);
                                    }
                                }
                            }
                        }
                        // Turning to face up starts the walk on frame 1. While it keeps facing up,
                        // frames alternate 1 and 2 every (250/speed)*10 ms with integer division:
                        // speed 20 gives 120 ms and speed 80 gives 30 ms.
                        if (direction != 1)
                        {
                            frame = 1;
                            animTime = System.currentTimeMillis();
                        }
                        else if ((System.currentTimeMillis() - animTime) > (250 / speed) * 10)
                        {
                            frame = (byte) ((frame % 2) + 1);
                            animTime = System.currentTimeMillis();
                        }
                        direction = 1;
                        break;
                    }
                    // Moving left mirrors moving up with the axes swapped, sliding vertically
                    // toward the open row with the upper row first.
                    case 2:
                    {
                        int off = subPosition[1] % game.subTileHeight;
                        if (off == 0)
                        {
                            off = subPosition[0] % game.subTileWidth;
                            if (off == 0)
                            {
                                int cellX = (position[0] / game.tileWidth) - 1;
                                int cellY = position[1] / game.tileHeight;
                                if ((cellX >= 0) && game.isHidden(cellX, cellY))
                                {
                                    subPosition[0] -= speed;
                                }
                            }
                            else
                            {
                                subPosition[0] -= speed;
                                if (off == speed)
                                {
                                    game.collectItem(this, subPosition[0] / game.subTileWidth, subPosition[1] / game.subTileHeight);
                                }
                            }

                        }
                        else
                        {
                            int cellX = (position[0] / game.tileWidth) - 1;
                            int cellY = position[1] / game.tileHeight;
                            if (cellX >= 0)
                            {
                                if (game.isHidden(cellX, cellY))
                                {

                                    subPosition[1] -= speed;
                                    if (off == speed)
                                    {
                                        game.collectItem(this, cellX + 1, cellY);
                                    }
                                }
                                else if (game.isHidden(cellX, cellY + 1))
                                {
                                    subPosition[1] += speed;
                                    if (off == (game.subTileHeight - speed))
                                    {
                                        game.collectItem(this, cellX + 1, cellY + 1);
                                    }
                                }
                            }
                        }
                        // Facing left walks on frames 7 and 8. The timer check also runs right
                        // after a turn, but animTime has just been reset, so the frame changes
                        // only on later calls.
                        if (direction != 2)
                        {
                            frame = 7;
                            animTime = System.currentTimeMillis();
                        }

                        if ((System.currentTimeMillis() - animTime) > (250 / speed) * 10)
                        {
                            frame = (byte) (((frame - 6) % 2) + 7);
                            animTime = System.currentTimeMillis();
                        }
                        direction = 2;
                        break;
                    }

                    // Moving down is bounded by mapRows. Collection fires when the remainder is
                    // one step short of the tile size, which is the step that reaches the next
                    // boundary.
                    case 6:
                    {
                        int off = subPosition[0] % game.subTileWidth;
                        if (off == 0)
                        {
                            off = subPosition[1] % game.subTileHeight;
                            if (off == 0)
                            {
                                int cellX = position[0] / game.tileWidth;
                                int cellY = (position[1] / game.tileHeight) + 1;
                                if ((cellY < game.mapRows) && game.isHidden(cellX, cellY))
                                {
                                    subPosition[1] += speed;
                                }
                            }
                            else
                            {
                                subPosition[1] += speed;
                                if (off == (game.subTileHeight - speed))
                                {
                                    game.collectItem(this, subPosition[0] / game.subTileWidth, subPosition[1] / game.subTileHeight);
                                }
                            }

                        }
                        else
                        {
                            int cellX = position[0] / game.tileWidth;
                            int cellY = (position[1] / game.tileHeight) + 1;
                            if (cellY < game.mapRows)
                            {
                                if (game.isHidden(cellX, cellY))
                                {
                                    subPosition[0] -= speed;
                                    if (off == speed)
                                    {
                                        game.collectItem(this, cellX, cellY - 1);
                                    }
                                }
                                else if (game.isHidden(cellX + 1, cellY))
                                {
                                    subPosition[0] += speed;
                                    if (off == (game.subTileWidth - speed))
                                    {
                                        game.collectItem(this, cellX + 1, cellY - 1);
                                    }
                                }
                            }
                        }
                        if (direction != 6)
                        {
                            frame = 4;
                            animTime = System.currentTimeMillis();
                        }

                        if ((System.currentTimeMillis() - animTime) > (250 / speed) * 10)
                        {
                            frame = (byte) (((frame - 3) % 2) + 4);
                            animTime = System.currentTimeMillis();
                        }
                        direction = 6;
                        break;
                    }

                    // Moving right is bounded by mapCols and slides vertically toward the open
                    // row, trying the upper row first.
                    case 5:
                    {
                        int off = subPosition[1] % game.subTileHeight;
                        if (off == 0)
                        {
                            off = subPosition[0] % game.subTileWidth;
                            if (off == 0)
                            {
                                int cellX = (position[0] / game.tileWidth) + 1;
                                int cellY = position[1] / game.tileHeight;
                                if ((cellX < game.mapCols) && game.isHidden(cellX, cellY))
                                {
                                    subPosition[0] += speed;
                                }
                            }
                            else
                            {
                                subPosition[0] += speed;
                                if (off == (game.subTileWidth - speed))
                                {
                                    game.collectItem(this, subPosition[0] / game.subTileWidth, subPosition[1] / game.subTileHeight);
                                }
                            }

                        }
                        else
                        {
                            int cellX = (position[0] / game.tileWidth) + 1;
                            int cellY = position[1] / game.tileHeight;
                            if (cellX < game.mapCols)
                            {
                                if (game.isHidden(cellX, cellY))
                                {
                                    subPosition[1] -= speed;
                                    if (off == speed)
                                    {
                                        game.collectItem(this, cellX - 1, cellY);
                                    }
                                }
                                else if (game.isHidden(cellX, cellY + 1))
                                {
                                    subPosition[1] += speed;
                                    if (off == (game.subTileHeight - speed))
                                    {
                                        game.collectItem(this, cellX - 1, cellY + 1);
                                    }
                                }
                            }
                        }
                        if (direction != 5)
                        {
                            frame = 10;
                            animTime = System.currentTimeMillis();
                        }

                        if ((System.currentTimeMillis() - animTime) > (250 / speed) * 10)
                        {
                            frame = (byte) (((frame - 9) % 2) + 10);
                            animTime = System.currentTimeMillis();
                        }
                        direction = 5;
                    }
                }
                // For kind 0 the map scrolls by the pixel change before position is overwritten,
                // because the change is measured against the old position; other kinds only take
                // the new position.
                if (kind == 0)
                {
                    int checkX = subPosition[0] / 10;
                    int checkY = subPosition[1] / 10;
                    int moveX = checkX - position[0];
                    int moveY = checkY - position[1];
                    if (moveX < 0)
                    {
                        game.scrollLeft(-moveX);
                    }
                    else if (moveX > 0)
                    {
                        game.scrollRight(moveX);
                    }

                    if (moveY < 0)
                    {
                        game.scrollUp(-moveY);
                    }
                    else if (moveY > 0)
                    {
                        game.scrollDown(moveY);
                    }

                    position[0] = checkX;
                    position[1] = checkY;
                }
                else
                {
                    position[0] = subPosition[0] / 10;
                    position[1] = subPosition[1] / 10;
                }
                break;
            }
        }
    }

    public void draw(Graphics g)
    {
        if (visible)
        {
            // Drawn at map coordinates shifted by the map offset, so it tracks scrolling; while
            // blinking it is skipped on every other call.
            game.animFrames1[kind][frame].draw(g, position[0] + game.mapOffsetX, position[1] + game.mapOffsetY);
        }
    }

    /**
     * Hits count only in state 0, so the blink of state 1 and the dying states ignore further
     * hits. With one life or fewer the actor starts dying at frame 12; otherwise it loses one life
     * and starts blinking. Kind 0 also vibrates, 500 ms on death and 100 ms on a hit.
     */
    public void loseLife()
    {
        if (state == 0)
        {
            if (lives <= 1)
            {

                MusicPlayer.playTrack(6, 1);
                state = 2;
                frame = 12;
                if (kind == 0)
                {
                    MusicPlayer.vibrate(500);
                }
            }
            else
            {
                lives = (byte) (lives - 1);
                state = 1;
                if (kind == 0)
                {
                    game.vibrateRequested = true;
                    MusicPlayer.vibrate(100);
                }
            }
            // Restarts the timer that moveInDirection uses for both the blink and the death
            // frames.
            stateTime = MainCanvas.elapsedTime;
        }
    }

    /**
     * Adds this actor's bombs in game.shots, found by matching the owner, to the charges left, and
     * casts the sum to byte.
     */
    public byte getBombCount()
    {
        byte activeBombs = 0;
        int i = 0;
        while (i < game.shots.size())
        {
            if (((Bomb) game.shots.elementAt(i)).owner == this)
            {
                activeBombs = (byte) (activeBombs + 1);
            }
            i++;
        }

        return (byte) (activeBombs + charges);
    }
}
