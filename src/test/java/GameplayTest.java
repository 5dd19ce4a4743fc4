/*
 * Plays the game's loop on the shipped levels through the Game helper and checks the results by
 * reading the game's fields by reflection. Each test loads a level with playLevel, moves the hero
 * by holding keys, and then compares hero position, score, lives, bomb stock, sprite and enemy
 * vectors or view offsets with fixed numbers. The class starts Quest and enters play only once, so
 * all tests share one emulator and one world, and each relies on playLevel to reset level, lives,
 * score and stock. The expected pixel positions belong to the shipped level layouts. Two tests
 * call game classes directly instead of playing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.HashSet;
import java.util.Set;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The game loop's jobs, each played from the menu on the shipped levels. */
public class GameplayTest {
    /**
     * Keypad digit codes that the helper presses, under short names; hold and walkTo take these
     * and not the game's key constants.
     */
    static final int LEFT = Game.KEY_LEFT, RIGHT = Game.KEY_RIGHT, UP = Game.KEY_UP, DOWN = Game.KEY_DOWN;

    /**
     * Runs once for the class: starts Quest, or reuses it if another class already did, and leaves
     * the game screen current so the first test can go straight to playLevel.
     */
    @BeforeClass
    public static void start() throws Exception {
        Game.start();
        Game.play();
    }

    /**
     * Read afresh on each call rather than kept, so it follows whatever GameScreen.gameState holds
     * after a level load.
     */
    static Object hero() throws Exception {
        return Game.hero();
    }

    static int heroX() throws Exception {
        return Game.getInt(hero(), "x");
    }

    static int heroY() throws Exception {
        return Game.getInt(hero(), "y");
    }

    static int score() throws Exception {
        return Game.getInt("GameState.score");
    }

    /** Finds the pickup of a kind among the loop's pickups, or null. */
    static Object pickup(String action) throws Exception {
        // The kind code is read from the Pickup constant named by action, such as "ACTION_BOMB",
        // so no byte value is written here; the first matching sprite in the vector is returned.
        byte kind = ((Number) Game.get("Pickup." + action)).byteValue();
        for (Object p : Game.list("GameScreen.sprites")) {
            if (Game.getInt(p, "action") == kind) return p;
        }
        return null;
    }

    /** Lays a bomb with 5 and returns it once it is placed. */
    static Object layBomb() throws Exception {
        // The stock is read before the press, because the wait below treats a drop of exactly one
        // as the sign that the loop has laid the bomb.
        int stock = Game.getInt("GameState.bombs");
        Game.press(Game.KEY_BOMB);
        Game.release(Game.KEY_BOMB);
        Game.waitFor("the bomb", () -> Game.getInt("GameState.bombs") == stock - 1);
        // Looked up only after the wait, because the bomb appears among the sprites only once the
        // loop has handled the key.
        return pickup("ACTION_BOMB");
    }

    /**
     * Waits 150 ms after a walk stops, which leaves room for a touch check to run before the test
     * reads the score or lists.
     */
    static void settle() throws InterruptedException {
        Thread.sleep(150); // touches are checked one frame in three
    }

    /** Level 1: from the start to the ladder, up it to the upper floor. */
    static void climbToUpperFloor() throws Exception {
        // On level 1 the ladder foot is at x 76 and the climb ends at y 104; walkTo releases the
        // key as soon as the coordinate passes the target.
        Game.walkTo(RIGHT, "x", 76);
        Game.walkTo(UP, "y", 104);
    }

    /** Level 1: up the ladder and along the upper floor over the key and the chest. */
    static void fetchKeyAndChest() throws Exception {
        climbToUpperFloor();
        // Walking left to x 24 along the upper floor crosses both the key and the chest, so one
        // settle covers both pickups.
        Game.walkTo(LEFT, "x", 24);
        settle();
    }

