/*
 * Lists buildings to pick from and marks one selected entry, with extra text for two special geoId
 * values. bindView draws each row from a BuildInfo and compares its geoId with mSelected.
 * setSelectedInfo stores a new pick and redraws all rows.
 */
package cc.xf119.lib.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.recycleview.BaseViewHolder;
import cc.xf119.lib.base.recycleview.SimpleAdapter;
import cc.xf119.lib.bean.BuildInfo;

import java.util.List;

public class SelectBuildListAdapter extends SimpleAdapter<BuildInfo> {

    /**
     * Single selection, matched to rows by geoId, so a different BuildInfo object with the same
     * geoId still shows as selected.
     */
    private BuildInfo mSelected = null;

    public SelectBuildListAdapter(Context context, List<BuildInfo> checkInfos) {
        super(context, R.layout.select_build_item, checkInfos);
    }

    @Override
    public void bindView(BaseViewHolder holder, int position, BuildInfo info) {
        if (info == null) return;

        // The "ID_CURRENT_LOCATION" row adds its geoLocation in brackets to the title and gets a
        // blue description below; title "A" with location "B" gives "A(B)".
        if (!TextUtils.isEmpty(info.geoId) && info.geoId.equals("ID_CURRENT_LOCATION")) {
            holder.setText(R.id.select_build_item_tv_title, info.geoTitle + "(" + info.geoLocation + ")");
        } else {
            holder.setText(R.id.select_build_item_tv_title, info.geoTitle);
        }

        // The enterprise count appears only when above zero: a count of 3 appends " | 3个重点单位"
        // after the org name, and zero adds nothing.
        String sEnt = "";
        if (info.enterpriseCount > 0) {
            sEnt = " | " + info.enterpriseCount + "个重点单位";
        }
        TextView tv_desc = holder.getTextView(R.id.select_build_item_tv_desc);
        tv_desc.setText(BaseUtil.getStringValue(info.orgName) + sEnt);
        tv_desc.setTextColor(!TextUtils.isEmpty(info.geoId) && info.geoId.equals("ID_CURRENT_LOCATION") ?
                ContextCompat.getColor(mContext, R.color.color_blue) :
                ContextCompat.getColor(mContext, R.color.text_color_a0));

        View view = holder.getView(R.id.select_build_item_iv);
        // Both geoIds must be non-empty, so a row without a geoId is never marked. INVISIBLE keeps
        // the marker's space in the layout.
        if (mSelected != null && !TextUtils.isEmpty(mSelected.geoId) &&
                !TextUtils.isEmpty(info.geoId) && mSelected.geoId.equals(info.geoId)) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.INVISIBLE);
        }

        // Rows whose geoId starts with ID_WX_USER show the time block. The time text is set
        // when tempTime is not null and cleared otherwise.
        if (!TextUtils.isEmpty(info.geoId) && info.geoId.startsWith("ID_WX_USER")) {
            holder.getView(R.id.select_build_item_ll_wx).setVisibility(View.VISIBLE);
            if (info.tempTime != null) {
                holder.setText(R.id.select_build_item_wx_tv_time, BaseUtil.getTimeStr(info.tempTime));
            } else {
                holder.setText(R.id.select_build_item_wx_tv_time, "");
            }
        } else {
            holder.getView(R.id.select_build_item_ll_wx).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Null is ignored, so this can change the selection but not clear it.
     */
    public void setSelectedInfo(BuildInfo info) {
        if (info == null) return;
        mSelected = info;
        notifyDataSetChanged();
    }

    public BuildInfo getSelectedInfo() {
        return mSelected;
    }
}
