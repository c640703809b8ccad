/*
 * Per-organization plan statistics: plan and unit counts kept as strings, plus a list of PlanTag
 * counts.
 */
package cc.xf119.lib.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class PlanCountOrgInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String createTime;
    public String time;
    public String planCount;
    public String unitCount;
    public String reportExt;

    public String id;
    public String orgId;
    public String orgName;
    public ArrayList<PlanTag> items;
}
