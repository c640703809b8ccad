/*
 * Lets the user pick a fire location on a Baidu map and choose a building for it, returning the
 * chosen BuildInfo to the caller. Once the map loads, a location fix centres the map, records the
 * city and loads a list of reported events for that city. Whenever the map settles, the centre is
 * reverse-geocoded into a title and address, and searchNearby rebuilds the list: a synthetic
 * "create here" row, then the events, then buildings from the server. Typing in the search box
 * asks for suggestions, and picking one runs a city POI search that moves the map, which starts
 * the same reverse-geocode cycle. The isMoveMap flag links map moves to the page-1 list rebuild,
 * deciding which row stays selected.
 */
package cc.xf119.lib.act.home.fight;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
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
import cc.xf119.lib.base.recycleview.BaseAdapter;
import cc.xf119.lib.base.recycleview.SimpleDividerDecoration;
import cc.xf119.lib.bean.BuildInfo;
import cc.xf119.lib.bean.BuildListResult;
import cc.xf119.lib.bean.MassesEventInfo;
import cc.xf119.lib.bean.MassesEventListResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;
import cc.xf119.lib.libs.refresh.MaterialRefreshListener;
import cc.xf119.lib.utils.LocationUtil;
import cc.xf119.lib.utils.RecyclerViewUtils;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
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

public class SelectFightLocationAct extends BaseAct{

	TextView picke_panel_tv;
	ImageView picke_panel_iv;
	LinearLayout ll_panel;
	RelativeLayout rl_mapPanel;
	MaterialRefreshLayout mMaterialRefreshLayout;
	RecyclerView mRecyclerView;
	
	AutoCompleteTextView keyWorldsView;
	MapView mMapView;
	/**
	 * Request code used by show, which the caller matches when the picked BuildInfo comes back
	 * under "param_1".
	 */
	public final static int REQUEST_CODE = 31;
	/**
	 * geoId given to the synthetic first row, which stands for creating a record at the map
	 * centre.
	 */
	public final static String ID_FIRST_ITEM = "ID_CURRENT_LOCATION";

    private SelectBuildListAdapter mAdapter;
    private List<BuildInfo> mInfos = new ArrayList<>();
    /**
     * One-based page for searchNearby; reset to 1 for a new centre or a refresh, raised by
     * load-more and lowered again if that load fails.
     */
    private int mCurrentPage = 1;
    private LinearLayoutManager mLinearLayoutManager;
    
    /**
     * Filled from the location fix; suggestion and POI searches do nothing while it is empty.
     */
    private String mCity;
    /**
     * Set by each reverse geocode and used both for the panel text and for the first row's title
     * and address.
     */
    private String mTitle = "";
    private String mAddress = "";
    private List<String> suggest;
    private ArrayAdapter<String> sugAdapter = null;
    GeoCoder mSearch = null;
    private PoiSearch mPoiSearch = null;
    private SuggestionSearch mSuggestionSearch = null;
    
    BaiduMap mBaiduMap;
    /**
     * Centre used for the nearby search; searchNearby does nothing while this is null, that is,
     * before a location fix, row click or map move.
     */
    private LatLng mLatLng = null;
    private PoiInfo mPoiInfo = null;
    
    /**
     * Reported events turned into BuildInfo rows, inserted after the first row whenever page 1 is
     * rebuilt.
     */
    private List<BuildInfo> massedList = new ArrayList<>();
    /**
     * Set by moveMap and cleared when page 1 comes back, so that load tells whether to keep the
     * current selection or reset it to the first row.
     */
    private boolean isMoveMap = false;
    
    public static void show(Activity context) {
		Intent intent = new Intent(context, SelectFightLocationAct.class);
		context.startActivityForResult(intent, REQUEST_CODE);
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
		picke_panel_tv = (TextView) findViewById(R.id.pick_address_panel_tv);
		picke_panel_iv = (ImageView) findViewById(R.id.pick_address_panel_iv);
	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void processLogic() {
		setTopTitle("位置");
		mTVTopRight.setText("确定");
		// Confirm only returns a result when a row is selected; otherwise the tap does nothing.
		mTVTopRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mAdapter != null && mAdapter.getSelectedInfo() != null) {
					BuildInfo info = mAdapter.getSelectedInfo();
					Intent intent = new Intent();
					intent.putExtra("param_1", info);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});

		// mPoiSearch is created after initSuggest, but it is only read inside suggestion click
		// callbacks, which fire after processLogic has finished.
		initSuggest();
		initMap();
		initSearch();

