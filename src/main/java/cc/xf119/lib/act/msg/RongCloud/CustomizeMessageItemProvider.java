/*
 * Renders CustomizeMessage items in a RongCloud conversation as centred cards with no avatar.
 * newView inflates the card, sizes it from the screen width and keeps its child views in a
 * ViewHolder tag. bindView fills that holder from the message's RCMsgBean, adding name/value rows
 * and a static map when coordinates exist. The Context saved by newView is reused by bindView and
 * onItemClick, so both rely on newView having run on this provider first.
 */
package cc.xf119.lib.act.msg.RongCloud;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.MyApp;
import cc.xf119.lib.utils.CardUtils;
import cc.xf119.lib.utils.GlideUtils;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

/**
 * Binding to CustomizeMessage with no portrait and horizontal centring makes each message a
 * standalone card rather than a chat bubble.
 */
@ProviderTag(messageContent = CustomizeMessage.class, showPortrait = false, centerInHorizontal = true)
public class CustomizeMessageItemProvider extends IContainerItemProvider.MessageProvider<CustomizeMessage> {

    /**
     * This is null until the first newView call, and it is overwritten on every later one.
     */
    private Context mContext;

    private LinearLayout.LayoutParams params_view = null;
    private LinearLayout.LayoutParams params_map = null;

    @Override
    public View newView(Context context, ViewGroup group) {
        mContext = context;
        // Both LayoutParams objects are built once per provider from the first context it sees,
        // then shared by every card it inflates. With MyApp.mWidth 1080 and dip2px(context, 60f)
        // returning 180, w_map is 900 and h_map is 900 / 3 = 300; integer division drops any
        // remainder.
        if (params_view == null) {
            params_view = new LinearLayout.LayoutParams(MyApp.mWidth - BaseAct.dip2px(context, 40f), ViewGroup.LayoutParams.WRAP_CONTENT);
            // map preview keeps a 3:1 aspect ratio
            int w_map = MyApp.mWidth - BaseAct.dip2px(context, 60f);
            int h_map = w_map / 3;
            params_map = new LinearLayout.LayoutParams(w_map, h_map);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.my_message_item, null);
        view.setLayoutParams(params_view);
        ViewHolder holder = new ViewHolder();
        holder.tv_title = view.findViewById(R.id.my_message_item_tv_title);
        holder.tv_content = view.findViewById(R.id.my_message_item_tv_content);
        holder.ll_items = view.findViewById(R.id.my_message_item_ll_items);
        holder.iv_map = view.findViewById(R.id.my_message_item_iv_map);
        holder.tv_ext = view.findViewById(R.id.my_message_item_tv_ext);
        holder.tv_time = view.findViewById(R.id.my_message_item_tv_time);
        holder.rl_detail = view.findViewById(R.id.my_message_item_rl_detail);
        holder.iv_map.setLayoutParams(params_map);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View v, int position, CustomizeMessage data, UIMessage message) {
        ViewHolder holder = (ViewHolder) v.getTag();
        // When the holder, message or bean is null nothing is bound, so a recycled view keeps what
        // it showed before.
        if (holder != null && data != null && data.bean != null) {

            holder.tv_title.setText(BaseUtil.getStringValue(data.bean.title));
            holder.tv_content.setText(BaseUtil.getStringValue(data.bean.content));

            holder.tv_ext.setText(BaseUtil.getStringValue(data.bean.details));
            holder.tv_time.setText(BaseUtil.getTimeStr(data.bean.time));
            if (data.bean.items != null && data.bean.items.size() > 0) {
                // A recycled card still holds rows from an earlier message, so they are removed
                // before one TextView per item is added in list order.
                holder.ll_items.removeAllViews();
                holder.ll_items.setVisibility(View.VISIBLE);
                for (RCMsgItemBean item : data.bean.items) {
                    TextView textView = getTextView(mContext, item);
                    holder.ll_items.addView(textView);
                }
            } else {
                holder.ll_items.setVisibility(View.GONE);
            }
            // The map needs a saved context for Glide and both coordinates; an empty lat or lng
            // hides it.
            if (mContext == null || TextUtils.isEmpty(data.bean.lat) || TextUtils.isEmpty(data.bean.lng)) {
                holder.iv_map.setVisibility(View.GONE);
            } else {
                holder.iv_map.setVisibility(View.VISIBLE);
                // The request puts longitude first for both centre and marker, so lat 30.5 and lng
                // 114.3 give center=114.3,30.5 on a 900x300 image at zoom 18.
                String fLat = data.bean.lat;
                String fLng = data.bean.lng;
                // Baidu static map centred on and marking the message location
                String coverUrl = "http://api.map.baidu.com/staticimage/v2?ak=YOUR_BAIDU_MAP_AK&width=900&height=300&zoom=18&center="
                        + fLng + "," + fLat + "&markers=" + fLng + ","
                        + fLat + "&markerStyles=l&qq-pf-to=pcqq.group";
                GlideUtils.load43(mContext, coverUrl, holder.iv_map);

            }
            // This uses the same test as onItemClick, so the detail row appears only on cards that
            // open something when tapped.
            if (TextUtils.isEmpty(data.bean.actionArd)) {
                holder.rl_detail.setVisibility(View.GONE);
            } else {
                holder.rl_detail.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Builds one row reading name：value with a full-width colon. For example, name "Level" and
     * value "3" give "Level：3". It returns null when the context or item is null.
     */
    private TextView getTextView(Context context, RCMsgItemBean item) {
        TextView tv = null;
        if (context != null && item != null) {
            tv = (TextView) View.inflate(mContext, R.layout.my_message_item_tvs, null);

            String name = BaseUtil.getStringValue(item.name,"");
            String value = BaseUtil.getStringValue(item.value,"");

            tv.setText(name + "：" + value);
        }
        return tv;
    }

    @Override
    public Spannable getContentSummary(CustomizeMessage data) {
        String str = "";
        if (data != null && data.bean != null && !TextUtils.isEmpty(data.bean.title)) {
            str = data.bean.title;
        }
        return new SpannableString(str);
    }

    @Override
    public void onItemClick(View view, int position, CustomizeMessage data, UIMessage uiMessage) {
        if (data != null && data.bean != null && !TextUtils.isEmpty(data.bean.actionArd)) {
            CardUtils.openDetail(mContext, data.bean.actionArd);
        }
    }

    @Override
    public void onItemLongClick(View view, int i, CustomizeMessage customizeMessage, UIMessage uiMessage) {

    }

    class ViewHolder {
        TextView tv_title;
        TextView tv_content;
        TextView tv_time;
        LinearLayout ll_items;
        ImageView iv_map;
        RelativeLayout rl_detail;
        TextView tv_ext;
    }
}
