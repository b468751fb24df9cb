/**
 * Carries one event as a type code plus whichever payload fields that event uses; each constructor
 * fills a subset and leaves the rest at zero, false or null. Several constructors put the same
 * argument into different fields depending on the type code, so a field can only be read correctly
 * once the type is known.
 */
public class GameEvent
{

	int type;

	int itemId;

	int quantity;

	int slot;

	String text;

	boolean flag;

	int[] values;

	int price;

	int count;

	int amount;

	int bonus;

	String label;

	String[] options;

	int[][] grid;

	int rank;

	public GameEvent()
	{
	}

	public GameEvent(int theType)
	{
		type = theType;
	}

	public GameEvent(int theItemId, int theType)
	{
		itemId = theItemId;
		type = theType;
	}

	public GameEvent(int theItemId, int theAmount, int theType)
	{
		itemId = theItemId;
		// the second argument is stored by event type
		if (theType == 10 || theType == 47)
		{
			rank = theAmount;
		}
		else
		{
			amount = theAmount;
		}

		type = theType;
	}

	public GameEvent(int theSlot, int theQuantity, int theRank, int theType)
	{
		slot = theSlot;
		quantity = theQuantity;
		type = theType;
		// the third argument is stored by event type
		if ((theType == 14) || (theType == 46) || (theType == 56))
		{
			// For example, new GameEvent(2, 1, 30, 14) puts 30 in itemId and leaves rank at 0,
			// while type 15 would put 30 in price instead.
			itemId = theRank;
		}
		else if ((theType == 15) || (theType == 17))
		{
			price = theRank;
		}
		else
		{
			rank = theRank;
		}
	}

	public GameEvent(int theItemId, int theSlot, int theQuantity, int theCount, int theType)
	{
		itemId = theItemId;
		slot = theSlot;
		quantity = theQuantity;
		// theCount is stored in price for type 48, otherwise in count.
		if (theType == 48)
		{
			price = theCount;
		}
		else
		{
			count = theCount;
		}
		type = theType;
	}

	public GameEvent(int theBonus, int theItemId, int thePrice, int theSlot, int theQuantity, int theType)
	{
		bonus = theBonus;
		itemId = theItemId;
		price = thePrice;
		slot = theSlot;
		quantity = theQuantity;
		type = theType;
	}

	public GameEvent(String theText, int theItemId, int theType)
	{
		itemId = theItemId;
		text = theText;
		type = theType;
	}

	public GameEvent(boolean theFlag, String theLabel, int theCount, int theType)
	{
		flag = theFlag;
		label = theLabel;
		count = theCount;
		type = theType;
	}

	/**
	 * Both arrays are stored as the references passed in.
	 */
	public GameEvent(String[] theOptions, int[] theValues, int theType)
	{
		options = theOptions;
		values = theValues;
		type = theType;
	}

	public GameEvent(int[][] theGrid, int theType)
	{
		grid = theGrid;
		type = theType;
	}
}
