/*
 * A building record that extends AroundInfo with building fields, lists of units, places, cameras,
 * drills, plans, tags, media and custom fields, and summary counts. It can also be built from a
 * name and coordinates alone. When both sides carry a buildingId, equality compares those ids.
 */
package cc.xf119.lib.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class BuildInfo extends AroundInfo implements Serializable{
    private static final long serialVersionUID = 1L;
    /**
     * Placeholder id the constructor stores when it receives a null or empty buildId.
     */
    public static final String MAP_ID = "MAP_BUILDING_ID";

    public String buildingId;
    public String buildingName;
    public String buildingLocation;
    public String buildingLocationLat;
    public String buildingLocationLng;
    public String buildingPic;
    public String buildingSerialNumber;
    public String buildingState;

    public ArrayList<MediaInfo> medias; // 附件

    public ArrayList<UnitInfo> enterprises;// 单位信息
    public ArrayList<InstInfo> insts;// 场所信息
    public ArrayList<InstSummary> instSummarys;
    public ArrayList<WebCamsForUnit> webcams;// 视频监控
    public ArrayList<DrillInfo> drillReports;// 演练情况
    public ArrayList<PictureInfo> pictureInfos;// 平面图
    public ArrayList<UnitTag> tags; // 楼栋标签

    public ArrayList<OtherInfo> fields;// 自定义字段
    public ArrayList<OtherInfo> others;// 其它

    public ArrayList<String> tagStrs;

    /** 企业数量 */
    public int enterpriseCount;
    /** 场所数量 */
    public int microStationCount;
    /** 点位数量 */
    public int stationCount;
    
    public String massesId;
    public String massesPhone;

    public String tempTime;

    public String orgId, orgName;

    public String cacheKey1, cacheKey2;

    public BuildInfo(){

    }

    /**
     * For example, new BuildInfo("", name, address, lat, lng) gets buildingId MAP_ID, while a
     * non-empty id is kept as given. Only the building fields are set here; the inherited geo
     * fields stay null.
     */
    public BuildInfo(String buildId, String name, String address, String lat , String lng){
        if(!TextUtils.isEmpty(buildId)){
            buildingId = buildId;
        }else {
            buildingId = MAP_ID;
        }
        buildingName = name;
        buildingLocation = address;
        buildingLocationLat = lat;
        buildingLocationLng = lng;
    }

    /**
     * If this buildingId is non-empty and o is a BuildInfo, the result is buildingId equality, and
     * an o whose buildingId is empty is never equal. In every other case (own id empty, o null or
     * another type) it defers to AroundInfo.equals, which compares geoId. hashCode is inherited
     * and hashes geoId.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (!TextUtils.isEmpty(buildingId) && o != null && (o instanceof BuildInfo)) {
            BuildInfo s = (BuildInfo) o;
            if (!TextUtils.isEmpty(s.buildingId)) {
                result = buildingId.equals(s.buildingId);
            }
        }else {
            result = super.equals(o);
        }
        return result;
    }
}
