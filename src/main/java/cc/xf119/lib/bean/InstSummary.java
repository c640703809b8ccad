/*
 * One count row per unit type: the type code and description, the unit count and the inspection
 * count, all as strings.
 */
package cc.xf119.lib.bean;

import java.io.Serializable;

public class InstSummary implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public String buildingInstType;
	public String buildingInstTypeDesc;
	public String buildingInstCount;
	public String buildingInstInspectionCount;
}
