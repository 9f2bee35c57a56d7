package presentation.searchByRoute;

/**
 * Holds one route row: colour as hex without the hash, route number and description.
 */
public class RouteData {

	protected String colour;
	protected String route;
	protected String description;
	
	/**
	 * Constructor
	 * @param colour colour of route
	 * @param route route on map
	 * @param description description of route
	 */
	
	public RouteData(String colour, String route, String description) {
      	this.colour = colour;
        this.route = route;
        this.description = description;
    }

	/**
	 * Concatenate colour and route number
	 */
	
    @Override
    public String toString() 
    {
      	// Gives the colour and route joined by a space, e.g. "FF0000 42".
      	return colour + " " + route; 
    } 
}
