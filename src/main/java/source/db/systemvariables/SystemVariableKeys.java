/*
 * String constants naming the rows of the system_variables key/value table, each used as the
 * primary-key value when SystemVariablesFactory stores or reads a setting. The local settings,
 * update-check and timetable download code share these keys.
 */
package source.db.systemvariables;

public class SystemVariableKeys
{
	//KEYS FOR System Variables
	public static final String LAST_UPDATE = "last_update";
	public static final String LOCATION = "location";
	public static final String MIN_SETUP_TIME = "min_setup_time";
	public static final String MAX_SETUP_TIME = "max_setup_time";
	public static final String TIMETABLE_ADDRESS = "timetable_address";
	public static final String TIMETABLE_AUTHORITY = "timetable_authority";
	public static final String TIMETABLE_AUTHORITY_ADDRESS = "timetable_authority_address";
	public static final String TIMETABLE_LICENCE = "timetable_licence";
	public static final String TIMETABLE_VERSION = "timetable_version";
	/**
	 * DownloadTimetableHelper reads this as an int, divides it by 1024 to show megabytes, and uses
	 * it as the progress maximum.
	 */
	public static final String TIMETABLE_SIZE = "timetable_size";
	public static final String SCHEMA_VERSION = "schema_version";
	public static final String LITE_TIMETABLE_ADDRESS = "lite_timetable_address";
	public static final String LITE_TIMETABLE_SIZE = "lite_timetable_size";
    public static final String APP_SPECIAL_PRICE = "app_special_price";
    public static final String LAST_AD_CLICKED = "last_ad_clicked";
    public static final String LATEST_RECENT_CHANGE = "latest_recent_change";

	/**
	 * Compared with TIMETABLE_VERSION: when this value is greater than or equal to that one, the
	 * installed timetable counts as current.
	 */
	public static final String CURRENT_TIMETABLE_VERSION = "current_timetable_version";
}
