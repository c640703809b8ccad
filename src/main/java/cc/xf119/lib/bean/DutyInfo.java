/*
 * One duty run. It covers origin and destination, start and end times as longs, mileage and time
 * cost, a numeric state, the car and user, dynamic records and track points. getDutyStateName
 * turns the state code into a display label.
 */
package cc.xf119.lib.bean;

import cc.xf119.lib.act.home.CarInfo;

import java.io.Serializable;
import java.util.List;

public class DutyInfo implements Serializable{

    
    public CarInfo car;
    public String createTime;
    public String dutyDestination;
    public String dutyDestinationLat;
    public String dutyDestinationLng;
    public List<DutyDynamicInfo> dutyDynamics;
    public long dutyEndTime;
    public String dutyId;
    public int dutyMileage;
    public String dutyOrigin;
    /**
     * Origin coordinates are doubles while the destination ones are strings, so the destination
     * pair must be parsed before any arithmetic.
     */
    public double dutyOriginLat;
    public double dutyOriginLng;
    public long dutyStartTime;
    public int dutyState;
    public String dutySubject;
    public int dutyTimeCost;
    public List<DutyTrackInfo> dutyTracks;
    public UserInfo dutyUser;
    public String dynamicId;
    public String taskId;
    public String userId;
    public String userName;
    
    /**
     * For example, dutyState 10 gives 执勤中 and 20 gives 已结束. Any other value, including the default
     * 0, gives 其它.
     */
    public String getDutyStateName(){
        String strState = "其它";
        if(dutyState == 10){
            //10 执勤中
            strState = "执勤中";
        }else if(dutyState == 20){
            //20 已结束
            strState = "已结束";
        }
        return strState;
    }
    
    @Deprecated
    public List<DutyTrackBean> tracks;

    public DutyInfo(){
        
    }
    public DutyInfo(String id, String subject, String destination){
        this.dutyId = id;
        this.dutySubject = subject;
        this.dutyDestination = destination;
    }
}
