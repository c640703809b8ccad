/*
 * One dynamic record posted during a duty. It holds text content, location and coordinates as
 * strings, attached media, a numeric recordType, and the poster's user record, org name and title.
 * An optional LiveInfo entry may be attached, and the record is linked to its duty and task ids.
 */
package cc.xf119.lib.bean;

import java.io.Serializable;
import java.util.List;

public class DutyDynamicInfo implements Serializable{
    

    /**
     * createTime:"2017-04-18 10:42:14"
     dutyId:"工作id"
     locGeohash:""
     locationLat:"纬度"
     locationLng:"经度"
     orgId:"组织机构id"
     recordContent:"打卡内容"
     recordId:"记录id"
     taskId:"工作任务id"
     userId:"用户id"
     userName:"用户名"
     medias:'附件'
     */
    public String createTime;
    public String dutyId;
    public String location;
    public String locationLat;
    public String locationLng;
    public List<MediaInfo> medias;
    public String orgId;
    public String recordContent;
    public String recordId;
    public int recordType;
    public String taskId;
    public String userId;
    public String userName;
    public UserInfo user;
    public LiveInfo live;
    
    public String orgName;
    public String userTitle;
}
