/*
 * Builds a level from two resources: a data file and a backdrop image. The data file holds a
 * 2000-byte tile grid followed by a length-prefixed text list of objects. loadLevel copies the
 * grid into GameScreen.levelTiles, then walks the text record by record. Each record's type number
 * becomes an enemy, a pickup, a torch effect or one tile override, appended to GameScreen's shared
 * static lists. Images are created once into Assets fields and reused afterwards. screen.enemy and
 * screen.newSprite hold the object being built, so after loading they point at the last one of
 * each kind.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class LevelLoader {

    /**
     * Returns false and sets GameScreen.loadError to 1 on any failure. Objects added before the
     * failure stay in the enemy, sprite and effect lists.
     */
    public static boolean loadLevel(GameScreen screen, int lvlNo) {
        // Holds the record's type number read from the level text, not a tile value.
        int tileID;
        int pos = 0;
        int nextPos;
        String s, x, y, z, graphic;
        // These flags flip on each object of their kind, so neighbouring copies start out of step.
        // item is shared by all three bonus types, chest by chests, torch by torches and alt by e6
        // enemies.
        boolean item = false;
        boolean chest = false;
        boolean torch = false;
        boolean alt = false;

        try {
            // Open level data
            InputStream in = new Object().getClass().getResourceAsStream("/l" + String.valueOf(lvlNo));
            // For level 3 the data resource is "/l3" and the backdrop is "/l3.png". A missing
            // resource gives a null stream, and the first read then throws and ends in the catch
            // below.
            System.gc();
            // readInt below takes four bytes, high byte first, as DataInputStream defines.
            DataInputStream dis = new DataInputStream(in);
            // Load tiles
            dis.readFully(GameScreen.levelTiles, 0, 2000);
            // Load objects
            byte buffer[] = new byte[dis.readInt()];
            // The length comes from the four bytes after the 2000-byte grid. A stream shorter than
            // the grid or than this length makes readFully throw EOFException, which fails the
            // load. levelTiles must hold at least 2000 bytes.
            dis.readFully(buffer);
            char[] chars = new char[buffer.length];
            // Each byte becomes one char. Bytes 0 to 127 map to the same ASCII character, while
            // bytes above 127 are sign-extended into chars near 0xFFFF, so the object text is
            // expected to be plain ASCII.
            for (int i = 0; i<buffer.length; i++) chars[i] = (char) buffer[i];
            s = String.valueOf(chars);
            // Dropping both arrays and closing the stream before System.gc lets their memory be
            // reclaimed before the backdrop image is decoded.
            chars = null;
            buffer = null;
            in.close();
            System.gc();
            screen.backdrop = new AnimatedImage("/l" + String.valueOf(lvlNo) + ".png", 1);
            screen.backdrop.setPosition(0, 0);
            screen.backdrop.setVisible(true);

            // Records take the form type,field,...\n with no spaces. For example "6,40,96,2\n"
            // makes an e1 enemy with x 40, y 96 and third value 2, and leaves pos at the start of
            // the next record. An empty object list skips the loop, and the level has only its
            // grid.
            while (pos < s.length()) {
                // Read type of the object
                nextPos = s.indexOf(",", pos);
                graphic = s.substring(pos, nextPos);
                tileID = Integer.parseInt(graphic);
                pos = nextPos+1;

                // Types 1, 5, 6, 7, 8, 9, 12, 16 and 17 take three values after the type: enemies
                // and the tile override. All other handled types take two values, x and y.
                switch (tileID) {
                    // Enemy (e3)
                    case 1: {
                        nextPos = s.indexOf(",", pos);
                        x = s.substring(pos, nextPos);
                        pos = nextPos + 1;
                        nextPos = s.indexOf(",", pos);
                        y = s.substring(pos, nextPos);
                        pos = nextPos + 1;
                        nextPos = s.indexOf("\n", pos);
                        z = s.substring(pos, nextPos);
                        pos = nextPos + 1;

                        // The Assets field is null only for the first e3 since start or since the
                        // last clearImages. That first e3 loads the image, and later ones in this
                        // or later levels reuse it.
                        if (Assets.enemyImage3 == null) Assets.enemyImage3 = Image.createImage("/e3.png");
                        screen.enemy = new Enemy(Integer.parseInt(x), Integer.parseInt(y), Integer.parseInt(z), 2, 16, 16, 4, Assets.enemyImage3, (byte) 3);
                        screen.enemy.setBounds(2, 0, 10, 16);
                        screen.enemy.activate();
                        GameScreen.enemies.addElement(screen.enemy);
                        break;
                    }
                    // Bonus (bon1)
                    case 2: {
                        nextPos = s.indexOf(",", pos);
                        x = s.substring(pos, nextPos);
                        pos = nextPos + 1;
                        nextPos = s.indexOf("\n", pos);
                        y = s.substring(pos, nextPos);
                        pos = nextPos + 1;

                        if (Assets.bonusImage1 == null) Assets.bonusImage1 = Image.createImage("/bon1.png");
                        screen.newSprite = new Pickup(Integer.parseInt(x), Integer.parseInt(y), 8, 8, 3, Assets.bonusImage1);
                        // item starts false, so the first bonus of any kind gets frame 2 with
                        // timing (5, 4). The next gets frame 1 with (4, 5), and so on in file
                        // order.
                        if (item) {
                            screen.newSprite.frame = 1;
                            screen.newSprite.setTiming((byte) 4, (byte) 5);
                        } else {
                            screen.newSprite.frame = 2;
                            screen.newSprite.setTiming((byte) 5, (byte) 4);
                        }
                        item = !item;
                        // action decides what happens when the item is picked up, so it must be
                        // set before restart.
                        screen.newSprite.action = Pickup.ACTION_BONUS1;
                        screen.newSprite.active = true;
                        screen.newSprite.restart();
                        GameScreen.sprites.addElement(screen.newSprite);
                        break;
                    }
                    // Key
                    case 3: {
                        nextPos = s.indexOf(",", pos);
                        x = s.substring(pos, nextPos);
                        pos = nextPos + 1;
                        nextPos = s.indexOf("\n", pos);
                        y = s.substring(pos, nextPos);
                        pos = nextPos + 1;
                        if (Assets.keyImage == null) Assets.keyImage = Image.createImage("/key1.png");
                        screen.newSprite = new Pickup(Integer.parseInt(x), Integer.parseInt(y), 8, 5, 1, Assets.keyImage);
                        screen.newSprite.setBounds(0, 0, 7, 5);
                        screen.newSprite.action = Pickup.ACTION_KEY;
                        // Key, door, bomb and chest do not set active here. They keep whatever
                        // state the Pickup constructor and restart leave them in.
                        screen.newSprite.restart();
                        GameScreen.sprites.addElement(screen.newSprite);
                        break;
                    }
                    // Door
                    case 4: {
                        nextPos = s.indexOf(",", pos);
                        x = s.substring(pos, nextPos);
                        pos = nextPos + 1;
                        nextPos = s.indexOf("\n", pos);
                        y = s.substring(pos, nextPos);
                        pos = nextPos + 1;
                        if (Assets.doorImage == null) Assets.doorImage = Image.createImage("/door1.png");
                        // The door is stored in sprites together with the pickups and is told apart
                        // only by ACTION_DOOR.
                        screen.newSprite = new Pickup(Integer.parseInt(x), Integer.parseInt(y), 16, 16, 1, Assets.doorImage);
                        screen.newSprite.action = Pickup.ACTION_DOOR;
                        screen.newSprite.restart();
                        GameScreen.sprites.addElement(screen.newSprite);
                        break;
                    }
                    // Tile
                    case 5: {
                        nextPos = s.indexOf(",", pos);
                        x = s.substring(pos, nextPos);
                        pos = nextPos + 1;
                        nextPos = s.indexOf(",", pos);
                        y = s.substring(pos, nextPos);
                        pos = nextPos + 1;
                        nextPos = s.indexOf("\n", pos);
                        z = s.substring(pos, nextPos);
                        pos = nextPos + 1;
                        // Writes one cell over the grid already read, at index y times
                        // GameScreen.spawnRate plus x. If spawnRate were 50, x 3 and y 2 would
                        // write cell 103. The value is cast to byte, so 200 is stored as -56. An
                        // index outside levelTiles throws and fails the load.
                        GameScreen.levelTiles[Integer.parseInt(y) * GameScreen.spawnRate + Integer.parseInt(x)] = (byte) Integer.parseInt(z);
                        break;
                    }
                    // Enemy (e1)
                    case 6: {
                        nextPos = s.indexOf(",", pos);
                        x = s.substring(pos, nextPos);
                        pos = nextPos + 1;
                        nextPos = s.indexOf(",", pos);
                        y = s.substring(pos, nextPos);
                        pos = nextPos + 1;
                        nextPos = s.indexOf("\n", pos);
                        z = s.substring(pos, nextPos);
                        pos = nextPos + 1;

                        if (Assets.enemyImage1 == null) Assets.enemyImage1 = Image.createImage("/e1.png");
                        // Each enemy type has its own size, speed and hitbox here. When changing a
                        // sprite sheet, these literals and setBounds must be kept in step with it.
                        screen.enemy = new Enemy(Integer.parseInt(x), Integer.parseInt(y), Integer.parseInt(z), 2, 24, 30, 10, Assets.enemyImage1, (byte) 1);
                        screen.enemy.setBounds(2, 0, 19, 30);
                        screen.enemy.activate();
                        GameScreen.enemies.addElement(screen.enemy);
                        break;
                    }
                    // Enemy (e2)
                    case 7: {
                        nextPos = s.indexOf(",", pos);
                        x = s.substring(pos, nextPos);
                        pos = nextPos + 1;
                        nextPos = s.indexOf(",", pos);
                        y = s.substring(pos, nextPos);
                        pos = nextPos + 1;
                        nextPos = s.indexOf("\n", pos);
                        z = s.substring(pos, nextPos);
                        pos = nextPos + 1;

                        if (Assets.enemyImage2 == null) Assets.enemyImage2 = Image.createImage("/e2.png");
                        // The last constructor argument is the type byte matching the image
                        // number, here 2 for e2, as in every enemy case.
                        screen.enemy = new Enemy(Integer.parseInt(x), Integer.parseInt(y), Integer.parseInt(z), 2, 24, 28, 8, Assets.enemyImage2, (byte) 2);
                        screen.enemy.setBounds(1, 0, 21, 28);
                        screen.enemy.activate();
                        GameScreen.enemies.addElement(screen.enemy);
                        break;
                    }
                    // Enemy (e4)
                    case 8: {
                        nextPos = s.indexOf(",", pos);
                        x = s.substring(pos, nextPos);
                        pos = nextPos + 1;
                        nextPos = s.indexOf(",", pos);
                        y = s.substring(pos, nextPos);
                        pos = nextPos + 1;
                        nextPos = s.indexOf("\n", pos);
                        z = s.substring(pos, nextPos);
                        pos = nextPos + 1;

                        if (Assets.enemyImage4 == null) Assets.enemyImage4 = Image.createImage("/e4.png");
                        // The fourth argument is 1 here, as for e7 and e8, while the other enemy
                        // types pass 2.
                        screen.enemy = new Enemy(Integer.parseInt(x), Integer.parseInt(y), Integer.parseInt(z), 1, 32, 20, 8, Assets.enemyImage4, (byte) 4);
                        screen.enemy.setBounds(2, 0, 26, 20);
                        screen.enemy.activate();
                        GameScreen.enemies.addElement(screen.enemy);
                        break;
                    }
                    // Enemy (e5)
                    case 9: {
                        nextPos = s.indexOf(",", pos);
                        x = s.substring(pos, nextPos);
                        pos = nextPos + 1;
                        nextPos = s.indexOf(",", pos);
                        y = s.substring(pos, nextPos);
                        pos = nextPos + 1;
                        nextPos = s.indexOf("\n", pos);
                        z = s.substring(pos, nextPos);
                        pos = nextPos + 1;

                        if (Assets.enemyImage5 == null) Assets.enemyImage5 = Image.createImage("/e5.png");
                        screen.enemy = new Enemy(Integer.parseInt(x), Integer.parseInt(y), Integer.parseInt(z), 2, 24, 16, 8, Assets.enemyImage5, (byte) 5);
                        screen.enemy.setBounds(1, 0, 23, 16);
                        screen.enemy.activate();
                        GameScreen.enemies.addElement(screen.enemy);
                        break;
                    }
                    // Torch
                    case 10: {
                        nextPos = s.indexOf(",", pos);
                        x = s.substring(pos, nextPos);
                        pos = nextPos + 1;
                        nextPos = s.indexOf("\n", pos);
                        y = s.substring(pos, nextPos);
                        pos = nextPos + 1;
                        if (Assets.torchImage == null) Assets.torchImage = Image.createImage("/torch1.png");
                        // torch starts false, so the first torch shows frame 1 and the next frame
                        // 0. Both use timing (2, 0), so only the starting frame differs.
                        screen.newSprite = new Pickup(Integer.parseInt(x), Integer.parseInt(y), 8, 8, 2, Assets.torchImage);
                        screen.newSprite.action = Pickup.ACTION_TORCH;
                        if (torch) {
                            screen.newSprite.frame = 0;
                            screen.newSprite.setTiming((byte) 2, (byte) 0);
                        } else {
                            screen.newSprite.frame = 1;
                            screen.newSprite.setTiming((byte) 2, (byte) 0);
                        }
                        torch = !torch;
                        screen.newSprite.active = true;
                        screen.newSprite.restart();
                        // Torches go into their own effects list, not sprites, so the player cannot
                        // collect them.
                        GameScreen.effects.addElement(screen.newSprite);
                        break;
                    }
                    // Bomb
                    case 11: {
                        nextPos = s.indexOf(",", pos);
                        x = s.substring(pos, nextPos);
                        pos = nextPos + 1;
                        nextPos = s.indexOf("\n", pos);
                        y = s.substring(pos, nextPos);
                        pos = nextPos + 1;
                        if (Assets.bombImage == null) Assets.bombImage = Image.createImage("/bomb1.png");
                        screen.newSprite = new Pickup(Integer.parseInt(x), Integer.parseInt(y), 24, 24, 6, Assets.bombImage);
                        screen.newSprite.setBounds(8, 16, 5, 8);
                        screen.newSprite.action = Pickup.ACTION_BOMB;
                        screen.newSprite.restart();
                        GameScreen.sprites.addElement(screen.newSprite);
                        break;
                    }
                    // Enemy (e6)
                    case 12: {
                        nextPos = s.indexOf(",", pos);
                        x = s.substring(pos, nextPos);
                        pos = nextPos + 1;
                        nextPos = s.indexOf(",", pos);
                        y = s.substring(pos, nextPos);
                        pos = nextPos + 1;
                        nextPos = s.indexOf("\n", pos);
                        z = s.substring(pos, nextPos);
                        pos = nextPos + 1;

                        if (Assets.enemyImage6 == null) Assets.enemyImage6 = Image.createImage("/e6.png");
                        screen.enemy = new Enemy(Integer.parseInt(x), Integer.parseInt(y), Integer.parseInt(z), 2, 8, 20, 4, Assets.enemyImage6, (byte) 6);
                        screen.enemy.setBounds(0, 0, 7, 7);

                        // inPlace is set before activate, and direction and delays after it. alt
                        // starts false, so the first e6 gets direction 2, the next direction 0,
                        // and so on.
                        screen.enemy.inPlace = true;
                        screen.enemy.activate();
                        if (alt) screen.enemy.direction = 0;
                        else screen.enemy.direction = 2;
                        alt = !alt;
                        screen.enemy.setDelays((byte) 0, (byte) 4);
                        GameScreen.enemies.addElement(screen.enemy);
                        break;
                    }
                    // Bonus (bon2)
                    case 13: {
                        nextPos = s.indexOf(",", pos);
                        x = s.substring(pos, nextPos);
                        pos = nextPos + 1;
                        nextPos = s.indexOf("\n", pos);
                        y = s.substring(pos, nextPos);
                        pos = nextPos + 1;

                        if (Assets.bonusImage2 == null) Assets.bonusImage2 = Image.createImage("/bon2.png");
                        screen.newSprite = new Pickup(Integer.parseInt(x), Integer.parseInt(y), 8, 8, 4, Assets.bonusImage2);
                        screen.newSprite.setBounds(0, 0, 8, 8);
                        // This shares item with bon1 and bon3, so mixed kinds continue one
                        // alternation. For example, a bon1 then a bon2 get frames 2 then 1.
                        if (item) {
                            screen.newSprite.frame = 1;
                            screen.newSprite.setTiming((byte) 4, (byte) 5);
                        } else {
                            screen.newSprite.frame = 2;
                            screen.newSprite.setTiming((byte) 5, (byte) 4);
                        }
                        item = !item;
                        screen.newSprite.action = Pickup.ACTION_BONUS2;
                        screen.newSprite.active = true;
                        screen.newSprite.restart();
                        GameScreen.sprites.addElement(screen.newSprite);
                        break;
                    }
                    // Bonus (bon3)
                    case 14: {
                        nextPos = s.indexOf(",", pos);
                        x = s.substring(pos, nextPos);
                        pos = nextPos + 1;
                        nextPos = s.indexOf("\n", pos);
                        y = s.substring(pos, nextPos);
                        pos = nextPos + 1;

                        if (Assets.bonusImage3 == null) Assets.bonusImage3 = Image.createImage("/bon3.png");
                        screen.newSprite = new Pickup(Integer.parseInt(x), Integer.parseInt(y), 8, 8, 3, Assets.bonusImage3);
                        screen.newSprite.setBounds(0, 0, 8, 8);
                        if (item) {
                            screen.newSprite.frame = 1;
                            screen.newSprite.setTiming((byte) 4, (byte) 5);
                        } else {
                            screen.newSprite.frame = 2;
                            screen.newSprite.setTiming((byte) 5, (byte) 4);
                        }
                        item = !item;
                        // The action value is the only thing that separates the three bonus kinds
                        // once they are in sprites.
                        screen.newSprite.action = Pickup.ACTION_BONUS3;
                        screen.newSprite.active = true;
                        screen.newSprite.restart();
                        GameScreen.sprites.addElement(screen.newSprite);
                        break;
                    }
                    // Chest
                    case 15: {
                        nextPos = s.indexOf(",", pos);
                        x = s.substring(pos, nextPos);
                        pos = nextPos + 1;
                        nextPos = s.indexOf("\n", pos);
                        y = s.substring(pos, nextPos);
                        pos = nextPos + 1;
                        if (Assets.chestImage == null) Assets.chestImage = Image.createImage("/chest1.png");
                        screen.newSprite = new Pickup(Integer.parseInt(x), Integer.parseInt(y), 24, 18, 3, Assets.chestImage);
                        screen.newSprite.action = Pickup.ACTION_CHEST;
                        screen.newSprite.setBounds(0, 0, 8, 8);
                        // chest starts false, so the first chest shows frame 1 and the next frame
                        // 0. Unlike bonuses and torches, no timing is set.
                        if (chest) screen.newSprite.frame = 0;
                        else screen.newSprite.frame = 1;
                        chest = !chest;
                        screen.newSprite.restart();
                        GameScreen.sprites.addElement(screen.newSprite);
                        break;
                    }
                    // Enemy (e7)
                    case 16: {
                        nextPos = s.indexOf(",", pos);
                        x = s.substring(pos, nextPos);
                        pos = nextPos + 1;
                        nextPos = s.indexOf(",", pos);
                        y = s.substring(pos, nextPos);
                        pos = nextPos + 1;
                        nextPos = s.indexOf("\n", pos);
                        z = s.substring(pos, nextPos);
                        pos = nextPos + 1;

                        if (Assets.enemyImage7 == null) Assets.enemyImage7 = Image.createImage("/e7.png");
                        screen.enemy = new Enemy(Integer.parseInt(x), Integer.parseInt(y), Integer.parseInt(z), 1, 32, 16, 4, Assets.enemyImage7, (byte) 7);
                        // The bounds here match the full 32 by 16 size, unlike most enemies, which
                        // get a narrower area.
                        screen.enemy.setBounds(0, 0, 32, 16);
                        screen.enemy.activate();
                        GameScreen.enemies.addElement(screen.enemy);
                        break;
                    }
                    // Enemy (e8)
                    case 17: {
                        nextPos = s.indexOf(",", pos);
                        x = s.substring(pos, nextPos);
                        pos = nextPos + 1;
                        nextPos = s.indexOf(",", pos);
                        y = s.substring(pos, nextPos);
                        pos = nextPos + 1;
                        nextPos = s.indexOf("\n", pos);
                        z = s.substring(pos, nextPos);
                        pos = nextPos + 1;

                        if (Assets.enemyImage8 == null) Assets.enemyImage8 = Image.createImage("/e8.png");
                        screen.enemy = new Enemy(Integer.parseInt(x), Integer.parseInt(y), Integer.parseInt(z), 1, 8, 8, 4, Assets.enemyImage8, (byte) 8);
                        // e8 also uses its full 8 by 8 size as its bounds.
                        screen.enemy.setBounds(0, 0, 8, 8);
                        screen.enemy.activate();
                        GameScreen.enemies.addElement(screen.enemy);
                        break;
                    }
                    // An unknown type consumes only its type field. Its remaining fields are then
                    // read as the start of the next record, which normally makes parsing throw and
                    // the load fail.
                    default: {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // loadError is set here and never cleared by this method, so a caller that retries
            // must reset it. levelTiles may already hold this level's grid and some of its
            // overrides.
            GameScreen.loadError = 1;
            return false;
        }
        // Reached only after every record parsed. The loaded images and the filled lists remain in
        // place for GameScreen.
        return true;
    }
}
