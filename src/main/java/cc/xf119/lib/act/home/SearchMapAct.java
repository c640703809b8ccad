/*
 * Shows a map screen with two modes that take turns drawing markers. In map mode, each time the
 * map stops moving, the visible bounds go to the range endpoint and every marker is replaced by
 * the answer. In search mode, a keyword search around mLatLng comes back one page at a time; it
 * fills the list and draws labelled markers, and the map then zooms to fit them. The type passed
 * to show() decides three things: whether the device location is requested, whether the search
 * panel is hidden and whether a search runs at once. All of this waits for the map-loaded
 * callback. The two modes share the map, mModel, the paging counters, mInfos and the
 * list-visibility flags.
 */
package cc.xf119.lib.act.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.adapter.SearchMapResultListAdapter;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.AroundInfo;
import cc.xf119.lib.bean.AroundResult;
import cc.xf119.lib.bean.GeoInfo;
import cc.xf119.lib.bean.SearchParamBean;
import cc.xf119.lib.bean.SearchResultListResult;
import cc.xf119.lib.event.MapCloseEvent;
import cc.xf119.lib.event.MapGeoEvent;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.map.OverlayManager;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;
import cc.xf119.lib.libs.refresh.MaterialRefreshListener;
import cc.xf119.lib.utils.ActUtil;
import cc.xf119.lib.utils.LocationUtil;
import cc.xf119.lib.utils.MapUtil;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Describle:搜索地图
 */

public class SearchMapAct extends BaseAct {
    /**
     * Keys for a marker's extra bundle. Map-mode markers hold an AroundInfo under the first key
     * and search-mode markers hold a GeoInfo under the second. The marker click handler reads the
     * key that matches the current mode.
     */
    private final static String AROUND_INFO = "AROUND_INFO";
    private final static String GEO_INFO = "GEO_INFO";
    /**
     * 周边模式：地图上显示经过处理的数据
     */
    private final static int MODEL_MAP = 1;
    /**
     * 周边模式：搜索
     */
    private final static int MODEL_SEARCH = 2;

    /**
     * 参数1：1：周边；2：详细地址，不定位；3：先详细地址，再定位
     */
    public final static int TYPE_AROUND = 1;
    /**
     * TYPE_DETAIL hides the search panel in processLogic and, when a point is given, runs one
     * range search around it. TYPE_DETAIL_AROUND starts the keyword search through doLoadDatas.
     * Both types also put a default marker on the given point in addOverlay.
     */
    public final static int TYPE_DETAIL = 2;
    public final static int TYPE_DETAIL_AROUND = 3;
    ImageView iv_back;
    ImageView iv_clear;
    TextView tv_keyword;
    TextView tv_type;
    RelativeLayout rl_search;
    private View view_search_panel;

    LinearLayout ll_search;
    LinearLayout ll_showOrHide;

    MaterialRefreshLayout mMaterialRefreshLayout;
    ListView mListView;
    TextView tv_pageInfo;

    /**
     * Taken from mMapView in processLogic. The map view gets the activity's pause, resume and
     * destroy calls forwarded to it.
     */
    MapView mMapView;
    BaiduMap mBaiduMap;
    //定位图标描述
    BitmapDescriptor mCurrentMarker;

    /**
     * Search centre. It starts from intent extra param_2 and is overwritten by every location fix
     * in getLocation. doSearch does nothing while it is null.
     */
    private LatLng mLatLng;

    private SearchMapResultListAdapter mAdapter;

    /**
     * isShowOne turns true once a search answer has arrived, which makes the list toggle active.
     * isShowTwo tracks whether the list panel is visible.
     */
    private boolean isShowOne = false;
    private boolean isShowTwo = false;

    /**
     * Holds the currently loaded page of search results and is replaced whole by each search
     * answer. The toggle button and the marker click both read it.
     */
    private ArrayList<GeoInfo> mInfos=new ArrayList<GeoInfo>();
    /**
     * mCurrentPage is the page being requested, and mLoadedPage is the last page whose answer was
     * shown. Both refresh handlers step from mLoadedPage. Example: page 2 of 3 is loaded and
     * load-more requests page 3, but that request fails. mLoadedPage is still 2, so the next
     * load-more asks for page 3 again instead of page 4.
     */
    private int mCurrentPage = 1;
    private int mLoadedPage = 1;
    private int mTotalPage = 0;
    /**
     * Sent as the search parameters k, type and fq. showSearchView derives the last two from
     * mOriginType.
     */
    private String mSkey = "";
    private String mStype = "";
    private String mSfq = "";
    /**
     * 最原始的搜索条件:building,enterprise,hydrant,water
     */
    private String mOriginType = "";

