/*
 * Binds hydrant inspection records to rows of the shared inspection-list layout through the
 * SimpleAdapter base, which is given the layout id and calls bindView for each item. The image,
 * serial number and last inspection time come from the nested hydrant. The address comes from the
 * inspection record itself.
 */
package cc.xf119.lib.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.water.HydrantInspectionInfo;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.recycleview.BaseViewHolder;
import cc.xf119.lib.base.recycleview.SimpleAdapter;
import cc.xf119.lib.bean.HydrantInfo;

import java.util.List;

public class MyHydrantInspListAdapter extends SimpleAdapter<HydrantInspectionInfo> {
    public MyHydrantInspListAdapter(Context context, List<HydrantInspectionInfo> data) {
        super(context, R.layout.my_water_insp_list_item, data);
    }

    @Override
    public void bindView(BaseViewHolder holder, int position, HydrantInspectionInfo bean) {
        // A record with no nested hydrant leaves the row's views untouched.
        if (bean != null && bean.fireHydrant != null) {
            HydrantInfo info = bean.fireHydrant;
            holder.setRoundImage(mContext, R.id.water_list_item_iv_icon, info.fireHydrantPic, 3, "Android_Image_100_75");
            holder.setText(R.id.water_list_item_name, info.fireHydrantSerialNumber);
            holder.setText(R.id.water_list_item_address, bean.fireHydrantInspectionLocation);
            TextView tv_inspTime = holder.getTextView(R.id.water_list_item_tv_inspTime);
            // The time line is hidden when the hydrant has no last inspection time; its text is
            // set either way, so it is ready if a later bind shows it.
            tv_inspTime.setVisibility(TextUtils.isEmpty(info.fireHydrantLastInspectionTime) ? View.GONE : View.VISIBLE);
            tv_inspTime.setText("巡检时间  " + BaseUtil.getTimeStr(info.fireHydrantLastInspectionTime));
        }
    }
}
