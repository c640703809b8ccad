/*
 * Screen listing inventory summary rows for one warehouse location, ten per page, titled with the
 * location name. processLogic reads the four extras set by show, builds the adapter and refresh
 * listeners, then loads page 1. loadDatas replaces the list on page 1 and appends on later pages.
 * Tapping a row opens ZuangBeiDetailAct with this screen's warehouse code and that row's location
 * and sku codes.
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
import cc.xf119.lib.base.recycleview.BaseAdapter;
import cc.xf119.lib.base.recycleview.SimpleDividerDecoration;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;
import cc.xf119.lib.libs.refresh.MaterialRefreshListener;
import cc.xf119.lib.utils.ActUtil;

import java.util.ArrayList;

public class CarPersonSetp1Act extends BaseAct {

    /**
     * Page for the next request; refresh sets it to 1, load-more to mLoadedPage + 1.
     */
    private int mCurrentPage = 1;
    /**
     * Last page applied to the list; it starts at 0, so a load-more before any response asks for
     * page 1.
     */
    private int mLoadedPage = 0;

    private CarPersonSetp1Adapter mAdapter;

    private ArrayList<DutyInfo> mInfos = new ArrayList<>();

    private String mTitle;
    private String mWaterHostCode;
    private String mLocationCode;
    private String mZoneType;


    /**
     * The extras go in as param_1 to param_4, and processLogic reads them back in that order.
     * streetName becomes the title, and streetCode becomes the Code query parameter.
     */
    public static void show(Context context, String streetName, String waterHostCode, String streetCode, String zoneType) {
        Intent intent = new Intent(context, CarPersonSetp1Act.class);
        intent.putExtra("param_1", streetName);
        intent.putExtra("param_2", waterHostCode);
        intent.putExtra("param_3", streetCode);
        intent.putExtra("param_4", zoneType);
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
        mZoneType = ActUtil.getString(this, "param_4");
        // Falls back to a fixed title when no name was passed.
        setTopTitle(!TextUtils.isEmpty(mTitle) ? mTitle : "装备查询");

        mAdapter = new CarPersonSetp1Adapter(this, mInfos);
        mAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClicked(View view, int position) {
                DutyInfo bean = mInfos.get(position);
                if (bean != null) {
                    // The warehouse code comes from this screen, while the location and sku codes
                    // come from the tapped row.
                    ZuangBeiDetailAct.show(CarPersonSetp1Act.this, mWaterHostCode, bean.locationcode, bean.skucode);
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
                // A refresh restarts at page 1, which clears the list when the response arrives.
                mCurrentPage = 1;
                loadDatas();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // Asks for the page after the last applied one, so a failed load-more retries the
                // same page.
                mCurrentPage = mLoadedPage + 1;
                loadDatas();
            }
        });

        // The first load happens once here, not on resume, so coming back from the detail screen
        // keeps the list and scroll position.
        loadDatas();
    }

    public void loadDatas() {

        // Rows=10 sets the page size, and the location code goes in as Code, which narrows the
        // summary to that location.
        String URL = String.format("http://wms.warehouse.example:3000/API/WMSAPI/GetInveSum?Rows=10&Warehousecode=%s&Code=%s&ZoneType=%s&Page=%s",mWaterHostCode,mLocationCode,mZoneType, mCurrentPage);
        OkHttpHelper.getInstance().get(URL, new LoadingCallback<DutyListResult>(this, mMaterialRefreshLayout) {
            @Override
            public void success(DutyListResult result) {
                setPageInfo(result);
                if (result != null && result.body != null){

                    // The count line is hidden when pagination is missing or the total is zero.
                    if (result.pagination != null && result.pagination.total > 0) {
                        tv_desc.setVisibility(View.VISIBLE);
                        tv_desc.setText("共" + result.pagination.total + "件");
                    } else {
                        tv_desc.setVisibility(View.GONE);
                    }

                    // Page 1 replaces the list, and later pages append to it.
                    if (mCurrentPage == 1) {
                        mInfos.clear();
                    }
                    mInfos.addAll(result.body);
                    // Advanced only after a body arrives, so an empty or failed response leaves
                    // the load-more target unchanged.
                    mLoadedPage = mCurrentPage;
                    mAdapter.setList(mInfos);
                }
            }
        });

    }


}
