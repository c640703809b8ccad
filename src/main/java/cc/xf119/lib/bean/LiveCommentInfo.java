/*
 * One comment on an objectId, with its author as userId and embedded UserInfo;
 * LiveCommentListResult lists these.
 */
package cc.xf119.lib.bean;

import java.io.Serializable;

public class LiveCommentInfo implements Serializable{

    private static final long serialVersionUID = 1L;

    public String commentContent;
    public String commentTitle;
    public String commentId;
    public String createTime;
    public String objectId;
    public String userId;
    public UserInfo user;


}
