/*
 * A fragment that shows one status-filtered page list of drills. show stores the status in the
 * arguments and onCreate reads it back. onCreateView wires the list and the pull-to-refresh layout
 * and starts a load; onResume reloads from page 1. Pull-down reloads page 1 and pull-up asks for
 * the page after the last one loaded. loadDatas posts the state and page, and on success either
 * replaces or extends mInfoList before handing it to the adapter, so the list's contents depend on
 * which page the reply is for.
 */
package cc.xf119.lib.act.home.unit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cc.xf119.lib.R;
import cc.xf119.lib.adapter.MyDrillListAdapter;
import cc.xf119.lib.base.BaseFmt;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.bean.DrillInfo;
import cc.xf119.lib.bean.DrillListResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;
import cc.xf119.lib.libs.refresh.MaterialRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyDrillListFmt extends BaseFmt {

	MaterialRefreshLayout mMaterialRefreshLayout;
	ListView mListView;
	MyDrillListAdapter mAdapter;

	private static final String KEY_STATUS = "STATUS";
	private static final String KEY_ORG_ID = "ORG_ID";

	public static final String	STATUS_ALL		= "";	// 全部
	public static final String	STATUS_0		= "0";	// 待演练
	public static final String	STATUS_1		= "1";	// 待总结
	public static final String	STATUS_2		= "2";	// 待点评
	public static final String	STATUS_3		= "3";	// 已完成

	private String mStatus;
	private int mCurrentPage = 1;
	/**
	 * Last page that loaded; load-more asks for mLoadedPage + 1 rather than mCurrentPage + 1, so a
	 * failed request does not skip a page.
	 */
	private int mLoadedPage;

	public ArrayList<DrillInfo> mInfoList = new ArrayList<>();

	public static MyDrillListFmt show(String orgId, String status) {

		MyDrillListFmt f = new MyDrillListFmt();

		Bundle bundle = new Bundle();
		bundle.putString(KEY_STATUS, status);
		bundle.putString(KEY_ORG_ID, orgId);

		f.setArguments(bundle);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only the status is read back; it is sent as the "state" field on every request.
		mStatus = getArguments().getString(KEY_STATUS);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.my_drill_list_fmt, null);

		// 刷新
		mMaterialRefreshLayout = (MaterialRefreshLayout) view.findViewById(R.id.build_list_refresh);
		mListView = (ListView) view.findViewById(R.id.build_list_lv);

		mAdapter = new MyDrillListAdapter(getActivity());
		mListView.setAdapter(mAdapter);

		loadDatas();

		// 设置refresh参数
		mMaterialRefreshLayout.setLoadMore(true);
		mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
			@Override
			public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
				// Pull-down starts over at page 1, which makes success clear the list first.
				mCurrentPage = 1;
				loadDatas();
			}

			@Override
			public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
				// Example: after pages 1 and 2 load, mLoadedPage is 2, so pull-up requests page 3
				// and its rows are appended.
				mCurrentPage = mLoadedPage + 1;
				loadDatas();
			}
		});

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// This reloads from page 1, so the list is replaced rather than appended to.
		mCurrentPage = 1;
		loadDatas();
	}

	private void loadDatas() {

		Map<String, String> map = new HashMap<>();
		map.put("state", mStatus);
		map.put("page", mCurrentPage + "");

		OkHttpHelper.getInstance().post(Config.getRealURL(getActivity(), "%s/unit/drill/list"), map, new LoadingCallback<DrillListResult>(getActivity(), mMaterialRefreshLayout) {

			@Override
			public void success(DrillListResult result) {

				// A null result or body leaves the list and mLoadedPage unchanged.
				if (result != null && result.body != null) {

					// Only page 1 replaces the list; any later page appends to it.
					if (mCurrentPage == 1) {
						mInfoList.clear();
					}

					mInfoList.addAll(result.body);
					mLoadedPage = mCurrentPage;

					mAdapter.setList(mInfoList);
				}
			}
		});
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		if (isVisibleToUser) {
			// Only prints the visibility change; loading is not tied to it.
			System.out.println("============onResume");
		} else {
			System.out.println("-------------onPause");
		}
	}
}
