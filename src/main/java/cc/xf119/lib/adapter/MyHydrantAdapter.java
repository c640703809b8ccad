/*
 * Feeds a list widget with one row per hydrant from an in-memory list. The row layout is inflated
 * once per recycled view, and its child views are cached in a ViewHolder kept as the view's tag.
 * Callers replace or empty the data through setList and clear, and each calls notifyDataSetChanged
 * so the widget asks getCount and getView again. Each bind fills the row from the bean at that
 * position. It also rewires two click targets, one opening the inspection screen and one the
 * detail screen, both keyed by the hydrant's id.
 */
package cc.xf119.lib.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.water.HydrantDetailAct;
import cc.xf119.lib.act.home.water.HydrantInspAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.bean.HydrantInfo;
import cc.xf119.lib.utils.GlideUtils;

import java.util.ArrayList;

/***
 * 根据传入的数据来显示列表项的具体内容
 */
public class MyHydrantAdapter extends BaseAdapter {
    // 上下文环境
    public Context mContext;
    /**
     * Starts empty, so getCount returns 0 before any setList call; setList later swaps in the
     * caller's own list object rather than a copy.
     */
    public ArrayList<HydrantInfo> mBeanList = new ArrayList<>();
    public MyHydrantAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * A null argument is ignored and the current rows stay on screen; otherwise the given list
     * becomes the backing list as-is, so the caller's later edits to it show up on the next
     * redraw.
     */
    public void setList(ArrayList<HydrantInfo> list) {
        if(list != null) {
            mBeanList = list;
            notifyDataSetChanged();
        }
    }

    /**
     * Empties the backing list in place; since setList stores the caller's list itself, this also
     * empties that caller's list.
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
        // The id is just the position, so it does not stay with a hydrant when the list is
        // replaced or reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A recycled view already carries its ViewHolder as its tag, so the inflate and
        // findViewById lookups below run only for freshly created rows.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = View.inflate(mContext, R.layout.my_hydrant_item, null);
            holder = new ViewHolder();
            holder.ll_detail = (LinearLayout)convertView.findViewById(R.id.my_hydrant_item_ll_detail);
            holder.iv_icon = (ImageView)convertView.findViewById(R.id.my_hydrant_item_iv_icon);
            holder.tv_name = (TextView)convertView.findViewById(R.id.my_hydrant_item_tv_name);
            holder.tv_status = (TextView)convertView.findViewById(R.id.my_hydrant_item_tv_status);
            holder.iv_status = (ImageView)convertView.findViewById(R.id.my_hydrant_item_iv_status);
            holder.tv_gwbh = (TextView)convertView.findViewById(R.id.my_hydrant_item_tv_gwbh);
            holder.tv_diameter = (TextView)convertView.findViewById(R.id.my_hydrant_item_tv_diameter);
            holder.tv_shape = (TextView)convertView.findViewById(R.id.my_hydrant_item_tv_shape);
            holder.tv_address = (TextView)convertView.findViewById(R.id.my_hydrant_item_tv_address);
            holder.tv_time = (TextView)convertView.findViewById(R.id.my_hydrant_item_tv_time);
            holder.tv_xunJian = (TextView)convertView.findViewById(R.id.my_hydrant_item_tv_xunJian);

            convertView.setTag(holder);
        }

        HydrantInfo bean = mBeanList.get(position);
        holder.bean = bean;


        GlideUtils.load43(mContext, Config.getImageOrVideoPath(bean.fireHydrantPic), holder.iv_icon);
        holder.tv_name.setText(bean.fireHydrantSerialNumber);
        if(!TextUtils.isEmpty(bean.inspectionStatus) && "1".equals(bean.inspectionStatus)){ // 1 = inspected, as the tabs and the bean have it
            holder.tv_status.setText("已巡检");
            holder.tv_status.setTextColor(0xFF9F9F9F);
        }else{
            holder.tv_status.setText("未巡检");
            holder.tv_status.setTextColor(0xFFF96D3A);
        }
        // The state icon is hidden only when fireHydrantState is exactly "0"; a null, empty or any
        // other value shows it.
        holder.iv_status.setVisibility((!TextUtils.isEmpty(bean.fireHydrantState) && "0".equals(bean.fireHydrantState)) ? View.GONE : View.VISIBLE);
        holder.tv_gwbh.setText("管网编号  "+bean.fireHydrantPipeNetworkNumber);
        holder.tv_diameter.setText("管网直径  "+ BaseUtil.formatDouble(bean.fireHydrantTubeDiameter));
        holder.tv_shape.setText("类型  "+BaseUtil.getShapeStr(bean.fireHydrantTubeShape));
        holder.tv_address.setText(bean.fireHydrantLocation);
        holder.tv_time.setText("巡检时间  "+BaseUtil.getTimeStr(bean.fireHydrantLastInspectionTime));

        // The current bean is stored on the button and read back in onClick, so a recycled row
        // opens the hydrant it now shows rather than the one it was first built for.
        holder.tv_xunJian.setTag(bean);
        holder.tv_xunJian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HydrantInfo bean = (HydrantInfo) v.getTag();
                if (bean != null) {
                    // Opens the inspection screen for that hydrant's id; a click on a view with no
                    // tag does nothing.
                    HydrantInspAct.show(mContext, bean.fireHydrantId);
                }
            }
        });

        // Uses the same tag pattern for the whole detail area, whose click opens the detail screen
        // for the bean bound in this call.
        holder.ll_detail.setTag(bean);
        holder.ll_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HydrantInfo bean = (HydrantInfo) v.getTag();
                HydrantDetailAct.show(mContext,bean.fireHydrantId);
            }
        });

        return convertView;
    }

    /**
     * Caches the row's child views, created once per inflated row and reused while the view is
     * recycled; bean records the hydrant most recently bound to the row.
     */
    static class ViewHolder {
        HydrantInfo bean;
        LinearLayout ll_detail;
        ImageView iv_icon;
        TextView tv_name,tv_status,tv_gwbh,tv_diameter,tv_shape,tv_address,tv_time,tv_xunJian;
        ImageView iv_status;
    }
}
