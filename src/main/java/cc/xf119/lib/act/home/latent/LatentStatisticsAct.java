/*
 * Shows counts of new, in-process and finished items for one organization and one quarter, as
 * numbers, a pie chart and a ranked list of sub-organizations. The report comes from the
 * "latent/report" endpoint. processLogic reads the org from the launching Intent, selects the
 * newest quarter and loads it. The pre/next buttons move mQuarter through mQuarterBeans and
 * reload. Each response replaces mLatentManagerInfo and updateUI redraws everything from it.
 * Tapping a sub-organization opens another instance of this screen for that org.
 */
package cc.xf119.lib.act.home.latent;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.LatentCountOrgInfo;
import cc.xf119.lib.bean.LatentManagerInfo;
import cc.xf119.lib.bean.LatentManagerResult;
import cc.xf119.lib.bean.OrgInfo;
import cc.xf119.lib.bean.QuarterBean;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.utils.ActUtil;
import cc.xf119.lib.view.PinChart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 隐患统计
 */

public class LatentStatisticsAct extends BaseAct {
    LinearLayout ll_pre, ll_next;

    TextView tv_time;
    ImageView iv_pre, iv_next;
    LinearLayout ll_undo_list;
    TextView tv_orgName, tv_tips;
    TextView tv_undo_count;
    LinearLayout ll_panel;
    LinearLayout ll_content;
    LinearLayout ll_pinchart_content;

    TextView tv_newcount,tv_processcount,tv_finishedcount;

    public String mOrgId;
    public String mOrgName;

    /**
     * Stays null until the first response with a non-null body, and updateUI is only called after
     * it has been set.
     */
    public LatentManagerInfo mLatentManagerInfo;

    /**
     * Always taken from mQuarterBeans by get, so equals and indexOf find it in the list even by
     * reference alone.
     */
    private QuarterBean mQuarter;
    private ArrayList<QuarterBean> mQuarterBeans = new ArrayList<QuarterBean>();

