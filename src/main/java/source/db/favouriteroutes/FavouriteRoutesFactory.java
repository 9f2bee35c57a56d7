/*
 * Stores favourite routes in favourite_routes, one row per route with its own autoincrement id.
 * insert writes a FavouriteRoutes without its id, and the two retrieve methods read rows back with
 * the id filled in. deleteFavouriteRoute and updateFavouriteRouteName then target a row by that
 * id. Lookups identify a route by route, from stop, to stop and the show-alternate-routes flag,
 * the same four values doesFavouriteRouteExist checks. The table is created only when missing, and
 * each data method opens the adapter and closes it before returning.
 */
package source.db.favouriteroutes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import source.util.InternalDBAdapter;

public class FavouriteRoutesFactory extends InternalDBAdapter {

	public FavouriteRoutesFactory(Context ctx) {
		super(ctx);
	}

	@Override
	public String getTableName() {
		return "favourite_routes";
	}

	@Override
	public String getCreate() {
		return "create table " + getTableName() + " (id integer primary key autoincrement, "
				+ "route_id text , from_stop_id text, to_stop_id text, direction_id integer, custom_name text, "
				+ "show_alternate_routes integer, timepoint integer);";
	}

	@Override
	public void buildTable() {
		// Only creates the table when doesTableExist reports it missing, so existing favourites
		// are kept across rebuilds.
		if (!doesTableExist()) {
			createTable();
		}
	}
	
	@Override
	public void createIndexes() {
		//We don't need to create any indexes on this table		
	}
	
	public long insert(FavouriteRoutes fr) {
    	
    	ContentValues initialValues = new ContentValues();
    	
    	initialValues.put("route_id", fr.getRouteId());
    	initialValues.put("from_stop_id", fr.getFromStopId());    	
    	initialValues.put("to_stop_id", fr.getToStopId());    	
    	initialValues.put("direction_id", fr.getDirectionId());    	
    	initialValues.put("custom_name", fr.getCustomName());    	
    	initialValues.put("show_alternate_routes", fr.getShowAlternateRoutes());    
    	initialValues.put("timepoint", fr.getTimepoint());
    	
    	open();
    	// Returns the new row id, or -1 if the row could not be written; nothing here stops two
    	// rows with the same route and stops, so doesFavouriteRouteExist is the way to test first.
    	long inserts = getDatabase().insert(getTableName(), null, initialValues);
    	close();
    	return inserts;		
	}
	
	public FavouriteRoutes[] retrieveAllFavouriteRoutes() {
    	open();
    	
    	// Distinct query over all columns including id, sorted by custom_name and then route_id;
    	// an empty table yields a zero-length array.
    	Cursor mCursor = getDatabase().query(true, getTableName(), new String[] { 
    			"id",
    			"route_id",
    			"from_stop_id",
    			"to_stop_id",
    			"direction_id",
    			"custom_name",
    			"show_alternate_routes",
    			"timepoint"
    			}, null, null, 
                null, null, "custom_name, route_id", null);
    	
    	ArrayList<FavouriteRoutes> favouritesList = new ArrayList<FavouriteRoutes>();

		if (mCursor != null) {
			mCursor.moveToFirst();
			while (mCursor.isAfterLast()==false) {
				FavouriteRoutes fav = new FavouriteRoutes(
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
    	
    	//Copy the contents to a FavouriteRoutes array
		FavouriteRoutes[] favourites = new FavouriteRoutes[favouritesList.size()];
    	return favouritesList.toArray(favourites);
	}
		
	public FavouriteRoutes retrieveFavouriteRoute(String routeId, String fromStopId, String toStopId, int showAlternateRoutes) {
    	open();
    	// The three text keys go through placeholders while the int flag is appended directly;
    	// String.valueOf turns a null key into the text null, and that text is what gets bound.
    	StringBuffer where = new StringBuffer();
    	where.append("route_id = ? and from_stop_id = ?");
    	where.append(" and to_stop_id = ?");
    	where.append(" and show_alternate_routes = " + showAlternateRoutes);
    	
    	Cursor mCursor = getDatabase().query(true, getTableName(), new String[] { 
    			"id",
    			"route_id",
    			"from_stop_id",
    			"to_stop_id",
    			"direction_id",
    			"custom_name",
    			"show_alternate_routes",
    			"timepoint"
    			}, where.toString(),
    			new String[] { String.valueOf(routeId), String.valueOf(fromStopId), String.valueOf(toStopId) },
                null, null, null, null);
    	FavouriteRoutes fav = null;
    	if (mCursor != null) {
			// When several rows match only the first is used; with no match fav stays null.
			if (mCursor.getCount()>0) {
				mCursor.moveToFirst();
				fav = new FavouriteRoutes(
					mCursor.getInt(0),
					mCursor.getString(1),
					mCursor.getString(2),
					mCursor.getString(3),
					mCursor.getInt(4),
					mCursor.getString(5),
					mCursor.getInt(6),
					mCursor.getInt(7));
				mCursor.close();
				close();
			} else {
				mCursor.close();
				close();
			}
    	} else {
    		close();
    	}		
    	return fav;
	}
	
	public boolean doesFavouriteRouteExist(String routeId, String fromStopId, String toStopId, int showAlternateRoutes) {
		boolean doesRouteExist = false;
    	open();
    	StringBuffer where = new StringBuffer();
    	where.append("route_id = ? and from_stop_id = ?");
    	where.append(" and to_stop_id = ?");
    	where.append(" and show_alternate_routes = " + showAlternateRoutes);
    	// Same four conditions as retrieveFavouriteRoute, so it matches the same rows; limit 1 is
    	// enough since only presence matters.
    	Cursor mCursor = getDatabase().query(false, getTableName(), new String[] { 
    			"route_id" }, where.toString(),
    			new String[] { String.valueOf(routeId), String.valueOf(fromStopId), String.valueOf(toStopId) },
                null, null, null, "1");
			
		if (mCursor != null) {
			if (mCursor.getCount()>0) {
				mCursor.moveToFirst();
				String id = mCursor.getString(0);
				if (id!=null) {
					doesRouteExist = true;
					mCursor.close();
					close();
					return doesRouteExist;
				}
			}
		}		
		mCursor.close();
		close();
		
		return doesRouteExist;
	}	
	
	public boolean deleteFavouriteRoute(int id) {
		
		open();
		// Deletes by primary key, so at most one row goes; true if it did.
		boolean deleted = getDatabase().delete(getTableName(), "id = " + id, null) > 0;
		close();
		return deleted;
	}

	public boolean updateFavouriteRouteName(int id, String name) {
    	
		open();
    	ContentValues initialValues = new ContentValues();
    	initialValues.put("custom_name", name);
    	// Changes only custom_name of the row with this id, which can move it in the custom_name
    	// sort of retrieveAllFavouriteRoutes; false if no row has the id.
    	boolean updated = getDatabase().update(getTableName(), initialValues, "id = " + id, null) > 0;
    	close();
    	return updated;
	}

	
}
