package cc.xf119.lib.act.me;

import android.annotation.SuppressLint;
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

/**
 * 待办。
 */
@SuppressLint("InflateParams")
public class TodoAct extends BaseAct {

    TabLayout mTabLayout;
    ViewPager mViewPager;

    private ArrayList<BaseFmt> mFmtList;
    private BaseFmt mUnDoFmt, mDoingFmt, mFinishedFmt, mAllFmt;
    private ArrayList<String> mTitles = new ArrayList<>();

    /**
     * 显示页面
     *
     * @param context
     */
    public static void show(Context context) {
        Intent intent = new Intent(context, TodoAct.class);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.to_do_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void findViews() {
        mTabLayout = (TabLayout) findViewById(R.id.todo_list_tablayout);
        mViewPager = (ViewPager) findViewById(R.id.todo_list_viewpager);

    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void processLogic() {
        setTopTitle("待办");
        // The statuses "0", "1", "2" and the empty string line up with the titles added below at
        // indexes 0 to 3.
        mUnDoFmt = TodoFmt.show("0");
        mDoingFmt = TodoFmt.show("1");
        mFinishedFmt = TodoFmt.show("2");
        mAllFmt = TodoFmt.show("");
        mFmtList = new ArrayList<>();
        mFmtList.add(mUnDoFmt);
        mFmtList.add(mDoingFmt);
        mFmtList.add(mFinishedFmt);
        mFmtList.add(mAllFmt);
        mTitles.add("未处理");
        mTitles.add("处理中");
        mTitles.add("已完成");
        mTitles.add("全部");
        BaseFmtAdapter adapter = new BaseFmtAdapter(getSupportFragmentManager(), mFmtList, mTitles);
        mViewPager.setAdapter(adapter);
        // A limit of 3 with four pages keeps every page alive, because no page is more than three
        // positions from any other.
        mViewPager.setOffscreenPageLimit(3);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        // Called after setAdapter so that the tabs take their labels from the adapter's titles.
        mTabLayout.setupWithViewPager(mViewPager);
    }
}
