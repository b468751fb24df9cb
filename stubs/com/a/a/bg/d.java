package com.a.a.bg;

import java.io.IOException;

/**
 * Stand-in for the phone's API: the Connector, which opens only the SMS stand-in.
 */
public class d {
    // open
    public static Object ci(String url) throws IOException {
        return new com.a.a.bu.c();
    }
}
