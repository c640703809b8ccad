/*
 * Hosts four tabs for the warehouse code it was started with: two CarPersonFmt pages and two
 * DutyXunLianFmt pages. Each page is built with that same code and one of the TYPE_ constants as
 * its zone type. processLogic reads the code from the intent, builds the fragments, pairs them
 * with titles in the same order and hands both lists to BaseFmtAdapter. The ViewPager uses that
 * adapter, and the TabLayout follows the ViewPager.
 */
package cc.xf119.lib.act.home.equipment;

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
import cc.xf119.lib.utils.ActUtil;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class KuCunListAct extends BaseAct{

    //车辆
    public static final String TYPE_CAR = "1";
    //人员
    public static final String TYPE_PERSON = "2";
    //备勤
    public static final String TYPE_DUTY = "3";
    //训练
    public static final String TYPE_XUNLIAN = "4";

    TabLayout mTabLayout;
    ViewPager mViewPager;

    private BaseFmt mCarFmt;
    private BaseFmt mPersonFmt;
    private BaseFmt mDutyFmt;
    private BaseFmt mXunlianFmt;

    private ArrayList<BaseFmt> mFmtList;

    private ArrayList<String> mTitles = new ArrayList<>();

    private String mWaterHoseCode;

    /**
     * Passes the warehouse code under param_1, the key processLogic reads back.
     */
    public static void show(Context context, String waterHostCode) {
        Intent intent = new Intent(context, KuCunListAct.class);
        intent.putExtra("param_1", waterHostCode);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.ku_cun_list_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void findViews() {
        mTabLayout = (TabLayout) findViewById(R.id.kc_list_tablayout);
        mViewPager = (ViewPager) findViewById(R.id.kc_list_viewpager);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processLogic() {
        setTopTitle("库存查看");

        // This same code goes to all four fragments, which differ only in the type constant each
        // one receives.
        mWaterHoseCode = ActUtil.getString(this, "param_1");
        mCarFmt = CarPersonFmt.show(mWaterHoseCode, TYPE_CAR);
        mPersonFmt = CarPersonFmt.show(mWaterHoseCode, TYPE_PERSON);
        mDutyFmt = DutyXunLianFmt.show(mWaterHoseCode, TYPE_DUTY);
        mXunlianFmt = DutyXunLianFmt.show(mWaterHoseCode, TYPE_XUNLIAN);

        // mFmtList and mTitles are matched by index, so the nth title labels the nth fragment and
        // both lists must be added in the same order.
        mFmtList = new ArrayList<>();
        mFmtList.add(mCarFmt);
        mFmtList.add(mPersonFmt);
        mFmtList.add(mDutyFmt);
        mFmtList.add(mXunlianFmt);

        mTitles.add("车辆");
        mTitles.add("人员");
        mTitles.add("备勤");
        mTitles.add("训练");

        BaseFmtAdapter adapter = new BaseFmtAdapter(getSupportFragmentManager(), mFmtList, mTitles);
        mViewPager.setAdapter(adapter);
        // A limit of 3 keeps the other three pages alive next to the visible one, so none of the
        // four fragments is destroyed when the user switches tabs.
        mViewPager.setOffscreenPageLimit(3);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        // Tab labels come from the adapter, so they are set up after mViewPager.setAdapter.
        mTabLayout.setupWithViewPager(mViewPager);
    }
}
