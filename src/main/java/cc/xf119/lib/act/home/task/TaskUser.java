/*
 * Serializable holder for a user's account, organisation and device fields, with the organisation
 * nested as OrgInfo.
 */
package cc.xf119.lib.act.home.task;

import cc.xf119.lib.bean.OrgInfo;

import java.io.Serializable;

public class TaskUser implements Serializable{
    private static final long serialVersionUID = 1L;

    public String userId;

    public String password;

    public String os;

    public String userType;

    public String realname;

    public String orgId;

    public String username;

    public OrgInfo org;

    public String phone;

    public String deviceId;

    public String secretKey;


}
