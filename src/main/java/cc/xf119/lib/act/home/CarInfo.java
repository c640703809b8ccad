package cc.xf119.lib.act.home;

import cc.xf119.lib.bean.UserInfo;

import java.io.Serializable;

/**
 * Serializable so cars can travel in Intent extras, as CarSelectAct does with whole lists.
 */
public class CarInfo  implements Serializable
{
	private static final long serialVersionUID = 1L;

	public String carId;
	
	/** 用户id **/
	public String userId;

	/** 机构id **/
	public String orgId;

	/** 机构名称 **/
	public String orgName;

	/** 车站id **/
	public String stationId;

	/** 车站名称 **/
	public String stationName;

	/** 车辆序列号 **/
	public String carSequenceNumber;

	/** 车辆车架号 **/
	public String carFrameNumber;

	/** 车辆类型 **/
	public String carType;

	/** 车辆类型 消防车 救护车 **/
	public String carName;

	/** 车辆发动机号 **/
	public String carEngineNumber;

	/** 搜索距离 **/
	public String distance;
	/**车标*/
	public String carPic;
	/**车牌*/
	public String carPlateNumber;
	
/** 车辆状态  0在站 1出勤状态*/
	public Integer carState;
	/** 车辆状态  1执勤 2待命 3出发 4处置 6列入轮停 7清障*/
	public Integer eventCarState;
	
	public UserInfo user;
	@Override
	public boolean equals(Object o)
	{
		// Equality uses carId alone, so List contains and remove treat two instances of the same
		// car as one.
		if (o instanceof CarInfo) {
			CarInfo std = (CarInfo) o;
			return this.carId.equals(std.carId);
		}
		return super.equals(o);
	};
}
