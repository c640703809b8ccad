/*
 * Serializable enterprise bean with flat string fields, media as a list of strings and a list of
 * OtherInfo. Unlike UnitInfo, enterpriseLevel here is a String. Its three constructors fill
 * different subsets of fields, so which one is used decides which fields stay null.
 */
package cc.xf119.lib.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class UnitJsonBean implements Serializable{

	private static final long serialVersionUID = 1L;
    public String enterpriseId;
    public String buildingId;
    public String enterprisePic;
    public String enterpriseName;
    public String enterpriseSerialNumber;
    public String enterpriseTags;
    public String enterpriseLocation;
    public String responsibleUserId;
    public String enterpriseLinkman;
    public String enterpriseLinkmanPhone;
    public String enterpriseLevel;
    public ArrayList<String> medias;
    public ArrayList<OtherInfo> others;
    
	public UnitJsonBean() {}
	
	/**
	 * Sets only enterpriseId and others; all remaining fields stay null.
	 */
	public UnitJsonBean(String enterpriseId, ArrayList<OtherInfo> others) {
        this.enterpriseId = enterpriseId;
        this.others = others;
    }

	/**
	 * Sets ten scalar fields from the arguments; enterprisePic, medias and others stay null and
	 * have to be assigned separately.
	 */
	public UnitJsonBean(String enterpriseId, String buildingId, String enterpriseName, String enterpriseSerialNumber, String enterpriseTags, String enterpriseLocation, String responsibleUserId, String enterpriseLinkman, String enterpriseLinkmanPhone, String enterpriseLevel) {
        this.enterpriseId = enterpriseId;
        this.buildingId = buildingId;
        this.enterpriseName = enterpriseName;
        this.enterpriseSerialNumber = enterpriseSerialNumber;
        this.enterpriseTags = enterpriseTags;
        this.enterpriseLocation = enterpriseLocation;
        this.responsibleUserId = responsibleUserId;
        this.enterpriseLinkman = enterpriseLinkman;
        this.enterpriseLinkmanPhone = enterpriseLinkmanPhone;
        this.enterpriseLevel = enterpriseLevel;
    }
}
