/*
 * Shows the list of hazardous-chemical classifications fetched from the server, with
 * pull-to-refresh but no paging. processLogic relies on mListView and mMaterialRefreshLayout
 * having been bound in findViews; it wires the adapter, the row click and the refresh listener,
 * then starts the first load. Each load posts to the classify list endpoint and passes the whole
 * result body to the adapter. Tapping a row opens DangerListAct for that classification, and the
 * top-right icon opens DangerQueryAct.
 */
package cc.xf119.lib.act.home.danger;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cc.xf119.lib.R;
import cc.xf119.lib.adapter.DangerClassifyListAdapter;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.DangerClassifyBean;
import cc.xf119.lib.bean.DangerClassifyListResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;
import cc.xf119.lib.libs.refresh.MaterialRefreshListener;

public class DangerClassifyListAct extends BaseAct {

    public static void show(Context context) {
        Intent intent = new Intent(context, DangerClassifyListAct.class);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.danger_classify_list_act);
    }

    @Override
    protected void processLogic() {
        setTopTitle("危化字典");
        setTopRightIv(R.drawable.sousuo_01);

        mAdapter = new DangerClassifyListAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The bean is taken from the row view's tag, not from position i, so this relies
                // on the adapter tagging each row with a ViewHolder whose mBean is set.
                DangerClassifyListAdapter.ViewHolder holder = (DangerClassifyListAdapter.ViewHolder) view.getTag();
                DangerClassifyBean bean = holder.mBean;
                DangerListAct.show(DangerClassifyListAct.this, bean);
            }
        });

        // Load-more is off, which is why onRefreshLoadMore below is empty; only a pull-down
        // refresh reloads the list.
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
        // The first load starts here without a pull, after the adapter exists, because success
        // writes into mAdapter.
        loadDatas();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // super.onClick runs first for the shared top-bar handling; only the right icon, passed to
        // TopView in getTopViews, is handled here, opening the query screen with false.
        if (v.getId() == R.id.top_rl_right_one) {
            DangerQueryAct.show(this, false);
        }
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle, mRLTopRightOne);
    }

    @Override
    protected void findViews() {
        mMaterialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.danger_classify_list_refresh);
        mListView = (ListView) findViewById(R.id.danger_classify_list_lv);
    }

    @Override
    protected void setListener() {

    }

    DangerClassifyListAdapter mAdapter;
    ListView mListView;
    MaterialRefreshLayout mMaterialRefreshLayout;

    public void loadDatas() {
        // No parameters are sent; Config.getRealURL fills the %s in the path, and the refresh
        // layout is handed to LoadingCallback along with the activity.
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/chemical/classify/list"), null, new LoadingCallback<DangerClassifyListResult>(this, mMaterialRefreshLayout) {
            @Override
            public void success(DangerClassifyListResult result) {
                // The full body is passed on each success; no list is kept here to append to.
                mAdapter.setList(result.body);
            }
        });
    }

}
