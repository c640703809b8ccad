/*
 * Shows a paged list of inspection records from the mylist endpoint, sending only the page number.
 * onCreateView inflates the layout, wires refresh and load-more to loadDatas, and starts the first
 * load. Each successful response updates mInfos, and updateUI then rebuilds every row in
 * ll_content, one row view plus a divider per record.
 */
package cc.xf119.lib.act.home.water;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseFmt;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.bean.WaterInspListResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;
import cc.xf119.lib.libs.refresh.MaterialRefreshListener;
import cc.xf119.lib.view.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WaterInspListFmt extends BaseFmt{

    MaterialRefreshLayout mMaterialRefreshLayout;
    LinearLayout ll_content;

    /**
     * mCurrentPage is the page being requested; mLoadedPage is the last page whose rows arrived,
     * and load-more requests the one after it.
     */
    private int mCurrentPage = 1;
    private int mLoadedPage = 0;
    private ArrayList<WaterInspInfo> mInfos = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.my_insp_record_fmt, null);
        initViews(mView);
        mMaterialRefreshLayout.setLoadMore(true);
        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Refresh restarts at page 1 so the next success clears earlier rows before
                // adding.
                mCurrentPage = 1;
                loadDatas();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                mCurrentPage = mLoadedPage + 1;
                loadDatas();
            }
        });
        loadDatas();
        return mView;
    }

    private void initViews(View mView){
        mMaterialRefreshLayout = (MaterialRefreshLayout)mView.findViewById(R.id.insp_record_refresh);
        ll_content = (LinearLayout) mView.findViewById(R.id.insp_record_ll_content);
    }

    public void loadDatas(){
        Map<String, String> map = new HashMap<>();
        map.put("page", mCurrentPage+"");
        OkHttpHelper.getInstance().post(Config.getRealURL(getActivity(), "%s/water/naturalwater/inspection/mylist"), map,
                new LoadingCallback<WaterInspListResult>(getActivity(), mMaterialRefreshLayout) {
                    @Override
                    public void success(WaterInspListResult result) {
                        // A null result or body leaves the list and mLoadedPage untouched, so the
                        // next load-more repeats the same page.
                        if (result == null || result.body == null) return;

                        if (mCurrentPage == 1) mInfos.clear();
                        mInfos.addAll(result.body);
                        mLoadedPage = mCurrentPage;
                        updateUI();
                    }
                });
    }

    /**
     * Every success rebuilds the view from the whole list: after page 3 arrives, rows from pages 1
     * to 3 are all recreated. Clearing first keeps them from being duplicated.
     */
    private void updateUI(){
        ll_content.removeAllViews();
        if (mInfos ==null || mInfos.size() ==0) return;
        for (WaterInspInfo info : mInfos){
            if (info == null) continue;
            String id ="";
            String waterName = "";
            // The water name comes from the nested object, not from info.naturalWaterName. A
            // missing object or an empty name leaves it as "", so the title becomes just the time
            // followed by four spaces.
            if (info.object != null){
                id = TextUtils.isEmpty(info.object.naturalWaterId)? id : info.object.naturalWaterId;
                waterName = TextUtils.isEmpty(info.object.naturalWaterName)? waterName: info.object.naturalWaterName;
            }
            String title = BaseUtil.getTimeStr(info.createTime)+"    "+BaseUtil.getStringValue(waterName, "");
            String desc = BaseUtil.getStringValue(info.waterDescription, "");
            String location = BaseUtil.getStringValue(info.waterLocation, "");
            // Each non-null record adds two children, its row and a divider from getLineView, so
            // ll_content holds twice as many children as non-null records.
            View items = ViewUtils.getShuXiView(getActivity(), 3, info.id, title, desc, location, info.medias);
            ll_content.addView(items);
            ll_content.addView(getLineView(getActivity()));
        }
    }

    /**
     * Returns a fresh instance with no arguments, so paging starts at page 1 with an empty list.
     */
    public static WaterInspListFmt show(){
        return new WaterInspListFmt();
    }
}
