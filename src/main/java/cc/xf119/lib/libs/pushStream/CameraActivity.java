/*
 * Shows a camera preview and pushes it live with the KSY streamer. startActivity packs every
 * setting into intent extras, and onCreate reads them back into a KSYStreamerConfig, binds the
 * preview surface and the status listener, and may start at once. The toggle button, startStream,
 * stopStream and the status listener all share mStreaming and keep the button label in step with
 * it. Status reports are moved onto the main thread before they touch any view.
 */
package cc.xf119.lib.libs.pushStream;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import cc.xf119.lib.R;

import com.ksy.recordlib.service.core.KSYStreamer;
import com.ksy.recordlib.service.core.KSYStreamerConfig;
import com.ksy.recordlib.service.streamer.OnStatusListener;
import com.ksy.recordlib.service.streamer.RecorderConstants;

/**
 * Live push screen: the KSY streamer's camera preview, the push address and a start/stop control.
 * The streamer pushes to the URL with the settings given; the label shows what it reports.
 */
public class CameraActivity extends Activity {

    /**
     * Extra keys used only by this screen; the URL, rate, bitrate and resolution keys come from
     * Constants.
     */
    private static final String CAMERA_ID = "camera_id";
    private static final String LANDSCAPE = "landscape";
    private static final String START_AUTO = "start_auto";
    private static final String SHOW_DEBUG_INFO = "show_debug_info";
    private static final String ENCODE_METHOD = "encode_method";
    private static final String ENCODE_HEVC = "encode_hevc";

    private KSYStreamer mStreamer;
    private TextView tv_status;
    private Button btn_toggle;
    private String mUrl;
    /**
     * True only after startStream got a success from the streamer; false again after a stop or a
     * negative status code. The toggle button reads it to choose between start and stop.
     */
    private boolean mStreaming;

