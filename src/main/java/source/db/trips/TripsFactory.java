/*
 * Reads and writes the trips table of a transit timetable database through the DBAdapter base, and
 * answers questions about routes, trips, directions and stop sequences, several of them by
 * querying the stop_times table as well. Each method that runs a query opens the database, runs
 * one query, copies the cursor rows into lists or Trips objects, then closes the cursor and the
 * database before returning, so no cursor outlives a call. Most lookups come in pairs: in the
 * String versions route, trip and service ids are bound as ? arguments, and in the int versions
 * they are written into the SQL text and read back with getInt. Trip lists for a route start in
 * retrieveTripIdsForRouteId, which asks ShapesFactory whether shape data exists and otherwise
 * falls back to picking one trip per distinct final stop sequence.
 */
package source.db.trips;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import source.Application;
import source.db.shapes.ShapesFactory;
import source.util.ArrayUtils;
import source.util.DBAdapter;
import source.util.StringUtil;

/**
 * Supplies the table name, schema and index to DBAdapter and adds the trip queries; every query
 * method here manages its own open and close.
 */
public class TripsFactory extends DBAdapter {

	public TripsFactory(Context ctx) {
		super(ctx);
	}

	@Override
	public String getTableName() {
		return "trips";
	}

	@Override
	public String getCreate() {
		// trip_id is the primary key, so a second insert with the same trip id is rejected by
		// SQLite; direction_id and block_id are declared integer, the ids text.
		return "create table " + getTableName() + " ("
				+ "route_id text, service_id text, "
				+ "trip_id text primary key, trip_headsign text, "
				+ "direction_id integer, " + "block_id integer, "
				+ "shape_id text);";
	}

	@Override
	public void buildTable(){
		// Dropping first means a rebuild discards every existing row; indexes are not part of this
		// and come from createIndexes.
		this.dropTable();
		this.createTable();
	}

	@Override
	public void createIndexes() {
		this.open();
		// Indexes route_id because most of the lookups below filter trips by route.
		this.getDatabase().execSQL(
				"CREATE INDEX trips_route_id ON " + getTableName()
						+ "(route_id);");
		this.close();
	}

	public long insert(Trips trips) {

		// Column keys must match the names in getCreate, or the insert will not store the value.
		ContentValues initialValues = new ContentValues();
		initialValues.put("route_id", trips.getRouteId());
		initialValues.put("service_id", trips.getServiceId());
		initialValues.put("trip_id", trips.getTripId());
		initialValues.put("trip_headsign", trips.getTripHeadsign());
		initialValues.put("direction_id", trips.getDirectionId());
		initialValues.put("block_id", trips.getBlockId());
		initialValues.put("shape_id", trips.getShapeId());

		this.open();
		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, for example
		// on a duplicate trip_id.
		long inserts = this.getDatabase().insert(this.getTableName(), null,
				initialValues);
		this.close();
		return inserts;
	}

	public Trips retrieveByTripId(final String tripId) {
		Cursor mCursor = null;
		Trips trips = null;

		this.open();
		// Columns are read back by position, so the order of this projection fixes the indexes 0
		// to 6 used below.
		mCursor = this.getDatabase()
				.query(true,
						this.getTableName(),
						new String[] { "route_id", "service_id", "trip_id",
								"trip_headsign", "direction_id", "block_id",
								"shape_id" }, "trip_id = ?",
						new String[] { String.valueOf(tripId) }, null, null, null, null);
		// A trip id with no row gives null.
		if (mCursor != null && mCursor.moveToFirst()) {
			trips = new Trips();
			trips.setRouteId(mCursor.getString(0));
			trips.setServiceId(mCursor.getString(1));
			trips.setTripId(mCursor.getString(2));
			trips.setTripHeadsign(mCursor.getString(3));
			trips.setDirectionId(mCursor.getInt(4));
			trips.setBlockId(mCursor.getInt(5));
			trips.setShapeId(mCursor.getString(6));
			// The cursor is closed before the database in both branches, so neither path leaks a
			// cursor.
			mCursor.close();
			this.close();
		} else {
			if (mCursor != null)
				mCursor.close();
			this.close();
		}	
		return trips;
	}

	public Trips retrieveByTripId(final int tripId) {
		Cursor mCursor = null;
		Trips trips = null;

		this.open();
		// Same lookup for numeric ids: the id is written into the where clause, and every column
		// is read with getInt and stored through the Int setters.
		mCursor = this
				.getDatabase()
				.query(true,
						this.getTableName(),
						new String[] { "route_id", "service_id", "trip_id",
								"trip_headsign", "direction_id", "block_id",
								"shape_id" }, "trip_id = " + tripId, null, null,
						null, null, null);
		// A trip id with no row gives null.
		if (mCursor != null && mCursor.moveToFirst()) {
			trips = new Trips();
			trips.setRouteIdInt(mCursor.getInt(0));
			trips.setServiceIdInt(mCursor.getInt(1));
			trips.setTripIdInt(mCursor.getInt(2));
			trips.setTripHeadsignInt(mCursor.getInt(3));
			trips.setDirectionId(mCursor.getInt(4));
			trips.setBlockId(mCursor.getInt(5));
			trips.setShapeIdInt(mCursor.getInt(6));
			mCursor.close();
			this.close();
		} else {
			if (mCursor != null)
				mCursor.close();
			this.close();
		}	
		return trips;
	}

