/*
 * Holds one transit agency's text fields. It has only getters and no constructor arguments, so no
 * code in this class ever fills them.
 */
package source.db.agency;

/**
 * A row of the agency table.
 */
public class Agency {

	private String id;
	private String name;
	private String url;
	private String timezone;
	private String phone;
	private String lang;

	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getUrl() {
		return url;
	}
	public String getTimezone() {
		return timezone;
	}
	public String getPhone() {
		return phone;
	}
	public String getLang() {
		return lang;
	}

}
