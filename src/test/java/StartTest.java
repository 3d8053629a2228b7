import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class StartTest extends GameHost {
    @Test
    public void theIntroGivesWayToTheTitleAndTheSplashAndAKeyOpensTheMenu() throws Exception {
        start();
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
    }
}
