/*
 * Draws EventMessage items in a RongCloud conversation as centred cards without an avatar, using
 * the my_message_item layout. newView inflates and sizes the card from the screen width and stores
 * its children in a ViewHolder tag. bindView fills them from the decoded RCMsgBean. The context
 * saved by newView is reused for row inflation, the map load, and the tap handler, which opens the
 * bean's actionArd through CardUtils.openDetail.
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
 * Having no portrait and horizontal centring makes each event a standalone card.
 */
@ProviderTag(messageContent = EventMessage.class, showPortrait = false, centerInHorizontal = true)
public class EventMessageItemProvider extends IContainerItemProvider.MessageProvider<EventMessage> {

    /**
     * This stays null until newView runs; bindView and onItemClick depend on the value saved
     * there.
     */
    private Context mContext;

    private LinearLayout.LayoutParams params_view = null;
    private LinearLayout.LayoutParams params_map = null;

    @Override
    public View newView(Context context, ViewGroup group) {
        mContext = context;
        // These params are built once from the first context and shared by every card. With
        // MyApp.mWidth 720 and dip2px(context, 60f) giving 120, the map box is 600 wide and 600 /
        // 3 = 200 high.
        if (params_view == null) {
            params_view = new LinearLayout.LayoutParams(MyApp.mWidth - BaseAct.dip2px(context, 40f), ViewGroup.LayoutParams.WRAP_CONTENT);
            // map preview keeps a 3:1 aspect ratio
            int w_map = MyApp.mWidth - BaseAct.dip2px(context, 60f);
            int h_map = w_map / 3;
            params_map = new LinearLayout.LayoutParams(w_map, h_map);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.my_message_item, null);
        view.setLayoutParams(params_view);
        EventMessageItemProvider.ViewHolder holder = new EventMessageItemProvider.ViewHolder();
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
    public void bindView(View v, int position, EventMessage data, UIMessage message) {
        EventMessageItemProvider.ViewHolder holder = (EventMessageItemProvider.ViewHolder) v.getTag();
        // Nothing is bound when the tag, message or bean is null, as happens when the JSON payload
        // failed to decode.
        if (holder != null && data != null && data.bean != null) {

            holder.tv_title.setText(BaseUtil.getStringValue(data.bean.title));
            holder.tv_content.setText(BaseUtil.getStringValue(data.bean.content));

            holder.tv_ext.setText(BaseUtil.getStringValue(data.bean.details));
            holder.tv_time.setText(BaseUtil.getTimeStr(data.bean.time));
            if (data.bean.items != null && data.bean.items.size() > 0) {
                // A recycled card still holds rows from its previous message, so they are removed
                // first. When the new list is null or empty, the old rows are only hidden.
                holder.ll_items.removeAllViews();
                holder.ll_items.setVisibility(View.VISIBLE);
                for (RCMsgItemBean item : data.bean.items) {
                    TextView textView = getTextView(mContext, item);
                    holder.ll_items.addView(textView);
                }
            } else {
                holder.ll_items.setVisibility(View.GONE);
            }
            // The map is skipped when no context has been saved or when either coordinate is
            // empty.
            if (mContext == null || TextUtils.isEmpty(data.bean.lat) || TextUtils.isEmpty(data.bean.lng)) {
                holder.iv_map.setVisibility(View.GONE);
            } else {
                holder.iv_map.setVisibility(View.VISIBLE);
                // The request puts longitude first, so lat 22.5 and lng 113.9 give
                // center=113.9,22.5, with a marker at the same point on an 800x260 image at zoom
                // 19.
                String fLat = data.bean.lat;
                String fLng = data.bean.lng;
                // Baidu static map centred on and marking the event location
                String coverUrl = "http://api.map.baidu.com/staticimage/v2?ak=YOUR_BAIDU_MAP_AK&width=800&height=260&zoom=19&center="
                        + fLng + "," + fLat + "&markers=" + fLng + "," + fLat + "&markerStyles=l&qq-pf-to=pcqq.group";
                GlideUtils.load43(mContext, coverUrl, holder.iv_map);
            }
            // This matches the onItemClick test, so the detail row appears only on cards that open
            // something when tapped.
            if (TextUtils.isEmpty(data.bean.actionArd)) {
                holder.rl_detail.setVisibility(View.GONE);
            } else {
                holder.rl_detail.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Returns one row reading name：value; for example, name "Type" and value "Alarm" give
     * "Type：Alarm". It returns null when the context or item is null.
     */
    private TextView getTextView(Context context, RCMsgItemBean item) {
        TextView tv = null;
        if (context != null && item != null) {
            tv = (TextView) View.inflate(mContext, R.layout.my_message_item_tvs, null);

            String name = BaseUtil.getStringValue(item.name);
            String value = BaseUtil.getStringValue(item.value);

            tv.setText(name + "：" + value);
        }
        return tv;
    }

    @Override
    public Spannable getContentSummary(EventMessage data) {
        String str = "";
        if (data != null && data.bean != null && !TextUtils.isEmpty(data.bean.title)) {
            str = data.bean.title;
        }
        return new SpannableString(str);
    }

    @Override
    public void onItemClick(View view, int position, EventMessage data, UIMessage uiMessage) {
        if (data != null && data.bean != null && !TextUtils.isEmpty(data.bean.actionArd)) {
            CardUtils.openDetail(mContext, data.bean.actionArd);
        }
    }

    @Override
    public void onItemLongClick(View view, int i, EventMessage customizeMessage, UIMessage uiMessage) {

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
