/*
 * Shows one unit's detail screen for the id passed in the "param_1" extra, and keeps it refreshed.
 * processLogic reads the id, sets up the hazardous-chemical grid, starts location and registers a
 * broadcast receiver. loadDatas posts the id to the unit detail endpoint on every onResume and on
 * every non-null location fix. A successful response first sets the permission flags through
 * setRight, then stores the unit and its building, redraws every panel in updateUI, and, when
 * inspection is allowed, asks a second endpoint for inspection tags using the current location.
 * Click handlers and the top-right menu read the stored unit, building, location and flags at tap
 * time.
 */
package cc.xf119.lib.act.home.unit;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.BuildDetailAct;
import cc.xf119.lib.act.home.SearchAct;
import cc.xf119.lib.act.home.SearchMapAct;
import cc.xf119.lib.act.home.WebPageAct;
import cc.xf119.lib.act.plan.DynamicPlanListAct;
import cc.xf119.lib.act.plan.PlanDetailAct;
import cc.xf119.lib.adapter.UnitDetailDangerGridAdapter;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseDetailAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.BuildInfo;
import cc.xf119.lib.bean.InstInfo;
import cc.xf119.lib.bean.InstPlanInfo;
import cc.xf119.lib.bean.SearchParamBean;
import cc.xf119.lib.bean.UnitDetailResult;
import cc.xf119.lib.bean.UnitInfo;
import cc.xf119.lib.bean.UnitInspTagInfo;
import cc.xf119.lib.bean.UnitInspTagResult;
import cc.xf119.lib.bean.UnitTag;
import cc.xf119.lib.bean.WebCamsForUnit;
import cc.xf119.lib.libs.baidu.navisdk.BaiduNaviUtil;
import cc.xf119.lib.libs.dialog.OarageSheetDialog;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.zxing.activity.CaptureAct;
import cc.xf119.lib.receiver.FinishActReceiver;
import cc.xf119.lib.utils.ActUtil;
import cc.xf119.lib.utils.GlideUtils;
import cc.xf119.lib.utils.LeChangeUtil;
import cc.xf119.lib.utils.LocationUtil;
import cc.xf119.lib.utils.MapUtil;
import cc.xf119.lib.utils.RightUtils;
import cc.xf119.lib.utils.SpUtils;
import cc.xf119.lib.view.FlowLayout;
import cc.xf119.lib.view.MyGridView;
import cc.xf119.lib.view.ViewUtils;

import com.baidu.mapapi.model.LatLng;

