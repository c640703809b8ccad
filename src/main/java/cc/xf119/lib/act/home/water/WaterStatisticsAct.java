/*
 * Shows water-source statistics for one organisation, one quarter at a time, and lets the user
 * page through quarters or drill into sub-organisations. processLogic reads the org id from the
 * launching intent, builds the quarter list, selects its last entry and calls loadDatas. Each
 * quarter change posts orgId, year and quarter to the report endpoint, and a successful reply
 * replaces mWaterManagerInfo and redraws through updateUI. The hydrant, water-list and repair
 * entries only open other screens once a report has arrived, because they need
 * mWaterManagerInfo.orgId.
 */
package cc.xf119.lib.act.home.water;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.QuarterBean;
import cc.xf119.lib.bean.WaterCountOrgInfo;
import cc.xf119.lib.bean.WaterManagerInfo;
import cc.xf119.lib.bean.WaterManagerResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.utils.ActUtil;
import cc.xf119.lib.view.RoundProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 水源统计，即水源统计列表
 */
public class WaterStatisticsAct extends BaseAct {
    TextView tv_orgName, tv_hydrantCount, tv_waterCount;
    TextView tv_tips, tv_time;
    LinearLayout ll_pre, ll_next;
    ImageView iv_pre, iv_next;
    RoundProgressBar mRoundProgressBar;
    LinearLayout ll_hydrant_list, ll_water_list;

    private QuarterBean mQuarter;
    public String mOrgId;
    public WaterManagerInfo mWaterManagerInfo;
    LinearLayout ll_content;

    RelativeLayout rl_repair_hydrant;

