/*
 * Binds users with name and phone. Tapping the chat area opens the user's detail screen, and
 * tapping the avatar places a call directly.
 */
package cc.xf119.lib.adapter;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.UserDetailAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.recycleview.BaseViewHolder;
import cc.xf119.lib.base.recycleview.SimpleAdapter;
import cc.xf119.lib.bean.UserInfo;

import java.util.List;

public class UserListAdapter extends SimpleAdapter<UserInfo> {

    public UserListAdapter(Context context, List<UserInfo> data) {
        super(context, R.layout.user_list_item, data);
    }

    @Override
    public void bindView(BaseViewHolder viewHolder, int position, UserInfo bean) {
        viewHolder.setText(R.id.user_list_item_tv_name, BaseUtil.getStringValue(bean.realname));
        viewHolder.setText(R.id.user_list_item_tv_desc, BaseUtil.getStringValue(bean.phone));

        LinearLayout ll_chat = viewHolder.getLinearLayout(R.id.user_list_item_ll_chat);
        ll_chat.setOnClickListener(v -> UserDetailAct.show(mContext, BaseUtil.getStringValue(bean.userId), true));

        // 点击头像拨打电话
        ImageView iv_icon = viewHolder.getImageView(R.id.user_list_item_iv_icon);
        iv_icon.setOnClickListener(v -> {
            // An empty phone skips the call. A missing CALL_PHONE grant also skips it: the tap
            // then does nothing and no permission request is made.
            String phone = BaseUtil.getStringValue(bean.phone, "");
            if (!TextUtils.isEmpty(phone)) {
                if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    // ACTION_CALL dials at once instead of opening the dialer, which is why the
                    // CALL_PHONE check above must pass before it runs.
                    mContext.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
                }
            }
        });

    }

}
