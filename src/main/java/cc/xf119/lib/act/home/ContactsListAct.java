/*
 * Shows a contacts screen in one of two modes, chosen by a boolean extra. The top-level mode shows
 * a single organization row plus the user's collected contacts. The organization mode shows a
 * breadcrumb, that organization's child organizations and its paged member list. Tapping any
 * organization row starts a new instance of this same activity in organization mode, so drilling
 * down stacks screens and lengthens the breadcrumb. Lists are rebuilt by hand into LinearLayouts
 * from responses posted through OkHttpHelper. A separate keyword search keeps its own page
 * counter, result list and refresh layout.
 */
package cc.xf119.lib.act.home;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.ContactsInfo;
import cc.xf119.lib.bean.ContactsListResult;
import cc.xf119.lib.bean.ContactsListResult2;
import cc.xf119.lib.bean.GeoInfo;
import cc.xf119.lib.bean.OrgInfo;
import cc.xf119.lib.bean.OrgListResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;
import cc.xf119.lib.libs.refresh.MaterialRefreshListener;
import cc.xf119.lib.utils.ActUtil;
import cc.xf119.lib.utils.GlideUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Overrides the BaseAct hooks to supply the layout, the top bar views and the view lookups.
 * processLogic reads the launch extras and wires every listener.
 */
public class ContactsListAct extends BaseAct {

    EditText et_keywork;
    TextView tv_info;
    MaterialRefreshLayout mMaterialRefreshLayout;
    LinearLayout ll_content, ll_list, ll_list_search;
    TextView tv_tag;
    MaterialRefreshLayout mMaterialRefreshLayoutSearch;
    /**
     * One-based page numbers for the main and search lists. A refresh resets the counter to 1 and
     * a load-more adds 1; the response handlers clear their accumulated list only when the
     * matching counter is 1.
     */
    private int mCurrentPage = 1, mCurrentPageSearch = 1;
    private String mOrgId, mOrgName, mLevelInfo;
    /**
     * true selects the top-level mode. processLogic overwrites it from the "param_3" extra, which
     * defaults to false when absent.
     */
    private boolean isFirst = true;
    /**
     * Trimmed keyword captured only when the search action fires, not on each keystroke, so paging
     * the search keeps using the last submitted text.
     */
    private String mKeyword = "";
    /**
     * Rows accumulated across pages for the search results and the organization member list. Each
     * redraw rebuilds the whole layout from these lists.
     */
    private ArrayList<GeoInfo> mSearchList = new ArrayList<>();
    private ArrayList<GeoInfo> mAllList = new ArrayList<>();

