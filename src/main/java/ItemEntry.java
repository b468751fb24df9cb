/**
 * Mutable list-entry record; the constructor leaves childIds null until something assigns it.
 */
public class ItemEntry
{
	public boolean visible;

	public int state;

	public int slotIndex;

	public String label;

	public int typeId;

	public boolean selected;

	public int[] childIds;
	
	public ItemEntry()
	{
	   childIds = null;
	}
}