	public String[] retrieveTripIdsForRouteId(final String routeId,
			boolean groupByShapeId, final int directionId) {
		String groupBy = null;

		// Three cases: grouping requested and shapes present gives one trip per shape_id; shapes
		// present without grouping gives every distinct trip; no shape table or no shape rows goes
		// to the stop-sequence fallback.
		ShapesFactory shapesFac = new ShapesFactory(getContext());
		if (groupByShapeId && shapesFac.doesTableExist()
				&& shapesFac.hasShapeEntries()) {

			// GROUP BY shape_id collapses all trips sharing a shape into one row, and which
			// trip_id represents the group is left to SQLite.
			groupBy = "shape_id";
		} else if (shapesFac.doesTableExist() && shapesFac.hasShapeEntries()) {
		} else {
			// there are no shape tables so derive the trips from their stop sequences
			return retrieveTripIdsForRouteIdWithoutShape(routeId, directionId);
		}

		StringBuffer where = new StringBuffer();
		where.append("route_id = ?");
		// A directionId of -1 means any direction; any other value is appended as a literal, e.g.
		// " and direction_id = 1".
		if (directionId != -1) {
			where.append(" and direction_id = " + directionId);
		}

		Cursor mCursor = null;
		this.open();
		// DISTINCT plus the optional grouping means each trip_id appears at most once in the
		// result.
		mCursor = this.getDatabase().query(true, this.getTableName(),
				new String[] { "trip_id" }, where.toString(),
				new String[] { String.valueOf(routeId) }, groupBy,
				null, null, null);

		ArrayList<String> tripsList = new ArrayList<String>();
		if (mCursor != null) {
			mCursor.moveToFirst();
			while (mCursor.isAfterLast() == false) {
				tripsList.add(mCursor.getString(0));
				mCursor.moveToNext();
			}
		}
		mCursor.close();
		this.close();

		// An empty route yields an empty array, not null.
		String[] trips = new String[tripsList.size()];
		return tripsList.toArray(trips);
	}

	public Integer[] retrieveTripIdsForRouteId(final int routeId,
			boolean groupByShapeId, final int directionId) {
		String groupBy = null;

		ShapesFactory shapesFac = new ShapesFactory(getContext());
		// Same three-way choice as the String version, with the route id written into the SQL
		// instead of bound.
		if (groupByShapeId && shapesFac.doesTableExist()
				&& shapesFac.hasShapeEntries()) {
			groupBy = "shape_id";
		} else if (shapesFac.doesTableExist() && shapesFac.hasShapeEntries()) {
		} else {
			// there are no shape tables so derive the trips from their stop sequences
			return retrieveTripIdsForRouteIdWithoutShape(routeId, directionId);
		}

		StringBuffer where = new StringBuffer();
		where.append("route_id = " + routeId);
		if (directionId != -1) {
			where.append(" and direction_id = " + directionId);
		}

		Cursor mCursor = null;
		this.open();
		mCursor = this.getDatabase().query(true, this.getTableName(),
				new String[] { "trip_id" }, where.toString(), null, groupBy,
				null, null, null);

		ArrayList<Integer> tripsList = new ArrayList<Integer>();
		if (mCursor != null) {
			mCursor.moveToFirst();
			while (mCursor.isAfterLast() == false) {
				tripsList.add(mCursor.getInt(0));
				mCursor.moveToNext();
			}
		}
		mCursor.close();
		this.close();

		Integer[] trips = new Integer[tripsList.size()];
		return tripsList.toArray(trips);
	}

	/*
	 * Used when there is no shapeId. Picks one tripId for each unique highest
	 * stop sequence of the trips in a route. Called from
	 * retrieveTripIdsForRouteId() when no shape table is available.
	 */
	public String[] retrieveTripIdsForRouteIdWithoutShape(String routeId,
			int directionId) {
		// Example: trips A, B and C with stop sequences 1 to 12, 1 to 12 and 1 to 8 give final
		// sequences {12, 8}; the matcher then returns A for 12 and C for 8, so the result is [A,
		// C].
		Integer[] stopSequences = retrieveUniqueStopSequencesForRouteId(routeId,
				directionId);
		// Starts empty and is replaced by the array ArrayUtils.addToArray returns for each match,
		// so a route with no stop_times rows gives an empty array.
		String[] tripIds = new String[0];
		TripStop[] tripStops = retrieveCutDownTripIdStopSequenceForRouteId(
				routeId, directionId);
		for (int i = 0; i < stopSequences.length; i++) {
			String tripId = retrieveTripIdForStopSequence(tripStops,
					stopSequences[i]);
			// A stop sequence that no trip ends on makes retrieveTripIdForStopSequence return
			// null, and that case is not added.
			if (!StringUtil.isEmpty(tripId)) {
				tripIds = (String[]) ArrayUtils.addToArray(tripIds, tripId, String.class);
			}
		}
		return tripIds;
	}

