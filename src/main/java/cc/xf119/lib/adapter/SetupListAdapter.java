/*
 * Feeds a unit's disaster setup records to a list view, four text lines per row: the title, the
 * creation time formatted by BaseUtil.getTimeStr, and the disaster description and handling scheme
 * with fixed Chinese labels. setList keeps the given list by reference, turns null into an empty
 * list, and refreshes. Rows follow the recycled view holder pattern: the four TextViews are looked
 * up once when a row is inflated and reused from the tag afterwards.
 */
package cc.xf119.lib.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.bean.SetupInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A unit's disaster setups: title, time, disaster and scheme. Each row view's tag is its
 * ViewHolder, holding the bean.
 */
public class SetupListAdapter extends BaseAdapter {

    private Context mContext;
    private List<SetupInfo> mList = new ArrayList<>();

    public SetupListAdapter(Context context) {
        this.mContext = context;
    }

    public void setList(List<SetupInfo> list) {
        // Callers who later change the same list must call setList again, since only setList calls
        // notifyDataSetChanged.
        mList = list == null ? new ArrayList<SetupInfo>() : list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_oarage_setup_list, null);
            holder = new ViewHolder();
            holder.tv_title = (TextView) convertView.findViewById(R.id.item_oarage_setup_list_tv_title);
            holder.tv_time = (TextView) convertView.findViewById(R.id.item_oarage_setup_list_tv_time);
            holder.tv_disaster = (TextView) convertView.findViewById(R.id.item_oarage_setup_list_tv_disaster);
            holder.tv_scheme = (TextView) convertView.findViewById(R.id.item_oarage_setup_list_tv_scheme);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SetupInfo bean = mList.get(position);
        // Rebound on every call so a recycled row's holder always names the record it currently
        // shows.
        holder.bean = bean;
        holder.tv_title.setText(BaseUtil.getStringValue(bean.setupTitle));
        holder.tv_time.setText(BaseUtil.getTimeStr(bean.setupCreateTime));
        holder.tv_disaster.setText("灾情描述：" + BaseUtil.getStringValue(bean.setupDisaster));
        holder.tv_scheme.setText("处理方案：" + BaseUtil.getStringValue(bean.setupScheme));
        return convertView;
    }

    public static class ViewHolder {
        public SetupInfo bean;
        TextView tv_title, tv_time, tv_disaster, tv_scheme;
    }
}
