/*
 * Describes one plan in full: identity, owning organization and bound enterprise, approvers, edit
 * history, counters, version numbers, and nested lists of PlanItem details, audits and comments.
 * Equality rests on planId alone.
 */
package cc.xf119.lib.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PlanInfo implements Serializable {
    private static final long serialVersionUID = 1L;


    public String planId;//id             UUID
    public String planName;//计划名称
    public String planNumber;//计划编号
    public String orgId;//机构ID
    public String buildingId;
    public UnitInfo enterprise;//绑定单位
    public String enterpriseId;
    public String enterpriseName;
    /**
     * Several tags in one comma-joined string; tagStrs holds tags as a separate list, and nothing
     * in this class keeps the two in step.
     */
    public String enterpriseTags;// (单位标签，多个标签逗号分开)
    public String enterpriseLocation;// (单位位置)
    public String planAuditing1;//审批人1
    public String planAuditing2;//审批人2
    public String planEditor;//编制人
    public String commentUsername;//点评审核人姓名
    public String commentContent;//点评内容

    public String modifyTime;//修改时间
    public String modifyUserId;//修改用户id
    public String createUserId;//创建用户id
    public String createTime;//创建时间
    public String planOriginal;//原始计划文档
    public String pics;
    public String orgName;//(机构名称),
    public String orgPath;//(机构路径)
    public String sysScore;//(系统评分)
    public int sysCountCollect;//(系统收藏数)
    public int sysCountLikes;//(系统点赞数)
    public int sysCountEdit;//(系统编辑数)
    public boolean collected;//(当前用户是否收藏过)
    public int planState;//(当前计划所在状态)

    public int versionHead;//(当前计划版本号)

    public int version;// 所有版本号

    public UserInfo user;
    public List<UserInfo> todoUsers;

    public ArrayList<String> tagStrs;//标签列表
    public ArrayList<PlanItem> items; // 计划明细
    public ArrayList<PlanAuditOrCommentItem> audits;
    public ArrayList<PlanAuditOrCommentItem> comments;
    /**
     * Matches on planId only, so a reloaded copy with different counters equals the old one in
     * List.indexOf or remove; a non-PlanInfo argument gives false through Object.equals.
     */
    @Override
    public boolean equals(Object object) {
        if (object instanceof PlanInfo) {
            PlanInfo info = (PlanInfo) object;
            return this.planId.equals(info.planId);
        }
        return super.equals(object);
    }
}
