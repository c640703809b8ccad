/*
 * Serializable record combining geo point fields (id, states, cover, title, coordinates, distance,
 * coordinate, type and location) with org, icon and webcam fields and a nested UnitInfo.
 * Everything is a string except geoState, an int that reads 0 when unset.
 */
package cc.xf119.lib.bean;

import java.io.Serializable;

public class UnitFireVideoInfo implements Serializable{
	
	public String geoId;
	public String geoObjectState;
	public String createTime;
	public String geoCover;
	public String orgId;
	public String enterpriseId;
	public String geoTitle;
	public String geoLocationLat;
	public String geoLocationLng;
	public String distance;
	public String coordinate;
	public int geoState;
	public String buildingInstId;
	public String geoType;
	public String geoLocation;
	
	public String icon;
	public String iconName;
	public String orgPath;
	public String modifyTime;
	public String orgName;
	
	public String buildingWebcamId;
	public String buildingWebcamName;
	public String buildingWebcamCover;
	public String buildingWebcamParam;
	public String buildingWebcamLocation;
	
	public UnitInfo enterprise;
}
