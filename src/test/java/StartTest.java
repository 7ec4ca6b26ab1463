/*
 * Checks the start-up sequence (splash 44, intro 1, loading 17, menu 55) on the running MIDlet,
 * freeing each screen's image as it is left, with a key 53 press skipping the intro. It expects
 * the splash right after Phone.start, so it relies on this being the call that launches the MIDlet
 * in its JVM.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class StartTest
{
  @Test
  public void splashThenIntroSkippedByAKeyThenLoadingThenMenu() throws Exception
  {
    MainCanvas c = Phone.start();
    assertEquals("the splash shows first", 44, Phone.state());
    Phone.waitFor("the intro", () -> c.screenState == 1);
    assertNull("the splash image is released", Phone.read(() -> c.splashImage));

    Phone.press(53);
    assertEquals("a key skips the intro to loading", 17, Phone.state());
    assertNull(Phone.read(() -> c.introImage));

    Phone.waitFor("the main menu", () -> c.screenState == 55);
    assertEquals("five loading steps, 20% to 100%", 6, (int)Phone.read(() -> c.loadProgress));
    assertNotNull("step 1 loaded the player", Phone.read(() -> c.manImage));
    assertNotNull("step 2 loaded the digits", Phone.read(() -> c.wordImage));
    assertEquals("开始游戏 shown", 0, (int)Phone.read(() -> c.menuIndex));
  }
}
