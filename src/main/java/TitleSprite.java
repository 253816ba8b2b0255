import javax.microedition.lcdui.Image;

/**
 * The image and its position for the bouncing menu title.
 */
public class TitleSprite
{

  int imageHeight;
  int imageWidth;
  int x;
  int y;
  int paddingY;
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
