/*
 * Shows a single dynamic post, fetched by the id in the "param_1" extra, as a one-item list
 * through DynamicListAdapter, and lets the user comment or reply on it. The post is fetched again
 * on every onResume and on pull-to-refresh, replacing the list contents each time. A DynamicEvent
 * posted on the EventBus opens the comment box and is stored in et_comment's tag. The send key
 * then passes that event's fields and the typed text to mAdapter.reply, while a keyboard listener
 * shows the box as the keyboard opens and hides it once the keyboard closes.
 */
package cc.xf119.lib.act.home.dynamic;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.adapter.DynamicListAdapter;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.base.recycleview.SimpleDividerDecoration;
import cc.xf119.lib.bean.DynamicDetailResult;
import cc.xf119.lib.bean.DynamicInfo;
import cc.xf119.lib.event.DynamicEvent;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;
import cc.xf119.lib.libs.refresh.MaterialRefreshListener;
import cc.xf119.lib.utils.ActUtil;
import cc.xf119.lib.utils.KeyBoardUtils;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 动态详情界面
 */
public class DynamicDetailAct extends BaseAct {
    MaterialRefreshLayout mMaterialRefreshLayout;
    RecyclerView mRecyclerView;
    RelativeLayout rl_comment;
    EditText et_comment;

    /**
     * Holds at most the one fetched post; the adapter is given this same list.
     */
    private ArrayList<DynamicInfo> mInfoList = new ArrayList<>();
    private DynamicListAdapter mAdapter;

    private String mId;
    /**
     * Set once the keyboard has been seen visible, so the box is hidden only on a close that
     * follows an open.
     */
    private boolean isFirst=false;

    public static void show(Context context, String id) {
        Intent intent = new Intent(context, DynamicDetailAct.class);
        intent.putExtra("param_1", id);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.dynamic_detail_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void findViews() {
        mMaterialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.dynamic_detail_refresh);
        mRecyclerView = (RecyclerView) findViewById(R.id.dynamic_detail_recycleView);
        rl_comment = (RelativeLayout) findViewById(R.id.dynamic_detail_rl_comment);
        et_comment = (EditText) findViewById(R.id.dynamic_detail_et_comment);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processLogic() {
        setTopTitle("详情");

        mId = ActUtil.getString(this, "param_1");

        // Registered here and unregistered in onDestroy, so onEventMainThread receives
        // DynamicEvent only while the screen exists.
        EventBus.getDefault().register(this);
        mAdapter = new DynamicListAdapter(DynamicDetailAct.this, 1, mInfoList);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new SimpleDividerDecoration(this, 1));

        // Only pull-to-refresh is used; load more is switched off and its callback is empty.
        mMaterialRefreshLayout.setLoadMore(false);
        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                loadDatas();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {

            }


        });

        et_comment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Both the IME send action and an Enter key event count as send; returning true
                // consumes them even when the text is empty.
                if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    String comment = et_comment.getText().toString().trim();
                    if (TextUtils.isEmpty(comment)) {
                        return true;
                    }
                    // The tag holds the DynamicEvent that opened the box; without one, the text is
                    // kept and nothing is sent.
                    DynamicEvent mDynamicEvent = (DynamicEvent) et_comment.getTag();
                    if (mDynamicEvent != null) {
                        String content = et_comment.getText().toString().trim();

                        // The box is reset and the tag cleared before replying, so a second send
                        // cannot reach the same target again.
                        et_comment.setText("");
                        et_comment.clearFocus();
                        et_comment.setTag(null);
                        hideSoftInput(et_comment);

                        // The event supplies the list position, post id, reply-to user id and
                        // reply id; the typed text is the only value taken from this screen.
                        mAdapter.reply(mDynamicEvent.position, mDynamicEvent.dynamicId, content, mDynamicEvent.atUserId, mDynamicEvent.replyId);
                    }
                    return true;
                }
                return false;
            }
        });

        KeyBoardUtils.addKeyBoardVisibleListener(this, new KeyBoardUtils.IKeyBoardListener() {
            @Override
            public void onKeyBoardStatChange(boolean visible) {
                if (visible) {
                    rl_comment.setVisibility(View.VISIBLE);
                    et_comment.requestFocus();
                    isFirst = true;
                } else {
                    // Hides the box only when the keyboard closes after an open was seen and the
                    // box is shown; isFirst is reset so repeated close reports do nothing.
                    if (isFirst && !visible && rl_comment.getVisibility() == View.VISIBLE) {
                        isFirst = false;
                        rl_comment.setVisibility(View.GONE);
                    }
                }

            }
        });
    }


    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetches the post on every resume, so it loads when the screen first shows and is
        // refreshed after returning to it.
        loadDatas();
    }

    /**
     * 弹出评论/回复输入框
     */
    public void onEventMainThread(DynamicEvent event) {
        // Events without a post id are ignored; a named target user gives a reply hint, and
        // otherwise the hint is a plain comment.
        if (event != null && !TextUtils.isEmpty(event.dynamicId)) {
            if (!TextUtils.isEmpty(event.atUserName)) {
                et_comment.setHint("回复" + event.atUserName);
            }else{
                et_comment.setHint("评论");
            }
            rl_comment.setVisibility(View.VISIBLE);
            et_comment.requestFocus();
            // The event is kept on the view so the send handler can read the target later.
            et_comment.setTag(event);

            showSoftInput(et_comment);
        }
    }

    /**
     * 加载数据
     */
    private void loadDatas() {
        // The refresh indicators are stopped at once, before the request is sent, not when the
        // data arrives.
        if (mMaterialRefreshLayout != null) {
            mMaterialRefreshLayout.finishRefresh();
            mMaterialRefreshLayout.finishRefreshLoadMore();
        }

        Map<String, String> params = new HashMap<>();
        params.put("id", BaseUtil.getStringValue(mId));
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/general/dynamic/detail"), params, new LoadingCallback<DynamicDetailResult>(DynamicDetailAct.this, false, null) {

            @Override
            public void success(DynamicDetailResult result) {
                // Clearing before adding leaves exactly one entry, result.body, after each
                // successful load.
                mInfoList.clear();
                mInfoList.add(result.body);
                mAdapter.setList(mInfoList);
            }
        });
    }

}
