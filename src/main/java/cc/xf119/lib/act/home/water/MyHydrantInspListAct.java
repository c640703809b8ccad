/*
 * Shows the current user's hydrant inspection records as a paged list, with pull-to-refresh and
 * load-more. mCurrentPage is the page to request and mLoadedPage is the last page that loaded
 * successfully. Load-more derives the next request from mLoadedPage, so a failed page is requested
 * again. Tapping a row opens that inspection's detail screen.
 */
package cc.xf119.lib.act.home.water;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import cc.xf119.lib.R;
import cc.xf119.lib.adapter.MyHydrantInspListAdapter;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.base.recycleview.SimpleDividerDecoration;
import cc.xf119.lib.bean.HydrantInspectionListResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;
import cc.xf119.lib.libs.refresh.MaterialRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyHydrantInspListAct extends BaseAct {
	public static void show(Context context){
		Intent intent = new Intent(context, MyHydrantInspListAct.class);
		context.startActivity(intent);
	}
	
	@Override
	protected BaseAct getAct() {
		return this;
	}
	
	@Override
	protected void loadLayout() {
		setContentView(R.layout.common_list_one);
	}

	@Override
	protected TopView getTopViews() {
		return new TopView(mRLTopLeft,mTVTopTitle);
	}

	@Override
	protected void findViews() {
	}

	@Override
	protected void setListener() {
	}
	
	private int mCurrentPage = 1;
	/**
	 * Stays 0 until the first success. For example, after pages 1 and 2 load it is 2, and
	 * load-more requests page 3; if that fails it stays 2 and page 3 is requested again.
	 */
	private int mLoadedPage = 0;
	private ArrayList<HydrantInspectionInfo> mInfos = new ArrayList<HydrantInspectionInfo>();
	private MyHydrantInspListAdapter mAdapter;
	@Override
	protected void processLogic() {
		setTopTitle("消火栓巡检记录");
		mAdapter = new MyHydrantInspListAdapter(this, mInfos);
		mAdapter.setOnItemClickListener((view, position) -> {
			HydrantInspectionInfo bean = mInfos.get(position);
			// Rows without an inspection id do not open anything.
			if(bean!=null&&!TextUtils.isEmpty(bean.fireHydrantInspectionId)){
				HydrantInspDetailAct.show(this, bean.fireHydrantInspectionId,false);
			}
		});
		mRecyclerView.setAdapter(mAdapter);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new SimpleDividerDecoration(this, 1));
        mMaterialRefreshLayout.setLoadMore(true);
        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
            	// Requesting page 1 makes the success callback clear the list before adding the
            	// fresh rows.
            	mCurrentPage = 1;
        		loadDatas();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
            	// The page after the last loaded one is set before loading, so a failed page is
            	// asked for again.
            	mCurrentPage = mLoadedPage + 1;
        		loadDatas();
            }
        });
        loadDatas();
	}
	
	public void loadDatas(){
		Map<String, String> map = new HashMap<String, String>();
		
		// The page is the only request field, so the records returned depend on the logged-in
		// session.
		map.put("page", mCurrentPage+"");
		
		OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/water/firehydrant/inspection/mylist"), map, 
				new LoadingCallback<HydrantInspectionListResult>(this, mMaterialRefreshLayout) {
			@Override
			public void success(HydrantInspectionListResult result) {
				setPageInfo(result);
				if(result!=null&&result.body!=null){
					// The check uses mCurrentPage at response time, so it depends on no other load
					// changing it while this request is in flight.
					if(mCurrentPage==1){
						mInfos.clear();
					}
					mInfos.addAll(result.body);
					// Marked as loaded only after the rows are added, so a response with no body
					// leaves the counter unchanged.
					mLoadedPage = mCurrentPage;
					mAdapter.setList(mInfos);
				}
			}
		});
	}
	
}