	/*
	 * Used when there is no shapeId. Picks one tripId for each unique highest
	 * stop sequence of the trips in a route. Called from
	 * retrieveTripIdsForRouteId() when no shape table is available.
	 */
	public Integer[] retrieveTripIdsForRouteIdWithoutShape(int routeId,
			int directionId) {
		// Integer-id version of the fallback; -1 from the matcher means no trip ends on that stop
		// sequence.
		Integer[] stopSequences = retrieveUniqueStopSequencesForRouteId(routeId,
				directionId);
		Integer[] tripIds = new Integer[0];
		TripStop[] tripStops = retrieveCutDownTripIdStopSequenceForRouteId(
				routeId, directionId);
		for (int i = 0; i < stopSequences.length; i++) {
			int tripId = retrieveTripIdForStopSequenceInt(tripStops,
					stopSequences[i]);
			if (tripId != -1) {
				tripIds = (Integer[]) ArrayUtils.addToArray(tripIds, tripId, Integer.class);
			}
		}
		return tripIds;
	}

	/**
	 * Groups the route's stop_times rows by trip_id and takes each trip's max(stop_sequence);
	 * DISTINCT then merges equal maxima, so trips ending on the same sequence count once.
	 */
	private Integer[] retrieveUniqueStopSequencesForRouteId(String routeId,
			int directionId) {
		// The subquery limits stop_times to the trips of this route, and of this direction unless
		// directionId is -1.
		StringBuffer where = new StringBuffer();
		where.append("trip_id in (select trip_id from " + getTableName());
		where.append(" where route_id = ?");
		if (directionId != -1) {
			where.append(" and direction_id = " + directionId);
		}
		where.append(")");

		Cursor mCursor = null;
		this.open();
		mCursor = this.getDatabase().query(true, "stop_times",
				new String[] { "max(stop_sequence)" }, where.toString(),
				new String[] { String.valueOf(routeId) },
				"trip_id", null, null, null);
		ArrayList<Integer> stopSequencesList = new ArrayList<Integer>();
		if (mCursor != null) {
			mCursor.moveToFirst();
			while (mCursor.isAfterLast() == false) {
				stopSequencesList.add(mCursor.getInt(0));
				mCursor.moveToNext();
			}
		}
		mCursor.close();
		this.close();

		Integer[] stopSequences = new Integer[stopSequencesList.size()];
		return stopSequencesList.toArray(stopSequences);
	}

	/**
	 * Same as the String version with the route id written into the SQL text.
	 */
	private Integer[] retrieveUniqueStopSequencesForRouteId(int routeId,
			int directionId) {
		StringBuffer where = new StringBuffer();
		where.append("trip_id in (select trip_id from " + getTableName());
		where.append(" where route_id = " + routeId);
		if (directionId != -1) {
			where.append(" and direction_id = " + directionId);
		}
		where.append(")");

		Cursor mCursor = null;
		this.open();
		mCursor = this.getDatabase().query(true, "stop_times",
				new String[] { "max(stop_sequence)" }, where.toString(), null,
				"trip_id", null, null, null);
		ArrayList<Integer> stopSequencesList = new ArrayList<Integer>();
		if (mCursor != null) {
			mCursor.moveToFirst();
			while (mCursor.isAfterLast() == false) {
				stopSequencesList.add(mCursor.getInt(0));
				mCursor.moveToNext();
			}
		}
		mCursor.close();
		this.close();

		Integer[] stopSequences = new Integer[stopSequencesList.size()];
		return stopSequencesList.toArray(stopSequences);
	}

	/**
	 * Fetches every (trip_id, stop_sequence) pair for the route's trips, ordered by trip then
	 * sequence; the matcher depends on this order so that each trip's rows are contiguous and its
	 * last row carries its highest sequence.
	 */
	private TripStop[] retrieveCutDownTripIdStopSequenceForRouteId(
			String routeId, int directionId) {
		StringBuffer where = new StringBuffer();
		where.append("trip_id in (select trip_id from " + getTableName());
		where.append(" where route_id = ?");
		if (directionId != -1) {
			where.append(" and direction_id = " + directionId);
		}
		where.append(")");

		Cursor mCursor = null;
		this.open();
		// DISTINCT is off here because every stop row of each trip is needed, not just unique
		// pairs.
		mCursor = this.getDatabase().query(false, "stop_times st",
				new String[] { "trip_id", "stop_sequence" }, where.toString(),
				new String[] { String.valueOf(routeId) }, null, null,
				"trip_id, stop_sequence", null);

		ArrayList<TripStop> tripsList = new ArrayList<TripStop>();
		if (mCursor != null) {
			// With no rows the loop is skipped and an empty array is returned.
			if (mCursor.getCount() > 0) {
				mCursor.moveToFirst();
				while (mCursor.isAfterLast() == false) {
					tripsList.add(new TripStop(mCursor.getString(0), mCursor
							.getInt(1)));
					mCursor.moveToNext();
				}
			}
		}
		mCursor.close();
		this.close();

		TripStop[] trips = new TripStop[tripsList.size()];
		return tripsList.toArray(trips);
	}

	/**
	 * Integer-id version; TripStop is built from two ints here, so the matcher must use
	 * getTripIdInt.
	 */
	private TripStop[] retrieveCutDownTripIdStopSequenceForRouteId(int routeId,
			int directionId) {
		StringBuffer where = new StringBuffer();
		where.append("trip_id in (select trip_id from " + getTableName());
		where.append(" where route_id = " + routeId);
		if (directionId != -1) {
			where.append(" and direction_id = " + directionId);
		}
		where.append(")");

		Cursor mCursor = null;
		this.open();
		mCursor = this.getDatabase().query(false, "stop_times st",
				new String[] { "trip_id", "stop_sequence" }, where.toString(),
				null, null, null, "trip_id, stop_sequence", null);

		ArrayList<TripStop> tripsList = new ArrayList<TripStop>();
		if (mCursor != null) {
			if (mCursor.getCount() > 0) {
				mCursor.moveToFirst();
				while (mCursor.isAfterLast() == false) {
					tripsList.add(new TripStop(mCursor.getInt(0), mCursor
							.getInt(1)));
					mCursor.moveToNext();
				}
			}
		}
		mCursor.close();
		this.close();

		TripStop[] trips = new TripStop[tripsList.size()];
		return tripsList.toArray(trips);
	}

