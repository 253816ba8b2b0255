/*
 * Drives the game's front-end screens on an MIDP canvas: splash images, main menu, options, level
 * select, high-score table, instructions, credits and the game-over name entry. The integer
 * screenState picks what paint draws and how keyPressed reacts. keyPressed moves selectedIndex and
 * calls selectItem, which either opens another screen through a show method or hands control to
 * GameLoop via setGameMode. updateFrame runs once per tick: it animates the title sprite, advances
 * the splash from state 0 to 20, and on reaching state 21 leaves the splash, opens the menu and
 * applies the menu tick delay. High-score and save data go through short-lived HighScoreStore
 * instances, kept in highScores only while a screen needs them.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas 
{
  /**
   * Reports a fixed height of 160 whatever the device's height; the constructor copies it into
   * screenHeight, and paint and paintSplash use it for their fills and clips.
   */
  public int getHeight()
  {
    return 160;
  }

  private static final int SPLASH_1_DELAY = 180;
  private static final String LOGO_IMAGE = "/logo.png";
  private static final String SPLASH_IMAGE = "/splash.png";
  private static final String FINAL_IMAGE = "/final.png";
  private static final String TITLE_IMAGE = "/title.png";
  private static final String MENU_BACKGROUND_IMAGE = "/mnubkg.png";
  /**
   * Indexes 0 to 6 are the main-menu rows while itemCount is 7. Indexes 7 and 8 replace rows 0 and
   * 6 when playerChoice is 1, and are reached as menuLabels[itemCount] and menuLabels[itemCount +
   * 1]. Indexes 1, 2 and 3 also serve as the headings of the level-select, options and high-score
   * screens.
   */
  private static final String[] menuLabels = {"new game", "load game",
    "options", "hiscores", "instructions", "credits", "exit", "restore game",
    "main menu"};
  private static final String[] soundOptions =
  {
    "sound", "exit"
  };
  private static final String[] soundStateLabels =
  {
    " on", " off"
  };
  private static final int NEW_GAME = 0;
  private static final int NAME_LENGTH = 3;
  /**
   * Row 0 of the level-select list holds the exit label, and the alphabet string is element 0 of
   * items during name entry.
   */
  private static final int EXIT_MENUITEM = 0;
  private static final int ALPHABET_IDX = 0;
  public BitmapFont font = null;
  /**
   * The values used are 0 (before the splash), 20, 21 and 22 (splash, logo and final images), 15
   * (main menu), 16 (options), 9 (level select), 10 (game over), 11 (high scores), 7
   * (instructions) and 8 (credits).
   */
  private int screenState;
  private int itemCount;
  private GameLoop app;
  private int selectedIndex;
  private int screenWidth;
  private int screenHeight;
  private int offsetX;
  private int offsetY;
  private int itemSpacing;
  private int listWidth;
  private int listTop;
  private boolean newHighScore;
  private HighScoreStore highScores;
  private int scrollX;
  private Image menuBackground;
  private int delay;
  private int scrollOffset;
  private boolean showingSplash;
  private String text;
  /**
   * On the game-over screen this holds the final score. On the credits screen it is reused as the
   * scroll step: 0 means the line is not yet centred, after that it is +1 or -1.
   */
  private long score;
  private String[] items;
  /**
   * While true, updateFrame neither moves the title sprite nor repaints. Screens that keep it true
   * repaint only from keys or from their show method.
   */
  private boolean frozen;
  /**
   * Either NEW_GAME (0) or the value passed to enterMenu. A value of 1 relabels the first and last
   * menu rows, and row 0 starts the game with isNew equal to playerChoice == NEW_GAME.
   */
  private int playerChoice;
  private TitleSprite titleSprite;

  public GameCanvas(GameLoop loop)
  {
    app = loop;
    screenState = 0;
    // The splash ticks run at 2000 ms until enterMenu switches delay to SPLASH_1_DELAY and
    // applyDelay pushes it to the loop.
    delay = 2000;
    showingSplash = true;

    this.font = new BitmapFont("/eng77.png", 7, 7);
    this.titleSprite = new TitleSprite();
    this.menuBackground = null;

    this.screenWidth = getWidth();
    this.screenHeight = getHeight();
    this.offsetX = 0;
    this.offsetY = 0;

    this.listWidth = screenWidth - 5;
    // Rows are one glyph height plus 4 pixels apart; for example, a charHeight of 7 gives rows 11
    // pixels apart.
    this.itemSpacing = font.charHeight + 4;
    this.text = null;
    this.highScores = null;
    this.items = null;
    this.playerChoice = NEW_GAME;
    // Starting frozen keeps the title sprite still and stops per-tick repaints during the splash.
    this.frozen = true;
  }

  /**
   * The tick interval is set to the value held in delay, which enterMenu sets to 180 before this
   * is called once the splash ends.
   */
  public final void applyDelay()
  {
    app.tickMillis = delay;
    repaint();
  }

  private void loadTitleImage()
  {
    // The image is loaded only once, until releaseImages clears it again.
    if (titleSprite.image != null)
    {
      return;
    }

    try
    {
      titleSprite.image = Image.createImage(TITLE_IMAGE);
    }
    catch (IOException ioe)
    {
      titleSprite.image = null;
    }

    titleSprite.speed = 1;
    titleSprite.imageHeight = titleSprite.image.getHeight();
    titleSprite.imageWidth = titleSprite.image.getWidth();
    // Centres the title horizontally; for example, a 176-pixel-wide screen and a 100-pixel image
    // give x = 38.
    titleSprite.x = offsetX + screenWidth / 2 - titleSprite.imageWidth / 2;
    titleSprite.y = offsetY + 8;
  }

  private void loadMenuBackground()
  {
    if (this.menuBackground != null)
    {
      return;
    }

    try
    {
      this.menuBackground = Image.createImage(MENU_BACKGROUND_IMAGE);
    }
    catch (IOException ioe)
    {
      this.menuBackground = null;
    }
  }

  /**
   * Text screens call this so they draw over a plain black background; showMainMenu loads both
   * images again.
   */
  public void releaseImages()
  {
    titleSprite.image = null;
    menuBackground = null;
  }

  private void startSound()
  {
  }

  private void stopSound()
  {
  }

  private final void setFrozen(boolean frozen)
  {
    this.frozen = frozen;
  }

  /**
   * A fresh store is used for each save and dropped afterwards, so highScores stays null on
   * screens that don't show the table.
   */
  public boolean saveGame()
  {
    this.highScores = new HighScoreStore();
    boolean status = this.highScores.saveGameState(app);
    this.highScores = null;
    return status;
  }

  public boolean loadGame()
  {
    this.highScores = new HighScoreStore();
    boolean status = this.highScores.loadGameState(app);
    this.highScores = null;

    return status;
  }

  private final void showInstructions()
  {
    setFrozen(true);
    screenState = 7;
    releaseImages();
    text = "main goal of\nthe game is to"
      + "eliminate all\nthe infringers"
      + "in each level\n\n"
      + "game elements\n"
      + "description\n\n"
      + "biker\n\n"
      + "the biker can\n"
      + "turn to any\n"
      + "side and\n"
      + "maneuver\n"
      + "speed up and\n"
      + "slow down\n"
      + "he also may\n"
      + "shoot missiles\n"
      + "the biker dies"
      + "if he collides"
      + "with a tree\n\n"
      + "target\n\n"
      + "tour targets\n"
      + "are other\n"
      + "bikers\n\n"
      + "depending on\n"
      + "level there\n"
      + "may be two or\n"
      + "three of them\n\n"
      + "helicopter\n\n"
      + "lands a group\n"
      + "of enemies\n"
      + "its size\n"
      + "depends on\n"
      + "level\n"
      + "difficulty if\n"
      + "it is not\n"
      + "destroyed\n"
      + "on time\n\n"
      + "shooting\n\n"
      + "guided missile"
      + "unlimited\n"
      + "quantity\n"
      + "only one\n"
      + "missile may be"
      + "shot and\n"
      + "guided at\n"
      + "a time\n\n"
      + "controls\n\n"
      + "left -\n"
      + "left button\n\n"
      + "right -\n"
      + "right button\n\n"
      + "speed up -\n"
      + "up button\n\n"
      + "slow down -\n"
      + "down button\n\n"
      + "shoot -\n"
      + "select button\n\n"
      + "l-func-btn -\n"
      + "main menu\n\n"
      + "r-func-btn -\n"
      + "pause";
    // A zero offset is raised to the visible line count on the first paint by drawScrollingText,
    // so the text opens at its top.
    scrollOffset = 0;
    repaint(offsetX, offsetY, screenWidth, screenHeight);
  }

  private final void showCredits()
  {
    setFrozen(true);
    screenState = 8;
    releaseImages();
    listTop = 40;
    scrollX = 0;
    // A zero score tells paint's credits case to centre the scrolling line on the first frame.
    // Unfreezing then makes each tick repaint and so advance the scroll.
    score = 0;
    setFrozen(false);
    repaint(offsetX, offsetY, screenWidth, screenHeight);
  }

  private final void showLevelSelect()
  {
    setFrozen(true);
    screenState = 9;
    releaseImages();

    listTop = offsetY + 15;
    selectedIndex = 0;
    // One row per reached stage, with at least one row. Row 0 is exit, and row i reads "level
    // i+1". For example, stage 3 gives exit, level 2 and level 3, and selectItem starts level
    // selectedIndex + 1.
    itemCount = app.stage;

    if (itemCount < 1)
    {
      itemCount = 1;
    }

    items = new String[itemCount];
    items[EXIT_MENUITEM] = menuLabels[6];

    for (int i = 2; i <= app.stage; ++i)
    {
      items[i - 1] = "level " + i;
    }

    repaint(offsetX, offsetY, screenWidth, screenHeight);
  }

  private final void startNameEntry()
  {
    selectedIndex = 0;
    text = "";
    items = new String[1];

    // Twenty-seven cells: the letters a to z plus '-'. In selectItem the last cell, '-', confirms
    // the name instead of adding a character.
    items[0] = "abcdefghijklmnopqrstuvwxyz-";
    this.itemCount = items[ALPHABET_IDX].length();

    this.highScores = new HighScoreStore();

    this.highScores.setCapacity(app.HIGHSCORE_CAPACITY);
    // Loads the stored table into arrays of the app's capacity. The high-score screen reuses this
    // just to get the table.
    this.highScores.loadHighScores();
  }

  private final void endNameEntry()
  {
    // Must follow startNameEntry, because it clears and drops the store that call created.
    items = null;

    text = null;
    highScores.clear();
    highScores = null;
  }

  private final void insertHighScore(String name, long score)
  {
    // First sorts the table in descending order by swapping each pair that is out of order, moving
    // names together with scores.
    for (int outer = 0; outer < app.HIGHSCORE_CAPACITY; ++outer)
    {
      for (int inner = outer; inner < app.HIGHSCORE_CAPACITY; ++inner)
      {
        if (highScores.scores[outer] < highScores.scores[inner])
        {
          long tempScore = highScores.scores[outer];
          String tempName = highScores.names[outer];
          highScores.scores[outer] = highScores.scores[inner];
          highScores.names[outer] = highScores.names[inner];
          highScores.scores[inner] = tempScore;
          highScores.names[inner] = tempName;
        }
      }
    }

    // Then the new entry goes into the first slot whose score is lower, and lower entries shift
    // down one place while the last one drops off. For example, with capacity 3, [50,30,10] and a
    // new score of 40, i is 1 and the result is [50,40,30]. A score no higher than every stored
    // one is not inserted.
    for (int i = 0; i < app.HIGHSCORE_CAPACITY; ++i)
    {
      if (highScores.scores[i] < score)
      {
        for (int j = app.HIGHSCORE_CAPACITY - 2; j >= i; --j)
        {
          highScores.scores[j + 1] = highScores.scores[j];
          highScores.names[j + 1] = highScores.names[j];
        }

        highScores.scores[i] = score;
        highScores.names[i] = name;
        break;
      }
    }

    highScores.saveHighScores();
  }

  private final void showHighScores()
  {
    setFrozen(true);
    screenState = 11;
    releaseImages();

    listTop = offsetY + 15;
    startNameEntry();
    repaint(offsetX, offsetY, screenWidth, screenHeight);
  }

  public final void enterGameOver(long score, boolean won)
  {
    setFrozen(true);
    playerChoice = NEW_GAME;
    loadMenuBackground();
    startNameEntry();

    // Slots that loadHighScores left unfilled stay 0, so any positive score qualifies while the
    // table has free slots.
    newHighScore = false;

    for (int i = 0; i < app.HIGHSCORE_CAPACITY; ++i)
    {
      if (highScores.scores[i] < score)
      {
        newHighScore = true;
        break;
      }
    }

    this.score = score;

    // A win shows the final image first (state 22); any key there moves on to the name entry
    // (state 10).
    if (won)
    {
      screenState = 22;
    }
    else
    {
      screenState = 10;
    }
  }

  private final void showOptions()
  {
    setFrozen(true);
    screenState = 16;
    listTop = 80;
    itemCount = 2;
    selectedIndex = 0;
    setFrozen(false);
    repaint(offsetX, offsetY, screenWidth, screenHeight);
  }

  public void enterMenu(short choice)
  {
    if (app.soundEnabled)
    {
      startSound();
    }

    // During the splash the call only freezes the screen. updateFrame calls it again after
    // clearing showingSplash, and that call opens the menu.
    if (showingSplash)
    {
      setFrozen(true);
    }

    else
    {
      // Only stores the menu tick interval; applyDelay has to be called to hand it to the loop.
      delay = SPLASH_1_DELAY;
      playerChoice = choice;
      showMainMenu(0);
    }
  }

  /**
   * Does not repaint itself: with frozen cleared, the next updateFrame repaints. currentItem
   * re-highlights the row the user came from, for example 3 after the high-score screen.
   */
  private final void showMainMenu(int currentItem)
  {
    setFrozen(true);
    loadTitleImage();
    loadMenuBackground();
    screenState = 15;
    listTop = 47;
    itemCount = 7;
    selectedIndex = currentItem;
    setFrozen(false);
  }

  private final void selectItem()
  {
    switch (screenState)
    {
      case 9:
        if (selectedIndex == EXIT_MENUITEM)
        {
          items = null;
          showMainMenu(1);
        }

        else if (selectedIndex <= app.stage)
        {
          items = null;
          stopSound();
          // Row i starts level i+1 as a new game.
          app.setGameMode(true, (short) (selectedIndex + 1));
          return;
        }

        break;

      case 15:
        switch (selectedIndex)
        {
          case 0:
          {
            stopSound();
            app.setGameMode(playerChoice == NEW_GAME, (short) 1);
            return;
          }

          case 1:
          {
            showLevelSelect();
            break;
          }

          case 2:
          {
            showOptions();
            break;
          }

          case 3:
          {
            showHighScores();
            break;
          }

          case 4:
          {
            showInstructions();
            break;
          }

          case 5:
          {
            showCredits();
            break;
          }

          case 6:
          {
            // With the normal labels row 6 is exit and ends the app. With playerChoice 1 it reads
            // "main menu" and only restores the normal labels.
            if (playerChoice == NEW_GAME)
            {
              app.showEndScreen();
            }

            else
            {
              playerChoice = NEW_GAME;
            }

            break;
          }
        }

        break;

      case 10:
        // The last alphabet cell ('-') finishes entry. The name is stored only if it beat a table
        // score, even when it has fewer than three letters, and the store is always released
        // before returning to the menu.
        if (selectedIndex == itemCount - 1)
        {
          if (newHighScore)
          {
            insertHighScore(text, score);
          }

          endNameEntry();
          enterMenu((short) 0);
          return;
        }

        if (text.length() < NAME_LENGTH)
        {
          text = text + items[ALPHABET_IDX].charAt(selectedIndex);
        }

        repaint(offsetX, offsetY, screenWidth, screenHeight);
        break;

      case 16:
        switch (selectedIndex)
        {
          case 0:
          {
            app.soundEnabled = !app.soundEnabled;

            if (app.soundEnabled)
            {
              startSound();
            }

            else
            {
              stopSound();
            }

            break;
          }

          case 1:
          {
            // The options "exit" row saves the game state, including the sound flag just toggled,
            // and then returns to the menu with "options" highlighted.
            saveGame();
            showMainMenu(2);
            return;
          }
        }

        repaint(offsetX, offsetY, screenWidth, screenHeight);
        break;
    }
  }

  private void paintSplash(Graphics graphics)
  {
    // The alert is requested on every repaint of a splash image.
    app.playAlert(2);
    Image image = null;

    graphics.setClip(0, 0, getWidth(), getHeight());

    // Each state reloads its image from the resources on every paint. If loading fails, image
    // stays null and only the coloured fill is shown.
    if (screenState == 20)
    {
      try
      {
        image = Image.createImage(SPLASH_IMAGE);
      }
      catch (IOException ioe)
      {
      }

      graphics.setColor(0x0000ff00);
    }

    else if (screenState == 21)
    {
      try
      {
        image = Image.createImage(LOGO_IMAGE);
      }
      catch (IOException ioe)
      {
      }

      graphics.setColor(0x00ffffff);
    }

    else if (screenState == 22)
    {
      try
      {
        image = Image.createImage(FINAL_IMAGE);
      }
      catch (IOException ioe)
      {
      }

      graphics.setColor(0x00000080);
    }

    graphics.fillRect(0, 0, getWidth(), getHeight());

    if (image != null)
    {
      // Centres the image on the canvas, with the top-left anchor offset by half the image size.
      graphics.drawImage(image, getWidth() / 2 - image.getWidth() / 2,
        getHeight() / 2 - image.getHeight() / 2, Graphics.TOP
        | Graphics.LEFT);
    }
  }

  public void paint(Graphics graphics)
  {
    if (this.showingSplash)
    {
      paintSplash(graphics);
      return;
    }

    // The clip is reset here because drawSelection and the credits case leave it narrowed after
    // the previous paint.
    graphics.setClip(0, 0, getWidth(), getHeight());
    graphics.setColor(0x00000000);
    graphics.fillRect(0, 0, getWidth(), getHeight());

    if (menuBackground != null)
    {
      // Anchors the background at the bottom-right corner of the screen.
      graphics.drawImage(this.menuBackground, offsetY + screenWidth
        - menuBackground.getWidth() + offsetX, offsetY + screenHeight
        - this.menuBackground.getHeight(), Graphics.TOP
        | Graphics.LEFT);
    }

    if (titleSprite.image != null)
    {
      graphics.drawImage(titleSprite.image, titleSprite.x,
        titleSprite.y, Graphics.TOP | Graphics.LEFT);
    }

    switch (screenState)
    {
      case 15:
      case 16:
        for (int i = 0; i < itemCount; ++i)
        {
          int y = listTop + i * itemSpacing;

          if (i == selectedIndex)
          {
            drawSelection(screenWidth / 2 - listWidth / 2, y, listWidth, itemSpacing, graphics);
          }

          String label = null;

          if (screenState == 15)
          {
            label = menuLabels[i];

            // For playerChoice 1, row 0 shows "restore game" and the last row shows "main menu".
            if (1 == playerChoice)
            {
              if (i == 0)
              {
                label = menuLabels[itemCount];
              }
              else if (i == itemCount - 1)
              {
                label = menuLabels[itemCount + 1];
              }
            }
          }
          else
          {
            font.drawText(menuLabels[2], offsetX + screenWidth / 2, listTop
              - 15, BitmapFont.ALIGN_CENTER, graphics);
            label = soundOptions[i];

            if (i == 0)
            {
              label = label + (app.soundEnabled ? soundStateLabels[0]
                : soundStateLabels[1]);
            }
          }

          font.drawText(label, offsetX + screenWidth / 2, y,
            BitmapFont.ALIGN_CENTER, graphics);
        }

        break;

      case 7:
        if (text != null)
        {
          drawScrollingText(text, offsetX, offsetY, screenWidth,
            screenHeight, graphics);
        }

        break;

      case 9:
        if (items != null)
        {
          font.drawText(menuLabels[1], offsetX + screenWidth / 2, listTop
            - 15, BitmapFont.ALIGN_CENTER, graphics);

          // Below stage 2 the list holds only the exit row, so "empty" is shown beside it.
          if (app.stage < 2)
          {
            font.drawText("empty", offsetX + screenWidth / 2, offsetY
              + screenHeight / 2, BitmapFont.ALIGN_CENTER,
              graphics);
          }

          for (int i = 0; i < itemCount; ++i)
          {
            int y = listTop + i * itemSpacing;

            if (i == selectedIndex)
            {
              drawSelection(screenWidth / 2 - listWidth / 2, y, listWidth, itemSpacing, graphics);
            }

            font.drawText(items[i], offsetX + screenWidth / 2, y,
              BitmapFont.ALIGN_CENTER, graphics);
          }
        }

        break;

      case 11:
        if (highScores != null)
        {
          boolean empty = true;

          font.drawText(menuLabels[3], offsetX + screenWidth / 2, listTop
            - 15, BitmapFont.ALIGN_CENTER, graphics);

          for (int i = 0; i < app.HIGHSCORE_CAPACITY; ++i)
          {
            if (highScores.names != null && highScores.names[i] != null)
            {
              empty = false;
              // Table rows are one pixel closer than menu rows, and only slots with a name are
              // drawn.
              int y = listTop + i * (itemSpacing - 1);
              drawSelection(screenWidth / 2 - listWidth / 2, y, listWidth,
                itemSpacing, graphics);
              // Pads the score to at least four digits and keeps the last four: 42 gives "0042",
              // while 12345 gives "2345".
              String str = "0000" + highScores.scores[i];
              String digits = str.substring(str.length() - 4);
              String line = highScores.names[i] + "     " + digits;
              font.drawText(line, offsetX + screenWidth / 2, y,
                BitmapFont.ALIGN_CENTER, graphics);
            }
          }

          if (empty)
          {
            font.drawText("empty", offsetX + screenWidth / 2, offsetY
              + screenHeight / 2, BitmapFont.ALIGN_CENTER,
              graphics);
          }
        }

        break;

      case 10:
        if (newHighScore)
        {
          font.drawText("game over", offsetX + screenWidth / 2, offsetY
            + 15, BitmapFont.ALIGN_CENTER, graphics);
          font.drawText("your name", offsetX + screenWidth / 2, offsetY
            + 30, BitmapFont.ALIGN_CENTER, graphics);

          // The name box is three cells wide, one cell per letter of the three-letter name.
          drawSelection(offsetX + screenWidth / 2 - itemSpacing * NAME_LENGTH / 2,
            offsetY + 45, itemSpacing * NAME_LENGTH, itemSpacing, graphics);

          font.drawText(text, offsetX + screenWidth / 2, offsetY + 45, BitmapFont.ALIGN_CENTER, graphics);
          // The letter grid is ten cells wide and centred, so the 27 cells make rows of 10, 10 and
          // 7.
          int width = 10 * itemSpacing;
          int x = (offsetX + screenWidth / 2 - width / 2);
          int y = offsetY + 60;

          for (int i = 0; i < itemCount; ++i)
          {
            if (i == selectedIndex)
            {
              drawSelection(x, y, itemSpacing, itemSpacing, graphics);
            }

            font.drawText("" + items[ALPHABET_IDX].charAt(i), x + 2, y, BitmapFont.ALIGN_LEFT, graphics);
            x += itemSpacing;

            // The row wraps at the grid's right edge, after ten letters.
            if (x >= offsetX + screenWidth / 2 + width / 2)
            {
              x = offsetX + screenWidth / 2 - width / 2;
              y += itemSpacing;
            }
          }

          break;
        }

        else
        {
          font.drawText("game over", offsetX + screenWidth / 2, offsetY
            + screenHeight / 2, BitmapFont.ALIGN_CENTER, graphics);
          break;
        }

      case 22:
        paintSplash(graphics);
        break;

      case 8:
        // Only the scrolling line uses the small system font; the other credit lines use the
        // bitmap font.
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
          Font.SIZE_SMALL));
        graphics.setColor(0x00ffffff);

        int y = listTop;
        font.drawText("\\M\\o\\t\\o\\H\\u\\n\\t", offsetX + screenWidth / 2, y,
          BitmapFont.ALIGN_CENTER, graphics);
        y += font.charHeight * 2;
        font.drawText("\\v\\e\\r\\s\\i\\o\\n\\ \\1\\.\\0", offsetX + screenWidth / 2, y,
          BitmapFont.ALIGN_CENTER, graphics);
        y += font.charHeight * 2;
        font.drawText("\\G\\a\\m\\e\\ \\S\\t\\u\\d\\i\\o", offsetX
          + screenWidth / 2, y, BitmapFont.ALIGN_CENTER, graphics);
        y += font.charHeight * 2 + 3;
        // Limits drawing to a band two glyphs high, so the scrolling line is cut off at the band
        // edges.
        graphics.setClip(offsetX, y, offsetY + screenWidth,
          font.charHeight * 2);

        int length = graphics.getFont().stringWidth(
          "www.gamestudio.example");

        // On the first frame the line is centred and the step is set to +1.
        if (score == 0)
        {
          scrollX = offsetX + screenWidth / 2 - length / 2;
          score = 1;
        }

        graphics.drawString("www.gamestudio.example", scrollX, y,
          Graphics.TOP | Graphics.LEFT);

        // The step reverses whenever the line's right end is within the screen width or its left
        // end is at x = 0 or further right. scrollX then moves by one pixel per paint.
        if (length + scrollX <= offsetX + screenWidth || scrollX >= 0)
        {
          score *= -1;
        }

        scrollX += score;
        break;
    }
  }

  /**
   * Draws the highlight box (black fill, white border) two pixels above y to line up with glyph
   * tops. On return the clip is still set to this box.
   */
  private void drawSelection(int x, int y, int width, int height, Graphics graphics)
  {
    graphics.setColor(0x00000000);
    graphics.setClip(x, y - 2, width, height);
    graphics.fillRect(x, y - 2, width, height);
    graphics.setColor(0x00ffffff);
    graphics.drawRect(x, y - 2, width - 1, height - 1);
  }

  public void drawScrollingText(String text, int x, int y, int width,
    int height, Graphics graphics)
  {
    final int margin = 4;
    final int barMarginTop = y;
    final int barX = x + width - margin;
    final int barMarginBottom = height;
    // Counts how many text lines fit in the given height.
    final int numberOfLines = barMarginBottom / (font.charHeight + font.charGap);

    // scrollOffset is one past the last visible line. It is clamped here to at least
    // numberOfLines, and below to at most totalLines, because keyPressed changes it without
    // bounds.
    if (scrollOffset < numberOfLines)
    {
      scrollOffset = numberOfLines;
    }

    final int totalLines;
    int len = 0;
    int col = 0;

    // Columns are counted up to the scrollbar strip, so the wrapped text leaves room for it.
    int numCols = (barX - offsetX) / (font.charWidth + font.charGap);

    char lastChar = (char) 1;

    // count the wrapped lines of the text
    for (int i = 0; i <= text.length(); ++i)
    {
      // A line ends after a '\n' or '\0', once numCols characters are collected, or at the end of
      // the text.
      if (lastChar == '\n' || col == numCols || lastChar == '\0' || text.length() == i)
      {
        col = 0;
        ++len;

        if (text.length() == i)
        {
          break;
        }
      }

      lastChar = text.charAt(i);

      if (lastChar != '\n')
      {
        ++col;
      }
    }

    if (len <= numberOfLines)
    {
      totalLines = numberOfLines;
      // When everything fits, no scrollbar is drawn, so drawing wraps at the full screen width
      // instead.
      numCols = screenWidth / (font.charWidth + font.charGap);
    }
    else
    {
      totalLines = len;
    }

    if (scrollOffset > totalLines)
    {
      scrollOffset = totalLines;
    }

    col = 0;
    String line = "";
    int textX = offsetX;
    int lineY = y;

    final int startLine = y + (this.scrollOffset - numberOfLines) * (font.charHeight + font.charGap);
    final int stopLine = startLine + numberOfLines * (font.charHeight + font.charGap) - (font.charHeight + font.charGap);

    lastChar = (char) 1;

    for (int i = 0; i <= text.length(); ++i)
    {
      if (lastChar == '\n' || col == numCols || lastChar == '\0' || text.length() == i)
      {
        // only the lines inside the visible window are drawn
        if (lineY >= startLine && lineY <= stopLine)
        {
          // Drawn lines use their own y counter, so the visible window is packed from the top of
          // the area.
          font.drawText(line, textX, y, BitmapFont.ALIGN_LEFT, graphics);
          y += font.charHeight + font.charGap;
        }

        lineY += font.charHeight + font.charGap;
        col = 0;
        line = "";

        if (text.length() == i)
        {
          break;
        }
      }

      lastChar = text.charAt(i);

      if (lastChar != '\n')
      {
        line = line + lastChar;
        ++col;
      }
    }

    // An equal count also means the text fits, and returning here keeps the later division by
    // totalLines - numberOfLines from seeing zero.
    if (totalLines == numberOfLines)
    {
      return;
    }

    /* Draw scrollbar */
    int barHeight = barMarginBottom * 1000 / ((totalLines * 1000) / numberOfLines);

    if (barHeight < 3)
    {
      barHeight = 3;
    }

    // The scaled fraction is (scrollOffset - numberOfLines) / (totalLines - numberOfLines). With
    // 34 lines, 17 visible and an 80-pixel bar, an offset of 17 puts the bar at the top and 34
    // puts it 80 pixels lower.
    int barY = barMarginTop + (barMarginBottom - barHeight) * (1000 * (totalLines - numberOfLines - (totalLines - this.scrollOffset)) / (totalLines - numberOfLines)) / 1000;

    graphics.setClip(barX, barMarginTop, margin, barMarginBottom);
    graphics.setColor(0x00000000);
    graphics.fillRect(barX, barMarginTop, margin, barMarginBottom);
    graphics.setColor(0x00ffffff);
    graphics.drawRect(barX, barMarginTop, margin, barMarginBottom);
    graphics.fillRect(barX, barY, margin, barHeight);
  }

  public final void keyPressed(int keyCode)
  {
    int gameAction = getGameAction(keyCode);

    switch (screenState)
    {
      case 7:
        if (gameAction == Canvas.UP || keyCode == Canvas.KEY_NUM2)
        {
          --scrollOffset;
          repaint(offsetX, offsetY, screenWidth, screenHeight);
        }

        else if (gameAction == Canvas.DOWN || keyCode == Canvas.KEY_NUM8)
        {
          ++scrollOffset;
          repaint(offsetX, offsetY, screenWidth, screenHeight);
        }
        else
        {
          // Any other key leaves the instructions; selectedIndex is still the menu row that opened
          // them.
          text = null;
          showMainMenu(selectedIndex);
        }

        break;

      case 8:
        text = null;
        showMainMenu(selectedIndex);
        break;

      case 15:
      case 16:
      case 9:
        if (gameAction == Canvas.UP || keyCode == Canvas.KEY_NUM2)
        {
          if (--selectedIndex < 0)
          {
            // Moving up from the first row wraps to the last, and moving down from the last wraps
            // to the first.
            selectedIndex = itemCount - 1;
          }

          repaint(offsetX, offsetY, screenWidth, screenHeight);
        }

        else if (gameAction == Canvas.DOWN || keyCode == Canvas.KEY_NUM8)
        {
          if (++selectedIndex >= itemCount)
          {
            selectedIndex = 0;
          }

          repaint(offsetX, offsetY, screenWidth, screenHeight);
        }

        else if (gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5
          || keyCode == -20)
        {
          selectItem();
        }

        break;

      case 20:
        // Any key moves the splash to the logo image, and the next updateFrame then leaves the
        // splash.
        screenState = 21;
        repaint();
        break;

      case 10:
        if (!newHighScore)
        {
          endNameEntry();
          enterMenu((short) 0);
          break;
        }

        // Key code -21 deletes the last letter of the name.
        if (keyCode == -21)
        {
          if (text.length() > 0)
          {
            text = text.substring(0, text.length() - 1);
          }

          repaint(offsetX, offsetY, screenWidth, screenHeight);
        }

        else if (gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5
          || keyCode == -20)
        {
          selectItem();
        }

        else if (gameAction == Canvas.UP || keyCode == Canvas.KEY_NUM2)
        {
          // Up and down move one grid row of ten cells and stay put if that would leave the grid.
          // For example, moving down from 23 gives 33, which is outside the 27 cells, so the index
          // goes back to 23.
          selectedIndex -= 10;

          if (selectedIndex < 0)
          {
            selectedIndex += 10;
          }

          repaint(offsetX, offsetY, screenWidth, screenHeight);
        }

        else if (gameAction == Canvas.DOWN || keyCode == Canvas.KEY_NUM8)
        {
          selectedIndex += 10;

          if (selectedIndex >= itemCount)
          {
            selectedIndex -= 10;
          }

          repaint(offsetX, offsetY, screenWidth, screenHeight);
        }

        else if (gameAction == Canvas.LEFT || keyCode == Canvas.KEY_NUM4)
        {
          if (--selectedIndex < 0)
          {
            selectedIndex = itemCount - 1;
          }

          repaint(offsetX, offsetY, screenWidth, screenHeight);
        }

        else if (gameAction == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6)
        {
          if (++selectedIndex >= itemCount)
          {
            selectedIndex = 0;
          }

          repaint(offsetX, offsetY, screenWidth, screenHeight);
        }

        break;

      case 11:
        endNameEntry();
        // Any key leaves the table and frees its store, with "hiscores" highlighted again.
        showMainMenu(3);
        break;

      case 22:
        screenState = 10;
        repaint();
        break;
    }
  }

  /**
   * Called once per tick: it moves the title sprite between offsetY + 8 and offsetY + 18 while the
   * screen is not frozen, and moves the splash through its states.
   */
  public final void updateFrame()
  {
    if (!frozen)
    {
      if (screenState != 8)
      {
        // The speed flips before a step that would leave the band. For example, at y = 18 with
        // speed 1 the next value would be 19, so the speed becomes -1 and y becomes 17.
        if (titleSprite.y + titleSprite.speed > offsetY + 18 || titleSprite.y + titleSprite.speed < offsetY + 8)
        {
          titleSprite.speed *= -1;
        }

        titleSprite.y += titleSprite.speed;
      }

      repaint(offsetX, offsetY, screenWidth, screenHeight);
    }

    if (showingSplash)
    {
      if (this.screenState == 21)
      {
        showingSplash = false;
        enterMenu((short) 0);
        // The menu must be opened first so the delay value is set before applyDelay applies it
        // to the loop.
        applyDelay();
      }

      else if (this.screenState == 0)
      {
        // The first tick moves from the initial state to the first splash image, which stays up
        // until a key is pressed.
        this.screenState = 20;
        repaint();
      }
    }
  }
}
