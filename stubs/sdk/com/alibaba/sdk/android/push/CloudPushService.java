// Stand-in for Aliyun push's com.alibaba.sdk.android.push.CloudPushService: device registration, account binding, and the pushes of the bound account fetched from the push cloud (the server stand-in's /push/<account>, at the app's server setting) and handed to the app's receiver.
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.device.DeviceInfo;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.UUID;

import cc.xf119.lib.utils.SpUtils;

public class CloudPushService {

    private String deviceId;
    private volatile String account;
    private volatile Context context;
    private Thread connection;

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
        // a started app is bound again at sign-in
        this.context = context.getApplicationContext();
        account = null;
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
            connect();
            if (callback != null) callback.onSuccess(account);
        });
    }

    public void unbindAccount(final CommonCallback callback) {
        post(() -> {
            account = null;
            if (callback != null) callback.onSuccess("success");
        });
    }

    /** The connection to the push cloud: once a second it fetches the bound account's pushes (those that waited included) and hands each to the app's receiver. */
    private synchronized void connect() {
        if (connection != null) return;
        connection = new Thread(() -> {
            while (true) {
                try {
                    Thread.sleep(1000);
                    String acc = account;
                    Context ctx = context;
                    if (acc == null || ctx == null || SpUtils.getIpAddress(ctx).isEmpty()) continue;
                    HttpURLConnection c = (HttpURLConnection) new URL("http://" + SpUtils.getIpAddress(ctx) + "/push/" + URLEncoder.encode(acc, "UTF-8")).openConnection();
                    String body;
                    try (InputStream in = c.getInputStream(); Scanner sc = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                        body = sc.hasNext() ? sc.next() : "[]";
                    }
                    for (JSONObject m : JSON.parseArray(body, JSONObject.class))
                        post(() -> {
                            if (acc.equals(account)) ctx.sendBroadcast(new Intent(MessageReceiver.ACTION_RECEIVE).setPackage(ctx.getPackageName())
                                    .putExtra("messageId", m.getString("messageId")).putExtra("title", m.getString("title")).putExtra("content", m.getString("content")));
                        });
                } catch (InterruptedException e) {
                    return;
                } catch (Exception e) {
                    // no answer from the push cloud: try again in a second
                }
            }
        }, "push-connection");
        connection.setDaemon(true);
        connection.start();
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
