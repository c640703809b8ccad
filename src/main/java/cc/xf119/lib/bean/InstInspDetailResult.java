/*
 * Pairs the BaseResult fields with one InstInspInfo record as its body.
 */
package cc.xf119.lib.bean;

import cc.xf119.lib.act.home.unit.InstInspInfo;

public class InstInspDetailResult extends BaseResult {

	public InstInspInfo body;
}
