/*
 * Element type of DutyInfo's deprecated tracks list, holding lat, lng, a step count, time string
 * and user id.
 */
package cc.xf119.lib.bean;

import java.io.Serializable;

/**
 * 轨迹点坐标
 */
public class DutyTrackBean implements Serializable{
    public double lat;
    public double lng;
    public int step;
    public String time;
    /**
     * 用户id
     */
    public String userId;
    
}
