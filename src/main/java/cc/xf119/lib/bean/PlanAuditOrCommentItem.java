/*
 * One entry type shared by PlanInfo's audits and comments lists: author, text, subject, score and
 * an int type.
 */
package cc.xf119.lib.bean;

import java.io.Serializable;

public class PlanAuditOrCommentItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public String id;
    public int type;
    public String planId;
    public String userId;
    public UserInfo user;
    public String username;
    public String content;
    public String createTime;
    public String subject;
    public int score;

}
