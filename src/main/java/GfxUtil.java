/*
 * Static helpers for a MIDP canvas game. They draw sprite-sheet cells, framed panels, scroll
 * lists, button columns, confirm dialogs, outlined and colour-marked text, and row-by-row wave
 * distortions of an image. They also parse '&'/',' separated integer tables and provide
 * array-growing, hit-test and key-to-bit-flag utilities. Marked text flows through wrapText into
 * lines, which drawScrollList passes to drawMarkedText, and drawMarkedText takes colours from
 * applyMarkerColor. Most clipped drawing helpers end by resetting the clip to the full screen size
 * held by GameController.gameCanvas, so any clip a caller set beforehand is gone afterwards.
 * Shared static state is the random generator, the caretPending flag kept between drawMarkedText
 * calls, and the phase counter that each wave call advances.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Graphics;
import java.lang.reflect.Array;
import java.util.Random;
import java.util.Vector;

/**
 * Every member is static; callers use the class without an instance.
 */
public class GfxUtil
{

    // Draws a scrollable list with a scroll bar; returns the index of the first visible row
    public static int drawScrollList(MainCanvas gamecanvas, Graphics g, String s[], int i, int j, int k, int l, 
            int i1, boolean flag)
    {
        int j1 = g.getColor();
        // A null or empty list draws nothing and reports row 0 as the first visible one.
        if(s == null || s.length == 0)
            return 0;
        // Rows that fit use a pitch of fontHeight + 2, capped at the list length; for example,
        // height 100 with fontHeight 12 gives 100 / 14 = 7 rows.
        int l1 = i1 / (MainCanvas.fontHeight + 2);
        if(l1 > s.length)
            l1 = s.length;
        // i2 is the scroll-thumb height per item over a track of i1 - 30 px, and half the
        // remainder j2 centres the track; for example, 70 px over 8 items gives i2 = 8 and j2 = 6,
        // shifting the track 3 px.
        int i2 = (i1 - 30) / s.length;
        int j2 = (i1 - 30) % s.length;
        int k2;
        // The first visible row follows the selection but is capped so the last page is full and
        // floored at 0; for example, 20 items, 7 visible and selection 18 give k2 = 13.
        if(i > s.length - l1)
            k2 = s.length - l1;
        else
            k2 = i;
        if(k2 < 0)
            k2 = 0;
        g.setColor(j1);
        for(int l2 = k2; l2 < k2 + l1; l2++)
        {
            // The highlight bar appears only when flag is set, is l - 30 wide so it stops short of
            // the scroll bar, and switches the text colour for that row; flag also indents every
            // row by 10 px.
            if(flag && l2 == i)
            {
                g.setColor(255, 255, 255);
                g.fillRect(j, (l2 - k2) * (MainCanvas.fontHeight + 2) + k + 5, l - 30, MainCanvas.fontHeight + 2);
                g.setColor(9055202);
            }
            drawMarkedText(gamecanvas, g, s[l2], j + 5 + (flag ? 10 : 0), (l2 - k2) * (MainCanvas.fontHeight + 2) + k + 5, 0);
        }

        // The scroll bar sits at the right edge of the area: an outlined track, two cross lines
        // near its ends, and a thumb that starts k2 * i2 px down and is i2 * l1 px tall, so it
        // never exceeds the i1 - 30 px track.
        g.setColor(5925747);
        g.drawRect((j + l) - 4, (k + 10) + j2 / 2, 4, (i1 - 21) - j2);
        g.drawLine(j + l, (k + 13) + j2 / 2, (j + l) - 4, (k + 13) + j2 / 2);
        g.drawLine(j + l, ((k + i1) - 14) - j2 / 2, (j + l) - 4, ((k + i1) - 14) - j2 / 2);
        g.setColor(11119019);
        g.fillRect((j + l) - 3, (k + 15) + j2 / 2 + k2 * i2, 3, i2 * l1);
        // The caller gets k2 back so it can keep the scroll position between frames.
        return k2;
    }

    /**
     * Returns image unchanged if it is set. Otherwise it loads from path, and on failure logs and
     * returns null.
     */
    public static Image loadImage(Image image, String path)
    {
        Image result = image;
        if(result == null)
            try
            {
                result = Image.createImage(path);
            }
            catch(Exception _ex)
            {
                System.out.println("createImage " + path + " error");
            }
        return result;
    }

    /**
     * Appends in place, so the caller's buffer grows; the return value is the buffer's whole
     * accumulated text, not just s.
     */
    static String appendToBuffer(StringBuffer stringbuffer, String s)
    {
        stringbuffer.append(s);
        return stringbuffer.toString();
    }

    /**
     * Appends {dataId, step, frame, duration, levelId} to GameController.frameDurations, the rows
     * Sprite.loadFrameData reads frame durations from.
     */
    public static void addFrameDuration(int levelId, int dataId, int step, int frame, int duration)
    {
        // The row order is dataId, step, frame, duration, levelId, which differs from the
        // parameter order; readers index the row by these positions.
        int ai[] = new int[5];
        ai[0] = dataId;
        ai[1] = step;
        ai[2] = frame;
        ai[3] = duration;
        ai[4] = levelId;
        GameController.frameDurations.addElement(ai);
    }

