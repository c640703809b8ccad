/*
 * Describes one fire-fighting event in full: title, level, state, timing, place and string
 * coordinates, review and summary. It also nests the participating persons and cars, comments,
 * involved organizations, the building, the creating and reviewing users and a masses event. Times
 * are mixed, some as String and some as Long.
 */
package cc.xf119.lib.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class FightInfo implements Serializable {
	
	private static final long serialVersionUID = 1L;
	public String eventId;
	public String eventTitle;
	public String eventDesc;
	public int eventLevel;
	public String userId;
	public String eventTime;
	/**
	 * eventCreateTime and eventEndTime are boxed Long, so an absent value is null rather than
	 * zero, and unboxing it would throw.
	 */
	public Long eventCreateTime;
	public String connectedFireHydrantId;
	public String eventAlarmManPhone;
	public String eventPlace;
	public Integer eventState;
	public String eventScore;
	public String eventLocation;
	public String eventLocationLat;
	public String eventLocationLng;
	public String eventLocationDetail;
	public String eventReview;
	public String eventReviewTime;
	public String eventReviewUserId;
	public String eventSummary;
	public String eventSummaryTime;
	public Long eventEndTime;
	public String orgId;
	public Integer personCount;
	public Integer carCount;
	public String message;
	public String firehydrantId;
	public String buildingId;
	public BuildInfo building;
	public String commend;
	/**
	 * persons and cars share the FightSyncData type, so person entries and car entries carry the
	 * same field set.
	 */
	public ArrayList<FightSyncData> persons;
	public ArrayList<FightSyncData> cars;
	public UserInfo user;
	public UserInfo eventReviewUser;
	public String orgName;
	public String orgPath;
	public ArrayList<DrillComment> comments;
	public ArrayList<OrgInfo> partedOrgs;
	public MassesEventInfo massesEvent;
}
