package javax.microedition.enhance;

import java.io.InputStream;

/**
 * Stand-in for the phone's API: opens a resource of the game's jar through the game's class
 * loader, whatever class is passed (a system class finds no resource of the game).
 */
public class MIDPHelper {
    public static InputStream getResourceAsStream(Class<?> cls, String path) {
        return MIDPHelper.class.getClassLoader().getResourceAsStream(path.startsWith("/") ? path.substring(1) : path);
    }
}
