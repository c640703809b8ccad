/*
 * Lists the hazardous chemicals in one classification, paged, with pull-to-refresh and load-more.
 * The classification arrives serialized in the launch intent; its id is sent with a page number to
 * the chemical list endpoint, and its picture is loaded into the header icon. mCurrentPage names
 * the page to request, mLoadedPage the last page that arrived, and mDangerBeans accumulates rows
 * across pages and is cleared when page 1 arrives.
 */
package cc.xf119.lib.act.home.danger;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import cc.xf119.lib.R;
import cc.xf119.lib.adapter.DangerListAdapter;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.DangerBean;
import cc.xf119.lib.bean.DangerClassifyBean;
import cc.xf119.lib.bean.DangerListResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;
import cc.xf119.lib.libs.refresh.MaterialRefreshListener;
import cc.xf119.lib.utils.GlideUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DangerListAct extends BaseAct {

    public static void show(Context context, DangerClassifyBean dangerClassifyBean) {
        Intent intent = new Intent(context, DangerListAct.class);
        // The bean travels as a Serializable extra and is read back in processLogic with
        // getSerializableExtra under the same key.
        intent.putExtra(TAG_DANGER_CLASSIFY_BEAN, dangerClassifyBean);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.danger_list_act);
    }

    @Override
    protected void processLogic() {
        mDangerClassifyBean = (DangerClassifyBean) getIntent().getSerializableExtra(TAG_DANGER_CLASSIFY_BEAN);
        // Without the extra, no adapter, listener or request is set up, and the screen stays
        // empty.
        if (mDangerClassifyBean != null) {
            mClassifyId = mDangerClassifyBean.chemicalClassifyId;
            String classifyName = mDangerClassifyBean.chemicalClassifyName;
            GlideUtils.load43(this, Config.getImageOrVideoPath(mDangerClassifyBean.chemicalClassifyPic, "Android_Image_120_120"), iv_icon);
            setTopTitle(classifyName);
            mAdapter = new DangerListAdapter(this);
            mListView.setAdapter(mAdapter);

            mMaterialRefreshLayout.setLoadMore(true);
            mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
                @Override
                public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                    // A refresh restarts from page 1; when that page arrives, success clears the
                    // rows gathered so far.
                    mCurrentPage = 1;
                    loadDatas();
                }

                @Override
                public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                    // The next page follows the last page that loaded, so a failed load is asked
                    // for again.
                    mCurrentPage = mLoadedPage + 1;
                    loadDatas();
                }
            });
            // The first load asks for page 1, the initial value of mCurrentPage.
            loadDatas();
        }
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void findViews() {
        iv_icon = (ImageView) findViewById(R.id.danger_class_item_iv_icon);
        mMaterialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.danger_list_refresh);
        mListView = (ListView) findViewById(R.id.danger_list_lv);
    }

    @Override
    protected void setListener() {

    }

    private static final String TAG_DANGER_CLASSIFY_BEAN = "danger_classify_bean";
    private DangerClassifyBean mDangerClassifyBean;
    public String mClassifyId;
    /**
     * The page the next request will ask for; set by the refresh and load-more handlers before
     * each loadDatas.
     */
    private int mCurrentPage = 1;
    /**
     * The last page that arrived; 0 until the first success, so the first load-more after a failed
     * start asks for page 1.
     */
    private int mLoadedPage = 0;
    ImageView iv_icon;
    DangerListAdapter mAdapter;
    ListView mListView;
    MaterialRefreshLayout mMaterialRefreshLayout;
    /**
     * Rows from every loaded page, in arrival order; the adapter is given this same list.
     */
    private ArrayList<DangerBean> mDangerBeans = new ArrayList<>();

    public void loadDatas() {
        Map<String, String> map = new HashMap<>();
        map.put("classifyId", mClassifyId);
        map.put("page", mCurrentPage + "");
        // The page number is captured at request time, so success clears and records the page it
        // actually asked for. Example: with page 2 loaded, load-more asks for 3; if that fails,
        // mLoadedPage stays 2 and the next load-more asks for 3 again.
        final int page = mCurrentPage;
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/chemical/list"), map, new LoadingCallback<DangerListResult>(this, mMaterialRefreshLayout) {
            @Override
            public void success(DangerListResult result) {
                // A null result or body changes nothing, mLoadedPage included.
                if (result != null && result.body != null) {
                    if (page == 1) {
                        mDangerBeans.clear();
                    }
                    mLoadedPage = page;
                    mDangerBeans.addAll(result.body);
                    // The same list object is handed over each time, now holding all loaded pages.
                    mAdapter.setList(mDangerBeans);
                }
            }
        });
    }
}
