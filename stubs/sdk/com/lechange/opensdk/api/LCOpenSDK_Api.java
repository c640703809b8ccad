// Stand-in for LeChange's com.lechange.opensdk.api.LCOpenSDK_Api: the open-platform host setting and the platform requests, answered by the cloud stand-in com.lechange.cloud.LeChangeCloud.
package com.lechange.opensdk.api;

import com.lechange.cloud.LeChangeCloud;
import com.lechange.opensdk.api.bean.CheckDeviceBindOrNot;
import com.lechange.opensdk.api.bean.DeviceOnline;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Answers each platform request in-process from LeChangeCloud's shared maps and turns refusals
 * into Fault exceptions carrying the platform's code, while the host set here is only stored and
 * read back, whereas the real SDK sends its requests to that host.
 */
public class LCOpenSDK_Api {

    /** The platform's answer to a request it refuses: its error code and message. */
    public static class Fault extends RuntimeException {
        public final int code;

        public Fault(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** A cloud recording: its id and times in ms. */
    public static class CloudRecord {
        public String recordId;
        public long beginTime;
        public long endTime;
    }

    private static String host;

    public static void setHost(String h) {
        host = h;
    }

    public static String getHost() {
        return host;
    }

    public static CheckDeviceBindOrNot.Response checkDeviceBindOrNot(CheckDeviceBindOrNot req) {
        String account = LeChangeCloud.account(req.data.token);
        LeChangeCloud.Camera c = LeChangeCloud.camera(req.data.deviceId);
        CheckDeviceBindOrNot.Response resp = new CheckDeviceBindOrNot.Response();
        resp.data.isBind = c.account != null;
        resp.data.isMine = account.equals(c.account);
        return resp;
    }

    public static DeviceOnline.Response deviceOnline(DeviceOnline req) {
        LeChangeCloud.account(req.data.token);
        DeviceOnline.Response resp = new DeviceOnline.Response();
        resp.data.onLine = LeChangeCloud.camera(req.data.deviceId).online ? "1" : "0";
        return resp;
    }

    public static void bindDevice(String token, String deviceId) {
        if (!LeChangeCloud.bind(deviceId, LeChangeCloud.account(token))) throw new Fault(1004, "该设备已被他人绑定");
    }

    public static void setStorageStrategy(String token, String deviceId, String channelId, String strategy) {
        LeChangeCloud.setStrategy(LeChangeCloud.account(token), deviceId, Integer.parseInt(channelId), strategy);
    }

    /** Cloud recordings of the channel between two times ("yyyy-MM-dd HH:mm:ss"), oldest first. */
    public static List<CloudRecord> queryCloudRecords(String token, String deviceId, String channelId, String beginTime, String endTime) {
        LeChangeCloud.account(token);
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<CloudRecord> list = new ArrayList<>();
        try {
            for (LeChangeCloud.Record r : LeChangeCloud.records(deviceId, Integer.parseInt(channelId), df.parse(beginTime).getTime(), df.parse(endTime).getTime())) {
                CloudRecord c = new CloudRecord();
                c.recordId = r.id;
                c.beginTime = r.start;
                c.endTime = r.end;
                list.add(c);
            }
            return list;
        } catch (ParseException e) {
            throw new Fault(1007, "时间格式错误：" + beginTime + " / " + endTime);
        }
    }
}
