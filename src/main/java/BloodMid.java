/*
 * MIDlet entry point that shows one MainCanvas when started and keeps a static reference to
 * itself, so quit() can end the application from anywhere.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class BloodMid extends MIDlet
{
    MainCanvas canvas = new MainCanvas(); 
    Display display;
    private static BloodMid instance;
    
    public BloodMid()
    {
        instance = this;
    }
    

    protected void startApp() throws MIDletStateChangeException
    {
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void destroyApp(boolean unconditional) {}

    /**
     * Call at most once per run: it clears instance afterwards.
     */
    public static void quit()
    {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }

    protected void pauseApp()
    {}
    
}
