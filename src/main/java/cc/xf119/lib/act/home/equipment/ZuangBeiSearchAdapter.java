/*
 * Binds each ZuangBeiInfo search result to the zb_search_item layout, showing its SkuCode,
 * warehouse name and location name in three text views; a null entry leaves the row untouched. The
 * activity's tap handler reads the full record from the same list this adapter displays.
 */
package cc.xf119.lib.act.home.equipment;

import android.content.Context;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.equipment.bean.ZuangBeiInfo;
import cc.xf119.lib.base.recycleview.BaseViewHolder;
import cc.xf119.lib.base.recycleview.SimpleAdapter;

import java.util.List;

public class ZuangBeiSearchAdapter extends SimpleAdapter<ZuangBeiInfo> {

    public ZuangBeiSearchAdapter(Context context, List<ZuangBeiInfo> datas) {
        super(context, R.layout.zb_search_item, datas);
    }

    @Override
    public void bindView(BaseViewHolder holder, int position, ZuangBeiInfo bean) {

        if (bean != null) {
            holder.setText(R.id.tv1, bean.SkuCode);
            holder.setText(R.id.tv2, bean.WarehouseName);
            holder.setText(R.id.tv3, bean.LocationName);
        }
    }

}
