/*
 * Models a natural, non-hydrant water source on top of AroundInfo. It adds location, capacity,
 * state, owning organisation and inspection history. Its three methods turn naturalWaterState,
 * parkingStatus and inspectionStatus into a display label, a combined status code and an
 * inspection flag.
 */
package cc.xf119.lib.bean;

import cc.xf119.lib.act.home.water.WaterInspInfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 其他水源
 *
 */
public class WaterInfo extends AroundInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String naturalWaterId;
	public String naturalWaterName;
	public String naturalWaterLocation;
	public String naturalWaterCreateDate;
	public String naturalWaterModifyDate;

	public int naturalWaterSeasonal; // 是否季节性水源地
	public String naturalWaterStorage; // 全年贮水
	public String naturalWaterCapacity; // 最大容量(立方)
	public String naturalWaterParkingSpace; // 消防车停泊位置
	public String naturalWaterDrop;
	public String naturalWaterWaterWay; // 取水方式
	public String naturalWaterDescription; // 描述
	public String naturalWaterPic;
	public String naturalWaterLocationLng; // 东经
	public String naturalWaterLocationLat; // 北纬
	public int naturalWaterState; // 使用状态:正常-0、缺水-1、停用-2

	public String orgId;
	public OrgInfo org;
	public String createUserName;
	public String modifyUserName;
	public String orgName;
	public String orgPath;

	public String liableInspectionUserId;
	public String naturalWaterLastInspectionTime;
	public String naturalWaterSerialNumber; // 序列号
	public Integer inspectionStatus; // 当前用户当前巡查状态，1：已巡查 0：未巡查
	public ArrayList<WaterInspInfo> inspections;
	public Integer parkingStatus;
	
	/**
	 * Maps naturalWaterState to its label: 1 gives 缺水 and 2 gives 停用. Any other value, including 0
	 * or an unexpected 5, gives 正常.
	 */
	public String getStatusName(){
		String result = "";
		if (naturalWaterState == 1) {
			result = "缺水";
		}else if (naturalWaterState == 2) {
			result = "停用";
		}else{
			result = "正常";
		}
		return result;
	}
	
	/**
	 *  0:正常
	 *  1:待停靠
	 *  2：缺水
	 *  3：停用
	 */
	public int getWaterStatus(){
		// State is checked before parking, so a source that lacks water and has parkingStatus 1
		// still returns 2, not 1. Only a source whose state is neither 1 nor 2 and whose
		// parkingStatus is 1 returns 1. A null parkingStatus is skipped before unboxing and yields
		// 0.
		int result = 0;
		if (naturalWaterState == 2) {  //停用
			result = 3;
		}else if (naturalWaterState == 1) { //缺水
			result = 2;
		}else if(null != parkingStatus){
			if (parkingStatus == 1) {
				result = 1;
			}
		}
		return result;
	}

	/**
	 * True only when inspectionStatus is present and equals 0. A null value and 1 both give false.
	 */
	public boolean showInspMark(){
		if (null != inspectionStatus && inspectionStatus == 0) {
			return true;
		}
		return false;
	}
	
}
