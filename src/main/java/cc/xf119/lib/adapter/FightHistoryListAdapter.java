/*
 * Feeds a ListView with fire-event history rows showing title, time, publisher, building and
 * location. setList swaps in a new backing list and refreshes, and clear empties the current list
 * in place. getView follows the view-holder pattern: a newly inflated row gets its TextViews
 * looked up once and stored in its tag, and a recycled row reads them back from that tag. Every
 * field is written on each bind.
 */
package cc.xf119.lib.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.bean.FightInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

// 综合消息  火灾处置  火灾历史 adapter
public class FightHistoryListAdapter extends BaseAdapter {

    public Context mContext;
    /**
     * Starts as an empty list so that getCount and getView work before setList is ever called.
     */
    public ArrayList<FightInfo> mBeanList = new ArrayList<>();
    public SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    public FightHistoryListAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * bind values for adapter
     * @param list
     */
    public void setList(ArrayList<FightInfo> list){
        if(null != list){
            // Stores the caller's list object itself rather than a copy. Later changes the caller
            // makes show up on the next refresh, and clear() empties the caller's list too.
            mBeanList = list;
            notifyDataSetChanged();
        }
    }

    public void clear(){
        if(null != mBeanList){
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
        // Uses the position as the id, so ids are not stable across a list change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = View.inflate(mContext, R.layout.fight_history_list_item, null);
            holder = new ViewHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.fight_history_list_item_tv_name);
            holder.tv_time = (TextView) convertView.findViewById(R.id.fight_history_list_item_tv_time);
            holder.tv_userName = (TextView) convertView.findViewById(R.id.fight_history_list_item_tv_userName);
            holder.tv_buildName = (TextView) convertView.findViewById(R.id.fight_history_list_item_tv_buildName);
            holder.tv_location = (TextView) convertView.findViewById(R.id.fight_history_list_item_tv_location);
            convertView.setTag(holder);
        }
        FightInfo bean = mBeanList.get(position);
        // Keeps the item currently shown by this row on its holder, where it can be reached
        // through the view's tag.
        holder.bean = bean;
        holder.tv_name.setText(bean.eventTitle);
        // When user is null, the line still shows the label, followed by an empty name.
        holder.tv_userName.setText("发布人  " + (null != bean.user ? bean.user.realname : ""));
        // Visibility is set in both branches because a recycled row may have been hidden or shown
        // for a previous item.
        if(null != bean.building) {
            holder.tv_buildName.setVisibility(View.VISIBLE);
            holder.tv_buildName.setText(bean.building.buildingName);
        } else {
            holder.tv_buildName.setVisibility(View.GONE);
        }
        holder.tv_time.setText(BaseUtil.getTimeStr(bean.eventTime));
        holder.tv_location.setText(bean.eventLocation);
        return convertView;
    }

    /**
     * Static so that it holds no reference to the adapter. The view fields are filled once per
     * inflated row.
     */
    public static class ViewHolder {
        public FightInfo bean;
        TextView tv_name;
        TextView tv_time;
        TextView tv_userName;
        TextView tv_buildName;
        TextView tv_location;
    }

}
