package cc.xf119.lib.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One item of a drill, tied to a place through buildingInstId. Its attachments come as MediaInfo
 * objects.
 */
public class DrillItem implements Serializable{

    private static final long serialVersionUID = 1L;
    public String drillId;
    public String drillItemId;
    public String drillItemContent;
    public String drillCreateTime;

    /**
     * buildingInstLocation：string 否 场所地址
     */
    public String buildingInstLocation;
    /**
     * buildingInstName：string 否 场所名称
     */
    public String buildingInstName;
    /**
     * buildingInstId string 是 场所ID
     */
    public String buildingInstId;
    /**
     * medias string 是 演练附件列表 演练附件{ 附件id mediaId string 否 文件名 fileName string 否 创建时间 createTime
     * string 否 }
     * {"createTime":"2015-12-31
     *  * 11:37:54","fileName":"qwe","mediaId":"8099df9c344b4e0894d420a192b41372"}
     */
    public ArrayList<MediaInfo> medias;
}
