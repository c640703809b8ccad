/*
 * Shows one duty task: once the Baidu map has loaded it fetches the task detail, fills the header,
 * then asks for the current user's info to decide whether the start-duty button appears. From the
 * task's duty records in state 10 it builds an on-duty user list, and a timer posts that list as a
 * type-30 BaiduYinYanEvent every 10 seconds. A type-40 event carrying located users redraws the
 * map markers while the screen is shown. Task dynamics load page by page through pull-to-refresh.
 * The device location fills the address and coordinates that starting a duty needs, and onDestroy
 * stops the timer, frees the icons, unregisters from EventBus and destroys the map.
 */
package cc.xf119.lib.act.duty;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.DutyDynamicInfo;
import cc.xf119.lib.bean.DutyDynamicListResult;
import cc.xf119.lib.bean.DutyRecordInfo;
import cc.xf119.lib.bean.DutyTaskDetailResult;
import cc.xf119.lib.bean.DutyTaskInfo;
import cc.xf119.lib.bean.DutyingUserInfo;
import cc.xf119.lib.bean.UserInfoResult;
import cc.xf119.lib.event.BaiduYinYanEvent;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;
import cc.xf119.lib.libs.refresh.MaterialRefreshListener;
import cc.xf119.lib.utils.ActUtil;
import cc.xf119.lib.utils.GlideUtils;
import cc.xf119.lib.utils.LocationUtil;
import cc.xf119.lib.utils.MapUtil;
import cc.xf119.lib.utils.OrgUtils;
import cc.xf119.lib.view.ViewUtils;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class DutyTaskDetailAct extends BaseAct {

    /**
     * Start-duty container; updateStartDutyBtn shows it only when the task state is 2 and the
     * user's info has no dutyId.
     */
    LinearLayout ll_startDuty;
    //content
    MaterialRefreshLayout mMaterialRefreshLayout;
    ScrollView mScrollView;
    MapView mMapView;
    View mView;
    ImageView iv_head;
    TextView tv_name;
    TextView tv_org;
    TextView tv_time;
    TextView tv_title;
    TextView tv_location;
    TextView tv_leftTime;
    TextView tv_desc;
    RelativeLayout rl_taskProcessInfo;
    TextView tv_taskProcessInfo;
    LinearLayout ll_content;

    /**
     * Taken from mMapView in initBaiduMap; every marker, info window and camera move goes through
     * it.
     */
    private BaiduMap mBaiduMap;
    private DutyService mDutyService;
    private String mTaskId;
    private DutyTaskInfo mInfo;
    /**
     * Last page that loaded successfully; load-more asks for this plus one, so after page 2 loads
     * the next request is page 3, and a failed request leaves it at 2 so a retry asks for 3 again.
     */
    private int mCurrentPage = 1;
    /**
     * Page the next loadDynamics call sends; a refresh sets it to 1.
     */
    private int mRequestPage = 1;
    /**
     * Dynamics from every loaded page in order; cleared only when page 1 arrives.
     */
    private List<DutyDynamicInfo> mDynamicList = new ArrayList<>();
    private InfoWindow mInfoWindow;
    /**
     * True between onResume and onPause; onEventMainThread ignores events while it is false.
     */
    private boolean isShow = true;
    /**
     * Together with hidePopRunnable, closes a marker's info window 3 seconds after showPopup opens
     * it.
     */
    private Handler hidePopHandler = new Handler();
    private Runnable hidePopRunnable = new Runnable() {
        @Override
        public void run() {
            if (mBaiduMap != null) {
                mBaiduMap.hideInfoWindow();
            }
        }
    };
    /**
     * Skips loadDetail on the first onResume, because the map-loaded callback does the first load.
     */
    private boolean isFirst = true;
    /**
     * Rebuilt by getDutyingUsers; the timer task sends this same list object in every event.
     */
    private List<DutyingUserInfo> mDutyingUsers = new ArrayList<>();
    /**
     * Only one repeating task at a time; initTimerTask cancels the previous one before scheduling.
     */
    private TimerTask mTimerTask;
    /**
     * Cancelled in onDestroy, after which a Timer accepts no new tasks.
     */
    private Timer mTimer = new Timer();
    /**
     * Marker icons created in processLogic and released in onDestroy.
     */
    private BitmapDescriptor icon_person = null;
    private BitmapDescriptor icon_car_duty = null;
    /**
     * Filled by getLocation; starting a duty requires all three to be non-empty.
     */
    private String mUserAddress;
    private String mUserLat;
    private String mUserLng;

    /**
     * Passes the task id as the "param_1" extra, which processLogic reads back into mTaskId.
     */
    public static void show(Context mContext, String taskId) {
        Intent intent = new Intent(mContext, DutyTaskDetailAct.class);
        intent.putExtra("param_1", taskId);
        mContext.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.duty_task_detail_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void findViews() {
        mMaterialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.duty_task_detail_refresh);
        mScrollView = (ScrollView) findViewById(R.id.duty_task_detail_sc);
        mMapView = (MapView) findViewById(R.id.duty_task_detail_mapView);
        mView = findViewById(R.id.duty_task_detail_view);
        iv_head = (ImageView) findViewById(R.id.duty_task_detail_iv_head);
        tv_name = (TextView) findViewById(R.id.duty_task_detail_tv_name);
        tv_org = (TextView) findViewById(R.id.duty_task_detail_tv_org);
        tv_time = (TextView) findViewById(R.id.duty_task_detail_tv_time);
        tv_title = (TextView) findViewById(R.id.duty_task_detail_tv_title);
        tv_location = (TextView) findViewById(R.id.duty_task_detail_tv_location);
        tv_leftTime = (TextView) findViewById(R.id.duty_task_detail_tv_leftTime);
        tv_desc = (TextView) findViewById(R.id.duty_task_detail_tv_desc);
        rl_taskProcessInfo = (RelativeLayout) findViewById(R.id.duty_task_detail_rl_taskProcessInfo);
        tv_taskProcessInfo = (TextView) findViewById(R.id.duty_task_detail_tv_taskProcessInfo);
        ll_startDuty = (LinearLayout) findViewById(R.id.duty_task_detail_ll_startDuty);
        ll_content = (LinearLayout) findViewById(R.id.duty_task_detail_ll_content);
    }

    @Override
    protected void setListener() {
        setOnclickListener(this, new int[]{R.id.duty_task_detail_ll_startDuty, R.id.duty_task_detail_rl_taskProcessInfo});
    }

    /**
     * Registers with EventBus before any timer can post, and creates the icons before the map can
     * draw markers; initRefresh loads dynamics page 1 at once, while the detail waits for the map.
     */
    @Override
    protected void processLogic() {
        setTopTitle("任务详情");
        EventBus.getDefault().register(this);
        mTaskId = ActUtil.getString(this, "param_1");
        icon_person = MapUtil.getBitmapDescriptor(this, R.drawable.icon_person);
        icon_car_duty = MapUtil.getBitmapDescriptor(this, R.drawable.icon_marker_car_20);
        initBaiduMap();
        initRefresh();

        mDutyService = new DutyService(this);
        // The result comes back through getLocation.
        new LocationUtil(this).startLocation();
    }

    /**
     * Stores the location on the UI thread; coordinates become strings by concatenation, so a
     * latitude of 39.9 is kept as "39.9".
     */
    @Override
    public void getLocation(final BDLocation location) {
        if (location != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                    mUserAddress = BaseUtil.getStringValue(location.getAddress().address);
                    mUserLat = location.getLatitude() + "";
                    mUserLng = location.getLongitude() + "";
                }
            });
        }
    }

    private void initRefresh() {
        // Enables pull-up paging in addition to pull-down refresh.
        mMaterialRefreshLayout.setLoadMore(true);
        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                mRequestPage = 1;
                loadDynamics();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                mRequestPage = mCurrentPage + 1;
                loadDynamics();
            }
        });
        // First load, with mRequestPage still 1.
        loadDynamics();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.duty_task_detail_ll_startDuty) {
            // Before a location has arrived the three location fields are empty, so this shows the
            // error toast instead of starting a duty.
            if (mDutyService != null && !TextUtils.isEmpty(mTaskId) && !TextUtils.isEmpty(mUserAddress) && !TextUtils.isEmpty(mUserLat) && !TextUtils.isEmpty(mUserLng)) {
                mDutyService.startDuty(mTaskId, mUserAddress, mUserLat, mUserLng);
            } else {
                toast("参数错误!");
            }
        } else if (v.getId() == R.id.duty_task_detail_rl_taskProcessInfo) {
            if (mInfo != null && mInfo.dutyList != null && mInfo.dutyList.size() > 0) {
                DutyRecordListAct.show(this, (ArrayList<DutyRecordInfo>) mInfo.dutyList);
            } else {
                toast("未找到执勤记录！");
            }
        }
    }

    private void initBaiduMap() {
        mBaiduMap = mMapView.getMap();
        // Hides the placeholder view and loads the detail only after the map is ready, so
        // updateUI's camera move runs on a loaded map.
        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                mView.setVisibility(View.GONE);
                loadDetail();
                MapUtil.hideMapViews(mMapView);
            }
        });
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // The bundle is attached by addOverlay under the key "DutyingUserInfo".
                Bundle extraInfo = marker.getExtraInfo();
                if (extraInfo != null) {
                    DutyingUserInfo info = (DutyingUserInfo) extraInfo.getSerializable("DutyingUserInfo");
                    showPopup(marker, info);
                }
                // Returning false leaves the click unconsumed, so the map still does its own
                // marker handling.
                return false;
            }
        });
        // While a finger is on the map, the scroll view may not intercept, so panning the map does
        // not scroll the page; on ACTION_UP interception is allowed again, and returning false
        // still passes the touch to the map.
        View child = mMapView.getChildAt(0);
        child.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mScrollView.requestDisallowInterceptTouchEvent(false);
                } else {
                    //当当前View有触摸事件时，请求Parent View不要拦截事件，交予自己处理。
                    mScrollView.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });
        UiSettings uiSettings = mBaiduMap.getUiSettings();
        uiSettings.setCompassEnabled(false);
        //关闭俯视和旋转手势
        uiSettings.setOverlookingGesturesEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);
    }

    /**
     * Cancels any pending auto-hide and closes the current window, so only one window is open and
     * its timeout starts fresh; the user name is drawn as a button bitmap above the marker's
     * position.
     */
    private void showPopup(Marker marker, final DutyingUserInfo info) {
        hidePopHandler.removeCallbacks(hidePopRunnable);
        mBaiduMap.hideInfoWindow();
        Button button = new Button(getApplicationContext());
        button.setBackgroundResource(R.drawable.popup);
        button.setText(info.userName);
        button.setTextColor(Color.BLACK);
        button.setPadding(dip2px(this, 10), 0, dip2px(this, 10), 0);
        LatLng ll = marker.getPosition();
        mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(button), ll, -47, new InfoWindow.OnInfoWindowClickListener() {
            public void onInfoWindowClick() {
                // Opens the duty detail only when the record carries a dutyId.
                if (!TextUtils.isEmpty(info.dutyId)) {
                    DutyDetailAct.show(DutyTaskDetailAct.this, info.dutyId);
                }
            }
        });
        mBaiduMap.showInfoWindow(mInfoWindow);
        // Schedules the auto-hide in hidePopRunnable after 3000 ms.
        hidePopHandler.postDelayed(hidePopRunnable, 3000);
    }

    @Override
    protected void onResume() {
        isShow = true;
        mMapView.onResume();
        super.onResume();
        // Reloads the detail on every resume except the first, so the task, button and on-duty
        // users are current when the screen returns.
        if (!isFirst) {
            loadDetail();
        }
        isFirst = false;
    }

    /**
     * Sends the task id; on a non-null body it replaces mInfo, refreshes the header and rebuilds
     * the on-duty users, and a null result keeps the previous data.
     */
    public void loadDetail() {
        Map<String, String> params = new HashMap<>();
        params.put("taskId", mTaskId);

        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/fight/duty/task/detail"), params, new LoadingCallback<DutyTaskDetailResult>(this, null) {
            @Override
            public void success(DutyTaskDetailResult result) {
                if (result != null && result.body != null) {
                    mInfo = result.body;
                    updateUI();
                    getDutyingUsers();
                }
            }
        });
    }

    /**
     * Keeps only records in duty state 10 whose user has a userId and username. The label is the
     * real name unless the user manages a car with a name: realname "A" with a manageredCarId and
     * carName "X" is shown as "X".
     */
    private void getDutyingUsers() {
        if (mInfo != null && mInfo.dutyList != null) {
            mDutyingUsers.clear();
            for (DutyRecordInfo recordInfo : mInfo.dutyList) {
                if (recordInfo != null && recordInfo.dutyUser != null && !TextUtils.isEmpty(recordInfo.dutyUser.userId) && !TextUtils.isEmpty(recordInfo.dutyUser.username) && recordInfo.dutyState == 10) {
                    String userName = recordInfo.dutyUser.realname;
                    if (!TextUtils.isEmpty(recordInfo.dutyUser.manageredCarId) && recordInfo.dutyUser.car != null && !TextUtils.isEmpty(recordInfo.dutyUser.car.carName)) {
                        userName = recordInfo.dutyUser.car.carName;
                    }
                    mDutyingUsers.add(new DutyingUserInfo(recordInfo.dutyId, recordInfo.dutyUser.userId, userName, recordInfo.dutyUser.manageredCarId));
                }
            }
            // The timer is restarted only when at least one user qualifies.
            if (mDutyingUsers != null && mDutyingUsers.size() > 0) {
                initTimerTask();
            }
        }
    }

    /**
     * Runs first at once and then every 10 seconds on the Timer's background thread, posting the
     * on-duty list as a type-30 event.
     */
    private void initTimerTask() {
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                EventBus.getDefault().post(new BaiduYinYanEvent(30, mDutyingUsers));
            }
        };
        mTimer.schedule(mTimerTask, 0, 10000);
    }

    /**
     * Handles only type-40 events with a non-empty list, and only while the screen is shown;
     * clearing the map removes all previous markers and any open info window before the map zooms
     * to fit the users that have coordinates.
     */
    public void onEventMainThread(final BaiduYinYanEvent event) {
        if (isShow && event != null) {
            if (event.type == 40 && event.dutyingUserInfos != null && event.dutyingUserInfos.size() > 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mBaiduMap.clear();
                        List<LatLng> mPoints = new ArrayList<>();
                        for (DutyingUserInfo userInfo : event.dutyingUserInfos) {
                            if (userInfo != null && userInfo.latLng != null) {
                                mPoints.add(userInfo.latLng);
                            }
                        }
                        MapUtil.zoomMap(mMapView, mPoints);
                        addOverlay(event.dutyingUserInfos);
                    }
                });
            }
        }
    }

    /**
     * Users without coordinates are skipped; a user with a manageredCarId gets the car icon, and
     * all others get the person icon.
     */
    public void addOverlay(final List<DutyingUserInfo> infos) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (infos != null && infos.size() > 0) {
                    for (DutyingUserInfo info : infos) {
                        if (info != null && info.latLng != null) {
                            MarkerOptions options = new MarkerOptions();
                            options.position(info.latLng);
                            options.icon(!TextUtils.isEmpty(info.manageredCarId) ? icon_car_duty : icon_person);
                            Bundle bundle = new Bundle();
                            // Same key that the marker click listener reads back.
                            bundle.putSerializable("DutyingUserInfo", info);
                            options.extraInfo(bundle);
                            mBaiduMap.addOverlay(options);
                        }
                    }
                }
            }
        });
    }

    public void loadDynamics() {
        Map<String, String> params = new HashMap<>();
        params.put("taskId", mTaskId);
        // Copies the requested page into a final local, so the callback records the page it
        // actually asked for even if mRequestPage changes before the reply.
        final int page = mRequestPage;
        params.put("page", page + "");

        // The refresh layout is handed to the callback along with the request.
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/fight/duty/task/dynamic/list"), params, new LoadingCallback<DutyDynamicListResult>(this, mMaterialRefreshLayout) {
            @Override
            public void success(DutyDynamicListResult result) {
                if (result != null && result.body != null) {
                    // The page advances only here, on a successful reply.
                    mCurrentPage = page;
                    if (mCurrentPage == 1) {
                        mDynamicList.clear();
                    }
                    mDynamicList.addAll(result.body);
                    updateDynamics();
                }
            }
        });
    }

    /**
     * Rebuilds the whole list each time, adding a divider line after every non-null item.
     */
    private void updateDynamics() {
        ll_content.removeAllViews();
        if (mDynamicList != null && mDynamicList.size() > 0) {
            for (DutyDynamicInfo info : mDynamicList) {
                if (info != null) {
                    ll_content.addView(ViewUtils.getDutyTaskDetailItemView(this, info));
                    ll_content.addView(ViewUtils.getLineView(this));
                }
            }
        }
    }

    private void updateUI() {
        if (mInfo != null) {
            // Centres the map on the task destination at zoom level 17.
            MapUtil.moveMap(mBaiduMap, mInfo.taskDestinationLat, mInfo.taskDestinationLng, 17);

            if (mInfo.publishUser != null) {
                String headIcon = mInfo.publishUser.headIcon;
                String userName = mInfo.publishUser.realname;
                GlideUtils.showCircle(this, Config.getImageOrVideoPath(headIcon, "Android_Image_60_60"), iv_head);
                tv_name.setText(BaseUtil.getStringValue(userName));
                tv_org.setText(OrgUtils.getOrgTitle(mInfo.publishUser));
            }
            tv_time.setText(BaseUtil.getTimeStr(mInfo.createTime) + "发布");
            tv_title.setText(BaseUtil.getStringValue(mInfo.taskSubject));
            tv_location.setText(BaseUtil.getStringValue(mInfo.taskDestination));
            tv_leftTime.setText(BaseUtil.getStringValue(mInfo.timeLimitDesc));
            tv_desc.setText(BaseUtil.getStringValue(mInfo.taskDescription));
            tv_desc.setVisibility(!TextUtils.isEmpty(mInfo.taskDescription) ? View.VISIBLE : View.GONE);

            // The progress row appears when there is at least one finished duty or some finished
            // mileage.
            rl_taskProcessInfo.setVisibility((mInfo.dutyFinishCount > 0 || mInfo.dutyFinishMileage > 0) ? View.VISIBLE : View.GONE);
            tv_taskProcessInfo.setText(mInfo.dutyFinishCount + "次  |  " + mInfo.getDistance());

            // Called after every detail load, so the start-duty button follows the newest task
            // state.
            getMyInfo();
        }
    }

    private void getMyInfo() {
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/my/info"), null, new LoadingCallback<UserInfoResult>(this, false, null) {
            @Override
            public void success(UserInfoResult result) {
                updateStartDutyBtn(result);
            }
        });
    }

    private void updateStartDutyBtn(UserInfoResult result) {
        // A dutyId in the user's info means that user already has a duty, so the button stays
        // hidden.
        if (mInfo != null && mInfo.taskState == 2 && result != null && result.body != null && TextUtils.isEmpty(result.body.dutyId)) {
            ll_startDuty.setVisibility(View.VISIBLE);
        } else {
            ll_startDuty.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        // Stops onEventMainThread from redrawing markers while the screen is in the background.
        isShow = false;
        mMapView.onPause();
        super.onPause();
    }

    private void cancelTimer() {
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the timer first so no more events are posted, then frees the icons, and only then
        // destroys the map; mMapView is null from here on.
        cancelTimer();
        MapUtil.destoryMapIcon(icon_person, icon_car_duty);
        EventBus.getDefault().unregister(this);
        mMapView.onDestroy();
        mMapView = null;
        super.onDestroy();
    }
}
