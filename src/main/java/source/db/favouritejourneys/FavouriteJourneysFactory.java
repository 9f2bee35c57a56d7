/*
 * Keeps saved journeys in favourite_journeys, where several rows may share one journey_identifier
 * and are ordered among themselves by sequence. A caller gets a fresh identifier from
 * getJourneyIdentifier, sets it on each FavouriteJourneys row and inserts them. Retrieval sorts by
 * that identifier, and deletion and renaming act on every row that shares it. The table is only
 * created when missing, so saved rows survive a rebuild, and each data method opens the adapter
 * and closes it before returning.
 */
package source.db.favouritejourneys;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Random;

import source.util.InternalDBAdapter;

public class FavouriteJourneysFactory extends InternalDBAdapter {

	public FavouriteJourneysFactory(Context ctx) {
		super(ctx);		
	}

	@Override
	public void buildTable() {
		if (!doesTableExist()) {
			createTable();
		}
	}
	
	@Override
	public void createIndexes() {
		//We don't need to create any indexes on this table		
	}
	
	@Override
	public String getTableName() {
		return "favourite_journeys";
	}

	@Override
	public String getCreate() {
		return "create table " + getTableName() + " (id integer primary key autoincrement, "
				+ "journey_identifier integer, route_id text , from_stop_id text, to_stop_id text, direction_id integer, custom_name text, "
				+ "show_alternate_routes integer, sequence integer);";
	}
	
	public int getJourneyIdentifier() {
		Random randomGenerator = new Random();
		
		// nextInt(999999) yields 0 to 999998; the loop redraws until hasJourneyIdentifier finds no
		// row using the value, so it takes longer as identifiers fill up, and each check opens and
		// closes the database.
		int journeyIdentifier = randomGenerator.nextInt(999999);
		
		//Check that this journey identifier doesn't already exist. If it does, keep generating numbers until we find a new one!
		while (hasJourneyIdentifier(journeyIdentifier)) {
			journeyIdentifier = randomGenerator.nextInt(999999);
		}
				
		return journeyIdentifier;
	}
	
	public boolean hasJourneyIdentifier(int journeyIdentifier) {
		boolean hasJourneyIdentifer = false;
		
		open();
		// Limit 1 is enough since only the presence of a matching row matters.
		Cursor mCursor = getDatabase().query(false, getTableName(), new String[] { 
    			"journey_identifier" }, "journey_identifier = " + journeyIdentifier, null, 
                null, null, null, "1");
			
		if (mCursor != null) {
			if (mCursor.getCount()>0) {
				mCursor.moveToFirst();
				String id = mCursor.getString(0);
				if (id!=null) {
					hasJourneyIdentifer = true;
					mCursor.close();
					close();
					return hasJourneyIdentifer;
				}
			}
		}		
		mCursor.close();
		close();
		
		return hasJourneyIdentifer;
	}
	
	public long insert(FavouriteJourneys fj) {
    	
    	ContentValues initialValues = new ContentValues();
    	
    	initialValues.put("journey_identifier", fj.getJourneyIdentifier());
    	initialValues.put("route_id", fj.getRouteId());
    	initialValues.put("from_stop_id", fj.getFromStopId());    	
    	initialValues.put("to_stop_id", fj.getToStopId());    	
    	initialValues.put("direction_id", fj.getDirectionId());    	
    	initialValues.put("custom_name", fj.getCustomName());   
    	initialValues.put("show_alternate_routes", fj.getShowAlternateRoutes());
    	initialValues.put("sequence", fj.getSequence());
    	
    	open();
    	// Returns the new row id, or -1 if the row could not be written; id itself comes from
    	// autoincrement.
    	long inserts = getDatabase().insert(getTableName(), null, initialValues);
    	close();
    	return inserts;		
	}
	
	public FavouriteJourneys[] retrieveAllFavouriteJournies() {
    	open();
    	
    	// The id column is not selected and the constructor used takes no id, so each returned
    	// object keeps id 0; rows come back grouped by journey_identifier, then in sequence order,
    	// and an empty table gives a zero-length array.
    	Cursor mCursor = getDatabase().query(true, getTableName(), new String[] { 
    			"journey_identifier",
    			"route_id",
    			"from_stop_id",
    			"to_stop_id",
    			"direction_id",
    			"custom_name",
    			"show_alternate_routes",
    			"sequence"
    			}, null, null, 
                null, null, "journey_identifier, sequence", null);
    	
    	ArrayList<FavouriteJourneys> favouritesList = new ArrayList<FavouriteJourneys>();

		if (mCursor != null) {
			mCursor.moveToFirst();
			while (mCursor.isAfterLast()==false) {
				FavouriteJourneys fav = new FavouriteJourneys(
					mCursor.getInt(0),
					mCursor.getString(1),
					mCursor.getString(2),
					mCursor.getString(3),
					mCursor.getInt(4),
					mCursor.getString(5),
					mCursor.getInt(6),
					mCursor.getInt(7));
				
				favouritesList.add(fav);
				mCursor.moveToNext();
			}
				
		}
    	mCursor.close();
    	close();
    	
    	//Copy the contents to a FavouriteJourneys array
		FavouriteJourneys[] favourites = new FavouriteJourneys[favouritesList.size()];
    	return favouritesList.toArray(favourites);
	}
	
	public boolean deleteFavouriteJourney(int journeyIdentifier) {
		
		open();
		// Removes every row with this identifier, so all parts of a journey go at once; true if at
		// least one row was removed.
		boolean deleted = getDatabase().delete(getTableName(), "journey_identifier = " + journeyIdentifier, null) > 0;
		close();
		return deleted;
	}

	public boolean updateFavouriteJourneyName(int journeyIdentifier, String name) {
    	
		open();
    	ContentValues initialValues = new ContentValues();
    	initialValues.put("custom_name", name);
    	// Renames every row sharing the identifier; false when none match.
    	boolean updated = getDatabase().update(getTableName(), initialValues, "journey_identifier = " + journeyIdentifier, null) > 0;
    	close();
    	return updated;
	}

}
