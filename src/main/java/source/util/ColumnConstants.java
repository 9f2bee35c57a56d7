/*
 * Column name strings for the app's database tables, grouped under one heading per table. Most of
 * the stop, route, trip, shape, calendar, frequency, stop time, agency and transfer names follow
 * GTFS field names. The journey, favourite, alarm and system variable names are the app's own.
 */
package source.util;

/**
 * Each value is its constant name in lower case, e.g. STOP_ID is "stop_id"; keep that pattern when
 * adding a column.
 */
public class ColumnConstants {

	//
	// Journey Identifier Table Constants
	//
	public static final String JOURNEY_IDENTIFIER = "journey_identifier";
	
	
	//
	// Favourite Journey Table Constants
	//
	public static final String FROM_STOP_ID = "from_stop_id";
	public static final String TO_STOP_ID = "to_stop_id";
	public static final String SEQUENCE = "sequence";
	public static final String CUSTOM_NAME = "custom_name";
	public static final String SHOW_ALTERNATE_ROUTES = "show_alternate_routes";
	/**
	 * Distinct from SEQUENCE, STOP_SEQUENCE and SHAPE_PT_SEQUENCE; each of these is its own column
	 * name.
	 */
	public static final String TRIP_SEQUENCE = "trip_sequence";
	
	
	/**
	 * Has no heading of its own and differs from KEY_STRING, which is "key_string".
	 */
	public static final String KEY = "key";
	
	//
	// Alarm Table Constants
	//
	public static final String ALARM_ID = "alarm_id";
	public static final String TITLE = "title";
	public static final String TIME = "time";
	/**
	 * The _hist columns sit beside route_id and stop_id; TripPlannerHelper uses history ids
	 * (getStopIdHist, getRouteIdHist) only when the database is at
	 * DBAdapter.UPDATED_DATABASE_VERSION.
	 */
	public static final String ROUTE_ID_HIST = "route_id_hist";
	public static final String STOP_ID_HIST = "stop_id_hist";
	public static final String DIRECTION_ID = "direction_id";
	/**
	 * Separate from ALARM_ID; AlarmUtil uses two ids for one alarm, getId for the table row and
	 * getAlarmId for the system alarm.
	 */
	public static final String ID = "id";
	public static final String EVENT_TYPE = "event_type";
	public static final String DESCRIPTION = "description";
	
	//
	// Stops Table Constants
	//
	public static final String STOP_ID = "stop_id";
	public static final String STOP_CODE = "stop_code";
	public static final String STOP_NAME = "stop_name";
	public static final String STOP_DESC = "stop_desc";
	public static final String STOP_LAT = "stop_lat";
	public static final String STOP_LON = "stop_lon";
	public static final String ZONE_ID = "zone_id";
	public static final String STOP_URL = "stop_url";
	public static final String LOCATION_TYPE = "location_type";
	public static final String PARENT_STATION = "parent_station";
	public static final String STOP_ADDRESS = "stop_address";
	
	
	//
	// Routes Table Constants
	//
	public static final String ROUTE_ID = "route_id";
	public static final String AGENCY_ID = "agency_id";
	public static final String ROUTE_SHORT_NAME = "route_short_name";
	public static final String ROUTE_LONG_NAME = "route_long_name";
	public static final String ROUTE_DESC = "route_desc";
	public static final String ROUTE_TYPE = "route_type";
	public static final String ROUTE_URL = "route_url";
	public static final String ROUTE_COLOR = "route_color";
	public static final String ROUTE_TEXT_COLOR = "route_text_color";
	
	
	//
	// Trips Table Constants
	//
	public static final String TRIP_ID = "trip_id";
	public static final String SERVICE_ID = "service_id";
	public static final String TRIP_HEADSIGN  = "trip_headsign";
	public static final String BLOCK_ID = "block_id";
	public static final String SHAPE_ID = "shape_id";
	
	
	//
	// System Variables Table Constants
	//
	public static final String KEY_STRING = "key_string";
	
	
	//
	// Shapes Table Constants
	//
	public static final String SHAPE_PT_LAT = "shape_pt_lat";
	public static final String SHAPE_PT_LON = "shape_pt_lon";
	public static final String SHAPE_PT_SEQUENCE = "shape_pt_sequence";
	public static final String SHAPE_DIST_TRAVELED = "shape_dist_traveled";
	
	
	//
	// Calendar Table Constants
	//
	public static final String MONDAY = "monday";
	/**
	 * One constant per weekday, seven in all, followed by the validity range START_DATE and
	 * END_DATE.
	 */
	public static final String TUESDAY = "tuesday";
	public static final String WEDNESDAY = "wednesday";
	public static final String THURSDAY = "thursday";
	public static final String FRIDAY = "friday";
	public static final String SATURDAY = "saturday";
	public static final String SUNDAY = "sunday";
	public static final String START_DATE = "start_date";
	public static final String END_DATE = "end_date";
	
	
	//
	// Calendar Dates Table Constants
	//
	public static final String DATE = "date";
	public static final String EXCEPTION_TYPE = "exception_type";
	
	
	//
	// Frequencies Table Constants
	//
	public static final String START_TIME = "start_time";
	/**
	 * START_TIME and END_TIME differ from ARRIVAL_TIME and DEPARTURE_TIME in the stop times
	 * section and from TIME in the alarm section.
	 */
	public static final String END_TIME = "end_time";
	public static final String HEADWAY_SECS = "headway_secs";
	
	
	//
	// Stop Times Table Constants
	//
	public static final String ARRIVAL_TIME = "arrival_time";
	public static final String DEPARTURE_TIME = "departure_time";
	public static final String STOP_SEQUENCE = "stop_sequence";
	public static final String STOP_HEADSIGN = "stop_headsign";
	public static final String PICKUP_TYPE = "pickup_type";
	public static final String DROP_OFF_TYPE = "drop_off_type";
	public static final String TIMEPOINT = "timepoint";
		
	
	//
	// Agency Table Constants
	//
	public static final String AGENCY_NAME = "agency_name";
	public static final String AGENCY_URL = "agency_url";
	public static final String AGENCY_TIMEZONE= "agency_timezone";
	public static final String AGENCY_LANG= "agency_lang";
	public static final String AGENCY_PHONE = "agency_phone";
	
	//
	// Transfers Table Constants
	//
	public static final String TRANSFER_TYPE= "transfer_type";
	public static final String MIN_TRANSFER_TIME= "min_transfer_time";
	
	
}
