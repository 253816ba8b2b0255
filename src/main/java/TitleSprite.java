import javax.microedition.lcdui.Image;

/**
 * An image or animation with its position: the bouncing menu title, and every sprite of the play
 * screen, where depth runs from far to near.
 */
public class TitleSprite
{

  int imageHeight;
  int imageWidth;
  int x;
  int y;
  int depth;
  int speed;
  AnimatedImage animation = null;
  Image image = null;
  boolean visible = false;

  TitleSprite()
  {
    imageHeight = 0;
    imageWidth = 0;
  }
}
