package source.util;

/**
 * All the table names for ease of programming.
 */
public class TableConstants {
	// Stops API
	public static final String STOPS = "stops";
	// Routes API
	public static final String AGENCY = "agency";
	public static final String ROUTES = "routes";
	// Trips API
	public static final String TRIPS = "trips";
	public static final String HEADSIGN = "headsign";
	public static final String STOP_TIMES = "stop_times";
	// Timetable API
	public static final String CALENDAR = "calendar";
	public static final String CALENDAR_DATES = "calendar_dates";
	public static final String FREQUENCIES = "frequencies";
	public static final String TRANSFERS = "transfers";
	public static final String SHAPES = "shapes";

	// Database Variables Table
	public static final String DATABASE_VARIABLES = "database_variables";
	
	// Enhanced Data sources (route planner, favourite journeys, alarms, etc.)
	public static final String FAVOURITE_ROUTES = "favourite_routes";
	public static final String JOURNEY_PLANNER = "journey_planner";
	public static final String FAVOURITE_JOURNEYS = "favourite_journeys";
	public static final String ALARM = "alarm";
	
	//Configuration system settings
	public static final String SYSTEM_VARIABLES = "system_variables";
	
	/**
	 * Returns the specified tables auto increment key status.
	 */
	public static boolean isAutoIncrementKey(String tableName) {
		
		// Only these five tables report an auto-increment key. Names compare exactly and are
		// case-sensitive.
		if (tableName.equals(STOP_TIMES) || tableName.equals(SHAPES)) return true;

		if (tableName.equals(FAVOURITE_ROUTES) || tableName.equals(JOURNEY_PLANNER)
				|| tableName.equals(FAVOURITE_JOURNEYS)) return true;
		
		return false;
	}

}
