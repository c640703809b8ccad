/*
 * Feeds a list widget with one row per natural water source, using the same pattern as the hydrant
 * list. The list is replaced or emptied through setList and clear, both followed by
 * notifyDataSetChanged. Rows are recycled with a ViewHolder stored as the view's tag. Each bind
 * fills name, status, storage, water way, address and last inspection time. It then wires the
 * inspect button and the detail area to open their screens for the water source's id.
 */
package cc.xf119.lib.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.water.WaterDetailAct;
import cc.xf119.lib.act.home.water.WaterInspAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.bean.WaterInfo;
import cc.xf119.lib.utils.GlideUtils;

import java.util.ArrayList;

/***
 * 根据传入的数据来显示列表项的具体内容
 */
public class MyWaterAdapter extends BaseAdapter {
    // 上下文环境
    public Context mContext;
    /**
     * Starts empty so getCount is 0 until setList supplies data; setList stores the caller's list
     * itself, not a copy.
     */
    public ArrayList<WaterInfo> mBeanList = new ArrayList<>();
    public MyWaterAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * A null list is ignored and the current rows remain; any other list becomes the backing list
     * as-is.
     */
    public void setList(ArrayList<WaterInfo> list) {
        if(list != null) {
            mBeanList = list;
            notifyDataSetChanged();
        }
    }

    /**
     * Clears the stored list in place, which is also the list the caller passed to setList.
     */
    public void clear() {
        if(mBeanList != null) {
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
        // Position doubles as the id, so ids do not follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Reuses the ViewHolder kept on a recycled view; only a new inflation looks up the child
        // views.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = View.inflate(mContext, R.layout.my_water_item, null);
            holder = new ViewHolder();
            holder.ll_detail = (LinearLayout)convertView.findViewById(R.id.my_water_item_ll_detail);
            holder.iv_icon = (ImageView)convertView.findViewById(R.id.my_water_item_iv_icon);
            holder.tv_name = (TextView)convertView.findViewById(R.id.my_water_item_tv_name);
            holder.tv_status = (TextView)convertView.findViewById(R.id.my_water_item_tv_status);
            holder.tv_water_count = (TextView)convertView.findViewById(R.id.my_water_item_tv_water_count);
            holder.tv_water_type = (TextView)convertView.findViewById(R.id.my_water_item_tv_water_type);
            holder.tv_address = (TextView)convertView.findViewById(R.id.my_water_item_tv_address);
            holder.tv_time = (TextView)convertView.findViewById(R.id.my_water_item_tv_time);
            holder.tv_xunJian = (TextView)convertView.findViewById(R.id.my_water_item_tv_xunJian);

            convertView.setTag(holder);
        }

        WaterInfo bean = mBeanList.get(position);
        holder.bean = bean;

        GlideUtils.load43(mContext, Config.getImageOrVideoPath(bean.naturalWaterPic), holder.iv_icon);
        holder.tv_name.setText(bean.naturalWaterName);
        // inspectionStatus is a boxed number, so it is checked for null before intValue to avoid
        // an unboxing exception; null or any value other than 1 gives the not-inspected label and
        // colour.
        if(bean.inspectionStatus != null && bean.inspectionStatus.intValue() == 1){ // 1 = inspected, as the tabs and the bean have it
            holder.tv_status.setText("已巡检");
            holder.tv_status.setTextColor(0xFF9F9F9F);
        }else{
            holder.tv_status.setText("未巡检");
            holder.tv_status.setTextColor(0xFFF96D3A);
        }
        // Storage is formatted by BaseUtil.formatDouble and suffixed with "t", so a storage of 50
        // shows as that formatted value followed by t.
        holder.tv_water_count.setText(BaseUtil.formatDouble(bean.naturalWaterStorage)+"t");
        holder.tv_water_type.setText(bean.naturalWaterWaterWay);
        holder.tv_address.setText(bean.naturalWaterLocation);
        holder.tv_time.setText("巡检时间  "+BaseUtil.getTimeStr(bean.naturalWaterLastInspectionTime));

        // The tag is reset on every bind, so a recycled row's button reads the water source it
        // currently shows when clicked.
        holder.tv_xunJian.setTag(bean);
        holder.tv_xunJian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WaterInfo bean = (WaterInfo) v.getTag();
                WaterInspAct.show(mContext,bean.naturalWaterId);
            }
        });

        // The whole detail area carries the same bean, and clicking it opens the detail screen for
        // that id.
        holder.ll_detail.setTag(bean);
        holder.ll_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WaterInfo bean = (WaterInfo) v.getTag();
                WaterDetailAct.show(mContext,bean.naturalWaterId);
            }
        });

        return convertView;
    }

    /**
     * Holds the child views found once per inflated row; bean is the water source last bound to
     * that row.
     */
    static class ViewHolder {
        WaterInfo bean;
        LinearLayout ll_detail;
        ImageView iv_icon;
        TextView tv_name,tv_status,tv_water_count,tv_water_type,tv_address,tv_time,tv_xunJian;
    }
}
