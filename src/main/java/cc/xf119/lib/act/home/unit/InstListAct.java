/*
 * Lists the key parts of one unit page by page and works in two modes chosen by the caller. In
 * MODEL_NORMAL, tapping a row opens its detail and the top-right "添加" button opens InstUpdateAct
 * for a new part. In MODEL_SELECT, the screen is started for a result: tapping a row marks it as
 * mSelectedInfo, and "确定" returns that InstInfo under "param_1". Data reloads from page 1 in
 * onResume, so the list is fresh each time the screen comes back to the front. Paging uses the
 * same mCurrentPage/mLoadedPage pair as the inspection record list.
 */
package cc.xf119.lib.act.home.unit;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import cc.xf119.lib.R;
import cc.xf119.lib.adapter.InstListAdapter;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.base.recycleview.SimpleDividerDecoration;
import cc.xf119.lib.bean.InstInfo;
import cc.xf119.lib.bean.InstListResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;
import cc.xf119.lib.libs.refresh.MaterialRefreshListener;
import cc.xf119.lib.utils.ActUtil;
import cc.xf119.lib.utils.RightUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 重点部位列表
 */

public class InstListAct extends BaseAct{

    private InstListAdapter mAdapter;
    private int mCurrentPage = 1;
    /**
     * Starts at 0 and advances only when a page loads. After page 1, load-more asks for page 2.
     */
    private int mLoadedPage;
    private String mUnitId;
    private ArrayList<InstInfo> mInfos = new ArrayList<>();
    /**
     * Falls back to MODEL_NORMAL when the intent carries no mode.
     */
    private int mModel = MODEL_NORMAL;
    private InstInfo mSelectedInfo = null;   //选择模式的选择对象
    public static final int MODEL_NORMAL = 1;  //列表
    public static final int MODEL_SELECT = 2;  //选择模式
    public static final int REQUEST_CODE = 10;   //选择模式的requestCode
    /**
     * An Activity is required so select mode can use startActivityForResult. The caller then
     * receives REQUEST_CODE together with the chosen InstInfo.
     */
    public static void show(Activity context, String unitId, int model){
        Intent intent = new Intent(context, InstListAct.class);
        intent.putExtra("param_1", unitId);
        intent.putExtra("param_2", model);
        if (model == MODEL_SELECT)
            context.startActivityForResult(intent, REQUEST_CODE);
        else context.startActivity(intent);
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
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void findViews() {

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processLogic() {
        setTopTitle("重点部位");
        mUnitId = ActUtil.getString(this, "param_1");
        mModel = getIntent().getIntExtra("param_2", MODEL_NORMAL);
        // The same button means add in list mode and confirm in select mode; onClick branches on
        // mModel.
        mTVTopRight.setText(mModel == MODEL_NORMAL ? "添加" : "确定");
        mAdapter = new InstListAdapter(this, mModel, mUnitId, mInfos);
        mAdapter.setOnItemClickListener((view, position) -> {
            // The adapter was given this same list, so a click position indexes directly into
            // mInfos.
            InstInfo info = mInfos.get(position);
            if (info != null) {
                if (mModel == MODEL_NORMAL)
                    InstDetailAct.show(this, info.buildingInstId);
                else {    //选中部位
                    // Tapping another row replaces the selection, so only one part can be chosen.
                    // The adapter is told the id so it can mark that row.
                    mSelectedInfo = info;
                    if (mAdapter != null)
                        mAdapter.setSelectedId(info.buildingInstId);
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
                mCurrentPage = mLoadedPage + 1;
                loadDatas();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // processLogic sends no request, so this also performs the first load. Returning from the
        // add or detail screen reloads page 1.
        mCurrentPage = 1;
        loadDatas();
    }

    public void loadDatas(){
        Map<String, String> map = new HashMap<>();
        map.put("enterpriseId", mUnitId);
        map.put("page", ""+mCurrentPage);
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/unit/inst/list"), map,
                new LoadingCallback<InstListResult> (this, mMaterialRefreshLayout){
                    @Override
                    public void success(InstListResult result) {
                        setPageInfo(result);
                        if (result != null) {
                            // The add/confirm button is shown only while the server's button
                            // rights allow adding, and this is re-evaluated on every successful
                            // load.
                            mTVTopRight.setVisibility(RightUtils.hasAddRight(result.buttons) ? View.VISIBLE : View.GONE);
                            if (result.body != null) {
                                // Page 1 replaces the rows and later pages append. Loading pages 1
                                // and 2 of 10 rows each shows 20, and a refresh shows 10 again.
                                if (mCurrentPage == 1)
                                    mInfos.clear();
                                mInfos.addAll(result.body);
                                mLoadedPage = mCurrentPage;
                                mAdapter.setList(mInfos);
                            }
                        }
                    }

                });
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mTVTopRight) {
            if (mModel == MODEL_NORMAL)
                InstUpdateAct.show(this, mUnitId, null);
            else {
                // Called in select mode only.
                setResult();   //返回结果
            }
        }
    }
    /**
     *  返回结果
     */
    public void setResult(){
        // With nothing selected the screen stays open and no result is set.
        if (mSelectedInfo == null) {
            toast("请选择重点部位！");
        } else {
            Intent intent = new Intent();
            // The caller reads the selected part back under "param_1", the same key show uses for
            // the unit id.
            intent.putExtra("param_1", mSelectedInfo);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
