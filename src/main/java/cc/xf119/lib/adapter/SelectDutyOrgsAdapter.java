/*
 * Shows AroundInfo entries as rows with a check icon, the geo title, and a line combining the
 * distance with the location. The adapter keeps the selection in its own list. setSelectedInfos
 * swaps that list and clickItem toggles an entry in it, and both then redraw every row.
 * getSelected hands back the same list object, so callers see any later toggles.
 */
package cc.xf119.lib.adapter;

import android.content.Context;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.recycleview.BaseViewHolder;
import cc.xf119.lib.base.recycleview.SimpleAdapter;
import cc.xf119.lib.bean.AroundInfo;

import java.util.ArrayList;
import java.util.List;

public class SelectDutyOrgsAdapter extends SimpleAdapter<AroundInfo> {

    /**
     * Starts empty and owned by the adapter. Once setSelectedInfos adopts a caller's list,
     * clickItem adds to and removes from that caller's list directly.
     */
    private List<AroundInfo> mInfos = new ArrayList<>();

    public SelectDutyOrgsAdapter(Context context, List<AroundInfo> data) {
        super(context, R.layout.select_duty_org_item, data);
    }

    @Override
    public void bindView(BaseViewHolder holder, int position, AroundInfo bean) {
        if (bean == null)
            return;
        // Membership uses contains, which relies on AroundInfo's equals. Both branches set the
        // image, so a row view bound earlier to another entry never keeps its old icon.
        if (mInfos != null && mInfos.contains(bean)) {
            holder.getImageView(R.id.select_duty_org_item_iv_check).setImageResource(R.drawable.icon_check_ok);
        } else {
            holder.getImageView(R.id.select_duty_org_item_iv_check).setImageResource(R.drawable.icon_check_no);
        }
        holder.setText(R.id.select_duty_org_item_tv_orgName, bean.geoTitle);
        // The formatted distance and the location are joined with "  |  ".
        holder.setText(R.id.select_duty_org_item_tv_location, BaseUtil.switchDistance(bean.distance) + "  |  " + BaseUtil.getStringValue(bean.geoLocation));
    }

    /**
     * A null or empty list is ignored and the current selection stays, so this call cannot clear
     * the selection.
     */
    public void setSelectedInfos(List<AroundInfo> infos){
        if(infos!=null && infos.size()>0){
            mInfos = infos;
            notifyDataSetChanged();
        }
    }

    /**
     * Null beans are ignored. A bean already selected is removed, and any other bean is appended.
     */
    public void clickItem(AroundInfo bean) {
        if (bean != null && mInfos != null) {
            if (mInfos.contains(bean)) {
                mInfos.remove(bean);
            } else {
                mInfos.add(bean);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the live selection list, not a copy.
     */
    public List<AroundInfo> getSelected() {
        return mInfos;
    }

}
