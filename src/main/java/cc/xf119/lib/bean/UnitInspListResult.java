/*
 * Response wrapper that extends BaseResult and carries a list of UnitInspInfo as its body.
 */
package cc.xf119.lib.bean;

import cc.xf119.lib.act.home.unit.UnitInspInfo;

import java.util.List;

public class UnitInspListResult extends BaseResult{

	private static final long serialVersionUID = 1L;
	
	public List<UnitInspInfo> body;
}
