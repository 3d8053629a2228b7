/*
 * Tests the player's rules in live play. Walking stops at walls and pillars, one bomb is held at a
 * time and returns after its blast, and each item raises its stat but speaks only on its first
 * pickup. A shield takes one hit, and the last hit costs a life or the game. Positions are pixels,
 * 16 to a cell.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class PlayerTest extends GameHost {
    @Test
    public void thePlayerWalksOnFreeCellsAndIsStoppedByWallsAndPillars() throws Exception {
        play();
        calm();
        // Each walk checks that the player stays put for 300 ms. Making (3, 1) solid stops the
        // first walk at (2, 1), pixel 32.
        solid(3, 1);
        walk(KEY_6, 32, 16);
        walk(KEY_8, 32, 16); // (2, 2) is a pillar
        walk(KEY_4, 16, 16); // (0, 1) is the left wall
        walk(KEY_2, 16, 16); // (1, 0) is the top wall
    }

    @Test
    public void aBombIsLaidOnlyWithABombInHandAndTheHandRefillsAfterItsBlast() throws Exception {
        Object player = play();
        calm();
        // With (1, 3) made floor and (1, 4) solid, the player can step down to pixel 48, out of
        // the blast's one-cell reach.
        floor(1, 3);
        solid(1, 4);
        Vector bombs = vector("bombs");
        // A new player holds one bomb. After it is laid extraBombs is 0, and a second press lays
        // nothing.
        press(KEY_FIRE);
        assertEquals(1, bombs.size());
        assertEquals(0, num(player, "extraBombs"));
        press(KEY_FIRE);
        assertEquals(1, bombs.size());

        walk(KEY_DOWN, 16, 48); // out of the blast's reach of one cell
        Object bomb = bombs.elementAt(0);
        waitFor("the blast", () -> num(bomb, "state") == 1);
        waitFor("the blast to end", () -> bombs.isEmpty());
        assertEquals(1, num(player, "extraBombs"));
        assertEquals(0, num(player, "state"));
        press(KEY_FIRE);
        assertEquals(1, bombs.size());
    }

    @Test
    public void eachItemChangesItsOwnStatAndSpeaksOnlyTheFirstTime() throws Exception {
        Object player = play();
        calm();
        // Codes 24, 25, 26, 27 and 23 line up range, extra bomb, speed, shield and key from (2, 1)
        // to (6, 1). A second 24 sits at (7, 1), and the wall at (8, 1) ends the last walk.
        int[] items = { 24, 25, 26, 27, 23, 24 };
        for (int i = 0; i < items.length; i++) {
            cell(2 + i, 1, items[i], true, 18);
        }
        solid(8, 1);

        pickUp(32, 16, "the range of my bombs");
        assertEquals(2, num(player, "bombRange"));
        pickUp(48, 16, "An extra bomb!");
        assertEquals(2, num(player, "extraBombs"));
        pickUp(64, 16, "speed things up");
        // One speed item doubles stepSize, from 20 to 40.
        assertEquals(40, num(player, "stepSize"));
        pickUp(80, 16, "A shield!");
        assertEquals(2, num(player, "lives"));
        assertFalse((Boolean) get(player, "hasKey"));
        pickUp(96, 16, "This must be the key");
        assertTrue((Boolean) get(player, "hasKey"));
        // The second range item raises bombRange to 3 with no message, and extraBombs stays at 2.
        pickUp(112, 16, null);
        assertEquals(3, num(player, "bombRange"));
        assertEquals(2, num(player, "extraBombs"));
    }

    @Test
    public void aShieldTakesOneHit() throws Exception {
        Object player = play();
        calm();
        cell(2, 1, 27, true, 18);
        solid(3, 1);
        pickUp(32, 16, "A shield!");
        // The shield takes the blast: lives drop from 2 to 1, state 1 holds after the blast, and
        // livesLeft stays at 3.
        press(KEY_FIRE); // the bomb lies under the player
        waitFor("the hit", () -> num(player, "state") == 1);
        waitFor("the blast to end", () -> vector("bombs").isEmpty());
        assertEquals(1, num(player, "lives"));
        assertEquals(1, num(player, "state"));
        assertEquals(3, num(canvas, "livesLeft"));
    }

    @Test
    public void theLastHitPlaysTheDyingFramesAndCostsALifeAndTheLastLifeEndsTheGame() throws Exception {
        Object player = play();
        calm();
        press(KEY_FIRE);
        // Without a shield the hit gives state 2, with frame at 12 as the dying frames start. Then
        // livesLeft drops from 3 to 2 and play resumes at (1, 1).
        waitFor("the dying frames", () -> num(player, "state") == 2);
        assertEquals(12, num(player, "frame"));
        waitFor("a life lost", () -> num(canvas, "livesLeft") == 2);
        assertEquals(EFFECTS, state()); // the camera pans back to the start
        waitFor("play", () -> state() == PLAYING);
        assertTrue(at(player, 16, 16));

        // Once the blinking ends (state 0), one more blast with livesLeft at 1 ends the game.
        waitFor("the blinking to end", () -> num(player, "state") == 0);
        set(canvas, "livesLeft", (byte) 1);
        press(KEY_FIRE);
        waitFor("game over", () -> state() == GAME_OVER);
    }

    @Test
    public void anOpponentOnLevelTwoMovesAndLaysBombsByItself() throws Exception {
        play(2);
        Object opponent = vector("players").elementAt(0);
        // The start position is cloned so later moves of the opponent cannot change the saved
        // copy. The bombs vector is walked under the canvas lock.
        int[] start = ((int[]) get(opponent, "position")).clone();
        waitFor("a bomb of the opponent's", () -> {
            synchronized (canvas) {
                for (Object bomb : vector("bombs")) {
                    if (get(bomb, "owner") == opponent) {
                        return true;
                    }
                }
                return false;
            }
        });
        assertFalse(at(opponent, start[0], start[1]));
    }
}
