/*
 * Loads one dynamic post by id and fills views already present in the hosting activity's layout
 * with its likers and a two-level reply tree. The constructor finds the container views and hides
 * the whole block when the id is empty. loadDynamicDatas posts the id to the detail endpoint, and
 * a non-null body is stored and rendered by updateUI. Liker ids are broadcast as a
 * DutyZanListEvent, and taps on a reply row or a nested comment become DynamicEvent posts on the
 * EventBus for other subscribers to handle.
 */
package cc.xf119.lib.act.duty;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.UserDetailAct;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.MyApp;
import cc.xf119.lib.bean.DynamicDetailResult;
import cc.xf119.lib.bean.DynamicInfo;
import cc.xf119.lib.bean.DynamicUserInfo;
import cc.xf119.lib.bean.LikeInfo;
import cc.xf119.lib.bean.ReplyInfo;
import cc.xf119.lib.event.DutyZanListEvent;
import cc.xf119.lib.event.DynamicEvent;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.utils.GlideUtils;
import cc.xf119.lib.utils.OrgUtils;

import io.rong.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 通用动态列表视图布局
 */

public class CommonDynamicView {

    public BaseAct mAct;
    public String mDynamicId;

    private LinearLayout ll_zanList, ll_content;
    private TextView tv_zanList;

    /**
     * Latest successfully loaded detail; updateUI reads only this field.
     */
    private DynamicInfo mInfo;

    /**
     * initView calls findViewById on mAct, so the activity's content view containing these ids
     * must already be set when this runs.
     */
    public CommonDynamicView(BaseAct act, String dynamicId) {
        mAct = act;
        mDynamicId = dynamicId;
        initView();
    }

    private void initView() {
        View ll_parent = mAct.findViewById(R.id.common_dynamic_ll);
        ll_zanList = mAct.findViewById(R.id.common_dynamic_ll_zanList);
        tv_zanList = mAct.findViewById(R.id.common_dynamic_tv_zanList);
        ll_content = mAct.findViewById(R.id.common_dynamic_ll_content);

        // With an empty id the block stays hidden and loadDynamicDatas sends nothing, so the other
        // views are never filled.
        if (TextUtils.isEmpty(mDynamicId)) ll_parent.setVisibility(View.GONE);
    }

    /**
     * Each call sends a fresh POST. mInfo is replaced only when the result and its body are
     * non-null, so an empty response leaves the previous content on screen.
     */
    public void loadDynamicDatas() {
        if (!TextUtils.isEmpty(mDynamicId)) {
            Map<String, String> map = new HashMap<>();
            map.put("id", mDynamicId);

            OkHttpHelper.getInstance().post(Config.getRealURL(mAct, "%s/general/dynamic/detail/hierarchy"),
                    map,
                    new LoadingCallback<DynamicDetailResult>(mAct, null) {
                        @Override
                        public void success(DynamicDetailResult result) {
                            if (result != null && result.body != null) {
                                mInfo = result.body;
                                updateUI();
                            }
                        }
                    });
        }
    }

    private void updateUI() {
        if (mInfo != null) {
            //点赞
            StringBuffer ids = new StringBuffer();
            if (mInfo.likes != null && mInfo.likes.size() > 0) {
                ll_zanList.setVisibility(View.VISIBLE);
                StringBuffer names = new StringBuffer();
                for (LikeInfo info : mInfo.likes) {
                    // Null likes, or likes without a user, are skipped for both ids and names.
                    if (info != null && info.user != null) {
                        // The trailing comma is kept here, unlike names: likers a and b give
                        // "a,b,".
                        ids.append(BaseUtil.getStringValue(info.user.userId)).append(",");
                        names.append(BaseUtil.getStringValue(info.user.realname)).append(",");
                    }
                }
                // Drops the trailing separator: "A,B," becomes "A,B". A single liker with an empty
                // name leaves an empty string.
                if (names.length() > 0) names.deleteCharAt(names.length() - 1);
                tv_zanList.setText(names.toString());
            } else {
                ll_zanList.setVisibility(View.GONE);
            }
            // Posted on every update, including one with no likers.
            EventBus.getDefault().post(new DutyZanListEvent(ids.toString()));

            //评论
            ll_content.removeAllViews();
            // Each reply is followed by a divider from getLineView, including the last one.
            if (mInfo.replys != null && mInfo.replys.size() > 0) {
                for (ReplyInfo ri : mInfo.replys) {
                    View commentsView = getCommentsView(mAct, ri);
                    ll_content.addView(commentsView);
                    ll_content.addView(mAct.getLineView());
                }
            }
        }
    }