	/**
	 * Returns the first trip, in trip_id order, whose last stop sequence equals stopSequence.
	 * Example: rows (A,1),(A,2),(B,1),(B,3) and target 2: at row (B,1) the trip changes while
	 * highestStopSequence is 2, so A is returned; target 3 only matches after the loop, giving B.
	 * An empty array returns null.
	 */
	private String retrieveTripIdForStopSequence(TripStop[] tripStops,
			int stopSequence) {
		int highestStopSequence = -1;
		String result = null;
		String currentTripId = null;
		for (int i = 0; i < tripStops.length; i++) {
			// set the currentId
			if (currentTripId == null) {
				currentTripId = tripStops[i].getTripId();
			}
			// test to see if we have found our tripId
			if (!currentTripId.equals(tripStops[i].getTripId())
					&& highestStopSequence == stopSequence) {
				result = currentTripId;
				break;
			}

			// reset currentId if we have a new trip
			if (!currentTripId.equals(tripStops[i].getTripId())) {
				currentTripId = tripStops[i].getTripId();
			}

			// Updated after the checks, so on the next row it describes the row just passed.
			highestStopSequence = tripStops[i].getStopSequence();
		}
		// the last trip is only complete once the loop has ended
		if (result == null && currentTripId != null
				&& highestStopSequence == stopSequence) {
			result = currentTripId;
		}
		return result;
	}

	/**
	 * Same walk as retrieveTripIdForStopSequence over integer trip ids; -1 marks both no trip seen
	 * yet and no match.
	 */
	private int retrieveTripIdForStopSequenceInt(TripStop[] tripStops,
			int stopSequence) {
		int highestStopSequence = -1;
		int result = -1;
		int currentTripId = -1;
		for (int i = 0; i < tripStops.length; i++) {
			// set the currentId
			if (currentTripId == -1) {
				currentTripId = tripStops[i].getTripIdInt();
			}
			// test to see if we have found our tripId
			if (!(currentTripId == tripStops[i].getTripIdInt())
					&& highestStopSequence == stopSequence) {
				result = currentTripId;
				break;
			}

			// reset currentId if we have a new trip
			if (!(currentTripId == tripStops[i].getTripIdInt())) {
				currentTripId = tripStops[i].getTripIdInt();
			}

			highestStopSequence = tripStops[i].getStopSequence();
		}
		// the last trip is only complete once the loop has ended
		if (result == -1 && currentTripId != -1
				&& highestStopSequence == stopSequence) {
			result = currentTripId;
		}
		return result;
	}

	/**
	 * Unlike retrieveTripIdsForRouteId there is no stop-sequence fallback: without shape data the
	 * grouping is just skipped and every distinct trip is returned.
	 */
	public String[] retrieveTripIdsForRouteIdByDirection(final String routeId,
			boolean groupByShapeId, final int directionId, String[] serviceIds) {
		String groupBy = null;

		ShapesFactory shapesFac = new ShapesFactory(getContext());
		if (groupByShapeId && shapesFac.doesTableExist()
				&& shapesFac.hasShapeEntries()) {

			groupBy = "shape_id";
		}

		ArrayList<String> args = new ArrayList<String>();
		// Every bound value goes into args in the same order as its ? in where, with the route id
		// first.
		StringBuffer where = new StringBuffer();
		where.append("route_id = ?");
		args.add(String.valueOf(routeId));
		if (directionId != -1) {
			where.append(" and direction_id = " + directionId);
		}
		// Example: serviceIds {"S1","S2"} gives "route_id = ? and service_id in (?, ?)" with args
		// [routeId, S1, S2]; a null or empty array leaves out the service filter.
		if (serviceIds != null && serviceIds.length > 0) {
			where.append(" and service_id in (");
			for (int i = 0; i < serviceIds.length; i++) {
				if (i == 0) {
					where.append("?");
				} else {
					where.append(", ?");
				}
				args.add(serviceIds[i].toString());
			}
			where.append(")");
		}

		Cursor mCursor = null;
		this.open();
		// Names the trips table directly, the same value getTableName returns.
		mCursor = this.getDatabase().query(true, "trips",
				new String[] { "trip_id" }, where.toString(),
				args.toArray(new String[args.size()]), groupBy,
				null, null, null);

		ArrayList<String> tripsList = new ArrayList<String>();
		if (mCursor != null) {
			mCursor.moveToFirst();
			while (mCursor.isAfterLast() == false) {
				tripsList.add(mCursor.getString(0));
				mCursor.moveToNext();
			}
		}
		mCursor.close();
		this.close();

		String[] trips = new String[tripsList.size()];
		return tripsList.toArray(trips);
	}

