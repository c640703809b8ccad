/*
 * Fills a list row with one inspection record: who did it, when, where and what was noted. It
 * reuses the layout and view ids of the water detail item, so changes to that layout affect this
 * list too.
 */
package cc.xf119.lib.adapter;

import android.content.Context;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.unit.InstInspInfo;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.recycleview.BaseViewHolder;
import cc.xf119.lib.base.recycleview.SimpleAdapter;

import java.util.List;

public class UnitInspRecordListAdapter extends SimpleAdapter<InstInspInfo> {

    public UnitInspRecordListAdapter(Context context, List<InstInspInfo> data) {
        super(context, R.layout.water_detail_item, data);
    }

    @Override
    public void bindView(BaseViewHolder holder, int position, InstInspInfo bean) {
        if (bean != null) {
            holder.setText(R.id.water_detail_item_tv_name, bean.userName);
            holder.setText(R.id.water_detail_item_tv_time, BaseUtil.getTimeStr(bean.inspectionCreateTime));
            // The location is shown after a fixed label string.
            holder.setText(R.id.water_detail_item_tv_address, "位置：" + bean.inspectionLocation);
            holder.setText(R.id.water_detail_item_tv_desc, bean.inspectionDescription);
        }
    }
}
