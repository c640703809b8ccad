/*
 * Describes a single channel of a device, as listed in LcChannelInfo.channels.
 */
package cc.xf119.lib.bean;

import java.io.Serializable;

public class LcChannelInfoBean implements Serializable {
    public int channelId;
    public String channelName;
    /**
     * A new instance starts at 0, which the inline code table counts as a real state rather than
     * unknown (-1).
     */
    public int alarmStatus;// -1=未知 0=开启 1=关闭
    public boolean channelOnline;
    public boolean shareStatus;
    public int csStatus;

    public String channelPicUrl;
}