	/**
	 * Integer-id version: route, direction and service ids are all written into the SQL text, so
	 * the query takes no bound arguments.
	 */
	public Integer[] retrieveTripIdsForRouteIdByDirection(int routeId,
			boolean groupByShapeId, int directionId, Integer[] serviceIds) {
		String groupBy = null;

		ShapesFactory shapesFac = new ShapesFactory(getContext());
		if (groupByShapeId && shapesFac.doesTableExist()
				&& shapesFac.hasShapeEntries()) {
			groupBy = "shape_id";
		}

		StringBuffer where = new StringBuffer();
		where.append("route_id = " + routeId);
		if (directionId != -1) {
			where.append(" and direction_id = " + directionId);
		}
		// Builds e.g. " and service_id in (3, 7)" from serviceIds {3, 7}.
		if (serviceIds != null && serviceIds.length > 0) {
			where.append(" and service_id in (");
			for (int i = 0; i < serviceIds.length; i++) {
				if (i == 0) {
					where.append(serviceIds[i]);
				} else {
					where.append(", " + serviceIds[i]);
				}
			}
			where.append(")");
		}

		Cursor mCursor = null;
		this.open();
		mCursor = this.getDatabase().query(true, "trips",
				new String[] { "trip_id" }, where.toString(), null, groupBy,
				null, null, null);

		ArrayList<Integer> tripsList = new ArrayList<Integer>();
		if (mCursor != null) {
			mCursor.moveToFirst();
			while (mCursor.isAfterLast() == false) {
				tripsList.add(mCursor.getInt(0));
				mCursor.moveToNext();
			}
		}
		mCursor.close();
		this.close();

		Integer[] trips = new Integer[tripsList.size()];
		return tripsList.toArray(trips);
	}

	/**
	 * Returns null, not an empty array, when no trip ids are given.
	 */
	public String[] retrieveRouteIdsForTripIds(String[] tripIds) {
		if (tripIds == null || tripIds.length == 0) {
			return null;
		}

		String[] args = new String[tripIds.length];
		StringBuffer tripIdsString = new StringBuffer();
		// Builds one ? per trip id, e.g. three ids give "?, ?, ?", with args in the same order.
		for (int i = 0; i < tripIds.length; i++) {
			if (i > 0) {
				tripIdsString.append(", ");
			}
			tripIdsString.append("?");
			args[i] = String.valueOf(tripIds[i]);
		}

		Cursor mCursor = null;
		this.open();
		// DISTINCT on route_id means trips that share a route give one entry: three trips on two
		// routes give two route ids.
		mCursor = this.getDatabase().query(true, this.getTableName(),
				new String[] { "route_id" },
				"trip_id in (" + tripIdsString + ")", args, null, null, null,
				null);

		ArrayList<String> routesList = new ArrayList<String>();
		if (mCursor != null) {
			mCursor.moveToFirst();
			while (mCursor.isAfterLast() == false) {
				routesList.add(mCursor.getString(0));
				mCursor.moveToNext();
			}
		}
		mCursor.close();
		this.close();

		String[] routes = new String[routesList.size()];
		return routesList.toArray(routes);
	}

	/**
	 * Integer-id version; the ids are written into the IN list as literals, e.g. "1, 2, 3".
	 */
	public Integer[] retrieveRouteIdsForTripIds(Integer[] tripIds) {
		if (tripIds == null || tripIds.length == 0) {
			return null;
		}

		StringBuffer tripIdsString = new StringBuffer();
		for (int i = 0; i < tripIds.length; i++) {
			if (i > 0) {
				tripIdsString.append(", ");
			}
			tripIdsString.append(tripIds[i]);
		}

		Cursor mCursor = null;
		this.open();
		mCursor = this.getDatabase().query(true, this.getTableName(),
				new String[] { "route_id" },
				"trip_id in (" + tripIdsString + ")", null, null, null, null,
				null);

		ArrayList<Integer> routesList = new ArrayList<Integer>();
		if (mCursor != null) {
			mCursor.moveToFirst();
			while (mCursor.isAfterLast() == false) {
				routesList.add(mCursor.getInt(0));
				mCursor.moveToNext();
			}
		}
		mCursor.close();
		this.close();

		Integer[] routes = new Integer[routesList.size()];
		return routesList.toArray(routes);
	}

	/**
	 * Returns one full Trips row per distinct shape_id of the route, so each different path the
	 * route takes is represented by one trip; SQLite picks which trip stands for each shape.
	 */
	public Trips[] retrieveByUniqueShapeIdAndRouteId(final String routeId) {
		Cursor mCursor = null;

		this.open();
		mCursor = this.getDatabase()
				.query(true,
						this.getTableName(),
						new String[] { "route_id", "service_id", "trip_id",
								"trip_headsign", "direction_id", "block_id",
								"shape_id" }, "route_id = ?",
						new String[] { String.valueOf(routeId) }, "shape_id", null, null, null);

		ArrayList<Trips> tripsList = new ArrayList<Trips>();
		if (mCursor != null) {
			mCursor.moveToFirst();
			while (mCursor.isAfterLast() == false) {
				Trips trips = new Trips();
				trips.setRouteId(mCursor.getString(0));
				trips.setServiceId(mCursor.getString(1));
				trips.setTripId(mCursor.getString(2));
				trips.setTripHeadsign(mCursor.getString(3));
				trips.setDirectionId(mCursor.getInt(4));
				trips.setBlockId(mCursor.getInt(5));
				trips.setShapeId(mCursor.getString(6));
				// The cursor is advanced before the object is added, which is fine because all
				// fields were read first.
				mCursor.moveToNext();
				tripsList.add(trips);
			}
		}
		mCursor.close();
		this.close();

		Trips[] trips = new Trips[tripsList.size()];
		return tripsList.toArray(trips);
	}

