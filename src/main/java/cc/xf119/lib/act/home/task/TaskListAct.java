/*
 * Shows the task list as four tabs, one TaskListFmt per status filter, with a top-right button
 * that opens TaskAddAct. processLogic creates the fragments and pairs them with titles by list
 * position. It then binds both to the ViewPager, and the TabLayout follows the ViewPager.
 */
package cc.xf119.lib.act.home.task;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import cc.xf119.lib.R;
import cc.xf119.lib.adapter.BaseFmtAdapter;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseFmt;
import cc.xf119.lib.base.TopView;

import java.util.ArrayList;

public class TaskListAct extends BaseAct {
    /**
     * Each tab sends one of these status values to the server, and the all-tasks tab sends the
     * empty string.
     */
    private static final String STATUS_ALL = "";    //全部
    private static final String STATUS_ING = "10";  //处理中
    private static final String STATUS_TODO = "20"; //待评价
    private static final String STATUS_OK = "30";   //已归档
    TabLayout mTabLayout;
    ViewPager mViewPager;

    private BaseFmt mTaskFmt1;
    private BaseFmt mTaskFmt2;
    private BaseFmt mTaskFmt3;
    private BaseFmt mTaskFmt4;

    private ArrayList<BaseFmt> mFmtList;
    ArrayList<String> mTitles = new ArrayList<>();

    public static void show(Context context) {
        Intent intent = new Intent(context, TaskListAct.class);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.task_list_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle, mTVTopRight);
    }

    @Override
    protected void findViews() {
        mTabLayout = (TabLayout) findViewById(R.id.task_list_tablayout);
        mViewPager = (ViewPager) findViewById(R.id.task_list_pager);
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void processLogic() {
        setTopTitle("任务管理");
        mTVTopRight.setText("发布");
        // Each fragment gets its status through show's arguments, and TaskListFmt reads it back in
        // onCreate.
        mTaskFmt1 = TaskListFmt.show(STATUS_ALL);
        mTaskFmt2 = TaskListFmt.show(STATUS_ING);
        mTaskFmt3 = TaskListFmt.show(STATUS_TODO);
        mTaskFmt4 = TaskListFmt.show(STATUS_OK);

        mFmtList = new ArrayList<>();
        mFmtList.add(mTaskFmt1);
        mFmtList.add(mTaskFmt2);
        mFmtList.add(mTaskFmt3);
        mFmtList.add(mTaskFmt4);

        // Titles are matched to fragments by index, so this order must stay the same as the order
        // in mFmtList.
        mTitles.add("全部");
        mTitles.add("处理中");
        mTitles.add("待评价");
        mTitles.add("已归档");

        FragmentPagerAdapter adapter = new BaseFmtAdapter(getSupportFragmentManager(), mFmtList, mTitles);
        mViewPager.setAdapter(adapter);
        // A limit of 3 keeps the other three pages alive next to the current one, so all four
        // fragments are kept while switching tabs.
        mViewPager.setOffscreenPageLimit(3);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        mTabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Clicks on the top_right_tv view, where processLogic sets the "发布" text, open the
        // add-task screen.
        if (v.getId() == R.id.top_right_tv) {
            TaskAddAct.show(TaskListAct.this);
        }
    }
}
