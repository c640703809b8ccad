/*
 * Supplies BaseFmt pages and tab titles to a ViewPager through FragmentStatePagerAdapter, and
 * setList swaps in new lists and calls notifyDataSetChanged. Null lists are replaced by empty ones
 * in both the constructor and setList, so getCount and getPageTitle never see null. A title list
 * shorter than the page list leaves the extra pages with empty titles.
 */
package cc.xf119.lib.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import cc.xf119.lib.base.BaseFmt;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab pages whose list can be replaced (setList): the old pages are dropped and rebuilt.
 */
public class BaseFmtAdapter2 extends FragmentStatePagerAdapter {

    private List<BaseFmt> mFmtList;
    private List<String> mTitles;

    public BaseFmtAdapter2(FragmentManager fm, List<BaseFmt> fmtList, List<String> titles) {
        super(fm);
        mFmtList = fmtList == null ? new ArrayList<BaseFmt>() : fmtList;
        mTitles = titles == null ? new ArrayList<String>() : titles;
    }

    public void setList(List<BaseFmt> fmtList, List<String> titles) {
        mFmtList = fmtList == null ? new ArrayList<BaseFmt>() : fmtList;
        mTitles = titles == null ? new ArrayList<String>() : titles;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return mFmtList.get(position);
    }

    @Override
    public int getCount() {
        return mFmtList.size();
    }

    /**
     * Returning POSITION_NONE for every page makes the pager destroy its current pages after
     * notifyDataSetChanged and ask getItem again for the new list.
     */
    @Override
    public int getItemPosition(Object object) {
        // 列表替换后旧页面全部重建
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position < mTitles.size() ? mTitles.get(position) : "";
    }
}
