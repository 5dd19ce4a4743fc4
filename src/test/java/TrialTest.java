/*
 * Checks the 30-day trial by moving the stored time of the first start back and restarting Quest.
 * Day 29 still plays; day 31 sets Quest.gameTerminated, and then Play and Load game each answer
 * with an error alert and the loop stays paused.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Alert;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The 30-day trial: its clock is the first start's time in record 2 of "gamedata". */
public class TrialTest {
    static final long DAY = 24L * 60 * 60 * 1000;

    /** Makes the first start this long ago, in the record store itself, then starts Quest again. */
    static void firstStartedAgo(long millis) throws Exception {
        long time = System.currentTimeMillis() - millis;
        byte[] bytes = new byte[8];
        // The time is written lowest byte first, eight bytes, the order that the record is read
        // in.
        for (int i = 0; i < 8; i++) bytes[i] = (byte) (time >> (8 * i));
        RecordStore rs = RecordStore.openRecordStore("gamedata", false);
        rs.setRecord(2, bytes, 0, 8);
        rs.closeRecordStore();
        // Restarting makes Quest read the changed record anew; the record store survives the
        // restart.
        Game.restart();
    }

    static void assertRefused(String command) throws Exception {
        Game.command(command);
        Alert alert = Game.alert();
        assertEquals("Error", alert.getTitle());
        assertEquals("Licence has expired. Please download the game again.", alert.getString());
        assertFalse(Game.isCurrent("GameScreen"));
        Game.dismissAlert();
        Game.menuShown();
    }

    @Test
    public void afterThirtyDaysNoMenuPathStartsPlay() throws Exception {
        Game.start();
        firstStartedAgo(29 * DAY);
        assertEquals("day 29 still plays", false, Game.get("Quest.gameTerminated"));

        firstStartedAgo(31 * DAY);
        assertEquals(true, Game.get("Quest.gameTerminated"));
        assertRefused("Play");
        assertRefused("Load game");
        assertEquals("the game loop stays paused", true, Game.loopPaused());
    }
}
