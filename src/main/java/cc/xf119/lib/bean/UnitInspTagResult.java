/*
 * Response wrapper that extends BaseResult and carries one UnitInspTagInfo as its body.
 */
package cc.xf119.lib.bean;

public class UnitInspTagResult extends BaseResult{
	
	private static final long serialVersionUID = 1L;
	public UnitInspTagInfo body;
}
