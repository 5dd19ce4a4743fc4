/*
 * Holds the game's shared static data: a fixed table of UI strings read by position through
 * getString, byte constants naming each position, and image fields that are filled on first use
 * and emptied by clearImages so they can be loaded again. All members are static, so every screen
 * reads and writes the same values.
 */
import javax.microedition.lcdui.Image;

/**
 * Shared static state: the UI string table with its indices, and lazily loaded sprite images.
 */
public class Assets {
    public static String version = "1.6";

    // Indices into the string table, one per entry
    public static byte strAbout = 0;
    public static byte strResume = 1;
    public static byte strRestart = 2;
    public static byte strHiscores = 3;
    public static byte strHelp = 4;
    public static byte strSound = 5;
    public static byte strVibra = 6;
    public static byte strLoadGame = 7;
    public static byte strSaveGame = 8;
    public static byte strExit = 9;
    public static byte strPlay = 10;
    public static byte strControls = 11;
    public static byte strGameSaved = 12;
    public static byte strLevel = 13;
    public static byte strLoading = 14;
    public static byte strSave = 15;
    public static byte strCancel = 16;
    public static byte strContinue = 17;
    public static byte strScore = 18;
    public static byte strName = 19;
    public static byte strYourScore = 20;
    public static byte strEnding = 21;
    public static byte strTopScore = 22;
    public static byte strGameOver = 23;
    public static byte strStory = 24;
    public static byte strError = 25;
    public static byte strLicenceExpired = 26;
    public static byte strCompleted = 27;
    public static byte strOn = 28;
    public static byte strOff = 29;
    public static byte strOk = 30;
    public static byte strOptions = 31;
    public static byte strStoryTitle = 32;

    // Sprite images, loaded on demand
    public static Image enemyImage1 = null;
    public static Image enemyImage2 = null;
    public static Image enemyImage3 = null;
    public static Image enemyImage4 = null;
    public static Image enemyImage5 = null;
    public static Image enemyImage6 = null;
    public static Image enemyImage7 = null;
    public static Image enemyImage8 = null;
    public static Image bonusImage1 = null;
    public static Image bonusImage2 = null;
    public static Image bonusImage3 = null;
    public static Image keyImage = null;
    public static Image doorImage = null;
    /**
     * Filled by Quest.loadImages rather than by LevelLoader, and left untouched by clearImages.
     */
    public static Image playerImage = null;
    public static Image torchImage = null;
    public static Image bombImage = null;
    public static Image chestImage = null;

    /**
     * getString reads this table by position. The indices above are fixed, so new entries go at
     * the end and existing ones must keep their order.
     */
    private static String strings[] = {"About", "Resume", "Restart", "Hiscores", "Help", "Sound: ", "Vibra: ",
            "Load game", "Save game", "Exit", "Play",
            "Use 2, 4, 6 and 8 to move the hero. Find a key to open a door to the next level. Walking over the bombs automatically picks them up. To detonate bombs use the '5' key. LEFT SOFTKEY or RIGHT SOFTKEY - back to menu.",
            "Game saved.", "Level ", "Loading...", "Save", "Cancel", "Continue", "Score: ", "Name:", "your score ... ", "After a long journey from the dangerous castle you can spend some time on nice island full of beautiful native girls. But keep in mind that you need to go further, back to the kingdom. See you in the next episode, captain James!", "Top score", "Game over", "A long time ago in the year 1773 a king's ship was bringing treasures to the island far from the kingdom. Close to the end of voyage it was attacked by the pirates, they killed the crew on the ship and only captain James survived, but he was captured and thrown into the jail in castle full of monsters on lonely island. The treasure was saved in the rooms of the same castle. His mission is to collect the treasure and escape from the castle to freedom and save the honor of the king's best captain.", "Error", "Licence has expired. Please download the game again.", " completed", "on", "off", "ok", "Options", "The story"};

    /**
     * Drops the references to every level image, so they can be garbage collected. The next
     * loadLevel then creates each one again from its resource as records need it. playerImage is
     * not reset here.
     */
    public static void clearImages() {
        enemyImage1 = null;
        enemyImage2 = null;
        enemyImage3 = null;
        enemyImage4 = null;
        enemyImage5 = null;
        enemyImage6 = null;
        enemyImage7 = null;
        enemyImage8 = null;
        bonusImage1 = null;
        bonusImage2 = null;
        bonusImage3 = null;
        keyImage = null;
        doorImage = null;
        torchImage = null;
        bombImage = null;
        chestImage = null;
    }

    /**
     * Returns the entry at position i; for example getString(strLevel) gives "Level ". An index
     * outside 0 to 32 throws ArrayIndexOutOfBoundsException. Several entries carry their own
     * leading or trailing space for joining with other text.
     */
    public static String getString(int i) {
        return strings[i];
    }

}
