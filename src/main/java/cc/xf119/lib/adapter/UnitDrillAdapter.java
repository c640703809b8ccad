/*
 * Binds DrillInfo entries to rows showing the drill title and its score, formatted to one decimal
 * with a points suffix.
 */
package cc.xf119.lib.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.recycleview.BaseViewHolder;
import cc.xf119.lib.base.recycleview.SimpleAdapter;
import cc.xf119.lib.bean.DrillInfo;

import java.util.List;

public class UnitDrillAdapter extends SimpleAdapter<DrillInfo> {
    public UnitDrillAdapter(Context context, List<DrillInfo> data) {
        super(context, R.layout.unit_drill_list_item, data);
    }

    @Override
    public void bindView(BaseViewHolder holder, int position, DrillInfo bean) {
        if (bean != null) {
            holder.setText(R.id.unit_detail_yl_item_tv_desc, bean.drillTitle);
            TextView tv_fenSu= holder.getTextView(R.id.unit_detail_yl_item_tv_fenSu);
            // INVISIBLE rather than GONE keeps the score's space in the layout when drillScore is
            // empty. The text is still set on the next line either way.
            tv_fenSu.setVisibility(TextUtils.isEmpty(bean.drillScore)?View.INVISIBLE:View.VISIBLE);
            tv_fenSu.setText(BaseUtil.formatDoubleWithOnePoint(bean.drillScore)+"分");
        }
    }
}
