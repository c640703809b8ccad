/*
 * Binds StationInfo records to around_firehose_item rows, with the same list handling as the other
 * around adapters. setList keeps the given list and notifies, clear empties it in place, and
 * getView reuses rows through a ViewHolder stored in the view tag. Each bind loads the cover with
 * Glide and sets the title, the formatted distance and a hotline label.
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
import cc.xf119.lib.bean.StationInfo;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class AroundFireHoseAdapter extends BaseAdapter {

    public Context mContext;
    public ArrayList<StationInfo> mBeanList = new ArrayList<>();

    public AroundFireHoseAdapter(Context context) {
        mContext = context;
    }

    /**
     * Null is ignored; otherwise the caller's list object becomes the backing list, so later
     * changes to it show after the next notify.
     */
    public void setList(ArrayList<StationInfo> list) {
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
        // Positions double as ids, so ids are not stable across setList or clear.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Rows handed back for reuse already carry their ViewHolder, so findViewById runs only
        // once per inflated row.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = View.inflate(mContext, R.layout.around_firehose_item, null);
            holder = new ViewHolder();
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.around_firehose_item_iv_icon);
            holder.tv_name = (TextView) convertView.findViewById(R.id.around_firehose_item_name);
            holder.tv_distance = (TextView) convertView.findViewById(R.id.around_firehose_item_tv_distance);
            holder.tv_count = (TextView) convertView.findViewById(R.id.around_firehose_item_tv_count);
            holder.tv_phone = (TextView) convertView.findViewById(R.id.around_firehose_item_tv_phone);

            convertView.setTag(holder);
        }

        StationInfo bean = mBeanList.get(position);
        holder.bean = bean;

        // Unlike the other around adapters, the cover path is built with the one-argument
        // getImageOrVideoPath.
        Glide.with(mContext).load(Config.getImageOrVideoPath(bean.geoCover))
                .crossFade()
                .centerCrop().placeholder(R.drawable.loading_4x3).into(holder.iv_icon);

        holder.tv_name.setText(bean.geoTitle);
        holder.tv_distance.setText(BaseUtil.switchDistance(bean.distance));
        holder.tv_phone.setText("联系电话：" + BaseUtil.getStringValue(bean.stationHotline));
        return convertView;
    }

    public static class ViewHolder {
        public StationInfo bean;
        ImageView iv_icon;
        TextView tv_name;
        TextView tv_distance;
        TextView tv_count;
        TextView tv_phone;
    }
}
