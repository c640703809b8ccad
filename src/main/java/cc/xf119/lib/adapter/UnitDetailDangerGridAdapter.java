/*
 * Grid adapter for UnitDangerBean items. Each cell gets a fixed pixel size computed once in the
 * constructor, so that two cells fit across the screen width. Cells are built with the view-holder
 * pattern and show the chemical name plus the amount and unit. setList and getList expose the
 * backing list directly.
 */
package cc.xf119.lib.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.MyApp;
import cc.xf119.lib.bean.UnitDangerBean;

import java.util.ArrayList;

public class UnitDetailDangerGridAdapter extends BaseAdapter {
    private ArrayList<UnitDangerBean> mList = new ArrayList<>();
    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * Cell size in pixels, fixed for the adapter's lifetime.
     */
    private int mWidth, mHeight;

    public UnitDetailDangerGridAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        // Two columns share the screen width left after removing 30dp. The height keeps a 6:17
        // ratio to the width. For example, with a width of 1080 and dip2px returning 90: (1080 -
        // 90) / 2 = 495 wide, and 495 * 6 / 17 = 174 high after integer division.
        mWidth = (MyApp.mWidth - BaseAct.dip2px(mContext, 30)) / 2;
        mHeight = mWidth * 6 / 17;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // Inflating against the parent without attaching produces layout params, which the
            // size override below needs. The size is applied only here, so recycled cells keep it.
            convertView = mInflater.inflate(R.layout.unit_detail_danger_grid_item, parent, false);
            ViewGroup.LayoutParams params = convertView.getLayoutParams();

            params.width = mWidth;
            params.height = mHeight;
            convertView.setLayoutParams(params);

            holder = new ViewHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.uddgi_tv_name);
            holder.tv_count = (TextView) convertView.findViewById(R.id.uddgi_tv_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        UnitDangerBean bean = mList.get(position);
        holder.mBean = bean;

        String name = "";
        if (bean.chemical != null) {
            name = BaseUtil.getStringValue(bean.chemical.chemicalName);
        }
        holder.tv_name.setText(name);

        String amount = BaseUtil.getStringValue(bean.amount);
        // A cell with no amount shows an empty count rather than a bare unit.
        if (TextUtils.isEmpty(amount)) {
            holder.tv_count.setText("");
        } else {
            holder.tv_count.setText(BaseUtil.getStringValue(bean.amount) + BaseUtil.getStringValue(bean.unit));
        }

        return convertView;
    }

    public static class ViewHolder {
        public TextView tv_name, tv_count;

        public UnitDangerBean mBean;

    }

    /**
     * Returns the live backing list, not a copy.
     */
    public ArrayList<UnitDangerBean> getList() {
        return mList;
    }

    /**
     * Adopts the given list as is and redraws. There is no null check here, unlike
     * UnitDangerListAdapter.setList.
     */
    public void setList(ArrayList<UnitDangerBean> list) {
        mList = list;
        notifyDataSetChanged();
    }

}
