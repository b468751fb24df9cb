/**
 * Mutable description of an item type in public fields; each new instance starts sellable, with
 * every other field at its Java default.
 */
public class ItemType
{

	public String name;

	public boolean sellable;

	public byte category;

	public int flags;

	public int maxCount;

	public int price;

	public int sellDivisor;

	public int[][] categoryItems;

	public int[][] subTable;

	public int level;

	public int kind;

	public int weight;
	
	public int typeId;

	public int attack;

	public int defense;

	public ItemType()
	{
		sellable = true;
	}
}
