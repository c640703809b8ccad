/*
 * Lists the fire hydrants available to an event near the position held in FightMapAct.mLatLng,
 * lets the user pick one, and returns its id to the caller. show starts the screen for a result
 * with request code 100, passing only the event id as "param_1". The base activity hooks load the
 * layout and find the views, then processLogic builds the adapter and makes the first load. The
 * query button and pull-to-refresh both reload the whole list through loadDatas, with the typed
 * keyword. When a hydrant is chosen, the adapter calls refresh through IRefresh, which sets
 * RESULT_OK with "hydrantId" and finishes.
 */
package cc.xf119.lib.act.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.fight.FightMapAct;
import cc.xf119.lib.adapter.AroundHydrantAdapter2;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.HydrantInfo;
import cc.xf119.lib.bean.HydrantListResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;
import cc.xf119.lib.libs.refresh.MaterialRefreshListener;
import cc.xf119.lib.utils.ActUtil;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements IRefresh so the adapter can hand the chosen hydrant id back to this screen.
 */
public class AroundHydrantListAct extends BaseAct implements AroundHydrantAdapter2.IRefresh {

	MaterialRefreshLayout mMaterialRefreshLayout;
	AroundHydrantAdapter2 mAdapter;
	ListView mListView;
	TextView tv_query;
	EditText et_keywork;
	private static final int REQUEST_CODE = 100;
	/**
	 * Sent as "k", and only the query button updates it.
	 */
	public String mKeyword = "";

	/**
	 * The caller receives the pick in onActivityResult as the "hydrantId" extra, under request
	 * code 100.
	 */
	public static void show(Activity context, String eventId, LatLng mLatLng) {
		Intent intent = new Intent(context, AroundHydrantListAct.class);
		intent.putExtra("param_1", eventId);
		context.startActivityForResult(intent, 100);
	}

	@Override
	protected BaseAct getAct() {
		return this;
	}

	@Override
	protected void loadLayout() {
		System.out.println("-------");
		setContentView(R.layout.around_hydrant_act);
	}

	@Override
	protected TopView getTopViews() {
		return new TopView(mRLTopLeft, mTVTopTitle);
	}

	@Override
	protected void findViews() {
		mMaterialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.around_hydrant_refresh);
		mListView = (ListView) findViewById(R.id.around_hydrant_lv);
		tv_query = (TextView) findViewById(R.id.around_hydrant_tv_query);
		et_keywork = (EditText) findViewById(R.id.around_hydrant_et_keywork);
	}

	@Override
	protected void setListener() {
		// Registers this activity as the query button's click handler, and onClick dispatches by
		// view id.
		setOnclickListener(this, new int[]{R.id.around_hydrant_tv_query});
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		if (view.getId() == R.id.around_hydrant_tv_query) {
			hideSoftInput(et_keywork);// 让软键盘掉下来
			// 获得文本框中的内容
			mKeyword = et_keywork.getText().toString().trim();
			loadDatas();
		}

	}

	private String mEventId;

	@Override
	protected void processLogic() {
		setTopTitle("消火栓");
		// Reads back the event id that show stored under "param_1".
		mEventId = ActUtil.getString(this, "param_1");

		// The adapter gets this activity as its IRefresh listener, along with the event id it
		// needs.
		mAdapter = new AroundHydrantAdapter2(this, this, mEventId);
		mListView.setAdapter(mAdapter);

		// Load-more is disabled because one unpaged request returns the whole list.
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

		loadDatas();
	}

	/**
	 * 加载数据
	 */
	private void loadDatas() {
		// The position comes from a static field on FightMapAct, and if it is null no request is
		// sent.
		if (FightMapAct.mLatLng == null) {
			toast("定位失败！");
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("eventId", mEventId);
		map.put("lat", String.valueOf(FightMapAct.mLatLng.latitude));
		map.put("lng", String.valueOf(FightMapAct.mLatLng.longitude));
		map.put("k", mKeyword);

		OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/fight/engine/availableFireHydrant"), map, new LoadingCallback<HydrantListResult>(this, mMaterialRefreshLayout) {
			@Override
			public void success(HydrantListResult result) {
				// Replaces the adapter's rows with the full body each time, without any paging.
				ArrayList<HydrantInfo> infos = result.body;
				mAdapter.setList(infos);
			}
		});
	}

	/**
	 * 隐藏软件盘
	 */
	@Override
	public void hideSoftInput(final View v) {
		// Posting to a Handler runs the hide after the current main-thread message, such as the
		// click, has finished.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘
			}
		});
	}

	@Override
	public void refresh(String hydrantId) {
		// setResult must come before finish so the caller receives RESULT_OK with the id.
		Intent intent = new Intent();
		// 把返回数据存入Intent
		intent.putExtra("hydrantId", hydrantId);
		// 设置返回数据
		AroundHydrantListAct.this.setResult(Activity.RESULT_OK, intent);
		// 关闭Activity
		AroundHydrantListAct.this.finish();

	}
}
