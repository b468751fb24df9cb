package javax.microedition.media.control;

/**
 * Stand-in for the phone's API: the volume of a silent Player.
 */
public class VolumeControl {
    public int level = 100;

    public int setLevel(int level) {
        this.level = Math.max(0, Math.min(100, level));
        return this.level;
    }
}
