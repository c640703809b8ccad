/*
 * Lists cars to pick one from; cars whose ids were passed in as disabled show as already taken.
 * bindView checks the disabled ids first and the selected id second. setSelectedCarId changes the
 * pick and redraws the rows.
 */
package cc.xf119.lib.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.CarInfo;
import cc.xf119.lib.base.recycleview.BaseViewHolder;
import cc.xf119.lib.base.recycleview.SimpleAdapter;

import java.util.ArrayList;
import java.util.List;

public class SelectCarAdapter extends SimpleAdapter<CarInfo> {

    //选中的车
    private String mSelectedId;

    /**
     * Stays an empty list when the constructor gets null or an empty list, so bindView can call
     * contains without a null check.
     */
    private List<String> mDisableCarIds = new ArrayList<>();

    public SelectCarAdapter(Context context, List<CarInfo> selectCarInfos, List<String> disableCarIds) {
        super(context, R.layout.select_car_item, selectCarInfos);

        if (disableCarIds != null && disableCarIds.size() > 0) {
            this.mDisableCarIds = disableCarIds;
        }
    }

    @Override
    public void bindView(BaseViewHolder holder, int position, CarInfo info) {
        if (info == null) {
            return;
        }

        LinearLayout ll = holder.getLinearLayout(R.id.select_caar_item_ll);
        ImageView iv_icon = holder.getImageView(R.id.select_car_item_iv_check);
        TextView tv_carName = holder.getTextView(R.id.select_car_item_tv_carName);
        TextView tv_carNo = holder.getTextView(R.id.select_car_item_tv_carNo);

        int color;

        // A disabled id takes precedence over the selection: the row shows a check with grey text
        // on the app background, even if it is also mSelectedId. Other rows get black text on
        // white and a check only when their carId equals mSelectedId. Each branch sets the icon,
        // colour and background, because recycled rows keep the last row's look.
        if (!TextUtils.isEmpty(info.carId) && mDisableCarIds.contains(info.carId)) {
            iv_icon.setImageResource(R.drawable.icon_check_ok);
            color = ContextCompat.getColor(mContext, R.color.text_color_a0);
            ll.setBackgroundResource(R.color.app_background);
        } else {
            if (!TextUtils.isEmpty(mSelectedId) && !TextUtils.isEmpty(info.carId)
                    && mSelectedId.equals(info.carId)) {
                iv_icon.setImageResource(R.drawable.icon_check_ok);
            } else {
                iv_icon.setImageResource(R.drawable.icon_check_no);
            }
            color = ContextCompat.getColor(mContext, R.color.text_color_black);
            ll.setBackgroundColor(Color.WHITE);
        }

        tv_carName.setTextColor(color);
        tv_carNo.setTextColor(color);

        tv_carName.setText(info.carName);
        tv_carNo.setText(info.carPlateNumber);
    }

    /**
     * Empty ids are ignored, so the pick can be changed here but not cleared.
     */
    public void setSelectedCarId(String carId) {
        if (TextUtils.isEmpty(carId)) return;
        this.mSelectedId = carId;
        notifyDataSetChanged();
    }
}
