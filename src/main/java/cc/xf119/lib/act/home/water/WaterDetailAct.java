/*
 * Shows the detail page for one natural water source, whose id arrives in the launching Intent.
 * The data is fetched by loadDatas, which runs on every resume and again on each device location
 * fix. Each successful response replaces mWaterInfo and redraws the page through updateUI and
 * showMark. The device position in mLatLng feeds the distance text and is the start point for
 * navigation, while the water's own coordinates drive the around-search, map and navigation
 * actions. The activity listens for MapCloseEvent between processLogic and onDestroy and finishes
 * when one arrives, including one it posts itself before opening the map.
 */
package cc.xf119.lib.act.home.water;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.SearchAct;
import cc.xf119.lib.act.home.SearchMapAct;
import cc.xf119.lib.act.home.unit.CommonPicsAct;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseDetailAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.SearchParamBean;
import cc.xf119.lib.bean.WaterDetailResult;
import cc.xf119.lib.bean.WaterInfo;
import cc.xf119.lib.event.MapCloseEvent;
import cc.xf119.lib.libs.baidu.navisdk.BaiduNaviUtil;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.utils.ActUtil;
import cc.xf119.lib.utils.GlideUtils;
import cc.xf119.lib.utils.LocationUtil;
import cc.xf119.lib.utils.MapUtil;
import cc.xf119.lib.utils.RightUtils;
import cc.xf119.lib.view.ViewUtils;

import com.baidu.mapapi.model.LatLng;

import io.rong.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 水源模块-详情页面
 */

public class WaterDetailAct extends BaseDetailAct {
    //水源ID
    private String mWaterId;

    //水源DATA
    private WaterInfo mWaterInfo;

    /**
     * Device position from LocationUtil, null until the first non-null fix; distinct from the
     * water's own coordinates in mWaterInfo.
     */
    private LatLng mLatLng = null;

    /**
     * Value views for the detail rows; each rl_ row below wraps the matching tv_ value so a whole
     * row can be hidden.
     */
    TextView tv_name, tv_orgName, tv_distance, tv_address, tv_status, tv_count, tv_tingkaokuandu, tv_suimianluoca, tv_way, tv_jijiexing, tv_desc;
    RelativeLayout rl_xunjian_panel, rl_status, rl_count, rl_way, rl_jijie, rl_tingkaokuandu, rl_luoca;
    LinearLayout ll_content;
    Button btn_xunJian;
    RelativeLayout rl_xunJian_record;
    ImageView iv_status_xunjian, iv_status_water;

