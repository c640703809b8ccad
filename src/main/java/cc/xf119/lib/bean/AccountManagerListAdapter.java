/*
 * Fills each row of the account_manager_list_item layout from a UserInfo, showing avatar, real
 * name, title and a status label that appears only for inactive or disabled accounts.
 */
package cc.xf119.lib.bean;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.recycleview.BaseViewHolder;
import cc.xf119.lib.base.recycleview.SimpleAdapter;

import java.util.List;

public class AccountManagerListAdapter extends SimpleAdapter<UserInfo>{

    public AccountManagerListAdapter(Context context, List<UserInfo> data) {
        super(context, R.layout.account_manager_list_item, data);
    }

    /**
     * A null item returns early and leaves the reused row as it was. The label follows userState:
     * 0 shows 未激活 and 2 shows 已禁用. Any other value, such as 1, clears the text and sets GONE. That
     * last branch matters because holders are reused, and without it a normal account would keep
     * an earlier row's label.
     */
    @Override
    public void bindView(BaseViewHolder viewHolder, int position,
            UserInfo item) {
        if(item != null){
            viewHolder.setCircleImage(mContext, R.id.account_manager_list_item_iv_icon, item.headIcon);
            viewHolder.setText(R.id.account_manager_list_item_tv_name, item.realname);
            viewHolder.setText(R.id.account_manager_list_item_tv_org, BaseUtil.getStringValue(item.title, ""));
            TextView tv_zuxiao = viewHolder.getTextView(R.id.account_manager_list_item_tv_zuxiao);
            if(item.userState == 0){
                //未激活
                tv_zuxiao.setText("未激活");
                tv_zuxiao.setVisibility(View.VISIBLE);
            }else if(item.userState == 2){
                tv_zuxiao.setText("已禁用");
                tv_zuxiao.setVisibility(View.VISIBLE);
            }else{
                tv_zuxiao.setText("");
                tv_zuxiao.setVisibility(View.GONE);
            }
        }
    }

}
