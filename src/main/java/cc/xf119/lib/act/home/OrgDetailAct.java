/*
 * Shows one organisation's detail screen and keeps its distance figure current. show() passes the
 * organisation id as "param_1", and processLogic reads it back, sizes the cover image, wires
 * pull-to-refresh, starts location and fires the first loadDatas. Each successful load stores the
 * response body in mOrgInfo and repaints through updateUI. Each non-null location fix is stored in
 * mLatLng and triggers another load, so the distance is shown once a position is known. The three
 * action rows all need the coordinates held in mOrgInfo, and a MapCloseEvent posted by any code
 * closes this screen.
 */
package cc.xf119.lib.act.home;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.MyApp;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.OrgDetailResult;
import cc.xf119.lib.bean.OrgInfo;
import cc.xf119.lib.bean.SearchParamBean;
import cc.xf119.lib.event.MapCloseEvent;
import cc.xf119.lib.libs.baidu.navisdk.BaiduNaviUtil;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;
import cc.xf119.lib.libs.refresh.MaterialRefreshListener;
import cc.xf119.lib.utils.ActUtil;
import cc.xf119.lib.utils.GlideUtils;
import cc.xf119.lib.utils.LocationUtil;

import com.baidu.mapapi.model.LatLng;

import io.rong.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 消防站详情
 */
public class OrgDetailAct extends BaseAct {
    /**
     * Starts this screen for the given organisation id under "param_1" and expects no result back.
     */
    public static void show(Context context, String orgId) {
        Intent intent = new Intent(context, OrgDetailAct.class);
        intent.putExtra("param_1", orgId);
        context.startActivity(intent);
    }


    /**
     * Read once in processLogic and sent as the orgId parameter on every detail request.
     */
    private String mOrgId;

    /**
     * Body of the last successful detail response; it stays null until a load succeeds, and
     * updateUI and all three click branches do nothing useful while it is null.
     */
    private OrgInfo mOrgInfo = null;

