/*
 * Shows one paged list of DutyInfo rows for the warehouse code and zone type passed in the
 * fragment arguments. show stores both values in a Bundle, and onCreate reads them back.
 * onCreateView wires the adapter and the pull-to-refresh listener, and onResume triggers a load.
 * Every request goes through loadDatas, which reads mCurrentPage. Its success callback merges the
 * page into mInfos, the same list the adapter holds, and records the page in mLoadedPage so that
 * load-more can ask for the next one.
 */
package cc.xf119.lib.act.home.equipment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.equipment.bean.DutyInfo;
import cc.xf119.lib.act.home.equipment.bean.DutyListResult;
import cc.xf119.lib.base.BaseFmt;
import cc.xf119.lib.base.recycleview.BaseAdapter;
import cc.xf119.lib.base.recycleview.SimpleDividerDecoration;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;
import cc.xf119.lib.libs.refresh.MaterialRefreshListener;

import java.util.ArrayList;

public class DutyXunLianFmt extends BaseFmt{

    TextView tv_desc;

    private DutyXunLianAdapter mAdapter;

    private String mWaterHostCode;
    private String mZoneType;

    /**
     * Stores the two values under param_1 and param_2, the keys onCreate reads back, so the keys
     * must stay in step.
     */
    public static DutyXunLianFmt show(String wareHouseCode, String zoneType) {
        DutyXunLianFmt fmt = new DutyXunLianFmt();
        Bundle bundle = new Bundle();
        bundle.putString("param_1", wareHouseCode);
        bundle.putString("param_2", zoneType);
        fmt.setArguments(bundle);
        return fmt;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWaterHostCode = getArguments().getString("param_1");
        // A null or empty code becomes an empty string, so the formatted URL gets an empty query
        // value instead of the text null that String.format would print.
        mWaterHostCode = (!TextUtils.isEmpty(mWaterHostCode)) ? mWaterHostCode : "";

        mZoneType = getArguments().getString("param_2");
        mZoneType = (!TextUtils.isEmpty(mZoneType)) ? mZoneType : "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_list_five, null);
        initViews(view);

        // The adapter is given mInfos itself, so a click position indexes the same list that
        // loadDatas fills.
        mAdapter = new DutyXunLianAdapter(getActivity(), mInfos);
        mAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClicked(View view, int position) {
                DutyInfo bean = mInfos.get(position);
                if(bean != null) {
                    // The detail screen gets the fragment's warehouse code plus the tapped row's
                    // locationcode and skucode.
                    ZuangBeiDetailAct.show(getActivity(), mWaterHostCode, bean.locationcode, bean.skucode);
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(new SimpleDividerDecoration(getActivity(), 1));

        mMaterialRefreshLayout.setLoadMore(true);
        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                mCurrentPage = 1;
                loadDatas();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // Asks for the page after the last one that arrived, not mCurrentPage + 1. For
                // example, after page 2 loads, mLoadedPage is 2; if the page 3 request fails, the
                // next pull asks for page 3 again.
                mCurrentPage = mLoadedPage + 1;
                loadDatas();
            }
        });
        return view;
    }

    private void initViews(View view) {
        tv_desc = (TextView) view.findViewById(R.id.common_list_desc);
        initCommonViews(view);
    }

    /**
     * mCurrentPage is the page being requested, and mLoadedPage is the last page merged into
     * mInfos, which stays 0 until the first success.
     */
    private int mCurrentPage = 1;
    private int mLoadedPage = 0;
    private ArrayList<DutyInfo> mInfos = new ArrayList<>();

    @Override
    public void onResume() {
        super.onResume();
        // Reloads every time the fragment resumes, starting over from page 1 so the list is
        // replaced.
        mCurrentPage = 1;
        loadDatas();
    }

    public void loadDatas() {
        // Rows is fixed at 10 per page and Code is always sent as 0; Page is taken from
        // mCurrentPage when the call is made.
        String URL = String.format("http://api.example:3000/API/WMSAPI/GetInveSum?Rows=10&Warehousecode=%s&Code=%s&ZoneType=%s&Page=%s",
                mWaterHostCode, "0", mZoneType, "" + mCurrentPage);
        OkHttpHelper.getInstance().get(URL, new LoadingCallback<DutyListResult>(getActivity(), mMaterialRefreshLayout) {
            @Override
            public void success(DutyListResult result) {
                // A missing result or body leaves both the list and the count label as they were.
                if(result == null || result.body == null)
                    return;
                // The label shows the server's total across all pages, not the number of rows
                // loaded so far, and it is hidden when there is no pagination or the total is 0.
                if(result.pagination != null && result.pagination.total > 0) {
                    tv_desc.setVisibility(View.VISIBLE);
                    tv_desc.setText("共" + result.pagination.total + "件");
                } else {
                    tv_desc.setVisibility(View.GONE);
                }

                setPageInfo(result);
                // Page 1 replaces the list, and any later page is appended to it.
                if(mCurrentPage == 1) {
                    mInfos.clear();
                }
                mInfos.addAll(result.body);
                // mLoadedPage advances only here, on a successful response with a body.
                mLoadedPage = mCurrentPage;
                mAdapter.setList(mInfos);
            }
        });

    }
}
