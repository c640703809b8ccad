/*
 * Fragment listing the organisations returned by fight/engine/list/orgs as GeoInfo rows, for a
 * position passed in through show. show stores the LatLng under "param_1" in the arguments, and
 * onCreate reads it back. onCreateView then hands it and mInfos to FightOrgListAdapter before
 * loading the first page. A successful page 1 clears mInfos, later pages append to it, and the
 * adapter receives the whole list again.
 */
package cc.xf119.lib.act.home.fight;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.xf119.lib.R;
import cc.xf119.lib.adapter.FightOrgListAdapter;
import cc.xf119.lib.base.BaseFmt;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.recycleview.SimpleDividerDecoration;
import cc.xf119.lib.bean.FightDeployMapGeoResult;
import cc.xf119.lib.bean.GeoInfo;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;
import cc.xf119.lib.libs.refresh.MaterialRefreshListener;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FightOrgListFmt extends BaseFmt {
    /**
     * Builds the fragment through arguments rather than constructor parameters, so the LatLng is
     * kept in the Bundle the system restores when it recreates the fragment.
     */
    public static FightOrgListFmt show(LatLng latLng){
        FightOrgListFmt fmt = new FightOrgListFmt();
        Bundle bundle =new Bundle();
        bundle.putParcelable("param_1",latLng);
        fmt.setArguments(bundle);
        return fmt;
    }

    FightOrgListAdapter mAdapter;

    private LatLng mLatLng;

    MaterialRefreshLayout mMaterialRefreshLayout;
    RecyclerView mRecyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLatLng = getArguments().getParcelable("param_1");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fight_org_list_fmt,null);

        initViews(view);

        mAdapter = new FightOrgListAdapter(getActivity(), mLatLng, mInfos);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(new SimpleDividerDecoration(getActivity(),1));

        mMaterialRefreshLayout.setLoadMore(true);
        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                mCurrentPage = 1;
                loadDatas();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // loadDatas copies mCurrentPage into its own local before the request goes out, so
                // the increment only shapes this one request and the decrement restores the
                // counter straight away. For example, with page 2 loaded, load-more sends page 3
                // and mCurrentPage stays 2 until that response succeeds.
                mCurrentPage ++;
                loadDatas();
                // The counter moves on only once the page has arrived.
                mCurrentPage --;
            }
        });

        loadDatas();

        return view;
    }

    private void initViews(View view){
        mMaterialRefreshLayout = (MaterialRefreshLayout)view.findViewById(R.id.fight_org_list_refresh);
        mRecyclerView = (RecyclerView)view.findViewById(R.id.fight_org_list_recycleView);
    }


    private int mCurrentPage = 1;
    private ArrayList<GeoInfo> mInfos = new ArrayList<>();


    public void loadDatas(){
        Map<String, String> map = new HashMap<>();
        // Captured as a final local so the callback knows which page it answers, even if
        // mCurrentPage has changed by the time the response arrives.
        final int page = mCurrentPage;
        map.put("page", ""+page);
        OkHttpHelper.getInstance().post(Config.getRealURL(getActivity(), "%s/fight/engine/list/orgs"), map, new LoadingCallback<FightDeployMapGeoResult>(getActivity(), mMaterialRefreshLayout) {
            @Override
            public void success(FightDeployMapGeoResult result) {
                // Setting the counter from the answered page, rather than incrementing, keeps it
                // equal to the last page that actually loaded.
                mCurrentPage = page;
                if(page == 1){
                    mInfos.clear();
                }
                mInfos.addAll(result.body);
                mAdapter.setList(mInfos);
            }
        });
    }


}
