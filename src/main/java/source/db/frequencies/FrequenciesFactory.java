/*
 * Maps a table of per-trip frequency rows (trip id, start time, end time, headway in seconds) onto
 * Frequencies objects. buildTable drops and recreates the table, so a rebuild starts with no rows,
 * and no indexes are made. The two retrieveByTripId overloads take the trip id as a string or as
 * an int. Each opens the connection, reads at most the first matching row, and closes the cursor
 * and connection before it returns. Each returns null when no row matches.
 */
package source.db.frequencies;

import android.content.Context;
import android.database.Cursor;

import source.util.DBAdapter;

public class FrequenciesFactory extends DBAdapter {

	public FrequenciesFactory(Context ctx) {
		super(ctx);
	}

	@Override
	public void buildTable() {
		// Dropping before creating means any rows from an earlier build are gone once buildTable
		// returns.
		dropTable();
		createTable();
	}

	@Override
	public void createIndexes() {
		//Do Nothing
	}
	
	@Override
	public String getTableName() {
		return "frequencies";
	}

	@Override
	public String getCreate() {
		return "create table "
				+ getTableName()
				+ " (trip_id integer, start_time integer, end_time integer, headway_secs integer);";
	}
	
	/**
	 * The id is passed as a bound "?" argument rather than spliced into the where clause.
	 */
	public Frequencies retrieveByTripId(String tripId) {
		open();
		Cursor mCursor = getDatabase().query(false, 
				getTableName(), 
				new String[]{
						"trip_id", "start_time", "end_time", "headway_secs"
				},
				"trip_id = ?", new String[]{String.valueOf(tripId)}, null, null, null, null);
		Frequencies frequencies = null;
		// When several rows share a trip id, only the first one the cursor returns is used. The
		// query has no ORDER BY.
		if(mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			frequencies = new Frequencies();
			// Columns are read by position, so indices 0 to 3 must follow the order of the
			// projection array above.
			frequencies.setTripId(mCursor.getInt(0));
			frequencies.setStartTime(mCursor.getInt(1));
			frequencies.setEndTime(mCursor.getInt(2));
			frequencies.setHeadwaySecs(mCursor.getInt(3));
			
			mCursor.close();
			close();
		} else {
			if (mCursor != null)
				mCursor.close();
			close();
			return null;
		}
		return frequencies;
	}

	/**
	 * Builds the where clause by concatenation: tripId 42 gives "trip_id = 42". The rest matches
	 * the string overload.
	 */
	public Frequencies retrieveByTripId(int tripId) {
		open();
		Cursor mCursor = getDatabase().query(false, 
				getTableName(), 
				new String[]{
						"trip_id", "start_time", "end_time", "headway_secs"
				},
				"trip_id = " + tripId, null, null, null, null, null);
		Frequencies frequencies = null;
		if(mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			frequencies = new Frequencies();
			frequencies.setTripId(mCursor.getInt(0));
			frequencies.setStartTime(mCursor.getInt(1));
			frequencies.setEndTime(mCursor.getInt(2));
			frequencies.setHeadwaySecs(mCursor.getInt(3));
			
			mCursor.close();
			close();
		} else {
			if (mCursor != null)
				mCursor.close();
			close();
			return null;
		}
		return frequencies;
	}
}
