/*
 * Serializable holder for an array of StopTimeFromTo, whose toString delegates to ReflectionUtils.
 */
package source.db.journeyplanner;

import java.io.Serializable;

import source.db.stoptimes.StopTimeFromTo;
import source.util.ReflectionUtils;

public class Journies implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private StopTimeFromTo[] stopTimes;

	public StopTimeFromTo[] getStopTimes() {
		return stopTimes;
	}

	public void setStopTimes(StopTimeFromTo[] stopTimes) {
		this.stopTimes = stopTimes;
	}

	@Override
	public String toString() {
		// Kept as the result if reflection throws. The exception is swallowed, so toString returns
		// this text instead of failing.
		String s = "ReflectionUtils.toString(Object) failed";
		try {
			s = ReflectionUtils.toString(this);
		} catch (Exception e) {
			/* squash this one */
		}
		
		return s;
	}
}
