/*
 * Adds sub-organization stats to PlanCountOrgInfo; its own items field hides the inherited one.
 */
package cc.xf119.lib.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class PlanManagerInfo extends PlanCountOrgInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public ArrayList<PlanTag> items;
    public ArrayList<PlanCountOrgInfo> subOrgs;
}
