/*
 * Lets the user search existing units by keyword, page through the results and pick one, which is
 * returned to the caller as a UnitInfo under "UnitInfo". A search or pull-to-refresh resets to
 * page 1 and replaces the list, and load-more raises the page and appends. If no unit fits, the
 * underlined link opens RegAddUnitAct. A unit created there is passed straight back to this
 * screen's caller, so both routes end with the same result shape.
 */
package cc.xf119.lib.base.reg;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.adapter.UnitListAdapter;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.base.recycleview.SimpleDividerDecoration;
import cc.xf119.lib.bean.UnitInfo;
import cc.xf119.lib.bean.UnitListResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;
import cc.xf119.lib.libs.refresh.MaterialRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RegSelectUnitListAct extends BaseAct {

    /**
     * 选择单位
     */
    public static void show(Activity context) {
        Intent intent = new Intent(context,RegSelectUnitListAct.class);
        // The caller gets the chosen or newly added unit in onActivityResult with REQUEST_CODE and
        // RESULT_OK.
        context.startActivityForResult(intent,REQUEST_CODE);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.reg_select_unit_list_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void findViews() {
        ll_empty = (LinearLayout)findViewById(R.id.reg_select_unit_ll_empty);
        tv_addUnit = (TextView)findViewById(R.id.reg_select_unit_tv_addUnit);
        mMaterialRefreshLayout = (MaterialRefreshLayout)findViewById(R.id.reg_select_unit_list_refresh);
        mRecyclerView = (RecyclerView)findViewById(R.id.reg_select_unit_list_recycleView);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void doSearch(String keyWord) {
        super.doSearch(keyWord);
        // A new keyword restarts at page 1 so that the first response clears the old results.
        mKeyword = keyWord;
        mCurrentPage = 1;
        loadDatas();
    }

    @Override
    protected void processLogic() {
        setTopTitle("选择单位");

        showSearchView(false,true);

        mAdapter = new UnitListAdapter(this, mInfoList);
        mAdapter.setOnItemClickListener((view,position)->{
            // position indexes mInfoList, the same list the adapter was given, so the clicked row
            // maps directly to its UnitInfo.
            UnitInfo bean = mInfoList.get(position);
            if (bean !=null){
                Intent intent = new Intent();
                intent.putExtra("UnitInfo",bean);
                setResult(RESULT_OK,intent);
                finish();
            }
        });
        //add加入Adapter
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new SimpleDividerDecoration(this, 2));

        mMaterialRefreshLayout.setLoadMore(true);
        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                mCurrentPage = 1;
                loadDatas();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // The page rises before the request; e.g. after pages 1 and 2, a load-more asks
                // for page 3 and appends its rows.
                mCurrentPage = mCurrentPage + 1;
                loadDatas();//加载更多数据
            }
        });

        tv_addUnit.setText(Html.fromHtml("<u>去告诉我您是哪个单位吧</u>"));
        tv_addUnit.setOnClickListener((v)->{
            RegAddUnitAct.show(this);
        });
    }

    /**
     * 加载数据
     */
    public void loadDatas() {
        // With no keyword no request is sent; both refresh indicators are stopped and the list
        // keeps what it already showed.
        if (TextUtils.isEmpty(mKeyword)){
            mMaterialRefreshLayout.finishRefresh();
            mMaterialRefreshLayout.finishRefreshLoadMore();
        } else {
            Map<String,String> paramsMap = new HashMap<>();
            //添加page参数
            paramsMap.put("page", "" + mCurrentPage);
            paramsMap.put("keyword",mKeyword);
            OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/credentials/reg/enterprise/list"), paramsMap,
                    new LoadingCallback<UnitListResult>(this, mMaterialRefreshLayout) {
                        @Override
                        public void success(UnitListResult result) {
                            if (result != null && result.body != null) {
                                // Only page 1 clears the list, so a refresh or new search replaces
                                // the results while later pages append to them.
                                if (mCurrentPage == 1){
                                    mInfoList.clear();
                                }
                                mInfoList.addAll(result.body);
                                mAdapter.setList(mInfoList);
                                // Visibility follows the size of the whole list, not of the page
                                // just received.
                                ll_empty.setVisibility(mInfoList.size() > 0 ? View.GONE : View.VISIBLE);
                            }
                        }
                    });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RegAddUnitAct uses the same request code 10, so a unit added there arrives here and is
        // forwarded unchanged to this screen's caller, and both screens close in turn.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE && data != null){
            UnitInfo info = (UnitInfo)data.getSerializableExtra("UnitInfo");
            if(info != null){
                Intent intent = new Intent();
                intent.putExtra("UnitInfo",info);
                setResult(RESULT_OK,intent);
                finish();
            }
        }
    }

    public static final int REQUEST_CODE = 10;

    LinearLayout ll_empty;//没搜索到结果
    TextView tv_addUnit;//我要添加单位
    MaterialRefreshLayout mMaterialRefreshLayout;
    RecyclerView mRecyclerView;
    UnitListAdapter mAdapter;
    private int mCurrentPage = 1;
    private ArrayList<UnitInfo> mInfoList = new ArrayList<>();
    /**
     * Empty means no search yet; loadDatas sends nothing until doSearch sets it.
     */
    public String mKeyword = "";

}
