/*
 * Walks the user through adding a camera by serial number, either by sending Wi-Fi credentials to
 * it or by treating it as already networked (wired). The add dialog's OK button first asks
 * Business whether the device is bound to another user. The Wi-Fi path then starts
 * LCOpenSDK_ConfigWifi and two timers, while the wired path goes straight to an online query. Each
 * checkOnline reply either loops back through mHandler as a delayed startPolling message or ends
 * the attempt, depending on isOffline, the shared retry counter time and mConfigStatus.
 */
package cc.xf119.lib.libs.lechange.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.unit.UnitVideoAddAct;
import cc.xf119.lib.act.me.MeVideoAddAct;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.libs.dialog.DeviceAddDialog;
import cc.xf119.lib.libs.lechange.business.Business;
import cc.xf119.lib.libs.lechange.common.ProgressDialog;
import cc.xf119.lib.utils.ActUtil;
import cc.xf119.lib.utils.NetWorkUtils;

import com.lechange.opensdk.api.bean.CheckDeviceBindOrNot;
import com.lechange.opensdk.api.bean.DeviceOnline;
import com.lechange.opensdk.configwifi.LCOpenSDK_ConfigWifi;

import java.util.Iterator;
import java.util.List;

/**
 * 设备添加逻辑：
 * 查询设备是否绑定
 * 无线配对：配置Wifi后轮询设备是否上线
 * 有线配对：直接查询设备是否在线
 */
public class DeviceAddAct extends BaseAct implements View.OnClickListener {

    /**
     * 来源MeVideoListAct
     */
    public static final int FROM_ME_VIDEO_LIST = 2;
    /**
     * 来源UnitVideoListAct
     */
    public static final int FROM_UNIT_VIDEO_LIST = 1;

    TextView tv_wifiName;
    ImageView iv_use_wifi;
    TextView tv_dt;
    TextView tv_sn;

    EditText mPwdText;
    Button btn_next;

    // 设备添加对话框
    private DeviceAddDialog mDeviceAddDialog;
    /**
     * Taken from mDeviceAddDialog in doNext; startConfig and stopProgressDialog use it, so they
     * can only run after the dialog has been built.
     */
    private ProgressDialog mProgressDialog;
    public static final String tag = "AddDeviceActivity";
    /**
     * Delay before progressRun gives up on Wi-Fi configuration: 60 * 1000 = 60000 ms.
     */
    private static final int PROGRESS_TIMEOUT_TIME = 60 * 1000;

    /**
     * Created in processLogic; it handles the codes below, and startConfig also passes it to
     * configWifiStart, whose pairing message is handled as case 1000.
     */
    private Handler mHandler; // 无线配置的handler
    private final int startPolling = 16; // 开始轮询
    private final int successOnline = 17; // 设备上线成功
    private final int asynWaitOnlineTimeOut = 18; // 等待上线超时
    private final int successAddDevice = 19; // 添加成功

    private MyReceiver mReceiver;

    private WifiInfo mWifiInfo;

    /**
     * Set from extra param_1; doFinish picks a next screen only for FROM_ME_VIDEO_LIST or
     * FROM_UNIT_VIDEO_LIST, and any other value just closes this screen.
     */
    private int mFrom;

    /**
     * True only while the reported network type is wifi; the toggle ignores taps while it is
     * false.
     */
    private boolean wifiEnable = false;// 是否有WiFi

    /**
     * The user's choice of Wi-Fi pairing; it is forced back to false whenever the Wi-Fi connection
     * is lost.
     */
    private boolean isWifi = false; // 是否使用WiFi

    /**
     * Cleared once a query reports online; after that every checkOnline reply and every 1000
     * message is ignored, so the next screen opens only once.
     */
    private boolean isOffline = true;//是否离线

    //配置状态
    private enum ConfigStatus {
        query,      //轮询
        wifipair,   //无线配对
        wired       //有线配对
    }

    /**
     * query while Wi-Fi config is sending and polling started by the 10 s timer, wifipair after
     * the 1000 message, wired for the direct path; checkOnline reads it to decide whether to stop
     * config and whether to retry.
     */
    private ConfigStatus mConfigStatus = ConfigStatus.query;

