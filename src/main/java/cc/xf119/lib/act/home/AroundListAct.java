/*
 * Shows nearby stations, buildings, hydrants and water sources as four tabs, each a list fragment
 * built around the coordinate passed to show(). processLogic reads the launch extras, creates the
 * four fragments, pairs them with tab titles in a fragment adapter and selects the opening tab
 * from the list type. Search text typed in the top bar is not handed to a fragment but posted on
 * the EventBus as a SearchEvent, and closing the search posts an empty one.
 */
package cc.xf119.lib.act.home;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.water.AroundWaterListFmt;
import cc.xf119.lib.adapter.BaseFmtAdapter;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseFmt;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.event.SearchEvent;

import com.baidu.mapapi.model.LatLng;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;

/**
 * 周边信息列表
 */

public class AroundListAct extends BaseAct {

    /**
     * Extra keys shared by show() and processLogic; the two must use the same names or the values
     * arrive as defaults.
     */
    private static final String LAT_LNG = "lat_lng";
    private static final String LIST_TYPE = "list_type";
    private static final String SHOW_SEARCH_PANEL = "show_search_panel";

    TabLayout mTabLayout;
    ViewPager mViewPager;

    private BaseFmt mEquipmentFmt;
    private BaseFmt mEquipmentOtherFmt;
    private BaseFmt mStationListFmt;
    private BaseFmt mSmallStationListFmt;
    private BaseFmt mBuildFmt;
    private BaseFmt mHydrantFmt;
    private BaseFmt mWaterFmt;
    /**
     * Page order in this list is the tab order and must match mTitles index by index.
     */
    private ArrayList<BaseFmt> mFmtList;
    private ArrayList<String> mTitles = new ArrayList<String>();
    private int mListType;
    private LatLng mLatLng;

    // 建筑物
    public static final int OPEN_TYPE_BUILD = 2;
    //消防栓
    public static final int OPEN_TYPE_HYDRANT = 3;
    //消防站
    public static final int OPEN_TYPE_STATION = 0;
    //水源
    public static final int OPEN_TYPE_WATER = 4;
    /**
     * Small station has no page of its own: it opens page 0 with the station fragment in small
     * mode, so types 2 to 4 sit one page lower than their value.
     */
    public static final int OPEN_TYPE_STATION_SMALL = 1;//小型站

    private boolean mShowPanel = false;

    @Override
    protected BaseAct getAct() {return this;}

    @Override
    protected void loadLayout() {setContentView(R.layout.around_list_act);}

    @Override
    protected TopView getTopViews() {
        // Uses the right-two slot, which onClick handles by opening the search panel.
        return new TopView(mRLTopLeft, mTVTopTitle, mRLTopRightTwo);// 右二：搜索
    }

    @Override
    protected void findViews() {
        mTabLayout = (TabLayout) findViewById(R.id.around_list_tablayout);
        mViewPager = (ViewPager) findViewById(R.id.around_list_viewpager);
    }

    @Override
    protected void setListener() {}

    @Override
    protected void doSearch(String keyword) {
        super.doSearch(keyword);
        // Posted on the default EventBus, so every SearchEvent subscriber gets the keyword,
        // whatever page is showing.
        EventBus.getDefault().post(new SearchEvent(keyword));
    }

    @Override
    protected void hideSearch() {
        super.hideSearch();
        // An empty keyword is posted on close so subscribers can drop the previous filter.
        EventBus.getDefault().post(new SearchEvent(""));
    }

    public static void show(Context context, int type, LatLng latLng, boolean showPanel) {
        Intent intent = new Intent(context, AroundListAct.class);
        intent.putExtra(LIST_TYPE, type);
        intent.putExtra(LAT_LNG, latLng);
        intent.putExtra(SHOW_SEARCH_PANEL, showPanel);
        context.startActivity(intent);
    }

    @Override
    protected void processLogic() {
        setTopTitle("周边信息");
        setTopRightIv(0, R.drawable.sousuo_01);
        Intent intent = getIntent();
        mLatLng = intent.getParcelableExtra(LAT_LNG);
        // With no extra the activity opens as OPEN_TYPE_BUILD, i.e. the building tab.
        mListType = intent.getIntExtra(LIST_TYPE,2);
        mShowPanel = intent.getBooleanExtra(SHOW_SEARCH_PANEL, false);
        // The station page runs in small-station mode only when opened with
        // OPEN_TYPE_STATION_SMALL.
        mStationListFmt = AroundFireHoseListFmt.show(mLatLng, mListType == OPEN_TYPE_STATION_SMALL);
        mBuildFmt = AroundBuildListFmt.show(mLatLng);
        mHydrantFmt = AroundHydrantListFmt.show(mLatLng);
        mWaterFmt = AroundWaterListFmt.show(mLatLng);

        mFmtList = new ArrayList<>();
        mFmtList.add(mStationListFmt);
        mFmtList.add(mBuildFmt);
        mFmtList.add(mHydrantFmt);
        mFmtList.add(mWaterFmt);

        mTitles.add("消防站");
        mTitles.add("建筑物");
        mTitles.add("消防栓");
        mTitles.add("水源");
        BaseFmtAdapter adapter = new BaseFmtAdapter(getSupportFragmentManager(),mFmtList,mTitles);
        mViewPager.setAdapter(adapter);
        // OPEN_TYPE_* 不是页序号：小型站在消防站页，其后各页前移一位
        mViewPager.setCurrentItem(mListType <= OPEN_TYPE_STATION_SMALL ? 0 : mListType - 1);
        // With four pages a limit of 4 keeps every page attached, so switching tabs does not
        // recreate fragments.
        mViewPager.setOffscreenPageLimit(4);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        // Tabs are built from the pager's adapter, so this must follow setAdapter.
        mTabLayout.setupWithViewPager(mViewPager);
    }



    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.top_rl_right_one) {
            // The map search gets the same coordinate this list was opened with.
            SearchMapAct.show(this, 1, mLatLng);
        }else if(v.getId() == R.id.top_rl_right_two){
            showSearchPanel();
        }
    }
}
