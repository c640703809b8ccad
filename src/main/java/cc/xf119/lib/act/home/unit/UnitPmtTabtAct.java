/*
 * Shows one unit's plan images as swipeable, scrollable tabs, with one UnitPmtFmt page for each
 * MediaInfo the server returns. Every onResume posts the unit id and rebuilds all pages and titles
 * from the reply. The pager position is saved in index on pause and restored after the reload. On
 * the first load the page is picked by the selected id instead. The top-right button opens
 * UnitPmtUpdateAct for the current page's record, and the two arrow images step one page back or
 * forward.
 */
package cc.xf119.lib.act.home.unit;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cc.xf119.lib.R;
import cc.xf119.lib.adapter.BaseFmtAdapter2;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseFmt;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.MediaInfo;
import cc.xf119.lib.bean.MediaListResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.utils.ActUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UnitPmtTabtAct extends BaseAct {

    TabLayout mTabLayout;
    ViewPager mViewPager;
    ImageView ivLeft, ivRight;

    /**
     * Replaced by new lists on every load and handed to the adapter through setList. The adapter
     * is built with these initial empty lists.
     */
    private ArrayList<BaseFmt> mFmtList = new ArrayList<>();
    private ArrayList<String> mTitles = new ArrayList<>();
    private BaseFmtAdapter2 mAdapter = null;
    private String mUnitId, mSelectedId;
    /**
     * Null until the first non-empty reply. Pager positions are used directly as indexes into this
     * list.
     */
    private List<MediaInfo> mInfos;
    /**
     * The page to show after the next reload, set by onPause or by a match with the selected id.
     */
    private int index = 0;

    /**
     * param_2 is matched case-insensitively against each record's multimediaOriginal, not against
     * a record id.
     */
    public static void show(Context context, String unitId, String selectedId) {
        Intent i = new Intent(context, UnitPmtTabtAct.class);
        i.putExtra("param_1", unitId);
        i.putExtra("param_2", selectedId);
        context.startActivity(i);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.unit_pmt_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle, mTVTopRight);
    }

    @Override
    protected void findViews() {
        mTabLayout = (TabLayout) findViewById(R.id.unit_pmt_tablayout);
        mViewPager = (ViewPager) findViewById(R.id.unit_pmt_viewpager);
        ivLeft = (ImageView) findViewById(R.id.unit_pmt_iv_left);
        ivRight = (ImageView) findViewById(R.id.unit_pmt_iv_right);
    }

    @Override
    protected void setListener() {
        setOnclickListener(this, new int[]{R.id.unit_pmt_iv_left, R.id.unit_pmt_iv_right});
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int i = v.getId();
        if (i == R.id.unit_pmt_iv_left) {
            pre();

        } else if (i == R.id.unit_pmt_iv_right) {
            next();

        }
    }

    @Override
    protected void processLogic() {
        setTopTitle("平面图");
        mTVTopRight.setText("编辑");
        mTVTopRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Editing is a no-op until a load has filled mInfos. The bounds check covers a
                // pager position with no matching record.
                if (mInfos == null || mInfos.size() <= 0)
                    return;

                int item = mViewPager.getCurrentItem();
                if (item >= 0 && item < mInfos.size()) {
                    MediaInfo info = mInfos.get(item);
                    UnitPmtUpdateAct.show(UnitPmtTabtAct.this, mUnitId, info);
                }
            }
        });
        mUnitId = ActUtil.getString(this, "param_1");
        mSelectedId = ActUtil.getString(this, "param_2");

        // The adapter is created once over empty lists; its pages arrive later from loadPmtDatas.
        mAdapter = new BaseFmtAdapter2(getSupportFragmentManager(), mFmtList, mTitles);
        mViewPager.setAdapter(mAdapter);
        mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        mTabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in processLogic makes returning from UnitPmtUpdateAct show the
        // edits and deletions made there.
        loadPmtDatas();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saved so the reload started by the next onResume reopens the same page.
        index = mViewPager.getCurrentItem();
    }

    public void loadPmtDatas() {
        Map<String, String> param = new HashMap<>();
        param.put("enterpriseId", mUnitId);
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/unit/enterprise/planImage/list/20170508"), param, new LoadingCallback<MediaListResult>(this, false, null) {
            @Override
            public void success(MediaListResult result) {
                // A null or empty reply returns early, keeping the previous mInfos and pages.
                if (result == null || result.body == null || result.body.size() <= 0)
                    return;

                mInfos = result.body;
                // New lists are built rather than appended to, so a reload replaces every page.
                // For example, three records give three fragments, each titled by its
                // multimediaTitle.
                mFmtList = new ArrayList<>();
                mTitles = new ArrayList<>();
                for (int i = 0; i < mInfos.size(); i++) {
                    MediaInfo info = mInfos.get(i);
                    // A null entry gets no fragment and no tab.
                    if (info == null) continue;
                    // Open on the initially requested plan image once, then keep the user's position
                    if (!TextUtils.isEmpty(mSelectedId) && !TextUtils.isEmpty(info.multimediaOriginal) && mSelectedId.equalsIgnoreCase(info.multimediaOriginal)) {
                        index = i;
                        mSelectedId = "";
                    }
                    mFmtList.add(UnitPmtFmt.show(mUnitId, info));
                    mTitles.add(info.multimediaTitle);
                    mAdapter.setList(mFmtList, mTitles);
                }
                // After a reload that returns fewer records, the saved index may be out of range.
                // For example, index 4 with three records skips setCurrentItem.
                if (index >= 0 && index < mInfos.size())
                    mViewPager.setCurrentItem(index);
            }
        });
    }

    private void pre() {
        int pos = mViewPager.getCurrentItem();
        // Stops at the first page.
        if (pos <= 0) return;
        pos--;
        mViewPager.setCurrentItem(pos);
    }

    private void next() {
        int pos = mViewPager.getCurrentItem();
        // Stops at the last page: with three records, pos 2 >= 2 returns. It also does nothing
        // before the first load.
        if (mInfos == null || pos >= mInfos.size() - 1) return;
        pos++;
        mViewPager.setCurrentItem(pos);
    }
}