    /**
     * Puts the org id under "param_1", the same key processLogic reads back with
     * ActUtil.getString.
     */
    public static void show(Context context, String orgId) {
        Intent intent = new Intent(context, WaterStatisticsAct.class);
        intent.putExtra("param_1", orgId);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected int getStatusColorResId() {
        return R.color.status_color_3c;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.water_statistics_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }


    @Override
    protected void findViews() {
        tv_orgName = (TextView) findViewById(R.id.water_statistics_tv_orgName);
        tv_hydrantCount = (TextView) findViewById(R.id.water_statistics_tv_hydrantCount);
        tv_waterCount = (TextView) findViewById(R.id.water_statistics_tv_waterCount);
        tv_tips = (TextView) findViewById(R.id.water_statistics_tv_tips);
        ll_pre = (LinearLayout) findViewById(R.id.water_statistics_ll_pre);
        ll_next = (LinearLayout) findViewById(R.id.water_statistics_ll_next);
        tv_time = (TextView) findViewById(R.id.water_statistics_tv_time);
        mRoundProgressBar = (RoundProgressBar) findViewById(R.id.roundProgressBar);
        iv_pre = (ImageView) findViewById(R.id.water_statistics_iv_pre);
        iv_next = (ImageView) findViewById(R.id.water_statistics_iv_next);
        ll_hydrant_list = (LinearLayout) findViewById(R.id.water_statistics_ll_hydrant_list);
        ll_water_list = (LinearLayout) findViewById(R.id.water_statistics_ll_water_list);
        rl_repair_hydrant = (RelativeLayout) findViewById(R.id.water_statistics_rl_repair_hydrant);
        ll_content = (LinearLayout) findViewById(R.id.water_statistics_ll_content);
    }

    @Override
    protected void setListener() {
        setOnclickListener(this, new int[]{R.id.water_statistics_ll_pre,
                R.id.water_statistics_ll_next,
                R.id.water_statistics_ll_hydrant_list,
                R.id.water_statistics_ll_water_list,
                R.id.water_statistics_rl_repair_hydrant});
    }

    /**
     * Ordered list of selectable quarters; getPre, getNext, isFirst and isLast all locate mQuarter
     * in it by equals.
     */
    private ArrayList<QuarterBean> mQuarterBeans = new ArrayList<>();

    @Override
    protected void processLogic() {
        setTopTitle("水源统计");

        setTopViewBackground(R.color.status_color_3c);

        mOrgId = ActUtil.getString(this, "param_1");
        mQuarterBeans = BaseUtil.getQuarterBeans(2015, 7);
        // Starts on the last entry of the list, so the next arrow is already at its end.
        mQuarter = mQuarterBeans.get(mQuarterBeans.size() - 1);
        tv_time.setText(mQuarter.year + "年第" + mQuarter.quarter + "季度");
        loadDatas();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The previous and next cases come before the null check, so quarters can be changed
        // before any report has loaded. Moving either way first resets the opposite arrow icon,
        // and the icon for the direction just moved changes only on reaching that end of the list.
        if (v.getId() == R.id.water_statistics_ll_pre) {
            iv_next.setImageResource(R.drawable.icon_next_02);
            if (!isFirst()) {
                mQuarter = getPre();
                if (mQuarter.equals(mQuarterBeans.get(0))) {
                    iv_pre.setImageResource(R.drawable.icon_pre_01);
                }
                tv_time.setText(mQuarter.year + "年第" + mQuarter.quarter + "季度");
                loadDatas();
            }
        } else if (v.getId() == R.id.water_statistics_ll_next) {
            iv_pre.setImageResource(R.drawable.icon_pre_02);
            if (!isLast()) {
                mQuarter = getNext();
                if (mQuarter.equals(mQuarterBeans.get(mQuarterBeans.size() - 1))) {
                    iv_next.setImageResource(R.drawable.icon_next_01);
                }
                tv_time.setText(mQuarter.year + "年第" + mQuarter.quarter + "季度");
                loadDatas();
            }
        } else if (mWaterManagerInfo == null) {
            return;
        } else if (v.getId() == R.id.water_statistics_ll_hydrant_list) {
            HydrantListAct.show(this,mWaterManagerInfo.orgId);
        } else if (v.getId() == R.id.water_statistics_ll_water_list) {
            WaterListAct.show(this,mWaterManagerInfo.orgId);
        } else if (v.getId() == R.id.water_statistics_rl_repair_hydrant) {
            // Opens the same hydrant list with an extra "2" argument, passed through unchanged.
            HydrantListAct.show(this,mWaterManagerInfo.orgId,"2");

        }
    }

    /**
     * Returns false when mQuarter is null or the list is empty, so onClick then still calls
     * getPre.
     */
    public boolean isFirst() {
        return (mQuarter != null
                && mQuarterBeans != null
                && mQuarterBeans.size() > 0
                && mQuarter.equals(mQuarterBeans.get(0)));
    }

    public boolean isLast() {
        return (mQuarter != null
                && mQuarterBeans != null
                && mQuarterBeans.size() > 0
                && mQuarter.equals(mQuarterBeans.get(mQuarterBeans.size() - 1)));
    }

    /**
     * Requires mWaterManagerInfo.subOrgs to be non-null; updateUI checks this before calling.
     */
    private void fillItems() {
        ll_content.removeAllViews();
        for (int i = 0; i < mWaterManagerInfo.subOrgs.size(); i++) {
            final WaterCountOrgInfo info = mWaterManagerInfo.subOrgs.get(i);
            View view = View.inflate(this, R.layout.water_statistics_item, null);
            LinearLayout ll = (LinearLayout) view.findViewById(R.id.water_statistics_item_rl);
            TextView tv_no = (TextView) view.findViewById(R.id.water_statistics_item_tv_no);
            TextView tv_orgName = (TextView) view.findViewById(R.id.water_statistics_item_tv_orgName);
            TextView tv_patrolRate = (TextView) view.findViewById(R.id.water_statistics_item_patrol_rate);
            TextView tv_goodRate = (TextView) view.findViewById(R.id.water_statistics_item_good_rate);
            // Ranks 1 to 3 each get their own background, with ranks 1 and 3 sharing a text
            // colour; every later rank uses the fourth style.
            if (i == 0) {
                ll.setBackgroundResource(R.drawable.xuhao_01);
                tv_no.setTextColor(0xFFFD885C);
            } else if (i == 1) {
                ll.setBackgroundResource(R.drawable.xuhao_02);
                tv_no.setTextColor(0xFFFFB762);
            } else if (i == 2) {
                ll.setBackgroundResource(R.drawable.xuhao_03);
                tv_no.setTextColor(0xFFFD885C);
            } else {
                ll.setBackgroundResource(R.drawable.xuhao_04);
                tv_no.setTextColor(0xFFC5C5C5);
            }
            tv_no.setText((i + 1) + "");

            tv_orgName.setText(info.orgName);
            tv_patrolRate.setText("巡检率" +  BaseUtil.formatPercentDouble(info.fireHydrantInspePercent));
            tv_goodRate.setText("完好率" +  BaseUtil.formatPercentDouble(info.fireHydrantIntactPercent));
            // The sub-org id travels in the view tag, so the click listener reads it from the
            // clicked view rather than from the loop variable.
            view.setTag(info.orgId);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String orgId = (String) v.getTag();
                    // Opens another instance of this screen for the sub-organisation, so drilling
                    // down stacks one activity per level.
                    WaterStatisticsAct.show(WaterStatisticsAct.this, orgId);
                }
            });
            ll_content.addView(view);
        }
    }

    /**
     * The quarter is sent as separate year and quarter fields taken from mQuarter at call time.
     */
    private void loadDatas() {
        Map<String, String> map = new HashMap<>();
        map.put("orgId", mOrgId);
        map.put("year", mQuarter.year + "");
        map.put("quarter", mQuarter.quarter + "");

        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/water/report"), map, new LoadingCallback<WaterManagerResult>(this, null) {
            @Override
            public void success(WaterManagerResult result) {
                // A null result or body leaves the previous report and screen unchanged.
                if (result != null && result.body != null) {
                    mWaterManagerInfo = result.body;
                    updateUI();
                }
            }

        });
    }

    private void updateUI() {
        tv_time.setText(mQuarter.year + "年第" + mQuarter.quarter + "季度");
        tv_orgName.setText(mWaterManagerInfo.orgName);
        tv_hydrantCount.setText(mWaterManagerInfo.fireHydrantCount + "个");
        tv_waterCount.setText(mWaterManagerInfo.naturalWaterCount + "处");
        tv_tips.setText("最后更新时间  " +  BaseUtil.getTimeStr(mWaterManagerInfo.createTime));
        // The intact rate arrives as a fraction string and is scaled to a percentage. For example
        // "0.856" gives d = 85.6: the label is built from BaseUtil.formatDouble("85.6") and the
        // progress is set to 85, because the cast truncates. An empty value leaves the ring
        // showing the previous quarter's figures, and a non-numeric value makes parseDouble throw.
        if (!TextUtils.isEmpty(mWaterManagerInfo.fireHydrantIntactPercent)) {
            double d = Double.parseDouble(mWaterManagerInfo.fireHydrantIntactPercent) * 100;
            String text = BaseUtil.formatDouble(d + "");
            mRoundProgressBar.setText(text);
            mRoundProgressBar.setProgress((int) d);
        }

        // With no sub-organisations the list is emptied, so rows from an earlier quarter do not
        // remain.
        if (mWaterManagerInfo.subOrgs != null && mWaterManagerInfo.subOrgs.size() > 0) {
            fillItems();
        } else {
            ll_content.removeAllViews();
        }
    }

    /**
     * Steps back by one position. With the list [a, b, c] and mQuarter = c (index 2), it returns
     * b. Index 0, a null mQuarter, or a quarter not in the list (index -1) all yield the first
     * entry.
     */
    public QuarterBean getPre() {
        if (
                mQuarter != null && mQuarterBeans.indexOf(mQuarter) >= 1
                ) {
            return mQuarterBeans.get(mQuarterBeans.indexOf(mQuarter) - 1);
        } else {
            return mQuarterBeans.get(0);
        }
    }

    /**
     * Steps forward by one position, clamped to the last entry when mQuarter is null or already
     * last. A quarter not found in the list has index -1, so this returns the first entry.
     */
    public QuarterBean getNext() {
        if (
                mQuarter != null && mQuarterBeans.indexOf(mQuarter) < mQuarterBeans.size() - 1
                ) {
            return mQuarterBeans.get(mQuarterBeans.indexOf(mQuarter) + 1);
        } else {
            return mQuarterBeans.get(mQuarterBeans.size() - 1);
        }
    }

}
