/*
 * Lists the locations of one warehouse ten at a time and opens ZanBaoSetp2Act for a tapped
 * location with its name, warehouse code and location code. The warehouse code arrives under
 * param_1 from show. processLogic reads it before the first loadDatas call, which puts it in the
 * URL. Refresh resets to page 1, and load-more requests the page after mLoadedPage. The success
 * callback replaces or extends the mInfos list that the adapter shares and shows the total count.
 */
package cc.xf119.lib.act.home.equipment;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.equipment.bean.LocationInfo;
import cc.xf119.lib.act.home.equipment.bean.LocationListResult;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.base.recycleview.BaseAdapter;
import cc.xf119.lib.base.recycleview.SimpleDividerDecoration;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;
import cc.xf119.lib.libs.refresh.MaterialRefreshListener;
import cc.xf119.lib.utils.ActUtil;

import java.util.ArrayList;
import java.util.List;

public class ZanBaoSetp1Act extends BaseAct {

    TextView tv_desc;

    private ZanBaoSetp1Adapter mAdapter;

    private String mCode;

    /**
     * Stores the warehouse code under param_1, the key processLogic reads back.
     */
    public static void show(Context context, String code) {
        Intent intent = new Intent(context, ZanBaoSetp1Act.class);
        intent.putExtra("param_1", code);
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

    @Override
    protected void findViews() {
        tv_desc = (TextView) findViewById(R.id.common_list_desc);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processLogic() {
        setTopTitle("装备查询2");

        // Must be read before the loadDatas call at the end of this method, because the request
        // URL embeds mCode.
        mCode = ActUtil.getString(this, "param_1");

        mAdapter = new ZanBaoSetp1Adapter(this, mInfos);
        mAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClicked(View view, int position) {
                LocationInfo bean = mInfos.get(position);
                if(bean != null) {
                    // The next screen gets the row's name for display along with both codes that
                    // identify the location.
                    ZanBaoSetp2Act.show(ZanBaoSetp1Act.this, bean.LocationName, bean.WarehouseCode, bean.LocationCode);
                }
            }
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
                // Asks for the page after the last one that arrived, so a failed load-more is
                // retried for the same page.
                mCurrentPage = mLoadedPage + 1;
                loadDatas();
            }
        });
        loadDatas();
    }

    private int mCurrentPage = 1;
    private int mLoadedPage = 0;
    private List<LocationInfo> mInfos = new ArrayList<>();

    public void loadDatas() {
        // Rows is fixed at 10; Page comes before Code here, and Code is the warehouse code this
        // screen was opened with.
        String url = String.format("http://api.example:3000/API/WMSAPI/GetZone?Rows=10&Page=%s&Code=%s", "" + mCurrentPage, mCode);
        OkHttpHelper.getInstance().get(url, new LoadingCallback<LocationListResult>(this, mMaterialRefreshLayout) {
            @Override
            public void success(LocationListResult result) {
                setPageInfo(result);
                if(result == null || result.body == null)
                    return;
                // The label shows the server's total of locations and is hidden when the
                // pagination is missing or the total is 0.
                if(result.pagination != null && result.pagination.total > 0) {
                    tv_desc.setVisibility(View.VISIBLE);
                    tv_desc.setText("共" + result.pagination.total + "个");
                } else {
                    tv_desc.setVisibility(View.GONE);
                }
                // Page 1 replaces the list, and any later page is appended to it.
                if(mCurrentPage == 1) {
                    mInfos.clear();
                }
                mInfos.addAll(result.body);
                // Advances only on a successful response with a body, which is what load-more
                // counts from.
                mLoadedPage = mCurrentPage;
                mAdapter.setList(mInfos);
            }
        });

    }
}
