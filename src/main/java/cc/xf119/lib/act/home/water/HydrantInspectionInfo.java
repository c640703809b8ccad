/*
 * A serializable holder for one inspection record as the server returns it. It combines inspection
 * fields (conclusion, state, description, location, tags, inspector, creation time) with hydrant
 * fields, either flat on this object or nested in fireHydrant. getInspName picks a display serial
 * number from either source.
 */
package cc.xf119.lib.act.home.water;

import android.text.TextUtils;

import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.bean.HydrantInfo;
import cc.xf119.lib.bean.MediaInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class HydrantInspectionInfo implements Serializable {

    /**
     * Changing this value makes instances serialized under the old value fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    public String fireHydrantId;

    public String fireHydrantInspectionId;
    public String fireHydrantInspectionConclusion; // "正常": "0","报修": "1"
    public Integer fireHydrantInspectionState;
    public String fireHydrantInspectionDescription;
    public String fireHydrantInspectionLocation;
    public String fireHydrantInspectionLocationLat;
    public String fireHydrantInspectionLocationLng;
    public String fireHydrantInspectionTags;

    public String fireHydrantInspectionUserId;
    public String fireHydrantInspectionUserName;
    public String fireHydrantInspectionCreateDate;

    public String fireHydrantName;
    public String fireHydrantPipeNetworkNumber;

    public String fireHydrantLocation;
    public String fireHydrantLocationLat;
    public String fireHydrantLocationLng;

    public String fireHydrantTubeShape;
    public String fireHydrantTubePower;
    public String fireHydrantTubeDiameter;
    public String fireHydrantTubeFlowCapaticy;

    public String fireHydrantPic;
    public String fireHydrantPhotoReal;
    public String fireHydrantSerialNumber;
    /**
     * The detail screen reads the hydrant picture and serial number from this nested object, while
     * the list fragment reads the flat fireHydrantSerialNumber instead.
     */
    public HydrantInfo fireHydrant;

    public ArrayList<String> tags;
    public ArrayList<MediaInfo> medias;

    /**
     * Prefers the flat serial number and falls back to the nested hydrant's serial only when the
     * flat value comes back empty and fireHydrant is not null. The final pass through
     * getStringValue normalises whichever value was chosen.
     */
    public String getInspName(){
        String name = BaseUtil.getStringValue(fireHydrantSerialNumber);
        if (TextUtils.isEmpty(name) && fireHydrant != null) {
            name = BaseUtil.getStringValue(fireHydrant.fireHydrantSerialNumber);
        }

        return BaseUtil.getStringValue(name);
    }
}
