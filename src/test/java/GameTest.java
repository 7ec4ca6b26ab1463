/*
 * Plays the real game through Phone, one behaviour per test, sending emulator key codes and
 * reading fields on the game's event thread so each assertion sees a whole frame. The canvas and
 * player sprite are fetched once and shared by every test, and each test starts from the main menu
 * (state 55), so a test that ends mid-game hands its screen to the next one's toMenu. Where
 * reaching a situation by play would take minutes, a test edits fields inside Phone.run and then
 * waits for the game's own frames to react. Screen states used here: 55 menu, 10 level title, 11
 * play, 22 pause, 16 game over, 88 ending, 7 sound, 9 help, 8 about, 31 no record.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** What the running game does, played from the main menu, one test each. */
public class GameTest
{
  /**
   * The one canvas Phone.start returns for this JVM; every test drives and reads this same object.
   */
  static MainCanvas c;
  /**
   * Captured once; later tests read and write this same Sprite object and expect to find it in
   * c.actors after each new game.
   */
  static Sprite player;

  @BeforeClass
  public static void startGame() throws Exception
  {
    c = Phone.start();
    player = c.player;
  }

  /**
   * Runs before each test, so a test that left the game in play, paused or in a submenu does not
   * change where the next one starts; toMenu fails by timeout if no screen takes keys.
   */
  @Before
  public void backToMenu()
  {
    Phone.toMenu();
  }

  @Test
  public void menuStepsWithinItsSixEntriesAndRunsTheOneShown()
  {
    // Seven presses are more than the six entries need, so index 0 after -3 and 5 after -4 show
    // the menu stops at both ends instead of wrapping.
    for (int i = 0; i < 7; i++)
      Phone.press(-3);
    assertEquals(0, (int)Phone.read(() -> c.menuIndex));
    for (int i = 0; i < 7; i++)
      Phone.press(-4);
    assertEquals(5, (int)Phone.read(() -> c.menuIndex));
    // From entry 5, one -3 press selects entry 4, and -6 runs it; 8 is the same state select(4)
    // reaches in the about test.
    Phone.press(-3);
    Phone.press(-6);
    assertEquals("关于游戏 runs", 8, Phone.state());
  }

  @Test
  public void newGameShowsTheTitleThenPlaysLevelOneWithTheMapsEnemies()
  {
    // Read before the game starts so assertNotSame can show that starting a level creates a new
    // player object instead of reusing the old one.
    Player before = Phone.read(() -> c.musicPlayer);
    Phone.select(0);
    assertEquals("level title", 10, Phone.state());
    assertEquals(1, (int)Phone.read(() -> c.gameLevel));
    assertNotNull(Phone.read(() -> c.musicPlayer));
    assertNotSame("a music player is created", before, Phone.read(() -> c.musicPlayer));

    // activeListBuilt must be waited for along with state 11, because the enemy checks below need
    // the list of sprites in play to exist.
    Phone.waitFor("play", () -> c.screenState == 11 && c.activeListBuilt);
    assertTrue(Phone.read(() -> c.actors.contains(player)));
    // Map 1 has six enemies; the two left of the first stage edge (304) are in play.
    Vector<Sprite> enemies = Phone.enemies();
    assertEquals(2, enemies.size());
    assertEquals(1, enemies.elementAt(0).type);
    // The other four of map 1's six enemies wait here until the camera reaches them: 2 in play + 4
    // waiting = 6.
    assertEquals(4, (int)Phone.read(() -> c.spawnList.size()));
    assertEquals(3, (int)Phone.read(() -> player.lives));
  }

  /** Walking up or down animates one frame per play frame. */
  private static void twoMoreWalkingFrames()
  {
    // Called while a vertical key is held and the player is already at a band edge; two walkFrame
    // changes prove that frames ran while yPos stayed put.
    for (int i = 0; i < 2; i++)
    {
      // The frame is read on the event thread and captured by the lambda, so the wait ends only
      // when a later frame changes it.
      int frame = Phone.read(() -> c.walkFrame);
      Phone.waitFor("a frame", () -> c.walkFrame != frame);
    }
  }

