/*
 * Binds InstInfo entries to rows with a rounded picture, a name and a location. In model 2 each
 * row also shows a check mark. The mark is on only for the entry whose buildingInstId equals the
 * id last given to setSelectedId.
 */
package cc.xf119.lib.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cc.xf119.lib.R;
import cc.xf119.lib.base.recycleview.BaseViewHolder;
import cc.xf119.lib.base.recycleview.SimpleAdapter;
import cc.xf119.lib.bean.InstInfo;

import java.util.List;

public class InstListAdapter extends SimpleAdapter<InstInfo> {
    private int mModel;
    private String mUnitId;
    private String mSelectedId;

    public InstListAdapter(Context context, int model, String unitId, List<InstInfo> instList) {
        super(context, R.layout.inst_list_item, instList);
        mUnitId = unitId;
        mModel = model;
    }

    @Override
    public void bindView(BaseViewHolder holder, int pos, InstInfo bean) {
        if (bean != null) {
            ImageView iv_check = holder.getImageView(R.id.unit_inst_item_iv_check);
            if (mModel == 2) { //模式2需要显示单选框
                iv_check.setVisibility(View.VISIBLE);
                // Both ids must be non-empty to match, so an entry without an id never looks
                // selected.
                int resId = (!TextUtils.isEmpty(mSelectedId) && !TextUtils.isEmpty(bean.buildingInstId) && mSelectedId.equals(bean.buildingInstId)) ? R.drawable.icon_check_ok : R.drawable.icon_check_no;
                iv_check.setImageResource(resId);
            } else {
                iv_check.setVisibility(View.GONE);
            }
            holder.setRoundImage(mContext, R.id.unit_inst_item_iv_icon, bean.buildingInstPic, 3, "Android_Image_120_120");
            // 名称
            holder.setText(R.id.unit_inst_item_tv_title, bean.buildingInstName);
            // 位置
            holder.setText(R.id.unit_inst_item_tv_desc, bean.buildingInstLocation);
        }
    }

    /**
     * An empty or null id keeps the previous selection, so this cannot clear it. The list is
     * redrawn either way, so every row's check mark is bound again.
     */
    public void setSelectedId(String instId) {
        if (!TextUtils.isEmpty(instId)) {
            mSelectedId = instId;
        }
        notifyDataSetChanged();
    }
}