    /**
     * Last device position from the location callback; while it is null, updateUI keeps the
     * default distance text.
     */
    private LatLng mLatLng = null;


    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.org_detail_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void findViews() {
        iv_cover = (ImageView) findViewById(R.id.org_detail_top_cover);

        tv_name = (TextView) findViewById(R.id.org_detail_tv_name);
        tv_no = (TextView) findViewById(R.id.org_detail_tv_no);
        tv_address = (TextView) findViewById(R.id.org_detail_tv_address);
        tv_distance = (TextView) findViewById(R.id.org_detail_tv_distance);

        ll_around = (LinearLayout) findViewById(R.id.org_detail_ll_around);
        ll_daoHang = (LinearLayout) findViewById(R.id.org_detail_ll_daoHang);
        ll_map = (LinearLayout) findViewById(R.id.org_detail_ll_map);

        tv_desc = (TextView) findViewById(R.id.org_detail_tv_desc);
        mMaterialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.org_detail_refresh);
    }

    ImageView iv_cover;
    TextView tv_name;
    TextView tv_no;
    TextView tv_address;
    TextView tv_distance;
    LinearLayout ll_around;
    LinearLayout ll_daoHang;
    LinearLayout ll_map;
    TextView tv_desc;
    MaterialRefreshLayout mMaterialRefreshLayout;


    @Override
    protected void setListener() {
        // Routes clicks on the three action rows to onClick below.
        setOnclickListener(this,
                new int[]{R.id.org_detail_ll_around, R.id.org_detail_ll_daoHang, R.id.org_detail_ll_map});
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.org_detail_ll_around) {
            // Every branch runs the same guard, because the coordinates arrive as strings on the
            // loaded info and are parsed to doubles only after both are non-empty.
            if(mOrgInfo == null || TextUtils.isEmpty(mOrgInfo.orgLocationLng) || TextUtils.isEmpty(mOrgInfo.orgLocationLat)){
                toast("位置信息缺失！");
                return;
            }
            double lat = Double.parseDouble(mOrgInfo.orgLocationLat);
            double lng = Double.parseDouble(mOrgInfo.orgLocationLng);
            LatLng mLatLng = new LatLng(lat, lng);

            String hint = "在" + mOrgInfo.orgName + "周边搜索";
            // The search is centred on the station's own coordinates, and its hint names the
            // station.
            SearchAct.show(this, new SearchParamBean(3), mLatLng, hint);
        } else if (id == R.id.org_detail_ll_daoHang) {
            if(mOrgInfo == null || TextUtils.isEmpty(mOrgInfo.orgLocationLng) || TextUtils.isEmpty(mOrgInfo.orgLocationLat)){
                toast("位置信息缺失！");
                return;
            }
            double lat = Double.parseDouble(mOrgInfo.orgLocationLat);
            double lng = Double.parseDouble(mOrgInfo.orgLocationLng);
            LatLng mEndLatLng = new LatLng(lat, lng);
            // Navigation starts from the device position held in the field and ends at the
            // station.
            BaiduNaviUtil.show(this, mLatLng, mEndLatLng);
        } else if (id == R.id.org_detail_ll_map) {
            if(mOrgInfo == null || TextUtils.isEmpty(mOrgInfo.orgLocationLng) || TextUtils.isEmpty(mOrgInfo.orgLocationLat)){
                toast("位置信息缺失！");
                return;
            }
            double lat = Double.parseDouble(mOrgInfo.orgLocationLat);
            double lng = Double.parseDouble(mOrgInfo.orgLocationLng);
            LatLng latLng = new LatLng(lat, lng);
            //地图
            EventBus.getDefault().post(new MapCloseEvent());
            SearchMapAct.show(this, 2, latLng);
        }
    }

    @Override
    protected void processLogic() {
        // Registration comes first and is paired with the unregister in onDestroy, so the
        // MapCloseEvent handler only runs while the screen exists.
        EventBus.getDefault().register(this);
        mOrgId = ActUtil.getString(this, "param_1");

        setTopTitle("消防站");
        initTop();

        // Only pull-to-refresh is used; load-more is switched off and its callback is left empty.
        mMaterialRefreshLayout.setLoadMore(false);
        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(final MaterialRefreshLayout materialRefreshLayout) {
                // A pull re-runs the same detail request, and the refresh layout is handed to that
                // request's callback.
                loadDatas();
            }

            @Override
            public void onRefreshLoadMore(final MaterialRefreshLayout materialRefreshLayout) {
            }
        });
        //地理位置信息
        LocationUtil mLocationUtil = new LocationUtil(this);
        // Location starts before the first load, but the load does not wait for it; a later fix
        // reloads through getLocationLatLng.
        mLocationUtil.startLocation();

        loadDatas();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Closes this screen on the main thread whenever a MapCloseEvent is posted, including by this
     * screen's own map branch.
     */
    public void onEventMainThread(MapCloseEvent event) {
        finish();
    }

    @Override
    public void getLocationLatLng(final LatLng latlng) {
        // The work runs on the UI thread because loadDatas leads to updateUI touching views. Null
        // fixes are ignored, and each real fix replaces mLatLng and reloads so the distance is
        // recomputed.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (latlng != null) {
                    mLatLng = latlng;
                    loadDatas();
                }
            }
        });
    }

    private void updateUI() {
        if (mOrgInfo == null) {
            return;
        }

        if (!TextUtils.isEmpty(mOrgInfo.orgPic)) {
            GlideUtils.load43(this, Config.getImageOrVideoPath(mOrgInfo.orgPic), iv_cover);
        }

        // Stays as the default text unless both a device position and station coordinates exist.
        String distanceStr = "0.00m";
        if (mLatLng != null && !TextUtils.isEmpty(mOrgInfo.orgLocationLng)
                && !TextUtils.isEmpty(mOrgInfo.orgLocationLat)) {
            double lat = Double.parseDouble(mOrgInfo.orgLocationLat);
            double lng = Double.parseDouble(mOrgInfo.orgLocationLng);
            distanceStr = BaseUtil.getRealDistance(mLatLng.latitude, mLatLng.longitude, lat, lng);
        }

        // Nullable fields go through BaseUtil.getStringValue before reaching setText.
        tv_name.setText(BaseUtil.getStringValue(mOrgInfo.orgName));
        tv_no.setText("编号：" + BaseUtil.getStringValue(mOrgInfo.orgSerialNumber));
        tv_address.setText("地址：" + BaseUtil.getStringValue(mOrgInfo.orgLocation));
        tv_distance.setText("距您" + distanceStr);

        tv_desc.setText(BaseUtil.getStringValue(mOrgInfo.orgDescription));
    }

    public void loadDatas() {
        Map<String, String> map = new HashMap<>();
        map.put("orgId", BaseUtil.getStringValue(mOrgId));

        // The "%s" placeholder in the path template is filled by Config.getRealURL.
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/general/org/detail"), map,
                new LoadingCallback<OrgDetailResult>(this, false, mMaterialRefreshLayout) {
                    @Override
                    public void success(OrgDetailResult result) {
                        // An empty or bodiless response leaves the previous mOrgInfo and the views
                        // unchanged.
                        if (result == null || result.body == null) {
                            return;
                        }

                        mOrgInfo = result.body;
                        updateUI();
                    }
                });
    }

    private void initTop() {
        // The cover spans the screen width at a 1.8:1 ratio: a width of 1080 gives a height of
        // (int)(1080 / 1.8) = 600. The cast assumes the cover's parent is a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv_cover.getLayoutParams();
        params.width = MyApp.mWidth;
        params.height = (int) (MyApp.mWidth / 1.8f);
        iv_cover.setLayoutParams(params);
    }
}
