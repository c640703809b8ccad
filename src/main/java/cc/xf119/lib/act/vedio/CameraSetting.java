/*
 * Wraps the legacy android.hardware.Camera around a SurfaceHolder. initCamera opens the back
 * camera, applies fixed JPEG, picture-size, preview, rotation and focus settings, binds the holder
 * and starts preview, and releaseCamera frees the camera again. isPreviewing tracks whether
 * preview is running, so a repeat initCamera stops it before reapplying the settings. getCamera
 * exposes the instance, which is null before the first open and after release.
 */
package cc.xf119.lib.act.vedio;

import android.annotation.SuppressLint;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

public class CameraSetting {

    /**
     * 系统Camera
     */
    private Camera camera;
    //SurfaceHolder类用于显示Surface的抽象接口，他可以控制surface的大小和格式， 以及编辑surface中的像素，并且监视surface的改变。这个接口通过surfaceview提供给客户端
    private SurfaceHolder myHolder;
    /**
     * Public so callers can read it. It is set only after startPreview succeeds, and cleared on
     * stop or release.
     */
    public boolean isPreviewing = false;
    private Camera.Size pictureSize;

    /**
     * Stores the holder only; no camera is opened until initCamera.
     */
    public CameraSetting(SurfaceHolder holder) {
        super();
        myHolder = holder;
    }


    @SuppressLint("NewApi")
    public void initCamera() throws IOException {
        if (isPreviewing) {
            camera.stopPreview();
            isPreviewing = false;
        }
        // Only the first call, or one after releaseCamera, opens the camera and chooses the
        // picture size. Later calls reuse both.
        if (this.camera == null) {
            this.camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
            List<Camera.Size> pictures = camera.getParameters().getSupportedPictureSizes();
            // Prefers 1280x720, otherwise the first listed size. With sizes [1920x1080, 1280x720]
            // the loop stops at index 1. With [1920x1080, 640x480] it reaches the last index
            // without a match and takes 1920x1080. An empty list leaves pictureSize null, which
            // the check below tolerates.
            for(int i = 0; i < pictures.size(); i++) {
                Camera.Size size = pictures.get(i);
                if(size.width == 1280 && size.height == 720) {
                    pictureSize = size;
                    break;
                }else {
                    if(i == pictures.size() -1) {
                        pictureSize = pictures.get(0);
                        break;
                    }
                }
            }
            Camera.Parameters parameters = this.camera.getParameters();
            parameters.setPictureFormat(ImageFormat.JPEG);
            if(pictureSize != null) {
                parameters.setPictureSize(pictureSize.width, pictureSize.height);
            }
            parameters.setPreviewSize(640, 480);
            // setRotation turns the saved JPEG by 90 degrees, while setDisplayOrientation below
            // turns only the on-screen preview.
            parameters.setRotation(90);

            camera.setDisplayOrientation(90);

            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            this.camera.setParameters(parameters);
            this.camera.setPreviewDisplay(myHolder);
            // A failed start is only printed, and isPreviewing stays false.
            try {
                this.camera.startPreview();
                isPreviewing = true;
                this.camera.autoFocus(null);
            } catch (Exception e) {
                System.out.println("error message: " + e.getMessage());
            }
        }else {
            // Same settings as the first-open branch, reusing the picture size chosen then.
            Camera.Parameters parameters = this.camera.getParameters();
            parameters.setPictureFormat(ImageFormat.JPEG);
            if(pictureSize != null) {
                parameters.setPictureSize(pictureSize.width, pictureSize.height);
            }
            parameters.setPreviewSize(640, 480);
            parameters.setRotation(90);

            camera.setDisplayOrientation(90);

            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            this.camera.setParameters(parameters);
            this.camera.setPreviewDisplay(myHolder);
            try {
                this.camera.startPreview();
                isPreviewing = true;
                this.camera.autoFocus(null);
            } catch (Exception e) {
                System.out.println("error message: " + e.getMessage());
            }
        }
    }

    public Camera getCamera() {
        return this.camera;
    }

    public void releaseCamera() {
        if (this.camera != null) {
            // Clears any preview callback before release. Nulling the field makes the next
            // initCamera open a fresh camera.
            this.camera.setPreviewCallback(null);
            this.camera.release();
            this.camera = null;
            isPreviewing = false;
        }
        System.gc();
    }
}
