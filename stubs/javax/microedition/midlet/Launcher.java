/*
 * pauseApp is never called, and startApp runs once on the main thread.
 */
package javax.microedition.midlet;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

import javax.microedition.lcdui.Display;

/**
 * Stand-in for the phone's application manager: creates GameMidlet, starts it, shows its canvas
 * in a window, destroys it when the window closes and ends the program when it is destroyed.
 */
public class Launcher {
    public static void main(String[] args) throws Exception {
        final MIDlet midlet = (MIDlet) Class.forName("GameMidlet").getDeclaredConstructor().newInstance();
        midlet.startApp();
        JFrame frame = Display.getDisplay(midlet).getCurrent().showWindow();
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                midlet.destroyApp(true);
                midlet.notifyDestroyed();
            }
        });
        synchronized (midlet) {
            while (!midlet.destroyed) {
                midlet.wait();
            }
        }
        System.exit(0);
    }
}
