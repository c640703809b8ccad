/*
 * Serializable holder for one cloud recording. queryCloudRecordList2 fills it, and it travels in a
 * Bundle to MediaPlayBackFragment, so every field must stay serializable.
 */
package cc.xf119.lib.libs.lechange.business.entity;

import java.io.Serializable;

/**
 * 云录像信息，时间为毫秒
 */
public class RecordInfo implements Serializable {

    /**
     * The SDK's recordId; MediaPlayBackFragment passes it to playCloud to choose what to play.
     */
    private String id;
    private String deviceId;
    private String channelId;
    /**
     * Not set by queryCloudRecordList2, so it stays null for records built there.
     */
    private String backgroudImgUrl;
    /**
     * Copied from the SDK record's beginTime as given; MediaPlayBackFragment shows it and the span
     * up to endTime.
     */
    private long startTime;
    private long endTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getBackgroudImgUrl() {
        return backgroudImgUrl;
    }

    public void setBackgroudImgUrl(String backgroudImgUrl) {
        this.backgroudImgUrl = backgroudImgUrl;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
