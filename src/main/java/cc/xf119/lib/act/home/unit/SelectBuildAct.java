/*
 * Lets the user pick a building around a map location and returns its id and name to the caller.
 * Whenever the map stops moving, its centre is reverse-geocoded, and that result sets the title in
 * the centre panel and starts a page-1 server search for nearby buildings. The search results fill
 * both the map markers and the list, with a synthetic "create here" row placed first on every
 * page-1 load. Picking a list row or a search suggestion recentres the map, which restarts that
 * chain. The confirm button returns the selected building, or for the synthetic row opens
 * CreateBuildAct, whose result is forwarded back through onActivityResult; tapping a marker popup
 * returns that marker's building directly.
 */
package cc.xf119.lib.act.home.unit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import cc.xf119.lib.R;
import cc.xf119.lib.adapter.SelectBuildListAdapter;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.base.recycleview.SimpleDividerDecoration;
import cc.xf119.lib.bean.AroundInfo;
import cc.xf119.lib.bean.BuildInfo;
import cc.xf119.lib.bean.BuildListResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;
import cc.xf119.lib.libs.refresh.MaterialRefreshListener;
import cc.xf119.lib.utils.LocationUtil;
import cc.xf119.lib.utils.MapUtil;
import cc.xf119.lib.utils.RecyclerViewUtils;

