// Stand-in for KSY streamer's com.ksy.recordlib.service.core.KSYStreamer: camera and encoder are a device (nothing is captured, encoded or sent as video); starting and stopping a stream reach the live cloud at the push URL's host (publish / publish_done, over HTTP through the JVM's proxy setting), and the outcome is reported as the SDK reports it.
package com.ksy.recordlib.service.core;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.ksy.recordlib.service.streamer.OnStatusListener;
import com.ksy.recordlib.service.streamer.RecorderConstants;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class KSYStreamer {
    /** the streaming thread: the cloud hears of a stream's start and stop in the order they were asked */
    private final ExecutorService streaming = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "KSYStreamer");
        t.setDaemon(true);
        return t;
    });
    private KSYStreamerConfig config;
    private OnStatusListener listener;
    private volatile boolean started;

    public KSYStreamer(Context context) {
    }

    public void setConfig(KSYStreamerConfig config) {
        this.config = config;
    }

    /** The camera preview would be drawn here; the camera is a device, so nothing is drawn. */
    public void setDisplayPreview(GLSurfaceView view) {
    }

    public void setOnStatusListener(OnStatusListener listener) {
        this.listener = listener;
    }

    /** Connects and publishes at the config's URL on the streaming thread, reporting KSYVIDEO_OPEN_STREAM_SUCC or the error; false when a stream already runs. */
    public boolean startStream() {
        if (started) return false;
        started = true;
        String url = config.getUrl();
        streaming.execute(() -> {
            int error = publish(url, "publish");
            if (error != 0) started = false;
            if (listener != null && (error != 0 || started))
                listener.onStatus(error, 0, 0, error == 0 ? "" : error == RecorderConstants.KSYVIDEO_RTMP_PUBLISH_FAILED ? "publish refused"
                        : error == RecorderConstants.KSYVIDEO_DNS_PARSE_FAILED ? "dns parse failed" : "connect failed");
        });
        return true;
    }

    /** Ends the stream (the cloud hears publish_done); false when none runs. */
    public boolean stopStream() {
        if (!started) return false;
        started = false;
        String url = config.getUrl();
        streaming.execute(() -> publish(url, "publish_done"));
        return true;
    }

    /** Stops the stream if one runs and lets the streaming thread end once the cloud has heard it. */
    public void onDestroy() {
        stopStream();
        streaming.shutdown();
    }

    /** The push as the cloud at rtmp://host[:port]/app/stream sees it: 0, or the RecorderConstants error. */
    private static int publish(String url, String call) {
        try {
            URI push = new URI(url);
            if (!"rtmp".equals(push.getScheme()) || push.getHost() == null) return RecorderConstants.KSYVIDEO_CONNECT_FAILED;
            HttpURLConnection c = (HttpURLConnection) new URL("http", push.getHost(), push.getPort(), push.getRawPath()).openConnection();
            c.setConnectTimeout(10000);
            c.setReadTimeout(10000);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream o = c.getOutputStream()) {
                o.write(("call=" + call).getBytes("UTF-8"));
            }
            int status = c.getResponseCode();
            c.disconnect();
            return status / 100 == 2 ? 0 : RecorderConstants.KSYVIDEO_RTMP_PUBLISH_FAILED;
        } catch (UnknownHostException e) {
            return RecorderConstants.KSYVIDEO_DNS_PARSE_FAILED;
        } catch (Exception e) {
            return RecorderConstants.KSYVIDEO_CONNECT_FAILED;
        }
    }
}
