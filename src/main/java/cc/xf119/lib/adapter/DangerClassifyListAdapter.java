/*
 * Feeds rows of chemical hazard categories to a list view. setList stores the given list by
 * reference and refreshes. getView inflates a row only when no recycled view is offered, caches
 * its two views in a ViewHolder kept as the row's tag, then fills in the name and loads the
 * category picture through GlideUtils. The holder also records the bean shown in the row, so code
 * holding a row view can get its category without the position.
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
import cc.xf119.lib.bean.DangerClassifyBean;
import cc.xf119.lib.utils.GlideUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Chemical categories: picture and name. Each row view's tag is its ViewHolder, holding the bean.
 */
public class DangerClassifyListAdapter extends BaseAdapter {

    private Context mContext;
    private List<DangerClassifyBean> mList = new ArrayList<>();

    public DangerClassifyListAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * A null list empties the rows.
     */
    public void setList(List<DangerClassifyBean> list) {
        mList = list == null ? new ArrayList<DangerClassifyBean>() : list;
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
        // The position serves as the id, so ids change whenever setList replaces the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_oarage_danger_classify, null);
            holder = new ViewHolder();
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.item_oarage_danger_classify_iv_icon);
            holder.tv_name = (TextView) convertView.findViewById(R.id.item_oarage_danger_classify_tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DangerClassifyBean bean = mList.get(position);
        // Set on every bind, since a recycled row's holder still points at the bean it showed
        // before.
        holder.mBean = bean;
        holder.tv_name.setText(BaseUtil.getStringValue(bean.chemicalClassifyName));
        // The stored picture reference is turned into a loadable path for the
        // Android_Image_120_120 size before loading.
        GlideUtils.load43(mContext, Config.getImageOrVideoPath(bean.chemicalClassifyPic, "Android_Image_120_120"), holder.iv_icon);
        return convertView;
    }

    public static class ViewHolder {
        public DangerClassifyBean mBean;
        ImageView iv_icon;
        TextView tv_name;
    }
}
