package com.a.a.bu;

import java.io.IOException;

/**
 * Stand-in for the phone's API: the SMS message connection, a billing stand-in. It answers unpaid
 * (sending throws IOException) unless a test's own call sets paid.
 */
public class c {
    public static boolean paid = false;

    // newMessage
    public h cX(String type) {
        return new h();
    }

    // send
    public void a(h message) throws IOException {
        // Nothing is sent; only the static paid flag decides success.
        if (!paid) {
            throw new IOException("payment refused");
        }
    }

    public void close() {
    }
}
