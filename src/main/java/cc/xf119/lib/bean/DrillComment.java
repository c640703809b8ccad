package cc.xf119.lib.bean;

import java.io.Serializable;

/**
 * Comment on a drill; per the notes, objectId and userId are required.
 */
public class DrillComment implements Serializable{
    private static final long serialVersionUID = 1L;
    /** commentContent string 否 正文 */
    public String commentContent;
    /** createTime string 否 创建时间 */
    public String createTime;
    /** objectId string 是 对象id */
    public String objectId;
    /** userId string 是 评论人 */
    public String userId;

    public String commentId;

    public String commentTitle;

    public UserInfo user;
}
