/*
 * Describes one plan for a unit, with type and state codes, authorship, tactics and a tactics map,
 * and a drill count. It also holds the first and other deployment powers and the linked unit.
 */
package cc.xf119.lib.bean;

import java.io.Serializable;
import java.util.List;

public class InstPlanInfo implements Serializable {
	
	public String id;	//预案ID
	public int type;	//预案类型：1、部位预案2、单位预案3、熟悉性评估
	public int state;	//状态：0无效 1有效
	public String title;//	标题
	public String instId;	//单位ID
	public String createUserId;	//创建人ID
	public String createTime;	//创建时间
	public String modifyUserId;	//修改人ID
	public String modifyTime;	//修改时间
	public String setup;	//编制
	public String tactics;	//灭火战术
	public String tacticsMapId;	//作战地图文件ID
	public MediaInfo tacticsMap;
	
	public String otherMatters;	//其他事项
	public int drillCount;	//演练次数
	public String enterpriseId;

	public List<InstPlanFirstPowerInfo> firstPowers;
	public List<OtherPowerInfo> otherPowerds;
	
	public PlanInstInfo inst;
	
	
	/**
	 * Only type 1 yields a label, 部位预案; types 2 and 3 and any other value return the empty string.
	 */
	public String getTypeName() {
		String res = "";
		if (this.type == 1) {
			res = "部位预案";
		}
		return res;
	}

	
}
