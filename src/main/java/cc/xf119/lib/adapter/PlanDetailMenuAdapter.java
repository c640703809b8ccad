/*
 * Lists plan menu items, showing each item's content next to a two-digit sequence number derived
 * from its position.
 */
package cc.xf119.lib.adapter;

import android.content.Context;

import cc.xf119.lib.R;
import cc.xf119.lib.base.recycleview.BaseViewHolder;
import cc.xf119.lib.base.recycleview.SimpleAdapter;
import cc.xf119.lib.bean.PlanItem;

import java.util.List;

public class PlanDetailMenuAdapter extends SimpleAdapter<PlanItem> {

	public PlanDetailMenuAdapter(Context mContext,List<PlanItem> beanList) {
		super(mContext,R.layout.plan_detail_menu_items, beanList);
	}

	@Override
	public void bindView(BaseViewHolder holder, int position, PlanItem bean) {
		if(bean!=null){
			// Position is zero-based, so position 0 shows "01", 8 shows "09" and 9 shows "10";
			// from 100 on, three digits appear.
			int count = position+1;
			String countStr;
			if(count>9){
				countStr = ""+count;
			}else{
				countStr = "0"+count;
			}
			holder.setText(R.id.pdmi_tv_no, countStr);
			holder.setText(R.id.pdmi_tv_content,bean.itemContent);
		}
	}
}
