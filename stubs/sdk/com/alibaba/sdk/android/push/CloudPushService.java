// Stand-in for Aliyun push's com.alibaba.sdk.android.push.CloudPushService: device registration and account binding, kept locally.
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.device.DeviceInfo;

import java.util.UUID;

public class CloudPushService {

    private String deviceId;
    private String account;

    /** Gives this install's device id (made once, kept in SharedPreferences) through the callback. */
    public void register(Context context, final CommonCallback callback) {
        SharedPreferences sp = context.getSharedPreferences("cloud_push_service", Context.MODE_PRIVATE);
        String id = sp.getString("deviceId", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("deviceId", id).apply();
        }
        deviceId = id;
        DeviceInfo.deviceId = id;
        final String result = id;
        post(() -> {
            if (callback != null) callback.onSuccess(result);
        });
    }

    /** Null until register has been called. */
    public String getDeviceId() {
        return deviceId;
    }

    public String getAccount() {
        return account;
    }

    public void bindAccount(final String account, final CommonCallback callback) {
        post(() -> {
            if (deviceId == null) {
                if (callback != null) callback.onFailed("NOT_REGISTERED", "push service not registered");
                return;
            }
            CloudPushService.this.account = account;
            if (callback != null) callback.onSuccess(account);
        });
    }

    public void unbindAccount(final CommonCallback callback) {
        post(() -> {
            account = null;
            if (callback != null) callback.onSuccess("success");
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
