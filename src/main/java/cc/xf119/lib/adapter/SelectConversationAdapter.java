/*
 * Check list of conversations whose selection lives in SelectConversationAct.mSelectedList, not in
 * the adapter. bindView only reads that list, so a row's check mark changes only when the row is
 * bound again after the activity's list changes.
 */
package cc.xf119.lib.adapter;

import android.widget.ImageView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.plan.SelectConversationAct;
import cc.xf119.lib.base.recycleview.BaseViewHolder;
import cc.xf119.lib.base.recycleview.SimpleAdapter;
import cc.xf119.lib.bean.MyConversationBean;

import java.util.List;

public class SelectConversationAdapter extends SimpleAdapter<MyConversationBean> {
    /**
     * Held as the concrete activity type so bindView can read its mSelectedList.
     */
    private SelectConversationAct mSelectConversationAct;

    public SelectConversationAdapter(SelectConversationAct context, List<MyConversationBean> datas) {
        super(context, R.layout.select_conversation_list_item, datas);
        this.mSelectConversationAct = context;
    }

    @Override
    public void bindView(BaseViewHolder holder, int position, MyConversationBean item) {
        if (item == null) return;

        ImageView iv_check = holder.getImageView(R.id.select_conversation_item_iv_check);
        // Membership uses MyConversationBean's equals through contains; without the activity or
        // its list, every row shows unchecked.
        if (mSelectConversationAct != null && mSelectConversationAct.mSelectedList != null
                && mSelectConversationAct.mSelectedList.contains(item)) {
            iv_check.setImageResource(R.drawable.icon_check_ok);
        } else {
            iv_check.setImageResource(R.drawable.icon_check_no);
        }
        holder.setImage43(mContext, R.id.select_conversation_item_iv_icon, item.imageUrl);
        holder.setText(R.id.select_conversation_item_tv, item.userName);
    }
}
