/*
 * Builds the game's menu screen, a Canvas whose commands start, resume, restart, save and load
 * play and show text alerts, and which paints either a backdrop with a centred image or a loading
 * card. The constructor adds the menu commands, and then initGame builds the GameScreen, starts
 * its thread paused and switches painting to the backdrop. Command handling moves the display
 * between this canvas, alerts that return here, and the game. Save and load share one record store
 * and a fixed layout of four ints in record 3, passed through static saved fields on GameScreen.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public class MenuCanvas extends Canvas implements CommandListener {
    private Quest quest;
    public static int counter;
    /**
     * Each save or load opens this afresh and closes it in its finally block, so no handle stays
     * open between calls.
     */
    private static RecordStore recordStore;

    /**
     * Lower priority numbers rank higher, so exit at 10 comes last, and resume shares start's 1 so
     * it takes start's place once swapped in.
     */
    Command exitCommand = new Command(Assets.getString(Assets.strExit), Command.BACK, 10);
    Command startCommand = new Command(Assets.getString(Assets.strPlay), Command.SCREEN, 1);
    Command optionsCommand = new Command(Assets.getString(Assets.strOptions), Command.SCREEN, 3);
    Command resumeCommand = new Command(Assets.getString(Assets.strResume), Command.SCREEN, 1);
    Command restartCommand = new Command(Assets.getString(Assets.strRestart), Command.SCREEN, 2);
    Command aboutCommand = new Command(Assets.getString(Assets.strAbout), Command.SCREEN, 4);
    Command storyCommand = new Command(Assets.getString(Assets.strStoryTitle), Command.SCREEN, 5);
    Command hiscoresCommand = new Command(Assets.getString(Assets.strHiscores), Command.SCREEN, 6);
    Command saveCommand = new Command(Assets.getString(Assets.strSaveGame), Command.SCREEN, 7);
    Command loadCommand = new Command(Assets.getString(Assets.strLoadGame), Command.SCREEN, 8);
    /**
     * Built in the constructor and rebuilt on each toggle, because a Command's label can't be
     * changed after creation; its text shows the current sound state.
     */
    Command soundToggleCommand;

    public GameScreen game;
    boolean paused = false;
    public static String pendingMessage = "";
    /**
     * Chooses what paint draws: 5 is the loading card and 1 is the backdrop. The constructor's
     * argument only decides whether the menu commands are added, because initGame then sets this
     * to 1.
     */
    public byte mode = 0;
    /**
     * This is static, so the swap of start for resume and restart happens once per class lifetime
     * and is shared by every MenuCanvas instance.
     */
    public static boolean commandsSwapped = true;
    /**
     * Holds the same reference as this; initGame passes it to the GameScreen constructor.
     */
    MenuCanvas self;
    GameScreen gameScreen;

    public MenuCanvas(Quest quest, GameScreen gameScreen, byte mode) {
        this.quest = quest;
        this.self = this;
        this.gameScreen = gameScreen;
        this.mode = mode;

        // Only mode 0 gets commands; in any other mode the canvas has no commands, though the
        // listener is still set below.
        if (this.mode == 0)// menu
        {
            this.addCommand(startCommand);
            this.addCommand(optionsCommand);
            this.addCommand(aboutCommand);
            this.addCommand(storyCommand);
            this.addCommand(hiscoresCommand);
            this.addCommand(loadCommand);
            this.addCommand(saveCommand);
            if (GameScreen.soundEnabled) {
                soundToggleCommand = new Command(Assets.getString(Assets.strSound) + Assets.getString(Assets.strOn), Command.SCREEN, 6);
            } else {
                soundToggleCommand = new Command(Assets.getString(Assets.strSound) + Assets.getString(Assets.strOff), Command.SCREEN, 6);
            }
            this.addCommand(soundToggleCommand);
            this.addCommand(exitCommand);
        }
        this.setCommandListener(this);
        initGame();
    }

    // Método para inicializar el juego
    public void initGame() {
        // Images are loaded before GameScreen is constructed, and a collection is requested after
        // each heavy step to free memory.
        Quest.loadImages();
        System.gc();

        game = new GameScreen(quest, self);
        System.gc();

        // The thread is started and then paused at once, so the game exists but waits until start,
        // resume, restart or load calls resumeGame.
        game.startGameThread();
        game.pauseGame();
        // Prepares the score table that the hiscores command later formats with Info.formatScores.
        Info.init("tsbase", 5, Info.SORT_DESC);
        System.gc();
        mode=1;
    }

    // Maneja los comandos del menú
    public void commandAction(Command c, Displayable d) {
        if (c == exitCommand) {
            quest.exit();
        }

        // An expired trial starts no play: every start path shows the licence error instead.
        else if (Quest.gameTerminated && (c == startCommand || c == resumeCommand || c == restartCommand || c == loadCommand)) {
            Alert alert = new Alert(Assets.getString(Assets.strError), Assets.getString(Assets.strLicenceExpired), null, null);
            alert.setTimeout(Alert.FOREVER);
            quest.display.setCurrent(alert, this);
        }
        
        // Lógica de inicio/continuar
        else if (c == startCommand || c == resumeCommand) {
            // La primera vez se sustituye "start" por los comandos de continuar
            if (commandsSwapped) {
                this.removeCommand(startCommand);
                this.addCommand(resumeCommand);
                this.addCommand(restartCommand);
                commandsSwapped = false;
            }
            // Both flags are cleared before the game is shown and resumed, so play starts from a
            // cleared state whatever the last session left.
            GameScreen.transitioning = false;
            GameScreen.gameOverFlag = 0;
            quest.display.setCurrent(game);
            game.resumeGame();
            System.gc();
        }
        else if (c == restartCommand) {
            GameScreen.transitioning = false;
            // The loading card is painted and flushed with serviceRepaints before restartGame
            // runs, so it is on screen during the restart; without the flush, the repaint could
            // wait until afterwards.
            mode = 5;
            repaint();
            serviceRepaints();
            game.restartGame();
            quest.display.setCurrent(game);
            game.resumeGame();
            System.gc();
        }

        // Lógica de "Opciones"
        else if (c == optionsCommand) {
            Alert alert = new Alert(Assets.getString(Assets.strOptions), Assets.getString(Assets.strControls), null, null);
            alert.setTimeout(Alert.FOREVER);
            quest.display.setCurrent(alert, this);
        }

        // Lógica de "Versión" (Texto completo)
        else if (c == aboutCommand) {
            // The text is fixed lines plus Assets.version; as with the other alerts, it stays
            // until dismissed and then returns to this canvas.
            StringBuffer sb = new StringBuffer();
            sb.append("ConQuest 1773\n");
            sb.append("episode 1\n");
            sb.append("ver:" + Assets.version + "\n");
            sb.append("(c)2003 Example Studio\n");
            sb.append("www.studio.example\n");

            Alert alert = new Alert(Assets.getString(Assets.strAbout), sb.toString(), null, null);
            alert.setTimeout(Alert.FOREVER);
            quest.display.setCurrent(alert, this);
        }

        // Lógica de "Historia"
        else if (c == storyCommand) {
            Alert alert = new Alert(Assets.getString(Assets.strStoryTitle), Assets.getString(Assets.strStory), null, null);
            alert.setTimeout(Alert.FOREVER);
            quest.display.setCurrent(alert, this);
        }

        // Lógica de "Info"
        else if (c == hiscoresCommand) {
            Alert alert = new Alert(Assets.getString(Assets.strHiscores), Info.formatScores(), null, null);
            alert.setTimeout(Alert.FOREVER);
            quest.display.setCurrent(alert, this);
        }

        // Lógica de sonido
        else if (c == soundToggleCommand) {
            // The old command is removed first, so its label doesn't remain beside the new one.
            removeCommand(soundToggleCommand);

            GameScreen.soundEnabled = !GameScreen.soundEnabled;
            if (GameScreen.soundEnabled) {
                soundToggleCommand = new Command(Assets.getString(Assets.strSound) + Assets.getString(Assets.strOn), Command.SCREEN, 6);
            } else {
                soundToggleCommand = new Command(Assets.getString(Assets.strSound) + Assets.getString(Assets.strOff), Command.SCREEN, 6);
            }
            addCommand(soundToggleCommand);
        }

        // Lógica de "Cargar"
        else if (c == loadCommand) {
            // The same one-time swap as for start, so loading from a fresh menu also offers resume
            // and restart.
            if (commandsSwapped) {
                this.removeCommand(startCommand);
                this.addCommand(resumeCommand);
                this.addCommand(restartCommand);
                commandsSwapped = false;
            }
            GameScreen.transitioning = false;
            // loadProgress fills the saved fields first; if the record can't be read, it only
            // prints the trace, and the fields keep their previous values, so play continues from
            // those.
            loadProgress();
            GameScreen.gameOverFlag = 0;
            GameScreen.currentLevel = GameScreen.savedLevel;
            mode = 5;
            repaint();
            serviceRepaints();
            game.loadLevel(GameScreen.savedLevel);
            // Lives, score and bombs are assigned after loadLevel returns, so these are the values
            // in force when resumeGame runs.
            GameState.lives = GameScreen.savedLives;
            GameState.score = GameScreen.savedScore;
            GameState.bombs = GameScreen.savedBombs;
            quest.display.setCurrent(game);
            game.resumeGame();
            System.gc();
        }

        // Lógica de "Guardar"
        else if (c == saveCommand) {
            // Saves whatever the static saved fields hold, not the live GameState values; the
            // alert shows the saved text on success and the error text on failure.
            boolean saved = saveProgress();
            Alert alert = new Alert(Assets.getString(Assets.strSaveGame), Assets.getString(saved ? Assets.strGameSaved : Assets.strError), null, null);
            alert.setTimeout(Alert.FOREVER);
            quest.display.setCurrent(alert, this);
            System.gc();
        }
    }

    // Dibuja el menú principal o estado de carga
    public void paint(Graphics g) {
        if (mode == 5) {
            g.setFont(GameScreen.bigFont);
            g.setColor(0xefca89);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(0x8640b1);
            // The frame leaves 5 pixels at the top and sides and 10 at the bottom: on a 176 by 208
            // screen it spans 166 by 193 from (5,5).
            g.drawRect(5, 5, getWidth() - 10, getHeight() - 15);
            // Each string is centred by subtracting half its width from the middle x; the level
            // label sits two font heights above the middle, and the loading text starts at the
            // middle.
            g.drawString(Assets.getString(Assets.strLevel), getWidth() / 2 - GameScreen.bigFont.stringWidth(Assets.getString(Assets.strLevel)) / 2, getHeight() / 2 - 2 * GameScreen.bigFont.getHeight(), Graphics.LEFT | Graphics.TOP);
            g.drawString(Assets.getString(Assets.strLoading), getWidth() / 2 - GameScreen.bigFont.stringWidth(Assets.getString(Assets.strLoading)) / 2, getHeight() / 2, Graphics.LEFT | Graphics.TOP);
            g.setFont(GameScreen.smallFont);
        }
        else if (mode == 1) {
            // Dibuja el fondo del nivel y la imagen central
            g.setColor(0xefca89);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(0x000000);
            // The backdrop is shifted by the negative level offset, so the point (levelOffsetX,
            // levelOffsetY) of the image lands at the screen's top-left corner.
            g.drawImage(game.backdrop.image, -GameScreen.levelOffsetX, -GameScreen.levelOffsetY, Graphics.LEFT | Graphics.TOP);
            // Centres images[0]: with a 176-pixel width and a 100-pixel image, x is 88 - 50 = 38.
            g.drawImage(GameScreen.images[0], getWidth() / 2 - GameScreen.images[0].getWidth() / 2, getHeight() / 2 - GameScreen.images[0].getHeight() / 2, Graphics.LEFT | Graphics.TOP);
        }
    }

    // Guarda el progreso en el registro 3 del RecordStore
    public boolean saveProgress() {
        try {
            // Passing true creates the store if it is absent, so a missing store doesn't make the
            // open fail.
            recordStore = RecordStore.openRecordStore("gamedata", true);
            
            ByteArrayOutputStream biStream = new ByteArrayOutputStream();
            DataOutputStream diStream = new DataOutputStream(biStream);
            
            // Four big-endian ints, 16 bytes in all, in the order level, lives, score, bombs,
            // which loadProgress reads back.
            diStream.writeInt(GameScreen.savedLevel);
            diStream.writeInt(GameScreen.savedLives);
            diStream.writeInt(GameScreen.savedScore);
            diStream.writeInt(GameScreen.savedBombs);
            
            byte[] recData = biStream.toByteArray();
            biStream.close();
            
            // Overwrites record 3 in place; any exception on the way returns false, and the
            // finally block still closes the store.
            recordStore.setRecord(3, recData, 0, recData.length);
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                recordStore.closeRecordStore();
            } catch (Exception e) {}
        }
    }

    // Carga el progreso desde el registro 3 del RecordStore
    public static void loadProgress() {
        try {
            // Opened with create set to true, as in saveProgress.
            recordStore = RecordStore.openRecordStore("gamedata", true);
            
            // A missing or short record throws here or in the reads below; the catch prints it and
            // leaves any fields not yet read unchanged.
            byte[] recData = recordStore.getRecord(3);
            ByteArrayInputStream biStream = new ByteArrayInputStream(recData);
            DataInputStream diStream = new DataInputStream(biStream);
            
            // The fields are read in the same order saveProgress writes them: level, lives, score,
            // bombs. Changing either side alone shifts every value.
            GameScreen.savedLevel = diStream.readInt();
            GameScreen.savedLives = diStream.readInt();
            GameScreen.savedScore = diStream.readInt();
            GameScreen.savedBombs = diStream.readInt();
            
            diStream.close();
            biStream.close();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                recordStore.closeRecordStore();
            } catch (Exception e) {}
        }
    }
}
