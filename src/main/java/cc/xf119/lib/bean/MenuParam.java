/*
 * Bundles an OrgInfo with an optional unitId; the one-argument constructor leaves unitId null.
 */
package cc.xf119.lib.bean;

public class MenuParam {
    public OrgInfo org;
    public String unitId;

    public MenuParam(OrgInfo org) {
        this.org = org;
    }

    public MenuParam(OrgInfo org, String unitId) {
        this.org = org;
        this.unitId = unitId;
    }
}
