/*
 * Binds each DutyInfo to a duty_xunlian_item row showing its sku code and its on-hand quantity.
 */
package cc.xf119.lib.act.home.equipment;

import android.content.Context;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.equipment.bean.DutyInfo;
import cc.xf119.lib.base.recycleview.BaseViewHolder;
import cc.xf119.lib.base.recycleview.SimpleAdapter;

import java.util.List;

public class DutyXunLianAdapter extends SimpleAdapter<DutyInfo> {

    public DutyXunLianAdapter(Context context, List<DutyInfo> list) {
        super(context, R.layout.duty_xunlian_item, list);
    }

    @Override
    public void bindView(BaseViewHolder holder, int position, DutyInfo bean) {
        // A null item sets no text, so the recycled row keeps its previous values.
        if (bean != null) {
            holder.setText(R.id.tv, bean.skucode);
            holder.setText(R.id.tv2, bean.qtyonhand);
        }
    }

}
