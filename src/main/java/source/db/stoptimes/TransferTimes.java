/*
 * Serializable wrapper that keeps a TransferTime array by reference, so a set of these records can
 * be passed around as one object.
 */
package source.db.stoptimes;

import java.io.Serializable;

public class TransferTimes implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private TransferTime[] transferTime;

	public TransferTimes(TransferTime[] transferTime) {
		super();
		this.transferTime = transferTime;
	}
	
	public TransferTime[] getTransferTime() {
		return transferTime;
	}

	public void setTransferTime(TransferTime[] transferTime) {
		this.transferTime = transferTime;
	}

}
