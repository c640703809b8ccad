/*
 * Runs a location client that delivers a fix every 10 seconds and keeps a track for each user. A
 * fix is kept only when a user is logged in, MapUtil.isLatLngEnabled accepts it and it has moved
 * far enough from mLastLatLng. A kept fix is stored in a local SQLite table and posted to the
 * server. The static record, getTrack and getLatest share one lazily opened database, so other
 * code can read the track without the service running.
 */
package cc.xf119.lib.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.IBinder;
import android.text.TextUtils;

import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.MyApp;
import cc.xf119.lib.bean.BaseResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.utils.MapUtil;
import cc.xf119.lib.utils.UploadLocationUtil;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.trace.api.track.TrackPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 位置上传服务：登录后由主界面启动，退出登录时停止。
 * 定位移动超过10米时上传位置（/my/move），并记录到本地轨迹表，供执勤轨迹、当前位置查询使用。
 */
public class UploadLocationService extends Service {

    /**
     * Milliseconds between the fixes requested from the location client.
     */
    private static final int SCAN_SPAN = 10 * 1000;

    private LocationClient mLocClient;
    /**
     * The last point recorded, which each new fix is compared with; null until one exists.
     */
    private LatLng mLastLatLng;
    private final UploadLocationUtil mUploadUtil = new UploadLocationUtil();

    @Override
    public void onCreate() {
        super.onCreate();
        // Seeded from the table, with the user id current at creation, so a restarted service
        // compares new fixes with the last stored point.
        mLastLatLng = getLatest(this, MyApp.getUserId_2());
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(mListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        // Coordinates come in the bd09ll system, and every stored or uploaded point stays in it.
        option.setCoorType("bd09ll");
        option.setScanSpan(SCAN_SPAN);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system recreates the service after killing it; the intent is not read.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        if (mLocClient != null) {
            mLocClient.unRegisterLocationListener(mListener);
            mLocClient.stop();
        }
        super.onDestroy();
    }

    private final BDLocationListener mListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            String userId = MyApp.getUserId_2();
            // Without a user id, no fix is kept or sent.
            if (location == null || TextUtils.isEmpty(userId)) {
                return;
            }
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            if (!MapUtil.isLatLngEnabled(latLng)) {
                return;
            }
            // 与上一个记录点相距10米以内视为未移动
            if (mLastLatLng != null && !mUploadUtil.isYouXiao(mLastLatLng, latLng)) {
                return;
            }
            // The point becomes the new reference before the upload, so it counts as handled
            // whether or not the request succeeds; the local record does not depend on the
            // network.
            mLastLatLng = latLng;
            // Time is stored in whole seconds, the unit getTrack takes.
            record(UploadLocationService.this, userId, latLng, System.currentTimeMillis() / 1000);
            upload(latLng);
        }
    };

    private void upload(LatLng latLng) {
        Map<String, String> map = new HashMap<>();
        map.put("lat", latLng.latitude + "");
        map.put("lng", latLng.longitude + "");
        // The success handler does nothing, and no retry happens here.
        OkHttpHelper.getInstance().post(Config.getRealURL(this, Config.URL_UPLOAD_LOCATION), map,
                new LoadingCallback<BaseResult>(this, false, null) {
                    @Override
                    public void success(BaseResult result) {
                    }
                });
    }

    /*************************** 本地轨迹记录 ***************************/

    private static TrackDb sTrackDb;

    /**
     * Synchronized so callers on different threads create only one helper; the application context
     * keeps the helper from holding the service or an activity.
     */
    private static synchronized SQLiteDatabase db(Context context) {
        if (sTrackDb == null) {
            sTrackDb = new TrackDb(context.getApplicationContext());
        }
        return sTrackDb.getWritableDatabase();
    }

    /**
     * @param time 秒
     */
    public static void record(Context context, String userId, LatLng latLng, long time) {
        ContentValues values = new ContentValues();
        values.put("userId", userId);
        values.put("time", time);
        values.put("lat", latLng.latitude);
        values.put("lng", latLng.longitude);
        // Rows have no key, so the same point and time can be stored more than once.
        db(context).insert("track", null, values);
    }

    /**
     * 用户在 [start, end] 秒内的轨迹点，按时间先后，前面加上 start 时或之前最后记录的点（出发地）；end <= 0 表示到现在
     */
    public static List<TrackPoint> getTrack(Context context, String userId, long start, long end) {
        List<TrackPoint> points = new ArrayList<>();
        if (TextUtils.isEmpty(userId)) {
            return points;
        }
        if (end <= 0) {
            end = System.currentTimeMillis() / 1000;
        }
        // The subquery finds the latest time at or before start, and IFNULL falls back to start
        // when there is none. With points at 100, 200 and 300 and end 250, start 150 returns 100
        // and 200, and start 50 also returns 100 and 200.
        Cursor c = db(context).rawQuery("SELECT time, lat, lng FROM track WHERE userId = ? AND time >= IFNULL((SELECT MAX(time) FROM track WHERE userId = ? AND time <= ?), ?) AND time <= ? ORDER BY time",
                new String[]{userId, userId, String.valueOf(start), String.valueOf(start), String.valueOf(end)});
        try {
            while (c.moveToNext()) {
                // Columns come back as time, lat, lng, matching the select order.
                points.add(new TrackPoint(new com.baidu.trace.model.LatLng(c.getDouble(1), c.getDouble(2)), c.getLong(0)));
            }
        } finally {
            c.close();
        }
        return points;
    }

    /**
     * 用户最新记录的位置，没有记录时为 null
     */
    public static LatLng getLatest(Context context, String userId) {
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        // The newest row by time; when several rows share that time, which one is returned is not
        // fixed.
        Cursor c = db(context).rawQuery("SELECT lat, lng FROM track WHERE userId = ? ORDER BY time DESC LIMIT 1", new String[]{userId});
        try {
            return c.moveToFirst() ? new LatLng(c.getDouble(0), c.getDouble(1)) : null;
        } finally {
            c.close();
        }
    }

    private static class TrackDb extends SQLiteOpenHelper {

        TrackDb(Context context) {
            // Version 1 with an empty onUpgrade, so the table's shape is set only when the
            // database is first created.
            super(context, "track.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE track (userId TEXT, time INTEGER, lat REAL, lng REAL)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
