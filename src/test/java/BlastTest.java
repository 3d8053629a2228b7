/*
 * Runs blasts in live play through the GameHost helpers. Each test starts play, clears the ghosts
 * with calm and lays floor cells with cell and floor. It then builds bombs or ghosts by reflection
 * and polls their fields until the expected state shows.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class BlastTest extends GameHost {
    @Test
    public void aBlastBreaksABlockUncoversTheItemUnderItAndSetsOffABombInItsReach() throws Exception {
        Object player = play();
        calm();
        floor(5, 1);
        floor(5, 2);
        floor(5, 3);
        cell(5, 4, 0, false, 25); // a block over an extra bomb
        set(player, "extraBombs", (byte) 2);
        Vector bombs = vector("bombs");
        // The second bomb is laid a second after the first, on the cell next to it. So when the
        // first blast comes, state 1 on the second points to the first blast setting it off.
        Object first = create("Bomb", player, 5, 2, 1);
        Thread.sleep(1000);
        Object second = create("Bomb", player, 5, 3, 1);

        waitFor("the first blast", () -> num(first, "state") == 1);
        synchronized (canvas) {
            assertEquals(1, num(second, "state")); // long before its own fuse ends
        }
        // After both blasts, the block at (5, 4) holds item code 25 and is free to walk on.
        // extraBombs is back at 2, one returned per bomb, and state 0 shows the player unhurt.
        waitFor("the blasts to end", () -> bombs.isEmpty());
        assertEquals(25, ((byte[][]) get(canvas, "tileMap"))[5][4]);
        assertTrue(((boolean[][]) get(canvas, "freeCells"))[5][4]);
        assertEquals(2, num(player, "extraBombs"));
        assertEquals(0, num(player, "state"));
    }

    @Test
    public void aGhostCaughtInABlastDiesAndLeavesTheLevel() throws Exception {
        Object player = play();
        calm();
        floor(5, 1);
        floor(5, 2);
        // Pixel (80, 16) is cell (5, 1), 16 pixels to a cell. That cell is floor and lies next to
        // the bomb at (5, 2), inside its range of one.
        Object ghost = create("Ghost", 80, 16, (byte) 0, (byte) 0);
        Vector enemies = vector("enemies");
        synchronized (canvas) {
            enemies.addElement(ghost);
        }
        create("Bomb", player, 5, 2, 1);
        waitFor("the ghost to die", () -> num(ghost, "mode") == 1);
        waitFor("the ghost to leave", () -> enemies.isEmpty());
    }

    @Test
    public void aGhostTouchingThePlayerHurtsHim() throws Exception {
        Object player = play();
        calm();
        floor(3, 1);
        Object ghost = create("Ghost", 48, 16, (byte) 0, (byte) 0);
        synchronized (canvas) {
            vector("enemies").addElement(ghost);
        }
        // Holding right walks the player from the start toward the ghost on the floor cell (3, 1).
        hold(KEY_RIGHT);
        waitFor("the hurt", () -> num(player, "state") == 2); // he has no shield, so he dies
        release(KEY_RIGHT);
    }
}
