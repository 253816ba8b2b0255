import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Encapsulates simplistic pixel-based text rendering.
 * Glyphs are cut from a single font image strip, one fixed-width cell per character of the char map.
 */
public class BitmapFont
{
	protected String charMap;
	protected Image fontImage;
	protected int charWidth;
	protected int charHeight;
	protected int charGap;

	public static int ALIGN_LEFT = 100;
	public static int ALIGN_CENTER = 101;
	public static int ALIGN_RIGHT = 102;

	public BitmapFont( String imageFileLocation, int charWidth, int charHeight )
	{
		loadFont( imageFileLocation, "abcdefghijklmnopqrstuvwxyz0123456789!-  ", charWidth, charHeight, 1 );
	}

	public int drawText( String string, int x, int y, int align, Graphics g )
	{
		// Returns -1 when the font image failed to load or align is unknown; otherwise the left x
		// of the text.
		int retVal = -1;
		int offsetNormal = 0;
		int posX = 0;

		if ( fontImage != null )
		{
			if ( align == ALIGN_LEFT )
			{
				retVal = x;
			}
			else if ( align == ALIGN_CENTER )
			{
				// A backslash only marks the next character, and a 0xFF pad is not drawn, so neither
				// takes a cell in the width.
				for ( int i = 0; i < string.length(); i++ )
				{
					char currentChar = string.charAt( i );

					if ( currentChar != '\\' && currentChar != 255 )
					{
						offsetNormal += charWidth + charGap;
					}
				}
				// Half the total width; with charWidth 8, charGap 1 and 4 cells, that is 36 >> 1 =
				// 18 left of x.
				retVal = x - ( offsetNormal >> 1 );
			}
			else
			{
				return -1;
			}

			for ( int i = 0; i < string.length(); i++ )
			{
				char currentChar = string.charAt( i );

				// Skip the 0xFF pad character
				if ( currentChar != 255 )
				{
					// A backslash makes the next character be drawn with the device font
					if ( currentChar != '\\' || string.charAt( i + 1 ) == 255 )
					{
						// The clip keeps only one cell of the strip visible.
						g.setClip( retVal + ( posX * ( charWidth + charGap ) ), y, charWidth, charHeight );
						int indexOfChar = charMap.indexOf( currentChar );
						// The strip has no gaps, so glyph n is shifted left by n * charWidth. With
						// charWidth 8, gap 1, posX 2 and index 3, the cell is at retVal + 18 and
						// the image is at retVal - 6.
						offsetNormal = retVal + ( posX * ( charWidth + charGap ) ) - ( indexOfChar * charWidth );
						g.drawImage( fontImage, offsetNormal, y, Graphics.TOP | Graphics.LEFT );
					}
					else
					{
						g.setClip( retVal + ( posX * ( charWidth + charGap ) ), y, 40, 40 );
						char ch = string.charAt( ++i );
						// The escaped character uses the device font, centred in the cell and
						// dropped 3 pixels.
						offsetNormal = ( charWidth + charGap ) / 2;
						offsetNormal -= g.getFont().charWidth( ch ) / 2;
						g.drawString( string.substring( i, i + 1 ), retVal + ( posX * ( charWidth + charGap ) ) + offsetNormal, y + 3, Graphics.TOP | Graphics.LEFT );
					}

					posX++;
				}
			}
		}

		return retVal;
	}

	private void loadFont( String imageFileLocation, String charMap, int charWidth, int charHeight, int charGap )
	{
		this.charWidth = charWidth;
		this.charGap = charGap;
		this.charMap = charMap;

		try
		{
			this.fontImage = Image.createImage( imageFileLocation );

			// A height of 0 means the full image height.
			if ( charHeight == 0 )
			{
				this.charHeight = this.fontImage.getHeight();
			}
			else
			{
				this.charHeight = charHeight;
			}
		}
		catch ( IOException ex )
		{
			this.fontImage = null;
		}
	}
}
