/*
 * Pairs the BaseResult fields with one HydrantInspectionInfo record as its body.
 */
package cc.xf119.lib.bean;

import cc.xf119.lib.act.home.water.HydrantInspectionInfo;

public class HydrantInspectionDetailResult extends BaseResult {
	
	private static final long serialVersionUID = 1L;
	public HydrantInspectionInfo body;
}
