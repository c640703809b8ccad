/*
 * A serializable record of one inspection of a building inst: who made it, when, where (with
 * coordinates), its text, its media and the inspected InstInfo in object. It is used both in an
 * inst's inspecs list and as the inspection detail body.
 */
package cc.xf119.lib.act.home.unit;

import cc.xf119.lib.bean.InstInfo;
import cc.xf119.lib.bean.MediaInfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 部位巡检信息
 *
 */
public class InstInspInfo implements Serializable {

    /**
     * Fixed version id for Java serialization of this record.
     */
    private static final long serialVersionUID = 1L;
    
    public String enterpriseId;
    public String instId;
    public String inspectionConclusion;
    public String inspectionCreateTime;
    public String inspectionCustom;
    public String inspectionDescription;
    public String inspectionId;
    public String inspectionLocation;
    public String inspectionLocationLat;
    public String inspectionLocationLng;
    public ArrayList<MediaInfo> medias;
    public String userId;
    public String userName;
    public InstInfo object;
}
