/*
 * Nothing plays; start, stop and close only flip started.
 */
package javax.microedition.media;

import javax.microedition.media.control.VolumeControl;

/**
 * Stand-in for the phone's API: a silent Player that keeps its state.
 */
public class Player {
    public int loopCount = 1;
    public boolean started;
    public final VolumeControl volume = new VolumeControl();

    public void setLoopCount(int count) {
        loopCount = count;
    }

    public void realize() {
    }

    public void prefetch() {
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
    }
}
