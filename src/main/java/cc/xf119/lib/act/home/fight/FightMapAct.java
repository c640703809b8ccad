/*
 * Drives the live incident map for one fire event: it shows the user's position and the event site
 * on a Baidu map, lets the user join, leave or end the fight, and overlays nearby people,
 * hydrants, water sources and buildings read from a local GeoInfo table. Startup runs as a chain.
 * The map-loaded callback starts location. The first location update centres the map and fetches
 * the event info over HTTP. That response places the event marker and sends a socket connect
 * command. Socket results arrive as EventBus strings, after which updateScreenGeos diffs the rows
 * visible on screen against the last snapshot and hands additions and removals to one background
 * executor that updates markers and text labels. A strip under the map shows the latest group chat
 * message for the event, fed by RongIM send and receive listeners through EventBus.
 */
package cc.xf119.lib.act.home.fight;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.AroundHydrantListAct;
import cc.xf119.lib.act.home.AroundListAct;
import cc.xf119.lib.act.home.live.LiveAddAct;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.MyApp;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.AroundInfo;
import cc.xf119.lib.bean.BaseResult;
import cc.xf119.lib.bean.FightDetailResult;
import cc.xf119.lib.bean.FightInfo;
import cc.xf119.lib.bean.GeoInfo;
import cc.xf119.lib.bean.KeyValue;
import cc.xf119.lib.bean.UserChatInfo;
import cc.xf119.lib.bean.UserDetailResult;
import cc.xf119.lib.bean.UserInfoResult;
import cc.xf119.lib.event.EventMsg;
import cc.xf119.lib.event.LayerEvent;
import cc.xf119.lib.event.LayerTextEvent;
import cc.xf119.lib.libs.baidu.navisdk.BaiduNaviUtil;
import cc.xf119.lib.libs.dialog.MapLayerDialog;
import cc.xf119.lib.libs.dialog.OarageAlertDialog;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.map.DrivingRouteOverlay;
import cc.xf119.lib.libs.socket.FightRequestJsonBean;
import cc.xf119.lib.libs.socket.SocketClient;
import cc.xf119.lib.libs.socket.SocketRequestType;
import cc.xf119.lib.utils.MapUtil;
import cc.xf119.lib.utils.RightUtils;
import cc.xf119.lib.utils.SpUtils;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Most fields are touched only on the main thread; the marker and label lists are also reached
 * from the background executor and label threads, always inside methods synchronized on the
 * activity.
 */
public class FightMapAct extends BaseAct {

    private RelativeLayout fight_map_rl_around;

    private TextView tv_add_fight;
    private TextView tv_finish_fight;

    private RelativeLayout rl_chat_group;
    private LinearLayout ll_chat_panel;

    private TextView tv_buildName;
    private LinearLayout ll_location;
    private TextView tv_location;

    private ImageView iv_live;
    private ImageView iv_mubiao;
    private ImageView iv_nav;
    private ImageView iv_hydrant;
    private ImageView iv_zengYuan;
    private ImageView iv_layer;
    private ImageView iv_suoxiao; //缩小

    private ImageView iv_fangda; //放大
    private ImageView iv_model; //手动/自动模式切换
    private LinearLayout ll_detail;

    private TextView tv_send; //发送
    private EditText et_text; //聊天内容

    private TextView tv_chat_userName;
    private TextView tv_chat_userMsg;
    private TextView tv_chat_time;

    BitmapDescriptor mCurrentMarker;
    /**
     * Set from the buttons of each fight-info response through RightUtils.hasReinforce; updateUI
     * shows the reinforcement button only when this is true and the user has joined.
     */
    private boolean hasZengYuanRight = false;

    // 地图相关
    MapView mMapView;
    BaiduMap mBaiduMap;

    /**
     * Event id taken from the "param_1" extra and sent with every HTTP and socket request; it also
     * forms the chat group id "GROUP:EVENT:" plus the id.
     */
    private String mEventId = "";

    /**
     * Position at which the last move command was sent; being static, its value outlives this
     * instance and carries into the next one.
     */
    public static LatLng mLastLatLng = null;

    LocationClient mLocClient;

    /**
     * Latest location update, replaced on each callback; static and null until the first update
     * arrives, and read by sendCMD, updateUI and navigation.
     */
    public static LatLng mLatLng = null;
    public MyLocationListenner myListener = new MyLocationListenner();
    /**
     * Cleared on the first location update so the map is centred on the user and
     * getFightInfo(true) runs only once per instance.
     */
    boolean isFirstLoc = true; // 是否首次定位

    /**
     * True in follow mode; together with loaded fight info and a joined user it makes each
     * location update re-centre the map.
     */
    private boolean isUpdate = false; // 地图是否刷新
    /**
     * Set by onActivityResult when the hydrant picker returns an id and cleared when disuseHydrant
     * succeeds; getHydrantConnectStatus reads it.
     */
    private boolean mHydrantConnected = false; //消防栓是否连接过
    private boolean mOptionFinished = true;

    /**
     * Set by sendCMD for a conn command and read when the connected event arrives to log how long
     * the connection took, then reset to zero.
     */
    public static long connStart = 0l; //连接开始时间
    public static long connEnd = 0l; //连接结束时间

    /**
     * Created by initSearch, where only driving results are drawn; destroyed in onDestroy.
     */
    public RoutePlanSearch mSearch = null;    // 搜索模块
    private DrivingRouteOverlay mDrivingRouteOverlay;


    /**
     * Event site parsed once from the fight info; it stays null when the coordinates are missing
     * or do not parse, and it is the destination handed to navigation.
     */
    private LatLng mMuBiaoLatLng;

    /**
     * Set as soon as the join button is tapped, before the server confirms; it gates the leave
     * confirmation, follow re-centring, the live and reinforce buttons and the hydrant status.
     */
    private Boolean currUserIsJoined = false;

    /**
     * The plain show flags hold the user's layer choices; the show...Layer flags are zoom gates,
     * and getNewInfos queries a type only when both of its flags are true, while persons have no
     * zoom gate.
     */
    private boolean showText = false; //显示文字
    private boolean showPerson = true; //显示人员
    private boolean showHyd = true; //显示消防栓
    private boolean showWater = true; //显示水源地
    private boolean showBuild = true; //显示重点单位
    private boolean showHydLayer = true; //放大时显示消防栓图层
    private boolean showWaterLayer = true; //放大时显示消防水源地图层
    private boolean showBuildLayer = true; //放大时显示重点单位图层

    /**
     * Main-thread handler that hides a marker popup 3000 ms after showPopup opens it; the pending
     * runnable is removed before a new popup and on pause.
     */
    private Handler hidePopHandler = new Handler();
    /**弹出详情窗口*/
    private
    InfoWindow mInfoWindow;

    private Runnable hidePopRunnable = new Runnable() {
        public void run() {
            if (mBaiduMap != null) {
                mBaiduMap.hideInfoWindow();//隐藏气泡
            }
        }
    };