    // Draws a bordered frame, optionally with a striped background and corner images
    static void drawFrame(Graphics g, int i, int j, int k, int l, boolean striped, int cornerStyle)
    {
        Image corner = null;
        // j1 is k - 1 because drawRect covers width + 1 pixels, so the outer border spans exactly
        // k px; the height is not reduced and spans l + 1 px.
        int j1 = k - 1;
        int k1 = l;
        // Corner styles 1 to 3 pick one of three corner images; any other value draws no corners.
        if(cornerStyle == 1)
            corner = GameController.jiaoImage1;
        else
        if(cornerStyle == 2)
            corner = GameController.jiaoImage2;
        else
        if(cornerStyle == 3)
            corner = GameController.jiaoImage3;
        // Stripes are 9 px bands in two alternating colours over the inner height l - 4, with the
        // last band cut to the remainder; for example, l = 42 leaves 38 px, which gives four full
        // bands plus a 2 px band.
        if(striped)
        {
            int l1 = (k1 - 4) % 9;
            int j2 = (k1 - 4) / 9 + (l1 == 0 ? 0 : 1);
            for(int k2 = 0; k2 < j2; k2++)
            {
                if(k2 % 2 == 1)
                    g.setColor(16114369);
                else
                    g.setColor(13746341);
                if(k2 == j2 - 1 && l1 != 0)
                    g.fillRect(i + 2, j + 2 + k2 * 9, j1 - 4, l1);
                else
                    g.fillRect(i + 2, j + 2 + k2 * 9, j1 - 4, 9);
            }

        }
        // Four nested rectangles, each inset 1 px per side (width and height shrink by 2), are
        // drawn in black, black, a third colour and black.
        g.setColor(0);
        g.drawRect(i, j, j1, k1);
        i++;
        j++;
        j1 -= 2;
        k1 -= 2;
        g.drawRect(i, j, j1, k1);
        i++;
        j++;
        j1 -= 2;
        k1 -= 2;
        g.setColor(8866074);
        g.drawRect(i, j, j1, k1);
        i++;
        j++;
        j1 -= 2;
        k1 -= 2;
        g.setColor(0);
        g.drawRect(i, j, j1, k1);
        // Undoing the three insets returns to the outer rectangle so the corner images land on its
        // outer corners.
        i -= 3;
        j -= 3;
        j1 += 6;
        k1 += 6;
        if(corner != null)
        {
            int cornerWidth = corner.getWidth();
            int cornerHeight = corner.getHeight();
            // Transforms follow the Sprite constants: 0 is none, 2 mirrors for the top-right, 1
            // (mirror plus 180°) flips vertically for the bottom-left, and 3 rotates 180° for the
            // bottom-right; the + 1 accounts for the right and bottom edges lying at i + j1 and j
            // + k1 inclusive.
            drawImage(g, corner, 0, 0, cornerWidth, cornerHeight, 0, i, j, 0);
            drawImage(g, corner, 0, 0, cornerWidth, cornerHeight, 2, (i + j1) - cornerWidth + 1, j, 0);
            drawImage(g, corner, 0, 0, cornerWidth, cornerHeight, 1, i, (j + k1) - cornerHeight + 1, 0);
            drawImage(g, corner, 0, 0, cornerWidth, cornerHeight, 3, (i + j1) - cornerWidth + 1, (j + k1) - cornerHeight + 1, 0);
        }
    }

    /**
     * Draws digits and the characters '/', '+' and '-' as 7x7 cells of smallNumImage placed 7 px
     * apart. A k of 0 or more selects a set of 13 cells (digits, then '/', '+', '-'), so '+' in
     * set 1 is cell 13 + 11 = 24; a negative k falls back to set 0. Any other character makes
     * parseInt throw NumberFormatException.
     */
    public static void drawNumberString(Graphics g, int x, int y, String s, int k, boolean withinClip)
    {
        int i1 = 10;
        if(k >= 0)
            i1 = 13;
        else
            k = 0;
        int l = s.length();
        for(int j1 = 0; j1 < l; j1++)
        {
            int l1;
            if(s.substring(j1, j1 + 1).equals("/"))
                l1 = k * i1 + 10;
            else
            if(s.substring(j1, j1 + 1).equals("+"))
                l1 = k * i1 + 11;
            else
            if(s.substring(j1, j1 + 1).equals("-"))
                l1 = k * i1 + 12;
            else
                l1 = Integer.parseInt(s.substring(j1, j1 + 1)) + k * i1;
            // The boolean overload intersects the cell with the current clip, while drawTiledImage
            // replaces the clip outright.
            if(withinClip)
                drawImage(g, GameController.smallNumImage, x + 7 * j1, y, 7, 7, l1, withinClip);
            else
                drawTiledImage(g, GameController.smallNumImage, x + 7 * j1, y, 7, 7, l1);
        }

    }

    /**
     * Only reorders the arguments for drawRegion; a null image draws nothing.
     */
    public static void drawImageAt(Graphics g, int transform, Image image, int x, int y, int srcX, int srcY, int width, 
            int height, int anchor)
    {
        drawImage(g, image, srcX, srcY, width, height, transform, x, y, anchor);
    }

    /**
     * The height serves as both sides, so the image is taken as square; the four copies meet at
     * (x, y).
     */
    public static void drawCornerImages(Graphics g, Image image, int x, int y)
    {
        int size = image.getHeight();
        // The top-left copy is drawn as is; transform 2 mirrors it for the top-right, 6 rotates it
        // 270° for the bottom-left and 7 mirrors and rotates it 90° for the bottom-right.
        g.drawImage(image, x - size, y - size, 0);
        drawImage(g, image, 0, 0, size, size, 2, x, y - size, 0);
        drawImage(g, image, 0, 0, size, size, 6, x - size, y, 0);
        drawImage(g, image, 0, 0, size, size, 7, x, y, 0);
    }

