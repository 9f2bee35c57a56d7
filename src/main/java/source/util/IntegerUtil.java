package source.util;

public class IntegerUtil {

	/**
	 *  Converts the specified "integer" into a boolean equivalent 
	 */
	public static boolean integerToBoolean(int integer){
		// Only 1 maps to true. 0, 2 and -1 all give false.
		return integer == 1; 
	}
	
	/**
	 *  Converts the specified "boolean" into an integer equivalent 
	 */
	public static int booleanToInteger(boolean bool){
		return bool ? 1 : 0; 
	}
}
