/*
 * Response wrapper that extends BaseResult and carries one UnitInspInfo as its body.
 */
package cc.xf119.lib.bean;

import cc.xf119.lib.act.home.unit.UnitInspInfo;

public class UnitInspDetailResult extends BaseResult{

	private static final long serialVersionUID = 1L;
	
	public UnitInspInfo body;
}
