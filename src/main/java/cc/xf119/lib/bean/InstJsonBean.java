/*
 * Holds a flat set of unit fields with string coordinates and a list of media strings. The
 * trailing Y and N notes mark each field, with only enterpriseId and buildingInstId marked Y.
 */
package cc.xf119.lib.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class InstJsonBean implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public String buildingId;// N
	public String enterpriseId;//Y
	public String buildingInstId;//Y
	public String buildingInstName;//N
	public String buildingStructure;// 楼的建筑结构//N
	public String buildingInstUsage;//N
	public String buildingInstFatalness;//N
	public String buildingInstLocation;//N
	public String buildingInstDesc;//N
	public String buildingInstLocationLng;//N
	public String buildingInstLocationLat;//N
	public String buildingInstPic;//N
	/**
	 * Unlike InstInfo.medias, which holds MediaInfo objects, this list holds plain strings.
	 */
	public ArrayList<String> medias;//	媒体："任务包"媒体列表//N
	
	public InstJsonBean() {
		super();
	}
	
	/**
	 * The argument order differs from the field order: buildingInstLocation comes fifth, before
	 * buildingStructure, so positional callers must follow the parameter list. buildingInstPic and
	 * medias are not set here and stay null.
	 */
	public InstJsonBean(String buildingId, String enterpriseId,
			String buildingInstId, String buildingInstName,
			String buildingInstLocation, String buildingStructure,
			String buildingInstUsage, String buildingInstFatalness,
			String buildingInstDesc, String buildingInstLocationLng,
			String buildingInstLocationLat) {
		super();
		this.buildingId = buildingId;
		this.enterpriseId = enterpriseId;
		this.buildingInstId = buildingInstId;
		this.buildingInstName = buildingInstName;
		this.buildingStructure = buildingStructure;
		this.buildingInstUsage = buildingInstUsage;
		this.buildingInstFatalness = buildingInstFatalness;
		this.buildingInstLocation = buildingInstLocation;
		this.buildingInstDesc = buildingInstDesc;
		this.buildingInstLocationLng = buildingInstLocationLng;
		this.buildingInstLocationLat = buildingInstLocationLat;
	}

}
