/*
 * Shows one duty record: a map with the duty's track, the duty user's head image, name and
 * organization, the time range, the assigned car, a list of duty items, and a like button with a
 * comment box. show() puts the duty id into the intent. processLogic reads the id and sets up the
 * map. Once the map has loaded, loadDetail fetches the record and updateUI fills the views. The
 * track comes either from points stored in the record or from a BaiduYinYanEvent posted on
 * EventBus, which is answered by a DutyDetailDataEvent that redraws the line. Liking and replying
 * post to the dynamic endpoints and then reload the whole detail.
 */
package cc.xf119.lib.act.duty;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.MyApp;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.BaseResult;
import cc.xf119.lib.bean.DutyDynamicInfo;
import cc.xf119.lib.bean.DutyInfo;
import cc.xf119.lib.bean.DutyInfoResult;
import cc.xf119.lib.bean.DutyTrackInfo;
import cc.xf119.lib.event.BaiduYinYanEvent;
import cc.xf119.lib.event.DutyDetailDataEvent;
import cc.xf119.lib.event.DutyZanListEvent;
import cc.xf119.lib.event.DynamicEvent;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.utils.ActUtil;
import cc.xf119.lib.utils.GlideUtils;
import cc.xf119.lib.utils.KeyBoardUtils;
import cc.xf119.lib.utils.MapUtil;
import cc.xf119.lib.utils.OrgUtils;
import cc.xf119.lib.view.ViewUtils;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.trace.api.track.TrackPoint;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is registered on EventBus from processLogic until onDestroy, so its three
 * onEventMainThread methods only receive events in that window.
 */
public class DutyDetailAct extends BaseAct {

    /**
     * Gets the map lifecycle calls forwarded in onPause, onResume and onDestroy, and is set to
     * null after its own onDestroy.
     */
    MapView mMapView;
    /**
     * A view over the map that is hidden once the map reports it has loaded.
     */
    View mView;

    ScrollView mScrollView;
    ImageView iv_head;
    TextView tv_name;
    TextView tv_org;

    TextView tv_time;

    RelativeLayout rl_carInfo;
    ImageView iv_carIcon;
    TextView tv_carName;
    TextView tv_carNo;

    RelativeLayout rl_comment;
    EditText et_comment;

    ImageView iv_zan;
    LinearLayout ll_content;


    private BaiduMap mBaiduMap;

    /**
     * The five marker icons are built in processLogic; addOverlay picks the start icon and one of
     * three end icons from them.
     */
    private BitmapDescriptor icon_star = null;
    private BitmapDescriptor icon_end = null;
    private BitmapDescriptor icon_small = null;
    private BitmapDescriptor icon_person = null;
    private BitmapDescriptor icon_car_duty = null;

    /**
     * Read from the "param_1" extra; it is the only key loadDetail sends.
     */
    private String mDutyId;

    //评论控制
    private boolean isFirst = false;

