/*
 * One duty record as listed under a task. Times and coordinates are kept as strings and mileage as
 * whole metres, with state 10 or 20, plus car, user and track points. getDistance derives a
 * kilometre string from the mileage.
 */
package cc.xf119.lib.bean;

import cc.xf119.lib.act.home.CarInfo;
import cc.xf119.lib.base.BaseUtil;

import java.io.Serializable;
import java.util.List;

public class DutyRecordInfo implements Serializable{
    /**
     * 任务id
     */
    public String taskId;
    public String userId;
    public String createTime;
    /**
     * 目的地
     */
    public String dutyDestination;
    public String dutyDestinationLat;
    public String dutyDestinationLng;
    /**
     * 任务结束时间
     */
    public String dutyEndTime;
    /**
     * 任务ID
     */
    public String dutyId;
    /**
     * 里程（米）
     */
    public int dutyMileage;
    /**
     * 出发地
     */
    public String dutyOrigin;
    public String dutyOriginLat;
    public String dutyOriginLng;
    /**
     * 任务开始时间
     */
    public String dutyStartTime;
    /**
     * 10-执勤中20-已结束
     */
    public int dutyState;
    /**
     * 任务主题
     */
    public String dutySubject;
    /**
     * 用时
     */
    public int dutyTimeCost;
    
    public UserInfo dutyUser;
    
    public String userName;
    /**
     * 车辆信息
     */
    public CarInfo car;
    /**
     * 轨迹
     */
    public List<DutyTrackInfo> dutyTracks;
    
    
    /**
     * The float cast binds to dutyMileage before the division, so the division is done in float:
     * 2500 metres becomes 2.5f, then "2.5", and 1000 becomes "1.0". That string goes through
     * BaseUtil.switchDistance, whose result is returned unchanged.
     */
    public String getDistance(){
        //1000米
        String dutyDistance = BaseUtil.switchDistance(
                String.valueOf((float )dutyMileage/1000F));
        
        return dutyDistance;
    }
    
    
}
