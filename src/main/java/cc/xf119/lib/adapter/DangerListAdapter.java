/*
 * Lists hazardous chemicals. setList replaces the backing list and triggers a redraw. getView
 * fills each row with names, molecular formula and GB, UN and CAS numbers. Tapping the detail area
 * opens DangerDetailAct with the chemical's id and name. getList hands back the same list object
 * the adapter reads from.
 */
package cc.xf119.lib.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.danger.DangerDetailAct;
import cc.xf119.lib.bean.DangerBean;

import java.util.ArrayList;
import java.util.List;

public class DangerListAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Starts empty, so getCount returns 0 before setList is called.
	 */
	private List<DangerBean> mList = new ArrayList<>();

	public DangerListAdapter(Context context) {
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Read before the row is set up. It is final so the click lambda below can capture it.
		final DangerBean bean = mList.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.danger_list_item, null);
			holder = new ViewHolder();
			holder.rl_detail = (RelativeLayout) convertView.findViewById(R.id.danger_list_item_rl_detail);
			holder.tv_name = (TextView) convertView.findViewById(R.id.danger_list_item_tv_name);
			holder.tv_alias = (TextView) convertView.findViewById(R.id.danger_list_item_tv_alias);
			holder.tv_englishName = (TextView) convertView.findViewById(R.id.danger_list_item_tv_englishName);
			holder.tv_molecularFormula = (TextView) convertView.findViewById(R.id.danger_list_item_tv_molecularFormula);
			holder.tv_gb = (TextView) convertView.findViewById(R.id.danger_list_item_tv_gb);
			holder.tv_un = (TextView) convertView.findViewById(R.id.danger_list_item_tv_un);
			holder.tv_cas = (TextView) convertView.findViewById(R.id.danger_list_item_tv_cas);

			holder.mBean = null;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Overwrites the holder's item on every bind, for both new and reused rows.
		holder.mBean = bean;

		holder.rl_detail.setTag(bean);
		// A new lambda replaces the old listener on each bind, so a reused row opens the chemical
		// it currently shows.
		holder.rl_detail.setOnClickListener(v -> {
			DangerDetailAct.show(mContext,bean.chemicalId, bean.chemicalName);
		});
		holder.tv_name.setText(bean.chemicalName);
		holder.tv_alias.setText(bean.chemicalAlias);
		holder.tv_englishName.setText(bean.chemicalEnglishName);
		// Each code line gets a fixed label prefix. A null field is appended by string
		// concatenation as the text null.
		holder.tv_molecularFormula.setText("分子式：" + bean.chemicalMolecularFormula);
		holder.tv_gb.setText("GB编号：" + bean.chemicalGbNumber);
		holder.tv_un.setText("UN编号：" + bean.chemicalUnNumber);
		holder.tv_cas.setText("CAS编号：" + bean.chemicalCasNumber);

		return convertView;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<DangerBean> getList() {
		return mList;
	}

	/**
	 * Stores the given list itself, not a copy, then asks the ListView to redraw.
	 */
	public void setList(List<DangerBean> list) {
		mList = list;
		notifyDataSetChanged();
	}

	public static class ViewHolder {
		public DangerBean mBean;
		RelativeLayout rl_detail;
		TextView tv_name;
		TextView tv_alias;
		TextView tv_englishName;
		TextView tv_molecularFormula;
		TextView tv_gb;
		TextView tv_un;
		TextView tv_cas;

	}

}