  @Test
  public void movementWalksInEightPixelStepsScrollsAndStaysInTheBand()
  {
    Phone.newGame();
    Phone.hold(-1);
    // Up (-1) moves yPos down to 148, the top of the walking band; key 56 (KEY_NUM8) moves down to
    // 200, the bottom.
    Phone.waitFor("the top of the band", () -> player.yPos == 148);
    twoMoreWalkingFrames();
    assertEquals(148, (int)Phone.read(() -> player.yPos));
    Phone.release(-1);
    Phone.hold(56);
    Phone.waitFor("the bottom of the band", () -> player.yPos >= 200);
    twoMoreWalkingFrames();
    assertEquals(200, (int)Phone.read(() -> player.yPos));
    Phone.release(56);

    int x = Phone.read(() -> player.xPos);
    Phone.hold(-4);
    // One step right moves xPos by exactly 8; the camera then scrolls once the player's screen x,
    // xPos - cameraX, is past 88.
    Phone.waitFor("a step right", () -> player.xPos != x);
    assertEquals(x + 8, (int)Phone.read(() -> player.xPos));
    Phone.waitFor("the camera to scroll", () -> c.cameraX > 0);
    assertTrue("scrolling starts past the middle", Phone.<Integer>read(() -> player.xPos - c.cameraX) > 88);
    Phone.release(-4);
  }

  /** A punch when the enemy is hittable, pressed between two frames. */
  private static void punchWhen(String what, BooleanSupplier hittable)
  {
    // The condition runs on the event thread between frames, so the enemy check and the direct
    // keyPressed(53) happen in the same gap. It presses only while the player is idle (action 0)
    // and no move key is held. The hittable supplier may move sprites, and it runs again on every
    // poll until moveKey reads 5.
    Phone.waitFor(what, () -> {
      if (hittable.getAsBoolean() && player.action == 0 && c.moveKey == 0)
        c.keyPressed(53);
      return c.moveKey == 5;
    });
  }

  @Test
  public void punchesHurtAndThrowAnEnemyTheSpecialAttackRunsAndABeatenEnemyLeavesMoney()
  {
    Phone.newGame();
    // One step up from the ground line, so the player can step down onto a drop at its feet.
    int ground = Phone.read(() -> player.yPos);
    Phone.hold(-1);
    Phone.waitFor("a step up", () -> player.yPos < ground);
    Phone.release(-1);
    // Key 55 (KEY_NUM7) starts the special attack, action 7; specialFrame back at 0 after it ends.
    Phone.press(55);
    Phone.waitFor("the special attack", () -> player.action == 7);
    Phone.waitFor("its end", () -> player.action != 7);
    assertEquals("all seven frames ran", 0, (int)Phone.read(() -> c.specialFrame));

    // Set-up: reaching an enemy is a random walk in play, so the other enemy is sent far right and
    // the target is put in reach, just in front of the player so the punch is tested before it
    // moves.
    Sprite e = Phone.enemies().elementAt(0);
    Sprite other = Phone.enemies().elementAt(1);
    Phone.run(() -> other.xPos = 1000);
    // Run inside each poll, so the enemy is put back 20 px right of and 1 px below the player
    // every frame until the punch is taken.
    Runnable inReach = () -> {
      e.xPos = player.xPos + 20;
      e.yPos = player.yPos + 1;
    };
    punchWhen("the first punch", () -> {
      inReach.run();
      return e.action <= 1;
    });
    // The first hit sets comboHits to 1 and makes the enemy invulnerable while it is hurt.
    Phone.waitFor("the enemy hurt", () -> e.comboHits == 1);
    assertTrue(Phone.read(() -> e.invuln));
    // Between hurt and lying down it can be hit again: the third hit throws it.
    punchWhen("the second punch", () -> e.action == 14);
    Phone.waitFor("the second hit", () -> e.comboHits == 2);
    punchWhen("the third punch", () -> e.action == 14);
    // On the third hit the enemy's action becomes 16 (thrown) and the player's becomes 8.
    Phone.waitFor("the throw", () -> e.action == 16);
    assertEquals("the finisher", 8, (int)Phone.read(() -> player.action));

    // Up again after lying down once; one more hit and lie-down beat it.
    Phone.waitFor("the enemy back on its feet", () -> e.hitCount > 5 && e.action <= 1);
    // Counted before the last punch so any drop the beaten enemy leaves shows up as an increase.
    int drops = Phone.read(() -> c.drops.size());
    punchWhen("the last punch", () -> {
      inReach.run();
      return e.action <= 1;
    });
    Phone.waitFor("the enemy beaten", () -> !c.actors.contains(e));
    assertFalse(Phone.read(() -> e.alive));
    assertTrue("it left a drop", Phone.<Integer>read(() -> c.drops.size()) > drops);

    int score = Phone.read(() -> c.score);
    int y = Phone.read(() -> player.yPos);
    // Down (-2) until yPos grows, back onto the drop's line, then right until the score changes;
    // money adds exactly 50.
    Phone.hold(-2);
    Phone.waitFor("a step down to the drop's line", () -> player.yPos > y);
    Phone.release(-2);
    Phone.hold(-4);
    Phone.waitFor("the money picked up", () -> c.score != score);
    Phone.release(-4);
    assertEquals(score + 50, (int)Phone.read(() -> c.score));
  }

