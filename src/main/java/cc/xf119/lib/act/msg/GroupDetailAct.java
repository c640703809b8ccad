/*
 * Shows one chat group's details and lets the user act on it: name, introduction, a five-column
 * member grid and a mute toggle, plus editing the group, adding or removing members, or leaving
 * it. Group data is fetched from the server by groupId each time the screen resumes. The returned
 * member list gets placeholder entries with userId "-10" (add) and "-20" (remove, owner only), and
 * the grid's click handler turns these into actions. Member picks come back through
 * onActivityResult, are joined into a comma list and posted, and a successful post reloads the
 * details. The mute state is read from and written to the RongIM client and mirrored in
 * mNotificationStatus and the icon.
 */
package cc.xf119.lib.act.msg;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.PersonSelectAct;
import cc.xf119.lib.act.home.PersonSelectForGroupRemoveAct;
import cc.xf119.lib.act.home.UserDetailAct;
import cc.xf119.lib.adapter.GroupMemberAdapter;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.MyApp;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.BaseResult;
import cc.xf119.lib.bean.RcGroupDetailResult;
import cc.xf119.lib.bean.RcGroupInfo;
import cc.xf119.lib.bean.UserInfo;
import cc.xf119.lib.libs.dialog.OarageAlertDialog;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.utils.ActUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 群详情
 */
public class GroupDetailAct extends BaseAct {
    /**
     * Request code that show uses to start this screen; onActivityResult also treats results under
     * this code as members to remove.
     */
    public static final int REQUEST_CODE = 1;
    /**
     * Selects the add endpoint in addOrRemoveMember; any other value, such as TYPE_REMOVE, selects
     * the quit endpoint.
     */
    private static final int TYPE_ADD = 1;
    private static final int TYPE_REMOVE = 2;
    TextView tv_groupName;
    RelativeLayout rl_groupName;
    TextView tv_introduce;
    RelativeLayout rl_introduce;
    Button btn_exit;
    RecyclerView mRecyclerView;
    ImageView iv_jinyin;

    GroupMemberAdapter mAdapter;
    private RcGroupInfo mInfo;
    private String mGroupId;
    /**
     * Backs the member grid. It is replaced by the server's list on each successful load, so the
     * click handler always reads positions from whichever list is current.
     */
    private ArrayList<UserInfo> userInfos = new ArrayList<>();
    /**
     * True while the group notifies. It starts true, so a tap made before the status read returns
     * asks for do-not-disturb.
     */
    private boolean mNotificationStatus = true;

    /**
     * Starts the screen for a result so the caller can receive the needClose extra that exit sets
     * before finishing.
     */
    public static void show(Activity context, String groupId) {
        Intent intent = new Intent(context, GroupDetailAct.class);
        intent.putExtra("param_1", groupId);
        context.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.group_detail_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void findViews() {
        tv_groupName = (TextView) findViewById(R.id.group_detail_tv_groupName);
        rl_groupName = (RelativeLayout) findViewById(R.id.group_detail_rl_groupName);
        tv_introduce = (TextView) findViewById(R.id.group_detail_tv_introduce);
        rl_introduce = (RelativeLayout) findViewById(R.id.group_detail_rl_groupIntroduce);
        iv_jinyin = (ImageView) findViewById(R.id.group_detail_iv_jinyin);
        btn_exit = (Button) findViewById(R.id.group_detail_btn_exit);
        mRecyclerView = (RecyclerView) findViewById(R.id.group_detail_recycleView);
    }

    @Override
    protected void setListener() {
        setOnclickListener(this, new int[]{R.id.group_detail_rl_groupName, R.id.group_detail_rl_groupIntroduce, R.id.group_detail_btn_exit,
                R.id.group_detail_iv_jinyin});
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.group_detail_rl_groupName || id == R.id.group_detail_rl_groupIntroduce) {
            // mInfo is set only after the first detail load succeeds, so taps before that load
            // finishes are ignored.
            if (mInfo == null) {
                return;
            }
            ModifyGroupInfoAct.show(this, mInfo.id, mInfo.name, mInfo.introduce);
        } else if (id == R.id.group_detail_btn_exit) {
            // Leaving happens only through the positive button; the negative button is given no
            // action.
            new OarageAlertDialog(GroupDetailAct.this).builder().setMsg("是否确定退出群？")
                    .setPositiveButton("是", view -> exit())
                    .setNegativeButton("否", null).show();
        } else if (id == R.id.group_detail_iv_jinyin) {
            setGroupNotificationStatus();
        }
    }

