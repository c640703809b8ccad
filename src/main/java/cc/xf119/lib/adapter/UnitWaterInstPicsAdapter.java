/*
 * Shows grouped media for a water source: each row has a group title and a nine-grid of that
 * group's pictures. The water id, type and remove-right flag are shared across all rows and passed
 * to every grid on bind.
 */
package cc.xf119.lib.adapter;

import android.content.Context;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.recycleview.BaseViewHolder;
import cc.xf119.lib.base.recycleview.SimpleAdapter;
import cc.xf119.lib.bean.MediaGroupInfo;
import cc.xf119.lib.view.NineGridlayout;

import java.util.List;

public class UnitWaterInstPicsAdapter extends SimpleAdapter<MediaGroupInfo> {

    private String mWaterId;
    private int mType;
    /**
     * Starts false, and setHasRemoveRight changes it only for rows bound afterwards. Rows already
     * on screen keep the old value until they are bound again.
     */
    private boolean hasRemoveRight = false;

    public UnitWaterInstPicsAdapter(Context context, List<MediaGroupInfo> data, String waterId, int type) {
        super(context, R.layout.unit_water_inst_pic_item, data);
        mWaterId = waterId;
        mType = type;
    }

    @Override
    public void bindView(BaseViewHolder holder, int position, MediaGroupInfo bean) {
        if (bean != null) {
            holder.setText(R.id.water_pic_item_tv, bean.title);

                NineGridlayout mNineGridlayout = (NineGridlayout) holder.getView(R.id.water_pic_item_ngl);
                mNineGridlayout.setImagesData(bean.medias, hasRemoveRight, mType, BaseUtil.getStringValue(mWaterId));
        }
    }


    public void setHasRemoveRight(boolean hasRemoveRight) {
        this.hasRemoveRight = hasRemoveRight;
    }

}
