/*
 * Binds UnitDangerBean items to rows of the unit_inst_item layout. Each row shows a rounded
 * picture, the chemical name when a chemical is present, and a quantity text.
 */
package cc.xf119.lib.adapter;

import android.content.Context;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.recycleview.BaseViewHolder;
import cc.xf119.lib.base.recycleview.SimpleAdapter;
import cc.xf119.lib.bean.UnitDangerBean;

import java.util.List;

public class UnitDangerListManagerAdapter extends SimpleAdapter<UnitDangerBean> {
    /**
     * Stored from the constructor. bindView does not read it.
     */
    private String mUnitId;

    public UnitDangerListManagerAdapter(Context context, String unitId, List<UnitDangerBean> data) {
        super(context, R.layout.unit_inst_item, data);
        mUnitId = unitId;
    }

    @Override
    public void bindView(BaseViewHolder holder, int position, UnitDangerBean bean) {
        if (bean != null) {
            // The extra argument 5 is passed straight through to the holder's round-image helper.
            holder.setRoundImage(mContext, R.id.unit_inst_item_iv_icon, bean.pic, 5);
            String name = "";
            if (bean.chemical != null) {
                name = BaseUtil.getStringValue(bean.chemical.chemicalName);
            }
            holder.setText(R.id.unit_inst_item_tv_title, name);
            // Unlike UnitDangerListAdapter, the quantity label is always shown and the amount and
            // unit follow it with no spacing. For example, amount "10" and unit "kg" render as
            // 数量10kg.
            holder.setText(R.id.unit_inst_item_tv_desc, "数量" + BaseUtil.getStringValue(bean.amount) + BaseUtil.getStringValue(bean.unit));
        }
    }
}
