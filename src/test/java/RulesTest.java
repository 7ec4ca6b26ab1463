/*
 * Checks game rules by calling MainCanvas methods directly on new canvases that are never put on
 * the screen. The runtime is still started once through Phone, so images, the record store and
 * Display work, and one 176×208 off-screen Graphics is shared so each paint(g) call is one frame.
 * playing() builds a level-1 canvas with only the player in play; each test then adds sprites,
 * drops or keys and steps frames itself. Records go to the same in-memory store as the running
 * game's, as the top-score check reads them through Phone.canvas.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules of play, on a canvas of its own that is not on the screen, so each frame is
 * one paint call made here.
 */
@SuppressWarnings("unchecked")
public class RulesTest
{
  /**
   * Target for every paint call; nothing reads its pixels.
   */
  static Graphics g;

  @BeforeClass
  public static void startRuntime() throws Exception
  {
    Phone.start();
    g = Image.createImage(176, 208).getGraphics();
  }

  /** A canvas in its first frame of level 1, with the player and nothing else in play. */
  static MainCanvas playing()
  {
    // Runs loading steps 1 and 2, resets, and enters play (11). The first paint fills the actor
    // and spawn lists, which are then emptied, so every test chooses its own enemies.
    MainCanvas c = new MainCanvas();
    for (c.loadProgress = 1; c.loadProgress <= 2; c.loadProgress++)
      c.loadStageImages();
    c.resetGame();
    c.screenState = 11;
    c.paint(g);
    c.actors.removeAllElements();
    c.actors.addElement(c.player);
    c.spawnList.removeAllElements();
    return c;
  }

  static Sprite enemy(int x, int y)
  {
    // Type 1 and width 25, the type and width the collision tests count with.
    return new Sprite(x, y, 1, 0, 25, 48, 0);
  }

  static Vector<Sprite> list(Sprite... sprites)
  {
    // The canvas's collision methods take a Vector, so each test builds one with exactly the
    // sprites it wants checked.
    Vector<Sprite> v = new Vector<Sprite>();
    for (Sprite s : sprites)
      v.addElement(s);
    return v;
  }

  @Test
  public void scoresAreSavedLoadedAndTheTopOneCached()
  {
    ScoreStore saved = new ScoreStore();
    for (int i = 0; i < 10; i++)
    {
      // Ten descending scores, 1000 down to 550 in steps of 50, with a distinct name each.
      saved.scores[i] = 1000 - i * 50;
      saved.names[i] = "名" + i;
    }
    saved.saveScores();
    ScoreStore loaded = new ScoreStore();
    loaded.loadScores();
    assertArrayEquals(saved.scores, loaded.scores);
    assertArrayEquals(saved.names, loaded.names);

    // After loadTopScore on the phone's canvas, RecordCache holds the first saved score.
    Phone.canvas.loadTopScore();
    assertEquals(1000, RecordCache.scores[0]);

    // A save that fails part way keeps what it has not yet written.
    ScoreStore failing = new ScoreStore();
    // With a null name at entry 5, saveScores returns false. Entry 0 then reads "aaa", the value a
    // new ScoreStore writes, while entry 5 keeps the 750 (1000 - 5*50) and entry 9 keeps "名9" from
    // the first save.
    failing.names[5] = null;
    assertFalse(failing.saveScores());
    loaded = new ScoreStore();
    loaded.loadScores();
    assertEquals("aaa", loaded.names[0]);
    assertEquals(750, loaded.scores[5]);
    assertEquals("名9", loaded.names[9]);
  }

  @Test
  public void theSavedLevelIsAddedOnceThenReplaced() throws Exception
  {
    try
    {
      // Deleting first gives the test an empty start; the exception when no store exists yet is
      // ignored.
      RecordStore.deleteRecordStore("mpp");
    }
    catch (Exception noStoreYet)
    {
    }
    MainCanvas c = playing();
    c.gameLevel = 1;
    // With no store, loadRecord leaves recordExists false and gameLevel unchanged.
    c.loadRecord();
    assertFalse("no store: no record", c.recordExists);
    assertEquals(1, c.gameLevel);

    c.gameLevel = 3;
    c.saveRecord();
    c.gameLevel = 4;
    c.saveRecord();
    // Read back through a different canvas, so the result comes from the store and not from fields
    // cached in the canvas that saved.
    MainCanvas other = playing();
    other.loadRecord();
    assertTrue(other.recordExists);
    assertEquals(4, other.gameLevel);
    RecordStore store = RecordStore.openRecordStore("mpp", false);
    assertEquals("the second save replaced the first", 1, store.getNumRecords());
    store.closeRecordStore();

    MainCanvas nextSession = playing();
    nextSession.gameLevel = 2;
    nextSession.saveRecord();
    store = RecordStore.openRecordStore("mpp", false);
    assertEquals("a later session replaces it too", 1, store.getNumRecords());
    store.closeRecordStore();
    nextSession.loadRecord();
    assertEquals(2, nextSession.gameLevel);
  }

