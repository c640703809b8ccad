/*
 * Binds hydrant inspection records: inspector, time, description, location, and a status icon
 * chosen from the record's water status. The time is hidden when createTime is empty, and the icon
 * is hidden for status 0.
 */
package cc.xf119.lib.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.water.WaterInspInfo;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.recycleview.BaseViewHolder;
import cc.xf119.lib.base.recycleview.SimpleAdapter;

import java.util.List;

/**
 * 类别：Adapter - 消火栓巡检
 */
public class WaterInspListAdapter extends SimpleAdapter<WaterInspInfo> {

    public WaterInspListAdapter(Context context, List<WaterInspInfo> data) {
        super(context, R.layout.water_hydrant_insp_item, data);
    }

    @Override
    public void bindView(BaseViewHolder holder, int position, WaterInspInfo bean) {
        if (bean != null) {
            holder.setText(R.id.water_insp_item_tv_name, bean.userName);
            TextView tv_time = holder.getTextView(R.id.water_insp_item_tv_time);
            // Visibility is decided from the raw createTime before formatting, so an empty value
            // hides the view whatever getTimeStr returns.
            tv_time.setVisibility(!TextUtils.isEmpty(bean.createTime) ? View.VISIBLE : View.GONE);
            tv_time.setText(BaseUtil.getTimeStr(bean.createTime));
            holder.setText(R.id.water_insp_item_tv_desc, bean.waterDescription);
            holder.setText(R.id.water_insp_item_tv_address, "位置：" + BaseUtil.getStringValue(bean.waterLocation));


            ImageView iv_status = holder.getImageView(R.id.water_insp_item_iv_status_water);

            // Status maps to icons as 1 to label 03, 2 to label 01 and 3 to label 04, and any
            // other value keeps the label 01 default. For example, status 3 shows label 04 and
            // stays visible, while status 0 keeps the default icon but the next steps hide the
            // view.
            int waterStatus = bean.getWaterStatus();
            int imageResId = R.drawable.sy_ico_label_01;
            if(waterStatus == 1){
                imageResId = R.drawable.sy_ico_label_03;
            }else if(waterStatus == 2){
                imageResId = R.drawable.sy_ico_label_01;
            }else if(waterStatus == 3){
                imageResId = R.drawable.sy_ico_label_04;
            }

            iv_status.setImageResource(imageResId);
            // Visibility is set on every bind, so a row recycled from a status-0 record shows its
            // icon again.
            iv_status.setVisibility(waterStatus == 0 ? View.GONE : View.VISIBLE);

        }
    }
}
