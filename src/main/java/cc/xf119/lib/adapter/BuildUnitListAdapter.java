/*
 * Binds UnitInfo items to build_unit_list_item rows through SimpleAdapter. Each item's picture
 * goes to a rounded image view, and its name and location go to two text views.
 */
package cc.xf119.lib.adapter;

import android.content.Context;

import cc.xf119.lib.R;
import cc.xf119.lib.base.recycleview.BaseViewHolder;
import cc.xf119.lib.base.recycleview.SimpleAdapter;
import cc.xf119.lib.bean.UnitInfo;

import java.util.List;

public class BuildUnitListAdapter extends SimpleAdapter<UnitInfo> {

    public BuildUnitListAdapter(Context context, List<UnitInfo> list) {
        super(context, R.layout.build_unit_list_item, list);
    }

    @Override
    public void bindView(BaseViewHolder holder, int position, UnitInfo bean) {
        // A null item leaves the row's views untouched.
        if (bean != null) {
            holder.setRoundImage(mContext, R.id.build_unit_item_iv_icon, bean.enterprisePic, 3, "Android_Image_80_60");
            holder.setText(R.id.build_unit_item_tv_name, bean.enterpriseName);
            holder.setText(R.id.build_unit_item_tv_location, bean.enterpriseLocation);
        }
    }

}