  /** Set-up: beating every enemy of a level takes minutes of play, so they are marked beaten. */
  static void beatAllEnemies()
  {
    // Everything happens in one event-thread job, so no frame sees some enemies beaten and others
    // not; the player is skipped so play goes on.
    Phone.run(() -> {
      for (int i = 0; i < c.actors.size(); i++)
        if (c.actors.elementAt(i) != player)
          ((Sprite)c.actors.elementAt(i)).alive = false;
      for (int i = 0; i < c.spawnList.size(); i++)
        ((Sprite)c.spawnList.elementAt(i)).alive = false;
    });
  }

  @Test
  public void walkingRightThroughTheSegmentsClearsTheLevel()
  {
    Phone.newGame();
    beatAllEnemies();
    Phone.hold(-4);
    // With no enemy alive, holding right first opens segment 1, then carries on until the level
    // title (10) for level 2 appears.
    Phone.waitFor("the next segment to open", () -> c.segmentIndex > 0);
    Phone.waitFor("the level cleared", () -> c.screenState == 10);
    Phone.release(-4);
    assertEquals(2, (int)Phone.read(() -> c.gameLevel));
    Phone.waitFor("level 2", () -> c.screenState == 11 && c.activeListBuilt);
    // 170 and 324 are the values this test expects from level 2's map and art, showing both were
    // reloaded for the new level.
    assertEquals("map 2 loaded", 170, (int)Phone.read(() -> c.mapGrid[0][0]));
    assertEquals("level 2 art loaded", 324, (int)Phone.read(() -> c.enemyHitImage.getWidth()));
    assertEquals(2, Phone.enemies().size());
  }

  @Test
  public void finishingTheLastLevelShowsTheEndingThenTheMenuWithTheGameReadyAgain()
  {
    Phone.newGame();
    // Set-up: reaching the end of level 4 takes many minutes of play.
    Phone.run(() -> {
      // All three fields are set in one job so the next frame already sees level 4 at segment 11,
      // the last segment; the ending then returns to the menu without a key press.
      c.gameLevel = 4;
      c.segmentIndex = 11;
      c.score = 500;
    });
    beatAllEnemies();
    Phone.waitFor("the ending", () -> c.screenState == 88);
    Phone.waitFor("the menu", () -> c.screenState == 55);
    assertNotNull("the player's art is loaded again", Phone.read(() -> c.manImage));
    assertEquals("continue starts at level 4", 4, (int)Phone.read(() -> c.gameLevel));
  }

  @Test
  public void withNoLivesLeftThePlayerFallsAndTheGameEnds()
  {
    Phone.newGame();
    // Set-up: losing two lives takes minutes; the player is on its last life, at its last unit of
    // health, and has just been hit.
    Phone.run(() -> {
      // Action 12 is the hurt state that checkBodyHit sets in RulesTest; with health 1 and one
      // life, the next frames knock the player down (action 9) with 0 lives left.
      player.lives = 1;
      player.health = 1;
      player.action = 12;
    });
    Phone.waitFor("knocked down", () -> player.action == 9);
    assertEquals(0, (int)Phone.read(() -> player.lives));
    Phone.waitFor("game over", () -> c.screenState == 16);
    Phone.waitFor("the menu", () -> c.screenState == 55);
  }

  @Test
  public void theRightSoftKeyAndHidingTheCanvasPausePlay()
  {
    Phone.newGame();
    Player paused = Phone.read(() -> c.musicPlayer);
    // -7 switches play (11) to pause (22) and back; after resuming, the player that was paused
    // reads CLOSED.
    Phone.press(-7);
    assertEquals(22, Phone.state());
    Phone.press(-7);
    assertEquals(11, Phone.state());
    assertEquals("the paused music's player is released", Player.CLOSED, paused.getState());

    Display display = Display.getDisplay(Phone.midlet);
    // Showing another Displayable hides the canvas, which pauses play on its own; after the canvas
    // is shown again, only -7 resumes it.
    Phone.run(() -> display.setCurrent(new Form("call")));
    Phone.waitFor("pause when hidden", () -> c.screenState == 22);
    Phone.run(() -> display.setCurrent(c));
    Phone.press(-7);
    assertEquals(11, Phone.state());
  }

