/*
 * Lets the user forward one share message, built from the DynamicParamInfo passed in, either to
 * existing RongIM conversations or to people picked on another screen. processLogic loads the
 * conversation list. loadUserInfos then fetches each row's name and avatar in turn before
 * initRecyclerView shows the rows. Tapping a row toggles it in mSelectedList, and the top-right
 * button sends the message to every selected conversation and closes the screen. Every send goes
 * through sendMsg and reuses the single message cached by getShareMessage.
 */
package cc.xf119.lib.act.plan;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.PersonSelectAct;
import cc.xf119.lib.act.home.dynamic.util.DynamicParamInfo;
import cc.xf119.lib.act.msg.RongCloud.ShareMessage;
import cc.xf119.lib.adapter.SelectConversationAdapter;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.base.recycleview.SimpleDividerDecoration;
import cc.xf119.lib.bean.MyConversationBean;
import cc.xf119.lib.bean.UserDetailResult;
import cc.xf119.lib.bean.UserInfo;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectConversationAct extends BaseAct {

    /**
     * The item to share travels under "param_1". It must not be null, because getShareMessage
     * reads its fields as soon as processLogic runs.
     */
    public static void show(Context context, DynamicParamInfo info) {
        Intent intent = new Intent(context, SelectConversationAct.class);
        intent.putExtra("param_1", info);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.select_conversation_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle, mTVTopRight);
    }

    @Override
    protected void findViews() {
        rl_select = (RelativeLayout) findViewById(R.id.select_conversation_rl);
        mRecyclerView = (RecyclerView) findViewById(R.id.select_conversation_recycleView);
    }

    @Override
    protected void setListener() {
        // Only the person-picker row is wired here; the top-right button gets its listener in
        // processLogic.
        setOnclickListener(this, new View[]{rl_select});
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.select_conversation_rl) {
            // The selection made on that screen is handled in onActivityResult, which reads a
            // "list" extra.
            PersonSelectAct.show(this, null, 5);
        }
    }

    @Override
    protected void processLogic() {
        setTopTitle("选择会话");
        mTVTopRight.setText("确定");
        // With nothing selected a tap does nothing. Otherwise the success toast shows right after
        // queuing the sends, since sendMsg passes no callbacks and no delivery result is awaited.
        mTVTopRight.setOnClickListener(v -> {
            if (mSelectedList != null && mSelectedList.size() > 0) {
                for (MyConversationBean info : mSelectedList) {
                    sendMsg(info.type, info.userId);
                }
                toast("发送成功！");
                finish();
            }
        });
        // This must be read before getShareMessage is called below, because the message is built
        // from these fields.
        paramInfo = (DynamicParamInfo) getIntent().getSerializableExtra("param_1");
        RongIM.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                // A null or empty list never reaches loadUserInfos, so no adapter is ever set and
                // the screen stays blank.
                if (conversations != null && conversations.size() > 0) {
                    for (Conversation c : conversations) {
                        // Each row starts with only type and target id. The target id doubles as
                        // the user id for the name and avatar lookup.
                        mInfoList.add(new MyConversationBean(c.getConversationType(), c.getTargetId()));
                    }
                    loadUserInfos();
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                toast("会话列表获取失败！");
            }
        });
        // Builds and caches the message now, so every later sendMsg reuses this same instance.
        getShareMessage();
    }

    /**
     * Fetches name and avatar one conversation at a time, using mSize as the cursor. Each
     * response advances it and recurses, a failed or empty one leaving that row without name and
     * avatar, and the list is built only once mSize reaches the row count. For example, 3
     * conversations mean requests for indexes 0, 1 and 2, then initRecyclerView.
     */
    private void loadUserInfos() {
        if (mSize >= mInfoList.size()) {
            initRecyclerView();
        } else {
            MyConversationBean bean = mInfoList.get(mSize);
            Map<String, String> map = new HashMap<>();
            map.put("id", bean.userId);
            OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/im/rongio/userinfo"), map, new LoadingCallback<UserDetailResult>(this, false, null) {

                @Override
                public void success(UserDetailResult result) {
                    if (result != null && result.body != null) {
                        bean.userName = BaseUtil.getStringValue(result.body.realname);
                        bean.imageUrl = BaseUtil.getStringValue(result.body.headIcon);
                    }
                    // The cursor advances only after a response, so lookups run strictly one after
                    // another and each fills its row in place.
                    mSize++;
                    loadUserInfos();
                }

                @Override
                public void fail(String code, String msg, Exception e) {
                    super.fail(code, msg, e);
                    // The failure path advances on the UI thread, so the next request and the
                    // final initRecyclerView are started from there.
                    runOnUiThread(() -> {
                        mSize++;
                        loadUserInfos();
                    });
                }
            });
        }
    }

    /**
     * The count mirrors mSelectedList; for example, two picked rows show "确定(2)" and none shows
     * plain "确定".
     */
    private void updateTopTv() {
        if (mSelectedList.size() > 0) {
            mTVTopRight.setText("确定(" + mSelectedList.size() + ")");
        } else {
            mTVTopRight.setText("确定");
        }
    }

    private void initRecyclerView() {
        mAdapter = new SelectConversationAdapter(this, mInfoList);
        mAdapter.setOnItemClickListener((view, position) -> {
            MyConversationBean info = mInfoList.get(position);
            // Toggling relies on contains and remove matching the same bean instance taken from
            // mInfoList, so a second tap deselects the row.
            if (mSelectedList.contains(info)) {
                mSelectedList.remove(info);
            } else {
                mSelectedList.add(info);
            }
            updateTopTv();
            // Only the tapped position is refreshed so its checked state redraws.
            mAdapter.updateData(position);
        });
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(SelectConversationAct.this));
        mRecyclerView.addItemDecoration(new SimpleDividerDecoration(this, LinearLayoutManager.VERTICAL));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code and the "list" extra are checked; the request code is not.
        if (resultCode == RESULT_OK && data != null) {
            List<UserInfo> infos = (List<UserInfo>) data.getSerializableExtra("list");
            if (infos != null && infos.size() > 0) {
                for (UserInfo info : infos) {
                    // Each picked person gets a PRIVATE conversation keyed by their user id,
                    // independent of the rows selected in the list.
                    sendMsg(Conversation.ConversationType.PRIVATE, BaseUtil.getStringValue(info.userId));
                }
                toast("发送成功！");
                finish();
            }
        }
    }

    /**
     * Built once and then returned from the cache. The plan's param_1 fills two ShareMessage
     * slots, one after the Android class name and one after the iOS controller name.
     */
    private ShareMessage getShareMessage() {
        if (mShareMessage == null) {
            String className = "PlanDetailAct";
            String param1 = BaseUtil.getStringValue(paramInfo.param_1);
            String classNameIOS = "iPhone_QueryPlanDetailViewController";
            String imageUrl = BaseUtil.getStringValue(paramInfo.imageUrl);
            String title = BaseUtil.getStringValue(paramInfo.title);
            String content = BaseUtil.getStringValue(paramInfo.content);
            mShareMessage = new ShareMessage(className, param1, classNameIOS, param1, imageUrl, title, content);
        }
        return mShareMessage;
    }

    private void sendMsg(Conversation.ConversationType type, String userId) {
        // The push content and push data are fixed strings, and both callbacks are null, so
        // failures are not reported here.
        RongIM.getInstance().sendMessage(type, userId, getShareMessage(), "pushContent", "pushData", null, null);
    }

    private DynamicParamInfo paramInfo;
    private ShareMessage mShareMessage;
    SelectConversationAdapter mAdapter;
    RecyclerView mRecyclerView;
    RelativeLayout rl_select;
    private List<MyConversationBean> mInfoList = new ArrayList<>();
    /**
     * Public and holding the same bean instances as mInfoList, in tap order.
     */
    public List<MyConversationBean> mSelectedList = new ArrayList<>();
    /**
     * Index of the next row loadUserInfos fetches. It is never reset, so the chain runs once per
     * screen instance.
     */
    private int mSize = 0;
}
