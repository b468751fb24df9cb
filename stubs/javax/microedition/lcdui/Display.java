/*
 * setCurrent neither shows the canvas nor calls showNotify.
 */
package javax.microedition.lcdui;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the phone's API: the MIDP Display, which only remembers the current canvas.
 */
public class Display {
    private static Display display;
    private Canvas current;

    public static Display getDisplay(MIDlet midlet) {
        if (display == null) {
            display = new Display();
        }
        return display;
    }

    public void setCurrent(Canvas canvas) {
        current = canvas;
    }

    public Canvas getCurrent() {
        return current;
    }
}
