/*
 * BaseResult subclass that carries a UserJoinBody as its body.
 */
package cc.xf119.lib.libs.socket;

import cc.xf119.lib.bean.BaseResult;

public class UserJoinResult extends BaseResult {
	private static final long serialVersionUID = 1L;

	public UserJoinBody body;
}
