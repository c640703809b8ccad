/*
 * Payload for saving a building. It carries id, name, serial number, location, coordinates and
 * state, the orgId under which changes are stored, custom fields as OtherInfo, and media as plain
 * strings rather than MediaInfo objects. The two constructors cover the short and the full field
 * set.
 */
package cc.xf119.lib.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class BuildJsonBean implements Serializable{
    private static final long serialVersionUID = 1L;
    
    /**楼栋id*/
    public String buildingId;
    /**除单引号、双引号、分号后的楼栋名*/
    public String buildingName;
    /**楼栋图片名，无为空字符*/
    public String buildingPic;
    /**楼栋地址*/
    public String buildingLocation;
    
    public String buildingLocationLat;
    public String buildingLocationLng;
    
    public String buildingSerialNumber;

    public String buildingState;
    
    //修改数据保存地址
    public String orgId;
    
    //自定义字段
    public ArrayList<OtherInfo> others;
    
    //媒体信息
    public ArrayList<String> medias;

    public BuildJsonBean(){
        
    }
    
    /**
     * Leaves serial number, picture, state, others and medias null.
     */
    public BuildJsonBean(String id, String name, String location, String lat, String lng, String orgId){
        this.buildingId  = id;
        this.buildingName = name;
        this.buildingLocation = location;
        this.buildingLocationLat = lat;
        this.buildingLocationLng = lng;
        
        this.orgId = orgId;
    }
    
    /**
     * Also sets the serial number and the custom fields. The list reference is stored as passed,
     * so later changes made by the caller appear in this bean. Picture, state and medias stay
     * null.
     */
    public BuildJsonBean(String id, String name, String serialNumber, String location, String lat, String lng,
                         String orgId, ArrayList<OtherInfo> otherInfos){
        this.buildingId  = id;
        this.buildingName = name;
        this.buildingSerialNumber = serialNumber;
        this.buildingLocation = location;
        this.buildingLocationLat = lat;
        this.buildingLocationLng = lng;

        this.orgId = orgId;
        this.others = otherInfos;
    }
}
