/*
 * Builds a row of filter buttons for a list screen from conditions fetched from the server, and
 * collects the user's choices into a parameter map. The constructor picks a conditions endpoint by
 * type and posts to it. On success it lays out up to three inline buttons, or two buttons plus a
 * "more" button that opens a drawer holding the full list. Each button opens a popup of options; a
 * choice stores field to value in mParamMap, restyles the button and calls the activity's
 * doFilter. The org button instead loads its options level by level from the org list service.
 */
package cc.xf119.lib.view;

import android.app.ActionBar;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.bean.FilterInfo;
import cc.xf119.lib.bean.FilterListResult;
import cc.xf119.lib.bean.KeyValue;
import cc.xf119.lib.bean.OrgBaseInfo;
import cc.xf119.lib.bean.OrgBaseListResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterItemView {

	public static final int FILTER_TYPE_UNIT = 1;//机构 筛选分类
	public static final int FILTER_TYPE_WATER = 2;//自然水源  筛选分类
	public static final int FILTER_TYPE_HYDRANT = 3;//消火栓  筛选分类
	public static final int FILTER_TYPE_PLAN = 4;//预案  筛选分类
	public static final int FILTER_TYPE_LATENT = 5;//潜在风险  筛选分类
	public static final int FILTER_TYPE_ACCOUNT = 6;//账号  筛选分类
	public static final int FILTER_TYPE_DUTY = 7;//值班地址  筛选分类

	/**
	 * Selects the conditions path in getURL; any value not matched there falls back to the unit
	 * path.
	 */
	private int mType;
	/**
	 * Maps field name to selected value for the inline buttons; a later pick for the same field
	 * overwrites the earlier one, and an empty value is stored as is.
	 */
	private Map<String,String> mParamMap = new HashMap<>();

	private List<FilterInfo> mInfos;

	/**
	 * Created only when the server returns more than three conditions; while null,
	 * getmDrawLayoutParamMap returns null.
	 */
	private FilterDrawLayouyView mFilterDrawLayouyView;

	private LinearLayout.LayoutParams mFilterViewParams = null;
	/**
	 * Holds the most recent org button; its tag stores the selected orgId, which initXiaQuPopup
	 * reads and writes.
	 */
	private View mOrgFilterView;
	private LinearLayout ll_content;
	/**
	 * Shared by both popup kinds; each build replaces it, so item clicks dismiss whichever popup
	 * was shown last.
	 */
	private PopupWindow mPopupWindow;
	private BaseAct mAct;

	/**
	 * Set only when the "more" button is built, so updateFilterMoreView does nothing otherwise.
	 */
	private TextView tvFilterMore;
	private ImageView ivFilterMore;

	public FilterItemView(BaseAct act, int type){
		mAct = act;
		mType = type;
		// The activity layout must contain this container; it is shown here before any conditions
		// arrive.
		ll_content = (LinearLayout) act.findViewById(R.id.common_filter_ll_content);
		ll_content.setVisibility(View.VISIBLE);
		// Zero width with weight 1 splits the row evenly among the buttons, each 35dp tall; one
		// params instance is shared by all of them.
		mFilterViewParams = new LinearLayout.LayoutParams(0, BaseAct.dip2px(mAct, 35), 1f);
		loadFilters();
	}

	/**
	 * Posts with no body; a null or empty result body leaves the row empty.
	 */
	private void loadFilters(){
		OkHttpHelper.getInstance().post(Config.getRealURL(mAct,getURL()), null,new LoadingCallback<FilterListResult>(mAct, false,null) {
			@Override
			public void success(FilterListResult result) {
				if(result != null && result.body != null && result.body.size() > 0){
					mInfos = result.body;
					updateFilterView();
				}
			}
		});
	}

	private void updateFilterView(){
		if(mInfos != null && mInfos.size() > 0){
			// Example: three conditions give three equal buttons; five give the first two inline,
			// a "more" button, and an unlocked drawer built from all five.
			if(mInfos.size() <= 3){
				for (FilterInfo info: mInfos) {
					if(info != null){
						View view;
						if("orgId".equalsIgnoreCase(info.field)){
							view = getOrgFilterView(info);
						}else{
							view = getFilterView(info);
						}
						ll_content.addView(view);
					}
				}
			}else{
				mFilterDrawLayouyView = new FilterDrawLayouyView(mAct, mInfos);
				mAct.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
				// Uses indexes 0 and 1 directly; the drawer still receives the whole list, these
				// two included.
				for (int i = 0; i  < 2 ; i++) {
					FilterInfo info = mInfos.get(i);
					View view;
					if("orgId".equalsIgnoreCase(info.field)){
						view = getOrgFilterView(info);
					}else{
						view = getFilterView(info);
					}
					ll_content.addView(view);
				}
				ll_content.addView(getFilterMoreView());
			}
		}
	}

	/**
	 * A field named orgId, in any case, gets this tree-browsing button instead of a flat option
	 * list.
	 */
	private View getOrgFilterView(FilterInfo info){
		mOrgFilterView = View.inflate(mAct,R.layout.common_list_filter_item,null);
		TextView tv = (TextView) mOrgFilterView.findViewById(R.id.common_filter_tv);
		tv.setText(BaseUtil.getStringValue(info.display));
		mOrgFilterView.setLayoutParams(mFilterViewParams);
		// An empty tag means nothing is selected yet; the popup compares option values against it
		// to color the current one.
		mOrgFilterView.setTag("");
		mOrgFilterView.setOnClickListener(v -> {
                    // The click does nothing unless the condition's first key/value has a
                    // non-empty key and value; that value is the root orgId fetched on first open.
                    KeyValue kv = getOrgFilterKV(info);
                    if (kv != null)
                        loadOrgs(info, kv.value,true);
                });
		return mOrgFilterView;
	}

	private View getFilterView(FilterInfo info) {
		View view = View.inflate(mAct, R.layout.common_list_filter_item, null);
		TextView tv = (TextView)view.findViewById(R.id.common_filter_tv);
		tv.setText(BaseUtil.getStringValue(info.display));
		view.setLayoutParams(mFilterViewParams);
		view.setTag("");
		view.setOnClickListener(v -> initKeyValuePopup(view, info));
		return view;
	}

	private View getFilterMoreView() {
		View view = View.inflate(mAct,R.layout.common_list_filter_item, null);
		tvFilterMore = (TextView)view.findViewById(R.id.common_filter_tv);
		ivFilterMore = (ImageView)view.findViewById(R.id.common_filter_iv);
		view.setLayoutParams(mFilterViewParams);
		view.setOnClickListener(v -> mAct.mDrawerLayout.openDrawer(Gravity.RIGHT));
		return view;
	}

	/**
	 * Highlight color with sanjiao_02 when the drawer holds values, black with sanjiao_01
	 * otherwise.
	 */
	private void updateFilterMoreView(boolean show) {
		if(tvFilterMore == null || ivFilterMore == null) return;

		int c = show ? ContextCompat.getColor(mAct, R.color.status_default) : ContextCompat.getColor(mAct, R.color.text_color_black);
		int res = show ? R.drawable.sanjiao_02 : R.drawable.sanjiao_01;

		tvFilterMore.setTextColor(c);
		ivFilterMore.setImageResource(res);
	}

	/**
	 * isFirst is true from the button click and false when drilling into a child; only the first
	 * call adds the root entry to the list.
	 */
	public void loadOrgs(FilterInfo info,String orgId,final boolean isFirst){
		Map<String, String> map = new HashMap<>();
		map.put("orgId", orgId);
		OkHttpHelper.getInstance().post(Config.getRealURL(mAct,"%s/general/org/listTidy"), map,
				new LoadingCallback<OrgBaseListResult>(mAct, false,null) {
			@Override
			public void success(OrgBaseListResult result) {
				initXiaQuPopup(info,result.body,isFirst);
			}
		});
	}

	/**
	 * Returns the first key/value only for an orgId field whose key and value are both non-empty;
	 * every other case gives null.
	 */
	private KeyValue getOrgFilterKV(FilterInfo info){
		KeyValue kv = null;
		if(info != null && !TextUtils.isEmpty(info.field)){
			if("orgId".equalsIgnoreCase(info.field)){
				List<KeyValue> kvs = info.getKeyValues();
				if(kvs != null && kvs.size() > 0){
					kv = kvs.get(0);
					if(kv == null || TextUtils.isEmpty(kv.key) || TextUtils.isEmpty(kv.value)){
						kv = null;
					}
				}
			}
		}
		return kv;
	}

	/**
	 * Does nothing unless an org button was built and both the info and the list are non-null.
	 */
	public void initXiaQuPopup(FilterInfo info ,List<OrgBaseInfo> mData,final boolean isFirst){
		if(mOrgFilterView != null && info != null && mData != null){
			View mView = LayoutInflater.from(mAct).inflate(R.layout.popup_hydrant1, null);
			LinearLayout ll_content = (LinearLayout) mView.findViewById(R.id.hydrant_list_popup_ll_content);

			final KeyValue kv = getOrgFilterKV(info);

			if(isFirst && kv != null) {
				// Inserts an entry for the root org at position 0 of the passed list itself, so
				// the top level can be picked again.
				OrgBaseInfo itemSub = new OrgBaseInfo(kv.value, kv.key, 0);
				mData.add(0, itemSub);
			}

			String orgId = "";
			if(mOrgFilterView.getTag() != null)
				orgId = (String) mOrgFilterView.getTag();

			final String fOrgId = orgId;

			for (OrgBaseInfo item : mData) {
				if (item != null && !TextUtils.isEmpty(item.orgId)) {
					View view = LayoutInflater.from(mAct).inflate(R.layout.popup_hydrant_item, null);
					TextView tv = ((TextView) view.findViewById(R.id.popup_item_hydrant_tv));
					tv.setText(item.orgName);
					tv.setTag(item);
					// The selected org is orange, the rest grey; entries without an orgId get no
					// row.
					tv.setTextColor(item.orgId.equals(fOrgId) ? 0xfffa6e3d : 0xff5a5a5a);
					tv.setOnClickListener(view1 -> {

                        OrgBaseInfo orgBaseInfo = (OrgBaseInfo) view1.getTag();
                        if (orgBaseInfo != null && !TextUtils.isEmpty(orgBaseInfo.orgId)) {

							mOrgFilterView.setTag(BaseUtil.getStringValue(orgBaseInfo.orgId));

							TextView tv_title = ((TextView)mOrgFilterView.findViewById(R.id.common_filter_tv));
							ImageView iv = (ImageView)mOrgFilterView.findViewById(R.id.common_filter_iv);

							tv_title.setText(BaseUtil.getStringValue(orgBaseInfo.orgName));
							// Picking the root entry resets the title and black style while still
							// storing the root id as the filter value.
							if(kv != null && orgBaseInfo.orgId.equals(kv.value)){
								//重置对应区的值
								tv_title.setText(info.display);
								tv_title.setTextColor(ContextCompat.getColor(mAct, R.color.text_color_black));
								iv.setImageResource(R.drawable.sanjiao_01);
							}else {
								tv_title.setTextColor(ContextCompat.getColor(mAct, R.color.status_default));
								iv.setImageResource(R.drawable.sanjiao_02);
							}

							mParamMap.put(info.field, orgBaseInfo.orgId);

							if(mAct != null){
								mAct.doFilter();
							}
							mPopupWindow.dismiss();
						}
					});

					View rl = view.findViewById(R.id.popup_item_hydrant_rl);
					// The arrow area shows only for orgs with children; tapping it fetches them
					// and replaces this popup with one for the next level.
					rl.setVisibility(item.childCount > 0 ? View.VISIBLE : View.GONE);
					rl.setTag(item);
					rl.setOnClickListener(view12 -> {

                        loadOrgs(info,item.orgId,false);
						mPopupWindow.dismiss();
					});
					ll_content.addView(view);
				}
			}

			// Full-screen, focusable popup listing the rows built above.
			mPopupWindow = new PopupWindow(mView, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, true);
			mPopupWindow.setTouchable(true);
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			// On API 24 the popup is placed at x 0 and at the button's screen y plus its height;
			// other versions drop it down from the button.
			if (Build.VERSION.SDK_INT == 24) {
				int[] location = new int[2];
				mOrgFilterView.getLocationOnScreen(location);
				int x = location[0];
				int y = location[1];
				mPopupWindow.showAtLocation(mOrgFilterView, Gravity.NO_GRAVITY, 0, mOrgFilterView.getHeight() + y);
			} else {
				mPopupWindow.showAsDropDown(mOrgFilterView);
			}
		}
	}

	/**
	 * Expects getKeyValues to return a non-null list whose values are non-null, since each value
	 * is compared with equals.
	 */
	public void initKeyValuePopup(View viewParent, FilterInfo info){
		List<KeyValue> kvs = info.getKeyValues();

		View mView = LayoutInflater.from(mAct).inflate(R.layout.popup_hydrant1,null);
		LinearLayout ll_content = (LinearLayout) mView.findViewById(R.id.hydrant_list_popup_ll_content);

		String filterValue = "";
		if(viewParent.getTag() != null)
			filterValue = (String) viewParent.getTag();

		for (KeyValue item : kvs) {
			View view = LayoutInflater.from(mAct).inflate(R.layout.popup_key_value_item,null);
			TextView tv = ((TextView) view.findViewById(R.id.popup_key_value_tv));
			tv.setText(item.key);
			tv.setTag(item);
			// Example: with tag "2", the option whose value is "2" is orange and the rest grey.
			tv.setTextColor(item.value.equals(filterValue) ? 0xfffa6e3d : 0xff5a5a5a);
			tv.setOnClickListener(view1 -> {

                KeyValue kv = (KeyValue) view1.getTag();
                viewParent.setTag(BaseUtil.getStringValue(kv.value));

                TextView tv_title = ((TextView) viewParent.findViewById(R.id.common_filter_tv));
                ImageView iv = (ImageView) viewParent.findViewById(R.id.common_filter_iv);

                tv_title.setText(BaseUtil.getStringValue(kv.key));

                // An option with an empty value acts as "all": the title reverts to the
                // condition's display text in black, and the empty value is still stored in the
                // map.
                if (TextUtils.isEmpty(kv.value)) {
                    tv_title.setText(info.display);
                }

                if(!TextUtils.isEmpty(kv.value)){
                    tv_title.setTextColor(ContextCompat.getColor(mAct,R.color.status_default));
                    iv.setImageResource(R.drawable.sanjiao_02);
                }else{
                    tv_title.setTextColor(ContextCompat.getColor(mAct,R.color.text_color_black));
                    iv.setImageResource(R.drawable.sanjiao_01);
                }

                mParamMap.put(info.field, kv.value);
                if(mAct != null){
                    mAct.doFilter();
                }

                mPopupWindow.dismiss();

            });
			ll_content.addView(view);
		}

		mPopupWindow = new PopupWindow(mView, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT,true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		if (Build.VERSION.SDK_INT == 24) {
			int[] location = new int[2];
			viewParent.getLocationOnScreen(location);
			int x = location[0];
			int y = location[1];
			mPopupWindow.showAtLocation(viewParent, Gravity.NO_GRAVITY, 0, viewParent.getHeight() + y);
		} else {
			mPopupWindow.showAsDropDown(viewParent);
		}
	}

	/**
	 * Each path carries a %s placeholder and is passed with it to Config.getRealURL.
	 */
	private String getURL() {
		String url;
		switch (mType){
			case FILTER_TYPE_WATER:
				url = "%s/water/naturalwater/list/conditions";
				break;

			case FILTER_TYPE_HYDRANT:
				url = "%s/water/firehydrant/list/conditions";
				break;

			case FILTER_TYPE_PLAN:
				url = "%s/unit/plans/list/conditions";
				break;

			case FILTER_TYPE_LATENT:
				url = "%s/latent/list/conditions";
				break;

			case FILTER_TYPE_ACCOUNT:
				url = "%s/user/list/conditions";
				break;

			case FILTER_TYPE_DUTY:
				url = "%s/fight/duty/task/list/conditions";
				break;

			case FILTER_TYPE_UNIT:
			default:
				url = "%s/unit/enterprise/list/conditions";
				break;
		}
		return url;
	}

	/**
	 * Returns a new map on each call, inline picks first and drawer values after, so a drawer
	 * value wins for the same field; it also restyles the "more" button as a side effect.
	 */
	public Map<String, String> getmParamMap() {
		Map<String, String> result = new HashMap<>();
		if(mParamMap != null && mParamMap.size() > 0)
			result.putAll(mParamMap);

		Map<String, String> map = getmDrawLayoutParamMap();

		if(map != null && map.size() > 0){
			updateFilterMoreView(true);
			result.putAll(map);
		}else{
			updateFilterMoreView(false);
		}

		return result;
	}

	private Map<String, String> getmDrawLayoutParamMap() {
		return mFilterDrawLayouyView == null ? null : mFilterDrawLayouyView.getmParamMap();
	}

	public interface FilterListener{
		void doFilter();
	}
}
