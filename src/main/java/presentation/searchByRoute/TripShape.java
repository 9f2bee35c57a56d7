/*
 * Serializable pair of shape records, one for the from stop and one for the to stop, with a
 * colour.
 */
package presentation.searchByRoute;

import java.io.Serializable;

import source.db.shapes.Shapes;

public class TripShape implements Serializable {

    private static final long serialVersionUID = 1L;
    private Shapes fromStopShape;
    private Shapes toStopShape;
    private int colour;

    /**
     * This constructor leaves the colour at 0.
     */
    public TripShape(Shapes fromStopShape, Shapes toStopShape) {
        this.fromStopShape = fromStopShape;
        this.toStopShape = toStopShape;
    }

    /**
     * The Shapes objects are kept by reference; for serialization to succeed they have to be
     * serializable too.
     */
    public TripShape(Shapes fromStopShape, Shapes toStopShape, int colour) {
        this.fromStopShape = fromStopShape;
        this.toStopShape = toStopShape;
        this.colour = colour;
    }

    public int getColour() {
        return colour;
    }

    public void setColour(int colour) {
        this.colour = colour;
    }

    public Shapes getFromStopShape() {
        return fromStopShape;
    }

    public void setFromStopShape(Shapes fromStopShape) {
        this.fromStopShape = fromStopShape;
    }

    public Shapes getToStopShape() {
        return toStopShape;
    }

    public void setToStopShape(Shapes toStopShape) {
        this.toStopShape = toStopShape;
    }

}
