import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The build's job: Quest starts in the emulator, shows the splash and the menu, and Play runs level 1. */
public class StartTest {

    @Test
    public void splashThenMenuThenPlayWalksTheHeroOnLevelOne() throws Exception {
        // start() returns early if another test already started Quest, and splashShown keeps the
        // first start's value.
        Game.start();
        assertTrue("the splash comes first", Game.splashShown);
        Game.play();
        Object hero = Game.hero();
        assertEquals(1, Game.getInt("GameScreen.currentLevel"));
        assertEquals(true, Game.get(hero, "visible"));
        assertEquals(3, Game.getInt("GameState.lives"));
        int x = Game.getInt(hero, "x");
        // Waits until he is 8 pixels right of where he began.
        Game.walkTo(Game.KEY_RIGHT, "x", x + 8);
        assertTrue(Game.getInt(hero, "x") > x);
    }
}