    /**
     * @param context
     * @param dutyId
     * @param isFromReceivesr   为true时将新建任务栈。默认为false.
     */
    public static void show(Context context, String dutyId, boolean... isFromReceivesr) {
        // Only the first vararg is read, so show(ctx, id) and show(ctx, id, false) behave the
        // same.
        Intent intent = new Intent(context, DutyDetailAct.class);
        intent.putExtra("param_1", dutyId);
        // The null check covers a caller that passes an explicit null array instead of leaving the
        // varargs out.
        if (isFromReceivesr != null && isFromReceivesr.length > 0 && isFromReceivesr[0]) {
            // Android needs FLAG_ACTIVITY_NEW_TASK when startActivity is called from a Context
            // that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }


    @Override
    protected BaseAct getAct() {
        return this;
    }


    @Override
    protected void loadLayout() {
        setContentView(R.layout.duty_detail_new_act);
    }
    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }


    @Override
    protected void findViews() {
        mMapView = (MapView) findViewById(R.id.duty_detail_mapView);
        mView = findViewById(R.id.duty_detail_view);

        mScrollView = (ScrollView) findViewById(R.id.duty_detail_sc);
        iv_head = (ImageView) findViewById(R.id.duty_detail_iv_head);
        tv_name = (TextView) findViewById(R.id.duty_detail_tv_name);
        tv_org = (TextView) findViewById(R.id.duty_detail_tv_org);
        tv_time = (TextView) findViewById(R.id.duty_detail_tv_time);

        rl_carInfo = (RelativeLayout) findViewById(R.id.duty_detail_rl_carInfo);
        iv_carIcon = (ImageView) findViewById(R.id.duty_detail_iv_carIcon);
        tv_carName = (TextView) findViewById(R.id.duty_detail_tv_carName);
        tv_carNo = (TextView) findViewById(R.id.duty_detail_tv_carNo);

        rl_comment = (RelativeLayout) findViewById(R.id.duty_detail_rl_comment);
        et_comment = (EditText) findViewById(R.id.duty_detail_et_comment);

        iv_zan = (ImageView) findViewById(R.id.duty_detail_iv_zan);
        ll_content = (LinearLayout) findViewById(R.id.duty_detail_ll_content);
    }

    @Override
    protected void setListener() {
        // Only the like button is wired here; the top-right button gets its listener in
        // processLogic.
        setOnclickListener(this, iv_zan);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.duty_detail_iv_zan) {//赞
            zan();
        }
    }

    ////////////////////----------------------------------------------////////////////////////////////////
    private DutyInfo mInfo;

    /**
     * Stays null until the first detail load succeeds. zan passes it through
     * BaseUtil.getStringValue, while reply puts it into the map as it is.
     */
    private String mDynamicId;

    @Override
    protected void processLogic() {
        setTopTitle("执勤详情");
        mTVTopRight.setText("任务详情");
        // Before the detail has loaded, or when it has no taskId, a click does nothing; loadDetail
        // also hides the button in that case.
        mTVTopRight.setOnClickListener(v -> {
            if (mInfo == null || TextUtils.isEmpty(mInfo.taskId)) return;
            DutyTaskDetailAct.show(DutyDetailAct.this, mInfo.taskId);
        });
        // Registered before any request is made, so events answering those requests can reach this
        // activity; it is unregistered in onDestroy.
        EventBus.getDefault().register(this);

        // Has to be set before initBaiduMap, whose map-loaded callback calls loadDetail, and
        // loadDetail sends this id.
        mDutyId = ActUtil.getString(this, "param_1");
        initBaiduMap();
        // The IME send action or any Enter key event counts as sending. The handler returns true
        // even when the text is blank, so the key is consumed, but blank text leaves the box as it
        // is.
        et_comment.setOnEditorActionListener((v12, actionId, event) -> {
            boolean handler = false;
            if (actionId == EditorInfo.IME_ACTION_SEND
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                //处理事件
                String comment = et_comment.getText().toString().trim();
                if (!TextUtils.isEmpty(comment)) {//输入内容非空
                    // 调用接口
                    String atUserId = "";
                    String replyId = "";
                    // The tag holds the DynamicEvent stored by onEventMainThread(DynamicEvent). A
                    // null tag means a plain comment, sent with empty at-user and reply ids.
                    DynamicEvent mDynamicEvent = (DynamicEvent) et_comment.getTag();
                    if (mDynamicEvent != null) {
                        atUserId = BaseUtil.getStringValue(mDynamicEvent.atUserId);
                        replyId = BaseUtil.getStringValue(mDynamicEvent.replyId);
                    }
                    // The text is read again before the box is cleared, because clearing it right
                    // after would otherwise lose the content.
                    String content = et_comment.getText().toString().trim();
                    et_comment.setText("");
                    et_comment.clearFocus();
                    // Clearing the tag keeps the next comment from reusing this reply target.
                    et_comment.setTag(null);
                    hideSoftInput(et_comment);
                    reply(content, atUserId, replyId);
                }
                handler = true;
            }
            return handler;
        });

        // When the keyboard appears, the comment bar is shown and focused and isFirst is set. When
        // it hides, isFirst is cleared only while the bar is visible.
        KeyBoardUtils.addKeyBoardVisibleListener(this, new KeyBoardUtils.IKeyBoardListener() {
            @Override
            public void onKeyBoardStatChange(boolean keyBoardVisible) {
                if (keyBoardVisible) {
                    rl_comment.setVisibility(View.VISIBLE);
                    et_comment.requestFocus();
                    isFirst = true;
                } else if (isFirst && !keyBoardVisible && rl_comment.getVisibility() == View.VISIBLE) {
                    isFirst = false;
                }
            }
        });

        // addOverlay reads these fields, so they are filled here during processLogic.
        icon_star = MapUtil.getBitmapDescriptor(this, R.drawable.zhiqinguiji_ico_qi);
        icon_end = MapUtil.getBitmapDescriptor(this, R.drawable.zhiqinguiji_ico_zong);
        icon_small = MapUtil.getBitmapDescriptor(this, R.drawable.icon_small_point);
        icon_person = MapUtil.getBitmapDescriptor(this, R.drawable.icon_person);
        icon_car_duty = MapUtil.getBitmapDescriptor(this, R.drawable.icon_marker_car_20);


        // Posted once at start with the argument 10; the receiver is not part of this activity.
        EventBus.getDefault().post(new BaiduYinYanEvent(10));
    }

