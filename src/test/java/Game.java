import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Test helper: starts the real Quest MIDlet once in the window-less emulator and drives it as a
 * player would (keys, commands). The game's classes live in the emulator's class loader, so their
 * fields are read and set by reflection.
 */
public class Game {
    /**
     * Keypad digits sent as key codes: 4 and 6 walk left and right, 2 and 8 climb, and 5 lays a
     * bomb.
     */
    static final int KEY_LEFT = '4', KEY_RIGHT = '6', KEY_UP = '2', KEY_DOWN = '8', KEY_BOMB = '5';

    /**
     * Null until the first start, so start() runs once per JVM; awaitMenu replaces it after each
     * restart because the new MIDlet brings new classes.
     */
    private static ClassLoader loader;
    /** Whether the splash (the game screen in state 0) was current before the menu. */
    static boolean splashShown;

    /** Starts Quest and waits for the menu that follows the splash. */
    static synchronized void start() throws Exception {
        if (loader != null) return;
        // Record stores are kept in memory, so restart() finds them again within this JVM.
        Headless.main(new String[] {"--rms", "memory", "Quest"});
        awaitMenu();
    }

    /** Exit, then start Quest again as the emulator does: new classes, the same record stores. */
    static void restart() throws Exception {
        Object old = MIDletBridge.getCurrentMIDlet();
        command("Exit");
        // Compares with the old instance rather than null, so the wait also ends if the next
        // MIDlet is already current.
        waitFor("the exit", () -> MIDletBridge.getCurrentMIDlet() != old);
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        awaitMenu();
    }

    private static void awaitMenu() throws Exception {
        // Matched by name, because each start loads Quest through a new class loader.
        waitFor("the MIDlet", () -> MIDletBridge.getCurrentMIDlet() != null
                && MIDletBridge.getCurrentMIDlet().getClass().getName().equals("Quest"));
        loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        waitFor("the splash", () -> isCurrent("GameScreen") || isCurrent("MenuCanvas"));
        // Only true if the game screen in state 0 was caught before the menu replaced it.
        splashShown = isCurrent("GameScreen") && getInt(current(), "screenState") == 0;
        menuShown();
    }

    interface Condition { boolean holds() throws Exception; }

    static void waitFor(String what, Condition c) throws Exception {
        waitFor(what, c, 10);
    }