    // Draws one cell of a sprite sheet laid out in rows of equal-sized frames
    public static void drawTiledImage(Graphics g, Image image, int x, int y, int width, int height, int frame)
    {
        // Frame number frame sits at column frame % framesPerRow, row frame / framesPerRow.
        // Example: a sheet 70 px wide with width = 7 puts frame 13 at column 3, row 1.
        int framesPerRow = image.getWidth() / width;
        // The clip limits output to a single cell, and the image is shifted so that the chosen
        // cell lands at (x, y).
        g.setClip(x, y, width, height);
        g.drawImage(image, x - frame % framesPerRow * width, y - frame / framesPerRow * height, 0);
        // Resetting to the full screen discards any clip the caller had set.
        g.setClip(0, 0, GameController.gameCanvas.screenWidth, GameController.gameCanvas.screenHeight);
    }

    /**
     * Clips to the width x height box at (x, y) and shows the image from offset (srcX, srcY).
     */
    public static void drawImage(Graphics g, Image image, int x, int y, int srcX, int srcY, int width, int height)
    {
        // For example, with srcX = 10 the image is drawn 10 px left of x, so the box shows the
        // image from its eleventh column on.
        g.setClip(x, y, width, height);
        g.drawImage(image, x - srcX, y - srcY, 0);
        g.setClip(0, 0, GameController.gameCanvas.screenWidth, GameController.gameCanvas.screenHeight);
    }

    /**
     * The transform takes the Sprite transform constants; drawRegion is skipped when image is
     * null.
     */
    public static void drawImage(Graphics g, Image image, int srcX, int srcY, int width, int height, int transform, int x, 
            int y, int anchor)
    {
        if(image != null)
            g.drawRegion(image, srcX, srcY, width, height, transform, x, y, anchor);
    }

    // Like drawTiledImage, but restricted to the intersection with the current clip
    public static void drawImage(Graphics g, Image image, int i, int j, int k, int l, int i1, boolean withinClip)
    {
        // j1 is the number of frames per row of the sheet, used to find the frame's column and row
        // as in drawTiledImage.
        int j1 = image.getWidth() / k;
        int k1 = g.getClipX();
        int l1 = g.getClipY();
        int i2 = g.getClipWidth();
        int j2 = g.getClipHeight();
        // The new clip origin is the later of the cell origin and the current clip origin on each
        // axis.
        int k2 = i <= k1 ? k1 : i;
        int l2 = j <= l1 ? l1 : j;
        int i3 = 0;
        int j3 = 0;
        // The overlap width depends on where the cell sits. If it starts inside the clip, it keeps
        // its full width unless it runs past the clip's right edge. Otherwise the overlap runs
        // from the clip's left edge, to the cell's end or to the clip's right edge. For example, a
        // clip 0..100 with a 7 px cell at x = 95 gives 5.
        if(i > k1)
        {
            if(i + k <= k1 + i2)
                i3 = k;
            else
            if(i + k > k1 + i2)
                i3 = (k1 + i2) - i;
        } else
        if(i + k >= k1 + i2)
            i3 = i2;
        else
        if(i + k < i2 + k1)
            i3 = (i + k) - k1;
        // The same rule as for the width, applied to the vertical extent.
        if(j > l1)
        {
            if(j + l <= l1 + j2)
                j3 = l;
            else
            if(j + l > l1 + j2)
                j3 = (l1 + j2) - j;
        } else
        if(j + l >= l1 + j2)
            j3 = j2;
        else
        if(j + l < j2 + l1)
            j3 = (j + l) - l1;
        g.setClip(k2, l2, i3, j3);
        // k3 and l3 are the parts of the cell cut off at the left and top, subtracted so the image
        // keeps its unclipped position; for example, a cell at x = -3 with the clip at 0 gives k2
        // = 0 and k3 = 3, so the sheet still starts at -3 minus the column offset.
        int k3 = i < k1 ? k1 - i : 0;
        int l3 = j < l1 ? l1 - j : 0;
        g.drawImage(image, k2 - i1 % j1 * k - k3, l2 - i1 / j1 * l - l3, 0);
        // The caller's clip, read above, is not restored; the clip ends at full screen.
        g.setClip(0, 0, GameController.gameCanvas.screenWidth, GameController.gameCanvas.screenHeight);
    }

    /**
     * Digits come from glyphSet (ten glyphs each), with digitWidth px per digit, centred on x.
     */
    public static void drawDigitImages(Graphics g, Image image, int x, int y, String text, int glyphSet, int digitWidth, 
            int digitHeight)
    {
        int length = text.length();
        for(int i = 0; i < length; i++)
        {
            int glyph = Integer.parseInt(text.substring(i, i + 1)) + glyphSet * 10;
            // The run is centred on x; for example, 3 digits of width 8 start at x - 12. A
            // non-digit character throws NumberFormatException.
            drawTiledImage(g, image, x + i * digitWidth - (length * digitWidth) / 2, y, digitWidth, digitHeight, glyph);
        }

    }

    /**
     * Draws 5x8 cells 5 px apart. A k of 0 or more uses sets 11 cells apart, so digit 4 in set 1
     * is cell 15; a negative k uses set 0. '/', '+' and '-' map to the fixed cells 21, 32 and 10
     * whatever the set.
     */
    public static void drawDigitSprites(Graphics g, Image image, int x, int y, String s, int k, boolean withinClip)
    {
        int i1 = 10;
        if(k >= 0)
            i1 = 11;
        else
            k = 0;
        int j1 = s.length();
        for(int k1 = 0; k1 < j1; k1++)
        {
            int l1 = 0;
            if(s.substring(k1, k1 + 1).equals("/"))
                l1 = 21;
            else
            if(s.substring(k1, k1 + 1).equals("+"))
                l1 = 32;
            else
            if(s.substring(k1, k1 + 1).equals("-"))
                l1 = 10;
            else
                l1 = Integer.parseInt(s.substring(k1, k1 + 1)) + k * i1;
            if(withinClip)
                drawImage(g, image, x + k1 * 5, y, 5, 8, l1, withinClip);
            else
                drawTiledImage(g, image, x + k1 * 5, y, 5, 8, l1);
        }

    }

