/*
 * Covers how a level ends. The exit opens once the player holds the key or once every opponent is
 * dead, and walking in saves and starts the next level. The boss's death on level eleven plays the
 * ending and leads back to the menu.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LevelTest extends GameHost {
    @Test
    public void withTheKeyTheExitOpensAndWalkingInWinsSavesAndStartsTheNextLevelWithTheStats() throws Exception {
        Object player = play();
        calm();
        synchronized (canvas) {
            call(player, "setPosition", 112, 144); // (7, 9); the exit is at (10, 9)
        }
        // Codes 25 and 23 put an extra bomb and the key on the player's path right, at pixels 128
        // and 144.
        cell(8, 9, 25, true, 18);
        cell(9, 9, 23, true, 18);
        pickUp(128, 144, "An extra bomb!");
        assertFalse((Boolean) get(canvas, "exitOpen"));
        pickUp(144, 144, "This must be the key");
        waitFor("the exit to open", () -> (Boolean) get(canvas, "exitOpen"));

        // a ghost chasing past the open exit turns back instead of walking into the wall
        solid(9, 8);
        // The ghost stands on (9, 9), next to the open exit, with (9, 8) made solid. After one
        // move from dir 5, its dir must read 2.
        Object ghost = create("Ghost", 144, 144, (byte) 1, (byte) 5);
        synchronized (canvas) {
            set(ghost, "dir", 5);
            call(ghost, "move", 144, 144);
        }
        assertEquals(2, num(ghost, "dir"));

        hold(KEY_RIGHT);
        waitFor("the next level", () -> num(canvas, "levelNumber") == 1);
        release(KEY_RIGHT);
        // level, lives, shields, bombs, range, speed, and the first-pickup flags still pending
        assertArrayEquals(new byte[] { 1, 3, 1, 2, 1, 1, 0x01 | 0x04 | 0x08 }, record("save"));
        // The stats carry over to the new level: two bombs from the pickup, one shield and no key,
        // with the player back at (1, 1).
        skipStory();
        assertEquals(2, num(player, "extraBombs"));
        assertEquals(1, num(player, "lives"));
        assertFalse((Boolean) get(player, "hasKey"));
        assertTrue(at(player, 16, 16));
    }

    @Test
    public void onAnOpponentLevelTheExitOpensOnceEveryOpponentIsDead() throws Exception {
        play(2);
        Object opponent = vector("players").elementAt(0);
        kill(opponent);
        // Right after the hit the exit is still shut. It opens only later, and by then the
        // opponent's state is 3.
        assertFalse((Boolean) get(canvas, "exitOpen"));
        waitFor("the exit to open", () -> (Boolean) get(canvas, "exitOpen"));
        assertEquals(3, num(opponent, "state"));
        waitFor("the message", () -> state() == EFFECTS);
        assertTrue(message().contains("Now for the door!"));
    }

    @Test
    public void theBossDeathOnLevelElevenPlaysTheEndingAndTheMenuReturns() throws Exception {
        play(11);
        // On level eleven the first entry in players is the boss. One press after the ending text
        // shows the last page, and one more brings back the splash and the menu.
        Object boss = vector("players").elementAt(0);
        kill(boss);
        waitFor("the ending", () -> state() == EFFECTS);
        assertTrue(message().contains("your mission is complete"));
        press(KEY_5);
        waitFor("the last page", () -> message().contains("THE END"));
        press(KEY_5);
        toMenu();
    }
}
