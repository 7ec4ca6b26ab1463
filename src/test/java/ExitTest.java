import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** In its own JVM: after 退出游戏 the MIDlet is gone. */
public class ExitTest
{
  @Test
  public void exitDestroysTheMidletAndEndsTheRepaintThread() throws Exception
  {
    MainCanvas c = Phone.start();
    Phone.waitFor("the main menu", () -> c.screenState == 55);
    for (int i = 0; i < 5; i++)
      Phone.press(-4);
    // No sync after this key: the MIDlet's event thread ends with it.
    Phone.keys().keyPressed(-6);

    c.thread.join(20000);
    assertFalse("the repaint thread ended", c.thread.isAlive());
    assertNotSame("the MIDlet was destroyed", Phone.midlet, MIDletBridge.getCurrentMIDlet());
  }
}
