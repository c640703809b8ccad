package cc.xf119.lib.libs.lechange.business;

import android.os.Handler;
import android.os.Message;

/**
 * 乐橙开放平台业务接口
 * The LeChange cloud and its cameras can't be reached from this app's host, so every request is
 * answered through its Handler as failed (what = ERROR, arg1 = ERROR) with the reason in mMsg.
 */
public class Business {

    public static final int ERROR = -1;
    private static final String UNREACHABLE = "无法连接乐橙云平台";

    private static final Business INSTANCE = new Business();

    private String mToken;

    public static Business getInstance() {
        return INSTANCE;
    }

    public void setToken(String token) {
        mToken = token;
    }

    /**
     * 回调结果：resp 为接口返回对象，mMsg 为错误信息
     */
    public static class RetObject {
        public Object resp;
        public String mMsg;
    }

    public void checkBindOrNot(String deviceId, Handler handler) {
        unreachable(handler);
    }

    public void checkOnline(String deviceId, Handler handler) {
        unreachable(handler);
    }

    public void bindDevice(String deviceId, Handler handler) {
        unreachable(handler);
    }

    public void setStorageStartegy(String deviceId, int channelId, String strategy, Handler handler) {
        unreachable(handler);
    }

    public void queryCloudRecordNum2(String channelId, String deviceId, String startTime, String endTime, Handler handler) {
        unreachable(handler);
    }

    public void queryCloudRecordList2(String uuid, String channelId, String deviceId, String startTime, String endTime,
                                      int startIndex, int endIndex, Handler handler) {
        unreachable(handler);
    }

    private void unreachable(Handler handler) {
        if (handler == null) {
            return;
        }
        RetObject ret = new RetObject();
        ret.mMsg = UNREACHABLE;
        Message msg = handler.obtainMessage(ERROR, ERROR, 0, ret);
        handler.sendMessage(msg);
    }
}
