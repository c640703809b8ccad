/*
 * Binds feed posts into list rows: the author header, text, a quoted card, one image or an image
 * grid, the names of likers, comments and location. It also posts like and reply requests to the
 * server. After either request succeeds, loadDynamicDetail refetches that post and passes it to
 * updateData at the same position, so the row is bound again with server data. Comment taps are
 * not handled here; the comment icon and each comment line post a DynamicEvent on the default
 * EventBus carrying the position and post id. Picture strings are comma-separated, and a single
 * picture's display size is read from its file name.
 */
package cc.xf119.lib.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.UserDetailAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.MyApp;
import cc.xf119.lib.base.recycleview.BaseViewHolder;
import cc.xf119.lib.base.recycleview.SimpleAdapter;
import cc.xf119.lib.bean.BaseResult;
import cc.xf119.lib.bean.DynamicDetailResult;
import cc.xf119.lib.bean.DynamicInfo;
import cc.xf119.lib.bean.DynamicUserInfo;
import cc.xf119.lib.bean.LikeInfo;
import cc.xf119.lib.bean.MediaInfo;
import cc.xf119.lib.bean.MediaTag;
import cc.xf119.lib.bean.ReplyInfo;
import cc.xf119.lib.bean.UserInfo;
import cc.xf119.lib.event.DynamicEvent;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.utils.CardUtils;
import cc.xf119.lib.utils.GlideUtils;
import cc.xf119.lib.utils.OrgUtils;
import cc.xf119.lib.utils.ScreenTools;
import cc.xf119.lib.view.CustomImageView;
import cc.xf119.lib.view.NineGridlayout;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DynamicListAdapter extends SimpleAdapter<DynamicInfo> {

    /**
     * Selects the author source in bindView: 2 shows the signed-in user from MyApp.getUser_2() on
     * every row, and any other value shows each post's own user.
     */
    private int mType = 0;
    public DynamicListAdapter(Context context, int type, List<DynamicInfo> datas) {
        super(context, R.layout.dynamic_list_item, datas);
        mType = type;
    }

    @Override
    public void bindView(BaseViewHolder holder, final int position, final DynamicInfo bean) {
        // All five author fields start empty, so a missing user binds blank text and an empty head
        // URL instead of throwing.
        if (bean != null) {
            String userId = "";
            String headUrl = "";
            String name = "";
            String title = "";
            String orgName = "";
            if(mType == 2){
                UserInfo mInfo = MyApp.getUser_2();
                if(mInfo != null){
                    userId = BaseUtil.getStringValue(mInfo.userId);
                    headUrl = BaseUtil.getStringValue(mInfo.headIcon);
                    name = BaseUtil.getStringValue(mInfo.realname);
                    title = BaseUtil.getStringValue(mInfo.title);
                    orgName = BaseUtil.getStringValue(mInfo.orgName);
                }
            }else{
                DynamicUserInfo mInfo = bean.user;
                if(mInfo != null){
                    userId = BaseUtil.getStringValue(mInfo.userId);
                    headUrl = BaseUtil.getStringValue(mInfo.headIcon);
                    name = BaseUtil.getStringValue(mInfo.realname);
                    title = BaseUtil.getStringValue(mInfo.title);
                    orgName = BaseUtil.getStringValue(mInfo.orgName);
                }
            }

            // 设置头像
            ImageView iv_head = holder.getImageView(R.id.dynamic_item_view_iv_head);
            GlideUtils.showRound(mContext, Config.getImageOrVideoPath(BaseUtil.getStringValue(headUrl), "Android_Image_120_120"), iv_head, 5);
            // The user id is stored on the view tag and read back in the listener, so a tap opens
            // the profile of whoever the row shows at that moment.
            iv_head.setTag(R.id.image_tag, userId);
            iv_head.setOnClickListener((v) -> {
                String uid = (String) v.getTag(R.id.image_tag);
                UserDetailAct.show(mContext, uid, true);
            });

            // 设置名称、机构名称
            holder.setText(R.id.dynamic_item_view_tv_name, name);
            holder.setText(R.id.dynamic_item_view_tv_orgName, OrgUtils.getOrgTitle(orgName, title));

            // 设置动态内容
            String content = BaseUtil.getStringValue(bean.content);
            // The description view is hidden when the content is null or empty, leaving no blank
            // gap.
            holder.setText(R.id.dynamic_item_view_tv_desc, content).setVisibility((!TextUtils.isEmpty(content)) ? View.VISIBLE : View.GONE);

            // 设置引用
            LinearLayout ll_quote  = holder.getLinearLayout(R.id.dynamic_item_view_ll_quote);
            // The quote block shows only when quoteUrl is set, and tapping it opens that URL
            // through CardUtils.openDetail; otherwise it is hidden so a recycled row drops an old
            // quote.
            if( !TextUtils.isEmpty(bean.quoteUrl) ){

                holder.setRoundImage(mContext, R.id.dynamic_item_view_iv_icon, BaseUtil.getStringValue(bean.quotePic), 3);

                holder.setText(R.id.dynamic_item_view_tv_title, BaseUtil.getStringValue(bean.quoteContent) );

                ll_quote.setVisibility(View.VISIBLE);
                ll_quote.setOnClickListener((v) -> {
                    CardUtils.openDetail(mContext, bean.quoteUrl);
                });
            }else{
                ll_quote.setVisibility(View.GONE);
            }

            // 设置图片
            CustomImageView ivOne =   (CustomImageView) holder.getView(R.id.dynamic_item_view_iv_oneImage);
            NineGridlayout ivMore =   (NineGridlayout)  holder.getView(R.id.dynamic_item_view_iv_moreImage);
            // With no pictures, both picture views are hidden.
            if( TextUtils.isEmpty(bean.pics) ){
                ivOne.setVisibility(View.GONE);
                ivMore.setVisibility(View.GONE);
            }else{
                String[] pictures = bean.pics.split(",");
                // A single picture gets its size from its own name via switchToMediaInfo and is
                // laid out by handlerOneImage. Two or more go into the nine-grid as media without
                // sizes.
                if(pictures.length == 1){
                    ivOne.setVisibility(View.VISIBLE);
                    ivMore.setVisibility(View.GONE);

                    MediaInfo info = switchToMediaInfo(bean.pics);
                    handlerOneImage( mContext, ivOne, info);
                }else{
                    ArrayList<MediaInfo> medias = switchToMediaList(bean.pics);
                    ivOne.setVisibility(View.GONE);
                    ivMore.setVisibility(View.VISIBLE);
                    ivMore.setImagesData(medias, false, 7, null);
                }
            }

            // 设置时间
            holder.setText(R.id.dynamic_item_view_tv_time, BaseUtil.getTimeStr(bean.createTime) );

            // 设置赞
            ImageView iv_zan = holder.getImageView(R.id.dynamic_item_view_iv_zan);
            iv_zan.setImageResource(bean.isLike ? R.drawable.zjdt_z_ico_zan_02 : R.drawable.zjdt_z_ico_zan);
            iv_zan.setOnClickListener((v) -> {
                // The icon is not toggled here; it changes only after the like request succeeds
                // and the refetched post rebinds the row.
                zan(position, bean.dynamicId);
            });

            // 设置赞列表
            LinearLayout ll_zan = holder.getLinearLayout(R.id.dynamic_item_ll_zan);
            if( bean.likes != null && bean.likes.size() > 0){
                ll_zan.setVisibility(View.VISIBLE);
                StringBuffer sb = new StringBuffer();
                for(LikeInfo info : bean.likes){
                    if(info != null && info.user != null && !TextUtils.isEmpty(info.user.realname))
                        sb.append(info.user.realname).append(",");
                }
                // Drops the trailing comma the loop leaves, e.g. names A and B build "A,B," and
                // end as "A,B".
                if(sb.length() > 1){
                    sb.deleteCharAt(sb.length() - 1);
                }
                holder.setText(R.id.dynamic_item_view_tv_zanList, sb.toString());
            }else{
                ll_zan.setVisibility(View.GONE);
            }

            // 设置评论
            ImageView iv_comment = holder.getImageView(R.id.dynamic_item_view_iv_comment);
            iv_comment.setOnClickListener((v) -> {
                // The three null fields mark this as a reply to the post itself rather than to one
                // comment.
                EventBus.getDefault().post(new DynamicEvent(position, bean.dynamicId, null, null, null));
            });

            // 设置评论列表
            LinearLayout ll_comments = holder.getLinearLayout(R.id.dynamic_item_view_ll_comments);
            // Comment views are rebuilt on every bind; clearing first stops a recycled row from
            // showing the previous post's comments as well.
            ll_comments.removeAllViews();
            if( bean.replys != null && bean.replys.size() > 0){
                ll_comments.setVisibility(View.VISIBLE);
                for(ReplyInfo info : bean.replys){
                    TextView commentView = getCommentTextView(mContext, position, bean.dynamicId, info.user, info.atUser, info.content, info.id);
                    // getCommentTextView returns null for a reply without a user, so such replies
                    // are skipped.
                    if(commentView != null)
                        ll_comments.addView(commentView);
                }
            }else{
                ll_comments.setVisibility(View.GONE);
            }

            // 设置地理位置
            LinearLayout ll_location = holder.getLinearLayout(R.id.dynamic_item_ll_location);
            ll_location.setVisibility( (!TextUtils.isEmpty(bean.location)) ? View.VISIBLE : View.GONE);
            // The location text is set even when the row is hidden, so an empty location also
            // clears old text.
            holder.setText(R.id.dynamic_item_tv_location, bean.location);
        }
    }

    public void addD(){

    }

    /**
     * Builds one comment line as HTML, "name：content" or "name回复atName：content", with names and
     * content HTML-escaped so markup typed in them shows as plain text. Tapping it posts a
     * DynamicEvent with the commenter's id and name and this reply's id, marking a reply aimed at
     * that comment. Returns null when user is null.
     */
    private static TextView getCommentTextView(Context context, final int position, final String dynamicId, DynamicUserInfo user, DynamicUserInfo atUser, String content, String replyId){
        TextView tv = null;
        if(user != null){
            String atUserId = BaseUtil.getStringValue(user.userId, "");
            String userName = BaseUtil.getStringValue(user.realname, "");
            String atUserName = "";
            if(atUser != null)
                atUserName = BaseUtil.getStringValue(atUser.realname, "");

            String userNameText = TextUtils.htmlEncode(userName);
            String contentText = TextUtils.htmlEncode(BaseUtil.getStringValue(content, ""));
            String html = "";
            if ( !TextUtils.isEmpty(atUserName) )
                html = "<font color='#9E6C59'>"+userNameText+"</font>回复<font color='#9E6C59'>" +TextUtils.htmlEncode(atUserName)+ "：</font>" + contentText;
            else
                html = "<font color='#9E6C59'>"+userNameText+"：</font>" + contentText;
            tv = (TextView) View.inflate(context, R.layout.dynamic_comment_tv, null);
            tv.setText( Html.fromHtml(html) );
            tv.setOnClickListener((v) -> {
                EventBus.getDefault().post(new DynamicEvent(position, dynamicId, atUserId, userName, replyId));
            });
        }
        return tv;
    }

    // 处理单张图片的显示
    private static void handlerOneImage(Context context, CustomImageView customImageView, MediaInfo image) {
        // Fits the image within the screen width minus 100dp. The side that is longer in the
        // image's own size is converted from dp to px and capped at that limit, and the other side
        // is scaled in proportion. E.g. with a 1080px screen, dip2px(100) of 300 and dip2px(400)
        // of 1200, the limit is 780; a 400 by 300 image gets width 1200, capped to 780, and height
        // 300*780/400 = 585.
        ScreenTools screenTools = ScreenTools.instance(context);  //DESC:设置显示图片的尺寸
        int totalWidth = screenTools.getScreenWidth() - screenTools.dip2px(100);
        int imageWidth = screenTools.dip2px(image.width);
        int imageHeight = screenTools.dip2px(image.height);
        // Portrait and square images are limited by height, landscape ones by width.
        if (image.width <= image.height) {
            if (imageHeight > totalWidth) {
                imageHeight = totalWidth;
                imageWidth = image.width * imageHeight / image.height;
            }
        } else {
            if (imageWidth > totalWidth) {
                imageWidth = totalWidth;
                imageHeight = image.height * imageWidth / image.width;
            }
        }
        ViewGroup.LayoutParams para = customImageView.getLayoutParams();
        para.height = imageHeight;
        para.width  = imageWidth;
        customImageView.setLayoutParams(para);
        customImageView.setClickable(true);
        customImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        customImageView.setImageUrl(image.multimediaOriginal);
        // The tag pairs the image with a one-item list, and the click listener reads it back and
        // passes it to BaseUtil.openPicOrVideo.
        ArrayList<MediaInfo> infos = new ArrayList<>();
        infos.add(image);
        customImageView.setTag(R.id.image_tag ,
                new MediaTag(image, infos));
        customImageView.setOnClickListener( (v) -> {
            MediaTag tag = (MediaTag) v.getTag(R.id.image_tag);
            BaseUtil.openPicOrVideo(context, tag);
        });
    }

    /**
     * Reads the size from a name ending in $W_H.ext, taking the text between the last '$' and the
     * last '.'. E.g. "a$640_480.jpg" gives 640 by 480. Without that pattern, or when the text does
     * not split into exactly two fields, the size stays 200 by 200; a field that does not parse
     * becomes 0.
     */
    private static MediaInfo switchToMediaInfo(String picUrl){
        int width = 200, height = 200;
        if( !TextUtils.isEmpty(picUrl)){
            int dollarIndex = picUrl.lastIndexOf('$');
            int dotIndex = picUrl.lastIndexOf(".");
            if( dollarIndex != -1 && dotIndex != -1 && ( (dollarIndex + 1) < dotIndex) && dotIndex < (picUrl.length()) ){
                String sizeText = picUrl.substring(dollarIndex + 1, dotIndex);
                if( !TextUtils.isEmpty(sizeText) ){
                    String[] sizes = sizeText.split("_");
                    if(sizes != null && sizes.length == 2){
                        width = getIntValue(sizes[0]);
                        height = getIntValue(sizes[1]);
                    }
                }
            }
        }
        // The path passed on is the full picUrl, size suffix included.
        return new MediaInfo(Config.getImageOrVideoPath(picUrl), width, height);
    }

    /**
     * Parses only the part before any '.', so "640.5" gives 640. Null or non-numeric text yields 0
     * because the exception is caught.
     */
    private static int getIntValue(String text){
        int value = 0;
        try {
            if (text != null) {
                int index = text.indexOf(".");
                if(index != -1) value = Integer.parseInt(text.substring(0, index));
                else value = Integer.parseInt(text);
            }
        }catch (Exception e){
        }
        return value;
    }

    /**
     * Splits on commas and skips empty entries, so "a,,b" yields two media, each without a size.
     */
    private static ArrayList<MediaInfo> switchToMediaList(String pics){
        ArrayList<MediaInfo> medias = new ArrayList<>();
        if( !TextUtils.isEmpty(pics) ){
            String[] pictures = pics.split(",");
            if(pictures != null &&  pictures.length > 0){
                for(String str : pictures){
                    if( !TextUtils.isEmpty(str))
                        medias.add(new MediaInfo( Config.getImageOrVideoPath(str)));
                }
            }
        }
        return medias;
    }
    /**
     * Sends the like for dynamicId; on success the post is refetched rather than changed in place,
     * so the icon and like list come from the server.
     */
    private void zan(final int position, final String dynamicId){
        Map<String,String> params = new HashMap<>();
        params.put("dynamicId", dynamicId);
        OkHttpHelper.getInstance().post(Config.getRealURL(mContext, "%s/general/dynamic/like"), params, new LoadingCallback<BaseResult>(mContext, false, null) {
            @Override
            public void success(BaseResult result) {
                loadDynamicDetail(position, dynamicId);
            }
        });
    }

    /**
     * Null or empty content and atUserId are sent as empty strings, and replyId goes out as
     * beRepliedId after BaseUtil.getStringValue. On success the post is refetched so the new
     * comment appears in its row.
     */
    public void reply(final int position, final String dynamicId, String content, String atUserId, String replyId){
        Map<String,String> params = new HashMap<>();
        params.put("dynamicId", dynamicId);
        params.put("content", TextUtils.isEmpty(content) ?  "" : content);
        params.put("atUserId", TextUtils.isEmpty(atUserId) ? "" : atUserId);
        params.put("beRepliedId", BaseUtil.getStringValue(replyId));
        OkHttpHelper.getInstance().post(Config.getRealURL(mContext, "%s/general/dynamic/reply"), params, new LoadingCallback<BaseResult>(mContext, false, null) {
            @Override
            public void success(BaseResult result) {
                loadDynamicDetail(position, dynamicId);
            }
        });
    }

    /**
     * Fetches one post by id. When the response has a body, it replaces the item at position
     * through updateData; with no body, the list is left unchanged.
     */
    public void loadDynamicDetail(final int position, String dynamicId){
        Map<String,String> params = new HashMap<>();
        params.put("id", dynamicId);
        OkHttpHelper.getInstance().post(Config.getRealURL(mContext, "%s/general/dynamic/detail"), params, new LoadingCallback<DynamicDetailResult>(mContext, false, null) {
            @Override
            public void success(DynamicDetailResult result) {
                if(result != null && result.body != null)
                    updateData(position, result.body);
            }
        });
    }
}
