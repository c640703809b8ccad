/*
 * Adapts a list of GeoInfo search results into a ListView, choosing one of three row layouts by
 * each item's geoType and showing a type icon, title and a second text line. getView asks
 * getItemViewType for the layout, then one of three binders inflates or reuses a row, fills it
 * through a cached holder, attaches a click listener and sets the highlight. The selected item,
 * mSelectedGeoInfo, is shared by binding and clicks and is matched by geoId. A first click on a
 * row selects it and posts a MapGeoEvent. A second click on the selected row opens its detail
 * instead.
 */
package cc.xf119.lib.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.bean.GeoInfo;
import cc.xf119.lib.event.MapGeoEvent;
import cc.xf119.lib.utils.GlideUtils;
import cc.xf119.lib.utils.MapUtil;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;

public class SearchMapResultListAdapter extends BaseAdapter {

	/**
	 * setList stores the caller's list by reference, so later changes to that list, including
	 * clear(), are seen on both sides.
	 */
	public ArrayList<GeoInfo> mBeanList = new ArrayList();
	/**
	 * These values must match what getItemViewType returns, and getViewTypeCount must cover all
	 * three.
	 */
	public static final int TYPE_ONE = 0;
	public static final int TYPE_TWO = 1;
	public static final int TYPE_THREE = 2;
	public Context mContext;

	private LayoutInflater mInflater;

	/**
	 * Only geoId is compared, so another GeoInfo object with the same geoId counts as selected
	 * too.
	 */
	private GeoInfo mSelectedGeoInfo = null;

