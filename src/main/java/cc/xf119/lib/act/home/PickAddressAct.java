/*
 * Lets the user pick a location on a Baidu map and sends it back to the activity that started this
 * screen. Once the map loads, a location request starts. Each fix records the city and, on the
 * first fix only, centres the map. Whenever a map move finishes, the centre is stored,
 * reverse-geocoded to fill the panel text and street, and sent to the server as the visible
 * bounds, and the matching buildings are drawn as markers. Typed keywords fetch suggestions within
 * the city, and picking one runs a city POI search whose first hit moves the map, which repeats
 * that path. Tapping a marker or the panel packs a BuildInfo plus the street into the result and
 * finishes.
 */
package cc.xf119.lib.act.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.AroundInfo;
import cc.xf119.lib.bean.AroundResult;
import cc.xf119.lib.bean.BuildInfo;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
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
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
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

public class PickAddressAct extends BaseAct implements
		OnGetGeoCoderResultListener {
	/**
	 * Bundle key under which each marker's AroundInfo is stored in addOverlay and read back in the
	 * marker click listener.
	 */
	private final static String AROUND_INFO = "AROUND_INFO";
	/**
	 * Request code passed by show; the caller matches it in onActivityResult to read the
	 * "BuildInfo" and "Street" extras.
	 */
	public static final int GET_ADDRESS = 11;
	private ArrayAdapter<String> sugAdapter = null;
	AutoCompleteTextView keyWorldsView;
	MapView mMapView;
	BaiduMap mBaiduMap;
	LinearLayout ll_panel;
	TextView picke_panel_tv;

	// 搜索
	GeoCoder mSearch = null;
	private PoiSearch mPoiSearch = null;
	private SuggestionSearch mSuggestionSearch = null;
	private String mCity;

	private List<String> suggest;

	public static void show(Activity context){
		Intent intent = new Intent(context,PickAddressAct.class);
		context.startActivityForResult(intent,GET_ADDRESS);
	}

	@Override
	protected BaseAct getAct() {
		return this;
	}

	@Override
	protected void loadLayout() {
		setContentView(R.layout.pick_address_act);
	}

	@Override
	protected TopView getTopViews() {
		return new TopView(mRLTopLeft, mTVTopTitle);
	}

	@Override
	protected void findViews() {
		keyWorldsView = (AutoCompleteTextView) findViewById(R.id.searchkey);
		mMapView = (MapView) findViewById(R.id.pick_address_mapview);
		ll_panel = (LinearLayout) findViewById(R.id.pick_address_ll_panel);
		picke_panel_tv = (TextView) findViewById(R.id.pick_address_panel_tv);
		picke_panel_iv = (ImageView) findViewById(R.id.pick_address_panel_iv);
	}

	ImageView picke_panel_iv;

	@Override
	protected void setListener() {
		setOnclickListener(this, new int[]{R.id.pick_address_ll_panel});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Uses the POI's name as the title only when the last POI hit's coordinates exactly equal
		// the current centre, with the address text as fallback for an empty name. Otherwise both
		// title and location are the panel's address text. Before any map move has finished,
		// mLatLng is null and a tap does nothing.
		if (v.getId() == R.id.pick_address_ll_panel) {
			if (mPoiInfo != null && mLatLng != null && mPoiInfo.location.latitude == mLatLng.latitude
					&& mPoiInfo.location.longitude == mLatLng.longitude) {
				String strAddress = picke_panel_tv.getText().toString().trim();
				// The id is null because this pick does not come from a server building.
				setResult(null, TextUtils.isEmpty(mPoiInfo.name) ? strAddress : mPoiInfo.name, strAddress, mPoiInfo.location.latitude + "", mPoiInfo.location.longitude + "");
			} else if (mLatLng != null) {
				String strAddress = picke_panel_tv.getText().toString().trim();
				setResult(null, strAddress, strAddress, mLatLng.latitude + "", mLatLng.longitude + "");
			}
		}
	}

	@Override
	protected void processLogic() {
		setTopTitle("选择位置");
		icon_build = getBitmapDescriptor(R.drawable.icon_build);

		// Starts empty; each suggestion result replaces this adapter.
		sugAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line);
	     keyWorldsView.setAdapter(sugAdapter);
	     // A threshold of 1 lets the dropdown open after a single typed character.
	     keyWorldsView.setThreshold(1);
	     mBaiduMap = mMapView.getMap();
	     mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
				public void onMapStatusChangeStart(MapStatus status) {
				}
				// Runs after user drags and after the animated moves from moveMap and the first
				// location fix, so every move refreshes the address, street and building markers.
				public void onMapStatusChangeFinish(MapStatus status) {
					LatLng ll = status.target;
					mLatLng = new LatLng(ll.latitude, ll.longitude);
					mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(mLatLng));
					searchNearby();
				}
				public void onMapStatusChange(MapStatus status) {
				}
			});
	     // Location is requested only after the map has loaded, so the first fix can animate a
	     // ready map.
	     mBaiduMap.setOnMapLoadedCallback(() -> new LocationUtil(PickAddressAct.this).startLocation());
		 mBaiduMap.setOnMarkerClickListener(marker -> {
			// Every marker here comes from addOverlay and carries an AroundInfo. Tapping one
			// returns that building's own id, title and coordinates and closes the screen.
			AroundInfo info = (AroundInfo) marker.getExtraInfo().getSerializable(AROUND_INFO);
			setResult(info.geoId, info.geoTitle, info.geoLocation, info.geoLocationLat, info.geoLocationLng);
			return false;
		});
	 mSearch = GeoCoder.newInstance();
         mSearch.setOnGetGeoCodeResultListener(this);
         mPoiSearch = PoiSearch.newInstance();
         mPoiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
				public void onGetPoiDetailResult(PoiDetailResult result) {
					
				}
				public void onGetPoiResult(PoiResult result) {
					// A not-found result returns without clearing, so the current markers stay.
					if (result == null|| result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
						return;
					}
					if (result.error == SearchResult.ERRORNO.NO_ERROR) {     	
						// Only the first POI is used. Moving the map to it ends in
						// onMapStatusChangeFinish, which reverse-geocodes it and reloads the
						// building markers.
						mBaiduMap.clear();
						if(result.getAllPoi() != null && result.getAllPoi().size() > 0){
							mPoiInfo = result.getAllPoi().get(0);
							LatLng ll = new LatLng(mPoiInfo.location.latitude, mPoiInfo.location.longitude);
							moveMap(ll);
						}
					}
				}
				@Override
				public void onGetPoiIndoorResult(PoiIndoorResult arg0) {
					
				}

			});
         mSuggestionSearch = SuggestionSearch.newInstance();
         mSuggestionSearch.setOnGetSuggestionResultListener(new OnGetSuggestionResultListener() {
 			public void onGetSuggestionResult(SuggestionResult res) {     
 					if (res == null || res.getAllSuggestions() == null)
						return;
					// A fresh list is built per result, and suggestions with a null key are
					// dropped.
					suggest = new ArrayList<String>();
					for (SuggestionResult.SuggestionInfo info : res.getAllSuggestions()) {
						if (info.key != null) {
							suggest.add(info.key);
						}
					}
					// Each result installs a new adapter and a new item-click listener, replacing
					// the previous ones.
					sugAdapter = new ArrayAdapter<String>(PickAddressAct.this, R.layout.suggest_pick_item_tv,suggest);
					keyWorldsView.setAdapter(sugAdapter);
					sugAdapter.notifyDataSetChanged();
					keyWorldsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
							hideSoftInput(keyWorldsView);
							// The POI search needs mCity, so choosing a suggestion does nothing
							// before the first location fix has supplied a city.
							String info = ((TextView) view).getText().toString().trim();
							if (!TextUtils.isEmpty(info)) {
								if (!TextUtils.isEmpty(mCity)) {
									mPoiSearch.searchInCity(new PoiCitySearchOption().city(mCity).keyword(info).pageNum(0));
								}
							}
						}
					});
				}

			});
         keyWorldsView.addTextChangedListener(new TextWatcher() {
	         public void afterTextChanged(Editable editable) { 
	         }
	         public void beforeTextChanged(CharSequence s, int start, int count,int after) {
	         }
	         public void onTextChanged(CharSequence cs, int arg1, int arg2,int arg3) {
				
				// keyWorldsView 控件用来输入关键字
				if (cs.length() <= 0) {
					return;
	             }
				// Suggestions are requested only once a fix has supplied the city.
				if (!TextUtils.isEmpty(mCity)) {
					mSuggestionSearch.requestSuggestion(new SuggestionSearchOption().keyword(cs.toString()).city(mCity));
				}
             }
         });
	}
	/**
	 * Common exit for marker and panel picks. mStreet is the last non-empty street from reverse
	 * geocoding, or "" if none has arrived.
	 */
	private void setResult(String id, String title, String location, String lat, String lng) {
		BuildInfo buildInfo = new BuildInfo(id, title, location, lat, lng);
		Intent intent = new Intent();
		intent.putExtra("BuildInfo", buildInfo);
		intent.putExtra("Street", mStreet);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void getLocation(BDLocation location) {
		// The map and views are touched only on the UI thread. mCity is refreshed on every fix,
		// but centring at zoom 19 happens once, guarded by isFirstLoc, so later fixes do not pull
		// the map away from where the user moved it.
		if (location != null) {
			if (mMapView != null) {
				runOnUiThread(new Runnable() {
					public void run() {
						MyLocationData locData = new MyLocationData.Builder()
								.accuracy(location.getRadius())
								.direction(100)
								.latitude(location.getLatitude())
								.longitude(location.getLongitude()).build();
						mBaiduMap.setMyLocationData(locData);
						mCity = BaseUtil.getStringValue(location.getCity());
						if (isFirstLoc) {
							isFirstLoc = false;
							LatLng ll = new LatLng(location.getLatitude(),
									location.getLongitude());
							MapStatus mMapStatus = new MapStatus.Builder()
									.target(ll).zoom(19).build();
							MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
									.newMapStatus(mMapStatus);
							mBaiduMap.animateMapStatus(mMapStatusUpdate);
						}
					}
				});
			}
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
		// mMapView is nulled after destruction, so getLocation's null check ignores fixes that
		// arrive later.
		mSearch.destroy();
		mPoiSearch.destroy();
		mSuggestionSearch.destroy();
		mMapView.onDestroy();
		mMapView = null;

		super.onDestroy();
	}

	// OnGetGeoCoderResultListener接口
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// On failure the panel text and mStreet keep their previous values.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, "抱歉，未能找到结果",
					Toast.LENGTH_SHORT).show();
		} else {
			if(result.getAddressDetail() != null){
				if(!TextUtils.isEmpty(result.getAddressDetail().street)){
					// The street is overwritten only when non-empty, so a result without a street
					// keeps the last known one.
					mStreet = result.getAddressDetail().street;
				}
			}
			picke_panel_tv.setText(result.getAddress());
		}
	}


	/**
	 * Cleared by the first location fix so only that fix recentres the map.
	 */
	boolean isFirstLoc = true;
	/**
	 * Centre of the map after the last finished move; null until the first move completes.
	 */
	private LatLng mLatLng = null;

	private BitmapDescriptor icon_build = null;

	/**
	 * First hit of the latest POI search; compared with mLatLng in onClick.
	 */
	private PoiInfo mPoiInfo = null;
	public String poi_name = "";
	private String mStreet = "";

	/**
	 * Sends the visible map bounds to the server as north-east and south-west corners. On success
	 * the map is cleared and the returned buildings are drawn. If the bounds are unavailable, a
	 * toast is shown and nothing is sent.
	 */
	private void searchNearby(){
		LatLng rightUp = MapUtil.getRightUpLatLng(mMapView);
		LatLng leftDown = MapUtil.getLeftDownLatLng(mMapView);
		if(rightUp == null || leftDown == null){
			toast("未获取到地图范围");
			return;
		}
		Map<String, String> params = new HashMap<>();
		params.put("northeastLng", String.valueOf(rightUp.longitude));
		params.put("northeastLat", String.valueOf(rightUp.latitude));
		params.put("southwestLng", String.valueOf(leftDown.longitude));
		params.put("southwestLat", String.valueOf(leftDown.latitude));
		// The zoom is truncated, not rounded; for example, a zoom of 18.7 is sent as "18".
		params.put("mapLevel", String.valueOf((int) mBaiduMap.getMapStatus().zoom));
		params.put("geoTypes", "building");
		OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/general/search/range"),
				params, new LoadingCallback<AroundResult>(this, false, null) {
			@Override
			public void success(AroundResult result) {
				// Clearing here also removes markers from an earlier search, so only the latest
				// range's buildings remain.
				ArrayList<AroundInfo> infos = result.body;
				mBaiduMap.clear();
				if (infos != null && infos.size() > 0) {
					addOverlay(infos);
				}
			}
		});
	}


	/**
	 * Called once in processLogic; the resulting descriptor is shared by every building marker.
	 */
	private BitmapDescriptor getBitmapDescriptor(int resId) {
		ImageView iv = (ImageView) View.inflate(this, R.layout.fight_map_marker_view, null);
		iv.setImageResource(resId);
		return BitmapDescriptorFactory.fromView(iv);
	}
	public void addOverlay(final ArrayList<AroundInfo> infos) {
		// Posted to the UI thread because it is called from the network callback.
		runOnUiThread(new Runnable() {
			public void run() {
				for (AroundInfo info : infos) {
					// Coordinates arrive as strings. A building whose value does not parse is
					// skipped.
					LatLng ll;
					try {
						// Coordinates arrive as strings; this parse rejects any value that is not
						// a decimal number.
						ll = new LatLng(Double.parseDouble(info.geoLocationLat), Double.parseDouble(info.geoLocationLng));
					} catch (NumberFormatException e) {
						continue;
					}
					MarkerOptions mMarkerOptions = new MarkerOptions();
					mMarkerOptions.position(ll);
					mMarkerOptions.icon(icon_build);
					Bundle bundle = new Bundle();
					bundle.putSerializable(AROUND_INFO, info);
					mMarkerOptions.extraInfo(bundle);
					mBaiduMap.addOverlay(mMarkerOptions);
				}
			}
		});
	}

	/**
	 * Zoom 18 here, against 19 for the first fix. When the animation ends, onMapStatusChangeFinish
	 * refreshes the address and markers for the new centre.
	 */
	public void moveMap(LatLng latLng) {
		MapStatus mMapStatus = new MapStatus.Builder().target(latLng).zoom(18)
				.build();
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(mMapStatus);
		mBaiduMap.animateMapStatus(mMapStatusUpdate);
	}
}
