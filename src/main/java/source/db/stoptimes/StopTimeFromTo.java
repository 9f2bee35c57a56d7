/*
 * Serializable record of a trip leg between two stops. It holds the from and to arrival dates, the
 * route and trip ids and, for a transfer, the ids of a second route and trip. Ids exist in two
 * parallel forms, String and int; each constructor fills one form and leaves the other at its
 * default, null for strings and -1 for ints. The AsTime getters and getFormattedTripDistance turn
 * the stored values into display text and yield an empty string when there is nothing to show.
 */
package source.db.stoptimes;

import java.io.Serializable;
import java.util.Date;

import source.util.DateUtil;
import source.util.LocationUtil;
import source.util.ReflectionUtils;

public class StopTimeFromTo implements Serializable{

	private static final long serialVersionUID = 1L;

	private String routeId;		
	private String tripId;		
	/**
	 * -1 marks a stop id that was never set, since the no-argument constructor leaves both stop
	 * ids untouched.
	 */
	private int fromStopId = -1;		
	private int toStopId = -1;
	/**
	 * No constructor takes used; it changes only through setUsed.
	 */
	private boolean used = false;
	private boolean transfer = false;
	private String routeId2;		
	private String tripId2;		
	/**
	 * offset is 0 for the transfer constructors and for the shorter delegating overloads;
	 * otherwise it is the value passed in.
	 */
	private int offset;
	private int routeIdInt = -1;		
	private int tripIdInt = -1;		
	private int routeId2Int = -1;		
	private int tripId2Int = -1;
	/**
	 * Stays -1 until set; any value at or below 0 formats as an empty string.
	 */
	private int tripDistance = -1;
	private Date fromArrivalDateTime;
	private Date toArrivalDateTime;

	public StopTimeFromTo(){
		super();
	}

	/**
	 * Int-id form for a direct leg; routeId, tripId and the second-leg fields keep their defaults.
	 */
	public StopTimeFromTo(Date fromArrivalDateTime, Date toArrivalDateTime, int routeIdInt, int tripIdInt, int fromStopId, int toStopId, int offset, int tripDistance){
		super();
		this.fromArrivalDateTime = fromArrivalDateTime;
		this.toArrivalDateTime = toArrivalDateTime;
		this.routeIdInt = routeIdInt;
		this.tripIdInt = tripIdInt;
		this.offset = offset;
		this.fromStopId = fromStopId;
		this.toStopId = toStopId;
		this.tripDistance = tripDistance;
	}

	/**
	 * Int-id form for a leg that continues on a second route and trip; offset is forced to 0 here.
	 */
	public StopTimeFromTo(Date fromArrivalDateTime, Date toArrivalDateTime, int routeIdInt, int tripIdInt, int fromStopId, int toStopId, boolean transfer, int routeId2Int, int tripId2Int, int tripDistance){
		super();
		this.fromArrivalDateTime = fromArrivalDateTime;
		this.toArrivalDateTime = toArrivalDateTime;
		this.routeIdInt = routeIdInt;
		this.tripIdInt = tripIdInt;
		this.fromStopId = fromStopId;
		this.toStopId = toStopId;
		offset = 0;
		this.transfer = transfer;
		this.routeId2Int = routeId2Int;
		this.tripId2Int = tripId2Int;
		this.tripDistance = tripDistance;
	}

	/**
	 * String-id form; the int ids and tripDistance remain -1.
	 */
	public StopTimeFromTo(Date fromArrivalDateTime, Date toArrivalDateTime, String routeId, String tripId, int fromStopId, int toStopId, int offset){
		super();
		this.fromArrivalDateTime = fromArrivalDateTime;
		this.toArrivalDateTime = toArrivalDateTime;
		this.routeId = routeId;
		this.tripId = tripId;
		this.offset = offset;
		this.fromStopId = fromStopId;
		this.toStopId = toStopId;
	}

	/**
	 * String-id form with a second leg; as in the int form, offset is set to 0.
	 */
	public StopTimeFromTo(Date fromArrivalDateTime, Date toArrivalDateTime, String routeId, String tripId, int fromStopId, int toStopId, boolean transfer, String routeId2, String tripId2){
		super();
		this.fromArrivalDateTime = fromArrivalDateTime;
		this.toArrivalDateTime = toArrivalDateTime;
		this.routeId = routeId;
		this.tripId = tripId;
		this.fromStopId = fromStopId;
		this.toStopId = toStopId;
		offset = 0;
		this.transfer = transfer;
		this.routeId2 = routeId2;
		this.tripId2 = tripId2;
	}

