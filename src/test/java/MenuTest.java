/*
 * Uses the menu's commands in the order that the job numbers set, because every test shares one
 * running Quest and one in-memory record store, and each job starts from the state the last one
 * left. job01 expects Play on a menu not yet played; job06 and job07 restart Quest and rely on the
 * record store surviving; job08 exits last, leaving no MIDlet. record reads raw records of
 * "gamedata" so a test can check what the game itself wrote. The two job05 tests run in name
 * order, Hiscores before TheScoreList.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import org.microemu.MIDletBridge;

/** The menu's commands and the phone's hand-overs, used as a player uses them. In job order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    /**
     * Only starts Quest and does not enter play, so job01 still finds Play on the menu.
     */
    @BeforeClass
    public static void start() throws Exception {
        Game.start();
    }

    /**
     * Opened with create set to false, so it throws if the game has not made the store yet; the
     * store is closed after each read.
     */
    static byte[] record(int id) throws Exception {
        RecordStore rs = RecordStore.openRecordStore("gamedata", false);
        byte[] data = rs.getRecord(id);
        rs.closeRecordStore();
        return data;
    }

    @Test
    public void job01PlaySwapsStartForResumeAndRestartThenResumeContinues() throws Exception {
        assertTrue(Game.labels().contains("Play"));
        Game.play();
        Game.walkTo(Game.KEY_RIGHT, "x", 20);
        int x = Game.getInt(Game.hero(), "x");
        Game.toMenu();
        // Once play has begun, the menu offers Resume and Restart in place of Play.
        assertFalse(Game.labels().contains("Play"));
        assertTrue(Game.labels().contains("Restart"));
        Game.command("Resume");
        Game.waitFor("the game", () -> Game.isCurrent("GameScreen"));
        // Resume must return him to the x he had when the menu came up, and the walk after it
        // shows the loop runs again.
        assertEquals("where he was left", x, Game.getInt(Game.hero(), "x"));
        Game.walkTo(Game.KEY_RIGHT, "x", x + 4);
    }

    @Test
    public void job02RestartGoesBackToAFreshLevelOne() throws Exception {
        Game.playLevel(3);
        // Score, stock and lives are set away from their starting values so that Restart's reset
        // to level 1, 3 lives, 0, 0 and x 8 shows in assertWorld.
        Game.set("GameState.score", 7);
        Game.set("GameState.bombs", 2);
        Game.set("GameState.lives", 1);
        Game.toMenu();
        Game.command("Restart");
        Game.waitFor("the game", () -> Game.isCurrent("GameScreen"));
        Game.assertWorld(1, 3, 0, 0, 8);
    }

    @Test
    public void job03SoftKeysHidingAndPauseAppPauseThePlay() throws Exception {
        Game.playLevel(1);
        // Both soft keys, -6 and -7, must bring up the menu and pause the loop, each followed by
        // Resume.
        for (int key : new int[] {-6, -7}) {
            Game.press(key);
            Game.menuShown();
            assertTrue(Game.loopPaused());
            Game.command("Resume");
            Game.waitFor("the game", () -> Game.isCurrent("GameScreen"));
        }
        // Another screen taking the display, as a call would, must also bring the menu up with the
        // loop paused.
        Game.display().setCurrent(new Form("incoming call"));
        Game.menuShown();
        assertTrue(Game.loopPaused());
        Game.command("Resume");
        Game.waitFor("the game", () -> Game.isCurrent("GameScreen"));

        MIDletBridge.getMIDletAccess().pauseApp();
        assertTrue(Game.loopPaused());
        int x = Game.getInt(Game.hero(), "x");
        // While paused, holding RIGHT for 200 ms must leave x unchanged; after startApp the loop
        // runs and the walk goes on.
        Game.hold(Game.KEY_RIGHT, 200);
        assertEquals("no play while paused", x, Game.getInt(Game.hero(), "x"));
        MIDletBridge.getMIDletAccess().startApp();
        assertFalse(Game.loopPaused());
        Game.walkTo(Game.KEY_RIGHT, "x", x + 8);
    }

    @Test
    public void job04AboutOptionsAndTheStory() throws Exception {
        Game.toMenu();
        Game.command("About");
        // Each alert is dismissed and the menu awaited before the next command, because command
        // acts on whatever screen is current.
        assertTrue(Game.alert().getString().contains("ver:1.6"));
        Game.dismissAlert();
        Game.menuShown();
        Game.command("Options");
        assertTrue(Game.alert().getString().startsWith("Use 2, 4, 6 and 8"));
        Game.dismissAlert();
        Game.menuShown();
        Game.command("The story");
        assertEquals("The story", Game.alert().getTitle());
        assertTrue(Game.alert().getString().startsWith("A long time ago"));
        Game.dismissAlert();
        Game.menuShown();
    }

    @Test
    public void job05HiscoresListsTheSavedScoreAfterAGameOver() throws Exception {
        Game.playLevel(1);
        Game.set("GameState.score", 42);
        Game.set("GameState.lives", 1);
        Game.walkTo(Game.KEY_RIGHT, "x", 120);
        Game.waitFor("the score screen", () -> Game.isCurrent("Info"));
        assertTrue("the save and cancel labels", Game.labels().contains("Save") && Game.labels().contains("Cancel"));
        Form info = (Form) Game.current();
        // The score is read from the score screen rather than taken as 42, so the check uses the
        // value that screen saves.
        int score = Game.getInt(info, "score");
        ((javax.microedition.lcdui.TextField) info.get(1)).setString("ann");
        Game.command("Save");
        Game.command("Continue");
        Game.menuShown();
        Game.command("Hiscores");
        assertTrue(Game.alert().getString(), Game.alert().getString().startsWith("1. ann ... " + score + "\n"));
        Game.dismissAlert();
        Game.menuShown();
    }

    @Test
    public void job05TheScoreListKeepsTheBestFiveHighestFirst() throws Exception {
        Class<?> info = Game.cls("Info");
        for (int s : new int[] {500, 900, 200, 50, 700, 100}) {
            // Six scores go straight into the list; only the best five stay, highest first, so 50
            // drops out.
            info.getMethod("addScore", String.class, int.class).invoke(null, "p" + s, s);
        }
        String list = (String) info.getMethod("formatScores").invoke(null);
        assertEquals("1. p900 ... 900\n2. p700 ... 700\n3. p500 ... 500\n4. p200 ... 200\n5. p100 ... 100\n", list);
        // 100 equals the fifth score in the list, so it still qualifies; 99 does not.
        assertEquals(true, info.getMethod("qualifies", int.class).invoke(null, 100));
        assertEquals(false, info.getMethod("qualifies", int.class).invoke(null, 99));
        // init reloads the list from its record store; getting the same text back shows that the
        // five scores were stored.
        info.getMethod("init", String.class, int.class, byte.class).invoke(null, "tsbase", 5, (byte) 2);
        assertEquals("the store holds the same five", list, info.getMethod("formatScores").invoke(null));
    }

    @Test
    public void job06SaveGameThenLoadGameAfterARestart() throws Exception {
        Game.playLevel(2);
        Game.set("GameState.bombs", 3);
        Game.walkTo(Game.KEY_RIGHT, "x", 144);
        Game.waitFor("level 3", () -> Game.getInt("GameScreen.currentLevel") == 3);
        Game.waitFor("play on level 3", () -> Game.getInt(Game.hero(), "x") == 68);
        Game.toMenu();
        Game.command("Save game");
        assertEquals("Game saved.", Game.alert().getString());
        Game.dismissAlert();
        Game.menuShown();
        DataInputStream saved = new DataInputStream(new ByteArrayInputStream(record(3)));
        // Record 3 holds four ints in this order; after the level 2 route they are level 3, 3
        // lives, score 8 and 3 bombs.
        assertArrayEquals("level, lives, score, stock", new int[] {3, 3, 8, 3},
                new int[] {saved.readInt(), saved.readInt(), saved.readInt(), saved.readInt()});

        // restart reloads the game's classes but keeps the in-memory record stores, so Load game
        // must bring back exactly the saved world, hero at x 68.
        Game.restart();
        Game.command("Load game");
        Game.waitFor("level 3", () -> Game.isCurrent("GameScreen") && Game.getInt("GameScreen.currentLevel") == 3);
        Game.assertWorld(3, 3, 8, 3, 68);
    }

    @Test
    public void job07SoundTogglesAndExitKeepsIt() throws Exception {
        Game.toMenu();
        assertTrue(Game.labels().contains("Sound: on"));
        // The label shows the current setting and flips after each choice; the off setting must
        // survive a restart.
        Game.command("Sound: on");
        assertTrue(Game.labels().contains("Sound: off"));
        assertEquals(false, Game.get("GameScreen.soundEnabled"));
        Game.restart();
        assertEquals(false, Game.get("GameScreen.soundEnabled"));
        assertTrue(Game.labels().contains("Sound: off"));
        Game.command("Sound: off");
        assertEquals(true, Game.get("GameScreen.soundEnabled"));
    }

    @Test
    public void job08ExitStoresTheFlagsAndLeaves() throws Exception {
        Game.toMenu();
        // Sound is turned off before Exit, so record 1 is expected to hold two zero bytes.
        Game.command("Sound: on");
        Object quest = MIDletBridge.getCurrentMIDlet();
        Game.command("Exit");
        Game.waitFor("the exit", () -> MIDletBridge.getCurrentMIDlet() != quest);
        assertArrayEquals("sound off, trial running", new byte[] {0, 0}, record(1));
    }
}
