/*
 * Serializable holder for one device channel. It is carried in a Bundle into
 * MediaPlayOnlineFragment, which reads the device code, index and uuid from it to play live video
 * and open the history screen.
 */
package cc.xf119.lib.libs.lechange.business.entity;

import java.io.Serializable;

/**
 * 设备通道信息
 */
public class ChannelInfo implements Serializable {

    private String uuid;        // 通道唯一标识
    private String deviceCode;  // 设备序列号
    /**
     * Passed as an int to playLive and as decimal text to HistoryRecordAct.
     */
    private int index;          // 通道号
    private String name;        // 通道名称

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
