/*
 * Response wrapper that extends BaseResult and carries one StationInfo as its body.
 */
package cc.xf119.lib.bean;

public class StationResult extends BaseResult{
	private static final long serialVersionUID = 1L;
	
	public StationInfo body;
}
