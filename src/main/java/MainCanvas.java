/*
 * Runs a side-scrolling fighting game on a full-screen canvas. A background thread asks for a
 * repaint every 70 ms, and paint both advances and draws the screen that screenState selects:
 * splash, intro, staged loading, menu, settings, level title, play, pause, game over or ending.
 * keyPressed and keyReleased only record input in screenState, menuIndex, moveKey and keyHeld, and
 * the next paint acts on it. During play, paint turns the level's map into waiting enemies and
 * releases them segment by segment as the camera advances. It then moves and animates the player
 * and every on-screen enemy by its action code, resolves blows through checkCollision and
 * checkBodyHit, collects drops and draws the HUD. Only the level number is saved to a record
 * store, and looping MIDI music starts and stops with play.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Extends the Nokia FullCanvas, which takes the whole display without a command bar, so the soft
 * keys arrive in keyPressed as -6 and -7 and paint draws their labels itself. All game state lives
 * in fields shared by the key callbacks, the repaint thread and paint.
 */
public class MainCanvas extends FullCanvas implements Runnable
{

  /**
   * Screen states (values of screenState), key codes and colours. Only the states that paint
   * draws have a screen.
   */
  final byte stateAbout = 8;

  final byte stateEmptyRecord = 31;

  final byte stateOptions = 34;

  final byte stateLoad = 2;

  public final int colorBlack = 0;

  final byte stateStageStart = 32;

  final byte statePause = 22;

  /**
   * Centre of the screen, computed once in the constructor from the 176 x 208 size; the level
   * title digits and the pause box are placed around it.
   */
  public int halfWidth;
  public int halfHeight;

  public final int colorDark = 5526612;

  final byte stateExit = 99;

  final byte stateNoRecord = 26;

  /**
   * The pause box and its label are drawn pauseOffset / 2 px above the centre; it starts at 0.
   */
  int pauseOffset;

  /**
   * Frame count advanced by tick, which wraps it back to 0 once it passes 2000.
   */
  int frameCounter;

  final byte stateUnused6 = 6;

  final byte stateHelpView = 9;

  final byte stateBacktrack = 30;

  final byte stateNotice = 29;

  /**
   * Negative codes are the device's navigation and soft keys.
   */
  final int keyDown = -2;

  final int keyLeft = -3;

  final int keySoftLeft = -6;

  /**
   * Digit keys arrive as their character codes, 48 for 0 through 57 for 9, matching the standard
   * Canvas key numbers.
   */
  final int key0 = 48;

  final int key1 = 49;

  final int key2 = 50;

  final int key3 = 51;

  final int key4 = 52;

  final int key5 = 53;

  final int key6 = 54;

  final int key7 = 55;

  final int key8 = 56;

  final int key9 = 57;

  final int keyRight = -4;

  final int keySoftRight = -7;

  final int keyUp = -1;

  final byte stateEnding = 88;

  final byte stateLevelTitle = 10;

  public final int colorLight = 11250603;

  final byte stateLoading = 17;

  final byte stateSplash = 44;

  final byte stateMenu = 55;

  /**
   * Slot 0 holds the choice while onMenuSelect dispatches it; resetGame zeroes slots 0 to 4.
   */
  int[] menuKeys;

  Image moneyImage;

  final byte stateDeath = 19;

  final byte stateLogoTrans = 33;

  final byte stateSoundSetting = 7;

  final byte stateGameOverShow = 16;

  final byte stateHelp = 5;

  final byte stateIntro = 1;

  final byte stateOver = 25;

  final byte stateMusicPlay = 21;

  final byte stateSound = 4;

  final byte statePlay = 11;

  final byte stateRecordEnd = 13;

  final byte stateSetting = 3;

  final byte stateReturn = 23;

  final byte stateSave = 15;

  final byte stateCleared = 12;

  int spareCounter;

  final byte stateKeys = 27;

  final byte stateUnused28 = 28;

  public final int colorWhite = 16777215;

  /**
   * Loop condition of run; the menu's exit item sets it false, which ends the repaint thread.
   */
  boolean running;

  Image iconImage;
  Image backgroundImage;
  Image frameImage;
  Image shadowImage;
  Image panelImage;
  Image heroImage;
  Image effectImage;
  Image dustImage;
  Image sparkImage;
  Image waveImage;
  Image wallImage;
  Graphics bufferGraphics;

  boolean spareFlagW;

  boolean contentLoaded;

  int comboCount;

  /**
   * When true, playMusic and stopMusic do nothing. It changes only when the sound setting is
   * confirmed with the left soft key: cursor 0 unmutes and cursor 1 mutes.
   */
  boolean soundMuted;

  Image offscreenImage;
  /**
   * Frames spent on the ending screen; at 20 the game saves and returns to the loading screen.
   */
  int endingTimer = 0;
  ScoreStore scoreStore;
  /**
   * Frames the player has lain knocked down (action 9); after 16 the player stands up again, or
   * the game-over screen opens if no lives remain.
   */
  int hitTimer = 0;
  int idleCounter;
  int stepCounter;
  int waveCount;
  int dropCount;
  int bonusTimer;
  int comboTimer;
  Image enemyImage;
  Image enemy1Image;
  /**
   * Animation tables hold {source x, width} pairs into a horizontal image strip and are indexed by
   * an actor's frame counter. Each Flip table gives the same frames in the mirrored strip, where
   * their order runs the other way.
   */
  int[][] type2AttackFrames;
  int[][] type2AttackFramesFlip;
  int[][] smallFrames;
  Image bossImage;
  Image enemy1FallImage;
  Image bossFlipImage;
  Image enemy1HitImage;
  Image itemImage;
  Image enemy3Image;
  int[][] type3FallFrames;
  int[][] type3FallFramesFlip;
  Image arrowImage;
  Image enemy3FallImage;
  Image cursorImage;
  Image enemy3HitImage;
  Image shieldImage;
  Image enemy4Image;
  int[][] bossFrames;
  int[][] jumpFrames;
  Image hudImage;
  Image enemy4FallImage;
  Image bulletImage;
  Image enemy4HitImage;
  Image portraitImage;
  int[][] level1AttackFrames;
  int[][] level2AttackFrames;
  int[][] level2AttackFramesFlip;
  int[][] level1AttackFramesFlip;
  Image starImage;
  Image enemyFallImage;
  Image smokeImage;
  Image enemyFallFlipImage;
  Image enemyFrameImage;
  Image enemyHitImage;
  Image lifeImage;
  Image enemyHitFlipImage;
  /**
   * Actor that paint's drawing loop is currently handling; spawnDrops reads its position, so it
   * must be set before that call.
   */
  Sprite currentActor;
  int flashTimer;
  int scrollSpeed;
  int spawnTimer;
  Image foodImage;
  /**
   * Set when play is left through the left soft key, so the menu's right soft key can return
   * straight to play; cleared on resume and by resetGame.
   */
  boolean resumable;
  /**
   * Level being played, 1 to 4; a value above 4 makes the level title screen switch to the ending.
   * It is the only value saveRecord stores.
   */
  int gameLevel;
  /**
   * Selects what paint draws and what keyPressed does; its values are the state constants above or
   * the literal codes that onMenuSelect assigns.
   */
  byte screenState;
  /**
   * Pending player input: 0 none, 1 left, 2 right, 3 up, 4 down, 5 punch, 6 special. The four
   * directions keep acting while keyHeld is true, and the two attacks are cleared as soon as they
   * start.
   */
  int moveKey;
  Image popupImage;
  Image backImage;
  /**
   * Vertical offset of the help text, from 0 down to -152 in steps of 8: a press of down moves it
   * while it is above -146, so the step from -144 lands on -152.
   */
  int helpScroll;
  Image bannerImage;
  int[][] moneyRects;
  /**
   * Alternates 0 and 1 on each punch frame to switch between the two punch poses.
   */
  int punchFrame;
  int[][] itemRects;
  /**
   * Counter shared by every enemy in the hurt pose; each time it passes 2 the enemy being drawn is
   * knocked back and the counter restarts.
   */
  int actorTimer;
  Image titleImage;
  /**
   * Highlighted menu entry, 0 to 5, moved by the left and right keys.
   */
  int menuIndex;
  /**
   * Index into stageEdges for the current stretch of the level; it only rises, one step each time
   * the player walks right with no enemy left.
   */
  int segmentIndex;

  String emptyText;

  boolean paused;
  boolean levelLoaded;
  boolean bossActive;
  boolean demoMode;
  boolean playerAdded;
  boolean endFlag;
  boolean needRedraw;
  boolean holdFlag;
  boolean skipFrame;
  boolean dirtyFlag;
  boolean checkFlag;
  Image levelDigits;
  int finisherFrame;
  int shakeTimer;
  Image logoImage;
  /**
   * The player sprite (type 0). It is also kept in actors so it is depth-sorted and drawn with the
   * enemies, and it is never removed from that list.
   */
  Sprite player;
  Image manImage;
  Image manFlipImage;
  int[][] finisherFrames;
  int[][] finisherFramesFlip;
  int[][] specialFrames;
  int[][] specialFramesFlip;
  Image flashImage;
  Image manFallImage;
  Image manFallFlipImage;
  Image coverImage;
  /**
   * Frames of the player's current hurt pose; after five the player returns to idle.
   */
  int hitCounter = 0;
  Image bloodImage;
  Image manLianImage;
  Image manLianFlipImage;
  Image manTiImage;
  Image manTiFlipImage;
  /**
   * Per-segment limit for the camera's right edge, indexed by segmentIndex.
   */
  int[] stageEdges;
  /**
   * World x shown at the screen's left edge; every world position is drawn at x - cameraX. It only
   * grows, as the player walks right.
   */
  int cameraX;
  int[][] enemyTable;
  /**
   * Level data from loadMap as [entry][field]; play reads fields 0, 1 and 2 of each entry as world
   * x, y and enemy type.
   */
  int[][] mapGrid;
  int[][] backgroundTiles;
  int pathIndex;
  BloodMid midlet;
  /**
   * Points earned, 50 per money drop picked up; the HUD shows its thousands, hundreds and tens
   * digits.
   */
  int score;
  Image splashImage;
  int walkFrame;
  int idleTimer;
  int jumpHeight;
  int specialFrame;
  int hitWidthOffset;
  int hitOffset = 0;
  Image gameOverImage;
  /**
   * Counts loading frames. 1 and 2 load image batches; at 6 the menu opens.
   */
  int loadProgress;
  /**
   * Current music player; playMusic closes it before replacing it.
   */
  Player musicPlayer;
  /**
   * True while a direction key is down; releasing any direction key clears it, which stops the
   * walk on the next frame.
   */
  boolean keyHeld;
  public String statusText;
  boolean recordExists;
  int musicStarted;
  /**
   * Cursor on the sound screen: 0 for the first entry (sound on), 1 for the second (sound off).
   */
  int soundOption;
  Image introImage;
  Image stateImage;
  public int screenHeight;
  public int screenWidth;
  public Thread thread;
  /**
   * Frame timer shared by the splash, intro and game-over screens, reset to 0 on each change.
   */
  int screenTimer;
  /**
   * spawnsAdded marks that the map was turned into spawnList for this level, and activeListBuilt
   * that the current segment's enemies were moved into actors. Clearing either makes play rebuild
   * that part.
   */
  boolean spawnsAdded;
  boolean activeListBuilt;
  int retryCount;
  /**
   * Frames the level title has been shown; after 11 play begins.
   */
  int titleTimer;
  int reservedCounter;
  int spawnDelay;
  /**
   * Frames the no-record notice has been shown; after 11 the menu returns.
   */
  int noRecordTimer;
  /**
   * Enemies from the map that have not entered play yet because they lie beyond the current
   * segment's edge.
   */
  Vector spawnList;
  /**
   * Item drops as int[4] {world x, y, taken flag, kind}, where kind 0 is money and kind 1 is food.
   * Taken drops stay in the list and are no longer drawn.
   */
  Vector drops;
  /**
   * Every sprite in play: the player plus released enemies. Sorted by y each frame and purged of
   * dead enemies.
   */
  Vector actors;
  /**
   * Strip of small digits used for the score and the lives count.
   */
  Image wordImage;
  boolean started;

