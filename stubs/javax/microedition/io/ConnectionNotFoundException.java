package javax.microedition.io;

import java.io.IOException;

/**
 * Stand-in for the phone's API: ConnectionNotFoundException.
 */
public class ConnectionNotFoundException extends IOException {
}
