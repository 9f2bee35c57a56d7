/*
 * Serializable wrapper around an array of StopShape, so the whole set can be passed as one object.
 */
package presentation.searchByRoute;

import java.io.Serializable;

public class StopShapes implements Serializable {

    private static final long serialVersionUID = 1L;
    private StopShape[] stopShapes = new StopShape[]{};

    public StopShapes(StopShape[] stopShapes) {
        // The given array is stored as is, replacing the empty default.
        this.stopShapes = stopShapes;
    }

    public StopShape[] getStopShapes() {
        return stopShapes;
    }

    public void setStopShapes(StopShape[] stopShapes) {
        this.stopShapes = stopShapes;
    }
}
