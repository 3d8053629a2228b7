/*
 * Plays the level-zero story that Start game queues in GameScreen's static screens vector and
 * checks the order of the screen types. Each screen other than MoveTween must stay until 5 is
 * pressed. A last check covers how PagedDialog splits text at a newline.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

public class StoryTest extends GameHost {
    @Test
    public void theLevelZeroStoryPlaysItsScreensInOrderAsFiveIsPressedThenReadyAndPlay() throws Exception {
        menu();
        choose("Start game");
        waitFor("the story", () -> state() == EFFECTS);
        Vector screens = (Vector) get(type("GameScreen"), "screens");
        Object[] story;
        // The queue is copied under the canvas lock because the game removes screens from it while
        // this test walks the copy.
        synchronized (canvas) {
            story = screens.toArray();
        }
        ArrayList<String> names = new ArrayList<>();
        for (Object screen : story) {
            names.add(screen.getClass().getName());
        }
        assertEquals(Arrays.asList("TypewriterBox", "TypewriterBox", "PagedDialog", "MoveTween", "PagedDialog",
                "MoveTween", "PagedDialog"), names);

        // MoveTween screens are only waited out. Every other screen must still lead the queue
        // after 300 ms and is pressed past only while inputDirection is -1.
        for (Object screen : story) {
            if (!screen.getClass().getName().equals("MoveTween")) {
                waitFor("the next screen", () -> head(screens) == screen);
                Thread.sleep(300);
                assertSame(screen, head(screens)); // it waits for the 5 key
                waitFor("the screen to close", () -> {
                    if (num(canvas, "inputDirection") == -1) {
                        press(KEY_5);
                    }
                    return head(screens) != screen;
                });
            }
            waitFor("the screen to close", () -> !screens.contains(screen));
        }
        assertEquals(READY, state());
        waitFor("play", () -> state() == PLAYING);

        // a newline breaks a dialog's line even when no space follows it
        Object dialog = create("PagedDialog", 0, "The door!\nLocked.");
        // The new dialog is taken off the screens vector so it does not show over play; only its
        // lines are checked.
        synchronized (canvas) {
            screens.removeElement(dialog);
        }
        assertArrayEquals(new String[] { "The door!", "Locked." }, (String[]) get(dialog, "lines"));
    }

    /**
     * The first screen in the queue, read under the canvas lock, or null when the queue is empty.
     */
    private Object head(Vector screens) {
        synchronized (canvas) {
            return screens.isEmpty() ? null : screens.elementAt(0);
        }
    }
}
