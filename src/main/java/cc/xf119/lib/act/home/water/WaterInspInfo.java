/*
 * Carries one inspection record as returned by the inspection list and detail endpoints. It also
 * derives two status values from waterState and parkingStatus: a display label and a numeric rank.
 */
package cc.xf119.lib.act.home.water;

import cc.xf119.lib.act.home.InspectionExtraInfo;
import cc.xf119.lib.bean.MediaInfo;
import cc.xf119.lib.bean.WaterInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class WaterInspInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String id;
    public String createTime;
    public String naturalWaterId;
    public String naturalWaterName;
    public int waterState;
    public String waterCapacity;
    public String waterWay;
    public String waterParkingSpace;
    public String waterDrop;
    public String waterLocation;
    public String waterDescription;
    public String userId;
    public String userName;
    public Integer parkingStatus;


    public String orgName;
    public String naturalWaterPic;

    public ArrayList<MediaInfo> medias;

    public WaterInfo water;

    /**
     * waterState 1 gives the shortage label, 2 the out-of-service label, and any other value,
     * including the default 0, the normal label; the result is never empty.
     */
    public String getStatusName(){
        return waterState == 1 ? "缺水" : (waterState == 2 ? "停用" : "正常");
    }

    public String inspectionLocationLat;
    public String inspectionLocationLng;
    public String inspectionType;
    public String inspectionCustom;
    public String inspectionCreateTime;
    public String inspectionConclusion;
    public String inspectionObjectId;

    public InspectionExtraInfo object;

    /**
     * Ranks status from 0 to 3. State 2 gives 3 and state 1 gives 2, whatever parkingStatus holds;
     * only then does parkingStatus 1 give 1, and anything else gives 0. For example, waterState 0
     * with parkingStatus 1 yields 1, while waterState 2 with parkingStatus 1 yields 3. The null
     * check avoids unboxing a missing parkingStatus.
     */
    public int getWaterStatus(){
        return waterState == 2 ? 3 : (waterState == 1 ? 2 : ((parkingStatus!=null && parkingStatus==1) ? 1 : 0));
    }
}
