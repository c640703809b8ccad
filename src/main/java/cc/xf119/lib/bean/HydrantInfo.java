/*
 * Describes one fire hydrant, extending AroundInfo. It covers identity, organization, responsible
 * users, state, string coordinates, four directional pictures, tube measurements and creation and
 * modification details. Two helpers turn raw string codes into answers: getShapeString maps the
 * tube shape code to a label, and isInspected reads the inspection status.
 */
package cc.xf119.lib.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 消防栓
 *
 */
@SuppressWarnings("serial")
public class HydrantInfo extends AroundInfo implements Serializable {

	/*
     * fireHydrantId:消防栓ID
     * orgId:所属区域ID
     * liableInspectionUserId:巡检-责任人
     * liableRepairUserId:维修-责任人
     * fireHydrantSerialNumber:型号-序列号
     * fireHydrantDescription:描述
     * fireHydrantPhotoReal:实景照片
     * fireHydrantState:状态1,2,3
     * fireHydrantAvailable:有效1,2,3
     * fireHydrantPic:外接管类型
     * fireHydrantTubeFlowCapaticy:额定流量
     * fireHydrantTubePower:额定压力
     * fireHydrantTubeShape:形状
     * fireHydrantModifyDate:最后一次修改时间
     * fireHydrantCreateDate:创建日期
     * fireHydrantLocation:地址信息
	 */
	
	private static final long serialVersionUID = 1L;
	public String fireHydrantName;
	public String fireHydrantId;
	public String orgId;
	public String orgName;
	public String orgPath;
	public String liableInspectionUserId;
	public String liableRepairUserId;
	public String fireHydrantSerialNumber;
	public String fireHydrantDescription;
	public String fireHydrantPhotoReal;
	public String fireHydrantState;
	public String fireHydrantAvailable;
	public String fireHydrantLocation;//额外地址
	public String fireHydrantLocationLng;
	public String fireHydrantLocationLat;
	public String fireHydrantPic;
	public String fireHydrantPicEast;//东面图片
	public String fireHydrantPicSouth;//南面图片
	public String fireHydrantPicWest;//西面图片
	public String fireHydrantPicNorth;//北面图片
	/**
	 * Tube diameter and power are primitive doubles, so a missing value reads as 0.0 rather than
	 * null.
	 */
	public double fireHydrantTubeDiameter;
	public String fireHydrantTubeFlowCapaticy;
	public double fireHydrantTubePower;
	public String fireHydrantTubeShape;// 支状、环状,1.0,1.5
	public String fireHydrantModifyDate;
	public String fireHydrantCreateDate;
	public String fireHydrantPipeNetworkNumber;
    public String createUserName;
    public String modifyUserName;
    public String inspectionStatus;
    public String fireHydrantCreateUserId;
    public String fireHydrantCreateUserName;
    public String fireHydrantLastInspectionTime;
    /**
     * 类型，0 普通消防栓1支状，2环状
     */
    public Integer classify;
    public String belongTo;
    
    //差异数据
    public ArrayList<MediaInfo> medias;

    
    /**
     * Maps fireHydrantTubeShape to a label, ignoring case. "1" or "1.0" gives 支状(1.0) and "2"
     * gives 环状(1.5). Null, empty or any other value, including "1.5", gives the empty string.
     */
    public String getShapeString() {
    	String res = "";
    	if (!TextUtils.isEmpty(this.fireHydrantTubeShape)) {
    		if ("1".equalsIgnoreCase(this.fireHydrantTubeShape) || "1.0".equalsIgnoreCase(this.fireHydrantTubeShape)) {
    			res = "支状(1.0)";
    		} else if ("2".equalsIgnoreCase(this.fireHydrantTubeShape)) {
    			res = "环状(1.5)";
    		}
    	}
    	return res;
    }
    
    
    /**
     * Returns true only when inspectionStatus is exactly "0"; null, empty or any other value
     * returns false.
     */
    public boolean isInspected() {
    	boolean res = false;
    	if (!TextUtils.isEmpty(this.inspectionStatus)) {
    		if ("0".equals(this.inspectionStatus)) {
    			res = true;
    		}
    	}
    	return res;
    }
}
