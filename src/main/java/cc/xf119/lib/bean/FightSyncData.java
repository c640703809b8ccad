/*
 * One participant record of an event, used for both people and cars. It holds car details, user
 * details, join and drop times, part state and user type, a position with string coordinates, a
 * connected hydrant and an organization.
 */
package cc.xf119.lib.bean;

import java.io.Serializable;

public class FightSyncData implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String carPic;
	public String carName;
	public String carPlateNumber;
	public String carType;
	public String userName;
	public String orgId;
	public String userId;
	public String eventId;
	public String eventJoinTime;
	public Long eventDropTime;
	public Integer userPartState;
	public Integer userType;
	public String icon;
	
	
	public String locationLat;
	public String locationLng;
	public String connectedFireHydrantId;
	public OrgInfo org;
}
