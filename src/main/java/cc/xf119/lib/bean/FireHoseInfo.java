/*
 * Describes a station: its name, picture, hotline, location with string coordinates, introduction,
 * contact person, organization and last modification time.
 */
package cc.xf119.lib.bean;

import java.io.Serializable;

public class FireHoseInfo implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public String stationName;
	public String stationPic;
	public String stationHotline;
	public String stationLocation;
	public String stationLocationLng;
	public String stationLocationLat;
	public String stationIntroduce;
	public String stationLinkman;
	public String orgId;
	public String modifyTime;

}
