/*
 * Shows a screen of three hydrant-list tabs, each a MyHydrantListFmt created with a different
 * state value, plus a search button in the top bar. processLogic builds the fragments and their
 * titles in matching order and binds them to the ViewPager and TabLayout. Searching does not query
 * anything here: doSearch and hideSearch post a SearchEvent on the shared EventBus, and every
 * registered subscriber, including each tab fragment, reloads with that keyword.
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
 * 我的消防栓列表
 */
public class MyHydrantListAct extends BaseAct {

    /**
     * Tab titles; title i labels fragment i in mFmtList, so both lists must be filled in the same
     * order.
     */
    private ArrayList<String> mTitles = new ArrayList<>();
    private ArrayList<BaseFmt> mFmtList;
    private BaseFmt mHydrantFmtAll, mHydrantFmtOk, mHydrantFmtNo;

    TabLayout mTabLayout;
    ViewPager mViewPager;

    public static void show(Context act) {
        Intent it = new Intent(act, MyHydrantListAct.class);
        act.startActivity(it);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.my_hydrant_list_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle, mRLTopRightOne); // the search icon is set and handled here; showTopView hid it
    }

    @Override
    protected void findViews() {
        mTabLayout = (TabLayout) findViewById(R.id.my_hydrant_list_tablayout);
        mViewPager = (ViewPager) findViewById(R.id.my_hydrant_list_viewpager);
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void processLogic() {
        setTopTitle("责任消防栓");
        setTopRightIv(R.drawable.sousuo_01);

        // The pairing with titles is by position only: STATUS_ALL is page 0, STATUS_OK page 1
        // under the second title, STATUS_NO page 2 under the third.
        mHydrantFmtAll = MyHydrantListFmt.show(MyHydrantListFmt.STATUS_ALL);
        mHydrantFmtOk = MyHydrantListFmt.show(MyHydrantListFmt.STATUS_OK);
        mHydrantFmtNo = MyHydrantListFmt.show(MyHydrantListFmt.STATUS_NO);

        mFmtList = new ArrayList<>();
        mFmtList.add(mHydrantFmtAll);
        mFmtList.add(mHydrantFmtOk);
        mFmtList.add(mHydrantFmtNo);

        mTitles.add("全部");
        mTitles.add("未巡检");
        mTitles.add("已巡检");

        BaseFmtAdapter adapter = new BaseFmtAdapter(
                getSupportFragmentManager(), mFmtList, mTitles);
        mViewPager.setAdapter(adapter);
        // A limit of 2 keeps all three pages' views alive at once, so switching tabs does not
        // rebuild a fragment's view, which would re-run its first load and lose its loaded pages.
        mViewPager.setOffscreenPageLimit(2);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        // Must come after setAdapter so the tabs are built from the adapter's pages.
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
        // The base handling runs first, then all three fragments get the keyword at once and each
        // restarts from page 1.
        EventBus.getDefault().post(new SearchEvent(keyword));
    }

    @Override
    protected void hideSearch() {
        super.hideSearch();
        // Posting an empty keyword makes each fragment reload page 1 with no keyword, replacing
        // any search results.
        EventBus.getDefault().post(new SearchEvent(""));
    }
}
