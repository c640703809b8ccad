/*
 * Typed result whose body field holds a single UserInfo.
 */
package cc.xf119.lib.bean;

public class UserInfoResult extends BaseResult {

	private static final long serialVersionUID = 1L;

	public UserInfo body;

}
