/*
 * Binds each DutyInfo row to the zan_bao_setp2_item layout, writing its skucode and on-hand
 * quantity into two text views; a null entry leaves the row's views untouched.
 */
package cc.xf119.lib.act.home.equipment;

import android.content.Context;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.equipment.bean.DutyInfo;
import cc.xf119.lib.base.recycleview.BaseViewHolder;
import cc.xf119.lib.base.recycleview.SimpleAdapter;

import java.util.List;

public class ZanBaoSetp2Adapter extends SimpleAdapter<DutyInfo> {

    public ZanBaoSetp2Adapter(Context context, List<DutyInfo> datas) {
        super(context, R.layout.zan_bao_setp2_item, datas);
    }

    @Override
    public void bindView(BaseViewHolder holder, int position, DutyInfo bean) {

        if (bean != null) {
            holder.setText(R.id.tv, bean.skucode);
            holder.setText(R.id.tv2, bean.qtyonhand);
        }
    }

}
