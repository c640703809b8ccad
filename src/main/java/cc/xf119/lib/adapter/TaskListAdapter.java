/*
 * Binds TaskInfo entries to task rows. Each row shows the name, the publish time, the location,
 * the content and a colored status label derived from taskState.
 */
package cc.xf119.lib.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.recycleview.BaseViewHolder;
import cc.xf119.lib.base.recycleview.SimpleAdapter;
import cc.xf119.lib.bean.TaskInfo;

import java.util.List;

/**
 * Uses the task_list_item layout. mContext comes from SimpleAdapter and is used here only to
 * resolve colors.
 */
public class TaskListAdapter extends SimpleAdapter<TaskInfo> {
    public TaskListAdapter(Context context, List<TaskInfo> data) {
        super(context, R.layout.task_list_item, data);
    }

    @Override
    public void bindView(BaseViewHolder holder, int position, TaskInfo bean) {
        if (bean != null) {
            holder.setText(R.id.task_list_item_tv_name, bean.taskName);
            // The time and location lines carry fixed Chinese prefixes. A missing location or
            // content falls back to an empty string instead of null.
            holder.setText(R.id.task_list_item_tv_time, "发布时间：" + BaseUtil.getTimeStr(bean.taskCreateTime));
            holder.setText(R.id.task_list_item_tv_address, "详细位置：" + BaseUtil.getStringValue(bean.taskLocation,""));
            holder.setText(R.id.task_list_item_tv_desc, BaseUtil.getStringValue(bean.taskContent,""));
            TextView tv_status = holder.getTextView(R.id.task_list_item_tv_status);
            // The state code is matched as a string with the literal on the left, so a null
            // taskState causes no exception. "20" shows the pending-evaluation label and "30"
            // shows archived, both in the muted text_color_a0. Any other value, null included,
            // shows in progress in status_default.
            if ("20".equals(bean.taskState)) {
                tv_status.setText("待评价");
                tv_status.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_a0));
            } else if ("30".equals(bean.taskState)) {
                tv_status.setText("已归档");
                tv_status.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_a0));
            } else {
                tv_status.setText("处理中");
                tv_status.setTextColor(ContextCompat.getColor(mContext, R.color.status_default));
            }
        }
    }
}
