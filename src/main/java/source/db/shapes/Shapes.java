package source.db.shapes;

import java.io.Serializable;

import source.util.LocationUtil;

/**
 * A point of a shape, with the distance travelled along the shape up to it.
 */
public class Shapes implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized points readable while the class stays compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * -1 when read from a String shape id.
	 */
	private int shapeIdInt = -1;
	private String shapeId;
	private float shapePtLat;
	private float shapePtLon;
	private int shapePtSequence;
	/**
	 * A whole number, unlike the float coordinates.
	 */
	private int shapeDistTraveled;

	public String getShapeId() {
		return shapeId;
	}
	public void setShapeId(String shapeId) {
		this.shapeId = shapeId;
	}
	public void setShapeIdInt(int shapeIdInt) {
		this.shapeIdInt = shapeIdInt;
	}
	public float getShapePtLat() {
		return shapePtLat;
	}
	public void setShapePtLat(float shapePtLat) {
		this.shapePtLat = shapePtLat;
	}
	public float getShapePtLon() {
		return shapePtLon;
	}
	public void setShapePtLon(float shapePtLon) {
		this.shapePtLon = shapePtLon;
	}
	public int getShapePtSequence() {
		return shapePtSequence;
	}
	public void setShapePtSequence(int shapePtSequence) {
		this.shapePtSequence = shapePtSequence;
	}
	public int getShapeDistTraveled() {
		return shapeDistTraveled;
	}
	public void setShapeDistTraveled(int shapeDistTraveled) {
		this.shapeDistTraveled = shapeDistTraveled;
	}

	/**
	 * Latitude as integer microdegrees, as a map GeoPoint takes it.
	 */
	public int getLatitudeAs1E6() {
		// A float holds only about 7 significant digits, so near 49 degrees the last microdegree
		// digit can be off by a few.
		return LocationUtil.convertDoubleTo1E6(shapePtLat);
	}

	/**
	 * Longitude as integer microdegrees, as a map GeoPoint takes it.
	 */
	public int getLongitudeAs1E6() {
		return LocationUtil.convertDoubleTo1E6(shapePtLon);
	}

}
