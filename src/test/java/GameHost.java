import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Runs the game in MicroEmulator's headless host, as a phone would, and reaches into it by
 * reflection: the game's classes load through the host's MIDlet class loader, not the test's.
 */
public class GameHost {
    static final int KEY_DOWN = -2, KEY_RIGHT = -4, KEY_FIRE = -5;
    static final int SOFT_KEY = -6, KEY_2 = 50, KEY_4 = 52, KEY_5 = 53, KEY_6 = 54, KEY_8 = 56, KEY_STAR = 42;
    static final int INTRO = 0, TITLE = 1, MENU = 2, PLAYING = 4, PAUSED = 5, GAME_OVER = 6, READY = 7,
            EFFECTS = 9;

    static Object midlet;
    static Object canvas;

    /** Starts the MIDlet on empty record stores. */
    static Object start() throws Exception {
        if (MIDletBridge.getMicroEmulator() != null) {
            ((MemoryRecordStoreManager) MIDletBridge.getRecordStoreManager()).deleteStores();
        }
        return restart();
    }

    /** Starts the MIDlet anew, as the phone's next start would, keeping the record stores. */
    static Object restart() throws Exception {
        if (MIDletBridge.getMicroEmulator() == null) {
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[] { "--appclasspath", "target/classes", "GameMidlet", "--propertiesjad",
                    "target/classes/META-INF/MANIFEST.MF" });
        } else {
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }
        midlet = MIDletBridge.getCurrentMIDlet();
        canvas = get(midlet, "canvas");
        return canvas;
    }

    /** From a new start to the menu list, through the intro, the title and the splash. */
    static List menu() throws Exception {
        start();
        return toMenu();
    }

    /** From the splash, a key opens the menu list. */
    static List toMenu() throws Exception {
        waitFor("the splash", () -> state() == MENU);
        press(KEY_5);
        return showing(List.class);
    }

    /** Picks a menu entry as the list's select key does. */
    static void choose(String item) throws Exception {
        List list = (List) get(canvas, "menuList");
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(item)) {
                list.setSelectedIndex(i, true);
            }
        }
        command(List.SELECT_COMMAND, list);
    }

    /** Sends a command, by the canvas's field name or as itself, to its listener, the canvas. */
    static void command(Object command, Displayable screen) throws Exception {
        Command c = command instanceof String ? (Command) get(canvas, (String) command) : (Command) command;
        call(canvas, "commandAction", c, screen);
    }

    /** Starts a new game from the menu and plays its story through to play. */
    static Object play() throws Exception {
        menu();
        choose("Start game");
        return skipStory();
    }

    /** Takes the ghosts off the level, so that only the test's own moves touch the player. */
    static void calm() throws Exception {
        synchronized (canvas) {
            vector("enemies").removeAllElements();
        }
    }

    /** Takes a player's last shield, and hits him. */
    static void kill(Object player) throws Exception {
        synchronized (canvas) {
            set(player, "lives", (byte) 1);
            call(player, "die");
        }
    }

    /** Continues at the given level, from a save record with the starting stats. */
    static Object play(int level) throws Exception {
        return play(new byte[] { (byte) level, 3, 1, 1, 1, 1, 0x1F });
    }

    /** Continues from the given save record. */
    static Object play(byte[] record) throws Exception {
        start();
        save(record);
        restart();
        toMenu();
        choose("Continue game");
        return skipStory();
    }

    /** Presses 5 through the story until play begins; returns the player. */
    static Object skipStory() throws Exception {
        waitFor("the story", () -> state() == EFFECTS);
        return toPlay();
    }

    /** Presses 5 through the screens shown over the game until play goes on; returns the player. */
    static Object toPlay() throws Exception {
        waitFor("play", () -> {
            if (state() == EFFECTS && num(canvas, "inputDirection") == -1) {
                press(KEY_5);
            }
            return state() == PLAYING;
        });
        return get(canvas, "player");
    }

    /** Walks right onto the item at x, y and checks the message it brings, or that it brings none. */
    static void pickUp(int x, int y, String message) throws Exception {
        hold(KEY_RIGHT);
        try {
            waitFor("the item at " + x + "," + y, () -> at(get(canvas, "player"), x, y) || state() == EFFECTS);
        } finally {
            release(KEY_RIGHT);
        }
        if (message == null) {
            Thread.sleep(300);
            if (state() != PLAYING) {
                throw new AssertionError("a message for an item already found");
            }
            return;
        }
        waitFor("the message", () -> state() == EFFECTS);
        if (!at(get(canvas, "player"), x, y) || !message().contains(message)) {
            throw new AssertionError("expected \"" + message + "\" at " + x + "," + y + " but read " + message());
        }
        toPlay();
    }

    /** The text of the dialog shown over the game. */
    static String message() throws Exception {
        synchronized (canvas) {
            Object screen = ((Vector) get(type("GameScreen"), "screens")).elementAt(0);
            return screen.getClass().getName().equals("PagedDialog") ? String.join(" ", (String[]) get(screen, "lines"))
                    : (String) get(screen, "text");
        }
    }

    /** Replaces the save record, as saveGame does. */
    static void save(byte[] record) throws Exception {
        try {
            RecordStore.deleteRecordStore("save");
        } catch (Exception e) {
        }
        RecordStore store = RecordStore.openRecordStore("save", true);
        store.addRecord(record, 0, record.length);
        store.closeRecordStore();
    }

    static byte[] record(String name) throws Exception {
        RecordStore store = RecordStore.openRecordStore(name, false);
        byte[] data = store.getRecord(1);
        store.closeRecordStore();
        return data;
    }

    static int state() throws Exception {
        synchronized (canvas) {
            return num(canvas, "gameState");
        }
    }

    /** Waits for the display to show a screen of the given type, and returns it. */
    static <T> T showing(Class<T> type) throws Exception {
        waitFor("a " + type.getSimpleName(), () -> type.isInstance(current()));
        return type.cast(current());
    }

    static Displayable current() {
        return MIDletBridge.getMIDletAccess((MIDlet) midlet).getDisplayAccess().getCurrent();
    }

    /** A press long enough for the 50 ms game tick to see it. */
    static void press(int key) throws Exception {
        hold(key);
        Thread.sleep(120);
        release(key);
    }

    static void hold(int key) throws Exception {
        MIDletBridge.getMIDletAccess((MIDlet) midlet).getDisplayAccess().keyPressed(key);
        Thread.sleep(20);
    }

    static void release(int key) throws Exception {
        MIDletBridge.getMIDletAccess((MIDlet) midlet).getDisplayAccess().keyReleased(key);
        Thread.sleep(20);
    }

    /** Holds a key until the player stands at the pixel position, then waits a while to see him stay. */
    static void walk(int key, int x, int y) throws Exception {
        Object player = get(canvas, "player");
        hold(key);
        try {
            waitFor("the player at " + x + "," + y, () -> at(player, x, y));
            Thread.sleep(300);
            if (!at(player, x, y)) {
                throw new AssertionError("the player went on past " + x + "," + y);
            }
        } finally {
            release(key);
        }
    }

    static boolean at(Object player, int x, int y) throws Exception {
        int[] position = (int[]) get(player, "position");
        return position[0] == x && position[1] == y;
    }

    /** Sets one map cell: its tile code, whether it is free, and the item hidden under it. */
    static void cell(int x, int y, int tile, boolean free, int item) throws Exception {
        synchronized (canvas) {
            ((byte[][]) get(canvas, "tileMap"))[x][y] = (byte) tile;
            ((boolean[][]) get(canvas, "freeCells"))[x][y] = free;
            ((byte[][]) get(canvas, "itemMap"))[x][y] = (byte) item;
        }
    }

    static void floor(int x, int y) throws Exception {
        cell(x, y, 16, true, 18);
    }

    static void solid(int x, int y) throws Exception {
        cell(x, y, 1, false, 18);
    }

    static Vector vector(String name) throws Exception {
        return (Vector) get(canvas, name);
    }

    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    /** A class of the game, as the host's MIDlet class loader has it. */
    static Class<?> type(String name) throws Exception {
        return canvas.getClass().getClassLoader().loadClass(name);
    }

    static Object create(String className, Object... args) throws Exception {
        for (Constructor<?> c : type(className).getConstructors()) {
            if (c.getParameterCount() == args.length) {
                synchronized (canvas) {
                    return c.newInstance(args);
                }
            }
        }
        throw new NoSuchMethodException(className);
    }

    /** A field of an object, or a static field when the object is a class. */
    static Object get(Object o, String name) throws Exception {
        return field(o, name).get(o);
    }

    static int num(Object o, String name) throws Exception {
        Object value = get(o, name);
        return value instanceof Boolean ? ((Boolean) value ? 1 : 0) : ((Number) value).intValue();
    }

    static void set(Object o, String name, Object value) throws Exception {
        synchronized (canvas) {
            field(o, name).set(o, value);
        }
    }

    static Object call(Object o, String name, Object... args) throws Exception {
        for (Class<?> c = o instanceof Class ? (Class<?>) o : o.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    return m.invoke(o instanceof Class ? null : o, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static Field field(Object o, String name) throws Exception {
        for (Class<?> c = o instanceof Class ? (Class<?>) o : o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException(name);
    }
}
