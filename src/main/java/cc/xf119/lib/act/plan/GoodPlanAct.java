/*
 * Shows a single, unpaged list of recommended plans and lets the user swap it for another batch.
 * The top-right button and the first load both call loadDatas(), which posts with no parameters.
 * Each non-null response replaces the whole list, and the click handler opens the detail for the
 * tapped plan's id.
 */
package cc.xf119.lib.act.plan;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import cc.xf119.lib.R;
import cc.xf119.lib.adapter.PlanListAdapter;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.base.recycleview.SimpleDividerDecoration;
import cc.xf119.lib.bean.PlanInfo;
import cc.xf119.lib.bean.PlanListResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;

import java.util.ArrayList;

/**
 * @Description:优选预案
 */
public class GoodPlanAct extends BaseAct {

    RecyclerView mRecyclerView;

    PlanListAdapter mAdapter;

    private ArrayList<PlanInfo> mPlanInfos = new ArrayList<>();

    public static void show(Context context) {
        Intent intent = new Intent(context, GoodPlanAct.class);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.good_plan_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle, mTVTopRight);
    }

    @Override
    protected void findViews() {
        mRecyclerView = (RecyclerView) findViewById(R.id.good_plan_recycleView);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processLogic() {
        setTopTitle("优选预案");
        mTVTopRight.setText("换一批");
        // Each tap re-posts the same parameterless request, so any difference between batches
        // comes from the server's reply.
        mTVTopRight.setOnClickListener(view -> loadDatas());

        mAdapter = new PlanListAdapter(this, mPlanInfos);
        mAdapter.setOnItemClickListener((view, position) -> {
            // Reads the field that success() reassigns, so positions match the list last given to
            // the adapter.
            PlanInfo bean = mPlanInfos.get(position);
            if (bean != null) {
                PlanDetailAct.show(this, bean.planId);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new SimpleDividerDecoration(this, 2));

        loadDatas();
    }

    public void loadDatas() {
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/unit/plans/recommend/list"), null, new LoadingCallback<PlanListResult>(this, false, null) {

            @Override
            public void success(PlanListResult result) {
                if (result.body != null) {
                    // The field is replaced rather than filled, and setList hands the new list to
                    // the adapter so it and the click handler stay in step. A null body keeps the
                    // previous batch on screen.
                    mPlanInfos = result.body;
                    mAdapter.setList(mPlanInfos);
                }
            }

        });
    }

}
