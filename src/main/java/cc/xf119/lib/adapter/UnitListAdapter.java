/*
 * Binds one unit per row: picture, name, a status area, organization and serial number, address,
 * and a tag strip. The status logic picks between a text badge and two marker icons. The tag strip
 * is rebuilt on each bind, and getVipUnitView can add a highlighted tag first.
 */
package cc.xf119.lib.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.recycleview.BaseViewHolder;
import cc.xf119.lib.base.recycleview.SimpleAdapter;
import cc.xf119.lib.bean.UnitInfo;
import cc.xf119.lib.view.FlowLayout;

import java.util.List;

public class UnitListAdapter extends SimpleAdapter<UnitInfo> {

    public UnitListAdapter(Context context, List<UnitInfo> data) {
        super(context, R.layout.unit_list_item, data);
    }

    @Override
    public void bindView(BaseViewHolder holder, int position, UnitInfo bean) {
        if (bean != null) {
            holder.setImage45(mContext, R.id.unit_list_item_iv_icon, bean.enterprisePic, "Android_Image_97_120");
            holder.setText(R.id.unit_list_item_name, bean.enterpriseName);

            TextView tv_status = holder.getTextView(R.id.unit_list_item_tv_status);
            ImageView mark_iv_drillStatus = holder.getImageView(R.id.unit_list_item_mark_iv_drillStatus);
            ImageView mark_iv_inspStatus = holder.getImageView(R.id.unit_list_item_mark_iv_inspStatus);

            // Both marker icons are hidden up front so a recycled row never keeps markers from an
            // earlier unit.
            mark_iv_drillStatus.setVisibility(View.GONE);
            mark_iv_inspStatus.setVisibility(View.GONE);
            // A unit in state "1" or "2" shows only the text badge and never the markers. Any
            // other state, including null, hides the badge with INVISIBLE so it keeps its space,
            // then shows each marker whose status field equals 0.
            if("1".equals(bean.enterpriseState) || "2".equals(bean.enterpriseState)){
                tv_status.setVisibility(View.VISIBLE);
                tv_status.setText(bean.enterpriseState.equals("1") ? "停用" : "搬迁");
            }else {
                tv_status.setVisibility(View.INVISIBLE);
                // The null check comes first because comparing a null Integer with 0 unboxes it
                // and would throw.
                if(bean.drillStatus != null && bean.drillStatus == 0){// 处理消防演练预案标识
                    mark_iv_drillStatus.setVisibility(View.VISIBLE);
                }
                if(bean.inspStatus != null && bean.inspStatus == 0){// 处理巡检标识
                    mark_iv_inspStatus.setVisibility(View.VISIBLE);
                }
            }

            holder.setText(R.id.unit_list_item_tv_no, BaseUtil.getStringValue(bean.orgName) + " | " + BaseUtil.getStringValue(bean.enterpriseSerialNumber));
            holder.setText(R.id.unit_list_item_address, bean.enterpriseLocation);


            FlowLayout fl_tag = holder.getFlowLayout(R.id.unit_list_item_fl_tag);
            // Removing old children first stops tags from piling up when rows are recycled. A
            // level of 1 adds the highlighted tag ahead of the tags from tagStrs.
            fl_tag.removeAllViews();
            if(bean.enterpriseLevel != null && bean.enterpriseLevel == 1){// 重点单位标签显示
                fl_tag.addView(getVipUnitView());
            }
            if(bean.tagStrs != null){
                for (String str : bean.tagStrs) {
                    View item_view = View.inflate(mContext, R.layout.unit_list_tag_item_2, null);

                    TextView tv = (TextView) item_view.findViewById(R.id.tag_item_tv);
                    tv.setText(BaseUtil.getStringValue(str));

                    fl_tag.addView(item_view);
                }
            }
        }
    }

    /**
     * Builds the highlighted tag from the same layout as ordinary tags, overriding the text color
     * to red and the background to the vip drawable. A fresh view is inflated on each call because
     * a view can have only one parent.
     */
    private View getVipUnitView() {
        View view = View.inflate(mContext, R.layout.unit_list_tag_item_2, null);
        TextView tv = (TextView) view.findViewById(R.id.tag_item_tv);
        tv.setTextColor(Color.RED);
        tv.setBackgroundResource(R.drawable.unit_list_tag_vip);
        tv.setText("重点单位");
        return view;
    }

}
