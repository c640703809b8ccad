/*
 * Binds each DutyInfo to a car_person_setp1_item row, showing its sku code, warehouse name and
 * location name in tv1, tv2 and tv3.
 */
package cc.xf119.lib.act.home.equipment;

import android.content.Context;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.equipment.bean.DutyInfo;
import cc.xf119.lib.base.recycleview.BaseViewHolder;
import cc.xf119.lib.base.recycleview.SimpleAdapter;

import java.util.List;

public class CarPersonSetp1Adapter extends SimpleAdapter<DutyInfo> {

    public CarPersonSetp1Adapter(Context context, List<DutyInfo> list) {
        super(context, R.layout.car_person_setp1_item, list);
    }

    @Override
    public void bindView(BaseViewHolder holder, int position, DutyInfo bean) {
        // A null item sets no text, so the recycled row keeps whatever it showed before.
        if (bean != null) {
            holder.setText(R.id.tv1, bean.skucode);
            holder.setText(R.id.tv2, bean.warehousename);
            holder.setText(R.id.tv3, bean.locationname);
        }
    }

}
