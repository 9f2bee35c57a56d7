/*
 * Serializable value object for one leg of a planned trip: a route and trip, the from and to stop
 * ids, and their date-times. It also holds a transfer flag and second route and trip ids, each
 * kept as a string and as an int. Stop names are fetched on demand through StopsFactory, so those
 * getters need a Context. The time getters turn the dates into text with DateUtil.
 */
package source.db.journeyplanner;

import android.content.Context;

import java.io.Serializable;
import java.util.Date;

import source.db.stops.StopsFactory;
import source.util.DateUtil;

public class Journey implements Serializable {

	/**
	 * Fixed serialization version. Incompatible field changes break previously serialized
	 * instances unless this changes.
	 */
	private static final long serialVersionUID = 1L;
	private String routeId;
	private int	fromStopId;
	private int	toStopId;
	private Date fromStopDateTime;
	private Date toStopDateTime;
	
	private String fromStopName;
	private String toStopName;

	/**
	 * These flags decide whether the name getters query StopsFactory. Nothing in this class sets
	 * them.
	 */
	private boolean retrievedFromStopName;
	private boolean retrievedToStopName;
	
	/**
	 * The int copies of the ids start at -1 until a setter is called, so callers can tell them
	 * apart from real ids.
	 */
	private int routeIdInt = -1;
	private int tripIdInt = -1;
	private String tripId;
	
	/**
	 * The transfer flag and the second route and trip fields are independent setters. This class
	 * does not keep them consistent, so callers set them together.
	 */
	private boolean transfer = false;
	private String routeId2;
	private String tripId2;
	
	private int routeId2Int = -1;
	private int tripId2Int = -1;
	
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
	
	public String getTripId() {
		return tripId;
	}
	public void setTripId(String tripId) {
		this.tripId = tripId;
	}
	public String getRouteId() {
		return routeId;
	}
	public void setRouteId(String routeId) {
		this.routeId = routeId;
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
	public Date getFromStopDateTime() {
		return fromStopDateTime;
	}
	public void setFromStopDateTime(Date fromStopDateTime) {
		this.fromStopDateTime = fromStopDateTime;
	}
	public Date getToStopDateTime() {
		return toStopDateTime;
	}
	public void setToStopDateTime(Date toStopDateTime) {
		this.toStopDateTime = toStopDateTime;
	}
	/**
	 * While retrievedFromStopName is false, the getter builds a StopsFactory and loads the name by
	 * fromStopId. That replaces any value given to setFromStopName.
	 */
	public String getFromStopName(Context context) {
		if(!retrievedFromStopName){
			StopsFactory stopsFac = new StopsFactory(context);
			this.fromStopName = stopsFac.retrieve(this.getFromStopId()).getStopName();
		}
		return fromStopName;
	}
	public void setFromStopName(String fromStopName) {
		this.fromStopName = fromStopName;
	}
	/**
	 * Same lookup as getFromStopName, keyed by toStopId.
	 */
	public String getToStopName(Context context) {
		if(!retrievedToStopName){
			StopsFactory stopsFac = new StopsFactory(context);
			this.toStopName = stopsFac.retrieve(this.getToStopId()).getStopName();
		}
		return toStopName;
	}
	public void setToStopName(String toStopName) {
		this.toStopName = toStopName;
	}
	/**
	 * Returns an empty string, not null, when no date is set. Otherwise the text comes from
	 * DateUtil.dateToStringHH24colonMM.
	 */
	public String getFromStopDateTimeAsTime() {
		String result = "";
		if(this.getFromStopDateTime() != null) {
			result = DateUtil.dateToStringHH24colonMM(this.getFromStopDateTime());
		}
		return result;
	}
	/**
	 * Same null handling as getFromStopDateTimeAsTime, applied to the arrival date-time.
	 */
	public String getToStopDateTimeAsTime() {
		String result = "";
		if(this.getToStopDateTime() != null) {
			result = DateUtil.dateToStringHH24colonMM(this.getToStopDateTime());
		}
		return result;		
	}
}
