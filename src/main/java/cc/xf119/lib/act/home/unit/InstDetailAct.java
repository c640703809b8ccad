/*
 * Shows one building inst's details, fetched by id from unit/inst/detail, and links to its plan,
 * VR page, pictures, inspection form and inspection records. The id comes from the "param_1"
 * extra. onResume calls loadDatas each time; its callback stores permission flags from
 * result.buttons and then passes result.body to updateUI. updateUI shows or hides panels depending
 * on which fields are empty, and it reads hasPlanEditRight, so that flag must be set first.
 * onClick and the clickDetail overrides send taps to other screens, using either mInstId or the
 * loaded mInstInfo.
 */
package cc.xf119.lib.act.home.unit;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.WebPageAct;
import cc.xf119.lib.act.plan.v2.InstPlanModifyAct;
import cc.xf119.lib.act.plan.v2.InstPlanViewerAct;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseDetailAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.InstInfo;
import cc.xf119.lib.bean.InstResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.utils.ActUtil;
import cc.xf119.lib.utils.GlideUtils;
import cc.xf119.lib.utils.RightUtils;

import java.util.HashMap;
import java.util.Map;

public class InstDetailAct extends BaseDetailAct {

    /**
     * Set from the server's button list on each load. Decides whether a plan-making entry is
     * offered when no plan is active.
     */
    private boolean hasPlanEditRight = false;
    private String mInstId;
    /**
     * Null until a load returns a non-null body.
     */
    private InstInfo mInstInfo;
    private View panel_ziliao;
    private View panel_jiegou;
    private View panel_xinzi;
    private View panel_weixianxin;
    private View panel_remark;
    private TextView tv_name;
    private TextView tv_address;
    private TextView tv_jiegou;
    private TextView tv_xinzi;
    private TextView tv_weixianxin;
    private TextView tv_desc;
    private LinearLayout ll_vr;
    private Button btn_vr;
    private View ll_plan;
    private View ll_make;
    private View ll_planInfo;
    private ImageView iv_pmt;
    private TextView tv_setup;
    private View rl_xunjian;
    private View btn_xunJian;
    private View ll_xunJian_panel;
    private View rl_xunJian_record;
    private LinearLayout ll_content;

    // --------------------------------------------------------------------------------
    // Public
    // --------------------------------------------------------------------------------
    public static void show(Context mContext, String instId) {
        Intent mIntent = new Intent(mContext, InstDetailAct.class);
        mIntent.putExtra("param_1", instId);
        mContext.startActivity(mIntent);
    }

    // --------------------------------------------------------------------------------
    // Override
    // --------------------------------------------------------------------------------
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
        // The inst detail views live in a ViewStub inside the shared detail layout. The stub must
        // be inflated before the inst_detail ids used in findViews can be found.
        ViewStub mViewStub = (ViewStub) findViewById(R.id.viewstub_inst_detail);
        mViewStub.inflate();
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void findViews() {
        panel_ziliao = findViewById(R.id.inst_detail_ll_panel_ziliao);
        panel_jiegou = findViewById(R.id.inst_detail_ll_jiegou_panel);
        panel_xinzi = findViewById(R.id.inst_detail_ll_xinzi_panel);
        panel_weixianxin = findViewById(R.id.inst_detail_ll_weixianxin_panel);
        panel_remark = findViewById(R.id.inst_detail_ll_remark_panel);

        tv_name = (TextView) findViewById(R.id.inst_detail_tv_name);
        tv_address = (TextView) findViewById(R.id.inst_detail_tv_address);
        tv_jiegou = (TextView) findViewById(R.id.inst_detail_tv_jiegou);
        tv_xinzi = (TextView) findViewById(R.id.inst_detail_tv_xinzi);
        tv_weixianxin = (TextView) findViewById(R.id.inst_detail_tv_weixianxin);
        tv_desc = (TextView) findViewById(R.id.inst_detail_tv_desc);
        ll_vr = (LinearLayout) findViewById(R.id.inst_detail_ll_vr);
        btn_vr = (Button) findViewById(R.id.inst_detail_btn_vr);

        ll_plan = findViewById(R.id.inst_detail_ll_plan);
        ll_make = findViewById(R.id.inst_detail_ll_make);
        ll_planInfo = findViewById(R.id.inst_detail_ll_planInfo);
        iv_pmt = (ImageView) findViewById(R.id.inst_detail_iv_pmt);
        tv_setup = (TextView) findViewById(R.id.inst_detail_tv_setup);

        rl_xunjian = findViewById(R.id.inst_detail_rl_xunjian);
        btn_xunJian = findViewById(R.id.inst_detail_btn_xunJian);
        ll_xunJian_panel = findViewById(R.id.inst_detail_ll_xunJian_panel);
        rl_xunJian_record = findViewById(R.id.inst_detail_rl_xunJian_record);
        ll_content = (LinearLayout) findViewById(R.id.inst_detail_ll_content);
    }