    @Override
    protected void processLogic() {
        setTopTitle("群信息");
        mGroupId = ActUtil.getString(this, "param_1");

        // The adapter starts on the empty list; loadDatas later supplies the real members through
        // setList.
        mAdapter = new GroupMemberAdapter(this, userInfos);
        mAdapter.setOnItemClickListener((view, position) -> {
            UserInfo info = userInfos.get(position);

            // Placeholder entries appended by loadDatas are told apart from real members only by
            // their userId.
            if ("-10".equals(info.userId)) {//添加
                // Passes the current list with the placeholders still in it.
                PersonSelectAct.show(this, userInfos, false, Integer.MAX_VALUE);
            } else if ("-20".equals(info.userId)) {
                PersonSelectForGroupRemoveAct.show(this, mGroupId);
            } else {
                UserDetailAct.show(this, info.userId, true);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        // Five members per grid row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 5));

        getGroupNotificationStatus();
    }

    /**
     * 获取群消息提示状态
     */
    private void getGroupNotificationStatus() {
        // Reads the stored mute state for this group so the icon and mNotificationStatus match it;
        // on error both keep their defaults.
        RongIM.getInstance().getConversationNotificationStatus(Conversation.ConversationType.GROUP, mGroupId, new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
            @Override
            public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
                updateBtn(conversationNotificationStatus);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                toast("获取免打扰状态失败！");
            }
        });
    }

    /**
     * 切换群消息提示状态
     */
    private void setGroupNotificationStatus() {
        // Asks for the opposite of the current state: a notifying group is set to do-not-disturb,
        // and anything else is set back to notify.
        Conversation.ConversationNotificationStatus status = Conversation.ConversationNotificationStatus.NOTIFY;
        if (mNotificationStatus) {
            status = Conversation.ConversationNotificationStatus.DO_NOT_DISTURB;
        }
        RongIM.getInstance().setConversationNotificationStatus(Conversation.ConversationType.GROUP, mGroupId, status, new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
            @Override
            public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
                toast("设置成功！");
                // The icon follows the status the client reports back, not the one requested.
                updateBtn(conversationNotificationStatus);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                toast("设置失败！");
            }
        });
    }

    /**
     * Any status other than NOTIFY counts as muted.
     */
    private void updateBtn(Conversation.ConversationNotificationStatus status) {
        if (status == Conversation.ConversationNotificationStatus.NOTIFY) {
            mNotificationStatus = true;
            iv_jinyin.setImageResource(R.drawable.icon_m_x_1);
        } else {
            mNotificationStatus = false;
            iv_jinyin.setImageResource(R.drawable.icon_m_x_2);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the name and introduction after ModifyGroupInfoAct
        // finishes, and refreshes the member list after picker screens close.
        loadDatas();
    }

    private void loadDatas() {
        Map<String, String> map = new HashMap<>();
        map.put("groupId", mGroupId);

        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/im/rongio/group/detail"), map, new LoadingCallback<RcGroupDetailResult>(this, false, null) {
            @Override
            public void success(RcGroupDetailResult result) {
                // A null result or body leaves the previous list and texts on screen.
                if (result != null && result.body != null) {
                    mInfo = result.body;

                    // 追加“添加”项，群主额外追加“移除”项
                    userInfos = mInfo.users;
                    UserInfo addU = new UserInfo("-10");
                    userInfos.add(addU);
                    // Only the owner, whose id is mInfo.userId, gets the remove entry; an empty
                    // owner id never matches.
                    if (!TextUtils.isEmpty(mInfo.userId) && MyApp.getUser_2().userId.equals(mInfo.userId)) {
                        UserInfo removeU = new UserInfo("-20");
                        userInfos.add(removeU);
                    }
                    mAdapter.setList(userInfos);

                    updateUI();
                }
            }
        });
    }

    /**
     * userIds is the comma-separated id list built in onActivityResult.
     */
    private void addOrRemoveMember(int type, String userIds) {
        String url;
        if (type == TYPE_ADD) {
            url = "%s/im/rongio/group/add";
        } else {
            url = "%s/im/rongio/group/quit";
        }

        Map<String, String> map = new HashMap<>();
        map.put("groupId", mGroupId);
        map.put("userIds", userIds);

        OkHttpHelper.getInstance().post(Config.getRealURL(this, url), map, new LoadingCallback<BaseResult>(this, false, null) {
            @Override
            public void success(BaseResult result) {
                // A reload rebuilds the list from the server, placeholders included, instead of
                // editing it locally.
                loadDatas();
            }
        });
    }

    /**
     * Posts to the dismiss endpoint, then clears the local group conversation.
     */
    private void exit() {
        Map<String, String> map = new HashMap<>();
        map.put("groupId", mGroupId);

        // The local conversation is removed only after the server call succeeds. The screen closes
        // after that removal, whether or not it succeeds.
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/im/rongio/group/dismiss"), map, new LoadingCallback<BaseResult>(this, false, null) {
            @Override
            public void success(BaseResult result) {
                RongIM.getInstance().removeConversation(Conversation.ConversationType.GROUP, mGroupId, new RongIMClient.ResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        toast("退出成功！");
                        // Both outcomes return RESULT_OK with needClose set to true to whoever
                        // started this screen for a result.
                        Intent intent = new Intent();
                        intent.putExtra("needClose", true);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        toast("已退出群，清除本地会话失败！");
                        Intent intent = new Intent();
                        intent.putExtra("needClose", true);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            }
        });
    }

    private void updateUI() {
        if (mInfo != null) {
            tv_groupName.setText(BaseUtil.getStringValue(mInfo.name));
            tv_introduce.setText(BaseUtil.getStringValue(mInfo.introduce));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled pickers change nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == 3000) {
                // Results under request code 3000 carry users to add.
                ArrayList<UserInfo> infos = (ArrayList<UserInfo>) data.getSerializableExtra("list");
                if (infos != null) {
                    StringBuffer userIds = new StringBuffer("");

                    for (UserInfo info : infos) {
                        // Users already in the grid list (checked by contains, so by UserInfo
                        // equality) and the two placeholder ids are skipped, so only new members
                        // are sent.
                        if (!userInfos.contains(info) && !userInfos.contains(info)) {
                            if (!info.userId.equalsIgnoreCase("-10") && !info.userId.equalsIgnoreCase("-20")) {
                                userIds.append(info.userId).append(",");
                            }
                        }
                    }

                    // Drops the trailing comma: ids "7" and "9" build "7,9," and become "7,9".
                    if (userIds.length() > 1) {
                        userIds.deleteCharAt(userIds.length() - 1);
                    }

                    // Nothing is posted when every pick was already a member or a placeholder.
                    if (!TextUtils.isEmpty(userIds)) {
                        addOrRemoveMember(TYPE_ADD, userIds.toString());
                    }
                }
            } else if (requestCode == REQUEST_CODE) {
                // Results under REQUEST_CODE carry users to remove; every id in the list is sent,
                // with no filtering.
                ArrayList<UserInfo> infos = (ArrayList<UserInfo>) data.getSerializableExtra("list");
                if (infos != null) {
                    StringBuffer userIds = new StringBuffer("");

                    for (UserInfo info : infos) {
                        userIds.append(info.userId).append(",");
                    }

                    if (userIds.length() > 1) {
                        userIds.deleteCharAt(userIds.length() - 1);
                    }
                    addOrRemoveMember(TYPE_REMOVE, userIds.toString());
                }
            }
        }
    }
}
