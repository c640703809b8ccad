/*
 * Serializable enterprise record: identity, org, address and coordinates as strings, contacts,
 * level, inspection and drill data, plan and station fields, a nested BuildInfo, and lists of
 * deploys, basics, devices, installations, tags, chemicals, media, other fields and webcams.
 * Several counts and states are boxed Integers, so they can be null, where the int and boolean
 * fields default to 0 and false.
 */
package cc.xf119.lib.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UnitInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	public String enterpriseId;
	public String enterprisePic;

	public String orgId;
	public String enterpriseName;
	public String enterpriseState;
	/** 营业执照 */
    public String enterLicencePic;
	/** 地址 */
	public String enterAddress;
	/** 地址坐标  */
	public String enterLocationLat;
	public String enterLocationLng;
	public String enterpriseLocation;
	
	public String enterpriseSerialNumber;
	public String enterpriseTags;
	public String enterpriseLinkman;
	public String enterpriseLinkmanPhone;
	/**
	 * Boxed, so it stays null when absent, unlike the int fightDevicesHydrantCount below.
	 */
	public Integer enterpriseLevel;
	public String enterpriseLastInspectionTime;
	/**
	 * Typed as Object, unlike the other time fields here, which are strings.
	 */
	public Object enterpriseLastDrillTime;
	public String enterpriseIntroduce;
	public String responsibleUserId;
	public String enterprisePlanId;
	public String buildingId;
	public String lastFamiliarizeTime;
	public String lastFamiliarizeUserName;

	public List<InstPlanInfo> deploys;
	public List<BasicDefInfo> basics;
	public List<BasicDefInfo> fightDevices;
	public int fightDevicesHydrantCount;
	public String createUserName;
	public String createTime;
	public Integer drillStatus;
	public Integer inspStatus;
	public List<MediaInfo> planImages;
	public Integer enterprisePlanState;
	public String fireStationId;
	public String stationType;
	public String stationIntroduce;
	public Integer webcamCount;
	public String orgName;
	public String orgPath;
	public ArrayList<InstInfo> insts;
	
	public BuildInfo building;
	public ArrayList<UnitTag> tags;
	/**
	 * tagStrs holds tags as plain strings beside the UnitTag objects in tags; nothing here keeps
	 * the two lists in step.
	 */
	public ArrayList<String> tagStrs;
	// 化学品
	public ArrayList<UnitDangerBean> chemicals;
	public ArrayList<MediaInfo> medias;
	public ArrayList<OtherInfo> others;
	public ArrayList<OtherInfo> fields;
	public ArrayList<WebCamsForUnit> webcams;

	/**
	 * A primitive boolean, so it reads false unless set.
	 */
	public boolean isFireStation;
	public String vrUrl;
	
	public UnitInfo() {}
	
	/**
	 * Sets name, org, location text, address, coordinates, licence picture and enterprise picture;
	 * every other field keeps its default.
	 */
	public UnitInfo(String enterpriseName, String orgId, String enterpriseLocation, String enterAddress, String enterLocationLat, String enterLocationLng, String enterLicencePic, String enterprisePic) {
        this.enterpriseName = enterpriseName;
        this.orgId = orgId;
        this.enterpriseLocation = enterpriseLocation;
        this.enterAddress = enterAddress;
        this.enterLocationLat = enterLocationLat;
        this.enterLocationLng = enterLocationLng;
        this.enterLicencePic = enterLicencePic;
        this.enterprisePic = enterprisePic;
    }
}
