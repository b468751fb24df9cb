package javax.microedition.lcdui;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.microedition.enhance.MIDPHelper;

/**
 * Stand-in for the phone's API: the MIDP Image, a java.awt image loaded from the classpath.
 */
public class Image {
    final BufferedImage image;

    Image(BufferedImage image) {
        this.image = image;
    }

    public static Image createImage(String path) throws IOException {
        InputStream in = MIDPHelper.getResourceAsStream(Image.class, path);
        if (in == null) {
            throw new IOException("no image " + path);
        }
        try {
            // Undecodable data gives an Image holding null here; MIDP throws IOException.
            return new Image(ImageIO.read(in));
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
