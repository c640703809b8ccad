/*
 * Message object for Baidu trace work. It is tagged with an int type and, depending on the
 * constructor, carries track points, on-duty users, or a user id with a start and end time. The
 * five TYPE_ constants are spaced by ten, from 10 to 50.
 */
package cc.xf119.lib.event;

import cc.xf119.lib.bean.DutyingUserInfo;

import com.baidu.trace.api.track.TrackPoint;

import java.util.List;

public class BaiduYinYanEvent {

	/**
	 * Starts at 0, which matches none of the TYPE_ constants.
	 */
	public int type = 0;
	public static final int TYPE_OPEN = 10;
	public static final int TYPE_CLOSE = 20;
	public static final int TYPE_CURR_LOCATION = 30;
	public static final int TYPE_CURR_LOCATION_RE = 40;
	public static final int TYPE_LOAD_TRACKS = 50;

	public List<TrackPoint> trackPoints;
	public List<DutyingUserInfo> dutyingUserInfos;
	public String userId;
	public long startTime;
	public long endTime;

	public BaiduYinYanEvent(int type) {
		super();
		this.type = type;
	}

	public BaiduYinYanEvent(int type, int typeCurrLocation, List<TrackPoint> data) {
		super();
		this.type = type;
		trackPoints = data;
	}
	
	/**
	 * Sets the type and the on-duty user list. trackPoints stays null.
	 */
	public BaiduYinYanEvent(int type, List<DutyingUserInfo> infos) {
		super();
		this.type = type;
		dutyingUserInfos = infos;
	}
	
	/**
	 * Sets only the user id and the time range. type keeps its default of 0 and both lists stay
	 * null.
	 */
	public BaiduYinYanEvent(String userId,long start,long end) {
		super();
		this.userId = userId;
		startTime = start;
		endTime = end;
	}


}
