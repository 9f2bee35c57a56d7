/*
 * Holds stop-to-stop transfer records in a transfers table of four integer columns, through the
 * inherited open, getDatabase and close helpers. Rows are added one at a time with insert and read
 * back by origin stop with retrieve. buildTable drops the table before recreating it, so every
 * build starts from an empty table.
 */
package source.db.transfers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import source.util.DBAdapter;

public class TransfersFactory extends DBAdapter {
    
    public TransfersFactory(Context ctx){
    	super(ctx);
    }
    
	public String getTableName(){
		return "transfers";
	}
	
	/**
	 * Builds "create table transfers (from_stop_id integer, to_stop_id integer, transfer_type
	 * integer, min_transfer_time integer);" with no key or index.
	 */
	public String getCreate(){
		StringBuffer buffer = new StringBuffer();
		buffer.append("create table ");
		buffer.append(getTableName());
		buffer.append(" (");
		buffer.append("from_stop_id"); buffer.append(" integer, ");
		buffer.append("to_stop_id"); buffer.append(" integer, ");
		buffer.append("transfer_type"); buffer.append(" integer, ");
		buffer.append("min_transfer_time"); buffer.append(" integer");
		buffer.append(");");
		return buffer.toString();
	}
	
	public void buildTable(){
		// Dropping first discards every existing transfer, so the table must be refilled after
		// each build.
		dropTable();
		createTable();
	}
	
	public void createIndexes(){
		
	}
	
	/**
     * Create a new transfers using the transfers provided. If the transfers is
     * successfully created return the new rowId for that transfers, otherwise return
     * a -1 to indicate failure.
     */
    public long insert(Transfers transfers) {

        ContentValues initialValues = new ContentValues();
        initialValues.put("from_stop_id", transfers.getFromStopId());
        initialValues.put("to_stop_id", transfers.getToStopId());
        initialValues.put("transfer_type", transfers.getTransferType());
        initialValues.put("min_transfer_time", transfers.getMinTransferTime());
        
        open();
        // Returns the new row id, or -1 if the insert fails; each call opens and closes the
        // database.
        long inserts = getDatabase().insert(getTableName(), null, initialValues);
        close();
        return inserts;
    }
    
    /**
	 * Retrieve all transfers that transfer from the stop with id provided.
	 */
	public Transfers[] retrieve(String fromStopId) {
		open();
		// The stop id arrives as a String and is bound as a query parameter against from_stop_id;
		// the distinct query collapses identical rows.
		Cursor mCursor = getDatabase().query(true, getTableName(), new String[] { 
				"from_stop_id", 
				"to_stop_id", 
				"transfer_type", 
				"min_transfer_time"}, 
				"from_stop_id = ?", new String[] { String.valueOf(fromStopId) }, null, null, null, null);
		
		ArrayList<Transfers> transfersList = new ArrayList<Transfers>();
		if (mCursor != null) {
			// With no matching rows the cursor starts after the last row, so an empty array is
			// returned.
			mCursor.moveToFirst();
			while (mCursor.isAfterLast() == false) {
				Transfers transfers = new Transfers();
				transfers.setFromStopId(mCursor.getInt(0));
				transfers.setToStopId(mCursor.getInt(1));
				transfers.setTransferType(mCursor.getInt(2));
				transfers.setMinTransferTime(mCursor.getInt(3));
				
				// The row's values are already copied into transfers, so moving the cursor before
				// adding the object is harmless.
				mCursor.moveToNext();
				transfersList.add(transfers);
			}
		}
		mCursor.close();
		close();

		Transfers[] transfers = new Transfers[transfersList.size()];
		return transfersList.toArray(transfers);
	}
	
	
}