    /**
     * Redraws the image region (i, j, k, l) one 1 px row at a time at (i1, j1), shifting each
     * source row by a sine offset scaled by d for a wave effect. Setting flag also flips the
     * region vertically. k1 is read as Graphics anchor bits: RIGHT (8) or HCENTER (1) move the
     * output left, and BOTTOM (0x20) or VCENTER (2) move it up. A d outside 0..1 or a region
     * outside the image throws IllegalArgumentException.
     */
    public static void drawWaveAlpha(Graphics g, Image gameimage, boolean flag, double d, int i, int j, int k, int l, 
            int i1, int j1, int k1)
    {
        if(d < 0.0D || d > 1.0D)
            throw new IllegalArgumentException();
        int l1 = l >> 3;
        int i2 = 0;
        i2 -= (k1 & 8) == 0 ? (k1 & 1) != 0 ? k >> 1 : 0 : k;
        int j2 = 0;
        j2 -= (k1 & 0x20) == 0 ? (k1 & 2) != 0 ? l >> 1 : 0 : l;
        if(i < 0 || j < 0 || k < 0 || l < 0 || i + k > gameimage.getWidth() || j + l > gameimage.getHeight())
            throw new IllegalArgumentException();
        // phase is shared and advanced on every call, which makes the wave move from frame to
        // frame.
        phase++;
        for(int k2 = 0; k2 < l; k2++)
        {
            // The amplitude grows with the row index; for example, with l = 80 (l1 = 10) and d =
            // 1, row 0 shifts by at most (20 * 10) / 80 = 2 px, while row 79 shifts by up to 990 /
            // 80, about 12 px.
            int l2 = (int)(((k2 + 20) * l1 * Math.sin(((double)l1 * (double)(l - k2)) / (double)(k2 + 1) + (double)phase)) / (double)l * d);
            // The clamp keeps the source row k2 + l2 within 0..l - 1, so no row is read from
            // outside the region.
            if(k2 + l2 < 0)
                l2 = -k2;
            else
            if(k2 + l2 >= l)
                l2 = l - k2 - 1;
            g.setClip(i1 + i2, (j1 + j2) + k2, k, 1);
            // In the flipped case the row drawn at line k2 comes from source row j + (l - 1 - k2)
            // - l2; otherwise it comes from j + k2 + l2. Anchor 20 is TOP|LEFT.
            if(flag)
                g.drawImage(gameimage, i1 + i2 - i, l2 + ((j1 + j2 - j) - l + 1 + (k2 << 1)), 20);
            else
                g.drawImage(gameimage, i1 + i2 - i, j1 + j2 - j - l2, 20);
        }

    }

    /**
     * The integer version of drawWaveAlpha: i from 0 to 10 scales the amplitude, and sineAt
     * replaces Math.sin. The region check, anchor bits, clamping and flip all work the same way.
     */
    public static void drawWaveScaled(Graphics g, Image gameimage, boolean flag, int i, int j, int k, int l, int i1, 
            int j1, int k1, int l1)
    {
        if(i < 0 || i > 10)
            throw new IllegalArgumentException();
        if(j < 0 || k < 0 || l < 0 || i1 < 0 || j + l > gameimage.getWidth() || k + i1 > gameimage.getHeight())
            throw new IllegalArgumentException();
        int i2 = i1 >> 3;
        int j2 = 0;
        j2 -= (l1 & 8) == 0 ? (l1 & 1) != 0 ? l >> 1 : 0 : l;
        int k2 = 0;
        k2 -= (l1 & 0x20) == 0 ? (l1 & 2) != 0 ? i1 >> 1 : 0 : i1;
        phase++;
        for(int l2 = 0; l2 < i1; l2++)
        {
            // The shift of 6 applies to the sum, because + binds tighter than <<; the final >> 13
            // divides out sineAt's 1024 scale times 8, so i = 8 gives about the peak amplitude of
            // d = 1 above.
            int i3 = (l2 + 20) * i2 * sineAt((i1 - l2) * i2 / (l2 + 1) + phase << 6) / i1 * i >> 13;
            if(l2 + i3 < 0)
                i3 = -l2;
            else
            if(l2 + i3 >= i1)
                i3 = i1 - l2 - 1;
            g.setClip(j1 + j2, (k1 + k2) + l2, l, 1);
            if(flag)
                g.drawImage(gameimage, j1 + j2 - j, i3 + ((k1 + k2 - k) - i1 + 1 + (l2 << 1)), 20);
            else
                g.drawImage(gameimage, j1 + j2 - j, k1 + k2 - k - i3, 20);
        }

    }

    /**
     * The text is drawn four times, shifted 1 px left, down, right and up, in colour l, then once
     * in colour k on top; colour k stays set when the method returns.
     */
    public static void drawOutlinedText(Graphics g, String s, int i, int j, int k, int l)
    {
        g.setColor(l);
        g.drawString(s, i - 1, j, 0);
        g.drawString(s, i, j + 1, 0);
        g.drawString(s, i + 1, j, 0);
        g.drawString(s, i, j - 1, 0);
        g.setColor(k);
        g.drawString(s, i, j, 0);
    }

