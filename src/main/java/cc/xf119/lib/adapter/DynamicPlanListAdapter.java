/*
 * Binds plan entries into list rows, showing each entry's setup, type name from getTypeName and
 * tactics text.
 */
package cc.xf119.lib.adapter;

import android.content.Context;

import cc.xf119.lib.R;
import cc.xf119.lib.base.recycleview.BaseViewHolder;
import cc.xf119.lib.base.recycleview.SimpleAdapter;
import cc.xf119.lib.bean.InstPlanInfo;

import java.util.List;

public class DynamicPlanListAdapter extends SimpleAdapter<InstPlanInfo> {
    public DynamicPlanListAdapter(Context context, List<InstPlanInfo> datas) {
        super(context, R.layout.dynamic_plan_list_item, datas);
    }

    @Override
    public void bindView(BaseViewHolder holder, final int position, final InstPlanInfo bean) {
        // A null entry skips binding, so a recycled row keeps its previous text.
        if (bean != null) {
            holder.setText(R.id.dynamic_plan_item_tv_name,   bean.setup);
            holder.setText(R.id.dynamic_plan_item_tv_type,   bean.getTypeName());
            holder.setText(R.id.dynamic_plan_item_tv_desc,   bean.tactics);
        }
    }
}
