import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts: it creates the one GameCanvas on the first start and shows it.
 */
public class GameMIDlet extends MIDlet {

    static GameMIDlet instance;
    GameCanvas canvas;

    public GameMIDlet() {
        instance = this;
    }

    protected void startApp() {
        if (canvas == null) {
            canvas = new GameCanvas(this);
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    /** Ends the running MIDlet; the canvas's run loop calls it once exitRequested is set. */
    public static void quit() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }
}
