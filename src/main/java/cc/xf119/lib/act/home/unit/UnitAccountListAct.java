/*
 * Lists the administrator accounts of one unit, either to manage them or to pick one as the person
 * in charge. The mode and the unit id come in as extras. show starts the screen for a result only
 * in select mode, and in that mode a tap returns the chosen UserInfo instead of opening its
 * details. loadDatas fills both the adapter and mInfos on each resume or pull. getUnitDetail runs
 * once to fetch the unit's station type, which is then passed to the add and detail screens.
 */
package cc.xf119.lib.act.home.unit;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.AccountManagerAddAct;
import cc.xf119.lib.act.home.UserBasicAct;
import cc.xf119.lib.adapter.UnitAccountListAdapter;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.base.recycleview.SimpleDividerDecoration;
import cc.xf119.lib.bean.AccountListResult;
import cc.xf119.lib.bean.UnitDetailResult;
import cc.xf119.lib.bean.UserInfo;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;
import cc.xf119.lib.libs.refresh.MaterialRefreshListener;
import cc.xf119.lib.utils.ActUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UnitAccountListAct extends BaseAct {
    /**
     * TYPE_LIST browses and edits accounts. TYPE_SELECT hides the add button and finishes with the
     * tapped account as the result.
     */
    public static final int TYPE_LIST = 0;
    public static final int TYPE_SELECT = 1;
    /**
     * This is the request code for select mode. The result intent carries the account under the
     * extra key "UserInfo".
     */
    public static final int REQUEST_CODE = 0;

    public static void show(Activity context, int type, String unitId) {
        Intent intent = new Intent(context, UnitAccountListAct.class);
        intent.putExtra("param_1", type);
        intent.putExtra("param_2", unitId);
        if (type == TYPE_SELECT) {
            context.startActivityForResult(intent, REQUEST_CODE);
        } else {
            context.startActivity(intent);
        }
    }

    RecyclerView mRecyclerView;
    MaterialRefreshLayout mMaterialRefreshLayout;

    private UnitAccountListAdapter mAdapter;

    private int mType = TYPE_LIST;
    private String mUnitId = "";
    /**
     * Starts empty and is filled only when getUnitDetail succeeds. An add or detail screen opened
     * before then receives an empty string.
     */
    private String mStationType = "";//消防站的部门类别
    /**
     * Mirrors the adapter's list so a click position can be mapped back to its UserInfo. loadDatas
     * replaces both lists together.
     */
    private ArrayList<UserInfo> mInfos = new ArrayList<>();

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.unit_account_list_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle, mTVTopRight);
    }

    @Override
    protected void findViews() {
        mMaterialRefreshLayout = findViewById(R.id.unit_account_refresh);
        mRecyclerView = findViewById(R.id.unit_account_recycleView);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processLogic() {
        // A missing mode extra falls back to TYPE_LIST.
        mType = getIntent().getIntExtra("param_1", TYPE_LIST);
        if (mType == TYPE_SELECT) {
            mTVTopRight.setVisibility(View.GONE);
            setTopTitle("选择负责人");
        } else {
            setTopTitle("账户管理");
        }
        // The label and listener are set in both modes, but the button is hidden in select mode.
        mTVTopRight.setText("添加");
        mTVTopRight.setOnClickListener(v -> {
            // mUnitId and mStationType are read when the button is tapped. The passed values are
            // therefore those assigned later in this method and by getUnitDetail.
            AccountManagerAddAct.show(this, null,2,mUnitId,mStationType);
        });

        mUnitId = ActUtil.getString(this, "param_2");

        mAdapter = new UnitAccountListAdapter(this, null);
        mAdapter.setOnItemClickListener((view, position) -> {
            // The position indexes mInfos, which loadDatas keeps in the same order as the
            // adapter's list.
            UserInfo userInfo = mInfos.get(position);
            if (userInfo != null) {
                if (mType == TYPE_SELECT) {
                    Intent intent = new Intent();
                    intent.putExtra("UserInfo", userInfo);
                    // RESULT_OK with the account lets a caller that used REQUEST_CODE read it
                    // back, and then the list closes.
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    UserBasicAct.show(this, userInfo.userId,2,mUnitId,mStationType);
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new SimpleDividerDecoration(this, 1));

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

        // Only the unit detail is requested here. The account list is loaded from onResume and on
        // pull.
        getUnitDetail();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadDatas();
    }

    public void loadDatas() {
        Map<String, String> map = new HashMap<>();
        map.put("enterpriseId", mUnitId);
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/unit/manager/administrator/list"), map, new LoadingCallback<AccountListResult>(this, false, mMaterialRefreshLayout) {
            @Override
            public void success(AccountListResult result) {
                if (result != null && result.body != null) {
                    // Clearing first means a repeat load replaces the list rather than appending
                    // to it. A failed reply, or one without a body, leaves both lists untouched.
                    mInfos.clear();
                    mInfos.addAll(result.body);
                    mAdapter.setList(result.body);
                }
            }
        });
    }
    public void getUnitDetail(){
        Map<String, String> map = new HashMap<>();
        map.put("id", mUnitId);
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/unit/enterprise/detail"), map, new LoadingCallback<UnitDetailResult>(this, false, null) {
            @Override
            public void success(UnitDetailResult result) {
                if(result!= null && result.body !=null){
                    // The station type is stored once here and read only when the add button or an
                    // account row is tapped.
                    mStationType = BaseUtil.getStringValue(result.body.stationType);
                }

            }
        });
    }
}