	public Trips[] retrieveByUniqueShapeIdAndRouteId(final int routeId) {
		Cursor mCursor = null;

		this.open();
		// Same as the String version, with the route id in the SQL text and all columns read as
		// ints.
		mCursor = this.getDatabase()
				.query(true,
						this.getTableName(),
						new String[] { "route_id", "service_id", "trip_id",
								"trip_headsign", "direction_id", "block_id",
								"shape_id" }, "route_id = " + routeId, null,
						"shape_id", null, null, null);

		ArrayList<Trips> tripsList = new ArrayList<Trips>();
		if (mCursor != null) {
			mCursor.moveToFirst();
			while (mCursor.isAfterLast() == false) {
				Trips trips = new Trips();
				trips.setRouteIdInt(mCursor.getInt(0));
				trips.setServiceIdInt(mCursor.getInt(1));
				trips.setTripIdInt(mCursor.getInt(2));
				trips.setTripHeadsignInt(mCursor.getInt(3));
				trips.setDirectionId(mCursor.getInt(4));
				trips.setBlockId(mCursor.getInt(5));
				trips.setShapeIdInt(mCursor.getInt(6));
				mCursor.moveToNext();
				tripsList.add(trips);
			}
		}
		mCursor.close();
		this.close();

		Trips[] trips = new Trips[tripsList.size()];
		return tripsList.toArray(trips);
	}

	/**
	 * Returns the direction of the route's trips that stop at stopId, or -1 when there is no
	 * answer or more than one.
	 */
	public int retrieveDirectionIdForRouteIdAndStopId(final String routeId,
			final int stopId, boolean include999) {
		Cursor mCursor = null;
		int directionId = -1;

		this.open();
		// Joins stop_times to trips on trip_id; unless include999 is set, stop rows with
		// stop_sequence 999 are left out.
		StringBuffer where = new StringBuffer();
		where.append("t.route_id = ? "
				+ "and t.trip_id = st.trip_id " + "and st.stop_id = " + stopId);
		if (!include999) {
			where.append(" and st.stop_sequence != 999");
		}
		// Rows are grouped by shape and DISTINCT is applied to direction_id, so two shapes both in
		// direction 0 give one row, while shapes in directions 0 and 1 give two.
		mCursor = this.getDatabase().query(true,
				"stop_times st, trips t",
				new String[] { "t.direction_id" }, where.toString(),
				new String[] { String.valueOf(routeId) },
				"shape_id", null, null, null);
		// Only a single row counts as a result; zero or several rows leave directionId at -1.
		if (mCursor != null && mCursor.getCount() == 1) {
			mCursor.moveToFirst();
			directionId = mCursor.getInt(0);
			mCursor.close();
			this.close();
		} else {
			mCursor.close();
			this.close();
		}
		return directionId;
	}

	public int retrieveDirectionIdForRouteIdAndStopId(final int routeId,
			final int stopId, boolean include999) {
		Cursor mCursor = null;
		int directionId = -1;

		this.open();
		// Same as the String version with the route id written into the where clause.
		StringBuffer where = new StringBuffer();
		where.append("t.route_id = " + routeId + " "
				+ "and t.trip_id = st.trip_id " + "and st.stop_id = " + stopId);
		if (!include999) {
			where.append(" and st.stop_sequence != 999");
		}
		mCursor = this.getDatabase().query(true,
				"stop_times st, trips t",
				new String[] { "t.direction_id" }, where.toString(), null,
				"shape_id", null, null, null);
		if (mCursor != null && mCursor.getCount() == 1) {
			mCursor.moveToFirst();
			directionId = mCursor.getInt(0);
			mCursor.close();
			this.close();
		} else {
			mCursor.close();
			this.close();
		}
		return directionId;
	}

	/**
	 * Walks one representative trip per shape and returns the first where fromStopId comes before
	 * toStopId. Example: from sequence 3 and to sequence 7 matches, while a trip going the other
	 * way (7 then 3) is skipped. A toStopId of -1 only requires the from stop. Null means no shape
	 * trip fits.
	 */
	public Trips retrieveTripForRouteIdAndStopIds(String routeId,
			int fromStopId, int toStopId) {
		Trips matchingTrip = null;

		Trips[] trips = retrieveByUniqueShapeIdAndRouteId(routeId);

		for (int i = 0; i < trips.length; i++) {
			// Each candidate costs two stop_sequence queries, each opening and closing the
			// database.
			int from = retrieveStopSequenceForTripIdAndStopId(
					trips[i].getTripId(), fromStopId);
			int to = retrieveStopSequenceForTripIdAndStopId(trips[i].getTripId(), toStopId);
			if ((from != -1 && to != -1 && from < to)|| (toStopId == -1 && from != -1)) {
				matchingTrip = trips[i];
				break;
			}
		}
		return matchingTrip;
	}

