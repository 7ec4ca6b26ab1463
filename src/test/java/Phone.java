import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator's headless launcher, as the phone's runtime does, and
 * drives it through the event thread that also runs paint, so every read sees a whole frame.
 */
final class Phone
{
  static BloodMid midlet;
  static MainCanvas canvas;

  /** Starts the MIDlet once per test JVM. */
  static MainCanvas start() throws Exception
  {
    if (midlet == null)
    {
      Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "BloodMid" });
      long end = System.currentTimeMillis() + 20000;
      while (!(MIDletBridge.getCurrentMIDlet() instanceof BloodMid))
      {
        assertTrue("BloodMid did not start", System.currentTimeMillis() < end);
        Thread.sleep(5);
      }
      midlet = (BloodMid)MIDletBridge.getCurrentMIDlet();
      canvas = midlet.canvas;
    }
    return canvas;
  }

  /** Runs the job on the game's event thread, between two frames, and returns its result. */
  @SuppressWarnings("unchecked")
  static <T> T read(Callable<T> job)
  {
    Object[] result = new Object[2];
    CountDownLatch done = new CountDownLatch(1);
    Display.getDisplay(midlet).callSerially(() -> {
      try
      {
        result[0] = job.call();
      }
      catch (Throwable t)
      {
        result[1] = t;
      }
      done.countDown();
    });
    try
    {
      if (!done.await(20, TimeUnit.SECONDS))
        fail("the game's event thread did not answer");
    }
    catch (InterruptedException e)
    {
      throw new AssertionError(e);
    }
    if (result[1] != null)
      throw new AssertionError((Throwable)result[1]);
    return (T)result[0];
  }

  static void run(Runnable job)
  {
    read(() -> {
      job.run();
      return null;
    });
  }

  /** Bounded polling: fails when the game does not reach the condition within 30 s. */
  static void waitFor(String what, BooleanSupplier condition)
  {
    long end = System.currentTimeMillis() + 30000;
    while (!Phone.<Boolean>read(condition::getAsBoolean))
    {
      if (System.currentTimeMillis() > end)
        fail("timed out waiting for " + what);
      try
      {
        Thread.sleep(2);
      }
      catch (InterruptedException e)
      {
        throw new AssertionError(e);
      }
    }
  }

  static int state()
  {
    return read(() -> (int)canvas.screenState);
  }

  static DisplayAccess keys()
  {
    return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
  }

  /** Presses and releases a key; returns once the game has handled both. */
  static void press(int key)
  {
    keys().keyPressed(key);
    keys().keyReleased(key);
    read(() -> null);
  }

  static void hold(int key)
  {
    keys().keyPressed(key);
    read(() -> null);
  }

  static void release(int key)
  {
    keys().keyReleased(key);
    read(() -> null);
  }

  /** Back to the main menu through the game's own keys, from any screen that takes them. */
  static void toMenu()
  {
    for (int i = 0; i < 5 && state() != 55; i++)
    {
      waitFor("a screen that takes keys", () -> {
        int s = canvas.screenState;
        return s == 7 || s == 8 || s == 9 || s == 11 || s == 16 || s == 22 || s == 55;
      });
      switch (state())
      {
      case 11:
        press(-6);
        break;
      case 16:
        press(53);
        break;
      case 55:
        break;
      default:
        press(-7);
        break;
      }
    }
    waitFor("the main menu", () -> canvas.screenState == 55);
  }

  /** Runs main menu entry 0 to 5. */
  static void select(int entry)
  {
    for (int i = 0; i < 5; i++)
      press(-3);
    for (int i = 0; i < entry; i++)
      press(-4);
    press(-6);
  }

  /** Starts a new game from the menu and waits for its first frame of play. */
  static void newGame()
  {
    toMenu();
    select(0);
    waitFor("play", () -> canvas.screenState == 11 && canvas.activeListBuilt);
  }

  /** The enemies in play, read on the event thread. */
  static Vector<Sprite> enemies()
  {
    return read(() -> {
      Vector<Sprite> found = new Vector<Sprite>();
      for (int i = 0; i < canvas.actors.size(); i++)
        if (((Sprite)canvas.actors.elementAt(i)).type != 0)
          found.addElement((Sprite)canvas.actors.elementAt(i));
      return found;
    });
  }
}
