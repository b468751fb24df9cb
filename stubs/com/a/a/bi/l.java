package com.a.a.bi;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.image.BufferedImage;

/**
 * Stand-in for the phone's API: the MIDP Font, backed by a java.awt font.
 */
public class l {
    public final Font awt;
    private final FontMetrics metrics;

    private l(Font awt) {
        this.awt = awt;
        this.metrics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics().getFontMetrics(awt);
    }

    // getFont(face, style, size): SIZE_SMALL 8, MEDIUM 0, LARGE 16.
    public static l d(int face, int style, int size) {
        return new l(new Font(Font.DIALOG, style & 3, size == 8 ? 12 : size == 16 ? 16 : 14));
    }

    public int stringWidth(String s) {
        return metrics.stringWidth(s);
    }

    public int getHeight() {
        return metrics.getHeight();
    }
}
