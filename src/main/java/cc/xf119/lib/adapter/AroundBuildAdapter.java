/*
 * Binds a list of BuildInfo records to an AdapterView, one inflated around_build_item row per
 * record. setList swaps in the caller's list and clear empties it, and both call
 * notifyDataSetChanged so the widget asks getCount and getView again. getView reuses recycled rows
 * through a ViewHolder kept in the row's tag. It loads the cover image with Glide and fills the
 * text fields and a FlowLayout of tag chips.
 */
package cc.xf119.lib.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.bean.BuildInfo;
import cc.xf119.lib.view.FlowLayout;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class AroundBuildAdapter extends BaseAdapter {

    public Context mContext;
    public ArrayList<BuildInfo> mBeanList = new ArrayList<>();

    public AroundBuildAdapter(Context context) {
        mContext = context;
    }

    /**
     * A null list is ignored and the current rows stay. The reference itself is kept, not copied,
     * so a later clear() also empties the caller's list.
     */
    public void setList(ArrayList<BuildInfo> list) {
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
        // Ids are just positions, so they change whenever the list is replaced or cleared.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled row already holds its ViewHolder in its tag; only new rows are inflated and
        // have their child views looked up once.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = View.inflate(mContext, R.layout.around_build_item, null);
            holder = new ViewHolder();
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.around_build_item_iv_icon);
            holder.tv_name = (TextView) convertView.findViewById(R.id.around_build_item_tv_name);
            holder.tv_distance = (TextView) convertView.findViewById(R.id.around_build_item_tv_distance);
            holder.tv_unit_no = (TextView) convertView.findViewById(R.id.around_build_item_tv_unit_no);
            holder.tv_org_name = (TextView) convertView.findViewById(R.id.around_build_item_tv_org_name);
            holder.tv_vip_count = (TextView) convertView.findViewById(R.id.around_build_item_tv_vip_count);
            holder.fl_tag = (FlowLayout) convertView.findViewById(R.id.around_build_list_item_fl_tag);

            convertView.setTag(holder);
        }

        BuildInfo bean = mBeanList.get(position);
        holder.bean = bean;

        // The second argument is passed to Config.getImageOrVideoPath along with the cover, and
        // the placeholder shows until Glide finishes loading.
        Glide.with(mContext).load(Config.getImageOrVideoPath(bean.geoCover, "Android_Image_120_120"))
                .crossFade()
                .centerCrop().placeholder(R.drawable.loading_4x3).into(holder.iv_icon);

        holder.tv_name.setText(bean.geoTitle);
        holder.tv_distance.setText(BaseUtil.switchDistance(bean.distance));
        holder.tv_unit_no.setText("单位编号：" + BaseUtil.getStringValue(bean.buildingSerialNumber));
        holder.tv_org_name.setText("辖区中队：" + BaseUtil.getStringValue(bean.orgName));
        holder.tv_vip_count.setText(bean.enterpriseCount + "个重点单位");

        // Recycled rows still carry the previous record's chips, so they are removed before the
        // early return and before new ones are added; a null tagStrs leaves the layout empty.
        holder.fl_tag.removeAllViews();
        if (bean.tagStrs == null)
            return convertView;
        for (String str : bean.tagStrs) {
            View item_view = View.inflate(mContext, R.layout.unit_list_tag_item, null);
            TextView tv = (TextView) item_view.findViewById(R.id.tag_item_tv);
            tv.setText(str);

            holder.fl_tag.addView(item_view);
        }
        return convertView;
    }

    public static class ViewHolder {
        public BuildInfo bean;
        ImageView iv_icon;
        TextView tv_name;
        TextView tv_distance;
        TextView tv_unit_no;
        TextView tv_org_name;
        TextView tv_vip_count;
        FlowLayout fl_tag;
    }
}
