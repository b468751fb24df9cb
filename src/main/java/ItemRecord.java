/*
 * Holds an item's priority, label and image, with no behaviour.
 */
import javax.microedition.lcdui.Image;

public final class ItemRecord
{
    public short priority;
    public String label;
    public Image config;

}
