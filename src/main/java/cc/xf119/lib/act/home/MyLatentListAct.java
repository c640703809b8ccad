/*
 * Hosts five MyLatentListFmt pages, one per status constant, in a ViewPager with a scrollable
 * TabLayout above it. BaseAct drives the setup: the layout is loaded, the views are found, then
 * processLogic builds the fragments and titles and binds the pager to the tabs.
 */
package cc.xf119.lib.act.home;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import cc.xf119.lib.R;
import cc.xf119.lib.adapter.BaseFmtAdapter;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseFmt;
import cc.xf119.lib.base.TopView;

import java.util.ArrayList;

public class MyLatentListAct extends BaseAct {

    /**
     * Starts this screen with no extras, since every tab is built locally in processLogic.
     */
    public static void show(Context context) {
        Intent intent = new Intent(context, MyLatentListAct.class);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.my_latent_list_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void findViews() {
        mTabLayout = (TabLayout) findViewById(R.id.my_latent_list_tablayout);
        mViewPager = (ViewPager) findViewById(R.id.my_latent_list_viewpager);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processLogic() {
        setTopTitle("上报的隐患");

        mAllFmt = MyLatentListFmt.show(MyLatentListFmt.STATUS_ALL);
        mNewFmt = MyLatentListFmt.show(MyLatentListFmt.STATUS_NEW);
        mProcessFmt = MyLatentListFmt.show(MyLatentListFmt.STATUS_PROCESS);
        mFinishedFmt = MyLatentListFmt.show(MyLatentListFmt.STATUS_FINISHED);
        mClosedFmt = MyLatentListFmt.show(MyLatentListFmt.STATUS_CLOSED);

        // Fragments and titles are added in the same order because the adapter pairs page i with
        // title i, so a new tab must go into both lists at the same position.
        mFmtList = new ArrayList<>();
        mFmtList.add(mAllFmt);
        mFmtList.add(mNewFmt);
        mFmtList.add(mProcessFmt);
        mFmtList.add(mFinishedFmt);
        mFmtList.add(mClosedFmt);
        mTitles.add("全部");
        mTitles.add("待确认");
        mTitles.add("处理中");
        mTitles.add("已处理");
        mTitles.add("已关闭");

        BaseFmtAdapter adapter = new BaseFmtAdapter(getSupportFragmentManager(), mFmtList, mTitles);
        mViewPager.setAdapter(adapter);
        // With five pages and a limit of five, ViewPager keeps every page alive, so all five
        // fragments are created at the start and each one fires its own request in onCreateView
        // instead of reloading when swiped back to.
        mViewPager.setOffscreenPageLimit(5);
        mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // The tab labels come from the titles given to the adapter above.
        mTabLayout.setupWithViewPager(mViewPager);
    }

    TabLayout mTabLayout;
    ViewPager mViewPager;

    private BaseFmt mAllFmt;
    private BaseFmt mNewFmt;
    private BaseFmt mProcessFmt;
    private BaseFmt mFinishedFmt;
    private BaseFmt mClosedFmt;

    private ArrayList<BaseFmt> mFmtList;
    /**
     * Created at declaration, unlike mFmtList, because processLogic only appends to it.
     */
    private ArrayList<String> mTitles = new ArrayList<>();

}
