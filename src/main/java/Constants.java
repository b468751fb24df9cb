/**
 * Named numeric constants grouped by prefix, with STATUS_ and KIND_ typed as byte and all the
 * others as int. There are no methods and no state. Most constants hold the number their name
 * spells, and values repeat across groups, so only the prefix tells which group a number belongs
 * to. Because they are compile-time constants, Java copies their values into the code that uses
 * them, so changing one means recompiling its users.
 */
public class Constants 
{
	/**
	 * Byte values from -1 to 2; being byte constants, they can be assigned to byte variables
	 * without a cast.
	 */
	public static final byte STATUS_MINUS_ONE = -1;
	public static final byte STATUS_ZERO = 0;
	public static final byte STATUS_ONE = 1;
	public static final byte STATUS_TWO = 2;
	/**
	 * Three-way values of 1, 0 and -1, the same set the SHIFT_ group uses below.
	 */
	public static final int SIGN_POSITIVE = 1;
	public static final int SIGN_ZERO = 0;
	public static final int SIGN_NEGATIVE = -1;
	/**
	 * Byte values 1 through 18; this group has no entry for 0.
	 */
	public static final byte KIND_ONE = 1;
	public static final byte KIND_TWO = 2;
	public static final byte KIND_THREE = 3;
	public static final byte KIND_FOUR = 4;
	public static final byte KIND_FIVE = 5;
	public static final byte KIND_SIX = 6;
	public static final byte KIND_SEVEN = 7;
	public static final byte KIND_EIGHT = 8;
	public static final byte KIND_NINE = 9;
	public static final byte KIND_TEN = 10;
	public static final byte KIND_ELEVEN = 11;
	public static final byte KIND_TWELVE = 12;
	public static final byte KIND_THIRTEEN = 13;
	public static final byte KIND_FOURTEEN = 14;
	public static final byte KIND_FIFTEEN = 15;
	public static final byte KIND_SIXTEEN = 16;
	public static final byte KIND_SEVENTEEN = 17;
	public static final byte KIND_EIGHTEEN = 18;
	/**
	 * Consecutive ints from 0 to 15 with no gaps.
	 */
	public static final int SLOT_ZERO = 0;
	public static final int SLOT_ONE = 1;
	public static final int SLOT_TWO = 2;
	public static final int SLOT_THREE = 3;
	public static final int SLOT_FOUR = 4;
	public static final int SLOT_FIVE = 5;
	public static final int SLOT_SIX = 6;
	public static final int SLOT_SEVEN = 7;
	public static final int SLOT_EIGHT = 8;
	public static final int SLOT_NINE = 9;
	public static final int SLOT_TEN = 10;
	public static final int SLOT_ELEVEN = 11;
	public static final int SLOT_TWELVE = 12;
	public static final int SLOT_THIRTEEN = 13;
	public static final int SLOT_FOURTEEN = 14;
	public static final int SLOT_FIFTEEN = 15;
	/**
	 * MODE_ runs from 0 to 4 and SIDE_ from 0 to 2.
	 */
	public static final int MODE_ZERO = 0;
	public static final int MODE_ONE = 1;
	public static final int MODE_TWO = 2;
	public static final int MODE_THREE = 3;
	public static final int MODE_FOUR = 4;
	public static final int SIDE_ZERO = 0;
	public static final int SIDE_ONE = 1;
	public static final int SIDE_TWO = 2;
	/**
	 * Two values only: 0 for off and 1 for on.
	 */
	public static final int SWITCH_OFF = 0;
	public static final int SWITCH_ON = 1;
	/**
	 * PHASE_ runs from 0 to 7 and STEP_ from 0 to 12 with no gaps.
	 */
	public static final int PHASE_ZERO = 0;
	public static final int PHASE_ONE = 1;
	public static final int PHASE_TWO = 2;
	public static final int PHASE_THREE = 3;
	public static final int PHASE_FOUR = 4;
	public static final int PHASE_FIVE = 5;
	public static final int PHASE_SIX = 6;
	public static final int PHASE_SEVEN = 7;
	public static final int STEP_ZERO = 0;
	public static final int STEP_ONE = 1;
	public static final int STEP_TWO = 2;
	public static final int STEP_THREE = 3;
	public static final int STEP_FOUR = 4;
	public static final int STEP_FIVE = 5;
	public static final int STEP_SIX = 6;
	public static final int STEP_SEVEN = 7;
	public static final int STEP_EIGHT = 8;
	public static final int STEP_NINE = 9;
	public static final int STEP_TEN = 10;
	public static final int STEP_ELEVEN = 11;
	public static final int STEP_TWELVE = 12;
	/**
	 * The STEP_ run jumps from 12 to 52, 53 and 54, so no STEP_ names exist for 13 through 51;
	 * these three share their values with EVENT_FIFTY_TWO to EVENT_FIFTY_FOUR.
	 */
	public static final int STEP_FIFTY_TWO = 52;
	public static final int STEP_FIFTY_THREE = 53;
	public static final int STEP_FIFTY_FOUR = 54;
	/**
	 * A single constant of 5; MODE_, PHASE_ and STEP_ also have members with that value.
	 */
	public static final int LIMIT_FIVE = 5;
	/**
	 * ORDER_ runs from 0 to 2 and STAGE_ from 0 to 4.
	 */
	public static final int ORDER_ZERO = 0;
	public static final int ORDER_ONE = 1;
	public static final int ORDER_TWO = 2;
	public static final int STAGE_ZERO = 0;
	public static final int STAGE_ONE = 1;
	public static final int STAGE_TWO = 2;
	public static final int STAGE_THREE = 3;
	public static final int STAGE_FOUR = 4;
	/**
	 * Adding one of these to an index moves it one place forward, one place back, or leaves it
	 * unchanged.
	 */
	public static final int SHIFT_NONE = 0;
	public static final int SHIFT_FORWARD = 1;
	public static final int SHIFT_BACKWARD = -1;
	/**
	 * LEVEL_, RANK_ and TIER_ each run from 0 to 4, and ROLE_ runs from 0 to 2.
	 */
	public static final int LEVEL_ZERO = 0;
	public static final int LEVEL_ONE = 1;
	public static final int LEVEL_TWO = 2;
	public static final int LEVEL_THREE = 3;
	public static final int LEVEL_FOUR = 4;
	public static final int ROLE_ZERO = 0;
	public static final int ROLE_ONE = 1;
	public static final int ROLE_TWO = 2;
	public static final int RANK_ZERO = 0;
	public static final int RANK_ONE = 1;
	public static final int RANK_TWO = 2;
	public static final int RANK_THREE = 3;
	public static final int RANK_FOUR = 4;
	public static final int TIER_ZERO = 0;
	public static final int TIER_ONE = 1;
	public static final int TIER_TWO = 2;
	public static final int TIER_THREE = 3;
	public static final int TIER_FOUR = 4;
	/**
	 * EVENT_ runs from 0 to 61 with no gaps, 62 values in all.
	 */
	public static final int EVENT_ZERO = 0;
	public static final int EVENT_ONE = 1;
	public static final int EVENT_TWO = 2;
	public static final int EVENT_THREE = 3;
	public static final int EVENT_FOUR = 4;
	public static final int EVENT_FIVE = 5;
	public static final int EVENT_SIX = 6;
	public static final int EVENT_SEVEN = 7;
	public static final int EVENT_EIGHT = 8;
	public static final int EVENT_NINE = 9;
	public static final int EVENT_TEN = 10;
	public static final int EVENT_ELEVEN = 11;
	public static final int EVENT_TWELVE = 12;
	public static final int EVENT_THIRTEEN = 13;
	public static final int EVENT_FOURTEEN = 14;
	public static final int EVENT_FIFTEEN = 15;
	public static final int EVENT_SIXTEEN = 16;
	public static final int EVENT_SEVENTEEN = 17;
	public static final int EVENT_EIGHTEEN = 18;
	public static final int EVENT_NINETEEN = 19;
	public static final int EVENT_TWENTY = 20;
	public static final int EVENT_TWENTY_ONE = 21;
	public static final int EVENT_TWENTY_TWO = 22;
	public static final int EVENT_TWENTY_THREE = 23;
	public static final int EVENT_TWENTY_FOUR = 24;
	public static final int EVENT_TWENTY_FIVE = 25;
	public static final int EVENT_TWENTY_SIX = 26;
	public static final int EVENT_TWENTY_SEVEN = 27;
	public static final int EVENT_TWENTY_EIGHT = 28;
	public static final int EVENT_TWENTY_NINE = 29;
	public static final int EVENT_THIRTY = 30;
	public static final int EVENT_THIRTY_ONE = 31;
	public static final int EVENT_THIRTY_TWO = 32;
	public static final int EVENT_THIRTY_THREE = 33;
	public static final int EVENT_THIRTY_FOUR = 34;
	public static final int EVENT_THIRTY_FIVE = 35;
	public static final int EVENT_THIRTY_SIX = 36;
	public static final int EVENT_THIRTY_SEVEN = 37;
	public static final int EVENT_THIRTY_EIGHT = 38;
	public static final int EVENT_THIRTY_NINE = 39;
	public static final int EVENT_FORTY = 40;
	public static final int EVENT_FORTY_ONE = 41;
	public static final int EVENT_FORTY_TWO = 42;
	public static final int EVENT_FORTY_THREE = 43;
	public static final int EVENT_FORTY_FOUR = 44;
	public static final int EVENT_FORTY_FIVE = 45;
	public static final int EVENT_FORTY_SIX = 46;
	public static final int EVENT_FORTY_SEVEN = 47;
	public static final int EVENT_FORTY_EIGHT = 48;
	public static final int EVENT_FORTY_NINE = 49;
	public static final int EVENT_FIFTY = 50;
	public static final int EVENT_FIFTY_ONE = 51;
	public static final int EVENT_FIFTY_TWO = 52;
	public static final int EVENT_FIFTY_THREE = 53;
	public static final int EVENT_FIFTY_FOUR = 54;
	public static final int EVENT_FIFTY_FIVE = 55;
	public static final int EVENT_FIFTY_SIX = 56;
	public static final int EVENT_FIFTY_SEVEN = 57;
	public static final int EVENT_FIFTY_EIGHT = 58;
	public static final int EVENT_FIFTY_NINE = 59;
	public static final int EVENT_SIXTY = 60;
	public static final int EVENT_SIXTY_ONE = 61;
}
