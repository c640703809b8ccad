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
import cc.xf119.lib.base.MyApp;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.base.recycleview.SimpleDividerDecoration;
import cc.xf119.lib.bean.DynamicInfo;
import cc.xf119.lib.bean.DynamicListResult;
import cc.xf119.lib.event.DynamicEvent;
import cc.xf119.lib.libs.dialog.OarageSheetDialog;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;
import cc.xf119.lib.libs.refresh.MaterialRefreshListener;
import cc.xf119.lib.utils.GlideUtils;
import cc.xf119.lib.utils.KeyBoardUtils;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.android.liuzhuang.rcimageview.RoundCornerImageView;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DynamicListAct extends BaseAct {

    /**
     * 通用动态列表
     */
    public static final int TYPE_ALL = 1;
    /**
     * 我的指尖
     */
    public static final int TYPE_MY = 2;

    private int mType = 1;

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.dynamic_list_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle, mRLTopRightOne);
    }

    @Override
    protected void findViews() {
        rl_msg = (RelativeLayout) findViewById(R.id.dynamic_list_rl_msg);
        iv_head = (RoundCornerImageView) findViewById(R.id.dynamic_list_msg_iv_head);
        tv_msg = (TextView) findViewById(R.id.dynamic_list_msg_tv_msg);
        mMaterialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.dynamic_list_refresh);
        mRecyclerView = (RecyclerView) findViewById(R.id.dynamic_list_recycleView);
        rl_comment = (RelativeLayout) findViewById(R.id.dynamic_list_rl_comment);
        et_comment = (EditText) findViewById(R.id.dynamic_list_et_comment);
    }

    @Override
    protected void setListener() {
        setOnclickListener(this, new int[]{R.id.dynamic_list_rl_msg});
    }

    @Override
    protected void processLogic() {

        setTopTitle("指尖动态");
        setTopRightIv(R.drawable.zjdt_navigationbar_ico_xiangji);

        mType = getIntent().getIntExtra("param_1", TYPE_ALL);

        EventBus.getDefault().register(this);

        mAdapter = new DynamicListAdapter(this, mType, mInfoList);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new SimpleDividerDecoration(this, 1));

        mMaterialRefreshLayout.setLoadMore(true);
        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                mCurrentPage = 1;
                loadDatas();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                mCurrentPage = mLoadedPage + 1;
                loadDatas();
            }
        });

        et_comment.setOnEditorActionListener((v, actionId, event) -> {

            if (actionId == EditorInfo.IME_ACTION_SEND

                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                String comment = et_comment.getText().toString().trim();
                if (TextUtils.isEmpty(comment)) {
                    return true;
                }
                DynamicEvent mDynamicEvent = (DynamicEvent) et_comment.getTag();
                if (mDynamicEvent != null) {
                    String content = et_comment.getText().toString().trim();
                    et_comment.setText("");
                    et_comment.clearFocus();
                    et_comment.setTag(null);
                    hideSoftInput(et_comment);
                    mAdapter.reply(mDynamicEvent.position
                            , mDynamicEvent.dynamicId
                            , content
                            , mDynamicEvent.atUserId
                            , mDynamicEvent.replyId);
                }
                return true;
            }

            return false;
        });
        KeyBoardUtils.addKeyBoardVisibleListener(this, new KeyBoardUtils.IKeyBoardListener() {
            @Override
            public void onKeyBoardStatChange(boolean visible) {
                if (visible) {
                    rl_comment.setVisibility(View.VISIBLE);
                    et_comment.requestFocus();
                    isFirst = true;
                } else if (isFirst && !visible) {
                    if (rl_comment.getVisibility() == View.VISIBLE) {
                        isFirst = false;
                        rl_comment.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    private DynamicListAdapter mAdapter;
    private int mCurrentPage = 1;
    private int mLoadedPage = 0;
    MaterialRefreshLayout mMaterialRefreshLayout;
    RecyclerView mRecyclerView;
    private ArrayList<DynamicInfo> mInfoList = new ArrayList<>();
    RelativeLayout rl_comment;
    EditText et_comment;
    private boolean isFirst = false;
    RelativeLayout rl_msg;
    RoundCornerImageView iv_head;
    TextView tv_msg;

    @Override
    protected void onResume() {
        super.onResume();
        updateMsg();
        mCurrentPage = 1;
        loadDatas();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideSoftInput(et_comment);
    }

    private void updateMsg() {
        new Delete().from(DynamicInfo.class)
                .where(" commend2 = ? and currentUserId = ? ", "dynamic_new"
                        , MyApp.getUserId_2())
                .execute();
        EventBus.getDefault().post("EVENT_DYNAMIC_HIDE");
        List<DynamicInfo> list = new Select().from(DynamicInfo.class)
                .where(" isRead = ? and currentUserId = ? ", "0"
                        , MyApp.getUserId_2())
                .execute();

        if (list != null && list.size() > 0) {
            rl_msg.setVisibility(View.VISIBLE);
            DynamicInfo info = list.get(list.size() - 1);
            GlideUtils.load43(this
                    , Config.getImageOrVideoPath(BaseUtil.getStringValue(info.userHeadIcon))
                    , iv_head);
            tv_msg.setText(list.size() + "条消息");
        } else {
            rl_msg.setVisibility(View.GONE);
        }
    }

    public void onEventMainThread(DynamicEvent event) {
        if (event != null && !TextUtils.isEmpty(event.dynamicId)) {
            if (!TextUtils.isEmpty(event.atUserName)) {
                et_comment.setHint("回复" + event.atUserName);
            } else {
                et_comment.setHint("评论");
            }

            rl_comment.setVisibility(View.VISIBLE);
            et_comment.requestFocus();
            et_comment.setTag(event);
            showSoftInput(et_comment);
        }

    }

    public void onEventMainThread(String event) {

        if (!TextUtils.isEmpty(event) && "EVENT_DYNAMIC_SHOW".equals(event)) {
            updateMsg();
            loadDatas();
        }
    }

    private void loadDatas() {

        String uri;

        //1：通用动态列表，其他：我的动态列表
        if (mType == TYPE_ALL) {
            uri = "%s/general/dynamic/list";
        } else {
            uri = "%s/my/dynamic/list";
        }

        Map<String, String> params = new HashMap<>();

        params.put("page", "" + mCurrentPage);

        OkHttpHelper.getInstance()
                .post(Config.getRealURL(this, uri), params, new LoadingCallback<DynamicListResult>(this, mMaterialRefreshLayout) {
                    @Override
                    public void success(DynamicListResult result) {
                        if (result != null && result.body != null) {

                            if (mCurrentPage == 1) {
                                mInfoList.clear();
                                mInfoList = result.body;
                            } else {
                                mInfoList.addAll(result.body);
                            }
                            mLoadedPage = mCurrentPage;

                            mAdapter.setList(mInfoList);
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.top_rl_right_one) {

            new OarageSheetDialog(this)
                    .builder()
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .addSheetItem("拍照", OarageSheetDialog.SheetItemColor.Blue,
                            new OarageSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    DynamicAddAct.show(DynamicListAct.this, 2);
                                }
                            })
                    .addSheetItem("从手机相册选择", OarageSheetDialog.SheetItemColor.Blue,
                            new OarageSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    DynamicAddAct.show(DynamicListAct.this, 3);
                                }
                            })
                    .show();
        }
        if (v.getId() == R.id.dynamic_list_rl_msg) {
            DynamicMsgListAct.show(this);
        }
    }

    public static void show(Context activity, int type) {
        Intent mIntent = new Intent(activity, DynamicListAct.class);
        mIntent.putExtra("param_1", type);
        activity.startActivity(mIntent);
    }
}
