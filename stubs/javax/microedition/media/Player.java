package javax.microedition.media;

import javax.microedition.media.control.VolumeControl;

/**
 * Stand-in for the phone's API: a silent Player that keeps its state.
 */
public class Player {
    public final String type;
    public int loopCount = 1;
    public boolean realized, prefetched, started, closed;
    public final VolumeControl volume = new VolumeControl();

    Player(String type) {
        this.type = type;
    }

    public void setLoopCount(int count) {
        loopCount = count;
    }

    // realize
    public void lm() {
        realized = true;
    }

    // prefetch
    public void ln() {
        prefetched = true;
    }

    public Object getControl(String name) {
        return "VolumeControl".equals(name) ? volume : null;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public void close() {
        started = false;
        closed = true;
    }
}
