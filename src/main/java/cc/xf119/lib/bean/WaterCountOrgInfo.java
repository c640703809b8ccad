/*
 * Summary figures for one organisation's water sources: hydrant totals, inspection and repair
 * counts, intact and inspected percentages, and natural water counts. All figures are held as
 * strings, not numbers. WaterManagerInfo extends it.
 */
package cc.xf119.lib.bean;

import java.io.Serializable;

public class WaterCountOrgInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String id;
	public String orgId;
	public String orgName;
	public String fireHydrantCount;
	public String fireHydrantIntactPercent;  //完好率
	public String fireHydrantInspeCount;
	public String fireHydrantInspePercent;
	public String fireHydrantRepairCount;
	public String naturalWaterCount;
	public String createTime;
	public String time;
	

}
