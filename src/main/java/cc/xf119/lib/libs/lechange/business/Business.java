/*
 * Wraps LCOpenSDK_Api calls for a single shared Business instance. Each call runs right away on
 * the calling thread through answer(), which turns the SDK's return value or its Fault into a
 * Message. send() or the query method then posts that Message to the caller's Handler. The token
 * read by every request is the one last given to setToken, so setToken must come first.
 */
package cc.xf119.lib.libs.lechange.business;

import android.os.Handler;
import android.os.Message;

import cc.xf119.lib.libs.lechange.business.entity.RecordInfo;

import com.lechange.opensdk.api.LCOpenSDK_Api;
import com.lechange.opensdk.api.bean.CheckDeviceBindOrNot;
import com.lechange.opensdk.api.bean.DeviceOnline;

import java.util.ArrayList;
import java.util.List;

/**
 * 乐橙开放平台业务接口
 * Each call goes to the platform with the token set here and is answered through its Handler:
 * what = 0 with the answer in RetObject.resp, or what = ERROR with the platform's error code in
 * arg1 and its message in mMsg.
 */
public class Business {

    /**
     * -1000 keeps error messages apart from the success code 0 in msg.what.
     */
    public static final int ERROR = -1000;

    private static final Business INSTANCE = new Business();

    /**
     * Read inside each request at the moment it runs, not when the call is queued; a token that
     * was never set is passed on as null.
     */
    private String mToken;

    public static Business getInstance() {
        return INSTANCE;
    }

    public void setToken(String token) {
        mToken = token;
    }

    public String getToken() {
        return mToken;
    }

    /**
     * 回调结果：resp 为接口返回对象，mMsg 为错误信息
     */
    public static class RetObject {
        /**
         * Stays null on success for bindDevice and setStorageStartegy, whose requests return
         * nothing.
         */
        public Object resp;
        public String mMsg;
    }

    /**
     * Wraps one SDK call so that answer() can apply the same success and Fault handling to all of
     * them.
     */
    private interface Request {
        Object run();
    }

    public void checkBindOrNot(String deviceId, Handler handler) {
        send(handler, () -> {
            CheckDeviceBindOrNot req = new CheckDeviceBindOrNot();
            req.data.token = mToken;
            req.data.deviceId = deviceId;
            return LCOpenSDK_Api.checkDeviceBindOrNot(req);
        });
    }

    public void checkOnline(String deviceId, Handler handler) {
        send(handler, () -> {
            DeviceOnline req = new DeviceOnline();
            req.data.token = mToken;
            req.data.deviceId = deviceId;
            return LCOpenSDK_Api.deviceOnline(req);
        });
    }

    public void bindDevice(String deviceId, Handler handler) {
        send(handler, () -> {
            LCOpenSDK_Api.bindDevice(mToken, deviceId);
            return null;
        });
    }

    public void setStorageStartegy(String deviceId, int channelId, String strategy, Handler handler) {
        send(handler, () -> {
            // channelId is sent as its decimal text, e.g. 1 → "1".
            LCOpenSDK_Api.setStorageStrategy(mToken, deviceId, channelId + "", strategy);
            return null;
        });
    }

    /**
     * 录像数量放在 arg1
     */
    public void queryCloudRecordNum2(String channelId, String deviceId, String startTime, String endTime, Handler handler) {
        // Uses answer rather than send so that arg1 can be filled in before the message is posted.
        Message msg = answer(handler, () -> LCOpenSDK_Api.queryCloudRecords(mToken, deviceId, channelId, startTime, endTime));
        if (msg.what == 0) {
            // On success arg1 becomes the record count; on error arg1 already holds the platform's
            // code, so what must be checked before arg1 is read.
            msg.arg1 = ((List<?>) ((RetObject) msg.obj).resp).size();
        }
        handler.sendMessage(msg);
    }

    /**
     * 第 startIndex 到 endIndex 条录像（从 1 起，按时间先后编号），最新的在前；obj 为 List<RecordInfo>
     */
    public void queryCloudRecordList2(String uuid, String channelId, String deviceId, String startTime, String endTime,
                                      int startIndex, int endIndex, Handler handler) {
        Message msg = answer(handler, () -> LCOpenSDK_Api.queryCloudRecords(mToken, deviceId, channelId, startTime, endTime));
        if (msg.what == 0) {
            List<LCOpenSDK_Api.CloudRecord> records = (List<LCOpenSDK_Api.CloudRecord>) ((RetObject) msg.obj).resp;
            List<RecordInfo> list = new ArrayList<>();
            // Records are numbered from 1 in list order and read from endIndex down to startIndex.
            // E.g. with 10 records, startIndex 3 and endIndex 6, i runs 6, 5, 4, 3 and reads
            // get(5) to get(2). An endIndex past the list is cut to its size, a startIndex below 1
            // is raised to 1, and startIndex > endIndex gives an empty list.
            for (int i = Math.min(endIndex, records.size()); i >= Math.max(startIndex, 1); i--) {
                LCOpenSDK_Api.CloudRecord r = records.get(i - 1);
                RecordInfo info = new RecordInfo();
                info.setId(r.recordId);
                info.setDeviceId(deviceId);
                info.setChannelId(channelId);
                info.setStartTime(r.beginTime);
                info.setEndTime(r.endTime);
                list.add(info);
            }
            // On success obj is replaced by the list, so the handler gets a List<RecordInfo> and
            // not a RetObject; on error it still gets the RetObject.
            msg.obj = list;
        }
        handler.sendMessage(msg);
    }

    private void send(Handler handler, Request request) {
        // The request has finished before this returns; only its result goes through the handler's
        // message queue.
        handler.sendMessage(answer(handler, request));
    }

    private Message answer(Handler handler, Request request) {
        RetObject ret = new RetObject();
        try {
            ret.resp = request.run();
            // obtainMessage(what, obj) leaves arg1 and arg2 at 0.
            return handler.obtainMessage(0, ret);
        } catch (LCOpenSDK_Api.Fault f) {
            ret.mMsg = f.getMessage();
            return handler.obtainMessage(ERROR, f.code, 0, ret);
        }
    }
}
