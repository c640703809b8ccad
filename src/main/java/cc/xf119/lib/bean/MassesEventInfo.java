/*
 * Holds one reported event with its reporter, media list, address and location, plus getTypeName
 * to turn the int eventType into a label.
 */
package cc.xf119.lib.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class MassesEventInfo implements Serializable {

    public String eventId;

    public String eventState;// (事件状态)
    public int eventType;// (事件类型)
    public String eventRemark;// (备注)
    public ArrayList<MediaInfo> medias;
    public String reportSource;// (事件来源)
    public String eventCreateTime; //(创建时间)
    public String eventUserId; // (事件上报人id)
    public String eventUserName;// (事件上报人)

    public String eventBuildingName;// (地址)

    public String eventLocation;// (定位)
    public String eventLocationLat; // (定位Lat)
    public String eventLocationLng; // (定位Lng)
    public String massesPhone;
    public String eventRegion;
    public String eventCity;
    public String eventProvince;

    /**
     * Switches on eventType: 1, 2 and 3 each map to a fixed label, and any other code, such as 0
     * or 4, leaves the empty string, never null.
     */
    public String getTypeName() {
        String name = "";

        switch (eventType) {
            case 1:
                name = "交通事故";
                break;
            case 2:
                name = "火灾";
                break;
            case 3:
                name = "救助";
                break;
        }
        return name;
    }
}
