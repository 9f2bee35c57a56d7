/*
 * Stores and reads shape points in the shapes table through the DBAdapter base class. getTableName
 * and getCreate supply the table name and its five-column schema, buildTable and createIndexes set
 * the table up, insert writes one point, and the query methods return the points of one shape.
 * Every database method calls open before it uses getDatabase and close afterwards, so each call
 * stands on its own.
 */
package source.db.shapes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import source.util.DBAdapter;
import source.util.StringUtil;

public class ShapesFactory extends DBAdapter{
	@Override
	public String getTableName() {
		return "shapes";
	}

	@Override
	public String getCreate() {
		return "create table " + getTableName() + " (shape_id text, shape_pt_lat real, shape_pt_lon real, shape_pt_sequence integer, shape_dist_traveled integer);";
	}

	public ShapesFactory(Context context){
		super(context);
	}

	@Override
	public void buildTable() {

		dropTable();
		createTable();

	}

	@Override
	public void createIndexes(){
		open();
		// Indexes shape_id, the only column the retrieve queries filter on.
		String createIndexShapeid = "CREATE INDEX shapes_shape_id ON " + getTableName() + "(shape_id);";
		getDatabase().execSQL(createIndexShapeid);
		close();
	}

	/**
	 * Returns the row id from SQLiteDatabase.insert, which is -1 when the insert fails.
	 */
	public long insert(Shapes shapes){

		ContentValues initialValues = new ContentValues();
		initialValues.put("shape_id", shapes.getShapeId());
		initialValues.put("shape_pt_lat", shapes.getShapePtLat());
		initialValues.put("shape_pt_lon", shapes.getShapePtLon());
		initialValues.put("shape_pt_sequence", shapes.getShapePtSequence());
		initialValues.put("shape_dist_traveled", shapes.getShapeDistTraveled());

		open();
		long insert = getDatabase().insert(getTableName(), null, initialValues);
		close();

		return insert;

	}

	/**
	 * Returns the points of one shape ordered by shape_pt_sequence; the query is distinct, so
	 * identical rows come back once. An id with no rows gives an empty cursor, isAfterLast is true
	 * at once, and the result is an empty array rather than null.
	 */
	public Shapes[] retrieveByShapeId(String shapeId){

		open();

		Cursor mCursor = getDatabase().query(true, getTableName(), new String[] {"shape_id", "shape_pt_lat",
				"shape_pt_lon", "shape_pt_sequence", "shape_dist_traveled"}, "shape_id = ?",
				new String[] {String.valueOf(shapeId)}, null, null, "shape_pt_sequence", null);

		ArrayList<Shapes> shapesList = new ArrayList<Shapes>();

		if (mCursor != null) {
			mCursor.moveToFirst();
			while (!mCursor.isAfterLast()) {
				Shapes shape = new Shapes();
				shape.setShapeId(mCursor.getString(0));
				// Latitude and longitude are declared real in the table but read as float, so they
				// keep only float precision.
				shape.setShapePtLat(mCursor.getFloat(1));
				shape.setShapePtLon(mCursor.getFloat(2));
				shape.setShapePtSequence(mCursor.getInt(3));
				shape.setShapeDistTraveled(mCursor.getInt(4));
				mCursor.moveToNext();
				shapesList.add(shape);
			}
		}

		mCursor.close();

		close();

		Shapes[] shapes = new Shapes[shapesList.size()];

		return shapesList.toArray(shapes);

	}

	/**
	 * Matches the id as a number and fills each shape through setShapeIdInt, reading column 0 as
	 * an int instead of a string.
	 */
	public Shapes[] retrieveByShapeId(int shapeId){

		open();

		Cursor mCursor = getDatabase().query(true, getTableName(), new String[] {"shape_id", "shape_pt_lat",
				"shape_pt_lon", "shape_pt_sequence", "shape_dist_traveled"}, "shape_id = " + shapeId, null,
				null, null, "shape_pt_sequence", null);

		ArrayList<Shapes> shapesList = new ArrayList<Shapes>();

		if (mCursor != null) {
			mCursor.moveToFirst();
			while (!mCursor.isAfterLast()) {
				Shapes shape = new Shapes();
				shape.setShapeIdInt(mCursor.getInt(0));
				shape.setShapePtLat(mCursor.getFloat(1));
				shape.setShapePtLon(mCursor.getFloat(2));
				shape.setShapePtSequence(mCursor.getInt(3));
				shape.setShapeDistTraveled(mCursor.getInt(4));
				mCursor.moveToNext();
				shapesList.add(shape);
			}
		}

		mCursor.close();

		close();

		Shapes[] shapes = new Shapes[shapesList.size()];

		return shapesList.toArray(shapes);

	}

	public boolean hasShapeEntries(){

		boolean result = false;

		// The limit of 1 fetches a single row, which is enough to tell whether the table holds
		// anything.
		open();
		Cursor mCursor = getDatabase().query(false, getTableName(), new String[] {"shape_id"}, null, null,
				null, null, null, "1");

		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			// A first row whose shape_id StringUtil.isEmpty accepts still makes the result false.
			if (!StringUtil.isEmpty(mCursor.getString(0))){
				result = true;
			}
		}

		mCursor.close();

		close();

		return result;

	}

}
