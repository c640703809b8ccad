/*
 * Shows one deployment plan read-only. The plan comes from the launching Intent, either as an id
 * in param_1 or as a whole InstPlanInfo in param_2. With an id, the detail is fetched from the
 * server on create and again on every resume. Each plan, passed or fetched, goes through updateUI.
 * updateUI fills every section and calls loadInstInfo to fetch the building shown in the top
 * panel. mInfo is the shared state: onClick reads it to open the building detail or the full
 * layout picture with car marks. The edit button is hidden when a detail response lacks edit
 * rights.
 */
package cc.xf119.lib.act.plan.v2;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.unit.InstDetailAct;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.CarLatlng;
import cc.xf119.lib.bean.FirstPowerInfo;
import cc.xf119.lib.bean.InstInfo;
import cc.xf119.lib.bean.InstPlanDetailResult;
import cc.xf119.lib.bean.InstPlanFirstPowerInfo;
import cc.xf119.lib.bean.InstPlanInfo;
import cc.xf119.lib.bean.InstResult;
import cc.xf119.lib.bean.OtherPowerInfo;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.utils.ActUtil;
import cc.xf119.lib.utils.GlideUtils;
import cc.xf119.lib.utils.RightUtils;
import cc.xf119.lib.view.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InstPlanViewerAct extends BaseAct {

    /**
     * Plan id from param_1. It is empty when the screen was opened with a whole plan object; then
     * no network load happens and the edit button does nothing.
     */
    private String mInstPlanId;
    /**
     * Plan currently on screen. It starts as the passed object or an empty InstPlanInfo, and each
     * successful detail response with a body replaces it.
     */
    private InstPlanInfo mInfo;

    /**
     * Opens the viewer by id, so the plan is loaded from the server and can be edited.
     */
    public static void show(Context context, String instPlanId) {
        Intent intent = new Intent(context, InstPlanViewerAct.class);
        intent.putExtra("param_1", instPlanId);
        context.startActivity(intent);
    }

    /**
     * Opens the viewer with a ready-made plan, which processLogic reads back with
     * getSerializableExtra and shows without a detail request.
     */
    public static void show(Context context, InstPlanInfo info) {
        Intent intent = new Intent(context, InstPlanViewerAct.class);
        intent.putExtra("param_2", info);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.inst_plan_viewer_act);
    }

    @Override
    protected TopView getTopViews() {
        // Unlike OtherItemAct, no right-side view is passed here; processLogic sets the right text
        // and its listener itself.
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void findViews() {
        instPanel = findViewById(R.id.plan_viewer_rl_instPanel);
        ivInstPic = (ImageView)findViewById(R.id.plan_viewer_iv_instPic);
        tvInstName = (TextView)findViewById(R.id.plan_viewer_tv_instName);
        tvInstLocation = (TextView)findViewById(R.id.plan_viewer_tv_instLocation);
        tvInstDesc = (TextView)findViewById(R.id.plan_viewer_tv_instDesc);
        tvInstDangerTemp = (TextView)findViewById(R.id.plan_viewer_tv_instDangerTemp);
        tvInstDanger = (TextView)findViewById(R.id.plan_viewer_tv_instDanger);
        tvInstRemarkTemp = (TextView)findViewById(R.id.plan_viewer_tv_instRemark_temp);
        tvInstRemark = (TextView)findViewById(R.id.plan_viewer_tv_instRemark);

        ll_inst_panel = (LinearLayout)findViewById(R.id.plan_viewer_ll_panel_inst);

        tvZaiQing = (TextView)findViewById(R.id.plan_viewer_tv_zaiQing);
        ll_zaiQing_panel = (LinearLayout)findViewById(R.id.plan_viewer_ll_panel_zaiQing);

        tvCuosi = (TextView)findViewById(R.id.plan_viewer_tv_cuosi);
        ll_cuosi_panel = (LinearLayout)findViewById(R.id.plan_viewer_ll_panel_cuosi);
        ivPowerPic = (ImageView)findViewById(R.id.plan_viewer_iv_powerPic);
        ll_powerPic_panel = (LinearLayout)findViewById(R.id.plan_viewer_ll_panel_powerPic);

        ll_firstPower = (LinearLayout)findViewById(R.id.plan_viewer_ll_firstPower);
        ll_firstPower_panel = (LinearLayout)findViewById(R.id.plan_viewer_ll_panel_firstPower);

        //其它力量
        ll_otherPower_panel = (LinearLayout)findViewById(R.id.plan_viewer_ll_panel_otherPower);
        ll_otherPower_orgNames_panel = (RelativeLayout)findViewById(R.id.plan_viewer_rl_otherPower_orgNames_panel);
        tv_otherPower_orgNames = (TextView)findViewById(R.id.plan_viewer_tv_otherPower_orgNames);
        ll_otherPower_task_panel = (LinearLayout)findViewById(R.id.plan_viewer_ll_panel_otherPower_task);
        tv_otherPower_task = (TextView)findViewById(R.id.plan_viewer_tv_otherPower_task);
        ll_otherPower_requirement_panel = (LinearLayout)findViewById(R.id.plan_viewer_ll_panel_otherPower_requirement);
        tv_otherPower_requirement = (TextView)findViewById(R.id.plan_viewer_tv_otherPower_requirement);

        tvOtherMatter = (TextView)findViewById(R.id.plan_viewer_tv_otherMatter);
        ll_otherMatter_panel = (LinearLayout)findViewById(R.id.plan_viewer_ll_panel_otherMatter);
    }

    @Override
    protected void setListener() {
        // Only the building panel and the layout picture are clickable here; onClick tells them
        // apart by view id.
        setOnclickListener(this, new int[]{R.id.plan_viewer_rl_instPanel, R.id.plan_viewer_iv_powerPic});
    }

    @Override
    public void onClick(View v) {
        // BaseAct's own click handling runs before the ids below are checked.
        super.onClick(v);
        if (v.getId() == R.id.plan_viewer_rl_instPanel) { //查看建筑详情
            // The building detail needs instId; a plan without one makes the tap do nothing.
            if (mInfo != null && !TextUtils.isEmpty(mInfo.instId)) {
                InstDetailAct.show(this, mInfo.instId);
            }
        } else if (v.getId() == R.id.plan_viewer_iv_powerPic) { //查看作战力量原图
            // Without tacticsMap there is no picture to open, so the tap is ignored; updateUI also
            // hides the picture panel in that case.
            if (mInfo != null && mInfo.tacticsMap != null) {
                ArrayList<CarLatlng> marks = new ArrayList<>();
                // Marks gather cars from all first-power groups in order. For example, two groups
                // with 2 and 1 cars, where one car lacks coordinates, give 2 marks.
                if (mInfo.firstPowers != null && mInfo.firstPowers.size() > 0) {
                    for (InstPlanFirstPowerInfo ifp : mInfo.firstPowers) {
                        List<FirstPowerInfo> list = ifp.list;
                        if (list != null && list.size() > 0) {
                            for (FirstPowerInfo item : list) {
                                // Each carParkingLat and carParkingLng must parse as a double. A
                                // car with a null or non-numeric value is left off the map.
                                try {
                                    marks.add(new CarLatlng(item.carName, Double.parseDouble(item.carParkingLat), Double.parseDouble(item.carParkingLng)));
                                } catch (NumberFormatException | NullPointerException e) {
                                    // no usable position for this car
                                }
                            }
                        }
                    }
                }
                // Opens the original image rather than the resized path used for the thumbnail; an
                // empty marks list still opens the picture.
                PlanPointViewerAct.show(this, mInfo.tacticsMap.multimediaOriginal, marks);
            }
        }
    }

    @Override
    protected void processLogic() {
        // Fixed title shown until updateUI replaces it with the plan's own title.
        setTopTitle("战斗编制与任务分工");
        mTVTopRight.setText("编辑");
        // The id is checked at tap time because mInstPlanId is only read on the lines after this
        // listener is set.
        mTVTopRight.setOnClickListener(v->{
            if (!TextUtils.isEmpty(mInstPlanId)) {
                InstPlanModifyAct.show(this, null, mInstPlanId);
            }
        });
        mInstPlanId = ActUtil.getString(this, "param_1");
        // When neither extra is present, mInfo becomes an empty plan, so updateUI always has an
        // object to read.
        mInfo = (InstPlanInfo)getIntent().getSerializableExtra("param_2");
        if (mInfo == null) {
            mInfo = new InstPlanInfo();
        }
        // With an id, the server copy is shown and updateUI waits for the response; otherwise the
        // passed plan is shown at once.
        if (!TextUtils.isEmpty(mInstPlanId)) {
            loadDetail();
        } else {
            updateUI();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads each time the screen comes back to the front, so changes made in the edit screen
        // appear; plans opened by object are never reloaded.
        if (!TextUtils.isEmpty(mInstPlanId)) {
            loadDetail();
        }
    }

    public void loadDetail() {
        if (!TextUtils.isEmpty(mInstPlanId)) {
            Map<String, String> map = new HashMap<>();
            map.put("deployId", mInstPlanId);
            // The path template is completed by Config.getRealURL; the callback is tied to
            // mMaterialRefreshLayout from BaseAct.
            OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/unit/inst/deploy/detail"), map, new LoadingCallback<InstPlanDetailResult>(this, mMaterialRefreshLayout) {
                @Override
                public void success(InstPlanDetailResult result) {
                    if (result != null) {
                        // Edit button visibility follows the buttons list of every non-null
                        // response, even one without a body.
                        mTVTopRight.setVisibility(RightUtils.hasEditRight(result.buttons)?View.VISIBLE:View.GONE);
                        // A response with a null body leaves the previous plan and its views
                        // unchanged.
                        if (result.body != null) {
                            mInfo = result.body;
                            updateUI();
                        }
                    }
                }
            });
        }
    }

    /**
     * Called from every updateUI, so each plan refresh issues one building request. Without
     * instId, the building panel keeps whatever it showed before.
     */
    public void loadInstInfo() {
        if (mInfo != null && !TextUtils.isEmpty(mInfo.instId)) {
            Map<String, String> map = new HashMap<>();
            map.put("id", mInfo.instId);
            OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/unit/inst/detail"), map, new LoadingCallback<InstResult>(this, false, null) {
                @Override
                public void success(InstResult result) {
                    if (result != null&& result.body != null) {
                        // Building data fills only the top panel; it is not stored in mInfo.
                        InstInfo info  = result.body;

                        //建筑物图片
                        GlideUtils.showRound(InstPlanViewerAct.this, Config.getImageOrVideoPath(info.buildingInstPic, "Android_Image_120_120"), ivInstPic, 3);
                        //建筑物名称
                        tvInstName.setText(BaseUtil.getStringValue(info.buildingInstName));
                        //建筑物位置
                        tvInstLocation.setText(BaseUtil.getStringValue(info.buildingInstLocation));
                        //建筑物描述
                        tvInstDesc.setText(BaseUtil.getStringValue(info.buildingStructure) + " | " + BaseUtil.getStringValue(info.buildingInstUsage));
                        //建筑物危险度
                        tvInstDangerTemp.setVisibility(TextUtils.isEmpty(info.buildingInstFatalness)?View.GONE:View.VISIBLE);
                        // The label and the value share one emptiness test, so an empty danger
                        // text hides both instead of leaving a bare label.
                        tvInstDanger.setVisibility(TextUtils.isEmpty(info.buildingInstFatalness)?View.GONE:View.VISIBLE);
                        tvInstDanger.setText(BaseUtil.getStringValue(info.buildingInstFatalness));
                        //建筑物备注
                        tvInstRemarkTemp.setVisibility(TextUtils.isEmpty(info.buildingInstDesc)?View.GONE:View.VISIBLE);
                        // Same rule for the remark: label and value hide together when
                        // buildingInstDesc is empty.
                        tvInstRemark.setVisibility(TextUtils.isEmpty(info.buildingInstDesc)?View.GONE:View.VISIBLE);
                        tvInstRemark.setText(BaseUtil.getStringValue(info.buildingInstDesc));
                    }
                }
            });
        }
    }

    /**
     * Rebuilds every section from mInfo. Texts are overwritten and the power list is cleared
     * first, so repeated calls after each reload leave no duplicates.
     */
    private void updateUI() {
        if (mInfo != null) {
            //标题
            setTopTitle(BaseUtil.getStringValue(mInfo.title));

            //建筑物
            loadInstInfo();

            //灾情
            tvZaiQing.setText(BaseUtil.getStringValue(mInfo.setup));

            //措施
            tvCuosi.setText(BaseUtil.getStringValue(mInfo.tactics));
            //作战力量布置图
            if (mInfo.tacticsMap != null) {
                // The panel is visible whenever tacticsMap exists; the thumbnail loads only when
                // multimediaOriginal is non-empty.
                ll_powerPic_panel.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(mInfo.tacticsMap.multimediaOriginal)) {
                    GlideUtils.load43(this, Config.getImageOrVideoPath(mInfo.tacticsMap.multimediaOriginal, "Android_Image_600_200"), ivPowerPic);
                }
            } else {
                ll_powerPic_panel.setVisibility(View.GONE);
            }
            //消防力量
            ll_firstPower.removeAllViews();
            // Each non-null group is inflated by ViewUtils with the enterprise id, the map id and
            // the car ids of all groups, not just its own.
            if (mInfo.firstPowers != null && mInfo.firstPowers.size() > 0) {
                for (InstPlanFirstPowerInfo power : mInfo.firstPowers) {
                    if (power != null) {
                        View powerView = ViewUtils.getFirstPowerView(this, mInfo.enterpriseId, power, mInfo.tacticsMapId, getCarIds());
                        ll_firstPower.addView(powerView);
                    }
                }
            }
            //其他力量
            ll_otherPower_panel.setVisibility(View.GONE);
            // Only the first entry of otherPowerds is shown. The whole panel stays hidden unless
            // that entry has a non-empty orgNames list.
            if (mInfo.otherPowerds != null && mInfo.otherPowerds.size() > 0) {
                OtherPowerInfo power = mInfo.otherPowerds.get(0);
                if (power != null && power.orgNames != null && power.orgNames.size() > 0) {
                    ll_otherPower_panel.setVisibility(View.VISIBLE);
                    StringBuffer sbOrgName = new StringBuffer();
                    for (String orgName : power.orgNames) {
                        if (!TextUtils.isEmpty(orgName)) {
                            // Each non-empty name is prefixed with "、" and the leading one is then
                            // removed. For example, ["A", "", "B"] builds "、A、B", then becomes
                            // "A、B". If every name is empty, the buffer stays empty: the org row
                            // hides while the panel stays visible.
                            sbOrgName.append("、").append(orgName);
                        }
                    }
                    if (sbOrgName.length() > 0) {
                        sbOrgName.deleteCharAt(0);
                    }
                    // Task and requirement rows below each hide on their own when their text is
                    // empty, independent of the org row.
                    ll_otherPower_orgNames_panel.setVisibility(TextUtils.isEmpty(sbOrgName.toString())?View.GONE:View.VISIBLE);
                    tv_otherPower_orgNames.setText(sbOrgName.toString());

                    ll_otherPower_task_panel.setVisibility(TextUtils.isEmpty(power.task)?View.GONE:View.VISIBLE);
                    tv_otherPower_task.setText(BaseUtil.getStringValue(power.task));

                    ll_otherPower_requirement_panel.setVisibility(TextUtils.isEmpty(power.requirement)?View.GONE:View.VISIBLE);
                    tv_otherPower_requirement.setText(BaseUtil.getStringValue(power.requirement));
                }
            }

            //其他注意事项
            ll_otherMatter_panel.setVisibility(TextUtils.isEmpty(mInfo.otherMatters)?View.GONE:View.VISIBLE);
            // The otherMatters panel hides on empty text, but the text is still set through
            // getStringValue.
            tvOtherMatter.setText(BaseUtil.getStringValue(mInfo.otherMatters));
        }
    }

    /**
     * Collects non-empty carId values from every group in order. Duplicates are kept, null groups
     * and items are skipped, and the result is an empty list, never null.
     */
    private ArrayList<String> getCarIds() {
        ArrayList<String> list = new ArrayList<>();
        if (mInfo != null && mInfo.firstPowers != null && mInfo.firstPowers.size() > 0) {
            if (mInfo.firstPowers != null && mInfo.firstPowers.size() > 0) {
                for (InstPlanFirstPowerInfo power : mInfo.firstPowers) {
                    if (power != null) {
                        List<FirstPowerInfo> powerForms = power.list;
                        if (powerForms != null && powerForms.size() > 0) {
                            for (FirstPowerInfo powerForm : powerForms) {
                                if (powerForm != null && !TextUtils.isEmpty(powerForm.carId)) {
                                    list.add(powerForm.carId);
                                }
                            }
                        }
                    }
                }
            }
        }
        return list;
    }

    //建筑物
    View instPanel;
    ImageView ivInstPic;
    TextView tvInstName;
    TextView tvInstLocation;
    TextView tvInstDesc;
    TextView tvInstDangerTemp;
    TextView tvInstDanger;
    TextView tvInstRemarkTemp;
    TextView tvInstRemark;
    LinearLayout ll_inst_panel;

    //灾情
    TextView tvZaiQing;
    LinearLayout ll_zaiQing_panel;

    //措施
    TextView tvCuosi;
    LinearLayout ll_cuosi_panel;

    //作战力量布置图
    ImageView ivPowerPic;
    LinearLayout ll_powerPic_panel;

    //消防力量
    LinearLayout ll_firstPower;
    LinearLayout ll_firstPower_panel;

    //其它力量
    LinearLayout ll_otherPower_panel;
    RelativeLayout ll_otherPower_orgNames_panel;
    TextView tv_otherPower_orgNames;
    LinearLayout ll_otherPower_task_panel;
    TextView tv_otherPower_task;
    LinearLayout ll_otherPower_requirement_panel;
    TextView tv_otherPower_requirement;

    //注意事项
    TextView tvOtherMatter;
    LinearLayout ll_otherMatter_panel;
}