  @Test
  public void theLeftSoftKeyInPlayOpensTheMenuAndTheRightOneResumes()
  {
    Phone.newGame();
    Vector<Sprite> enemies = Phone.enemies();
    // -6 in play opens the menu with resumable set; -7 there returns to the same game and clears
    // it. The enemy list read afterwards must equal the one read before.
    Phone.press(-6);
    assertEquals(55, Phone.state());
    assertTrue(Phone.read(() -> c.resumable));
    Phone.press(-7);
    assertEquals(11, Phone.state());
    assertFalse(Phone.read(() -> c.resumable));
    assertEquals("the same game goes on", enemies, Phone.enemies());
  }

  @Test
  public void continueResumesAtTheSavedLevelOrSaysThereIsNoRecord()
  {
    // A new game saves level 1, which is no record to continue from.
    Phone.newGame();
    Phone.toMenu();
    Phone.select(1);
    // 31 is shown by itself and then gives way to the menu without a key, which the wait below
    // relies on.
    assertEquals("没有记录!", 31, Phone.state());
    Phone.waitFor("the menu", () -> c.screenState == 55);

    // Set-up: reaching level 3 takes minutes of play; the game saves it as it does on its title.
    Phone.run(() -> {
      c.gameLevel = 3;
      c.saveRecord();
    });
    Phone.select(1);
    // Continue shows the title (10) for the saved level 3, not level 1.
    assertEquals(10, Phone.state());
    assertEquals(3, (int)Phone.read(() -> c.gameLevel));
    Phone.waitFor("level 3", () -> c.screenState == 11 && c.activeListBuilt);
    assertEquals("map 3 has type 2 enemies", 2, Phone.enemies().elementAt(0).type);
  }

  @Test
  public void soundSettingsToggleAndApplyOnlyOnTheLeftSoftKey()
  {
    Phone.select(2);
    // -2 moves the sound option to 1, -1 and -2 leave it at 1 again, and -7 leaves the screen
    // without applying it, so soundMuted stays false.
    assertEquals(7, Phone.state());
    Phone.press(-2);
    assertEquals(1, (int)Phone.read(() -> c.soundOption));
    Phone.press(-1);
    Phone.press(-2);
    Phone.press(-7);
    assertFalse("right soft key leaves without applying", Phone.read(() -> c.soundMuted));
    try
    {
      Phone.select(2);
      // -6 applies option 1, which sets soundMuted; a new game then creates no music player.
      Phone.press(-6);
      assertEquals(55, Phone.state());
      assertTrue(Phone.read(() -> c.soundMuted));
      Player before = Phone.read(() -> c.musicPlayer);
      Phone.newGame();
      assertSame("sound off: no music player", before, Phone.read(() -> c.musicPlayer));
    }
    finally
    {
      // Always sets the option back up with -1 and applies it with -6, so later tests play with
      // sound even if an assertion above failed.
      Phone.toMenu();
      Phone.select(2);
      Phone.press(-1);
      Phone.press(-6);
    }
    assertFalse(Phone.read(() -> c.soundMuted));
  }

  @Test
  public void helpScrollsInEightPixelStepsWithinItsText()
  {
    Phone.select(3);
    assertEquals(9, Phone.state());
    // Twenty presses of up hold helpScroll at 0; each down press subtracts 8. From -8, twenty more
    // presses would reach -168, but helpScroll stops at -152, 19 steps below 0. One up press then
    // gives -144.
    for (int i = 0; i < 20; i++)
      Phone.press(-1);
    assertEquals(0, (int)Phone.read(() -> c.helpScroll));
    Phone.press(-2);
    assertEquals(-8, (int)Phone.read(() -> c.helpScroll));
    for (int i = 0; i < 20; i++)
      Phone.press(-2);
    assertEquals(-152, (int)Phone.read(() -> c.helpScroll));
    Phone.press(-1);
    assertEquals(-144, (int)Phone.read(() -> c.helpScroll));
    Phone.press(-7);
    assertEquals(55, Phone.state());
  }

  @Test
  public void aboutReturnsToTheMenuOnTheRightSoftKey()
  {
    Phone.select(4);
    assertEquals(8, Phone.state());
    // Key 53 does nothing on the about screen (8); only -7 leaves it.
    Phone.press(53);
    assertEquals(8, Phone.state());
    Phone.press(-7);
    assertEquals(55, Phone.state());
  }
}
