/*
 * Models one dynamic post both as an ActiveAndroid row in the dynamicInfo table and as a
 * Serializable value. Only fields annotated with @Column are stored in that table. userId, the
 * location and quote fields, user, likes, replys and isLike exist only in memory.
 */
package cc.xf119.lib.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;
import java.util.List;

@Table(name = "dynamicInfo")
public class DynamicInfo extends Model implements Serializable {

	//动态
	@Column(name = "dynamicId")
	public String dynamicId;

	//用户ID
	public String userId;

	//当前用户ID
	@Column(name = "currentUserId")
	public String currentUserId;

	//用户真实姓名
	@Column(name = "userRealname")
	public String userRealname;
	
	//差异，非表字段
	public String location;
	public String locationLat;
	public String locationLng;

	//创建时间
	@Column(name = "createTime")
	public String createTime;

	//内容描述
	@Column(name = "content")
	public String content;

	//动态图片地址，多图片逗号隔开
	@Column(name = "pics")
	public String pics;

	//评论数1
	@Column(name = "commend")
	public String commend;

	//评论数2
	@Column(name = "commend2")
	public String $commend;

	//用户回复内容
	@Column(name = "userReply")
	public String userReply;

	//用户回复时间
	@Column(name = "userReplyTime")
	public String userReplyTime;
	
	//差异，非表字段
	public String quoteUrl;
	public String quotePic;
	public String quoteOutline;
	public String quoteContent;

	//用户头像
	@Column(name = "userHeadIcon")
	public String userHeadIcon;

	//动态是否已读 0未读 1已读
	@Column(name = "isRead")
	public int isRead;

	//用户信息
	public DynamicUserInfo user;

	//获赞数据
	public List<LikeInfo> likes;
	
	//回复数据
	public List<ReplyInfo> replys;

	/**
	 * Not a column, so it resets to false on any instance loaded from the table.
	 */
	public boolean isLike;
	
	
	
	public DynamicInfo() {
		super();
	}
}