	public Trips retrieveTripForRouteIdAndStopIds(int routeId, int fromStopId,
			int toStopId) {
		Trips matchingTrip = null;

		// Integer-id version, using getTripIdInt for the stop-sequence lookups.
		Trips[] trips = retrieveByUniqueShapeIdAndRouteId(routeId);

		for (int i = 0; i < trips.length; i++) {
			int from = retrieveStopSequenceForTripIdAndStopId(
					trips[i].getTripIdInt(), fromStopId);
			int to = retrieveStopSequenceForTripIdAndStopId(trips[i].getTripIdInt(), toStopId);
			if ((from != -1 && to != -1 && from < to)
					|| (toStopId == -1 && from != -1)) {
				matchingTrip = trips[i];
				break;
			}
		}
		return matchingTrip;
	}

	public boolean hasBlockId() {
		// When the configured location is "Auckland" (any case) this returns false without
		// querying.
		if (Application.getLocation(getContext()).equalsIgnoreCase("Auckland")) {
			return false;
		}

		Cursor mCursor = null;

		this.open();
		// count(block_id) over rows whose block_id is neither null nor an empty string.
		mCursor = this.getDatabase().query(false, this.getTableName(),
				new String[] { "count(block_id)" }, "block_id is not null and block_id != ''",
				null, null, null, null, null);
		// the count query always returns one row, so check the counted value
		if (mCursor != null && mCursor.moveToFirst() && mCursor.getInt(0) > 0) {
			mCursor.close();
			this.close();
			return true;
		} else {
			mCursor.close();
			this.close();
			return false;
		}
	}