    /**
     * Extras param_1 to param_5 carry from, serial number, model, code and unit id, read back in
     * processLogic; an empty serial number makes the Next button refuse to continue.
     */
    public static void show(Context context, int from, String sn, String dt, String code, String unitId) {
        Intent intent = new Intent(context, DeviceAddAct.class);
        intent.putExtra("param_1", from);
        intent.putExtra("param_2", sn);
        intent.putExtra("param_3", dt);
        intent.putExtra("param_4", code);
        intent.putExtra("param_5", unitId);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.device_add_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void findViews() {
        tv_wifiName = (TextView) findViewById(R.id.device_add_wifi_name);
        iv_use_wifi = (ImageView) findViewById(R.id.device_add_iv_use_wifi);
        tv_dt = (TextView) findViewById(R.id.device_add_tv_dt);
        tv_sn = (TextView) findViewById(R.id.device_add_tv_sn);
        mPwdText = (EditText) findViewById(R.id.device_add_et_passwd);
        btn_next = (Button) findViewById(R.id.device_add_btn_next);
    }

    @Override
    protected void setListener() {
    }


    /**
     * Retry budget shared by offline and error replies in checkOnline: one query plus up to 25
     * retries 2 s apart, about 50 s, before the dialog stops. It is reset to 25 only when it
     * reaches zero.
     */
    private int time = 25;//轮询次数
    private String mSeriNo = "";
    private String mDt = "";
    private String mCode = "";
    private String mUnitId = "";

    @Override
    protected void processLogic() {
        setTopTitle("添加设备");

        // A missing extra counts as coming from the personal video list.
        mFrom = getIntent().getIntExtra("param_1", FROM_ME_VIDEO_LIST);
        mSeriNo = ActUtil.getString(this, "param_2");   //序列号
        tv_sn.setText("序列号：" + mSeriNo);
        mDt = ActUtil.getString(this, "param_3");       //型号
        tv_dt.setText("型号：" + mDt);
        mCode = ActUtil.getString(this, "param_4");
        mUnitId = ActUtil.getString(this, "param_5");   //单位ID
        //判断是否开启WiFi
        String type = NetWorkUtils.getNetworkTypeName(this);
        // Example: a type of "WIFI" matches ignoring case, so Wi-Fi pairing is offered; an empty
        // or mobile type leaves it off.
        wifiEnable = !TextUtils.isEmpty(type) && "wifi".equalsIgnoreCase(type);

        // Taps do nothing without Wi-Fi. Turning pairing on shows and clears the password field;
        // turning it off hides it.
        iv_use_wifi.setOnClickListener(v -> {
            if (wifiEnable) {
                isWifi = !isWifi;
                iv_use_wifi.setImageResource(isWifi ? R.drawable.icon_m_x_2 : R.drawable.icon_m_x_1);
                mPwdText.setVisibility(isWifi ? View.VISIBLE : View.GONE);
                if (isWifi) {
                    mPwdText.setText("");
                }
            }
        });

        // The serial number check comes first; in Wi-Fi mode a password that is empty after
        // trimming also blocks the dialog.
        btn_next.setOnClickListener(v -> {
            if (TextUtils.isEmpty(mSeriNo)) {
                toast("序列号获取失败！");
                return;
            }
            if (isWifi) {
                String pwd = mPwdText.getText().toString().trim();
                if (TextUtils.isEmpty(pwd)) {
                    toast("请输入wifi密码！");
                    mPwdText.requestFocus();
                    return;
                }
            }
            doNext();
        });

        WifiManager mWifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        mWifiInfo = mWifiManager.getConnectionInfo();
        // Without Wi-Fi or connection info, the Wi-Fi option is reset and hidden, leaving only the
        // wired path.
        if (!wifiEnable || null == mWifiInfo) {
            tv_wifiName.setText("WIFI：未连接wifi");
            isWifi = false;
            iv_use_wifi.setImageResource(R.drawable.icon_m_x_1);
            mPwdText.setVisibility(View.GONE);
        } else {
            // Android returns SSIDs wrapped in double quotes; stripping them gives the plain name,
            // the same form startConfig and getWifiCapabilities compare against.
            tv_wifiName.setText("WIFI：" + mWifiInfo.getSSID().replaceAll("\"", ""));
        }

        // The no-argument Handler binds to the current thread's looper, here the UI thread, so
        // every case below runs there.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Log.d(tag, "msg.what" + msg.what);
                switch (msg.what) {
                    case startPolling:                                  //开始轮询
                        checkOnline();
                        break;

                    case successOnline:                                 //上线成功
                        doFinish();
                        break;

                    case asynWaitOnlineTimeOut:                         //轮询超时
                        Log.d(tag, "checkIsOnlineTimeOut");
                        break;

                    case successAddDevice:                              // 添加成功
                        doFinish();
                        break;

                    // On the pairing message, sending stops, the pending 10 s poll is cancelled so
                    // a second polling chain is not started, and a query runs at once under
                    // wifipair. stopConfig also cancels the 60 s timeout, so from here only the
                    // retry counter ends the wait.
                    case 1000: //无线配对
                        if (isOffline) {
                            Log.d(tag, "无线配对...");
                            mConfigStatus = ConfigStatus.wifipair;
                            stopConfig();
                            mHandler.removeCallbacks(progressPoll);
                            checkOnline();

                        }
                        break;
                }
            }
        };
        initReceiver();
    }

    //添加成功
    private void doFinish() {
        // Closes the add dialog before opening the next screen and finishing.
        if (null != mDeviceAddDialog && mDeviceAddDialog.isShowing()) {
            mDeviceAddDialog.dismiss();
        }
        // The next screen depends on where the add started: the personal list gets serial and
        // code, the unit list gets unit id and serial.
        if (mFrom == FROM_ME_VIDEO_LIST) { //来源我的视频
            MeVideoAddAct.show(this, mSeriNo, mCode);
        } else if (mFrom == FROM_UNIT_VIDEO_LIST) { //来源单位视频
            UnitVideoAddAct.show(this, mUnitId, null, mSeriNo);
        }
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A zero counter means an offline or error reply arriving now schedules no further poll.
        // Clearing mHandler drops queued polls, progressRun and progressPoll, and the receiver
        // from initReceiver is released.
        time = 0;
        stopConfig();  //clearup
        mHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(mReceiver);
    }

    public void doNext() {
        // The dialog and its listeners are built once and reused on later taps of Next.
        if (mDeviceAddDialog == null) {
            mDeviceAddDialog = new DeviceAddDialog(this).builder();
            mProgressDialog = mDeviceAddDialog.getProgressDialog();

            // 确定事件
            mDeviceAddDialog.setOkButton(v -> {
                // The mode is read when OK is pressed, not when the dialog opens. Wi-Fi mode sets
                // the state to query, which the 1000 message turns to wifipair. Wired mode sets
                // wired first so checkOnline skips retries.
                if (isWifi) {
                    mConfigStatus = ConfigStatus.query;
                    checkOnBindandremind();
                } else {
                    mConfigStatus = ConfigStatus.wired;
                    checkOnBindandline();
                }
            });

            // 关闭事件
            mDeviceAddDialog.setCloseButton(v -> {
                // Closing stops Wi-Fi sending and the 60 s timeout, then puts the progress dialog
                // in its stopped state with a prompt to configure again.
                stopConfig();
                stopProgressDialog("请点击配置按钮进行配置");
            });
        }
        mDeviceAddDialog.show();
    }

    private void checkOnline() {
        // Queries the online state of mSeriNo; the reply arrives on this handler with what 0 for
        // success, -1000 for error, or another code carrying a message.
        Business.getInstance().checkOnline(mSeriNo, new Handler() {

            @Override
            public void handleMessage(Message msg) {
                if (!isOffline) return;

                Business.RetObject retObj = (Business.RetObject) msg.obj;
                switch (msg.what) {
                    case 0: //success
                        DeviceOnline.Response resp = (DeviceOnline.Response) retObj.resp;
                        // Only onLine "1" counts as online; any other value takes the offline
                        // branch.
                        if (resp.data.onLine.equals("1")) {   //在线
                            switch (mConfigStatus) {
                                case wired:
                                    Log.d(tag, "有线配对....");
                                    break;
                                case query:
                                    Log.d(tag, "轮询....");
                                    // No break here: query stops Wi-Fi sending, then falls into
                                    // wifipair to stop the progress dialog. wired does neither,
                                    // and the dialog is closed by doFinish instead.
                                    stopConfig();
                                case wifipair:
                                    stopProgressDialog("");
                                    break;
                            }
                            // Cleared before posting successOnline so the guard at the top drops
                            // any later reply.
                            isOffline = false;
                            mHandler.obtainMessage(successOnline).sendToTarget();
                        } else {//离线
                            // Wired mode never retries, so one offline reply ends the attempt.
                            // Wi-Fi modes retry every 2 s while time is above zero: with time 1 a
                            // retry is sent and time becomes 0, then the next offline reply stops
                            // the dialog and restores 25.
                            if (mConfigStatus == ConfigStatus.wired) {
                                Log.d(tag, "offline..... wired");
                                stopProgressDialog("设备离线!");
                            } else {
                                if (time > 0) {
                                    Log.d(tag, "offline..... try again checkOnline");
                                    time--;
                                    mHandler.sendEmptyMessageDelayed(startPolling, 2 * 1000);
                                } else {
                                    Log.d(tag, "offline..... try again max");
                                    stopProgressDialog("设备离线!");
                                    time = 25;
                                }
                            }
                        }
                        break;

                    // Error replies use the same counter as offline replies. When it reaches 0
                    // the dialog stops with an error and the counter is reset, as for offline.
                    case -1000: //error
                        if (time > 0) {
                            Log.d(tag, "code:-1000..... try again checkOnline");
                            time--;
                            mHandler.sendEmptyMessageDelayed(startPolling, 2 * 1000);
                        } else {
                            stopProgressDialog("连接出错!");
                            time = 25;
                        }
                        break;

                    // Other codes end the attempt without a retry, with the same fall-through as
                    // the online case, and show the message from the reply.
                    default:
                        switch (mConfigStatus) {
                            case wired:
                                Log.d(tag, "有线配对失败....");
                                break;
                            case query:
                                Log.d(tag, "轮询失败....");
                                stopConfig();
                            case wifipair:
                                stopProgressDialog("连接出错!");
                                break;
                        }
                        toast(retObj.mMsg);
                        break;
                }

            }
        });

    }

    /**
     * Fires 60 s after startConfig: it reports the timeout through dialogHandler and stops Wi-Fi
     * sending; stopConfig cancels it.
     */
    private Runnable progressRun = new Runnable() {
        @Override
        public void run() {
            dialogHandler.sendEmptyMessage(0);
            stopConfig();
        }
    };

    /**
     * Created during construction on the UI thread; case 0 only updates the dialog if it is still
     * showing, so a timeout after the user closed it changes nothing.
     */
    private Handler dialogHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:     //配置超时
                    if (mDeviceAddDialog != null && mDeviceAddDialog.isShowing()) {
                        stopProgressDialog("超时配置失败!");
                    }
                    break;
            }
        }
    };
    /**
     * Posted 10 s after configuration begins, so polling starts even if no pairing message
     * arrives, in which case the state stays query.
     */
    private Runnable progressPoll = new Runnable() {
        @Override
        public void run() {
            mHandler.obtainMessage(startPolling).sendToTarget();
        }
    };

    //绑定设备
    private void bindDevice() {
        // On success, mHandler gets successAddDevice, which ends in doFinish; any failure only
        // shows the returned message.
        Business.getInstance().bindDevice(mSeriNo, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Business.RetObject retObj = (Business.RetObject) msg.obj;
                if (0 == msg.what) {
                    mHandler.obtainMessage(successAddDevice).sendToTarget();
                } else {
                    // 其他错误提示
                    toast(retObj.mMsg);
                }
            }
        });
    }


    // 有线配对：检查绑定状态
    private void checkOnBindandline() {
        // Wired path: an unbound device or one bound to this user goes on to checkOnline, while
        // one bound to another user stops with a toast. No progress dialog is started here.
        Business.getInstance().checkBindOrNot(mSeriNo, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Business.RetObject retObj = (Business.RetObject) msg.obj;
                if (0 == msg.what) {
                    CheckDeviceBindOrNot.Response response = (CheckDeviceBindOrNot.Response) retObj.resp;
                    if (!response.data.isBind) { //没被绑定
                        checkOnline();
                    } else {
                        if (response.data.isBind && response.data.isMine) {//绑定的是我
                            checkOnline();
                        } else {    //绑定的是别人
                            toast("已经被他人绑定");
                        }
                    }
                } else {
                    // 其他错误提示
                    toast(retObj.mMsg);
                }
            }
        });

    }

    /**
     * Wi-Fi path: the same bind check as checkOnBindandline, with a loading indicator hidden on
     * every reply, but it starts Wi-Fi configuration instead of querying.
     */
    public void checkOnBindandremind() {
        showLoading("无线配对校验...");
        Business.getInstance().checkBindOrNot(mSeriNo, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                hideLoading();
                Business.RetObject retObj = (Business.RetObject) msg.obj;
                if (0 == msg.what) {
                    CheckDeviceBindOrNot.Response response = (CheckDeviceBindOrNot.Response) retObj.resp;
                    if (!response.data.isBind) { //没被绑定
                        startConfig();
                    } else {
                        if (response.data.isBind && response.data.isMine) {//绑定的是我
                            startConfig();
                        } else {    //绑定的是别人
                            toast("已经被他人绑定");
                        }
                    }
                } else {
                    // 其他错误提示
                    toast(retObj.mMsg);
                }
            }
        });
    }

    /**
     * Runs after the bind check in Wi-Fi mode, using the mWifiInfo captured in processLogic or by
     * the receiver and the progress dialog built in doNext.
     */
    private void startConfig() {
        mProgressDialog.setStart("正在连接", false);
        String ssid = mWifiInfo.getSSID().replaceAll("\"", "");
        String ssid_pwd = mPwdText.getText().toString();
        String mCapabilities = getWifiCapabilities(ssid);
        // Two timers, the 60 s give-up and the 10 s first poll; both sit on mHandler, so onDestroy
        // clears them.
        mHandler.postDelayed(progressRun, PROGRESS_TIMEOUT_TIME);
        mHandler.postDelayed(progressPoll, 10 * 1000);
        // The capabilities string may be null when the network is not in the scan results;
        // mHandler receives the SDK's messages, including what 1000.
        LCOpenSDK_ConfigWifi.configWifiStart(mSeriNo, ssid, ssid_pwd, mCapabilities, mHandler);
    }

    private void stopConfig() {
        // Cancels the timeout only; progressPoll is removed separately by the 1000 case.
        mHandler.removeCallbacks(progressRun);
        LCOpenSDK_ConfigWifi.configWifiStop();
    }


    /**
     * The dialog stays visible in its stopped state with the given text, and OK is enabled again
     * so the user can retry.
     */
    private void stopProgressDialog(String msg) {
        mProgressDialog.setText(BaseUtil.getStringValue(msg));
        mProgressDialog.setStop();
        mDeviceAddDialog.enableOkBtn(true);
    }

    /**
     * Returns the capabilities of the first scan result whose unquoted SSID equals ssid, but only
     * while the phone is connected to that SSID; otherwise, or when nothing matches, it returns
     * null.
     */
    private String getWifiCapabilities(String ssid) {
        WifiManager mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        ScanResult mScanResult = null;
        if (mWifiManager != null) {
            WifiInfo mWifi = mWifiManager.getConnectionInfo();
            if (mWifi != null && mWifi.getSSID() != null && mWifi.getSSID().replaceAll("\"", "").equals(ssid)) {
                List<ScanResult> mList = mWifiManager.getScanResults();
                if (mList != null) {
                    Iterator<ScanResult> iterator = mList.iterator();
                    while (iterator.hasNext()) {
                        ScanResult s = iterator.next();
                        if (s.SSID.replaceAll("\"", "").equals(ssid)) {
                            mScanResult = s;
                            break;
                        }
                    }
                }
            }
        }
        String mCapabilities = null;
        if (mScanResult != null)
            mCapabilities = mScanResult.capabilities;
        return mCapabilities;
    }

    /**
     * 初始化自定义接受器,用于监听网络连接变化
     */
    private void initReceiver() {
        // Registered from processLogic and unregistered in onDestroy; connectivity changes keep
        // the Wi-Fi option in step with the current network.
        mReceiver = new MyReceiver();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(mReceiver, mFilter);
    }

    /**
     * 自定义BroadcastReceiver
     *
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Losing Wi-Fi resets the toggle and hides and clears the password. Regaining it only
            // refreshes mWifiInfo and the shown name, leaving pairing off until the user taps
            // again.
            String type = NetWorkUtils.getNetworkTypeName(context);
            if (TextUtils.isEmpty(type) || !"wifi".equalsIgnoreCase(type)) {
                // 如果wifi无连接的话
                wifiEnable = false;
                tv_wifiName.setText("WIFI：未连接wifi");
                isWifi = false;
                iv_use_wifi.setImageResource(R.drawable.icon_m_x_1);
                mPwdText.setVisibility(View.GONE);
                mPwdText.setText("");
            } else {
                wifiEnable = true;
                WifiManager mWifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                mWifiInfo = mWifiManager.getConnectionInfo();
                if (null != mWifiInfo) {
                    tv_wifiName.setText("WIFI：" + mWifiInfo.getSSID().replaceAll("\"", ""));
                }
            }
        }
    }
}
