/*
 * One page of a status-filtered, paged list of LatentInfo items fetched from the server. show
 * packs the status into the fragment arguments, onCreate reads it back, and onCreateView builds
 * the list and the refresh layout and then fetches page one. Pull-to-refresh and load-more both go
 * through loadDatas, which shares mCurrentPage and mInfoList with its callback. A success for page
 * 1 replaces the list, and a success for a later page appends to it.
 */
package cc.xf119.lib.act.home;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.xf119.lib.R;
import cc.xf119.lib.adapter.LatentListAdapter;
import cc.xf119.lib.base.BaseFmt;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.recycleview.SimpleDividerDecoration;
import cc.xf119.lib.bean.LatentInfo;
import cc.xf119.lib.bean.LatentListResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;
import cc.xf119.lib.libs.refresh.MaterialRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyLatentListFmt extends BaseFmt {

    /**
     * Status codes sent as the state parameter; each MyLatentListAct tab passes one of them to
     * show.
     */
    public static final String STATUS_ALL = "";
    public static final String STATUS_NEW = "10";
    public static final String STATUS_PROCESS = "20";
    public static final String STATUS_FINISHED = "30";
    public static final String STATUS_CLOSED = "40";

    private static final String KEY_STATUS = "STATUS";

    /**
     * The status goes into the arguments rather than a field, so the framework restores it if the
     * fragment is recreated; onCreate reads it back under KEY_STATUS.
     */
    public static MyLatentListFmt show(String status) {
        MyLatentListFmt fmt = new MyLatentListFmt();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_STATUS, status);
        fmt.setArguments(bundle);
        return fmt;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStatus = getArguments().getString(KEY_STATUS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.latent_list_fmt, null);
        mMaterialRefreshLayout = (MaterialRefreshLayout) view.findViewById(R.id.latent_list_refresh);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.latent_list_recycleView);

        // The adapter is built from the same mInfoList that loadDatas fills, and setList in the
        // callback updates it after each success.
        mAdapter = new LatentListAdapter(getActivity(), false, mInfoList);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(new SimpleDividerDecoration(getActivity(), 2));

        mMaterialRefreshLayout.setLoadMore(true);
        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(final MaterialRefreshLayout materialRefreshLayout) {
                // Refresh restarts from page 1, so the next success clears the list before adding
                // to it.
                mCurrentPage = 1;
                loadDatas();
            }

            @Override
            public void onRefreshLoadMore(final MaterialRefreshLayout materialRefreshLayout) {
                // The page is raised before the request, for example from 1 to 2, so the success
                // appends page 2 to the rows already shown.
                mCurrentPage++;
                loadDatas();
            }
        });
        mCurrentPage = 1;
        loadDatas();

        return view;
    }

    MaterialRefreshLayout mMaterialRefreshLayout;
    RecyclerView mRecyclerView;

    private String mStatus;
    private int mCurrentPage = 1;
    private LatentListAdapter mAdapter;
    private ArrayList<LatentInfo> mInfoList = new ArrayList<>();

    /**
     * Posts state and page as strings, for example state "20" and page "3", and hands the refresh
     * layout to LoadingCallback. Results are applied only when both result and result.body are
     * non-null; otherwise the list stays as it is. The page-1 check reads mCurrentPage when the
     * response arrives, not when the request was sent.
     */
    public void loadDatas() {
        Map<String, String> map = new HashMap<>();
        map.put("state", mStatus);
        map.put("page", mCurrentPage + "");
        OkHttpHelper.getInstance().post(Config.getRealURL(getActivity(), "%s/my/latenty/list"), map, new LoadingCallback<LatentListResult>(getActivity(), mMaterialRefreshLayout) {
            @Override
            public void success(LatentListResult result) {
                if (null != result && null != result.body) {
                    if (mCurrentPage == 1) {
                        mInfoList.clear();
                    }
                    mInfoList.addAll(result.body);
                    mAdapter.setList(mInfoList);
                }
            }
        });
    }
}
