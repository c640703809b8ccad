/*
 * Pairs the BaseResult fields with one InstPlanInfo as its body.
 */
package cc.xf119.lib.bean;

public class InstPlanDetailResult extends BaseResult {
	
	private static final long serialVersionUID = 1L;
	public InstPlanInfo body;
}
