/*
 * Shows the current org's drills in five swipeable tabs. processLogic builds one MyDrillListFmt
 * per status filter, pairs each with a title in the same order, and gives both lists to a
 * BaseFmtAdapter on the ViewPager, which the TabLayout then mirrors.
 */
package cc.xf119.lib.act.home.unit;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import cc.xf119.lib.R;
import cc.xf119.lib.adapter.BaseFmtAdapter;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseFmt;
import cc.xf119.lib.base.MyApp;
import cc.xf119.lib.base.TopView;

import java.util.ArrayList;

public class MyDrillListAct extends BaseAct {

	@Override
	protected BaseAct getAct() {
		return this;
	}

	public String mOrgId;

	TabLayout mTabLayout;
	ViewPager mViewPager;

	private ArrayList<BaseFmt>	mFmtList;

	private ArrayList<String> mTitles = new ArrayList<>();

	private BaseFmt mFmt1, mFmt2, mFmt3, mFmt4, mFmt5;

	public static void show(Context context) {
		Intent intent = new Intent(context, MyDrillListAct.class);
		context.startActivity(intent);
	}

	@Override
	protected void loadLayout() {
		setContentView(R.layout.my_drill_list_act);
	}

	@Override
	protected TopView getTopViews() {
		return new TopView(mRLTopLeft, mTVTopTitle);
	}

	@Override
	protected void findViews() {

		mTabLayout = (TabLayout) findViewById(R.id.my_drill_list_tablayout);
		mViewPager = (ViewPager) findViewById(R.id.my_drill_list_viewpager);
	}

	@Override
	protected void setListener() {}

	@Override
	protected void processLogic() {

		setTopTitle("我的演练");

		mOrgId = MyApp.getOrgId();

		// The status arguments "", "0", "1", "2" and "3" match the STATUS constants in
		// MyDrillListFmt: all, then the four stages.
		mFmt1 = MyDrillListFmt.show(mOrgId, "");
		mFmt2 = MyDrillListFmt.show(mOrgId, "0");
		mFmt3 = MyDrillListFmt.show(mOrgId, "1");
		mFmt4 = MyDrillListFmt.show(mOrgId, "2");
		mFmt5 = MyDrillListFmt.show(mOrgId, "3");

		mFmtList = new ArrayList<BaseFmt>();
		mFmtList.add(mFmt1);
		mFmtList.add(mFmt2);
		mFmtList.add(mFmt3);
		mFmtList.add(mFmt4);
		mFmtList.add(mFmt5);

		// The titles must stay in the same order as mFmtList, since the adapter pairs them by
		// position.
		mTitles.add("全部");
		mTitles.add("待演练");
		mTitles.add("待总结");
		mTitles.add("待点评");
		mTitles.add("已完成");

		BaseFmtAdapter mFmtAdapter = new BaseFmtAdapter(getSupportFragmentManager(), mFmtList, mTitles);
		mViewPager.setAdapter(mFmtAdapter);

		// With five pages, a limit of four keeps every page in memory, so switching tabs does not
		// rebuild any list.
		mViewPager.setOffscreenPageLimit(4);

		mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);// 标签可左右滑动
		mTabLayout.setupWithViewPager(mViewPager);
	}
}