    //EventBus事件
    public void onEventMainThread(DutyZanListEvent event) {//赞列表事件
        // The like icon shows liked when the current user's id is found in the userIds text. An
        // empty or missing list always shows the unliked icon.
        if (event == null) return;
        runOnUiThread(() -> {
            if (!TextUtils.isEmpty(event.userIds) && event.userIds.contains(MyApp.getUserId_2())) {//当前用户已赞过
                iv_zan.setImageResource(R.drawable.zhiqin_ico_dianzan_02);
            } else {
                iv_zan.setImageResource(R.drawable.zhiqin_ico_dianzan_01);
            }
        });
    }

    /**
     * The hint names the user being answered when atUserName is set. The event is kept as the edit
     * box's tag so the send handler can read its ids, and then the keyboard is opened.
     */
    public void onEventMainThread(DynamicEvent event) {//评论事件
        if (event == null) return;
        if (!TextUtils.isEmpty(event.atUserName)) {
            et_comment.setHint("回复" + event.atUserName);
        } else {
            et_comment.setHint("评论");
        }
        rl_comment.setVisibility(View.VISIBLE);
        et_comment.requestFocus();
        et_comment.setTag(event);
        showSoftInput(et_comment);
    }

    @Override
    protected void onPause() {
        // The Baidu MapView needs the activity's pause and resume forwarded to it.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    /**
     * Cancelling the Timer ends its thread, so no further periodic track requests are posted.
     */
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
        // The polling timer is stopped before unregistering and destroying the map, so no request
        // goes out after teardown.
        cancelTimer();
        EventBus.getDefault().unregister(this);
        mMapView.onDestroy();
        mMapView = null;
        super.onDestroy();
    }

