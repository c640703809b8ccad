/*
 * Binds cameras into the unit-detail item layout, showing the cover, camera name and location. The
 * play icon is made visible on every row. This adapter sets no click handling itself.
 */
package cc.xf119.lib.adapter;

import android.content.Context;
import android.view.View;

import cc.xf119.lib.R;
import cc.xf119.lib.base.recycleview.BaseViewHolder;
import cc.xf119.lib.base.recycleview.SimpleAdapter;
import cc.xf119.lib.bean.WebCamsForUnit;

import java.util.List;

public class VideoListAdapter extends SimpleAdapter<WebCamsForUnit> {

    public VideoListAdapter(Context context, List<WebCamsForUnit> data) {
        super(context, R.layout.unit_detail_item_view_1, data);
    }

    @Override
    public void bindView(BaseViewHolder holder, int position, WebCamsForUnit bean) {
        if (bean != null) {

            holder.setRoundImage(mContext, R.id.unit_detail_item_view_1_iv_icon, bean.buildingWebcamCover);
            holder.getView(R.id.unit_detail_item_view_1_iv_play).setVisibility(View.VISIBLE);
            holder.setText(R.id.unit_detail_item_view_1_tv_title, bean.buildingWebcamName);
            holder.setText(R.id.unit_detail_item_view_1_tv_desc, bean.buildingWebcamLocation);
        }
    }

}
