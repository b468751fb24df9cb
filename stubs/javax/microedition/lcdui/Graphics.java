/*
 * Anchors are never rejected here: VCENTER in drawString centres the text, and BASELINE in
 * drawImage or drawRegion acts as TOP. MIDP throws IllegalArgumentException for both.
 */
package javax.microedition.lcdui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

/**
 * Stand-in for the phone's API: the MIDP Graphics, drawing into a java.awt image through
 * Graphics2D, with MIDP anchors and drawRegion transforms.
 */
public class Graphics {
    final Graphics2D g;
    final BufferedImage target;
    int color;
    /**
     * Starts with the small font, where MIDP starts with Font.getDefaultFont(), which is medium.
     */
    Font font = Font.getFont(0, 0, 8);

    public Graphics(BufferedImage target) {
        this.target = target;
        this.g = target.createGraphics();
        this.g.setComposite(AlphaComposite.SrcOver);
        setColor(0);
    }

    public void setColor(int rgb) {
        color = rgb & 0xFFFFFF;
        g.setColor(new Color(color));
    }

    public void setColor(int r, int gr, int b) {
        setColor((r & 255) << 16 | (gr & 255) << 8 | (b & 255));
    }

    public int getColor() {
        return color;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    public void fillRect(int x, int y, int w, int h) {
        g.fillRect(x, y, w, h);
    }

    public void drawRect(int x, int y, int w, int h) {
        g.drawRect(x, y, w, h);
    }

    public void drawRoundRect(int x, int y, int w, int h, int aw, int ah) {
        g.drawRoundRect(x, y, w, h, aw, ah);
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        g.drawLine(x1, y1, x2, y2);
    }

    public void setClip(int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
    }

    Rectangle clip() {
        Rectangle r = g.getClipBounds();
        return r != null ? r : new Rectangle(0, 0, target.getWidth(), target.getHeight());
    }

    public int getClipX() {
        return clip().x;
    }

    public int getClipY() {
        return clip().y;
    }

    public int getClipWidth() {
        return clip().width;
    }

    public int getClipHeight() {
        return clip().height;
    }

    // Anchors: 1 HCENTER, 2 VCENTER, 4 LEFT, 8 RIGHT, 16 TOP, 32 BOTTOM, 64 BASELINE; 0 = TOP|LEFT.
    static int left(int x, int w, int anchor) {
        return (anchor & 8) != 0 ? x - w : (anchor & 1) != 0 ? x - w / 2 : x;
    }

    static int top(int y, int h, int anchor) {
        return (anchor & 32) != 0 ? y - h : (anchor & 2) != 0 ? y - h / 2 : y;
    }

    public void drawString(String s, int x, int y, int anchor) {
        g.setFont(font.awt);
        int w = font.stringWidth(s);
        int ascent = g.getFontMetrics().getAscent();
        int baseline = (anchor & 64) != 0 ? y : top(y, font.getHeight(), anchor) + ascent;
        g.drawString(s, left(x, w, anchor), baseline);
    }

    public void drawImage(Image img, int x, int y, int anchor) {
        g.drawImage(img.image, left(x, img.getWidth(), anchor), top(y, img.getHeight(), anchor), null);
    }

    // transform: 0 NONE, 1 MIRROR_ROT180, 2 MIRROR, 3 ROT180, 4 MIRROR_ROT270, 5 ROT90, 6 ROT270, 7 MIRROR_ROT90
    public void drawRegion(Image img, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
        if (sx < 0 || sy < 0 || w <= 0 || h <= 0 || sx + w > img.getWidth() || sy + h > img.getHeight()) {
            throw new IllegalArgumentException("region outside image");
        }
        boolean turned = transform >= 4;
        int dw = turned ? h : w;
        int dh = turned ? w : h;
        double[][] m = { { 1, 0, 0, 1, 0, 0 }, { 1, 0, 0, -1, 0, h }, { -1, 0, 0, 1, w, 0 }, { -1, 0, 0, -1, w, h },
                { 0, 1, 1, 0, 0, 0 }, { 0, 1, -1, 0, h, 0 }, { 0, -1, 1, 0, 0, w }, { 0, -1, -1, 0, h, w } };
        // A transform outside 0 to 7 is folded into that range instead of throwing
        // IllegalArgumentException as in MIDP.
        double[] t = m[transform & 7];
        AffineTransform at = AffineTransform.getTranslateInstance(left(x, dw, anchor), top(y, dh, anchor));
        at.concatenate(new AffineTransform(t[0], t[1], t[2], t[3], t[4], t[5]));
        g.drawImage(img.image.getSubimage(sx, sy, w, h), at, null);
    }
}