import com.baidu.location.BDLocation;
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
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectBuildAct extends BaseAct {
    /**
     * 主布局区域
     */
    RelativeLayout rl_mapPanel;
    /**
     * 下拉刷新
     */
    MaterialRefreshLayout mMaterialRefreshLayout;
    /**
     * 列表布局
     */
    RecyclerView mRecyclerView;
    /**
     * 搜索输入框
     */
    AutoCompleteTextView keyWorldsView;
    /**
     * 地图
     */
    MapView mMapView;
    /**
     *地址框
     */
    LinearLayout ll_panel;
    /**
     *地址文字
     */
    TextView picke_panel_tv;
    /**
     *地址图标
     */
    ImageView picke_panel_iv;

    /**
     * Marker icons built once in initIcons and chosen per building by getIcon.
     */
    private BitmapDescriptor icon_build_normal = null;
    private BitmapDescriptor icon_unit = null;
    private BitmapDescriptor icon_build_danger = null;
    private BitmapDescriptor icon_org_x5 = null;
    /**
     * 列表适配器
     */
    private SelectBuildListAdapter mAdapter;
    /**
     * 列表布局管理器
     */
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * 列表数据
     */
    private List<BuildInfo> mInfos = new ArrayList<>();
    /**
     * 页面
     */
    private int mCurrentPage = 1;
    /**
     * Last page whose results were applied; load-more asks for this plus one, so a failed page is
     * retried rather than skipped. Example: pages 1 and 2 loaded, load-more requests 3; if 3
     * fails, mLoadedPage stays 2 and the next load-more asks for 3 again.
     */
    private int mLoadedPage;
    /**
     * 百度地图
     */
    BaiduMap mBaiduMap;
    /**
     * 地图中心
     */
    private LatLng mLatLng = null;
    /**
     * 标题
     */
    private String mTitle = "";
    /**
     * 详细地址
     */
    private String mAddress = "";
    /**
     * 城市
     */
    private String mCity;


    /**
     * Dropdown adapter for the search box; it is replaced with a fresh adapter on every suggestion
     * result.
     */
    private ArrayAdapter<String> sugAdapter = null;
    /**
     * Reverse geocoder driven by map movement; its result triggers the nearby search. It is
     * created in initSearch, which runs after initMap installs the listener that uses it.
     */
    GeoCoder mSearch=null;
    private PoiSearch mPoiSearch=null;
    private SuggestionSearch mSuggestionSearch=null;
    /**
     * First POI of the latest city keyword search; the map moves to its location.
     */
    private PoiInfo mPoiInfo=null;
    private List<String> suggest;

    /**
     * Closes a marker popup 3 seconds after it opens; showPopup and onDestroy cancel pending posts
     * so only the newest popup's timer runs and none fires after teardown.
     */
    private Handler hidePopHandler=new Handler();
    private Runnable hidePopRunnable =new Runnable() {
        @Override
        public void run() {
            if(mBaiduMap!=null)mBaiduMap.hideInfoWindow();
        }
    };
    /**
     * 是否拖动地图,拖动后不移动到第一页
     */
    private boolean isMoveMap =false;

    /**
     * geoId marking the synthetic first list row built by getFirstItem; the confirm button checks
     * it to choose between returning a result and opening CreateBuildAct.
     */
    public final static String ID_FIRST_ITEM = "ID_CURRENT_LOCATION";

    /**
     * Starts the picker for a result with REQUEST_CODE; the LatLng under "param_1" becomes the
     * initial map centre, and if it is null the device location is looked up instead once the map
     * loads.
     */
    public static void show(Activity context, LatLng latLng) {
        Intent it = new Intent(context, SelectBuildAct.class);
        it.putExtra("param_1", latLng);
        context.startActivityForResult(it, REQUEST_CODE);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.select_build_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle, mTVTopRight);
    }

    @Override
    protected void findViews() {
        rl_mapPanel = (RelativeLayout) findViewById(R.id.select_build_rl_mapPanel);
        mMaterialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.select_build_refresh);
        mRecyclerView = (RecyclerView) findViewById(R.id.select_build_recycleView);
        keyWorldsView = (AutoCompleteTextView) findViewById(R.id.select_build_searchkey);
        mMapView = (MapView) findViewById(R.id.select_build_mapview);
        ll_panel = (LinearLayout) findViewById(R.id.pick_address_ll_panel);
        picke_panel_tv = (TextView)findViewById(R.id.pick_address_panel_tv);
        picke_panel_iv = (ImageView)findViewById(R.id.pick_address_panel_iv);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processLogic() {
        setTopTitle("位置");
        mTVTopRight.setText("确定");
        // Nothing happens until a row is selected. A row whose geoId is empty or differs from
        // ID_FIRST_ITEM is a real building and is returned at once; the synthetic first row has no
        // building yet, so it opens CreateBuildAct instead.
        mTVTopRight.setOnClickListener(v -> {
            if (mAdapter != null && mAdapter.getSelectedInfo() != null) {
                BuildInfo info = mAdapter.getSelectedInfo();
                if (TextUtils.isEmpty(info.geoId) || !info.geoId.equals(ID_FIRST_ITEM)) {
                    Intent intent = new Intent();
                    intent.putExtra("BuildId", BaseUtil.getBuildId(info));
                    intent.putExtra("BuildName", BaseUtil.getBuildName(info));
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    CreateBuildAct.show(this, info);
                }
            }
        });
        initIcons();
        mLatLng = getIntent().getParcelableExtra("param_1");
        // initMap installs callbacks that call mSearch, which initSearch assigns next, so those
        // callbacks rely on initSearch having run before the map reports a status change.
        initSuggest();
        initMap();
        initSearch();
        mPoiSearch=PoiSearch.newInstance();
        // A city keyword search from the suggestion dropdown lands here; only the first POI is
        // used, and moving the map to it restarts reverse geocoding and the nearby search.
        mPoiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult result) {
                if (result==null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND)return;
                if (result.error == SearchResult.ERRORNO.NO_ERROR && result.getAllPoi()!=null&&result.getAllPoi().size()>0) {
                    mPoiInfo=result.getAllPoi().get(0);
                    LatLng ll=new LatLng(mPoiInfo.location.latitude,mPoiInfo.location.longitude);
                    moveMap(ll);
                }
            }
            @Override
            public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {}
            @Override
            public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {}
        });
        // initList must create mAdapter before any search result calls setList or getSelectedInfo.
        initList();
        getPanelWidthHeight();
    }

    private void getPanelWidthHeight(){
        // Posted so it runs after layout, when both heights are measured. The top margin puts the
        // panel's bottom edge at the vertical centre of the map area, over the map centre: parent
        // 800 px and panel 60 px give margin 340, bottom at 400.
        ll_panel.post(() -> {
            int parentHeight = rl_mapPanel.getHeight();
            int height = ll_panel.getHeight();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.topMargin = parentHeight / 2 - height;
            ll_panel.setLayoutParams(params);
        });
    }

    /**
     * 初始化百度地图服务
     */
    private void initMap() {
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                // Every finished pan, zoom or animation, including those started by moveMap,
                // updates the centre and reverse-geocodes it; the geocode result then reloads page
                // 1 of the list.
                mLatLng=mapStatus.target;
                mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(mLatLng));
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }
        });
        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                if(mLatLng!=null){
                    moveMap(mLatLng);
                }else{
                    new LocationUtil(SelectBuildAct.this).startLocation();
                }
            }
        });
        // Markers carry their building in the extra bundle under "param_1", set in addOverlay; a
        // marker without a bundle shows no popup.
        mBaiduMap.setOnMarkerClickListener(marker -> {
            Bundle bundle=marker.getExtraInfo();
            if(bundle!=null){
                AroundInfo info = (AroundInfo) bundle.getSerializable("param_1");
                showPopup(marker,info);
            }
            return false;
        });
        hideMapViews();
    }

    private void showPopup(Marker marker,AroundInfo info) {
        // Cancelling the pending hide first keeps an older timer from closing this new popup
        // early.
        hidePopHandler.removeCallbacks(hidePopRunnable);
        mBaiduMap.hideInfoWindow();
        // The Button is only rendered to a bitmap for the info window; taps reach the InfoWindow
        // listener, which returns the marker's geoId and geoTitle as the result. The -47 passed
        // below is the window's vertical offset from the marker.
        Button button = new Button(getApplicationContext());
        button.setBackgroundResource(R.drawable.popup);
        InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick() {
                setResult(info.geoId,info.geoTitle);
            }
        };
        button.setText(info.geoTitle);
        button.setTextColor(Color.BLACK);
        button.setPadding(dip2px(this, 10.0F), 0, dip2px(this, 10.0F), 0);
        LatLng ll = marker.getPosition();
        mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(button), ll, -47, listener);
        mBaiduMap.showInfoWindow(mInfoWindow);
        hidePopHandler.postDelayed(hidePopRunnable, 3000);
    }

    private void initIcons(){
        icon_build_normal = MapUtil.getBitmapDescriptor(this, R.drawable.icon_build);
        icon_unit = MapUtil.getBitmapDescriptor(this, R.drawable.icon_danwei);
        icon_build_danger = MapUtil.getBitmapDescriptor(this, R.drawable.ico_weihua);
        icon_org_x5 = MapUtil.getBitmapDescriptor(this, R.drawable.ico_hong_qi);
    }
    /**
     * Maps a server icon name to a preloaded marker icon; null or unknown names fall back to the
     * normal building icon.
     */
    private BitmapDescriptor getIcon(String icon_name){
        BitmapDescriptor icon = icon_build_normal;
        if ("icon_building".equals(icon_name)) {
            icon = icon_build_normal;
        } else if ("icon_building_chemical".equals(icon_name)) {
            icon = icon_build_danger;
        }else if("icon_org_x5".equals(icon_name)){
            icon = icon_org_x5;
        }else if("icon_enterprise".equals(icon_name)){
            icon = icon_unit;
        }
        return icon;
    }

    /**
     * 标记点的信息窗口
     */
    private InfoWindow mInfoWindow;
    /**
     * 查找建筑的请求码
     */
    public final static int REQUEST_CODE = 11;

    /**
     * 创建出推荐使用的地址验证的相关内容
     */
    private void initSuggest(){
        /*
         * 当输入关键字变化时，动态更新建议列表
         */
        sugAdapter=new ArrayAdapter<String>(this,android.R.layout.simple_dropdown_item_1line);
        keyWorldsView.setAdapter(sugAdapter);
        // A threshold of 1 lets the dropdown open after a single typed character.
        keyWorldsView.setThreshold(1);
        //创建推荐的实例相关的内容
        mSuggestionSearch=SuggestionSearch.newInstance();
        mSuggestionSearch.setOnGetSuggestionResultListener(new OnGetSuggestionResultListener() {
            @Override
            public void onGetSuggestionResult(SuggestionResult suggestionResult) {
                if (suggestionResult == null || suggestionResult.getAllSuggestions() == null) {
                    return;
                }
                // Each result rebuilds the key list, skipping null keys, and swaps in a new
                // adapter; the item click listener is reinstalled each time as well.
                suggest = new ArrayList<>();
                for (SuggestionResult.SuggestionInfo info : suggestionResult.getAllSuggestions()) {
                    if (info.key != null) {
                        suggest.add(info.key);
                    }
                }
                sugAdapter = new ArrayAdapter<String>(SelectBuildAct.this, R.layout.suggest_pick_item_tv, suggest);
                keyWorldsView.setAdapter(sugAdapter);
                sugAdapter.notifyDataSetChanged();
                keyWorldsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        hideSoftInput(keyWorldsView);
                        // The tapped suggestion's text is searched as a keyword inside mCity,
                        // first page only; without a known city nothing is sent.
                        String keyWords = ((TextView) view).getText().toString().trim();
                        if(!TextUtils.isEmpty(keyWords) && !TextUtils.isEmpty(mCity)){
                            mPoiSearch.searchInCity((new PoiCitySearchOption())
                                    .city(mCity)
                                    .keyword(keyWords)
                                    .pageNum(0));
                        }
                    }
                });
            }
        });
        keyWorldsView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                // Suggestions are requested on every non-empty edit, but only once getLocation has
                // supplied mCity.
                if (cs.length() <= 0||TextUtils.isEmpty(mCity)) {
                    return;
                }
                mSuggestionSearch.requestSuggestion((new SuggestionSearchOption())
                        .keyword(cs.toString()).city(mCity));
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    /**
     * 通过经纬度，获取地址
     */
    private void initSearch(){
        mSearch=GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

            }
            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                // On failure only the toast appears; the title, panel and list keep their previous
                // contents.
                if (reverseGeoCodeResult == null || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
                    Toast.makeText(SelectBuildAct.this, "抱歉，未能找到结果", Toast.LENGTH_SHORT).show();
                    return;
                }
                mAddress = BaseUtil.getStringValue(reverseGeoCodeResult.getAddress());
                List<PoiInfo> infos = reverseGeoCodeResult.getPoiList();
                if(infos != null && infos.size() >0){
                    PoiInfo info = infos.get(0);
                    // mTitle is overwritten only when the first POI has a name, so a location
                    // without one keeps the previous title.
                    if(info != null && !TextUtils.isEmpty(info.name)){
                        mTitle = info.name;
                    }
                }
                picke_panel_tv.setText(BaseUtil.getStringValue(mTitle));
                // The panel is repositioned because the new title may change its height.
                getPanelWidthHeight();

                mCurrentPage = 1;
                searchNearby();
            }
        });
    }

    /**
     * 设定好列表项
     */
    private void initList() {
        mAdapter = new SelectBuildListAdapter(this,mInfos);
        // Tapping a row with coordinates recentres the map on it, which through the status-change
        // and geocode chain reloads page 1 around that building; since moveMap sets isMoveMap,
        // that reload keeps this row selected if it is still in the new list.
        mAdapter.setOnItemClickListener((view, position) -> {
            BuildInfo bean = mInfos.get(position);
            if (bean != null) {
                if (!TextUtils.isEmpty(bean.buildingLocationLat) && !TextUtils.isEmpty(bean.buildingLocationLng)) {
                    double lat = Double.parseDouble(bean.buildingLocationLat);
                    double lng = Double.parseDouble(bean.buildingLocationLng);
                    mLatLng = new LatLng(lat, lng);
                    moveMap(mLatLng);
                }
                mAdapter.setSelectedInfo(bean);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mLinearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.addItemDecoration(new SimpleDividerDecoration(this, 1));

        // Pull-down restarts at page 1. Load-more asks for the page after the last loaded one.
        mMaterialRefreshLayout.setLoadMore(true);
        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(final MaterialRefreshLayout materialRefreshLayout) {
                mCurrentPage = 1;
                searchNearby();
            }

            @Override
            public void onRefreshLoadMore(final MaterialRefreshLayout materialRefreshLayout) {
                mCurrentPage = mLoadedPage + 1;
                searchNearby();
            }
        });
    }


    @Override
    public void getLocationLatLng(LatLng latLng) {
        // The location may arrive off the main thread, so the move is posted to the UI thread; a
        // null location leaves the map where it is.
        runOnUiThread(() -> {
            if (latLng != null) {
                mLatLng = latLng;
                moveMap(mLatLng);
            }
        });
    }
    @Override
    public void getLocation(BDLocation bdLocation) {
        super.getLocation(bdLocation);
        if(bdLocation != null){
            runOnUiThread(()->{
                // mCity is set only here; suggestion requests and city POI searches stay disabled
                // until it is non-empty.
                mCity = BaseUtil.getStringValue(bdLocation.getCity());
            });
        }
    }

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

    @Override
    protected void onDestroy() {
        // Pending popup hides are cancelled and the search clients released before the MapView
        // itself is destroyed.
        hidePopHandler.removeCallbacks(hidePopRunnable);
        mPoiSearch.destroy();
        mSuggestionSearch.destroy();
        mSearch.destroy();
        mMapView.onDestroy();
        mMapView = null;
        super.onDestroy();
    }

    /**
     * 搜寻附近的建筑
     */
    private void searchNearby() {
        // Page 1 clears all map overlays. When mLatLng is null no request is
        // sent.
        if (mCurrentPage == 1) {
            mBaiduMap.clear();
        }
        if (mLatLng == null) {
            return;
        }
        // The request sends the current centre and page; page is the only value that differs
        // between a refresh and a load-more.
        Map<String, String> map = new HashMap<>();
        map.put("type", "building");
        map.put("valid", "0");
        map.put("lat", "" + mLatLng.latitude);
        map.put("lng", "" + mLatLng.longitude);
        map.put("page", "" + mCurrentPage);
        map.put("includeOrg", "1");

        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/general/search/s"), map,
                new LoadingCallback<BuildListResult>(this, false, mMaterialRefreshLayout) {
                    @Override
                    public void success(BuildListResult result) {
                        // A missing body leaves the list untouched; on page 1 the markers were
                        // already cleared above.
                        if (result == null || result.body == null) {
                            return;
                        }
                        addOverlay(result.body);
                        // Page 1 replaces the list and puts a fresh synthetic row, built from the
                        // current title, address and centre, at index 0; later pages append after
                        // the existing rows.
                        BuildInfo mFirstItem = getFirstItem();
                        if (mCurrentPage == 1) {
                            mInfos.clear();
                            mInfos.add(mFirstItem);
                        }
                        mInfos.addAll(result.body);
                        mLoadedPage = mCurrentPage;
                        mAdapter.setList(mInfos);

                        if(mCurrentPage == 1) {
                            // When the reload did not follow moveMap, the synthetic row is
                            // selected and the list scrolls to the top.
                            if(!isMoveMap) {
                                mAdapter.setSelectedInfo(mFirstItem);
                                RecyclerViewUtils.moveToPosition(mLinearLayoutManager, mRecyclerView, 0);
                            }else{
                                // After moveMap the previous selection is kept when it has a
                                // buildingId and is still in the list, as judged by BuildInfo's
                                // equals; otherwise the synthetic row is selected.
                                BuildInfo bi=mAdapter.getSelectedInfo();
                                if(bi !=null && !TextUtils.isEmpty(bi.buildingId) && mInfos.contains(bi)){
                                    mAdapter.setSelectedInfo(bi);
                                }else{
                                    mAdapter.setSelectedInfo(mFirstItem);
                                }
                                BuildInfo si = mAdapter.getSelectedInfo();
                                if (si !=null) {
                                    // Scrolls to one row above the selection so some context
                                    // shows: a selection at index 3 scrolls to 2, at index 0
                                    // scrolls to 0, and a selection not found (index -1) causes no
                                    // scroll.
                                    int i=mInfos.indexOf(si);
                                    int j=i-1;
                                    if (j >= 0 && j < mInfos.size()) {
                                        RecyclerViewUtils.moveToPosition(mLinearLayoutManager, mRecyclerView, j);
                                    }else if(i >= 0 && i < mInfos.size()) {
                                        RecyclerViewUtils.moveToPosition(mLinearLayoutManager, mRecyclerView, i);
                                    }
                                }
                            }
                            // Reset only after a page-1 result, so load-more pages never consume
                            // the flag.
                            isMoveMap = false;
                        }

                    }
                });
    }

    /***
     * 增加新的地址内容
     * @param infos
     */
    public void addOverlay(ArrayList<BuildInfo> infos) {
        // Each building becomes a marker with its icon and with the building itself stored under
        // "param_1" for the marker click listener; coordinates come from the geoLocationLat and
        // geoLocationLng strings.
        runOnUiThread(() -> {
            for (AroundInfo info : infos) {
                LatLng ll = new LatLng(Double.parseDouble(info.geoLocationLat), Double.parseDouble(info.geoLocationLng));
                MarkerOptions mMarkerOptions = new MarkerOptions();
                mMarkerOptions.position(ll);
                mMarkerOptions.icon(getIcon(info.iconName));
                Bundle bundle=new Bundle();
                bundle.putSerializable("param_1",info);
                mMarkerOptions.extraInfo(bundle);
                mBaiduMap.addOverlay(mMarkerOptions);
            }

        });
    }

    /**
     * Builds the "create at current location" row, marked with ID_FIRST_ITEM, titled with the last
     * geocoded title and carrying the current centre and address. It reads mLatLng directly, so
     * the centre must be non-null when it runs.
     */
    private BuildInfo getFirstItem(){
        BuildInfo info = new BuildInfo();
        info.geoId = ID_FIRST_ITEM;
        info.geoTitle = BaseUtil.getStringValue(mTitle);
        info.orgName = "在当前位置创建...";
        info.enterpriseCount=0;
        info.buildingLocationLat = "" + mLatLng.latitude;
        info.buildingLocationLng = "" + mLatLng.longitude;
        info.geoLocation = mAddress;
        return info;
    }
    /**
     * 移动地图
     *
     * @param latLng
     */
    public void moveMap(LatLng latLng) {
        // Flags the next page-1 load as a recentring so searchNearby keeps the current selection
        // instead of resetting to the synthetic row. Zoom is fixed at 18, and the animation's
        // finish fires the status-change listener.
        isMoveMap =true;
        MapStatus mMapStatus = new MapStatus.Builder()
                .target(latLng)
                .zoom(18f)
                .build();
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        mBaiduMap.animateMapStatus(mMapStatusUpdate);
    }

    private void hideMapViews() {
        // The child at index 2 is removed before the count is read; the remaining ImageView and
        // ZoomControls children are made invisible, which keeps their layout space.
        mMapView.removeViewAt(2);
        mMapView.showScaleControl(false);
        final int count = mMapView.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = mMapView.getChildAt(i);
            if (child instanceof ImageView || child instanceof ZoomControls) {
                child.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for REQUEST_CODE that carries data is forwarded; its BuildId
        // and BuildName become this activity's own result.
        if(resultCode != RESULT_OK || data == null || requestCode != REQUEST_CODE){
            return;
        }
        String mBuildId = data.getStringExtra("BuildId");
        String mBuildName = data.getStringExtra("BuildName");
        setResult(mBuildId,mBuildName);
    }

    /**
     * Finishes with RESULT_OK only when both id and name are non-empty; otherwise the activity
     * stays open and sets no result.
     */
    private void setResult(String buildId,String buildName){
        if(!TextUtils.isEmpty(buildId) && !TextUtils.isEmpty(buildName)){
            Intent intent = new Intent();
            intent.putExtra("BuildId", buildId);
            intent.putExtra("BuildName", buildName);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
