/**
 * values starts as three zeros; flagged starts false and enabled true.
 */
public class Attributes2
{
	public int hp;
	public int mp;
	public int attack;
	public int defense;
	public int speed;
	public int level;
	public int count;
	public int rank;
	public int range;
	public int cost;
	public String description;
	public byte type;
	public int[] extra;
	public String text;
	public int minValue;
	public int maxValue;
	public boolean flagged = false;
	public int[] values = new int[3];
	public boolean enabled = true;
}
