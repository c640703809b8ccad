package cc.xf119.lib.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.recycleview.BaseViewHolder;
import cc.xf119.lib.base.recycleview.SimpleAdapter;
import cc.xf119.lib.bean.TodoInfo;

import java.util.ArrayList;
import java.util.List;

public class TodoListAdapter extends SimpleAdapter<TodoInfo> {

    public Context mContext;
    public ArrayList<TodoInfo> mBeanList = new ArrayList<>();

    public TodoListAdapter(Context context,  List<TodoInfo> data) {
        super(context, R.layout.todo_list_item, data);
    }

    @Override
    public void bindView(BaseViewHolder holder, int position, TodoInfo bean) {
        if (bean != null) {
            holder.setText(R.id.todo_list_item_tv_name, bean.todoName);
            holder.setText(R.id.todo_list_item_tv_type, getTypeName(bean.todoType));

            int color = Color.WHITE;
            String status = "";
            if (!TextUtils.isEmpty(bean.todoState)) {
                // "1" is processing and "2" is completed, shown in grey. Any other non-empty code
                // is unprocessed. Processing and unprocessed share the same orange.
                if ("1".equals(bean.todoState)) {
                    status = "处理中";
                    color = 0xFFF96B3B;
                } else if ("2".equals(bean.todoState)) {
                    status = "已完成";
                    color = 0xFF888888;
                } else {
                    status = "未处理";
                    color = 0xFFF96B3B;
                }
            }
            // setText returns a value that is chained into setTextColor, so the label text and its
            // color are applied together.
            holder.setText(R.id.todo_list_item_tv_status, status).setTextColor(color);
            holder.setText(R.id.todo_list_item_tv_time, "上报时间：" + BaseUtil.getTimeStr(bean.todoCreateTime));

            holder.getView(R.id.todo_list_item_ll_location).setVisibility(!TextUtils.isEmpty(bean.todoLocation) ? View.VISIBLE : View.GONE);
            holder.setText(R.id.todo_list_item_tv_address, bean.todoLocation);

            TextView tv_content = holder.getTextView(R.id.todo_list_item_tv_desc);
            // Content is shown only when non-empty. Otherwise the view is GONE and its old text is
            // left untouched, since it is invisible anyway.
            if(!TextUtils.isEmpty(bean.todoContent)){
                tv_content.setVisibility(View.VISIBLE);
                tv_content.setText(bean.todoContent);
            }else{
                tv_content.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Maps a type code to a Chinese label by exact string comparison. For example, "E_SCREEN"
     * gives the hazard-screening label. A null, empty or unknown code all yield the "other" label.
     */
    private String getTypeName(String type){
        String typeStr = "其它";
        if (!TextUtils.isEmpty(type)) {
            if ("G_TASK_FORCED".equals(type))
                typeStr = "任务";
            else if ("W_FH_REPAIR".equals(type))
                typeStr = "消火栓维修";
            else if ("U_FAMILIARITY".equals(type))
                typeStr = "参与熟悉演练";
            else if ("E_SCREEN".equals(type))
                typeStr = "隐患排查";
            else if ("U_FAMIL_REVIEW".equals(type))
                typeStr = "熟悉演练点评";
            else if ("U_FIGHT_REVIEW".equals(type))
                typeStr = "战警点评";
            else if ("S_USER_AUDIT".equals(type))
                typeStr = "用户注册审核";
            else if ("U_PLANS_AUDIT".equals(type))
                typeStr = "预案审核";
            else
                typeStr = "其它";
        }
        return typeStr;
    }
}
