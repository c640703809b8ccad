package cc.xf119.lib.act.duty;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import cc.xf119.lib.R;
import cc.xf119.lib.adapter.DutyTaskListAdapter;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.base.recycleview.SimpleDividerDecoration;
import cc.xf119.lib.bean.DutyTaskInfo;
import cc.xf119.lib.bean.DutyTaskListResult;
import cc.xf119.lib.libs.dialog.OarageAlertDialog;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;
import cc.xf119.lib.libs.refresh.MaterialRefreshListener;
import cc.xf119.lib.utils.LocationUtil;

import com.baidu.location.BDLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DutyTaskTodoListAct extends BaseAct {

    private DutyTaskListAdapter mAdapter;
    private DutyService mDutyService;
    /**
     * Requested page; a value of 1 makes a successful response replace the list instead of
     * appending.
     */
    private int mCurrentPage = 1;
    /**
     * Shared by reference with the adapter, so a tapped position indexes straight into it.
     */
    private List<DutyTaskInfo> mInfoList = new ArrayList<>();
    /**
     * Empty until getLocation receives a fix; until then the start-duty button only shows the
     * "参数错误!" toast.
     */
    private String mUserAddress, mUserLat, mUserLng;

    MaterialRefreshLayout mMaterialRefreshLayout;
    RecyclerView mRecyclerView;
    LinearLayout ll_startDuty;

    public static void show(Context context) {
        Intent mIntent = new Intent(context, DutyTaskTodoListAct.class);
        context.startActivity(mIntent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.duty_task_todo_list_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void findViews() {
        // These views come from this screen's own layout, duty_task_todo_list_act.
        mMaterialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.duty_task_todo_list_refresh);
        mRecyclerView = (RecyclerView) findViewById(R.id.duty_task_todo_list_recycleView);
        ll_startDuty = (LinearLayout) findViewById(R.id.duty_task_todo_list_ll_startDuty);
    }

    @Override
    protected void setListener() {
        setOnclickListener(this, new int[]{R.id.duty_task_todo_list_ll_startDuty});
    }

    @Override
    protected void processLogic() {
        setTopTitle("选择执勤任务");

        mAdapter = new DutyTaskListAdapter(this, mInfoList);
        mAdapter.setOnItemClickListener(
                (view, position) -> {
                    DutyTaskInfo info = mInfoList.get(position);
                    if (info != null && !TextUtils.isEmpty(info.taskId)) {
                        DutyTaskDetailAct.show(DutyTaskTodoListAct.this, info.taskId);
                    }
                });
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new
                LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new SimpleDividerDecoration(this, 2));

        mMaterialRefreshLayout.setLoadMore(true);
        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                mCurrentPage = 1;
                loadDatas();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // Advances one page per load-more; for example, after page 1 the first load-more
                // asks for page 2 and the next one for page 3.
                mCurrentPage += 1;
                loadDatas();
            }
        });

        // Created here so it exists before the start-duty button can be clicked.
        mDutyService = new DutyService(this);

        LocationUtil locationUtil = new LocationUtil(this);
        // Only starts the lookup; the fields used by the start-duty button are filled in later by
        // getLocation.
        locationUtil.startLocation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mCurrentPage = 1;
        loadDatas();
    }

    @Override
    public void getLocation(BDLocation location) {
        if (location != null) {
            // The fields are written and the loading view hidden on the UI thread, the same thread
            // where onClick reads them.
            runOnUiThread(() -> {
                hideLoading();
                mUserAddress = BaseUtil.getStringValue(location.getAddress().address);
                // Coordinates become strings by concatenation, for example a latitude of 30.5
                // becomes "30.5".
                mUserLat = location.getLatitude() + "";
                mUserLng = location.getLongitude() + "";
            });
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.duty_task_todo_list_ll_startDuty) {
            // All four must be present; if any one is missing, the user sees a toast instead of
            // the dialog.
            if (mDutyService != null && !TextUtils.isEmpty(mUserAddress) &&
                    !TextUtils.isEmpty(mUserLat) && !TextUtils.isEmpty(mUserLng)) {
                // Starting a duty needs an explicit "是"; "否" just closes the dialog.
                new OarageAlertDialog(this).builder()
                        .setMsg("是否开始执勤？")
                        .setPositiveButton("是",
                                v1 -> mDutyService.startDuty(null, mUserAddress, mUserLat, mUserLng))
                        .setNegativeButton("否", null).show();
            } else {
                toast("参数错误!");
            }
        }
    }

    /**
     * 获取待显示的记录数据
     */
    public void loadDatas() {
        Map<String, String> maps = new HashMap<>();
        maps.put("page", mCurrentPage + "");

        String url = Config.getRealURL(this, "%s/fight/duty/task/list/todo");
        OkHttpHelper.getInstance().post(url, maps, new LoadingCallback<DutyTaskListResult>(this, mMaterialRefreshLayout) {
            @Override
            public void success(DutyTaskListResult info) {
                // setPageInfo runs before the null check, so it receives the response even when it
                // is null.
                setPageInfo(info);
                if (info != null) {
                    if (info.body != null) {
                        // Page 1 clears the previous rows; later pages are appended after them.
                        if (mCurrentPage == 1) {
                            mInfoList.clear();
                        }
                        mInfoList.addAll(info.body);
                        mAdapter.setList(mInfoList);
                    }
                }
            }
        });
    }

}
