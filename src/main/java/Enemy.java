/*
 * Enemy that patrols left and right along a row of level tiles, moving stepSize pixels per step.
 * It turns when the cell ahead is modeOne or modeThree, or when the cell below that one is
 * neither. update picks frames from the upper half of the strip going right and the lower half
 * going left. animate separately cycles currentFrame on a delay and resizes the hitbox, so both
 * methods write the shared currentFrame.
 */
import javax.microedition.lcdui.Image;

public class Enemy extends AnimatedImage
{

	  int direction = 1;
	  int tile = 452;
	  int maxFrame = 0;

	  
	  private byte frameDelay = 4;
	  private byte pauseDelay = 5;

	  private byte delayCounter = frameDelay;
	  private byte pauseCounter = pauseDelay;



	  int spacing = 15;
	  int frameSpan = 16;
	  int stepSize = 4;


	  int prevChar = 0;
	  int prevFor = 0;

	  int prevTile = tile;


	byte frameCount2;
	byte frameIndexBack;
	byte frameIndex;
	byte mode = 0;

	public int currentFrame = 0;
	public boolean inPlace=false;
private boolean flagB=false;
private int[] boxHeights={6,15,20,15};



public Enemy(int animStart, int posX, int posY, int startFrame,
	int s1, int s2, int frameCount, Image img, byte type) throws Exception
{

	super(img, frameCount);

	tile = animStart;
	x = posX;
	y = posY;
	prevChar = posX;
	prevFor = posY;

	direction = startFrame;

	mode = type;
	frameCount2 = (byte)frameCount;




	frameIndexBack = 0;
	// Right-moving frames are the upper half of the strip: with 8 frames, walking right cycles
	// indices 4 to 7 and walking left cycles 0 to 3.
	frameIndex = (byte) (frameCount / 2);

	maxFrame = frameCount - 1;



}


public void activate()
{

	try
	{
	  setPosition(x, y);
	  setVisible(true);
	}
	catch (Exception e)
	{
	  e.printStackTrace();
	}
	 currentFrame=1;
}





public void update()
{
	// tile + spawnRate is read as the cell below, the same stride GameState uses for vertical
	// moves. The probe ahead is tile + 3 when moving right and tile - 1 when moving left.
	if (direction == 1)
	{

	  if (! (GameScreen.levelTiles[tile + 3] == GameScreen.modeOne
			 || GameScreen.levelTiles[tile + 3] == GameScreen.modeThree) && (GameScreen.levelTiles[tile + 3 + GameScreen.spawnRate] == GameScreen.modeOne ||
				 GameScreen.levelTiles[tile + 3 + GameScreen.spawnRate] == GameScreen.modeThree))
	  {

		prevTile = tile;
		prevChar = x;

		tile += 1;
		// tile and x advance together so the tile index stays matched to the pixel position.
		setPosition(this.getX() +   stepSize, this.getY());

		if (frameIndex < frameCount2 - 1) {
		  frameIndex++;
		}
		else {
		  frameIndex = (byte) (frameCount2 / 2);
		}

		currentFrame = frameIndex;

	  }
	  else {

		direction = 2;
	  }
	}
	else if (direction == 2)
	{

		if (! (GameScreen.levelTiles[tile - 1] == GameScreen.modeOne || GameScreen.levelTiles[tile - 1] == GameScreen.modeThree)
		&&(GameScreen.levelTiles[tile - 1 + GameScreen.spawnRate] == GameScreen.modeOne ||
			   GameScreen.levelTiles[tile - 1 + GameScreen.spawnRate] == GameScreen.modeThree))
		{

		prevTile = tile;
		prevChar = x;

		tile -= 1;
		setPosition(this.getX() -   stepSize, this.getY());

		if (frameIndexBack < (frameCount2 / 2) - 1) {
		  frameIndexBack++;
		}
		else {
		  frameIndexBack = 0;
		}

		currentFrame = frameIndexBack;

	  }
	  else {

		direction = 1;
	  }

	}
	setFrame(currentFrame);
}

/**
 * New delays take effect only when the counters are next reloaded after reaching zero.
 */
public void setDelays(byte frameDelay2, byte pause)
{
  this.frameDelay = frameDelay2;
  this.pauseDelay = pause;
}


/**
 * With frameDelay 4 the counter runs 4, 3, 2, 1, 0, so the frame changes once every five calls.
 * Frame 0 is held for pauseDelay extra changes, and the hitbox is reset to offset 0, width 7, on
 * every change.
 */
public void animate()
{
	//Anim Loop
	if (delayCounter <= 0)
	{
	  // boxHeights holds four hitbox heights; longer strips repeat them every four frames.
	  setBounds(0, 0, 7, boxHeights[currentFrame % boxHeights.length]);
	  setFrame(currentFrame);

	  // repeat the first frame for a few
	  // iterations
	  if (currentFrame == 0 && pauseCounter > 0)
	  {

		pauseCounter--;
	  }
	  else
	  {
		currentFrame++;
		pauseCounter = pauseDelay;
	  }

	  if (currentFrame > maxFrame)
	  {
		currentFrame = 0;
	  }

	  delayCounter = frameDelay;
	}
	else
	{
	  delayCounter--;
	}
}

}
