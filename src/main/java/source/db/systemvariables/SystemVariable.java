package source.db.systemvariables;

import java.util.Date;

import source.util.DateUtil;

/**
 * A stored setting: a key (see SystemVariableKeys) and its value held as text.
 */
public class SystemVariable {

	private String key;
	private String description;

	public SystemVariable(String key, String description) {
		this.key = key;
		this.description = description;
	}

	public String getKey() {
		return key;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * The value as an int, -1 when it is not a number.
	 */
	public int getDescriptionAsInt() {
		try {
			// trim lets " 12 " parse as 12. A null value throws inside the try and also gives -1,
			// as does a stored "-1", so callers cannot tell these cases apart.
			return Integer.parseInt(description.trim());
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * The value read as a yyyyMMdd date, null when it cannot be parsed.
	 */
	public Date getDescriptionAsDate() {
		return DateUtil.getYYYYMMDDAsDate(description);
	}

}
