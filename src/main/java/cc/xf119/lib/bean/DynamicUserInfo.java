/*
 * Carries the author profile attached to a post: identifier, real name, head icon, title and
 * organization name.
 */
package cc.xf119.lib.bean;

import java.io.Serializable;

public class DynamicUserInfo implements Serializable {

	//用户ID
	public String userId;

	//用户真实姓名
	public String realname;

	//头像地址
	public String headIcon;

	//职位
	public String title;

	//隶属单位名称
	public String orgName;
}
