/*
 * Response wrapper that extends BaseResult and carries one UnitDangerBean as its body.
 */
package cc.xf119.lib.bean;

public class UnitDangerDetailResult extends BaseResult{
	
	public UnitDangerBean body;
}