	public StopTimeFromTo(Date fromArrivalDateTime, Date toArrivalDateTime, String routeId, String tripId, int fromStopId, int toStopId){
		this(fromArrivalDateTime, toArrivalDateTime, routeId, tripId, fromStopId, toStopId, 0);
	}

	/**
	 * With seven arguments the id type picks the overload: int route and trip ids make the last
	 * int a trip distance, while String ids make it an offset. For example, two dates followed by
	 * 5, 9, 10, 11, 1200 give tripDistance 1200 and offset 0.
	 */
	public StopTimeFromTo(Date fromArrivalDateTime, Date toArrivalDateTime, int routeId, int tripId, int fromStopId, int toStopId, int tripDistance){
		this(fromArrivalDateTime, toArrivalDateTime, routeId, tripId, fromStopId, toStopId, 0, tripDistance);
	}

	public int getTripDistance() {
		return tripDistance;
	}

	public String getFormattedTripDistance() {
		// Catches the -1 default as well as a zero distance, so an unset distance shows nothing
		// and never reaches LocationUtil.
		if (getTripDistance() <= 0){
			return "";
		} else {
			return LocationUtil.formatTripDistance(getTripDistance(), false);
		}
	}

	public void setTripDistance(int tripDistance) {
		this.tripDistance = tripDistance;
	}

	public int getFromStopId() {
		return fromStopId;
	}

	public void setFromStopId(int fromStopId) {
		this.fromStopId = fromStopId;
	}

	public int getToStopId() {
		return toStopId;
	}

	public void setToStopId(int toStopId) {
		this.toStopId = toStopId;
	}

	public boolean isTransfer() {
		return transfer;
	}

	public void setTransfer(boolean transfer) {
		this.transfer = transfer;
	}

	public String getRouteId2() {
		return routeId2;
	}

	public void setRouteId2(String routeId2) {
		this.routeId2 = routeId2;
	}

	public String getTripId2() {
		return tripId2;
	}

	public void setTripId2(String tripId2) {
		this.tripId2 = tripId2;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public String getTripId() {
		return tripId;
	}

	public void setTripId(String tripId) {
		this.tripId = tripId;
	}

	public Date getFromArrivalDateTime() {
		return fromArrivalDateTime;
	}

	public String getFromArrivalDateTimeAsTime() {
		// A null date gives an empty string; otherwise DateUtil.dateToStringHH24colonMM formats
		// it.
		return (getFromArrivalDateTime() != null) ? DateUtil.dateToStringHH24colonMM(getFromArrivalDateTime()) :"";
	}

	public void setFromArrivalDateTime(Date fromArrivalDateTime) {
		this.fromArrivalDateTime = fromArrivalDateTime;
	}

	public Date getToArrivalDateTime() {
		return toArrivalDateTime;
	}

	public String getToArrivalDateTimeAsTime() {
		return (getToArrivalDateTime() != null) ? DateUtil.dateToStringHH24colonMM(getToArrivalDateTime()) :"";
	}

	public void setToArrivalDateTime(Date toArrivalDateTime) {
		this.toArrivalDateTime = toArrivalDateTime;
	}

	public boolean isUsed() {
		return used;
	}

	public void setUsed(boolean used) {
		this.used = used;
	}

	public String getRouteId() {
		return routeId;
	}

	public void setRouteId(String routeId) {
		this.routeId = routeId;
	}

	public int getRouteIdInt() {
		return routeIdInt;
	}

	public void setRouteIdInt(int routeIdInt) {
		this.routeIdInt = routeIdInt;
	}

	public int getTripIdInt() {
		return tripIdInt;
	}

	public void setTripIdInt(int tripIdInt) {
		this.tripIdInt = tripIdInt;
	}
	
	public int getRouteId2Int() {
		return routeId2Int;
	}

	public void setRouteId2Int(int routeId2Int) {
		this.routeId2Int = routeId2Int;
	}

	public int getTripId2Int() {
		return tripId2Int;
	}

	public void setTripId2Int(int tripId2Int) {
		this.tripId2Int = tripId2Int;
	}
	
	@Override
	public String toString() {
		// Fallback text kept when ReflectionUtils.toString throws, so an Exception from it is
		// swallowed rather than passed to the caller.
		String result = "ReflectionUtils.toString(Object) failed";
		try {
			result = ReflectionUtils.toString(this);
		} catch (Exception ex) {
			// do nothing
		}
		return result;
	}	

}
