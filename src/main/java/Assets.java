import javax.microedition.lcdui.Image;

/**
 * Shared static state: object type IDs, lazily loaded sprite images and the UI string table.
 */
public class Assets {
    public static String version = "1.6";

    // ID
    public static byte typeNone = 0;
    public static byte typeWall = 1;
    public static byte typeFloor = 2;
    public static byte typeDoor = 3;
    public static byte typeEnemyR = 4;
    public static byte typeEnemyF = 5;
    public static byte typeTorch = 6;
    public static byte typeChest = 7;
    public static byte typeSpawn = 8;
    public static byte typeTrap = 9;
    public static byte typeEnemyA = 10;
    public static byte typeEnemyB = 11;
    public static byte typeEnemyC = 12;
    public static byte typeEnemyD = 13;
    public static byte typeEnemyE = 14;
    public static byte typeEnemyG = 15;
    public static byte typeEnemyU = 16;
    public static byte typeEnemyH = 17;
    public static byte typeEnemyI = 18;
    public static byte typeEnemyJ = 19;
    public static byte typeEnemyK = 20;
    public static byte typeEnemyL = 21;
    public static byte typeEnemyM = 22;
    public static byte typeEnemyN = 23;
    public static byte typeEnemyO = 24;
    public static byte typeEnemyP = 25;
    public static byte typeEnemyQ = 26;
    public static byte typeEnemyW = 27;
    public static byte typeEnemyS = 28;
    public static byte typeEnemyT = 29;
    public static byte typeEnemyV = 30;
    public static byte typeKeyItem = 31;
    public static byte typeBomb = 32;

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
    public static Image playerImage = null;
    public static Image torchImage = null;
    public static Image bombImage = null;
    public static Image chestImage = null;

    /**
     * getString reads this table by position. Callers hard-code the indices, so new entries go at
     * the end and existing ones must keep their order.
     */
    private static String strings[] = {"About", "Resume", "Restart", "Hiscores", "Help", "Sound: ", "Vibra: ",
            "Load game", "Save game", "Exit", "Play",
            "Use 2, 4, 6 and 8 to move the hero. Find a key to open a door to the next level. Walking over the bombs automatically picks them up. To detonate bombs use the '5' key. LEFT SOFTKEY or RIGHT SOFTKEY - back to menu.",
            "Game saved.", "Level ", "Loading...", "Save", "Cancel", "Continue", "Score: ", "Name:", "your score ... ", "After a long journey from the dangerous castle you can spend some time on nice island full of beautiful native girls. But keep in mind that you need to go further, back to the kingdom. See you in the next episode, captain James!", "Top score", "Game over", "A long time ago in the year 1773 a king's ship was bringing treasures to the island far from the kingdom. Close to the end of voyage it was attacked by the pirates, they killed the crew on the ship and only captain James survived, but he was captured and thrown into the jail in castle full of monsters on lonely island. The treasure was saved in the rooms of the same castle. His mission is to collect the treasure and escape from the castle to freedom and save the honor of the king's best captain.", "Error", "Licence has expired. Please download the game again.", " completed", "on", "off", "ok", "Options", "The story"};

    /**
     * Releases the level sprite images so the next level can load only what it needs. playerImage
     * is kept because loadImages sets it only once.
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
     * Throws ArrayIndexOutOfBoundsException for an index outside the table. There is no fallback
     * string.
     */
    public static String getString(int i) {
        return strings[i];
    }

}
