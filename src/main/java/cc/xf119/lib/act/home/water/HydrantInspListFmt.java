/*
 * A fragment that lists hydrant inspection records page by page, with pull-to-refresh and
 * load-more. Each request posts only a page number to the inspection list endpoint. Pages that
 * arrive are collected in mInfos, and updateUI rebuilds the whole LinearLayout from that list: one
 * row plus a divider line per record. Paging depends on two counters: mCurrentPage is the page
 * being requested, and mLoadedPage is the last page that loaded successfully.
 */
package cc.xf119.lib.act.home.water;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseFmt;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.bean.HydrantInspectionListResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;
import cc.xf119.lib.libs.refresh.MaterialRefreshListener;
import cc.xf119.lib.view.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HydrantInspListFmt extends BaseFmt {

    /**
     * Load-more asks for mLoadedPage + 1 instead of incrementing mCurrentPage. For example, after
     * pages 1 and 2 load, mLoadedPage is 2 and load-more requests page 3; if page 3 fails,
     * mLoadedPage stays 2, so the next load-more retries page 3.
     */
    private int mCurrentPage = 1;
    private int mLoadedPage = 0;

    private ArrayList<HydrantInspectionInfo> mInfos = new ArrayList<>();

    MaterialRefreshLayout mMaterialRefreshLayout;
    LinearLayout ll_content;


    public static HydrantInspListFmt show(){
        return new HydrantInspListFmt();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_insp_record_fmt, null);
        initViews(view);

        mMaterialRefreshLayout.setLoadMore(true);
        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Resetting to page 1 makes the success callback clear mInfos before adding, so a
                // refresh replaces the list instead of appending to it.
                mCurrentPage = 1;
                loadDatas();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                mCurrentPage = mLoadedPage + 1;
                loadDatas();
            }
        });

        // The first load runs with mCurrentPage still at its initial value of 1.
        loadDatas();

        return view;
    }

    private void initViews(View view) {
        mMaterialRefreshLayout = (MaterialRefreshLayout) view.findViewById(R.id.insp_record_refresh);
        ll_content = (LinearLayout) view.findViewById(R.id.insp_record_ll_content);
    }

    public void loadDatas(){
        Map<String, String> map = new HashMap<>();
        map.put("page", mCurrentPage + "");

        OkHttpHelper.getInstance().post(Config.getRealURL(getActivity(), "%s/water/firehydrant/inspection/mylist"), map, new LoadingCallback<HydrantInspectionListResult>(getActivity(), mMaterialRefreshLayout) {
            @Override
            public void success(HydrantInspectionListResult result) {
                // A null result or body changes nothing, including mLoadedPage, so the page that
                // failed is requested again next time.
                if (result != null && result.body != null) {
                    // Page 1 replaces the collected records; any later page is appended after
                    // them.
                    if (mCurrentPage == 1) {
                        mInfos.clear();
                    }
                    mInfos.addAll(result.body);
                    mLoadedPage = mCurrentPage;

                    updateUI();
                }
            }
        });
    }

    private void updateUI() {
        // Every update removes all rows and re-creates one for each collected record, so the work
        // grows with the number of pages loaded.
        ll_content.removeAllViews();
        if (mInfos != null && mInfos.size() > 0) {
            for (HydrantInspectionInfo info : mInfos) {
                if (info != null) {
                    // The row title is the creation time, four spaces, then the hydrant serial
                    // number, or "" when that value is missing.
                    String title = BaseUtil.getTimeStr(info.fireHydrantInspectionCreateDate) + "    " + BaseUtil.getStringValue(info.fireHydrantSerialNumber, "");
                    String desc = BaseUtil.getStringValue(info.fireHydrantInspectionDescription, "");
                    String location = BaseUtil.getStringValue(info.fireHydrantInspectionLocation, "");
                    View items = ViewUtils.getShuXiView(getActivity(), 2, info.fireHydrantInspectionId, title, desc,
                            location,
                            info.medias);

                    ll_content.addView(items);
                    // The divider is added after every row, including the last one.
                    ll_content.addView(getLineView(getActivity()));
                }
            }
        }
    }
}
