/*
 * Extends AroundInfo with station name, picture, hotline, linkman, location text and coordinates
 * as strings, introduction and modify time, plus a nested OrgInfo, a UnitInfo and a MediaInfo
 * list.
 */
package cc.xf119.lib.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class StationInfo extends AroundInfo implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	public String orgId;
	public String stationName;
	public String stationPic;
	public String stationHotline;
	public String stationLinkman;
	public String stationLocation;
	public String stationLocationLat;
	public String stationLocationLng;
	public String stationIntroduce;
	public String modifyTime;
	
	public OrgInfo org;
	public UnitInfo enterprise;
	public ArrayList<MediaInfo> medias;
}
