/*
 * Binds duty records to duty_record_item rows. Each row shows the on-duty user and their
 * organisation title, the creation time, the car, the mileage and the time spent. dutyState
 * decides which of two status views is shown.
 */
package cc.xf119.lib.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.recycleview.BaseViewHolder;
import cc.xf119.lib.base.recycleview.SimpleAdapter;
import cc.xf119.lib.bean.DutyRecordInfo;
import cc.xf119.lib.utils.OrgUtils;

import java.util.List;

//值班记录列表适配器
public class DutyRecordAdapter extends SimpleAdapter<DutyRecordInfo> {

    public DutyRecordAdapter(Context context, List<DutyRecordInfo> list) {
        super(context, R.layout.duty_record_item, list);
    }

    @Override
    public void bindView(BaseViewHolder holder, int position, DutyRecordInfo bean){
        if(bean!=null) {

            // Without a dutyUser, both texts are set to empty strings rather than left as they
            // were.
            if(bean.dutyUser!=null){
                holder.setText(R.id.duty_record_item_tv_title, bean.dutyUser.realname);
                // The organisation title comes from OrgUtils and is wrapped in parentheses.
                holder.setText(R.id.duty_record_item_tv_orgName, "("+ OrgUtils.getOrgTitle(bean.dutyUser)+")");
            }else{
                holder.setText(R.id.duty_record_item_tv_title, "");
                holder.setText(R.id.duty_record_item_tv_orgName, "");
            }

            holder.setText(R.id.duty_record_item_tv_time, BaseUtil.getTimeStr(bean.createTime));

            TextView tv_car = holder.getTextView(R.id.duty_record_item_tv_carName);

            // The car line is shown only when a car exists and its name is non-empty. Otherwise it
            // is hidden, not blanked.
            if (bean.car != null && !TextUtils.isEmpty(bean.car.carName)) {
                tv_car.setText(BaseUtil.getStringValue(bean.car.carName));
                tv_car.setVisibility(View.VISIBLE);
            }else{
                tv_car.setVisibility(View.GONE);
            }

            holder.setText(R.id.duty_record_item_tv_finishMileage, bean.getDistance());

            // dutyTimeCost is turned into text by BaseUtil.formatSecond, and the mileage comes
            // from the record's own getDistance.
            holder.setText(R.id.duty_record_item_tv_timeCost, BaseUtil.formatSecond(bean.dutyTimeCost));

            //值班中
            View view_dutying = holder.getView(R.id.duty_record_item_tv_dutying);
            //值班完成
            View view_dutyed = holder.getView(R.id.duty_record_item_ll_dutyed);

            // The two conditions are complements, so exactly one view is visible. dutyState 10
            // shows the on-duty marker, and any other value, say 20, shows the finished layout.
            view_dutying.setVisibility(bean.dutyState == 10 ? View.VISIBLE : View.GONE);
            view_dutyed.setVisibility(bean.dutyState != 10 ? View.VISIBLE : View.GONE);

        }
    }

}