    @Test
    public void walkClimbAndScroll() throws Exception {
        // The vertical offset is recorded before the climb so that the assertion after it can see
        // the view move up.
        Game.playLevel(1);
        int offsetY = Game.getInt("GameScreen.levelOffsetY");
        climbToUpperFloor();
        // The extra 200 ms of UP after reaching y 104 checks that the climb stops at the floor and
        // does not carry on past it.
        Game.hold(UP, 200);
        assertEquals("the climb ends on the upper floor", 104, heroY());
        assertTrue("the view scrolled up", Game.getInt("GameScreen.levelOffsetY") < offsetY);
        Game.walkTo(LEFT, "x", 60);
        assertEquals("he walks off the ladder along the floor", 104, heroY());
        Game.walkTo(RIGHT, "x", 76);
        Game.walkTo(DOWN, "y", 140);
        Game.hold(DOWN, 200);
        assertEquals("down again to the bottom floor", 140, heroY());
        // A long walk right makes the view scroll; the assertion accepts any offset strictly
        // between 0 and 105.
        Game.hold(RIGHT, 1500);
        int offsetX = Game.getInt("GameScreen.levelOffsetX");
        assertTrue("the view followed him right, within its bound: " + offsetX, offsetX > 0 && offsetX < 105);
    }

    @Test
    public void wallsAndFloorEndsStopAWalk() throws Exception {
        Game.playLevel(1);
        // hold is used instead of walkTo because the wall is expected to stop him short of any
        // target, and walkTo would wait until it timed out.
        Game.hold(LEFT, 300);
        assertEquals("the wall in column 0 stops him", 4, heroX());
        climbToUpperFloor();
        Game.hold(RIGHT, 500);
        assertEquals("the upper floor ends at column 29", 108, heroX());
        assertEquals(104, heroY());
    }

    @Test
    public void collectBonusesChestAndKey() throws Exception {
        Game.playLevel(1);
        // Sound is switched on so that the bonus sound's playing flag, set by play, can be checked
        // after the pickup.
        Game.set("GameScreen.soundEnabled", true);
        Object bonus = pickup("ACTION_BONUS1");
        Game.walkTo(RIGHT, "x", 44);
        settle();
        // The scores 1, 3 and 6 after the three bonuses mean steps of +1, +2 and +3.
        assertEquals(1, score());
        assertFalse("a bonus vanishes", Game.list("GameScreen.sprites").contains(bonus));
        assertEquals(true, Game.get(Game.get("GameScreen.soundBonus"), "playing"));
        Game.walkTo(RIGHT, "x", 64);
        settle();
        assertEquals(3, score());
        Game.walkTo(RIGHT, "x", 92);
        settle();
        assertEquals(6, score());

        Game.walkTo(LEFT, "x", 76);
        // The chest is taken from the sprites before it is opened, because afterwards the test
        // looks for the same object among the effects.
        Object chest = pickup("ACTION_CHEST");
        fetchKeyAndChest();
        // 6 from the bonuses, plus 3 for the key and 5 for the chest, gives 14.
        assertEquals("key +3, chest +5", 14, score());
        assertEquals(true, Game.get(hero(), "hasKey"));
        assertEquals(true, Game.get(Game.get("GameScreen.soundBonus"), "playing"));
        assertTrue("an open chest stays", Game.list("GameScreen.effects").contains(chest));
        assertEquals(2, Game.getInt(chest, "frame"));
        // Walking away and back over the open chest checks that it adds nothing a second time.
        Game.walkTo(RIGHT, "x", 40);
        Game.walkTo(LEFT, "x", 24);
        settle();
        assertEquals("a chest scores once", 14, score());
    }

    @Test
    public void bombBlastRemovesTheEnemyInIt() throws Exception {
        Game.playLevel(1);
        // Element 0 of the enemies on level 1 is the enemy that stays in place; the assertion
        // checks that before the blast is aimed at it.
        Object target = Game.list("GameScreen.enemies").elementAt(0);
        assertEquals("the in-place enemy", true, Game.get(target, "inPlace"));
        Game.walkTo(RIGHT, "x", 100);
        settle();
        // Walking to x 100 picks up the level's bomb, so the stock rises from 0 to 1 and a bomb
        // can be laid.
        assertEquals("a level bomb adds one to the stock", 1, Game.getInt("GameState.bombs"));
        Game.walkTo(RIGHT, "x", 116);
        Object bomb = layBomb();
        assertNotNull("the bomb is placed", bomb);
        assertEquals(Game.get("Pickup.STATE_FUSE"), Game.get(bomb, "state"));
        // Retreating to x 80 takes him out of the blast, so only the enemy should be hurt; the
        // bomb leaving the sprites marks the end of the blast.
        Game.walkTo(LEFT, "x", 80);
        Game.waitFor("the blast to pass", () -> !Game.list("GameScreen.sprites").contains(bomb));
        assertFalse("the enemy in the blast is gone", Game.list("GameScreen.enemies").contains(target));
        assertEquals("he was out of the blast", 3, Game.getInt("GameState.lives"));
    }

