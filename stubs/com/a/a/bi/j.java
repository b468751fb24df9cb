package com.a.a.bi;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the phone's API: the MIDP Display, which only remembers the current canvas.
 */
public class j {
    private static j display;
    private c current;

    // getDisplay
    public static j a(MIDlet midlet) {
        if (display == null) {
            display = new j();
        }
        return display;
    }

    // setCurrent
    public void a(c canvas) {
        current = canvas;
    }

    public c getCurrent() {
        return current;
    }
}
