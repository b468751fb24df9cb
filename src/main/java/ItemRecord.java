import com.game.engine.graphics.Bitmap;

/**
 * Holds a priority, a label and a bitmap as public mutable fields.
 */
public final class ItemRecord
{
    public short priority;
    public String label;
    public Bitmap config;

}