    /**
     * Starts this activity with the org id, name, mode flag and breadcrumb text as extras
     * "param_1" to "param_4", which processLogic reads back under the same keys.
     */
    public static void show(Context context, boolean isFirst, String orgId, String orgName, String levelInfo) {
        Intent intent = new Intent(context, ContactsListAct.class);
        intent.putExtra("param_1", orgId);
        intent.putExtra("param_2", orgName);
        intent.putExtra("param_3", isFirst);
        intent.putExtra("param_4", levelInfo);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.contacts_list_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void findViews() {
        et_keywork = (EditText) findViewById(R.id.contacts_list_et_keyword);
        tv_info = (TextView) findViewById(R.id.contacts_list_tv_info);
        mMaterialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.contacts_list_refresh);
        ll_content = (LinearLayout) findViewById(R.id.contacts_list_ll_orgs_content);
        ll_list = (LinearLayout) findViewById(R.id.contacts_list_ll_list);
        tv_tag = (TextView) findViewById(R.id.contacts_list_tv_tag);
        mMaterialRefreshLayoutSearch = (MaterialRefreshLayout) findViewById(R.id.contacts_list_refresh_search);
        ll_list_search = (LinearLayout) findViewById(R.id.contacts_list_ll_list_search);
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void processLogic() {
        mOrgId = ActUtil.getString(this, "param_1");
        mOrgName = ActUtil.getString(this, "param_2");
        isFirst = getIntent().getBooleanExtra("param_3", false);
        mLevelInfo = ActUtil.getString(this, "param_4");
        // Top-level mode hides the breadcrumb and disables load-more, since the collected-contacts
        // request sends no page number. Organization mode shows the breadcrumb and enables paging.
        if (isFirst) {
            setTopTitle("通讯录");
            tv_info.setVisibility(View.GONE);
            mMaterialRefreshLayout.setLoadMore(false);
            tv_tag.setText("常用联系人");
        } else {
            setTopTitle(mOrgName);
            tv_info.setVisibility(View.VISIBLE);
            tv_info.setText(mLevelInfo);
            mMaterialRefreshLayout.setLoadMore(true);
            tv_tag.setText("联系人");
        }
        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                mCurrentPage = 1;
                loadDatas();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                mCurrentPage += 1;
                loadDatas();
            }
        });
        // Search always allows load-more because loadSearchDatas sends a page number.
        mMaterialRefreshLayoutSearch.setLoadMore(true);
        mMaterialRefreshLayoutSearch.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                mCurrentPageSearch = 1;
                loadSearchDatas();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                mCurrentPageSearch += 1;
                loadSearchDatas();
            }
        });
        // Top-level mode builds its single org row locally, without a request. Organization mode
        // fetches the child organizations, and this step is skipped when no org id was passed.
        if (isFirst) {
            addFirstOrg();
        } else {
            if (!TextUtils.isEmpty(mOrgId)) {
                loadOrgs(mOrgId);
            }
        }
        et_keywork.setOnEditorActionListener((v, actionId, event) -> {
            boolean result = false;
            // Accepts either the keyboard's search action or an Enter key event; the event can be
            // null, hence the check. Returning true consumes the action even when the keyword is
            // empty, in which case nothing is loaded.
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                hideSoftInput(et_keywork);
                mKeyword = et_keywork.getText().toString().trim();
                if (!TextUtils.isEmpty(mKeyword)) {
                    // a new search always starts from the first page
                    mCurrentPageSearch = 1;
                    loadSearchDatas();
                    // The search panel is made visible at once, before the response arrives.
                    mMaterialRefreshLayoutSearch.setVisibility(View.VISIBLE);
                }
                result = true;
            }
            return result;
        });
        et_keywork.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Clearing the box resets the search state: the page goes back to 1, the results
                // are dropped, the rows are removed and the search panel is hidden.
                String key = et_keywork.getText().toString().trim();
                if (TextUtils.isEmpty(key)) {
                    mCurrentPageSearch = 1;
                    mSearchList.clear();
                    ll_list_search.removeAllViews();
                    mMaterialRefreshLayoutSearch.setVisibility(View.GONE);
                    hideSoftInput(et_keywork);
                }
            }
        });
    }

    /**
     * Runs on first display and again on every return, so the main list is fetched here and not in
     * processLogic. It starts again from page 1.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mCurrentPage = 1;
        loadDatas();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard so it does not stay open when another screen, such as a drilled-down
        // org, comes to the front.
        hideSoftInput(et_keywork);
    }

    /**
     * Fetches the main list for the current mode. Both requests hand mMaterialRefreshLayout to
     * their LoadingCallback.
     */
    private void loadDatas() {
        if (isFirst) {
            OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/my/contacts/list"), null
                    , new LoadingCallback<ContactsListResult>(this, mMaterialRefreshLayout) {
                        @Override
                        public void success(ContactsListResult result) {
                            // The top-level response replaces the list wholesale, since this
                            // request has no paging.
                            if (result != null && result.body != null) {
                                updateCollectedList(result.body);
                            }
                        }
                    });
        } else {
            // Members are requested by orgId and page. For example, after a refresh and two
            // load-mores the page is 3, and its results are appended after those of pages 1 and 2.
            Map<String, String> map = new HashMap<>();
            map.put("orgId", BaseUtil.getStringValue(mOrgId));
            map.put("page", "" + mCurrentPage);
            OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/my/contacts/org/contacts"), map
                    , new LoadingCallback<ContactsListResult2>(this, mMaterialRefreshLayout) {
                        @Override
                        public void success(ContactsListResult2 result) {
                            if (result != null && result.body != null) {
                                if (mCurrentPage == 1) {
                                    mAllList.clear();
                                }
                                mAllList.addAll(result.body);
                                updateAllList(mAllList);
                            }
                        }
                    });
        }
    }

    /**
     * Searches by keyword alone, with no orgId, against the same endpoint as the member list. It
     * uses its own counter, list and refresh layout.
     */
    private void loadSearchDatas() {
        Map<String, String> map = new HashMap<>();
        map.put("keyword", BaseUtil.getStringValue(mKeyword));
        map.put("page", "" + mCurrentPageSearch);
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/my/contacts/org/contacts"), map
                , new LoadingCallback<ContactsListResult2>(this, mMaterialRefreshLayoutSearch) {
                    @Override
                    public void success(ContactsListResult2 result) {
                        if (result != null && result.body != null) {
                            if (mCurrentPageSearch == 1) {
                                mSearchList.clear();
                            }
                            mSearchList.addAll(result.body);
                            updateSearchList(mSearchList);
                        }
                    }
                });
    }

    /**
     * Rebuilds the main list from collected contacts and skips entries whose user is null. Each
     * row gets a thin divider, with one broad divider after the last; an empty or null list leaves
     * the layout empty with no divider.
     */
    private void updateCollectedList(List<ContactsInfo> infos) {
        ll_list.removeAllViews();
        if (infos != null && infos.size() > 0) {
            for (ContactsInfo info : infos) {
                if (info != null && info.user != null) {
                    View view = getItemView(info.user.userId, info.user.headIcon, info.user.realname, info.user.phone);
                    ll_list.addView(view);
                    ll_list.addView(getLineView());
                }
            }
            ll_list.addView(getLineBroadView());
        }
    }

    /**
     * Same row-and-divider pattern as updateCollectedList, but each GeoInfo supplies geoId,
     * geoCover, realname and phone as the id, image, title and description.
     */
    private void updateAllList(List<GeoInfo> infos) {
        ll_list.removeAllViews();
        if (infos != null && infos.size() > 0) {
            for (GeoInfo info : infos) {
                if (info != null) {
                    View view = getItemView(info.geoId, info.geoCover, info.realname, info.phone);
                    ll_list.addView(view);
                    ll_list.addView(getLineView());
                }
            }
            ll_list.addView(getLineBroadView());
        }
    }

    /**
     * Mirrors updateAllList but fills the search layout.
     */
    private void updateSearchList(List<GeoInfo> infos) {
        ll_list_search.removeAllViews();
        if (infos != null && infos.size() > 0) {
            for (GeoInfo info : infos) {
                if (info != null) {
                    View view = getItemView(info.geoId, info.geoCover, info.realname, info.phone);
                    ll_list_search.addView(view);
                    ll_list_search.addView(getLineView());
                }
            }
            ll_list_search.addView(getLineBroadView());
        }
    }

    /**
     * Inflates one contact row, with null title and description shown as empty text. The image
     * path is resolved through Config with a fixed size tag before Glide draws it as a circle.
     */
    private View getItemView(String userId, String imageUrl, String title, String desc) {
        View view = View.inflate(this, R.layout.contacts_list_item, null);
        ImageView iv_icon = (ImageView) view.findViewById(R.id.contacts_list_item_iv_icon);
        TextView tv_title = (TextView) view.findViewById(R.id.contacts_list_item_tv_title);
        TextView tv_desc = (TextView) view.findViewById(R.id.contacts_list_item_tv_desc);
        GlideUtils.showCircle(this, Config.getImageOrVideoPath(BaseUtil.getStringValue(imageUrl),
                "Android_Image_120_120"), iv_icon);
        tv_title.setText(BaseUtil.getStringValue(title, ""));
        tv_desc.setText(BaseUtil.getStringValue(desc, ""));
        // Tapping opens UserDetailAct with this row's id (an empty string if null) and a true
        // flag.
        view.setOnClickListener(v -> {
            UserDetailAct.show(ContactsListAct.this, BaseUtil.getStringValue(userId, ""), true);
        });
        return view;
    }

    /**
     * Requests the child organizations of orgId. Passing mMaterialRefreshLayout ties this call's
     * loading state to the main list's refresh layout.
     */
    public void loadOrgs(String orgId) {
        Map<String, String> map = new HashMap<>();
        map.put("orgId", orgId);
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/general/org/list"), map
                , new LoadingCallback<OrgListResult>(this, mMaterialRefreshLayout) {
                    @Override
                    public void success(OrgListResult result) {
                        if (result != null && result.body != null) {
                            addOrgList(result.body);
                        }
                    }
                });
    }

    /**
     * Builds the top-level header: one row for the org given at launch, followed by a broad
     * divider.
     */
    private void addFirstOrg() {
        ll_content.removeAllViews();
        View view = View.inflate(this, R.layout.contacts_list_org_item, null);
        TextView tv = (TextView) view.findViewById(R.id.contacts_list_org_item_tv_orgName);
        tv.setText(BaseUtil.getStringValue(mOrgName, ""));
        view.setOnClickListener(v -> {
            // Opens organization mode for the launch org, with the breadcrumb starting as "联系人 > "
            // plus its name.
            show(this, false, mOrgId, mOrgName, "联系人 > " + mOrgName);
        });
        ll_content.addView(view);
        ll_content.addView(getLineBroadView());
    }

    /**
     * Replaces the org header with one row per child organization, each followed by a thin divider
     * and a broad divider at the end. An empty or null result leaves the header empty.
     */
    private void addOrgList(List<OrgInfo> infos) {
        ll_content.removeAllViews();
        if (infos != null && infos.size() > 0) {
            for (OrgInfo info : infos) {
                View view = View.inflate(this, R.layout.contacts_list_org_item, null);
                TextView tv = (TextView) view.findViewById(R.id.contacts_list_org_item_tv_orgName);
                tv.setText(BaseUtil.getStringValue(info.orgName, ""));
                view.setOnClickListener(v -> {
                    // The breadcrumb grows by one level per hop. On a screen showing "联系人 > A",
                    // tapping child B opens a screen whose breadcrumb is "联系人 > A > B".
                    show(this, false, info.orgId, info.orgName, tv_info.getText() + " > " + info.orgName);
                });
                ll_content.addView(view);
                ll_content.addView(getLineView());
            }
            ll_content.addView(getLineBroadView());
        }
    }

}