    /**
     * The limit is always 20 seconds; pollMillis only sets how often the condition is tried.
     */
    static void waitFor(String what, Condition c, long pollMillis) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(pollMillis);
        }
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        return display().getCurrent();
    }

    static boolean isCurrent(String className) {
        Displayable d = current();
        return d != null && d.getClass().getName().equals(className);
    }

    static Class<?> cls(String name) throws Exception {
        return Class.forName(name, true, loader);
    }

    private static Field field(Class<?> c, String name) throws Exception {
        // getDeclaredField sees only one class's own fields, so inherited fields are looked for up
        // the chain.
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** A static field, as "Class.field". */
    static Object get(String path) throws Exception {
        // Split at the first dot, so this works only for classes in the default package.
        int dot = path.indexOf('.');
        return field(cls(path.substring(0, dot)), path.substring(dot + 1)).get(null);
    }

    static void set(String path, Object value) throws Exception {
        int dot = path.indexOf('.');
        field(cls(path.substring(0, dot)), path.substring(dot + 1)).set(null, value);
    }

    static Object get(Object o, String name) throws Exception {
        return field(o.getClass(), name).get(o);
    }

    static int getInt(String path) throws Exception {
        return ((Number) get(path)).intValue();
    }

    static int getInt(Object o, String name) throws Exception {
        return ((Number) get(o, name)).intValue();
    }

    static Object screen() throws Exception {
        return get(get(MIDletBridge.getCurrentMIDlet(), "menu"), "game");
    }

    static Object hero() throws Exception {
        return get("GameScreen.gameState");
    }

    static Vector<?> list(String path) throws Exception {
        return (Vector<?>) get(path);
    }

    /** The commands a screen offers. */
    private static Vector<?> commands(Displayable d) throws Exception {
        // The emulator's Displayable keeps its commands behind a non-public method.
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        return (Vector<?>) m.invoke(d);
    }

    /** The labels of the commands the current screen offers. */
    static Vector<String> labels() throws Exception {
        Vector<String> out = new Vector<String>();
        for (Object c : commands(current())) out.add(((Command) c).getLabel());
        return out;
    }

    /** Chooses the current screen's command with this label, as the soft-key menu does. */
    static void command(String label) throws Exception {
        Displayable d = current();
        for (Object c : commands(d)) {
            if (((Command) c).getLabel().equals(label)) {
                display().commandAction((Command) c, d);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + d + ": " + labels());
    }

    static void press(int key) {
        display().keyPressed(key);
    }

    static void release(int key) {
        display().keyReleased(key);
    }

    /** Holds a key until the hero's x (or y) reaches the target, then lets go. */
    static void walkTo(int key, String axis, int target) throws Exception {
        Object hero = hero();
        press(key);
        try {
            waitFor(axis + " " + target, () -> {
                int v = getInt(hero, axis);
                // Right and down raise the coordinate. The check uses a bound rather than equality
                // because one frame may step past the target.
                return key == KEY_RIGHT || key == KEY_DOWN ? v >= target : v <= target;
            }, 1);
        } finally {
            release(key);
        }
    }

    /** Holds a key for some frames; for walks that something is expected to stop. */
    static void hold(int key, long millis) throws Exception {
        press(key);
        Thread.sleep(millis);
        release(key);
        // Gives the release a few frames to land before the caller reads positions.
        Thread.sleep(60);
    }

    /** The running world: level, lives, score, bomb stock and where the hero stands. */
    static void assertWorld(int level, int lives, int score, int bombs, int heroX) throws Exception {
        org.junit.Assert.assertArrayEquals("level, lives, score, stock, hero x",
                new int[] {level, lives, score, bombs, heroX},
                new int[] {getInt("GameScreen.currentLevel"), getInt("GameState.lives"), getInt("GameState.score"),
                        getInt("GameState.bombs"), getInt(hero(), "x")});
    }

    /** A soft key in play: the menu comes up. */
    static void toMenu() throws Exception {
        // -6 is a soft key. Pressing it on the menu itself would not act as intended, so only the
        // game screen gets it.
        if (isCurrent("GameScreen")) press(-6);
        menuShown();
    }

    /** Waits for the menu; leaving the game screen shows it twice (hideNotify), so let both land. */
    static void menuShown() throws Exception {
        waitFor("the menu", () -> isCurrent("MenuCanvas"));
        Thread.sleep(300);
    }

    /** Stores progress in record 3 of "gamedata", the layout that Save game writes. */
    static void storeProgress(int level, int lives, int score, int bombs) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(level);
        out.writeInt(lives);
        out.writeInt(score);
        out.writeInt(bombs);
        RecordStore rs = RecordStore.openRecordStore("gamedata", true);
        // Overwrites record 3, which must already exist. It holds four big-endian ints, 16 bytes;
        // level 2, for example, starts 00 00 00 02.
        rs.setRecord(3, bytes.toByteArray(), 0, 16);
        rs.closeRecordStore();
    }

    /** Starts a level afresh through the menu's Load game, with 3 lives, score 0 and no bombs. */
    static void playLevel(int level) throws Exception {
        toMenu();
        storeProgress(level, 3, 0, 0);
        command("Load game");
        waitFor("level " + level, () -> isCurrent("GameScreen") && getInt("GameScreen.currentLevel") == level);
        // Lets the level's first frames run before the test drives it.
        Thread.sleep(100);
    }

    /** Waits for an alert and returns it. */
    static Alert alert() throws Exception {
        waitFor("an alert", () -> current() instanceof Alert);
        return (Alert) current();
    }

    /** Whether the game loop is paused. */
    static boolean loopPaused() throws Exception {
        return (Boolean) get(get(screen(), "gameLoop"), "paused");
    }

    /** Dismisses the current alert, as its Done does. */
    static void dismissAlert() {
        // The same command an alert's Done sends, handed to the display as its listener would
        // receive it.
        display().commandAction(Alert.DISMISS_COMMAND, current());
    }

    /** Play from the menu: the game screen becomes current and runs. */
    static void play() throws Exception {
        command("Play");
        waitFor("the game screen", () -> isCurrent("GameScreen"));
    }
}
