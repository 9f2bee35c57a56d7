/*
 * Stores string settings as key/description rows in a table whose key column is the primary key,
 * using the inherited open, getDatabase and close helpers. Every public method opens the database,
 * runs one statement and closes it again, so calls don't depend on each other's connection state.
 * addOrUpdateVariable combines doesKeyExist with update or insert, so callers can write a key
 * without knowing whether it is already present. buildTable creates the table only when it is
 * missing, so stored values survive later builds.
 */
package source.db.systemvariables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import source.util.InternalDBAdapter;

public class SystemVariablesFactory extends InternalDBAdapter {

    public SystemVariablesFactory(Context ctx) {
        super(ctx);
    }

    public String getTableName() {
        return "system_variables";
    }

    /**
     * Builds "create table system_variables (key text primary key, description text);".
     */
    public String getCreate() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("create table ");
        buffer.append(getTableName());
        buffer.append(" (");
        buffer.append("key");
        // Because key is the primary key, inserting an existing key fails, and
        // SQLiteDatabase.insert then returns -1.
        buffer.append(" text primary key, ");
        buffer.append("description");
        buffer.append(" text");
        buffer.append(");");
        return buffer.toString();
    }
    
    public void buildTable(){
        // Creating only when absent keeps stored settings, unlike a drop-and-create rebuild.
        if(!doesTableExist()){
            createTable();
        }
    }
    
    public void createIndexes(){
    }

    /**
     * Create a new system_variables using the sv provided. If the system_variables is successfully created return the new rowId for that system_variables, otherwise return a -1 to indicate failure.
     */
    public long insert(SystemVariable sv) {

        ContentValues initialValues = new ContentValues();
        initialValues.put("key", sv.getKey());
        initialValues.put("description", sv.getDescription());

        open();
        // Returns the new row id, or -1 when the insert fails, for example on a duplicate key.
        long inserts = getDatabase().insert(getTableName(), null, initialValues);
        close();
        return inserts;
    }


    /**
     * Updates the system variable whose key matches the key of the sv provided
     */
    public long update(SystemVariable sv) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("key", sv.getKey());
        initialValues.put("description", sv.getDescription());

        open();
        // Returns the number of rows changed; it is 0 when no row has this key, and no row is
        // inserted in that case.
        long inserts = getDatabase().update(getTableName(), initialValues,
                "key = ?", new String[] { String.valueOf(sv.getKey()) });
        close();
        return inserts;
    }

    /**
     * Return an array of all system_variables
     */
    public SystemVariable[] retrieveAllSystemVariables() {
        open();
        Cursor mCursor = getDatabase().query(true, getTableName(), new String[] {
                "key", "description"
        }, null, null, null, null, null, null);

        ArrayList<SystemVariable> variableList = new ArrayList<SystemVariable>();
        if (mCursor != null) {
            // On an empty table moveToFirst leaves the cursor after the last row, so the loop is
            // skipped and an empty array is returned.
            mCursor.moveToFirst();
            while (mCursor.isAfterLast() == false) {

                SystemVariable variable = new SystemVariable(mCursor.getString(0),mCursor.getString(1));
                variableList.add(variable);
                mCursor.moveToNext();
            }
        }
        mCursor.close();
        close();

        SystemVariable[] variables = new SystemVariable[variableList.size()];
        return variableList.toArray(variables);
    }

    /**
     * Return the system variable which matches the provided key, or null if there is none
     */
    public SystemVariable retrieveSystemVariable(String key) {
        open();
        Cursor mCursor = getDatabase().query(true, getTableName(), new String[] {
                "key", "description"
        }, "key = ?", new String[] { String.valueOf(key) }, null, null, null, null);
        SystemVariable variable = null;
        if (mCursor != null) {
            mCursor.moveToFirst();
            // The key is unique, so at most one row matches; a count of 0 falls through and
            // returns null.
            if (mCursor.getCount() > 0) {
                variable = new SystemVariable(mCursor.getString(0), mCursor.getString(1));

                mCursor.close();
                close();
                return variable;
            }
            mCursor.close();
        }

        close();
        return null;

    }

    /**
     * Search with key provided and delete the system_variables.
     */
    public boolean deleteSystemVariable(String key) {
        open();
        // delete returns the number of rows removed; more than 0 means the key existed.
        boolean deleted = getDatabase().delete(getTableName(), "key = ?", new String[] { String.valueOf(key) }) > 0;
        close();
        return deleted;
    }

    public void addOrUpdateVariable(SystemVariable sv) {
        // For example, if LAST_UPDATE is already stored it is updated in place; otherwise a new
        // row is inserted.
        if (doesKeyExist(sv.getKey()))
            update(sv);
        else
            insert(sv);
    }

    /**
     * Checks if a certain key is set
     */
    public boolean doesKeyExist(String key) {
        open();
        boolean existence = false;
        // Only existence matters here, so just the key column is fetched, with a limit of "1".
        Cursor mCursor = getDatabase().query(false, getTableName(), new String[] {
                "key"
        }, "key = ?", new String[] { String.valueOf(key) }, null, null, null, "1");
        if (mCursor != null && mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            // Existence is reported only when the returned key value is non-null.
            if (mCursor.getString(0) != null)
                existence = true;
        }
        mCursor.close();
        close();
        return existence;
    }
    
}
