/*
 * Fragment listing the locations of one warehouse code and zone type, ten rows per page, with
 * pull-to-refresh and load-more. Resume and refresh load page 1, load-more loads the page after
 * mLoadedPage, and loadDatas replaces or appends to the shared mInfos list depending on the page.
 * Tapping a row opens CarPersonSetp1Act for that location, passing the zone type along.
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
import cc.xf119.lib.act.home.equipment.bean.LocationInfo;
import cc.xf119.lib.act.home.equipment.bean.LocationListResult;
import cc.xf119.lib.base.BaseFmt;
import cc.xf119.lib.base.recycleview.BaseAdapter;
import cc.xf119.lib.base.recycleview.SimpleDividerDecoration;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;
import cc.xf119.lib.libs.refresh.MaterialRefreshListener;

import java.util.ArrayList;

public class CarPersonFmt extends BaseFmt {

    /**
     * Page for the next request; it is set just before each loadDatas call.
     */
    private int mCurrentPage = 1;
    /**
     * Last page whose response was applied, so after a failed request, load-more asks for the same
     * page again.
     */
    private int mLoadedPage = 0;

    private ZanBaoSetp1Adapter mAdapter;

    private ArrayList<LocationInfo> mInfos = new ArrayList<>();

    private String mWaterHostCode;
    private String mZoneType;

    TextView tv_desc;
    /**
     * Arguments go into the bundle under param_1 and param_2, which onCreate reads back.
     */
    public static CarPersonFmt show(String wareHouseCode, String zoneType) {
        CarPersonFmt fmt = new CarPersonFmt();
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
        // A null or empty code becomes "", so the URL gets an empty query value instead of the
        // text "null".
        mWaterHostCode = !TextUtils.isEmpty(mWaterHostCode) ? mWaterHostCode : "";

        mZoneType = getArguments().getString("param_2");
        mZoneType = !TextUtils.isEmpty(mZoneType) ? mZoneType : "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_list_five, null);

        initViews(view);

        mAdapter = new ZanBaoSetp1Adapter(getActivity(), mInfos);
        mAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClicked(View view, int position) {
                // The position indexes mInfos, the same list object given to the adapter, so the
                // row and the bean match.
                LocationInfo bean = mInfos.get(position);
                if (bean != null) {
                    CarPersonSetp1Act.show(getActivity(), bean.LocationName, bean.WarehouseCode, bean.LocationCode, mZoneType);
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
                // Load-more asks for the page after the last one loaded, so the next response is appended.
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

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume starting again at page 1, which replaces the list.
        mCurrentPage = 1;
        loadDatas();
    }

    public void loadDatas() {

        // Page carries mCurrentPage, so a refresh sends Page=1 and a load-more after two loaded
        // pages sends Page=3.
        String URL = String.format("http://wms.warehouse.example:3000/API/WMSAPI/GetLocate?Rows=10&Code=0&Warehousecode=%s&ZoneType=%s&Page=%s",mWaterHostCode,mZoneType, mCurrentPage);
        OkHttpHelper.getInstance().get(URL, new LoadingCallback<LocationListResult>(getActivity(), mMaterialRefreshLayout) {
            @Override
            public void success(LocationListResult result) {
                if (result != null && result.body != null) {

                    // The count line is hidden when pagination is missing or the total is zero.
                    if (result.pagination != null && result.pagination.total > 0) {
                        tv_desc.setVisibility(View.VISIBLE);
                        tv_desc.setText("共" + result.pagination.total + getUnit());
                    } else {
                        tv_desc.setVisibility(View.GONE);
                    }

                    setPageInfo(result);
                    // Page 1 replaces the list and later pages append, e.g. pages 1 and 2 hold 20
                    // rows and page 3 adds up to 10 more.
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

    private String getUnit() {
        // Unit word after the count: zone type "1" gets the vehicle counter, and any other value,
        // including "", gets the person counter.
        return "1".equals(mZoneType) ? "辆" : "人";
    }

}
