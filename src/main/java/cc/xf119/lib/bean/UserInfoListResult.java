/*
 * Typed result whose body field holds a list of UserInfo entries.
 */
package cc.xf119.lib.bean;

import java.util.ArrayList;

public class UserInfoListResult extends BaseResult {

	private static final long serialVersionUID = 1L;
	
	public ArrayList<UserInfo> body;

}