  @Test
  public void inRectWidensOnlyTheLeftAndTopSides()
  {
    MainCanvas c = playing();
    // Arguments: box 100,50 of size 20×10, then a point, then left and top widenings. x 95 is in
    // (100 - 5) and 94 is out; 120,60 sits on the inclusive right and bottom edges; y 47 is in (50
    // - 3) and 46 is out; y 61 is out because the bottom is never widened.
    assertTrue(c.inRect(100, 50, 20, 10, 95, 50, 5, 0));
    assertFalse(c.inRect(100, 50, 20, 10, 94, 50, 5, 0));
    assertTrue(c.inRect(100, 50, 20, 10, 120, 60, 5, 0));
    assertFalse(c.inRect(100, 50, 20, 10, 121, 50, 5, 0));
    assertTrue(c.inRect(100, 50, 20, 10, 100, 47, 0, 3));
    assertFalse(c.inRect(100, 50, 20, 10, 100, 46, 0, 3));
    assertFalse(c.inRect(100, 50, 20, 10, 100, 61, 5, 3));
  }

  @Test
  public void anAttackHitsEnemiesInItsBoxOnceAndTheThirdHitThrows()
  {
    MainCanvas c = playing();
    int y = c.player.yPos;
    // An enemy's box is width (25) wide from its x, widened left by the attack's reach.
    Sprite leftEdge = enemy(111, y + 6);
    Sprite tooLow = enemy(100, y + 7);
    Sprite tooFarLeft = enemy(112, y);
    Sprite rightEdge = enemy(75, y - 6);
    Sprite hurt = enemy(100, y);
    hurt.invuln = true;
    Sprite lying = enemy(100, y);
    lying.action = 13;
    // With 100 and 11 as passed: an enemy at 111 reaches down to 111 - 11 = 100 and is hit, one at
    // 112 misses by 1, and one at 75 reaches up to 75 + 25 = 100. Vertically, offsets +6 and -6
    // from the player's y hit and +7 misses. Invulnerable and lying (13) enemies are skipped, and
    // the player in the list is left alone.
    c.checkCollision(list(leftEdge, tooLow, tooFarLeft, rightEdge, hurt, lying, c.player), 100, 11);
    assertEquals(12, leftEdge.action);
    assertTrue(leftEdge.invuln);
    assertEquals(1, leftEdge.comboHits);
    assertEquals(12, rightEdge.action);
    assertEquals(0, tooLow.action);
    assertEquals(0, tooFarLeft.action);
    assertEquals(0, hurt.comboHits);
    assertEquals(13, lying.action);
    assertEquals(0, c.player.action);

    Sprite third = enemy(100, y);
    third.comboHits = 2;
    Sprite alsoThird = enemy(100, y);
    alsoThird.comboHits = 2;
    // Both enemies have two hits, but only the first one listed is thrown and resets its count.
    c.checkCollision(list(third, alsoThird), 100, 11);
    assertEquals("thrown", 16, third.action);
    assertEquals(0, third.comboHits);
    assertEquals("the finisher", 8, c.player.action);
    assertEquals("one throw per attack frame", 0, alsoThird.action);

    // A right-facing type 4 enemy's box is 15 px further right; the next enemy's box is its own.
    Sprite type4 = new Sprite(500, y, 4, 0, 25, 51, 0);
    Sprite next = enemy(111, y);
    c.checkCollision(list(type4, next), 100, 11);
    assertEquals(12, next.action);
  }

