/*
 * Checks that Continue game takes the level and stats from the seven-byte save record. Winning a
 * level writes them back in the same layout, and after a game over Continue game returns to the
 * level last saved.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class ContinueTest extends GameHost {
    @Test
    public void continueStartsTheSavedLevelWithItsStatsAndAfterGameOverTheSameLevelAgain() throws Exception {
        // level 3, 2 lives, 2 shields, 3 bombs, range 1, speed 1; extra-bomb and speed pickups not yet seen
        Object player = play(new byte[] { 3, 2, 2, 3, 1, 1, 0x02 | 0x08 });
        calm();
        assertEquals(3, num(canvas, "levelNumber"));
        assertEquals(2, num(canvas, "livesLeft"));
        assertEquals(2, num(player, "lives"));
        assertEquals(3, num(player, "extraBombs"));
        assertEquals(1, num(player, "bombRange"));
        // A speed of 1 in the record reads back as a stepSize of 20.
        assertEquals(20, num(player, "stepSize"));
        // Each set bit in the last byte keeps one first-pickup flag at 1. Here 0x02 keeps the bomb
        // flag and 0x08 the speed flag.
        String[] flags = { "firstShieldPickup", "firstBombPickup", "firstRangePickup", "firstSpeedPickup", "firstKeyPickup" };
        int[] expected = { 0, 1, 0, 1, 0 };
        for (int i = 0; i < flags.length; i++) {
            assertEquals(flags[i], expected[i], num(canvas, flags[i]));
        }

        // the next save holds the same stats and flags
        floor(11, 15);
        synchronized (canvas) {
            call(player, "setPosition", 176, 240); // left of the exit at (12, 15)
            set(player, "hasKey", true);
        }
        // Setting hasKey directly is enough for the exit to open, with no pickup.
        waitFor("the exit to open", () -> (Boolean) get(canvas, "exitOpen"));
        hold(KEY_RIGHT);
        waitFor("the next level", () -> num(canvas, "levelNumber") == 4);
        release(KEY_RIGHT);
        // Only the level byte changes, from 3 to 4; lives, shields, bombs, range, speed and flags
        // are saved as they were read.
        assertArrayEquals(new byte[] { 4, 2, 2, 3, 1, 1, 0x02 | 0x08 }, record("save"));

        toPlay();
        set(canvas, "livesLeft", (byte) 1);
        // With livesLeft at 1, kill uses up the last life and the game ends.
        kill(player);
        waitFor("game over", () -> state() == GAME_OVER);
        press(SOFT_KEY);
        showing(List.class);
        choose("Continue game");
        // Continue reloads the saved level 4 with two lives, passing through READY before play.
        assertEquals(READY, state());
        assertEquals(4, num(canvas, "levelNumber"));
        assertEquals(2, num(canvas, "livesLeft"));
        waitFor("play", () -> state() == PLAYING);
    }
}
