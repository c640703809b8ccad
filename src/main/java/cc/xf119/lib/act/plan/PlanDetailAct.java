/*
 * An Android screen that shows one plan's details, fetched by the plan id passed in the launching
 * intent. processLogic wires the share sheet, the drawer chapter menu and pull-to-refresh.
 * onResume and each refresh call loadDatas, which posts the id, sets the collect button from the
 * returned rights, stores the body in mPlanInfo and redraws. updateUI fills the header and
 * rebuilds the item, audit, comment and person sections, and the first successful load also
 * fetches version history once. Tapping a chapter scrolls the ScrollView to the TextView tagged
 * with that chapter's item id, and collect add or remove posts then reloads.
 */
package cc.xf119.lib.act.plan;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.dynamic.DynamicShareAddAct;
import cc.xf119.lib.act.home.dynamic.util.DynamicParamInfo;
import cc.xf119.lib.act.home.dynamic.util.DynamicUtil;
import cc.xf119.lib.act.home.unit.UnitDetailAct;
import cc.xf119.lib.adapter.PlanDetailMenuAdapter;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.base.recycleview.SimpleDividerDecoration;
import cc.xf119.lib.bean.KeyValue;
import cc.xf119.lib.bean.MediaInfo;
import cc.xf119.lib.bean.MediaTag;
import cc.xf119.lib.bean.PlanAuditOrCommentItem;
import cc.xf119.lib.bean.PlanDetailResult;
import cc.xf119.lib.bean.PlanInfo;
import cc.xf119.lib.bean.PlanItem;
import cc.xf119.lib.bean.PlanListResult;
import cc.xf119.lib.bean.UnitInfo;
import cc.xf119.lib.bean.UnitTag;
import cc.xf119.lib.bean.UserInfo;
import cc.xf119.lib.libs.dialog.OarageSheetDialog;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;
import cc.xf119.lib.libs.refresh.MaterialRefreshListener;
import cc.xf119.lib.utils.ActUtil;
import cc.xf119.lib.utils.GlideUtils;
import cc.xf119.lib.utils.RightUtils;
import cc.xf119.lib.utils.ScreenTools;
import cc.xf119.lib.view.CustomImageView;
import cc.xf119.lib.view.FlowLayout;
import cc.xf119.lib.view.MyTableTextView;
import cc.xf119.lib.view.NineGridlayout;
import cc.xf119.lib.view.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlanDetailAct extends BaseAct {

    /**
     * Read from the "param_1" extra in processLogic, then sent as "planId" by loadDatas and as
     * "id" by addCollect, removeCollect and the share info.
     */
    private String mPlanId;

    //抽屉
    DrawerLayout mPlanDrawerLayout;
    //抽屉
    LinearLayout ll_menu;
    RecyclerView mRecyclerView;
    PlanDetailMenuAdapter mAdapter;
    /**
     * Chapter menu data, holding only type 1 items; the same list object is handed to the adapter
     * and indexed by position in its click listener, so both always agree on order.
     */
    private ArrayList<PlanItem> mItemList = new ArrayList<>();
    //刷新
    MaterialRefreshLayout mMaterialRefreshLayout;

    /**
     * Last detail body from the server; null until the first successful load, and after that only
     * ever replaced by a non-null body, so the click handlers and history code null-check it only
     * for the pre-load case.
     */
    PlanInfo mPlanInfo;
    ScrollView mScrollView;
    TextView ibTvPlanName;
    TextView tv_info;
    TextView ibTvCollectCount;
    TextView ibTvUserName;
    TextView ibTvUpdateTime;
    TextView ibTvZdcsr;
    TextView ibTvDdcsr;
    LinearLayout ll_history_content;
    ImageView iv_showHistory;
    LinearLayout ll_history_panel;
    RelativeLayout rl_unitInfo;
    ImageView iv_infoIcon;
    TextView tv_infoName;
    TextView tv_infoDesc;
    TextView tv_infoAddress;
    FlowLayout iu_fl_infoTag;
    LinearLayout ll_items;
    LinearLayout ll_audits;
    LinearLayout ll_comments;
    LinearLayout ll_person_list;
    LinearLayout ll_comment_panel;

    /**
     * Stores the id under the same "param_1" key that processLogic reads back with
     * ActUtil.getString; the history rows reuse this to open an older version as a new screen.
     */
    public static void show(Context context, String planId) {
        Intent intent = new Intent(context, PlanDetailAct.class);
        intent.putExtra("param_1", planId);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.plan_detail_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle, mRLTopRightOne);
    }

    @Override
    protected void findViews() {
        //抽屉
        mPlanDrawerLayout = (DrawerLayout) findViewById(R.id.plan_detail_drawerLayout);
        ll_menu = (LinearLayout) findViewById(R.id.plan_detail_ll_menu);
        mRecyclerView = (RecyclerView) findViewById(R.id.plan_detail_menu_recycleView);
        //刷新
        mMaterialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.plan_create_refresh);
        mScrollView = (ScrollView) findViewById(R.id.plan_detail_sv);
        ibTvPlanName = (TextView) findViewById(R.id.ib_tv_planName);
        tv_info = (TextView) findViewById(R.id.pdib_tv_info);
        ibTvCollectCount = (TextView) findViewById(R.id.ib_tv_collectCount);
        ibTvUserName = (TextView) findViewById(R.id.ib_tv_userName);
        ibTvUpdateTime = (TextView) findViewById(R.id.ib_tv_updateTime);
        ibTvZdcsr = (TextView) findViewById(R.id.ib_tv_zdcsr);
        ibTvDdcsr = (TextView) findViewById(R.id.ib_tv_ddcsr);
        ll_history_panel = (LinearLayout) findViewById(R.id.ib_ll_history_panel);
        ll_history_content = (LinearLayout) findViewById(R.id.ib_ll_history_content);
        iv_showHistory = (ImageView) findViewById(R.id.ib_iv_showHistory);
        rl_unitInfo = (RelativeLayout) findViewById(R.id.iu_rl_unitInfo);
        iv_infoIcon = (ImageView) findViewById(R.id.iu_ll_unitInfo_iv_icon);
        tv_infoName = (TextView) findViewById(R.id.iu_ll_unitInfo_tv_name);
        tv_infoDesc = (TextView) findViewById(R.id.iu_ll_unitInfo_tv_info);
        tv_infoAddress = (TextView) findViewById(R.id.iu_ll_unitInfo_tv_address);
        iu_fl_infoTag = (FlowLayout) findViewById(R.id.iu_ll_unitInfo_fl_tag);
        ll_items = (LinearLayout) findViewById(R.id.pc_ll_items);
        ll_audits = (LinearLayout) findViewById(R.id.pc_ll_audits);
        ll_comments = (LinearLayout) findViewById(R.id.pc_ll_comments);
        ll_person_list = (LinearLayout) findViewById(R.id.pc_ll_person_list);
        ll_comment_panel = (LinearLayout) findViewById(R.id.pd_ll_comment_panel);
    }

    @Override
    protected void setListener() {
        // These three ids are dispatched in onClick below; the share and collect buttons get their
        // own lambdas instead.
        setOnclickListener(this, new int[]{R.id.pd_ll_comment_panel, R.id.ib_iv_showHistory, R.id.iu_rl_unitInfo});
    }

    @Override
    public void onClick(View v) {
        // The base class sees every click before the three ids below are matched.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.pd_ll_comment_panel) {
            if (!TextUtils.isEmpty(mPlanId)) {
                PlanCommentAct.show(this, mPlanId);
            }
        } else if (id == R.id.ib_iv_showHistory) {
            // Toggles the history list and swaps the arrow icon: visible becomes GONE with icon
            // 02, anything else becomes VISIBLE with icon 01.
            if (ll_history_content.getVisibility() == View.VISIBLE) {
                ll_history_content.setVisibility(View.GONE);
                iv_showHistory.setImageResource(R.drawable.ya_yacx_ico_xiala_jiantou_02);
            } else {
                ll_history_content.setVisibility(View.VISIBLE);
                iv_showHistory.setImageResource(R.drawable.ya_yacx_ico_xiala_jiantou_01);
            }
        } else if (id == R.id.iu_rl_unitInfo) {
            // Before the first load mPlanInfo is null, so tapping the unit card then does nothing.
            if (mPlanInfo != null && !TextUtils.isEmpty(mPlanInfo.enterpriseId)) {
                UnitDetailAct.show(this, mPlanInfo.enterpriseId);
            }
        }
    }

    @Override
    protected void processLogic() {
        setTopTitle("预案详情");
        setTopRightIv(R.drawable.ya_yacx_top_ico_fenxiang);
        // Both sheet entries share mListener, which tells them apart only by the which value it
        // receives, handling 1 and 2.
        mRLTopRightOne.setOnClickListener(v -> {
            new OarageSheetDialog(this).builder()
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .addSheetItem("分享到指尖动态", OarageSheetDialog.SheetItemColor.Blue,
                            mListener)
                    .addSheetItem("分享到消息", OarageSheetDialog.SheetItemColor.Blue,
                            mListener)
                    .show();
        });
        //章节
        mAdapter = new PlanDetailMenuAdapter(this, mItemList);
        // position indexes mItemList, the list the adapter shows; the match relies on addDirItem
        // having tagged each chapter TextView with its itemId.
        mAdapter.setOnItemClickListener((view, position) -> {
            PlanItem bean = mItemList.get(position);
            if (bean != null && !TextUtils.isEmpty(bean.itemId)) {
                findTvByTag(ll_items, bean.itemId);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new SimpleDividerDecoration(this,
                LinearLayoutManager.VERTICAL));
        // Stored here for every later request; when the extra is missing the requests carry
        // whatever ActUtil.getString returns.
        mPlanId = ActUtil.getString(this, "param_1");
        //刷新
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
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to the foreground, not just on first creation, so the detail is
        // refetched after any screen opened from here closes.
        loadDatas();
    }

    private void loadDatas() {
        Map<String, String> map = new HashMap<>();
        map.put("planId", mPlanId);
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/unit/plans/detail"), map,
                new LoadingCallback<PlanDetailResult>(this, false, mMaterialRefreshLayout) {
                    @Override
                    public void success(PlanDetailResult result) {
                        if (result != null && result.body != null) {
                            //按权限显示收藏按钮
                            if (result.buttons != null) {
                                if (RightUtils.hasAddCollectRight(result.buttons)) {
                                    mRLTopRightTwo.setVisibility(View.VISIBLE);
                                    mRLTopRightTwo.setOnClickListener(v -> {
                                        addCollect();
                                    });
                                    mIVTopRightTwo.setImageResource(R.drawable.ya_yacx_top_ico_shoucang_01);
                                }

                                if (RightUtils.hasRemoveCollectRight(result.buttons)) {
                                    mRLTopRightTwo.setVisibility(View.VISIBLE);
                                    mRLTopRightTwo.setOnClickListener(v -> {
                                        removeCollect();
                                    });
                                    mIVTopRightTwo.setImageResource(R.drawable.ya_yacx_top_ico_shoucang_02);
                                }
                            }


                            // Must be assigned before updateUI, which reads only the field, and
                            // before loadHistory, which needs the enterprise id from it.
                            mPlanInfo = result.body;
                            //更新
                            updateUI();

                            // mHistoryList is null only until loadHistory passes its guard, so
                            // later reloads skip the history request; if the guard fails, the next
                            // load tries again.
                            if (mHistoryList == null) {
                                loadHistory();
                            }
                        }
                    }
                });
    }

    /**
     * 更新UI
     */
    final void updateUI() {
        if (mPlanInfo != null) {
            //章节
            if (mPlanInfo.items != null && mPlanInfo.items.size() > 0 && mItemList.size() == 0) {
                for (PlanItem pi : mPlanInfo.items) {
                    if (pi.itemType == 1) {
                        mItemList.add(pi);
                    }
                }

                mAdapter.setList(mItemList);
            }
            //评论栏仅在状态为2时显示
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ll_comment_panel.getLayoutParams();
            // The comment bar is collapsed to height 0 rather than hidden when planState is not 2,
            // and set to 45dp when it is 2.
            params.height = mPlanInfo.planState == 2 ? dip2px(this, 45.0f) : 0;
            ll_comment_panel.setLayoutParams(params);
            //收藏
            ibTvCollectCount.setText("" + mPlanInfo.sysCountCollect);
            //编创人
            if (mPlanInfo.user != null) {
                ibTvUserName.setText(BaseUtil.getStringValue(mPlanInfo.user.realname));
            }
            //预案名称
            ibTvPlanName.setText(BaseUtil.getStringValue(mPlanInfo.planName));
            //历史版本
            ll_history_panel.setVisibility(View.VISIBLE);
            ibTvUpdateTime.setText(BaseUtil.getShortDate(mPlanInfo.modifyTime));
            //编号版
            String orgN = "";
            if (mPlanInfo.enterprise != null) {
                orgN = BaseUtil.getStringValue(mPlanInfo.enterprise.orgName);
            }
            String planCode = BaseUtil.getStringValue(mPlanInfo.planNumber);
            // With an integer version of 3 this gives "v3.0".
            String version = "v" + mPlanInfo.version + ".0";
            // The three parts are joined by two-space-padded bars, e.g. "OrgA  |  P-01  |  v3.0";
            // a missing enterprise leaves the first part as "".
            tv_info.setText(orgN + "  |  " + planCode + "  |  " + version);
            //组队审核人
            ibTvZdcsr.setText(BaseUtil.getStringValue(mPlanInfo.planAuditing1));
            //调度审核人
            ibTvDdcsr.setText(BaseUtil.getStringValue(mPlanInfo.planAuditing2));
            //unitInfo
            updateUnitInfo(mPlanInfo.enterprise);
            //详情
            updateItems(mPlanInfo.items);
            //审核
            updateAudits(mPlanInfo.audits);
            //评论
            updateComments(mPlanInfo.comments);
            //流转人员
            updatePersons(mPlanInfo.todoUsers);
        }
    }

    /**
     * 更新详情
     */
    private void updateItems(List<PlanItem> items) {
        // Rebuilds the section from scratch each call, so refreshes replace rather than append.
        // Item types other than 1 to 4 add nothing, and null entries are skipped.
        ll_items.removeAllViews();
        if (items != null && items.size() > 0) {
            for (PlanItem item : items) {
                if (item != null) {
                    switch (item.itemType) {
                        case 1:
                            addDirItem(item);
                            break;
                        case 2:
                            addTextItem(item);
                            break;
                        case 3:
                            addPicItem(item);
                            break;
                        case 4:
                            addTableItem(item);
                            break;
                    }
                }
            }
        }
    }

    /**
     * 更新审核备注
     */
    private void updateAudits(List<PlanAuditOrCommentItem> items) {
        // Old children are cleared only on the non-empty path; an empty or null list just hides
        // the section. A container layout is inflated and receives one row per audit.
        if (items != null && items.size() > 0) {
            ll_audits.removeAllViews();
            ll_audits.setVisibility(View.VISIBLE);
            View view = View.inflate(this, R.layout.plan_detail_item_audits, null);
            LinearLayout ll_content = (LinearLayout) view.findViewById(R.id.pdia_ll_content);
            for (PlanAuditOrCommentItem item : items) {
                View sub_view = View.inflate(this, R.layout.plan_detail_item_audits_items, null);
                TextView tv_subject = (TextView) sub_view.findViewById(R.id.pdiai_tv_subject);
                TextView tv_time = (TextView) sub_view.findViewById(R.id.pdiai_tv_time);
                TextView tv_content = (TextView) sub_view.findViewById(R.id.pdiai_tv_content);
                tv_subject.setText(BaseUtil.getStringValue(item.subject));
                tv_time.setText(BaseUtil.getTimeStr(item.createTime));
                tv_content.setText(BaseUtil.getStringValue(item.content));
                ll_content.addView(sub_view);
            }
            ll_audits.addView(view);
        } else {
            ll_audits.setVisibility(View.GONE);
        }
    }

    /**
     * 更新评论备注
     */
    private void updateComments(List<PlanAuditOrCommentItem> items) {
        // Each comment row is followed by a separator from getLineView. The info line becomes
        // "OrgName - Title", or " - Title" when the user has no org, or "" when the user is null.
        if (items != null && items.size() > 0) {
            ll_comments.removeAllViews();
            ll_comments.setVisibility(View.VISIBLE);
            View view = View.inflate(this, R.layout.plan_detail_item_comments, null);
            LinearLayout ll_content = (LinearLayout) view.findViewById(R.id.pdic_ll_comments);
            for (PlanAuditOrCommentItem item : items) {
                String headUrl = "";
                if (item.user != null && !TextUtils.isEmpty(item.user.headIcon)) {
                    headUrl = item.user.headIcon;
                }
                String name = BaseUtil.getStringValue(item.username);
                String info = "";
                if (item.user != null) {
                    if (item.user.org != null) {
                        info += BaseUtil.getStringValue(item.user.org.orgName);
                    }
                    if (!TextUtils.isEmpty(item.user.title)) {
                        info += " - " + BaseUtil.getStringValue(item.user.title);
                    }
                }
                String time = item.createTime;
                String content = item.content;
                View sub_view = ViewUtils.getLiveCommentView(this, headUrl, name, info, time, content);
                ll_content.addView(sub_view);
                ll_content.addView(getLineView());
            }
            ll_comments.addView(view);
        } else {
            ll_comments.setVisibility(View.GONE);
        }
    }

    /**
     * 更新流转人员
     */
    private void updatePersons(List<UserInfo> userInfos) {
        // Same clear-inflate-fill pattern as the comments, with a separator after every person
        // row; null or empty lists hide the section.
        if (userInfos != null && userInfos.size() > 0) {
            ll_person_list.removeAllViews();
            ll_person_list.setVisibility(View.VISIBLE);
            View view = View.inflate(this, R.layout.plan_detail_item_persons, null);
            LinearLayout ll_content = (LinearLayout) view.findViewById(R.id.pdic_ll_persons);
            for (UserInfo info : userInfos) {
                String name = info.realname;
                String orgName = "";
                if (info.org != null && !TextUtils.isEmpty(info.org.orgName)) {
                    orgName = info.org.orgName;
                }
                View sub_view = getTodoUsers(this, name, orgName);
                ll_content.addView(sub_view);
                ll_content.addView(getLineView());
            }
            ll_person_list.addView(view);
        } else {
            ll_person_list.setVisibility(View.GONE);
        }
    }

    /**
     * Static so it needs only a Context; null name or org text goes through
     * BaseUtil.getStringValue before display.
     */
    public static View getTodoUsers(Context context, String realName, String orgName) {
        View view = View.inflate(context, R.layout.reg_todo_user_view, null);
        TextView tv_name = (TextView) view.findViewById(R.id.reg_todo_user_view_tv_name);
        TextView tv_orgName = (TextView) view.findViewById(R.id.reg_todo_user_view_tv_orgName);
        tv_name.setText(BaseUtil.getStringValue(realName));
        tv_orgName.setText(BaseUtil.getStringValue(orgName));
        return view;
    }

    /**
     * 加入目录
     */
    private void addDirItem(PlanItem item) {
        // The itemId tag is what findTvByTag matches when a chapter is tapped in the drawer.
        View view = View.inflate(this, R.layout.plan_item_sub_dir, null);
        TextView tv_content = (TextView) view.findViewById(R.id.pisd_tv_content);
        tv_content.setText(item.itemContent);
        tv_content.setTag(item.itemId);
        hideLineView(view);
        ll_items.addView(view);
    }

    /**
     * Depth-first search through nested ViewGroups, comparing String tags with equals. It does not
     * stop at a match, so if several TextViews carry the same tag, each one scrolls and closes the
     * drawer in turn and the last one wins.
     */
    private void findTvByTag(ViewGroup viewGroup, String tag) {
        if (viewGroup != null) {
            int count = viewGroup.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = viewGroup.getChildAt(i);
                if (view != null) {
                    if (view instanceof TextView) {
                        TextView tv = (TextView) view;
                        Object obj = tv.getTag();
                        if (obj != null && (obj instanceof String)) {
                            String tt = (String) obj;
                            if (tt.equals(tag)) {
                                moveToView(tv, 10.0f);
                                mPlanDrawerLayout.closeDrawers();
                            }
                        }
                    } else if (view instanceof ViewGroup) {
                        findTvByTag((ViewGroup) view, tag);
                    }
                }
            }
        }
    }

    /**
     * Turns the view's on-screen position into a ScrollView offset. location[1] is its current
     * window y; adding scrollY gives its y within the content, then the margin, a 45dp title bar
     * and the status bar height are subtracted. At density 3 with scrollY 300, window y 500 and
     * status bar 72: 500+300-30-135-72 = 563. Negative results clamp to 0, and GONE views are
     * ignored.
     */
    private void moveToView(View view, float margin) {
        if (view.getVisibility() != View.GONE) {
            int scrollY = mScrollView.getScrollY();
            int location[] = new int[2];
            view.getLocationInWindow(location);
            Rect frame = new Rect();
            PlanDetailAct.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            int statusBarHeight = frame.top;
            int margin2 = dip2px(this, margin);
            int titleBarHeight = dip2px(this, 45.0f);
            int topY = location[1] + scrollY - margin2 - titleBarHeight - statusBarHeight;
            if (topY < 0) {
                topY = 0;
            }
            mScrollView.smoothScrollTo(0, topY);
        }
    }

    /**
     * 加入文字
     */
    private void addTextItem(PlanItem item) {
        View view = View.inflate(this, R.layout.plan_item_sub_text, null);
        TextView tv_content = (TextView) view.findViewById(R.id.pist_tv_content);
        // Eight leading spaces act as a first-line paragraph indent.
        tv_content.setText("        " + item.itemContent);
        hideLineView(view);
        ll_items.addView(view);
    }

    /**
     * Parses table text as one "key#value" pair per line; only lines that split into exactly two
     * parts are kept. For "Name#Bob\nbad\nA#B#C" only Name/Bob survives. split drops trailing
     * empty strings, so "Key#" yields one part and is dropped, while "#v" keeps an empty key.
     * Empty or null content gives an empty list.
     */
    private List<KeyValue> getKeyValues(String content) {
        List<KeyValue> kvs = new ArrayList<>();
        if (!TextUtils.isEmpty(content)) {
            String[] split = content.split("\n");
            if (split != null && split.length > 0) {
                for (String s : split) {
                    String[] strs = s.split("#");
                    if (strs != null && strs.length == 2) {
                        kvs.add(new KeyValue(strs[0], strs[1]));
                    }
                }
            }
        }
        return kvs;
    }

    /**
     * 加入表格
     */
    private void addTableItem(PlanItem item) {
        // No table view is added when no line parsed, so malformed table items vanish from the
        // page.
        List<KeyValue> kvs = getKeyValues(item.itemContent);
        if (kvs != null && kvs.size() > 0) {
            View view = View.inflate(this, R.layout.plan_item_sub_table, null);
            LinearLayout ll_table = (LinearLayout) view.findViewById(R.id.pist_ll_content);
            for (KeyValue kv : kvs) {
                View view_row = View.inflate(this, R.layout.plan_item_sub_table_item, null);
                MyTableTextView tv_title = (MyTableTextView) view_row.findViewById(R.id.pisti_tv_title);
                MyTableTextView tv_value = (MyTableTextView) view_row.findViewById(R.id.pisti_tv_value);
                tv_title.setText(BaseUtil.getStringValue(kv.key));
                tv_value.setText(BaseUtil.getStringValue(kv.value));
                ll_table.addView(view_row);
            }
            hideLineView(view);
            ll_items.addView(view);
        }
    }

    /**
     * 加入图片
     */
    private void addPicItem(PlanItem item) {
        // itemPics is comma-separated. The number of split parts chooses the single-image path,
        // sized from the name, or the grid path; an empty string adds nothing, not even the
        // caption.
        String itemPics = item.itemPics;
        if (!TextUtils.isEmpty(itemPics)) {
            View view = View.inflate(this, R.layout.plan_item_sub_pic, null);
            NineGridlayout ivMore = (NineGridlayout) view.findViewById(R.id.pisp_vg_moreImage);
            CustomImageView ivOne = (CustomImageView) view.findViewById(R.id.pisp_iv_oneImage);
            TextView tv_content = (TextView) view.findViewById(R.id.pisp_tv_content);

            String[] split = itemPics.split(",");
            if (split.length == 1) {
                //显示1个
                ivOne.setVisibility(View.VISIBLE);
                ivMore.setVisibility(View.GONE);
                MediaInfo info = switchToMediaInfo(itemPics);
                handlerOneImage(this, ivOne, info);
            } else {
                //显示多个
                ArrayList<MediaInfo> medias = switchToMediaList(itemPics);
                //显示n*n
                ivOne.setVisibility(View.GONE);
                ivMore.setVisibility(View.VISIBLE);
                ivMore.setImagesData(medias, false, 7, null);
            }
            tv_content.setText(BaseUtil.getStringValue(item.itemContent));
            hideLineView(view);
            ll_items.addView(view);
        }
    }

    private void hideLineView(View view) {
        // Every layout passed here must contain pisl_ll_line: the result is cast and used without
        // a null check. Each item added to ll_items hides its own separator this way.
        LinearLayout ll_line = (LinearLayout) view.findViewById(R.id.pisl_ll_line);
        ll_line.setVisibility(View.GONE);
    }

    /**
     * 更新单位信息
     */
    private void updateUnitInfo(UnitInfo info) {
        // With a null info nothing changes, so the card keeps its layout-defined visibility. The
        // icon is loaded only when a picture path exists, and tags from both sources are appended
        // after one clear, each source with its own item layout.
        if (info != null) {
            rl_unitInfo.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(info.enterprisePic)) {
                GlideUtils.load45(this, Config.getImageOrVideoPath(info.enterprisePic), iv_infoIcon);
            }
            tv_infoName.setText(BaseUtil.getStringValue(info.enterpriseName));
            tv_infoDesc.setText(BaseUtil.getStringValue(info.orgName) + "  |  " + BaseUtil.getStringValue(info.enterpriseSerialNumber));
            tv_infoAddress.setText(BaseUtil.getStringValue(info.enterpriseLocation));
            iu_fl_infoTag.removeAllViews();
            if (info.tags != null) {
                for (UnitTag tag : info.tags) {
                    View item_view = View.inflate(this, R.layout.unit_detail_tag_item, null);
                    TextView tv = (TextView) item_view.findViewById(R.id.tag_item_tv);
                    tv.setText(BaseUtil.getStringValue(tag.tagName, ""));
                    iu_fl_infoTag.addView(item_view);
                }
            }

            if (info.tagStrs != null) {
                for (String str : info.tagStrs) {
                    View item_view = View.inflate(this, R.layout.unit_list_tag_item, null);
                    TextView tv = (TextView) item_view.findViewById(R.id.tag_item_tv);
                    tv.setText(BaseUtil.getStringValue(str, ""));
                    iu_fl_infoTag.addView(item_view);
                }
            }

        }
    }

    /**
     * 从图片名中"...$宽_高.后缀"解析宽高，解析不到时默认200x200
     *
     * @param picUrl 原名字
     * @return 转化后的
     */
    private static MediaInfo switchToMediaInfo(String picUrl) {
        // Reads a size encoded between the last '$' and the last '.', e.g. "a$640_480.jpg" gives
        // 640x480. Names without '$', with '$' after the last '.', with nothing between them, or
        // without exactly one '_' keep 200x200. A part that fails to parse becomes 0 through
        // getIntValue.
        int start = 0;
        int end = 0;
        int width = 200;
        int height = 200;
        if (!TextUtils.isEmpty(picUrl)) {
            start = picUrl.lastIndexOf('$');
            end = picUrl.lastIndexOf(".");
            if (start != -1 && end != -1 && start + 1 < end && end < picUrl.length()) {
                String substring = picUrl.substring(start + 1, end);
                if (!TextUtils.isEmpty(substring)) {
                    String[] split = substring.split("_");
                    if (split != null && split.length == 2) {
                        width = getIntValue(split[0]);
                        height = getIntValue(split[1]);
                    }
                }
            }
        }

        return new MediaInfo(Config.getImageOrVideoPath(picUrl), width, height);
    }

    /**
     * Truncates at the first '.', so "640.5" gives 640. Null or non-numeric text gives 0, because
     * the parse exception is swallowed.
     */
    private static int getIntValue(String str) {
        int value = 0;
        if (str != null) {
            try {
                int index = str.indexOf(".");
                value = Integer.parseInt(index != -1 ? str.substring(0, index) : str);
            } catch (Exception e) {
            }
        }
        return value;
    }

    /**
     * 转化图片列表
     *
     * @param pics ","连接
     */
    private static ArrayList<MediaInfo> switchToMediaList(String pics) {
        // Grid images are built from the path alone, with no parsed size. Empty parts, such as the
        // middle of "a,,b", are skipped.
        ArrayList<MediaInfo> medias = new ArrayList<>();
        if (!TextUtils.isEmpty(pics)) {
            String[] split = pics.split(",");
            if (split != null && split.length > 0) {
                for (String str : split) {
                    if (!TextUtils.isEmpty(str)) {
                        medias.add(new MediaInfo(Config.getImageOrVideoPath(str)));
                    }
                }
            }
        }
        return medias;
    }

    /**
     * Fits one image into the screen width minus 80dp, keeping its aspect ratio. At density 3 on a
     * 1080px screen the limit is 840. A 400x600 image is 1200x1800px and portrait, so its height
     * is capped to 840 and its width becomes 400*840/600 = 560. Landscape images cap width
     * instead. The MediaTag holds a one-item list so the click handler can open it through
     * BaseUtil.openPicOrVideo.
     */
    private static void handlerOneImage(final Context context, CustomImageView customImageView, final MediaInfo image) {
        ScreenTools screentools = ScreenTools.instance(context);
        int totalWidth = screentools.getScreenWidth() - screentools.dip2px(80);
        int imageWidth = screentools.dip2px(image.width);
        int imageHeight = screentools.dip2px(image.height);
        if (image.width <= image.height) {//竖版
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
        ViewGroup.LayoutParams layoutparams = customImageView.getLayoutParams();
        layoutparams.height = imageHeight;
        layoutparams.width = imageWidth;
        customImageView.setLayoutParams(layoutparams);
        customImageView.setClickable(true);
        customImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        customImageView.setImageUrl(image.multimediaOriginal);
        ArrayList<MediaInfo> infos = new ArrayList<MediaInfo>();
        infos.add(image);
        customImageView.setTag(R.id.image_tag, new MediaTag(image, infos));
        customImageView.setOnClickListener(v -> {
            MediaTag tag = (MediaTag) v.getTag(R.id.image_tag);
            BaseUtil.openPicOrVideo(context, tag);
        });
    }


    /**
     * 添加收藏
     */
    public void addCollect() {
        // On success the detail is reloaded, which redraws the collect button and count from the
        // server's new rights.
        Map<String, String> map = new HashMap<>();
        map.put("id", mPlanId);
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/unit/plans/collect/add"), map,
                new LoadingCallback<PlanDetailResult>(this, mMaterialRefreshLayout) {
                    @Override
                    public void success(PlanDetailResult result) {
                        toast("收藏成功！");
                        loadDatas();
                    }
                });
    }

    /**
     * 移除收藏
     */
    public void removeCollect() {
        Map<String, String> map = new HashMap<>();
        map.put("id", mPlanId);
        // Mirrors addCollect against the remove endpoint, reloading afterwards for the same
        // reason.
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/unit/plans/collect/remove"), map,
                new LoadingCallback<PlanDetailResult>(this, mMaterialRefreshLayout) {
                    @Override
                    public void success(PlanDetailResult result) {
                        toast("移除收藏成功！");
                        loadDatas();
                    }
                });
    }

    /**
     * Share data is built from the plan id, enterprise picture and plan name, using "" for fields
     * that are still missing. which 1 opens the dynamic share only when an enterprise is present;
     * which 2 always opens the conversation picker.
     */
    public OarageSheetDialog.OnSheetItemClickListener mListener =
            new OarageSheetDialog.OnSheetItemClickListener() {
                @Override
                public void onClick(int which) {
                    String imageUrl = mPlanInfo != null && mPlanInfo.enterprise != null
                            ? BaseUtil.getStringValue(mPlanInfo.enterprise.enterprisePic) : "";
                    String title = mPlanInfo != null ? BaseUtil.getStringValue(mPlanInfo.planName) : "";
                    DynamicParamInfo info = DynamicUtil.getDynamicParamInfo(mPlanId, imageUrl, title,"");
                    switch (which) {
                        case 1:
                            if (mPlanInfo != null && mPlanInfo.enterprise != null) {
                                DynamicShareAddAct.show(PlanDetailAct.this, info);
                            }
                            break;
                        case 2:
                            SelectConversationAct.show(PlanDetailAct.this, info);
                            break;
                    }
                }
            };

    /**
     * 历史版本
     */
    ArrayList<PlanInfo> mHistoryList = null;

    /**
     * 加载历史
     */
    public void loadHistory() {
        if (mPlanInfo != null && mPlanInfo.enterprise != null
                && !TextUtils.isEmpty(mPlanInfo.enterprise.enterpriseId)) {
            // Set before posting so reloads that land while the request is in flight see a
            // non-null list and do not start a second one. If the server returns no rows, the list
            // stays empty and history is never retried here.
            mHistoryList = new ArrayList<>();
            Map<String, String> map = new HashMap<>();
            map.put("enterId", mPlanInfo.enterprise.enterpriseId);
            OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/unit/plans/history"), map,
                    new LoadingCallback<PlanListResult>(this, false, null) {
                        @Override
                        public void success(PlanListResult result) {
                            if (result != null && result.body != null && result.body.size() > 0) {
                                mHistoryList = result.body;
                                updateHistory();
                            }
                        }
                    });
        }
    }

    private void updateHistory() {

        // Appends without clearing ll_history_content; this relies on the mHistoryList guard
        // calling it at most once per screen instance.
        if (mHistoryList != null && mHistoryList.size() > 0) {
            for (PlanInfo info : mHistoryList) {
                View view = View.inflate(this, R.layout.plan_detail_item_baseinfo_history, null);
                TextView tv_version = (TextView) view.findViewById(R.id.ib_history_tv_version);
                TextView tv_updateDate = (TextView) view.findViewById(R.id.ib_history_tv_updateDate);
                Button btn_open = (Button) view.findViewById(R.id.ib_history_btn_open);
                tv_version.setText("历史版本v" + info.version + ".0");
                tv_updateDate.setText(BaseUtil.getTimeStr(info.modifyTime));
                //只有比当前版本旧的才可打开
                btn_open.setVisibility(mPlanInfo.version > info.version ? View.VISIBLE : View.GONE);
                btn_open.setOnClickListener(v -> {
                    show(this, info.planId);
                });
                ll_history_content.addView(view);
            }
        }
    }
}
