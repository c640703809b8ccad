/*
 * Shows nearby organisations as check rows for single or multiple selection, as mModel says.
 * bindView draws the check mark from whether the item is in mInfos. clickItem updates mInfos and
 * redraws the rows, and getSelected hands the live list back.
 */
package cc.xf119.lib.adapter;

import android.content.Context;

import cc.xf119.lib.R;
import cc.xf119.lib.base.recycleview.BaseViewHolder;
import cc.xf119.lib.base.recycleview.SimpleAdapter;
import cc.xf119.lib.bean.AroundInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择附近单位/机构的列表
 */
public class SelectAroundOrgsAdapter extends SimpleAdapter<AroundInfo> {

    /**
     * Current selection; contains and remove match items through AroundInfo's equals.
     */
    private List<AroundInfo> mInfos = new ArrayList<>();
    private int mModel;//选择方式：1 单选，2 多选

    public SelectAroundOrgsAdapter(Context context, List<AroundInfo> data, int model) {
        super(context, R.layout.select_around_org_item, data);
        this.mModel = model;
    }

    @Override
    public void bindView(BaseViewHolder holder, int position, AroundInfo item) {
        if (item == null) {
            return;
        }
        if (mInfos != null && mInfos.contains(item)) {
            holder.getImageView(R.id.select_around_org_item_iv_check).setImageResource(R.drawable.icon_check_ok);
        } else {
            holder.getImageView(R.id.select_around_org_item_iv_check).setImageResource(R.drawable.icon_check_no);
        }
        holder.setText(R.id.select_around_org_item_tv_orgName, item.geoTitle);
    }

    /**
     * Null or empty input keeps the current selection; otherwise the caller's list is adopted, so
     * later clicks change that same list.
     */
    public void setSelectedInfos(List<AroundInfo> infos) {
        if (infos == null || infos.size() <= 0) return;
        this.mInfos = infos;
        notifyDataSetChanged();
    }

    /**
     * Single mode (1): clicking a new item replaces the selection, and clicking the selected item
     * keeps it. Multi mode (2): each click toggles the item. For example, model 1 with [A]
     * selected and a click on B gives [B].
     */
    public void clickItem(AroundInfo item) {
        if (item == null || mInfos == null) {
            return;
        }
        if (mInfos.contains(item)) {
            if (mModel == 2) {
                mInfos.remove(item);
            }
        } else {
            if (mModel == 1) {
                mInfos.clear();
            }
            mInfos.add(item);
        }
        notifyDataSetChanged();
    }

    public List<AroundInfo> getSelected() {
        return mInfos;
    }
}
