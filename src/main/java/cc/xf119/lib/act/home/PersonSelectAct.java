/*
 * Lets the user pick people from a paged, searchable contact list and hands the picks back to the
 * calling activity. A caller starts it through one of the show overloads, passing the people
 * already chosen, a cap and optionally a role filter or a removal flag. processLogic reads those
 * extras, builds the adapter around the chosen list and triggers the first load. Refresh,
 * load-more and search each set mCurrentPage and then call loadDatas, whose callback replaces or
 * extends mInfoList. The adapter reports selection changes through onClick(ArrayList), and the
 * confirm button returns the list under "list".
 */
package cc.xf119.lib.act.home;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cc.xf119.lib.R;
import cc.xf119.lib.adapter.PersonListAdapter;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.UserInfo;
import cc.xf119.lib.bean.UserInfoListResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;
import cc.xf119.lib.utils.ActUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PersonSelectAct extends BaseAct implements PersonListAdapter.ItemClicked {

    MaterialRefreshLayout mMaterialRefreshLayout;
    ListView mListView;

    PersonListAdapter mAdapter;

    /**
     * mCurrentPage is the page being requested, while mLoadedPage is the last page whose request
     * succeeded. Load-more builds on mLoadedPage, so a failed page is asked for again rather than
     * skipped: with page 2 loaded, load-more asks for 3, and if that fails the next load-more asks
     * for 3 again.
     */
    private int mCurrentPage = 1;
    private int mLoadedPage = 0;
    private int mMaxCount = 100;
    /**
     * Sent as the "role" form field on every request, even when no role was passed.
     */
    private String mRole = "";

    public ArrayList<UserInfo> mInfoList = new ArrayList<>();
    private ArrayList<UserInfo> mSelectedList = new ArrayList<>();
    public String mKeyword = "";

    private boolean canRemoveSelect;

    /**
     * All overloads start for result with request code 3000; this one omits "param_4", so
     * processLogic falls back to true for canRemoveSelect.
     */
    public static void show(Activity context, ArrayList<UserInfo> list, int maxCount) {
        Intent intent = new Intent(context, PersonSelectAct.class);
        intent.putExtra("param_1", list);
        intent.putExtra("param_2", maxCount);
        context.startActivityForResult(intent, 3000);
    }

    public static void show(Activity context, ArrayList<UserInfo> list, boolean canRemoveSelect, int maxCount) {
        Intent intent = new Intent(context, PersonSelectAct.class);
        intent.putExtra("param_1", list);
        intent.putExtra("param_2", maxCount);
        intent.putExtra("param_4", canRemoveSelect);
        context.startActivityForResult(intent, 3000);
    }

    /**
     * @param role 过滤搜索结果
     */
    public static void show(Activity context, ArrayList<UserInfo> list, int maxCount,
                            String role) {
        Intent intent = new Intent(context, PersonSelectAct.class);
        intent.putExtra("param_1", list);
        intent.putExtra("param_2", maxCount);
        intent.putExtra("param_3", role);
        context.startActivityForResult(intent, 3000);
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
        setTopTitle("添加成员");
        mTVTopRight.setText("确定");
        showSearchView(false, true);

        // Unchecked cast of the caller's list; it is null when the extra is absent, which the
        // check below covers. This same list object is what the adapter receives.
        mSelectedList = (ArrayList<UserInfo>) getIntent().getSerializableExtra("param_1");
        mMaxCount = getIntent().getIntExtra("param_2", 100);
        mRole = ActUtil.getString(this, "param_3");
        canRemoveSelect = getIntent().getBooleanExtra("param_4", true);

        if (mSelectedList == null)
            mSelectedList = new ArrayList<>();
        mAdapter = new PersonListAdapter(this, mSelectedList, canRemoveSelect, mMaxCount);
        mAdapter.setmItemClick(this);
        mListView.setAdapter(mAdapter);
        // Item taps do nothing here; selection changes come back through the ItemClicked callback
        // registered just above.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        mMaterialRefreshLayout.setLoadMore(true);
        mMaterialRefreshLayout.setMaterialRefreshListener(new cc.xf119.lib.libs.refresh.MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Starting again at page 1 makes the success callback clear mInfoList, so a
                // refresh replaces the list instead of appending to it.
                mCurrentPage = 1;
                loadDatas();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                mCurrentPage = mLoadedPage + 1;
                loadDatas();
            }
        });

        loadDatas();
    }

    @Override
    protected void doSearch(String text) {
        super.doSearch(text);

        // A new keyword restarts at page 1 so the results replace the old list rather than being
        // appended to it.
        mKeyword = text;
        mCurrentPage = 1;
        loadDatas();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        if (view == mTVTopRight) {
            // Confirming with nothing selected shows a toast and keeps the screen open.
            if (mSelectedList != null && mSelectedList.size() > 0) {
                Intent intent = new Intent();
                intent.putExtra("list", mSelectedList);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                toast("请选择成员！");
            }
        }
    }

    /**
     * Posts the page, keyword and role to the contacts list endpoint, and the refresh layout is
     * handed to the callback together with the response.
     */
    private void loadDatas() {
        Map<String, String> map = new HashMap<>();
        map.put("page", mCurrentPage + "");
        map.put("keyword", mKeyword);
        map.put("role", mRole);
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/my/contacts/all/list"), map, new LoadingCallback<UserInfoListResult>(this, mMaterialRefreshLayout) {
            @Override
            public void success(UserInfoListResult result) {
                if (result != null && result.body != null) {
                    // Page 1 clears the list first; later pages append. mLoadedPage moves only
                    // when the body is non-null, which keeps failed or empty responses from
                    // advancing paging.
                    if (mCurrentPage == 1)
                        mInfoList.clear();
                    mInfoList.addAll(result.body);
                    mLoadedPage = mCurrentPage;

                    mAdapter.setList(mInfoList);
                }
            }
        });
    }

    @Override
    public void onClick(ArrayList<UserInfo> list) {
        // A null list keeps the previous selection; the button then shows the count, e.g. three
        // picks give "确定(3)".
        if (list != null)
            mSelectedList = list;

        mTVTopRight.setText("确定(" + mSelectedList.size() + ")");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard opened by the search field when the screen loses focus.
        hideSoftInput(mSearchEditText);
    }
}
