/*
 * Draws one image repeated horizontally across a clipped area, shifted left by a scroll offset
 * that wraps at the tile width.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TiledBackground
{
	private Image image;
	private int tileWidth;
	private int offset = 0;
	private int tileHeight;

	public TiledBackground( Image img )
	{
		image = img;

		if ( image != null )
		{
			tileWidth = image.getWidth();
			tileHeight = image.getHeight();
		}
		else
		{
			tileWidth = 0;
			tileHeight = 0;
		}
	}

	public int getTileWidth()
	{
		return tileWidth;
	}

	public void scroll( int pixels )
	{
		if ( pixels < 0 )
		{
			// A negative step is applied forward modulo the width; with width 32, scrolling by -4
			// adds 28.
			offset += ( tileWidth + pixels );
		}
		else
		{
			offset += pixels;
		}

		if ( offset > tileWidth )
		{
			offset -= tileWidth;
		}
	}

	public void paintTiled( Graphics g, int x, int y, int width, int height )
	{
		// Starting at -offset lets the first tile begin left of x.
		int i = -offset;
		g.setClip( x, y, width, height );

		while ( i < width )
		{
			g.drawImage( image, x + i, y, Graphics.TOP | Graphics.LEFT );
			i += tileWidth;
		}
	}
}
