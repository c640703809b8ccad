/*
 * Lists the live channels of one group, page by page, and opens the matching screen when a channel
 * is tapped. show() stores the group key in the fragment arguments, onCreate reads it back, and
 * every request sends it together with a page number. Pull-to-refresh reloads page 1 and replaces
 * the list, while load-more asks for the next page and appends it. mLiveInfos is shared with the
 * adapter and changes only in the success callback.
 */
package cc.xf119.lib.act.home.live;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.xf119.lib.R;
import cc.xf119.lib.adapter.LiveListAdapter;
import cc.xf119.lib.base.BaseFmt;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.recycleview.SimpleDividerDecoration;
import cc.xf119.lib.bean.LiveInfo;
import cc.xf119.lib.bean.LiveListResult;
import cc.xf119.lib.libs.dialog.OarageAlertDialog;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;
import cc.xf119.lib.libs.refresh.MaterialRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LiveListFmt extends BaseFmt{
	private final static String KEY_GROUP_KEY = "key_group_key";
	private RecyclerView mRecyclerView;
	private MaterialRefreshLayout mMaterialRefreshLayout;
	private LiveListAdapter mAdapter;
	/**
	 * Holds the last page loaded successfully; only a successful response moves it to a new page.
	 */
	private int mCurrentPage = 1;

	private String mGroupKey;
	public ArrayList<LiveInfo> mLiveInfos = new ArrayList<LiveInfo>();

	public static LiveListFmt show(String groupKey) {
		LiveListFmt fmt = new LiveListFmt();
		Bundle argument = new Bundle();
		argument.putString(KEY_GROUP_KEY, groupKey);
		fmt.setArguments(argument);
		return fmt;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The framework keeps arguments across recreation, so the key is still there after the
		// fragment is restored.
		mGroupKey = getArguments().getString(KEY_GROUP_KEY);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.live_list_fmt, null);
		initViews(view);

		mAdapter = new LiveListAdapter(getActivity(), mLiveInfos);
		// The channel state picks the reaction: 20 only shows a notice that the live has ended, 10
		// opens LiveDetailAct, and any other value opens LiveDetail2Act.
		mAdapter.setOnItemClickListener((itemView, position) -> {
				LiveInfo bean = mLiveInfos.get(position);
				if (bean != null) {
					if (bean.channelState == 20) {
						new OarageAlertDialog(getActivity()).builder()
								.setMsg("直播已结束，稍后可观看回放")
								.setPositiveButton("关闭", v -> {})
								.show();
					} else if (bean.channelState == 10) {
						LiveDetailAct.show(getActivity(),bean.id);
					} else {
						LiveDetail2Act.show(getActivity(),bean.id);
					}

				}
		});


		mRecyclerView.setAdapter(mAdapter);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		mRecyclerView.addItemDecoration(new SimpleDividerDecoration(getActivity(), 2));

		mMaterialRefreshLayout.setLoadMore(true);
		mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
			@Override
			public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
				// Starting again from page 1 makes the success callback clear the list before it
				// adds the new items.
				mCurrentPage = 1;
				loadDatas();
			}

			@Override
			public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
				// The next page is requested; the counter only advances once that page arrives.
				mCurrentPage++;
				loadDatas();
				mCurrentPage--;
			}
		});


		// Requests mCurrentPage each time the view is built; on first display that is page 1.
		loadDatas();
		return view;
	}

	private void initViews(View view) {
		mMaterialRefreshLayout = (MaterialRefreshLayout) view.findViewById(R.id.live_fmt_refresh);
		mRecyclerView = (RecyclerView) view.findViewById(R.id.live_fmt_recycleView);
	}

	private void loadDatas() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("groupKey",mGroupKey);
		map.put("page","" + mCurrentPage);
		// Captures the requested page because mCurrentPage can change before the response arrives.
		final int page = mCurrentPage;
		OkHttpHelper.getInstance().post(Config.getRealURL(getActivity(), "%s/live/channel/list"), map, new LoadingCallback<LiveListResult>(getActivity(), mMaterialRefreshLayout) {
			@Override
			public void success(LiveListResult result) {
				// A null result or body leaves both the list and the page untouched. Example: with
				// page 2 loaded, a load-more sends page 3, and on success mCurrentPage becomes 3
				// and the items are appended; a page-1 response clears the old items first.
				if (result != null && result.body != null) {
					mCurrentPage = page;
					if (mCurrentPage == 1) {
						mLiveInfos.clear();
					}
					mLiveInfos.addAll(result.body);
					mAdapter.setList(mLiveInfos);
				}
			}
		});

	}
}
