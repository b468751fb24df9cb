package com.game.engine.graphics;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.microedition.enhance.MIDPHelper;

/**
 * Stand-in for the phone's API: the MIDP Image, a java.awt image loaded from the classpath.
 */
public class Bitmap {
    final BufferedImage image;

    Bitmap(BufferedImage image) {
        this.image = image;
    }

    public static Bitmap createImage(String path) throws IOException {
        InputStream in = MIDPHelper.d(Bitmap.class, path);
        if (in == null) {
            throw new IOException("no image " + path);
        }
        try {
            return new Bitmap(ImageIO.read(in));
        } finally {
            in.close();
        }
    }

    public int getWidth() {
        return image.getWidth();
    }

    public int getHeight() {
        return image.getHeight();
    }
}
