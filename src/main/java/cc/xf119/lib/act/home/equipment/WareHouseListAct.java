/*
 * Lists warehouses page by page and sends a tap to one of two screens, depending on the warehouse
 * type. processLogic sets up the title bar, adapter and refresh listener, then starts the first
 * load itself. Refresh and load-more both set mCurrentPage and then call loadDatas. The success
 * callback fills mInfos, which the adapter shares, and updates the total label. The search icon in
 * the title bar opens ZuangBeiSearchAct.
 */
package cc.xf119.lib.act.home.equipment;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.equipment.bean.WareHouseInfo;
import cc.xf119.lib.act.home.equipment.bean.WareHouseListResult;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.base.recycleview.BaseAdapter;
import cc.xf119.lib.base.recycleview.SimpleDividerDecoration;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;
import cc.xf119.lib.libs.refresh.MaterialRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class WareHouseListAct extends BaseAct {

    TextView tv_desc;

    private WareHouseListAdapter mAdapter;

    public static void show(Context context) {
        Intent intent = new Intent(context, WareHouseListAct.class);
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
        // The third view is the right-hand title button whose click onClick handles.
        return new TopView(mRLTopLeft, mTVTopTitle, mRLTopRightOne);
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
        setTopTitle("装备查询");
        setTopRightIv(R.drawable.sousuo_01);

        mAdapter = new WareHouseListAdapter(this, mInfos);
        mAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClicked(View view, int position) {
                WareHouseInfo bean = mInfos.get(position);
                if(bean != null) {
                    // WareHouseType 1 opens ZanBaoSetp1Act with the warehouse code, and every
                    // other value opens KuCunListAct with it.
                    if(bean.WareHouseType == 1) {
                        ZanBaoSetp1Act.show(WareHouseListAct.this, bean.WareHouseCode);
                    } else {
                        KuCunListAct.show(WareHouseListAct.this, bean.WareHouseCode);
                    }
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
                // Requests the page after the last one that arrived. For example, after pages 1
                // and 2 load, mLoadedPage is 2 and this asks for page 3.
                mCurrentPage = mLoadedPage + 1;
                loadDatas();
            }
        });
        // Loading starts once here, not on every resume as in DutyXunLianFmt.
        loadDatas();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the right-hand title button is handled here; other clicks go through super.onClick
        // alone.
        if (v.getId() == R.id.top_rl_right_one) {
            ZuangBeiSearchAct.show(this);
        }
    }

    private int mCurrentPage = 1;
    private int mLoadedPage = 0;
    private List<WareHouseInfo> mInfos = new ArrayList<>();

    public void loadDatas() {
        // Rows is fixed at 10, and only the page number changes between requests.
        String url = String.format("http://api.example:3000/API/WMSAPI/GetWareHouse?Rows=10&Page=%s", "" + mCurrentPage);
        OkHttpHelper.getInstance().get(url, new LoadingCallback<WareHouseListResult>(this, mMaterialRefreshLayout) {
            @Override
            public void success(WareHouseListResult result) {
                setPageInfo(result);
                if(result == null || result.body == null)
                    return;
                // The label shows the server's total of warehouses, and it is hidden when the
                // pagination is missing or the total is 0.
                if(result.pagination != null && result.pagination.total > 0) {
                    tv_desc.setVisibility(View.VISIBLE);
                    tv_desc.setText("共" + result.pagination.total + "个");
                } else {
                    tv_desc.setVisibility(View.GONE);
                }
                // Page 1 replaces the list, and later pages are appended to it.
                if(mCurrentPage == 1) {
                    mInfos.clear();
                }
                mInfos.addAll(result.body);
                // Recorded only after a page with a body arrives, so the next load-more counts
                // from here.
                mLoadedPage = mCurrentPage;
                mAdapter.setList(mInfos);
            }
        });

    }
}
