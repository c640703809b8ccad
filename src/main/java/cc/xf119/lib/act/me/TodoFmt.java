package cc.xf119.lib.act.me;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.UserAuditAct;
import cc.xf119.lib.act.home.fight.FightDetailAct;
import cc.xf119.lib.act.home.latent.LatentDetailAct;
import cc.xf119.lib.act.home.task.TaskDisposeDetailAct;
import cc.xf119.lib.act.home.unit.DrillDetailAct;
import cc.xf119.lib.act.plan.PlanEditAct;
import cc.xf119.lib.adapter.TodoListAdapter;
import cc.xf119.lib.base.BaseFmt;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.recycleview.SimpleDividerDecoration;
import cc.xf119.lib.bean.TodoInfo;
import cc.xf119.lib.bean.TodoListResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;
import cc.xf119.lib.libs.refresh.MaterialRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TodoFmt extends BaseFmt {

    /**
     * Status codes sent as the "state" request parameter; onCreate falls back to STATUS_ALL when
     * the argument is null or empty.
     */
    public final static String STATUS_UN_DO = "0";// 未处理
    public final static String STATUS_DOING = "1";// 处理中
    public final static String STATUS_FINISHED = "2";// 已处理
    public final static String STATUS_ALL = "";// 全部

    RecyclerView mRecyclerView;
    TodoListAdapter mAdapter;
    MaterialRefreshLayout mMaterialRefreshLayout;

    private String mStatus;
    /**
     * mCurrentPage is the page being requested, while mLoadedPage is the last page whose data was
     * applied. Load-more asks for mLoadedPage + 1, so after pages 1 and 2 have loaded it requests
     * page 3.
     */
    private int mCurrentPage = 1;
    private int mLoadedPage = 1;
    /**
     * The adapter and the click handler work on this same list instance, so item positions always
     * index into it directly.
     */
    private ArrayList<TodoInfo> mTodoInfos = new ArrayList<TodoInfo>();

    /**
     * Android recreates fragments through the public no-argument constructor, which is why the
     * status travels in the arguments Bundle rather than a constructor.
     */
    public TodoFmt() {
    }

    /**
     * Stores the status under "param_1", the key onCreate reads.
     */
    public static TodoFmt show(String status) {
        TodoFmt fmt = new TodoFmt();
        Bundle bundle = new Bundle();
        bundle.putString("param_1", status);
        fmt.setArguments(bundle);
        return fmt;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStatus = getArguments().getString("param_1"); // 获取参数
        mStatus = !TextUtils.isEmpty(mStatus) ? mStatus : STATUS_ALL;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.to_do_fmt, null);
        mMaterialRefreshLayout = (MaterialRefreshLayout) view.findViewById(R.id.to_do_list_refresh);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.to_do_list_recycleView);

        mAdapter = new TodoListAdapter(getActivity(), mTodoInfos);
        // The position indexes mTodoInfos directly, which is valid because the adapter was built
        // on that same list.
        mAdapter.setOnItemClickListener((itemView, position) -> {
            TodoInfo bean = mTodoInfos.get(position);
            if (bean != null && !TextUtils.isEmpty(bean.todoObjectId)) {
                // W_FH_REPAIR, U_FAMILIARITY and any type not listed only show a toast instead of
                // opening a screen.
                if ("G_TASK_FORCED".equals(bean.todoType)) { // 应急任务派遣
                    TaskDisposeDetailAct.show(getActivity(), bean.todoObjectId, bean.todoType);
                } else if ("W_FH_REPAIR".equals(bean.todoType)) { // 消防水源维修确认
                    toast("新春快乐，敬请期待！");
                } else if ("U_FAMILIARITY".equals(bean.todoType)) {
                    toast("新春快乐，敬请期待！");
                } else if ("E_SCREEN".equals(bean.todoType)) { // 隐患上报
                    LatentDetailAct.show(getActivity(), bean.todoObjectId);
                } else if ("U_FAMIL_REVIEW".equals(bean.todoType)) { // 演练评审
                    DrillDetailAct.show(getActivity(), bean.todoObjectId);
                } else if ("U_FIGHT_REVIEW".equals(bean.todoType)) { // 灭火救援行动评审
                    FightDetailAct.show(getActivity(), bean.todoObjectId);
                } else if ("S_USER_AUDIT".equals(bean.todoType)) { // 用户信息审核
                    UserAuditAct.show(getActivity(), bean.todoObjectId);
                } else if ("U_PLANS_AUDIT".equals(bean.todoType)) { // 计划审查
                    PlanEditAct.show(getActivity(), "2", bean.todoObjectId);
                } else {
                    toast("新春快乐，敬请期待！");
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(new SimpleDividerDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        // Enables the load-more gesture that triggers onRefreshLoadMore.
        mMaterialRefreshLayout.setLoadMore(true);
        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Restarting at page 1 makes the success callback clear the list before adding.
                mCurrentPage = 1;
                loadDatas();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                mCurrentPage = mLoadedPage + 1;
                loadDatas();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume starting again from page 1.
        mCurrentPage = 1;
        loadDatas();
    }

    public void loadDatas() {

        Map<String, String> map = new HashMap<String, String>();
        // All request values are strings, so the page number is concatenated into one.
        map.put("state", mStatus);
        map.put("orderby", "todo_create_time desc");
        map.put("page", mCurrentPage + "");

        OkHttpHelper.getInstance().post(Config.getRealURL(getActivity(), "%s/my/todo/list"), map, new LoadingCallback<TodoListResult>(getActivity(), mMaterialRefreshLayout) {
            @Override
            public void success(TodoListResult result) {
                // A null result or body leaves the list and mLoadedPage unchanged, so the next
                // load-more asks for the same page again.
                if (result != null && result.body != null) {
                    // A refresh returning 10 items leaves 10 in the list; a following page 2 with
                    // 10 more brings it to 20.
                    if (mCurrentPage == 1) {
                        mTodoInfos.clear();
                    }
                    mTodoInfos.addAll(result.body);
                    mLoadedPage = mCurrentPage;
                    mAdapter.setList(mTodoInfos);
                }
            }
        });
    }
}
