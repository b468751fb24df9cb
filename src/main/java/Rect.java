/**
 * Mutable rectangle with x, y, width and height; getSize returns a new two-element array of width,
 * then height.
 */
public class Rect
{
    int x;
    int y;
    int w;
    int h;

    public Rect()
    {
    }

    public Rect(final int x, final int y, final int w, final int h) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }

    public int[] getSize() {
        return new int[] { this.w, this.h };
    }
}
