/*
 * Level item with an action code, a state code and a strip of frames. Three frame-stepping methods
 * share its delay counters. advanceLoop wraps through every frame with a pause on frame 0,
 * advanceCycle repeats frames 1 to lastFrame - 3, and advanceLinear only counts up.
 */
import javax.microedition.lcdui.Image;

public class Pickup extends AnimatedImage
{



  public static byte ACTION_BONUS1 = 0;
  public static byte ACTION_KEY = 1;
  public static byte ACTION_DOOR = 2;
  public static byte ACTION_TORCH = 3;
  /**
   * STATE_DEAD is numbered among the action codes, but die() keeps it in state, apart from action.
   */
  public static byte STATE_DEAD = 4;
  public static byte ACTION_BOMB = 5;
  public static byte ACTION_BONUS2 = 6;
  public static byte ACTION_BONUS3 = 7;
  public static byte ACTION_CHEST = 8;

  public static byte STATE_PICKUP = 0;
  public static byte STATE_FUSE = 1;
  public static byte STATE_BLAST = 2;

  public static byte ANIM_LINEAR = 0;
  public static byte ANIM_LOOP = 1;
  public static byte ANIM_CYCLE = 3;

  public byte frameIndex = 0;
  public byte lastFrame = 2;

  private byte frameDelay = 4;
  private byte   pauseDelay = 5;
  private byte delayCounter = frameDelay;
  private byte pauseCounter = pauseDelay;

  public byte state;
  public byte action;
  public boolean active = false;
  public int timer;

  public boolean collectable = false;
  public byte animType = ANIM_LINEAR;

  public byte paused = 0;



public Pickup(int posX, int posY, int width, int height, int frameStrip, Image img) throws
	Exception{

   super(img, frameStrip);
   this.setBounds(0, 0, width, height);

   // lastFrame is the index of the last frame in the strip, e.g. 3 for a four-frame strip.
   lastFrame = (byte)(frameStrip -1);
   x = posX;
   y = posY;

	}

public void restart() {
  try {
	   delayCounter=frameDelay;
	   setPosition(x, y);
	   // Animation resumes from whichever frame was last set, not from 0.
	   frameIndex = (byte) frame;
	   setVisible(true);
	 }
	 catch (Exception e) {
	   e.printStackTrace();
	 }


}

public void die() {
  state = Pickup.STATE_DEAD;
  // The hitbox shrinks to zero size while visibility and action are kept.
  setBounds(0, 0, 0, 0);
}


public void setTiming(byte fDelay, byte pDelay) {
  // The counters are not reset, so new timings apply once the current wait ends.
  frameDelay = fDelay;
  pauseDelay = pDelay;
}

//animate loop
public void advanceLoop() {

  // With frameDelay 4 the frame changes once every five calls; frame 0 is held for pauseDelay
  // extra changes.
  if (delayCounter <= 0) {

	setFrame(frameIndex);

	// repeat the first frame for a few iterations
	if (frameIndex == 0 && pauseCounter > 0) {

	  pauseCounter--;
	}
	else {
	  frameIndex++;
	  pauseCounter = pauseDelay;
	}

	if (frameIndex > lastFrame) {
	  frameIndex = 0;
	}

	delayCounter = frameDelay;
  }
  else {
	delayCounter--;
	}

}

//animate loop cycle
	public void advanceCycle()  {

	  if (delayCounter <= 0) {
		setFrame(frameIndex);
		frameIndex++;
		// With lastFrame 7 the frames run 1, 2, 3, 4 and then back to 1; frame 0 shows only if
		// frameIndex starts there.
		if (frameIndex > lastFrame - 3)
		  {frameIndex=1;}
		delayCounter = frameDelay;
	  }
	  else {
		delayCounter -- ;

	  }

	}


//animate linear
	public void advanceLinear() {

	  if (delayCounter <= 0) {
		setFrame(frameIndex);
		// frameIndex is never wrapped here, so each step moves one frame further down the strip.
		frameIndex++;
		delayCounter = frameDelay;
	  }
	  else {
		delayCounter -- ;

	  }

	}



}