    /**
     * The id travels under the "param_1" extra, which processLogic reads back with
     * ActUtil.getString.
     */
    public static void show(Context context, String waterId) {
        Intent intent = new Intent(context, WaterDetailAct.class);
        intent.putExtra("param_1", waterId);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.common_detail_one);
        // The water-specific views live inside this stub, so findViewById can only reach them
        // after inflate has run.
        ViewStub mViewStub = (ViewStub) findViewById(R.id.viewstub_water_detail);
        mViewStub.inflate();
    }

    @Override
    protected TopView getTopViews() {
        return null;
    }

    @Override
    protected void findViews() {
        tv_name = (TextView) findViewById(R.id.water_detail_tv_name);
        tv_orgName = (TextView) findViewById(R.id.water_detail_tv_orgName);
        iv_status_xunjian = (ImageView) findViewById(R.id.water_detail_iv_status_xunjian);
        iv_status_water = (ImageView) findViewById(R.id.water_detail_iv_status_water);
        tv_distance = (TextView) findViewById(R.id.water_detail_tv_distance);
        tv_address = (TextView) findViewById(R.id.water_detail_tv_address);
        rl_xunjian_panel = (RelativeLayout) findViewById(R.id.water_detail_rl_xunjian);
        btn_xunJian = (Button) findViewById(R.id.water_detail_btn_xunJian);
        rl_status = (RelativeLayout) findViewById(R.id.water_detail_rl_status);
        tv_status = (TextView) findViewById(R.id.water_detail_tv_status);
        rl_count = (RelativeLayout) findViewById(R.id.water_detail_rl_count);
        tv_count = (TextView) findViewById(R.id.water_detail_tv_count);
        rl_way = (RelativeLayout) findViewById(R.id.water_detail_rl_way);
        tv_way = (TextView) findViewById(R.id.water_detail_tv_way);
        rl_tingkaokuandu = (RelativeLayout) findViewById(R.id.water_detail_rl_kuandu);
        tv_tingkaokuandu = (TextView) findViewById(R.id.water_detail_tv_tingkaokuandu);
        rl_luoca = (RelativeLayout) findViewById(R.id.water_detail_rl_luoca);
        tv_suimianluoca = (TextView) findViewById(R.id.water_detail_tv_suimianluoca);
        rl_jijie = (RelativeLayout) findViewById(R.id.water_detail_rl_jijie);
        tv_jijiexing = (TextView) findViewById(R.id.water_detail_tv_jijiexing);
        tv_desc = (TextView) findViewById(R.id.water_detail_tv_desc);
        ll_content = (LinearLayout) findViewById(R.id.water_detail_ll_content);
        rl_xunJian_record = (RelativeLayout) findViewById(R.id.water_detail_rl_xunJian_record);
    }

    @Override
    protected void setListener() {
        // Only the inspection button and the inspection-record row are routed to this activity's
        // onClick.
        setOnclickListener(this, new int[]{R.id.water_detail_btn_xunJian, R.id.water_detail_rl_xunJian_record});
    }

    @Override
    protected int getStatusColorResId() {
        return android.R.color.transparent;
    }

    @Override
    protected void processLogic() {
        doDetailInit();

        // Paired with the unregister in onDestroy; while registered, any MapCloseEvent finishes
        // this page.
        EventBus.getDefault().register(this);

        mWaterId = ActUtil.getString(this, "param_1");

        // Fixes come back through getLocationLatLng, which stores the position and reloads so the
        // distance text can be recomputed.
        LocationUtil mLocationUtil = new LocationUtil(this);
        mLocationUtil.startLocation();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading on every resume refreshes the page after returning from the edit or inspection
        // screens.
        loadDatas();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(MapCloseEvent event) {
        finish();
    }

    @Override
    public void getLocationLatLng(final LatLng latlng) {
        // The fix is handled on the UI thread because it reloads the page; a null fix is ignored
        // and the previous position is kept.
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
        if (mWaterInfo != null) {
            //设置标题
            setDetailTitle(BaseUtil.getStringValue(mWaterInfo.naturalWaterName));

            //封面
            if (!TextUtils.isEmpty(mWaterInfo.naturalWaterPic)) {
                // The cover is only replaced when a picture path exists, so a record without one
                // keeps whatever iv_cover already shows.
                GlideUtils.load43(this, Config.getImageOrVideoPath(mWaterInfo.naturalWaterPic, "Android_Image_360_200"), iv_cover);
            }

            //水源名称
            tv_name.setText(mWaterInfo.naturalWaterName);

            //所属组织结构
            String orgName = "";
            // Falls back to an empty name when the record has no organisation or the organisation
            // has no name.
            if (mWaterInfo.org != null && !TextUtils.isEmpty(mWaterInfo.org.orgName)) {
                orgName = mWaterInfo.org.orgName;
            }
            tv_orgName.setText(orgName);

            //显示巡检或者状态标记
            showMark();

            //地址信息
            tv_address.setText(BaseUtil.getStringValue(mWaterInfo.naturalWaterLocation));

            //距离
            if (mWaterInfo != null) {
                // Distance is measured from the device fix in mLatLng to the water's latitude and
                // longitude strings.
                tv_distance.setText(MapUtil.getDetailDistance(mLatLng, mWaterInfo.naturalWaterLocationLat, mWaterInfo.naturalWaterLocationLng));
            } else {
                tv_distance.setText("位置信息缺失");
            }

            //水源状态
            tv_status.setText(mWaterInfo.getStatusName());

            //可取水量
            tv_count.setText(BaseUtil.getStringValue(mWaterInfo.naturalWaterCapacity));

            //停靠宽度
            tv_tingkaokuandu.setText(BaseUtil.getStringValue(mWaterInfo.naturalWaterParkingSpace));

            //水面落差
            tv_suimianluoca.setText(BaseUtil.getStringValue(mWaterInfo.naturalWaterDrop));

            //取水方式
            tv_way.setText(mWaterInfo.naturalWaterWaterWay);

            //是否季节性
            tv_jijiexing.setText(mWaterInfo.naturalWaterSeasonal == 1 ? "是" : "否");

            //无数据隐藏
            rl_status.setVisibility(TextUtils.isEmpty(mWaterInfo.getStatusName()) ? View.GONE : View.VISIBLE);
            // A row is hidden when its source text is empty, so a record with no capacity shows no
            // capacity row at all.
            rl_count.setVisibility(TextUtils.isEmpty(mWaterInfo.naturalWaterCapacity) ? View.GONE : View.VISIBLE);
            rl_way.setVisibility(TextUtils.isEmpty(mWaterInfo.naturalWaterWaterWay) ? View.GONE : View.VISIBLE);
            rl_tingkaokuandu.setVisibility(TextUtils.isEmpty(mWaterInfo.naturalWaterParkingSpace) ? View.GONE : View.VISIBLE);
            rl_luoca.setVisibility(TextUtils.isEmpty(mWaterInfo.naturalWaterDrop) ? View.GONE : View.VISIBLE);

            //巡检记录
            if (mWaterInfo.inspections != null && mWaterInfo.inspections.size() > 0) {

                // Clearing first keeps rows from an earlier load from piling up, since updateUI
                // runs again on each reload.
                ll_content.removeAllViews();

                for (WaterInspInfo info : mWaterInfo.inspections) {
                    if (info != null) {
                        // Each non-null inspection gets its own row followed by a divider line.
                        View view = ViewUtils.getWaterInspView(this, info);
                        ll_content.addView(view);
                        ll_content.addView(getLineView());
                    }
                }

                //创建,修改者信息
                StringBuffer sb = new StringBuffer();
                // Each half is added only when both the user name and the date are present; with
                // both halves the text reads like "A创建于<time>  B修改于<time>".
                if (!TextUtils.isEmpty(mWaterInfo.createUserName) && !TextUtils.isEmpty(mWaterInfo.naturalWaterCreateDate)) {
                    sb.append(mWaterInfo.createUserName).append("创建于").append(BaseUtil.getTimeStr(mWaterInfo.naturalWaterCreateDate) + "  ");
                }
                if (!TextUtils.isEmpty(mWaterInfo.modifyUserName) && !TextUtils.isEmpty(mWaterInfo.naturalWaterModifyDate)) {
                    sb.append(mWaterInfo.modifyUserName).append("修改于").append(BaseUtil.getTimeStr(mWaterInfo.naturalWaterModifyDate));
                }
                // The description line is hidden when neither the creation half nor the
                // modification half was added.
                tv_desc.setVisibility(TextUtils.isEmpty(sb.toString()) ? View.GONE : View.VISIBLE);
                tv_desc.setText(sb.toString());
            }
        }
    }

    //显示是否有巡检未完成和水源状态
    private void showMark() {
        // Status codes drive two marks; for example, status 3 hides the pending-inspection mark
        // and shows label_04, while status 0 hides the status label.
        int status = mWaterInfo.getWaterStatus();

        // Outside status 3, the pending-inspection mark follows showInspMark on the record.
        iv_status_xunjian.setVisibility(status == 3 ? View.GONE : (mWaterInfo.showInspMark() ? View.VISIBLE : View.GONE));

        // Status 2 and any status not listed below keep label_01; status 1 uses label_03.
        int res = R.drawable.sy_ico_label_01;
        if (status == 1) {
            res = R.drawable.sy_ico_label_03;
        } else if (status == 2) {
            res = R.drawable.sy_ico_label_01;
        } else if (status == 3) {
            res = R.drawable.sy_ico_label_04;
        }
        iv_status_water.setImageResource(res);
        iv_status_water.setVisibility(status == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // The base class gets the click first so its shared detail buttons keep working; the
        // checks below only handle this page's two views.
        super.onClick(v);

        int id = v.getId();
        // Clicks before the first successful load do nothing, because both targets need the
        // record's id.
        if (mWaterInfo == null) return;
        if (id == R.id.water_detail_btn_xunJian) {
            //水源巡检
            WaterInspAct.show(this, mWaterInfo.naturalWaterId);
        } else if (id == R.id.water_detail_rl_xunJian_record) {
            //巡检记录列表
            WaterInspListAct.show(this, mWaterInfo.naturalWaterId);
        }
    }

    public void loadDatas() {
        Map<String, String> map = new HashMap<>();
        // The request body carries only the id taken from the launching Intent.
        map.put("id", mWaterId);

        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/water/naturalwater/detail"), map,
                new LoadingCallback<WaterDetailResult>(this, false, mMaterialRefreshLayout) {
                    @Override
                    public void success(WaterDetailResult result) {
                        if (result != null) {

                            // Edit rights are applied from the response buttons even when the body
                            // is missing.
                            setDetailEditRight(result.buttons);

                            if (result.body != null) {
                                // The inspection panel is shown and its button enabled only when
                                // the returned buttons grant inspection rights.
                                btn_xunJian.setEnabled(RightUtils.hasInspectionRight(result.buttons));
                                rl_xunjian_panel.setVisibility(RightUtils.hasInspectionRight(result.buttons) ? View.VISIBLE : View.GONE);

                                // The record must be stored before updateUI, which reads only
                                // mWaterInfo.
                                mWaterInfo = result.body;
                                updateUI();
                            }
                        }
                    }
                });
    }

    @Override
    protected void clickDetailEdit(View view) {
        // Editing uses the id from the Intent, so it works even before the record has loaded.
        WaterEditAct.show(this, mWaterId);
    }

    @Override
    protected void clickDetailCover(View view) {
        CommonPicsAct.show(this, 3, mWaterId);
    }

    @Override
    protected void clickDetailAround(View view) {
        // Both coordinate strings must be non-empty before they are parsed.
        if (mWaterInfo == null || TextUtils.isEmpty(mWaterInfo.naturalWaterLocationLat) || TextUtils.isEmpty(mWaterInfo.naturalWaterLocationLng)) {
            toast("位置信息缺失！");
            return;
        }

        double lat = Double.parseDouble(mWaterInfo.naturalWaterLocationLat);
        double lng = Double.parseDouble(mWaterInfo.naturalWaterLocationLng);
        // This local holds the water's position and hides the device-location field of the same
        // name.
        LatLng mLatLng = new LatLng(lat, lng);
        // The hint names the water source, as in "在<name>水源周边搜索".
        String hint = "在" + mWaterInfo.naturalWaterName + "水源周边搜索";
        SearchAct.show(this, new SearchParamBean(3), mLatLng, hint);
    }

    @Override
    protected void clickDetailDaoHang(View view) {
        // The device fix is checked first, so a missing fix reports "定位失败" even when the water
        // coordinates are also absent.
        if (mLatLng == null || !MapUtil.isLatLngEnabled(mLatLng)) {
            toast("定位失败！");
            return;
        }

        if (mWaterInfo == null || TextUtils.isEmpty(mWaterInfo.naturalWaterLocationLat) || TextUtils.isEmpty(mWaterInfo.naturalWaterLocationLng)) {
            toast("位置信息缺失！");
            return;
        }

        double lat = Double.parseDouble(mWaterInfo.naturalWaterLocationLat);
        double lng = Double.parseDouble(mWaterInfo.naturalWaterLocationLng);
        LatLng mEndLatLng = new LatLng(lat, lng);

        // Navigation runs from the device position to the water source.
        BaiduNaviUtil.show(this, mLatLng, mEndLatLng);
    }

    @Override
    protected void clickDetailMap(View view) {
        if (mWaterInfo == null || TextUtils.isEmpty(mWaterInfo.naturalWaterLocationLat) || TextUtils.isEmpty(mWaterInfo.naturalWaterLocationLng)) {
            toast("位置信息缺失！");
            return;
        }

        double lat = Double.parseDouble(mWaterInfo.naturalWaterLocationLat);
        double lng = Double.parseDouble(mWaterInfo.naturalWaterLocationLng);
        LatLng latLng = new LatLng(lat, lng);

        // This activity is itself registered for MapCloseEvent, so posting it finishes this page
        // along with any other registered listener before the map opens.
        EventBus.getDefault().post(new MapCloseEvent());
        SearchMapAct.show(this, 2, latLng);
    }
}
