/**
 * Player sprite with seven frames that moves across the level tile grid according to
 * GameScreen.keyState. Its cell is tracked in currentTile, where a step of spawnRate is one row
 * and a step of one is one column. Each move first checks tile codes in GameScreen.levelTiles and
 * may scroll the level offsets when the player is near a view edge. It then shifts the pixel
 * position by moveStep and picks one of two alternating facing frames. Lives, score and bombs are
 * static, so every instance shares them and spawn leaves them alone; reset restores them.
 */
public class GameState extends AnimatedImage {

  public static final int initialLives = 3;
  // starting number of lives

  public int animWidth = 16;

  public int animHeight = 16;

  public int moveStep = 4;

  public int currentTile = 1902;
  public int previousTile = currentTile;

  public static int lives = initialLives;

  public static byte[] frameImages;

  public static byte[] deathFrames;
  public int limitY=138;


  byte maxBombs = 3;

  public boolean hasKey = false;

  public static int score = 0;

  public static int bombs = 0;

 public int facing;
 public int animState;
 public int hitTimer=0;

 public boolean blinkOn=false;

 private boolean toggle=false;

  public GameState() throws Exception{

    super(Assets.playerImage,7);
    // The hitbox starts 2 pixels in from the left and is 13 by 16.
    setBounds(2, 0, 13, 16);
  }

