/*
 * Shows the live-scene groups passed in by the caller as swipeable tabs, with one list fragment
 * per group, a popup for jumping to a group, and an add button for users allowed to publish.
 * show() packs the group list and the publish flag into the intent, and processLogic reads them
 * back. processLogic builds titles, fragments and key-values in the same order, so a page index is
 * also an index into each list. mQueryStatus holds the selected group's value and is kept in step
 * by page swipes and popup picks. The popup uses it to colour the current entry.
 */
package cc.xf119.lib.act.home.live;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.adapter.BaseFmtAdapter;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseFmt;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.KeyValue;
import cc.xf119.lib.bean.LiveGroupInfo;

import java.util.ArrayList;

public class LiveListAct extends BaseAct{
	private ViewPager mViewPager;
	private TabLayout mTabLayout;
	private ArrayList<BaseFmt> mFmtList = new ArrayList<BaseFmt>();
	private ArrayList<String> mTitles = new ArrayList<String>();
	private BaseFmtAdapter mAdapter;
	private ArrayList<LiveGroupInfo> mInfos = new ArrayList<LiveGroupInfo>();
	/**
	 * Set from the intent's second extra; it decides whether the add button is shown at all.
	 */
	private boolean mPubRight = false;
	private ImageView iv_add,iv_select;
	/**
	 * Holds one entry per group, in tab order; flag is true only for groups whose groupFree is 1.
	 */
	private ArrayList<KeyValue> mKeyList = new ArrayList<KeyValue>();
	private String mQueryStatus = "";

	/**
	 * processLogic reads both extras back under the same keys, so the keys here and there must
	 * change together; the list travels as a Serializable extra.
	 */
	public static void show(Context context, ArrayList<LiveGroupInfo> list, boolean pubRight) {
		Intent intent = new Intent(context, LiveListAct.class);
		intent.putExtra("param_1", list);
		intent.putExtra("param_2", pubRight);
		context.startActivity(intent);
	}

	@Override
	protected BaseAct getAct() {
		return this;
	}

	@Override
	protected void loadLayout() {
		setContentView(R.layout.live_act);
	}

	@Override
	protected TopView getTopViews() {
		return new TopView(mRLTopLeft, mTVTopTitle);
	}

	@Override
	protected void findViews() {
		iv_add = (ImageView) findViewById(R.id.live_iv_add);
		iv_select = (ImageView) findViewById(R.id.live_iv_select);
		mTabLayout = (TabLayout) findViewById(R.id.live_tablayout);
		mViewPager = (ViewPager) findViewById(R.id.live_viewpager);
	}

	@Override
	protected void setListener() {
		setOnclickListener(this, new int[]{R.id.live_iv_add, R.id.live_iv_select});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.live_iv_add) {
			int currentItem = mViewPager.getCurrentItem();
			// Skips the action when the pager position has no matching group, for example when the
			// group list is empty.
			if (mKeyList.size() > currentItem) {
				KeyValue tempKV = mKeyList.get(currentItem);
				// Only flagged groups are offered to the add screen: with flags [true, false,
				// true] and the second tab showing, temps holds the first and third groups and
				// tempKV becomes null, so no group is preselected.
				ArrayList<KeyValue> temps = new ArrayList<KeyValue>();
				for (KeyValue kv : mKeyList) {
					if (kv.flag) {
						temps.add(kv);
					}
				}
				if (!tempKV.flag) {
					tempKV = null;
				}
				LiveAddAct.show(this, temps, tempKV, null);
			}
		} else if (v.getId() == R.id.live_iv_select) {
			initKeyValuePopup(iv_select, mKeyList);
		}
	}

	@Override
	protected void processLogic() {
		setTopTitle("我看现场");
		// The cast relies on show() having stored an ArrayList<LiveGroupInfo> under this key.
		mInfos = (ArrayList<LiveGroupInfo>)getIntent().getSerializableExtra("param_1");
		mPubRight = getIntent().getBooleanExtra("param_2", false);

		iv_add.setVisibility(mPubRight?View.VISIBLE:View.GONE);

		for (LiveGroupInfo info:mInfos) {
			mTitles.add(info.groupName);
			mFmtList.add(LiveListFmt.show(info.groupKey));

			mKeyList.add(new KeyValue(info.groupName, info.groupKey, info.groupFree == 1));

		}
		mAdapter = new BaseFmtAdapter(getSupportFragmentManager(), mFmtList, mTitles);
		mViewPager.setAdapter(mAdapter);
		// Keeps every group's fragment alive so that switching tabs does not rebuild them and
		// reload their lists; with four groups the limit is three.
		mViewPager.setOffscreenPageLimit(mTitles.size() - 1);
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int index) {
				// Keeps mQueryStatus on the shown group's value so the popup can highlight it; it
				// changes only here and on a popup pick, so it keeps its initial value until the
				// first page change or pick.
				if (index >= 0 && mKeyList.size() > index) {
					mQueryStatus = mKeyList.get(index).value;
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
		mTabLayout.setupWithViewPager(mViewPager);
	}

	//pop
	private PopupWindow mPopupWindow;

	@SuppressLint("InflateParams")
	public void initKeyValuePopup(View view, final ArrayList<KeyValue> kvs) {
		final View mView = LayoutInflater.from(this).inflate(R.layout.popup_hydrant1, null);
		LinearLayout ll_content = (LinearLayout) mView.findViewById(R.id.hydrant_list_popup_ll_content);

		for (int i = 0; i < kvs.size(); i++) {
			KeyValue kv = kvs.get(i);
			View subView = LayoutInflater.from(this).inflate(R.layout.popup_key_value_item, null);
			TextView tv = (TextView) subView.findViewById(R.id.popup_key_value_tv);
			tv.setText(kv.key);
			// The index travels in the tag so the click listener can tell which entry, and so
			// which page, was tapped.
			tv.setTag(i);
			// The entry whose value matches the current group is drawn in the highlight colour and
			// the rest in grey.
			tv.setTextColor(kv.value.equals(mQueryStatus) ? 0xfffa6e3d : 0xff5a5a5a);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int position = (Integer)view.getTag();

					mQueryStatus = kvs.get(position).value;

					if (mViewPager != null) {
						mViewPager.setCurrentItem(position);
					}

					if (mPopupWindow != null && mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					}
				}
			});
			ll_content.addView(subView);
		}

		// Creates a focusable popup that fills the screen; the background drawable set next lets
		// touches outside the popup dismiss it.
		mPopupWindow = new PopupWindow(mView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		// On API level 24 the popup is placed by screen coordinates just below the anchor; on
		// other levels it drops down from the anchor directly.
		if (Build.VERSION.SDK_INT == 24) {
			int[] location = new int[2];
			view.getLocationOnScreen(location);
			int x = location[0];
			int y = location[1];

			mPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, y + view.getHeight());
		} else {
			mPopupWindow.showAsDropDown(view);
		}
	}
}
