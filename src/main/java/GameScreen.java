/*
 * Runs one screen of a scrolling shooter on an MIDP Canvas: the constructor loads images and lays
 * out the play area, startLevel and applyLevelSettings reset per-level state, tick advances the
 * world one step, and paint draws the frame. Each unpaused tick moves the trees, road, bikes,
 * helicopter, missile and explosion relative to heroDirection and throttle, then requests a
 * repaint of the play area. State is shared through fields: tick and the key handlers write
 * positions, pause flags, redraw flags and pendingMessage, and paint reads them and clears the
 * flags and message it has drawn. A level ends when all three bikes are invisible in the same
 * pass. The game ends after level 8 or when lives run out, and both cases are reported through
 * host.showGameOver.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends Canvas {

  /**
   * Shared random source; every roll uses (nextInt() >>> 1) so the value is non-negative before
   * the modulo.
   */
  static Random random = new Random();

  private GameLoop host;
  private GameCanvas menu;

  private Image[] treeImages;
  /**
   * Thirteen reusable tree slots; a slot is free while not visible, and a live tree's depth (0 to
   * 9) indexes treeImages.
   */
  private TitleSprite[] trees;

  /**
   * The hero never moves horizontally and sits at depth 9, the nearest layer, which is where trees
   * and the missile start or end.
   */
  private TitleSprite hero;

  /**
   * helicopter.speed holds a flight state rather than a speed: 0 descending, -1 landed, 1 taking
   * off, 2 rising after a drop, 3 rising early above the hero.
   */
  private TitleSprite helicopter;

  private Image[] motoImages;
  /**
   * For bikes, speed is a turn counter: positive is right-turn ticks left, negative is left-turn
   * ticks left, zero is straight.
   */
  private TitleSprite[] motos;

  private TitleSprite missile;
  private TitleSprite explosion;

  private TiledBackground background;
  private Image[] tileImages;
  /**
   * Four road rows; each row's speed field holds the tileImages index that paint draws for it.
   */
  private TitleSprite[] roadTiles;

  private int topY;
  private int leftX;
  private int playWidth;
  private int playHeight;
  private int heroX;
  private int groundHeight;
  /**
   * Values are 0, 1 and 2 in that order, and the same number is used as the hero's animation
   * frame.
   */
  private short heroDirection; // left, none, right
  /**
   * Counts unpaused ticks since resetHelicopter; the helicopter appears once it passes 300, and it
   * also times landing and hovering.
   */
  private int idleTicks;
  /**
   * Drops by 2 each unpaused tick and reloads from throttle when it goes negative; the road and
   * trees only advance on ticks where it is 0.
   */
  private int advanceTimer;
  /**
   * Bikes dropped by the helicopter this level, compared against level * 2.
   */
  private int spawnCount;
  private short level;
  private int bonusTicks;
  /**
   * Grows by one every 101 advance ticks, up to level * 100, and is added to tree and bike scores.
   */
  private int bonusValue;
  /**
   * Counts paused ticks for the crash flash, the level title and the pause blink; in the pause
   * cycle it runs from -5 to 5.
   */
  private int phaseTicks;
  /**
   * Always 0, 2, 4 or 6; 6 is the slowest setting and 0 is full speed.
   */
  private int throttle;
  /**
   * Horizon line: the sky background fills above it and the road rows stack below it.
   */
  private int groundLine;
  private short spawnRate; // tree spawn divisor, smaller on higher levels
  private short lives;
  private int score;
  /**
   * Points earned since the last extra life; checkExtraLife grants a life at 280.
   */
  private int lifeProgress;

  private boolean paused;
  private boolean showingTitle;
  private boolean crashing;
  private boolean levelComplete;
  private int topFlashColor;
  private int bottomFlashColor;

  /**
   * Set by tick and the key handlers, cleared by paint after the matching part of the status bar
   * is drawn.
   */
  private boolean redrawSpeed;
  private boolean redrawLives;
  private boolean redrawLevel;
  private boolean redrawScore;
  private boolean redrawAll;
  /**
   * paint clears this after drawing it once, so tick has to set it again each frame to keep the
   * text on screen, which produces the blinking.
   */
  private String pendingMessage;

  /**
   * Next tileImages index to assign to a road row; it steps by 7 modulo 12, so it passes through
   * all twelve indices.
   */
  private short tileIndex;

  /**
   * Layout depends on getHeight, which is overridden to 160. For example, playHeight is clamped to
   * 109, so topY = 160 - 109 - 10 = 41, groundHeight = 100 and groundLine = 50 + 41 = 91.
   */
  public GameScreen(GameCanvas menu, GameLoop host) {
    this.host = host;
    this.menu = menu;

    // find the play area width and height
    playWidth = getWidth() - 2;
    if (playWidth > 126) {
      playWidth = 126;
    }
    playHeight = getHeight() - 2;
    if (playHeight > 109) {
      playHeight = 109;
    }

    // Centres the play area horizontally and leaves a 10-pixel strip below it for the status row.
    leftX = (getWidth() / 2) - (playWidth / 2);
    topY = (getHeight() - playHeight) - 10;
    // The bottom 9 rows of the play height are left for the status bar, and the horizon sits
    // halfway down the remaining ground area.
    groundHeight = playHeight - 9;
    groundLine = ((groundHeight / 2) + topY);

    // load the trees
    treeImages = new Image[10];
    for (int i = 0; i < 10; i++) {
      try {
        treeImages[i] = Image.createImage("/tree" + (i + 1) + ".png");
      } catch (IOException ioe) {
      }
    }
    // Tree slots start empty; applyLevelSettings hides them again for each level.
    trees = new TitleSprite[13];
    for (int i = 0; i < 13; i++) {
      trees[i] = new TitleSprite();
    }

    // add the hero
    hero = new TitleSprite();
    try {
      hero.animation = new AnimatedImage(Image.createImage("/hero.png"), 3);
    } catch (IOException ioe) {
    }
    hero.depth = 9;
    // Puts the hero's feet on the bottom edge of the ground area.
    hero.y = (groundHeight + topY) - hero.animation.getFrameHeight();
    hero.imageHeight = hero.animation.getFrameHeight();
    hero.x = leftX + (playWidth / 2);
    // Frame 1 is the forward-facing pose, the same one faceForward selects.
    hero.animation.setFrame(1);
    // Left edge used by paint; it is computed once because the hero's x never changes.
    heroX = hero.x - hero.animation.getFrameWidth() / 2;

    // add the helicopter
    helicopter = new TitleSprite();
    try {
      helicopter.image = Image.createImage("/hel.png");
    } catch (IOException ioe) {
    }
    helicopter.imageWidth = helicopter.image.getWidth();
    helicopter.imageHeight = helicopter.image.getHeight();

    // Bike animations and sizes are assigned later by updateMoto, via spawnMoto.
    motos = new TitleSprite[3];
    for (int i = 0; i < 3; i++) {
      motos[i] = new TitleSprite();
    }

    motoImages = new Image[3];
    for (int i = 0; i < 3; i++) {
      try {
        motoImages[i] = Image.createImage("/moto_" + (i + 1) + ".png");
      } catch (IOException ioe) {
      }
    }

    missile = new TitleSprite();
    try {
      missile.animation = new AnimatedImage(Image.createImage("/missle.png"), 3);
    } catch (IOException ioe) {
    }
    missile.imageHeight = missile.animation.getFrameHeight();
    missile.imageWidth = missile.animation.getFrameWidth();

    explosion = new TitleSprite();

    tileImages = new Image[12];
    // score is borrowed as a running index here, j * 4 + i from 0 to 11, and reset to 0
    // afterwards.
    score = 0;
    for (int j = 0; j < 3; j++) // move over the road
    {
      for (int i = 0; i < 4; i++) // the different parts of each tile
      {
        try {
          tileImages[score] = Image.createImage("/" + (j + 1) + "." + (i + 1) + ".png");
        } catch (IOException ioe) {
        }
        score++;
      }
    }
    roadTiles = new TitleSprite[4];
    // The rows get indices 3, 10, 5 and 0, stacked downward from groundLine by their heights,
    // leaving tileIndex at 7 for the first advance. The x offset of -15 is the same one tick uses
    // when the hero faces forward.
    tileIndex = 3;
    score = 0;

    for (int i = 0; i < 4; i++) {
      roadTiles[i] = new TitleSprite();
      // tileIndex is the tile for this row; the index is kept in speed so paint() can pick
      // tileImages[speed].
      roadTiles[i].imageHeight = tileImages[tileIndex].getHeight();
      roadTiles[i].imageWidth = tileImages[tileIndex].getWidth();
      roadTiles[i].speed = tileIndex;
      roadTiles[i].y = groundLine + score;
      roadTiles[i].x = leftX - 15;
      score += roadTiles[i].imageHeight;
      tileIndex += 7;
      if (tileIndex > 11) {
        tileIndex -= 12;
      }
    }
  }

  /**
   * Starts a new game at the given level with score 0 and 6 lives; clamping the level is left to
   * applyLevelSettings.
   */
  public void startLevel(short theLevel) {
    setTickRate();
    score = 0;
    lives = 6;
    level = theLevel;
    lifeProgress = 0;
    crashing = false;
    phaseTicks = 0;
    pendingMessage = null;
    applyLevelSettings();
  }

  public void setTickRate() {
    // Sets the host's tick interval in milliseconds.
    host.tickMillis = 110;
  }

  /**
   * Resets per-level state but keeps score and lives, so it serves both startLevel and the key
   * press after a level is completed.
   */
  private void applyLevelSettings() {
    // Levels above 8 become 8; any level of 0 or below falls to the default case and gets the
    // fastest spawn rate, 7.
    if (level > 8) {
      level = 8;
    }
    switch (level) {
      case 8:
        spawnRate = 7;
        break;
      case 7:
        spawnRate = 8;
        break;
      case 6:
        spawnRate = 9;
        break;
      case 5:
        spawnRate = 10;
        break;
      case 4:
        spawnRate = 12;
        break;
      case 3:
        spawnRate = 14;
        break;
      case 2:
        spawnRate = 16;
        break;
      case 1:
        spawnRate = 18;
        break;
      default:
        spawnRate = 7;
        break;
    }
    bonusTicks = 0;
    bonusValue = 0;
    throttle = 6;
    advanceTimer = throttle;
    idleTicks = 0;
    faceForward();
    // All three bikes are spawned at depth 4; below level 5 the third one is hidden straight away,
    // so the level begins with two.
    for (int i = 0; i < 3; i++) {
      spawnMoto(i);
    }
    if (level < 5) {
      motos[2].visible = false;
    }
    for (int i = 0; i < 13; i++) {
      trees[i].visible = false;
    }
    missile.visible = false;
    resetHelicopter();
    // The level opens paused in the title phase; the paused branch of tick shows the level text
    // and unpauses after 21 ticks.
    showingTitle = true;
    paused = true;
    spawnCount = 0;
    levelComplete = false;
    explosion.visible = false;
    // false only marks a full redraw for the next paint; it does not request a repaint.
    requestRedraw(false);
  }

  /**
   * Replaces the background with one built from a null image; it is used before leaving the
   * screen.
   */
  private void clearBackground() {

    background = new TiledBackground(null);
  }

  /**
   * Odd levels use the day image and even levels the night image, and each sets matching flash
   * colours. A failed load falls back to a null-image background, and paint draws the tiled
   * background only when getTileWidth is positive.
   */
  private void buildBackground() {
    clearBackground();
    if (level % 2 != 0) {
      setFlashColors(0x808040, 0x80FF);
      try {
        background = new TiledBackground(Image.createImage("/sday.png"));
      } catch (IOException ioe) {
        background = new TiledBackground(null);
      }
    } else {
      setFlashColors(0x3A3A00, 0x3AB9);
      try {
        background = new TiledBackground(Image.createImage("/snight.png"));
      } catch (IOException ioe) {
        background = new TiledBackground(null);
      }
    }
  }

  /**
   * Rebuilds the background and sets every redraw flag, so the next paint redraws the border,
   * title, icons and all status fields.
   */
  public void requestRedraw(boolean immediate) {
    buildBackground();
    // make sure next redraw is a full frame
    redrawAll = true;
    redrawSpeed = true;
    redrawLives = true;
    redrawLevel = true;
    redrawScore = true;
    if (immediate) {
      repaint();
    }
  }

  private void setFlashColors(int top, int bottom) {
    this.topFlashColor = bottom;
    this.bottomFlashColor = top;
  }

  /**
   * Only b's visibility is tested; callers check a themselves. For example, if a.x is 60 and a is
   * 20 wide, b.x must lie between 50 and 70, and the depths must differ by at most 1.
   */
  private boolean collides(TitleSprite a, TitleSprite b) {


    if (!b.visible)


    {
      return false;
    }
    // A hit needs b's x within half of a's width of a's centre, and depths no
    // more than 1 apart; y is not checked.
    if (a.x + (a.imageWidth / 2) >= b.x && a.x - (a.imageWidth / 2) <= b.x &&
     a.depth + 1 >= b.depth && a.depth - 1 <= b.depth) {
      return true;
    }
    return false;
  }

  /**
   * The counter resets to 0 rather than carrying the excess, so 260 + 100 from a bike gives one
   * life and 0 progress.
   */
  private void checkExtraLife() {
    // check if the hero gets a life back
    if (lifeProgress >= 280)
    {
      lives++;
      lifeProgress = 0;
      redrawLives = true;
    }
  }

  /**
   * Starts the crash phase: tick's paused branch flashes the screen for 6 ticks and then calls
   * loseLife.
   */
  private void onHeroHit() {


    this.crashing = true;
    this.paused = true;
    phaseTicks = 0;
    host.playAlert(1);
  }

  /**
   * Returns true when no lives remain. It clears trees deeper than 5, restores the level's
   * colours, pushes the bikes far back and resets the throttle and facing.
   */
  boolean loseLife() {

    for (int i = 0; i < 13; i++) {
      if (trees[i].depth > 5) {
        trees[i].visible = false;
      }
    }
    if (level % 2 != 0) {
      setFlashColors(0x808040, 0x80FF);
    } else {
      setFlashColors(0x3A3A00, 0x3AB9);
    }
    this.crashing = false;
    phaseTicks = 0;



    // -32 puts every bike far behind; paint draws any negative depth on layer 0.
    for (int i = 0; i < 3; i++) {
      motos[i].depth = -32;
    }
    faceForward();
    throttle = 6;
    advanceTimer = throttle;
    lives--;
    redrawSpeed = true;
    redrawLives = true;
    redrawLevel = true;
    redrawScore = true;

    if (lives > 0) {
      return false;
    } else {


      return true;
    }

  }

  /**
   * Hides the helicopter and restarts idleTicks, so it becomes visible again once idleTicks passes
   * 300.
   */
  private void resetHelicopter() {
    idleTicks = 0;
    helicopter.depth = 0;
    // With % and / evaluated left to right, the offset is (r % playWidth) / 3. For a playWidth of
    // 126 that is 42 plus 0 to 41.
    helicopter.x = leftX + playWidth / 3 + (random.nextInt() >>> 1) % playWidth / 3; // start within the middle third
    helicopter.y = topY;
    helicopter.visible = false;
    helicopter.speed = 0; // flight state
  }

  /**
   * The explosion takes the hit sprite's depth so it is drawn on the same layer. The image is
   * chosen by depth band: trees use thresholds 3 and 6, other sprites 2 and 4. For example, a tree
   * at depth 7 gets the 'b' image and a bike at depth 3 gets the 'm' image.
   */
  private void explode(TitleSprite spr, boolean isTree) {
    missile.visible = false;
    explosion.speed = 0;
    explosion.depth = spr.depth;
    explosion.x = spr.x;
    int size;
    char suffix;
    char zone;
    if (isTree) {
      suffix = 't';
      size = 3;
    } else {
      suffix = 'm';
      size = 2;
    }
    if (explosion.depth < size) {
      zone = 's';
    } else if (explosion.depth < size * 2) {
      zone = 'm';
    } else {
      zone = 'b';
    }
    // Stays hidden while the animation and size are replaced.
    explosion.visible = false;
    try {
      explosion.animation = new AnimatedImage(Image.createImage("/e_" + zone + "_" + suffix + ".png"), 3);
    } catch (IOException ioe) {
    }
    explosion.imageHeight = explosion.animation.getFrameHeight();
    explosion.imageWidth = explosion.animation.getFrameWidth();
    explosion.y = spr.y;
    if (isTree) {
      // Tree explosions are centred vertically on the tree; other sprites keep their top edge.
      explosion.y += spr.imageHeight / 2 - explosion.imageHeight / 2;
    }
    explosion.visible = true;

    // play explosion sound
    host.playAlert(0);




  }

  /**
   * Places the bike at a random x inside the play width at depth 4. updateMoto must run before
   * setFrame because it creates the animation.
   */
  private void spawnMoto(int theMoto) {
    motos[theMoto].depth = 4;
    motos[theMoto].speed = 0;
    motos[theMoto].x = leftX + (random.nextInt() >>> 1) % playWidth;
    updateMoto(theMoto);
    motos[theMoto].animation.setFrame(0);
    motos[theMoto].visible = true;

  }

  /**
   * Depth bands pick the image: depth 0 or less uses motoImages[2] with its bottom on groundLine,
   * 1 to 2 uses motoImages[1] centred on it, and 3 or more uses motoImages[0] just below it. The
   * early returns avoid rebuilding the animation when the height already matches.
   */
  private void updateMoto(int theMoto) {
    int size = 0;
    if (motos[theMoto].depth <= 0) {
      size = motoImages[2].getHeight();
      if (motos[theMoto].imageHeight == size) // no change
      {
        return;
      }
      motos[theMoto].animation = new AnimatedImage(motoImages[2], 3);
      motos[theMoto].y = groundLine - size + 1;
    } else if (motos[theMoto].depth <= 2) {
      size = motoImages[1].getHeight();
      if (motos[theMoto].imageHeight == size) // no change
      {
        return;
      }
      motos[theMoto].animation = new AnimatedImage(motoImages[1], 3);
      motos[theMoto].y = groundLine - (size / 2);
    } else {

      size = motoImages[0].getHeight();
      if (motos[theMoto].imageHeight == size) // no change
      {
        return;
      }
      motos[theMoto].animation = new AnimatedImage(motoImages[0], 3);
      motos[theMoto].y = groundLine + 1;
    }
    motos[theMoto].imageWidth = motos[theMoto].animation.getFrameWidth();
    motos[theMoto].imageHeight = size;
  }

  public void tick() {

    if (!paused) {

      // Pixels the world shifts this tick: throttle 6, 4, 2 and 0 give 1, 2, 3 and 4.
      int move = 1 + ((6 - throttle) / 2);

      // Turning left slides the background and sprites one way and turning right the other; facing
      // forward leaves them in place.
      if (heroDirection == 0) {
        background.scroll(-move);
      } else if (heroDirection == 2) {
        background.scroll(move);
      } else {
        background.scroll(0);
      }

      // scroll the heli
      if (helicopter.visible) {

        if (heroDirection == 0) {
          helicopter.x += move;
        } else if (heroDirection == 2) {
          helicopter.x -= move;
        }
        // keep the helicopter within half a screen of the play area
        if (helicopter.x < leftX - (playWidth / 2)) {
          helicopter.x = leftX - (playWidth / 2);
        } else if (helicopter.x > leftX + playWidth + (playWidth / 2)) {
          helicopter.x = leftX + playWidth + (playWidth / 2);
        }
        // Positive states are rising: the helicopter climbs half its height per tick and drifts 1
        // pixel right.
        if (helicopter.speed > 0) {
          helicopter.y -= (helicopter.imageHeight / 2);
          helicopter.x++;
          if (helicopter.speed == 3) {
            // State 3 holds at the top; idleTicks was reset when the state was set, so after 5
            // ticks it returns to descending.
            if (idleTicks == 5) {
              helicopter.speed = 0;
            }
          } else if (helicopter.speed == 1) {
            // taking off: drop a bike
            if (spawnCount <= level * 2) {
              for (int i = 0; i < 3; i++) {
                if (!motos[i].visible) {
                  spawnMoto(i);
                  motos[i].depth = -32; //deep behind
                  spawnCount++;
                  break;
                }

              }
            }
            // Switching to state 2 makes each take-off drop at most one bike.
            helicopter.speed = 2;
          }
          // check if it has flown off top
          if (helicopter.y < topY) {
            if (helicopter.speed == 3) // it touches the top
            {
              helicopter.y = topY;
            } else {
              resetHelicopter();
            }
          }
        } else if (helicopter.y + helicopter.imageHeight < groundLine) {
          helicopter.y += (helicopter.imageHeight / 2);
          if (helicopter.y + helicopter.imageHeight > groundLine) {
            helicopter.y = (groundLine - helicopter.imageHeight);
          }
          helicopter.x++;
        } else {
          // First tick on the ground: enter the landed state and restart the ground timer.
          if (helicopter.speed == 0) {
            helicopter.speed = -1; // landed
            idleTicks = 0;
          }
          // from level 3 on, take off early when above the hero
          if (level > 2 && helicopter.speed == -1 && idleTicks < spawnRate * 3 / 2 &&
           helicopter.x - (helicopter.imageWidth / 2) < hero.x && helicopter.x + (helicopter.imageWidth / 2) > hero.x) // above hero
          {

            helicopter.speed = 3; // rise to the top

            idleTicks = 0;
          } else if (helicopter.speed == -1 && idleTicks == spawnRate * 3) {
            helicopter.speed = 1;
          }
          // check if it hits missle
          if (collides(helicopter, missile)) {
            explode(helicopter, false);
            score += 20;
            lifeProgress += 20;
            checkExtraLife();
            redrawScore = true;
            resetHelicopter();
          }
        }
      }

      //move sprites
      int motosDown = 0;

      for (int m = 0; m < 3; m++) // check the normal 3 motos
      {
        if (!motos[m].visible) {
          // count up the motos dropped off
          if (++motosDown == 3) {
            // The returns skip the rest of tick, including the final repaint, once the level is
            // complete.
            levelComplete = true;
            paused = true;
            explosion.visible = false;
            level++;
            if (level > 8) {
              // end of game

              clearBackground();
              host.showGameOver(score, true);

              return;
            } else {
              // host.stage only ever rises here, and the menu saves it each time it does.
              if (level > host.stage) {
                host.stage = level;
                menu.saveGame();
              }
            }
            return;
          }
        } else {

          updateMoto(m);

          if (heroDirection == 0) {
            motos[m].x += move;
          } else if (heroDirection == 2) {
            motos[m].x -= move;
          }

          // at full speed the bikes come closer, otherwise they fall behind
          if (throttle == 0) {
            if (++motos[m].depth > 4) {
              motos[m].depth = 4;
            }
          } else {
            if (--motos[m].depth < -64) {
              motos[m].depth = -64;
            }
          }

          // keep the bike within half a screen of the play area
          if (motos[m].x < leftX - (playWidth / 2)) {
            motos[m].x = leftX - (playWidth / 2);
          } else if (motos[m].x > leftX + playWidth + (playWidth / 2)) {
            motos[m].x = leftX + playWidth + (playWidth / 2);
          }

          // roll for lateral movement of moto
          motos[m].animation.setFrame(0); // not turning
          if (motos[m].speed == 0) {
            // check if should start to turn
            if (((random.nextInt() >>> 1) % 255) < 100) {
              int temp = ((random.nextInt() >>> 1) % 10);
              if (temp > 3) {
                motos[m].speed = temp; // turn length
              } else {
                motos[m].speed = 0; // no turn
              }
            } else {
              motos[m].speed = 0;
            }

            // set turn direction, 50/50
            if (((random.nextInt() >>> 1) % 255) < 128) {
              motos[m].speed *= -1;
            }
          }

          // check if should keep turning
          if (motos[m].speed != 0) {
            // Each turn tick moves the bike 5 pixels and counts the turn down toward zero.
            if (motos[m].speed < 0) // left turn
            {
              motos[m].x -= 5;
              motos[m].animation.setFrame(1); // left
              motos[m].speed++;
            } else {
              motos[m].x += 5;
              motos[m].animation.setFrame(2); // right
              motos[m].speed--;
            }
          }
        }
      }

      if (missile.visible) {

        if (heroDirection == 0) {
          missile.x -= 5;
        } else if (heroDirection == 2) {
          missile.x += 5;
        }

        // Once depth goes below 0 the missile is hidden. The frame follows the depth band: below
        // 3, below 6, or 6 and above.
        if (missile.depth < 0) {
          missile.visible = false;
        } else {
          int size = 3;
          if (missile.depth < size) {
            missile.animation.setFrame(0);
          } else if (missile.depth < size * 2) {
            missile.animation.setFrame(1);
          } else {
            missile.animation.setFrame(2);
          }
        }
        // The missile moves one layer deeper and 5 pixels up per tick, starting from depth 9 at
        // the hero.
        missile.depth--;
        missile.y -= 5;
        // missile cannot rise above the horizon
        if (missile.y < groundLine) {
          missile.y = groundLine - (missile.imageHeight / 3);
        }
        // bikes dodge the missile
        for (int m = 0; m < 3; m++) {
          if (motos[m].visible) {
            if (motos[m].depth >= 2) {
              if (missile.x > motos[m].x - (motos[m].imageWidth / 2) &&
               missile.x < motos[m].x + (motos[m].imageWidth / 2)) {
                // just to make sure correct side
                if (missile.x == motos[m].x) {
                  if (((random.nextInt() >>> 1) % 255) < 128) {
                    motos[m].x--;
                  } else {
                    motos[m].x++;
                  }
                }
                if (missile.x > motos[m].x) {
                  motos[m].x -= 5 / (level < 3 ? 2 : 1);
                  motos[m].animation.setFrame(1); // left
                  if (motos[m].speed > 0) {
                    motos[m].speed *= -1;
                  }
                } else {
                  motos[m].x += 5 / (level < 3 ? 2 : 1);
                  motos[m].animation.setFrame(2); // right
                  if (motos[m].speed < 0) {
                    motos[m].speed *= -1;
                  }
                }
              }
            }
          }
        }
      }

      // The explosion plays 4 frames, counted in speed, while following the world shift.
      if (explosion.visible) {
        if (heroDirection == 0) {
          explosion.x += move;
        } else if (heroDirection == 2) {
          explosion.x -= move;
        }
        explosion.animation.nextFrame();
        if (++explosion.speed > 3) {
          explosion.visible = false;
        }
      }

      // the road and the trees advance when the advance timer runs out
      if (advanceTimer == 0) {
        // scroll the road tiles
        for (int i = 0; i < 4; i++) {
          // The road image is shifted by 15 pixels toward the turn, inside the play-area clip.
          if (heroDirection == 0) {
            roadTiles[i].x = leftX - 30;
          } else if (heroDirection == 2) {
            roadTiles[i].x = leftX;
          } else {
            roadTiles[i].x = leftX - 15;
          }
          // Each row takes the next index in the +7 modulo 12 cycle, continuing from where the
          // previous advance stopped.
          roadTiles[i].speed = tileIndex;
          tileIndex += 7;
          if (tileIndex > 11) {
            tileIndex -= 12;
          }
        }

        // move the trees
        for (int i = 0; i < 13; i++) {
          // check for spawning of a tree
          if (!trees[i].visible && ((random.nextInt() >>> 1) % spawnRate == 4)) {
            //create new tree using GLOBAL spawn rate variable

            trees[i].x = ((random.nextInt() >>> 1) % playWidth);
            // Snaps x down to a multiple of 3 before offsetting it into the play area.
            trees[i].x -= trees[i].x % 3;
            trees[i].x = trees[i].x + leftX;

            // The increment just below brings a new tree to depth 0 in this same pass.
            trees[i].depth = -1;


            trees[i].visible = true;

          }

          // grow the tree if alive and check if still alive
          trees[i].depth++;
          if (trees[i].depth >= 10) {
            trees[i].visible = false;
          }


          // move the tree if it should be alive
          if (trees[i].visible) {

            if (heroDirection == 0) {
              trees[i].x += 5;
            } else if (heroDirection == 2) {
              trees[i].x -= 5;
            }


            // check if off-screen
            if (trees[i].x < leftX - (playWidth / 6)) {
              trees[i].visible = false;

              continue;
            } else if (trees[i].x > leftX + playWidth + (playWidth / 6)) {
              trees[i].visible = false;

              continue;
            } else {

              // modify tree before draw
              trees[i].imageHeight = treeImages[trees[i].depth].getHeight();
              trees[i].imageWidth = treeImages[trees[i].depth].getWidth();
              trees[i].y = (groundLine - treeImages[trees[i].depth].getHeight() + (trees[i].depth * 5));
              if (trees[i].y < topY) {
                trees[i].y = topY;
              }

              // move tree program in relation to hero
              if (hero.x - 5 > trees[i].x) {
                trees[i].x -= (hero.x - trees[i].x) / 8;
              } else if (hero.x + 5 < trees[i].x) {
                trees[i].x += (trees[i].x - hero.x) / 8;
              } else if (trees[i].depth == 9) {
                onHeroHit();
              }

              // check against missle
              if (collides(trees[i], missile)) {


                explode(trees[i], true);
                if (throttle == 0) {
                  score += bonusValue + 1;
                  lifeProgress += bonusValue + 1;
                  checkExtraLife();
                  redrawScore = true;
                }

                trees[i].visible = false;

              }

              // avoid ramming bikes
              for (int m = 0; m < 3; m++) {
                if (motos[m].visible && collides(trees[i], motos[m])) {
                  if (((random.nextInt() >>> 1) % 10) > 5) {
                    motos[m].x -= 5;
                    motos[m].animation.setFrame(1); // left
                  } else {

                    motos[m].x += 5;
                    motos[m].animation.setFrame(2); // right
                  }
                }


              }
            }
          }
        }
      }
      // check for missle hitting moto
      for (int m = 0; m < 3; m++) {
        if (motos[m].visible && collides(motos[m], missile)) {

          explode(motos[m], false);
          // For example, level 4 with bonusValue 10 scores 10 * 4 / 2 + 100 = 120.
          score += (bonusValue * level / 2) + 100;
          lifeProgress += (bonusValue * level / 2) + 100;
          checkExtraLife();
          redrawScore = true;
          missile.visible = false;
          motos[m].visible = false;
        }
      }
    } // end of if paused

    // increase bonus
    if (advanceTimer == 0 && !paused) {
      if (++bonusTicks > 100) {
        bonusTicks = 0;
        if (bonusValue < level * 100) {
          bonusValue++;
        }
      }
    }

    // update helicopter if game not paused
    if (!paused) {
      ++idleTicks;
      if (idleTicks > 300 && !helicopter.visible) {
        helicopter.visible = true;
      }
      // update speed

      advanceTimer -= 2;
      if (advanceTimer < 0) {
        advanceTimer = throttle;
      }
    } else // flash the screen
    {
      if (crashing) {
        // Even phases show the level's normal colours and odd phases the black and red pair, so
        // the screen flickers.
        if (phaseTicks % 2 == 0) {
          if (level % 2 != 0) {
            setFlashColors(0x808040, 0x80FF);
          } else {
            setFlashColors(0x3A3A00, 0x3AB9);
          }
        } else {
          setFlashColors(0, 0xFF0000);
        }
        // After 6 paused ticks the crash ends; loseLife returns true when no lives remain, which
        // ends the game.
        if (++phaseTicks > 5) {
          if (loseLife()) {
            clearBackground();
            host.showGameOver(score, false);

            return;
          }
          paused = false;
        }
      } else if (showingTitle) {
        // The text is set on 2 of every 3 ticks, and paint clears it, so the level title blinks.
        if (phaseTicks % 3 != 0) {
          if (level > 99) {
            level = 99;
          }
          pendingMessage = "level-" + level;


        }
        // The title shows for 21 ticks before play starts.
        if (++phaseTicks > 20) {
          showingTitle = false;
          paused = false;
          phaseTicks = 0;
        }
      } else {
        // Text only appears while phaseTicks is positive; resetting to -5 gives a blink of 5 ticks
        // off and 6 on. level - 1 is shown because level was already incremented on completion.
        if (phaseTicks > 0) {
          if (levelComplete) {
            pendingMessage = "level " + (level - 1);
          } else {
            pendingMessage = "pause";
          }
        }
        if (++phaseTicks > 5) {
          phaseTicks = -5;
        }
      }
    }
    repaint(leftX, topY, playWidth, playHeight);
  }

  /**
   * Fixes the height at 160 whatever the real canvas is; the constructor's layout depends on it.
   */
  public int getHeight() {
    return 160;
  }

  // called during repaint
  public void paint(Graphics g) {

    // A full frame clears the whole canvas, draws the two border boxes and reloads the title and
    // the three status icons from resources each time.
    if (redrawAll) {
      redrawAll = false;

      g.setClip(0, 0, getWidth(), getHeight());
      g.setColor(0);
      g.fillRect(0, 0, getWidth(), getHeight());
      g.setColor(0xFFFFFF);
      g.drawRect(leftX - 1,
       topY - 1,
       playWidth + 1,
       groundHeight + 1);
      g.drawRect(leftX - 1,
       topY + (groundHeight),
       playWidth + 1,
       10);



      // Top of the status row, just below the ground box's bottom border.
      int horizon = (topY + groundHeight + 2);


      Image image = null;
      try {
        image = Image.createImage("/title.png");
      } catch (IOException ioe) {
      }
      g.setClip(leftX + (playWidth / 2) - (image.getWidth() / 2), 10, image.getWidth(), image.getHeight());
      g.drawImage(image, leftX + (playWidth / 2) - (image.getWidth() / 2), 10,
       Graphics.TOP | Graphics.LEFT);

      try {
        image = Image.createImage("/spd.png");
      } catch (IOException ioe) {
      }
      g.setClip(leftX, horizon, 7, 7);
      g.drawImage(image, leftX, horizon,
       Graphics.TOP | Graphics.LEFT);

      try {
        image = Image.createImage("/liv.png");
      } catch (IOException ioe) {
      }
      g.setClip(leftX + 35, horizon, 7, 7);
      g.drawImage(image, leftX + 35, horizon,
       Graphics.TOP | Graphics.LEFT);


      try {
        image = Image.createImage("/scr.png");
      } catch (IOException ioe) {
      }
      g.setClip(leftX + 61, horizon, 7, 7);
      g.drawImage(image, leftX + 61, horizon,
       Graphics.TOP | Graphics.LEFT);


      image = null;
    }

    // draw background
    if (!this.crashing) {

      if (background.getTileWidth() > 0) {
        background.paintTiled(g, leftX, topY, playWidth, groundHeight / 2);
      }

      // Each road row is clipped to its own band, so the shifted image x only changes which part
      // shows.
      for (int i = 0; i < 4; i++) {
        g.setClip(leftX, roadTiles[i].y, playWidth,
         roadTiles[i].imageHeight);
        g.drawImage(tileImages[roadTiles[i].speed], roadTiles[i].x, roadTiles[i].y,
         Graphics.TOP | Graphics.LEFT);
      }



    } else {
      g.setColor(this.topFlashColor);


      g.fillRect(leftX, topY, playWidth, groundHeight / 2);


      g.setColor(this.bottomFlashColor);
      g.fillRect(leftX, groundLine, playWidth, groundHeight / 2);
    }

    // draw main game sprites
    g.setClip(leftX,
     topY, playWidth, groundHeight);

    if (helicopter.visible) {
      g.drawImage(helicopter.image, helicopter.x - (helicopter.imageWidth / 2),
       helicopter.y, Graphics.TOP | Graphics.LEFT);
    }

    // Layers 0 to 9 are drawn in order, so a higher depth covers a lower one; bikes with negative
    // depth are drawn on layer 0.
    for (int h = 0; h < 10; h++) {

      for (int i = 0; i < 13; i++) {

        if (trees[i].visible &&
         trees[i].depth == h) {
          g.drawImage(treeImages[trees[i].depth], trees[i].x - (trees[i].imageWidth / 2),
           trees[i].y, Graphics.TOP | Graphics.LEFT);
        }
      }
      if (missile.visible) {
        if (missile.depth == h) {
          missile.animation.paint(g, missile.x - (missile.imageWidth / 2),
           missile.y);
          // The play-area clip is restored after each animated sprite so the next layer draws with
          // it.
          g.setClip(leftX,
           topY, playWidth, groundHeight);
        }
      }
      if (explosion.visible) {
        if (explosion.depth == h) {
          explosion.animation.paint(g, explosion.x - (explosion.imageWidth / 2),
           explosion.y);
          g.setClip(leftX,
           topY, playWidth, groundHeight);
        }
      }

      for (int i = 0; i < 3; i++) {
        if (motos[i].visible) {
          if (motos[i].depth == h || (motos[i].depth < 0 && h == 0)) {

            motos[i].animation.paint(g,
             motos[i].x - (motos[i].imageWidth / 2), motos[i].y);
            g.setClip(leftX, topY, playWidth, groundHeight);
          }
        }

      }
    }

    // The hero is drawn after every layer, so it is always on top.
    hero.animation.paint(g, heroX, hero.y);

    // The message sits on a black oval at the horizon, made taller when a second line for a
    // completed level is added.
    if (pendingMessage != null) {
      g.setClip(leftX + 2,
       groundLine - 2,
       (playWidth - 4), (levelComplete ? 19 : 12));

      g.setColor(0);
      g.fillArc(leftX + 2,
       groundLine - 2,
       (playWidth - 4), (levelComplete ? 19 : 12), 0, 360);

      menu.font.drawText(pendingMessage, leftX + (playWidth / 2), groundLine, BitmapFont.ALIGN_CENTER, g);
      if (levelComplete) {
        menu.font.drawText("complete",
         leftX + (playWidth / 2), (groundLine + menu.font.charHeight + 1), BitmapFont.ALIGN_CENTER, g);
      }
      pendingMessage = null;
    }

    // draw the game status at bottom
    // speed meter
    if (redrawSpeed) {
      redrawSpeed = false;

      int y = topY + groundHeight + 3;

      int x = leftX + 8;

      // red scales throttle to 0 to 1000. Throttle 2 gives 333: colour (171, 0, 84) and a bar 24 -
      // 7 = 17 pixels wide; throttle 6 gives a 1-pixel blue bar.
      int red = (throttle * 1000) / 6;

      g.setClip(x, y, 24, 5);

      g.setColor(0);

      g.fillRect(x, y, 24, 5);

      g.setColor(255 - ((red * 255) / 1000), 0, ((red * 255) / 1000));

      g.fillRect(x, y, 24 - ((red * 23) / 1000), 5);
    }

    // lives
    if (redrawLives) {
      redrawLives = false;
      // Lives are capped at two digits and shown zero-padded, so 5 becomes "05".
      if (lives > 99) {
        lives = 99;
      }

      g.setClip(leftX + 43, topY + groundHeight + 3, 16, 7);

      g.setColor(0);

      g.fillRect(leftX + 43, topY + groundHeight + 3, 16, 7);

      menu.font.drawText((lives > 9 ? "" + lives : "0" + lives), leftX + 43,
       topY + groundHeight + 3, BitmapFont.ALIGN_LEFT, g);
    }
    if (redrawLevel) {
      redrawLevel = false;
      // Level is capped at one digit for the narrow status field.
      if (level > 9) {
        level = 9;
      }

      g.setClip(leftX + 69, topY + groundHeight + 3, 16, 7);

      g.setColor(0);
      g.fillRect(leftX + 69, topY + groundHeight + 3, 16, 7);

      menu.font.drawText("" + level,
       leftX + 69, topY + groundHeight + 3, BitmapFont.ALIGN_LEFT, g);
    }
    if (redrawScore) {
      redrawScore = false;

      if (score > 9999) {
        score = 9999;
      }

      g.setClip(leftX + 86, topY + groundHeight + 3, 32, 7);
      g.setColor(0);
      g.fillRect(leftX + 86, topY + groundHeight + 3, 32, 7);
      // Pads to four digits; a score of 42 gives "000042", of which the last four characters are
      // "0042".
      String s = "0000" + score;
      s = s.substring(s.length() - 4);
      menu.font.drawText(s, leftX + 86, topY + groundHeight + 3, BitmapFont.ALIGN_LEFT, g);
    }


  }

  /**
   * Only one missile exists at a time; it starts at the hero's feet at depth 9 and tick moves it
   * up and to lower depths.
   */
  public void dropMissile() {
    if (!paused) {
      if (!missile.visible) {
        missile.y = hero.y + hero.imageHeight;
        missile.x = hero.x;
        missile.depth = 9;
        missile.visible = true;
      }
    }
  }

  /**
   * A larger throttle slows the world (a smaller move and a longer advance interval). The speed
   * bar is only redrawn when the value stayed in range.
   */
  public void increaseThrottle() {
    if (!paused) {
      throttle += 2;
      if (throttle > 6) {
        throttle = 6;
      } else {
        redrawSpeed = true;
      }
    }
  }

  /**
   * Moves toward 0, the full-speed setting where bikes close in and trees score.
   */
  public void decreaseThrottle() {
    if (!paused) {
      throttle -= 2;
      if (throttle < 0) {
        throttle = 0;
      } else {
        redrawSpeed = true;
      }
    }
  }

  private void faceForward() {
    heroDirection = 1;
    hero.animation.setFrame(heroDirection);
  }

  /**
   * Releasing a left or right key returns the hero to forward, even while another direction key is
   * held.
   */
  public void keyReleased(int keyCode) {
    if (paused) {
      return;
    }

    int gameAction = getGameAction(keyCode);

    if ((gameAction == Canvas.LEFT || gameAction == Canvas.RIGHT) || keyCode == Canvas.KEY_NUM4 || keyCode == Canvas.KEY_NUM6) {
      faceForward();
      repaint(leftX, topY, playWidth, playHeight);
    }
  }

  /**
   * After a completed level, any key starts the next one and is otherwise ignored.
   */
  public void keyPressed(int keyCode) {
    if (levelComplete) {
      levelComplete = false;
      paused = false;
      applyLevelSettings();
      // -20 and -21 are device-specific soft key codes: the first opens the menu and the second
      // toggles pause, except during the crash flash and the level title, which end by themselves.
      return;
    } else if (keyCode == -20) {

      paused = true;
      phaseTicks = 0;
      clearBackground();
      host.showMenu((short) 1);
      return;

    } else if (keyCode == -21 && !crashing && !showingTitle) {
      paused = !paused;
      phaseTicks = 0;
      return;
    }


    if (paused) {

      return;
    }

    int gameAction = getGameAction(keyCode);

    // Fire and 5 drop the missile, left/4 and right/6 turn, up/2 lowers the throttle value
    // (faster), and down/8 raises it (slower).
    if (gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
      dropMissile();
    } else if (gameAction == Canvas.LEFT || keyCode == Canvas.KEY_NUM4) {
      heroDirection = 0;
      hero.animation.setFrame(heroDirection);
      repaint(leftX, topY, playWidth, playHeight);
    } else if (gameAction == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6) {
      heroDirection = 2;
      hero.animation.setFrame(heroDirection);
      repaint(leftX, topY, playWidth, playHeight);
    } else if (gameAction == Canvas.UP || keyCode == Canvas.KEY_NUM2) {
      decreaseThrottle();
    } else if (gameAction == Canvas.DOWN || keyCode == Canvas.KEY_NUM8) {
      increaseThrottle();
    } // end else if fire not pressed
  } // end keypressed
}