    /**
     * Read from param_1 and defaults to TYPE_AROUND when the extra is absent.
     */
    private int mType;

    /**
     * Makes the next addOverlay call centre on mLatLng at zoom 18, then switches itself off. The
     * clear button turns it on again.
     */
    private boolean needMoveMap = true;//第一次才移动

    /**
     * 是否首次定位
     */
    boolean isFirstLoc = true;

    /**
     * The screen starts in map mode. onActivityResult or doLoadDatas switches it to search mode,
     * and the clear button switches it back. Only map mode reloads when the map moves.
     */
    private int mModel = MODEL_MAP;
    /**
     * Filled by initIcons and released in onDestroy. getIcon chooses among them by the server's
     * icon name.
     */
    private BitmapDescriptor icon_build_normal = null;
    private BitmapDescriptor icon_unit = null;
    private BitmapDescriptor icon_build_danger = null;
    private BitmapDescriptor icon_car_standby = null;
    private BitmapDescriptor icon_car_duty = null;
    private BitmapDescriptor icon_car_action = null;
    private BitmapDescriptor icon_hydrant = null;
    private BitmapDescriptor icon_event = null;

    private BitmapDescriptor icon_hydrant_connected = null;

    private BitmapDescriptor icon_hydrant_repair = null;
    private BitmapDescriptor icon_hydrant_unit = null;
    private BitmapDescriptor icon_org = null;
    private BitmapDescriptor icon_org_x5 = null;
    private BitmapDescriptor icon_person = null;
    private BitmapDescriptor icon_water = null;
    private BitmapDescriptor icon_water_parking = null;
    /**
     * Built when the field is initialised. getIcon falls back to it, and the given point in the
     * detail types is drawn with it.
     */
    BitmapDescriptor icon_default = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);

    /**
     * Opens the screen with only a type and an optional centre. With a null latLng, the device
     * location is requested once the map has loaded.
     */
    public static void show(Context context, int type, LatLng latLng) {
        Intent intent = new Intent(context, SearchMapAct.class);
        intent.putExtra("param_1", type);
        intent.putExtra("param_2", latLng);
        context.startActivity(intent);
    }

    /**
     * Also passes a geo type and a keyword, which processLogic stores in mOriginType and mSkey.
     * Only TYPE_DETAIL_AROUND runs the search with them straight away; the other types use them to
     * prefill the search screen.
     */
    public static void show(Context context, int type, LatLng latLng, String geoType,String key) {
        Intent intent = new Intent(context, SearchMapAct.class);
        intent.putExtra("param_1", type);
        intent.putExtra("param_2", latLng);
        intent.putExtra("param_3", geoType);
        intent.putExtra("param_4", key);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.search_map_act);
    }

    @Override
    protected TopView getTopViews() {
        return null;
    }

    @Override
    protected void findViews() {
        iv_back = (ImageView) findViewById(R.id.around_map_iv_back);
        iv_clear = (ImageView) findViewById(R.id.around_map_iv_clear);
        tv_type = (TextView) findViewById(R.id.around_map_tv_type);
        tv_keyword = (TextView) findViewById(R.id.around_map_tv_keyword);
        rl_search = (RelativeLayout) findViewById(R.id.around_map_rl_search);
        view_search_panel = findViewById(R.id.search_map_ll_search_panel);

        ll_search = (LinearLayout) findViewById(R.id.search_map_ll_search);
        ll_showOrHide = (LinearLayout) findViewById(R.id.search_map_ll_showOrHide);
        mMaterialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.search_map_list_refresh);
        mListView = (ListView) findViewById(R.id.search_map_list_lv);
        tv_pageInfo = (TextView) findViewById(R.id.search_map_tv_pageInfo);

        mMapView = (MapView) findViewById(R.id.around_map_mapview);
    }

    /**
     * Sends the back, clear, search-box and list-toggle views to onClick.
     */
    @Override
    protected void setListener() {
        setOnclickListener(this, new int[]{R.id.around_map_iv_back,
                R.id.around_map_iv_clear,
                R.id.around_map_rl_search,
                R.id.search_map_ll_showOrHide
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int i = v.getId();
        if (i == R.id.around_map_iv_back) {//返回
            finish();

        } else if (i == R.id.around_map_iv_clear) {//清空
            // Clearing resets every search input and hides the search widgets, then returns to map
            // mode and queries the visible range again. Because needMoveMap is turned back on,
            // that answer also recentres on mLatLng.
            mModel = MODEL_MAP;
            mSkey = "";
            tv_keyword.setText(mSkey);
            mOriginType = "";
            mStype = "";
            tv_type.setVisibility(View.GONE);
            mSfq = "";
            iv_clear.setVisibility(View.GONE);
            ll_search.setVisibility(View.GONE);
            isShowOne = false;
            needMoveMap = true;
            tv_pageInfo.setVisibility(View.GONE);
            searchRange();

        } else if (i == R.id.around_map_rl_search) {//搜索框
            // Opens the search screen prefilled with the current type and keyword. The choice made
            // there comes back through onActivityResult.
            SearchParamBean bean = new SearchParamBean(1);
            bean.geoType = mOriginType;
            bean.key = mSkey;
            SearchAct.show(this, bean);

        } else if (i == R.id.search_map_ll_showOrHide) {//列表显示或是隐藏
            // mInfos only gains rows from a search answer, and that answer also sets isShowOne.
            // Once rows exist, each tap therefore flips the list panel between shown and hidden.
            if (mInfos.size() <= 0) {
                toast("数据为空！");
            } else {
                if (isShowOne) {
                    if (isShowTwo) {
                        isShowTwo = false;
                        mMaterialRefreshLayout.setVisibility(View.GONE);
                    } else {
                        isShowTwo = true;
                        mMaterialRefreshLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Enters search mode with the keyword and type from the intent, then requests page 1. It acts
     * only for TYPE_DETAIL_AROUND, and doNext calls it only after the map has loaded with a
     * non-null centre.
     */
    public void doLoadDatas() {
        if (mType == TYPE_DETAIL_AROUND) {//先选中再定位
            mModel = MODEL_SEARCH;
            if (!TextUtils.isEmpty(mSkey)) {
                tv_keyword.setText(mSkey);
            }

            iv_clear.setVisibility(View.VISIBLE);
            ll_search.setVisibility(View.VISIBLE);
            mCurrentPage = 1;
            // Holds the total at 1 until pagination arrives, so a load-more gesture before the
            // first answer cannot ask for page 2.
            mTotalPage = 1;
            showSearchView();
            doSearch();

        }
    }

    @Override
    protected void processLogic() {
        // Registering first lets the close and recentre events reach the handlers below. onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        mType = getIntent().getIntExtra("param_1", TYPE_AROUND);
        mLatLng = getIntent().getParcelableExtra("param_2");
        // Hiding the panel leaves no way to start a keyword search in this type.
        if (mType == TYPE_DETAIL) {//不定位
            view_search_panel.setVisibility(View.GONE);
        }
        mOriginType = ActUtil.getString(this, "param_3");
        mSkey = ActUtil.getString(this, "param_4");

        mBaiduMap = mMapView.getMap();

        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);

        // Each finished pan or zoom in map mode reloads the visible range. In search mode, moves
        // started by moveMap or zoomToSpan trigger no request.
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                if (mModel == MODEL_MAP) {
                    searchRange();
                }
            }
        });
        // The map bounds and zoom used by searchRange are only read after this callback, so the
        // first load is started from here.
        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                doNext();
            }
        });
        // In map mode, a click opens the detail screen for the clicked item. In search mode, it
        // centres on the item, shows the list if it was hidden, highlights the row and scrolls to
        // it.
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                Bundle bundle = marker.getExtraInfo();
                if (bundle != null) {
                    if (mModel == MODEL_MAP) {
                        AroundInfo info = (AroundInfo) bundle.getSerializable(AROUND_INFO);
                        // A marker of the other mode, left until the new answer replaces it,
                        // holds none.
                        if (info == null) return false;
                        MapUtil.openDetail(SearchMapAct.this, info.geoType, info.geoId, info.enterpriseId);
                    } else {
                        GeoInfo geoInfo = (GeoInfo) bundle.getSerializable(GEO_INFO);
                        if (geoInfo == null) return false;
                        LatLng ll = new LatLng(Double.parseDouble(geoInfo.geoLocationLat), Double.parseDouble(geoInfo.geoLocationLng));
                        // -1 keeps the current zoom, because moveMap only sets a zoom above 0.
                        moveMap(ll, -1);
                        if (isShowOne && !isShowTwo) {
                            isShowTwo = true;
                            mMaterialRefreshLayout.setVisibility(View.VISIBLE);
                        }
                        mAdapter.setSelectedGeoInfo(geoInfo);
                        // indexOf compares with GeoInfo.equals and gives -1 when no row matches.
                        int index = mInfos.indexOf(geoInfo);
                        setListViewPos(index);
                    }
                }

                return false;
            }
        });
        initIcons();
        initList();
    }

    private void setListViewPos(int pos) {
        mListView.setSelection(pos);
        mListView.setSelected(true);
    }

    /**
     * Sent from elsewhere in the app to close this map screen.
     */
    public void onEventMainThread(MapCloseEvent event) {
        finish();
    }

    /**
     * Recentres on a geo item sent from elsewhere and keeps the current zoom.
     */
    public void onEventMainThread(MapGeoEvent event) {
        if (event == null || event.info == null) {
            return;
        }
        // A row without a usable coordinate gives null, which moveMap ignores.
        moveMap(MapUtil.toLatLng(event.info.geoLocationLat, event.info.geoLocationLng), -1);
    }

    /**
     * Without a start point, this asks for the device location; getLocation then centres and runs
     * the first range search. With a point, it centres at zoom 19. After that, TYPE_DETAIL runs
     * the range search at once and TYPE_DETAIL_AROUND starts the keyword search. TYPE_AROUND
     * starts no request here and relies on the status-change listener.
     */
    private void doNext() {
        if (mLatLng == null) {
            new LocationUtil((this)).startLocation();

        } else {
            Log.e("MapDev", "mtype=" + mType);
            MapStatus mMapStatus = new MapStatus.Builder().target(mLatLng).zoom(19).build();
            MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
            mBaiduMap.animateMapStatus(mMapStatusUpdate);
            if (mType == TYPE_DETAIL) {
                searchRange();
            } else if (mType == TYPE_DETAIL_AROUND) {
                doLoadDatas();
            }
        }
    }

    /**
     * Builds the geoTypes list, and the trailing comma is removed at the end. In map mode the
     * result is "X1,X2,X3,X4,X5,building,hydrant,water"; in search mode "enterprise" takes the
     * place of "building".
     */
    private String getGeoTypes() {
        StringBuffer sb = new StringBuffer("X1,X2,X3,X4,X5,");
        if (mModel == MODEL_MAP) {
            sb.append("building").append(",");
        } else if (mModel == MODEL_SEARCH) {
            sb.append("enterprise").append(",");
        }
        sb.append("hydrant").append(",");
        sb.append("water").append(",");
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * Posts the visible bounds and the zoom level. The right-up corner is sent as northeast and
     * the left-down corner as southwest. If either corner cannot be read, a toast is shown and no
     * request is made.
     */
    private void searchRange() {
        LatLng rightUpLatLng = MapUtil.getRightUpLatLng(mMapView);
        LatLng leftDownLatLng = MapUtil.getLeftDownLatLng(mMapView);
        if (rightUpLatLng == null || leftDownLatLng == null) {
            toast("未获取到地图范围");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("northeastLng", String.valueOf(rightUpLatLng.longitude));
        map.put("northeastLat", String.valueOf(rightUpLatLng.latitude));
        map.put("southwestLng", String.valueOf(leftDownLatLng.longitude));
        map.put("southwestLat", String.valueOf(leftDownLatLng.latitude));
        // The cast cuts off the fraction, so a zoom of 18.7 is sent as 18.
        map.put("mapLevel", String.valueOf((int) mBaiduMap.getMapStatus().zoom));
        map.put("geoTypes", getGeoTypes());
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/general/search/range"), map, new LoadingCallback<AroundResult>(this, false, null) {
            @Override
            public void success(AroundResult result) {
                // Overlays are cleared only when the answer has a body. An empty or failed answer
                // leaves the old markers on the map.
                if (result != null && result.body != null) {
                    mBaiduMap.clear();
                    addOverlay(result.body);
                }
            }
        });

    }

    /**
     * Requests one page of keyword results around mLatLng. The page number comes from
     * mCurrentPage, and each text parameter goes through BaseUtil.getStringValue with an empty
     * fallback.
     */
    public void doSearch() {

        if (mLatLng == null) return;
        Map<String, String> map = new HashMap<>();
        map.put("k", BaseUtil.getStringValue(mSkey, ""));
        map.put("type", BaseUtil.getStringValue(mStype, ""));
        map.put("fq", BaseUtil.getStringValue(mSfq, ""));
        map.put("sorts", "");
        map.put("lng", "" + mLatLng.longitude);
        map.put("lat", "" + mLatLng.latitude);
        map.put("distance", "");
        map.put("page", "" + mCurrentPage);

        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/general/search/s"), map, new LoadingCallback<SearchResultListResult>(this, mMaterialRefreshLayout) {
            @Override
            public void success(SearchResultListResult result) {
                if (result != null && result.body != null) {
                    // Without pagination in the answer, the previous total is kept. With it, the
                    // label shows e.g. "2 / 5" for page 2 of 5, and "0 / 0" when the total is 0.
                    if (result.pagination != null) {
                        mTotalPage = result.pagination.totalPages;
                        tv_pageInfo.setVisibility(View.VISIBLE);
                        if (mTotalPage > 0) {
                            tv_pageInfo.setText(mCurrentPage + " / " + mTotalPage);
                        } else {
                            tv_pageInfo.setText("0 / 0");
                        }
                    }
                    mBaiduMap.clear();
                    // The loaded page advances only here, on a successful answer, so the refresh
                    // handlers step from the last page actually shown.
                    mLoadedPage = mCurrentPage;
                    mInfos = result.body;
                    mAdapter.setList(mInfos);
                    addOverlay2(mInfos);
                    // isShowOne turns true even for an empty page so that the toggle is armed. The
                    // list panel is only shown when there are rows.
                    if (mInfos.size() <= 0) {
                        isShowOne = true;
                        isShowTwo = false;
                        mMaterialRefreshLayout.setVisibility(View.GONE);
                    } else {
                        isShowOne = true;
                        isShowTwo = true;
                        mMaterialRefreshLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Posts the work to the UI thread, where it adds one marker per range item with the icon
     * chosen from its iconName. Each marker's bundle holds its AroundInfo, which the click handler
     * opens.
     */
    public void addOverlay(final ArrayList<AroundInfo> infos) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An item whose coordinate is missing or not a number gets no marker.
                for (AroundInfo info : infos) {
                    // An item whose coordinate is missing or not a number gets no marker.
                    LatLng ll = MapUtil.toLatLng(info.geoLocationLat, info.geoLocationLng);
                    if (ll == null) continue;
                    MarkerOptions mMarkerOptions = new MarkerOptions();
                    mMarkerOptions.position(ll);
                    mMarkerOptions.icon(getIcon(info.iconName));
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(AROUND_INFO, info);
                    mMarkerOptions.extraInfo(bundle);
                    mBaiduMap.addOverlay(mMarkerOptions);
                }

                // In the detail types, the given point is marked with the default icon on top of
                // the range results.
                if (mType == TYPE_DETAIL || mType == TYPE_DETAIL_AROUND) {
                    MarkerOptions mMarkerOptions = new MarkerOptions();
                    mMarkerOptions.position(mLatLng);
                    mMarkerOptions.icon(icon_default);
                    mBaiduMap.addOverlay(mMarkerOptions);
                }

                if (needMoveMap) {
                    needMoveMap = false;
                    moveMap(mLatLng, 18);
                }
            }
        });
    }

    /**
     * Each result gets a marker that holds its GeoInfo and a text label with its title. All of
     * them go on the map together through an OverlayManager, and zoomToSpan then fits the view to
     * them.
     */
    public void addOverlay2(final ArrayList<GeoInfo> infos) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final List<OverlayOptions> mList = new ArrayList<>();
                for (GeoInfo info : infos) {
                    // Items that toLatLng cannot turn into a point get neither a marker nor a
                    // label.
                    LatLng ll = MapUtil.toLatLng(info.geoLocationLat, info.geoLocationLng);
                    if (ll == null) continue;
                    MarkerOptions mMarkerOptions = new MarkerOptions();
                    mMarkerOptions.position(ll);
                    mMarkerOptions.icon(getIcon(info.iconName));
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(GEO_INFO, info);
                    mMarkerOptions.extraInfo(bundle);
                    mList.add(mMarkerOptions);

                    // 标注名称文字
                    TextOptions mTextOptions = new TextOptions();
                    mTextOptions.fontColor(getResources().getColor(R.color.text_color_black)).position(ll)
                            .text(info.geoTitle).fontSize(SearchMapAct.dip2px(SearchMapAct.this,12)).zIndex(2).align(4, 8);
                    mList.add(mTextOptions);

                }

                OverlayManager mOverlayManager = new OverlayManager(mBaiduMap) {
                    @Override
                    public List<OverlayOptions> getOverlayOptions() {
                        return mList;
                    }

                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        return false;
                    }

                    @Override
                    public boolean onPolylineClick(Polyline polyline) {
                        return false;
                    }
                };
                mOverlayManager.addToMap();
                mOverlayManager.zoomToSpan();
            }
        });

    }

    /**
     * Animates to latLng and ignores null. A zoom above 0 also sets the level; 0 or less keeps the
     * current level, e.g. moveMap(p, 18) zooms to 18 while moveMap(p, -1) only pans.
     */
    public void moveMap(LatLng latLng, int zoom) {
        if (latLng != null) {
            MapStatus mMapStatus = null;
            if (zoom > 0) {
                mMapStatus = new MapStatus.Builder().target(latLng).zoom((float) zoom).build();
            } else {
                mMapStatus = new MapStatus.Builder().target(latLng).build();
            }
            MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
            mBaiduMap.animateMapStatus(mMapStatusUpdate);

        }
    }

    /**
     * 是否提示过
     */
    private boolean isToasted = false;

    /**
     * Location callback. Every fix updates the location layer and mLatLng, so later searches use
     * the newest fix. A toast about an unusable position is shown at most once. Only the first fix
     * centres at zoom 19 and runs a range search, and nothing happens once onDestroy has cleared
     * mMapView.
     */
    @Override
    public void getLocation(final BDLocation location) {
        if (location == null || mMapView == null) {
            return;
        }
        //must run on uiThread
        runOnUiThread(() -> {
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            mLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            if (!isToasted && !MapUtil.isLatLngEnabled(mLatLng)) {
                isToasted = true;
                safeToast("定位失败！");
            }

            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(),
                        location.getLongitude());
                MapStatus mMapStatus = new MapStatus.Builder().target(ll).zoom(19).build();
                MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
                mBaiduMap.animateMapStatus(mMapStatusUpdate);
                searchRange();
            }
        });

    }

    /**
     * Sends the text to toastHandler, which shows it on the thread the handler was created on.
     * Messages whose object is not a String are ignored.
     */
    private void safeToast(String message) {
        Message msg = Message.obtain();
        msg.obj = message;
        toastHandler.sendMessage(msg);
    }

    private Handler toastHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Object obj = msg.obj;
            if (obj != null && obj instanceof String) {
                toast((String) obj);
            }
        }
    };

    /**
     * Pause and resume are forwarded so that the map view follows the activity's lifecycle.
     */
    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    /**
     * Unregisters from events, turns off the location layer and destroys the map view. Setting
     * mMapView to null makes getLocation drop later fixes. The loaded marker icons are then
     * released.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        MapUtil.destoryMapIcon(icon_build_normal, icon_unit, icon_build_danger, icon_car_standby, icon_car_duty, icon_car_action, icon_event,
                icon_hydrant, icon_hydrant_connected, icon_hydrant_repair, icon_hydrant_unit,
                icon_org, icon_org_x5, icon_person, icon_water, icon_water_parking);
        super.onDestroy();
    }

    /**
     * Pulling down loads the previous page and pulling up loads the next; each answer replaces the
     * list instead of adding to it. Example: with page 1 of 4 loaded, pull-up requests page 2,
     * while pull-down finishes both indicators at once because there is no page 0.
     */
    private void initList() {
        mAdapter = new SearchMapResultListAdapter(this);
        mListView.setAdapter(mAdapter);
        mMaterialRefreshLayout.setLoadMore(true);

        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {

            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                mCurrentPage = mLoadedPage;
                if (mCurrentPage > 1) {
                    mCurrentPage -= 1;
                    doSearch();
                } else {
                    mMaterialRefreshLayout.finishRefresh();
                    mMaterialRefreshLayout.finishRefreshLoadMore();
                }
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                mCurrentPage = mLoadedPage;
                if (mCurrentPage < mTotalPage) {
                    mCurrentPage += 1;
                    doSearch();
                } else {
                    mMaterialRefreshLayout.finishRefresh();
                    mMaterialRefreshLayout.finishRefreshLoadMore();
                }
            }
        });
    }

    /**
     * Loads one descriptor per marker icon. They are released in onDestroy.
     */
    private void initIcons() {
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
     * Maps the server's icon name to a loaded descriptor by exact match. "icon_enterprise" uses
     * the unit icon, and an empty or unknown name falls back to icon_default.
     */
    private BitmapDescriptor getIcon(String iconName) {
        BitmapDescriptor icon;
        if (TextUtils.isEmpty(iconName)) {
            icon = icon_default;
        } else if ("icon_building".equals(iconName)) {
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
        return icon;
    }

    /**
     * Any OK result that carries data switches to search mode with the returned keyword and type.
     * It then derives the type and filter and requests page 1.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            mModel = MODEL_SEARCH;
            mSkey = data.getStringExtra("key");
            mOriginType = data.getStringExtra("geoType");
            tv_keyword.setText(mSkey);

            iv_clear.setVisibility(View.VISIBLE);
            ll_search.setVisibility(View.VISIBLE);
            mCurrentPage = 1;
            mTotalPage = 1;
            showSearchView();
            doSearch();
        }
    }

    /**
     * Turns the original type into the search type and filter. An empty type, as SearchAct
     * returns for a search without one, hides the label and clears mStype and mSfq. An unknown
     * type hides the label but keeps the previous mStype and mSfq.
     */
    private void showSearchView() {
        String typeStr = "";
        if (!TextUtils.isEmpty(mOriginType)) {
            tv_type.setVisibility(View.VISIBLE);
            // The comparisons ignore case. Example: "x5" sets type "enterprise" with a filter
            // limited to stationType_s:X5, while "X1,X2,X3,X4" sets the type list
            // "X0,X1,X2,X3,X4".
            if ("X1,X2,X3,X4".equalsIgnoreCase(mOriginType)) {
                typeStr = "消防站";
                mStype = "X0,X1,X2,X3,X4";
                mSfq = " state:1 ";
            } else if ("X5".equalsIgnoreCase(mOriginType)) {
                typeStr = "微型消防站";
                mStype = "enterprise";
                mSfq = " state:1,stationType_s:X5 ";
            } else if ("building".equalsIgnoreCase(mOriginType)) {
                typeStr = "建筑物";
                mStype = "building";
                mSfq = " state:1 ";
            } else if ("enterprise".equalsIgnoreCase(mOriginType)) {
                typeStr = "单位";
                mStype = "enterprise";
                mSfq = " state:1 ";
            } else if ("hydrant".equalsIgnoreCase(mOriginType)) {
                typeStr = "消火栓";
                mStype = "hydrant";
                mSfq = " state:1 ";
            } else if ("water".equalsIgnoreCase(mOriginType)) {
                typeStr = "水源";
                mStype = "water";
                mSfq = " state:1 ";
            } else {
                tv_type.setVisibility(View.GONE);
            }
            // For an unknown type, typeStr stays empty, so the hidden label is given empty text.
            tv_type.setText(BaseUtil.getStringValue(typeStr, ""));
        } else {
            tv_type.setVisibility(View.GONE);
            mStype = "";
            mSfq = "";
        }

    }
}
