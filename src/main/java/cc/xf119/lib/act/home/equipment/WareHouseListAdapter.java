/*
 * Binds each WareHouseInfo to a zb_org_list_item row and shows only its WareHouseName in
 * zb_org_item_tv; SimpleAdapter holds the list and inflates the rows.
 */
package cc.xf119.lib.act.home.equipment;

import android.content.Context;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.equipment.bean.WareHouseInfo;
import cc.xf119.lib.base.recycleview.BaseViewHolder;
import cc.xf119.lib.base.recycleview.SimpleAdapter;

import java.util.List;

public class WareHouseListAdapter extends SimpleAdapter<WareHouseInfo>{

    public WareHouseListAdapter(Context context, List<WareHouseInfo> list) {
        super(context, R.layout.zb_org_list_item, list);
    }

    @Override
    public void bindView(BaseViewHolder holder, int position, WareHouseInfo bean) {
        if(bean != null) {
            holder.setText(R.id.zb_org_item_tv, bean.WareHouseName);
        }
    }
}
