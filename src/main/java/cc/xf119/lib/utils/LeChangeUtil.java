/*
 * Opens live video for a camera: posts to the lechange/accessToken endpoint and, on success,
 * builds a ChannelInfo for channel 0 of the given device and starts MediaPlayActivity with the
 * response body and that channel.
 */
package cc.xf119.lib.utils;

import android.content.Context;
import android.text.TextUtils;

import cc.xf119.lib.base.Config;
import cc.xf119.lib.bean.StringResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.lechange.business.entity.ChannelInfo;
import cc.xf119.lib.libs.lechange.mediaplay.MediaPlayActivity;

/**
 * 乐橙摄像头播放：取 accessToken，再以设备序列号（webcamParam）的 0 通道打开直播页
 */
public class LeChangeUtil {

    public static void startPlay(Context context, String deviceCode, String name) {
        // With no device code there is nothing to play, so no request is sent.
        if (TextUtils.isEmpty(deviceCode)) {
            return;
        }
        OkHttpHelper.getInstance().post(Config.getRealURL(context, "%s/lechange/accessToken"), null, new LoadingCallback<StringResult>(context, true, null) {
            @Override
            public void success(StringResult result) {
                ChannelInfo channel = new ChannelInfo();
                channel.setDeviceCode(deviceCode);
                channel.setIndex(0);
                channel.setName(name);
                // The uuid joins device code and channel index, e.g. "ABC" gives "ABC-0", matching
                // setIndex(0).
                channel.setUuid(deviceCode + "-0");
                MediaPlayActivity.show(context, MediaPlayActivity.IS_VIDEO_ONLINE, result.body, name, channel);
            }
        });
    }
}