    @Override
    protected void setListener() {
        // The VR button, plan entries and inspection entries all go through onClick and are told
        // apart by id.
        setOnclickListener(this, new int[]{R.id.inst_detail_btn_vr, R.id.inst_detail_ll_make, R.id.inst_detail_ll_planInfo, R.id.inst_detail_btn_xunJian, R.id.inst_detail_rl_xunJian_record});
    }

    @Override
    protected void processLogic() {
        doDetailInit();
        setTopTitle("部位详情");
        // Same key that show writes.
        mInstId = ActUtil.getString(this, "param_1");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume. Returning from the edit, plan or inspection screens fetches the
        // data again and rebuilds the view.
        loadDatas();
    }

    private void updateUI() {
        if (mInstInfo != null) {
            // The VR row appears only when vrUrl is non-empty, matching the check in onClick.
            ll_vr.setVisibility(TextUtils.isEmpty(mInstInfo.vrUrl) ? View.GONE : View.VISIBLE);
            // Without a picture, the cover view keeps whatever it already showed.
            if (!TextUtils.isEmpty(mInstInfo.buildingInstPic)) {
                GlideUtils.load43(this, Config.getImageOrVideoPath(mInstInfo.buildingInstPic, "Android_Image_360_200"), iv_cover);
            }
            setDetailTitle(BaseUtil.getStringValue(mInstInfo.buildingInstName));
            tv_name.setText(BaseUtil.getStringValue(mInstInfo.buildingInstName));
            tv_address.setText(BaseUtil.getStringValue(mInstInfo.buildingInstLocation));
            tv_jiegou.setText(BaseUtil.getStringValue(mInstInfo.buildingStructure));
            tv_xinzi.setText(BaseUtil.getStringValue(mInstInfo.buildingInstUsage));
            tv_weixianxin.setText(BaseUtil.getStringValue(mInstInfo.buildingInstFatalness));
            tv_desc.setText(BaseUtil.getStringValue(mInstInfo.buildingInstDesc));

            // Each info row is hidden when its field is empty. panel_ziliao is hidden only when
            // all four are empty; for example, a structure value with the other three empty keeps
            // the panel with a single row.
            panel_jiegou.setVisibility(TextUtils.isEmpty(mInstInfo.buildingStructure) ? View.GONE : View.VISIBLE);
            panel_xinzi.setVisibility(TextUtils.isEmpty(mInstInfo.buildingInstUsage) ? View.GONE : View.VISIBLE);
            panel_weixianxin.setVisibility(TextUtils.isEmpty(mInstInfo.buildingInstFatalness) ? View.GONE : View.VISIBLE);
            panel_remark.setVisibility(TextUtils.isEmpty(mInstInfo.buildingInstDesc) ? View.GONE : View.VISIBLE);

            if (TextUtils.isEmpty(mInstInfo.buildingStructure) && TextUtils.isEmpty(mInstInfo.buildingInstUsage) && TextUtils.isEmpty(mInstInfo.buildingInstFatalness) && TextUtils.isEmpty(mInstInfo.buildingInstDesc)) {
                panel_ziliao.setVisibility(View.GONE);
            } else {
                panel_ziliao.setVisibility(View.VISIBLE);
            }
            // The plan area starts hidden. With no active deploy, only users with plan edit rights
            // see it, and it shows just the make entry. With an active deploy, every user sees the
            // plan info entry, the image and the setup text.
            ll_plan.setVisibility(View.GONE);
            if (mInstInfo.activedDeploy == null) {
                if (hasPlanEditRight) {
                    ll_plan.setVisibility(View.VISIBLE);
                    ll_make.setVisibility(View.VISIBLE);
                    ll_planInfo.setVisibility(View.GONE);
                }
            } else {
                ll_plan.setVisibility(View.VISIBLE);
                ll_make.setVisibility(View.GONE);
                ll_planInfo.setVisibility(View.VISIBLE);
                if (mInstInfo.activedDeploy != null && mInstInfo.activedDeploy.tacticsMap != null) {
                    // The tactics map image loads only when present; otherwise iv_pmt keeps its
                    // earlier image.
                    if (!TextUtils.isEmpty(mInstInfo.activedDeploy.tacticsMap.multimediaOriginal)) {
                        GlideUtils.load43(this, Config.getImageOrVideoPath(mInstInfo.activedDeploy.tacticsMap.multimediaOriginal, "Android_Image_360_200"), iv_pmt);
                    }
                }
                tv_setup.setText(BaseUtil.getStringValue(mInstInfo.activedDeploy.setup));
            }

            // Cleared first because updateUI runs after every reload. Without this, each resume
            // would append another copy of the inspection rows.
            ll_content.removeAllViews();
            if (mInstInfo.inspecs != null && mInstInfo.inspecs.size() > 0) {
                ll_xunJian_panel.setVisibility(View.VISIBLE);
                // Each inspection becomes one water_detail_item row followed by a view from
                // getLineView. The local tv_name, tv_address and tv_desc shadow the fields of the
                // same names and refer to the row's views.
                for (final InstInspInfo mInfo : mInstInfo.inspecs) {
                    View view = View.inflate(this, R.layout.water_detail_item, null);
                    TextView tv_name = (TextView) view.findViewById(R.id.water_detail_item_tv_name);
                    TextView tv_time = (TextView) view.findViewById(R.id.water_detail_item_tv_time);
                    TextView tv_address = (TextView) view.findViewById(R.id.water_detail_item_tv_address);
                    TextView tv_desc = (TextView) view.findViewById(R.id.water_detail_item_tv_desc);
                    tv_name.setText(mInfo.userName);
                    tv_time.setText(BaseUtil.getTimeStr(mInfo.inspectionCreateTime));
                    tv_address.setText("位置：" + mInfo.inspectionLocation);
                    tv_desc.setText(mInfo.inspectionDescription);

                    // The record is kept as the row's tag, so the listener reads it back from the
                    // clicked view.
                    view.setTag(mInfo);
                    view.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            InstInspInfo mInfo = (InstInspInfo) v.getTag();
                            // Passing false makes InstInspDetailAct hide its rl_info inst header.
                            InstInspDetailAct.show(InstDetailAct.this, mInfo.inspectionId, false);
                        }
                    });
                    ll_content.addView(view);
                    ll_content.addView(getLineView());
                }
            } else {
                // With no records, the whole inspection list panel is hidden. rl_xunjian is
                // decided separately, by the inspection right, in loadDatas.
                ll_xunJian_panel.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.inst_detail_btn_vr) {
            if (mInstInfo != null && !TextUtils.isEmpty(mInstInfo.vrUrl)) {
                WebPageAct.show(this, "VR全景", mInstInfo.vrUrl);
            }
        } else if (id == R.id.inst_detail_ll_make) {
            // Making a plan needs only mInstId, so this entry works before the detail has loaded.
            InstPlanModifyAct.show(this, mInstId, null);
        } else if (id == R.id.inst_detail_ll_planInfo) {
            if (mInstInfo != null && mInstInfo.activedDeploy != null) {
                // The plan viewer receives the active deploy's id as a string.
                InstPlanViewerAct.show(this, BaseUtil.getStringValue(mInstInfo.activedDeploy.id));
            }
        } else if (id == R.id.inst_detail_btn_xunJian) {
            InstInspectionAct.show(this, mInstId);
        } else if (id == R.id.inst_detail_rl_xunJian_record && mInstInfo != null) {
            // The records screen is keyed by buildingInstId from the loaded body, not by mInstId,
            // so it needs mInstInfo.
            InstInspListAct.show(this, mInstInfo.buildingInstId);
        }
    }

    @Override
    protected void clickDetailEdit(View v) {
        // Passes the loaded inst and its enterpriseId to the update screen.
        InstUpdateAct.show(this, mInstInfo.enterpriseId, mInstInfo);
    }

    @Override
    protected void clickDetailCover(View v) {
        // Opens the picture screen for this inst id.
        CommonPicsAct.show(this, 1, mInstId);
    }

    /**
     * The base detail screen's around, navigation and map actions do nothing on this screen.
     */
    @Override
    protected void clickDetailAround(View v) {

    }

    @Override
    protected void clickDetailDaoHang(View v) {

    }

    @Override
    protected void clickDetailMap(View v) {

    }

    public void loadDatas() {
        Map<String, String> mMap = new HashMap<>();
        mMap.put("id", mInstId);
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/unit/inst/detail"), mMap, new LoadingCallback<InstResult>(this, false, null) {

            @Override
            public void success(InstResult result) {
                if (result != null) {
                    // Rights are applied before updateUI because updateUI reads hasPlanEditRight.
                    // rl_xunjian follows the inspection right even when body is null.
                    setDetailEditRight(result.buttons);
                    hasPlanEditRight = RightUtils.hasPlansEditRight(result.buttons);
                    rl_xunjian.setVisibility(RightUtils.hasInspectionRight(result.buttons) ? View.VISIBLE : View.GONE);
                    // A null body leaves the previous mInstInfo and the view unchanged.
                    if (result.body != null) {
                        mInstInfo = result.body;
                        updateUI();
                    }
                }
            }
        });
    }
}
