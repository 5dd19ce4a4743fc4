/*
 * Runs the in-game screen: a full-screen canvas holding the shared static game state (pickup,
 * effect, enemy and hazard vectors, score counters, snapshots taken on entering a level, sounds)
 * plus a GameLoop thread that updates and draws every frame. The loop spins until paint() has
 * captured a Graphics, shows the splash for four seconds, then shows the menu and pauses itself.
 * Each frame it blinks the player after a hit, moves the player while a key is held, resolves
 * pickups, bombs and enemy contact, repaints, and hands a finished level to nextLevel(), which
 * pauses the loop, loads the next level and either resumes or ends the game. Key handlers set
 * keyState or drop bombs, while hideNotify() and the soft keys pause the loop and show the menu.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends FullCanvas {
	
	// ── Animation & Input ──
	private int frameDelay = 30;
	private int panelOffset = 62;
	/**
	 * Frames since the last pickup-collision pass; the pass runs only once this reaches
	 * frameDivisor. With frameDivisor 3, after a reset the tick runs 1, 2, 3, so while there are
	 * sprites, collisions are checked every third frame.
	 */
	private byte frameTick = 0;
	/**
	 * Direction code set by keyPressed and cleared to 0 by keyReleased; the loop calls
	 * GameState.update() only while it is nonzero.
	 */
	public static int keyState;
	byte frameDivisor = 3;
	/**
	 * Set by a collision pass so that the end of the frame restarts frameTick from zero.
	 */
	boolean needsReset = true;
	public static int minOffsetY = -1;
	
	// ── Mode Constants ──
	public static byte modeOne = 1;
	public static byte modeTwo = 2;
	public static byte modeThree = 3;

	// ── Level & Score ──
	public static int finalLevel = 8;
	/**
	 * Set to 1 once the game has ended; while it is 1, hideNotify() leaves the current screen
	 * alone. restartGame() clears it.
	 */
	public static byte gameOverFlag = 0;
	/**
	 * True during game over and level changes; the soft keys are ignored while it is set.
	 */
	public static boolean transitioning = false;
	public static int currentLevel = 1;
	/**
	 * Snapshot of the level, lives, score and bombs, taken when nextLevel() enters a level and
	 * zeroed back to level 1 values on restart or game over.
	 */
	public static int savedLevel = 1;
	public static int savedLives = GameState.initialLives;
	public static int savedScore = 0;
	public static int savedBombs = 0;
	private GameScreen screen;
	
	// ── Fonts ──
	public static Font smallFont = Font.getFont (Font.FACE_MONOSPACE,
							Font.STYLE_PLAIN,
							Font.SIZE_SMALL);

	public static Font bigFont = Font.getFont(Font.FACE_PROPORTIONAL,
							Font.STYLE_BOLD,
							Font.SIZE_SMALL);
	public static Font titleFont = Font.getFont(Font.FACE_PROPORTIONAL,
							 Font.STYLE_BOLD,
							 Font.SIZE_LARGE);

	// ── Buffers & Offsets ──
	public static Image[] images = new Image[3];
	/**
	 * The Graphics from the first paint() call, kept so the loop thread can draw into it between
	 * repaints.
	 */
	public static Graphics graphics;
	public static int spareX;
	public static int spareY;
	public static int minOffsetX = 0;
	public static int maxOffsetY = 109;
	public static int maxOffsetX = 105;

	// ── Sounds ──
	static Sound soundExplode;
	static Sound soundKey;
	static Sound soundDoor;
	static Sound soundBonus;
	static Sound soundBomb;
	static Sound soundLife;
	/**
	 * Guards every play call; each play is preceded by stopSounds(), so a new tune cuts off
	 * whatever was playing.
	 */
	public static boolean soundEnabled;

	// ── Sprites & Entities ──
	Pickup newSprite;
	Enemy enemy;
	public AnimatedImage backdrop;
	/**
	 * Pickups, doors and placed bombs. An opened chest moves to effects, where it is animated but
	 * never collides; a bomb in blast state is also added to hazards, and any enemy touching one
	 * is removed.
	 */
	static Vector sprites = new Vector();
	static Vector effects = new Vector();
	static Vector enemies  = new Vector();
	static Vector hazards = new Vector();
	public static GameState gameState;

	// ── Level Data ──
	public static byte[] levelTiles = new byte[2000];
	public static byte loadError = 0;
	public static int spawnRate = 50;
	public static int timeLimit = 1000;


	// ── Screen & Menu ──
	public static int screenWidth;
	public static int screenHeight;
	private MenuCanvas menu;
	private Quest quest;



	// ── Game State ──
	public byte screenState = 0;
	/**
	 * Set when the player touches the door while holding the key; the loop clears it before
	 * calling nextLevel(), and paint() draws the level-complete overlay while it is set.
	 */
	boolean levelComplete = false;
	boolean started = false;

	private GameLoop gameLoop;
	
	
	/**
	 * Each call builds a new thread with paused false, so it goes straight into the first-paint
	 * wait and the splash.
	 */
	public void startGameThread() {
		gameLoop = new GameLoop(this);
		gameLoop.paused = false;
		gameLoop.start();
	}

	/**
	 * Only sets the flag; the loop stops at the start of its next frame.
	 */
	public void pauseGame() {
		gameLoop.pause();
	}

	public void resumeGame() {
		gameLoop.resumeLoop();
	}

	/**
	 * Empties the world before loading level 1 so the loader starts from empty vectors, then
	 * zeroes the snapshots and the game-over flag. The loop is not resumed here.
	 */
	public void restartGame() {
		clearWorld();
		currentLevel = 1;
		LevelLoader.loadLevel(this, currentLevel);
		gameState.reset();
		setLevelParams();
		savedLevel = 1;
		savedLives = GameState.initialLives;
		savedScore = 0;
		savedBombs = 0;
		gameOverFlag = 0;
		System.gc();
	}

	/**
	 * The thread's own monitor is the lock: run() waits on it while paused and resumeLoop()
	 * notifies it.
	 */
	public static class GameLoop extends Thread {
		private final GameScreen screen;
		boolean paused;
		public GameLoop(GameScreen screen) { this.screen = screen; }
		
		public void run() {
			try {
				// Wait for first paint
				while (graphics == null) {
					screen.repaint();
					screen.serviceRepaints();
				}
				// Runs only on the first start: the splash stays up for four seconds, then the
				// loop pauses itself and shows the menu, so it blocks at the pause wait until the
				// menu resumes it.
				if (screen.screenState == 0) {
					screen.repaint();
					screen.serviceRepaints();
					try {
						Thread.sleep(4000);
					} catch (Exception e) {}
					
					screen.screenState = 1;
					screen.gameLoop.pause();
					screen.quest.display.setCurrent(screen.menu);
				}

				while (true) {
					// Game over. The loop pauses itself before the reset, so the continue only
					// comes round again after resumeLoop() is called; if lives are still zero then,
					// the reset runs again.
					if (GameState.lives <= 0) {
						if (GameState.lives <= 0) {
							transitioning = true;
							screen.repaint();
							screen.serviceRepaints();
							screen.gameLoop.pause();
							try {
								Thread.sleep(500);
							} catch (Exception e) {}
							transitioning = true;
							screen.clearWorld();
							Info info;
							// Info is built with 0 and the top-score title when the score
							// qualifies, or with 1 and the game-over title otherwise.
							if (Info.qualifies(GameState.score)) {
								info = new Info(screen.quest, screen.menu,
									Assets.getString(Assets.strTopScore),
									0,
									GameState.score);
							} else {
								info = new Info(screen.quest, screen.menu,
									Assets.getString(Assets.strGameOver),
									1,
									GameState.score);
							}
							currentLevel = 1;
							gameOverFlag = 1;
							// screen.screen is the same GameScreen; the constructor sets the field
							// to this.
							LevelLoader.loadLevel(screen.screen, currentLevel);
							savedLevel = 1;
							savedLives = GameState.initialLives;
							savedScore = 0;
							savedBombs = 0;
							screen.setLevelParams();
							System.gc();
							gameState.reset();
							// Switches the menu to a fresh-start state: the start command is
							// offered and resume and restart are taken away, since the saved
							// progress has just been zeroed.
							screen.menu.mode = 1;
							MenuCanvas.commandsSwapped = true;
							screen.menu.addCommand(screen.menu.startCommand);
							screen.menu.removeCommand(screen.menu.resumeCommand);
							screen.menu.removeCommand(screen.menu.restartCommand);
							screen.quest.display.setCurrent(screen.menu);
							System.gc();
							// The info screen is set after the menu, so it is what the user sees.
							screen.quest.display.setCurrent(info);
						}
						continue;
					}
					
					// Pause handling
					synchronized (this) {
						// pause() only sets the flag, so the loop stops here at the start of the
						// next frame and not in the middle of one; resumeLoop() wakes this wait.
						while (paused) {
							try {
								wait();
							} catch (InterruptedException e) {}
						}
					}
					
					// Clamp score
					if (GameState.score < 0) {
						GameState.score = 0;
					}
					
					// Frame delay measurement
					long frameStart = System.currentTimeMillis();

					// Background
					screen.backdrop.setVisible(true);

					// ── Update timers and blinking ──
					if (gameState.hitTimer > 0) {
						gameState.hitTimer--;
						
						if (gameState.blinkOn) {
							gameState.setVisible(false);
						} else {
							gameState.setVisible(true);
						}
						
						gameState.blinkOn = !gameState.blinkOn;
						
						if (gameState.hitTimer == 0) {
							gameState.setVisible(true);
						}
					}
					
					// Player movement
					if (keyState != 0) {
						gameState.update();
					}
					
					// Drawing order is backdrop, pickups, effects, enemies, player, so each later
					// layer covers the earlier ones.
					screen.backdrop.draw(graphics);

					// ── Loop Interaction ──
					for (int i = sprites.size() - 1; i >= 0; i--) {
						Pickup sprite = (Pickup) sprites.elementAt(i);
						if (screen.frameTick >= screen.frameDivisor) {
							screen.needsReset = true;
							// Collision interactions
							if (gameState.collidesWith(sprite)) {
								// Score per pickup: bonus 1, 2 or 3 points, chest 5, key 3 plus
								// hasKey, door 5. The door counts only while the key is held. A
								// bomb is picked up only in pickup state and below maxBombs, so a
								// bomb the player has just placed, which is in fuse state, is not
								// collected again.
								if (sprite.action == Pickup.ACTION_BONUS1) {
									if (soundEnabled) {
										stopSounds();
										soundBonus.play(1);
									}
									GameState.score++;
									sprite.die();
									sprites.removeElementAt(i);
								} else if (sprite.action == Pickup.ACTION_BONUS2) {
									if (soundEnabled) {
										stopSounds();
										soundBonus.play(1);
									}
									GameState.score += 2;
									sprite.die();
									sprites.removeElementAt(i);
								} else if (sprite.action == Pickup.ACTION_BONUS3) {
									if (soundEnabled) {
										stopSounds();
										soundBonus.play(1);
									}
									GameState.score += 3;
									sprite.die();
									sprites.removeElementAt(i);
								} else if (sprite.action == Pickup.ACTION_CHEST) {
									if (soundEnabled) {
										stopSounds();
										soundBonus.play(1);
									}
									GameState.score += 5;
									sprite.setFrame(2);
									effects.addElement(sprite);
									sprites.removeElementAt(i);
								} else if (sprite.action == Pickup.ACTION_KEY) {
									if (soundEnabled) {
										stopSounds();
										soundKey.play(1);
									}
									GameState.score += 3;
									sprite.die();
									gameState.hasKey = true;
									sprites.removeElementAt(i);
								} else if (sprite.action == Pickup.ACTION_BOMB
										   && sprite.state == Pickup.STATE_PICKUP
										   && GameState.bombs < gameState.maxBombs) {
									if (soundEnabled) {
										stopSounds();
										soundBomb.play(1);
									}
									sprite.die();
									GameState.bombs++;
									sprites.removeElementAt(i);
								} else if (gameState.hitTimer == 0
										   && sprite.action == Pickup.ACTION_BOMB
										   && sprite.state == Pickup.STATE_BLAST) {
									if (GameState.lives > 0) {
										GameState.lives--;
										gameState.hitTimer = 20;
									}
								} else if (sprite.action == Pickup.ACTION_DOOR
										   && gameState.hasKey) {
									if (soundEnabled) {
										stopSounds();
										soundDoor.play(1);
									}
									GameState.score += 5;
									sprite.die();
									screen.levelComplete = true;
								}
							}
						}
						// Bomb / update logic
						if (sprite.active) {
							if (sprite.action == Pickup.ACTION_BOMB) {
								if (sprite.state == Pickup.STATE_FUSE) {
										sprite.advanceCycle();
										sprite.timer--;
										
										if (sprite.timer <= 0) {
											sprite.state = Pickup.STATE_BLAST;
											sprite.frame = 3;
											sprite.setBounds(0, 0, 24, 24);
											sprite.timer = 10;
											sprite.setTiming((byte) 1, (byte) 0);
											hazards.addElement(sprite);
										}
									} else if (sprite.state == Pickup.STATE_BLAST) {
									// Because stopSounds() runs first, the explosion tune restarts
									// on every frame the blast lasts.
									if (soundEnabled) {
										stopSounds();
										soundExplode.play(1);
									}
									
									// The blast is removed when its frame runs past lastFrame. It
									// has to leave hazards too, or it would keep killing enemies
									// after it has gone.
									if (sprite.frame > sprite.lastFrame) {
										hazards.removeElement(sprite);
										sprite.die();
										sprites.removeElementAt(i);
									} else {
										sprite.advanceLinear();
									}
								}
							} else {
								// Active sprites other than bombs loop their animation.
								sprite.advanceLoop();
							}
						}
						sprite.draw(graphics);
					}

					if (screen.needsReset) {
						screen.frameTick = 0;
						screen.needsReset = false;
					}
					screen.frameTick++;

					// Effects
					for (int i = effects.size() - 1; i >= 0; i--) {
						Pickup effect = (Pickup) effects.elementAt(i);
						if (effect.active) {
							effect.advanceLoop();
						}
						effect.draw(graphics);
					}

					// Enemies
					for (int i = enemies.size() - 1; i >= 0; i--) {
						AnimatedImage enemy = (Enemy) enemies.elementAt(i);
						// Contact with an enemy costs one life only outside the hit blink and
						// while lives remain, then starts the 20-frame grace. A life count of zero
						// is handled at the top of the next frame.
						if (gameState.hitTimer == 0
							&& gameState.collidesWith(enemy)
							&& GameState.lives > 0) {
							if (soundEnabled) {
								stopSounds();
								soundLife.play(1);
							}
							GameState.lives--;
							gameState.hitTimer = 20;
						}
						enemy.draw(graphics) ;
					}
					
					gameState.draw(graphics);
					// Runs paint() right away, so the panel and any overlay are drawn before the
					// level check.
					if (!paused) {
						screen.repaint();
						screen.serviceRepaints();
					}

					// Level complete check
					if (screen.levelComplete
						&& currentLevel < finalLevel) {
							screen.levelComplete = false;
							screen.nextLevel();
					} else if (screen.levelComplete
						&& currentLevel == finalLevel) {
							try {
								Thread.sleep(2000);
								System.gc();
							} catch (Exception e) {}
							
							screen.levelComplete = false;
							screen.nextLevel();
					}

					// Enemy AI and bomb hits
					if (screen.spawnTimer >= screen.spawnInterval) {
						for (int i = enemies.size() - 1; i >= 0; i--) {
							Enemy e = (Enemy) enemies.elementAt(i);
							for (int j = 0; j < hazards.size(); j++) {
								if (e.collidesWith((Pickup)hazards.elementAt(j))) {
									e.setBounds(0, 0, 0, 0);
									enemies.removeElement(e);
								}
							}
							
							if (e.inPlace) {
								e.animate();
							} else {
								e.update();
							}
						}
						screen.spawnTimer = 0;
					}
					screen.spawnTimer++;
					
					// Frame cleanup and pause for loop
					long elapsed = System.currentTimeMillis() - frameStart;
					// A fixed 20 ms sleep on top of each frame's work, so the frame rate also
					// depends on how long the work takes.
					Thread.sleep(20);
				}
			} catch (Exception exs) {
				exs.printStackTrace();
				return;
			}
		}
		
		public void pause() {
			paused = true;
		}
		
		/**
		 * Synchronized because notify() requires holding the thread's monitor; this wakes the wait
		 * in run().
		 */
		public synchronized void resumeLoop() {
			paused = false;
			notify();
		}
	}


	/**
	 * The vectors are static, so this empties them for every user; levels are loaded into them
	 * after this call.
	 */
	public void clearWorld() {
		backdrop = null; 
		Assets.clearImages();
		enemies.removeAllElements();
		sprites.removeAllElements();
		effects.removeAllElements();
		enemies.removeAllElements();
		hazards.removeAllElements();
		System.gc();
	}

	/**
	 * Stops all six tunes; every play call in the loop runs this first.
	 */
	public static void stopSounds(){
		soundExplode.stop();
		soundKey.stop();
		soundDoor.stop();
		soundBonus.stop();
		soundBomb.stop();
		soundLife.stop();
	}

	/**
	 * Reads each tune from the classpath into an array of fixed size. An exception at any step
	 * ends loading there and is ignored, so sounds after that step are not assigned.
	 */
	public static void loadSounds(){
		try{
		Object obj = new Object();

		InputStream soundShot = obj.getClass().getResourceAsStream("/Sound_bonus.ott");
		// Each buffer size is the exact byte length of its tune file.
		byte[] buf = new byte[25];
		new DataInputStream(soundShot).readFully(buf);
		soundShot.close();
		soundBonus = new Sound(buf, 1 );
		soundBonus.init(buf, 1 );

		InputStream soundExp = obj.getClass().getResourceAsStream("/Sound_bomb.ott");
		byte[] buff = new byte[22];
		new DataInputStream(soundExp).readFully(buff);
		soundExp.close();
		soundBomb  = new Sound(buff, 1 );
		soundBomb.init(buff, 1 );
		
		InputStream soundExplosion = obj.getClass().getResourceAsStream("/Sound_key.ott");
		byte[] buffer = new byte[28];
		new DataInputStream(soundExplosion).readFully(buffer);
		soundExplosion.close();
		soundKey = new Sound(buffer, 1 );
		soundKey.init(buffer, 1 );
		
		InputStream soundEnemyDestroy = obj.getClass().getResourceAsStream("/Sound_explode.ott");
		byte[] b = new byte[29];
		new DataInputStream(soundEnemyDestroy).readFully(b);
		soundEnemyDestroy.close();
		soundExplode  = new Sound(b, 1 );
		soundExplode.init(b, 1 );
		
		InputStream soundLifeLost = obj.getClass().getResourceAsStream("/Sound_life.ott");
		byte[] buffe = new byte[26];
		new DataInputStream(soundLifeLost).readFully(buffe);
		soundLifeLost.close();
		soundLife  = new Sound(buffe, 1 );
		soundLife.init(buffe, 1 );
	
		InputStream sounddoor = obj.getClass().getResourceAsStream("/Sound_door.ott");
		byte[] bufffer = new byte[34];
		new DataInputStream(sounddoor).readFully(bufffer);
		sounddoor.close();
		soundDoor  = new Sound(bufffer, 1 );
		soundDoor.init(bufffer, 1 );

		buffe = null;
		soundShot = null;
		
		} catch (Exception e) {
		}
	}
	
	/**
	 * Per-level offsets set by setLevelParams(); the constructor runs it, which replaces these
	 * initial values.
	 */
	public static int levelOffsetX = 0;
	public static int levelOffsetY = 83;
	
	// Centralized level parameters
	public void setLevelParams() {
		levelOffsetX = 0;
		levelOffsetY = 0;
		if (currentLevel == 1) {
			levelOffsetX = 0;
			levelOffsetY = 109;
			gameState.spawn(1902, 8, 140);
		} else if (currentLevel == 2) {
			levelOffsetX = 104;
			levelOffsetY = 0;
			gameState.spawn(577, 108, 32);
		} else if (currentLevel == 3) {
			levelOffsetX = 62;
			levelOffsetY = 0;
			gameState.spawn(567, 68, 32);
		} else if (currentLevel == 4) {
			levelOffsetX = 39;
			levelOffsetY = 61;
			gameState.spawn(1311, 44, 92);
		} else if (currentLevel == 5) {
			levelOffsetX = 0;
			levelOffsetY = 0;
			gameState.spawn(552, 8, 32);
		} else if (currentLevel == 6) {
			levelOffsetX = 31;
			levelOffsetY = 51;
			gameState.spawn(1209, 36, 84);
		} else if (currentLevel == 7) {
			levelOffsetX = 48;
			levelOffsetY = 57;
			gameState.spawn(1313, 52, 92);
		} else if (currentLevel == 8) {
			levelOffsetX = 45;
			levelOffsetY = 33;
			gameState.spawn(1012, 48, 68);
		}
	}

	/**
	 * Sizes, state, level 1 and sounds are prepared here; the loop thread starts only when
	 * startGameThread() is called.
	 */
	public GameScreen(Quest quest, MenuCanvas menu) {
		screenWidth  = getWidth();
		screenHeight = getHeight();
		this.quest = quest;
		this.menu = menu;
		
		try {
			gameState = new GameState();
		} catch (Exception e) {}

		LevelLoader.loadLevel(this, currentLevel);

		GameState.score = 0;
		setLevelParams();
		screen = this;
		loadSounds();
	}
	
	int spawnInterval = 3;
	
	// ── Level Loading & Transition ──
	public void loadLevel(int levelNum) {
		clearWorld();
		System.gc();
		LevelLoader.loadLevel(this, levelNum);
		gameState.reset();
		setLevelParams();
		System.gc();
	}

	int spawnTimer = 0;

	
	// ── Level Loader ──
	private void nextLevel() {
		transitioning = true;
		gameLoop.pause();
		currentLevel++;
		clearWorld();
		System.gc();
		
		if (!LevelLoader.loadLevel(this, currentLevel)) {
			GameState.lives = 0;
			String buf = Assets.getString(Assets.strEnding);
			Alert alert = new Alert(null, buf, null, null);
			alert.setTimeout(Alert.FOREVER);
			transitioning = true;
			Info info;
			
			if (Info.qualifies(GameState.score)) {
				info = new Info(quest, menu,
								Assets.getString(Assets.strTopScore),
								0, GameState.score);
			} else {
				info = new Info(quest, menu,
								Assets.getString(Assets.strGameOver),
								1, GameState.score);
				}
				
			gameOverFlag = 1;
			currentLevel = 1;
			LevelLoader.loadLevel(this, currentLevel);
			savedLevel = 1;
			savedLives = GameState.initialLives;
			savedScore = 0;
			savedBombs = 0;
			gameState.reset();
			setLevelParams();
			System.gc();
			menu.mode = 1;
			MenuCanvas.commandsSwapped = true;
			menu.addCommand(menu.startCommand);
			menu.removeCommand(menu.resumeCommand);
			menu.removeCommand(menu.restartCommand);
			System.gc();
			// The alert has no timeout, so it stays until dismissed, and then the info screen
			// follows.
			quest.display.setCurrent(alert, info);
		} else {
			// Snapshot of progress on entering the new level.
			savedLevel  = currentLevel;
			savedLives  = GameState.lives;
			savedScore  = GameState.score;
			savedBombs  = GameState.bombs;
			setLevelParams();
			gameLoop.resumeLoop();
		}
		
		transitioning = false;
	}

	
	protected void showNotify() {}

	/**
	 * When the canvas is hidden during play, the loop is paused and the menu shown; after game
	 * over (flag 1) the screens set by the ending code are left in place.
	 */
	protected void hideNotify() {
		if (gameOverFlag == 0) {
			gameLoop.pause();
			menu.mode = 1;
			menu.repaint();
			menu.serviceRepaints();
			quest.display.setCurrent(menu);
		}
	}

	public void keyPressed(int keyCode) {
		// Negative codes are the device's own arrow, select and soft keys; the characters are
		// keypad digits. keyState holds the direction code that GameState.update() reads.
		switch (keyCode) {
		case -1:
		case '2':
			keyState = 1;
			break;
		case -2:
		case '8':
			keyState = 6;
			break;
		case -3:
		case '4':
			keyState = 2;
			break;
		case -4:
		case '6':
			keyState = 5;
			break;
		case -5:
		// Besides setting keyState, fire drops a bomb when one is held: the sprite is offset by -4
		// and -9 from the player, has a small collision box and a 20-frame fuse, and the count is
		// decremented only after the sprite has been built.
		case '5':
			keyState = 8;

			if (GameState.bombs > 0) {
				try {
					newSprite = new Pickup(gameState.x - 4, gameState.y - 9,
										   24, 24, 6, Assets.bombImage);
					newSprite.setBounds(8, 16, 6, 8);
					newSprite.action = Pickup.ACTION_BOMB;
					newSprite.active = true;
					newSprite.setTiming((byte) 1, (byte) 0);
					newSprite.state = Pickup.STATE_FUSE;
					newSprite.timer = 20;
					newSprite.frame = 1;
					newSprite.restart();
					sprites.addElement(newSprite);
					GameState.bombs--;
				} catch (Exception e) {}
				}    

				break;
		case -6:
		case -7:
			// Soft keys open the menu and pause play, except during a transition.
			if (!transitioning) {
			gameLoop.pause();
			menu.mode = 1;
			quest.display.setCurrent(menu);
			System.gc();
			}

			break;

		default:
			break;
		}

	}

	public void keyReleased(int keyCode) {
		// Any release clears the direction, even when it is not the key that set it.
		keyState = 0;
	}

	/**
	 * The first call stores g for the loop thread. The splash centres images[0] 5 pixels above the
	 * middle: on a 128-pixel-wide screen a 60-pixel-wide image goes at x = 64 - 30 = 34.
	 */
	public synchronized void paint(Graphics g) {
		if (graphics == null) {
			graphics = g;
		}

		if (screenState == 0) {
			g.setColor(0xEFCA89);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setColor(0);
			g.drawImage(backdrop.image, 0, 0, Graphics.TOP | Graphics.LEFT);
			g.drawImage(images[0],
				getWidth() / 2 - images[0].getWidth() / 2,
				getHeight() / 2 - images[0].getHeight() / 2 - 5,
				Graphics.TOP | Graphics.LEFT);
		} else {
			g.drawImage(images[2], 0, getHeight() - images[2].getHeight(),
				Graphics.TOP | Graphics.LEFT);
			g.setFont(smallFont);
			g.setColor(0);
			// The positions of the score, lives and bomb numbers are set to fit the panel image.
			g.drawString(String.valueOf(GameState.score), 15, 54, Graphics.TOP | Graphics.LEFT);
			g.drawString(String.valueOf(GameState.lives), 88, 54, Graphics.TOP | Graphics.LEFT);
			g.drawString(String.valueOf(GameState.bombs), 66, 54, Graphics.TOP | Graphics.LEFT);
			
			if (gameState.hasKey) 
				g.drawImage(images[1], 42, 52, Graphics.TOP | Graphics.LEFT);
			
			// Zero lives covers the screen with the game-over card and sets transitioning, so the
			// soft keys stop responding.
			if (GameState.lives <= 0) {
				transitioning = true;
				g.setFont(bigFont);
				g.setColor(0xEFCA89);
				g.fillRect(0, 0, getWidth(), getHeight());
				g.setColor(0x8640B1);
				g.drawRect(5, 5, getWidth() - 10, getHeight() - 15);
				g.drawString(Assets.getString(Assets.strGameOver),
					getWidth()/2 - bigFont.stringWidth(Assets.getString(Assets.strGameOver))/2,
					getHeight()/2 - bigFont.getHeight(), Graphics.TOP | Graphics.LEFT);
				g.setFont(smallFont);
				}

				if (levelComplete && currentLevel < finalLevel) {
					g.setFont(bigFont);
					g.setColor(0xEFCA89);
					g.fillRect(0, 0, getWidth(), getHeight());
					g.setColor(0x8640B1);
					g.drawRect(5, 5, getWidth() - 10, getHeight() - 15);
					g.drawString(Assets.getString(Assets.strLevel)+currentLevel,
						getWidth()/2-bigFont.stringWidth(Assets.getString(Assets.strLevel)+currentLevel)/2,
						getHeight()/2-2*bigFont.getHeight(), Graphics.TOP | Graphics.LEFT);
					g.drawString(Assets.getString(Assets.strCompleted),
						getWidth()/2-bigFont.stringWidth(Assets.getString(Assets.strCompleted))/2,
						getHeight()/2 - bigFont.getHeight(), Graphics.TOP | Graphics.LEFT);
					g.drawString(Assets.getString(Assets.strLoading),
						getWidth()/2-bigFont.stringWidth(Assets.getString(Assets.strLoading))/2,
						getHeight()/2 + bigFont.getHeight(), Graphics.TOP | Graphics.LEFT);
					g.setFont(smallFont);
				} else if (levelComplete && currentLevel == finalLevel) {
					// nothing extra is drawn after the last level
				}
		}
	}
}
