/*
 * Shows inspection records in two tabs, hydrants and water sources, each a fragment inside a
 * ViewPager. processLogic creates both fragments, pairs them by index with their titles, hands
 * both lists to BaseFmtAdapter and links the TabLayout to the pager so the tabs come from the
 * adapter.
 */
package cc.xf119.lib.act.home;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.water.HydrantInspListFmt;
import cc.xf119.lib.act.home.water.WaterInspListFmt;
import cc.xf119.lib.adapter.BaseFmtAdapter;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseFmt;
import cc.xf119.lib.base.TopView;

import java.util.ArrayList;

/**
 * @Title：巡检记录
 */
public class MyInspRecordAct extends BaseAct {

    TabLayout mTabLayout;
    ViewPager mViewPager;

    private BaseFmt mHydrantInspListFmt, mWaterInspListFmt;
    private ArrayList<BaseFmt> mFmtList;
    /**
     * Filled in processLogic by appending; a second call would add duplicate titles.
     */
    private ArrayList<String> mTitles = new ArrayList<>();

    public static void show(Context context) {
        Intent intent = new Intent(context, MyInspRecordAct.class);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.my_insp_record_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void findViews() {
        this.mTabLayout = findViewById(R.id.my_insp_record_tablayout);
        this.mViewPager = findViewById(R.id.insp_record_viewpager);
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void processLogic() {
        setTopTitle("巡检记录");

        mHydrantInspListFmt = HydrantInspListFmt.show();
        mWaterInspListFmt = WaterInspListFmt.show();

        mFmtList = new ArrayList<>();
        // Fragments and titles are matched by index: 0 is hydrants, 1 is water sources.
        mFmtList.add(mHydrantInspListFmt);
        mFmtList.add(mWaterInspListFmt);
        mTitles.add("消火栓");
        mTitles.add("水源");

        BaseFmtAdapter adapter = new BaseFmtAdapter(getSupportFragmentManager(), mFmtList, mTitles);
        mViewPager.setAdapter(adapter);

        mTabLayout.setTabMode(0);

        // Builds the tabs from the pager's adapter, so the adapter must already be set.
        mTabLayout.setupWithViewPager(mViewPager);
        // This call sets the mode that stays in effect; with fixed mode the two tabs share the
        // bar's width.
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
    }
}
