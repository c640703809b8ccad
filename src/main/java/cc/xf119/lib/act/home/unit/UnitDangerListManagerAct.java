/*
 * Lists a unit's hazardous chemicals by fetching the unit's full detail record and showing its
 * chemicals list. onResume calls loadDatas, which posts the unit id, keeps the returned UnitInfo
 * and hands its chemicals to the adapter; pull-to-refresh repeats the same request. Tapping an
 * item opens UnitDangerDetailAct for that chemical. The top-right "添加" opens UnitDangerUpdateAct
 * with a null chemical id, but only once a unit has loaded.
 */
package cc.xf119.lib.act.home.unit;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import cc.xf119.lib.R;
import cc.xf119.lib.adapter.UnitDangerListManagerAdapter;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.base.recycleview.SimpleDividerDecoration;
import cc.xf119.lib.bean.UnitDangerBean;
import cc.xf119.lib.bean.UnitDetailResult;
import cc.xf119.lib.bean.UnitInfo;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;
import cc.xf119.lib.libs.refresh.MaterialRefreshListener;
import cc.xf119.lib.utils.ActUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UnitDangerListManagerAct extends BaseAct {

    /**
     * Stays null until a response arrives with both a body and a chemicals list. onClick checks it
     * before opening the add screen.
     */
    private UnitInfo mUnitInfo = null;
    private String mUnitId;
    private UnitDangerListManagerAdapter mAdapter;
    /**
     * Replaced by reference with the server's list on each load. The item-click lambda reads it by
     * position, so it must stay the same list the adapter shows.
     */
    private List<UnitDangerBean> mInfos = new ArrayList<>();

    public static void show(Context context, String unitId) {
        Intent intent = new Intent(context, UnitDangerListManagerAct.class);
        intent.putExtra("param_1", unitId);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.common_list_one);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle, mTVTopRight);
    }

    @Override
    protected void findViews() {

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processLogic() {
        setTopTitle("危化品");

        mTVTopRight.setText("添加");

        mUnitId = ActUtil.getString(this, "param_1");
        mAdapter = new UnitDangerListManagerAdapter(this, mUnitId, null);
        mAdapter.setOnItemClickListener((view, position) -> {
            UnitDangerBean info = mInfos.get(position);
            // Entries without a chemical object ignore the tap.
            if (info != null && info.chemical != null) {
                UnitDangerDetailAct.show(UnitDangerListManagerAct.this, mUnitId, info.chemical.chemicalId);
            }
        });

        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new SimpleDividerDecoration(this, 2));

        // The whole list arrives in one response, so load-more is turned off. Both listener
        // callbacks still run the same full reload.
        mMaterialRefreshLayout.setLoadMore(false);
        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                loadDatas();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                loadDatas();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadDatas();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mTVTopRight && mUnitInfo != null) {
            // Uses the enterpriseId from the loaded record rather than mUnitId.
            UnitDangerUpdateAct.show(UnitDangerListManagerAct.this, mUnitInfo.enterpriseId, null);
        }
    }

    public void loadDatas() {
        Map<String, String> map = new HashMap<>();
        map.put("id", mUnitId);

        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/unit/enterprise/detail"), map,
                new LoadingCallback<UnitDetailResult>(this, mMaterialRefreshLayout) {
                    @Override
                    public void success(UnitDetailResult result) {
                        // setPageInfo receives the raw result before any null check.
                        setPageInfo(result);
                        if (result != null) {
                            // A response without a body or without chemicals leaves mUnitInfo,
                            // mInfos and the adapter unchanged.
                            if (result.body != null && result.body.chemicals != null) {
                                mUnitInfo = result.body;
                                mInfos = mUnitInfo.chemicals;
                                mAdapter.setList(mInfos);
                            }
                        }
                    }

                });
    }
}
