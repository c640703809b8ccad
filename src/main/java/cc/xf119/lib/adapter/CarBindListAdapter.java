/*
 * Binds CarInfo items to car_bind_list_item rows, showing the picture, name and plate number plus
 * the bound user. Whether a user is bound decides the user icon's visibility, the name text and
 * its colour.
 */
package cc.xf119.lib.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.CarInfo;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.recycleview.BaseViewHolder;
import cc.xf119.lib.base.recycleview.SimpleAdapter;

import java.util.List;

public class CarBindListAdapter extends SimpleAdapter<CarInfo> {

    public CarBindListAdapter(Context context, List<CarInfo> list) {
        super(context, R.layout.car_bind_list_item, list);
    }

    @Override
    public void bindView(BaseViewHolder holder, int position, CarInfo bean) {
        // A null item leaves the row's views as they were.
        if (bean != null) {
            holder.setImage45(mContext, R.id.car_bind_list_item_iv_icon, bean.carPic, "Android_Image_97_120");
            holder.setText(R.id.car_bind_list_item_tv_carName, bean.carName);
            holder.setText(R.id.car_bind_list_item_tv_carNo, bean.carPlateNumber);

            ImageView iv_userIcon = holder.getImageView(R.id.car_bind_list_item_iv_userIcon);

            TextView tv_userName = holder.getTextView(R.id.car_bind_list_item_tv_userName);
            // Both branches set visibility, text and colour together, so each bind fully decides
            // the user area. With no user, the icon is gone and the label 未绑定 shows in
            // status_default colour.
            if(bean.user==null){
                iv_userIcon.setVisibility(View.GONE);
                tv_userName.setText("未绑定");
                tv_userName.setTextColor(mContext.getResources().getColor(R.color.status_default));
            }else{
                iv_userIcon.setVisibility(View.VISIBLE);
                // The name passes through BaseUtil.getStringValue, and the text turns
                // text_color_black.
                tv_userName.setText(BaseUtil.getStringValue(bean.user.realname));
                tv_userName.setTextColor(mContext.getResources().getColor(R.color.text_color_black));
            }
        }
    }

}
