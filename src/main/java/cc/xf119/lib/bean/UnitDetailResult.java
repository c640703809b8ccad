/*
 * Response wrapper that extends BaseResult and carries one UnitInfo as its body.
 */
package cc.xf119.lib.bean;

public class UnitDetailResult extends BaseResult{
	
	private static final long serialVersionUID = 1L;
	public UnitInfo body;
}
