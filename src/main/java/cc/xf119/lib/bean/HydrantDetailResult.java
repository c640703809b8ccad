/*
 * Pairs the BaseResult fields with one HydrantDetailInfo as its body.
 */
package cc.xf119.lib.bean;

public class HydrantDetailResult extends BaseResult {
	
	private static final long serialVersionUID = 1L;
	public HydrantDetailInfo body;
}