  /**
   * Sets every counter to its start value and fixes the screen at 176 x 208. It then places the
   * player, loads the four images shown before the loading screen, and starts the repaint thread
   * as the very last step. The canvas opens on the splash screen.
   */
  public MainCanvas()
  {
    this.hitWidthOffset = 0;
    this.idleCounter = 0;
    this.reservedCounter = 0;
    this.spawnList = new Vector();
    this.actors = new Vector();
    this.drops = new Vector();
    this.pathIndex = 0;
    this.stepCounter = 0;
    this.screenState = 0;
    this.screenTimer = 0;
    this.loadProgress = 0;
    this.frameCounter = 0;
    this.spareCounter = 0;
    this.pauseOffset = 0;
    this.noRecordTimer = 0;
    this.emptyText = "";
    this.menuKeys = new int[6];
    this.musicStarted = 0;
    this.gameLevel = 0;
    this.spawnDelay = 0;
    this.titleTimer = 0;
    this.retryCount = 0;
    this.spawnTimer = 0;
    this.statusText = null;
    this.dropCount = 0;
    this.bonusTimer = 0;
    this.comboTimer = 0;
    // The tables below are filled once here and never written to again.
    this.type3FallFrames = new int[][] { { 0, 113 }, { 113, 110 }, { 223, 115 }, { 338, 97 } };
    this.type3FallFramesFlip = new int[][] { { 330, 113 }, { 217, 110 }, { 108, 115 }, { 0, 97 } };
    this.jumpFrames = new int[][] { { 0, 50 }, { 50, 48 }, { 98, 47 }, { 148, 48 } };
    this.bossFrames = new int[][] { { 0, 87 }, { 87, 88 }, { 175, 40 }, { 215, 42 }, { 255, 42 } };
    this.level1AttackFrames = new int[][] { { 0, 63 }, { 63, 66 }, { 129, 81 } };
    this.level1AttackFramesFlip = new int[][] { { 148, 63 }, { 81, 66 }, { 0, 81 } };
    this.level2AttackFrames = new int[][] { { 261, 63 }, { 179, 82 }, { 77, 102 }, { 0, 77 } };
    this.level2AttackFramesFlip = new int[][] { { 0, 63 }, { 63, 82 }, { 145, 102 }, { 247, 77 } };
    this.smallFrames = new int[][] { { 0, 35 }, { 35, 36 }, { 71, 39 }, { 108, 37 } };
    this.type2AttackFrames = new int[][] { { 212, 69 }, { 110, 102 }, { 0, 110 } };
    this.type2AttackFramesFlip = new int[][] { { 0, 69 }, { 79, 102 }, { 174, 110 } };
    this.specialFrames = new int[][] { { 0, 55 }, { 55, 65 }, { 120, 65 }, { 185, 82 }, { 267, 87 }, { 354, 107 }, { 461, 140 } };
    // Mirror of specialFrames in the flipped strip. For frames 0 to 5 the offset equals
    // 606 - x - w; frame 1 gives 606 - 55 - 65 = 486.
    this.specialFramesFlip = new int[][] { { 551, 55 }, { 486, 65 }, { 421, 65 }, { 339, 82 }, { 252, 87 }, { 145, 107 }, { 0, 140 } };
    this.specialFrame = 0;
    this.finisherFrames = new int[][] { { 0, 41 }, { 41, 54 }, { 95, 64 }, { 159, 54 }, { 213, 59 }, { 272, 52 }, { 324, 47 }, { 371, 53 }, { 424, 43 },
      { 467, 44 }, { 511, 54 }, { 565, 43 }, { 608, 32 } };
    this.finisherFramesFlip = new int[][] { { 603, 41 }, { 549, 54 }, { 485, 64 }, { 431, 54 }, { 372, 59 }, { 320, 52 }, { 273, 47 }, { 220, 53 },
      { 177, 43 }, { 133, 44 }, { 79, 54 }, { 37, 43 }, { 0, 32 } };
    // Rectangles as {x, y, w, h} cells in an image strip.
    this.itemRects = new int[][] { { 0, 0, 25, 39 }, { 25, 0, 25, 39 }, { 50, 0, 36, 39 }, { 86, 0, 28, 39 } };
    this.punchFrame = 0;
    this.moneyRects = new int[][] { { 196, 0, 22, 39 }, { 218, 0, 21, 39 }, { 239, 0, 33, 39 } };
    this.finisherFrame = 0;
    this.shakeTimer = 0;
    this.comboCount = 0;
    this.cameraX = 0;
    this.walkFrame = 0;
    this.idleTimer = 0;
    this.moveKey = 0;
    this.jumpHeight = 0;
    this.flashTimer = 0;
    this.scrollSpeed = 0;
    this.segmentIndex = 0;
    this.score = 0;
    this.running = true;
    this.gameOverImage = null;
    this.actorTimer = 0;
    this.menuIndex = 0;
    this.soundOption = 0;
    this.helpScroll = 0;
    this.resumable = false;
    this.screenState = stateSplash;
    // Created before anything reads scores, so loadTopScore can use it at any time.
    this.scoreStore = new ScoreStore();
    // The size is fixed here rather than read from the device; sizeChanged can overwrite it later.
    this.screenWidth = 176;
    this.screenHeight = 208;
    this.halfWidth = (this.screenWidth / 2);
    this.halfHeight = (this.screenHeight / 2);

    // One player sprite serves every run: resetGame and level changes only reposition it and reset
    // its fields.
    this.player = new Sprite(10, this.screenHeight - 20, 0, 0, 16, 31, 0);

    // Created here but started at the end of the constructor, so the first repaint sees fully
    // initialised fields.
    this.thread = new Thread(this);
    // Each entry caps how far right the camera may scroll in that segment. The last is 1760 - 176
    // = 1584, so the view stops at the 1760 px world width. With the camera moving in steps of 8
    // from 0, it reaches each edge exactly: 0 + 8 * 16 = 128 and 128 + 176 = 304.
    this.stageEdges = new int[] { 304, 400, 504, 600, 704, 800, 904, 1000, 1104, 1200, 1304, 1400, 1504, 1760 - this.screenWidth };
    // A failed load leaves the image null; the exception is not reported.
    try
    {
      this.splashImage = Image.createImage("/image/monter.png");
      this.introImage = Image.createImage("/image/sp.png");
      this.logoImage = Image.createImage("/image/logo.png");
      this.levelDigits = Image.createImage("/image/level.png");
    }
    catch (Exception e)
    {
      e.getMessage();
    }

    // Background tiles as {world x, y, flag}. Nine 176-wide tiles at steps of 176 cover world x 0
    // to 1583. drawBackground draws only entries whose flag is 10.
    this.backgroundTiles = new int[][] { { 0, 0, 10 }, { 176, 0, 10 }, { 352, 0, 10 }, { 528, 0, 10 }, { 704, 0, 10 }, { 880, 0, 10 }, { 1056, 0, 10 }, { 1232, 0, 10 }, { 1408, 0, 10 } };
    // Started last, once every field used by paint exists.
    this.thread.start();
  }

  /**
   * Anchor 3 is HCENTER | VCENTER, so the logo is centred on the screen.
   */
  public void drawLogo(Graphics g)
  {
    g.drawImage(this.logoImage, this.screenWidth / 2, this.screenHeight / 2, 3);
  }

  public void tick()
  {
    this.frameCounter += 1;
    if (this.frameCounter > 2000)
      this.frameCounter = 0;
  }

  /**
   * Puts a new run at level 1: empty spawn, drop and actor lists, camera at 0, and the player at
   * (10, 188) with 3 lives and full health (12). Clearing playerAdded and levelLoaded makes
   * the play state re-add the player and reload the map and images.
   */
  public void resetGame()
  {
    // Only slots 0 to 4 of menuKeys are cleared here.
    for (int i = 0; i < 5; i++)
    {
      this.menuKeys[i] = 0;
    }
    this.spawnList.removeAllElements();
    this.drops.removeAllElements();
    this.player.health = 12;
    this.actors.removeAllElements();
    this.segmentIndex = 0;
    this.spawnsAdded = false;
    // spawnDelay, musicStarted and resumable are reset so that nothing carries over from an
    // earlier run.
    this.musicStarted = 0;
    this.gameLevel = 1;
    this.spawnDelay = 24;
    this.cameraX = 0;
    this.player.spriteKind = 0;
    this.player.xPos = 10;
    this.player.yPos = (this.screenHeight - 20);
    this.endFlag = false;
    this.score = 0;
    this.player.lives = 3;
    this.player.action = 0;
    // With playerAdded and levelLoaded false, the first play frame re-adds the player to the
    // emptied actors list and reloads the level.
    this.playerAdded = false;
    this.levelLoaded = false;
    this.resumable = false;
  }

  /**
   * Loads the stored scores and copies the best one into RecordCache.scores[0].
   */
  public void loadTopScore()
  {
    this.scoreStore.loadScores();
    RecordCache.scores[0] = this.scoreStore.scores[0];
  }

