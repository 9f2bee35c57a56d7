package source.util;

/**
 * Values fixed for this build of the app: names, keys and limits.
 */
public class DataConstants {

	/**
	 * Half-height in degrees of the box searched for stops near the user; covers 3000 metres.
	 */
	public static final double STOPS_NEAR_ME_LAT_PLUS_MINUS = 0.03;
	/**
	 * Half-width in degrees of the box searched for stops near the user; covers 3000 metres up to
	 * about 50 degrees of latitude.
	 */
	public static final double STOPS_NEAR_ME_LONG_PLUS_MINUS = 0.045;
	/**
	 * Half-height in degrees of the box searched for stops near a stop (about 1.1 km).
	 */
	public static final double NEARBY_STOPS_LAT_PLUS_MINUS = 0.01;
	/**
	 * Half-width in degrees of the box searched for stops near a stop (about 1.1 km at 49 degrees).
	 */
	public static final double NEARBY_STOPS_LONG_PLUS_MINUS = 0.015;
	/**
	 * Metres a transfer may add to the straight-line distance to the destination.
	 */
	public static final float TRANSFER_DISTANCE_LIMIT = 2000f;
	/**
	 * Metres within which two stops on the stop selection map count as one tap.
	 */
	public static final float DISTANCE_BETWEEN_STOP_SELECTION_STOPS = 30f;
	/**
	 * Version of the recent changes text; shown while the stored version is lower.
	 */
	public static final Integer CURRENT_CHANGE_VERSION = Integer.valueOf(5);
	public static final Integer CURRENT_SPECIAL_NUMBER = Integer.valueOf(1);

	private static final String AD_UNIT_ID = "ad-unit-placeholder";
	private static final String MAPS_KEY = "maps-key-placeholder";

	/**
	 * The feedback types in spinner order; the order must not change.
	 */
	private static final FeedbackType[] FEEDBACK_TYPES = new FeedbackType[] {
		new FeedbackType("bug", "Bug report"),
		new FeedbackType("feature", "Feature request"),
		new FeedbackType("general", "General comment")
	};

	/**
	 * A feedback type: the code sent to the server and the label shown to the user.
	 */
	public static class FeedbackType {

		private String code;
		private String description;

		public FeedbackType(String code, String description) {
			this.code = code;
			this.description = description;
		}

		public String getCode() {
			return code;
		}

		public String getDescription() {
			return description;
		}

	}

	/**
	 * File name of the timetable database for a location given without spaces,
	 * e.g. "getme2Testville.db"
	 */
	public static String getDatabaseName(String locationNoSpaces) {
		// Spaces must already be removed from the location; any left in it end up in the file
		// name.
		return "getme2" + locationNoSpaces + ".db";
	}

	/**
	 * Ad unit id; the same placeholder for every location
	 */
	public static String getAdUnitId(String location) {
		// The location argument is not used.
		return AD_UNIT_ID;
	}

	/**
	 * Maps API key; the same placeholder for every build
	 */
	public static String getMapsKey(boolean isDevMode, String location, boolean isDisplayAds) {
		// None of the three arguments is used.
		return MAPS_KEY;
	}

	public static FeedbackType[] getFeedbackTypes() {
		// Callers get the shared array itself, not a copy, so they must not write into it; the
		// spinner order depends on it.
		return FEEDBACK_TYPES;
	}

	/**
	 * True where the Lite edition allows 3 favourites instead of 1; no location here
	 */
	public static boolean isExistingFavouriteTripRoute(String location) {
		// Returns false whatever the location.
		return false;
	}

	/**
	 * True where routes run both ways without a direction_id; no location here
	 */
	public static boolean isMultiDirectionWithNoDirectionId(String location) {
		// Returns false whatever the location.
		return false;
	}

}
