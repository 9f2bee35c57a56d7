/*
 * Holds the item text and description text that one menu list row shows.
 */
package presentation;

public class MenuDataItem {
	protected String item;
	protected String description;
	
	public MenuDataItem(String item, String description) {
		this.item = item;
		this.description = description;
	}
}
