/*
 * Renders ShareMessage items as chat bubbles with the sender's portrait. newView inflates a
 * fixed-width card and keeps the icon, title and content views in a ViewHolder tag. bindView picks
 * the bubble background by direction, loads the image and fills the text. The context saved by
 * newView is reused for the image load and for taps, which serialise the whole message to JSON for
 * CardUtils.openDetail.
 */
package cc.xf119.lib.act.msg.RongCloud;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.utils.CardUtils;
import cc.xf119.lib.utils.GlideUtils;

import com.android.liuzhuang.rcimageview.RoundCornerImageView;
import com.google.gson.Gson;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

/**
 * Unlike the event cards, share messages keep the portrait and are not centred.
 */
@ProviderTag(messageContent = ShareMessage.class, showPortrait = true, centerInHorizontal = false)
public class ShareMessageItemProvider extends IContainerItemProvider.MessageProvider<ShareMessage> {
    private Context mContext;
    private LinearLayout.LayoutParams params_view = null;

    @Override
    public View newView(Context context, ViewGroup group) {
        mContext = context;
        // One width, built from the first context, is shared by every card this provider inflates.
        if (params_view == null) {
            params_view = new LinearLayout.LayoutParams(BaseAct.dip2px(context, 250f), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.share_message_item, null);
        view.setLayoutParams(params_view);
        ViewHolder holder = new ViewHolder();
        holder.iv_icon = view.findViewById(R.id.share_msg_item_iv_icon);
        holder.tv_title = view.findViewById(R.id.share_msg_item_tv_title);
        holder.tv_content = view.findViewById(R.id.share_msg_item_tv_content);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View v, int position, ShareMessage data, UIMessage message) {
        ViewHolder holder = (ViewHolder) v.getTag();
        if (holder != null && data != null) {
            // Sent messages use talk_bg_001 and received ones use talk_bg_002. The background is
            // set on every bind, so a recycled view never keeps the wrong side's bubble.
            if (message.getMessageDirection() == Message.MessageDirection.SEND) {
                v.setBackgroundResource(R.drawable.talk_bg_001);
            } else {
                v.setBackgroundResource(R.drawable.talk_bg_002);
            }
            // The image URL passes through Config.getImageOrVideoPath before Glide loads it into
            // the rounded icon.
            GlideUtils.load43(mContext, Config.getImageOrVideoPath(data.imageUrl), holder.iv_icon);
            holder.tv_title.setText(BaseUtil.getStringValue(data.title));
            String content = BaseUtil.getStringValue(data.content);
            holder.tv_content.setText(content);

            // The content line is hidden when its text is empty, so a title-only share takes less
            // height.
            holder.tv_content.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);

        }
    }

    @Override
    public Spannable getContentSummary(ShareMessage data) {
        String str = "";
        if (data != null) {
            if (!TextUtils.isEmpty(data.title)) {
                str = data.title;
            }
        }
        return new SpannableString(str);
    }

    @Override
    public void onItemClick(View view, int position, ShareMessage data, UIMessage uiMessage) {
        if (data != null) {
            // Any failure while serialising or opening is printed and swallowed, so a failed tap
            // leaves the conversation unchanged.
            try {
                Gson gson = new Gson();
                String json = gson.toJson(data);
                CardUtils.openDetail(mContext, json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onItemLongClick(View view, int i, ShareMessage shareMessage, UIMessage uiMessage) {

    }

    class ViewHolder {
        RoundCornerImageView iv_icon;
        TextView tv_title;
        TextView tv_content;
    }
}
