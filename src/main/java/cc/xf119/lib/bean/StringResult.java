/*
 * Response wrapper that extends BaseResult and carries a single string as its body.
 */
package cc.xf119.lib.bean;

public class StringResult extends BaseResult{
	
	private static final long serialVersionUID = 1L;
	public String body;
}
