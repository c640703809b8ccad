/*
 * Shows a log of operations as a plain list, one row per record with its content, the operator's
 * real name and its creation time. The list is held and replaced the same way as in the other
 * BaseAdapter lists here. setList takes the caller's list as-is, clear empties it in place, and
 * both notify the widget to redraw. Rows are recycled through a ViewHolder stored as the view's
 * tag.
 */
package cc.xf119.lib.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.bean.OptionRecordInfo;

import java.util.ArrayList;
import java.util.List;

/***
 * 根据传入的数据来显示列表项的具体内容
 */
public class OptionRecordListAdapter extends BaseAdapter {
    // 上下文环境
    public Context mContext;
    public List<OptionRecordInfo> mBeanList = new ArrayList<>();
    public OptionRecordListAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * A null list is ignored; otherwise the caller's list becomes the backing list without
     * copying.
     */
    public void setList(List<OptionRecordInfo> list) {
        if(list != null) {
            mBeanList = list;
            notifyDataSetChanged();
        }
    }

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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A recycled row already holds its ViewHolder, so only a newly inflated row looks up its
        // three text views.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = View.inflate(mContext, R.layout.option_record_list_item, null);
            holder = new ViewHolder();
            holder.tv_title = (TextView)convertView.findViewById(R.id.option_record_item_tv_title);
            holder.tv_name = (TextView)convertView.findViewById(R.id.option_record_item_tv_name);
            holder.tv_time =(TextView)convertView.findViewById(R.id.option_record_item_tv_time);
            convertView.setTag(holder);
        }

        OptionRecordInfo bean = mBeanList.get(position);
        holder.bean = bean;

        // Content and operator name pass an empty default to BaseUtil.getStringValue; the time
        // goes through BaseUtil.getTimeStr like the other lists.
        holder.tv_title.setText(BaseUtil.getStringValue(bean.logContent,""));
        holder.tv_name.setText(BaseUtil.getStringValue(bean.logOperatorRealname,""));
        holder.tv_time.setText(BaseUtil.getTimeStr(bean.logCreateTime));

        return convertView;
    }

    /**
     * Unlike the other holders here, this one is public and exposes the bound record through a
     * public bean field.
     */
    public static class ViewHolder {
        public OptionRecordInfo bean;
        TextView tv_title,tv_name,tv_time;
    }
}