    @Test
    public void standingInTheBlastCostsALife() throws Exception {
        Game.playLevel(1);
        Game.walkTo(RIGHT, "x", 100);
        settle();
        // Here he lays the bomb at x 100 and stays there, so the blast takes one of the 3 lives.
        Object bomb = layBomb();
        Game.waitFor("the blast to pass", () -> !Game.list("GameScreen.sprites").contains(bomb));
        assertEquals(2, Game.getInt("GameState.lives"));
    }

    @Test
    public void theStockStopsAtMaxBombs() throws Exception {
        Game.playLevel(1);
        // The stock is set to 3 before the walk; the level bomb must then leave it at 3 and stay
        // on the floor as a sprite.
        Game.set("GameState.bombs", 3);
        Object bomb = pickup("ACTION_BOMB");
        Game.walkTo(RIGHT, "x", 100);
        settle();
        assertEquals(3, Game.getInt("GameState.bombs"));
        assertTrue("the bomb stays for later", Game.list("GameScreen.sprites").contains(bomb));
    }

    @Test
    public void enemiesPatrolCycleAndHurt() throws Exception {
        Game.playLevel(1);
        Object inPlace = Game.list("GameScreen.enemies").elementAt(0);
        Object walker = Game.list("GameScreen.enemies").elementAt(1);
        // For three seconds the walker's x and the in-place enemy's hitbox height are sampled
        // every 5 ms, so the sets gather every value they pass through.
        Set<Integer> xs = new HashSet<Integer>();
        Set<Integer> heights = new HashSet<Integer>();
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            xs.add(Game.getInt(walker, "x"));
            heights.add(Game.getInt(inPlace, "boxHeight"));
            Thread.sleep(5);
        }
        // A patrol between x 164 and 184 must reach both ends and never pass them; the hitbox must
        // take both heights, 6 and 20.
        assertTrue("the walker turns at both walls: " + xs, xs.contains(164) && xs.contains(184));
        assertTrue("it stays between them: " + xs, java.util.Collections.min(xs) == 164 && java.util.Collections.max(xs) == 184);
        assertTrue("the in-place enemy cycles its hitbox: " + heights, heights.contains(6) && heights.contains(20));

