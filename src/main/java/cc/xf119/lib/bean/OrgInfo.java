/*
 * Extends OrgBaseInfo with an organization's parent, region, location, contact, state and serial
 * numbers; id, name and childCount come from the base class.
 */
package cc.xf119.lib.bean;

import java.io.Serializable;

public class OrgInfo extends OrgBaseInfo implements Serializable {

    public String orgParentId;
    public int orgMapMarker;
    public String enterpriseId;
    public String orgRegion;
    public String orgRegionLat;
    public String orgRegionLng;
    public String orgHotline;
    public String orgPic;
    public String orgPath;
    public String orgLocation;
    public String orgLocationLat;
    public String orgLocationLng;
    public String orgDescription;
    public String orgLinkman;
    public String orgState;
    public String orgSort;
    public String orgType;
    public String orgTopSerialNumber;
    public String orgSerialNumber;

    public OrgInfo() {
        super();
    }
    /**
     * Sets only the inherited id, name and childCount; every field declared here stays null or 0.
     */
    public OrgInfo(String orgId, String orgName, int childCount) {
        super(orgId, orgName, childCount);
    }
}