    // Draws text with inline markers: #, $, *, @ switch colour, / restores it, ^ escapes the next character, & is a gap
    static void drawMarkedText(MainCanvas gamecanvas, Graphics g, String s, int i, int j, int k)
    {
        // The colour in effect on entry is what the '/' marker restores, and it is set again at
        // the end whatever markers were used.
        int l = g.getColor();
        // The fast path checks only #, $, *, /, @ and &, so a string whose only special character
        // is '^' is drawn as is, caret included.
        if(s.indexOf("#") == -1 && s.indexOf("$") == -1 && s.indexOf("*") == -1 && s.indexOf("/") == -1 && s.indexOf("@") == -1 && s.indexOf("&") == -1)
        {
            g.drawString(s, i, j, k);
        } else
        {
            int i1 = s.length();
            for(int j1 = 0; j1 < i1; j1++)
            {
                String s1 = s.substring(j1, j1 + 1);
                if(s1.equals("^"))
                {
                    // caretPending is static, so a '^' at the very end of one string makes the
                    // first character of the next call print literally.
                    caretPending = true;
                } else
                if(caretPending)
                {
                    caretPending = false;
                    g.drawString(s1, i, j, k);
                    i += MainCanvas.font.stringWidth(s1);
                } else
                if(s1.equals("&"))
                {
                    // The gap draws two spaces but advances x only by the width of '&'.
                    g.drawString("  ", i, j, k);
                    i += MainCanvas.font.stringWidth(s1);
                } else
                if(!applyMarkerColor(g, s1, l))
                {
                    g.drawString(s1, i, j, k);
                    i += MainCanvas.font.stringWidth(s1);
                }
            }

        }
        g.setColor(l);
    }

    /**
     * The comparisons are strict, so a point on the rectangle's edge counts as outside.
     */
    static boolean isInsideRect(int x, int y, int width, int height, int pointX, int pointY)
    {
        return pointX < x + width && pointX > x && pointY < y + height && pointY > y;
    }

    /**
     * Returns true when the other box, given by its top-left corner and size, overlaps this one,
     * with touching edges excluded; for example, x = 0, width 10 and a box at -5 of width 6
     * overlap, because -5 > -6.
     */
    static boolean isInsideExpanded(int x, int y, int width, int height, int otherX, int otherY, int otherWidth, 
            int otherHeight)
    {
        // The area extends otherWidth to the left and otherHeight upwards.
        return otherX > x - otherWidth && otherX < x + width && otherY > y - otherHeight && otherY < y + height;
    }

    /**
     * Scans from the last entry to the first and compares the first two ints of each entry; every
     * element must be an int[] with at least two values, and an empty vector gives false.
     */
    public static boolean hasRectAt(int first, int second, Vector entries)
    {
        for(int k = entries.size(); --k >= 0;)
        {
            int entry[] = (int[]) entries.elementAt(k);
            if(entry[0] == first && entry[1] == second)
                return true;
        }

        return false;
    }

    // Sets the colour for a marker character; returns false if the character is no marker
    static boolean applyMarkerColor(Graphics g, String s, int baseColor)
    {
        boolean isMarker = true;
        if(s.equals("#"))
            g.setColor(0xff0000);
        else
        if(s.equals("$"))
            g.setColor(29853);
        else
        if(s.equals("*"))
            g.setColor(255);
        else
        if(s.equals("@"))
            g.setColor(0xff00ff);
        else
        if(s.equals("/"))
            g.setColor(baseColor);
        else
            isMarker = false;
        return isMarker;
    }

    /**
     * Stacks s.length rounded buttons in a column inside width l and height i1. Each button is 2 *
     * fontHeight tall, with equal gaps above, between and below; for example, i1 = 200, three
     * buttons and fontHeight 16 give gaps of (200 - 96) / 4 = 26. The returned point is x at 3/5
     * of the width and y near the selected button's text; y stays 0 when i matches no button.
     */
    public static int[] drawButtonRow(MainCanvas gamecanvas, String s[], Graphics g, int i, int j, int k, int l, int i1, boolean flag)
    {
        int ai[] = new int[2];
        int j1 = MainCanvas.fontHeight * 2;
        int k1 = l / 2;
        int l1 = (i1 - s.length * j1) / (s.length + 1);
        k += l1;
        for(int i2 = 0; i2 < s.length; i2++)
        {
            int j2 = j + (l - k1 - MainCanvas.cjkCharWidth) / 2;
            g.setColor(10577920);
            g.drawRoundRect(j2, k, k1 + MainCanvas.cjkCharWidth, j1, 7, 7);
            // The arrows flank the selected button only when flag is set; tickCounter / 3 % 2
            // shifts them 1 px outward every third tick, using cells 3 and 2 of the 13x13 arrow
            // sheet.
            if(i == i2 && flag)
            {
                drawTiledImage(g, GameController.arrowImage, (j2 - 17) - GameController.tickCounter / 3 % 2, (j1 / 2 + k) - 7, 13, 13, 3);
                drawTiledImage(g, GameController.arrowImage, j2 + k1 + 13 + GameController.tickCounter / 3 % 2, (j1 / 2 + k) - 7, 13, 13, 2);
            }
            g.setColor(15653010);
            g.fillRect(j2 + 4, k + 4, MainCanvas.cjkCharWidth + k1 - 8, j1 - 8);
            drawOutlinedText(g, s[i2], j + (l - MainCanvas.font.stringWidth(s[i2])) / 2, k + MainCanvas.fontHeight / 2, 3154432, 14327808);
            if(i == i2)
                ai[1] = ((MainCanvas.fontHeight / 3) * 2 + k) + 5;
            k += l1 + j1;
        }

        ai[0] = (l / 5) * 3 + j;
        return ai;
    }

