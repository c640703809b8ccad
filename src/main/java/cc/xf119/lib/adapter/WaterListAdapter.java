/*
 * Binds each WaterInfo to one row of the water_list_item layout, showing cover image, title and
 * location, then a capacity/way block, an inspection-time line and two status badges. Each
 * optional part has its visibility chosen from the bean's own fields, and the water badge's
 * drawable comes from getWaterStatus().
 */
package cc.xf119.lib.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.recycleview.BaseViewHolder;
import cc.xf119.lib.base.recycleview.SimpleAdapter;
import cc.xf119.lib.bean.WaterInfo;

import java.util.List;

public class WaterListAdapter extends SimpleAdapter<WaterInfo> {

    public WaterListAdapter(Context mContext, List<WaterInfo> mList) {
        super(mContext, R.layout.water_list_item, mList);
    }

    @Override
    public void bindView(BaseViewHolder holder, int position, WaterInfo bean) {
        // A null bean returns before any view is touched, so the row keeps whatever content and
        // visibility it already had.
        if (bean == null) return;

        holder.setImage43(mContext, R.id.water_list_item_iv_icon, bean.geoCover);
        holder.setText(R.id.water_list_item_name, bean.geoTitle);
        holder.setText(R.id.water_list_item_address, bean.geoLocation);
        TextView tv_water_count = holder.getTextView(R.id.water_list_item_count);
        TextView tv_water_way = holder.getTextView(R.id.water_list_item_way);
        View ll_water_count_way = holder.getView(R.id.water_list_item_ll_water_count_way);
        View tv_water_count_way = holder.getView(R.id.water_list_item_tv_water_count_way);
        String waterCount = BaseUtil.getStringValue(bean.naturalWaterCapacity);
        String waterWay = BaseUtil.getStringValue(bean.naturalWaterWaterWay);
        // The whole block is hidden only when both values are empty; otherwise each text shows on
        // its own, and the in-between view shows only when both are present, e.g. capacity "50"
        // with an empty way shows just the count.
        if (TextUtils.isEmpty(waterCount) && TextUtils.isEmpty(waterWay)) {
            ll_water_count_way.setVisibility(View.GONE);
        } else {
            ll_water_count_way.setVisibility(View.VISIBLE);
            tv_water_count_way.setVisibility(!TextUtils.isEmpty(waterCount) && !TextUtils.isEmpty(waterWay) ? View.VISIBLE : View.GONE);
            tv_water_count.setVisibility(!TextUtils.isEmpty(waterCount) ? View.VISIBLE : View.GONE);
            // The capacity text is set even when its view is hidden; the label is drawn grey and
            // the value orange.
            tv_water_count.setText(Html.fromHtml("<font color='#888888'>水量</font><font color='#f96d3a'>" + waterCount + "</font>"));
            tv_water_way.setVisibility(!TextUtils.isEmpty(waterWay) ? View.VISIBLE : View.GONE);
            tv_water_way.setText(waterWay);
        }

        TextView tv_inspTime = holder.getTextView(R.id.water_list_item_tv_inspTime);
        // Visibility is decided from the raw field, while the shown text uses the formatted time.
        tv_inspTime.setVisibility(!TextUtils.isEmpty(bean.naturalWaterLastInspectionTime) ? View.VISIBLE : View.GONE);
        tv_inspTime.setText("巡检时间  " + BaseUtil.getTimeStr(bean.naturalWaterLastInspectionTime));

        ImageView status_xunjian = holder.getImageView(R.id.water_list_item_iv_status_xunjian);
        ImageView status_water = holder.getImageView(R.id.water_list_item_iv_status_water);
        int waterStatus = bean.getWaterStatus();
        // Status 3 hides the inspection mark whatever showInspMark() returns.
        status_xunjian.setVisibility(waterStatus != 3 && bean.showInspMark() ? View.VISIBLE : View.GONE);
        // Status 2 and any value other than 1 or 3 keep this default label, e.g. status 5 shows
        // label_01; status 0 hides the badge instead.
        int waterResId = R.drawable.sy_ico_label_01;
        if (waterStatus == 1) {
            waterResId = R.drawable.sy_ico_label_03;
        } else if (waterStatus == 2) {
            waterResId = R.drawable.sy_ico_label_01;
        } else if (waterStatus == 3) {
            waterResId = R.drawable.sy_ico_label_04;
        }
        status_water.setImageResource(waterResId);
        status_water.setVisibility(waterStatus == 0 ? View.GONE : View.VISIBLE);
    }
}
