/*
 * Response wrapper that extends BaseResult and carries one RegInfo as its body.
 */
package cc.xf119.lib.bean;

public class RegDetailResult extends BaseResult{
	
	public RegInfo body;
}
