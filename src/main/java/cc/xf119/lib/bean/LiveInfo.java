/*
 * Describes one live channel by its times, state, location, media links and owner, with a helper
 * that turns the numeric state into a display label.
 */
package cc.xf119.lib.bean;

import java.io.Serializable;

public class LiveInfo implements Serializable{
    private static final long serialVersionUID = 1L;

    public String id;
    public String channelName;

    public Boolean allowRemove;

    public String channelStartTime;
    public int channelCameraType;// 摄像类型
    public int channelState;// 状态（10=正在直播，20=已经结束直播）
    public String channelEndTime;

    public String channelLocationLat;
    public String channelLocationLng;
    public String atUserIds;
    public String channelCover;
    public String channelMp4;

    public String groupKey;
    public String channelLocation, channelType, enterpriseId;
    public String createTime;
    public UserInfo user;
    public String userId;

    /**
     * Maps channelState 10 to the live label and 20 to the ended label; any other value, including
     * the int default 0, yields an empty string, never null.
     */
    public String getChannelStateName() {
        String statusStr = "";
        if (channelState == 10)
            statusStr = "直播中";
        else if (channelState == 20)
            statusStr = "已结束";

        return statusStr;
    }

}
