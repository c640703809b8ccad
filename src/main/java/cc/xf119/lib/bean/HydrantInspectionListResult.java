/*
 * Pairs the BaseResult fields with a list of HydrantInspectionInfo records as its body.
 */
package cc.xf119.lib.bean;

import cc.xf119.lib.act.home.water.HydrantInspectionInfo;

import java.util.ArrayList;

public class HydrantInspectionListResult extends BaseResult {
	
	private static final long serialVersionUID = 1L;
	public ArrayList<HydrantInspectionInfo> body;
}