	public SearchMapResultListAdapter(Context context) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
	}

	/**
	 * A null bean is ignored, so this method cannot clear the selection.
	 */
	public void setSelectedGeoInfo(GeoInfo bean) {
		if (bean == null) {
			return;
		}
		this.mSelectedGeoInfo = bean;
		notifyDataSetChanged();
	}

	public void setList(ArrayList<GeoInfo> arrayList) {
		if (arrayList == null) {
			return;
		}
		this.mBeanList = arrayList;
		notifyDataSetChanged();
	}

	/**
	 * Empties the stored list in place, which also empties any list that was handed to setList.
	 */
	public void clear() {
		if (mBeanList != null) {
			mBeanList.clear();
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mBeanList.size();
	}

	@Override
	public Object getItem(int position) {
		return mBeanList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * ListView recycles rows separately for each type in 0..2, so getViewOne/Two/Three can safely
	 * cast the tag of a reused row to their own holder class.
	 */
	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// Null items, empty types and unknown types all fall back to 0. For example, "boat" gets
		// row layout one.
		int type = 0;
		GeoInfo bean = mBeanList.get(position);
		if (bean == null || TextUtils.isEmpty(bean.geoType)) {
			return type;
		}
		String geoType = bean.geoType;
		// Unlike the other checks, contains is a case-sensitive substring test. "X3" matches here,
		// while "x3" matches no branch but still ends with the default 0.
		if ("building".equalsIgnoreCase(geoType)
				|| "enterprise".equalsIgnoreCase(geoType)
				|| "hydrant".equalsIgnoreCase(geoType)
				|| "water".equalsIgnoreCase(geoType)
				|| "X1,X2,X3,X4".contains(geoType) || "X5".equalsIgnoreCase(geoType)) {
			type = 0;
		} else if ("person".equalsIgnoreCase(geoType)
				|| "car".equalsIgnoreCase(geoType)) {
			type = 1;
		} else if ("preplan".equalsIgnoreCase(geoType)
				|| "equipment".equalsIgnoreCase(geoType)) {
			type = 2;
		}
		return type;
	}

	/**
	 * Returns -1 for a null or empty type. A type that matches no branch gets ss_tag_null.
	 */
	private int getIconRes(GeoInfo bean) {
		if (bean == null || TextUtils.isEmpty(bean.geoType)) {
			return -1;
		}
		String geoType = bean.geoType;
		int res = R.drawable.ss_tag_null;
		if ("building".equalsIgnoreCase(geoType)) {
			res = R.drawable.ss_tag_jian;
		} else if ("enterprise".equalsIgnoreCase(geoType)) {
			res = R.drawable.ss_tag_dan;
		} else if ("hydrant".equalsIgnoreCase(geoType)) {
			res = R.drawable.ss_tag_huo;
		} else if ("water".equalsIgnoreCase(geoType)) {
			res = R.drawable.ss_tag_shui;
		} else if ("X1,X2,X3,X4".equalsIgnoreCase(geoType)) {
			res = R.drawable.ss_tag_xiao;
		} else if ("X0".equalsIgnoreCase(geoType)
				|| "X1".equalsIgnoreCase(geoType)
				|| "X2".equalsIgnoreCase(geoType)
				|| "X3".equalsIgnoreCase(geoType)
				|| "X4".equalsIgnoreCase(geoType)) {
			res = R.drawable.ss_tag_xiao;
		} else if ("X5".equalsIgnoreCase(geoType)) {
			res = R.drawable.ss_tag_wei;
		} else if ("person".equalsIgnoreCase(geoType)) {
			res = R.drawable.ss_tag_ren;
		} else if ("car".equalsIgnoreCase(geoType)) {
			res = R.drawable.ss_tag_ren;
		} else if ("preplan".equalsIgnoreCase(geoType)) {
			res = R.drawable.ss_tag_yu;
		} else if ("equipment".equalsIgnoreCase(geoType)) {
			res = R.drawable.ss_tag_bei;
		}
		return res;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GeoInfo bean = mBeanList.get(position);
		// The type is computed from the same position as bean, so the binder always receives the
		// item that matches its layout.
		int type = getItemViewType(position);
		switch (type) {
			case TYPE_ONE:
				convertView = getViewOne(convertView, bean);
				break;
			case TYPE_TWO:
				convertView = getViewTwo(convertView, bean);
				break;
			case TYPE_THREE:
				convertView = getViewThree(convertView, bean);
				break;
		}
		return convertView;
	}

	/**
	 * 建筑，单位，消火栓，水源
	 */
	public View getViewOne(View convertView, GeoInfo bean) {
		HolderOne holder;
		// The reused row's tag was set by this same method when the row was first inflated,
		// because ListView recycles rows by view type.
		if (convertView != null) {
			holder = (HolderOne)convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.search_result_list_item1, null);
			holder = new HolderOne();
			holder.iv_type = convertView.findViewById(R.id.search_result_list_item1_type);
			holder.iv_icon = convertView.findViewById(R.id.search_result_list_item1_iv);
			holder.tv_name = convertView.findViewById(R.id.search_result_list_item1_tv_name);
			holder.tv_desc = convertView.findViewById(R.id.search_result_list_item1_tv_address);
			convertView.setTag(holder);
		}
		// The holder is reused across positions, so its bean is overwritten on every bind.
		holder.bean = bean;
		int res = getIconRes(bean);
		holder.iv_type.setImageResource(res);
		GlideUtils.load43(mContext, Config.getImageOrVideoPath(bean.geoCover), holder.iv_icon);
		holder.tv_name.setText(BaseUtil.getStringValue(bean.geoTitle, ""));
		holder.tv_desc.setText(BaseUtil.getStringValue(bean.geoLocation, ""));
		// The listener is attached again on every bind so that it captures this bean and not the
		// row's earlier one.
		setClickListener(convertView, bean);
		// Recycled rows would otherwise keep the highlight of the item they showed before, so the
		// background is set in both cases.
		convertView.setBackgroundResource(isSelected(bean) ? R.color.color_line_df : android.R.color.white);
		return convertView;
	}

	/**
	 * 人员，车辆
	 */
	public View getViewTwo(View convertView, GeoInfo bean) {
		HolderTwo holder;
		if (convertView != null) {
			holder = (HolderTwo)convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.search_result_list_item2, null);
			holder = new HolderTwo();
			holder.iv_type = (ImageView)convertView.findViewById(R.id.search_result_list_item2_type);
			holder.iv_icon = (ImageView)convertView.findViewById(R.id.search_result_list_item2_iv);
			holder.tv_name = (TextView)convertView.findViewById(R.id.search_result_list_item2_tv_name);
			holder.tv_desc = (TextView)convertView.findViewById(R.id.search_result_list_item2_tv_address);
			convertView.setTag(holder);
		}
		holder.bean = bean;
		int res = getIconRes(bean);
		holder.iv_type.setImageResource(res);
		// Unlike layout one, this image is loaded as a circle, and an extra argument is passed to
		// the path lookup.
		GlideUtils.showCircle(mContext, Config.getImageOrVideoPath(bean.geoCover, "Android_Image_100_75"), holder.iv_icon);
		holder.tv_name.setText(BaseUtil.getStringValue(bean.geoTitle));
		holder.tv_desc.setText(BaseUtil.getStringValue(bean.orgName));
		setClickListener(convertView, bean);
		convertView.setBackgroundResource(isSelected(bean) ? R.color.color_line_df : android.R.color.white);
		return convertView;
	}


	/**
	 * 预案
	 */
	public View getViewThree(View convertView, GeoInfo bean) {
		HolderThree holder;
		if (convertView != null) {
			holder = (HolderThree)convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.search_result_list_item3, null);
			holder = new HolderThree();
			holder.iv_type = (ImageView)convertView.findViewById(R.id.search_result_list_item3_type);
			holder.tv_name = (TextView)convertView.findViewById(R.id.search_result_list_item3_tv_name);
			holder.tv_desc = (TextView)convertView.findViewById(R.id.search_result_list_item3_tv_address);
			convertView.setTag(holder);
		}
		holder.bean = bean;
		int res = getIconRes(bean);
		holder.iv_type.setImageResource(res);
		holder.tv_name.setText(BaseUtil.getStringValue(bean.geoTitle, ""));
		holder.tv_desc.setText(BaseUtil.getStringValue(bean.geoLocation, ""));
		setClickListener(convertView, bean);
		convertView.setBackgroundResource(isSelected(bean) ? R.color.color_line_df : android.R.color.white);
		return convertView;
	}

	private void setClickListener(View convertView, GeoInfo bean) {
		if (convertView == null || bean == null) {
			return;
		}
		// A second click on the selected item opens its detail; otherwise it becomes the selection
		convertView.setOnClickListener(v -> {
			// A row with an empty geoId never matches the selection, so each click on it selects
			// it and posts the event again, and it never opens a detail.
			if (mSelectedGeoInfo != null && !TextUtils.isEmpty(mSelectedGeoInfo.geoId) && mSelectedGeoInfo.geoId.equals(bean.geoId)) {
				MapUtil.openDetail(mContext, bean.geoType, bean.geoId, null);

			} else {
				// This call triggers notifyDataSetChanged, which rebinds the rows so that the new
				// highlight shows. The event then passes the bean on to any EventBus subscribers.
				setSelectedGeoInfo(bean);
				EventBus.getDefault().post(new MapGeoEvent(bean));
			}
		});
	}

	/**
	 * 是否在地图上已经选中了
	 */
	private boolean isSelected(GeoInfo bean) {
		boolean flag = false;
		// Both ids must be non-empty. Two items without ids are never treated as the same
		// selection.
		if (mSelectedGeoInfo != null && !TextUtils.isEmpty(mSelectedGeoInfo.geoId) && bean != null && !TextUtils.isEmpty(bean.geoId)) {
			if (mSelectedGeoInfo.geoId.equals(bean.geoId)) {
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * Caches the row's child views so that rebinding skips findViewById.
	 */
	public static class HolderOne {
		ImageView iv_type;
		ImageView iv_icon;
		TextView tv_name;
		TextView tv_desc;
		public GeoInfo bean;
	}

	public static class HolderTwo {
		ImageView iv_type;
		ImageView iv_icon;
		TextView tv_name;
		TextView tv_desc;
		public GeoInfo bean;
	}

	/**
	 * Has no image view because layout three shows no picture.
	 */
	public static class HolderThree {
		ImageView iv_type;
		TextView tv_name;
		TextView tv_desc;
		public GeoInfo bean;
	}
}
