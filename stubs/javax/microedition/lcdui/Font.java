package javax.microedition.lcdui;

import java.awt.FontMetrics;
import java.awt.image.BufferedImage;

/**
 * Stand-in for the phone's API: the MIDP Font, backed by a java.awt font.
 */
public class Font {
    public final java.awt.Font awt;
    private final FontMetrics metrics;

    private Font(java.awt.Font awt) {
        this.awt = awt;
        this.metrics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics().getFontMetrics(awt);
    }

    // SIZE_SMALL 8, MEDIUM 0, LARGE 16.
    public static Font getFont(int face, int style, int size) {
        // The face is ignored: every font is Dialog at 12, 14 or 16 points.
        return new Font(new java.awt.Font(java.awt.Font.DIALOG, style & 3, size == 8 ? 12 : size == 16 ? 16 : 14));
    }

    public int stringWidth(String s) {
        return metrics.stringWidth(s);
    }

    public int getHeight() {
        return metrics.getHeight();
    }
}
