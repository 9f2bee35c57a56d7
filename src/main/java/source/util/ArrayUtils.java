/*
 * Helpers that copy an array into a list, add or remove one element, and return a new array of the
 * given element type; the input array is left unchanged.
 */
package source.util;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ArrayUtils {

	public static Object[] addToArray( Object[] array, Object itemToAdd, Class<?> classType) {
		
		List<Object> list = new ArrayList<Object>();
		list.addAll(Arrays.asList(array));
		list.add(itemToAdd);
		// The array passed in is one slot short, so toArray allocates a new one of the same type
		// and of list size: 2 elements in, 3 out.
		return list.toArray((Object[])Array.newInstance(classType, array.length));
	}
	
	
	public static String[] removeFromArray( String[] array, String stringToRemove, Class<?> classType) {
		
		List<String> list = new ArrayList<String>();
		list.addAll(Arrays.asList(array));
		list.remove(stringToRemove);
		return list.toArray((String[])Array.newInstance(classType, list.size()));
	}
	
	
	/**
	 * Removes only the first element equal to the given value. The input array is not changed.
	 */
	public static Integer[] removeFromArray( Integer[] array, int intToRemove, Class<?> classType) {
		
		List<Integer> list = new ArrayList<Integer>();
		list.addAll(Arrays.asList(array));
		// valueOf makes this call remove(Object), which removes a value; a plain int would call
		// remove(int) and drop an index instead.
		list.remove(Integer.valueOf(intToRemove));
		return list.toArray((Integer[])Array.newInstance(classType, list.size()));
	}
}
