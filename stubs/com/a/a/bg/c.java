package com.a.a.bg;

import java.io.IOException;

/**
 * Stand-in for the phone's API: ConnectionNotFoundException.
 */
public class c extends IOException {
}
