/*
 * Groups one first-stop organization and its route identifier and URL with the FirstPowerInfo car
 * entries for it.
 */
package cc.xf119.lib.bean;

import java.io.Serializable;
import java.util.List;

public class InstPlanFirstPowerInfo implements Serializable {
	
	public String orgId;//	首停单位ID
	public String pmtId;//	行车轨迹ID
	public String pmtUrl;//	行车轨迹URL
	public String orgName;//	首停单位名称
	public List<FirstPowerInfo> list;
	
}
