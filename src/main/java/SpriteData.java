public class SpriteData
{
    /**
     * Public fields only. frameCount is stored apart from frames, and nothing here keeps the two
     * in step.
     */
    public String name;
    public com.game.engine.graphics.Bitmap image;
    public int width;
    public int height;
    public ItemInfo[] frames;
    public int frameCount;
    public String path;
}
