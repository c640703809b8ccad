/*
 * Shows the detail screen for one fire hydrant. show() starts it with the hydrant id, and
 * processLogic reads that id and starts a location request. The location callback stores the
 * device position and calls loadDatas. loadDatas posts the id to the detail endpoint. On success
 * it applies the permission buttons, keeps the body in mHydrantDetailInfo and lets updateUI fill
 * the views. onResume reloads only once a location is known, so the distance can always be
 * computed. The cover, around, navigation and map actions from BaseDetailAct parse the hydrant's
 * stored coordinates to open search, navigation, map or picture screens.
 */
package cc.xf119.lib.act.home.water;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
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
import cc.xf119.lib.base.MyApp;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.HydrantDetailInfo;
import cc.xf119.lib.bean.HydrantDetailResult;
import cc.xf119.lib.bean.SearchParamBean;
import cc.xf119.lib.event.MapCloseEvent;
import cc.xf119.lib.libs.baidu.navisdk.BaiduNaviUtil;
import cc.xf119.lib.libs.dialog.OarageSheetDialog;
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
 * 消火栓详情
 */
public class HydrantDetailAct extends BaseDetailAct {

    /**
     * Puts the hydrant id under "param_1", which processLogic reads back; no "param_2" extra is
     * set.
     */
    public static void show(Context context, String fireHydrantId) {
        Intent intent = new Intent(context, HydrantDetailAct.class);
        intent.putExtra("param_1", fireHydrantId);
        context.startActivity(intent);
    }

    /**
     * Same as the one-argument show, but also passes a unit id under "param_2".
     */
    public static void show(Context context, String fireHydrantId, String unitId) {
        Intent intent = new Intent(context, HydrantDetailAct.class);
        intent.putExtra("param_1", fireHydrantId);
        intent.putExtra("param_2", unitId);
        context.startActivity(intent);
    }

    /**
     * Last body received from the detail request; null until the first successful load, which is
     * why the click handlers check it.
     */
    private HydrantDetailInfo mHydrantDetailInfo;
    private String mHydrantId;
    private String mUnitId;
    /**
     * Device position from the location callback; null until a fix arrives, and it gates reloads
     * in onResume and the navigation action.
     */
    private LatLng mLatLng = null;

    // UI
    private TextView tv_name, tv_type, tv_unitName, tv_distance, tv_address, tv_yali, tv_gwzj, tv_shap, tv_gsl;
    /**
     * The inspection tag shows only for inspected hydrants; the water tag shows only for the
     * repair or scrapped states.
     */
    ImageView iv_status_xunjian, iv_status_water;   // 巡检状态，是否报修或报废
    private LinearLayout ll_content;

    private RelativeLayout rl_xunJian_record;
    /**
     * Hidden whenever the hydrant has no inspection records.
     */
    private View ll_xunJian_record_panel;  // 巡检记录面板
    private TextView tv_desc;

