/*
 * Lists one unit's plans of one type for a tab in PlanListForUnitAct. The unit id and type come
 * from the arguments that show sets. Every onResume reloads page 1, so the list is fresh on first
 * display and after returning from the edit or detail screens. Pull-to-refresh restarts at page 1
 * and load-more requests the next page. Tapping a draft opens an edit/delete sheet, other plans
 * open the detail screen, and a successful delete reloads from page 1.
 */
package cc.xf119.lib.act.plan;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.xf119.lib.R;
import cc.xf119.lib.adapter.PlanListForUnitAdapter;
import cc.xf119.lib.base.BaseFmt;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.recycleview.SimpleDividerDecoration;
import cc.xf119.lib.bean.PlanInfo;
import cc.xf119.lib.bean.PlanListResult;
import cc.xf119.lib.libs.dialog.OarageSheetDialog;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;
import cc.xf119.lib.libs.refresh.MaterialRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 预案制作
 */

public class PlanListForUnitFmt extends BaseFmt {

    /**
     * Values passed as the type argument and sent to the server as "type".
     */
    public static final int TYPE_DRAFT = 0;
    public static final int TYPE_PUBLISHED = 1;
    MaterialRefreshLayout mMaterialRefreshLayout;
    RecyclerView mRecyclerView;

    private String mUnitId;
    private int mType;
    /**
     * Starts at 1; onResume, pull-to-refresh and a delete reset it to 1, and load-more adds one.
     */
    private int mCurrentPage = 1;
    PlanListForUnitAdapter mAdapter;
    /**
     * Backing list for the adapter and for the click position lookup.
     */
    private ArrayList<PlanInfo> mInfos = new ArrayList<>();

    /**
     * Use this factory, because onCreate reads both values from the arguments bundle and expects
     * it to exist.
     */
    public static PlanListForUnitFmt show(String unitId, int type) {
        PlanListForUnitFmt fmt = new PlanListForUnitFmt();
        Bundle bundle = new Bundle();
        bundle.putString("param_1", unitId);
        bundle.putInt("param_2", type);
        fmt.setArguments(bundle);
        return fmt;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mUnitId = getArguments().getString("param_1");
        mType = getArguments().getInt("param_2");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment framework attaches the returned view.
        View view = inflater.inflate(R.layout.plan_list_for_unit_fmt, null);
        mMaterialRefreshLayout = (MaterialRefreshLayout) view.findViewById(R.id.plan_list_for_unit_refresh);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.plan_list_for_unit_recycleView);

        // Starts without data; loadDatas supplies mInfos through setList.
        mAdapter = new PlanListForUnitAdapter(getActivity(), null);
        mAdapter.setOnItemClickListener((v, position) -> {
            PlanInfo info = mInfos.get(position);
            if (info != null) {
                // 草稿弹出操作菜单，其余进入详情
                if (info.planState == 0) {
                    showOptionDialog(info.planId);
                } else {
                    PlanDetailAct.show(getActivity(), info.planId);
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(new SimpleDividerDecoration(getActivity(), 1));

        // 初始化刷新和加载更多
        mMaterialRefreshLayout.setLoadMore(true);
        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                mCurrentPage = 1;
                loadDatas();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // After pages 1 and 2, this asks for page 3.
                mCurrentPage++;
                loadDatas();
            }
        });
        return view;
    }

    /**
     * 预案操作对话框
     */
    private void showOptionDialog(final String planId) {
        new OarageSheetDialog(getActivity())
                .builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addSheetItem("编辑", OarageSheetDialog.SheetItemColor.Blue,
                        new OarageSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                PlanEditAct.show(getActivity(), "1", planId);
                            }
                        })
                .addSheetItem("删除", OarageSheetDialog.SheetItemColor.Blue,
                        new OarageSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                removePlan(planId);
                            }
                        })
                .show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first load happens here, and it repeats each time the tab comes back into view.
        mCurrentPage = 1;
        loadDatas();
    }

    /**
     * 加载预案列表
     */
    private void loadDatas() {

        Map<String, String> map = new HashMap<>();
        // Plans are filtered by unit, tab type and page.
        map.put("enterId", mUnitId);
        map.put("type", mType + "");
        map.put("page", mCurrentPage + "");
        OkHttpHelper.getInstance().post(Config.getRealURL(getActivity(), "%s/unit/plans/editor/list"), map, new LoadingCallback<PlanListResult>(getActivity(), mMaterialRefreshLayout) {
            @Override
            public void success(PlanListResult result) {
                // The clear runs before the null check, so a page-1 response without a body
                // empties the list.
                if (mCurrentPage == 1) {
                    mInfos.clear();
                }
                if (result != null && result.body != null) {
                    mInfos.addAll(result.body);
                }
                // Called even when nothing was added, so the adapter always reflects mInfos after
                // a response.
                mAdapter.setList(mInfos);
            }
        });

    }

    /**
     * 删除预案
     */
    private void removePlan(String planId) {
        Map<String, String> map = new HashMap<String, String>();
        // The plan id passes through BaseUtil.getStringValue before it is sent.
        map.put("planId", BaseUtil.getStringValue(planId));
        // A deletion success reloads the list from page 1.
        OkHttpHelper.getInstance().post(Config.getRealURL(getActivity(), "%s/unit/plans/editor/delete"), map, new LoadingCallback<PlanListResult>(getActivity(), mMaterialRefreshLayout) {

            @Override
            public void success(PlanListResult result) {
                // Shown on any success callback; the response body is not inspected.
                toast("删除成功！");
                mCurrentPage = 1;
                loadDatas();
            }
        });
    }
}
