/*
 * Binds UserInfo entries into group-member cells with an image and a real name. The userIds "-10"
 * and "-20" get fixed drawable resources, and every other user gets a rounded head icon loaded
 * from headIcon.
 */
package cc.xf119.lib.adapter;

import android.content.Context;

import cc.xf119.lib.R;
import cc.xf119.lib.base.recycleview.BaseViewHolder;
import cc.xf119.lib.base.recycleview.SimpleAdapter;
import cc.xf119.lib.bean.UserInfo;

import java.util.List;

// 群聊跟人列表
public class GroupMemberAdapter extends SimpleAdapter<UserInfo> {

    public GroupMemberAdapter(Context context, List<UserInfo> list) {
        super(context, R.layout.group_detail_member_item, list);
    }

    @Override
    public void bindView(BaseViewHolder holder, int position, UserInfo bean) {
        if (bean != null) {
            // Calling equals on the literal means a null userId simply falls through to the
            // head-icon branch.
            if(("-10").equals(bean.userId)){
                holder.getImageView(R.id.group_detail_item_iv).setImageResource(R.drawable.qunliao_tianjia);
            }else if(("-20").equals(bean.userId)){
                holder.getImageView(R.id.group_detail_item_iv).setImageResource(R.drawable.qunliao_shanchu);
            }else {
                holder.setRoundImage(mContext, R.id.group_detail_item_iv, bean.headIcon, 5);
            }
            // The name text is set for all three kinds of cell.
            holder.setText(R.id.group_detail_item_tv, bean.realname);
        }
    }
}
