/*
 * Reads a QR code and passes its text on. The camera preview feeds each frame to onPreviewFrame,
 * while an album pick or the launching intent's Uri goes through decodeUri. Both paths run the
 * shared MultiFormatReader in decode and end in onDecoded. mDone lets onDecoded act only once; it
 * releases the camera, and later frames and surface events then leave the camera closed. The
 * camera is held from surfaceCreated until surfaceDestroyed or onDestroy.
 */
package cc.xf119.lib.libs.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;
import android.widget.Toast;

import cc.xf119.lib.R;
import cc.xf119.lib.utils.ProtocolUtils;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * QR scan screen. Decodes from the camera preview, from an image picked in the album, or from an
 * image Uri given as the intent's data. Started with "UnitId" it opens the scanned xf119 link
 * itself (ProtocolUtils) for that unit; otherwise it returns RESULT_OK with the text in "result".
 */
public class CaptureAct extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final int REQUEST_ALBUM = 1;

    private Camera mCamera;
    private TextView tv_hint;
    /**
     * One reader with fixed hints is reused for every attempt; decode resets it after each one.
     */
    private MultiFormatReader mReader = new MultiFormatReader();
    /**
     * Set on the first successful read and never cleared.
     */
    private boolean mDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_capture_act);
        tv_hint = (TextView) findViewById(R.id.lib_capture_tv_hint);
        ((SurfaceView) findViewById(R.id.lib_capture_preview)).getHolder().addCallback(this);
        findViewById(R.id.lib_capture_btn_back).setOnClickListener(v -> finish());
        findViewById(R.id.lib_capture_btn_album).setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_ALBUM);
        });

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER spends more time on each frame for more reliable reads; UTF-8 is the
        // character set assumed for the code's bytes.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        mReader.setHints(hints);

        // A Uri passed as data is decoded at once; on a hit the screen finishes, and
        // surfaceCreated then sees mDone and leaves the camera closed.
        if (getIntent().getData() != null) {
            decodeUri(getIntent().getData());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ALBUM && resultCode == RESULT_OK && data != null && data.getData() != null) {
            decodeUri(data.getData());
        }
    }

    private void decodeUri(Uri uri) {
        Bitmap bm = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The stream is opened twice: once to read only the size, then again to decode with
            // the chosen sample size.
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int sample = 1;
            while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= 1024) sample *= 2;
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            in = getContentResolver().openInputStream(uri);
            bm = BitmapFactory.decodeStream(in, null, options);
            in.close();
        } catch (Exception ignored) {
        }
        // Any failure to open or decode the image leaves bm null, which ends in the not-recognized
        // toast.
        String text = null;
        if (bm != null) {
            int w = bm.getWidth(), h = bm.getHeight();
            // Pixels are copied as ARGB ints for RGBLuminanceSource; after sampling, the long side
            // stays under 2048.
            int[] pixels = new int[w * h];
            bm.getPixels(pixels, 0, w, 0, 0, w, h);
            text = decode(new RGBLuminanceSource(w, h, pixels));
        }
        if (TextUtils.isEmpty(text)) {
            Toast.makeText(this, "未识别到二维码", Toast.LENGTH_SHORT).show();
        } else {
            onDecoded(text);
        }
    }

    private String decode(LuminanceSource source) {
        try {
            Result result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (Exception e) {
            return null;
        } finally {
            // The reset runs in finally, so a failed attempt leaves no state for the next one.
            mReader.reset();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames still arriving after a result, or frames with no data, are dropped.
        if (mDone || data == null) return;
        try {
            Camera.Size size = camera.getParameters().getPreviewSize();
            // The whole preview frame is searched, with no crop to a scan box; only its luminance
            // plane, the first width×height bytes, is read.
            String text = decode(new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false));
            if (!TextUtils.isEmpty(text)) onDecoded(text);
        } catch (RuntimeException ignored) {
            // a frame of the wrong size or a released camera
        }
    }

    private void onDecoded(String text) {
        if (mDone) return;
        mDone = true;
        releaseCamera();
        // With a unit id the link is opened here and no result is set; without one the caller gets
        // the text.
        String unitId = getIntent().getStringExtra("UnitId");
        if (!TextUtils.isEmpty(unitId)) {
            ProtocolUtils.open(this, text, true, unitId);
        } else {
            Intent intent = new Intent();
            intent.putExtra("result", text);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // No camera is opened once a code has been read.
        if (mDone) return;
        try {
            // Camera.open returns the first back-facing camera, or null when there is none; null
            // is sent down the same error path.
            mCamera = Camera.open();
            if (mCamera == null) throw new RuntimeException("no camera");
            mCamera.setPreviewDisplay(holder);
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
        } catch (Exception e) {
            // A partly opened camera is released, and the album stays available for scanning.
            releaseCamera();
            tv_hint.setText("无法打开相机，请从相册选择二维码图片");
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is released whenever the surface goes away; it is opened again if the surface
        // is recreated and nothing has been read.
        releaseCamera();
    }

    @Override
    protected void onDestroy() {
        releaseCamera();
        super.onDestroy();
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // The callback is cleared before stopping so no frame reaches onPreviewFrame from a
            // released camera; nulling mCamera makes repeated calls do nothing.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }
}