		// 初始化搜索模块，注册事件监听
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
					@Override
					public void onGetPoiResult(PoiResult result) {
						// A null or not-found result is ignored silently. On success, overlays are
						// cleared and the map moves to the first POI, and that move
						// reverse-geocodes the new centre.
						if (result == null) {
							return;
						}
						if (result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
							return;
						}
						if (result.error == SearchResult.ERRORNO.NO_ERROR) {
							mBaiduMap.clear();
							if (result.getAllPoi() != null && result.getAllPoi().size() > 0) {
								mPoiInfo = result.getAllPoi().get(0);
								LatLng ll = new LatLng(mPoiInfo.location.latitude, mPoiInfo.location.longitude);
								moveMap(ll);
							}
						}
					}

					@Override
					public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
					}

					@Override
					public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {
					}
				});
		initList();
		getPanelWidthHeight();
	}

	/**
	 * Posting defers the measurement until after layout, when both heights are known. topMargin =
	 * parentHeight/2 - height puts the panel's bottom edge at the map centre: a 800 px map and a
	 * 100 px panel give a 300 px margin, so the bottom sits at 400. It runs again after each
	 * reverse geocode because new text can change the panel's height.
	 */
	private void getPanelWidthHeight() {
		ll_panel.post(new Runnable() {
			@Override
			public void run() {
				int parentHeight = rl_mapPanel.getHeight();
				int height = ll_panel.getHeight();
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT); 
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				params.topMargin = (parentHeight/2) - height;
				ll_panel.setLayoutParams(params);
				Log.e("Dev123", "ThreadId=" + Thread.currentThread().getName() + ",width=" + ll_panel.getWidth() + ",params.height=" + ll_panel.getHeight() + ",top=" + ll_panel.getTop() + ",parent.height=" + parentHeight);
			}
		});

	}

	private void initMap() {
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			@Override
			public void onMapStatusChangeStart(MapStatus mapStatus) {
			}

			@Override
			public void onMapStatusChangeFinish(MapStatus mapStatus) {
				// Every finished pan or zoom, including the animations started by moveMap,
				// reverse-geocodes the new centre, and that result reloads page 1.
				mLatLng = mapStatus.target;
				mSearch.reverseGeoCode(new ReverseGeoCodeOption()
						.location(mLatLng));
			}

			@Override
			public void onMapStatusChange(MapStatus mapStatus) {
			}
		});
		mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				// Location is requested only after the map has loaded, so the moveMap in
				// getLocation has a ready map to animate.
				new LocationUtil(SelectFightLocationAct.this).startLocation();
			}
		});
		hideMapViews();
	}

	private void initSuggest() {
		// 初始化建议搜索模块，注册建议搜索事件监听
		sugAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line);
		keyWorldsView.setAdapter(sugAdapter);
		// A threshold of 1 shows the dropdown after a single character.
		keyWorldsView.setThreshold(1);

		mSuggestionSearch = SuggestionSearch.newInstance();
		mSuggestionSearch.setOnGetSuggestionResultListener(new OnGetSuggestionResultListener() {
					@Override
					public void onGetSuggestionResult(SuggestionResult res) {
						if (res == null || res.getAllSuggestions() == null) {
							return;
						}
						// Each result replaces both the list and the adapter; suggestions with a
						// null key are skipped.
						suggest = new ArrayList<String>();
						List<SuggestionResult.SuggestionInfo> infos = res.getAllSuggestions();
						for (SuggestionResult.SuggestionInfo info : infos) {
							if (info.key != null) {
								suggest.add(info.key);
							}
						}
						sugAdapter = new ArrayAdapter<String>(SelectFightLocationAct.this,
								R.layout.suggest_pick_item_tv, suggest);
						keyWorldsView.setAdapter(sugAdapter);
						sugAdapter.notifyDataSetChanged();
						keyWorldsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
										hideSoftInput(keyWorldsView);
										String text = ((TextView) view).getText().toString().trim();
										// Nothing is searched without a known city or a non-empty
										// picked text; otherwise the first page of a city POI
										// search is requested.
										if (TextUtils.isEmpty(mCity) || TextUtils.isEmpty(text)) {
											return;
										}
										mPoiSearch.searchInCity((new PoiCitySearchOption())
												.city(mCity).keyword(text).pageNum(0));
									}
								});
					}
				});

		keyWorldsView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				// Suggestions are requested only for non-empty text once the city is known.
				if (charSequence.length() <= 0 || TextUtils.isEmpty(mCity)) {
					return;
				}
				/**
				 * 使用建议搜索服务获取建议列表，结果在onGetSuggestionResult()中更新
				 */
				mSuggestionSearch.requestSuggestion((new SuggestionSearchOption())
						.keyword(charSequence.toString()).city(mCity));
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});
	}

	private void initSearch() {
		// 初始化搜索模块，注册事件监听
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			@Override
			public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

			}

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				// On failure the toast is shown and the panel, the list and mCurrentPage stay as
				// they were.
				if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
					Toast.makeText(SelectFightLocationAct.this, "抱歉，未能找到结果", Toast.LENGTH_SHORT).show();
					return;
				}
				mAddress = BaseUtil.getStringValue(result.getAddress());
				// If the address detail is null, mTitle keeps its previous value and falls back to
				// the full address only when it is empty.
				if (result.getAddressDetail() != null) {
					// 优先取街道号码和街道信息
					mTitle = BaseUtil.getStringValue(result.getAddressDetail().street) + BaseUtil.getStringValue(result.getAddressDetail().streetNumber);
				}
				if (TextUtils.isEmpty(mTitle)) {
					mTitle = mAddress;
				}
				picke_panel_tv.setText(BaseUtil.getStringValue(mTitle));
				getPanelWidthHeight();
				// A new centre always restarts the building list at page 1.
				mCurrentPage = 1;
				searchNearby();
			}
		});
	}

	private void initList() {
		mAdapter = new SelectBuildListAdapter(this, mInfos);
		mAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
			@Override
			public void onItemClicked(View view, int position) {
				// Rows with both building coordinates parse them with Double.parseDouble, which
				// throws on non-numeric text. Moving the map then reloads page 1, where isMoveMap
				// lets this selection survive if it has a buildingId and is still in the list.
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
			}
		});
        mRecyclerView.setAdapter(mAdapter);
 
        // 创建默认的线性LayoutManager 
        mLinearLayoutManager = new LinearLayoutManager(this);

        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.addItemDecoration(new SimpleDividerDecoration(this, 1));
        // Pull-to-refresh reloads the event list and then searches page 1 (needSearch true), while
        // load-more only fetches the next page of buildings.
        mMaterialRefreshLayout.setLoadMore(true);
        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
            	mCurrentPage = 1;
            	loadMassesList(true);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
            	mCurrentPage++;
            	searchNearby();
            }
        });
	}

	// 定位结果回调
	@Override
	public void getLocation(BDLocation location) {
		// Null fixes are ignored. The update is posted to the UI thread because it touches views
		// and the map. No search is started here, because the map move that follows triggers the
		// reverse geocode and the page-1 search.
		super.getLocation(location);
		if (location != null) {
			runOnUiThread(new Runnable() {
				public void run() {
					hideLoading();
					mLatLng = new LatLng(location.getLatitude(), location.getLongitude());
					moveMap(mLatLng);
					mCity = BaseUtil.getStringValue(location.getCity());
					loadMassesList(false);
				}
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
		// The three search clients are released along with the map; mMapView is nulled after its
		// own destroy call.
		mPoiSearch.destroy();
		mSuggestionSearch.destroy();
		mSearch.destroy();
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}
	
	/**
	 * Posts type, centre, page and flags as form fields. Page 1 replaces the list with the first
	 * row, the events and the results, and later pages append results to what is already there.
	 */
	private void searchNearby() {
		if (mLatLng != null) {
			Map<String, String> map = new HashMap<>();
			map.put("type", "building");
			map.put("valid", "0");
			map.put("lat", "" + mLatLng.latitude);
			map.put("lng", "" + mLatLng.longitude);
			map.put("page", "" + mCurrentPage);
			map.put("includeOrg", "1");
			OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/general/search/s"), map, new LoadingCallback<BuildListResult>(this, false, mMaterialRefreshLayout) {
				@Override
				public void success(BuildListResult result) {
					if (result != null && result.body != null) {
						BuildInfo mFirstItem = getFirstItem();
					    if (mCurrentPage == 1) {
						    mInfos.clear();
						    mInfos.add(mFirstItem);
						    if (massedList != null && massedList.size() > 0) {
						    	mInfos.addAll(massedList);
						    }
					    } 
					    mInfos.addAll(result.body);
					    mAdapter.setList(mInfos);
					    // Without a map move, the first row is selected and the list scrolls to
					    // the top. After a move, the earlier selection is kept if it has a
					    // buildingId and an equal entry is still listed; otherwise the first row
					    // is selected. The scroll target is the row above the selection, so an
					    // index of 5 scrolls to 4 and an index of 0 scrolls to 0. An index of -1
					    // means not found, and then no scroll happens.
					    if (mCurrentPage == 1) {
							if (!isMoveMap) {
								mAdapter.setSelectedInfo(mFirstItem);
								RecyclerViewUtils.moveToPosition(mLinearLayoutManager, mRecyclerView, 0);
							} else {
								BuildInfo bi = mAdapter.getSelectedInfo();
								if (bi != null && !TextUtils.isEmpty(bi.buildingId) && mInfos.contains(bi)) {
									mAdapter.setSelectedInfo(bi);
								} else {
									mAdapter.setSelectedInfo(mFirstItem);
								}
								BuildInfo si = mAdapter.getSelectedInfo();
								if (si != null) {
									int i = mInfos.indexOf(si);
									int j = i - 1;
									if (j >= 0 && j < mInfos.size()) {
										RecyclerViewUtils.moveToPosition(mLinearLayoutManager, mRecyclerView, j);
									} else if (i >= 0 && i < mInfos.size()) {
										RecyclerViewUtils.moveToPosition(mLinearLayoutManager, mRecyclerView, i);
									}
								}
							}
							// The flag is only cleared by a successful page-1 load; load-more
							// pages leave it set.
							isMoveMap = false;
						}
					}
				}

				@Override
				public void fail(String code, String msg, Exception e) {
					super.fail(code, msg, e);
					// Rolling the page back makes the next load-more retry the same page; page 1
					// is never lowered.
					if (mCurrentPage > 1) {
						mCurrentPage--;
					}
				}
			});
		}
	}
	
	/**
	 * Reads mLatLng without a null check; its only caller, searchNearby, has already checked it.
	 */
	private BuildInfo getFirstItem() {
		BuildInfo info = new BuildInfo();
		info.geoId = ID_FIRST_ITEM;
		info.geoTitle = BaseUtil.getStringValue(mTitle);
		info.orgName = "在当前位置创建...";
		info.enterpriseCount = 0;
		info.geoLocationLat = "" + mLatLng.latitude;
		info.geoLocationLng = "" + mLatLng.longitude;
		info.geoLocation = mAddress;
		return info;
	}

	private void loadMassesList(final boolean needSearch) {
		// Cleared before the request, so a failed request leaves no events in the next page-1
		// rebuild.
		massedList.clear();
		Map<String, String> map = new HashMap<>();
		map.put("city", BaseUtil.getStringValue(mCity));
		map.put("page", "1");
		OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/fight/engine/massesFireEventList"), map, new LoadingCallback<MassesEventListResult>(this, false, mMaterialRefreshLayout) {
			@Override
			public void success(MassesEventListResult result) {
				if (result != null && result.body != null && result.body.size() > 0) {
					for (int i = 0; i < result.body.size(); i++) {
						MassesEventInfo mi = result.body.get(i);
						BuildInfo info = new BuildInfo();
						// Event rows get geoIds made from their index in this response, so they
						// are unique within one load only.
						info.geoId = "ID_WX_USER" + i;
						info.geoTitle = BaseUtil.getStringValue(mi.eventBuildingName);
						info.orgName = BaseUtil.getStringValue(mi.eventLocation);
						info.geoLocation = BaseUtil.getStringValue(mi.eventLocation);
						info.tempTime = mi.eventCreateTime;
						info.enterpriseCount = 0;
						info.geoLocationLat = mi.eventLocationLat;
						info.geoLocationLng = mi.eventLocationLng;
						info.massesPhone = BaseUtil.getStringValue(mi.massesPhone);
						info.massesId = BaseUtil.getStringValue(mi.eventId);
						massedList.add(info);
					}
				}
				// The nearby search follows whether events loaded or not, but only when the caller
				// asked for it.
				if (needSearch) {
					searchNearby();
				}
			}

			@Override
			public void fail(String code, String msg, Exception e) {
				super.fail(code, msg, e);
				if (needSearch) {
					searchNearby();
				}
			}
		});
	}

    public void moveMap(LatLng latLng) {
    	// Set before the animation, so the reverse geocode and page-1 load it triggers treat the
    	// change as a move.
    	isMoveMap = true;
		MapStatus mMapStatus = new MapStatus.Builder()
		.target(latLng)
		.zoom(18)
		.build();
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
		.newMapStatus(mMapStatus);
		mBaiduMap.animateMapStatus(mMapStatusUpdate);
	}
	
	private void hideMapViews() {
		// 隐藏百度地图LOGO
		mMapView.removeViewAt(2);
		// 隐藏比例尺
		mMapView.showScaleControl(false);
		// 隐藏百度地图缩放控件
		int child = mMapView.getChildCount();
		View v;
		// Hides every direct ImageView or ZoomControls child of the map view that remains after
		// the removal above.
		for (int i = 0; i < child; i++) {
			v = mMapView.getChildAt(i);
			if (v instanceof ImageView || v instanceof ZoomControls) {
				v.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null) {
			// A result for request code 11 is passed straight back to this screen's caller as
			// BuildId and BuildName, and the screen finishes.
			if (requestCode == 11) {
				String mBuildId = data.getStringExtra("BuildId");
				String mBuildName = data.getStringExtra("BuildName");
				Intent intent = new Intent();
				intent.putExtra("BuildId", mBuildId);
				intent.putExtra("BuildName", mBuildName);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}

}
