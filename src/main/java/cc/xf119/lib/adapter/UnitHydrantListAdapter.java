/*
 * Binds HydrantInfo entries to hydrant rows. Each row shows a rounded picture, the serial number,
 * the pipe-network diameter, the type text and the address.
 */
package cc.xf119.lib.adapter;

import android.content.Context;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.recycleview.BaseViewHolder;
import cc.xf119.lib.base.recycleview.SimpleAdapter;
import cc.xf119.lib.bean.HydrantInfo;

import java.util.List;

public class UnitHydrantListAdapter extends SimpleAdapter<HydrantInfo> {
    public UnitHydrantListAdapter(Context context, List<HydrantInfo> data) {
        super(context, R.layout.unit_hydrant_list_item, data);
    }

    @Override
    public void bindView(BaseViewHolder holder, int position, HydrantInfo bean) {
        if (bean != null) {
            // The picture is passed to the round-image helper together with the argument 3 and a
            // fixed string argument.
            holder.setRoundImage(mContext, R.id.hydrant_list_item_iv_icon, bean.fireHydrantPic, 3,"Android_Image_80_60");
            holder.setText(R.id.hydrant_list_item_name, bean.fireHydrantSerialNumber);
            // The diameter goes through BaseUtil.formatDouble, and the shape code becomes text
            // through BaseUtil.getShapeStr.
            holder.setText(R.id.hydrant_list_item_diameter, "管网直径  " + BaseUtil.formatDouble(bean.fireHydrantTubeDiameter));
            holder.setText(R.id.hydrant_list_item_type, "类型  " + BaseUtil.getShapeStr(bean.fireHydrantTubeShape));
            // A missing location shows as an empty string.
            holder.setText(R.id.hydrant_list_item_address, BaseUtil.getStringValue(bean.fireHydrantLocation,""));
        }
    }
}
