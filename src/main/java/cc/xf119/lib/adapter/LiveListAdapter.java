/*
 * Binds LiveInfo items to the rows of a SimpleAdapter list, showing the broadcaster's avatar, name
 * and organisation, the start time, a status label, a cover image and an optional location. The
 * constructor sets one cover size from MyApp.mWidth that every row reuses. bindView then fills a
 * recycled holder each time a row is shown. Tapping the avatar opens UserDetailAct for the user id
 * kept on the image's tag.
 */
package cc.xf119.lib.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.UserDetailAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.MyApp;
import cc.xf119.lib.base.recycleview.BaseViewHolder;
import cc.xf119.lib.base.recycleview.SimpleAdapter;
import cc.xf119.lib.bean.LiveInfo;
import cc.xf119.lib.bean.UserInfo;
import cc.xf119.lib.utils.GlideUtils;

import java.util.List;

public class LiveListAdapter extends SimpleAdapter<LiveInfo> {

    /**
     * A single LayoutParams instance, built once in the constructor, is applied to the cover view
     * of every row.
     */
    public LinearLayout.LayoutParams mParams = null;
    public int mWidth = 0;
    public int mHeight = 0;

    public LiveListAdapter(Context context, List<LiveInfo> list) {
        super(context, R.layout.live_list_item, list);
        mWidth = MyApp.mWidth;
        // The cover is half as tall as it is wide, so a 1080-pixel screen width gives a 1080 by
        // 540 box, the same 2:1 ratio as the 720 by 360 map image requested below.
        mHeight = mWidth / 2;
        mParams = new LinearLayout.LayoutParams(mWidth, mHeight);
    }

    @Override
    public void bindView(BaseViewHolder holder, int position, final LiveInfo bean) {

        UserInfo user = bean.user;
        // A live item without its own user falls back to the user returned by MyApp.getUser_2(),
        // so the lines below can read user fields without a null check.
        if (user == null) {
            user = MyApp.getUser_2();
        }
        String iconUrl = user.headIcon;
        String name = BaseUtil.getStringValue(user.realname, "");
        String title = BaseUtil.getStringValue(user.title, "");
        // The organisation text gets a " - " separator only when an org object exists; otherwise
        // the org line is set to an empty string.
        String orgStr = "";
        if (user.org != null) {
            orgStr = " - " + BaseUtil.getStringValue(user.org.orgName, "");
        }

        holder.setCircleImage(mContext, R.id.live_list_item_iv_head, iconUrl);
        ImageView iv_head = holder.getImageView(R.id.live_list_item_iv_head);
        // The user id is stored on the view rather than captured, so the click handler reads
        // whichever user the recycled view was last bound to.
        iv_head.setTag(R.id.image_tag, user.userId);
        iv_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userId = (String) v.getTag(R.id.image_tag);
                UserDetailAct.show(mContext, BaseUtil.getStringValue(userId), true);
            }
        });

        holder.setText(R.id.live_list_item_tv_name, name);
        holder.setText(R.id.live_list_item_tv_org, orgStr);
        holder.setText(R.id.live_list_item_tv_time, BaseUtil.getTimeStr(bean.channelStartTime));

        // A "dss" channel type, in any letter case, shows a fixed status text and leaves the
        // background panel untouched. Every other type shows the state name and picks a
        // background.
        if (!TextUtils.isEmpty(bean.channelType) && bean.channelType.equalsIgnoreCase("dss")) {
            holder.setText(R.id.live_list_item_tv_status, "在线");
        } else {
            holder.setText(R.id.live_list_item_tv_status, bean.getChannelStateName());
            int imgRes = R.drawable.button_kehuifang;
            // Only states 10 and 20 get their own backgrounds; any other state, such as 0 or 30,
            // keeps the default drawable chosen above.
            if (bean.channelState == 10) {
                imgRes = R.drawable.icon_zb_text_bg;
            } else if (bean.channelState == 20) {
                imgRes = R.drawable.icon_zb_text_bg2;
            }
            holder.getLinearLayout(R.id.live_list_item_ll_bg).setBackgroundResource(imgRes);
        }

        String url = bean.channelCover;
        if (TextUtils.isEmpty(url)) {
            // no cover: use a static map image of the channel location
            String fLat = bean.channelLocationLat;
            String fLng = bean.channelLocationLng;
            // The static-map request puts longitude before latitude in both the center and the
            // marker, so a cover at lat 30, lng 120 is requested as "120,30".
            url = "http://api.map.baidu.com/staticimage/v2?ak=YOUR_BAIDU_MAP_AK&width=720&height=360&zoom=18&center=" +
                    fLng + "," + fLat + "&markers=" + fLng + "," + fLat + "&markerStyles=l&qq-pf-to=pcqq.group";
        }
        ImageView iv_cover = holder.getImageView(R.id.live_list_item_iv_cover);
        iv_cover.setLayoutParams(mParams);

        GlideUtils.load43(mContext, Config.getImageOrVideoPath(url), iv_cover);
        holder.setText(R.id.live_list_item_tv_desc, BaseUtil.getStringValue(bean.channelName, ""));
        String loc = BaseUtil.getStringValue(bean.channelLocation, "");
        holder.setText(R.id.live_list_item_tv_location, loc);
        // The whole address panel is hidden when the location is null or empty, not just its text.
        holder.getLinearLayout(R.id.live_list_item_ll_addressPanel).setVisibility(TextUtils.isEmpty(loc) ? View.GONE : View.VISIBLE);
    }

}
