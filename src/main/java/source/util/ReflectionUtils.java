package source.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Utility methods to handle (invoke) java reflection methods
 * and objects
 * 
 */
@SuppressWarnings("unchecked")
public class ReflectionUtils {

	/**
	 * Returns a formatted String equivalent of the data store in
	 * the specified object
	 * 
	 * @param object
	 * @return object toString equivalent
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	public static String toString(Object object) throws IllegalArgumentException,
		IllegalAccessException, InvocationTargetException {

		StringBuffer sb = new StringBuffer(2048);
		
		String className = object.getClass().getName();
		// Keeps only the part after the last dot. Nested classes keep their "Outer$Inner" form.
		sb.append("TYPE: " + className.substring(className.lastIndexOf('.') + 1,
				className.length())); 
		sb.append("@" + object.hashCode());
		
		// Only getters with no parameters and a simple return type match the "get" prefix, so
		// getClass and "is" methods are left out.
		Method[] methods = getMethodsByPrefix(object.getClass(), "get");

		for (int x = 0; x < methods.length; x++) {
			sb.append(" \n  ");
			// Drops the three letter "get" prefix.
			sb.append(methods[x].getName().substring(3) + ":");
			// For a class, Class.toString gives "class java.lang.String", and substring(6) strips
			// the "class " part.
			sb.append(" < " + format(methods[x].invoke(object, (Object[]) null)) + " >, "
					+ methods[x].getReturnType().toString().substring(6));
			
			// Checked after each append, so the text can run one entry past 40960 characters.
			if(sb.length() > 40960) break;
		}

		return sb.toString();
	}
	
	/**
	 * Searches all methods of the specified type with a name prefix of the value
	 * supplied in prefix.
	 */
	public static Method[] getMethodsByPrefix(Class<? extends Object> type, String prefix) {

		Method[] methods = type.getMethods();
		List<Method> voMethodsList = new ArrayList();

		for (int x = 0; x < methods.length; x++) {
			if (methods[x].getName().startsWith(prefix)) {
				// The prefix filter runs first, so with "get" only getters pass even though
				// setters are also accepted.
				if (isSimpleGet(methods[x]) || isSimpleSet(methods[x])) voMethodsList.add(methods[x]);
			}
		}

		return voMethodsList.toArray(new Method[voMethodsList.size()]);

	}

	/**
	 * Returns true if the method is a "read" bean method.
	 */
	public static boolean isSimpleGet(Method method) {

		Class returnType = method.getReturnType();

		return (method.getName().startsWith("get") || method.getName().startsWith("is"))
			&& method.getParameterTypes().length == 0 && isSimpleType(returnType);
	}

	/**
	 * Determines if the specified type is "simple".
	 * <p>
	 * A type is considered simple if it is one of the following:
	 * <ul>
	 * <li>Boolean <li/>
	 * <li>Byte</li>
	 * <li>Character</li>
	 * <li>Date</li>
	 * <li>Double</li>
	 * <li>Float</li>
	 * <li>Integer</li>
	 * <li>Long</li>
	 * <li>Short</li>
	 * <li>String</li>
	 * <li>Timestamp</li>
	 * </ul>
	 */
	public static boolean isSimpleType(Class<?> clazz) {

		// Only reference types pass. int.class is not assignable to Integer, so primitive getters
		// and setters never match. Date subclasses, Timestamp among them, already pass the Date
		// check.
		return ((Boolean.class.isAssignableFrom(clazz))
				|| (Byte.class.isAssignableFrom(clazz))
				|| (Character.class.isAssignableFrom(clazz))
				|| (Date.class.isAssignableFrom(clazz))
				|| (Double.class.isAssignableFrom(clazz))
				|| (Float.class.isAssignableFrom(clazz))
				|| (Integer.class.isAssignableFrom(clazz))
				|| (Long.class.isAssignableFrom(clazz))
				|| (Short.class.isAssignableFrom(clazz))
				|| (String.class.isAssignableFrom(clazz)) || (clazz
				.equals(Timestamp.class)));
	}

	/**
	 * Returns true if the method is a "write" bean method.
	 */
	public static boolean isSimpleSet(Method method) {

		// Setters must return void and take exactly one simple-typed argument.
		return ((method.getName().startsWith("set"))
				&& (method.getParameterTypes().length == 1)
				&& (isSimpleType(method.getParameterTypes()[0])) && (method
				.getReturnType().equals(void.class)));
	}

	/**
	 * Formats objects for Debug/StandardOut
	 */
	private static String format(Object object) {

		if (object == null) {
			
			// Null values print as empty text.
			return "";
		} 
		else if (object instanceof Date){
			
			return DateUtil.dateToStringDD_MM_YYYY_HHcolonMMcolonSS((Date) object);
		} 
		else if (object instanceof Boolean) {
			
			// Booleans print as Y or N.
			return (Boolean.TRUE.equals(object) ? "Y" : "N");
		} 
		else {
			
			return "" + object;
		}
	}
}
