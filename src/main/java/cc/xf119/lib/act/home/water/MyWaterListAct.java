/*
 * Shows a screen of three water-source tabs, each a MyWaterListFmt made with a different state
 * string, plus a top-bar search button. processLogic builds the fragments and titles in matching
 * order and binds them to the ViewPager and TabLayout. doSearch and hideSearch run nothing locally
 * beyond the base class; they post a SearchEvent on the shared EventBus for every subscriber, so
 * the tabs learn the keyword only through that event.
 */
package cc.xf119.lib.act.home.water;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import cc.xf119.lib.R;
import cc.xf119.lib.adapter.BaseFmtAdapter;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseFmt;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.event.SearchEvent;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;

/**
 * 我的消防水源列表
 */
public class MyWaterListAct extends BaseAct {

    /**
     * Title i labels fragment i in mFmtList, so both lists must be filled in the same order.
     */
    private ArrayList<String> mTitles = new ArrayList<>();
    private ArrayList<BaseFmt> mFmtList;
    private BaseFmt mWaterFmtAll, mWaterFmtOk, mWaterFmtNo;

    TabLayout mTabLayout;
    ViewPager mViewPager;

    public static void show(Context act) {
        Intent it = new Intent(act, MyWaterListAct.class);
        act.startActivity(it);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.my_water_list_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle, mRLTopRightOne); // the search icon is set and handled here; showTopView hid it
    }

    @Override
    protected void findViews() {
        mTabLayout = (TabLayout) findViewById(R.id.my_water_list_tablayout);
        mViewPager = (ViewPager) findViewById(R.id.my_water_list_viewpager);
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void processLogic() {
        setTopTitle("责任水源");
        setTopRightIv(R.drawable.sousuo_01);

        // The state strings go straight to MyWaterListFmt.show; by position, "0" falls under the
        // second title and "1" under the third.
        mWaterFmtAll = MyWaterListFmt.show("");
        mWaterFmtOk = MyWaterListFmt.show("0");
        mWaterFmtNo = MyWaterListFmt.show("1");

        mFmtList = new ArrayList<>();
        mFmtList.add(mWaterFmtAll);
        mFmtList.add(mWaterFmtOk);
        mFmtList.add(mWaterFmtNo);

        mTitles.add("全部");
        mTitles.add("未巡检");
        mTitles.add("已巡检");

        BaseFmtAdapter adapter = new BaseFmtAdapter(
                getSupportFragmentManager(), mFmtList, mTitles);
        mViewPager.setAdapter(adapter);
        // With a limit of 2 all three pages stay alive, so switching tabs does not rebuild them or
        // lose their loaded lists.
        mViewPager.setOffscreenPageLimit(2);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        // Follows setAdapter so the tabs are created from the adapter's pages.
        mTabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.top_rl_right_one) {
            showSearchPanel();
        }
    }

    @Override
    protected void doSearch(String keyword) {
        super.doSearch(keyword);
        // Each subscribed fragment receives the same keyword at once.
        EventBus.getDefault().post(new SearchEvent(keyword));
    }

    @Override
    protected void hideSearch() {
        super.hideSearch();
        // An empty keyword goes out so the tabs drop the previous search keyword.
        EventBus.getDefault().post(new SearchEvent(""));
    }
}
