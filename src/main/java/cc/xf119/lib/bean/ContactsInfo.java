/*
 * Links a user to a target user, with a description and the embedded UserInfo.
 */
package cc.xf119.lib.bean;

import java.io.Serializable;

public class ContactsInfo implements Serializable{
    public String userId;
    public String targetUserId;

    public String userDesc;
    public UserInfo user;
}
