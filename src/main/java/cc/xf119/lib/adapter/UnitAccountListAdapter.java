/*
 * Binds UserInfo entries to account rows showing a round avatar from headIcon, the real name, and
 * the user's title.
 */
package cc.xf119.lib.adapter;

import android.content.Context;

import cc.xf119.lib.R;
import cc.xf119.lib.base.recycleview.BaseViewHolder;
import cc.xf119.lib.base.recycleview.SimpleAdapter;
import cc.xf119.lib.bean.UserInfo;

import java.util.List;

public class UnitAccountListAdapter extends SimpleAdapter<UserInfo> {

    public UnitAccountListAdapter(Context context, List<UserInfo> data) {
        super(context, R.layout.unit_account_list_item, data);
    }

    @Override
    public void bindView(BaseViewHolder holder, int position, UserInfo bean) {
        if (bean != null) {
            // The avatar is loaded through the holder's round-image helper, which takes the
            // Context.
            holder.setRoundImage(mContext, R.id.account_item_iv_icon, bean.headIcon);
            holder.setText(R.id.account_item_tv_name, bean.realname);
            if (bean.org != null) {
                String str = bean.org.orgName;
            }
            // The org text view receives the user's title field.
            holder.setText(R.id.account_item_tv_org, bean.title);
        }
    }
}
