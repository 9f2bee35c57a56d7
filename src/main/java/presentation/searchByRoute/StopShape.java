/*
 * Serializable record of a stretch between two stops, stored as a from-stop id and a to-stop id,
 * with a colour. Its route id is optional.
 */
package presentation.searchByRoute;

import java.io.Serializable;

public class StopShape implements Serializable {

    /**
     * Fixing serialVersionUID at 1 keeps serialized copies readable as long as the field layout
     * stays compatible.
     */
    private static final long serialVersionUID = 1L;
    private int fromStopId;
    private int toStopId;
    private int colour;
    private String routeId;

    /**
     * This constructor leaves routeId null.
     */
    public StopShape(int fromStopId, int toStopId, int colour) {
        this.fromStopId = fromStopId;
        this.toStopId = toStopId;
        this.colour = colour;
    }

    public StopShape(int fromStopId, int toStopId, int colour, String routeId) {
        this.fromStopId = fromStopId;
        this.toStopId = toStopId;
        this.colour = colour;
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

    public int getColour() {
        return colour;
    }

    public void setColour(int colour) {
        this.colour = colour;
    }

    public String getRouteId() {
        return routeId;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

}
