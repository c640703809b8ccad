/*
 * Typed result whose body field holds one WaterInspInfo.
 */
package cc.xf119.lib.bean;

import cc.xf119.lib.act.home.water.WaterInspInfo;

public class WaterInspDetailResult extends BaseResult {
	
	private static final long serialVersionUID = 1L;
	
	public WaterInspInfo body;

}
