/*
 * Binds rows of notifications about feed posts: who acted, when, what they did and which post it
 * concerns. A $commend of "dynamic_likes" shows a like icon in place of text, and anything else
 * shows the user's reply text. The right side shows the post's first picture when it has pictures,
 * otherwise its text.
 */
package cc.xf119.lib.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.recycleview.BaseViewHolder;
import cc.xf119.lib.base.recycleview.SimpleAdapter;
import cc.xf119.lib.bean.DynamicInfo;
import cc.xf119.lib.utils.GlideUtils;

import java.util.List;

public class DynamicMsgListAdapter extends SimpleAdapter<DynamicInfo> {

    public DynamicMsgListAdapter(Context context, List<DynamicInfo> datas) {
        super(context, R.layout.dynamic_msg_list_item, datas);
    }

    @Override
    public void bindView(BaseViewHolder holder, int position, DynamicInfo bean) {
        if (bean != null) {
            holder.setRoundImage(mContext, R.id.dynamic_msg_list_item_iv_head, bean.userHeadIcon);
            holder.setText(R.id.dynamic_msg_list_item_tv_userName, bean.userRealname);

            ImageView iv_zan = holder.getImageView(R.id.dynamic_msg_list_item_iv_zan);
            TextView  tv_content = holder.getTextView(R.id.dynamic_msg_list_item_tv_content);
            // Only the exact value "dynamic_likes" counts as a like; every other command is shown
            // as a reply.
            if(bean.$commend.equals("dynamic_likes")) {
                iv_zan.setVisibility(View.VISIBLE);
                tv_content.setVisibility(View.GONE);
            }else{
                iv_zan.setVisibility(View.GONE);
                tv_content.setVisibility(View.VISIBLE);
                // Both branches set visibility on both views, so a recycled row never shows the
                // icon and the text together.
                tv_content.setText(BaseUtil.getStringValue(bean.userReply));
            }

            holder.setText(R.id.dynamic_msg_list_item_tv_time,    BaseUtil.getTimeStr(bean.userReplyTime));

            ImageView iv_quote = holder.getImageView(R.id.dynamic_msg_list_item_quote_iv_pic);
            TextView  tv_quote = holder.getTextView(R.id.dynamic_msg_list_item_quote_tv_content);
            if( !TextUtils.isEmpty(bean.pics)){
                String picUrl = "";
                String[] pictures = bean.pics.split(",");
                if(pictures != null && pictures.length > 0){
                    // Only the first comma-separated picture is used as the thumbnail.
                    picUrl = pictures[0];
                }
                iv_quote.setVisibility(View.VISIBLE);
                tv_quote.setVisibility(View.GONE);
                GlideUtils.showRound(mContext, Config.getImageOrVideoPath(picUrl), iv_quote, 5);
            }else{
                iv_quote.setVisibility(View.GONE);
                tv_quote.setVisibility(View.VISIBLE);
                tv_quote.setText(BaseUtil.getStringValue(bean.content));
            }
        }
    }
}
