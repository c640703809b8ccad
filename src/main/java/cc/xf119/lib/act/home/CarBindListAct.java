/*
 * Lists the cars bound either to the current user or to a unit, and lets the user open or add one.
 * The `show` method packs the unit id and the origin code into extras, which `processLogic` reads
 * back before it wires the "add" button, the adapter and pull-to-refresh. Every resume and every
 * pull-down calls `loadDatas`. It posts the unit id to an endpoint chosen by the origin code. The
 * response decides whether the add button is visible and replaces the list the adapter shows.
 */
package cc.xf119.lib.act.home;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import cc.xf119.lib.R;
import cc.xf119.lib.adapter.CarBindListAdapter;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.base.recycleview.BaseAdapter;
import cc.xf119.lib.base.recycleview.SimpleDividerDecoration;
import cc.xf119.lib.bean.CarListResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;
import cc.xf119.lib.libs.refresh.MaterialRefreshListener;
import cc.xf119.lib.utils.ActUtil;
import cc.xf119.lib.utils.RightUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CarBindListAct extends BaseAct {

    /**
     * The unit id travels as `param_1` and the origin code as `param_2`, and `processLogic` reads
     * both back under the same keys; `from` is expected to be `FROM_ME` or `FROM_UNIT`.
     */
    public static void show(Activity context,String unitId,int from) {
        Intent intent = new Intent(context, CarBindListAct.class);
        intent.putExtra("param_1", unitId);
        intent.putExtra("param_2", from);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.car_bind_list_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void findViews() {
        mMaterialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.car_bind_list_refresh);
        mRecyclerView = (RecyclerView) findViewById(R.id.car_bind_list_recycleView);
    }

    @Override
    protected void setListener() {
    }

    CarBindListAdapter mAdapter;
    private ArrayList<CarInfo> mInfos = new ArrayList<CarInfo>();
    MaterialRefreshLayout mMaterialRefreshLayout;
    RecyclerView mRecyclerView;

    @Override
    protected void processLogic() {
        setTopTitle("车辆列表");
        mTVTopRight.setText("添加");
        mTVTopRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From the "me" screen the add screen gets a null unit id; from anywhere else it
                // gets the unit being listed.
                CarBindAddAct.show(CarBindListAct.this, mFrom == FROM_ME ? null : mUnitId);
            }
        });
        mUnitId = ActUtil.getString(this, "param_1");
        // If the caller set no origin code, the screen behaves as opened from "me".
        mFrom = getIntent().getIntExtra("param_2", FROM_ME);

        mAdapter = new CarBindListAdapter(this, mInfos);
        mAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClicked(View v, int position) {
                // `position` indexes `mInfos`, which `loadDatas` replaces and hands to the adapter
                // in the same step, so rows and list entries line up; rows without a car id open
                // nothing.
                CarInfo bean = mInfos.get(position);
                if (bean != null && !TextUtils.isEmpty(bean.carId)) {
                    CarBindAct.show(CarBindListAct.this, bean.carId);
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new SimpleDividerDecoration(this, LinearLayoutManager.VERTICAL));
        // Only pull-down refresh is used, so the load-more callback below is left empty.
        mMaterialRefreshLayout.setLoadMore(false);
        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                loadDatas();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
            }
        });
    }

    /**
     * `FROM_ME` selects the plain list endpoint and a null unit for adding; any other value, not
     * only `FROM_UNIT`, selects the other endpoint.
     */
    public static final int FROM_ME = 1;//在“我”的界面
    public static final int FROM_UNIT = 2;//在“单位”界面
    private int mFrom;
    private String mUnitId;

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume makes cars added or changed in the add and bind screens appear
        // when the user comes back.
        loadDatas();
    }

    private void loadDatas() {
        // The `%s` placeholder is filled in by `Config.getRealURL`.
        String url = mFrom == FROM_ME ? "%s/station/car/list" : "%s/station/car/list/20170512";
        Map<String, String> map = new HashMap<>();
        // `enterpriseId` is sent for both origins, including the "me" case, where it may be null.
        map.put("enterpriseId", mUnitId);
        OkHttpHelper.getInstance().post(Config.getRealURL(this, url), map, new LoadingCallback<CarListResult>(this, mMaterialRefreshLayout) {
            @Override
            public void success(CarListResult result) {
                if (null != result) {
                    // The add button's visibility is recomputed from the rights in
                    // `result.buttons` on every load, so it can appear or vanish between
                    // refreshes.
                    mTVTopRight.setVisibility(RightUtils.hasAddRight(result.buttons) ? View.VISIBLE : View.GONE);
                    if (result != null && result.body != null) {
                        // A response without a body keeps the previously shown list.
                        mInfos = result.body;
                        mAdapter.setList(mInfos);
                    }
                }
            }
        });
    }
}
