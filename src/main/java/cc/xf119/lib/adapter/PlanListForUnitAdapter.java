/*
 * Binds an organization's plans into rows showing name, review status, organization, number,
 * version, update time and tag chips. The status text and color come from planState, and the
 * pending state gets its own highlight color. Tag chips are rebuilt on each bind because rows are
 * reused.
 */
package cc.xf119.lib.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.recycleview.BaseViewHolder;
import cc.xf119.lib.base.recycleview.SimpleAdapter;
import cc.xf119.lib.bean.PlanInfo;
import cc.xf119.lib.view.FlowLayout;

import java.util.List;

/**
 * 单位预案列表
 */
public class PlanListForUnitAdapter extends SimpleAdapter<PlanInfo> {
    public PlanListForUnitAdapter(Context context ,List<PlanInfo> beanList) {
        super(context, R.layout.plan_list_for_unit_item, beanList);
    }

    @Override
    public void bindView(BaseViewHolder holder, int position, PlanInfo bean) {
        if(bean!=null){
            holder.setText(R.id.plui_tv_name,bean.planName);
            TextView tv_status = holder.getTextView(R.id.plui_tv_status);
            // planState 0 shows draft and 1 shows awaiting review; any other value, negatives
            // included, shows reviewed.
            if (bean.planState==0){
                tv_status.setText("草稿");
                tv_status.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_a0));
            } else if(bean.planState==1){
                tv_status.setText("待审核");
                tv_status.setTextColor(ContextCompat.getColor(mContext, R.color.status_default));
            }else {
                tv_status.setText("已审核");
                tv_status.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_a0));
            }
            holder.setText(R.id.plui_tv_orgName, bean.enterprise.orgName);
            holder.setText(R.id.plui_tv_number, bean.planNumber);
            // The integer version gets a fixed ".0" suffix, so version 3 becomes "v3.0".
            holder.setText(R.id.plui_tv_version,"v"+bean.version+".0");
            holder.setText(R.id.plui_tv_updateTime, BaseUtil.getTimeStr(bean.modifyTime));
            FlowLayout fl_tag = holder.getFlowLayout(R.id.plui_fl_tag);
            fl_tag.removeAllViews();
            // A null tag list hides the flow layout, while an empty non-null list leaves it
            // visible with no chips.
            if(bean.tagStrs!=null) {
                fl_tag.setVisibility(View.VISIBLE);
                for (String str : bean.tagStrs) {
                    View item_view = View.inflate(mContext, R.layout.unit_list_tag_item, null);
                    TextView tv = (TextView) item_view.findViewById(R.id.tag_item_tv);
                    tv.setText(str);
                    fl_tag.addView(item_view);
                }
            }else{
                fl_tag.setVisibility(View.GONE);
            }
        }
    }
}
