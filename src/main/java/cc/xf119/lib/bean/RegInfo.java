package cc.xf119.lib.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Registration request with its audit outcome. auditState is an int, while times, coordinates and
 * ids stay strings. The nested org, enterprise and pending-user fields may be absent.
 */
public class RegInfo implements Serializable{
	
	public String regId;
	public String regOrgId;
	public String regPhone;
	public String regPassword;
	public String regRealname;
	public String regHeadIcon;
	public String regEnterOrgId;
	public String regEnterName;
	public String regEnterAddress;
	public String regEnterCover;
	public String regEnterLicencePic;
	public String regEnterLocation;
	public String regEnterLocationLat;
	public String regEnterLocationLng;
	public String regPics;
	public String regTitle;
	public String regReason;
	public int auditState;
	public String auditDesc;
	public String auditUsergroupNames;
	public String regEnterId;
	public String regedUserId;
	public String createTime;
	public String auditUserId;
	public String auditRealname;
	public OrgInfo regOrg;
	public OrgInfo regEnterOrg;
	public UnitInfo regEnterprise;
	public List<UserInfo> todoUsers;
	
	public String auditTime;
}
