/*
 * Gives activities a one-call runtime permission request. requestPermission asks the system only
 * for permissions not yet granted and parks the handler in mHandler. onRequestPermissionsResult
 * then delivers exactly one of onGranted, onNeverAsk or onDenied. A second call before the result
 * replaces the stored handler, and results with another request code are passed over.
 */
package cc.xf119.lib.base;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限申请基类
 */
public abstract class BasePermission extends AppCompatActivity {

    private static final int REQUEST_PERMISSION = 0x119;
    private PermissionHandler mHandler;

    /**
     * 权限回调
     */
    public static abstract class PermissionHandler {
        public abstract void onGranted();

        public void onDenied() {
        }

        /**
         * 被拒绝且勾选了不再询问
         */
        public boolean onNeverAsk() {
            return false;
        }
    }

    /**
     * 申请权限，全部已授予时直接回调 onGranted
     */
    public void requestPermission(String[] permissions, PermissionHandler handler) {
        mHandler = handler;
        // For example, with CAMERA already granted and a location permission not, only the
        // location permission is requested; with nothing missing, including an empty array,
        // onGranted runs at once and no system dialog appears.
        List<String> denied = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
                denied.add(p);
            }
        }
        if (denied.isEmpty()) {
            if (handler != null) handler.onGranted();
        } else {
            ActivityCompat.requestPermissions(this, denied.toArray(new String[0]), REQUEST_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_PERMISSION || mHandler == null) {
            return;
        }
        PermissionHandler handler = mHandler;
        // Cleared before the callback, so a repeated result cannot reach the same handler twice.
        mHandler = null;
        boolean neverAsk = false;
        // 请求被中断时 permissions 为空，按拒绝处理
        boolean granted = permissions.length > 0;
        for (int i = 0; i < permissions.length; i++) {
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                // After a denial, a false rationale answer is taken as do-not-ask-again; one such
                // permission is enough to choose onNeverAsk over onDenied, and an interrupted
                // request never enters the loop and so ends in onDenied.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    neverAsk = true;
                }
            }
        }
        if (granted) {
            handler.onGranted();
        } else if (neverAsk) {
            handler.onNeverAsk();
        } else {
            handler.onDenied();
        }
    }
}
