// Stand-in for LeChange's play window (com.lechange.opensdk.media): a plain black view that plays a camera's live stream or one of its cloud recordings that the cloud stand-in knows, and tells its listener that playing began or failed.
package com.lechange.opensdk.media;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.lechange.cloud.LeChangeCloud;
import com.lechange.opensdk.api.LCOpenSDK_Api;

public class LCOpenSDK_PlayWindow {

    public interface Listener {
        void onPlayBegan();

        void onPlayFailed(int code, String msg);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private View mSurface;
    private Listener mListener;
    private String mPlaying;   // what plays: "serial/channel" live, or a recording id

    public void initPlayWindow(Context context, ViewGroup parent) {
        mSurface = new View(context);
        mSurface.setBackgroundColor(Color.BLACK);
        parent.addView(mSurface, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /** The live stream of a camera's channel. */
    public void playLive(String token, String deviceId, int channel) {
        start(() -> {
            LeChangeCloud.account(token);
            LeChangeCloud.Camera c = LeChangeCloud.find(deviceId);
            if (c == null) throw new LCOpenSDK_Api.Fault(1002, "设备不存在");
            if (!c.online) throw new LCOpenSDK_Api.Fault(1003, "设备离线");
            if (channel != 0) throw new LCOpenSDK_Api.Fault(1008, "通道不存在");
            return deviceId + "/" + channel;
        });
    }

    /** A cloud recording of a camera's channel. */
    public void playCloud(String token, String deviceId, int channel, String recordId) {
        start(() -> {
            LeChangeCloud.account(token);
            for (LeChangeCloud.Record r : LeChangeCloud.records(deviceId, channel, 0, Long.MAX_VALUE))
                if (r.id.equals(recordId)) return recordId;
            throw new LCOpenSDK_Api.Fault(1005, "录像不存在");
        });
    }

    public void stop() {
        mHandler.removeCallbacksAndMessages(null);
        mPlaying = null;
    }

    public boolean isPlaying() {
        return mPlaying != null;
    }

    public void uninitPlayWindow() {
        stop();
        if (mSurface != null && mSurface.getParent() != null) ((ViewGroup) mSurface.getParent()).removeView(mSurface);
    }

    private interface Stream {
        String open();
    }

    /** The stream opens a moment later, as a player's does, and the listener hears of it on the main thread. */
    private void start(Stream stream) {
        stop();
        mHandler.postDelayed(() -> {
            try {
                mPlaying = stream.open();
                if (mListener != null) mListener.onPlayBegan();
            } catch (LCOpenSDK_Api.Fault f) {
                if (mListener != null) mListener.onPlayFailed(f.code, f.getMessage());
            }
        }, 500);
    }
}