    /**
     * Draws a centred striped frame 16 px wider than the message and 5 * charWidth tall, with the
     * message near its top and two fixed one-character labels at mid-height. The returned point
     * marks the left label when i is 1 and the right label for any other value.
     */
    public static int[] drawConfirmDialog(GameController game, String s, Graphics g, int i)
    {
        int ai[] = new int[2];
        drawFrame(g, (GameController.gameCanvas.screenWidth - MainCanvas.font.stringWidth(s)) / 2 - 8, (GameController.gameCanvas.screenHeight - game.charWidth * 5) / 2, MainCanvas.font.stringWidth(s) + 16, game.charWidth * 5, true, 2);
        g.setColor(0);
        drawMarkedText(GameController.gameCanvas, g, s, (GameController.gameCanvas.screenWidth - MainCanvas.font.stringWidth(s)) / 2, (GameController.gameCanvas.screenHeight - game.charWidth * 5) / 2 + 6, 0);
        g.drawString("\u662F", (GameController.gameCanvas.screenWidth - MainCanvas.font.stringWidth(s)) / 2 + game.charWidth, GameController.gameCanvas.screenHeight / 2 + 4, 0);
        g.drawString("\u5426", (GameController.gameCanvas.screenWidth + MainCanvas.font.stringWidth(s)) / 2 - game.charWidth * 2, GameController.gameCanvas.screenHeight / 2 + 4, 0);
        ai[1] = GameController.gameCanvas.screenHeight / 2 + 10;
        if(i == 1)
            ai[0] = (GameController.gameCanvas.screenWidth - MainCanvas.font.stringWidth(s)) / 2 + game.charWidth * 2;
        else
            ai[0] = (GameController.gameCanvas.screenWidth + MainCanvas.font.stringWidth(s)) / 2 - game.charWidth;
        return ai;
    }

    /**
     * The extra i slots are zero; an i below zero throws instead of shrinking the array.
     */
    public static int[] extendArray(int ai[], int i)
    {
        int ai1[] = new int[ai.length + i];
        System.arraycopy(ai, 0, ai1, 0, ai.length);
        return ai1;
    }

    // Splits marked text into lines no wider than i, carrying the active colour marker to the next line
    static String[] wrapText(String s, int i, MainCanvas gamecanvas)
    {
        // j marks that a '^' came just before, s1 is the active colour marker, s5 is a marker
        // found at the very start of the text, and s7 is the text still unconsumed.
        String as[] = null;
        Vector vector = new Vector();
        int j = 0;
        String s1 = null;
        String s5 = null;
        if(s.length() > 0)
        {
            s5 = s.substring(0, 1);
            if(!s5.equals("#") && !s5.equals("$") && !s5.equals("*") && !s5.equals("@"))
                s5 = null;
        }
        String s7 = s;
        do
        {
            if(!MainCanvas.ready)
                break;
            String s2;
            int j1;
            // A new line starts with the carried marker s1, but only once a character has been
            // placed (s5 is null); the prefix is not counted in the width j1.
            if(s1 != null && s5 == null)
            {
                s2 = s1;
                j1 = 0;
            } else
            {
                s2 = "";
                j1 = 0;
            }
            do
            {
                if(s7.length() <= 0)
                    break;
                String s3 = s7.substring(0, 1);
                // '^' suppresses the next marker's colour effect; marker characters themselves
                // stay in the line and count toward its width.
                if(s3.equals("^"))
                {
                    j = 1;
                } else
                if(s3.equals("#"))
                {
                    if(j == 0)
                        s1 = s3;
                    else
                        j = 0;
                } else
                if(s3.equals("$"))
                {
                    if(j == 0)
                        s1 = s3;
                    else
                        j = 0;
                } else
                if(s3.equals("*"))
                {
                    if(j == 0)
                        s1 = s3;
                    else
                        j = 0;
                } else
                if(s3.equals("@"))
                {
                    if(j == 0)
                        s1 = s3;
                    else
                        j = 0;
                } else
                if(s3.equals("/"))
                {
                    if(j == 0)
                        s1 = null;
                    else
                        j = 0;
                } else
                if(s3.equals("&"))
                {
                    // '&' is dropped and forces a line break; an empty line is not added.
                    s7 = s7.substring(1, s7.length());
                    if(!s2.equals(""))
                    {
                        vector.addElement(s2);
                        s2 = "";
                        j1 = 0;
                    }
                    continue;
                }
                s3 = s7.substring(0, 1);
                String s6 = String.valueOf(String.valueOf(s2)).concat(String.valueOf(String.valueOf(s3)));
                j1 += MainCanvas.font.stringWidth(s3);
                // A character that would exceed width i stays in s7 and starts the next line; for
                // example, with equal glyph widths and room for 5, "#abcdefg" becomes "#abcd" and
                // "#efg".
                if(j1 > i)
                    break;
                s7 = s7.substring(1, s7.length());
                s2 = s6;
                s5 = null;
            } while(true);
            if(!s2.equals(""))
                vector.addElement(s2);
            // Both loops also stop when MainCanvas.ready is false; empty input yields null rather
            // than an empty array.
            if(s7.length() <= 0)
                break;
        } while(true);
        int i1 = vector.size();
        if(i1 > 0)
        {
            as = new String[i1];
            vector.copyInto(as);
        }
        return as;
    }

    /**
     * The old rows are copied as references, and ai1 becomes the last row as is, so its length
     * need not match; ai must have at least one row because ai[0] is read.
     */
    public static int[][] appendRow(int ai[][], int ai1[])
    {
        int ai2[] = {
            ai.length + 1, ai[0].length
        };
        int ai3[][] = (int[][])Array.newInstance(Integer.TYPE, ai2);
        System.arraycopy(ai, 0, ai3, 0, ai.length);
        ai3[ai.length] = ai1;
        return ai3;
    }

    public static int pairedIndex(int i)
    {
        // Maps 0 to 1, 1 to 0, 2 to 3 and so on; because % keeps the sign, -1 gives -2 and -2
        // gives -1.
        return i % 2 == 0 ? i + 1 : i - 1;
    }

