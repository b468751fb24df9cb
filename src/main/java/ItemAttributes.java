/**
 * Plain mutable record of item stat bonuses and limits, held in short and byte fields.
 */
public final class ItemAttributes
{
	public short hpBonus;
	public short atkBonus;
	public short defBonus;
	public byte levelReq;
	public byte gemSlots;
	public byte rarity;
	public byte quality;
	public short durability;
}
