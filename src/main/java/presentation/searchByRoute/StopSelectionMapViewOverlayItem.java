/*
 * Holds one stop marker for the stop-selection map: its position, title and snippet, plus the stop
 * id, direction id and transport type it was built with. It also carries two flags that the
 * overlay sets when the stop is picked for departure or for arrival.
 */
package presentation.searchByRoute;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

public class StopSelectionMapViewOverlayItem extends OverlayItem {

	private int transportType;
	private int stopId;
	private boolean isFromStop;
	private boolean isToStop;
	/**
	 * The from and to flags start false and change only through the setters; the overlay class
	 * reads them back to find the chosen stops.
	 */
	private int directionId;

	public StopSelectionMapViewOverlayItem(GeoPoint point, String title, String snippet, int stopId, int directionId, int transportType) {
		super(point, title, snippet);
		this.setStopId(stopId);
		this.setDirectionId(directionId);
		this.setTransportType(transportType);
	}

	public int getStopId() {
		return stopId;
	}

	public void setStopId(int stopId) {
		this.stopId = stopId;
	}

	public boolean isFromStop() {
		return isFromStop;
	}

	public void setFromStop(boolean isFromStop) {
		this.isFromStop = isFromStop;
	}

	public boolean isToStop() {
		return isToStop;
	}

	public void setToStop(boolean isToStop) {
		this.isToStop = isToStop;
	}

	public int getDirectionId() {
		return directionId;
	}

	public void setDirectionId(int directionId) {
		this.directionId = directionId;
	}

	public int getTransportType() {
		return transportType;
	}

	public void setTransportType(int transportType) {
		this.transportType = transportType;
	}

}
