/*
 * Carries the target of a post or reply: list position, the dynamic's id, and the user being
 * answered. The replyId field tells a new post from a reply to a comment.
 */
package cc.xf119.lib.event;

public class DynamicEvent {

	public int position;
	public String dynamicId;   //被回复对象id
	public String atUserId;    //回复某人 
	public String atUserName;  //回复人名称
	public String replyId;    //""为发动态  非“”  对动态的某条评论进行回复 传应答对象的id

	public DynamicEvent(int position, String id,String aId,String name,String replyId) {
		super();
		this.position = position;
		this.dynamicId = id;
		this.atUserId = aId;
		this.atUserName = name;
		this.replyId = replyId;
	}
}