    static String replaceAllIn(String s, String s1, String s2)
    {
        // Rebuilds the string for each match and resumes the search where the replacement was
        // inserted; for example, ("a-b-c", "-", "+") gives "a+b+c".
        for(int i = 0; i != -1;)
        {
            i = s.indexOf(s1, i);
            if(i != -1)
            {
                int j = i + s1.length();
                s = String.valueOf(String.valueOf((new StringBuffer(String.valueOf(String.valueOf(s.substring(0, i))))).append(s2).append(s.substring(j, s.length()))));
            }
        }

        return s;
    }

    // Fills the given area with copies of the banner image, cropping at the right and bottom edges
    static void tileBackground(Graphics g, int i, int j, int k, int l)
    {
        // k1 and l1 track the height and width still to fill, and i2 and j2 the current y and x.
        int i1 = GameController.bannerImage.getWidth();
        int j1 = GameController.bannerImage.getHeight();
        int k1 = l;
        int l1 = k;
        int i2 = j;
        int j2 = i;
        while(i2 < j + l)
        {
            // While more than one image height remains, full-height rows are drawn, each ending
            // with a tile cut to the leftover width; then x and the width reset for the next row.
            if(j1 < k1)
            {
                while(j2 < i + k)
                {
                    if(i1 >= l1)
                    {
                        drawImage(g, GameController.bannerImage, 0, 0, l1, j1, 0, j2, i2, 0);
                        l1 = k;
                        j2 = i;
                        break;
                    }
                    drawImage(g, GameController.bannerImage, 0, 0, i1, j1, 0, j2, i2, 0);
                    j2 += i1;
                    l1 -= i1;
                }

                i2 += j1;
                k1 -= j1;
                continue;
            }
            // The last row is cut to the remaining height k1, and the method returns after that
            // row's final, width-cut tile.
            while(j2 < i + k)
            {
                if(i1 >= l1)
                {
                    drawImage(g, GameController.bannerImage, 0, 0, l1, k1, 0, j2, i2, 0);
                    return;
                }
                drawImage(g, GameController.bannerImage, 0, 0, i1, k1, 0, j2, i2, 0);
                j2 += i1;
                l1 -= i1;
            }

            break;
        }

    }

    /**
     * An outlined variant with a black outline. Its fast path checks only #, $, * and /. '^'
     * prints the next character literally within this call rather than through caretPending, and
     * '&' has no special meaning.
     */
    static void drawMarkedTextAlt(MainCanvas gamecanvas, Graphics g, String s, int i, int j, int k)
    {
        int l = g.getColor();
        if(s.indexOf("#") == -1 && s.indexOf("$") == -1 && s.indexOf("*") == -1 && s.indexOf("/") == -1)
        {
            drawOutlinedText(g, s, i, j, g.getColor(), 0);
        } else
        {
            int i1 = s.length();
            for(int j1 = 0; j1 < i1; j1++)
            {
                String s1 = s.substring(j1, j1 + 1);
                if(s1.equals("^"))
                {
                    j1++;
                    String s2 = s.substring(j1, j1 + 1);
                    drawOutlinedText(g, s2, i, j, g.getColor(), 0);
                    i += MainCanvas.font.stringWidth(s2);
                } else
                if(!applyMarkerColor(g, s1, l))
                {
                    drawOutlinedText(g, s1, i, j, g.getColor(), 0);
                    i += MainCanvas.font.stringWidth(s1);
                }
            }

        }
        g.setColor(l);
    }

    static boolean isInsideCircle(int x, int y, int centerX, int centerY, int radius)
    {
        // Strict, so points on the circle are outside; the squares are computed in int and
        // overflow for distances beyond about 46340.
        return (x - centerX) * (x - centerX) + (y - centerY) * (y - centerY) < radius * radius;
    }

    // Stores the value in the first zero slot, growing the array by 5 when it is full
    public static int[] appendValue(int ai[], int i)
    {
        // Zero counts as an empty slot and the scan stops at the first zero, so appending 0 leaves
        // the slot looking free. For example, [3, 7, 0] plus 5 gives [3, 7, 5], and [3, 7] gives
        // [3, 7, 5, 0, 0, 0, 0]. Callers must keep the returned array.
        int j = 0;
        for(int l = 0; l < ai.length && ai[l] != 0; l++)
            j++;

        if(j == ai.length)
        {
            int ai1[] = new int[ai.length + 5];
            System.arraycopy(ai, 0, ai1, 0, ai.length);
            ai1[ai.length] = i;
            ai = ai1;
        } else
        {
            ai[j] = i;
        }
        return ai;
    }

    // Parses comma-separated rows of '&'-separated integers
    public static int[][] parseRows(String s, int i)
    {
        // The row count is the number of commas plus one; for example, "1&2,3&4" with i = 2 gives
        // {{1, 2}, {3, 4}}. Both loops stop early when MainCanvas.ready is false.
        int j = 1;
        for(int k = 0; MainCanvas.ready;)
        {
            k = s.indexOf(",", k);
            if(k == -1)
                break;
            k++;
            j++;
        }

        int ai[] = {
            j, i
        };
        // The rows allocated here are replaced by the arrays from parseIntList.
        int ai1[][] = (int[][])Array.newInstance(Integer.TYPE, ai);
        int l = 0;
        for(int i1 = 0; i1 < j; i1++)
        {
            int j1 = s.indexOf(",", l);
            if(j1 == -1)
                j1 = s.length();
            ai1[i1] = parseIntList(s.substring(l, j1), i);
            l = j1 + 1;
        }

        return ai1;
    }

