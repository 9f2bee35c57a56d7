package source.util;

import android.util.Patterns;

public class StringUtil {

	/**
	 * True for null or ""
	 */
	public static boolean isEmpty(String string) {
		return string == null || string.length() == 0;
	}

	/**
	 * null into "", any other String unchanged
	 */
	public static String nullToEmpty(String string) {
		return string == null ? "" : string;
	}

	/**
	 * Checks the form of an email address, not whether it exists
	 */
	public static boolean isValidEmailAddress(String email) {
		// Spaces around the address are ignored by the check, but the caller still holds the
		// untrimmed text.
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
	}

	/**
	 * Escapes &, <, >, " and ' as XML entities
	 */
	public static String escapeXML(String string) {
		if (string == null) {
			// Null in gives null out, unlike nullToEmpty.
			return null;
		}
		StringBuilder escaped = new StringBuilder(string.length());
		for (int i = 0; i < string.length(); i++) {
			char c = string.charAt(i);
			switch (c) {
			// Each character is looked at once, so text that is already escaped is escaped again:
			// "&amp;" becomes "&amp;amp;".
			case '&': escaped.append("&amp;"); break;
			case '<': escaped.append("&lt;"); break;
			case '>': escaped.append("&gt;"); break;
			case '"': escaped.append("&quot;"); break;
			case '\'': escaped.append("&apos;"); break;
			default: escaped.append(c);
			}
		}
		return escaped.toString();
	}

}
