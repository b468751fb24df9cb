/*
 * MIDlet entry point that builds one shared MainCanvas, shows it when the app starts, and asks it
 * to exit when destroyed, ignoring any exception.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {
    static MainCanvas canvas;
    Display display = null;

    public GameMidlet() {
        display = Display.getDisplay(this);
        canvas = new MainCanvas( this);
    }

    @Override
    protected void destroyApp(boolean unconditional) {
        try {
            canvas.exitApp();
        } catch (Exception e) {
        }
    }

    @Override
    protected void pauseApp() {
    }

    @Override
    protected void startApp() {
       display.setCurrent( canvas);
    }
}