	/**
	 * Only the first row is inspected (limit "1"): true if its direction_id is not null, and false
	 * for an empty table or the Auckland location.
	 */
	public boolean hasDirectionId() {
		if (Application.getLocation(getContext()).equalsIgnoreCase("Auckland")) {
			return false;
		}

		Cursor mCursor = null;

		this.open();
		mCursor = this.getDatabase().query(false, this.getTableName(),
				new String[] { "direction_id" }, null, null, null, null, null,
				"1");
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			if (mCursor != null && mCursor.getString(0) != null) {
				mCursor.close();
				this.close();
				return true;
			}
		}
		mCursor.close();
		this.close();
		return false;
	}

	/**
	 * Inspects only the first row of the table and reports whether its trip_headsign has text.
	 */
	public boolean hasTripHeadsign() {
		Cursor mCursor = null;

		this.open();
		mCursor = this.getDatabase().query(false, this.getTableName(),
				new String[] { "trip_headsign" }, null, null, null, null, null,
				"1");
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			if (mCursor != null && !StringUtil.isEmpty(mCursor.getString(0))) {
				mCursor.close();
				this.close();
				return true;
			}
		}
		mCursor.close();
		this.close();
		return false;
	}

	/**
	 * Checks only the first row found for this route, so a route whose first row has no shape_id
	 * reports false even if later rows have one.
	 */
	public boolean hasShapeIdForRouteId(String routeId) {
		Cursor mCursor = null;

		this.open();
		mCursor = this.getDatabase().query(false, this.getTableName(),
				new String[] { "shape_id" }, "route_id = ?",
				new String[] { String.valueOf(routeId) }, null, null, null, "1");
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			if (mCursor != null && !StringUtil.isEmpty(mCursor.getString(0))) {
				mCursor.close();
				this.close();
				return true;
			}
		}
		mCursor.close();
		this.close();
		return false;
	}

	public boolean hasShapeIdForRouteId(int routeId) {
		Cursor mCursor = null;

		this.open();
		// Same check with the route id written into the SQL text.
		mCursor = this.getDatabase().query(false, this.getTableName(),
				new String[] { "shape_id" }, "route_id = " + routeId, null,
				null, null, null, "1");
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			if (mCursor != null && !StringUtil.isEmpty(mCursor.getString(0))) {
				mCursor.close();
				this.close();
				return true;
			}
		}
		mCursor.close();
		this.close();
		return false;
	}

	/**
	 * Returns the stop_sequence at which tripId serves stopId, or -1 if the trip does not serve
	 * that stop.
	 */
	public int retrieveStopSequenceForTripIdAndStopId(final String tripId,
			final int stopId) {
		Cursor mCursor = null;
		int stopSequence = -1;

		this.open();
		mCursor = this.getDatabase().query(true, "stop_times",
				new String[] { "stop_sequence" },
				"trip_id = ? and stop_id = " + stopId,
				new String[] { String.valueOf(tripId) },
				null, null, null, null);

		if (mCursor == null) {
			this.close();
		} else {
			// moveToFirst runs before the count check; with zero rows it just returns false and
			// the count branch returns -1.
			mCursor.moveToFirst();
			if (mCursor != null && mCursor.getCount() < 1) {
				mCursor.close();
				this.close();
			} else {
				// If the trip serves the stop more than once, only the first row of the result is
				// used.
				stopSequence = mCursor.getInt(0);

				mCursor.close();
				this.close();
			}
		}
		return stopSequence;
	}

	public int retrieveStopSequenceForTripIdAndStopId(final int tripId,
			final int stopId) {
		Cursor mCursor = null;
		int stopSequence = -1;

		this.open();
		// Integer-id version with both ids written into the SQL text.
		mCursor = this.getDatabase().query(true, "stop_times",
				new String[] { "stop_sequence" },
				"trip_id = " + tripId + " and stop_id = " + stopId, null, null,
				null, null, null);

		if (mCursor == null) {
			this.close();
		} else {
			mCursor.moveToFirst();
			if (mCursor != null && mCursor.getCount() < 1) {
				mCursor.close();
				this.close();
			} else {
				stopSequence = mCursor.getInt(0);

				mCursor.close();
				this.close();
			}
		}
		return stopSequence;
	}

	/*
	 * get all the available routeIds for these stopIds
	 */
	public String[] retrieveRouteIdsForStops(final Integer[] fromStopId,
			final Integer[] toStopId, final String[] serviceIds,
			final boolean hasPickupType, final boolean hasDropOffType) {

		// Finds the routes of trips that stop at any from stop and, when to stops are given, also
		// at any to stop, limited to the given service ids. Example for from {5, 6}, to {9}, one
		// service id: "... stop_id in (5, 6) and pickup_type = 0 and trip_id in (select trip_id
		// from stop_times where drop_off_type = 0 and stop_id in (9)) ) and service_id in (?)".
		// The order of the from and to stops within a trip is not compared here.
		StringBuffer query = new StringBuffer();
		query.append("select distinct route_id");
		query.append(" from trips where ");
		query.append("trip_id in");
		query.append(" (select trip_id from stop_times where ");
		query.append("stop_id in (");
		for (int i = 0; i < fromStopId.length; i++) {
			if (i > 0) {
				query.append(", ");
			}
			query.append(fromStopId[i]);
		}
		query.append(") ");

		// check the pickup type
		if (hasPickupType) {
			// With hasPickupType the from stop rows must also have pickup_type 0.
			query.append(" and pickup_type = 0");
		}

		// if there is a destination, check the drop off type
		if (toStopId != null && toStopId.length > 0) {
			// The to-stop subquery sits inside the from-stop subquery's where clause, so a trip
			// must satisfy both to be selected.
			query.append(" and trip_id in");
			query.append(" (select trip_id from stop_times where ");
			if (hasDropOffType) {
				query.append("drop_off_type = 0 and ");
			}
			query.append("stop_id in (");
			for (int i = 0; i < toStopId.length; i++) {
				if (i > 0) {
					query.append(", ");
				}
				query.append(toStopId[i]);
			}
			query.append(")) ");
		}
		// Closes the outer subquery, so the service_id filter that follows applies to the trips
		// table.
		query.append(")");

		// given list of service_ids
		String[] args = new String[serviceIds.length];
		query.append(" and service_id in (");
		for (int i = 0; i < serviceIds.length; i++) {
			if (i != 0) {
				query.append(", ");
			}
			query.append("?");
			// Service ids are bound, one ? each, in the same order as args.
			args[i] = String.valueOf(serviceIds[i]);
		}
		query.append(")");

		this.open();
		Cursor mCursor = null;

		ArrayList<String> routesList = new ArrayList<String>();
		// rawQuery runs the assembled SQL directly; the result has one column, route_id.
		mCursor = this.getDatabase().rawQuery(query.toString(), args);

		if (mCursor != null) {
			mCursor.moveToFirst();
			while (mCursor.isAfterLast() == false) {
				routesList.add(mCursor.getString(0));
				mCursor.moveToNext();
			}
		}
		mCursor.close();
		this.close();

		String[] routes = new String[routesList.size()];
		return routesList.toArray(routes);
	}

	/*
	 * get all the available routeIds for these stopIds
	 */
	public Integer[] retrieveRouteIdsForStops(final Integer[] fromStopId,
			final Integer[] toStopId, final Integer[] serviceIds,
			final boolean hasPickupType, final boolean hasDropOffType) {

		// Integer-id version of the query above; the service ids are written into the SQL as
		// literals, so rawQuery takes no bound arguments.
		StringBuffer query = new StringBuffer();
		query.append("select distinct route_id");
		query.append(" from trips where ");
		query.append("trip_id in");
		query.append(" (select trip_id from stop_times where ");
		query.append("stop_id in (");
		for (int i = 0; i < fromStopId.length; i++) {
			if (i > 0) {
				query.append(", ");
			}
			query.append(fromStopId[i]);
		}
		query.append(") ");

		// check the pickup type
		if (hasPickupType) {
			query.append(" and pickup_type = 0");
		}

		// if there is a destination, check the drop off type
		if (toStopId != null && toStopId.length > 0) {
			query.append(" and trip_id in");
			query.append(" (select trip_id from stop_times where ");
			if (hasDropOffType) {
				query.append("drop_off_type = 0 and ");
			}
			query.append("stop_id in (");
			for (int i = 0; i < toStopId.length; i++) {
				if (i > 0) {
					query.append(", ");
				}
				query.append(toStopId[i]);
			}
			query.append(")) ");
		}
		query.append(")");

		// given list of service_ids
		query.append(" and service_id in (");
		for (int i = 0; i < serviceIds.length; i++) {
			if (i != 0) {
				query.append(", ");
			}
			// Builds e.g. "service_id in (3, 7)" from serviceIds {3, 7}.
			query.append(serviceIds[i]);
		}
		query.append(")");

		this.open();
		Cursor mCursor = null;

		ArrayList<Integer> routesList = new ArrayList<Integer>();
		// DISTINCT in the select means each route id appears once in the returned array.
		mCursor = this.getDatabase().rawQuery(query.toString(), null);

		if (mCursor != null) {
			mCursor.moveToFirst();
			while (mCursor.isAfterLast() == false) {
				routesList.add(mCursor.getInt(0));
				mCursor.moveToNext();
			}
		}
		mCursor.close();
		this.close();

		Integer[] routes = new Integer[routesList.size()];
		return routesList.toArray(routes);
	}

}
