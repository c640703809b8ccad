/*
 * Minimal organization record, with id, name and child count, that OrgInfo extends with full
 * details; the three-argument constructor sets all three.
 */
package cc.xf119.lib.bean;

import java.io.Serializable;

public class OrgBaseInfo implements Serializable {
    public String orgId;
    public String orgName;
    public int childCount;

    public OrgBaseInfo() {

    }
    public OrgBaseInfo(String orgId, String orgName, int childCount) {
        this.orgId = orgId;
        this.orgName = orgName;
        this.childCount = childCount;
    }
}
