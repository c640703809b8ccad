/*
 * Shows a single fire hydrant inspection record. findViews binds every widget first, then
 * processLogic reads the inspection id and a "from hydrant detail" flag from the launching intent
 * and calls loadDatas. loadDatas posts the id to the inspection detail endpoint, and its success
 * callback stores the body in mInfo before calling updateUI. updateUI runs only from that
 * callback, so every view keeps its layout defaults until the request succeeds. Tapping the
 * hydrant header row opens HydrantDetailAct, and the row is hidden entirely when the flag is true.
 */
package cc.xf119.lib.act.home.water;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.HydrantInspectionDetailResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.utils.ActUtil;
import cc.xf119.lib.utils.GlideUtils;
import cc.xf119.lib.view.FlowLayout;
import cc.xf119.lib.view.ViewUtils;

import java.util.HashMap;
import java.util.Map;

public class HydrantInspDetailAct extends BaseAct {

    /**
     * Filled from the "param_1" extra in processLogic and sent as "id" by loadDatas; mInfo stays
     * null until a request succeeds, and updateUI does nothing while it is null.
     */
    public String mInspId;
    public HydrantInspectionInfo mInfo;


    private RelativeLayout rl_hydrantInfo;
    private ImageView iv_hydrantPic;
    private TextView tv_hydrantName;

    private TextView tv_optionLocation,tv_status, tv_shape, tv_yali, tv_zijin, tv_waterCount;

    private View ll_repairDesc;
    private FlowLayout ll_tag_content;

    private View view_remark_panel;
    private TextView tv_desc;

    private View ll_pics;
    private FlowLayout ll_content;

    private TextView tv_optionUser, tv_optionTime;


    /**
     * The "param_1" and "param_2" keys written here must match the keys read in processLogic,
     * otherwise the id is lost and the flag falls back to false.
     */
    public static void show(Context context, String hydrantInspectionId, boolean fromHydrantDetail) {
        Intent mIntent = new Intent(context, HydrantInspDetailAct.class);
        mIntent.putExtra("param_1", hydrantInspectionId);
        mIntent.putExtra("param_2", fromHydrantDetail);
        context.startActivity(mIntent);
    }

    /**
     * True when launched from a hydrant's own screen; it then hides the hydrant header row, which
     * would otherwise link back to that hydrant.
     */
    private boolean mFromDetail = false;

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.hydrant_insp_detail_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    /**
     * Each cast must match the widget type declared under that id in hydrant_insp_detail_act, or a
     * ClassCastException is thrown at startup.
     */
    @Override
    protected void findViews() {
        rl_hydrantInfo = (RelativeLayout) findViewById(R.id.hydrant_insp_detail_rl_hydrantInfo);
        iv_hydrantPic = (ImageView) findViewById(R.id.hydrant_insp_detail_iv_pic);
        tv_hydrantName = (TextView) findViewById(R.id.hydrant_insp_detail_tv_hydrantName);

        tv_optionLocation = (TextView) findViewById(R.id.hydrant_insp_detail_tv_location);

        tv_status = (TextView) findViewById(R.id.hydrant_inspection_detail_tv_status);
        tv_shape = (TextView) findViewById(R.id.hydrant_inspection_detail_tv_shape);
        tv_yali = (TextView) findViewById(R.id.hydrant_inspection_detail_tv_yali);
        tv_zijin = (TextView) findViewById(R.id.hydrant_inspection_detail_tv_zijin);
        tv_waterCount = (TextView) findViewById(R.id.hydrant_inspection_detail_tv_waterCount);

        ll_repairDesc = findViewById(R.id.hydrant_insp_detail_ll_repairDesc);
        ll_tag_content = (FlowLayout) findViewById(R.id.hydrant_inspection_detail_ll_tag_content);

        view_remark_panel = findViewById(R.id.hydrant_insp_detail_ll_remark_panel);
        tv_desc = (TextView) findViewById(R.id.hydrant_inspection_detail_tv_desc);

        ll_pics = findViewById(R.id.hydrant_insp_detail_ll_pics);
        ll_content = (FlowLayout) findViewById(R.id.hydrant_inspection_detail_ll_content);

        tv_optionUser = (TextView) findViewById(R.id.hydrant_insp_detail_tv_user);
        tv_optionTime = (TextView) findViewById(R.id.hydrant_insp_detail_tv_time);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processLogic() {
        setTopTitle("巡检详情");

        // The extras are read here rather than in findViews because processLogic is the step that
        // goes on to start the request that needs mInspId.
        mInspId = ActUtil.getString(this, "param_1");
        mFromDetail = getIntent().getBooleanExtra("param_2",false);

        // Hidden with GONE rather than INVISIBLE so the header takes up no space when the user
        // already came from the hydrant.
        rl_hydrantInfo.setVisibility(mFromDetail ? View.GONE : View.VISIBLE);

        loadDatas();
    }

    private void updateUI() {

        if (mInfo != null) {

            if (mInfo.fireHydrant != null) {

                // An empty picture path skips the load, leaving the image view with whatever its
                // layout sets.
                if (!TextUtils.isEmpty(mInfo.fireHydrant.fireHydrantPic)) {
                    GlideUtils.showRound(this, Config.getImageOrVideoPath(mInfo.fireHydrant.fireHydrantPic, "Android_Image_120_120"), iv_hydrantPic, 3);
                }

                tv_hydrantName.setText(mInfo.fireHydrant.fireHydrantSerialNumber);
            }

            // The listener is attached only when a hydrant id exists, so without one, tapping the
            // header does nothing.
            if (!TextUtils.isEmpty(mInfo.fireHydrantId)) {
                rl_hydrantInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 查看消火栓详情
                        HydrantDetailAct.show(HydrantInspDetailAct.this, mInfo.fireHydrantId);
                    }
                });
            }

