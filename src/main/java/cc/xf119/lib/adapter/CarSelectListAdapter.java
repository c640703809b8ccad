/*
 * Multi-select list of cars. getView draws each CarInfo with a check icon chosen by whether
 * mSelectedList contains it. Tapping a row toggles its membership, reports the whole selection to
 * the ItemClicked callback and redraws the list. isZY, fixed at construction, picks which state
 * field drives the status label. The selection is shared with the caller, since the list passed in
 * is kept and changed in place.
 */
package cc.xf119.lib.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.CarInfo;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.utils.GlideUtils;

import java.util.ArrayList;

//车辆多选列表adapter
public class CarSelectListAdapter extends BaseAdapter {

	/**
	 * When true, the status label reads eventCarState. When false, it reads carState.
	 */
	public boolean isZY;
	public ArrayList<CarInfo> mBeanList = new ArrayList<>();
	/**
	 * Membership is tested with ArrayList contains and remove, so it follows CarInfo's equals.
	 */
	public ArrayList<CarInfo> mSelectedList = new ArrayList<>();
	public ItemClicked mItemClick;
	public Context mContext;

	public CarSelectListAdapter(Context context, ArrayList<CarInfo> selectedList, boolean isZY) {
		mContext = context;
		this.isZY = isZY;
		// A null selection keeps the empty list created at the field. Otherwise the caller's list
		// is used directly and is edited by clicks.
		if(selectedList != null)
			mSelectedList = selectedList;
	}

	/**
	 * Called after every toggle with the live selection list itself, not a copy.
	 */
	public interface ItemClicked{
		void onClick(ArrayList<CarInfo> selectedList);
	}
	public void setmItemClick(ItemClicked mItemClick) {
		this.mItemClick = mItemClick;
	}

	public void setList(ArrayList<CarInfo> list) {
		if (list != null) {
			mBeanList = list;
			notifyDataSetChanged();
		}
	}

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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = View.inflate(mContext, R.layout.car_select_list_item, null);
			holder = new ViewHolder();
			holder.ll_view = (LinearLayout)convertView.findViewById(R.id.car_select_list_item_ll_view);
			holder.iv_check = (ImageView) convertView.findViewById(R.id.car_select_list_item_iv_check);
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.car_select_list_item_iv_icon);
			holder.tv_name = (TextView) convertView.findViewById(R.id.car_select_list_item_tv_name);
			holder.tv_status = (TextView) convertView.findViewById(R.id.car_select_list_item_iv_status);
			holder.tv_carNo = (TextView) convertView.findViewById(R.id.car_select_list_item_tv_carNo);
			holder.tv_orgName = (TextView) convertView.findViewById(R.id.car_select_list_item_tv_orgName);
			convertView.setTag(holder);
		}

		CarInfo bean = mBeanList.get(position);
		holder.bean = bean;
		// The check icon is recomputed on every bind, which is why the click handler only needs
		// notifyDataSetChanged to refresh all rows.
		if(mSelectedList.contains(bean)){
			holder.iv_check.setImageResource(R.drawable.icon_check_ok);
		}else{
			holder.iv_check.setImageResource(R.drawable.icon_check_no);
		}

		GlideUtils.load43(mContext, Config.getImageOrVideoPath(bean.carPic), holder.iv_icon);
		holder.tv_name.setText(bean.carName);
		// Cleared first, so a state that is null or matches no branch below leaves the label
		// blank. For example, isZY true with eventCarState 2 shows 已归队 in status_default colour,
		// while eventCarState 3 shows nothing.
		holder.tv_status.setText("");

		if(isZY){
			if(bean.eventCarState!=null) {
				if (bean.eventCarState == -1){
					holder.tv_status.setText("待增援");
					holder.tv_status.setTextColor(ContextCompat.getColor(mContext,R.color.text_color_a0));
				}else if (bean.eventCarState == 0) {
					holder.tv_status.setText("未出警");
					holder.tv_status.setTextColor(ContextCompat.getColor(mContext,R.color.text_color_a0));
				}else if (bean.eventCarState == 1) {
					holder.tv_status.setText("已出警");
					holder.tv_status.setTextColor(ContextCompat.getColor(mContext,R.color.text_color_a0));
				}else if (bean.eventCarState == 2) {
					holder.tv_status.setText("已归队");
					holder.tv_status.setTextColor(ContextCompat.getColor(mContext,R.color.status_default));
				}
			}
		}else {
			// With isZY false, carState 0, 1 and 2 map to three labels. Only 1 uses text_color_a0.
			if(bean.carState!=null) {
				if (bean.carState == 0) {
					holder.tv_status.setText("备勤");
					holder.tv_status.setTextColor(ContextCompat.getColor(mContext, R.color.status_default));
				} else if (bean.carState == 1) {
					holder.tv_status.setText("出警");
					holder.tv_status.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_a0));
				}else if (bean.carState == 2) {
					holder.tv_status.setText("禁用");
					holder.tv_status.setTextColor(ContextCompat.getColor(mContext, R.color.status_default));
				}
			}
		}

		holder.tv_carNo.setText(BaseUtil.getStringValue(bean.stationName)  + " | " +BaseUtil.getStringValue(bean.carPlateNumber));

		// Distance text comes from BaseUtil.switchDistance, after a fixed prefix.
		holder.tv_orgName.setText("距离  "+ BaseUtil.switchDistance(bean.distance));

		// The listener below reads the bean back from this tag rather than from the holder.
		holder.ll_view.setTag(bean);
		holder.ll_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CarInfo bean = (CarInfo)v.getTag();

				// Toggle: a selected car is removed and any other car is added, so two taps return
				// the selection to where it started.
				if(mSelectedList.contains(bean)){
					mSelectedList.remove(bean);
				}else {
					mSelectedList.add(bean);
				}
				// The callback runs before the redraw and receives mSelectedList itself.
				if(mItemClick!=null) mItemClick.onClick(mSelectedList);
				notifyDataSetChanged();
			}
		});

		return convertView;
	}

	public static class ViewHolder {
		public CarInfo bean;
		ImageView iv_check;
		ImageView iv_icon;
		TextView tv_name;
		TextView tv_status;
		TextView tv_carNo;
		LinearLayout ll_view;
		TextView tv_orgName;
	}

}