  @Test
  public void anEnemyBlowHurtsAndPushesThePlayerUnlessAlreadyDown()
  {
    MainCanvas c = playing();
    Sprite p = c.player;
    int x = p.xPos;
    // The box starts at the enemy's x - 9; the player's width + 2 (18) widens it to the left.
    Sprite facingLeft = enemy(x + 27, p.yPos + 8);
    c.checkBodyHit(list(facingLeft), 0, 9, 9);
    // A hit sets the hurt action 12 and pushes the player 6 px away from the side the enemy faces;
    // while hurt (12) or down (9) there is no further push.
    assertEquals(12, p.action);
    assertEquals(x - 6, p.xPos);

    c.checkBodyHit(list(facingLeft), 0, 9, 9);
    assertEquals("no second push while hurt", x - 6, p.xPos);
    p.action = 9;
    c.checkBodyHit(list(facingLeft), 0, 9, 9);
    assertEquals(x - 6, p.xPos);

    p.action = 0;
    Sprite facingRight = enemy(p.xPos + 27, p.yPos);
    facingRight.direction = 1;
    // The right-facing enemy pushes the player 6 px right, back to the starting x.
    c.checkBodyHit(list(facingRight), 0, 9, 9);
    assertEquals(x, p.xPos);

    p.action = 0;
    c.checkBodyHit(list(enemy(p.xPos + 28, p.yPos)), 0, 9, 9);
    c.checkBodyHit(list(enemy(p.xPos, p.yPos - 9)), 0, 9, 9);
    assertEquals(0, p.action);
  }

  @Test
  public void dropsInThePickupBoxAreCollectedOnce()
  {
    MainCanvas c = playing();
    Sprite p = c.player;
    p.health = 5;
    int x = p.xPos;
    int y = p.yPos;
    // Drop layout as used here: x, y, taken flag, kind (1 = food). Pickup spans x - 10 to x + 13
    // and up to y - 16, ending at the player's y.
    int[] nearRight = { x + 13, y, 0, 0 };
    int[] farLeftTop = { x - 10, y - 16, 0, 0 };
    int[] tooFarRight = { x + 14, y, 0, 0 };
    int[] tooLow = { x, y + 1, 0, 0 };
    int[] taken = { x, y, 1, 0 };
    int[] food = { x, y - 6, 0, 1 };
    for (int[] drop : new int[][] { nearRight, farLeftTop, tooFarRight, tooLow, taken, food })
      c.drops.addElement(drop);
    c.paint(g);
    // Two money drops at 50 each give 100. The drop already marked taken and the food add no
    // score, and the food raises health from 5 to 12.
    assertEquals(100, c.score);
    assertEquals(1, nearRight[2]);
    assertEquals(1, farLeftTop[2]);
    assertEquals(0, tooFarRight[2]);
    assertEquals(0, tooLow[2]);
    assertEquals("food restores health", 12, p.health);
    // The second frame adds nothing, so a taken drop is never counted twice.
    c.paint(g);
    assertEquals(100, c.score);
  }

  @Test
  public void segmentsOpenOnlyWithNoEnemyLeftAndSegmentElevenClearsTheLevel()
  {
    MainCanvas c = playing();
    Sprite blocker = enemy(3000, 150);
    c.actors.addElement(blocker);
    Sprite waiting = enemy(700, 150);
    Sprite last = enemy(1250, 150);
    c.spawnList.addElement(waiting);
    c.spawnList.addElement(last);
    // Pressed and never released, so each paint below moves the player right.
    c.keyPressed(-4);
    for (int i = 0; i < 40; i++)
      c.paint(g);
    // While an enemy is alive the camera stops at the first edge, 304, minus the 176 px view: 128.
    assertEquals("with an enemy left the camera stops at the edge", 304 - 176, c.cameraX);
    assertEquals(0, c.segmentIndex);

    blocker.alive = false;
    for (int i = 0; i < 10; i++)
      c.paint(g);
    // Once the blocker is gone, the camera passes x 700 at segment 4, and the waiting enemy moves
    // from spawnList into actors.
    assertEquals("the segment whose edge passes x 700", 4, c.segmentIndex);
    assertTrue(c.actors.contains(waiting));

    waiting.alive = false;
    for (int i = 0; i < 40; i++)
      c.paint(g);
    assertEquals("the segment whose edge passes x 1250", 10, c.segmentIndex);
    assertEquals("not cleared before segment 11", 11, c.screenState);

    last.alive = false;
    c.drops.addElement(new int[] { 1250, 150, 0, 0 });
    for (int i = 0; i < 3; i++)
      c.paint(g);
    // Three frames after the last enemy is beaten at segment 11, the level-2 title (10) shows and
    // the old level's drops are cleared.
    assertEquals(10, c.screenState);
    assertEquals(2, c.gameLevel);
    assertEquals("the level's drops stay behind", 0, c.drops.size());

    c.drops.addElement(new int[] { 100, 150, 0, 0 });
    c.resetGame();
    assertEquals("a new game starts with no drops", 0, c.drops.size());
  }
}
