/*
 * Lists one warehouse location's inventory summary as a paged, pull-to-refresh list. show() packs
 * a title and two codes into the intent; processLogic reads them back, wires the adapter and
 * refresh listener, then fetches page 1. Each loadDatas call builds the query from the codes and
 * mCurrentPage, and a successful response replaces or extends mInfos, which the adapter shares,
 * then records that page in mLoadedPage.
 */
package cc.xf119.lib.act.home.equipment;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.equipment.bean.DutyInfo;
import cc.xf119.lib.act.home.equipment.bean.DutyListResult;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.base.recycleview.SimpleDividerDecoration;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;
import cc.xf119.lib.libs.refresh.MaterialRefreshListener;
import cc.xf119.lib.utils.ActUtil;

import java.util.ArrayList;

public class ZanBaoSetp2Act extends BaseAct {

    private String mTitle;
    private String mWaterHostCode;
    private String mLocationCode;

    private ZanBaoSetp2Adapter mAdapter;
    private int mCurrentPage = 1;
    /**
     * Last page that arrived successfully; load-more asks for the page after this one, so a failed
     * request leaves it unchanged and the next pull retries the same page.
     */
    private int mLoadedPage = 0;

    /**
     * Extras are keyed by position ("param_1" to "param_3") and must match the keys processLogic
     * reads back.
     */
    public static void show(Context context, String title, String wareHouseCode, String locationCode) {
        Intent intent = new Intent(context, ZanBaoSetp2Act.class);
        intent.putExtra("param_1", title);
        intent.putExtra("param_2", wareHouseCode);
        intent.putExtra("param_3", locationCode);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.common_list_four);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    TextView tv_desc;

    @Override
    protected void findViews() {
        tv_desc = (TextView) findViewById(R.id.common_list_desc);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processLogic() {
        mTitle = ActUtil.getString(this, "param_1");
        mWaterHostCode = ActUtil.getString(this, "param_2");
        mLocationCode = ActUtil.getString(this, "param_3");

        // Falls back to a fixed title when no title extra came in.
        setTopTitle(!TextUtils.isEmpty(mTitle) ? mTitle : "装备查询");

        // The adapter is built over mInfos itself, so loadDatas edits that same list before
        // passing it back through setList.
        mAdapter = new ZanBaoSetp2Adapter(this, mInfos);
        // Item taps are accepted but do nothing.
        mAdapter.setOnItemClickListener((view, position) -> {
        });
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new SimpleDividerDecoration(this, 1));
        mMaterialRefreshLayout.setLoadMore(true);
        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                mCurrentPage = 1;
                loadDatas();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // Example: with pages 1 and 2 loaded, mLoadedPage is 2 and this requests page 3.
                mCurrentPage = mLoadedPage + 1;
                loadDatas();
            }
        });

        loadDatas();
    }

    private ArrayList<DutyInfo> mInfos = new ArrayList<>();

    public void loadDatas() {
        // The zone-type slot is filled with an empty string, and the page number is formatted
        // through a %s slot.
        String URL = String.format(ZbConfig.URL_GET_INVE_SUM, mWaterHostCode, mLocationCode, "", mCurrentPage);

        OkHttpHelper.getInstance().get(URL, new LoadingCallback<DutyListResult>(this, mMaterialRefreshLayout) {
            @Override
            public void success(DutyListResult result) {

                // Pagination state goes to the base class before the result and body are checked.
                setPageInfo(result);

                if (result != null && result.body != null) {

                    // Example: a total of 23 shows "共23个"; a missing pagination or a zero total
                    // hides the label.
                    if (result.pagination != null && result.pagination.total > 0) {
                        tv_desc.setVisibility(View.VISIBLE);
                        tv_desc.setText("共" + result.pagination.total + "个");
                    } else {
                        tv_desc.setVisibility(View.GONE);
                    }

                    // Page 1, from the first load or pull-to-refresh, replaces earlier rows; any
                    // later page appends to them.
                    if (mCurrentPage == 1) {
                        mInfos.clear();
                    }
                    mInfos.addAll(result.body);
                    mLoadedPage = mCurrentPage;
                    mAdapter.setList(mInfos);
                }
            }

        });
    }

}
