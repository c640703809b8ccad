/*
 * Serializable record of one familiarization entry, used as the row item of UnitInspListAct. That
 * list's click handler reads only id, to open the detail screen. Being Serializable, the record
 * can be passed in an Intent.
 */
package cc.xf119.lib.act.home.unit;

import cc.xf119.lib.bean.InstInfo;
import cc.xf119.lib.bean.MediaInfo;
import cc.xf119.lib.bean.UnitInfo;
import cc.xf119.lib.bean.UserInfo;

import java.io.Serializable;
import java.util.List;

public class UnitInspInfo implements Serializable {
    public int type;
    public InstInfo object;
    public String duration;
    public String content;
    public String location;
    public String opts;
    public List<MediaInfo> medias;
    public String locationLat;
    public String locationLng;
    public boolean first;
    public UserInfo user;
    public UnitInfo enterprise;
    public String id;
    public String createTime;
    public String userId;
    public String enterpriseId;


}
