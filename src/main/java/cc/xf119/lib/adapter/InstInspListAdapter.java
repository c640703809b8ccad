/*
 * Shows InstInspInfo inspection records through a plain ListView adapter that uses the view-holder
 * pattern. setList replaces the backing list and clear empties it, and each then calls
 * notifyDataSetChanged. getView fills name, formatted time, address and description from the
 * record at that position.
 */
package cc.xf119.lib.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.unit.InstInspInfo;
import cc.xf119.lib.base.BaseUtil;

import java.util.ArrayList;

public class InstInspListAdapter extends BaseAdapter {

	public Context mContext;
	public ArrayList<InstInspInfo> mBeanList = new ArrayList<>();

	public InstInspListAdapter(Context context) {
		this.mContext = context;
	}

	/**
	 * A null list is ignored and the old rows stay. The list is kept by reference, not copied, so
	 * later changes by the caller appear at the next refresh.
	 */
	public void setList(ArrayList<InstInspInfo> beanList) {
		if (beanList != null) {
			mBeanList = beanList;
			notifyDataSetChanged();
		}
	}

	/**
	 * Empties the list in place. After setList this is the caller's own list, so that list is
	 * emptied too.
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
		ViewHolder holder = null;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			// Inflated without a parent. The holder is stored in the tag, so recycled rows skip
			// the findViewById calls.
			convertView = View.inflate(mContext, R.layout.water_inspe_list_item, null);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.water_inspection_list_item_tv_name);
			holder.tv_time = (TextView) convertView.findViewById(R.id.water_inspection_list_item_tv_time);
			holder.tv_address = (TextView) convertView.findViewById(R.id.water_inspection_list_item_tv_address);
			holder.tv_desc = (TextView) convertView.findViewById(R.id.water_inspection_list_item_desc);
			convertView.setTag(holder);
		}
		InstInspInfo bean = mBeanList.get(position);
		holder.bean = bean;
		holder.tv_name.setText(bean.userName);
		holder.tv_time.setText(BaseUtil.getTimeStr(bean.inspectionCreateTime));
		holder.tv_address.setText(bean.inspectionLocation);
		holder.tv_desc.setText(bean.inspectionDescription);
		return convertView;
	}

	public static class ViewHolder {

		public InstInspInfo bean;
		TextView tv_name, tv_time, tv_address, tv_desc;

	}
}