    /**
     * Builds one top-level reply row whose nested replies appear as text lines inside it.
     */
    private View getCommentsView(Context context, ReplyInfo bean) {
        // 一层回复内容
        View view = View.inflate(context, R.layout.common_dynamic_view_item, null);
        ImageView iv_head = view.findViewById(R.id.common_dynamic_view_item_iv_head);
        TextView tv_name = view.findViewById(R.id.common_dynamic_view_item_tv_name);
        TextView tv_orgName = view.findViewById(R.id.common_dynamic_view_item_tv_orgName);
        TextView tv_time = view.findViewById(R.id.common_dynamic_view_item_tv_time);
        TextView tv_content = view.findViewById(R.id.common_dynamic_view_item_tv_desc);
        LinearLayout ll_comments = view.findViewById(R.id.common_dynamic_view_item_ll_comments);

        // Empty defaults let a reply without a user render blank fields and give the avatar an
        // empty tag.
        String userId = "", headUrl = "", name = "", title = "", orgName = "";
        if (bean.user != null) {
            userId = BaseUtil.getStringValue(bean.user.userId);
            headUrl = BaseUtil.getStringValue(bean.user.headIcon);
            name = BaseUtil.getStringValue(bean.user.realname);
            title = BaseUtil.getStringValue(bean.user.title);
            orgName = BaseUtil.getStringValue(bean.user.orgName);
        }

        GlideUtils.showRound(context,
                Config.getImageOrVideoPath(BaseUtil.getStringValue(headUrl), "Android_Image_120_120"),
                iv_head,
                5);
        // The click handler reads the user id back from this tag rather than capturing it.
        iv_head.setTag(R.id.image_tag, userId);
        iv_head.setOnClickListener(v -> {
            String uid = (String) v.getTag(R.id.image_tag);
            UserDetailAct.show(context, uid, true);
        });

        tv_name.setText(BaseUtil.getStringValue(name));
        tv_orgName.setText(BaseUtil.getStringValue(OrgUtils.getOrgTitle(orgName, title)));
        tv_time.setText(BaseUtil.getTimeStr(bean.createTime));

        tv_content.setText(BaseUtil.getStringValue(bean.content));
        // Hidden when the content is null or empty.
        tv_content.setVisibility(!TextUtils.isEmpty(bean.content) ? View.VISIBLE : View.GONE);

        // 两层评论
        ll_comments.removeAllViews();
        if (bean.replys != null && bean.replys.size() > 0) {
            ll_comments.setVisibility(View.VISIBLE);
            for (ReplyInfo info : bean.replys) {
                // Nested comments all get position 0 and the parent's dynamicId. A null return,
                // for a nested reply without a user, is skipped.
                TextView commentTv = getCommentTextView(context, 0, bean.dynamicId, info.user, info.atUser, info.content, info.id);
                if (commentTv != null) ll_comments.addView(commentTv);
            }
        } else {
            ll_comments.setVisibility(View.GONE);
        }
        // Replying to the row's author posts position 0, an empty dynamicId, the author's id and
        // name, and this reply's id. A reply with no user is ignored, and the signed-in user's own
        // reply shows a toast instead.
        view.setOnClickListener((v) -> {
            if (bean.user == null) return;
            if (MyApp.getUserId_2().equals(bean.user.userId)) {
                Toast.makeText(context, "不能回复自己的内容", Toast.LENGTH_SHORT).show();
                return;
            }
            EventBus.getDefault().post(new DynamicEvent(0, "", bean.user.userId, bean.user.realname, bean.id));
        });

        return view;
    }

    /**
     * Returns null when user is null; otherwise returns an inflated TextView showing the colored
     * author, the optional at-user, and the content.
     */
    private static TextView getCommentTextView(Context context, int position, String dynamicId, DynamicUserInfo user, DynamicUserInfo atUser, String content, String replyId) {
        TextView tv = null;
        if (user != null) {
            // Despite its name, this holds the comment author's id, and that id is what the click
            // event sends.
            String atUserId = BaseUtil.getStringValue(user.userId, "");
            String userName = BaseUtil.getStringValue(user.realname, "");
            String atUserName = "";
            if (atUser != null) {
                atUserName = BaseUtil.getStringValue(atUser.realname, "");
            }
            // Author "A", at-user "B" and content "hi" give "A回复B：hi" with both names colored.
            // With no at-user name the text is "A：hi".
            String text = !TextUtils.isEmpty(atUserName) ?
                    "<font color='#9E6C59'>" + userName + "</font>回复<font color='#9E6C59'>" + atUserName + "：</font>" + content :
                    "<font color='#9E6C59'>" + userName + "：</font>" + content;
            tv = (TextView) View.inflate(context, R.layout.dynamic_comment_tv, null);
            tv.setText(Html.fromHtml(text));
            tv.setOnClickListener(view -> {
                // The event carries the caller's position and dynamicId, the author's id and name,
                // and this comment's id.
                EventBus.getDefault().post(new DynamicEvent(position, dynamicId, atUserId, userName, replyId));
            });
        }
        return tv;
    }
}
