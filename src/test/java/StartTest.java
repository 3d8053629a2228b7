/*
 * Follows a fresh start from the intro through the title to the splash on the canvas, then checks
 * the six menu entries in order. Pausing and resuming the MIDlet must keep the one canvas and
 * timer.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class StartTest extends GameHost {
    @Test
    public void theIntroGivesWayToTheTitleAndTheSplashAndAKeyOpensTheMenu() throws Exception {
        start();
        // The state is read right after start returns, before the intro can end.
        assertEquals(INTRO, state());
        waitFor("the title", () -> state() == TITLE);
        waitFor("the splash", () -> state() == MENU);
        assertEquals(canvas, current());

        press(KEY_5);
        List list = showing(List.class);
        String[] items = new String[list.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = list.getString(i);
        }
        assertArrayEquals(new String[] { "Start game", "Continue game", "Settings", "Instructions", "About", "Exit" },
                items);

        // a resume calls startApp again: the game goes on with its one canvas and timer
        Object timer = get(midlet, "timer");
        MIDletAccess access = MIDletBridge.getMIDletAccess((MIDlet) midlet);
        access.pauseApp();
        access.startApp();
        assertSame(canvas, get(midlet, "canvas"));
        assertSame(timer, get(midlet, "timer"));
    }
}
