/*
 * Exercises the menu and its screens through commands held by the canvas. Settings are kept in a
 * one-byte record store, and the music follows them at once. The star and soft keys pause play,
 * and the text screens and Exit are checked too. The private music helper reads the state of the
 * first entry in the static sounds array.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest extends GameHost {
    static final int STOPPED = 1;

    @Test
    public void settingsBackStoresAChangeTheMusicFollowsAtOnceAndTheNextStartReadsThem() throws Exception {
        List list = menu();
        assertNotEquals(STOPPED, music());
        // The store is opened first to hold its object. Back with nothing changed must return that
        // same store, still holding 7, one bit per setting with all three on.
        RecordStore stored = RecordStore.openRecordStore("settings", false);
        stored.closeRecordStore();
        choose("Settings");
        Form form = showing(Form.class);
        command("settingsBackCommand", form); // nothing changed
        waitFor("the menu list", () -> current() == list);
        assertSame(stored, RecordStore.openRecordStore("settings", false));
        stored.closeRecordStore();
        assertArrayEquals(new byte[] { 7 }, record("settings"));

        choose("Settings");
        showing(Form.class);
        ChoiceGroup group = (ChoiceGroup) get(canvas, "settingsGroup");
        // Unchecking items 0 and 2 leaves only bit 0x02. The music stops at once, before any
        // restart.
        group.setSelectedIndex(0, false); // Music
        group.setSelectedIndex(2, false); // Vibrate
        command("settingsBackCommand", form);
        waitFor("the menu list", () -> current() == list);
        assertArrayEquals(new byte[] { 0x02 }, record("settings"));
        assertEquals(STOPPED, music());

        // A restart reads the stored byte back: music still stopped, only item 1 checked, and
        // vibrateOn off.
        restart();
        waitFor("the splash", () -> state() == MENU);
        assertEquals(STOPPED, music());
        group = (ChoiceGroup) get(canvas, "settingsGroup");
        assertFalse(group.isSelected(0));
        assertTrue(group.isSelected(1));
        assertFalse(group.isSelected(2));
        assertEquals(0, num(canvas, "vibrateOn"));

        // Checking Music again and pressing Back starts the music with no restart.
        group.setSelectedIndex(0, true);
        command("settingsBackCommand", (Form) get(canvas, "settingsForm"));
        assertNotEquals(STOPPED, music());
    }

    @Test
    public void starPausesAndResumesAndASoftKeyOpensTheMenuWhoseBackReturnsToPlay() throws Exception {
        play();
        calm();
        press(KEY_STAR);
        assertEquals(PAUSED, state());
        // While paused, the static tick counter stays the same across 300 ms.
        long tick = (Long) get(type("DetonateCanvas"), "tick");
        Thread.sleep(300);
        assertEquals(tick, get(type("DetonateCanvas"), "tick"));
        press(KEY_STAR);
        assertEquals(PLAYING, state());

        // The soft key opens the menu list and pauses play; its back command resumes play before
        // the canvas is shown again.
        press(SOFT_KEY);
        showing(List.class);
        assertEquals(PAUSED, state());
        command("gameBackCommand", current());
        assertEquals(PLAYING, state());
        waitFor("the game", () -> current() == canvas);
    }

    @Test
    public void instructionsAndAboutShowTheirTextsAndBackReturnsToTheMenu() throws Exception {
        List list = menu();
        choose("Instructions");
        Form form = showing(Form.class);
        // The text of each of these forms sits in its first item.
        assertTrue(((StringItem) form.get(0)).getText().contains("Press 5 to place bombs"));
        command("backCommand", form);
        waitFor("the menu list", () -> current() == list);

        choose("About");
        form = showing(Form.class);
        assertTrue(((StringItem) form.get(0)).getText().startsWith("Detonate!\n1.0.0\n"));
        command("backCommand", form);
        waitFor("the menu list", () -> current() == list);
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        menu();
        // Exit destroys the MIDlet and clears its static instance, and the host moves off it.
        Object game = midlet;
        choose("Exit");
        waitFor("the end", () -> MIDletBridge.getCurrentMIDlet() != game);
        assertTrue((Boolean) get(game, "destroyed"));
        assertNull(get(type("GameMidlet"), "instance"));
    }

    private int music() throws Exception {
        return (Integer) call(((Object[]) get(type("DetonateCanvas"), "sounds"))[0], "getState");
    }
}
