/*
 * Sprite whose image is a vertical strip of equal-height frames. It draws one frame at a time, at
 * its world position shifted by GameScreen's level scroll offsets. Position (x, y) and a collision
 * box (left, top, boxWidth, boxHeight) are kept in step by setPosition and setBounds, and
 * collidesWith tests two such boxes for overlap.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimatedImage
{

  public int x;
  public int y;
  public boolean visible;
  public int frame;
  public Image image;

  public int imageWidth;
  public int frameHeight;

  public int left;
  public int top;

  public int boxWidth;
  public int boxHeight;

  public int offsetX = 0;
  public int offsetY = 0;

  public int frameCount;


  public AnimatedImage(Image img, int fCount)
  {
	this.frameCount = fCount;
	image = img;
	// strip in pixels
	frameHeight = image.getHeight() / frameCount;
	imageWidth = image.getWidth();
	// collision area
	boxHeight = frameHeight;
	boxWidth = imageWidth;
	// set initial animation frame
	frame = 0;
	visible = false;
  }

  // load image
public AnimatedImage(String fName, int fCount) throws IOException
  {
	this.frameCount = fCount;

	image = Image.createImage(fName);

	frameHeight = image.getHeight() / frameCount;
	imageWidth = image.getWidth();

	// collision area
	boxHeight = frameHeight;
	boxWidth = imageWidth;

	// set initial animation frame
	frame = 0;
	visible = false;
  }

  public void draw(Graphics g)
  {
	if (visible)
	{

	  int cWidth  = g.getClipWidth();
	  int cHeight = g.getClipHeight();

		int h = x - GameScreen.levelOffsetX;
		int k = y - GameScreen.levelOffsetY;

		int clipW = imageWidth;
		int clipH = frameHeight;

		// The clip shrinks by however far the frame sits off the view's left or top edge: h = -3
		// with width 16 clips from 0 with width 13.
		if (h < 0)
		{clipW += h;
		  h = 0;}
		if (k < 0)
		{clipH += k;
		  k = 0;}

		g.setClip(h, k, clipW, clipH);

	  // Drawing the whole strip shifted up by frame * frameHeight puts the chosen frame inside the
	  // clip; frame 2 of 10-pixel frames is drawn 20 pixels higher.
	  g.drawImage(image,
				  (this.x - GameScreen.levelOffsetX),
				  (this.y - GameScreen.levelOffsetY) - (frame * frameHeight),
				  (Graphics.LEFT | Graphics.TOP));

	  g.setClip(0, 0, cWidth, cHeight);


	}
  }

  public AnimatedImage()
  {
	frame = 0;
	visible = false;
  }

  /**
   * left and top follow from the stored offsets, so writing x or y directly leaves the box behind
   * until the next setPosition.
   */
  public void setPosition(int x, int y)
  {
	this.x = x;
	this.y = y;
	left = this.x + offsetX;
	top = this.y + offsetY;
  }

 public void setVisible(boolean v)
  {
	visible = v;
  }

  public void setFrame(int fr)
  {
	frame = fr;
  }

  public void setBounds(int boxX, int boxY, int w, int h)
  {
	left = x + boxX;
	top = y + boxY;
	offsetX = boxX;
	offsetY = boxY;
	boxWidth = w;
	boxHeight = h;
  }

  /**
   * Strict comparisons mean boxes that only share an edge do not collide.
   */
  public boolean collidesWith(AnimatedImage ai)
  {
	boolean collision = (ai.left + ai.boxWidth > this.left)
		&&     (ai.top + ai.boxHeight > this.top)
		&&     (ai.left < this.left + this.boxWidth)
		&&     (ai.top < this.top + this.boxHeight);

	return collision;
  }

public int getX()
{
	return x;
}

public int getY()
{
	return y;


}


}
