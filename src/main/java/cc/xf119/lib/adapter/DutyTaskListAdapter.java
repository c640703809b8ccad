/*
 * Binds duty tasks to duty_task_list_item rows. Each row shows a small map thumbnail, the subject,
 * publisher, time, destination, finish count with distance, and the time-limit text. Tapping the
 * thumbnail opens a DutyMapDialog with the full map field, not the small one.
 */
package cc.xf119.lib.adapter;

import android.content.Context;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.recycleview.BaseViewHolder;
import cc.xf119.lib.base.recycleview.SimpleAdapter;
import cc.xf119.lib.bean.DutyTaskInfo;
import cc.xf119.lib.libs.dialog.DutyMapDialog;

import java.util.List;

//值班任务adapter
public class DutyTaskListAdapter extends SimpleAdapter<DutyTaskInfo> {


    public DutyTaskListAdapter(Context context, List<DutyTaskInfo> list) {
        super(context, R.layout.duty_task_list_item, list);
    }

    @Override
    public void bindView(BaseViewHolder holder, int position, DutyTaskInfo bean){
        // A null item leaves the row's views untouched.
        if(bean!=null) {
            holder.setRoundImage(mContext, R.id.duty_task_item_iv_map, bean.taskDestinationMapSmall, "Android_Image_120_120");
            // A new listener is set on every bind, capturing this row's bean.
            holder.getView(R.id.duty_task_item_iv_map).setOnClickListener((v)->{
                new DutyMapDialog(mContext, bean.taskDestinationMap).builder().show();
            });
            holder.setText(R.id.duty_task_item_tv_title, bean.taskSubject);
            holder.setText(R.id.duty_task_item_tv_userName, "发布人"+"  "+bean.userName);
            holder.setText(R.id.duty_task_item_tv_time, BaseUtil.getTimeStr(bean.createTime));
            holder.setText(R.id.duty_task_item_tv_location, bean.taskDestination);

            TextView tv_distance = holder.getTextView(R.id.duty_task_item_tv_distance);

            // Joins the finish count and getDistance. For example, a count of 3 gives text
            // starting 3次  |  followed by the distance.
            tv_distance.setText(bean.dutyFinishCount+"次  |  "+ bean.getDistance());

            holder.setText(R.id.duty_task_item_tv_left, bean.timeLimitDesc);
        }
    }

}
