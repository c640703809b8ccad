/*
 * Binds each LocationInfo to a zan_bao_setp1_item row and shows only its LocationName;
 * SimpleAdapter holds the list and inflates the rows.
 */
package cc.xf119.lib.act.home.equipment;

import android.content.Context;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.equipment.bean.LocationInfo;
import cc.xf119.lib.base.recycleview.BaseViewHolder;
import cc.xf119.lib.base.recycleview.SimpleAdapter;

import java.util.List;

public class ZanBaoSetp1Adapter extends SimpleAdapter<LocationInfo>{

    public ZanBaoSetp1Adapter(Context context, List<LocationInfo> list) {
        super(context, R.layout.zan_bao_setp1_item, list);
    }

    @Override
    public void bindView(BaseViewHolder holder, int position, LocationInfo bean) {
        if(bean != null) {
            holder.setText(R.id.tv, bean.LocationName);
        }
    }
}
