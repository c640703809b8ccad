/*
 * Carries a list of Baidu trace TrackPoints, stored by reference as passed to the constructor.
 */
package cc.xf119.lib.event;

import com.baidu.trace.api.track.TrackPoint;

import java.util.List;

public class DutyDetailDataEvent {
	
	public List<TrackPoint> trackPoints;
	
	public DutyDetailDataEvent(List<TrackPoint> ps) {
		super();
		trackPoints = ps;
	}
	

}
