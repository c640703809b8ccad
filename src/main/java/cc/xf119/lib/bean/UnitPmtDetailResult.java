/*
 * Response wrapper that extends BaseResult and carries a single MediaInfo as its body.
 */
package cc.xf119.lib.bean;

public class UnitPmtDetailResult extends BaseResult{
	
	public MediaInfo body;
}
