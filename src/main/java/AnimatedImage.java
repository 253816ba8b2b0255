import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Frames sit side by side in one image strip, and a frame is shown by shifting the strip under a
 * clip.
 */
public class AnimatedImage
{
	// The image we use to draw the frames
	private Image image;
	// Number of frames
	private int frameCount;
	// Dimensions of a single frame
	private int frameWidth;
	private int frameHeight;
	// Current frame
	private int currentFrame;
	// X offset value
	private int offsetX;

	AnimatedImage( Image image, int numberOfFrames )
	{
		this.image = image;
		this.offsetX = 0;

		if ( this.image != null )
		{
			this.currentFrame = 0;
			this.frameWidth = this.image.getWidth();
			this.frameHeight = this.image.getHeight();
			this.setFrameCount( numberOfFrames );
		}
		else
		{
			// something went wrong, default values
			this.frameCount = 0;
			this.currentFrame = 0;
			this.frameWidth = 0;
			this.frameHeight = 0;
		}
	}

	private void setFrameCount( int numberOfFrames )
	{
		if ( numberOfFrames > 1 )
		{
			this.frameCount = numberOfFrames;
			// A strip 120 wide with 4 frames gives frames 30 wide; any remainder pixels are never
			// shown.
			this.frameWidth /= this.frameCount;
			// Sets the current frame so proper
			// setup is ensured
			this.setFrame( 0 );
		}
		else
		{
			// The default
			this.frameCount = 1;
			// With one frame or fewer, the whole image is a single frame.
			this.frameWidth = image.getWidth();
		}
	}

	void setFrame( int frameIndex )
	{
		if ( frameIndex > -1 && frameIndex < this.frameCount )
		{
			if ( this.frameCount == 1 )
			{
				return;
			}

			this.currentFrame = frameIndex;
			// Frame 2 of 30-pixel frames starts 60 pixels into the strip.
			this.offsetX = this.frameWidth * this.currentFrame;
		}
	}

	void nextFrame()
	{
		this.currentFrame++;

		// Wraps to frame 0 after the last frame.
		if ( this.currentFrame == this.frameCount )
		{
			this.currentFrame = 0;
		}

		this.setFrame( this.currentFrame );
	}

	int getFrameWidth()
	{
		return this.frameWidth;
	}

	int getFrameHeight()
	{
		return this.frameHeight;
	}

	void paint( Graphics g, int destX, int destY )
	{
		// clipRect intersects the current clip, so the caller's clip still applies.
		g.clipRect( destX, destY, this.frameWidth, this.frameHeight );
		g.drawImage( image, destX - offsetX, destY, Graphics.TOP | Graphics.LEFT );
	}
}
