/*
 * Binds UserGroupInfo rows to the user_group_item layout and tracks a multi-selection in
 * mSelectedGroup. updateSelected toggles one entry, and bindView draws a checked or unchecked icon
 * by membership. Lookup goes through UserGroupInfo.equals, so two objects with the same groupId
 * count as the same selection.
 */
package cc.xf119.lib.bean;

import android.content.Context;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.recycleview.BaseViewHolder;
import cc.xf119.lib.base.recycleview.SimpleAdapter;

import java.util.ArrayList;
import java.util.List;

public class UserGroupAdapter extends SimpleAdapter<UserGroupInfo>{

	/**
	 * Public so callers can read the chosen groups; entries keep the order in which they were
	 * selected.
	 */
	public ArrayList<UserGroupInfo> mSelectedGroup = new ArrayList<UserGroupInfo>();
	public UserGroupAdapter(Context context, List<UserGroupInfo> dataList) {
		super(context, R.layout.user_group_item, dataList);
	}
	
	/**
	 * Removes the group if already present, otherwise adds it, then calls updateData with the same
	 * position.
	 */
	public void updateSelected(int position,UserGroupInfo info){
		if(mSelectedGroup.contains(info)){
			mSelectedGroup.remove(info);
		}else{
			mSelectedGroup.add(info);
		}
		updateData(position);
	}

	@Override
	public void bindView(BaseViewHolder holder, int position,
			UserGroupInfo bean) {
		// A null bean leaves the row's views as they were.
		if(bean != null){
			if(mSelectedGroup.contains(bean)){
				holder.setImage43(mContext, R.id.user_group_item_iv, R.drawable.icon_check_ok);
			}else{
				holder.setImage43(mContext, R.id.user_group_item_iv, R.drawable.icon_check_no);
			}
			holder.setText(R.id.user_group_item_tv_title, BaseUtil.getStringValue(bean.groupName));
			holder.setText(R.id.user_group_item_tv_desc, BaseUtil.getStringValue(bean.groupDescription));
		}
	}
}
