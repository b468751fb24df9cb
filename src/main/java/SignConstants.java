// Sign constants
public class SignConstants {
	/**
	 * Equal to the bytes GameSaver.writeBool stores: 1 for true and -1 for false.
	 */
	public final static byte MINUS_ONE = -1, ZERO = 0, ONE = 1;
}
