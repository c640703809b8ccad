/*
 * Describes one unit within a building: identity, enterprise, structure, usage, hazard, type,
 * location with string coordinates and last inspection time. It links the enterprise as UnitInfo,
 * its media and inspection records, the active plan as InstPlanInfo, and a vrUrl.
 */
package cc.xf119.lib.bean;

import cc.xf119.lib.act.home.unit.InstInspInfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 单位信息
 *
 */
public class InstInfo implements Serializable {
	
	/*
	 * buildingInstId:单位ID
	 * buildingInstName:建筑物名字
	 * buildingInstState:状态1,2,3
	 * buildingInstLocation:地址
	 * buildingInstDesc:描述
	 * buildingStructure:欠构型
	 * buildingInstFatalness:单位火灾危险性
	 * buildingInstUsage:功能用途
	 * buildingInstPic:建筑物缩略图
	 * buildingId:所属 楼ID
	 */

	public String buildingInstId;
	public String enterpriseId;
	public String buildingInstName;
	public String buildingInstState;
	public String buildingStructure;// 楼的建筑结构
	public String buildingInstUsage;
	public String buildingInstFatalness;
	public String buildingInstType;
	public String buildingInstLocation;
	public String buildingInstDesc;
	public String buildingInstPic;
	public String buildingInstLocationLng;
	public String buildingInstLocationLat;
	public String buildingInstLastInspectionTime;
	public String buildingId;
	public String buildingInstCustom;
	public UnitInfo enterprise;
	public ArrayList<MediaInfo> medias;
	public ArrayList<InstInspInfo> inspecs;
	/**
	 * activedDeploy is an InstPlanInfo, whose own inst field holds a PlanInstInfo rather than this
	 * class.
	 */
	public InstPlanInfo activedDeploy;
	public String vrUrl;
}
