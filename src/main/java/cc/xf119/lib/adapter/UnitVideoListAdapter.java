/*
 * Lists a unit's cameras with cover, name and location, plus two actions per row. Preview starts
 * playback through LeChangeUtil, and edit opens UnitVideoAddAct for that camera under the unit id
 * given at construction.
 */
package cc.xf119.lib.adapter;

import android.content.Context;
import android.text.TextUtils;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.unit.UnitVideoAddAct;
import cc.xf119.lib.base.recycleview.BaseViewHolder;
import cc.xf119.lib.base.recycleview.SimpleAdapter;
import cc.xf119.lib.bean.WebCamsForUnit;
import cc.xf119.lib.utils.LeChangeUtil;

import java.util.List;

public class UnitVideoListAdapter extends SimpleAdapter<WebCamsForUnit> {

    private String mUnitId;

    public UnitVideoListAdapter(Context context, String unitId, List<WebCamsForUnit> data) {
        super(context, R.layout.unit_video_list_item, data);
        mUnitId = unitId;
    }

    @Override
    public void bindView(BaseViewHolder holder, int position, final WebCamsForUnit bean) {
        if (bean != null) {
            holder.setRoundImage(mContext, R.id.video_item_iv_icon, bean.buildingWebcamCover, 15);
            holder.setText(R.id.video_item_tv_name, bean.buildingWebcamName);
            holder.setText(R.id.video_item_tv_location, bean.buildingWebcamLocation);

            // Listeners are replaced on each bind, so each closure refers to the current row's
            // camera and not to one from a recycled row.
            holder.getImageView(R.id.video_item_iv_preview).setOnClickListener(v -> {
                // A camera without a playback parameter does nothing on preview, because the
                // parameter is what the player is started with.
                if(!TextUtils.isEmpty(bean.buildingWebcamParam)){
                    LeChangeUtil.startPlay(mContext, bean.buildingWebcamParam, bean.buildingWebcamName);
                }
            });

            holder.getImageView(R.id.video_item_iv_edit).setOnClickListener(v -> {
                // Edit passes this adapter's unit id and the row's camera object to the add
                // screen.
                UnitVideoAddAct.show(mContext, mUnitId, bean, null);
            });

        }
    }

}
