/*
 * Serializable reply with content, time and ids for the reply, its dynamic and the users involved;
 * replys holds ReplyInfo objects, so replies can nest to any depth.
 */
package cc.xf119.lib.bean;

import java.io.Serializable;
import java.util.List;

public class ReplyInfo implements Serializable{
	
	public String id;
	public String content;
	public String createTime;
	public String atUserId;
	public String dynamicId;
	public String userId;
	public DynamicUserInfo user;
	
	public List<ReplyInfo> replys;
	
	public DynamicUserInfo atUser;
}
