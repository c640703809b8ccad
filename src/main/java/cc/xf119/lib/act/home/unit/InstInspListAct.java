/*
 * Shows the inspection records of one building as a paged list that supports pull-to-refresh and
 * load-more. processLogic sets up the adapter, the row taps that open a record's detail and the
 * refresh listener, then requests page 1. loadDatas posts the building id and mCurrentPage. Its
 * success callback either replaces or extends mInfoList and records the page in mLoadedPage. The
 * two page counters are shared between the refresh listener and the callback: the listener chooses
 * the page to ask for, and only a successful response moves mLoadedPage forward.
 */
package cc.xf119.lib.act.home.unit;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.ListView;

import cc.xf119.lib.R;
import cc.xf119.lib.adapter.InstInspListAdapter;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.InstInspListResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;
import cc.xf119.lib.libs.refresh.MaterialRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 巡检记录列表
 */

public class InstInspListAct extends BaseAct{

    ListView mListView;
    MaterialRefreshLayout mMaterialRefreshLayout;
    InstInspListAdapter mAdapter;
    public int mCurrentPage = 1;
    /**
     * Holds the last page whose response succeeded, so a failed load-more does not skip a page.
     * With pages 1 and 2 loaded, load-more asks for page 3. If that request fails, this field
     * stays at 2 and the next load-more asks for page 3 again.
     */
    private int mLoadedPage = 0;
    ArrayList<InstInspInfo> mInfoList = new ArrayList<>();
    private String mBuildId;
    /**
     * The building id travels under "param_1", the key processLogic reads back into mBuildId.
     */
    public static void show(Context context, String buildId){
        Intent intent = new Intent(context, InstInspListAct.class);
        intent.putExtra("param_1", buildId);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.inst_inspection_list_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void findViews() {
        mMaterialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.inst_inspection_list_refresh);
        mListView = (ListView) findViewById(R.id.inst_inspection_list_lv);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processLogic() {
        setTopTitle("巡检记录");
        mBuildId = getIntent().getStringExtra("param_1");
        mAdapter = new InstInspListAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            // Relies on each row view carrying the adapter's ViewHolder as its tag; a row with no
            // bean does not navigate.
            InstInspListAdapter.ViewHolder vh = (InstInspListAdapter.ViewHolder) view.getTag();
            if (vh.bean != null)
                InstInspDetailAct.show(this, vh.bean.inspectionId, false);
        });
        mMaterialRefreshLayout.setLoadMore(true);
        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Resetting to page 1 makes the success callback clear the old rows before adding
                // the new ones, so a refresh never duplicates data.
                mCurrentPage = 1;
                loadDatas();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // The page after the last loaded one is set before the request, so success sees the
                // new page number and appends.
                mCurrentPage = mLoadedPage + 1;
                loadDatas();
            }
        });
        loadDatas();
    }

    public void loadDatas(){
        // Without a building id no request is sent, for refresh and load-more as well as the first
        // load.
        if (TextUtils.isEmpty(mBuildId)) {
            toast("缺少参数！");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("id", mBuildId);
        params.put("page", "" + mCurrentPage);
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/unit/inst/inspection/list"),
                params, new LoadingCallback<InstInspListResult> (this, mMaterialRefreshLayout){
                    @Override
                    public void success(InstInspListResult result) {
                        if (result != null && result.body != null) {
                            // Page 1 replaces the list and any later page appends to it. With 10
                            // rows shown, a load-more returning 10 more gives 20, while a refresh
                            // returning 10 leaves 10.
                            if (mCurrentPage == 1) {
                                mInfoList.clear();
                            }
                            mInfoList.addAll(result.body);
                            mLoadedPage = mCurrentPage;
                            // The same accumulated list is handed over after each load, so the
                            // adapter always shows every page loaded so far.
                            mAdapter.setList(mInfoList);
                        }
                    }

                });
    }
}
