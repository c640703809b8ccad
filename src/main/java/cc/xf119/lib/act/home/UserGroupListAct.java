/*
 * Lets the user pick one or more user groups for a site type and hands the choice back to the
 * caller. A caller starts it through show, passing the groups already chosen plus an org type and
 * a station type as extras. processLogic restores that selection into the adapter, wires the
 * confirm button and calls loadDatas, which posts the chosen type to the group list path and gives
 * the result to the adapter. The adapter's mSelectedGroup is shared state: item clicks change it,
 * the top button shows its size, and confirm returns it as the "userGroups" extra with RESULT_OK.
 */
package cc.xf119.lib.act.home;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.base.recycleview.SimpleDividerDecoration;
import cc.xf119.lib.bean.UserGroupAdapter;
import cc.xf119.lib.bean.UserGroupInfo;
import cc.xf119.lib.bean.UserGroupListResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;
import cc.xf119.lib.libs.refresh.MaterialRefreshListener;
import cc.xf119.lib.utils.ActUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 用户组列表
 */
public class UserGroupListAct extends BaseAct {
    /**
     * Request code passed to startActivityForResult by show; the caller matches it in
     * onActivityResult to read the "userGroups" extra.
     */
    public static final int REQUEST_CODE = 20;

    MaterialRefreshLayout mMaterialRefreshLayout;
    RecyclerView mRecyclerView;

    UserGroupAdapter mAdapter;

    /**
     * Holds the last loaded list; item click positions index into it, so it must stay the same
     * list the adapter shows.
     */
    private ArrayList<UserGroupInfo> mInfos = new ArrayList<>();
    // 站点类别，弹出用户组选择的站点类型，展示对应的用户组信息
    private String mOrgType = "";
    // 站点类别，mOrgType为空时使用
    private String mStationType = "";

    /**
     * Extras param_1, param_2 and param_3 are read back in processLogic; infos carries the earlier
     * selection so those groups start out selected.
     */
    public static void show(Activity activity, ArrayList<UserGroupInfo> infos, String orgType, String stationType) {
        Intent intent = new Intent(activity, UserGroupListAct.class);
        intent.putExtra("param_1", infos);
        intent.putExtra("param_2", orgType);
        intent.putExtra("param_3", stationType);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }


    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.user_group_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle, mTVTopRight);
    }

    @Override
    protected void findViews() {
        mMaterialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.user_group_refresh);
        mRecyclerView = (RecyclerView) findViewById(R.id.user_group_recycleView);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processLogic() {
        setTopTitle("选择用户组");
        mTVTopRight.setText("确定");
        // An empty selection only shows a toast; otherwise the adapter's selected list is returned
        // and the screen closes.
        mTVTopRight.setOnClickListener(v -> {
            if (mAdapter.mSelectedGroup.size() <= 0) {
                toast("请选择用户组");
            } else {
                Intent intent = new Intent();
                intent.putExtra("userGroups", mAdapter.mSelectedGroup);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        mOrgType = ActUtil.getString(this, "param_2");
        mStationType = ActUtil.getString(this, "param_3");

        // The adapter starts with an empty list and is filled by loadDatas once a request
        // succeeds.
        mAdapter = new UserGroupAdapter(this, new ArrayList<>());
        // 如果是回显已选则恢复之前的选中状态
        mAdapter.mSelectedGroup = (ArrayList<UserGroupInfo>) getIntent().getSerializableExtra("param_1");
        // 设置Item点击回调
        mAdapter.setOnItemClickListener((view1, position) -> {
            // The position comes from the adapter, so mInfos and the adapter list are updated
            // together in the success callback to keep this index valid.
            UserGroupInfo bean = mInfos.get(position);
            if (bean != null) {
                mAdapter.updateSelected(position, bean);
                // The label shows the count, e.g. two selected groups give "确定(2)", and goes back
                // to plain "确定" when the count drops to zero.
                mTVTopRight.setText(mAdapter.mSelectedGroup.size() > 0 ? ("确定(" + mAdapter.mSelectedGroup.size() + ")") : "确定");
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        // layoutManager
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // 分隔线
        mRecyclerView.addItemDecoration(new SimpleDividerDecoration(this, 1));
        // 刷新加载
        mMaterialRefreshLayout.setLoadMore(false);
        // Pull-to-refresh reloads the whole list; load more is switched off, so the load-more
        // callback stays empty.
        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                loadDatas();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {

            }
        });
        // 初始化加载
        loadDatas();
    }

    /**
     * 加载所有数据
     */
    private void loadDatas() {
        // 优先使用mOrgType，为空则使用mStationType
        String stationType = !TextUtils.isEmpty(mOrgType) ? mOrgType : mStationType;
        // With both types empty no request is sent, but finishRefresh still runs so a started
        // pull-to-refresh ends.
        if (TextUtils.isEmpty(stationType)) {
            // 均为空，不调用查询接口
            mMaterialRefreshLayout.finishRefresh();
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("stationType", stationType);
        // Sends the chosen type as the stationType form field to the group list path built by
        // Config.getRealURL; the refresh layout is handed to the callback together with the
        // activity.
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/rbac/group/list"), map, new LoadingCallback<UserGroupListResult>(this, mMaterialRefreshLayout) {
            @Override
            public void success(UserGroupListResult result) {
                // A null result or null body keeps the previous list and adapter contents as they
                // were.
                if (result != null && result.body != null) {
                    mInfos = result.body;
                    mAdapter.setList(mInfos);
                }
            }
        });
    }

}
