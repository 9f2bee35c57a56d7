package source.db.databasevariables;

import android.content.Context;
import android.database.Cursor;

import source.util.DBAdapter;

/**
 * Key and description pairs. buildTable drops and recreates the table, so every rebuild discards
 * existing values.
 */
public class DatabaseVariablesFactory extends DBAdapter {

	public DatabaseVariablesFactory(Context ctx) {
		super(ctx);
	}

	@Override
	public void buildTable() {
		dropTable();
    	createTable();
	}
	
	@Override
	public void createIndexes() {
		//We don't need to create any indexes on this table		
	}


	@Override
	public String getTableName() {
		return "database_variables";
	}

	@Override
	public String getCreate() {
			return "create table " + getTableName() + " (" + 
			"key_string text, description text);";
	}
	
	/**
	 * Retrieves the Database Variable object specified by the supplied key parameter
	 * @param key
	 * @return The Database Variable object specified by the supplied key parameter
	 */
	public DatabaseVariables retrieve(String key) {
    	open();
    	Cursor mCursor = getDatabase().query(true, getTableName(), new String[] { 
    			"key_string", 
    			"description"
    			}, "key_string = ?",
                new String[] { String.valueOf(key) }, null, null, null, null);
    	if (mCursor != null) {
			mCursor.moveToFirst();
			// Returns null when no row matches. Only the first matching row is used.
			if (mCursor.getCount()>0) {
				DatabaseVariables dv = new DatabaseVariables(
						mCursor.getString(0),
						mCursor.getString(1));	
				mCursor.close();
				close();
				return dv;
			} else {
				mCursor.close();
				close();
				return null;
			}
		} else {
			close();
			return null;
		}		
	}
}
