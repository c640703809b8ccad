/*
 * Binds one inspection record per list row: the inspector's name and organization, the formatted
 * creation time, an optional description, and a row of tags built from the comma-separated opts
 * string. Rows are recycled, so every view that one record may change is reset on each bind before
 * it is set again.
 */
package cc.xf119.lib.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.unit.UnitInspInfo;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.recycleview.BaseViewHolder;
import cc.xf119.lib.base.recycleview.SimpleAdapter;
import cc.xf119.lib.view.FlowLayout;

import java.util.List;

public class UnitInspListAdapter extends SimpleAdapter<UnitInspInfo> {

    public UnitInspListAdapter(Context context, List<UnitInspInfo> data) {
        super(context, R.layout.unit_insp_list_item, data);
    }

    @Override
    public void bindView(BaseViewHolder holder, int position, UnitInspInfo bean) {
        if (bean != null) {
            // Name and organization default to empty strings, so a record without a user still
            // clears any text left from a recycled row.
            String userName = "", userOrgName = "";
            if (bean.user != null) {
                userName = BaseUtil.getStringValue(bean.user.realname);
                userOrgName = BaseUtil.getStringValue(bean.user.orgName);
            }
            holder.setText(R.id.unit_insp_item_tv_name, userName);
            holder.setText(R.id.unit_insp_item_tv_orgName, "  — " + userOrgName);
            holder.setText(R.id.unit_insp_item_tv_time, BaseUtil.getTimeStr(bean.createTime));


            // The description view is hidden when content is null or empty, so rows without text
            // take no space.
            holder.setText(R.id.unit_insp_item_tv_desc, bean.content).setVisibility(!TextUtils.isEmpty(bean.content) ? View.VISIBLE : View.GONE);


            FlowLayout mFlowLayout = holder.getFlowLayout(R.id.unit_insp_item_fl);
            // Clearing and hiding the flow layout first keeps tags from an earlier record off this
            // row. For example, opts "a,b" gives two tag views, while null opts leaves the layout
            // hidden and empty.
            mFlowLayout.removeAllViews();
            mFlowLayout.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(bean.opts)) {
                String[] itemStrs = bean.opts.split(",");
                if (itemStrs != null && itemStrs.length > 0) {
                    mFlowLayout.setVisibility(View.VISIBLE);
                    for (String tag : itemStrs) {
                        // Each tag gets its own inflated view, with the normal border background
                        // and the text_color_a0 color set in code.
                        View item_view = View.inflate(mContext, R.layout.unit_insp_item_border, null);

                        TextView tv = (TextView) item_view.findViewById(R.id.tag_item_tv);
                        tv.setBackgroundResource(R.drawable.unit_insp_item_normal);
                        tv.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_a0));

                        tv.setText(BaseUtil.getStringValue(tag));
                        mFlowLayout.addView(item_view);
                    }
                }
            }

        }

    }

}
