/*
 * Binds UnitFireVideoInfo entries to webcam rows. Each row has a cover image, a description of
 * name and location, and a play button that starts playback through LeChangeUtil. It also has an
 * enterprise block with a circular picture, the name and the location. The enterprise block falls
 * back to a placeholder image and blank text when data is absent.
 */
package cc.xf119.lib.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.recycleview.BaseViewHolder;
import cc.xf119.lib.base.recycleview.SimpleAdapter;
import cc.xf119.lib.bean.UnitFireVideoInfo;
import cc.xf119.lib.utils.GlideUtils;
import cc.xf119.lib.utils.LeChangeUtil;

import java.util.List;

public class UnitFireVideoAdapter extends SimpleAdapter<UnitFireVideoInfo> {

    public UnitFireVideoAdapter(Context context, List<UnitFireVideoInfo> data) {
        super(context, R.layout.unit_fire_video_item, data);
    }

    @Override
    public void bindView(BaseViewHolder holder, int position, UnitFireVideoInfo bean) {
        if (bean != null) {
            // The webcam name and location are joined with a "located at" phrase. Missing parts
            // are turned into strings by getStringValue.
            holder.setText(R.id.unit_video_item_tv_desc, BaseUtil.getStringValue(bean.buildingWebcamName) + "   位于" + BaseUtil.getStringValue(bean.buildingWebcamLocation));

            // The cover goes through setImage43 with a fixed string argument that the holder
            // helper receives.
            holder.setImage43(mContext, R.id.unit_video_item_iv_cover, BaseUtil.getStringValue(bean.buildingWebcamCover),"Android_Image_fire_video");

            ImageView iv_play = holder.getImageView(R.id.unit_video_item_iv_play);
            iv_play.setImageResource(R.drawable.fhdw_shiping_ico_bofang);
            // The listener is replaced on every bind and captures this row's bean, so a reused
            // play button always opens the currently bound webcam's parameters.
            iv_play.setOnClickListener(view -> LeChangeUtil.startPlay(mContext, bean.buildingWebcamParam, bean.buildingWebcamName));

            ImageView iv_unitPic = holder.getImageView(R.id.unit_video_item_iv_unitPic);
            TextView tv_unitName = holder.getTextView(R.id.unit_video_item_tv_unitName);
            TextView tv_unitLocation = holder.getTextView(R.id.unit_video_item_tv_location);
            // Every branch sets the picture and both texts, so a reused row never shows a previous
            // enterprise. An enterprise without a picture gets the loading_circle placeholder.
            if (bean.enterprise != null) {
                if(!TextUtils.isEmpty(bean.enterprise.enterprisePic)){
                    GlideUtils.showCircle(mContext, Config.getImageOrVideoPath(bean.enterprise.enterprisePic), iv_unitPic);
                }else{
                    iv_unitPic.setImageResource(R.drawable.loading_circle);
                }
                tv_unitName.setText(BaseUtil.getStringValue(bean.enterprise.enterpriseName));
                tv_unitLocation.setText(BaseUtil.getStringValue(bean.enterprise.enterpriseLocation));
            } else {
                iv_unitPic.setImageResource(R.drawable.loading_circle);
                tv_unitName.setText("");
                tv_unitLocation.setText("");
            }
        }
    }
}
