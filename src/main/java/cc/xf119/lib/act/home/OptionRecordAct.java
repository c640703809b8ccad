/*
 * Shows a paged list of operation records for the object id passed in through show. processLogic
 * reads the id, binds the adapter, wires refresh and load-more, and then loads page one. loadDatas
 * tracks two page numbers: mCurrentPage is the page being requested and mLoadedPage is the last
 * page that came back, so load-more always builds on the last success.
 */
package cc.xf119.lib.act.home;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cc.xf119.lib.R;
import cc.xf119.lib.adapter.OptionRecordListAdapter;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.OptionRecordInfo;
import cc.xf119.lib.bean.OptionRecordListResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;
import cc.xf119.lib.libs.refresh.MaterialRefreshListener;
import cc.xf119.lib.utils.ActUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OptionRecordAct extends BaseAct {

    /**
     * The id travels as the "param_1" extra, which processLogic reads back with ActUtil.getString
     * under the same key.
     */
    public static void show(Context context, String unitId) {
        Intent intent = new Intent(context, OptionRecordAct.class);
        intent.putExtra("param_1", unitId);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.option_record_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void findViews() {
        mMaterialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.option_record_list_refresh);
        mListView = (ListView) findViewById(R.id.option_record_list_lv);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processLogic() {
        setTopTitle("操作记录");

        // Read before the first loadDatas call below, because every request sends it as objectId.
        mUnitId = ActUtil.getString(this, "param_1");
        mAdapter = new OptionRecordListAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

            }
        });


        mMaterialRefreshLayout.setLoadMore(true);
        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(final MaterialRefreshLayout materialRefreshLayout) {
                mCurrentPage = 1;
                loadDatas();
            }

            @Override
            public void onRefreshLoadMore(final MaterialRefreshLayout materialRefreshLayout) {
                // Asks for the page after the last loaded one instead of raising mCurrentPage, so
                // a failed load-more is retried with the same page. For example, if mLoadedPage is
                // 2 and the request for 3 fails, mLoadedPage stays 2 and the next load-more asks
                // for 3 again.
                mCurrentPage = mLoadedPage + 1;
                loadDatas();
            }
        });

        loadDatas();
    }

    MaterialRefreshLayout mMaterialRefreshLayout;
    ListView mListView;

    private String mUnitId;
    private int mCurrentPage = 1;
    /**
     * Stays 0 until the first successful load; only loadDatas updates it.
     */
    private int mLoadedPage = 0;
    private OptionRecordListAdapter mAdapter;
    private List<OptionRecordInfo> mInfos = new ArrayList<>();

    /**
     * Sends objectId and page. A success on page 1 clears mInfos before adding, and mLoadedPage
     * moves forward only when both result and body are non-null.
     */
    public void loadDatas() {
        Map<String, String> map = new HashMap<>();
        map.put("objectId", mUnitId);
        map.put("page", mCurrentPage + "");
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/general/business/log/list"), map, new LoadingCallback<OptionRecordListResult>(this, mMaterialRefreshLayout) {
            @Override
            public void success(OptionRecordListResult result) {
                if (null != result && null != result.body) {
                    if (mCurrentPage == 1) {
                        mInfos.clear();
                    }

                    mInfos.addAll(result.body);
                    mLoadedPage = mCurrentPage;
                    // The adapter was created without a list, so it receives mInfos here after
                    // each success.
                    mAdapter.setList(mInfos);
                }
            }
        });
    }


}
