/*
 * Shows one paged list of tasks, filtered by a status value passed in show's arguments. onCreate
 * reads the status, and onCreateView builds the list and refresh layout and starts the first load.
 * Pull-to-refresh, load-more and onResume all call loadDatas with a chosen page. Results for page
 * 1 replace the list and later pages are appended. Tapping an item opens TaskDetailAct with its
 * task id.
 */
package cc.xf119.lib.act.home.task;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.xf119.lib.R;
import cc.xf119.lib.adapter.TaskListAdapter;
import cc.xf119.lib.base.BaseFmt;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.recycleview.SimpleDividerDecoration;
import cc.xf119.lib.bean.TaskInfo;
import cc.xf119.lib.bean.TaskListResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;
import cc.xf119.lib.libs.refresh.MaterialRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 任务列表
 */
public class TaskListFmt extends BaseFmt {
    private static final String KEY_STATUS = "STATUS";

    MaterialRefreshLayout mMaterialRefreshLayout;
    RecyclerView mRecyclerView;
    TaskListAdapter mAdapter;

    private String mStatus = "";
    /**
     * mCurrentPage is the page being requested. mLoadedPage is the last page whose result was
     * stored, and it is 0 before any load.
     */
    private int mCurrentPage = 1;
    private int mLoadedPage = 0;
    private ArrayList<TaskInfo> mTaskInfos = new ArrayList<>();

    public static TaskListFmt show(String status) {
        TaskListFmt fmt = new TaskListFmt();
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
        View view = inflater.inflate(R.layout.task_list_fmt, null);

        initViews(view);

        mAdapter = new TaskListAdapter(getActivity(), mTaskInfos);
        // Items are looked up in the same mTaskInfos list the adapter was given. A missing task id
        // is passed on as an empty string.
        mAdapter.setOnItemClickListener((view1, position) -> {
            TaskInfo bean = mTaskInfos.get(position);
            if (null != bean) {
                String s = "";
                if(!TextUtils.isEmpty(bean.taskId)){
                    s = bean.taskId;
                }
                TaskDetailAct.show(getActivity(), s);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(new SimpleDividerDecoration(getActivity(), 2));

        mMaterialRefreshLayout.setLoadMore(true);
        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                mCurrentPage = 1;
                loadDatas();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // Load-more builds on the last stored page rather than on mCurrentPage, so a
                // failed request is asked for again. For example, if pages 1 and 2 are loaded and
                // the request for page 3 fails, mLoadedPage stays 2 and the next load-more asks
                // for page 3 again.
                mCurrentPage = mLoadedPage + 1;
                loadDatas();
            }
        });
        loadDatas();
        return view;
    }

    private void initViews(View view) {
        mMaterialRefreshLayout = (MaterialRefreshLayout) view.findViewById(R.id.task_list_refresh);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.task_list_recycleView);
    }

    private void loadDatas() {
        // Requests are sent only after initViews has found the refresh layout.
        if (mMaterialRefreshLayout != null) {
            Map<String, String> map = new HashMap<>();
            map.put("state", mStatus);
            map.put("page", mCurrentPage + "");
            OkHttpHelper.getInstance().post(Config.getRealURL(getActivity(), "%s/task/list"), map, new LoadingCallback<TaskListResult>(getActivity(), mMaterialRefreshLayout) {
                @Override
                public void success(TaskListResult result) {
                    if (result != null && result.body != null) {
                        // Page 1 replaces the list, so a refresh drops old rows. A null result or
                        // body leaves both the list and mLoadedPage unchanged.
                        if (mCurrentPage == 1) {
                            mTaskInfos.clear();
                        }
                        mTaskInfos.addAll(result.body);
                        mLoadedPage = mCurrentPage;
                        mAdapter.setList(mTaskInfos);
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to the screen reloads from page 1, so tasks changed on other screens show up
        // again.
        mCurrentPage = 1;
        loadDatas();
    }
}
