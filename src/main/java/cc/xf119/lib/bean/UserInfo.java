/*
 * Holds one user's account and profile, both as a Serializable object and as an ActiveAndroid row
 * in the userInfo table. Only the five fields marked with @Column (orgId, name, pwd, realname,
 * userId) map to table columns. Every other field lives only in memory or in serialized form.
 * Equality is keyed on userId whenever the compared object has a non-empty one.
 */
package cc.xf119.lib.bean;

import android.text.TextUtils;

import cc.xf119.lib.act.home.CarInfo;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Table(name = "userInfo")
public class UserInfo extends Model implements Serializable {

	private static final long serialVersionUID = 1L;
	public String title;
	public String phone;
	@Column(name = "orgId")
	public String orgId;
	public OrgInfo org;
	@Column(name = "name")
	public String username;
	@Column(name = "pwd")
	public String password;
	@Column(name = "realname")
	public String realname;
	public UnitInfo enterprise;
	public Double locationLng;
	public Double locationLat;
	public CarInfo car;
	@Column(name = "userId")
	public String userId;
	public String headIcon;
	public ArrayList<UserRoleInfo> roles;
	public ArrayList<Menu> menusDiscover;
	public ArrayList<Menu> menus;
	public ArrayList<UserGroupInfo> groups;
	public ArrayList<LiveInfo> channels;
	public String dutyId;
	public String deviceId;
	public ArrayList<Menu> menusMyCenter;
	public String stationId;
	public String orgName;
	public String os;
	public String secretKey;
	public String userBusinessState;
	public List<HomeCardInfo> cards;
	public String rongioToken;
	public Object contacts;
	public int userState;
	public ArrayList<Menu> menusPlus;
	public String joinedEventId;
	public ArrayList<WebCamsForMe> webcams;
	public String manageredEnterpriseId;
	public String manageredCarId;
	public String userType;

	public UserInfo() {
		super();
	}

	/**
	 * Sets only the identity and login fields. Object fields stay null and userState stays 0.
	 */
	public UserInfo(String userId, String username, String pwd) {
		this.userId = userId;
		this.username = username;
		this.password = pwd;
	}

	public UserInfo(String id) {
		this.userId = id;
	}

	/**
	 * Two users are equal when the other object's userId is non-empty and matches this one, so
	 * userId "42" on both gives true. A null userId on this side gives false. When the other
	 * object has a null or empty userId, Model.equals decides instead.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean b = false;
		if (obj instanceof UserInfo
				&& !TextUtils.isEmpty(((UserInfo) obj).userId)) {
			UserInfo user = (UserInfo) obj;
			b = user.userId.equals(this.userId);
		} else {
			b = super.equals(obj);
		}
		return b;
	}

}
