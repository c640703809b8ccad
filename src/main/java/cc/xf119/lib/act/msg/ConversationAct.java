/*
 * Opens an instant-messaging conversation whose target id, title and conversation type are read
 * from the launching intent's data URI. For group conversations it fetches the member list to feed
 * the @-mention picker and shows a top-right button that leads to the fight map for ids starting
 * with "GROUP:EVENT", or to the group details otherwise. For every conversation type it also
 * fetches the target's user info and uses the real name as the screen title. The keyboard is
 * hidden on pause, and a result for request code 1 carrying needClose=true closes the screen.
 */
package cc.xf119.lib.act.msg;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.fight.FightMapAct;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.RcGroupDetailResult;
import cc.xf119.lib.bean.UserDetailResult;
import cc.xf119.lib.bean.UserInfo;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;

import io.rong.imkit.mention.IMentionedInputListener;
import io.rong.imkit.mention.RongMentionManager;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ConversationAct extends BaseAct {

    private String mTargetId;       // 会话ID
    private String mTitle;          // 标题
    private String mTargetIds;       // 多会话ID
    private UserInfo mTargetUser;

    private Conversation.ConversationType mConversationType; //会话类型
    /**
     * Mention candidates built from the group members; the mention listener keeps a reference to
     * this same list.
     */
    private ArrayList<io.rong.imlib.model.UserInfo> list = new ArrayList<io.rong.imlib.model.UserInfo>();

    public static void show(Context context) {
        Intent intent = new Intent(context, ConversationAct.class);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.conversation_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void findViews() {
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void processLogic() {
        // Reads the target id and title from query parameters of the intent's data URI.
        mTargetId = getIntent().getData().getQueryParameter("targetId");
        mTitle = getIntent().getData().getQueryParameter("title");
        // Upper-cases the last path segment so it matches an enum constant name, for example
        // "group" becomes GROUP; Locale.US avoids locale-specific case mapping. valueOf throws
        // IllegalArgumentException for a segment that names no constant.
        mConversationType = Conversation.ConversationType.valueOf(getIntent().getData().getLastPathSegment().toUpperCase(Locale.US));

        if (mConversationType == Conversation.ConversationType.GROUP) {// 判断如果当前为群组 同时拉取该群中的成员列表
            getGroupUserList();
            // The button is hidden only when the title is exactly "FightMapAct"; an empty title
            // still shows it.
            mRLTopRightOne.setVisibility(!TextUtils.isEmpty(mTitle) && "FightMapAct".equals(mTitle) ? View.GONE : View.VISIBLE);
            mIVTopRightOne.setImageResource(mTargetId.startsWith("GROUP:EVENT") ? R.drawable.ico_fight_event : R.drawable.qunliao_top_ico_ql);
            mRLTopRightOne.setOnClickListener(view -> {
                if (mTargetId.startsWith("GROUP:EVENT")) {
                    // Strips the prefix to get the event id, so "GROUP:EVENT:42" becomes "42".
                    String eventId = mTargetId.replace("GROUP:EVENT:", "");
                    FightMapAct.show(this, eventId);
                } else {
                    GroupDetailAct.show(this, mTargetId);
                }
            });
        }
        // Runs for every conversation type, groups included, sending mTargetId as "id".
        getTargetUserInfo();
    }

    private void getTargetUserInfo() {
        // A null or empty target id only shows a toast and sends no request.
        if (TextUtils.isEmpty(mTargetId)) {
            toast("targetId错误！");
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("id", mTargetId);
            OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/im/rongio/userinfo"), map, new LoadingCallback<UserDetailResult>(this, false, null) {
                @Override
                public void success(UserDetailResult result) {
                    if (result != null && result.body != null) {
                        mTargetUser = result.body;
                        String headUrl = Config.getImageOrVideoPath(mTargetUser.headIcon);
                        System.out.println("headUrl="+headUrl);
                        // Replaces whatever title the screen had with the target's real name.
                        setTopTitle(mTargetUser.realname);
                    }
                }
            });
        }
    }

    @Override
    protected void onPause() {
        // Hides the keyboard before the superclass pause runs.
        hideSoft();
        super.onPause();
    }

    private void hideSoft() {
        try {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // When nothing has focus, getCurrentFocus() returns null; the resulting exception is
            // caught and printed, so pausing goes on.
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK is handled; a needClose extra that is absent counts
        // as false and keeps the screen open.
        if (resultCode == RESULT_OK && requestCode == 1) {
            if (data != null) {
                boolean needClose = data.getBooleanExtra("needClose", false);
                if (needClose) {
                    finish();
                }
            }
        }
    }

    private void setMentionedAct(ArrayList<io.rong.imlib.model.UserInfo> list) {
        // Registers a listener on the shared RongMentionManager instance that opens
        // MemberMentionedAct with the given member list.
        RongMentionManager.getInstance().setMentionedInputListener(new IMentionedInputListener() {
            @Override
            public boolean onMentionedInput(Conversation.ConversationType conversationType, String targetId) {
                MemberMentionedAct.show(ConversationAct.this, list);
                return true;
            }
        });
    }


    /**
     * 设置群成员列表
     */
    private void getGroupUserList() {
        Map<String, String> map = new HashMap<>();
        map.put("groupId", mTargetId);
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/im/rongio/group/detail"), map, new LoadingCallback<RcGroupDetailResult>(this, false, null) {
            @Override
            public void success(RcGroupDetailResult result) {
                if (result != null && result.body != null) {
                    ArrayList<UserInfo> userInfos = result.body.users;
                    if (userInfos != null && userInfos.size() > 0) {
                        // Null member entries are skipped; each head icon path is resolved to a
                        // full path, shortened, and parsed into a Uri for the IM user object.
                        for (UserInfo info : userInfos) {
                            if (info != null) {
                                String headUrl = BaseUtil.getHeadShortUrl(Config.getImageOrVideoPath(info.headIcon));
                                // Appends to the field without clearing it, so members gathered by
                                // an earlier call stay in the list.
                                list.add(new io.rong.imlib.model.UserInfo(info.userId, info.realname, Uri.parse(headUrl)));
                            }
                        }
                    }
                    // Called whenever the response has a body, even with no users, so the picker
                    // can open on an empty list.
                    setMentionedAct(list);
                }
            }
        });
    }
}
