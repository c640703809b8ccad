/*
 * Shows a unit's camera records in a paged list with pull-to-refresh and load-more. Each load
 * posts the unit id and a page number; page 1 replaces the accumulated list and later pages append
 * to it. onResume reloads page 1, so the list is fresh when the user returns from another screen.
 * The top-right button opens a QR scanner, and a non-empty scan result is passed, along with the
 * unit id, to DeviceAddUtil.
 */
package cc.xf119.lib.act.home.unit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import cc.xf119.lib.R;
import cc.xf119.lib.adapter.UnitVideoListAdapter;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.base.recycleview.SimpleDividerDecoration;
import cc.xf119.lib.bean.WebCameraForUnitListResult;
import cc.xf119.lib.bean.WebCamsForUnit;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.lechange.manager.DeviceAddUtil;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;
import cc.xf119.lib.libs.refresh.MaterialRefreshListener;
import cc.xf119.lib.libs.zxing.activity.CaptureAct;
import cc.xf119.lib.utils.ActUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UnitVideoListAct extends BaseAct {

    /**
     * Request code for the scanner; onActivityResult handles only this code.
     */
    public static final int REQUEST_CODE = 20;
    RecyclerView mRecyclerView;
    MaterialRefreshLayout mMaterialRefreshLayout;

    private UnitVideoListAdapter mAdapter;
    private String mUnitId;
    /**
     * Page sent with the next request; mLoadedPage is the last page whose result was applied.
     */
    private int mCurrentPage = 1;
    private int mLoadedPage;
    /**
     * All loaded pages in order; cleared only when a page-1 response arrives.
     */
    private ArrayList<WebCamsForUnit> mInfos = new ArrayList<>();

    public static void show(Context context, String unitId) {
        Intent intent = new Intent(context, UnitVideoListAct.class);
        intent.putExtra("param_1", unitId);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.unit_video_list_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle, mTVTopRight);
    }

    @Override
    protected void findViews() {
        mMaterialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.unit_video_refresh);
        mRecyclerView = (RecyclerView) findViewById(R.id.unit_video_recycleView);
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void processLogic() {
        setTopTitle("视频监控");
        mUnitId = ActUtil.getString(this, "param_1");
        mTVTopRight.setText("添加");
        mTVTopRight.setOnClickListener(view -> {
            startActivityForResult(new Intent(this, CaptureAct.class), REQUEST_CODE);
        });

        // The adapter starts with no list; loadDatas supplies mInfos after each successful load.
        mAdapter = new UnitVideoListAdapter(this, mUnitId, null);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new SimpleDividerDecoration(this, 1));

        mMaterialRefreshLayout.setLoadMore(true);
        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Refresh starts again at page 1, so the response replaces the list.
                mCurrentPage = 1;
                loadDatas();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // The page after the last loaded one is set before the request, so loadDatas sends it.
                mCurrentPage = mLoadedPage + 1;
                loadDatas();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs the first load, since processLogic does not call loadDatas itself.
        mCurrentPage = 1;
        loadDatas();
    }

    /**
     * 加载数据
     */
    public void loadDatas() {
        Map<String, String> map = new HashMap<>();
        map.put("enterpriseId", mUnitId);
        map.put("page", mCurrentPage + "");

        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/unit/webcam/list"), map,
                new LoadingCallback<WebCameraForUnitListResult>(this, mMaterialRefreshLayout) {
                    @Override
                    public void success(WebCameraForUnitListResult result) {
                        if (result != null && result.body != null) {
                            // Example: a page-1 response clears and refills the list, and a page-2
                            // response then appends to it; a failed load-more leaves mLoadedPage
                            // unchanged, so the next attempt asks for the same page.
                            if (mCurrentPage == 1) {
                                mInfos.clear();
                            }
                            mInfos.addAll(result.body);
                            // Set only on success, which is what load-more builds the next page
                            // number from.
                            mLoadedPage = mCurrentPage;
                            mAdapter.setList(mInfos);
                        }
                    }
                });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Extras are read only after a successful scan with this request code.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {
            //处理扫描结果
            Bundle bundle = data.getExtras();
            String result = bundle.getString(
                    "result");
            if (!TextUtils.isEmpty(result)) {
                // The scanned text goes to the DeviceAddUtil constructor with this activity and
                // the unit id; the instance is not kept.
                new DeviceAddUtil(this, 1, result, mUnitId);
            }
        }
    }

}
