/*
 * Response wrapper that extends BaseResult and carries one UnitControlInfo as its body.
 */
package cc.xf119.lib.bean;

public class UnitControlResult extends BaseResult{
	
	public UnitControlInfo body;
}
