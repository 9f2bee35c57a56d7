package source.db.headsign;

/**
 * A headsign text under its integer key (trips of a version 2 database refer to it by key).
 */
public class Headsign {

	private int key;
	private String description;

	/**
	 * Both values are set only here; there are no setters.
	 */
	public Headsign(int key, String description) {
		this.key = key;
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

}