    /**
     * Started from the application context, hence a new task. The three unnamed flags are false
     * from both callers and have nothing to act on here.
     */
    public static void startActivity(Context context, int cameraId, String url, int frameRate, int videoBitrate,
                                     int audioBitrate, int videoResolution, boolean encodeWithHEVC, boolean landscape,
                                     boolean option1, KSYStreamerConfig.ENCODE_METHOD encodeMethod, boolean startAuto,
                                     boolean option2, boolean option3, boolean showDebugInfo) {
        Intent intent = new Intent(context, CameraActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(CAMERA_ID, cameraId);
        intent.putExtra(Constants.URL, url);
        intent.putExtra(Constants.FRAME_RATE, frameRate);
        intent.putExtra(Constants.VIDEO_BITRATE, videoBitrate);
        intent.putExtra(Constants.AUDIO_BITRATE, audioBitrate);
        intent.putExtra(Constants.VIDEO_RESOLUTION, videoResolution);
        intent.putExtra(ENCODE_HEVC, encodeWithHEVC);
        intent.putExtra(LANDSCAPE, landscape);
        intent.putExtra(ENCODE_METHOD, encodeMethod);
        intent.putExtra(START_AUTO, startAuto);
        intent.putExtra(SHOW_DEBUG_INFO, showDebugInfo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Orientation is requested before the layout is inflated; the same flag also sets the
        // streamer's default landscape below.
        if (intent.getBooleanExtra(LANDSCAPE, false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        setContentView(R.layout.lib_camera_act);
        mUrl = intent.getStringExtra(Constants.URL);
        tv_status = (TextView) findViewById(R.id.lib_camera_tv_status);
        btn_toggle = (Button) findViewById(R.id.lib_camera_btn_toggle);
        TextView tv_info = (TextView) findViewById(R.id.lib_camera_tv_info);
        if (intent.getBooleanExtra(SHOW_DEBUG_INFO, false)) {
            // With frame rate 15, video 800 and audio 48 this reads "15fps  800/48kbps  " followed
            // by the encode method's name, or "null" when none was passed.
            tv_info.setText(intent.getIntExtra(Constants.FRAME_RATE, 0) + "fps  "
                    + intent.getIntExtra(Constants.VIDEO_BITRATE, 0) + "/"
                    + intent.getIntExtra(Constants.AUDIO_BITRATE, 0) + "kbps  " + intent.getSerializableExtra(ENCODE_METHOD));
        }
        // Missing numeric extras fall back to 0 and a missing encode method to null; the builder
        // gets them unchecked.
        KSYStreamerConfig.Builder builder = new KSYStreamerConfig.Builder();
        builder.setmUrl(mUrl);
        builder.setFrameRate(intent.getIntExtra(Constants.FRAME_RATE, 0));
        builder.setMaxAverageVideoBitrate(intent.getIntExtra(Constants.VIDEO_BITRATE, 0));
        builder.setAudioBitrate(intent.getIntExtra(Constants.AUDIO_BITRATE, 0));
        builder.setVideoResolution(intent.getIntExtra(Constants.VIDEO_RESOLUTION, 0));
        builder.setEncodeMethod((KSYStreamerConfig.ENCODE_METHOD) intent.getSerializableExtra(ENCODE_METHOD));
        builder.setDefaultLandscape(intent.getBooleanExtra(LANDSCAPE, false));
        // The front camera is chosen only when the passed id equals the front-facing constant; any
        // other id, including a missing one read as 0, keeps the back camera.
        builder.setDefaultFront(intent.getIntExtra(CAMERA_ID, 0) == Camera.CameraInfo.CAMERA_FACING_FRONT);
        mStreamer = new KSYStreamer(this);
        mStreamer.setConfig(builder.build());
        mStreamer.setDisplayPreview((GLSurfaceView) findViewById(R.id.lib_camera_preview));
        // The listener is attached before any start, so the auto start below already reports its
        // outcome to the label.
        mStreamer.setOnStatusListener(mOnStatusListener);
        btn_toggle.setOnClickListener(v -> {
            if (mStreaming) {
                stopStream();
            } else {
                startStream();
            }
        });
        findViewById(R.id.lib_camera_btn_close).setOnClickListener(v -> finish());
        showStatus("未开始");
        // Auto start runs last, after the preview, listener and buttons are wired.
        if (intent.getBooleanExtra(START_AUTO, false)) {
            startStream();
        }
    }

    private void startStream() {
        // The button switches to stop only when the streamer accepted the start; the live label
        // waits for the success status from the listener.
        mStreaming = mStreamer.startStream();
        btn_toggle.setText(mStreaming ? "停止" : "开始");
    }

    private void stopStream() {
        // The stopped label appears only when the streamer reports the stop; the flag and button
        // reset either way, so the next tap tries a start.
        if (mStreamer.stopStream()) {
            showStatus("已停止");
        }
        mStreaming = false;
        btn_toggle.setText("开始");
    }

    private void showStatus(String status) {
        // A null URL is replaced by an empty string, so the label never shows "null".
        tv_status.setText(status + "  " + (mUrl == null ? "" : mUrl));
    }

    /** The streamer reports from its own thread: started, or an error (negative), after which it no longer streams. */
    private final OnStatusListener mOnStatusListener = new OnStatusListener() {
        @Override
        public void onStatus(int what, int arg1, int arg2, String msg) {
            // Views may only be changed on the main thread, so the work is posted there with what
            // and msg captured from the callback.
            runOnUiThread(() -> {
                // Positive codes other than the open success leave the label unchanged.
                if (what == RecorderConstants.KSYVIDEO_OPEN_STREAM_SUCC) {
                    showStatus("直播中");
                } else if (what < 0) {
                    mStreaming = false;
                    btn_toggle.setText("开始");
                    showStatus("推流失败(" + what + ") " + msg);
                }
            });
        }
    };

    /** Closing the screen stops the stream. */
    @Override
    protected void onDestroy() {
        // The streamer is released before the base class tears the activity down.
        mStreamer.onDestroy();
        super.onDestroy();
    }
}
