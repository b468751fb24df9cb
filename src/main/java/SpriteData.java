/**
 * Groups a sprite's name, source path, image, size and frame entries with their count as public
 * fields.
 */
public class SpriteData
{
    public String name;
    public javax.microedition.lcdui.Image image;
    public int width;
    public int height;
    public ItemInfo[] frames;
    public int frameCount;
    public String path;
}