            tv_optionLocation.setText(BaseUtil.getStringValue(mInfo.fireHydrantInspectionLocation));


            // 是否正常
            boolean result = false;
            // Only the exact string "0" counts as normal, which matches the code list on
            // HydrantInspectionInfo; null, empty, "1" or any other value all show the repair label
            // in the status colour.
            if (!TextUtils.isEmpty(mInfo.fireHydrantInspectionConclusion) && "0".equals(mInfo.fireHydrantInspectionConclusion)) {
                result = true;
            }
            tv_status.setText(result ? "正常" : "报修");
            tv_status.setTextColor(result ? ContextCompat.getColor(this, R.color.text_color_black) : ContextCompat.getColor(this, R.color.status_default));

            // 各项参数
            tv_shape.setText(BaseUtil.getShapeStr(mInfo.fireHydrantTubeShape));
            // The pressure, diameter and flow values arrive as strings and are run through
            // formatDouble before the unit is appended, for example a power value plus " Mpa".
            tv_yali.setText(BaseUtil.formatDouble(mInfo.fireHydrantTubePower) + " Mpa");
            tv_zijin.setText(BaseUtil.formatDouble(mInfo.fireHydrantTubeDiameter) + " mm");
            tv_waterCount.setText(BaseUtil.formatDouble(mInfo.fireHydrantTubeFlowCapaticy) + " L/s");

            // 报修-问题内容
            if (mInfo.tags != null && mInfo.tags.size() > 0) {
                ll_repairDesc.setVisibility(View.VISIBLE);
                // Each tag gets its own inflated view, styled as selected with the selected
                // background and colour, and is added to ll_tag_content in list order.
                for (String str : mInfo.tags) {
                    View item_view = View.inflate(this, R.layout.level_tag_item, null);
                    TextView tv = (TextView) item_view.findViewById(R.id.tag_item_tv);
                    tv.setText(str);

                    tv.setBackgroundResource(R.drawable.level_tag_tv_border_selected);
                    tv.setTextColor(ContextCompat.getColor(this, R.color.level_selected));
                    ll_tag_content.addView(item_view);
                }
            } else {
                ll_repairDesc.setVisibility(View.GONE);
            }

            // 检查情况-备注
            view_remark_panel.setVisibility(TextUtils.isEmpty(mInfo.fireHydrantInspectionDescription) ? View.GONE : View.VISIBLE);
            tv_desc.setText(mInfo.fireHydrantInspectionDescription);

            // 显示图片
            if (mInfo.medias != null && mInfo.medias.size() > 0) {
                ll_pics.setVisibility(View.VISIBLE);
                View detailView = ViewUtils.getDetailView(this, false, false, "",
                        false, "", "", false, "",
                        false, "", true, mInfo.medias);
                // Clearing first makes a repeated updateUI call replace the media view rather than
                // stack a second one.
                ll_content.removeAllViews();
                ll_content.addView(detailView);
            } else {
                ll_pics.setVisibility(View.GONE);
            }

            // 记录人
            tv_optionUser.setText(BaseUtil.getStringValue(mInfo.fireHydrantInspectionUserName));
            //记录时间
            tv_optionTime.setText(BaseUtil.getTimeStr(mInfo.fireHydrantInspectionCreateDate));

        }
    }

    /**
     * Config.getRealURL fills the "%s" in the path template. The refresh layout passed to
     * LoadingCallback is null because this screen has none.
     */
    public void loadDatas() {
        Map<String, String> map = new HashMap<>();
        map.put("id", mInspId);

        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/water/firehydrant/inspection/detail"), map, new LoadingCallback<HydrantInspectionDetailResult>(this, null) {

            @Override
            public void success(HydrantInspectionDetailResult result) {
                // The whole body replaces mInfo, and updateUI then redraws from it.
                mInfo = result.body;
                updateUI();
            }
        });
    }
}
