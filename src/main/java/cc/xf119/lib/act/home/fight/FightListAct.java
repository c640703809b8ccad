/*
 * Lists the current fight events from fight/engine/list/events once a device location is known,
 * paging the same way as the history list: refresh asks for page 1 and load-more for the page
 * after the last one that arrived. Location is started in processLogic, and each non-null fix
 * builds the adapter, wires the refresh listener and loads the current page. Each response also
 * decides, from its buttons, whether the user may create an event. That decision controls both the
 * top-right "发布战警" action and the empty-state add image shown in place of the list. Either of
 * those opens FightAddAct.
 */
package cc.xf119.lib.act.home.fight;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cc.xf119.lib.R;
import cc.xf119.lib.adapter.FightListAdapter;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.MyApp;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.base.recycleview.SimpleDividerDecoration;
import cc.xf119.lib.bean.FightInfo;
import cc.xf119.lib.bean.FightListResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;
import cc.xf119.lib.libs.refresh.MaterialRefreshListener;
import cc.xf119.lib.utils.LocationUtil;
import cc.xf119.lib.utils.RightUtils;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FightListAct extends BaseAct {

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.fight_list_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle, mTVTopRight);
    }

    public static void show(Context context) {
        Intent intent = new Intent(context, FightListAct.class);
        context.startActivity(intent);
    }

    MaterialRefreshLayout mMaterialRefreshLayout;
    RelativeLayout rl_add_fighting;
    ImageView iv_add_fighting;
    RecyclerView mRecyclerView;
    private FightListAdapter mAdapter;

    @Override
    protected void findViews() {
        mMaterialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.fighting_list_refresh);
        rl_add_fighting = (RelativeLayout)findViewById(R.id.fighting_list_rl_add_fighting);
        iv_add_fighting = (ImageView)findViewById(R.id.fighting_list_iv_add_fighting);
        mRecyclerView = (RecyclerView)findViewById(R.id.fight_list_recycleView);
    }

    @Override
    protected void setListener() {
        setOnclickListener(this, R.id.fighting_list_iv_add_fighting);
    }

    private int mCurrentPage = 1;
    private int mLoadedPage = 0;
    private ArrayList<FightInfo> mInfoList = new ArrayList<>();
    /**
     * Stays null until a location callback delivers a non-null fix, and is then passed to
     * FightListAdapter when the adapter is built.
     */
    private LatLng mLatLng = null;

    @Override
    protected void processLogic() {
        setTopTitle("当前战斗行动");
        mTVTopRight.setText("发布战警");

        initNoDataView();
        // 如果活动数据为空，显示没有活动UI，提供新建功能
        LocationUtil locationUtil = new LocationUtil(this);
        locationUtil.startLocation();
    }

    @Override
    public void getLocationLatLng(LatLng latlng){
        // The result is moved onto the UI thread because it builds the adapter and starts a
        // request. A null fix is ignored, so no adapter exists and nothing loads until a real
        // position arrives.
        runOnUiThread(()-> {
            if(latlng != null){
                mLatLng = latlng;
                initAdapter();
            }
        });
    }

    private void initAdapter(){
        mAdapter = new FightListAdapter(this, mLatLng, mInfoList);
        mAdapter.setOnItemClickListener((view, position) -> {
            // The position indexes mInfoList, the same list object the adapter was built with and
            // is refreshed with.
            FightInfo bean = mInfoList.get(position);
            if(bean == null || TextUtils.isEmpty(bean.eventId)){
                return;
            }
            FightMapAct.show(this, bean.eventId);
        });
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new SimpleDividerDecoration(this,2));

        mMaterialRefreshLayout.setLoadMore(true);
        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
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
    public void onClick(View v) {
        super.onClick(v);
        if(v == mTVTopRight){
            FightAddAct.show(this);
        }
        if(v.getId()==R.id.fighting_list_iv_add_fighting){
            FightAddAct.show(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mAdapter is null until a location fix has arrived, so a resume before then loads
        // nothing. After that, every resume reloads page 1, for example after returning from
        // FightAddAct.
        if(mAdapter != null){
            mCurrentPage = 1;
            loadDatas();
        }
    }

    public void showNoDataView(boolean isShow){
        rl_add_fighting.setVisibility(isShow?View.VISIBLE:View.GONE);
        mRecyclerView.setVisibility(isShow?View.GONE:View.VISIBLE);
    }

    public void initNoDataView(){
        // Sizes the add image to 150dp square and sets margins: the left margin centres it
        // horizontally and the top margin is (MyApp.mHeight minus 250dp) / 2. For example, with
        // MyApp.mWidth of 1080 and dip2px(this,150) giving 450, the left margin is (1080-450)/2 =
        // 315.
        ViewGroup.MarginLayoutParams mp=new ViewGroup.MarginLayoutParams(dip2px(this,150),dip2px(this,150));
        mp.setMargins((MyApp.mWidth-dip2px(this,150))/2, (MyApp.mHeight-dip2px(this,250))/2, 0, 0);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mp);
        iv_add_fighting.setLayoutParams(lp);

    }
    private boolean hasCreateRight = false;
    public void loadDatas(){
        Map<String, String> map = new HashMap<>();
        map.put("page", ""+mCurrentPage);
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/fight/engine/list/events"), map, new LoadingCallback<FightListResult>(this, mMaterialRefreshLayout) {
            @Override
            public void success(FightListResult result) {
                if(result != null) {
                    // Recomputed on every non-null response, even one without a body, so the
                    // top-right action follows the latest buttons the server sent.
                    hasCreateRight = result.buttons != null && RightUtils.hasCreateRight(result.buttons);
                    mTVTopRight.setVisibility(hasCreateRight ? View.VISIBLE:View.GONE);

                    if(result!= null && result.body != null) {
                        if (mCurrentPage == 1) {
                            mInfoList.clear();
                        }
                        mInfoList.addAll(result.body);
                        mLoadedPage = mCurrentPage;
                        mAdapter.setList(mInfoList);

                        // Shows the empty-state view only when the list is empty and the user may
                        // create events; with rows, or without the right, the list stays visible.
                        // For example, 0 rows with hasCreateRight true gives !(false || false) =
                        // true, while 0 rows without the right gives !(false || true) = false.
                        showNoDataView(!(mInfoList.size() > 0 || !hasCreateRight));
                    }
                }
            }
        });
    }
}
