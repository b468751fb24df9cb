package javax.microedition.midlet;

/**
 * Stand-in for the phone's API: the MIDlet base class. Its lifecycle methods keep the names the
 * game's runtime gives them.
 */
public abstract class MIDlet {
    public boolean destroyed;
    public String lastRequest;

    // destroyApp
    protected abstract void b(boolean unconditional);

    // pauseApp
    protected abstract void i();

    // startApp
    protected abstract void j();

    // notifyDestroyed
    public synchronized void lM() {
        destroyed = true;
        notifyAll();
    }

    // platformRequest: the stand-in prints the request and opens nothing.
    public boolean cM(String url) throws com.a.a.bg.c {
        lastRequest = url;
        System.out.println("platformRequest " + url);
        return false;
    }
}
