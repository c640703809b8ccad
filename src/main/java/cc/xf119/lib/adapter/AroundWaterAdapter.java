/*
 * Shows nearby water sources in a ListView. setList swaps in a new list, and getView inflates or
 * reuses a row and fills it from the WaterInfo at that position. Tapping a row opens
 * WaterDetailAct for that item's geoId. The row's ViewHolder is stored as the view tag and carries
 * the current bean, so the click handler reads whichever item the row shows at that moment.
 */
package cc.xf119.lib.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.water.WaterDetailAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.bean.WaterInfo;
import cc.xf119.lib.utils.GlideUtils;

import java.util.ArrayList;

public class AroundWaterAdapter extends BaseAdapter {
	public ArrayList<WaterInfo> mBeanList = new ArrayList<>();
	public Context mContext;
	
	public AroundWaterAdapter(Context context){
		mContext =  context;
	}

	/**
	 * Keeps the caller's list object itself rather than a copy. A null argument is ignored and
	 * leaves the old list and display unchanged.
	 */
	public void setList(ArrayList<WaterInfo> list) {
		if (list != null) {
			mBeanList = list;
			notifyDataSetChanged();
		}
	}

	/**
	 * Empties the list currently held, which is the same object last passed to setList, so the
	 * caller's list is emptied too.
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A reused row already carries its ViewHolder as its tag. Only a freshly inflated row
		// looks up its child views.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = View.inflate(mContext, R.layout.around_water_item, null);
			holder = new ViewHolder();
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.around_water_item_iv_icon);
			holder.tv_name = (TextView) convertView.findViewById(R.id.around_water_tv_name);
			holder.tv_distance = (TextView) convertView.findViewById(R.id.around_water_tv_distance);
			holder.tv_water_count = (TextView) convertView.findViewById(R.id.around_water_tv_water_count);
			holder.tv_water_type = (TextView) convertView.findViewById(R.id.around_water_tv_water_type);
			holder.tv_address = (TextView) convertView.findViewById(R.id.around_water_tv_address);
			convertView.setTag(holder);
		}

		WaterInfo bean = mBeanList.get(position);
		// Updated on every bind. If a row first used for position 0 is reused for position 5, a
		// click on it opens item 5's geoId.
		holder.bean = bean;

		GlideUtils.load43(mContext, Config.getImageOrVideoPath(bean.geoCover), holder.iv_icon);
		holder.tv_name.setText(bean.geoTitle);
		holder.tv_distance.setText(BaseUtil.switchDistance(bean.distance));
		holder.tv_address.setText(bean.geoLocation);
		holder.tv_water_count.setText(BaseUtil.formatDouble(bean.naturalWaterStorage) + "t");
		holder.tv_water_type.setText(BaseUtil.getStringValue(bean.naturalWaterWaterWay));

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewHolder holder = (ViewHolder)v.getTag();
				WaterDetailAct.show(mContext, holder.bean.geoId);
			}
		});

		return convertView;
	}

	static class ViewHolder {
		WaterInfo bean;
		TextView tv_name;
		TextView tv_distance;
		TextView tv_water_count;
		TextView tv_water_type;
		ImageView iv_icon;
		TextView tv_address;
	}

}
