/*
 * Lists media items for a unit with a rounded thumbnail and a title. In model 1 a preview button
 * opens the unit's media screen. The unit id and model are fixed at construction and shared by
 * every row.
 */
package cc.xf119.lib.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.unit.UnitPmtTabtAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.recycleview.BaseViewHolder;
import cc.xf119.lib.base.recycleview.SimpleAdapter;
import cc.xf119.lib.bean.MediaInfo;

import java.util.List;

public class UnitPmtListAdapter extends SimpleAdapter<MediaInfo> {

    private String mUnitId;
    private int mModel;

    public UnitPmtListAdapter(Context context, String unitId, List<MediaInfo> data, int model) {
        super(context, R.layout.unit_pmt_list_item, data);
        mUnitId = unitId;
        mModel = model;
    }

    @Override
    public void bindView(BaseViewHolder holder, int position, final MediaInfo bean) {
        if (bean != null) {
            holder.setRoundImage(mContext, R.id.unit_pmt_list_item_iv_icon, bean.multimediaOriginal, "Android_Image_120_120");
            holder.setText(R.id.unit_pmt_list_item_tv_title, bean.multimediaTitle);

            View view2 = holder.getView(R.id.unit_pmt_list_item_tv_view);
            // Visibility is set on every bind, so recycled rows follow the current model. In any
            // model other than 1 the button is gone, though the listener is still attached.
            view2.setVisibility(mModel == 1 ? View.VISIBLE : View.GONE);
            // The click shows a short toast, then opens UnitPmtTabtAct with the unit id and the
            // original media path of the clicked item, captured through the final bean.
            view2.setOnClickListener(v -> {
                Toast.makeText(mContext, "预览", Toast.LENGTH_SHORT).show();
                UnitPmtTabtAct.show(mContext, BaseUtil.getStringValue(mUnitId), bean.multimediaOriginal);
            });
        }
    }

}
