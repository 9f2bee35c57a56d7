/*
 * Holds one transfer between two stops, named by their int ids, with its transfer type and the
 * minimum time it needs. Each field has a plain getter and setter, with no checks on range or on
 * stop ids.
 */
package source.db.transfers;

/**
 * A row of the transfers table.
 */
public class Transfers {

	private int fromStopId;
	private int toStopId;
	private int transferType;
	/**
	 * Seconds.
	 */
	private int minTransferTime;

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
	public int getTransferType() {
		return transferType;
	}
	public void setTransferType(int transferType) {
		this.transferType = transferType;
	}
	public int getMinTransferTime() {
		return minTransferTime;
	}
	public void setMinTransferTime(int minTransferTime) {
		this.minTransferTime = minTransferTime;
	}

}
