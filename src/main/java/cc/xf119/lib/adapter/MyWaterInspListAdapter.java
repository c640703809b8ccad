/*
 * Binds natural-water inspection records into the shared inspection-list row. The image, name,
 * address and last inspection time all come from the nested water source. Unlike the hydrant and
 * installation lists, it calls the setRoundImage overload without the numeric argument and passes
 * a different image key.
 */
package cc.xf119.lib.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.water.WaterInspInfo;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.recycleview.BaseViewHolder;
import cc.xf119.lib.base.recycleview.SimpleAdapter;
import cc.xf119.lib.bean.WaterInfo;

import java.util.List;

public class MyWaterInspListAdapter extends SimpleAdapter<WaterInspInfo> {
    public MyWaterInspListAdapter(Context context, List<WaterInspInfo> data) {
        super(context, R.layout.my_water_insp_list_item, data);
    }

    @Override
    public void bindView(BaseViewHolder holder, int position, WaterInspInfo bean) {
        // A null record or a null nested water source leaves the row unbound.
        if(bean != null){
            WaterInfo info = bean.water;
            if(info != null){
                holder.setRoundImage(mContext,R.id.water_list_item_iv_icon,info.naturalWaterPic, "Android_Image_80_60");
                holder.setText(R.id.water_list_item_name, info.naturalWaterName);
                holder.setText(R.id.water_list_item_address, info.naturalWaterLocation);
                TextView tv_inspTime = holder.getTextView(R.id.water_list_item_tv_inspTime);
                // The time line is hidden when the last inspection time is empty; its text is set
                // in both cases.
                tv_inspTime.setVisibility(TextUtils.isEmpty(info.naturalWaterLastInspectionTime) ? View.GONE : View.VISIBLE);
                tv_inspTime.setText("巡检时间  "+ BaseUtil.getTimeStr(info.naturalWaterLastInspectionTime));
            }
        }
    }
}
