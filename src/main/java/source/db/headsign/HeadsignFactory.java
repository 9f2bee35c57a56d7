/*
 * Looks up headsign descriptions by integer key in a two-column table. buildTable drops and
 * recreates that table. retrieve returns the first matching row as a Headsign, or null when there
 * is none. The cursor and connection are closed on every path.
 */
package source.db.headsign;

import android.content.Context;
import android.database.Cursor;

import source.util.DBAdapter;

public class HeadsignFactory extends DBAdapter {

	public HeadsignFactory(Context ctx) {
		super(ctx);
	}

	@Override
	public void buildTable() {
		dropTable();
		createTable();
	}

	@Override
	public void createIndexes() {
		//Do Nothing
	}

	@Override
	public String getTableName() {
		return "headsign";
	}

	@Override
	public String getCreate() {
		return "create table " + getTableName() + " (key integer, description text);";
	}
	
	public Headsign retrieve(int key) {
		open();
		// The distinct flag collapses identical key and description rows into one.
		Cursor mCursor = getDatabase().query(true, 
				getTableName(), 
				new String[]{"key", "description"},
				"key = " + key, null, null, null, null, null);
		Headsign headsign = null;
		if(mCursor != null){
			// On an empty cursor moveToFirst just returns false, so the count check that follows
			// selects the null path.
			mCursor.moveToFirst();
			if(mCursor.getCount() > 0){
				headsign = new Headsign(mCursor.getInt(0), mCursor.getString(1));
				mCursor.close();
				close();
			}else {
				mCursor.close();
				close();
				return null;
			}
		}else{
			close();
			return null;
		}
		return headsign;
	}
}
