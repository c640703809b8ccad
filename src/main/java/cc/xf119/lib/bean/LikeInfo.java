/*
 * Links a dynamicId to a userId with a time string and the embedded DynamicUserInfo.
 */
package cc.xf119.lib.bean;

import java.io.Serializable;

public class LikeInfo implements Serializable{

    public String createTime;
    public String dynamicId;
    public String userId;
    public DynamicUserInfo user;
}
