/*
 * Binds HydrantInfo records to around_hydrant_item rows and opens HydrantDetailAct for the record
 * whose row is tapped. setList and clear replace or empty the backing list and notify the widget.
 * getView reuses rows through a ViewHolder kept in the view tag, loads the cover with Glide and
 * fills the name, distance, address, network number, pipe diameter and shape labels.
 */
package cc.xf119.lib.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.water.HydrantDetailAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.bean.HydrantInfo;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class AroundHydrantAdapter extends BaseAdapter {

    public Context mContext;
    public ArrayList<HydrantInfo> mBeanList = new ArrayList<>();

    public AroundHydrantAdapter(Context context) {
        mContext = context;
    }

    /**
     * A null list leaves the adapter unchanged; a non-null one is kept by reference, not copied.
     */
    public void setList(ArrayList<HydrantInfo> list) {
        if (list != null) {
            mBeanList = list;
            notifyDataSetChanged();
        }
    }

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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Recycled rows reuse the cached ViewHolder; new rows are inflated once and their child
        // views are looked up and stored in the tag.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = View.inflate(mContext, R.layout.around_hydrant_item, null);
            holder = new ViewHolder();
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.around_hydrant_item_iv_icon);
            holder.tv_name = (TextView) convertView.findViewById(R.id.around_hydrant_item_name);
            holder.tv_distance = (TextView) convertView.findViewById(R.id.around_hydrant_item_tv_distance);
            holder.tv_gwbh = (TextView) convertView.findViewById(R.id.around_hydrant_item_tv_gwbh);
            holder.tv_diameter = (TextView) convertView.findViewById(R.id.around_hydrant_item_diameter);
            holder.tv_type = (TextView) convertView.findViewById(R.id.around_hydrant_item_type);
            holder.tv_address = (TextView) convertView.findViewById(R.id.around_hydrant_item_address);

            convertView.setTag(holder);
        }

        HydrantInfo bean = mBeanList.get(position);
        // holder.bean is updated on every bind, and the row click listener below reads it, so a
        // recycled row always opens the record it currently shows.
        holder.bean = bean;

        Glide.with(mContext).load(Config.getImageOrVideoPath(bean.geoCover, "Android_Image_120_120"))
                .crossFade()
                .centerCrop().placeholder(R.drawable.loading_4x3).into(holder.iv_icon);

        holder.tv_name.setText(bean.geoTitle);
        holder.tv_distance.setText(BaseUtil.switchDistance(bean.distance));

        holder.tv_address.setText(bean.geoLocation);
        holder.tv_gwbh.setText("管网编号  " + BaseUtil.getStringValue(bean.fireHydrantPipeNetworkNumber));
        holder.tv_diameter.setText("管网直径  " + BaseUtil.formatDouble(BaseUtil.formatDouble(bean.fireHydrantTubeDiameter)));
        // The shape value is first turned into text by getStringValue and then mapped to a display
        // string by BaseUtil.getShapeStr.
        holder.tv_type.setText("类型  " + BaseUtil.getShapeStr(BaseUtil.getStringValue(bean.fireHydrantTubeShape)));
        // Each bind replaces the old listener. It reads the holder from the clicked view's tag
        // rather than capturing position, and passes that record's geoId to HydrantDetailAct.show.
        convertView.setOnClickListener(v -> {
            ViewHolder hd = (ViewHolder) v.getTag();
            HydrantDetailAct.show(mContext, hd.bean.geoId);
        });
        return convertView;
    }

    static class ViewHolder {
        HydrantInfo bean;
        ImageView iv_icon;
        TextView tv_name;
        TextView tv_distance;
        TextView tv_gwbh;
        TextView tv_diameter;
        TextView tv_type;
        TextView tv_address;
    }
}
