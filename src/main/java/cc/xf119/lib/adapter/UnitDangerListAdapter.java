/*
 * Classic ListView adapter for UnitDangerBean items. It keeps a list that setList replaces and
 * clear empties, and it builds rows with the view-holder pattern. Each row shows a picture loaded
 * through Glide, the chemical name, and a quantity line built from amount and unit.
 */
package cc.xf119.lib.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.bean.UnitDangerBean;
import cc.xf119.lib.utils.GlideUtils;

import java.util.ArrayList;

public class UnitDangerListAdapter extends BaseAdapter {

    /**
     * Public and mutable. The adapter reads it on every getCount and getView call, so outside
     * changes show up after notifyDataSetChanged.
     */
    public ArrayList<UnitDangerBean> mBeanList = new ArrayList<>();
    public Context mContext;

    public UnitDangerListAdapter(Context context) {
        mContext = context;
    }

    /**
     * A null list is ignored. A non-null list is adopted as is, not copied.
     */
    public void setList(ArrayList<UnitDangerBean> data){
        if(data!=null){
            mBeanList = data;
            notifyDataSetChanged();
        }
    }

    /**
     * Clears in place, so after setList has been called this empties the caller's list too.
     */
    public void clear() {
        if (mBeanList != null) {
            mBeanList.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return mBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are just positions, so they are not stable across data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row reuses the ViewHolder stored in its tag. A new row is inflated once and
        // its child views are looked up once, then cached in the tag.
        ViewHolder holder = null;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = View.inflate(mContext, R.layout.unit_danger_list_item, null);
            holder = new ViewHolder();

            holder.iv_icon = (ImageView) convertView.findViewById(R.id.unit_danger_list_item_iv_icon);
            holder.tv_name = (TextView) convertView.findViewById(R.id.unit_danger_list_item_name);
            holder.tv_count = (TextView) convertView.findViewById(R.id.unit_danger_list_item_count);

            convertView.setTag(holder);
        }

        UnitDangerBean bean = mBeanList.get(position);
        // Stores the bound bean on the holder so code holding the row's tag can reach the item.
        holder.bean = bean;
        
        // The pic value is turned into a full path by Config.getImageOrVideoPath before
        // GlideUtils.load43 loads it.
        GlideUtils.load43(mContext, Config.getImageOrVideoPath(bean.pic), holder.iv_icon);

        String name = "";
        if (bean.chemical != null) {
            name = BaseUtil.getStringValue(bean.chemical.chemicalName, "");
        }
        holder.tv_name.setText(name);

        // With no amount the row shows only the bare quantity label. Otherwise it shows the label,
        // spaces, the amount, then the unit with no separator.
        String amount = BaseUtil.getStringValue(bean.amount, "");
        if(TextUtils.isEmpty(amount)){
            holder.tv_count.setText("数量");
        }else {
            holder.tv_count.setText("数量     " + BaseUtil.getStringValue(bean.amount, "") + BaseUtil.getStringValue(bean.unit, ""));
        }

        return convertView;
    }

    public static class ViewHolder {
        public UnitDangerBean bean;

        ImageView iv_icon;
        TextView tv_name;
        TextView tv_count;
    }
}
