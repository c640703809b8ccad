/*
 * Hosts one unit's plans in two tabs, published (type 1) and drafts (type 0), and starts plan
 * creation. The top-right "新建" button opens a sheet with three choices: a blank plan, a template
 * from CollectedPlanAct, or an older version from MyPlanListAct. createPlanId posts the unit id
 * and an optional reference plan id, then opens PlanEditAct on the returned plan id.
 * onActivityResult reads a "PlanId" result and creates a new plan that references it.
 */
package cc.xf119.lib.act.plan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import cc.xf119.lib.R;
import cc.xf119.lib.adapter.BaseFmtAdapter;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseFmt;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.PlanDetailResult;
import cc.xf119.lib.libs.dialog.OarageSheetDialog;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.utils.ActUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 预案制作（企业使用）
 */

public class PlanListForUnitAct extends BaseAct {

    /**
     * Bound in findViews to the tab strip and pager of plan_list_for_unit_act.
     */
    TabLayout mTabLayout;
    ViewPager mViewPager;

    private BaseFmt mPublishedFmt;
    private BaseFmt mDraftFmt;
    private ArrayList<BaseFmt> mFmtList;
    private ArrayList<String> mTitles = new ArrayList<>();

    /**
     * Unit id from the "param_1" extra; passed to both tabs and sent as enterpriseId on create.
     */
    private String mUnitId;

    public static void show(Context context, String unitId) {
        Intent intent = new Intent(context, PlanListForUnitAct.class);
        intent.putExtra("param_1", unitId);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.plan_list_for_unit_act);
    }

    @Override
    protected TopView getTopViews() {
        // Includes the right-hand text view, which processLogic turns into the create button.
        return new TopView(mRLTopLeft, mTVTopTitle, mTVTopRight);
    }

    @Override
    protected void findViews() {
        mTabLayout = (TabLayout) findViewById(R.id.plan_list_for_unit_tablayout);
        mViewPager = (ViewPager) findViewById(R.id.plan_list_for_unit_viewpager);
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void processLogic() {
        setTopTitle("预案制作");
        // showCreateDialog had no caller: plans could not be created
        mTVTopRight.setText("新建");
        mTVTopRight.setOnClickListener(view -> showCreateDialog());
        mUnitId = ActUtil.getString(this, "param_1");
        // Arguments 1 and 0 match PlanListForUnitFmt.TYPE_PUBLISHED and TYPE_DRAFT.
        mPublishedFmt = PlanListForUnitFmt.show(mUnitId, 1);
        mDraftFmt = PlanListForUnitFmt.show(mUnitId, 0);
        mFmtList = new ArrayList<>();
        mFmtList.add(mPublishedFmt);
        mFmtList.add(mDraftFmt);
        // Titles pair with fragments by index, so this order must match mFmtList: published first,
        // then drafts.
        mTitles.add("已发表");
        mTitles.add("草稿");
        BaseFmtAdapter adapter = new BaseFmtAdapter(getSupportFragmentManager(), mFmtList, mTitles);
        mViewPager.setAdapter(adapter);
        // Fixed mode splits the width evenly between the two tabs.
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        mTabLayout.setupWithViewPager(mViewPager);
    }


    /**
     * 显示创建方式对话框
     */
    private void showCreateDialog() {
        new OarageSheetDialog(this)
                .builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addSheetItem("新建预案", OarageSheetDialog.SheetItemColor.Blue,
                        v -> createPlanId(null))
                .addSheetItem("选择模板", OarageSheetDialog.SheetItemColor.Blue,
                        v -> CollectedPlanAct.show(PlanListForUnitAct.this, 2))
                .addSheetItem("选择旧版本", OarageSheetDialog.SheetItemColor.Blue,
                        v -> MyPlanListAct.show(PlanListForUnitAct.this, mUnitId))
                .show();
    }

    /**
     * 创建新的预案
     */
    public void createPlanId(String referenceId) {
        Map<String, String> map = new HashMap<>();
        map.put("enterpriseId", mUnitId);
        // referenceId is the plan to copy from, or empty for a blank plan.
        map.put("referenceId", BaseUtil.getStringValue(referenceId));
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/unit/plans/editor/create"), map, new LoadingCallback<PlanDetailResult>(PlanListForUnitAct.this, true, null) {
            @Override
            public void success(PlanDetailResult result) {
                // Navigates only when the response carries a non-empty plan id; otherwise nothing
                // happens.
                if (result != null && result.body != null && !TextUtils.isEmpty(result.body.planId)) {
                    PlanEditAct.show(PlanListForUnitAct.this, "1", result.body.planId);
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK && data != null) {
            // Request code 2 is the one passed to CollectedPlanAct from the create sheet; the
            // selected plan's id comes back in the "PlanId" extra.
            if (requestCode == 1 || requestCode == 2) {
                String planId = data.getStringExtra("PlanId");
                createPlanId(planId);
            }
        }
    }

}