        // Walking to x 120 brings him into an enemy; the wait ends when lives drop from 3 to 2.
        Game.walkTo(RIGHT, "x", 120);
        Game.waitFor("a hit", () -> Game.getInt("GameState.lives") == 2);
        Set<Boolean> shown = new HashSet<Boolean>();
        long blink = System.currentTimeMillis() + 200;
        // No sleep here: sampling as fast as possible for 200 ms catches both true and false while
        // he blinks.
        while (System.currentTimeMillis() < blink) {
            shown.add((Boolean) Game.get(hero(), "visible"));
        }
        assertEquals("he blinks", 2, shown.size());
        assertEquals("and cannot be hit meanwhile", 2, Game.getInt("GameState.lives"));
        // Walking back to x 100 takes him away from the enemy before hitTimer runs down to 0 and
        // he becomes visible again.
        Game.walkTo(LEFT, "x", 100);
        Game.waitFor("the blinking to end", () -> Game.getInt(hero(), "hitTimer") == 0);
        assertEquals(true, Game.get(hero(), "visible"));
    }

    @Test
    public void anEightFrameEnemyCyclesInPlace() throws Throwable {
        // Built directly rather than found on a level, so that the eight-frame case can be tested
        // on its own; the image is only needed for its size.
        Object enemy = Game.cls("Enemy").getConstructor(int.class, int.class, int.class, int.class, int.class,
                int.class, int.class, Image.class, byte.class).newInstance(452, 0, 0, 2, 24, 28, 8,
                Image.createImage(24, 224), (byte) 2);
        // A method handle: plain reflection fails after 15 calls into the emulator's classes.
        MethodHandle animate = MethodHandles.publicLookup().findVirtual(enemy.getClass(), "animate",
                MethodType.methodType(void.class));
        Set<Integer> frames = new HashSet<Integer>();
        // 100 calls to animate are enough for frame 7 to show up if the enemy steps through all
        // eight frames.
        for (int i = 0; i < 100; i++) {
            animate.invoke(enemy);
            frames.add(Game.getInt(enemy, "frame"));
        }
        assertTrue("it runs through all eight frames: " + frames, frames.contains(7));
    }

    @Test
    public void theDoorNeedsTheKey() throws Exception {
        Game.playLevel(1);
        // At x 28 he touches the door without the key, so the level stays 1 and the score stays 0.
        Game.walkTo(RIGHT, "x", 28);
        settle();
        assertEquals("no key, no door", 1, Game.getInt("GameScreen.currentLevel"));
        assertEquals(0, score());
    }

    @Test
    public void theDoorWithTheKeyLeadsToTheNextLevel() throws Exception {
        Game.playLevel(2);
        // Bombs and lives are set to values that playLevel would not give, so the assertions below
        // show that the level change carries them over.
        Game.set("GameState.bombs", 3);
        Game.set("GameState.lives", 2);
        Game.walkTo(RIGHT, "x", 144);
        Game.waitFor("level 3", () -> Game.getInt("GameScreen.currentLevel") == 3);
        // x 68 is where the hero starts on level 3; waiting for it means the new level is in play,
        // not just loaded.
        Game.waitFor("play on level 3", () -> Game.getInt(hero(), "x") == 68);
        // On level 2 the walk collects the key (+3) and then enters the door (+5), giving 8.
        assertEquals("key +3, door +5", 8, score());
        assertEquals(2, Game.getInt("GameState.lives"));
        assertEquals(3, Game.getInt("GameState.bombs"));
        assertEquals("the progress moved on", 3, Game.getInt("GameScreen.savedLevel"));
        assertEquals(false, Game.get(hero(), "hasKey"));
        Game.walkTo(RIGHT, "x", 76);
        assertTrue("level 3 is played", Game.isCurrent("GameScreen"));
    }

    @Test
    public void afterLevelEightTheEpilogueAndTheScores() throws Exception {
        Game.playLevel(8);
        // On level 8 the door leads to the epilogue alert instead of a ninth level; after the
        // score screen, Play starts a fresh level 1 with 3 lives at x 8.
        Game.walkTo(RIGHT, "x", 84);
        assertTrue("the epilogue", Game.alert().getString().startsWith("After a long journey"));
        Game.dismissAlert();
        Game.waitFor("the score screen", () -> Game.isCurrent("Info"));
        Game.command("Save");
        Game.command("Continue");
        Game.menuShown();
        assertTrue(Game.labels().contains("Play"));
        Game.play();
        Game.assertWorld(1, 3, 0, 0, 8);
    }

    @Test
    public void gameOverThenScoresThenAFreshWorld() throws Exception {
        Game.playLevel(1);
        // With one life left, the hit at x 120 ends the game and the score screen appears; Cancel
        // leaves it without saving.
        Game.set("GameState.lives", 1);
        Game.walkTo(RIGHT, "x", 120);
        Game.waitFor("the score screen", () -> Game.isCurrent("Info"));
        Game.command("Cancel");
        Game.menuShown();
        Game.play();
        Game.assertWorld(1, 3, 0, 0, 8);
    }

    @Test
    public void theCellRecordWritesItsCell() throws Exception {
        Game.playLevel(2);
        byte[] grid = (byte[]) Game.get("GameScreen.levelTiles");
        // The tile vector is read row by row, 50 tiles to a row, so row 37, column 20 is index 37
        // * 50 + 20 = 1870.
        assertEquals("5,20,37,1 makes a wall at row 37, column 20", 1, grid[37 * 50 + 20]);
    }

    @Test
    public void aLevelThatCannotBeReadFailsToLoad() throws Exception {
        Object screen = Game.screen();
        // Level 9 is asked for through loadLevel itself, with the live game screen; the call must
        // return false and set loadError to 1.
        Object loaded = Game.cls("LevelLoader").getMethod("loadLevel", Game.cls("GameScreen"), int.class)
                .invoke(null, screen, 9);
        assertEquals(false, loaded);
        assertEquals(1, Game.getInt("GameScreen.loadError"));
    }
}
