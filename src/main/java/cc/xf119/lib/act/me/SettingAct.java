/*
 * Settings screen offering logout, a version check, password change, feedback and an offline map
 * download for the current city. processLogic creates the MKOfflineMap and registers a listener.
 * Download-progress events from that listener drive a ColaProgress dialog and refresh the
 * downloaded-city label in tv_offline. Tapping the offline map row starts a LocationUtil. A city
 * name passed to getLocationCity is then searched in the offline map data, and a download starts
 * when exactly one city matches. mOffline is shared by all these steps and is valid only between
 * processLogic and onDestroy.
 */
package cc.xf119.lib.act.me;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.SuggestAct;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.MyApp;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.base.VersionManager;
import cc.xf119.lib.base.ZkVersionManager;
import cc.xf119.lib.bean.UserInfo;
import cc.xf119.lib.event.BaiduYinYanEvent;
import cc.xf119.lib.libs.dialog.ColaProgress;
import cc.xf119.lib.libs.dialog.OarageAlertDialog;
import cc.xf119.lib.service.UploadLocationService;
import cc.xf119.lib.utils.LocationUtil;

import com.activeandroid.query.Delete;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.baidu.mapapi.model.LatLng;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;

import java.util.ArrayList;

public class SettingAct extends BaseAct {

    RelativeLayout rl_modify_pwd;
    RelativeLayout rl_offlineMap;
    RelativeLayout rl_checkVersion;
    TextView tv_logout;
    TextView tv_version;
    RelativeLayout rl_suggest;
    TextView tv_offline;

    /**
     * Created in processLogic, then released and set to null in onDestroy. getLocationCity checks
     * it for null before searching.
     */
    private MKOfflineMap mOffline = null;
    /**
     * Created lazily on the first download-progress event and reused for later events.
     */
    private ColaProgress mColaProgress;
    private LatLng mLatLng;

