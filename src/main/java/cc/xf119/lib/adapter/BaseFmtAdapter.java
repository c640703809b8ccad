/*
 * Supplies a fixed list of BaseFmt pages and their tab titles to a ViewPager; a null page list
 * counts as zero pages, and a page without a matching title, or with null titles, gets an empty
 * title.
 */
package cc.xf119.lib.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cc.xf119.lib.base.BaseFmt;

import java.util.List;

/**
 * Tab pages: fragment i is titled titles[i].
 */
public class BaseFmtAdapter extends FragmentPagerAdapter {

    private List<BaseFmt> mFmtList;
    private List<String> mTitles;

    public BaseFmtAdapter(FragmentManager fm, List<BaseFmt> fmtList, List<String> titles) {
        super(fm);
        mFmtList = fmtList;
        mTitles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        // The pager calls this only for positions whose fragment does not exist yet.
        return mFmtList.get(position);
    }

    @Override
    public int getCount() {
        return mFmtList == null ? 0 : mFmtList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles != null && position < mTitles.size() ? mTitles.get(position) : "";
    }
}
