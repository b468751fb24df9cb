package javax.microedition.midlet;

import javax.microedition.io.ConnectionNotFoundException;

/**
 * Stand-in for the phone's API: the MIDlet base class.
 */
public abstract class MIDlet {
    public boolean destroyed;
    public String lastRequest;

    protected abstract void destroyApp(boolean unconditional);

    protected abstract void pauseApp();

    protected abstract void startApp();

    public synchronized void notifyDestroyed() {
        destroyed = true;
        notifyAll();
    }

    // The stand-in prints the request and opens nothing.
    public boolean platformRequest(String url) throws ConnectionNotFoundException {
        lastRequest = url;
        System.out.println("platformRequest " + url);
        return false;
    }
}
