/*
 * Starts and stops the MIDlet. On first start it reads or creates persisted settings in the
 * "gamedata" record store, builds the menu and shows its game screen. On pause and resume it
 * forwards to that game. checkExpiration runs before MenuCanvas is built, so
 * GameScreen.soundEnabled and gameTerminated are loaded first. destroyApp writes both back to
 * record 1.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class Quest extends MIDlet {
    public Display display;
    public static int width, height, fontHeight;
    public boolean paused = false;
    MenuCanvas menu;
    public static boolean gameTerminated = false;
    public static byte[] buffLevel;

    public void startApp() {
        // paused is set only by pauseApp, so this branch resumes the existing game instead of
        // building a new one.
        if (paused) {
            menu.game.resumeGame();
            paused = false;
        } else {
            display = Display.getDisplay(this);
            display.setCurrent(null);
            checkExpiration();
            menu = new MenuCanvas(this, null, (byte) 0);
            display = Display.getDisplay(this);
            display.setCurrent(menu.game);
            menu.game.resumeGame();
        }
    }

    public void checkExpiration() {
        try {
            RecordStore rs = RecordStore.openRecordStore("gamedata", true);
            if (rs.getNumRecords() > 0) {
                byte[] buffer = rs.getRecord(1);
                if (buffer[0] == 0) GameScreen.soundEnabled = false;
                else GameScreen.soundEnabled = true;
                if (buffer[1] == 1) gameTerminated = true;
                buffer = rs.getRecord(2);
                long timestamp = 0;
                // Record 2 holds the first-start time little-endian: byte i supplies bits 8*i up
                // to 8*i+7. The &0xFFL stops a negative byte from sign-extending over the higher
                // bits.
                for (int i = 7; i>=0; i--) timestamp |= (buffer[i]&0xFFL) << 8*i;
                // Expires 30 days after the first start
                if (System.currentTimeMillis() - timestamp > 2592000000L) gameTerminated = true;
            } else {
                // On an empty store the three addRecord calls get IDs 1, 2 and 3, which later code
                // uses by number. Record 1 takes only the first two bytes before this buffer is
                // refilled with the time.
                byte buffer[] = new byte[8];
                buffer[0] = (byte)1;
                buffer[1] = (byte)0;
                rs.addRecord(buffer, 0, 2);
                long time = System.currentTimeMillis();
                long t = 0xFF;
                for (int i = 0; i<8; i++) {
                    buffer[i] = (byte)((time&t)>>(8*i));
                    t<<=8;
                }
                rs.addRecord(buffer, 0, 8);

                GameScreen.soundEnabled = true;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);

                dos.writeInt(1);
                dos.writeInt(3);
                dos.writeInt(0);
                dos.writeInt(0);
                byte[] bytes = baos.toByteArray();
                baos.close();
                rs.addRecord(bytes, 0, bytes.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
        }
        System.gc();
    }

    public void pauseApp() {
        paused = true;
        menu.game.pauseGame();
    }

    public void destroyApp(boolean unconditional) {
        try {
            byte[] buffer = new byte[2];
            if (GameScreen.soundEnabled) buffer[0] = (byte) 1;
            else buffer[0] = (byte) 0;
            if (gameTerminated) buffer[1] = (byte) 1;
            else buffer[1] = (byte) 0;
            RecordStore rs = RecordStore.openRecordStore("gamedata", true);
            // setRecord needs record 1, which checkExpiration creates on the first run. Failures
            // are only printed.
            rs.setRecord(1, buffer, 0, 2);
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void exit() {
        // Settings are saved first, because the platform does not call destroyApp after
        // notifyDestroyed.
        destroyApp(false);
        notifyDestroyed();
    }

    public static void loadImages() {
        // All four loads share one try, so one failed image leaves the later ones null.
        try {
            Assets.playerImage = Image.createImage("/player.png");
            GameScreen.images[0] = Image.createImage("/intro.png");
            GameScreen.images[1] = Image.createImage("/key.png");
            GameScreen.images[2] = Image.createImage("/vp1.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
