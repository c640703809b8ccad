package cc.xf119.lib.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Mirror of DynamicInfo without the Model base or table mapping. It has $commend but no commend
 * field.
 */
public class DynamicInfo2 implements Serializable {

	//动态
	public String dynamicId;

	//用户ID
	public String userId;

	//当前用户ID
	public String currentUserId;

	//用户真实姓名
	public String userRealname;
	
	public String location;
	public String locationLat;
	public String locationLng;


	//创建时间
	public String createTime;

	//内容描述
	public String content;

	//动态图片地址，多图片逗号隔开
	public String pics;

	//评论数2
	public String $commend;

	//用户回复内容
	public String userReply;

	//用户回复时间
	public String userReplyTime;

	public String quoteUrl;
	public String quotePic;
	public String quoteOutline;
	public String quoteContent;

	
	//用户头像
	public String userHeadIcon;

	//动态是否已读 0未读 1已读
	public int isRead;

	//用户信息
	public DynamicUserInfo user;

	//获赞数据
	public List<LikeInfo> likes;
	
	//回复数据
	public List<ReplyInfo> replys;

	/**
	 * Primitive, so an absent value reads as false.
	 */
	public boolean isLike;
}