    /**
     * The two extras are read back under the same keys in processLogic through ActUtil.getString.
     */
    public static void show(Context context, String orgId, String orgName) {
        Intent intent = new Intent(context, LatentStatisticsAct.class);
        intent.putExtra("param_1", orgId);
        intent.putExtra("param_2", orgName);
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
        setContentView(R.layout.latent_statistics_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void findViews() {
        tv_orgName = (TextView) findViewById(R.id.latent_statistics_tv_orgName);
        tv_undo_count = (TextView) findViewById(R.id.latent_statistics_tv_undo_count);
        tv_tips = (TextView) findViewById(R.id.latent_statistics_tv_tips);

        ll_pre = (LinearLayout) findViewById(R.id.latent_statistics_ll_pre);
        ll_next = (LinearLayout) findViewById(R.id.latent_statistics_ll_next);
        tv_time = (TextView) findViewById(R.id.latent_statistics_tv_time);
        iv_pre = (ImageView) findViewById(R.id.latent_statistics_iv_pre);
        iv_next = (ImageView) findViewById(R.id.latent_statistics_iv_next);
        ll_undo_list = (LinearLayout) findViewById(R.id.latent_statistics_ll_undo_latent);

        ll_panel = (LinearLayout) findViewById(R.id.latent_statistics_ll_panel);
        ll_content = (LinearLayout) findViewById(R.id.latent_statistics_ll_content);

        ll_pinchart_content = (LinearLayout) findViewById(R.id.latent_statistics_ll_pinchart_content);
        tv_newcount = (TextView) findViewById(R.id.latent_statistics_tv_newcount);
        tv_processcount = (TextView) findViewById(R.id.latent_statistics_tv_processcount);
        tv_finishedcount = (TextView) findViewById(R.id.latent_statistics_tv_finishedcount);

    }

    @Override
    protected void setListener() {
        setOnclickListener(this, new int[]{R.id.latent_statistics_ll_pre, R.id.latent_statistics_ll_next, R.id.latent_statistics_ll_undo_latent});

    }

    @Override
    protected void processLogic() {
        setTopTitle("隐患统计");
        setTopViewBackground(R.color.status_color_3c);

        mOrgId = ActUtil.getString(this, "param_1");
        mOrgName = ActUtil.getString(this, "param_2");

        // get(size - 1) starts the screen on the list's last entry and throws if the list is
        // empty.
        mQuarterBeans = BaseUtil.getQuarterBeans(2015, 7);
        mQuarter = mQuarterBeans.get(mQuarterBeans.size() - 1);

        tv_time.setText(mQuarter.year + "年第" + mQuarter.quarter + "季度");

        loadDatas();

    }

    private void updateUI() {
        tv_time.setText(mQuarter.year + "年第" + mQuarter.quarter + "季度");

        tv_orgName.setText(mLatentManagerInfo.orgName);
        // The pending total is new plus in-process, with finished left out: 3 new and 2 in process
        // shows "5处".
        tv_undo_count.setText((mLatentManagerInfo.processCount + mLatentManagerInfo.newCount) + "处");
        tv_newcount.setText(mLatentManagerInfo.newCount+"处");
        tv_processcount.setText(mLatentManagerInfo.processCount+"处");
        tv_finishedcount.setText(mLatentManagerInfo.finishedCount+"处");
        tv_tips.setText("最后更新时间  " + BaseUtil.getTimeStr(mLatentManagerInfo.createTime));

        // Clearing first makes each reload replace the chart rather than stack a second one below
        // it.
        ll_pinchart_content.removeAllViews();
        PinChart pc=new PinChart(this);
        pc.setData(mLatentManagerInfo.newCount,mLatentManagerInfo.processCount,mLatentManagerInfo.finishedCount);
        ll_pinchart_content.addView(pc);

        // The ranking panel is hidden when the org has no sub-organizations, whether the list is
        // null or empty.
        if (mLatentManagerInfo.subOrgs != null && mLatentManagerInfo.subOrgs.size() > 0) {
            ll_panel.setVisibility(View.VISIBLE);
            fillItems();
        } else {
            ll_panel.setVisibility(View.GONE);
        }


    }


    /**
     * Returns false when mQuarter is null or the list is empty, so a click handler then treats the
     * quarter as movable.
     */
    public boolean isFirst() {
        return mQuarter != null && mQuarterBeans != null && mQuarterBeans.size() > 0 && mQuarter.equals(mQuarterBeans.get(0));
    }

    public boolean isLast() {
        return mQuarter != null && mQuarterBeans != null && mQuarterBeans.size() > 0 && mQuarter.equals(mQuarterBeans.get(mQuarterBeans.size() - 1));
    }

    /**
     * Rebuilds the whole list on each update. Row 0 gets the first background and colour, row 1
     * the second, row 2 the third, and every later row shares the fourth. The patrol-rate field is
     * hidden and the good-rate field is reused to show the sub-org's pending total.
     */
    private void fillItems() {
        ll_content.removeAllViews();

        for (int i = 0; i < mLatentManagerInfo.subOrgs.size(); i++) {
            final LatentCountOrgInfo info = mLatentManagerInfo.subOrgs.get(i);
            View view = View.inflate(this, R.layout.water_statistics_item, null);

            LinearLayout ll = (LinearLayout) view.findViewById(R.id.water_statistics_item_rl);
            TextView tv_no = (TextView) view.findViewById(R.id.water_statistics_item_tv_no);
            TextView tv_orgName = (TextView) view.findViewById(R.id.water_statistics_item_tv_orgName);
            TextView tv_patrolRate = (TextView) view.findViewById(R.id.water_statistics_item_patrol_rate);
            TextView tv_goodRate = (TextView) view.findViewById(R.id.water_statistics_item_good_rate);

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
            tv_patrolRate.setVisibility(View.GONE);
            tv_goodRate.setText((info.newCount+info.processCount) + "处");

            // The row's own info travels in the tag, and the listener reads it back from the
            // clicked view instead of from the loop variable.
            view.setTag(info);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LatentCountOrgInfo info = (LatentCountOrgInfo) v.getTag();
                    LatentStatisticsAct.show(LatentStatisticsAct.this, info.orgId, info.orgName);
                }
            });

            ll_content.addView(view);
        }
    }


    /**
     * Posts orgId, year and quarter. A null result or null body leaves the previous display and
     * mLatentManagerInfo unchanged. No refresh layout is passed to the callback because this
     * screen has none.
     */
    private void loadDatas() {

        Map<String, String> map = new HashMap<String, String>();
        map.put("orgId", mOrgId);
        map.put("year", mQuarter.year + "");
        map.put("quarter", mQuarter.quarter + "");

        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/latent/report"), map, new LoadingCallback<LatentManagerResult>(this, null) {
            @Override
            public void success(LatentManagerResult result) {
                if (result != null && result.body != null) {
                    mLatentManagerInfo = result.body;
                    updateUI();
                }
            }
        });

    }


    /**
     * Steps one entry back, or falls back to the first entry: index 3 gives entry 2, and index 0
     * or a null mQuarter gives entry 0.
     */
    public QuarterBean getPre() {
        return mQuarter != null && mQuarterBeans.indexOf(mQuarter) >= 1 ? mQuarterBeans.get(mQuarterBeans.indexOf(mQuarter) - 1) : mQuarterBeans.get(0);
    }

    /**
     * Mirror of getPre: index 2 of 5 gives entry 3, and the last index or a null mQuarter gives
     * the last entry.
     */
    public QuarterBean getNext() {
        return mQuarter != null && mQuarterBeans.indexOf(mQuarter) < mQuarterBeans.size() - 1 ? mQuarterBeans.get(mQuarterBeans.indexOf(mQuarter) + 1) : mQuarterBeans.get(mQuarterBeans.size() - 1);
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        int i = view.getId();
        if (i == R.id.latent_statistics_ll_pre) {
            // Going back always leaves a later quarter, so the next arrow is set to its enabled
            // look before the bounds check.
            iv_next.setImageResource(R.drawable.icon_next_02);
            if (!isFirst()) {
                mQuarter = getPre();
                // Once the first quarter is reached, the previous arrow switches to its
                // end-of-range look.
                if (mQuarter.equals(mQuarterBeans.get(0)))
                    iv_pre.setImageResource(R.drawable.icon_pre_01);

                // The label changes before the request returns, so it shows the chosen quarter
                // while the old data is still shown; updateUI sets it again on success.
                tv_time.setText(mQuarter.year + "年第" + mQuarter.quarter + "季度");
                loadDatas();
            }

        } else if (i == R.id.latent_statistics_ll_next) {
            // Moving forward always leaves an earlier quarter, so the previous arrow is re-enabled
            // before the bounds check.
            iv_pre.setImageResource(R.drawable.icon_pre_02);
            if (!isLast()) {
                mQuarter = getNext();
                if (mQuarter.equals(mQuarterBeans.get(mQuarterBeans.size() - 1)))
                    iv_next.setImageResource(R.drawable.icon_next_01);

                tv_time.setText(mQuarter.year + "年第" + mQuarter.quarter + "季度");
                loadDatas();
            }

        } else if (i == R.id.latent_statistics_ll_undo_latent) {
            // Opens the item list for this screen's own org, not for a tapped sub-organization.
            LatentListAct.show(this, new OrgInfo(mOrgId,mOrgName,0));
        }
        
    }
}