    /**
     * 显示页面
     *
     * @param context
     */
    public static void show(Context context) {
        Intent intent = new Intent(context, SettingAct.class);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.setting_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void findViews() {
        tv_logout = (TextView) findViewById(R.id.setting_tv_logout);
        tv_version = (TextView) findViewById(R.id.setting_tv_version);
        rl_checkVersion = (RelativeLayout) findViewById(R.id.setting_rl_checkVersion);
        rl_modify_pwd = (RelativeLayout) findViewById(R.id.setting_rl_modify_pwd);
        rl_offlineMap = (RelativeLayout) findViewById(R.id.setting_rl_offlineMap);
        tv_offline = (TextView) findViewById(R.id.setting_tv_offline);
        rl_suggest = (RelativeLayout) findViewById(R.id.setting_rl_suggest);
    }

    @Override
    protected void setListener() {
        // Routes all five rows to this activity's onClick.
        setOnclickListener(this,
                new int[] {R.id.setting_tv_logout, R.id.setting_rl_checkVersion, R.id.setting_rl_modify_pwd,
                        R.id.setting_rl_offlineMap, R.id.setting_rl_suggest});
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.setting_tv_logout) {// 注销
            // The logout steps run only from the positive button's handler.
            new OarageAlertDialog(this).builder().setTitle("退出当前账号").setMsg("是否确定退出？")
                    .setPositiveButton("确认退出", view -> {
                        // 发送语音播报事件
                        EventBus.getDefault().post(new BaiduYinYanEvent(20));
                        // 阿里云推送-解绑
                        PushServiceFactory.getCloudPushService().unbindAccount(new CommonCallback() {
                            @Override
                            public void onSuccess(String s) {
                                // The unbind result is only logged. The logout steps below run
                                // without waiting for it.
                                Log.e("app_push", "解绑成功，s=" + s);
                            }

                            @Override
                            public void onFailed(String s, String s1) {
                                Log.e("app_push", "解绑失败，s=" + s + ",s1=" + s1);
                            }
                        });

                        // Stops the location upload service before the stored user is removed.
                        Intent stopService = new Intent(SettingAct.this, UploadLocationService.class);
                        stopService(stopService);

                        // 融云-退出登录
                        RongIM.getInstance().logout();
                        // Deletes every stored UserInfo row and then clears the in-memory user, so
                        // both copies are gone before the splash screen starts.
                        new Delete().from(UserInfo.class).execute();
                        MyApp.setUser(null);
                        // 发送广播关闭所有activity
                        Intent intent = new Intent("BODTEC_FIRE_KILL_ALL");
                        intent.putExtra("finisheAll", false);
                        SettingAct.this.sendBroadcast(intent);
                        // 在此跳转
                        try {
                            String className;
                            if ("com.bodtec.fire".equals("cc.xf119.control")) {
                                className = "cc.xf119.control.act.base.SplashAct";
                            } else {
                                className = "cc.xf119.lib.base.SplashAct";
                            }
                            // The splash activity is resolved by class name at run time. If the
                            // lookup or the start throws, the exception is only printed.
                            Class<?> clazz = Class.forName(className);
                            Intent launchIntent = new Intent(SettingAct.this, clazz);
                            startActivity(launchIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }).setNegativeButton("取消", null).show();
        } else if (id == R.id.setting_rl_checkVersion) {// 检查版本
            // Chooses ZkVersionManager or VersionManager with the same literal comparison used for
            // the splash class.
            if ("com.bodtec.fire".equals("cc.xf119.control")) {
                ZkVersionManager zkVersionManager = new ZkVersionManager(this, "");
                zkVersionManager.checkMsg();
            } else {
                VersionManager versionManager2 = new VersionManager(this, true);
                versionManager2.checkVersion();
            }
        } else if (id == R.id.setting_rl_modify_pwd) {// 修改密码
            ModifyPwdAct.show(this);
        } else if (id == R.id.setting_rl_offlineMap) {
            // Only starts a location request. The download itself begins in search once a city
            // name reaches getLocationCity.
            LocationUtil locationUtil = new LocationUtil(this);
            locationUtil.startLocation();
        } else if (id == R.id.setting_rl_suggest) {// 意见反馈
            SuggestAct.show(this);
        }
    }

    @Override
    protected void processLogic() {
        setTopTitle("设置");
        // 版本名称
        tv_version.setText("V" + MyApp.VERSION_NAME);
        // The offline map must exist before getDownloadedCitys reads it at the end of this method.
        mOffline = new MKOfflineMap();
        mOffline.init(new MKOfflineMapListener() {
            @Override
            public void onGetOfflineMapState(int type, int state) {
                switch (type) {
                    case MKOfflineMap.TYPE_DOWNLOAD_UPDATE: {
                        // state is passed as the key to getUpdateInfo. A null answer skips the
                        // dialog entirely.
                        MKOLUpdateElement update = mOffline.getUpdateInfo(state);
                        if (update != null) {
                            // The first event only creates the dialog showing "0%". Later events
                            // show it again if it is hidden and write the ratio, so a ratio of 45
                            // shows 下载中：45%.
                            if (mColaProgress == null) {
                                mColaProgress = ColaProgress.show(SettingAct.this, "0%", true, false,
                                        new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface dialog) {
                                            }
                                        });
                            } else if (null != mColaProgress) {
                                if (!mColaProgress.isShowing()) {
                                    mColaProgress.show();
                                }
                                mColaProgress.setMessage("下载中：" + update.ratio + "%");
                            }
                            // At 100 or more the dialog closes and the downloaded list is rebuilt.
                            // This can also happen on the very first event if it already reports
                            // 100.
                            if (update.ratio >= 100) {
                                if ((null != mColaProgress) && (mColaProgress.isShowing())) {
                                    mColaProgress.dismiss();
                                }
                                getDownloadedCitys();
                            }
                        }
                    }
                        break;
                    // New offline packages are only logged.
                    case MKOfflineMap.TYPE_NEW_OFFLINE:
                        // 有新离线地图安装
                        Log.d("OfflineDemo", String.format("add offlinemap num:%d", state));
                        break;
                }
            }
        });
        // Fills tv_offline once at start with the cities already downloaded.
        getDownloadedCitys();
    }

    /**
     * 获取已下载城市
     */
    private void getDownloadedCitys() {
        StringBuffer sb = new StringBuffer("已下载：");
        ArrayList<MKOLUpdateElement> allUpdateInfo = mOffline.getAllUpdateInfo();
        // With no downloaded cities, tv_offline keeps whatever text it already had.
        if (allUpdateInfo != null && allUpdateInfo.size() > 0) {
            for (MKOLUpdateElement item : allUpdateInfo) {
                sb.append(item.cityName).append(",");
            }
            if (sb.length() > 1) {
                // Drops the comma left after the last city, so cities A and B read 已下载：A,B.
                sb.deleteCharAt(sb.length() - 1);
            }
            tv_offline.setText(sb.toString());
        }
    }

    @Override
    public void getLocationCity(String city) {
        // The search and the download start run on the UI thread. Both are skipped for an empty
        // city or after onDestroy has set mOffline to null.
        runOnUiThread(() -> {
            if (!TextUtils.isEmpty(city) && mOffline != null) {
                search(city);
            }
        });
    }

    /**
     * 获取当前城市的离线地图城市描述数据
     *
     * @param cityName
     */
    public void search(String cityName) {
        ArrayList<MKOLSearchRecord> records = mOffline.searchCity(cityName);
        // 城市列表
        if (records != null && records.size() == 1) {
            mOffline.start(records.get(0).cityID);
        }
    }

    @Override
    protected void onDestroy() {
        // Releasing the offline map and setting it to null before super.onDestroy makes a late
        // getLocationCity skip the search.
        if (mOffline != null) {
            mOffline.destroy();
            mOffline = null;
        }
        super.onDestroy();
    }
}