  /**
   * Opens the "mpp" store without creating it and reads the level from the first byte of record 1.
   * Any failure, such as a missing store or record, is ignored and leaves gameLevel and
   * recordExists as they were.
   */
  public void loadRecord()
  {
    try
    {
      RecordStore recordStore = RecordStore.openRecordStore("mpp", false);
      ByteArrayInputStream byteStream = new ByteArrayInputStream(
        recordStore.getRecord(1));
      DataInputStream dataStream = new DataInputStream(byteStream);
      this.recordExists = true;
      this.gameLevel = dataStream.readByte();
      recordStore.closeRecordStore();
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Menu actions by index: 0 new game, 1 continue, then screens for settings, help, sound and
   * about, and 6 saves and quits. keyPressed uses only choices 0 and 1 and handles the other menu
   * entries itself.
   */
  public void onMenuSelect(int choice)
  {
    this.menuKeys[0] = choice;
    switch (this.menuKeys[0])
    {
    case 0:
      this.menuKeys[0] = 0;
      resetGame();
      this.screenState = stateLevelTitle;
      this.skipFrame = false;
      repaint();

      break;
    case 1:
      // Continue resets the run first, so gameLevel is 1 unless loadRecord reads a saved level. A
      // saved 3 opens the level 3 title; no record, or a saved 1, shows the no-record notice
      // instead.
      this.menuKeys[0] = 0;
      resetGame();
      loadRecord();
      if (this.gameLevel > 1)
        this.screenState = stateLevelTitle;
      else {
        this.screenState = stateEmptyRecord;
      }
      this.skipFrame = false;
      repaint();

      break;
    case 2:
      this.screenState = 13;
      break;
    case 3:
      this.screenState = stateHelpView;
      break;
    case 4:
      this.screenState = 21;
      break;
    case 5:
      this.screenState = stateAbout;
      break;
    case 6:
      // Saves before quitting so the current level is kept.
      saveRecord();
      BloodMid.quit();

      stopMusic();

      break;
    default:
      break;
    }
  }

  /**
   * Returns a value from 0 up to end - start - 1, derived from a fresh Random each call. With (0,
   * 100) the value is 0 to 99, and spawnDrops uses only its parity.
   */
  public int randomRange(int start, int end)
  {
    return ((byte)(Math.abs(new Random().nextInt()) % (end - start)));
  }

  /**
   * Copies actors into an array, bubble-sorts it by ascending yPos and writes it back. Sprites
   * lower on the screen are thus drawn later and overlap those above them, and equal y values keep
   * their order. Example: y values 190, 170, 200 come out as 170, 190, 200.
   */
  public void sortSprites()
  {
    Sprite[] temp = new Sprite[this.actors.size()];
    for (int i = 0; i < this.actors.size(); i++)
      temp[i] = ((Sprite)this.actors.elementAt(i));
    for (int i = 0; i < temp.length; i++)
    {
      for (int i2 = 0; i2 < temp.length - i - 1; i2++)
      {
        if (temp[i2].yPos > temp[(i2 + 1)].yPos)
        {
          Sprite saveobj = temp[i2];
          temp[i2] = temp[(i2 + 1)];
          temp[(i2 + 1)] = saveobj;
        }
      }
    }
    this.actors.removeAllElements();
    for (int i = 0; i < temp.length; i++)
      this.actors.insertElementAt(temp[i], i);
  }

  /**
   * True when mx lies in rx - extra to rx + w and my lies in ry - extra2 to ry + h, all bounds
   * inclusive. The two extras stretch the box left and upward only. Example: rx 100, w 25, extra
   * 11 accepts mx from 89 to 125.
   */
  public boolean inRect(int rx, int ry, int w, int h, int mx, int my, int extra, int extra2)
  {
    if ((mx - rx >= -extra) && (mx - rx <= w) && 
      (my - ry >= -extra2) && (my - ry <= h))
    {
      return true;
    }
    return false;
  }

  // Reads nbytes little-endian bytes as an unsigned value.
  private int readInt(byte[] bData, int offset, int nbytes)
  {
    // Starts at the highest byte and shifts before adding each lower one. Bytes {16, 2, 0, 0} give
    // 2 << 8 plus 16 = 528. A top byte of 128 or more yields a negative int.
    int result = 0;
    for (int i = nbytes - 1; i >= 0; i--)
    {
      result += bData[(offset + i)] & 0xff;
      if (i > 0) {
        result <<= 8;
      }
    }
    return result;
  }

  /**
   * Draws each flagged tile whose screen x lies between -176 and the screen width, exclusive. With
   * cameraX 300, the tile at 176 lands at -124 and is drawn, the tile at 352 lands at 52 and is
   * drawn, and the tiles at 0 and 528 are skipped.
   */
  public void drawBackground(Graphics g)
  {
    for (int i = 0; i < this.backgroundTiles.length; i++)
    {
      if ((this.backgroundTiles[i][0] - this.cameraX > -176) && 
        (this.backgroundTiles[i][0] - this.cameraX < this.screenWidth) && 
        (this.backgroundTiles[i][2] == 10))
      {
        drawSprite(this.backgroundImage, this.backgroundTiles[i][0] - this.cameraX, 
          this.backgroundTiles[i][1], 0, 0, 176, 208, 20, g);
      }
    }
  }

  /**
   * Digits come from the top row of wordImage, each 9 px high. 1 to 9 start at x 0, 3, 10 and then
   * every 7 px up to 52, and 0 is at 59; the 1 is 3 px wide and the others are 7. Values outside 0
   * to 9 draw nothing.
   */
  public void drawDigit(int x, int y, int number, Graphics g)
  {
    switch (number)
    {
    case 0:
      drawSprite(this.wordImage, x, y, 59, 0, 7, 9, 0, g);

      break;
    case 1:
      drawSprite(this.wordImage, x, y, 0, 0, 3, 9, 0, g);

      break;
    case 2:
      drawSprite(this.wordImage, x, y, 3, 0, 7, 9, 0, g);

      break;
    case 3:
      drawSprite(this.wordImage, x, y, 10, 0, 7, 9, 0, g);

      break;
    case 4:
      drawSprite(this.wordImage, x, y, 17, 0, 7, 9, 0, g);

      break;
    case 5:
      drawSprite(this.wordImage, x, y, 24, 0, 7, 9, 0, g);

      break;
    case 6:
      drawSprite(this.wordImage, x, y, 31, 0, 7, 9, 0, g);

      break;
    case 7:
      drawSprite(this.wordImage, x, y, 38, 0, 7, 9, 0, g);

      break;
    case 8:
      drawSprite(this.wordImage, x, y, 45, 0, 7, 9, 0, g);

      break;
    case 9:
      drawSprite(this.wordImage, x, y, 52, 0, 7, 9, 0, g);
      break;
    default:
      break;
    }
  }

  // Draws the w x h region of the image starting at (sx, sy) at screen position (x, y).
  public void drawSprite(Image image, int x, int y, int sx, int sy, int w, int h, int anchor, Graphics g)
  {
    // Clipping to the target rectangle and offsetting the whole image by (sx, sy) shows just one
    // cell. The clip is then reset to the full screen, so any clip set before the call is lost.
    g.setClip(x, y, w, h);
    g.drawImage(image, x - sx, y - sy, 0x4 | 0x10);
    g.setClip(0, 0, this.screenWidth, this.screenHeight);
  }

  /**
   * Draws one digit from levelDigits, whose cells are 8 x 15: 1 to 9 at 8 * (digit - 1), 0 at 72.
   * Other values draw nothing.
   */
  public void drawLevelDigit(int digit, int x, int y, Graphics g)
  {
    switch (digit)
    {
    case 0:
      drawSprite(this.levelDigits, x, y, 72, 0, 8, 15, 20, g);

      break;
    case 1:
      drawSprite(this.levelDigits, x, y, 0, 0, 8, 15, 20, g);

      break;
    case 2:
      drawSprite(this.levelDigits, x, y, 8, 0, 8, 15, 20, g);

      break;
    case 3:
      drawSprite(this.levelDigits, x, y, 16, 0, 8, 15, 20, g);

      break;
    case 4:
      drawSprite(this.levelDigits, x, y, 24, 0, 8, 15, 20, g);

      break;
    case 5:
      drawSprite(this.levelDigits, x, y, 32, 0, 8, 15, 20, g);

      break;
    case 6:
      drawSprite(this.levelDigits, x, y, 40, 0, 8, 15, 20, g);

      break;
    case 7:
      drawSprite(this.levelDigits, x, y, 48, 0, 8, 15, 20, g);

      break;
    case 8:
      drawSprite(this.levelDigits, x, y, 56, 0, 8, 15, 20, g);

      break;
    case 9:
      drawSprite(this.levelDigits, x, y, 64, 0, 8, 15, 20, g);
      break;
    default:
      break;
    }
  }

  public void drawBackdrop(Graphics g)
  {
    g.setColor(85, 97, 116);
    g.fillRect(0, 0, this.screenWidth, this.screenHeight);
    g.setColor(53, 66, 88);
    for (int i = 2; i < 128; i += 4)
    {
      g.drawLine(0, i, 127, i);
    }
  }

  /**
   * Tests whether the attacking enemy at list index idx hits the player. Both must be within 8 px in
   * y. The box starts at the enemy's xPos - offsetX, is width wide and the enemy's height tall, and
   * is widened by the player's width + 2 to the left and by its height upward. A player already
   * knocked down (9) or hurt (12) is not hit again. Otherwise the player becomes hurt and is pushed 6
   * px: left when the enemy's direction is 0, right otherwise.
   */
  public void checkBodyHit(Vector list, int idx, int offsetX, int width)
  {
    // Example: an enemy at xPos 100 with offsetX 9 and width 9 gives the box 91 to 100, so the
    // player is hit with an xPos from 91 - (player.width + 2) to 100. A negative offsetX moves the
    // box to the enemy's right: -23 with width 17 covers 123 to 140.
    if ((((Sprite)list.elementAt(idx)).yPos - this.player.yPos >= -8) && 
      (((Sprite)list.elementAt(idx)).yPos - this.player.yPos <= 8) && 
      (inRect(((Sprite)list.elementAt(idx)).xPos - offsetX, 
      ((Sprite)list.elementAt(idx)).yPos, width, 
      ((Sprite)list.elementAt(idx)).height, this.player.xPos, 
      this.player.yPos, this.player.width + 2, this.player.height)) && 
      (this.player.action != 9) && (this.player.action != 12))
    {
      // The hurt state makes paint drain the player's health, and because checkBodyHit skips
      // action 12, no further blow lands until the hurt pose ends.
      this.player.action = 12;
      if (((Sprite)list.elementAt(idx)).direction == 0)
        this.player.xPos = this.player.xPos - 6;
      else
        this.player.xPos = this.player.xPos + 6;
    }
  }

  /**
   * Drops the references to level art so that loadLevelImages can load the next level's images
   * into the freed memory. The shared mirrored enemy images are cleared separately inside
   * loadLevelImages.
   */
  public void releaseImages()
  {
    this.backgroundImage = null;
    this.shadowImage = null;
    this.effectImage = null;
    this.dustImage = null;
    this.sparkImage = null;
    this.waveImage = null;
    this.enemyImage = null;
    this.enemyHitImage = null;
    this.enemyFallImage = null;
    this.enemy1Image = null;
    this.enemy1HitImage = null;
    this.enemy1FallImage = null;
    this.enemy3Image = null;
    this.enemy3HitImage = null;
    this.enemy3FallImage = null;
    this.enemy4Image = null;
    this.enemy4HitImage = null;
    this.enemy4FallImage = null;
  }

  /**
   * When the canvas is hidden during play, the game switches to the pause screen and stops the
   * music; the right soft key on that screen resumes play and restarts the music.
   */
  public void hideNotify()
  {
    if (this.screenState == statePlay)
    {
      this.screenState = statePause;
      stopMusic();
    }

    this.running = true;
    this.skipFrame = true;
  }

  /**
   * Applies the player's attack at world x attackX to every actor within 6 px in y. The box starts
   * at the actor's xPos - hitOffset, is width - hitWidthOffset wide and height tall, and is
   * widened left by reach and upward by the player's height. The player (type 0), actors already
   * invulnerable and actors lying down (action 13) are skipped, so one attack frame hits each
   * actor at most once.
   */
  public void checkCollision(Vector list, int attackX, int reach)
  {
    for (int i = 0; i < list.size(); i++)
    {
      if ((((Sprite)list.elementAt(i)).yPos - this.player.yPos >= -6) && 
        (((Sprite)list.elementAt(i)).yPos - this.player.yPos <= 6))
      {
        // A type 4 enemy facing 0 has its box shifted 15 px right.
        if ((((Sprite)list.elementAt(i)).type == 4) && 
          (((Sprite)list.elementAt(i)).direction == 0))
        {
          this.hitOffset = -15;
        }
        else
          this.hitOffset = 0;
        // Example: a punch facing right passes attackX = player.xPos + 24 with reach 11. An actor
        // at xPos 120 that is 25 px wide is then hit when attackX lies in 109 to 145.
        if (inRect(((Sprite)list.elementAt(i)).xPos - this.hitOffset, 
          ((Sprite)list.elementAt(i)).yPos, 
          ((Sprite)list.elementAt(i)).width - this.hitWidthOffset, 
          ((Sprite)list.elementAt(i)).height, attackX, this.player.yPos, reach, 
          this.player.height) && 
          (!((Sprite)list.elementAt(i)).invuln) && 
          (((Sprite)list.elementAt(i)).type != 0) && 
          (((Sprite)list.elementAt(i)).action != 13))
        {
          ((Sprite)list.elementAt(i)).invuln = true;
          ((Sprite)list.elementAt(i)).action = 12;
          ((Sprite)list.elementAt(i)).comboHits += 1;
          // comboHits counts hits on this actor. The third hit starts the player's finisher (8),
          // throws the actor (16), resets the count and ends the scan, so only one actor is thrown
          // per attack frame.
          if (((Sprite)list.elementAt(i)).comboHits >= 3)
          {
            this.player.action = 8;
            ((Sprite)list.elementAt(i)).action = 16;
            ((Sprite)list.elementAt(i)).comboHits = 0;
            return;
          }
        }
      }
    }
  }

  /**
   * What a key does depends on screenState; screens not listed ignore keys. Any key skips the
   * splash, the intro and the game-over screen.
   */
  public void keyPressed(int keyCode)
  {
    switch (this.screenState)
    {
    case stateIntro:
      // Skipping the intro frees its image at once, as its timed end does.
      this.screenState = stateLoading;
      this.screenTimer = 0;
      this.introImage = null;
      System.gc();
      break;
    case stateSoundSetting:
      // Up and down flip the cursor between the two entries. The left soft key applies it to
      // soundMuted, and the right soft key leaves without changing the setting.
      switch (keyCode)
      {
      case keySoftRight:
        this.screenState = stateMenu;
        this.skipFrame = false;
        break;
      case keySoftLeft:
        this.screenState = stateMenu;
        if (this.soundOption == 0)
          this.soundMuted = false;
        else
          this.soundMuted = true;
        this.skipFrame = false;
        break;
      case keyDown:
      case keyUp:
        if (this.soundOption == 0)
          this.soundOption = 1;
        else
          this.soundOption = 0;
        this.skipFrame = false;
        break;
      default:
        break;
      }
      break;
    case stateAbout:
      if (keyCode == keySoftRight)
        this.screenState = stateMenu;
      this.skipFrame = false;
      break;
    case stateHelpView:
      if (keyCode == keySoftRight)
        this.screenState = stateMenu;
      // Scrolling stops at -152 going down and at 0 going up, the limits of helpScroll.
      if ((keyCode == keyDown) && (this.helpScroll > -146)) {
        this.helpScroll -= 8;
      }
      if ((keyCode == keyUp) && (this.helpScroll < 0)) {
        this.helpScroll += 8;
      }
      this.skipFrame = false;
      break;
    case statePlay:
      switch (keyCode)
      {
      // Right soft pauses in place. Left soft opens the menu and sets resumable, so the menu's
      // right soft key can bring the game back.
      case keySoftRight:
        stopMusic();
        this.screenState = statePause;
        break;
      case keySoftLeft:
        this.screenState = stateMenu;
        this.resumable = true;
        stopMusic();
        break;
      case keyRight:
      // Direction keys also set keyHeld, so the walk continues until keyReleased clears it. Keys 5
      // and 7 set only moveKey, so each press starts one attack.
      case key6:
        this.moveKey = 2;
        this.keyHeld = true;
        break;
      case keyLeft:
      case key4:
        this.moveKey = 1;
        this.keyHeld = true;
        break;
      case keyDown:
      case key8:
        this.moveKey = 4;
        this.keyHeld = true;
        break;
      case keyUp:
      case key2:
        this.moveKey = 3;
        this.keyHeld = true;
        break;
      case key5:
        this.moveKey = 5;
        break;
      case key7:
        this.moveKey = 6;
        break;
      default:
        break;
      }
      break;
    case stateGameOverShow:
      this.screenState = stateMenu;
      this.screenTimer = 0;
      break;
    case statePause:
      switch (keyCode)
      {
      case keySoftRight:
        this.screenState = statePlay;
        playMusic();
        break;
      default:
        break;
      }
      break;
    case stateSplash:
      this.screenState = stateIntro;
      this.splashImage = null;
      this.screenTimer = 0;
      break;
    case stateMenu:
      switch (keyCode)
      {
      case keySoftRight:
        // The right soft key resumes only a game that was left through the menu key.
        if (this.resumable)
        {
          this.screenState = statePlay;
          this.resumable = false;
          playMusic();
        }
        break;
      case keySoftLeft:
        switch (this.menuIndex)
        {
        case 0:
          this.dirtyFlag = true;
          // onMenuSelect resets the run and opens the level title screen.
          onMenuSelect(0);
          playMusic();
          this.skipFrame = false;
          break;
        case 1:
          onMenuSelect(1);
          // Music starts only if a saved level was found; otherwise the no-record notice shows.
          if (this.screenState == stateLevelTitle)
            playMusic();
          this.skipFrame = false;
          break;
        case 2:
          this.screenState = stateSoundSetting;
          this.skipFrame = false;
          break;
        case 3:
          this.screenState = stateHelpView;
          break;
        case 4:
          this.screenState = stateAbout;
          break;
        case 5:
          // Quits the application, stops the music and clears running so the repaint thread ends.
          BloodMid.quit();
          stopMusic();
          this.running = false;
          break;
        default:
          break;
        }
        break;
      case keyRight:
        // Left and right step through the six entries and stop at 0 and 5 without wrapping.
        if (this.menuIndex < 5)
          this.menuIndex += 1;
        break;
      case keyLeft:
        if (this.menuIndex > 0)
          this.menuIndex -= 1;
        break;
      default:
        break;
      }
      break;
    default:
      break;
    }
  }

  /**
   * Releasing any direction key ends the held move: on the next frame paint sets the player to
   * idle and clears moveKey. Releasing 5 or 7 changes nothing.
   */
  public void keyReleased(int keyCode)
  {
    switch (keyCode)
    {
    case keyRight:
    case keyLeft:
    case keyDown:
    case keyUp:
    case key2:
    case key4:
    case key6:
    case key8:
      this.keyHeld = false;
      break;
    default:
      break;
    }
  }

  public void loadMap(int mapIdx)
  {
    try {
      // Map resources are named by level number, so level 2 reads /maps/ogre2.map.
      DataInputStream dataStream = new DataInputStream(
        getClass().getResourceAsStream(
        "/maps/ogre" + mapIdx + ".map"));
      // Layout: width, then height, each a 4-byte little-endian int. Then width * height ints
      // follow, grouped by the first index, so each group of height values is one entry. Example:
      // width 12 and height 3 give 12 entries of {x, y, type}.
      byte[] bytes = new byte[4];
      dataStream.read(bytes, 0, 4);
      int width = readInt(bytes, 0, 4);
      byte[] bytes2 = new byte[4];
      dataStream.read(bytes2, 0, 4);
      int height = readInt(bytes2, 0, 4);
      this.mapGrid = new int[width][height];
      for (int col = 0; col < width; col++)
        for (int row = 0; row < height; row++)
        {
          byte[] unitBytes = new byte[4];
          dataStream.read(unitBytes, 0, 4);
          this.mapGrid[col][row] = readInt(unitBytes, 0, 4);
        }
      // Any read failure is ignored and leaves mapGrid as far as it was filled.
      dataStream.close();
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Called once per loading frame with loadProgress 1 to 5, so the images are spread over two
   * frames: batch 1 holds the player's walk, special and fall art, and batch 2 the digits, food,
   * game-over and punch art. Other values load nothing.
   */
  public void loadStageImages()
  {
    try
    {
      switch (this.loadProgress)
      {
      case 1:
        this.moneyImage = Image.createImage("/image/money.png");
        this.manImage = Image.createImage("/image/man.png");
        // Transform 2 is the MIDP Sprite.TRANS_MIRROR value, so this makes a horizontally mirrored
        // copy for the left-facing poses.
        this.manFlipImage = Image.createImage(this.manImage, 0, 0, 
          this.manImage.getWidth(), this.manImage.getHeight(), 2);
        this.stateImage = Image.createImage("/image/state.png");
        this.manTiImage = Image.createImage("/image/manti.png");
        this.manTiFlipImage = Image.createImage(this.manTiImage, 0, 0, 
          this.manTiImage.getWidth(), this.manTiImage.getHeight(), 
          2);
        this.manFallImage = Image.createImage("/image/manfall.png");
        this.manFallFlipImage = Image.createImage(this.manFallImage, 0, 0, 
          this.manFallImage.getWidth(), this.manFallImage.getHeight(), 2);

        break;
      case 2:
        this.wordImage = Image.createImage("/image/word.png");
        this.foodImage = Image.createImage("/image/food.png");
        this.gameOverImage = Image.createImage("/image/game-over.png");
        this.manLianImage = Image.createImage("/image/manlian.png");
        this.manLianFlipImage = Image.createImage(this.manLianImage, 0, 0, 
          this.manLianImage.getWidth(), this.manLianImage.getHeight(), 2);
        break;
      default:
        break;
      }
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Loads the background and enemy art for levels 1 to 4, each with mirrored copies for enemies
   * facing 1. Levels 3 and 4 put their enemies' mirrored art into the same shared fields
   * (enemyFrameImage, enemyHitFlipImage, enemyFallFlipImage) that levels 1 and 2 use. Any other
   * level number loads nothing.
   */
  public void loadLevelImages(int levelNum)
  {
    try
    {
      switch (levelNum)
      {
      case 1:
        this.backgroundImage = Image.createImage("/image/bk1.png");
        this.enemyImage = 
          Image.createImage("/image/enemy.png");
        this.enemyFrameImage = 
          Image.createImage(this.enemyImage, 0, 0, this.enemyImage.getWidth(), 
          this.enemyImage.getHeight(), 2);
        this.enemyHitImage = 
          Image.createImage("/image/enemyhit.png");
        this.enemyHitFlipImage = 
          Image.createImage(this.enemyHitImage, 0, 0, this.enemyHitImage.getWidth(), 
          this.enemyHitImage.getHeight(), 2);
        this.enemyFallImage = 
          Image.createImage("/image/enemyfall.png");
        this.enemyFallFlipImage = 
          Image.createImage(this.enemyFallImage, 0, 0, this.enemyFallImage.getWidth(), 
          this.enemyFallImage.getHeight(), 2);

        break;
      case 2:
        // The mirrored images of the previous level are released and collected first, so two sets
        // are never held at once.
        this.enemyFallFlipImage = null;
        this.enemyHitFlipImage = null;
        this.enemyFrameImage = null;
        System.gc();
        this.backgroundImage = Image.createImage("/image/bk2.png");
        this.enemyImage = Image.createImage("/image/enemy2.png");
        this.enemyFrameImage = Image.createImage(this.enemyImage, 0, 0, 
          this.enemyImage.getWidth(), this.enemyImage.getHeight(), 2);
        this.enemyHitImage = Image.createImage("/image/enemy2hit.png");
        this.enemyHitFlipImage = Image.createImage(this.enemyHitImage, 0, 0, 
          this.enemyHitImage.getWidth(), this.enemyHitImage.getHeight(), 
          2);
        this.enemyFallImage = 
          Image.createImage("/image/enemy2fall.png");
        this.enemyFallFlipImage = Image.createImage(this.enemyFallImage, 0, 
          0, this.enemyFallImage.getWidth(), 
          this.enemyFallImage.getHeight(), 2);
        break;
      case 3:
        this.enemyFallFlipImage = null;
        this.enemyHitFlipImage = null;
        this.enemyFrameImage = null;
        System.gc();
        this.backgroundImage = Image.createImage("/image/bk3.png");
        this.enemy1Image = Image.createImage("/image/enemy1.png");
        this.enemyFrameImage = Image.createImage(this.enemy1Image, 0, 0, 
          this.enemy1Image.getWidth(), this.enemy1Image.getHeight(), 2);
        this.enemy1HitImage = 
          Image.createImage("/image/enemy1hit.png");
        this.enemyHitFlipImage = Image.createImage(this.enemy1HitImage, 0, 
          0, this.enemy1HitImage.getWidth(), 
          this.enemy1HitImage.getHeight(), 2);
        this.enemy1FallImage = 
          Image.createImage("/image/enemy1fall.png");
        this.enemyFallFlipImage = 
          Image.createImage(this.enemy1FallImage, 0, 0, 
          this.enemy1FallImage.getWidth(), 
          this.enemy1FallImage.getHeight(), 2);

        break;
      case 4:
        this.enemyFallFlipImage = null;
        this.enemyHitFlipImage = null;
        this.enemyFrameImage = null;
        System.gc();
        this.backgroundImage = Image.createImage("/image/bk4.png");
        this.enemy3Image = Image.createImage("/image/enemy3.png");
        this.enemyFrameImage = Image.createImage(this.enemy3Image, 0, 0, 
          this.enemy3Image.getWidth(), this.enemy3Image.getHeight(), 2);
        this.enemy3HitImage = 
          Image.createImage("/image/enemy3hit.png");
        this.enemyHitFlipImage = Image.createImage(this.enemy3HitImage, 0, 
          0, this.enemy3HitImage.getWidth(), 
          this.enemy3HitImage.getHeight(), 2);
        this.enemy3FallImage = 
          Image.createImage("/image/enemy3fall.png");
        this.enemyFallFlipImage = Image.createImage(this.enemy3FallImage, 0, 
          0, this.enemy3FallImage.getWidth(), 
          this.enemy3FallImage.getHeight(), 2);
        break;
      default:
        break;
      }
    }
    catch (Exception ex)
    {
      // Load errors are only printed; the images stay null.
      System.out.println(ex.toString());
    }
  }

  /**
   * Leaves loot where currentActor fell. A money drop is always added, and a food drop is added
   * when randomRange returns an odd number, which is about half the time. Neither is added for an
   * actor 5 px or less above the bottom of the screen.
   */
  public void spawnDrops()
  {
    if (this.currentActor.yPos < this.screenHeight - 5)
    {
      this.drops.addElement(new int[] { 
        this.currentActor.xPos, this.currentActor.yPos, 
        0, 0 });
    }
    if ((randomRange(0, 100) % 2 == 1) && 
      (this.currentActor.yPos < this.screenHeight - 5))
    {
      this.drops.addElement(new int[] { 
        this.currentActor.xPos, this.currentActor.yPos, 
        0, 1 });
    }
  }

  /**
   * Advances and draws one frame of the current screen. Timed screens count paint calls, and with
   * run asking for a repaint every 70 ms a count of 15 is about one second.
   */
  public void paint(Graphics g)
  {
    this.skipFrame = false;
    switch (this.screenState)
    {
    case stateIntro:
      g.setColor(255, 255, 255);
      g.fillRect(0, 0, 176, 208);
      g.drawImage(this.introImage, this.screenWidth / 2, this.screenHeight / 2, 0x1 | 0x2);
      this.screenTimer += 1;
      // After 15 frames the intro gives way to the loading screen and frees its image.
      if (this.screenTimer > 14)
      {
        this.screenState = stateLoading;
        this.screenTimer = 0;
        this.introImage = null;
        System.gc();
        break;
      }
      this.screenState = stateIntro;
      break;
    case stateSoundSetting:
      g.setColor(0, 0, 0);
      g.fillRect(0, 0, 176, 208);
      g.setColor(225, 255, 255);
      g.setFont(Font.getFont(0, 0, 8));
      g.drawString("声音设置", 88, 60, 17);
      g.drawString("打开声音", 88, 80, 17);
      g.drawString("关闭声音", 88, 100, 17);
      // The cursor image marks the selected entry: y 80 for cursor 0, y 100 for cursor 1.
      g.drawImage(this.moneyImage, 40, 80 + this.soundOption * 20, 0);
      break;
    case stateAbout:
      g.setColor(0, 0, 0);
      g.fillRect(0, 0, 176, 208);
      g.setColor(225, 255, 255);
      g.setFont(Font.getFont(0, 0, 8));
      g.drawString("示例游戏", 88, 25, 17);
      g.drawString("开发工作室", 88, 40, 17);
      g.drawString("地址：示例市示例区示", 88, 55, 17);
      g.drawString("例路1号示例大厦101", 88, 70, 17);
      g.drawString("邮编： 000000", 88, 85, 17);
      g.drawString("网站：www.game.example", 88, 100, 17);
      g.drawString("客服人员：张三", 88, 115, 17);
      g.drawString("客服电话：", 88, 130, 17);
      g.drawString("000-00000000", 88, 145, 17);
      g.drawString("客服邮箱：", 88, 160, 17);
      g.drawString("help@game.example", 88, 175, 17);
      g.drawString("返回", 176, 190, 0x8 | 0x10);
      break;
    // Help text lines are 15 px apart starting at y 20 and all move with helpScroll.
    case stateHelpView:
      g.setColor(0, 0, 0);
      g.fillRect(0, 0, 176, 208);
      g.setColor(225, 255, 255);
      g.setFont(Font.getFont(0, 0, 8));
      g.drawString("游戏帮助", 88, 5, 17);
      // The clip keeps scrolled lines out of the title row and off the bottom soft-key label.
      g.setClip(0, 19, 176, 182);
      g.drawString("几百年前，天下正魔两", 88, 20 + this.helpScroll, 17);
      g.drawString("道对峙。一个少年横空", 88, 35 + this.helpScroll, 17);
      g.drawString("出世，以一套大日神拳", 88, 50 + this.helpScroll, 17);
      g.drawString("败尽天下英雄，却因为", 88, 65 + this.helpScroll, 17);
      g.drawString("堕入魔道而为人们所不", 88, 80 + this.helpScroll, 17);
      g.drawString("齿。最后少年恍然悔悟", 88, 95 + this.helpScroll, 17);
      g.drawString("，终成为一代大侠名传", 88, 110 + this.helpScroll, 17);
      g.drawString("争。一次次的战斗并没", 88, 125 + this.helpScroll, 17);
      g.drawString("天下。一个传奇的人物", 88, 140 + this.helpScroll, 17);
      g.drawString("，一段逐日的传说……", 88, 155 + this.helpScroll, 17);
      g.drawString("按键信息", 88, 170 + this.helpScroll, 17);
      g.drawString("键盘5键：组合攻击", 28, 185 + this.helpScroll, 0x4 | 0x10);
      g.drawString("键盘7键：能量武器攻击", 28, 200 + this.helpScroll, 0x4 | 0x10);
      g.drawString("键盘2，4，6，8键：移动", 28, 215 + this.helpScroll, 0x4 | 0x10);
      g.drawString("键盘右键：暂停", 28, 230 + this.helpScroll, 0x4 | 0x10);
      g.drawString("键盘左键：菜单", 28, 245 + this.helpScroll, 0x4 | 0x10);
      g.setClip(0, 0, 176, 208);
      g.drawString("返回", 176, 190, 0x8 | 0x10);
      break;
    case stateLevelTitle:
      g.setColor(13092807);
      g.fillRect(0, 0, this.screenWidth, this.screenHeight);
      // Any level after the first must reload its map, images and spawns.
      if (this.gameLevel != 1)
      {
        this.levelLoaded = false;
        this.spawnsAdded = false;
      }
      if (this.gameLevel <= 4)
      {
        // The level shows as two digits, tens then units, so level 3 reads 0 3.
        drawLevelDigit(this.gameLevel / 10, this.halfWidth - 5, 
          this.halfHeight - 10, g);
        drawLevelDigit(this.gameLevel % 10, this.halfWidth + 5, 
          this.halfHeight - 10, g);
        this.titleTimer += 1;
        if (this.titleTimer > 10)
        {
          if (this.gameLevel <= 4)
          {
            if (this.gameLevel != 0)
            {
              // Before each level the camera and player go back to the start and the segment
              // restarts at 0.
              this.levelLoaded = false;
              this.spawnsAdded = false;
              this.activeListBuilt = false;
              this.player.spriteKind = 0;
              this.segmentIndex = 0;
              this.cameraX = 0;
              this.player.xPos = 10;
              this.player.yPos = (this.screenHeight - 20);
            }
            this.screenState = statePlay;
          }
          else {
            this.screenState = stateEnding;
          }
          this.titleTimer = 0;
        }
      }
      else {
        // Past the fourth level the title screen gives way to the ending.
        this.screenState = stateEnding;
      }
      // Saves on every title frame, so the stored level always matches the one about to start.
      saveRecord();
      break;
    case statePlay:
      this.dirtyFlag = false;
      this.needRedraw = false;
      // The player joins actors once per run, after resetGame has emptied the list.
      if (!this.playerAdded)
      {
        this.splashImage = null;
        this.playerAdded = true;
        this.actors.addElement(this.player);
      }
      if (!this.levelLoaded)
      {
        // The map is read before the old art is released and the new level's art is loaded, once
        // per level.
        loadMap(this.gameLevel);
        releaseImages();
        loadLevelImages(this.gameLevel);
        this.levelLoaded = true;
      }
      g.setColor(colorWhite);
      g.fillRect(0, 0, this.screenWidth, this.screenHeight);
      drawBackground(g);
      // The level is cleared once the player reaches segment 11 or beyond with no enemy left. The
      // next level then starts from the title screen with full health, an emptied spawn list and
      // no drops.
      if ((this.segmentIndex >= 11) && ((this.actors.size() == 1) && 
        (((Sprite)this.actors.elementAt(0)).type == 0)))
      {
        this.screenState = stateLevelTitle;
        this.spawnList.removeAllElements();
        this.drops.removeAllElements();
        this.gameLevel += 1;
        this.player.health = 12;
        this.levelLoaded = false;
        this.spawnsAdded = false;
        this.segmentIndex = 0;
        this.player.spriteKind = 0;
        this.player.xPos = 20;
        this.player.yPos = (this.screenHeight - 20);
        break;
      }
      if (!this.spawnsAdded)
      {
        // Map entries of type 1 to 5 become sprites, each type with its own size; entries of any
        // other type are ignored.
        for (int i = 0; i < this.mapGrid.length; i++)
        {
          if (this.mapGrid[i][2] == 1)
            this.spawnList.addElement(new Sprite(this.mapGrid[i][0], this.mapGrid[i][1], this.mapGrid[i][2], 0, 25, 48, 0));
          if (this.mapGrid[i][2] == 2)
            this.spawnList.addElement(new Sprite(this.mapGrid[i][0], this.mapGrid[i][1], this.mapGrid[i][2], 0, 26, 46, 0));
          if (this.mapGrid[i][2] == 3)
            this.spawnList.addElement(new Sprite(this.mapGrid[i][0], this.mapGrid[i][1], this.mapGrid[i][2], 0, 27, 56, 0));
          if (this.mapGrid[i][2] == 4)
            this.spawnList.addElement(new Sprite(this.mapGrid[i][0], this.mapGrid[i][1], this.mapGrid[i][2], 0, 25, 51, 0));
          if (this.mapGrid[i][2] == 5)
            this.spawnList.addElement(new Sprite(this.mapGrid[i][0], this.mapGrid[i][1], this.mapGrid[i][2], 0, 40, 58, 0));
        }
        this.spawnsAdded = true;
      }
      if (!this.activeListBuilt)
      {
        // Enemies whose world x lies left of the current segment's edge join play and are marked
        // spawned.
        for (int i = 0; i < this.spawnList.size(); i++)
        {
          if (((Sprite)this.spawnList.elementAt(i)).xPos < this.stageEdges[this.segmentIndex])
          {
            this.actors.addElement(this.spawnList.elementAt(i));
            ((Sprite)this.spawnList.elementAt(i)).spawned = 1;
          }
        }
        // Walk backwards so removals do not skip the following entry.
        for (int i = this.spawnList.size() - 1; i >= 0; i--)
        {
          if (((Sprite)this.spawnList.elementAt(i)).spawned == 1)
            this.spawnList.removeElementAt(i);
        }
        this.activeListBuilt = true;
      }
      for (int i = this.actors.size() - 1; i >= 0; i--)
      {
        if ((!((Sprite)this.actors.elementAt(i)).alive) && 
          (((Sprite)this.actors.elementAt(i)).type != 0))
        {
          this.actors.removeElementAt(i);
          System.out.println("yichu le  00000000000");
        }
      }

      // The player ignores movement and attack input while in the finisher (8), knocked down (9)
      // or hurt (12).
      if ((this.player.action != 8) && (this.player.action != 9) && 
        (this.player.action != 12))
      {
        switch (this.moveKey)
        {
        case 1:
          if (this.keyHeld)
          {
            // Walking left moves 8 px per frame while the player is more than 5 px from the
            // screen's left edge; the camera never scrolls back.
            if (this.player.xPos - this.cameraX > 5) {
              this.player.xPos = this.player.xPos - 8;
            }
            this.player.action = 5;
          }
          else
          {
            this.player.action = 0;
            this.moveKey = 0;
          }
          this.player.direction = 1;
          break;
        case 2:
          if (this.keyHeld)
          {
            if (this.cameraX < 1760)
            {
              // Walking right moves the player freely until it passes the screen centre plus 5 px.
              // From there, while enemies remain, the player and camera advance 8 px together
              // until the camera's right edge meets the segment edge. Example: with the edge at
              // 304 the camera stops at 128.
              if (this.player.xPos - this.cameraX > this.screenWidth / 2 + 5)
              {
                if (this.actors.size() > 1)
                {
                  if (this.cameraX + this.screenWidth < this.stageEdges[this.segmentIndex])
                  {
                    this.player.xPos = this.player.xPos + 8;
                    this.cameraX += 8;
                  }
                  else if ((this.cameraX + this.screenWidth == this.stageEdges[this.segmentIndex]) && 
                    (this.player.xPos - this.cameraX < this.screenWidth - this.player.width - 15))
                  {
                    // Standing at the edge, the player can still walk until it is width + 15 px
                    // from the screen's right side.
                    this.player.xPos = this.player.xPos + 8;
                  }
                }
                else if ((this.actors.size() == 1) && 
                  (((Sprite)this.actors.elementAt(0)).type == 0) && 
                  (this.segmentIndex < 13))
                {
                  // With no enemy left, walking on advances to the next segment, and the rebuilt
                  // active list releases that segment's enemies on the next frame.
                  this.segmentIndex += 1;
                  this.activeListBuilt = false;
                }
              }
              else
              {
                this.player.xPos = this.player.xPos + 8;
              }
            }
            else if (this.player.xPos - this.cameraX < this.screenWidth - this.player.width)
            {
              // Once the camera reaches 1760, the player walks freely up to width px short of
              // the right edge.
              this.player.xPos = this.player.xPos + 8;
            }
            this.player.action = 4;
          }
          else
          {
            this.player.action = 0;
            this.moveKey = 0;
          }
          this.player.direction = 0;
          break;
        case 3:
          if (this.keyHeld)
          {
            // The player walks up and down within a floor band, y 148 to 200, at 4 px per frame.
            if (this.player.yPos > 148) {
              this.player.yPos = this.player.yPos - 4;
            }
            this.player.action = 2;
            break;
          }
          this.player.action = 0;
          this.moveKey = 0;
          break;
        case 4:
          if (this.keyHeld)
          {
            if (this.player.yPos < 200)
            {
              this.player.yPos = this.player.yPos + 4;
              this.player.action = 2;
            }
            break;
          }
          this.player.action = 0;
          this.moveKey = 0;
          break;
        case 5:
          // A punch cannot interrupt the special attack (7).
          if ((this.player.action != 8) && (this.player.action != 9) && 
            (this.player.action != 12) && (this.player.action != 7))
          {
            this.player.action = 6;
            this.moveKey = 0;
          }
          break;
        case 6:
          if ((this.player.action != 8) && (this.player.action != 9) && 
            (this.player.action != 12))
          {
            this.player.action = 7;
            this.moveKey = 0;
          }
          break;
        default:
          break;
        }
      }
      // Drops are drawn before the actors, so actors cover them.
      for (int i = 0; i < this.drops.size(); i++)
      {
        int[] drop = (int[])this.drops.elementAt(i);
        if ((drop[2] == 0) && (drop[3] == 0))
        {
          drawSprite(this.moneyImage, drop[0] - this.cameraX, 
            drop[1], 0, 0, 14, 8, 0, g);
        }
        if ((drop[2] == 0) && (drop[3] == 1))
        {
          drawSprite(this.foodImage, drop[0] - this.cameraX, 
            drop[1], 0, 0, 13, 17, 0, g);
        }
      }

      // Sorted every frame, because both the player and the enemies change y.
      sortSprites();

      for (int i = 0; i < this.actors.size(); i++)
      {
        this.currentActor = ((Sprite)this.actors.elementAt(i));
        // Only enemies that are idle or walking and can be hit move toward the player; attack,
        // hurt and fall poses keep them in place.
        if ((!this.currentActor.invuln) && (this.currentActor.type != 0) && 
          ((this.currentActor.action == 0) || (this.currentActor.action == 1)))
        {
          this.currentActor.move(this.player.xPos, this.player.yPos, this);
        }
        if (this.currentActor.type == 0)
        {
          switch (this.currentActor.action)
          {
          // Idle pose: the first punch frame. Each action value of the player selects one pose
          // here.
          case 0:
            if (this.currentActor.direction == 0)
            {
              drawSprite(this.manLianImage, this.currentActor.xPos - this.cameraX, 
                this.currentActor.yPos - 63, 0, 0, 37, 63, 20, g);
            }
            else
            {
              drawSprite(this.manLianFlipImage, this.currentActor.xPos - this.cameraX, 
                this.currentActor.yPos - 63, 603, 0, 37, 63, 20, g);
            }
            this.holdFlag = false;
            break;
          case 2:
            if (this.currentActor.direction == 0)
            {
              drawSprite(this.manImage, this.currentActor.xPos - this.cameraX, 
                this.currentActor.yPos - 50, 38 * this.walkFrame, 0, 38, 50, 20, g);
            }
            else
            {
              drawSprite(this.manFlipImage, this.currentActor.xPos - this.cameraX, 
                this.currentActor.yPos - 50, 38 * this.walkFrame, 0, 38, 50, 20, g);
            }
            // walkFrame is shared by all walk animations and cycles through eight 38 px frames.
            this.walkFrame = (this.walkFrame + 1) % 8;
            break;
          case 4:
            drawSprite(this.manImage, this.currentActor.xPos - this.cameraX, 
              this.currentActor.yPos - 50, 38 * this.walkFrame, 0, 38, 50, 20, g);
            this.walkFrame = (this.walkFrame + 1) % 8;
            break;
          case 5:
            drawSprite(this.manFlipImage, this.currentActor.xPos - this.cameraX, 
              this.currentActor.yPos - 50, 38 * this.walkFrame, 0, 38, 50, 20, g);
            this.walkFrame = (this.walkFrame + 1) % 8;
            break;
          // A punch lasts one frame and alternates between two poses. It tests hits 24 px ahead (6
          // px behind when facing 1) with 11 px reach. The player then returns to idle, unless the
          // hit test started the finisher.
          case 6:
            if (this.currentActor.direction == 0)
            {
              if (this.currentActor.spriteKind == 0)
              {
                if (this.punchFrame == 0)
                {
                  drawSprite(this.manLianImage, this.currentActor.xPos - this.cameraX, 
                    this.currentActor.yPos - 63, 40, 0, 50, 63, 20, g);
                }
                else
                {
                  drawSprite(this.manLianImage, this.currentActor.xPos - this.cameraX, 
                    this.currentActor.yPos - 63, 0, 0, 37, 63, 20, g);
                }
                this.punchFrame += 1;
                if (this.punchFrame > 1)
                  this.punchFrame = 0;
                checkCollision(this.actors, this.currentActor.xPos + 24, 11);
                if (this.currentActor.action != 8)
                  this.currentActor.action = 0;
              }
              break;
            }
            if (this.currentActor.spriteKind == 0)
            {
              if (this.punchFrame == 0)
              {
                drawSprite(this.manLianFlipImage, this.currentActor.xPos - this.cameraX - 6, 
                  this.currentActor.yPos - 63, 549, 0, 50, 63, 20, g);
              }
              else
              {
                drawSprite(this.manLianFlipImage, this.currentActor.xPos - this.cameraX, 
                  this.currentActor.yPos - 63, 603, 0, 37, 63, 20, g);
              }
              this.punchFrame += 1;
              if (this.punchFrame > 1)
                this.punchFrame = 0;
              checkCollision(this.actors, this.currentActor.xPos - 6, 11);
              if (this.currentActor.action != 8)
                this.currentActor.action = 0;
            }
            break;
          case 7:
            // Special attack: plays specialFrames 0 to 6 over seven frames. Facing left, the wider
            // frames are drawn further left so the figure stays in place. Only frames 5 and 6 test
            // hits, 85 px ahead of or 75 px behind xPos, with 28 px extra reach.
            if (this.specialFrame == 0)
            {
              if (this.currentActor.direction == 0)
              {
                drawSprite(this.manTiImage, this.currentActor.xPos - this.cameraX, this.currentActor.yPos - 51, 
                  this.specialFrames[this.specialFrame][0], 0, this.specialFrames[this.specialFrame][1], 51, 20, g);
              }
              else
              {
                drawSprite(this.manTiFlipImage, this.currentActor.xPos - this.cameraX, this.currentActor.yPos - 51, 
                  this.specialFramesFlip[this.specialFrame][0], 0, this.specialFramesFlip[this.specialFrame][1], 51, 20, g);
              }
            }
            if ((this.specialFrame == 1) || (this.specialFrame == 2))
            {
              if (this.currentActor.direction == 0)
              {
                drawSprite(this.manTiImage, this.currentActor.xPos - this.cameraX, this.currentActor.yPos - 51, 
                  this.specialFrames[this.specialFrame][0], 0, this.specialFrames[this.specialFrame][1], 51, 20, g);
              }
              else
              {
                drawSprite(this.manTiFlipImage, this.currentActor.xPos - this.cameraX - 30, this.currentActor.yPos - 51, 
                  this.specialFramesFlip[this.specialFrame][0], 0, this.specialFramesFlip[this.specialFrame][1], 51, 20, g);
              }
            }
            if (this.specialFrame == 3)
            {
              if (this.currentActor.direction == 0)
              {
                drawSprite(this.manTiImage, this.currentActor.xPos - this.cameraX, this.currentActor.yPos - 51, 
                  this.specialFrames[this.specialFrame][0], 0, this.specialFrames[this.specialFrame][1], 51, 20, g);
              }
              else
              {
                drawSprite(this.manTiFlipImage, this.currentActor.xPos - this.cameraX - 47, this.currentActor.yPos - 51, 
                  this.specialFramesFlip[this.specialFrame][0], 0, this.specialFramesFlip[this.specialFrame][1], 51, 20, g);
              }
            }
            if (this.specialFrame == 4)
            {
              if (this.currentActor.direction == 0)
              {
                drawSprite(this.manTiImage, this.currentActor.xPos - this.cameraX, this.currentActor.yPos - 51, 
                  this.specialFrames[this.specialFrame][0], 0, this.specialFrames[this.specialFrame][1], 51, 20, g);
              }
              else
              {
                drawSprite(this.manTiFlipImage, this.currentActor.xPos - this.cameraX - 52, this.currentActor.yPos - 51, 
                  this.specialFramesFlip[this.specialFrame][0], 0, this.specialFramesFlip[this.specialFrame][1], 51, 20, g);
              }
            }
            if (this.specialFrame == 5)
            {
              if (this.currentActor.direction == 0)
              {
                drawSprite(this.manTiImage, this.currentActor.xPos - this.cameraX, this.currentActor.yPos - 51, 
                  this.specialFrames[this.specialFrame][0], 0, this.specialFrames[this.specialFrame][1], 51, 20, g);
              }
              else
              {
                drawSprite(this.manTiFlipImage, this.currentActor.xPos - this.cameraX - 72, this.currentActor.yPos - 51, 
                  this.specialFramesFlip[this.specialFrame][0], 0, this.specialFramesFlip[this.specialFrame][1], 51, 20, g);
              }
            }
            if (this.specialFrame == 6)
            {
              if (this.currentActor.direction == 0)
              {
                drawSprite(this.manTiImage, this.currentActor.xPos - this.cameraX, this.currentActor.yPos - 51, 
                  this.specialFrames[this.specialFrame][0], 0, this.specialFrames[this.specialFrame][1], 51, 20, g);
              }
              else
              {
                drawSprite(this.manTiFlipImage, this.currentActor.xPos - this.cameraX - 100, this.currentActor.yPos - 51, 
                  this.specialFramesFlip[this.specialFrame][0], 0, this.specialFramesFlip[this.specialFrame][1], 51, 20, g);
              }
            }
            if ((this.specialFrame == 5) || (this.specialFrame == 6))
            {
              if (this.currentActor.direction == 0)
                checkCollision(this.actors, this.currentActor.xPos + 85, 28);
              else
                checkCollision(this.actors, this.currentActor.xPos - 75, 28);
            }
            this.specialFrame += 1;
            if (this.specialFrame == 7)
            {
              this.specialFrame = 0;
              this.currentActor.action = 0;
            }
            break;
          // Finisher after a third hit: plays the 13 finisherFrames while drifting 1 px right or
          // 2 px left within the screen margins, then returns to idle.
          case 8:
            if (this.currentActor.direction == 0)
            {
              drawSprite(this.manLianImage, this.currentActor.xPos - this.cameraX, this.currentActor.yPos - 63, 
                this.finisherFrames[this.finisherFrame][0], 0, this.finisherFrames[this.finisherFrame][1], 63, 20, g);
              if (this.currentActor.xPos - this.cameraX < this.screenWidth - 10)
                this.currentActor.xPos = this.currentActor.xPos + 1;
            }
            else
            {
              drawSprite(this.manLianFlipImage, this.currentActor.xPos - this.cameraX - 7, this.currentActor.yPos - 63, 
                this.finisherFramesFlip[this.finisherFrame][0], 0, this.finisherFramesFlip[this.finisherFrame][1], 63, 20, g);
              if (this.currentActor.xPos - this.cameraX > 5)
                this.currentActor.xPos = this.currentActor.xPos - 2;
            }
            this.finisherFrame += 1;
            if (this.finisherFrame > 12)
            {
              this.finisherFrame = 0;
              this.currentActor.action = 0;
            }
            break;
          case 9:
            if (this.currentActor.direction == 0)
            {
              drawSprite(this.manFallImage, this.currentActor.xPos - this.cameraX - 15, 
                this.currentActor.yPos - 17, 0, 0, 63, 17, 20, g);
            }
            else
            {
              drawSprite(this.manFallFlipImage, this.currentActor.xPos - this.cameraX - 15, 
                this.currentActor.yPos - 17, 0, 0, 63, 17, 20, g);
            }
            // After 16 frames on the ground the player is out of the game with no lives left, or
            // otherwise stands up with full health.
            this.hitTimer += 1;
            if (this.hitTimer > 15)
            {
              if (this.currentActor.lives <= 0)
              {
                this.screenState = stateGameOverShow;
                this.needRedraw = true;
                this.dirtyFlag = true;
                this.skipFrame = true;
              }
              else
              {
                this.currentActor.health = 12;
                this.currentActor.action = 0;
              }
              this.hitTimer = 0;
            }
            break;
          case 12:
            if (this.currentActor.direction == 0)
            {
              drawSprite(this.manFallImage, this.currentActor.xPos - this.cameraX, 
                this.currentActor.yPos - 47, 0, 20, 30, 47, 20, g);
            }
            else
            {
              drawSprite(this.manFallFlipImage, this.currentActor.xPos - this.cameraX, 
                this.currentActor.yPos - 47, 34, 20, 30, 47, 20, g);
            }
            // The player's hitCount keeps growing across hurts, and every fourth hurt frame costs
            // 1 health. When health reaches 0 the player is knocked down and loses a life.
            this.currentActor.hitCount += 1;
            if (this.currentActor.hitCount % 4 == 0)
            {
              this.currentActor.health -= 1;
              if (this.currentActor.health <= 0)
              {
                this.currentActor.action = 9;
                this.currentActor.lives -= 1;
              }
            }
            this.hitCounter += 1;
            // The hurt pose ends after five frames unless the player was knocked down.
            if ((this.currentActor.action != 9) && (this.hitCounter > 4))
            {
              this.currentActor.action = 0;
              this.hitCounter = 0;
            }
            break;
          default:
            break;
          }
          // With no lives left, these flags are set on each frame until the knocked-down timer
          // opens the game-over screen.
          if (this.currentActor.lives <= 0)
          {
            if (this.score > RecordCache.scores[4])
            {
              this.skipFrame = true;
            }
            else
            {
              this.needRedraw = true;
              this.dirtyFlag = true;
              this.skipFrame = true;
            }
          }
        }
        else if (this.currentActor.xPos - this.cameraX <= 176)
        {
          switch (this.currentActor.action)
          {
          // Idle and walk clear invuln, so an enemy can be hit again once it is back on its feet.
          // In walk, walkFrame is the frame index.
          case 0:
            if (this.currentActor.alive)
            {
              this.currentActor.invuln = false;
              if (this.currentActor.direction == 0)
              {
                if (this.currentActor.type == 1)
                  drawSprite(this.enemyImage, this.currentActor.xPos - this.cameraX, this.currentActor.yPos - 51, 66, 0, 66, 51, 20, g);
                if (this.currentActor.type == 2)
                  drawSprite(this.enemy1Image, this.currentActor.xPos - this.cameraX, this.currentActor.yPos - 59, 40, 0, 40, 59, 20, g);
                if (this.currentActor.type == 3)
                  drawSprite(this.enemyFrameImage, this.currentActor.xPos - this.cameraX, this.currentActor.yPos - 71, 106, 0, 106, 71, 20, g);
                break;
              }
              if (this.currentActor.type == 1)
                drawSprite(this.enemyFrameImage, this.currentActor.xPos - this.cameraX, this.currentActor.yPos - 51, 66, 0, 66, 51, 20, g);
              if (this.currentActor.type == 2)
                drawSprite(this.enemyFrameImage, this.currentActor.xPos - this.cameraX, this.currentActor.yPos - 59, 40, 0, 40, 59, 20, g);
              if (this.currentActor.type == 3)
                drawSprite(this.enemy3Image, this.currentActor.xPos - this.cameraX, this.currentActor.yPos - 71, 106, 0, 106, 71, 20, g);
            }
            break;
          // Walk frame counts: type 1 cycles 6 frames, type 2 cycles 5 facing 0 and 4 facing 1,
          // type 3 cycles 8.
          case 1:
            if (this.currentActor.alive)
            {
              this.currentActor.invuln = false;
              if (this.currentActor.direction == 0)
              {
                if (this.currentActor.type == 1)
                {
                  drawSprite(this.enemyImage, this.currentActor.xPos - this.cameraX, this.currentActor.yPos - 51, 
                    this.currentActor.walkFrame * 66, 0, 66, 51, 20, g);
                  this.currentActor.walkFrame = (this.currentActor.walkFrame + 1) % 6;
                  break;
                }
                if (this.currentActor.type == 2)
                {
                  drawSprite(this.enemy1Image, this.currentActor.xPos - this.cameraX, this.currentActor.yPos - 59, 
                    this.currentActor.walkFrame * 40, 0, 40, 59, 20, g);
                  this.currentActor.walkFrame = (this.currentActor.walkFrame + 1) % 5;
                  break;
                }
                if (this.currentActor.type == 3)
                {
                  drawSprite(this.enemyFrameImage, this.currentActor.xPos - this.cameraX, this.currentActor.yPos - 71, 
                    this.currentActor.walkFrame * 106, 0, 106, 71, 20, g);
                  this.currentActor.walkFrame = (this.currentActor.walkFrame + 1) % 8;
                }
                break;
              }
              if (this.currentActor.type == 1)
              {
                drawSprite(this.enemyFrameImage, this.currentActor.xPos - this.cameraX, this.currentActor.yPos - 51, 
                  this.currentActor.walkFrame * 66, 0, 66, 51, 20, g);
                this.currentActor.walkFrame = (this.currentActor.walkFrame + 1) % 6;
                break;
              }
              if (this.currentActor.type == 2)
              {
                drawSprite(this.enemyFrameImage, this.currentActor.xPos - this.cameraX, this.currentActor.yPos - 59, 
                  this.currentActor.walkFrame * 40, 0, 40, 59, 20, g);
                this.currentActor.walkFrame = (this.currentActor.walkFrame + 1) % 4;
                break;
              }
              if (this.currentActor.type == 3)
              {
                drawSprite(this.enemy3Image, this.currentActor.xPos - this.cameraX, this.currentActor.yPos - 71, 
                  this.currentActor.walkFrame * 106, 0, 106, 71, 20, g);
                this.currentActor.walkFrame = (this.currentActor.walkFrame + 1) % 8;
              }
            }
            break;
          // Enemy attack: attackFrame is the frame index. checkBodyHit runs only on the frames
          // where the blow lands, with offsets that match that frame's drawn position. Type 1 has
          // different sequences for levels 1 and 2.
          case 6:
            if (this.currentActor.direction == 0)
            {
              if (this.currentActor.type == 1)
              {
                if (this.gameLevel == 1)
                {
                  // Level 1 type 1 attack: three frames, with checkBodyHit on frames 1 and 2. On
                  // frame 2 the enemy returns to idle and attackFrame restarts at 0.
                  if (this.currentActor.attackFrame == 0)
                  {
                    drawSprite(this.enemyHitImage, this.currentActor.xPos - this.cameraX, this.currentActor.yPos - 50, 
                      this.level1AttackFrames[this.currentActor.attackFrame][0], 0, this.level1AttackFrames[this.currentActor.attackFrame][1], 50, 20, g);
                  }
                  if (this.currentActor.attackFrame == 1)
                  {
                    drawSprite(this.enemyHitImage, this.currentActor.xPos - this.cameraX - 9, this.currentActor.yPos - 50, 
                      this.level1AttackFrames[this.currentActor.attackFrame][0], 0, this.level1AttackFrames[this.currentActor.attackFrame][1], 50, 20, g);
                    checkBodyHit(this.actors, i, 9, 9);
                  }
                  if (this.currentActor.attackFrame == 2)
                  {
                    drawSprite(this.enemyHitImage, this.currentActor.xPos - this.cameraX - 6, this.currentActor.yPos - 50, 
                      this.level1AttackFrames[this.currentActor.attackFrame][0], 0, this.level1AttackFrames[this.currentActor.attackFrame][1], 50, 20, g);
                    checkBodyHit(this.actors, i, 11, 11);
                    this.currentActor.action = 0;
                  }
                  if (this.currentActor.attackFrame < 2)
                  {
                    this.currentActor.attackFrame += 1;
                    break;
                  }
                  this.currentActor.attackFrame = 0;
                  break;
                }
                if (this.gameLevel == 2)
                {
                  // Level 2 type 1 attack: four frames, checking hits on frames 2 and 3 and
                  // returning to idle on frame 3.
                  if (this.currentActor.attackFrame == 0)
                  {
                    drawSprite(this.enemyHitImage, this.currentActor.xPos - this.cameraX, this.currentActor.yPos - 57, 
                      this.level2AttackFrames[this.currentActor.attackFrame][0], 0, this.level2AttackFrames[this.currentActor.attackFrame][1], 57, 20, g);
                  }
                  if (this.currentActor.attackFrame == 1)
                  {
                    drawSprite(this.enemyHitImage, this.currentActor.xPos - this.cameraX, this.currentActor.yPos - 57, 
                      this.level2AttackFrames[this.currentActor.attackFrame][0], 0, this.level2AttackFrames[this.currentActor.attackFrame][1], 57, 20, g);
                  }
                  if (this.currentActor.attackFrame == 2)
                  {
                    drawSprite(this.enemyHitImage, this.currentActor.xPos - this.cameraX - 15, this.currentActor.yPos - 57, 
                      this.level2AttackFrames[this.currentActor.attackFrame][0], 0, this.level2AttackFrames[this.currentActor.attackFrame][1], 57, 20, g);
                    checkBodyHit(this.actors, i, 15, 11);
                  }
                  if (this.currentActor.attackFrame == 3)
                  {
                    drawSprite(this.enemyHitImage, this.currentActor.xPos - this.cameraX - 6, this.currentActor.yPos - 57, 
                      this.level2AttackFrames[this.currentActor.attackFrame][0], 0, this.level2AttackFrames[this.currentActor.attackFrame][1], 57, 20, g);
                    checkBodyHit(this.actors, i, 15, 11);
                    this.currentActor.action = 0;
                  }
                  if (this.currentActor.attackFrame < 3)
                  {
                    this.currentActor.attackFrame += 1;
                    break;
                  }
                  this.currentActor.attackFrame = 0;
                }
                break;
              }
              if (this.currentActor.type == 2)
              {
                // Type 2 facing 0: frame 2 checks the hit, resets the animation and returns to
                // idle in the same frame.
                if (this.currentActor.attackFrame == 0)
                {
                  drawSprite(this.enemy1HitImage, this.currentActor.xPos - this.cameraX, this.currentActor.yPos - 44, 
                    this.type2AttackFrames[this.currentActor.attackFrame][0], 0, this.type2AttackFrames[this.currentActor.attackFrame][1], 44, 20, g);
                }
                if (this.currentActor.attackFrame == 1)
                {
                  drawSprite(this.enemy1HitImage, this.currentActor.xPos - this.cameraX - 35, this.currentActor.yPos - 44, 
                    this.type2AttackFrames[this.currentActor.attackFrame][0], 0, this.type2AttackFrames[this.currentActor.attackFrame][1], 44, 20, g);
                  checkBodyHit(this.actors, i, 10, 33);
                }
                if (this.currentActor.attackFrame == 2)
                {
                  drawSprite(this.enemy1HitImage, this.currentActor.xPos - this.cameraX - 50, this.currentActor.yPos - 44, 
                    this.type2AttackFrames[this.currentActor.attackFrame][0], 0, this.type2AttackFrames[this.currentActor.attackFrame][1], 44, 20, g);
                  this.currentActor.attackFrame = 0;
                  this.currentActor.action = 0;
                  checkBodyHit(this.actors, i, 25, 33);
                  break;
                }
                if (this.currentActor.attackFrame < 2)
                {
                  this.currentActor.attackFrame += 1;
                  break;
                }
                this.currentActor.attackFrame = 0;
                this.currentActor.action = 0;
                break;
              }
              if (this.currentActor.type == 3)
              {
                // Type 3 facing 0 plays five frames from the mirrored strip and tests its hit
                // once, after the last frame.
                if (this.currentActor.attackFrame == 0)
                  drawSprite(this.enemyHitFlipImage, this.currentActor.xPos - this.cameraX, this.currentActor.yPos - 66, 303, 0, 76, 66, 20, g);
                else if (this.currentActor.attackFrame == 1)
                  drawSprite(this.enemyHitFlipImage, this.currentActor.xPos - this.cameraX, this.currentActor.yPos - 67, 231, 0, 72, 67, 20, g);
                else if (this.currentActor.attackFrame == 2)
                  drawSprite(this.enemyHitFlipImage, this.currentActor.xPos - this.cameraX - 14, this.currentActor.yPos - 64, 155, 0, 76, 64, 20, g);
                else if (this.currentActor.attackFrame == 3)
                  drawSprite(this.enemyHitFlipImage, this.currentActor.xPos - this.cameraX - 17, this.currentActor.yPos - 60, 78, 0, 77, 60, 20, g);
                else if (this.currentActor.attackFrame == 4)
                  drawSprite(this.enemyHitFlipImage, this.currentActor.xPos - this.cameraX - 17, this.currentActor.yPos - 60, 0, 0, 77, 60, 20, g);
                if (this.currentActor.attackFrame < 4)
                {
                  this.currentActor.attackFrame += 1;
                  break;
                }
                this.currentActor.attackFrame = 0;
                checkBodyHit(this.actors, i, 22, 45);
                this.currentActor.action = 0;
              }
              break;
            }
            if (this.currentActor.type == 1)
            {
              if (this.gameLevel == 1)
              {
                if (this.currentActor.attackFrame == 0)
                {
                  drawSprite(this.enemyHitFlipImage, this.currentActor.xPos - this.cameraX, this.currentActor.yPos - 50, 
                    this.level1AttackFramesFlip[this.currentActor.attackFrame][0], 0, this.level1AttackFramesFlip[this.currentActor.attackFrame][1], 50, 20, g);
                }
                if (this.currentActor.attackFrame == 1)
                {
                  drawSprite(this.enemyHitFlipImage, this.currentActor.xPos - this.cameraX, this.currentActor.yPos - 50, 
                    this.level1AttackFramesFlip[this.currentActor.attackFrame][0], 0, this.level1AttackFramesFlip[this.currentActor.attackFrame][1], 50, 20, g);
                  checkBodyHit(this.actors, i, -23, 17);
                }
                if (this.currentActor.attackFrame == 2)
                {
                  drawSprite(this.enemyHitFlipImage, this.currentActor.xPos - this.cameraX, this.currentActor.yPos - 50, 
                    this.level1AttackFramesFlip[this.currentActor.attackFrame][0], 0, this.level1AttackFramesFlip[this.currentActor.attackFrame][1], 50, 20, g);
                  checkBodyHit(this.actors, i, -23, 17);
                  this.currentActor.action = 0;
                }
                if (this.currentActor.attackFrame < 2)
                {
                  this.currentActor.attackFrame += 1;
                  break;
                }
                this.currentActor.attackFrame = 0;
                break;
              }
              if (this.gameLevel == 2)
              {
                if (this.currentActor.attackFrame == 0)
                {
                  drawSprite(this.enemyHitFlipImage, this.currentActor.xPos - this.cameraX, this.currentActor.yPos - 57, 
                    this.level2AttackFramesFlip[this.currentActor.attackFrame][0], 0, this.level2AttackFramesFlip[this.currentActor.attackFrame][1], 57, 20, g);
                }
                if (this.currentActor.attackFrame == 1)
                {
                  drawSprite(this.enemyHitFlipImage, this.currentActor.xPos - this.cameraX, this.currentActor.yPos - 57, 
                    this.level2AttackFramesFlip[this.currentActor.attackFrame][0], 0, this.level2AttackFramesFlip[this.currentActor.attackFrame][1], 57, 20, g);
                  checkBodyHit(this.actors, i, -23, 17);
                }
                if (this.currentActor.attackFrame == 2)
                {
                  drawSprite(this.enemyHitFlipImage, this.currentActor.xPos - this.cameraX, this.currentActor.yPos - 57, 
                    this.level2AttackFramesFlip[this.currentActor.attackFrame][0], 0, this.level2AttackFramesFlip[this.currentActor.attackFrame][1], 57, 20, g);
                  checkBodyHit(this.actors, i, -23, 17);
                }
                if (this.currentActor.attackFrame == 3)
                {
                  drawSprite(this.enemyHitFlipImage, this.currentActor.xPos - this.cameraX, this.currentActor.yPos - 57, 
                    this.level2AttackFramesFlip[this.currentActor.attackFrame][0], 0, this.level2AttackFramesFlip[this.currentActor.attackFrame][1], 57, 20, g);
                  checkBodyHit(this.actors, i, -23, 17);
                  this.currentActor.action = 0;
                }
                if (this.currentActor.attackFrame < 3)
                {
                  this.currentActor.attackFrame += 1;
                  break;
                }
                this.currentActor.attackFrame = 0;
              }
              break;
            }
            if (this.currentActor.type == 2)
            {
              if (this.currentActor.attackFrame == 0)
              {
                drawSprite(this.enemyHitFlipImage, this.currentActor.xPos - this.cameraX, this.currentActor.yPos - 44, 
                  this.type2AttackFramesFlip[this.currentActor.attackFrame][0], 0, this.type2AttackFramesFlip[this.currentActor.attackFrame][1], 44, 20, g);
              }
              if (this.currentActor.attackFrame == 1)
              {
                drawSprite(this.enemyHitFlipImage, this.currentActor.xPos - this.cameraX, this.currentActor.yPos - 44, 
                  this.type2AttackFramesFlip[this.currentActor.attackFrame][0], 0, this.type2AttackFramesFlip[this.currentActor.attackFrame][1], 44, 20, g);
                checkBodyHit(this.actors, i, -20, 32);
              }
              if (this.currentActor.attackFrame == 2)
              {
                drawSprite(this.enemyHitFlipImage, this.currentActor.xPos - this.cameraX, this.currentActor.yPos - 44, 
                  this.type2AttackFramesFlip[this.currentActor.attackFrame][0], 0, this.type2AttackFramesFlip[this.currentActor.attackFrame][1], 44, 20, g);
                this.currentActor.attackFrame = 0;
                this.currentActor.action = 0;
                checkBodyHit(this.actors, i, -35, 32);
                break;
              }
              if (this.currentActor.attackFrame < 3)
              {
                this.currentActor.attackFrame += 1;
                break;
              }
              this.currentActor.attackFrame = 0;
              checkBodyHit(this.actors, i, 17, 21);
              this.currentActor.action = 0;
              break;
            }
            if (this.currentActor.type == 3)
            {
              if (this.currentActor.attackFrame == 0)
                drawSprite(this.enemy3HitImage, this.currentActor.xPos - this.cameraX - 12, this.currentActor.yPos - 66, 0, 0, 76, 66, 20, g);
              else if (this.currentActor.attackFrame == 1)
                drawSprite(this.enemy3HitImage, this.currentActor.xPos - this.cameraX, this.currentActor.yPos - 67, 76, 0, 72, 67, 20, g);
              else if (this.currentActor.attackFrame == 2)
                drawSprite(this.enemy3HitImage, this.currentActor.xPos - this.cameraX, this.currentActor.yPos - 64, 148, 0, 76, 64, 20, g);
              else if (this.currentActor.attackFrame == 3)
                drawSprite(this.enemy3HitImage, this.currentActor.xPos - this.cameraX, this.currentActor.yPos - 60, 224, 0, 77, 60, 20, g);
              else if (this.currentActor.attackFrame == 4)
                drawSprite(this.enemy3HitImage, this.currentActor.xPos - this.cameraX, this.currentActor.yPos - 60, 301, 0, 77, 60, 20, g);
              if (this.currentActor.attackFrame < 4)
              {
                this.currentActor.attackFrame += 1;
                break;
              }
              this.currentActor.attackFrame = 0;
              checkBodyHit(this.actors, i, 17, 21);
              this.currentActor.action = 0;
            }
            break;
          // Hurt enemy: it cannot be hit while its hurt pose shows. Once the shared actorTimer
          // passes 2, a non-type-4 enemy is pushed 3 px in the player's facing direction, within
          // the screen, and starts falling (14) with hitCount raised by 1.
          case 12:
            if (this.currentActor.alive)
            {
              this.currentActor.invuln = true;
              if (this.currentActor.direction == 0)
              {
                if (this.currentActor.type == 1)
                {
                  if (this.gameLevel == 1)
                    drawSprite(this.enemyFallImage, this.currentActor.xPos - this.cameraX, this.currentActor.yPos - 49, 0, 33, 37, 49, 20, g);
                  else if (this.gameLevel == 2)
                    drawSprite(this.enemyFallImage, this.currentActor.xPos - this.cameraX, this.currentActor.yPos - 59, 0, 36, 51, 59, 20, g);
                }
                if (this.currentActor.type == 2)
                  drawSprite(this.enemy1FallImage, this.currentActor.xPos - this.cameraX, this.currentActor.yPos - 46, 0, 19, 36, 46, 20, g);
                // Type 3 uses fallFrame as its frame index here. It dies once hitCount exceeds 25 (20
                // when facing 1).
                if (this.currentActor.type == 3)
                {
                  if (this.currentActor.fallFrame == 0)
                    drawSprite(this.enemyFallFlipImage, this.currentActor.xPos - this.cameraX + 6, this.currentActor.yPos - 66, 330, 0, 104, 66, 20, g);
                  if (this.currentActor.fallFrame == 1)
                  {
                    drawSprite(this.enemyFallFlipImage, this.currentActor.xPos - this.cameraX + 6, this.currentActor.yPos - 66, 217, 0, 104, 66, 20, g);
                    this.currentActor.hitCount += 1;
                    if (this.currentActor.hitCount > 25)
                    {
                      this.currentActor.alive = false;
                      spawnDrops();
                    }
                    if (this.currentActor.alive)
                      this.currentActor.action = 0;
                  }
                  if (this.currentActor.fallFrame < 2)
                  {
                    this.currentActor.fallFrame += 1;
                  }
                  else
                  {
                    this.currentActor.fallFrame = 0;
                    this.currentActor.action = 0;
                  }
                }
              }
              else
              {
                if (this.currentActor.type == 1)
                {
                  if (this.gameLevel == 1)
                    drawSprite(this.enemyFallFlipImage, this.currentActor.xPos - this.cameraX, this.currentActor.yPos - 49, 26, 33, 37, 49, 20, g);
                  else if (this.gameLevel == 2)
                    drawSprite(this.enemyFallFlipImage, this.currentActor.xPos - this.cameraX, this.currentActor.yPos - 59, 54, 36, 51, 59, 20, g);
                }
                if (this.currentActor.type == 2)
                  drawSprite(this.enemyFallFlipImage, this.currentActor.xPos - this.cameraX, this.currentActor.yPos - 46, 25, 19, 36, 46, 20, g);
                if (this.currentActor.type == 3)
                {
                  if (this.currentActor.fallFrame == 0)
                    drawSprite(this.enemy3FallImage, this.currentActor.xPos - this.cameraX, this.currentActor.yPos - 66, 0, 0, 104, 66, 20, g);
                  if (this.currentActor.fallFrame == 1)
                  {
                    drawSprite(this.enemy3FallImage, this.currentActor.xPos - this.cameraX, this.currentActor.yPos - 66, 0, 0, 104, 66, 20, g);
                    this.currentActor.hitCount += 1;
                    if (this.currentActor.hitCount > 20)
                    {
                      this.currentActor.alive = false;
                      spawnDrops();
                    }
                    if (this.currentActor.alive)
                      this.currentActor.action = 0;
                  }
                  if (this.currentActor.fallFrame < 1)
                  {
                    this.currentActor.fallFrame += 1;
                  }
                  else
                  {
                    this.currentActor.fallFrame = 0;
                    this.currentActor.action = 0;
                  }
                }
              }
              this.actorTimer += 1;
              if (this.actorTimer > 2)
              {
                if (this.currentActor.type != 4)
                {
                  if (this.player.direction == 0)
                  {
                    if (this.currentActor.xPos - this.cameraX < this.screenWidth - 3)
                      this.currentActor.xPos = this.currentActor.xPos + 3;
                  }
                  else if (this.currentActor.xPos - this.cameraX > 3)
                  {
                    this.currentActor.xPos = this.currentActor.xPos - 3;
                  }
                  this.currentActor.action = 14;
                  this.currentActor.hitCount += 1;
                  this.currentActor.invuln = false;
                }
                this.actorTimer = 0;
              }
            }
            break;
          // Lying enemy: after eight frames it dies, dropping loot, if its hitCount exceeds its
          // type's limit (10 for types 1 and 4, 20 for types 2 and 3, 50 for type 5). Otherwise it
          // gets up straight into an attack (6).
          case 13:
            if (this.currentActor.alive)
            {
              if (this.currentActor.direction == 0)
              {
                if (this.currentActor.type == 1)
                {
                  if (this.gameLevel == 1)
                    drawSprite(this.enemyFallImage, this.currentActor.xPos - this.cameraX, this.currentActor.yPos - 33, 0, 0, 63, 33, 20, g);
                  else if (this.gameLevel == 2)
                    drawSprite(this.enemyFallImage, this.currentActor.xPos - this.cameraX, this.currentActor.yPos - 25, 0, 8, 114, 25, 20, g);
                }
                if (this.currentActor.type == 2)
                  drawSprite(this.enemy1FallImage, this.currentActor.xPos - this.cameraX, this.currentActor.yPos - 19, 0, 0, 59, 19, 20, g);
                if (this.currentActor.type == 3)
                  drawSprite(this.enemyFallFlipImage, this.currentActor.xPos - this.cameraX, this.currentActor.yPos - 31, 0, 0, 95, 31, 20, g);
              }
              else
              {
                if (this.currentActor.type == 1)
                {
                  if (this.gameLevel == 1)
                    drawSprite(this.enemyFallFlipImage, this.currentActor.xPos - this.cameraX - 36, this.currentActor.yPos - 33, 0, 0, 63, 33, 20, g);
                  else if (this.gameLevel == 2)
                    drawSprite(this.enemyFallFlipImage, this.currentActor.xPos - this.cameraX - 36, this.currentActor.yPos - 25, 0, 8, 114, 25, 20, g);
                }
                if (this.currentActor.type == 2)
                  drawSprite(this.enemyFallFlipImage, this.currentActor.xPos - this.cameraX, this.currentActor.yPos - 19, 0, 0, 59, 19, 20, g);
                if (this.currentActor.type == 3)
                  drawSprite(this.enemy3FallImage, this.currentActor.xPos - this.cameraX - 10, this.currentActor.yPos - 31, 338, 0, 95, 31, 20, g);
              }
              this.currentActor.delay += 1;
              if (this.currentActor.delay > 7)
              {
                if (this.currentActor.alive)
                {
                  switch (this.currentActor.type)
                  {
                  // Example for type 1: each knockdown adds 1 while hurt and 5 when falling, so
                  // hitCount is 6 after the first (not over 10, it attacks) and 12 after the
                  // second, when it dies.
                  case 1:
                    if (this.currentActor.hitCount > 10)
                    {
                      this.currentActor.alive = false;
                      spawnDrops();
                      break;
                    }
                    this.currentActor.action = 6;
                    this.currentActor.delay = 0;
                    break;
                  case 2:
                    if (this.currentActor.hitCount > 20)
                    {
                      this.currentActor.alive = false;
                      spawnDrops();
                      break;
                    }
                    this.currentActor.action = 6;
                    this.currentActor.delay = 0;
                    break;
                  case 3:
                    if (this.currentActor.hitCount > 20)
                    {
                      spawnDrops();
                      this.currentActor.alive = false;
                      break;
                    }
                    this.currentActor.action = 6;
                    this.currentActor.delay = 0;
                    break;
                  case 4:
                    if (this.currentActor.hitCount > 10)
                    {
                      spawnDrops();
                      this.currentActor.alive = false;
                      break;
                    }
                    this.currentActor.action = 6;
                    this.currentActor.delay = 0;
                    break;
                  case 5:
                    if (this.currentActor.hitCount > 50)
                    {
                      spawnDrops();
                      this.currentActor.alive = false;
                      break;
                    }
                    this.currentActor.action = 6;
                    this.currentActor.delay = 0;
                    break;
                  default:
                    break;
                  }
                }
                this.currentActor.delay = 0;
              }
            }
            break;
          // Falling enemy: types 1 and 2 land after one frame, type 3 after four frames sliding 6
          // px per frame. Landing starts the lying pose (13), and in most branches adds 5 to
          // hitCount.
          case 14:
            if (this.currentActor.alive)
            {
              if (this.currentActor.direction == 0)
              {
                if (this.currentActor.type == 1)
                {
                  if (this.gameLevel == 1)
                    drawSprite(this.enemyFallImage, this.currentActor.xPos - this.cameraX, this.currentActor.yPos - 33, 0, 0, 63, 33, 20, g);
                  else if (this.gameLevel == 2)
                    drawSprite(this.enemyFallImage, this.currentActor.xPos - this.cameraX, this.currentActor.yPos - 25, 0, 8, 114, 25, 20, g);
                  this.currentActor.fallFrame = 0;
                  this.currentActor.action = 13;
                  this.currentActor.hitCount = this.currentActor.hitCount + 5;
                }
                if (this.currentActor.type == 2)
                {
                  drawSprite(this.enemy1FallImage, this.currentActor.xPos - this.cameraX, this.currentActor.yPos - 19, 0, 0, 59, 19, 20, g);
                  this.currentActor.fallFrame = 0;
                  this.currentActor.comboHits = 0;
                  this.currentActor.hitCount = this.currentActor.hitCount + 5;
                  this.currentActor.action = 13;
                }
                if (this.currentActor.type == 3)
                {
                  if (this.currentActor.fallFrame == 0)
                  {
                    drawSprite(this.enemyFallFlipImage, this.currentActor.xPos - this.cameraX, this.currentActor.yPos - 67, 
                      this.type3FallFramesFlip[this.currentActor.fallFrame][0], 0, this.type3FallFramesFlip[this.currentActor.fallFrame][1], 67, 20, g);
                  }
                  if (this.currentActor.fallFrame == 1)
                  {
                    if (this.currentActor.xPos - this.cameraX < this.screenWidth - 6)
                      this.currentActor.xPos = this.currentActor.xPos + 6;
                    drawSprite(this.enemyFallFlipImage, this.currentActor.xPos - this.cameraX, this.currentActor.yPos - 67, 
                      this.type3FallFramesFlip[this.currentActor.fallFrame][0], 0, this.type3FallFramesFlip[this.currentActor.fallFrame][1], 67, 20, g);
                  }
                  if (this.currentActor.fallFrame == 2)
                  {
                    if (this.currentActor.xPos - this.cameraX < this.screenWidth - 6)
                      this.currentActor.xPos = this.currentActor.xPos + 6;
                    drawSprite(this.enemyFallFlipImage, this.currentActor.xPos - this.cameraX, this.currentActor.yPos - 67, 
                      this.type3FallFramesFlip[this.currentActor.fallFrame][0], 0, this.type3FallFramesFlip[this.currentActor.fallFrame][1], 67, 20, g);
                  }
                  if (this.currentActor.fallFrame == 3)
                  {
                    if (this.currentActor.xPos - this.cameraX < this.screenWidth - 6)
                      this.currentActor.xPos = this.currentActor.xPos + 6;
                    drawSprite(this.enemyFallFlipImage, this.currentActor.xPos - this.cameraX, this.currentActor.yPos - 67, 
                      this.type3FallFramesFlip[this.currentActor.fallFrame][0], 0, this.type3FallFramesFlip[this.currentActor.fallFrame][1], 67, 20, g);
                  }
                  if (this.currentActor.fallFrame < 3)
                  {
                    this.currentActor.fallFrame += 1;
                    break;
                  }
                  this.currentActor.fallFrame = 0;
                  this.currentActor.action = 13;
                  this.currentActor.hitCount = this.currentActor.hitCount + 5;
                }
                break;
              }
              if (this.currentActor.type == 1)
              {
                if (this.gameLevel == 1)
                  drawSprite(this.enemyFallFlipImage, this.currentActor.xPos - this.cameraX, this.currentActor.yPos - 33, 0, 0, 63, 33, 20, g);
                else if (this.gameLevel == 2)
                  drawSprite(this.enemyFallFlipImage, this.currentActor.xPos - this.cameraX, this.currentActor.yPos - 25, 0, 8, 114, 25, 20, g);
                this.currentActor.fallFrame = 0;
                this.currentActor.action = 13;
                this.currentActor.hitCount = this.currentActor.hitCount + 5;
              }
              if (this.currentActor.type == 2)
              {
                drawSprite(this.enemyFallFlipImage, this.currentActor.xPos - this.cameraX, this.currentActor.yPos - 19, 0, 0, 59, 19, 20, g);
                this.currentActor.fallFrame = 0;
                this.currentActor.action = 13;
              }
              if (this.currentActor.type == 3)
              {
                if (this.currentActor.fallFrame == 0)
                {
                  drawSprite(this.enemy3FallImage, this.currentActor.xPos - this.cameraX, this.currentActor.yPos - 67, 
                    this.type3FallFrames[this.currentActor.fallFrame][0], 0, this.type3FallFrames[this.currentActor.fallFrame][1], 67, 20, g);
                }
                if (this.currentActor.fallFrame == 1)
                {
                  if (this.currentActor.xPos - this.cameraX > 6)
                    this.currentActor.xPos = this.currentActor.xPos - 6;
                  drawSprite(this.enemy3FallImage, this.currentActor.xPos - this.cameraX, this.currentActor.yPos - 67, 
                    this.type3FallFrames[this.currentActor.fallFrame][0], 0, this.type3FallFrames[this.currentActor.fallFrame][1], 67, 20, g);
                }
                if (this.currentActor.fallFrame == 2)
                {
                  if (this.currentActor.xPos - this.cameraX > 6)
                    this.currentActor.xPos = this.currentActor.xPos - 6;
                  drawSprite(this.enemy3FallImage, this.currentActor.xPos - this.cameraX, this.currentActor.yPos - 67, 
                    this.type3FallFrames[this.currentActor.fallFrame][0], 0, this.type3FallFrames[this.currentActor.fallFrame][1], 67, 20, g);
                }
                if (this.currentActor.fallFrame == 3)
                {
                  if (this.currentActor.xPos - this.cameraX > 6)
                    this.currentActor.xPos = this.currentActor.xPos - 6;
                  drawSprite(this.enemy3FallImage, this.currentActor.xPos - this.cameraX, this.currentActor.yPos - 67, 
                    this.type3FallFrames[this.currentActor.fallFrame][0], 0, this.type3FallFrames[this.currentActor.fallFrame][1], 67, 20, g);
                }
                if (this.currentActor.fallFrame < 3)
                {
                  this.currentActor.fallFrame += 1;
                  break;
                }
                this.currentActor.fallFrame = 0;
                this.currentActor.action = 13;
                this.currentActor.hitCount = this.currentActor.hitCount + 5;
              }
            }
            break;
          // Thrown enemy after a finisher: it cannot be hit for eleven frames. It then falls like
          // a hurt enemy, or, for type 4, stands back up and dies once hitCount exceeds 25.
          case 16:
            if (this.currentActor.alive)
            {
              this.currentActor.invuln = true;
              if (this.currentActor.direction == 0)
              {
                if (this.currentActor.type == 1)
                {
                  if (this.gameLevel == 1)
                    drawSprite(this.enemyFallImage, this.currentActor.xPos - this.cameraX, this.currentActor.yPos - 49, 0, 33, 37, 49, 20, g);
                  else if (this.gameLevel == 2)
                    drawSprite(this.enemyFallImage, this.currentActor.xPos - this.cameraX, this.currentActor.yPos - 59, 0, 36, 51, 59, 20, g);
                  if (this.currentActor.xPos - this.cameraX < this.screenWidth - 2)
                    this.currentActor.xPos = this.currentActor.xPos + 2;
                }
                if (this.currentActor.type == 2)
                  drawSprite(this.enemy1FallImage, this.currentActor.xPos - this.cameraX, this.currentActor.yPos - 46, 0, 19, 36, 46, 20, g);
                if (this.currentActor.type == 3)
                  drawSprite(this.enemyFallFlipImage, this.currentActor.xPos - this.cameraX, this.currentActor.yPos - 66, 217, 0, 104, 66, 20, g);
              }
              else
              {
                if (this.currentActor.type == 1)
                {
                  if (this.gameLevel == 1)
                    drawSprite(this.enemyFallFlipImage, this.currentActor.xPos - this.cameraX, this.currentActor.yPos - 49, 26, 33, 37, 49, 20, g);
                  else if (this.gameLevel == 2)
                    drawSprite(this.enemyFallFlipImage, this.currentActor.xPos - this.cameraX, this.currentActor.yPos - 59, 54, 36, 51, 59, 20, g);
                }
                if (this.currentActor.type == 2)
                  drawSprite(this.enemyFallFlipImage, this.currentActor.xPos - this.cameraX, this.currentActor.yPos - 46, 25, 19, 36, 46, 20, g);
                if (this.currentActor.type == 3)
                  drawSprite(this.enemy3FallImage, this.currentActor.xPos - this.cameraX, this.currentActor.yPos - 66, 112, 0, 104, 66, 20, g);
              }
              this.currentActor.knockTimer += 1;
              if (this.currentActor.knockTimer > 10)
              {
                if (this.currentActor.type != 4)
                {
                  if (this.player.direction == 0)
                  {
                    if (this.currentActor.xPos - this.cameraX < this.screenWidth - 3)
                      this.currentActor.xPos = this.currentActor.xPos + 3;
                  }
                  else if (this.currentActor.xPos - this.cameraX > 3)
                  {
                    this.currentActor.xPos = this.currentActor.xPos - 3;
                  }
                  this.currentActor.action = 14;
                  this.currentActor.hitCount += 1;
                  this.currentActor.invuln = false;
                }
                else
                {
                  if (this.currentActor.xPos - this.cameraX < this.screenWidth - 3)
                    this.currentActor.xPos = this.currentActor.xPos + 3;
                  else if (this.currentActor.xPos - this.cameraX > 3)
                    this.currentActor.xPos = this.currentActor.xPos - 3;
                  this.currentActor.action = 0;
                  this.currentActor.hitCount += 1;
                  this.currentActor.invuln = false;
                  if (this.currentActor.hitCount > 25)
                  {
                    this.currentActor.alive = false;
                    spawnDrops();
                  }
                }
                this.currentActor.knockTimer = 0;
              }
            }
            break;
          default:
            break;
          }
        }
      }
      // Enemies killed during this frame are removed before the next frame is drawn.
      for (int i = this.actors.size() - 1; i >= 0; i--)
      {
        if ((!((Sprite)this.actors.elementAt(i)).alive) && 
          (((Sprite)this.actors.elementAt(i)).type != 0))
        {
          this.actors.removeElementAt(i);
        }
      }
      for (int i = 0; i < this.drops.size(); i++)
      {
        int[] drop = (int[])this.drops.elementAt(i);
        // A drop is picked up when the player's x is within 13 px left to 10 px right of it and
        // the player's y is 0 to 16 px below it. Money adds 50 points, food refills health to 12,
        // and kind 3 is only marked taken.
        if ((drop[2] == 0) && (drop[3] == 0) && 
          ((this.player.xPos - drop[0] <= 10) && (this.player.xPos - drop[0] >= -13) && 
          (this.player.yPos - 6 - drop[1] <= 10) && (this.player.yPos - 6 - drop[1] >= -6)))
        {
          drop[2] = 1;
          this.score += 50;
        }
        if ((drop[2] == 0) && (drop[3] == 1) && 
          ((this.player.xPos - drop[0] <= 10) && (this.player.xPos - drop[0] >= -13) && 
          (this.player.yPos - 6 - drop[1] <= 10) && (this.player.yPos - 6 - drop[1] >= -6)))
        {
          drop[2] = 1;
          this.player.health = 12;
        }
        if ((drop[2] == 0) && (drop[3] == 3) && 
          ((this.player.xPos - drop[0] <= 10) && (this.player.xPos - drop[0] >= -13) && 
          (this.player.yPos - 6 - drop[1] <= 10) && (this.player.yPos - 6 - drop[1] >= -6)))
        {
          drop[2] = 1;
        }
      }

      drawSprite(this.stateImage, 4, 4, 0, 0, 54, 24, 0, g);
      // The lives digit uses the same wordImage cells as drawDigit; no digit is drawn for 0 lives
      // or more than 3.
      if (this.player.lives == 3)
        drawSprite(this.wordImage, 34, 8, 10, 0, 7, 9, 0, g);
      else if (this.player.lives == 2)
        drawSprite(this.wordImage, 34, 8, 3, 0, 7, 9, 0, g);
      else if (this.player.lives == 1)
        drawSprite(this.wordImage, 34, 8, 0, 0, 3, 9, 0, g);

      drawSprite(this.stateImage, 5, 18, 0, 30, 54, 8, 0, g);
      // The health bar is 4 px per point, so full health (12) fills 48 px.
      drawSprite(this.stateImage, 6, 19, 3, 24, 4 * this.player.health, 6, 0, g);

      drawSprite(this.moneyImage, this.screenWidth - 40, 5, 0, 0, 14, 8, 0, g);

      // Shows the thousands, hundreds and tens of the score; 1250 reads 1 2 5.
      drawDigit(this.screenWidth - 25, 6, this.score / 1000, g);
      drawDigit(this.screenWidth - 16, 6, this.score % 1000 / 100, g);
      drawDigit(this.screenWidth - 8, 6, this.score % 100 / 10, g);
      // Soft-key labels: the menu key on the left, pause on the right.
      g.drawString("菜单", 0, this.screenHeight - 20, 0x4 | 0x10);
      g.drawString("暂  停", this.screenWidth, this.screenHeight - 20, 0x8 | 0x10);
      break;
    case stateGameOverShow:
      // After 15 frames, or on any key, the menu opens.
      g.drawImage(this.gameOverImage, 88, 104, 0x1 | 0x2);
      this.screenTimer += 1;
      if (this.screenTimer > 14)
      {
        this.screenState = stateMenu;
        this.screenTimer = 0;
      }
      break;
    case stateLoading:
      this.loadProgress += 1;
      if (!this.contentLoaded)
      {
        this.contentLoaded = true;
      }
      g.setColor(colorWhite);
      g.fillRect(0, 0, this.screenWidth, this.screenHeight);
      g.setColor(colorBlack);
      // Loading frames 1 to 5 show 20% to 100% and load their batch; the sixth frame opens the
      // menu.
      if (this.loadProgress < 6)
      {
        g.drawString("加载中....." + this.loadProgress * 20 + "%", 88, 142, 17);
        loadStageImages();
        break;
      }
      this.screenState = stateMenu;
      this.dirtyFlag = true;
      this.needRedraw = true;
      break;
    case statePause:
      g.setColor(colorWhite);
      // The pause box is drawn without clearing the screen, and a white strip at the bottom holds
      // the resume label.
      g.fillRect(this.halfWidth - 40, this.halfHeight - 2 - this.pauseOffset / 2, 80, 24);
      g.setColor(colorBlack);
      g.drawRect(this.halfWidth - 40, this.halfHeight - 2 - this.pauseOffset / 2, 79, 23);
      g.drawString(" 暂  停", this.halfWidth, this.halfHeight - this.pauseOffset / 2 + 2, 17);
      g.setColor(colorWhite);
      g.fillRect(0, 188, 176, 20);
      g.setColor(colorBlack);
      g.drawString("返回", 176, 190, 0x8 | 0x10);
      break;
    case stateEmptyRecord:
      g.setColor(colorWhite);
      g.fillRect(0, 0, this.screenWidth, this.screenHeight);
      g.setColor(colorBlack);
      // Shown when continue finds no saved level; after 11 frames the menu returns.
      g.drawString("没有记录!", this.halfWidth, this.halfHeight - 20, 17);
      this.noRecordTimer += 1;
      if (this.noRecordTimer > 10)
      {
        this.screenState = stateMenu;
        this.dirtyFlag = true;
        this.needRedraw = true;
        this.skipFrame = true;
        this.noRecordTimer = 0;
      }
      break;
    case stateSplash:
      g.setColor(colorWhite);
      g.fillRect(0, 0, this.screenWidth, this.screenHeight);
      g.drawImage(this.splashImage, 88, 104, 0x1 | 0x2);
      this.screenTimer += 1;
      // After 15 frames the splash gives way to the intro and its image is freed.
      if (this.screenTimer > 14)
      {
        this.screenState = stateIntro;
        this.splashImage = null;
        this.screenTimer = 0;
        break;
      }
      this.screenState = stateSplash;
      break;
    case stateMenu:
    {
      drawLogo(g);
      g.setColor(colorBlack);
      g.setFont(Font.getFont(0, 0, 8));
      String[] menuText = { "开始游戏", "读取进度", "游戏设置", "游戏帮助", "关于游戏", "退出游戏" };
      // Drawing the label in black at four 1 px offsets and then in white on top gives it a dark
      // outline.
      g.drawString(menuText[this.menuIndex], 87, 145, 17);
      g.drawString(menuText[this.menuIndex], 89, 145, 17);
      g.drawString(menuText[this.menuIndex], 88, 144, 17);
      g.drawString(menuText[this.menuIndex], 88, 146, 17);
      g.drawString(menuText[this.menuIndex], 88, 145, 17);
      g.setColor(colorWhite);
      g.drawString(menuText[this.menuIndex], 88, 145, 17);
      // The soft-key labels appear only when a game can be resumed.
      if (this.resumable)
      {
        g.drawString("确定", 0, 190, 0x4 | 0x10);
        g.drawString("返回", 176, 190, 0x8 | 0x10);
      }
      break;
    }
    case stateEnding:
      // Ending after the last level. A score that beats RecordCache.scores[4] takes its place
      // first. After 20 frames, it saves level 4 and reloads the player's art on the loading
      // screen, which then opens the menu.
      if (this.score > RecordCache.scores[4])
      {
        // The new score is written on this frame and the ending is drawn from the next one, once
        // the score no longer exceeds the slot.
        RecordCache.scores[4] = this.score;
        this.skipFrame = true;
        break;
      }
      // Player art is released before the logo is reloaded for the ending screen.
      this.heroImage = null;
      this.manImage = null;
      this.bannerImage = null;
      try
      {
        this.logoImage = 
          Image.createImage("/image/logo.png");
      }
      catch (Exception e)
      {
      }
      drawLogo(g);
      this.endingTimer += 1;
      if (this.endingTimer >= 20)
      {
        this.screenState = stateLoading;
        this.loadProgress = 0;
        this.gameLevel = 4;
        saveRecord();
        this.endingTimer = 0;
        this.skipFrame = true;
      }
      break;
    default:
      break;
    }
  }

  /**
   * Closes the previous player, then creates a new MIDI player for /sound/1.mid on each call and
   * loops it indefinitely (loop count -1). Nothing happens when muted, and failures are ignored.
   */
  public void playMusic()
  {
    if (!this.soundMuted)
    {
      try
      {
        if (this.musicPlayer != null)
          this.musicPlayer.close();
        this.musicPlayer = 
          Manager.createPlayer(
          getClass().getResourceAsStream("/sound/1.mid"), 
          "audio/midi");

        this.musicPlayer.setLoopCount(-1);
        this.musicPlayer.start();
      }
      catch (Exception me)
      {
      }
    }
  }

  /**
   * Requests a repaint about every 70 ms while running is true; the finally block requests it even
   * if the sleep is interrupted. All game timing counts these frames.
   */
  public void run()
  {
    while (this.running)
      try
      {
        Thread.sleep(70L);
      }
      catch (Exception ex)
      {
        ex.getMessage();
      }
      finally
      {
        repaint();
      }
  }

  public void saveRecord()
  {
    try
    {
      // Opens the "mpp" store, creating it when missing. write(int) stores only the low 8 bits of
      // gameLevel, the single byte loadRecord reads back. Any failure is ignored.
      RecordStore recordStore = RecordStore.openRecordStore("mpp", true);
      ByteArrayOutputStream bs = new ByteArrayOutputStream();
      DataOutputStream dat = new DataOutputStream(bs);

      dat.write(this.gameLevel);
      byte[] data = bs.toByteArray();
      // In a new store the first added record gets id 1, which is the id setRecord and loadRecord
      // use. A store that already holds it has that record replaced; an empty one gets it added.
      if (recordStore.getNumRecords() > 0)
        recordStore.setRecord(1, data, 0, data.length);
      else
        recordStore.addRecord(data, 0, data.length);
      this.recordExists = true;
      recordStore.closeRecordStore();
    }
    catch (Exception e) {
    }
  }

  public void showNotify()
  {
  }

  /**
   * Records the new size. Code that reads screenWidth and screenHeight follows it, while
   * halfWidth, halfHeight and the fixed 176 x 208 fills keep their earlier values.
   */
  protected void sizeChanged(int w, int h)
  {
    this.screenWidth = w;
    this.screenHeight = h;
  }

  /**
   * Does nothing while muted. Any exception from stopping the player is ignored, including the
   * case where playMusic has not yet created one.
   */
  public void stopMusic()
  {
    if (!this.soundMuted)
    {
      try
      {
        this.musicPlayer.stop();
      }
      catch (Exception me)
      {
      }
    }
  }
}