    /**
     * Makes the location-failure toast appear at most once per instance.
     */
    private boolean isToasted = false;
    /**
     * Created with the activity on the main thread, so strings passed in by safeToast are toasted
     * on that thread; messages whose object is not a String are ignored.
     */
    private Handler toastHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            Object obj = msg.obj;
            if (obj != null && obj instanceof String) {
                toast((String) obj);
            }
        }

        ;
    };

    /**
     * Body of the latest fight-info response; null until the first response arrives, so each
     * reader checks it first.
     */
    private FightInfo mFightInfo = null;

    /**
     * Close sequence for an event whose state is above zero. Message 1 shows loading and queues 2
     * after 500 ms. Message 2 hides loading, opens the detail screen and queues 3 after another
     * 500 ms. Message 3 finishes this screen, about one second after the start. Message 2 reads
     * mFightInfo.eventId, so mFightInfo must be set before message 1 is sent.
     */
    private Handler mCloseHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                showLoading();
                mCloseHandler.sendEmptyMessageDelayed(2, 500);
            } else if (msg.what == 2) {
                hideLoading();
                FightDetailAct.show(FightMapAct.this, mFightInfo.eventId);
                mCloseHandler.sendEmptyMessageDelayed(3, 500);
            } else if (msg.what == 3) {
                finish();
            }
        }

        ;
    };

    /**
     * Starts this screen for an event id passed as "param_1". A true optional flag adds
     * FLAG_ACTIVITY_NEW_TASK, which Android requires when the context is not an activity; with no
     * flag or false, the caller's task is used.
     */
    public static void show(Context context, String eventId, boolean... fromRIML) {
        Intent intent = new Intent(context, FightMapAct.class);
        intent.putExtra("param_1", eventId);
        if (fromRIML != null && fromRIML.length > 0 && fromRIML[0]) {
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
        setContentView(R.layout.fight_map_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle, mTVTopRight);
    }

    @Override
    protected void findViews() {
        tv_add_fight = (TextView) findViewById(R.id.fight_map_tv_add_fight);
        tv_finish_fight = (TextView) findViewById(R.id.fight_map_tv_finish_fight);
        ll_chat_panel = (LinearLayout) findViewById(R.id.fight_map_ll_chat_panel);
        rl_chat_group = (RelativeLayout) findViewById(R.id.fight_map_rl_group_chat);

        tv_send = (TextView) findViewById(R.id.fight_map_chat_tv_send);
        et_text = (EditText) findViewById(R.id.fight_map_chat_et_text);

        tv_chat_userName = (TextView) findViewById(R.id.fight_map_tv_chat_userName);
        tv_chat_userMsg = (TextView) findViewById(R.id.fight_map_tv_chat_userMsg);
        tv_chat_time = (TextView) findViewById(R.id.fight_map_tv_chat_time);

        fight_map_rl_around = (RelativeLayout) findViewById(R.id.fight_map_rl_around);
        tv_buildName = (TextView) findViewById(R.id.fight_map_tv_buildName);
        ll_location = (LinearLayout) findViewById(R.id.fight_map_ll_location);
        tv_location = (TextView) findViewById(R.id.fight_map_tv_location);

        iv_live = (ImageView) findViewById(R.id.fight_map_iv_live);
        iv_mubiao = (ImageView) findViewById(R.id.fight_map_iv_mubiao);
        iv_nav = (ImageView) findViewById(R.id.fight_map_iv_nav);
        iv_hydrant = (ImageView) findViewById(R.id.fight_map_iv_hydrant);
        iv_zengYuan = (ImageView) findViewById(R.id.fight_map_iv_zengYuan);
        iv_layer = (ImageView) findViewById(R.id.fight_map_iv_layer);
        iv_suoxiao = (ImageView) findViewById(R.id.fight_map_iv_suoxiao);
        iv_fangda = (ImageView) findViewById(R.id.fight_map_iv_fangda);

        iv_model = (ImageView) findViewById(R.id.fight_map_iv_model);
        ll_detail = (LinearLayout) findViewById(R.id.fight_map_ll_detail);

        mMapView = (MapView) findViewById(R.id.fight_map_mapview);

    }

    @Override
    protected void setListener() {
        // Routes each of these views to onClick; the location bar is included only so taps on it
        // do not fall through to the map.
        setOnclickListener(FightMapAct.this,
                new int[]{R.id.fight_map_rl_around, R.id.fight_map_tv_add_fight,
                        R.id.fight_map_tv_finish_fight, R.id.fight_map_rl_group_chat, R.id.fight_map_iv_live,
                        R.id.fight_map_iv_mubiao, R.id.fight_map_iv_hydrant,
                        R.id.fight_map_iv_model, R.id.fight_map_iv_nav, R.id.fight_map_iv_zengYuan,
                        R.id.fight_map_iv_layer, R.id.fight_map_chat_tv_send, R.id.fight_map_iv_suoxiao,
                        R.id.fight_map_iv_fangda, R.id.fight_map_ll_location});
    }


    @Override
    protected void processLogic() {
        setTopTitle("战斗行动");
        mTVTopRight.setText("描述");
        // Clears every cached GeoInfo row before anything else, so getNewInfos does not return
        // rows left from an earlier session.
        deleteCacheDatas();
        // Subscribes the onEventMainThread methods below; the subscription is dropped in
        // onDestroy.
        EventBus.getDefault().register(this);
        if (RongIM.getInstance() != null) {
            RongIM.getInstance().setSendMessageListener(new MySendMessageListener());
            // 他人发到本战斗群的消息此前无人接收，聊天条只显示自己发的
            RongIM.setOnReceiveMessageListener((message, left) -> {
                // The lambda reads mEventId when a message arrives, so the assignment made below
                // is seen. Messages for other targets are passed over, and matching ones become an
                // EventMsg for the chat strip.
                if (("GROUP:EVENT:" + mEventId).equals(message.getTargetId()))
                    EventBus.getDefault().post(new EventMsg(message.getSenderUserId(), BaseUtil.getHHmmTime(message.getSentTime()), preview(message.getContent())));
                return false;
            });
        }

        // An absent extra becomes an empty string rather than null, so later string building never
        // sees null.
        mEventId = getIntent().getStringExtra("param_1");
        mEventId = !TextUtils.isEmpty(mEventId) ? mEventId : "";

        // Live, hydrant and reinforce buttons start hidden; updateUI and getMyInfo reveal them
        // once the user has joined.
        hideViews(iv_live, iv_hydrant, iv_zengYuan);
        hideMapViews();

        // 地图初始化
        mBaiduMap = mMapView.getMap();
        // Zoom is held between 10 and 20; the layer gates in the status listener below compare
        // against 15 and 17 within that range.
        mBaiduMap.setMaxAndMinZoomLevel(20f, 10f);
        mBaiduMap.setMyLocationEnabled(true);
        // Location starts only once the map has loaded, so the first location update can move a
        // ready map.
        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                startLocation();
            }
        });
        // Any touch on the map hides the keyboard and the detail strip and drops follow mode, so
        // the user can pan without the next location update pulling the map back.
        mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent event) {
                hideSoftInput(et_text);
                hideDetail();
                switchModel(true);
            }
        });
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                // Example: finishing at zoom 16 shows buildings but not hydrants or water sources,
                // and at 17 or more all three are queried. The new gates take effect at once
                // through updateScreenGeos.
                float zoom = mBaiduMap.getMapStatus().zoom;
                showBuildLayer = zoom >= 15 ? true : false;
                showHydLayer = zoom >= 17 ? true : false;
                showWaterLayer = zoom >= 17 ? true : false;
                updateScreenGeos();
            }
        });
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(final Marker marker) {
                // Geo markers from addMarks carry their GeoInfo in the extra bundle and open a
                // popup. The event marker added in getFightInfo has no bundle, so it opens the
                // detail strip and centres on the event site.
                Bundle bundle = marker.getExtraInfo();
                if (bundle != null) {
                    final GeoInfo info = (GeoInfo) bundle.getSerializable(GEO_INFO);
                    showPopup(marker, info);
                } else {
                    showDetail();
                    switchModel(true);
                    if (mFightInfo != null && !TextUtils.isEmpty(mFightInfo.eventLocationLat) && !TextUtils.isEmpty(mFightInfo.eventLocationLng)) {
                        // Coordinate text that does not parse is ignored and the map stays where
                        // it is.
                        try {
                            double lat = Double.parseDouble(mFightInfo.eventLocationLat);
                            double lng = Double.parseDouble(mFightInfo.eventLocationLng);
                            LatLng ll = new LatLng(lat, lng);
                            moveMap(ll);
                        } catch (Exception e) {
                        }
                    }
                }
                return false;
            }
        });
        // Socket, route search and icon descriptors are set up here; icon_event must exist before
        // the first location update reaches getFightInfo, which uses it for the event marker.
        startSocket();
        initSearch();
        initIcons();
    }


    /**
     * Posts with no parameters; the hydrant button is shown only when the response names a managed
     * car id, and hidden for any empty or missing result.
     */
    private void getMyInfo() {
        Map<String, String> params = null;
        String url = Config.getRealURL(this, "%s/my/info");
        OkHttpHelper.getInstance().post(url, params, new LoadingCallback<UserInfoResult>(this, false, null) {
            @Override
            public void success(UserInfoResult result) {
                if (result != null && result.body != null && !TextUtils.isEmpty(result.body.manageredCarId)) {
                    iv_hydrant.setVisibility(View.VISIBLE);
                } else {
                    iv_hydrant.setVisibility(View.GONE);
                }
            }
        });
    }


    private void deleteCacheDatas() {
        try {
            // A failure here is printed and ignored, so the screen still opens.
            new Delete().from(GeoInfo.class).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideViews(View... views) {
        for (View view : views) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化搜索
     */
    private void initSearch() {
        // 初始化搜索模块，注册事件监听
        mSearch = RoutePlanSearch.newInstance();
        // Only driving results are drawn. The first route line becomes a new overlay and the map
        // zooms to fit it. An error result or an empty route list leaves the map unchanged.
        mSearch.setOnGetRoutePlanResultListener(new OnGetRoutePlanResultListener() {
            @Override
            public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

            }

            @Override
            public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

            }

            @Override
            public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {

            }

            @Override
            public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

            }

            @Override
            public void onGetDrivingRouteResult(DrivingRouteResult result) {
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    return;
                }
                if (result.getRouteLines().size() > 0) {
                    mDrivingRouteOverlay = new DrivingRouteOverlay(mBaiduMap);
                    mDrivingRouteOverlay.setData(result.getRouteLines().get(0));
                    mDrivingRouteOverlay.addToMap();
                    mDrivingRouteOverlay.zoomToSpan();
                }

            }

            @Override
            public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

            }
        });
    }

    private void showPopup(Marker marker, final GeoInfo info) {
        // Any earlier popup and its pending hide are cancelled first, so each popup gets the full
        // 3000 ms before hidePopRunnable hides it.
        hidePopHandler.removeCallbacks(hidePopRunnable);
        mBaiduMap.hideInfoWindow();

        // The popup is a Button rendered to a bitmap and placed at the marker with a vertical
        // offset of -47 px. Tapping it opens the detail screen for the GeoInfo's type and id.
        Button button = new Button(getApplicationContext());
        button.setBackgroundResource(R.drawable.popup);
        InfoWindow.OnInfoWindowClickListener listener = null;
        listener = new InfoWindow.OnInfoWindowClickListener() {
            public void onInfoWindowClick() {
                MapUtil.openDetail(FightMapAct.this, info.geoType, info.geoId, null);
            }
        };
        button.setText(info.geoTitle);
        button.setTextColor(Color.BLACK);
        button.setPadding(dip2px(this, 10), 0, dip2px(this, 10), 0);
        LatLng ll = marker.getPosition();
        mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(button), ll, -47, listener);
        mBaiduMap.showInfoWindow(mInfoWindow);
        hidePopHandler.postDelayed(hidePopRunnable, 3000);
    }


    /**
     * true selects normal mode, which turns off isUpdate so location updates stop moving the map.
     * false selects follow mode, which sets isUpdate and centres on mLatLng at once. The model
     * icon shows which mode is active.
     */
    private void switchModel(boolean isNormal) {
        if (isNormal) {
            isUpdate = false;
            mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null));
            iv_model.setImageResource(R.drawable.icon_address_current);
        } else {
            isUpdate = true;
            mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.FOLLOWING, true, null));
            iv_model.setImageResource(R.drawable.icon_address_dingwei);
            moveMap(mLatLng);
        }
    }

    /**
     * Shows the detail strip by giving it the full screen width from MyApp.mWidth and a height of
     * 70 dp; hideDetail collapses it to 0 dp instead of changing visibility.
     */
    private void showDetail() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ll_detail.getLayoutParams();
        params.width = MyApp.mWidth;
        params.height = dip2px(this, 70);
        ll_detail.setLayoutParams(params);
    }

    private void hideDetail() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ll_detail.getLayoutParams();
        params.width = MyApp.mWidth;
        params.height = dip2px(this, 0);
        ll_detail.setLayoutParams(params);
    }

    /**
     * 结束火场行动
     */
    public void finishFight() {
        // Ends the fight for this event on the server; only the success path is handled here, and
        // it closes the screen.
        Map<String, String> params = new HashMap<>();
        params.put("eventId", mEventId);
        String url = Config.getRealURL(this, "%s/fight/engine/end");
        OkHttpHelper.getInstance().post(url, params, new LoadingCallback<BaseResult>(this, null) {
            @Override
            public void success(BaseResult result) {
                toast("结束战斗成功!");
                finish();
            }

        });
    }

    /**
     * mHydrantConnected is cleared only after the server confirms, and the hydrant icon follows on
     * the next location update.
     */
    public void disuseHydrant() {
        Map<String, String> params = new HashMap<>();
        params.put("eventId", mEventId);
        String url = Config.getRealURL(this, "%s/fight/engine/disconnect");
        OkHttpHelper.getInstance().post(url, params, new LoadingCallback<BaseResult>(this, false, null) {
            @Override
            public void success(BaseResult result) {
                toast("断开成功！");
                mHydrantConnected = false;
            }
        });
    }

    /**
     * Requests a GPS-enabled location update every 1000 ms in bd09ll coordinates, the system the
     * Baidu map draws in, so positions need no conversion. Each update goes to
     * MyLocationListenner, and the client is stopped in onDestroy.
     */
    public void startLocation() {
        // 定位初始化
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    /**
     * Lets code off the main thread raise a toast by passing the string through toastHandler.
     */
    private void safeToast(String str) {
        Message msg = Message.obtain();
        msg.obj = str;
        toastHandler.sendMessage(msg);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.top_rl_left) super.onClick(v); // BaseAct 会先关闭页面，跳过了退出确认
        // Leaving a joined fight asks first and sends a leave command before closing; otherwise
        // the screen just closes.
        if (v.getId() == R.id.top_rl_left) {
            if (currUserIsJoined) {
                new OarageAlertDialog(this).builder()
                        .setMsg("是否确认退出战斗？")
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                sendCMD(SocketRequestType.leave);
                                finish();
                            }
                        }).setNegativeButton("取消", null).show();
            } else {
                finish();
            }
        } else if (v.getId() == R.id.top_right_tv) { // 描述
            FightDetailAct.show(this, mEventId);
        } else if (v.getId() == R.id.fight_map_rl_around) { //周边列表
            // Opens the nearby list around the event site; nothing happens until fight info with
            // coordinates has loaded.
            if (mFightInfo != null && !TextUtils.isEmpty(mFightInfo.eventLocationLat) && !TextUtils.isEmpty(mFightInfo.eventLocationLng)) {
                double lat = Double.parseDouble(mFightInfo.eventLocationLat);
                double lng = Double.parseDouble(mFightInfo.eventLocationLng);
                LatLng latLng = new LatLng(lat, lng);
                AroundListAct.show(this, 2, latLng, true);
            }
        } else if (v.getId() == R.id.fight_map_tv_add_fight) {
            // The button is disabled at once to block repeat taps, and currUserIsJoined is set
            // before the server answers; the joined socket event later hides the button.
            if (mFightInfo != null) {
                tv_add_fight.setFocusable(false);
                tv_add_fight.setEnabled(false);
                currUserIsJoined = true;
                sendCMD(SocketRequestType.join);
            }
        } else if (v.getId() == R.id.fight_map_tv_finish_fight) {
            new OarageAlertDialog(this).builder()
                    .setTitle("结束战斗")
                    .setMsg("是否确定结束此战斗？")
                    .setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finishFight();
                        }
                    }).setNegativeButton("取消", null).show();
        } else if (v.getId() == R.id.fight_map_rl_group_chat) { //群聊天
            // The group id is the event id prefixed with "GROUP:EVENT:", the same target the
            // receive listener and sendChatText use.
            String groupId = "GROUP:EVENT:" + mEventId;
            System.out.println("groupId=" + groupId);
            RongIM.getInstance().startGroupChat(this, groupId, "FightMapAct");
        } else if (v.getId() == R.id.fight_map_iv_live) {
            //直播添加页面
            ArrayList<KeyValue> kvs = new ArrayList<KeyValue>();
            // The live screen gets a one-item category list whose single entry is also passed as
            // the default choice.
            KeyValue keyValue = new KeyValue("救援现场", "event", true);
            kvs.add(keyValue);
            LiveAddAct.show(this, kvs, keyValue, mEventId);
        } else if (v.getId() == R.id.fight_map_iv_mubiao) {
            // Same steps as tapping the event marker: open the detail strip, switch to normal
            // mode, then centre on the event site.
            showDetail();
            switchModel(true);
            if (mFightInfo != null && !TextUtils.isEmpty(mFightInfo.eventLocationLat) && !TextUtils.isEmpty(mFightInfo.eventLocationLng)) {
                try {
                    double lat = Double.parseDouble(mFightInfo.eventLocationLat);
                    double lng = Double.parseDouble(mFightInfo.eventLocationLng);
                    LatLng ll = new LatLng(lat, lng);
                    moveMap(ll);
                } catch (Exception e) {
                }
            }
        } else if (v.getId() == R.id.fight_map_iv_hydrant) {
            // Status 1 opens the nearby hydrant list to pick one, and its result arrives in
            // onActivityResult; status 2 asks before disconnecting.
            if (getHydrantConnectStatus() == 1) {
                AroundHydrantListAct.show(this, mEventId, mLatLng);
            } else if (getHydrantConnectStatus() == 2) {
                new OarageAlertDialog(this).builder()
                        .setMsg("是否断开消防栓？")
                        .setPositiveButton("是", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                disuseHydrant();
                            }
                        }).setNegativeButton("否", null).show();
            } else { //不连通消防栓
                System.out.println("---");
            }
        } else if (v.getId() == R.id.fight_map_iv_model) {
            // Switches to follow mode and re-centres on the latest location update.
            switchModel(false);
        } else if (v.getId() == R.id.fight_map_iv_nav) {
            // Navigation runs from the latest location update to the event site; either point is
            // still null if no update or no usable fight info has arrived.
            BaiduNaviUtil.show(this, mLatLng, mMuBiaoLatLng);
        } else if (v.getId() == R.id.fight_map_iv_zengYuan) {
            new OarageAlertDialog(this).builder()
                    .setMsg("请求增援？")
                    .setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addZengYuan();
                        }
                    }).setNegativeButton("取消", null).show();
        } else if (v.getId() == R.id.fight_map_iv_layer) {
            // The dialog starts from the current layer choices; the LayerEvent and LayerTextEvent
            // handlers below apply new choices.
            new MapLayerDialog(this)
                    .builder()
                    .setStatus(showPerson, showHyd, showWater, showBuild, showText)
                    .show();
        } else if (v.getId() == R.id.fight_map_chat_tv_send) {
            hideSoftInput(et_text);
            // Blank or whitespace-only text is not sent, and text that is sent is trimmed first.
            if (!TextUtils.isEmpty(et_text.getText().toString().trim())) {
                sendChatText(et_text.getText().toString().trim());
            }
        } else if (v.getId() == R.id.fight_map_ll_location) {
            Log.e("DevLog", "什么也不做，设置点击事件是为了点击的时候不会穿透点击到地图上");
        } else if (v.getId() == R.id.fight_map_iv_suoxiao) {
            float zoom = mBaiduMap.getMapStatus().zoom;
            // Each zoom step ends in onMapStatusChangeFinish, which re-applies the layer gates and
            // redraws the geo rows.
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomOut());
        } else if (v.getId() == R.id.fight_map_iv_fangda) {
            float zoom = mBaiduMap.getMapStatus().zoom;
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomIn());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currUserIsJoined) {
                new OarageAlertDialog(this).builder()
                        .setMsg("是否确认退出战斗？")
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                sendCMD(SocketRequestType.leave);
                                finish();
                            }
                        }).setNegativeButton("取消", null).show();
            } else {
                finish();
            }
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * isFirst is true only for the call from the first location update. That call also zooms to
     * the event site, adds the event marker and sends the socket connect command. Later calls,
     * made after joining, only refresh state and the UI. Exceptions in the handler are printed and
     * dropped.
     */
    public void getFightInfo(final boolean isFirst) {
        Map<String, String> params = new HashMap<>();
        params.put("eventId", mEventId);
        String url = Config.getRealURL(this, "%s/fight/engine/info");
        OkHttpHelper.getInstance().post(url, params, new LoadingCallback<FightDetailResult>(this, null) {
            @Override
            public void success(FightDetailResult result) {
                try {
                    // A missing buttons list means no reinforce right.
                    if (result.buttons != null) {
                        hasZengYuanRight = RightUtils.hasReinforce(result.buttons);
                    } else {
                        hasZengYuanRight = false;
                    }
                    mFightInfo = result.body;
                    // A state above zero starts the close sequence instead of updating the map;
                    // for example a state of 1 opens the detail screen and finishes this one about
                    // a second later.
                    if (mFightInfo != null && mFightInfo.eventState != null && mFightInfo.eventState > 0) {
                        mCloseHandler.sendEmptyMessage(1);
                    } else {
                        // Parsed once. A null body or bad coordinate text leaves it null, which
                        // skips the event marker but still sends conn.
                        if (mMuBiaoLatLng == null) {
                            try {
                                double lat = Double.parseDouble(mFightInfo.eventLocationLat);
                                double lng = Double.parseDouble(mFightInfo.eventLocationLng);
                                mMuBiaoLatLng = new LatLng(lat, lng);
                            } catch (Exception e) {
                            }
                        }
                        if (isFirst) {
                            if (mMuBiaoLatLng != null) {
                                MapStatus mMapStatus = new MapStatus.Builder()
                                        .target(mMuBiaoLatLng)
                                        .zoom(18)
                                        .build();
                                MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
                                        .newMapStatus(mMapStatus);
                                mBaiduMap.animateMapStatus(mMapStatusUpdate);
                                //标记位置
                                MarkerOptions mMarkerOptions = new MarkerOptions();
                                mMarkerOptions.position(mMuBiaoLatLng);
                                // zIndex 0 keeps the event marker beneath the text labels, which
                                // use zIndex 2.
                                mMarkerOptions.icon(icon_event).zIndex(0);
                                mBaiduMap.addOverlay(mMarkerOptions);
                            }
                            sendCMD(SocketRequestType.conn);
                        }
                        updateUI();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void updateUI() {
        if (mFightInfo != null) {
            // The building name falls back to the event place when there is no building or its
            // name is empty; the distance text is worked out from mLatLng and the event
            // coordinates.
            String buildName = mFightInfo.building != null ? mFightInfo.building.buildingName : "";
            buildName = TextUtils.isEmpty(buildName) ? mFightInfo.eventPlace : buildName;
            tv_buildName.setText(buildName);
            String distance = MapUtil.getDistanceStr(mLatLng, mFightInfo.eventLocationLat, mFightInfo.eventLocationLng);
            tv_location.setText(distance + "  |  " + mFightInfo.eventLocation);
            // Live and reinforce buttons appear only for a logged-in user who has joined; the
            // hydrant button then waits on getMyInfo.
            if (MyApp.getUser_2() != null && currUserIsJoined) {
                iv_live.setVisibility(View.VISIBLE);
                iv_zengYuan.setVisibility(hasZengYuanRight ? View.VISIBLE : View.GONE);
                getMyInfo();
            }

            // The "true" tag is set by the joined socket event and keeps the end button hidden
            // after joining. Before that, the button is visible only when the logged-in user id
            // equals the event's userId.
            String canFinish = (String) tv_finish_fight.getTag();
            if (!TextUtils.isEmpty(canFinish) && canFinish.equals("true")) {
                tv_finish_fight.setVisibility(View.GONE);
            } else {
                boolean show = false;
                if (MyApp.getUser_2() != null && !TextUtils.isEmpty(MyApp.getUser_2().userId)
                        && !TextUtils.isEmpty(mFightInfo.userId)) {
                    show = MyApp.getUser_2().userId.equals(mFightInfo.userId) ? true : false;
                }
                tv_finish_fight.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Returns 2 when a hydrant was picked on this screen, or when a joined user's fight info names
     * a connected hydrant; in every other case it returns 1.
     */
    private int getHydrantConnectStatus() {
        int state = 1;
        if (mHydrantConnected) {
            state = 2;
        } else if (mFightInfo != null && currUserIsJoined && !TextUtils.isEmpty(mFightInfo.connectedFireHydrantId)) {
            state = 2;
        }
        return state;
    }

    /**
     * Animates to the point at zoom 18, which is above the 17 threshold, so the finish callback
     * turns on every zoom gate.
     */
    public void moveMap(LatLng latLng) {
        MapStatus mMapStatus = new MapStatus.Builder()
                .target(latLng)
                .zoom(18)
                .build();
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        mBaiduMap.animateMapStatus(mMapStatusUpdate);
    }

    @Override
    protected void onPause() {
        // The popup and its pending hide are cleared before the map view pauses; the Baidu MapView
        // needs the activity lifecycle calls passed on to it.
        hidePopHandler.removeCallbacks(hidePopRunnable);
        mBaiduMap.hideInfoWindow();
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The socket is shut down and queued marker tasks are interrupted before the subscriptions
        // and the RongIM listener are dropped. Location then stops, icon bitmaps are released and
        // the map is destroyed. mMapView is set to null, so a late location callback returns
        // early.
        destorySocket();
        mGeoExecutor.shutdownNow();
        EventBus.getDefault().unregister(this);
        RongIM.setOnReceiveMessageListener(null);
        destoryLocClient();
        MapUtil.destoryMapIcon(icon_build_normal, icon_unit, icon_build_danger,
                icon_car_standby, icon_car_duty, icon_car_action, icon_event,
                icon_hydrant, icon_hydrant_connected, icon_hydrant_repair,
                icon_org, icon_org_x5, icon_person, icon_water, icon_water_parking);
        mBaiduMap.setMyLocationEnabled(false);
        mSearch.destroy();
        mMapView.onDestroy();
        mMapView = null;
        super.onDestroy();
    }

    private void destoryLocClient() {
        if (mLocClient != null) {
            mLocClient.stop();
            mLocClient = null;
        }
    }

    private void hideMapViews() {
        // Removes one child of the map view by index, turns off the scale bar, and makes every
        // remaining ImageView or ZoomControls child invisible; this screen's own zoom buttons take
        // their place.
        mMapView.removeViewAt(2);
        mMapView.showScaleControl(false);
        int childCount = mMapView.getChildCount();
        View child = null;
        for (int i = 0; i < childCount; i++) {
            child = mMapView.getChildAt(i);
            if (child instanceof ImageView || child instanceof ZoomControls) {
                child.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * A hydrant counts as connected only when the picker returns RESULT_OK with a non-empty
     * hydrantId.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            String hydrantId = data.getStringExtra("hydrantId");
            if (!TextUtils.isEmpty(hydrantId)) {
                mHydrantConnected = true;
            }
        }
    }

    /**
     * Asks the server to send reinforcements for this event; success only shows a toast.
     */
    public void addZengYuan() {
        Map<String, String> params = new HashMap<>();
        params.put("eventId", mEventId);
        String url = Config.getRealURL(this, "%s/fight/engine/reinforce");
        OkHttpHelper.getInstance().post(url, params, new LoadingCallback<BaseResult>(this, false, null) {
            @Override
            public void success(BaseResult result) {
                toast("命令已下达！");
            }
        });
    }

    //------------------地图部分------------------

    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(final BDLocation location) {
            // Each location update is handled on the main thread because it touches the map and
            // views; the null map view check stops work after onDestroy.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (location == null || mMapView == null) {
                        return;
                    }
                    // Feeds the location dot on the map; accuracy comes from the update's radius,
                    // while direction is a constant rather than read from the update.
                    MyLocationData locData = new MyLocationData.Builder()
                            .accuracy(location.getRadius())
                            .direction(100).latitude(location.getLatitude())
                            .longitude(location.getLongitude()).build();
                    mBaiduMap.setMyLocationData(locData);

                    mLastLatLng = mLastLatLng != null ? mLastLatLng : new LatLng(location.getLatitude(), location.getLongitude());
                    mLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                    // A position that MapUtil.isLatLngEnabled rejects raises the failure toast
                    // once per instance, and processing still goes on with that position.
                    if (!isToasted && !MapUtil.isLatLngEnabled(mLatLng)) {
                        isToasted = true;
                        safeToast("定位失败！");
                    }
                    if (mLastLatLng == null) {
                        mLastLatLng = mLatLng;
                        sendCMD(SocketRequestType.move);
                    } else {
                        // A move command is sent only when getDistance scaled by 1000 exceeds 10.
                        // For example, 0.012 becomes 12 and sends, while 0.008 becomes 8 and does
                        // not. mLastLatLng then stays where it was, so small drifts add up until
                        // they pass the threshold.
                        if (BaseUtil.getDistance(mLastLatLng, mLatLng) * 1000 > 10) {
                            mLastLatLng = mLatLng;
                            sendCMD(SocketRequestType.move);
                        }
                    }

                    // The hydrant icon follows the connection status on every location update, so
                    // a connect or disconnect shows within about a second.
                    if (getHydrantConnectStatus() == 1) {
                        iv_hydrant.setImageResource(R.drawable.icon_h1);
                    } else if (getHydrantConnectStatus() == 2) {
                        iv_hydrant.setImageResource(R.drawable.icon_h2);
                    } else {
                        iv_hydrant.setImageResource(R.drawable.icon_h3);
                    }

                    // Only the first location update centres on the user and loads fight info;
                    // getFightInfo(true) then sends conn, which reads mLatLng, already set above.
                    if (isFirstLoc) {
                        isFirstLoc = false;
                        moveMap(mLatLng);
                        getFightInfo(true);
                    }
                    // Follow re-centring needs loaded fight info, a joined user and follow mode
                    // all at once.
                    if (mFightInfo != null && currUserIsJoined && isUpdate) {
                        moveMap(mLatLng);
                    }
                }
            });
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }

        @Override
        public void onConnectHotSpotMessage(String s, int i) {

        }
    }

    //------------------socket部分------------------

    private static final String GEO_INFO = "geo_INFO";

    public ArrayList<AroundInfo> mWaterInfos = new ArrayList<>();

    /**
     * Created in startSocket and shut down in onDestroy; sendCMD does nothing while it is null.
     */
    SocketClient mSocketClient = null;

    /**
     * Geo markers now on the map, changed only inside the synchronized marker methods; the event
     * marker is not in it.
     */
    private ArrayList<Marker> mMarks = new ArrayList<>();
    /**
     * A single thread, so marker updates run in the order they were submitted; shutdownNow in
     * onDestroy interrupts the work and drops queued tasks.
     */
    private final ExecutorService mGeoExecutor = Executors.newSingleThreadExecutor();
    /**
     * Text label overlays now drawn, kept so each rebuild can remove them first.
     */
    private ArrayList<Overlay> mTextOptionsList = new ArrayList<>();

    /**
     * Rows drawn after the last update; updateScreenGeos compares each new query result against
     * this snapshot.
     */
    private ArrayList<GeoInfo> mOldInfos = new ArrayList<>();
    /**
     * Scratch lists rebuilt on each diff; updateGeoList copies them because the executor runs
     * later.
     */
    private ArrayList<GeoInfo> mRemoveInfos = new ArrayList<>();
    private ArrayList<GeoInfo> mAddInfos = new ArrayList<>();

    private void startSocket() {
        // The host depends on the test setting, and both hosts use port 8897; init is called right
        // after getInstance.
        String host = SpUtils.isTest(this) ? "dev.sample-host.example" : "api.sample-host.example";
        mSocketClient = SocketClient.getInstance(host, 8897);
        mSocketClient.init();
    }

    private void destorySocket() {
        if (mSocketClient != null) {
            mSocketClient.shutdown();
        }
    }

    /**
     * Synchronized on the activity, so it waits while a label thread holds the lock. With an empty
     * snapshot every new row is added and nothing is removed. Otherwise nothing happens when both
     * sets hold the same rows. Example: old {A, B} and new {B, C} give the intersection {B},
     * remove {A} and add {C}, and the snapshot becomes {B, C}. Set checks use GeoInfo.equals.
     */
    private synchronized void updateScreenGeos() {
        List<GeoInfo> newInfos = getNewInfos();
        if (newInfos == null) {
            return;
        }
        // If the new result is empty too, nothing is drawn and the snapshot stays empty.
        if (mOldInfos.size() <= 0) {
            mOldInfos.addAll(newInfos);
            updateGeoList(null, newInfos);
        } else {
            // When the new result is empty but the snapshot is not, every old row is removed.
            if (!mOldInfos.containsAll(newInfos) || !newInfos.containsAll(mOldInfos)) {
                mAddInfos.clear();
                mRemoveInfos.clear();
                ArrayList<GeoInfo> tempOldInfos = new ArrayList<>();
                ArrayList<GeoInfo> tempNewInfos = new ArrayList<>();
                tempOldInfos.addAll(mOldInfos);
                tempNewInfos.addAll(newInfos);
                ArrayList<GeoInfo> mJiaoJiList = new ArrayList<>();//求交集
                mJiaoJiList.addAll(tempOldInfos);
                mJiaoJiList.retainAll(tempNewInfos);
                tempOldInfos.removeAll(mJiaoJiList);//老-交集=>移除
                mRemoveInfos.addAll(tempOldInfos);
                tempNewInfos.removeAll(mJiaoJiList);//新-交集=>增加
                mAddInfos.addAll(tempNewInfos);
                updateGeoList(mRemoveInfos, mAddInfos);
                mOldInfos.clear();
                mOldInfos.addAll(newInfos);
            }
        }
    }

    private List<GeoInfo> getNewInfos() {
        // The empty list is made before the query, so an error in the query reads as no rows.
        List<GeoInfo> newInfos = new ArrayList<>();
        try {
            LatLng rightUpLatLng = MapUtil.getRightUpLatLng(mMapView);
            LatLng leftDownLatLng = MapUtil.getLeftDownLatLng(mMapView);
            //查询当前屏幕范围内、所选图层的数据
            String where = " geoLocationLat >= %s and geoLocationLat <= %s and geoLocationLng >= %s and geoLocationLng <= %s ";
            // Bounds go in as plain number text: latitude between the lower-left and upper-right
            // corners, longitude the same way.
            String whereStr = String.format(where, leftDownLatLng.latitude + "", rightUpLatLng.latitude + "", leftDownLatLng.longitude + "", rightUpLatLng.longitude + "");
            // sb starts as " ( " with length 3, so the first type gets a leading space and later
            // ones a comma. Example: person and hydrant selected at zoom 17 give " (  'person' ,
            // 'hydrant' ) ".
            StringBuffer sb = new StringBuffer(" ( ");
            if (showPerson) {
                sb.append(sb.length() > 3 ? " , " : " ").append("'").append("person").append("'");
            }
            if (showHyd && showHydLayer) {
                sb.append(sb.length() > 3 ? " , " : " ").append("'").append("hydrant").append("'");
            }
            if (showWater && showWaterLayer) {
                sb.append(sb.length() > 3 ? " , " : " ").append("'").append("water").append("'");
            }
            if (showBuild && showBuildLayer) {
                sb.append(sb.length() > 3 ? " , " : " ").append("'").append("building").append("'");
            }
            sb.append(" ) ");
            whereStr += " and geoType in " + sb.toString();
            newInfos = new Select().from(GeoInfo.class).where(whereStr).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newInfos;
    }

    //------------------EventBus部分------------------

    public void onEventMainThread(String msg) {
        // Socket status strings arrive here on the main thread; strings not listed are ignored.
        if (!TextUtils.isEmpty(msg)) {
            if (msg.equals("event_toast_socket_error")) {
                hideLoading();
                toast("socket操作失败！");
            } else if (msg.equals("event_toast_socket_conned")) {
                // Hides the loading shown by sendCMD for conn, logs the time since connStart, and
                // then draws the geo rows now on screen.
                hideLoading();
                BaseUtil.printTime("连接用时：" + (System.currentTimeMillis() - connStart));
                connStart = 0;
                toast("连接成功！");
                updateScreenGeos();
            } else if (msg.equals("event_socket_event_joined")) {
                toast("加入战斗成功！");
                // On a confirmed join the join and end buttons disappear, and the "true" tag keeps
                // the end button hidden in updateUI. The chat panel appears, fight info is
                // refreshed without repeating the first-time marker and conn, and follow mode
                // starts.
                tv_add_fight.setVisibility(View.GONE);
                tv_finish_fight.setTag("true");
                tv_finish_fight.setVisibility(View.GONE);
                ll_chat_panel.setVisibility(View.VISIBLE);
                getFightInfo(false);
                switchModel(false);
            } else if (msg.equals("event_socket_event_sync")) {
                // A sync message redraws markers from the local table.
                updateScreenGeos();
            } else if (msg.equals("event_socket_event_leaved")) {
                toast("您已退出战斗");
                finish();
            } else if (msg.equals("event_socket_event_overed")) {
                // The dialog cannot be cancelled, so its button, which finishes the screen, is the
                // only way on.
                new OarageAlertDialog(this).builder()
                        .setTitle("战斗已结束")
                        .setMsg("当前战斗已结束！")
                        .setCancelable(false)
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        }).show();
            } else if (msg.equals("event_toast_socket_reconned")) {
                toast("重连成功！");
                // After reconnecting the user's state is restored: join again if joined, or plain
                // connect otherwise.
                if (currUserIsJoined) {
                    sendCMD(SocketRequestType.join);
                } else {
                    sendCMD(SocketRequestType.conn);
                }
            }
        }
    }

    public void onEventMainThread(LayerEvent layerEvent) {
        // Only the user's layer choices change; the zoom gates still apply in getNewInfos.
        if (layerEvent != null) {
            showPerson = layerEvent.showPerson;
            showHyd = layerEvent.showHyd;
            showWater = layerEvent.showWater;
            showBuild = layerEvent.showBuild;
            updateScreenGeos();
        }
    }

    public void onEventMainThread(LayerTextEvent layerTextEvent) {
        // Redraws or clears the labels for the new text setting.
        if (layerTextEvent != null) {
            showText = layerTextEvent.showText;
            updateTextOptions();
        }
    }

    /**
     * Packs the command code, event id and current position into the request and writes it on a
     * new thread, keeping socket I/O off the main thread. It reads mLatLng directly, so it expects
     * a location update to have arrived first. Only conn shows loading and starts the connection
     * timer.
     */
    private void sendCMD(final SocketRequestType type) {
        if (mSocketClient != null) {
            if (type == SocketRequestType.conn) {
                showLoading();
                connStart = System.currentTimeMillis();
                System.out.println("连接开始：" + connStart);
            }
            final FightRequestJsonBean f = new FightRequestJsonBean(type.getCode(), mEventId, mLatLng.latitude, mLatLng.longitude);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mSocketClient.sendCMD(f.toString());
                }
            }).start();
        }
    }

    /**
     * The method lock covers only starting the thread. The thread itself takes the activity lock,
     * so a label rebuild cannot interleave with marker changes or another rebuild. Old labels are
     * always removed, and new ones are added only when showText is on.
     */
    public synchronized void updateTextOptions() {
        new Thread() {
            @Override
            public void run() {
                synchronized (FightMapAct.this) {
                    List<GeoInfo> newInfos = getNewInfos();
                    removeTextOptions();
                    if (showText) addTextOptions(newInfos);
                }
            }
        }.start();
    }

    private synchronized void removeTextOptions() {
        //移除不需要的
        if (mTextOptionsList != null && mTextOptionsList.size() > 0) {
            for (Overlay overlay : mTextOptionsList) {
                overlay.remove();
            }
            mTextOptionsList.clear();
        }
    }

    /**
     * Skips rows whose coordinates are empty or do not parse. showText is checked again for each
     * row, so turning text off during a build stops further labels. The font size is 14 dp
     * converted to pixels.
     */
    private synchronized void addTextOptions(List<GeoInfo> geoInfos) {
        if (geoInfos != null && geoInfos.size() > 0) {
            try {
                for (GeoInfo info : geoInfos) {
                    if (!TextUtils.isEmpty(info.geoLocationLat) && !TextUtils.isEmpty(info.geoLocationLng)) {
                        LatLng ll = MapUtil.toLatLng(info.geoLocationLat, info.geoLocationLng);
                        if (ll == null) continue;
                        if (showText) {
                            TextOptions mTextOptions = new TextOptions();
                            mTextOptions.fontColor(getResources().getColor(R.color.text_color_black))
                                    .position(ll).text(info.geoTitle).fontSize(dip2px(this, 14))
                                    .zIndex(2).align(4, 8);
                            mTextOptionsList.add(mBaiduMap.addOverlay(mTextOptions));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Marker changes run in order on one background thread, and labels are rebuilt after them. removeMarks, addMarks
     * and the label methods all synchronize on the activity, so they run one at a time.
     */
    public synchronized void updateGeoList(final List<GeoInfo> removeList, final List<GeoInfo> addList) {
        // The lists are copied because callers pass the reusable mRemoveInfos and mAddInfos, which
        // the next diff clears, maybe before this task runs.
        final List<GeoInfo> removes = removeList != null ? new ArrayList<>(removeList) : null;
        final List<GeoInfo> adds = addList != null ? new ArrayList<>(addList) : null;
        mGeoExecutor.execute(new Runnable() {
            @Override
            public void run() {
                removeMarks(removes);
                addMarks(adds);
                // Labels are rebuilt after each marker change so they match the rows now on
                // screen.
                updateTextOptions();
            }
        });
    }

    /**
     * Markers are matched by geoId rather than by GeoInfo equality. Matches are gathered first and
     * removed afterwards, so mMarks is not changed while it is being iterated.
     */
    private synchronized void removeMarks(List<GeoInfo> infos) {
        if (infos != null && infos.size() > 0) {
            ArrayList<Marker> needRemoveMarkerList = new ArrayList<>();
            for (Marker marker : mMarks) {
                GeoInfo mGeoInfo = (GeoInfo) marker.getExtraInfo().get(GEO_INFO);
                for (GeoInfo geoInfo : infos) {
                    if (mGeoInfo.geoId.equals(geoInfo.geoId)) {
                        needRemoveMarkerList.add(marker);
                        break;
                    }
                }
            }
            for (Marker marker : needRemoveMarkerList) {
                mMarks.remove(marker);
                marker.remove();
            }
        }
    }

    /**
     * Rows with an empty latitude or longitude, or with one that does not parse, are skipped.
     */
    private synchronized void addMarks(List<GeoInfo> addList) {
        if (addList != null && addList.size() > 0) {
            try {
                for (GeoInfo info : addList) {
                    if (!TextUtils.isEmpty(info.geoLocationLat) && !TextUtils.isEmpty(info.geoLocationLng)) {
                        LatLng ll = MapUtil.toLatLng(info.geoLocationLat, info.geoLocationLng);
                        if (ll == null) continue;
                        MarkerOptions mMarkerOptions = new MarkerOptions();
                        mMarkerOptions.position(ll);
                        // Empty or unknown icon names fall back to icon_default.
                        mMarkerOptions.icon(getIcon(info.iconName));
                        Bundle bundle = new Bundle();
                        // The GeoInfo travels in the extra bundle under GEO_INFO; the marker click
                        // listener and removeMarks read it back.
                        bundle.putSerializable(GEO_INFO, info);
                        mMarkerOptions.extraInfo(bundle);
                        Marker marker1 = (Marker) mBaiduMap.addOverlay(mMarkerOptions);
                        mMarks.add(marker1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //------------------图标部分------------------
    BitmapDescriptor icon_default = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
    /**
     * Filled by initIcons at the end of processLogic and released in onDestroy; getIcon chooses
     * among them.
     */
    private BitmapDescriptor icon_build_normal = null;
    private BitmapDescriptor icon_unit = null;
    private BitmapDescriptor icon_build_danger = null;
    private BitmapDescriptor icon_car_standby = null; //待命
    private BitmapDescriptor icon_car_duty = null; //到岗
    private BitmapDescriptor icon_car_action = null; //行动
    private BitmapDescriptor icon_event = null;
    private BitmapDescriptor icon_hydrant = null; //消防栓
    private BitmapDescriptor icon_hydrant_connected = null;
    private BitmapDescriptor icon_hydrant_repair = null; //维修
    private BitmapDescriptor icon_hydrant_unit = null;
    private BitmapDescriptor icon_org = null;
    private BitmapDescriptor icon_org_x5 = null;
    private BitmapDescriptor icon_person = null; // 人员
    private BitmapDescriptor icon_water = null; //消防水源地
    private BitmapDescriptor icon_water_parking = null;

    //------------------RongIM部分------------------

    public void onEventMainThread(EventMsg event) {
        // Updates the chat strip from either chat listener. The sender's name is fetched
        // asynchronously, while time and text are set at once, and empty fields keep their
        // previous text.
        if (event != null) {
            if (!TextUtils.isEmpty(event.userId)) {
                getSenderInfo(event.userId);
            }
            if (!TextUtils.isEmpty(event.time)) {
                tv_chat_time.setText(event.time);
            }
            if (!TextUtils.isEmpty(event.msg)) {
                tv_chat_userMsg.setText(event.msg);
            }
        }
    }

    /**
     * Fetches the sender's profile and replaces any cached UserChatInfo row for that user id with
     * the new name and head image path; the name is shown followed by a full-width colon.
     */
    private void getSenderInfo(String userId) {
        if (!TextUtils.isEmpty(userId)) {
            Map<String, String> params = new HashMap<>();
            params.put("id", userId);
            String url = Config.getRealURL(this, "%s/im/rongio/userinfo");
            OkHttpHelper.getInstance().post(url, params, new LoadingCallback<UserDetailResult>(this, false, null) {
                @Override
                public void success(UserDetailResult result) {
                    if (result != null && result.body != null) {
                        String userId = result.body.userId;
                        String realName = result.body.realname;
                        String headUrl = Config.getImageOrVideoPath(result.body.headIcon);
                        new Delete().from(UserChatInfo.class).where(" userId = ? ", userId).execute();
                        UserChatInfo info = new UserChatInfo(userId, realName, headUrl);
                        tv_chat_userName.setText(realName + "：");
                        info.save();
                    }
                }
            });
        }
    }

    /**
     * Sends a text message to the event's group; the input is cleared only on success, so text
     * that failed to send stays in the box.
     */
    private void sendChatText(String text) {
        Conversation.ConversationType type = Conversation.ConversationType.GROUP;
        String targetId = "GROUP:EVENT:" + mEventId;
        MessageContent content = TextMessage.obtain(text);
        RongIM.getInstance().sendMessage(type, targetId, content, "", "", new RongIMClient.SendMessageCallback() {
            @Override
            public void onSuccess(Integer integer) {
                et_text.setText("");
            }

            @Override
            public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {

            }
        }, null);
    }

    /**
     * Passes each outgoing message through unchanged. After sending, it posts the message preview
     * with the current user's id and the local HH:mm time to the chat strip, whatever the send
     * status.
     */
    private class MySendMessageListener implements RongIM.OnSendMessageListener {
        @Override
        public io.rong.imlib.model.Message onSend(io.rong.imlib.model.Message message) {
            return message;
        }

        @Override
        public boolean onSent(io.rong.imlib.model.Message message, RongIM.SentMessageErrorCode sentMessageErrorCode) {
            if (message.getSentStatus() == io.rong.imlib.model.Message.SentStatus.FAILED) {
                if (sentMessageErrorCode == RongIM.SentMessageErrorCode.NOT_IN_CHATROOM) {
                    //不在聊天室
                } else if (sentMessageErrorCode == RongIM.SentMessageErrorCode.NOT_IN_DISCUSSION) {
                    //不在讨论组
                } else if (sentMessageErrorCode == RongIM.SentMessageErrorCode.NOT_IN_GROUP) {
                    //不在群组
                } else if (sentMessageErrorCode == RongIM.SentMessageErrorCode.REJECTED_BY_BLACKLIST) {
                    //你在他的黑名单中
                }
            }
            // Reads MyApp.getUser_2() without a null check, so a logged-in user is expected
            // whenever a message is sent.
            String userId = MyApp.getUser_2().userId;
            String time = BaseUtil.getHHmmTime(new Date().getTime());
            EventBus.getDefault().post(new EventMsg(userId, time, preview(message.getContent())));
            return false;
        }
    }

    /**
     * Text messages show their own content; images, voice and rich messages show a bracketed
     * label; any other type shows a generic sent-a-message label.
     */
    private static String preview(MessageContent content) {
        String sendText = "[发送了一条消息]";
        if (content instanceof TextMessage) {//文本 消息
            TextMessage textMessage = (TextMessage) content;
            sendText = textMessage.getContent();
        } else if (content instanceof ImageMessage) {//图片消息
            sendText = "[图片]";
        } else if (content instanceof VoiceMessage) {//语音消息
            sendText = "[语音]";
        } else if (content instanceof RichContentMessage) {//图文消息
            sendText = "[图文]";
        }
        return sendText;
    }

    private void initIcons() {
        // Loads one descriptor per marker drawable through MapUtil; onDestroy releases them
        // through MapUtil.destoryMapIcon.
        icon_build_normal = MapUtil.getBitmapDescriptor(this, R.drawable.icon_build);
        icon_unit = MapUtil.getBitmapDescriptor(this, R.drawable.icon_danwei);
        icon_build_danger = MapUtil.getBitmapDescriptor(this, R.drawable.ico_weihua);
        icon_car_standby = MapUtil.getBitmapDescriptor(this, R.drawable.icon_marker_car_10);
        icon_car_duty = MapUtil.getBitmapDescriptor(this, R.drawable.icon_marker_car_20);
        icon_car_action = MapUtil.getBitmapDescriptor(this, R.drawable.icon_marker_car_30);
        icon_event = MapUtil.getBitmapDescriptor(this, R.drawable.icon_huo);
        icon_hydrant = MapUtil.getBitmapDescriptor(this, R.drawable.icon_hydrant_1);
        icon_hydrant_connected = MapUtil.getBitmapDescriptor(this, R.drawable.icon_hydrant_2);
        icon_hydrant_repair = MapUtil.getBitmapDescriptor(this, R.drawable.icon_hydrant_3);
        icon_hydrant_unit = MapUtil.getBitmapDescriptor(this, R.drawable.icon_hydrant_unit);
        icon_org = MapUtil.getBitmapDescriptor(this, R.drawable.ico_xing);
        icon_org_x5 = MapUtil.getBitmapDescriptor(this, R.drawable.ico_hong_qi);
        icon_person = MapUtil.getBitmapDescriptor(this, R.drawable.icon_person);
        icon_water = MapUtil.getBitmapDescriptor(this, R.drawable.icon_water);
        icon_water_parking = MapUtil.getBitmapDescriptor(this, R.drawable.icon_water_parking);
    }

    /**
     * Maps the icon name stored on a GeoInfo row to a loaded descriptor; for example
     * "icon_enterprise" gives icon_unit and "icon_building_chemical" gives icon_build_danger.
     * Empty or unlisted names get icon_default.
     */
    private BitmapDescriptor getIcon(String iconName) {
        BitmapDescriptor icon = null;
        if (TextUtils.isEmpty(iconName)) {
            icon = icon_default;
        } else {
            if ("icon_building".equals(iconName)) {
                icon = icon_build_normal;
            } else if ("icon_building_chemical".equals(iconName)) {
                icon = icon_build_danger;
            } else if ("icon_car_standby".equals(iconName)) {
                icon = icon_car_standby;
            } else if ("icon_car_duty".equals(iconName)) {
                icon = icon_car_duty;
            } else if ("icon_car_action".equals(iconName)) {
                icon = icon_car_action;
            } else if ("icon_hydrant".equals(iconName)) {
                icon = icon_hydrant;
            } else if ("icon_hydrant_repair".equals(iconName)) {
                icon = icon_hydrant_repair;
            } else if ("icon_hydrant_connected".equals(iconName)) {
                icon = icon_hydrant_connected;
            } else if ("icon_hydrant_unit".equals(iconName)) {
                icon = icon_hydrant_unit;
            } else if ("icon_org".equals(iconName)) {
                icon = icon_org;
            } else if ("icon_org_x5".equals(iconName)) {
                icon = icon_org_x5;
            } else if ("icon_water".equals(iconName)) {
                icon = icon_water;
            } else if ("icon_water_parking".equals(iconName)) {
                icon = icon_water_parking;
            } else if ("icon_person".equals(iconName)) {
                icon = icon_person;
            } else if ("icon_enterprise".equals(iconName)) {
                icon = icon_unit;
            } else {
                icon = icon_default;
            }
        }
        return icon;
    }

    //----判断当前是否是战斗地图页面----
    public boolean isFightMapPage(Context context) {
        // Returns true when this activity's component is the top activity of any of up to 50
        // running tasks, and false when the component does not resolve or no task matches. Since
        // Android 5.0 getRunningTasks reports only the caller's own tasks.
        boolean flag = false;
        Intent intent = new Intent(context, FightMapAct.class);
        ComponentName cmpName = intent.resolveActivity(context.getPackageManager());
        if (cmpName != null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            @SuppressWarnings("deprecation")
            List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(50);
            for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
                if (taskInfo.topActivity.equals(cmpName)) {
                    return true;
                }
            }
        }
        return flag;
    }

}
