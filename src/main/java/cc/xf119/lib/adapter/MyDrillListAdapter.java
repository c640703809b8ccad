/*
 * Lists DrillInfo records through a BaseAdapter with a view holder. Each row shows the drill
 * title, status and start time, plus an enterprise panel when the drill carries one. setList
 * installs the caller's list and clear empties it in place, both refreshing the view. Click
 * handlers read the bean from the clicked view's tag, so a recycled row always acts on the record
 * it was last bound to. State "0" opens DrillRecordAddAct and every other state opens
 * DrillDetailAct.
 */
package cc.xf119.lib.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.unit.DrillDetailAct;
import cc.xf119.lib.act.home.unit.DrillRecordAddAct;
import cc.xf119.lib.act.home.unit.UnitDetailAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.bean.DrillInfo;
import cc.xf119.lib.bean.UnitInfo;
import cc.xf119.lib.utils.GlideUtils;

import java.util.ArrayList;

public class MyDrillListAdapter extends BaseAdapter {

    public Context mContext;
    public ArrayList<DrillInfo> mBeanList = new ArrayList<>();

    public MyDrillListAdapter(Context context) {
        mContext = context;
    }

    /**
     * A null list is ignored, so the adapter keeps showing its current records. Otherwise the
     * caller's list becomes the backing list without being copied.
     */
    public void setList(ArrayList<DrillInfo> list) {
        if (list != null) {
            mBeanList = list;
            notifyDataSetChanged();
        }
    }

    /**
     * Because setList keeps the caller's reference, clearing here also empties the list the caller
     * passed in.
     */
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

        ViewHolder vh = null;
        if (convertView != null) {
            vh = (ViewHolder) convertView.getTag();
        } else {
            // Views are inflated without a parent, so the row uses the layout's root view as is,
            // without layout params from the list.
            convertView = View.inflate(mContext, R.layout.my_drill_list_item, null);
            vh = new ViewHolder();

            vh.tv_title = (TextView) convertView.findViewById(R.id.drill_list_item_tv_title);
            vh.tv_status = (TextView) convertView.findViewById(R.id.drill_list_item_tv_status);

            vh.ll_detail = (LinearLayout) convertView.findViewById(R.id.build_list_item_ll_detail);
            vh.iv_icon = (ImageView) convertView.findViewById(R.id.build_list_item_iv_icon);
            vh.tv_name = (TextView) convertView.findViewById(R.id.build_list_item_tv_name);
            vh.tv_unit_no = (TextView) convertView.findViewById(R.id.build_list_item_tv_unit_no);
            vh.tv_org_name = (TextView) convertView.findViewById(R.id.build_list_item_tv_org_name);
            vh.tv_time = (TextView) convertView.findViewById(R.id.build_list_item_tv_time);
            vh.tv_drill = (TextView) convertView.findViewById(R.id.build_list_item_tv_drill);

            convertView.setTag(vh);
        }

        DrillInfo bean = mBeanList.get(position);
        vh.bean = bean;

        // The enterprise panel is shown and made clickable only when the drill has an enterprise.
        // Otherwise it is hidden and its tag is cleared, so a recycled row keeps no earlier unit.
        if (bean.enterprise != null) {
            vh.ll_detail.setVisibility(View.VISIBLE);
            GlideUtils.load43(mContext, Config.getImageOrVideoPath(bean.enterprise.enterprisePic), vh.iv_icon);

            vh.tv_name.setText(bean.enterprise.enterpriseName);
            vh.tv_unit_no.setText("单位编号：" + bean.enterprise.enterpriseSerialNumber);
            vh.tv_org_name.setText("辖区中队：" + bean.enterprise.orgName);
            // The panel's tag holds the UnitInfo whose enterpriseId the click handler passes to
            // UnitDetailAct.
            vh.ll_detail.setTag(bean.enterprise);
            vh.ll_detail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UnitInfo bean = (UnitInfo) v.getTag();
                    UnitDetailAct.show(mContext, bean.enterpriseId);
                }
            });
        } else {
            vh.ll_detail.setVisibility(View.GONE);
            vh.ll_detail.setTag(null);
        }

        vh.tv_title.setText(bean.drillTitle);

        // The drill bean is attached to the action button so either click handler below can read
        // its drillId at tap time.
        vh.tv_drill.setTag(bean);

        // Listener and labels are set only when drillState has text. An empty state leaves the
        // button's listener, its text and the status label as the view last had them.
        if (!TextUtils.isEmpty(bean.drillState)) {
            // For example, state "0" leads to DrillRecordAddAct.show, while "1", "2", "3" or any
            // other non-empty value leads to DrillDetailAct.show.
            if ("0".equals(bean.drillState)) {
                vh.tv_drill.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DrillInfo bean = (DrillInfo) v.getTag();
                        DrillRecordAddAct.show(mContext, bean.drillId);
                    }
                });
            } else {
                vh.tv_drill.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DrillInfo bean = (DrillInfo) v.getTag();
                        DrillDetailAct.show(mContext, bean.drillId);
                    }
                });
            }
            // 0 待演练 1 待总结 2 待点评 3 已完成
            if ("0".equals(bean.drillState)) {
                vh.tv_status.setText("待演练");
                vh.tv_drill.setText("开始演练");
                // Only the first state uses the status_default colour; the other three known
                // states share text_color_a0. A value outside 0 to 3 changes neither label nor
                // colour.
                vh.tv_status.setTextColor(ContextCompat.getColor(mContext, R.color.status_default));
            } else if ("1".equals(bean.drillState)) {
                vh.tv_status.setText("待总结");
                vh.tv_drill.setText("演练总结");
                vh.tv_status.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_a0));
            } else if ("2".equals(bean.drillState)) {
                vh.tv_status.setText("待点评");
                vh.tv_drill.setText("演练点评");
                vh.tv_status.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_a0));
            } else if ("3".equals(bean.drillState)) {
                vh.tv_status.setText("已完成");
                vh.tv_drill.setText("查看详情");
                vh.tv_status.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_a0));
            }
        }
        
        // The start time is written for every row, whatever its state or enterprise.
        vh.tv_time.setText("开始时间 " + BaseUtil.getTimeStr(bean.drillStartTime));

        return convertView;
    }

    public static class ViewHolder {
        /**
         * The record this holder's row was last bound to, replaced on every getView call.
         */
        public DrillInfo bean;

        TextView tv_title, tv_status;

        ImageView iv_icon;
        TextView tv_name;
        TextView tv_unit_no;
        TextView tv_org_name;
        TextView tv_time;
        TextView tv_drill;

        LinearLayout ll_detail;
    }

}
