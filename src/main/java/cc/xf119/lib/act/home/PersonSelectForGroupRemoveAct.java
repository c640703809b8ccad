/*
 * Lets the user pick members of one group and hands the picks back to the calling activity. show
 * passes the group id and starts for result with REQUEST_CODE. processLogic hides the search bar
 * and turns off load-more, then fetches the group detail once and passes its users to the adapter
 * through setListWithoutMySelf. The adapter reports picks through onClick(ArrayList), which keeps
 * the list and updates the button count. The confirm button returns mSelectedList under "list"
 * with RESULT_OK.
 */
package cc.xf119.lib.act.home;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cc.xf119.lib.R;
import cc.xf119.lib.adapter.PersonListAdapter;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.RcGroupDetailResult;
import cc.xf119.lib.bean.UserInfo;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;
import cc.xf119.lib.utils.ActUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PersonSelectForGroupRemoveAct extends BaseAct implements PersonListAdapter.ItemClicked {

    /**
     * Request code the caller receives in onActivityResult for this screen's result.
     */
    public static final int REQUEST_CODE = 1;
    MaterialRefreshLayout mMaterialRefreshLayout;
    ListView mListView;

    PersonListAdapter mAdapter;

    public String mGroupId;
    public ArrayList<UserInfo> mSelectedList = new ArrayList<>();

    public static void show(Activity context, String groupId) {
        Intent intent = new Intent(context, PersonSelectForGroupRemoveAct.class);
        intent.putExtra("param_1", groupId);
        context.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.person_select_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle, mTVTopRight);
    }

    @Override
    protected void findViews() {
        mMaterialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.person_select_refresh);
        mListView = (ListView) findViewById(R.id.person_select_lv);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processLogic() {
        setTopTitle("选择");
        mTVTopRight.setText("确定");
        findViewById(R.id.search_bar_rl_panel).setVisibility(View.GONE);

        mGroupId = ActUtil.getString(this, "param_1");

        // No people start out selected, removal is allowed and the cap is fixed at 100.
        mAdapter = new PersonListAdapter(this, null, true, 100);
        mAdapter.setmItemClick(this);
        mListView.setAdapter(mAdapter);

        // The group is fetched once without paging, so load-more is turned off.
        mMaterialRefreshLayout.setLoadMore(false);
        mMaterialRefreshLayout.setMaterialRefreshListener(new cc.xf119.lib.libs.refresh.MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Pull-to-refresh only stops the refresh animation; it does not fetch the group
                // again.
                if (mMaterialRefreshLayout != null) {
                    mMaterialRefreshLayout.finishRefresh();
                    mMaterialRefreshLayout.finishRefreshLoadMore();
                }
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {

            }
        });

        loadDatas();
    }

    private void loadDatas() {
        Map<String, String> map = new HashMap<>();
        map.put("groupId", mGroupId);
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/im/rongio/group/detail"), map, new LoadingCallback<RcGroupDetailResult>(this, false, null) {
            @Override
            public void success(RcGroupDetailResult result) {
                // A null result or body leaves the adapter without the group's users.
                if (result != null && result.body != null) {
                    mAdapter.setListWithoutMySelf(result.body.users);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        if (view == mTVTopRight) {
            // No empty check here, unlike the contact picker: confirming with nothing picked
            // returns an empty list.
            Intent intent = new Intent();
            intent.putExtra("list", mSelectedList);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onClick(ArrayList<UserInfo> list) {
        // A null list keeps the previous picks; the button label shows how many are picked.
        if (list != null)
            mSelectedList = list;

        mTVTopRight.setText("确定(" + mSelectedList.size() + ")");
    }
}