    private TextView tv_xunJian;
    /**
     * Shown only when the result's buttons grant inspection rights.
     */
    private View rl_inspection; // 巡检布局
    /**
     * Hidden unless at least one of the four direction pictures is set.
     */
    private View view_fwt;//方位图
    private ImageView iv_dong, iv_xi, iv_nan, iv_bei;

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected int getStatusColorResId() {
        return android.R.color.transparent;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.common_detail_one);
        // The hydrant-specific views sit inside this ViewStub, and findViewById cannot find them
        // until the stub has been inflated.
        ViewStub mViewStub = (ViewStub) findViewById(R.id.viewstub_unit_hydrant_detail);
        mViewStub.inflate();
    }

    @Override
    protected TopView getTopViews() {

        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void findViews() {
        tv_name = (TextView) findViewById(R.id.hydrant_detail_tv_name);
        tv_type = (TextView) findViewById(R.id.hydrant_detail_tv_type);
        tv_unitName = (TextView) findViewById(R.id.hydrant_detail_tv_unitName);
        iv_status_xunjian = (ImageView) findViewById(R.id.hydrant_detail_iv_status_xunjian);
        iv_status_water = (ImageView) findViewById(R.id.hydrant_detail_iv_status_water);
        tv_distance = (TextView) findViewById(R.id.hydrant_detail_tv_distance);
        tv_address = (TextView) findViewById(R.id.hydrant_detail_tv_address);
        tv_shap = (TextView) findViewById(R.id.hydrant_detail_tv_shap);
        tv_yali = (TextView) findViewById(R.id.hydrant_detail_tv_yali);
        tv_gwzj = (TextView) findViewById(R.id.hydrant_detail_tv_gwzj);
        tv_gsl = (TextView) findViewById(R.id.hydrant_detail_tv_gsl);
        ll_content = (LinearLayout) findViewById(R.id.hydrant_detail_ll_content);

        rl_xunJian_record = (RelativeLayout) findViewById(R.id.hydrant_detail_rl_xunJian_record);
        ll_xunJian_record_panel = findViewById(R.id.hydrant_detail_ll_xunJian_record_panel);
        tv_desc = (TextView) findViewById(R.id.hydrant_detail_tv_desc);

        rl_inspection = findViewById(R.id.hydrant_detail_rl_inspection);
        tv_xunJian = (TextView) findViewById(R.id.hydrant_detail_tv_xunJian);

        view_fwt = findViewById(R.id.hydrant_detail_ll_fwt);
        iv_dong = (ImageView) findViewById(R.id.hydrant_detail_iv_dong);
        iv_xi = (ImageView) findViewById(R.id.hydrant_detail_iv_xi);
        iv_nan = (ImageView) findViewById(R.id.hydrant_detail_iv_nan);
        iv_bei = (ImageView) findViewById(R.id.hydrant_detail_iv_bei);

    }

    @Override
    protected void setListener() {
        // Both views route to onClick below, which checks the id.
        setOnclickListener(this, new int[]{R.id.hydrant_detail_tv_xunJian, R.id.hydrant_detail_rl_xunJian_record});
    }

    @Override
    protected void processLogic() {
        // initPics resizes the iv_ direction views, so it relies on the fields that findViews has
        // set.
        doDetailInit();
        initPics();
        // Registration lets onEventMainThread receive MapCloseEvent; onDestroy unregisters to
        // balance it.
        EventBus.getDefault().register(this);

        setTopTitle("消火栓详情");

        // Only the ids are read here; no data is requested until the location callback supplies a
        // position.
        mHydrantId = ActUtil.getString(this, "param_1");
        mUnitId = ActUtil.getString(this, "param_2");
        // The position comes back through getLocationLatLng.
        new LocationUtil(this).startLocation();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Both actions need the loaded body, so taps made before the first successful load do
        // nothing.
        if (id == R.id.hydrant_detail_tv_xunJian && mHydrantDetailInfo != null) {  // 巡检
            HydrantInspAct.show(this, mHydrantDetailInfo.fireHydrantId);
        } else if (id == R.id.hydrant_detail_rl_xunJian_record && mHydrantDetailInfo != null) { // 巡检记录
            HydrantInspectionListAct.show(this, mHydrantDetailInfo.fireHydrantId);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume no position exists yet, so the first load waits for the location
        // callback; later resumes refresh the data, for example after returning from the edit or
        // inspection screens.
        if (mLatLng != null) loadDatas();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(MapCloseEvent event) {  // 地图页面关闭通知
        finish();
    }

    /**
     * 获取经纬度回调
     */
    @Override
    public void getLocationLatLng(final LatLng latlng) {
        // Hops to the UI thread because loadDatas and its callback touch views. A null fix is
        // ignored, so nothing loads until a real position arrives, and each non-null fix triggers
        // another reload.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (latlng != null) {
                    mLatLng = latlng;
                    loadDatas();
                }
            }
        });
    }


    /**
     * 显示UI
     */
    private void updateUI() {
        if (mHydrantDetailInfo != null) {

            // With no cover picture, the cover view is left as it was.
            if (!TextUtils.isEmpty(mHydrantDetailInfo.fireHydrantPic)) {
                GlideUtils.load43(this, Config.getImageOrVideoPath(mHydrantDetailInfo.fireHydrantPic, "Android_Image_360_200"), iv_cover); // 主图
            }

            tv_name.setText(BaseUtil.getStringValue(mHydrantDetailInfo.fireHydrantSerialNumber));
            // Hidden by default; classify 1 shows "市政", and any other non-null value, such as 2,
            // shows "单位室外".
            tv_type.setVisibility(View.GONE);
            if (mHydrantDetailInfo.classify != null) {
                tv_type.setVisibility(View.VISIBLE);
                tv_type.setText(mHydrantDetailInfo.classify == 1 ? "市政" : "单位室外");
            }
            setDetailTitle(BaseUtil.getStringValue(mHydrantDetailInfo.fireHydrantSerialNumber));
            tv_unitName.setText(BaseUtil.getStringValue(mHydrantDetailInfo.belongTo));
            iv_status_xunjian.setVisibility(mHydrantDetailInfo.isInspected() ? View.VISIBLE : View.GONE); // 巡检标签
            // Reset on every update so a tag from an earlier load does not linger; state "2" shows
            // the repair tag, "3" the scrapped tag, and any other state shows none.
            iv_status_water.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(mHydrantDetailInfo.fireHydrantState)) {
                if ("2".equals(mHydrantDetailInfo.fireHydrantState)) { // 报修
                    iv_status_water.setVisibility(View.VISIBLE);
                    iv_status_water.setImageResource(R.drawable.xj_map_biaoqian_baoxiu);
                } else if ("3".equals(mHydrantDetailInfo.fireHydrantState)) { // 报废
                    iv_status_water.setVisibility(View.VISIBLE);
                    iv_status_water.setImageResource(R.drawable.xj_map_biaoqian_baofei);
                }
            }

            updatePics(); // 更新方位图

            // Distance from the current device position to the hydrant's latitude and longitude
            // strings.
            tv_distance.setText(MapUtil.getDetailDistance(mLatLng, mHydrantDetailInfo.fireHydrantLocationLat, mHydrantDetailInfo.fireHydrantLocationLng));
            tv_address.setText(mHydrantDetailInfo.fireHydrantLocation);
            tv_shap.setText(BaseUtil.getShapeStr(mHydrantDetailInfo.fireHydrantTubeShape));
            // Each value is formatted by BaseUtil.formatDouble and gets its unit text appended.
            tv_yali.setText(BaseUtil.formatDouble(mHydrantDetailInfo.fireHydrantTubePower) + " Mpa");
            tv_gwzj.setText(BaseUtil.formatDouble(mHydrantDetailInfo.fireHydrantTubeDiameter) + " mm");
            tv_gsl.setText(BaseUtil.formatDouble(mHydrantDetailInfo.fireHydrantTubeFlowCapaticy) + " L/s");

            // The list is cleared before it is rebuilt so repeated loads do not duplicate rows.
            // Each non-null record adds its row plus a divider line, and null entries are skipped.
            if (mHydrantDetailInfo.inspections != null && mHydrantDetailInfo.inspections.size() > 0) {  // 巡检记录
                ll_xunJian_record_panel.setVisibility(View.VISIBLE);
                ll_content.removeAllViews();
                for (HydrantInspectionInfo info : mHydrantDetailInfo.inspections) {
                    if (info != null) {
                        View view = ViewUtils.getHydrantInspView(this, info);
                        ll_content.addView(view);
                        ll_content.addView(getLineView());
                    }
                }
            } else {
                ll_xunJian_record_panel.setVisibility(View.GONE);
            }

            // Builds "creator创建于time" and then "  modifier修改于time". Each half is added only when
            // both its name and its date are non-empty. If only the modify half exists, the text
            // starts with two spaces. If neither half exists, the text is empty and tv_desc is
            // hidden.
            StringBuffer sb = new StringBuffer();
            if (!TextUtils.isEmpty(mHydrantDetailInfo.createUserName) && !TextUtils.isEmpty(mHydrantDetailInfo.fireHydrantCreateDate)) {
                sb.append(mHydrantDetailInfo.createUserName).append("创建于").append(BaseUtil.getTimeStr(mHydrantDetailInfo.fireHydrantCreateDate));
            }

            if (!TextUtils.isEmpty(mHydrantDetailInfo.modifyUserName) && !TextUtils.isEmpty(mHydrantDetailInfo.fireHydrantModifyDate)) {
                sb.append("  " + mHydrantDetailInfo.modifyUserName).append("修改于").append(BaseUtil.getTimeStr(mHydrantDetailInfo.fireHydrantModifyDate));
            }
            tv_desc.setVisibility(TextUtils.isEmpty(sb.toString()) ? View.GONE : View.VISIBLE);
            tv_desc.setText(sb.toString());
        }
    }

    private void initPics() {
        // Side length of four equal squares: screen width minus 50dp, divided by 4. For example,
        // 1080px width at density 3 gives (1080 − 150) / 4 = 232px.
        int wh = (MyApp.mWidth - dip2px(this, 50f)) / 4;
        // One LayoutParams instance is set on all four direction views.
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(wh, wh);
        iv_dong.setLayoutParams(ll);
        iv_xi.setLayoutParams(ll);
        iv_nan.setLayoutParams(ll);
        iv_bei.setLayoutParams(ll);
    }

    /**
     * 更新方位图
     */
    private void updatePics() {
        // Hidden first, then shown if any direction picture is present. All four loads run either
        // way, including for empty paths.
        view_fwt.setVisibility(View.GONE);
        if (mHydrantDetailInfo != null) {
            if (TextUtils.isEmpty(mHydrantDetailInfo.fireHydrantPicEast) && TextUtils.isEmpty(mHydrantDetailInfo.fireHydrantPicWest) &&
                    TextUtils.isEmpty(mHydrantDetailInfo.fireHydrantPicSouth) && TextUtils.isEmpty(mHydrantDetailInfo.fireHydrantPicNorth)) {
                view_fwt.setVisibility(View.GONE);
            } else {
                view_fwt.setVisibility(View.VISIBLE);
            }

            GlideUtils.showRound(this, Config.getImageOrVideoPath(mHydrantDetailInfo.fireHydrantPicEast, "Android_Image_120_120"), iv_dong, 2);
            GlideUtils.showRound(this, Config.getImageOrVideoPath(mHydrantDetailInfo.fireHydrantPicWest, "Android_Image_120_120"), iv_xi, 2);
            GlideUtils.showRound(this, Config.getImageOrVideoPath(mHydrantDetailInfo.fireHydrantPicSouth, "Android_Image_120_120"), iv_nan, 2);
            GlideUtils.showRound(this, Config.getImageOrVideoPath(mHydrantDetailInfo.fireHydrantPicNorth, "Android_Image_120_120"), iv_bei, 2);
        }
    }

    // 获取数据
    public void loadDatas() {
        // Without a hydrant id, only a toast is shown and no request is sent.
        if (TextUtils.isEmpty(mHydrantId)) {
            toast("参数错误！");
        } else {

            Map<String, String> p = new HashMap<>();
            p.put("id", mHydrantId);
            // The request URL comes from Config.getRealURL, and mMaterialRefreshLayout is handed
            // to LoadingCallback along with this screen.
            OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/water/firehydrant/detail"), p, new LoadingCallback<HydrantDetailResult>(this, mMaterialRefreshLayout) {
                @Override
                public void success(HydrantDetailResult result) {
                    if (result != null) {
                        // Inspection visibility is applied even when body is null; edit rights and
                        // the UI update happen only when a body is present.
                        rl_inspection.setVisibility(RightUtils.hasInspectionRight(result.buttons) ? View.VISIBLE : View.GONE);
                        if (result.body != null) {
                            setDetailEditRight(result.buttons);
                            mHydrantDetailInfo = result.body;
                            updateUI();
                        }
                    }
                }
            });
        }
    }

    // 修改
    @Override
    protected void clickDetailEdit(View view) {
        // Opens a cancelable sheet with a single "编辑" item, which opens the modify screen for the
        // current hydrant id.
        new OarageSheetDialog(this).builder().setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addSheetItem("编辑", OarageSheetDialog.SheetItemColor.Blue, new OarageSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        HydrantModifyAct.show(HydrantDetailAct.this, mHydrantDetailInfo.fireHydrantId);
                    }
                }).show();
    }

    // 点击封面
    @Override
    protected void clickDetailCover(View view) {
        // Opens the picture screen with 4 and the hydrant id from the extras, so it works before
        // any detail has loaded.
        CommonPicsAct.show(this, 4, mHydrantId);
    }

    // 周边
    @Override
    protected void clickDetailAround(View view) {
        // Needs both coordinate strings before parsing them as doubles. The search is centered on
        // the hydrant, through a local LatLng that shadows the mLatLng field, not on the device
        // position.
        if (mHydrantDetailInfo != null && !TextUtils.isEmpty(mHydrantDetailInfo.fireHydrantLocationLat) && !TextUtils.isEmpty(mHydrantDetailInfo.fireHydrantLocationLng)) {
            double lat = Double.parseDouble(mHydrantDetailInfo.fireHydrantLocationLat);
            double lng = Double.parseDouble(mHydrantDetailInfo.fireHydrantLocationLng);
            LatLng mLatLng = new LatLng(lat, lng);
            String hint = "在" + BaseUtil.getStringValue(mHydrantDetailInfo.fireHydrantSerialNumber) + "消火栓周边搜索";
            SearchAct.show(this, new SearchParamBean(3), mLatLng, hint);
        } else {
            toast("位置信息缺失！");
        }
    }

    // 导航
    @Override
    protected void clickDetailDaoHang(View view) {
        // Navigation needs a valid device position, checked by MapUtil.isLatLngEnabled, as well as
        // the hydrant's coordinates. The two failures show different toasts: "定位失败！" for the
        // device position and "位置信息缺失！" for the hydrant.
        if (mLatLng != null && MapUtil.isLatLngEnabled(mLatLng)) {
            if (mHydrantDetailInfo != null && !TextUtils.isEmpty(mHydrantDetailInfo.fireHydrantLocationLat) && !TextUtils.isEmpty(mHydrantDetailInfo.fireHydrantLocationLng)) {
                double lat = Double.parseDouble(mHydrantDetailInfo.fireHydrantLocationLat);
                double lng = Double.parseDouble(mHydrantDetailInfo.fireHydrantLocationLng);
                LatLng mEndLatLng = new LatLng(lat, lng);
                BaiduNaviUtil.show(this, mLatLng, mEndLatLng);
            } else {
                toast("位置信息缺失！");
            }
        } else {
            toast("定位失败！");
        }
    }

    // 地图
    @Override
    protected void clickDetailMap(View view) {
        // Unlike navigation, this needs no device position, only the hydrant's coordinates, which
        // are passed with mode 2.
        if (mHydrantDetailInfo != null && !TextUtils.isEmpty(mHydrantDetailInfo.fireHydrantLocationLat) && !TextUtils.isEmpty(mHydrantDetailInfo.fireHydrantLocationLng)) {
            double lat = Double.parseDouble(mHydrantDetailInfo.fireHydrantLocationLat);
            double lng = Double.parseDouble(mHydrantDetailInfo.fireHydrantLocationLng);
            LatLng mEndLatLng = new LatLng(lat, lng);
            SearchMapAct.show(this, 2, mEndLatLng);
        } else {
            toast("位置信息缺失！");
        }
    }
}