import io.rong.imkit.RongIM;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UnitDetailAct extends BaseDetailAct {

    private TextView tv_name;
    private FlowLayout fl_tag;
    private TextView tv_unitNo;
    private TextView tv_address;

    private LinearLayout ll_building;
    private TextView tv_buildName;
    private TextView tv_distance;

    private RelativeLayout rl_panel_wxxfz;
    private View rl_fzr_panel;
    private LinearLayout ll_linkMan;
    private TextView tv_linkMan;

    private LinearLayout ll_ziliao_panel;
    private View rl_ziliao_to_list;
    private LinearLayout ll_ziliao_content;

    private LinearLayout ll_xfss_panel;
    private View rl_xfss_to_list;
    private LinearLayout ll_xfss_content;

    private View ll_hydrant_panel;
    private TextView tv_hydrant_count;

    private LinearLayout ll_dynamicPlan_panel;
    private RelativeLayout rl_dynamicPlans;
    private LinearLayout ll_dynamicPlan_content;

    private LinearLayout ll_pmt_panel;
    private View rl_pmt;
    private LinearLayout ll_pmt_content;

    private LinearLayout ll_whp;

    private MyGridView mGridView;

    private LinearLayout ll_inst_panel;
    private RelativeLayout rl_inst_allList;
    private LinearLayout ll_inst_list;

    private LinearLayout ll_video_panel;
    private RelativeLayout rl_video_allList;
    private LinearLayout ll_video_list;

    private LinearLayout ll_vr;
    private Button btn_vr;

    private LinearLayout ll_inspection_panel;
    private FlowLayout fl_inspection_tag;
    private TextView tv_finishInspection;
    private TextView tv_desc;

    private View tv_noPlan;

    /**
     * Unit id read from the launching intent. It is sent as "id" in the detail request and as
     * "enterpriseId" in the inspection request, and passed to most child screens.
     */
    private String mUnitId;
    /**
     * Body of the last successful detail response, or null until one arrives. Click handlers check
     * it before use.
     */
    private UnitInfo mUnitInfo;
    /**
     * Building of the unit. It is only replaced when a response carries a non-null building, so an
     * earlier value survives a response without one.
     */
    private BuildInfo mBuildInfo;
    /**
     * Device location from getLocationLatLng, or null before the first fix. It is used for the
     * distance text, as the navigation start and in the inspection request.
     */
    private LatLng mLatLng = null;
    /**
     * Last non-empty address from the location callback. It is copied into the inspection tag info
     * for the finish screen.
     */
    private String mAddress = "";

    private FinishActReceiver mReceiver;

    /**
     * Permission flags, all false until setRight runs on a detail response and recomputed on each
     * one. They gate the menu items, the drill entry and the inspection panel.
     */
    private boolean editRight = false;
    private boolean drillListRight = false;
    private boolean inspectionListRight = false;
    private boolean oldPlanRight = false;
    private boolean newPlanRight = false;
    private boolean scanRight = false;
    private boolean drillRight = false;
    private boolean inspectionRight = false;

    /**
     * Inspection analysis result, completed with unit id and location in getInspectionTags. The
     * finish-inspection click passes it on only when non-null.
     */
    private UnitInspTagInfo mUnitInspTagInfo;

    private UnitDetailDangerGridAdapter mAdapter;

    /**
     * Puts the unit id under "param_1", the same key processLogic reads back with
     * ActUtil.getString.
     */
    public static void show(Context cxt, String unitId) {
        Intent it = new Intent(cxt, UnitDetailAct.class);
        it.putExtra("param_1", unitId);
        cxt.startActivity(it);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        // Views defined in the stub's layout exist only after inflate(), so the unit detail body
        // is inflated right after the common layout is set.
        setContentView(R.layout.common_detail_one);
        ViewStub mViewStub = (ViewStub) findViewById(R.id.viewstub_unit_detail);
        mViewStub.inflate();
    }

    @Override
    protected TopView getTopViews() {
        return null;
    }

    @Override
    protected void findViews() {
        tv_name = (TextView) findViewById(R.id.unit_detail_tv_name);
        fl_tag = (FlowLayout) findViewById(R.id.unit_detail_fl_tag);
        tv_unitNo = (TextView) findViewById(R.id.unit_detail_tv_unitNo);
        tv_address = (TextView) findViewById(R.id.unit_detail_tv_address);

        ll_building = (LinearLayout) findViewById(R.id.unit_detail_ll_building);
        tv_buildName = (TextView) findViewById(R.id.unit_detail_tv_buildName);
        tv_distance = (TextView) findViewById(R.id.unit_detail_tv_distance);

        rl_panel_wxxfz = (RelativeLayout) findViewById(R.id.unit_detail_rl_panel_wxxfz);
        rl_fzr_panel = findViewById(R.id.unit_detail_rl_fzr_panel);
        ll_linkMan = (LinearLayout) findViewById(R.id.unit_detail_ll_link_man);
        tv_linkMan = (TextView) findViewById(R.id.unit_detail_tv_link_man);

        ll_ziliao_panel = (LinearLayout) findViewById(R.id.unit_detail_ll_ziliao_panel);
        rl_ziliao_to_list = findViewById(R.id.unit_detail_rl_ziliao_to_list);
        ll_ziliao_content = (LinearLayout) findViewById(R.id.unit_detail_ll_ziliao);

        ll_xfss_panel = (LinearLayout) findViewById(R.id.unit_detail_ll_xfss_panel);
        rl_xfss_to_list = findViewById(R.id.unit_detail_rl_xfss_to_list);
        ll_xfss_content = (LinearLayout) findViewById(R.id.unit_detail_ll_xfss_content);

        ll_hydrant_panel = findViewById(R.id.unit_detail_ll_hydrant_panel);
        tv_hydrant_count = (TextView) findViewById(R.id.unit_detail_tv_hydrant_count);

        ll_dynamicPlan_panel = (LinearLayout) findViewById(R.id.unit_detail_ll_dynamicPlan_panel);
        rl_dynamicPlans = (RelativeLayout) findViewById(R.id.unit_detail_rl_dynamicPlans);
        ll_dynamicPlan_content = (LinearLayout) findViewById(R.id.unit_detail_ll_dynamicPlan_content);
        tv_noPlan = findViewById(R.id.unit_detail_ll_noPlan);

        ll_pmt_panel = (LinearLayout) findViewById(R.id.unit_detail_ll_pmt_panel);
        rl_pmt = findViewById(R.id.unit_detail_rl_pmt);
        ll_pmt_content = (LinearLayout) findViewById(R.id.unit_detail_ll_pmt_content);

        ll_whp = (LinearLayout) findViewById(R.id.unit_detail_ll_whp);
        mGridView = (MyGridView) findViewById(R.id.unit_detail_danger_grid_view);

        ll_inst_panel = (LinearLayout) findViewById(R.id.unit_detail_ll_inst_panel);
        rl_inst_allList = (RelativeLayout) findViewById(R.id.unit_detail_rl_inst_to_list);
        ll_inst_list = (LinearLayout) findViewById(R.id.unit_detail_ll_inst_list);

        ll_video_panel = (LinearLayout) findViewById(R.id.unit_detail_ll_video_panel);
        rl_video_allList = (RelativeLayout) findViewById(R.id.unit_detail_rl_video_to_list);
        ll_video_list = (LinearLayout) findViewById(R.id.unit_detail_ll_video_list);

        ll_vr = (LinearLayout) findViewById(R.id.unit_detail_ll_vr);
        btn_vr = (Button) findViewById(R.id.unit_detail_btn_vr);

        ll_inspection_panel = (LinearLayout) findViewById(R.id.unit_detail_ll_inspection_panel);
        fl_inspection_tag = (FlowLayout) findViewById(R.id.unit_detail_fl_inspection_tag);
        tv_finishInspection = (TextView) findViewById(R.id.unit_detail_tv_finishInspection);

        tv_desc = (TextView) findViewById(R.id.unit_detail_tv_desc);
    }

    @Override
    protected void setListener() {
        // Routes taps on these ids to onClick below. The hydrant count text is not listed because
        // updateUI gives it its own listener.
        setOnclickListener(this, R.id.unit_detail_rl_inst_to_list, R.id.unit_detail_rl_video_to_list, R.id.unit_detail_ll_link_man, R.id.unit_detail_ll_building
                , R.id.unit_detail_btn_vr, R.id.unit_detail_rl_panel_wxxfz, R.id.unit_detail_rl_ziliao_to_list, R.id.unit_detail_rl_xfss_to_list
                , R.id.unit_detail_rl_fzr_panel, R.id.unit_detail_tv_finishInspection
                , R.id.unit_detail_rl_dynamicPlans
                , R.id.unit_detail_rl_pmt);
    }

    @Override
    public void onClick(View v) {
        // Hands the click to the base class first, then dispatches this screen's ids by comparing
        // against each one.
        super.onClick(v);
        int i = v.getId();
        if (i == R.id.unit_detail_rl_ziliao_to_list) {
            // The same list screen serves both panels: type 1 for the basic data list here, type 2
            // for the fire facility list below.
            UnitDatasDetailAct.show(this, mUnitId, 1);

        } else if (i == R.id.unit_detail_rl_xfss_to_list) {
            UnitDatasDetailAct.show(this, mUnitId, 2);

        } else if (i == R.id.unit_detail_ll_building) {
            if (mUnitInfo != null && mUnitInfo.building != null && !TextUtils.isEmpty(mUnitInfo.building.buildingId))
                BuildDetailAct.show(this, mUnitInfo.building.buildingId);

        } else if (i == R.id.unit_detail_rl_fzr_panel || i == R.id.unit_detail_ll_link_man) {
            // The sheet listeners read mUnitInfo when tapped, not when the sheet is built, so they
            // use whatever the latest response stored.
            if (mUnitInfo == null) return;
            OarageSheetDialog dialog = new OarageSheetDialog(this).builder()
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true);
            // The call item is added whenever a unit is loaded, and it dials
            // enterpriseLinkmanPhone as stored.
            dialog.addSheetItem("打电话", OarageSheetDialog.SheetItemColor.Blue,
                    new OarageSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            BaseUtil.callPhone(UnitDetailAct.this, mUnitInfo.enterpriseLinkmanPhone);
                        }
                    });

            // The message item appears only with a responsible user id. Its listener re-reads the
            // id and the linkman name at tap time and opens a chat only if both are non-empty.
            final String userId = BaseUtil.getStringValue(mUnitInfo.responsibleUserId);
            if (!TextUtils.isEmpty(userId)) {
                dialog.addSheetItem("发消息", OarageSheetDialog.SheetItemColor.Blue,
                        new OarageSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                String userId = BaseUtil.getStringValue(mUnitInfo.responsibleUserId);
                                String realName = BaseUtil.getStringValue(mUnitInfo.enterpriseLinkman);
                                if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(realName))
                                    RongIM.getInstance().startPrivateChat(UnitDetailAct.this, userId, realName);
                            }
                        });
            }
            dialog.show();

        } else if (i == R.id.unit_detail_rl_inst_to_list) {
            // Type 1 asks the installation list for this enterprise's items.
            if (mUnitInfo != null)
                InstListAct.show(UnitDetailAct.this, mUnitInfo.enterpriseId, 1);
        } else if (i == R.id.unit_detail_rl_video_to_list) {
            if (mUnitInfo != null)
                UnitDetailVideoListAct.show(UnitDetailAct.this, mUnitInfo.enterpriseId);

        } else if (i == R.id.unit_detail_btn_vr) {
            if (mUnitInfo != null && !TextUtils.isEmpty(mUnitInfo.vrUrl))
                WebPageAct.show(this, "VR全景", mUnitInfo.vrUrl);

        } else if (i == R.id.unit_detail_rl_panel_wxxfz) {
            if (mUnitInfo != null)
                SmallStationIntroduceAct.show(this, mUnitInfo.stationIntroduce);

        } else if (i == R.id.unit_detail_tv_finishInspection) {
            if (mUnitInspTagInfo != null)
                UnitInspFinishAct.show(UnitDetailAct.this, mUnitInspTagInfo);

        } else if (i == R.id.unit_detail_rl_dynamicPlans) {
            // These two entries only need mUnitId, so they work even before the detail response
            // has arrived.
            DynamicPlanListAct.show(UnitDetailAct.this, mUnitId, null);
        } else if (i == R.id.unit_detail_rl_pmt) {
            UnitPmtTabtAct.show(UnitDetailAct.this, mUnitId, null);
        }
    }

    @Override
    protected int getStatusColorResId() {
        return android.R.color.transparent;
    }

    @Override
    protected void processLogic() {
        doDetailInit();

        // Sets the two top-right icons; setRight later decides whether they are visible.
        iv_edit_one.setImageResource(R.drawable.top_right_more01);
        iv_edit_two.setImageResource(R.drawable.top_right_more02);

        mUnitId = ActUtil.getString(this, "param_1");

        initDangerGridView();

        // Starts locating. Results come back through getLocationLatLng and getLocationAddress.
        new LocationUtil(this).startLocation();

        // The receiver, built with this activity, listens for the "BODTEC_CLOSE_UNIT_DETAIL"
        // action and is unregistered in onDestroy.
        mReceiver = new FinishActReceiver(this);
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("BODTEC_CLOSE_UNIT_DETAIL");
        registerReceiver(mReceiver, mFilter);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the detail on every resume, so changes made in child screens show when the user
        // comes back.
        loadDatas();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    @Override
    public void getLocationLatLng(final LatLng latlng) {
        // The callback may arrive off the main thread, so fields and views are touched only inside
        // runOnUiThread. Each non-null fix reloads the detail, so the distance and inspection tags
        // use the new position.
        runOnUiThread(() -> {
            if (latlng != null) {
                mLatLng = latlng;
                loadDatas();
            }
        });
    }

    @Override
    public void getLocationAddress(final String address) {
        runOnUiThread(() -> {
            // Empty addresses are ignored, so the last known address stays.
            if (!TextUtils.isEmpty(address))
                mAddress = address;
        });
    }

    /**
     * The adapter is created once here; updateUI only hands it new chemical lists.
     */
    private void initDangerGridView() {
        mAdapter = new UnitDetailDangerGridAdapter(this);

        mGridView.setAdapter(mAdapter);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The tapped row's bean comes from the ViewHolder kept in the view's tag. Rows
                // without a holder, bean or chemical id do nothing.
                UnitDetailDangerGridAdapter.ViewHolder holder = (UnitDetailDangerGridAdapter.ViewHolder) view.getTag();
                if (holder == null || holder.mBean == null || TextUtils.isEmpty(holder.mBean.chemicalId))
                    return;

                UnitDangerDetailAct.show(UnitDetailAct.this, mUnitId, holder.mBean.chemicalId);
            }
        });
    }


    /**
     * Rebuilds every panel from mUnitInfo. Since it runs after each response, containers are
     * cleared before being refilled, and each panel's visibility follows whether its data is
     * present.
     */
    private void updateUI() {
        if (mUnitInfo == null) return;

        // Unit id, org id and building coordinates are saved to shared preferences only when the
        // unit has a building; otherwise previously saved values remain.
        if (mUnitInfo.building != null) {
            SpUtils.setParam(this, "unit_id", mUnitInfo.enterpriseId);
            SpUtils.setParam(this, "sp_unit_org_id", mUnitInfo.orgId);
            SpUtils.setParam(this, "unit_lat", mUnitInfo.building.buildingLocationLat);
            SpUtils.setParam(this, "unit_lng", mUnitInfo.building.buildingLocationLng);
        }

        ll_vr.setVisibility(TextUtils.isEmpty(mUnitInfo.vrUrl) ? View.GONE : View.VISIBLE);

        tv_title.setText(BaseUtil.getStringValue(mUnitInfo.enterpriseName));

        // The cover is loaded only when a picture path exists, so the image view keeps what it
        // showed before when the path is empty.
        if (!TextUtils.isEmpty(mUnitInfo.enterprisePic))
            GlideUtils.load43(this, Config.getImageOrVideoPath(mUnitInfo.enterprisePic, "Android_Image_360_200"), iv_cover);

        tv_name.setText(BaseUtil.getStringValue(mUnitInfo.enterpriseName));

        fl_tag.removeAllViews();
        // enterpriseLevel is a boxed value, so it is null-checked before comparing. Level 1 puts
        // the red key-unit tag ahead of the unit's own tags.
        if (mUnitInfo.enterpriseLevel != null && mUnitInfo.enterpriseLevel == 1) {
            fl_tag.addView(getVipUnitView());
        }

        if (mUnitInfo.tags != null) {
            for (UnitTag tag : mUnitInfo.tags) {
                View item_view = View.inflate(this, R.layout.unit_list_tag_item_2, null);
                TextView tv = (TextView) item_view.findViewById(R.id.tag_item_tv);
                tv.setText(BaseUtil.getStringValue(tag.tagName));
                fl_tag.addView(item_view);
            }
        }

        // Joins org name and serial number, e.g. org "A" and serial "001" give "A | 001".
        tv_unitNo.setText(BaseUtil.getStringValue(mUnitInfo.orgName) + " | " + BaseUtil.getStringValue(mUnitInfo.enterpriseSerialNumber));


        tv_address.setText(getAddress());

        tv_buildName.setText(mUnitInfo.building != null ? BaseUtil.getStringValue(mUnitInfo.building.buildingName) : "");

        // Distance from the device position to the building. mLatLng may still be null here, and
        // MapUtil receives it as is. Without a building, a missing-location text is shown instead.
        if (mBuildInfo != null)
            tv_distance.setText(MapUtil.getDetailDistance(mLatLng, mBuildInfo.buildingLocationLat, mBuildInfo.buildingLocationLng));
        else
            tv_distance.setText("位置信息缺失");

        // The small station panel shows only when stationType equals "X5" ignoring case: "x5"
        // shows it, "X4" or empty hides it.
        boolean showSmallStation = ((!TextUtils.isEmpty(mUnitInfo.stationType) && "X5".equalsIgnoreCase(mUnitInfo.stationType)) ? true : false);
        rl_panel_wxxfz.setVisibility(showSmallStation ? View.VISIBLE : View.GONE);

        tv_linkMan.setText(BaseUtil.getStringValue(mUnitInfo.enterpriseLinkman));

        if (mUnitInfo.basics != null && mUnitInfo.basics.size() > 0) {
            ll_ziliao_panel.setVisibility(View.VISIBLE);
            ll_ziliao_content.removeAllViews();
            ViewUtils.getUnitBasicView(this, ll_ziliao_content, mUnitInfo.basics);

        } else {
            ll_ziliao_panel.setVisibility(View.GONE);
        }


        // The facility panel starts hidden and is reopened by either non-empty fightDevices or a
        // positive hydrant count. For example, no devices and 3 hydrants shows the panel with only
        // the row "查看室外消火栓(3)".
        ll_xfss_panel.setVisibility(View.GONE);

        if (mUnitInfo.fightDevices != null && mUnitInfo.fightDevices.size() > 0) {
            ll_xfss_panel.setVisibility(View.VISIBLE);
            ll_xfss_content.removeAllViews();
            ViewUtils.getUnitBasicView(this, ll_xfss_content, mUnitInfo.fightDevices);
        }

        if (mUnitInfo.fightDevicesHydrantCount > 0) {
            ll_xfss_panel.setVisibility(View.VISIBLE);
            ll_hydrant_panel.setVisibility(View.VISIBLE);
            tv_hydrant_count.setText("查看室外消火栓(" + mUnitInfo.fightDevicesHydrantCount + ")");
            // The listener is set again on each update; it opens the hydrant list for mUnitId.
            tv_hydrant_count.setOnClickListener((v) -> {
                UnitHydrantListAct.show(this, mUnitId);
            });

        } else
            ll_hydrant_panel.setVisibility(View.GONE);


        // Each plan row is followed by a divider. When drillRight is set, the drill entry is
        // appended last, even if the no-plan hint is showing.
        ll_dynamicPlan_content.removeAllViews();

        if (mUnitInfo.deploys != null && mUnitInfo.deploys.size() > 0) {
            tv_noPlan.setVisibility(View.GONE);
            for (InstPlanInfo info : mUnitInfo.deploys) {
                View view = ViewUtils.getUnitDynamicPlanView_1(this, info);
                ll_dynamicPlan_content.addView(view);
                ll_dynamicPlan_content.addView(getLineView());
            }
        } else {
            tv_noPlan.setVisibility(View.VISIBLE);
        }

        // drillRight is current here because loadDatas calls setRight before updateUI.
        if (drillRight) {
            ll_dynamicPlan_content.addView(ViewUtils.getUnitDynamicPlanView_2(this, mUnitId, mUnitInfo.enterpriseName));
        }


        if (mUnitInfo.planImages != null && mUnitInfo.planImages.size() > 0) {
            ll_pmt_panel.setVisibility(View.VISIBLE);
            ll_pmt_content.removeAllViews();
            ViewUtils.getPlanImagesView(this, mUnitId, ll_pmt_content, mUnitInfo.planImages);

        } else {
            ll_pmt_panel.setVisibility(View.GONE);
        }


        // The chemical grid gets the new list through the adapter created in initDangerGridView.
        if (mUnitInfo.chemicals != null && mUnitInfo.chemicals.size() > 0) {
            ll_whp.setVisibility(View.VISIBLE);
            mAdapter.setList(mUnitInfo.chemicals);
        } else {
            ll_whp.setVisibility(View.GONE);
        }

        // Each installation becomes a row with a divider after it. A tap opens the installation
        // detail only when the row has an id.
        ll_inst_list.removeAllViews();
        if (mUnitInfo.insts != null && mUnitInfo.insts.size() > 0) {
            ll_inst_panel.setVisibility(View.VISIBLE);
            for (final InstInfo info : mUnitInfo.insts) {
                View view = getItemView(this, info.buildingInstPic, false, info.buildingInstName, info.buildingInstLocation, v -> {
                    if (!TextUtils.isEmpty(info.buildingInstId))
                        InstDetailAct.show(this, info.buildingInstId);
                });

                ll_inst_list.addView(view);
                ll_inst_list.addView(getLineView());
            }
        } else {
            ll_inst_panel.setVisibility(View.GONE);
        }

        ll_video_list.removeAllViews();
        // Webcam rows use the same row builder with the play icon shown. A tap starts LeChange
        // playback with the camera parameter and name when the parameter is non-empty.
        if (mUnitInfo != null && mUnitInfo.webcams != null && mUnitInfo.webcams.size() > 0) {
            ll_video_panel.setVisibility(View.VISIBLE);
            for (final WebCamsForUnit info : mUnitInfo.webcams) {
                View view = getItemView(this, info.buildingWebcamCover, true, info.buildingWebcamName, info.buildingWebcamLocation, v -> {
                    if (!TextUtils.isEmpty(info.buildingWebcamParam))
                        LeChangeUtil.startPlay(this, info.buildingWebcamParam, info.buildingWebcamName);
                });
                ll_video_list.addView(view);
                ll_video_list.addView(getLineView());
            }
        } else {
            ll_video_panel.setVisibility(View.GONE);
        }

        // Builds the familiarisation line from two optional parts, each needing both a name and a
        // time. For example, creator "A" and last user "B" give "A首次熟悉于<time>  B最后熟悉于<time>". When
        // both parts are missing the text view is hidden.
        StringBuffer sb = new StringBuffer();

        if (!TextUtils.isEmpty(mUnitInfo.createUserName) && !TextUtils.isEmpty(mUnitInfo.createTime)) {
            sb.append(mUnitInfo.createUserName).append("首次熟悉于").append(BaseUtil.getTimeStr(mUnitInfo.createTime) + "  ");
        }

        if (!TextUtils.isEmpty(mUnitInfo.lastFamiliarizeUserName) && !TextUtils.isEmpty(mUnitInfo.lastFamiliarizeTime)) {
            sb.append(mUnitInfo.lastFamiliarizeUserName).append("最后熟悉于").append(BaseUtil.getTimeStr(mUnitInfo.lastFamiliarizeTime));
        }
        tv_desc.setVisibility(!TextUtils.isEmpty(sb.toString()) ? View.VISIBLE : View.GONE);
        tv_desc.setText(sb.toString());
    }

    /**
     * 编辑详情
     */
    @Override
    protected void clickDetailEdit(final View view) {
        // Builds the top-right menu from the permission flags set by the last response. Items
        // appear in this order: scan, old plan, new plan, inspection records, drill records, edit.
        OarageSheetDialog mOarageSheetDialog = new OarageSheetDialog(this).builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true);

        if (scanRight) {
            mOarageSheetDialog.addSheetItem("扫一扫", OarageSheetDialog.SheetItemColor.Blue, which -> {
                Intent intent = new Intent(UnitDetailAct.this, CaptureAct.class);
                // The scanner screen receives the unit id under the "UnitId" extra.
                intent.putExtra("UnitId", mUnitId);
                UnitDetailAct.this.startActivity(intent);
            });
        }

        if (oldPlanRight) {
            mOarageSheetDialog.addSheetItem("查看预案(旧版本)", OarageSheetDialog.SheetItemColor.Blue, which -> {
                // The listener checks the flag and the plan id again at tap time, since a later
                // response may have changed them.
                if (oldPlanRight && mUnitInfo != null && !TextUtils.isEmpty(mUnitInfo.enterprisePlanId)) {
                    PlanDetailAct.show(UnitDetailAct.this, mUnitInfo.enterprisePlanId);
                }
            });
        }

        if (newPlanRight) {
            mOarageSheetDialog.addSheetItem("查看预案(新版本)", OarageSheetDialog.SheetItemColor.Blue, which -> {
                // The review page address comes from Config.getRealURL with this path pattern, and
                // the unit id is appended as the "id" query parameter.
                String url = Config.getRealURL(UnitDetailAct.this, "%s/unit/plans2/review", true) + "?id=" + mUnitId;
                WebPageAct.show(UnitDetailAct.this, "", url);
            });
        }

        if (inspectionListRight) {
            mOarageSheetDialog.addSheetItem("熟悉记录", OarageSheetDialog.SheetItemColor.Blue, which -> {
                UnitInspListAct.show(UnitDetailAct.this, mUnitId);
            });
        }

        if (drillListRight) {
            mOarageSheetDialog.addSheetItem("演练记录", OarageSheetDialog.SheetItemColor.Blue, which -> {
                UnitDrillListAct.show(UnitDetailAct.this, mUnitId);
            });
        }

        if (editRight) {

            mOarageSheetDialog.addSheetItem("编辑", OarageSheetDialog.SheetItemColor.Blue, which -> {
                if (mUnitInfo != null && !TextUtils.isEmpty(mUnitInfo.enterpriseId)) {
                    MyUnitAct.show(UnitDetailAct.this, mUnitInfo.enterpriseId);
                }
            });
        }

        mOarageSheetDialog.show();
    }

    /**
     * 封面查看
     */
    @Override
    protected void clickDetailCover(View view) {
        // Opens the picture screen with type 2 for this unit.
        CommonPicsAct.show(UnitDetailAct.this, 2, mUnitId);
    }

    /**
     * 周边消防详情
     */
    @Override
    protected void clickDetailAround(final View view) {
        // Needs both building coordinates; without them it shows a toast and stops.
        if (mBuildInfo == null || TextUtils.isEmpty(mBuildInfo.buildingLocationLat) || TextUtils.isEmpty(mBuildInfo.buildingLocationLng)) {
            toast("位置信息缺失！");
            return;
        }

        double lat = Double.parseDouble(mBuildInfo.buildingLocationLat);
        double lng = Double.parseDouble(mBuildInfo.buildingLocationLng);
        // This local mLatLng is the building point and hides the field of the same name; the
        // device location field is left unchanged.
        LatLng mLatLng = new LatLng(lat, lng);
        // The search hint embeds the unit name, e.g. "在<name>周边搜索".
        String hint = "在" + mUnitInfo.enterpriseName + "周边搜索";
        SearchAct.show(this, new SearchParamBean(3), mLatLng, hint);
    }

    /**
     * 详情导航
     */
    @Override
    protected void clickDetailDaoHang(final View view) {
        // Navigation needs a device location that MapUtil accepts and both building coordinates.
        // The route runs from the device position to the building.
        if (mLatLng == null || !MapUtil.isLatLngEnabled(mLatLng)) {
            toast("定位失败！");
            return;
        }

        if (mLatLng != null && mBuildInfo != null && !TextUtils.isEmpty(mBuildInfo.buildingLocationLat) && !TextUtils.isEmpty(mBuildInfo.buildingLocationLng)) {

            double lat = Double.parseDouble(mBuildInfo.buildingLocationLat);
            double lng = Double.parseDouble(mBuildInfo.buildingLocationLng);
            LatLng mEndLatLng = new LatLng(lat, lng);
            BaiduNaviUtil.show(this, mLatLng, mEndLatLng);

        } else {
            toast("位置信息缺失！");
        }
    }

    /**
     * 详情地图展开
     */
    @Override
    protected void clickDetailMap(final View view) {
        if (mBuildInfo == null || TextUtils.isEmpty(mBuildInfo.buildingLocationLat) || TextUtils.isEmpty(mBuildInfo.buildingLocationLng)) {
            toast("位置信息缺失！");
            return;
        }
        double lat = Double.parseDouble(mBuildInfo.buildingLocationLat);
        double lng = Double.parseDouble(mBuildInfo.buildingLocationLng);
        LatLng latLng = new LatLng(lat, lng);
        // Opens the map screen with type 2, centred on the building's coordinates.
        SearchMapAct.show(this, 2, latLng);
    }

    /**
     * Posts the unit id to the detail endpoint. Only a non-null result with a non-null body
     * changes state, so a failed or empty response leaves the current screen as it was.
     */
    public void loadDatas() {
        Map<String, String> map = new HashMap<>();
        map.put("id", mUnitId);
        OkHttpHelper.getInstance().post(Config.getRealURL(UnitDetailAct.this, "%s/unit/enterprise/detail"), map, new LoadingCallback<UnitDetailResult>(UnitDetailAct.this, false, null) {
            @Override
            public void success(UnitDetailResult result) {
                if (result != null && result.body != null) {
                    // Flags are set before updateUI runs, because updateUI reads drillRight while
                    // building the plan panel.
                    setRight(result.buttons, result.body);
                    mUnitInfo = result.body;
                    if (mUnitInfo.building != null)
                        mBuildInfo = mUnitInfo.building;

                    updateUI();

                    // Inspection tags are fetched only after the flags allow it, and only once the
                    // detail has loaded.
                    if (inspectionRight)
                        getInspectionTags();
                }
            }
        });
    }


    /**
     * Each flag is true only when buttons is non-null and RightUtils finds the matching right.
     * oldPlanRight also needs a non-empty plan id on the unit.
     */
    private void setRight(List<String> buttons, UnitInfo unitInfo) {
        editRight = (buttons != null && RightUtils.hasEditRight(buttons));
        oldPlanRight = (buttons != null && RightUtils.hasPlanRight(buttons)) && (unitInfo != null && !TextUtils.isEmpty(unitInfo.enterprisePlanId));
        drillRight = (buttons != null && RightUtils.hasDrillRight(buttons));
        drillListRight = (buttons != null && RightUtils.hasDrillListRight(buttons));
        inspectionRight = (buttons != null && RightUtils.hasInspectionRight(buttons));
        inspectionListRight = (buttons != null && RightUtils.hasInspectionListRight(buttons));
        scanRight = (buttons != null && RightUtils.hasScanRight(buttons));
        newPlanRight = (buttons != null && RightUtils.hasNewPlanRight(buttons));

        ll_inspection_panel.setVisibility(inspectionRight ? View.VISIBLE : View.GONE);

        // The menu icons show when any of the six menu-related flags is set. drillRight and
        // inspectionRight are left out because they control panels, not menu items. INVISIBLE
        // keeps the icons' space in the layout.
        boolean showPoints = (editRight || drillListRight || inspectionListRight || oldPlanRight || newPlanRight || scanRight);
        iv_edit_one.setVisibility(showPoints ? View.VISIBLE : View.INVISIBLE);
        iv_edit_two.setVisibility(showPoints ? View.VISIBLE : View.INVISIBLE);

    }

    /**
     * Returns the building location followed directly by the unit location, with no separator. For
     * example, "X路1号" and "3楼" give "X路1号3楼". A missing part contributes "", and the result is ""
     * when no unit is loaded.
     */
    public String getAddress() {
        String buildAddress = "";
        String unitAddress = "";
        if (mUnitInfo != null) {
            if (!TextUtils.isEmpty(mUnitInfo.enterpriseLocation))
                unitAddress = mUnitInfo.enterpriseLocation;
            if (mUnitInfo.building != null && !TextUtils.isEmpty(mUnitInfo.building.buildingLocation))
                buildAddress = mUnitInfo.building.buildingLocation;
        }

        return buildAddress + unitAddress;
    }


    /**
     * Builds one list row shared by the installation and webcam panels. The picture gets rounded
     * corners of 5, the play icon shows only when asked, the texts go through
     * BaseUtil.getStringValue, and the click listener is attached only when non-null.
     */
    public static View getItemView(Context context, String picUrl, boolean showPlayIcon, String title, String desc, View.OnClickListener listener) {
        View view = View.inflate(context, R.layout.unit_detail_item_view_1, null);
        ImageView iv_icon = (ImageView) view.findViewById(R.id.unit_detail_item_view_1_iv_icon);
        ImageView iv_play = (ImageView) view.findViewById(R.id.unit_detail_item_view_1_iv_play);
        TextView tv_title = (TextView) view.findViewById(R.id.unit_detail_item_view_1_tv_title);
        TextView tv_desc = (TextView) view.findViewById(R.id.unit_detail_item_view_1_tv_desc);
        GlideUtils.showRound(context, Config.getImageOrVideoPath(picUrl), iv_icon, 5);
        iv_play.setVisibility(showPlayIcon ? View.VISIBLE : View.GONE);
        tv_title.setText(BaseUtil.getStringValue(title));
        tv_desc.setText(BaseUtil.getStringValue(desc));
        if (listener != null)
            view.setOnClickListener(listener);
        return view;
    }

    /**
     * Does nothing until a location fix exists. Because each fix reloads the detail, the tags are
     * fetched once a fix arrives. The request sends the enterprise id and the coordinates as
     * strings.
     */
    public void getInspectionTags() {
        if (mLatLng != null) {
            Map<String, String> map = new HashMap<>();
            map.put("enterpriseId", mUnitId);
            map.put("locationLat", "" + mLatLng.latitude);
            map.put("locationLng", "" + mLatLng.longitude);
            OkHttpHelper.getInstance().post(Config.getRealURL(UnitDetailAct.this, "%s/unit/inst/familiarize/analysis/20170517"), map, new LoadingCallback<UnitInspTagResult>(UnitDetailAct.this, false, null) {
                @Override
                public void success(UnitInspTagResult result) {
                    if (result != null && result.body != null) {
                        // The result is completed with unit id, last address and coordinates for
                        // UnitInspFinishAct. The coordinates are read from mLatLng when the
                        // response arrives.
                        mUnitInspTagInfo = result.body;
                        mUnitInspTagInfo.unitId = mUnitId;
                        mUnitInspTagInfo.location = mAddress;
                        mUnitInspTagInfo.lat = mLatLng.latitude + "";
                        mUnitInspTagInfo.lng = mLatLng.longitude + "";
                        updateInspTags();
                    }
                }
            });
        }
    }

    /**
     * opts holds comma-separated tag texts, e.g. "a,b" gives two tags. The old tags are cleared
     * only when at least one piece results, so an empty opts or a bare "," leaves the previous
     * tags in place.
     */
    private void updateInspTags() {
        if (mUnitInspTagInfo != null && !TextUtils.isEmpty(mUnitInspTagInfo.opts)) {
            String[] split = mUnitInspTagInfo.opts.split(",");
            if (split != null && split.length > 0) {
                fl_inspection_tag.removeAllViews();
                for (String tag : split) {
                    View item_view = View.inflate(this, R.layout.level_tag_item, null);
                    TextView tv = (TextView) item_view.findViewById(R.id.tag_item_tv);
                    tv.setBackgroundResource(R.drawable.tv_border_1);
                    tv.setTextColor(ContextCompat.getColor(UnitDetailAct.this, R.color.text_color_a0));
                    tv.setText(BaseUtil.getStringValue(tag));
                    fl_inspection_tag.addView(item_view);
                }
            }
        }
    }

    /**
     * Builds the key-unit tag: red text on the VIP background with the text "重点单位". It is the
     * first tag when enterpriseLevel is 1.
     */
    private View getVipUnitView() {
        View view = View.inflate(this, R.layout.unit_list_tag_item_2, null);
        TextView tv = (TextView) view.findViewById(R.id.tag_item_tv);
        tv.setTextColor(Color.RED);
        tv.setBackgroundResource(R.drawable.unit_list_tag_vip);
        tv.setText("重点单位");
        return view;
    }
}
