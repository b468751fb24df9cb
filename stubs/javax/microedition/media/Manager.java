package javax.microedition.media;

import java.io.InputStream;

/**
 * Stand-in for the phone's API: the media Manager. The sound device is not rebuilt; it hands out
 * silent players.
 */
public class Manager {
    public static Player createPlayer(InputStream stream, String type) {
        // The stream and the type are ignored.
        return new Player();
    }
}