    /**
     * Sends only the dynamic id. On success the whole detail is reloaded instead of the icon being
     * changed here; the like state arrives again through the refreshed data.
     */
    private void zan() {
        Map<String, String> params = new HashMap<>();
        params.put("dynamicId", BaseUtil.getStringValue(mDynamicId));
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/general/dynamic/like")
                , params, new LoadingCallback<BaseResult>(this, false, null) {
                    @Override
                    public void success(BaseResult result) {
                        loadDetail();
                    }
                });
    }

    /**
     * The text, the at-user id and the replied-to id come from the send handler, which sends empty
     * strings for a plain comment. Only success triggers a reload.
     */
    public void reply(String content, String atuserId, String replyId) {
        Map<String, String> params = new HashMap<>();
        params.put("dynamicId", mDynamicId);
        params.put("content", BaseUtil.getStringValue(content));
        params.put("atUserId", BaseUtil.getStringValue(atuserId));
        params.put("beRepliedId", BaseUtil.getStringValue(replyId));

        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/general/dynamic/reply")
                , params, new LoadingCallback<BaseResult>(this, false, null) {
                    @Override
                    public void success(BaseResult result) {
                        loadDetail();
                    }
                });
    }


    /**
     * loadDetail is started from the map-loaded callback, so no detail request is made before the
     * map is ready to centre and draw on.
     */
    private void initBaiduMap() {
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setOnMapLoadedCallback(() -> {
            mView.setVisibility(View.GONE);
            loadDetail();
            MapUtil.hideMapViews(mMapView);
        });
        View v = mMapView.getChildAt(0);
        // While a finger is down or moving on the map, the ScrollView is told not to intercept, so
        // panning does not scroll the page. Any action other than UP, including CANCEL, keeps
        // interception disabled. Returning false lets the map still handle the touch.
        v.setOnTouchListener((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                mScrollView.requestDisallowInterceptTouchEvent(false);
            } else {
                mScrollView.requestDisallowInterceptTouchEvent(true);
            }
            return false;
        });
        // Compass, overlooking and rotation are switched off, leaving the map flat and north-up.
        UiSettings uiSettings = mBaiduMap.getUiSettings();
        uiSettings.setCompassEnabled(false);
        uiSettings.setOverlookingGesturesEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);
    }

    /**
     * Called after the map loads, after a like and after a reply. Each success replaces mInfo and
     * mDynamicId and rebuilds the views.
     */
    public void loadDetail() {
        Map<String, String> map = new HashMap<>();
        map.put("dutyId", mDutyId);
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/fight/duty/detail")
                , map, new LoadingCallback<DutyInfoResult>(this, false, null) {
                    @Override
                    public void success(DutyInfoResult result) {
                        if (result != null && result.body != null) {
                            mInfo = result.body;
                            android.util.Log.e("DevLog", "mInfo.getDutyStateName()=" + mInfo.getDutyStateName());
                            mDynamicId = BaseUtil.getStringValue(mInfo.dynamicId);
                            // mInfo is non-null at this point; the task button is shown only when
                            // a taskId exists.
                            mTVTopRight.setVisibility((mInfo == null || TextUtils.isEmpty(mInfo.taskId)) ? View.GONE : View.VISIBLE);
                            updateUI();
                        }
                    }
                });
    }


    /**
     * Safe to call more than once: lists are cleared before they are refilled, and the track logic
     * runs only on the first call.
     */
    private void updateUI() {
        if (mInfo != null) {


            //地图中心设置为任务目的地;
            if (BaseUtil.stringToInt(mInfo.dutyDestinationLat) > 0
                    && BaseUtil.stringToInt(mInfo.dutyDestinationLng) > 0) {
                MapUtil.moveMap(mBaiduMap, mInfo.dutyDestinationLat, mInfo.dutyDestinationLng, 17);
            } else if (mInfo.dutyOriginLat > 0 && mInfo.dutyOriginLng > 0) {
                MapUtil.moveMap(mBaiduMap, mInfo.dutyOriginLat + "", mInfo.dutyOriginLng + "", 17);
            }


            if (mInfo.dutyUser != null) {//执勤人
                String headIcon = mInfo.dutyUser.headIcon;
                String userName = mInfo.dutyUser.realname;


                GlideUtils.showCircle(this, Config.getImageOrVideoPath(headIcon, "Android_Image_60_60"), iv_head);
                tv_name.setText(BaseUtil.getStringValue(userName));
                tv_org.setText(OrgUtils.getOrgTitle(mInfo.dutyUser));
            }

            // The start and end numbers are turned into strings by concatenation before
            // BaseUtil.getTimeStr formats them.
            tv_time.setText(BaseUtil.getTimeStr(mInfo.dutyStartTime + "") + " ~ " + BaseUtil.getTimeStr(mInfo.dutyEndTime + ""));


            // The car row is hidden when the record has no car, so the data from a previous load
            // does not stay visible.
            rl_carInfo.setVisibility((mInfo.car != null) ? View.VISIBLE : View.GONE);
            if (mInfo.car != null) {//任务车辆
                GlideUtils.showRound(this, Config.getImageOrVideoPath(mInfo.car.carPic, "Android_Image_100_75"), iv_carIcon, 3);
                tv_carName.setText(BaseUtil.getStringValue(mInfo.car.carName));
                tv_carNo.setText(BaseUtil.getStringValue(mInfo.car.carPlateNumber));
            }

            // Needed because updateUI runs on every reload; without it, the items would pile up
            // after each like or reply.
            ll_content.removeAllViews();

            if (mInfo.dutyDynamics != null && mInfo.dutyDynamics.size() > 0) {
                for (DutyDynamicInfo info : mInfo.dutyDynamics) {
                    if (info != null) {
                        // Each non-null item is followed by a divider, including the last one.
                        ll_content.addView(ViewUtils.getDutyDetailItemView(this, info));
                        ll_content.addView(ViewUtils.getLineView(this));
                    }
                }
            }

            // A new CommonDynamicView is built on each update for the current dynamic id, and it
            // loads that dynamic's data.
            CommonDynamicView mCommonDynamicView = new CommonDynamicView(this, mInfo.dynamicId);
            mCommonDynamicView.loadDynamicDatas();

            // isFirst2 limits the track setup to one run per activity, so reloads after a like or
            // reply neither start a second timer nor post another track request.
            if (isFirst2) {
                isFirst2 = false;
                addLineLogic();
            }

        }
    }


    private void addLineLogic() {
        // A line needs at least two stored track points. With fewer, an unfinished duty (end time
        // 0 or less) is polled every ten seconds, and a finished one gets a single request for its
        // whole time range. Both ask by the duty user, so a detail without one draws no line.
        boolean isAddLine = (mInfo.dutyTracks != null && mInfo.dutyTracks.size() >= 2);

        // Stored tracks are drawn straight away, and no EventBus request is made.
        if (isAddLine) {
            addLine(mInfo.dutyTracks);
        } else if (mInfo.dutyUser != null) {
            if (mInfo.dutyEndTime <= 0) {//任务进行中
                initTimerTask();
            } else {//任务结束，但是没有轨迹的情况
                // Start and end times are divided by 1000 before posting; for example, 5000
                // becomes 5 and 9500 becomes 9, since integer division drops the remainder.
                EventBus.getDefault().post(new BaiduYinYanEvent(mInfo.dutyUser.userId, mInfo.dutyStartTime / 1000, mInfo.dutyEndTime / 1000));
            }
        }
    }


    //定时
    private TimerTask mTimerTask;
    /**
     * One timer per activity, created with it and cancelled in onDestroy.
     */
    private Timer mTimer = new Timer();

    /**
     * Starts true and is cleared by the first updateUI.
     */
    private boolean isFirst2 = true;

    //地图相关的EventBus事件，请注意方法名，此方法需通过反射调用。
    public void onEventMainThread(DutyDetailDataEvent event) {
        if (event == null) return;
        // Clearing first removes the earlier line and markers, including any drawn by addLine, so
        // each poll redraws the full track instead of adding to it.
        mBaiduMap.clear();
        if (event.trackPoints != null && event.trackPoints.size() > 0) {
            List<LatLng> mPoints = new ArrayList<>();
            for (TrackPoint tp : event.trackPoints) {
                // Points with no location are skipped, so the count used below can be lower than
                // trackPoints.size().
                if (tp == null || tp.getLocation() == null) continue;
                mPoints.add(new LatLng(tp.getLocation().latitude, tp.getLocation().longitude));
            }

            // A line and its two markers need at least two usable points; with fewer, nothing is
            // drawn, but the zoom below still runs.
            if (mPoints != null && mPoints.size() >= 2) {
                OverlayOptions ooPolyline = new PolylineOptions().width(7).color(0xff356dff).points(mPoints);
                mBaiduMap.addOverlay(ooPolyline);
                addOverlay(mPoints.get(0), mPoints.get(mPoints.size() - 1));
            }

            //调整地图范围方法传入的是到此为止的所有边线集合
            MapUtil.zoomMap(mMapView, mPoints);
        }
    }

    private void initTimerTask() {
        // The task reads the mInfo field each time it runs, so a reload's newer record supplies
        // the user and times for later polls.
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                EventBus.getDefault().post(new BaiduYinYanEvent(mInfo.dutyUser.userId, mInfo.dutyStartTime / 1000, mInfo.dutyEndTime / 1000));
            }
        };
        // A delay of 0 and a period of 10 * 1000 ms: the first request goes out at once, then one
        // every ten seconds until cancelTimer.
        mTimer.schedule(mTimerTask, 0, (10 * 1000));//立即开始，每十秒钟执行一次
    }


    /**
     * 根据列表画线
     *
     * @param dutyTracks
     */
    public void addLine(List<DutyTrackInfo> dutyTracks) {
        // Any exception while building or drawing is caught and printed, so a bad track leaves the
        // map undrawn without ending the activity.
        try {
            if (dutyTracks != null && dutyTracks.size() > 0) {
                List<LatLng> mPoints = new ArrayList<>();
                for (DutyTrackInfo info : dutyTracks) {
                    if (info == null) continue;
                    // A point with a latitude or longitude of zero or less is dropped; for
                    // example, (0, 120) is skipped.
                    if (info.latitude <= 0 || info.longitude <= 0) continue;
                    mPoints.add(new LatLng(info.latitude, info.longitude));
                }

                // The count is taken after filtering. Three tracks with one zero latitude leave
                // two points, which still draws a line.
                if (mPoints != null && mPoints.size() >= 2) {
                    OverlayOptions ooPolyline = new PolylineOptions().width(7).color(0xff356dff).points(mPoints);
                    mBaiduMap.addOverlay(ooPolyline);
                    addOverlay(mPoints.get(0), mPoints.get(mPoints.size() - 1));
                }

                //调整地图范围方法传入的是到此为止的所有边线集合
                MapUtil.zoomMap(mMapView, mPoints);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加点
     *
     * @param startLatlng
     * @param endLatlng
     */
    public void addOverlay(final LatLng startLatlng, final LatLng endLatlng) {
        // The markers are added through runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                com.baidu.mapapi.map.MarkerOptions startOptions = new com.baidu.mapapi.map.MarkerOptions();
                startOptions.position(startLatlng);
                // The start of the line always gets the start icon.
                startOptions.icon(icon_star);
                mBaiduMap.addOverlay(startOptions);
                com.baidu.mapapi.map.MarkerOptions endOptions = new com.baidu.mapapi.map.MarkerOptions();
                endOptions.position(endLatlng);
                // A finished duty gets the end icon. An ongoing one gets the car icon when the
                // duty user has a managed car id, and the person icon otherwise.
                if (mInfo.dutyEndTime > 0) {//已经结束
                    endOptions.icon(icon_end);
                } else {

                    if (mInfo.dutyUser != null && !TextUtils.isEmpty(mInfo.dutyUser.manageredCarId)) {
                        endOptions.icon(icon_car_duty);
                    } else {
                        endOptions.icon(icon_person);
                    }
                }


                mBaiduMap.addOverlay(endOptions);
            }
        });
    }
}
