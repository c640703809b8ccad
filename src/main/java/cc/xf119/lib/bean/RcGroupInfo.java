/*
 * Serializable group record with id, name, type, userId, creation time, introduction, icon and a
 * UserInfo list; groupUserCount is stored on its own, not computed from users.
 */
package cc.xf119.lib.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class RcGroupInfo implements Serializable{
	
	public String id;
	public String name;
	public String type;
	public String userId;
	public String createTime;
	public String introduce;
	public String icon;
	public int groupUserCount;
	
	public ArrayList<UserInfo> users;
}