    public static int[] parseIntList(String s, int i)
    {
        // Reads exactly i fields and the last field takes the rest of the string; for example,
        // "5&-2&9" with i = 3 gives [5, -2, 9], but with i = 2 the last field "-2&9" throws
        // NumberFormatException, as do too few '&' separators.
        int j = 0;
        int ai[] = new int[i];
        int k = 0;
        do
        {
            if(!MainCanvas.ready)
                break;
            int l;
            if(j == i - 1)
                l = s.length();
            else
                l = s.indexOf("&", k);
            ai[j] = Integer.parseInt(s.substring(k, l));
            if(j == i - 1)
                break;
            k = l + 1;
            j++;
        } while(true);
        return ai;
    }

    /**
     * Packs high and low as two bits, so (1, 0) gives 2; any pair with a value other than 0
     * or 1 gives 0.
     */
    public static byte combineBits(int high, int low)
    {
        int k = 0;
        if(high == 1 && low == 0)
            k = 2;
        else
        if(high == 0 && low == 1)
            k = 1;
        else
        if(high == 1 && low == 1)
            k = 3;
        return (byte)k;
    }

    /**
     * The sign is not counted and 0 counts as one digit; for example, -305 gives 3.
     */
    public static int countDigits(int i)
    {
        int j;
        for(j = 0; i != 0; j++)
            i /= 10;

        if(j == 0)
            j = 1;
        return j;
    }

    /**
     * Maps the key codes of '0' to '9' to single bits 128 << n; for example, '5' (53) gives 4096,
     * which equals FLAG_4096. '*' and '#' give 0x20000 and 0x40000, and other codes give 0.
     */
    public static int flagForKey(int keyCode)
    {
        int j = 0;
        switch(keyCode)
        {
        default:
            break;

        case 42: // '*'
            j = 0x20000;
            break;

        case 35: // '#'
            j = 0x40000;
            break;

        case 48: // '0'
            j = 128;
            break;

        case 49: // '1'
            j = 256;
            break;

        case 50: // '2'
            j = 512;
            break;

        case 51: // '3'
            j = 1024;
            break;

        case 52: // '4'
            j = 2048;
            break;

        case 53: // '5'
            j = 4096;
            break;

        case 54: // '6'
            j = 8192;
            break;

        case 55: // '7'
            j = 16384;
            break;

        case 56: // '8'
            j = 32768;
            break;

        case 57: // '9'
            j = 65536;
            break;
        }
        return j;
    }

    // Fixed-point sine (scaled by 1024) in steps of 9 degrees
    private static int sineAt(long angle)
    {
        // The index is (angle mod 360) / 9, from 0 to 39; a negative index is shifted up by 39.
        // For example, 126 gives index 14, which reads sineTable[19 - 14] = sineTable[5].
        int i = (int)((angle % 360L) / 9L);
        if(i < 0)
            i += 39;
        int j;
        // The table holds a rising quarter wave: indices 0 to 9 read it directly, 10 to 19
        // mirrored, 20 to 29 negated, and 30 to 39 mirrored and negated.
        if(i < 10)
            j = sineTable[i];
        else
        if(i < 20)
        {
            j = sineTable[19 - i];
        } else
        {
            if(i < 30)
                return -sineTable[i - 20];
            j = -sineTable[39 - i];
        }
        return j;
    }

    public static int randomBelow(int bound)
    {
        // A bound of 0 returns 0; for a negative bound the non-negative left operand keeps the
        // result between 0 and |bound| - 1.
        if(bound == 0)
            return 0;
        // Masking the sign bit keeps the result in 0..bound-1 for bound > 0; gives -1 when there is
        // no generator.
        if(random != null)
            return (random.nextInt() & 0x7fffffff) % bound;
        else
            return -1;
    }

    static String parentPath(String s)
    {
        // Walks back from the end to the last '/' and returns the text before it; for example,
        // "/a/b.png" gives "/a". Input with no '/' or with '/' only at index 0 gives "", and an
        // empty string throws.
        int i = s.length() - 1;
        int j = s.length();
        for(String s1 = s.substring(i, j); !s1.equals("/") && --i >= 0;)
        {
            j--;
            s1 = s.substring(i, j);
        }

        if(i > 0)
            return s.substring(0, i);
        else
            return "";
    }

    /**
     * The single generator shared by every randomBelow call.
     */
    static Random random = new Random();
    /**
     * Single-bit constants; the ones from 128 up to 0x40000 are the values flagForKey returns.
     */
    public static final int FLAG_1 = 1;
    public static final int FLAG_2 = 2;
    public static final int FLAG_4 = 4;
    public static final int FLAG_8 = 8;
    public static final int FLAG_16 = 16;
    public static final int FLAG_32 = 32;
    public static final int FLAG_64 = 64;
    public static final int FLAG_128 = 128;
    public static final int FLAG_256 = 256;
    public static final int FLAG_512 = 512;
    public static final int FLAG_1024 = 1024;
    public static final int FLAG_2048 = 2048;
    public static final int FLAG_4096 = 4096;
    public static final int FLAG_8192 = 8192;
    public static final int FLAG_16384 = 16384;
    public static final int FLAG_32768 = 32768;
    public static final int FLAG_65536 = 0x10000;
    public static final int FLAG_131072 = 0x20000;
    public static final int FLAG_262144 = 0x40000;
    /**
     * Set by a '^' in drawMarkedText and kept across calls until the next character is drawn.
     */
    static boolean caretPending = false;
    /**
     * The quarter-wave values sineAt mirrors and negates; the last entry, 1024, is the peak.
     */
    public static final int sineTable[] = {
        0, 178, 350, 512, 658, 784, 887, 962, 1008, 1024
    };
    /**
     * Advanced by both wave methods on every call and never reset, so they share one animation
     * phase.
     */
    private static long phase;

}
