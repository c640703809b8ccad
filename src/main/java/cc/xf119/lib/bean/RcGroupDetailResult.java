/*
 * Response wrapper that extends BaseResult and carries one RcGroupInfo as its body.
 */
package cc.xf119.lib.bean;

public class RcGroupDetailResult extends BaseResult{
	
	public RcGroupInfo body;
}
