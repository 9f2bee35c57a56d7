/*
 * Holds the array of time data items given to its constructor.
 */
package presentation.searchByRoute;

public class TimeData {

	protected TimeDataItem[] timeDataItem;

	public TimeData(TimeDataItem[] timeDataItem) {
		this.timeDataItem = timeDataItem;
	}

}
