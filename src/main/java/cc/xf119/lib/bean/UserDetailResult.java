/*
 * Response wrapper that extends BaseResult and carries one UserInfo as its body.
 */
package cc.xf119.lib.bean;

public class UserDetailResult extends BaseResult{

	private static final long serialVersionUID = 1L;
	
	public UserInfo body;
}
