/*
 * Serializable holder for two groups of trip shapes, one kept as blue and one kept as red, so both
 * groups travel together.
 */
package presentation.searchByRoute;

import java.io.Serializable;

public class TripShapes implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Both arrays default to empty, but the only constructor replaces them with whatever is passed
     * in, null included.
     */
    private TripShape[] blueTripShapes = new TripShape[]{};
    private TripShape[] redTripShapes = new TripShape[]{};

    public TripShapes(TripShape[] blueTripShapes, TripShape[] redTripShapes) {
        this.blueTripShapes = blueTripShapes;
        this.redTripShapes = redTripShapes;
    }

    public TripShape[] getBlueTripShapes() {
        return blueTripShapes;
    }

    public void setBlueTripShapes(TripShape[] blueTripShapes) {
        this.blueTripShapes = blueTripShapes;
    }

    public TripShape[] getRedTripShapes() {
        return redTripShapes;
    }

    public void setRedTripShapes(TripShape[] redTripShapes) {
        this.redTripShapes = redTripShapes;
    }

}
