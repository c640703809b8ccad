/*
 * Shows a paged list of hydrants for the organisation passed in by show(), optionally narrowed to
 * one status. processLogic reads the extras, wires the adapter and the pull-to-refresh layout,
 * then loads page 1. Refresh, load-more and filter changes all go through loadDatas(int), whose
 * success callback owns the page counter and the shared hydrant list that the adapter displays.
 * The same response also decides whether the add button in the top bar is shown.
 */
package cc.xf119.lib.act.home.water;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.SearchAct;
import cc.xf119.lib.adapter.HydrantListAdapter;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.MyApp;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.base.recycleview.SimpleDividerDecoration;
import cc.xf119.lib.bean.HydrantInfo;
import cc.xf119.lib.bean.HydrantListResult;
import cc.xf119.lib.bean.SearchParamBean;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;
import cc.xf119.lib.libs.refresh.MaterialRefreshListener;
import cc.xf119.lib.utils.ActUtil;
import cc.xf119.lib.utils.RightUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HydrantListAct extends BaseAct {
	/**
	 * 状态（全部，空字符）
	 */
	public static final String STATUS_ALL = "";
	/**
	 * 状态（维修，2）
	 */
	public static final String STATUS_ERROR = "2";
	
	/**
	 * Starts the list with only an organisation id, so processLogic falls back to an empty status.
	 */
	public static void show(Context context,String orgId){
		Intent intent = new Intent(context,HydrantListAct.class);
		intent.putExtra("param_1", orgId);
		context.startActivity(intent);
	}
	
	/**
	 * The status goes into the "state" field of every list request.
	 */
	public static void show(Context context,String orgId,String status){
		Intent intent = new Intent(context,HydrantListAct.class);
		intent.putExtra("param_1", orgId);
		intent.putExtra("param_2", status);
		context.startActivity(intent);
	}
	
	@Override
	protected BaseAct getAct() {
		return this;
	}
	
	private String mOrgId;
	private String mStatus;
	
	@Override
	protected void loadLayout() {
		setContentView(R.layout.common_list_one);
	}

	@Override
	protected TopView getTopViews() {
		return new TopView(mRLTopLeft,mTVTopTitle);
	}
	
	public String mKeyword = "";
	
	@Override
	protected void toSearch() {
		super.toSearch();
		
		SearchParamBean paramBean = new SearchParamBean(2);
		paramBean.type = "hydrant";
		// Search is limited to hydrants whose orgPath starts with the current organisation path;
		// the asterisk is appended after it.
		paramBean.fq = "orgPath:"+MyApp.getOrgPath()+"*";
		SearchAct.show(this, paramBean);
	}
	
	@Override
	protected void findViews() {
	}

	@Override
	protected void setListener() {
	}
	
	private int mCurrentPage = 1;
	private List<HydrantInfo> mHydrantInfos = new ArrayList<HydrantInfo>();
	private HydrantListAdapter mAdapter;
	@Override
	protected void processLogic() {
		setTopTitle("辖区消火栓");
		mTVTopRight.setText("新增");
		mTVTopRight.setOnClickListener(v -> {
			HydrantAddAct.show(HydrantListAct.this);
		});
		
		// Both extras are read here, after the views exist and before the first load at the end of
		// this method.
		mOrgId = ActUtil.getString(this, "param_1");
		mStatus = ActUtil.getString(this, "param_2","");
		
		showSearchView(true, false);
		initFilterView(3);
		
		mAdapter = new HydrantListAdapter(this, mHydrantInfos);
		// The position indexes mHydrantInfos because the adapter was built on that same list.
		mAdapter.setOnItemClickListener((view, position) -> {
			HydrantInfo bean = mHydrantInfos.get(position);
			if(bean!=null){
				HydrantDetailAct.show(this, BaseUtil.getStringValue(bean.fireHydrantId));
			}
		});
		mRecyclerView.setAdapter(mAdapter);
		
		mRecyclerView.setAdapter(mAdapter);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new SimpleDividerDecoration(this, 2));
        mMaterialRefreshLayout.setLoadMore(true);
        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
            	// Resetting to page 1 makes the success callback clear the old rows before adding
            	// the new ones.
            	mCurrentPage = 1;
        		loadDatas();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
            	// The next page is requested, and the page number is only raised once that
            	// load succeeds.
        		loadDatas(mCurrentPage + 1);
            }
        });
        loadDatas();
	}
	
	public void loadDatas(){
		loadDatas(mCurrentPage);
	}
	
	private void loadDatas(int page){
		Map<String, String> map = new HashMap<String, String>();
		map.put("orgId", mOrgId);
		map.put("page", page+"");
		map.put("state", mStatus);
		map.put("keyword", mKeyword);
		
		// Filter values are merged last, so a filter key that matches one of the fixed keys above
		// replaces that value.
		map.putAll(getFilterParam());
		
		OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/water/firehydrant/list"), map, 
				new LoadingCallback<HydrantListResult>(this, mMaterialRefreshLayout) {
			@Override
			public void success(HydrantListResult result) {
				setPageInfo(result);
				if(result!=null&&result.body!=null){
					if(result.buttons!=null){
						// The add button's visibility changes only when the response carries a
						// buttons list; otherwise it keeps its current state.
						mTVTopRight.setVisibility(RightUtils.hasAddRight(result.buttons)?View.VISIBLE:View.GONE);
					}
					// The page is committed only on success. For example, with page 3 loaded, a
					// failed request for page 4 leaves mCurrentPage at 3, so the next load-more
					// asks for page 4 again.
					mCurrentPage = page;
					// Page 1 replaces the list and later pages append to it.
					if(page==1){
						mHydrantInfos.clear();
					}
					mHydrantInfos.addAll(result.body);
					mAdapter.setList(mHydrantInfos);
				}
			}
		});
	}
	
	@Override
	public void doFilter() {
		// Changing a filter restarts from page 1, so the list holds only rows that match the new
		// filter.
		super.doFilter();
		mCurrentPage = 1;
		loadDatas();
	}
}
