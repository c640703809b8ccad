/*
 * Lists a unit's floor-plan images, opening each one for editing or, in select mode, returning the
 * tapped item to the caller. The list is fetched in one request with no paging, on every resume
 * and on each pull-down. Each response replaces both mInfos and the adapter's list. The add button
 * and normal-mode taps open UnitPmtUpdateAct, and returning from it triggers onResume and
 * therefore a reload.
 */
package cc.xf119.lib.act.home.unit;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;

import cc.xf119.lib.R;
import cc.xf119.lib.adapter.UnitPmtListAdapter;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.base.recycleview.SimpleDividerDecoration;
import cc.xf119.lib.bean.MediaInfo;
import cc.xf119.lib.bean.MediaListResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;
import cc.xf119.lib.libs.refresh.MaterialRefreshListener;
import cc.xf119.lib.utils.ActUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 平面图
 */

public class UnitPmtListAct extends BaseAct {

    /**
     * Request code used only when the screen is opened in MODEL_SELECT mode.
     */
    public static final int REQUEST_CODE = 30;
    public static final int MODEL_NORMAL = 0; // 一般
    public static final int MODEL_SELECT = 1; // 选择

    private int mModel;
    private String mUnitId;

    private List<MediaInfo> mInfos = new ArrayList<>();
    private UnitPmtListAdapter mAdapter;


    /**
     * Select mode is started for a result so the caller receives the chosen item; any other mode
     * is a plain start with no result.
     */
    public static void show(Activity context, String unitId, int model) {
        Intent intent = new Intent(context, UnitPmtListAct.class);
        intent.putExtra("param_1", unitId);
        intent.putExtra("param_2", model);
        if (model == MODEL_SELECT) {
            context.startActivityForResult(intent, REQUEST_CODE);
        } else {
            context.startActivity(intent);
        }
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

    /**
     * mRecyclerView and mMaterialRefreshLayout, used below, are inherited from BaseAct, so nothing
     * is looked up here.
     */
    @Override
    protected void findViews() {

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processLogic() {
        setTopTitle("平面图");
        mTVTopRight.setText("添加");
        mTVTopRight.setOnClickListener((view) -> {
            // A null item opens the editor for a new plan.
            UnitPmtUpdateAct.show(this, mUnitId, null);
        });

        mUnitId = ActUtil.getString(this, "param_1");
        mModel = getIntent().getIntExtra("param_2", MODEL_NORMAL);

        // The adapter also receives the mode and the unit id.
        mAdapter = new UnitPmtListAdapter(this, mUnitId, mInfos, mModel);
        mAdapter.setOnItemClickListener((view, position) -> {
            // The position indexes mInfos, which always references the list last handed to the
            // adapter.
            MediaInfo bean = mInfos.get(position);
            if (bean != null) {
                if (mModel == MODEL_SELECT) {
                    Intent intent = new Intent();
                    // Returned under "param_1"; the caller receives it with REQUEST_CODE and
                    // RESULT_OK.
                    intent.putExtra("param_1", bean);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    UnitPmtUpdateAct.show(this, mUnitId, bean);
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new SimpleDividerDecoration(this, 1));

        // Only pull-down refresh is enabled, since the request sends no page parameter.
        mMaterialRefreshLayout.setLoadMore(false);
        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                loadPmtDatas();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadPmtDatas();
    }

    public void loadPmtDatas() {
        Map<String, String> map = new HashMap<>();
        map.put("enterpriseId", mUnitId);
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/unit/enterprise/planImage/list/20170508"), map, new LoadingCallback<MediaListResult>(this, false, mMaterialRefreshLayout) {
            @Override
            public void success(MediaListResult result) {
                if (result != null && result.body != null) {
                    // Replaces the reference rather than the contents, so the click listener and
                    // the adapter see the same list; a null body keeps the old list.
                    mInfos = result.body;
                    mAdapter.setList(mInfos);
                }
            }
        });
    }

}
