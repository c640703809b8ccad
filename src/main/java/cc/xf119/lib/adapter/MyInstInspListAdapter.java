/*
 * Binds building-installation inspection records into the same row layout used by the hydrant and
 * water inspection lists, through SimpleAdapter's bindView callback. Every field, including the
 * address, is taken from the nested installation object.
 */
package cc.xf119.lib.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.unit.InstInspInfo;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.recycleview.BaseViewHolder;
import cc.xf119.lib.base.recycleview.SimpleAdapter;
import cc.xf119.lib.bean.InstInfo;

import java.util.List;

public class MyInstInspListAdapter extends SimpleAdapter<InstInspInfo> {
    public MyInstInspListAdapter(Context context, List<InstInspInfo> data) {
        super(context, R.layout.my_water_insp_list_item, data);
    }

    @Override
    public void bindView(BaseViewHolder holder, int position, InstInspInfo bean) {
        // Binding is skipped entirely when the record or its nested installation is null.
        if(bean != null && bean.object != null){
            InstInfo info = bean.object;
            holder.setRoundImage(mContext,R.id.water_list_item_iv_icon,info.buildingInstPic,3, "Android_Image_100_75");
            holder.setText(R.id.water_list_item_name, info.buildingInstName);
            holder.setText(R.id.water_list_item_address, info.buildingInstLocation);
            TextView tv_inspTime = holder.getTextView(R.id.water_list_item_tv_inspTime);
            // Hides the time line when the installation has no last inspection time, so the label
            // is not shown alone; the text is still set.
            tv_inspTime.setVisibility(TextUtils.isEmpty(info.buildingInstLastInspectionTime) ? View.GONE : View.VISIBLE);
            tv_inspTime.setText("巡检时间  "+ BaseUtil.getTimeStr(info.buildingInstLastInspectionTime));
        }
    }
}