  /**
   * Pixel position and tile index are set independently, so they agree only if the caller passes a
   * tile that matches posX and posY.
   */
  public void spawn(int animStart, int posX, int posY) {

    x = posX;
    y = posY;
	currentTile = animStart;
	previousTile=currentTile;

    try {
      setPosition(x, y);
      setVisible(true);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    facing = 1;
    hasKey = false;

  }

  public void reset() {
    lives = initialLives;
    score = 0;
    bombs = 0;
	hitTimer=0;

  }



  /**
   * Update
   */
  public void update() {

		// check keystate, check tiles
		switch (GameScreen.keyState) {

		  // Climbing up is allowed when the current cell or either neighbour is modeTwo, or the
		  // cell at currentTile + 1 is modeOne or modeThree.
		  case 1:
		  {
			if (GameScreen.levelTiles[currentTile +1] == GameScreen.modeTwo ||
				GameScreen.levelTiles[currentTile] == GameScreen.modeTwo ||
				GameScreen.levelTiles[currentTile + 2] == GameScreen.modeTwo ||
				GameScreen.levelTiles[currentTile + 1] == GameScreen.modeOne ||
				GameScreen.levelTiles[currentTile + 1] == GameScreen.modeThree
				) {

				 // Scrolls up only when within 20 pixels of the view top and the new offset stays
				 // above GameScreen.minOffsetY.
				 if (Math.abs(GameScreen.levelOffsetY - y) < 20 &&
						GameScreen.levelOffsetY - moveStep > GameScreen.minOffsetY) {
					GameScreen.levelOffsetY -= moveStep;
				 }

				// The left and right nudges run in order, and the right test reads currentTile
				// after any left shift, so the second check looks one cell further left than the
				// first did.
				if (GameScreen.levelTiles[currentTile ] == GameScreen.modeTwo) { //left
				  previousTile = currentTile;
				  currentTile -= 1;
					setPosition(this.getX() - moveStep, this.getY());
				}

				if (GameScreen.levelTiles[currentTile + 2] == GameScreen.modeTwo) {  //right
				  previousTile = currentTile;
				  currentTile += 1;
					setPosition(this.getX() + moveStep, this.getY());
				}

				// A climb step moves one full row in the tile index but only moveStep pixels
				// vertically.
				previousTile = currentTile;
				currentTile -= GameScreen.spawnRate;
				setPosition(this.getX(), this.getY() - moveStep);

				// toggle flips on every successful step, so climbing alternates frames 5 and 6.
				if (toggle)
				   {facing=5;}
				   else {facing=6;}

	   toggle = !toggle;



			}
		  }
		  break;

		  case 2: {
			// Moving left needs modeOne or modeThree under the cell to the left, and that cell
			// itself must be neither. Scrolling follows when the player is within 40 pixels of the
			// view's left edge.
			if ( (GameScreen.levelTiles[currentTile - 1 + GameScreen.spawnRate] == GameScreen.modeOne ||
				  GameScreen.levelTiles[currentTile - 1 + GameScreen.spawnRate] == GameScreen.modeThree) &&
				(GameScreen.levelTiles[currentTile -1] != GameScreen.modeOne
				 && GameScreen.levelTiles[currentTile -1] != GameScreen.modeThree)
				) {
			  if (Math.abs(GameScreen.levelOffsetX - x) < 40 &&
						GameScreen.levelOffsetX  - moveStep >= GameScreen.minOffsetX) {
					GameScreen.levelOffsetX -= moveStep;
			  }

	  previousTile = currentTile;
	  currentTile -= 1;
	  setPosition(this.getX() - moveStep, this.getY());

				if (toggle)
				   {facing=3;}
				   else {facing=4;}

	   toggle = !toggle;

			}
			   }
			   break;


		case 5: {
		  if ( (GameScreen.levelTiles[currentTile + 3 + GameScreen.spawnRate] == GameScreen.modeOne ||
				GameScreen.levelTiles[currentTile + 3 + GameScreen.spawnRate] == GameScreen.modeThree) &&
			  (GameScreen.levelTiles[currentTile +3] != GameScreen.modeOne
			   && GameScreen.levelTiles[currentTile +3] != GameScreen.modeThree)
			  ) {
			// Moving right probes currentTile+3. It scrolls when within 50 pixels of the view's
			// right edge and the new offset stays below maxOffsetX.
			if (Math.abs(GameScreen.levelOffsetX + GameScreen.screenWidth - x) < 50 &&
					GameScreen.levelOffsetX  + moveStep < GameScreen.maxOffsetX  ) {
					GameScreen.levelOffsetX += moveStep;
		  }


		  previousTile = currentTile;
		  currentTile += 1;

			setPosition(this.getX() +  moveStep, this.getY());

			if (toggle)
			   {facing=1;}
			   else {facing=2;}

   toggle = !toggle;
		  }

		}
		 break;

		case 6: {
		  // Moving down stops at tile index 2000 and at pixel row limitY. It also needs modeTwo in
		  // the next cell and the one below it, or in one of three cells two rows down.
		  if (currentTile + GameScreen.spawnRate<2000 && (this.getY()<limitY)

		&& ((GameScreen.levelTiles[currentTile + 1] == GameScreen.modeTwo && GameScreen.levelTiles[currentTile+1+GameScreen.spawnRate] == GameScreen.modeTwo)
		   || GameScreen.levelTiles[currentTile +1+(GameScreen.spawnRate*2)]==GameScreen.modeTwo ||
			  GameScreen.levelTiles[currentTile +(GameScreen.spawnRate*2)]==GameScreen.modeTwo||
			  GameScreen.levelTiles[currentTile+2+(GameScreen.spawnRate*2)]==GameScreen.modeTwo)

		  ) {

			 if (Math.abs(GameScreen.levelOffsetY +   GameScreen.screenHeight - y) < 50 &&
						GameScreen.levelOffsetY  + moveStep <= GameScreen.maxOffsetY) {
					GameScreen.levelOffsetY += moveStep;
				 }

			// The same left-then-right nudge as climbing up, tested two rows down.
			if (GameScreen.levelTiles[currentTile +(GameScreen.spawnRate*2)] == GameScreen.modeTwo) { //left
			  previousTile = currentTile;
			  currentTile -= 1;
				setPosition(this.getX() - moveStep, this.getY());
			}

			if (GameScreen.levelTiles[currentTile +2+(GameScreen.spawnRate*2)] == GameScreen.modeTwo) {  //right
			  previousTile = currentTile;
			  currentTile += 1;
				setPosition(this.getX() + moveStep, this.getY());
			}

			previousTile = currentTile;
			currentTile += GameScreen.spawnRate;
			setPosition(this.getX(), this.getY() + moveStep);

				if (toggle)
				   {facing=5;}
				   else {facing=6;}

	   toggle = !toggle;





		  }
		  }
		break;
		}

	// For any other keyState no case runs and the last facing frame is set again, so the sprite
	// keeps its pose while idle.
	setFrame(facing);



}//end update

} //end class
