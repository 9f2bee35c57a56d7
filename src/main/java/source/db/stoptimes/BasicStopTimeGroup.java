/*
 * Serializable wrapper that keeps the BasicStopTime array reference it is given, so the whole
 * array can travel as one object.
 */
package source.db.stoptimes;

import java.io.Serializable;

public class BasicStopTimeGroup implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private BasicStopTime[] basicStopTime;

	public BasicStopTimeGroup(BasicStopTime[] basicStopTime){
		super();
		this.basicStopTime = basicStopTime;
	}
	
	public BasicStopTime[] getBasicStopTime() {
		return basicStopTime;
	}

	public void setBasicStopTime(BasicStopTime[] basicStopTime) {
		this.basicStopTime = basicStopTime;
	}	
	
}
