/*
 * ActiveAndroid model stored as rows of the userChatInfo table, with userId, realname, headIcon
 * and rongioToken columns.
 */
package cc.xf119.lib.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

@Table(name = "userChatInfo")
public class UserChatInfo extends Model implements Serializable{

	/**
	 * No-argument constructor lets ActiveAndroid build instances when loading rows.
	 */
	public UserChatInfo(){}
	
	/**
	 * The realName parameter goes into the realname field; rongioToken stays null.
	 */
	public UserChatInfo(String userId,String realName,String headIcon){
		this.userId = userId;
		this.realname = realName;
		this.headIcon = headIcon;
	}
	
	private static final long serialVersionUID = 1L;
	
	
	@Column(name = "userId")
	public String userId;
	@Column(name = "realname")
	public String realname;
	@Column(name = "headIcon")
	public String headIcon;
	@Column(name = "rongioToken")
	public String rongioToken;
}
