/**
 * bonus starts as three zeros; mainSkill starts false and sortable true.
 */
public class Attributes2
{
	public int index;
	public int iconId;
	public int minLevel;
	public int rankId;
	public int type;
	public int area;
	public int hurt;
	public int rank;
	public int effect;
	public int cost;
	public String name;
	public byte animationId;
	public int[] needIds;
	public String intro;
	public int costType;
	public int delay;
	public boolean mainSkill = false;
	public int[] bonus = new int[3];
	public boolean sortable = true;
}
