/*
 * Holds an on-duty user's duty, user, name and managed-car identifiers plus a LatLng position; the
 * four-argument constructor sets the identifiers and leaves latLng null.
 */
package cc.xf119.lib.bean;

import com.baidu.mapapi.model.LatLng;

import java.io.Serializable;

public class DutyingUserInfo implements Serializable {

	
	public String dutyId;
	public String userId;
	public String userName;
	public String manageredCarId;
	public LatLng latLng;
	
	public DutyingUserInfo() {
		super();
	}

	public DutyingUserInfo(String dutyId, String userId, String userName,
			String manageredCarId) {
		super();
		this.dutyId = dutyId;
		this.userId = userId;
		this.userName = userName;
		this.manageredCarId = manageredCarId;
	}
}
