package cc.xf119.lib.libs.pushStream;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.TextView;

import cc.xf119.lib.R;

import com.ksy.recordlib.service.core.KSYStreamerConfig;

/**
 * Live push screen: camera preview, the push address and a start/stop control. The KSY streamer
 * is not here, so starting only marks the live state on screen; no stream is sent.
 */
public class CameraActivity extends Activity implements SurfaceHolder.Callback {

    private static final String CAMERA_ID = "camera_id";
    private static final String LANDSCAPE = "landscape";
    private static final String START_AUTO = "start_auto";
    private static final String SHOW_DEBUG_INFO = "show_debug_info";
    private static final String ENCODE_METHOD = "encode_method";
    private static final String ENCODE_HEVC = "encode_hevc";

    private Camera mCamera;
    private TextView tv_status;
    private Button btn_toggle;
    private String mUrl;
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
        if (intent.getBooleanExtra(LANDSCAPE, false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        setContentView(R.layout.lib_camera_act);
        mUrl = intent.getStringExtra(Constants.URL);
        tv_status = (TextView) findViewById(R.id.lib_camera_tv_status);
        btn_toggle = (Button) findViewById(R.id.lib_camera_btn_toggle);
        TextView tv_info = (TextView) findViewById(R.id.lib_camera_tv_info);
        if (intent.getBooleanExtra(SHOW_DEBUG_INFO, false)) {
            tv_info.setText(intent.getIntExtra(Constants.FRAME_RATE, 0) + "fps  "
                    + intent.getIntExtra(Constants.VIDEO_BITRATE, 0) + "/"
                    + intent.getIntExtra(Constants.AUDIO_BITRATE, 0) + "kbps  " + intent.getSerializableExtra(ENCODE_METHOD));
        }
        ((SurfaceView) findViewById(R.id.lib_camera_preview)).getHolder().addCallback(this);
        btn_toggle.setOnClickListener(v -> setStreaming(!mStreaming));
        findViewById(R.id.lib_camera_btn_close).setOnClickListener(v -> finish());
        setStreaming(intent.getBooleanExtra(START_AUTO, false));
    }

    private void setStreaming(boolean streaming) {
        mStreaming = streaming;
        tv_status.setText((streaming ? "直播中  " : "未开始  ") + (mUrl == null ? "" : mUrl));
        btn_toggle.setText(streaming ? "停止" : "开始");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            mCamera = Camera.open(getIntent().getIntExtra(CAMERA_ID, 0));
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (Exception e) {
            releaseCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    @Override
    protected void onDestroy() {
        releaseCamera();
        super.onDestroy();
    }

    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }
}
