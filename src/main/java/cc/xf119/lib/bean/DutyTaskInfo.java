/*
 * A published duty task. It holds subject and description, destination name, address, coordinates
 * and map images, the time window and limit, and state. It also keeps running totals of finished
 * duties and mileage, the publishing user and the list of duty records made under it.
 */
package cc.xf119.lib.bean;

import cc.xf119.lib.base.BaseUtil;

import java.io.Serializable;
import java.util.List;

public class DutyTaskInfo implements Serializable{

    public String createTime;
    /**
     * 执勤完成次数
     */
    public int dutyFinishCount;
    /**
     * 执勤完成里程
     */
    public int dutyFinishMileage;
    public List<DutyRecordInfo> dutyList;
    public String orgId;
    public UserInfo publishUser;
    public String taskDescription;
    /**
     * 目的地name
     */
    public String taskDestination;
    /**
     * 目的地地址
     */
    public String taskDestinationAddress;
    public String taskDestinationLat;
    public String taskDestinationLng;
    /**
     * 目的地map
     */
    public String taskDestinationMap;
    /**
     * 目的地缩略map
     */
    public String taskDestinationMapSmall;
    public String taskEndTime;
    public String taskId;
    public String taskStartTime;
    /**
     * 任务状态 10-执勤中20-已结束
     */
    public int taskState;
    /**
     * 任务主题
     */
    public String taskSubject;
    /**
     * 完成任务时限(分组)
     */
    public String timeLimitDesc;
    public String userId;
    public String userName;


    /**
     * Same conversion as DutyRecordInfo.getDistance, applied to dutyFinishMileage: 12345 metres
     * becomes 12.345f, then "12.345", which is passed to BaseUtil.switchDistance.
     */
    public String getDistance(){
        String taskDistance = BaseUtil.switchDistance(
                String.valueOf((float )dutyFinishMileage/1000F));

        return taskDistance;
    }
}
