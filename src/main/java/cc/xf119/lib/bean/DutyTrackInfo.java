/*
 * One located point of a duty's track, tied to its duty and task ids. Latitude, longitude, height,
 * radius and speed are doubles, locTime is a long, and createTime stays a string.
 */
package cc.xf119.lib.bean;

import java.io.Serializable;

public class DutyTrackInfo implements Serializable{
    
    /**
     * createTime:"2017-04-18 10:42:14"
     direction:真北角度（0°-360°）
     dutyTrakId:"工作轨迹id"
     dutyId:"工作id"
     heigth:"高程（米）"
     latitude:"纬度"
     locTime:"定位时间（毫秒）"
     longitude:"经度"
     radius:"精度（米）"
     speed:"速度（米/小时）"
     taskId:"工作任务id"
     */

    public String createTime;
    public int direction;
    public String dutyId;
    public double height;
    public double latitude;
    public long locTime;
    public double longitude;
    public double radius;
    public double speed;
    public String taskId;
    public String trackId;
}
