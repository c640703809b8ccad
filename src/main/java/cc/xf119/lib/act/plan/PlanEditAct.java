/*
 * Shows one plan as a scrollable list of content items, for creating, auditing or viewing it, and
 * lets the user add, edit, reorder and submit those items. The type and plan id arrive as intent
 * extras and are read in processLogic. On every resume the plan is fetched again and updateUI
 * rebuilds the header, unit card, item list, audits and comments from the stored mPlanInfo. Each
 * item row opens the editor screen that matches its itemType, so returning from an editor triggers
 * onResume and reloads the data. In audit mode the audit right is also checked on each resume, and
 * mCloseHandler replaces this screen with PlanDetailAct when the right is missing.
 */
package cc.xf119.lib.act.plan;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.unit.UnitDetailAct;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.BaseResult;
import cc.xf119.lib.bean.KeyValue;
import cc.xf119.lib.bean.MediaInfo;
import cc.xf119.lib.bean.MediaTag;
import cc.xf119.lib.bean.PlanAuditOrCommentItem;
import cc.xf119.lib.bean.PlanDetailResult;
import cc.xf119.lib.bean.PlanInfo;
import cc.xf119.lib.bean.PlanItem;
import cc.xf119.lib.bean.UnitInfo;
import cc.xf119.lib.bean.UnitTag;
import cc.xf119.lib.libs.dialog.OarageAlertDialog;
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

import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 预案-编辑
 */
public class PlanEditAct extends BaseAct{
    /**
     * Mode values passed in the "param_1" extra; onClick and processLogic compare against the
     * literal "1", which equals TYPE_CREATE.
     */
    public static final String TYPE_CREATE = "1";   //创建
    public static final String TYPE_AUDIT = "2";   //审核
    public static final String TYPE_DETAIL = "3";   //明细

    private String mType;
    private String mPlanId;
    /**
     * Last plan loaded by loadDatas; stays null until the first successful response, so click
     * handlers check it before use.
     */
    private PlanInfo mPlanInfo;

    /**
     * The type must be one of the TYPE_ constants; the extra keys match the ones processLogic
     * reads back with ActUtil.getString.
     */
    public static void show(Context context, String type, String planId) {
        Intent intent = new Intent(context, PlanEditAct.class);
        intent.putExtra("param_1", type);
        intent.putExtra("param_2", planId);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.plan_edit_act);
    }

    @Override
    protected TopView getTopViews() {
        // Returns null because the top bar is built from the views looked up in findViews and not
        // from a TopView.
        return null;
    }

    @Override
    protected void findViews() {
        ivBack = (ImageView) findViewById(R.id.pc_top_iv_back);
        tvFinish = (TextView) findViewById(R.id.pc_top_tv_finish);
        llSort = (LinearLayout) findViewById(R.id.pc_top_ll_sort);
        ll_bottom = (LinearLayout) findViewById(R.id.pca_ll_bottom);
        btn_shtg = (Button) findViewById(R.id.pca_btn_shtg);
        btn_jj = (Button) findViewById(R.id.pca_btn_jj);

        mMaterialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.plan_create_refresh);

        ibTvPlanName = (TextView) findViewById(R.id.ib_tv_planName);
        tv_info = (TextView) findViewById(R.id.pdib_tv_info);
        ibTvCollectCount = (TextView) findViewById(R.id.ib_tv_collectCount);

        ibTvUserName = (TextView) findViewById(R.id.ib_tv_userName);
        ibTvUpdateTime = (TextView) findViewById(R.id.ib_tv_updateTime);

        ibTvZdcsr = (TextView) findViewById(R.id.ib_tv_zdcsr);
        ibTvDdcsr = (TextView) findViewById(R.id.ib_tv_ddcsr);
        ll_history_panel = (LinearLayout) findViewById(R.id.ib_ll_history_panel);


        rl_unitInfo = (RelativeLayout)findViewById(R.id.iu_rl_unitInfo);
        iv_infoIcon = (ImageView)findViewById(R.id.iu_ll_unitInfo_iv_icon);
        tv_infoName = (TextView)findViewById(R.id.iu_ll_unitInfo_tv_name);
        tv_infoDesc = (TextView)findViewById(R.id.iu_ll_unitInfo_tv_info);
        tv_infoAddress = (TextView)findViewById(R.id.iu_ll_unitInfo_tv_address);
        iu_fl_infoTag = (FlowLayout) findViewById(R.id.iu_ll_unitInfo_fl_tag);

        iv_addItem = (ImageView)findViewById(R.id.pc_iv_addItem);
        ll_items = (LinearLayout)findViewById(R.id.pc_ll_items);
        ll_audits = (LinearLayout)findViewById(R.id.pc_ll_audits);
        ll_comments = (LinearLayout)findViewById(R.id.pc_ll_comments);
    }

    @Override
    protected void setListener() {
        // These ids are routed to onClick; the buttons in rows built later get their own listeners
        // in setPublicView.
        setOnclickListener(this, new int[]{
                R.id.pc_top_iv_back,
                R.id.pc_top_tv_finish,
                R.id.pc_top_ll_sort,
                R.id.pc_iv_addItem,
                R.id.pca_btn_shtg,
                R.id.pca_btn_jj,
                R.id.iu_rl_unitInfo
        });
    }

    @Override
    public void onClick(View v){
        super.onClick(v);
        int id = v.getId();
        if(id == R.id.pc_top_iv_back){
            // Only create mode asks before closing, and the message tells the user the draft can
            // be found later; in other modes back closes at once.
            if("1".equals(mType)){
                new OarageAlertDialog(this).builder()
                        .setMsg("是否关闭此次编辑(关闭后可在草稿中查看)？")
                        .setPositiveButton("是",
                                v1 -> finish())
                        .setNegativeButton("否",
                                null)
                        .show();
            }else
                finish();
        }else if(id == R.id.pc_top_tv_finish){  //提交审核
            new OarageAlertDialog(this).builder()
                    .setMsg("是否提交审核")
                    .setPositiveButton("是",
                            v1 -> doSubmit())
                    .setNegativeButton("否",
                            null)
                    .show();
        }else if(id == R.id.pc_top_ll_sort){
            // The sort screen only opens when at least one item is loaded, since it receives the
            // current item list.
            if(mPlanInfo != null && mPlanInfo.items != null && mPlanInfo.items.size() > 0){
                PlanItemSortAct.show(this, mPlanInfo.items);
            }else{
                toast("没有可排序项！");
            }
        }else if(id == R.id.pc_iv_addItem){
            // Order 0 puts a new item at the start; this button is only visible while the plan has
            // no items (see updateUI).
            showAddItemDialog(0);
        }else if(id == R.id.pca_btn_shtg){
            // Both audit buttons open the same screen and differ only by the code 3 or 4 passed
            // with the plan id.
            PlanAuditAct.show(this, 3, mPlanId);
        }else if(id == R.id.pca_btn_jj){
            PlanAuditAct.show(this, 4, mPlanId);
        }else if(id == R.id.iu_rl_unitInfo && mPlanInfo != null && !TextUtils.isEmpty(mPlanInfo.enterpriseId)){
            UnitDetailAct.show(this, mPlanInfo.enterpriseId);
        }
    }

    @Override
    protected void processLogic() {
        // Registered here and unregistered in onDestroy, so onEventMainThread only receives events
        // while the screen exists.
        EventBus.getDefault().register(this);
        mType = ActUtil.getString(this, "param_1");
        mPlanId = ActUtil.getString(this, "param_2");
        // The list is a single plan, so only pull-to-refresh is enabled; it reloads the same data
        // as onResume.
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
        // The submit action in the top bar is shown only in create mode.
        tvFinish.setVisibility("1".equals(mType)?View.VISIBLE:View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The audit right is checked again on each resume, so losing it while in a child screen
        // still sends the user to the read-only detail.
        if(TYPE_AUDIT.equals(mType))
            loadPlanEditDetail();
        // Reloading on every resume is what shows the changes made in the item editor, sort and
        // audit screens started from here.
        loadDatas();
    }

    /**
     * Another screen can close this one by posting the string "EVENT_CLOSE_PLAN"; other strings
     * are ignored.
     */
    public void onEventMainThread(String eventCode){
        if(!TextUtils.isEmpty(eventCode)){
            if(eventCode.equals("EVENT_CLOSE_PLAN")) {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Drops any pending close steps so the detail screen is not launched and finish is not
        // called after destruction.
        mCloseHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * 校验审核权限，无权限时转到预案详情
     */
    private void loadPlanEditDetail() {
        Map<String, String> map = new HashMap<>();
        map.put("planId", mPlanId);
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/unit/plans/editor/toAudit"), map, new LoadingCallback<BaseResult>(this, false, null) {
            @Override
            public void success(BaseResult result) {
                boolean val = false;
                // A null result or null button list counts as no audit right, so the screen is
                // replaced in those cases too.
                if(result != null && result.buttons != null && RightUtils.hasAuditRight(result.buttons)){
                    val = true;
                }
                if(!val){
                    mCloseHandler.sendEmptyMessage(1);
                }
            }
        });
    }

    /**
     * Runs the switch to the detail screen in three steps, 500 ms apart: 1 shows the loading view,
     * 2 hides it and opens PlanDetailAct, 3 finishes this screen. The whole sequence takes about
     * one second after the failed check.
     */
    private Handler mCloseHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1){
                showLoading();
                mCloseHandler.sendEmptyMessageDelayed(2, 500);
            }else if(msg.what == 2){
                hideLoading();
                PlanDetailAct.show(PlanEditAct.this, mPlanId);
                mCloseHandler.sendEmptyMessageDelayed(3, 500);
            }else if(msg.what == 3){
                finish();
            }
        }
    };
    /**
     * 获取预案明细
     */
    private void loadDatas() {
        Map<String, String> map = new HashMap<>();
        map.put("planId", mPlanId);
        String url = "";
        // Create mode reads the editor preview endpoint; audit and detail modes read the published
        // detail endpoint. Both take only planId.
        if(TYPE_CREATE.equals(mType)){  //创建
            url = "%s/unit/plans/editor/preview";
        }else{  //明细/审批
            url = "%s/unit/plans/detail";
        }
        // Passing the refresh layout to the callback lets a pull-to-refresh end with the request;
        // mPlanInfo is replaced only when a body comes back.
        OkHttpHelper.getInstance().post(Config.getRealURL(this, url), map, new LoadingCallback<PlanDetailResult>(this, false, mMaterialRefreshLayout) {
            @Override
            public void success(PlanDetailResult result) {
                if(result != null && result.body != null){
                    mPlanInfo = result.body;
                    updateUI();
                }
            }
        });
    }

    /**
     * 更新UI
     */
    private void updateUI() {
        if(mPlanInfo != null){
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)ll_bottom.getLayoutParams();
            // The bottom audit bar gets a 45 dp height only in audit mode with planState 1; any
            // other case sets the height to 0, which hides it.
            layoutParams.height = TYPE_AUDIT.equals(mType)&& mPlanInfo.planState == 1?dip2px(this, 45):0;
            ll_bottom.setLayoutParams(layoutParams);

            ibTvCollectCount.setText("" + mPlanInfo.sysCountCollect);
            if(mPlanInfo.user != null)
                ibTvUserName.setText(BaseUtil.getStringValue(mPlanInfo.user.realname));
            ibTvPlanName.setText(BaseUtil.getStringValue(mPlanInfo.planName));
            // The history panel is always hidden on this screen.
            ll_history_panel.setVisibility(View.GONE);
            ibTvUpdateTime.setText(BaseUtil.getShortDate(mPlanInfo.modifyTime));
            String orgName = "";
            if(mPlanInfo.enterprise != null){
                orgName = BaseUtil.getStringValue(mPlanInfo.enterprise.orgName);
            }
            String planNo = BaseUtil.getStringValue(mPlanInfo.planNumber);
            // Builds the version label from the number, e.g. version 3 becomes "v3.0"; the info
            // line then reads "orgName  |  planNo  |  v3.0".
            String version = "v" + mPlanInfo.version + ".0";
            tv_info.setText(orgName + "  |  " + planNo + "  |  " + version);
            ibTvZdcsr.setText(BaseUtil.getStringValue(mPlanInfo.planAuditing1));
            ibTvDdcsr.setText(BaseUtil.getStringValue(mPlanInfo.planAuditing2));
            updateUnitInfo(mPlanInfo.enterprise);
            // The top add button is only needed when the list is empty, because every item row has
            // its own add button that inserts after it.
            iv_addItem.setVisibility(mPlanInfo.items == null || mPlanInfo.items.size() <= 0 ?View.VISIBLE:View.GONE);
            updateItems(mPlanInfo.items);
            updateAudits(mPlanInfo.audits);
            updateComments(mPlanInfo.comments);
        }
    }

    /**
     * 更新内容条目
     */
    private void updateItems(List<PlanItem> items) {
        // Cleared first so that repeated loads on resume or refresh do not duplicate rows.
        ll_items.removeAllViews();
        if(items != null && items.size() > 0){
            for (PlanItem item : items){
                if(item != null){
                    // Type 1 is a directory, 2 text, 3 pictures, 4 a table; null items and any
                    // other type are skipped without a row.
                    switch (item.itemType){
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
     * 更新审批条目
     */
    private void updateAudits(List<PlanAuditOrCommentItem> items) {
        // The container is cleared only when there are new entries; with an empty or null list it
        // is just hidden.
        if(items != null && items.size() > 0){
            ll_audits.removeAllViews();
            ll_audits.setVisibility(View.VISIBLE);
            // One outer card is inflated and every audit entry is added as a row inside its
            // content layout.
            View view = View.inflate(this, R.layout.plan_detail_item_audits, null);
            LinearLayout ll_content = (LinearLayout)view.findViewById(R.id.pdia_ll_content);
            for (PlanAuditOrCommentItem item : items){
                View sub_view = View.inflate(this, R.layout.plan_detail_item_audits_items, null);
                TextView tv_subject = (TextView)sub_view.findViewById(R.id.pdiai_tv_subject);
                TextView tv_time = (TextView)sub_view.findViewById(R.id.pdiai_tv_time);
                TextView tv_content = (TextView)sub_view.findViewById(R.id.pdiai_tv_content);
                tv_subject.setText(BaseUtil.getStringValue(item.subject));
                tv_time.setText(BaseUtil.getTimeStr(item.createTime));
                tv_content.setText(BaseUtil.getStringValue(item.content));
                ll_content.addView(sub_view);
            }
            ll_audits.addView(view);
        }else{
            ll_audits.setVisibility(View.GONE);
        }
    }

    /**
     * 更新评论条目
     */
    private void updateComments(List<PlanAuditOrCommentItem> comments) {
        if(comments != null && comments.size() > 0){
            ll_comments.removeAllViews();
            ll_comments.setVisibility(View.VISIBLE);
            View view = View.inflate(this, R.layout.plan_detail_item_comments, null);
            LinearLayout ll_content = (LinearLayout)view.findViewById(R.id.pdic_ll_comments);
            for (PlanAuditOrCommentItem item : comments){
                String headIcon = "";
                // A missing user or empty head icon falls back to an empty string for the comment
                // view.
                if(item.user != null && !TextUtils.isEmpty(item.user.headIcon)){
                    headIcon = item.user.headIcon;
                }
                String userName = BaseUtil.getStringValue(item.username);
                String desc = "";
                // The description is "orgName - title", with each part left out when missing, e.g.
                // only " - title" when there is no org.
                if(item.user != null){
                    if(item.user.org != null)
                        desc += BaseUtil.getStringValue(item.user.org.orgName);
                    if(!TextUtils.isEmpty(item.user.title))
                        desc += " - " +  BaseUtil.getStringValue(item.user.title);
                }
                View sub_view = ViewUtils.getLiveCommentView(this, headIcon, userName, desc, item.createTime, item.content);
                ll_content.addView(sub_view);
                // A separator line follows every comment, including the last one.
                ll_content.addView(getLineView());
            }
            ll_comments.addView(view);
        }else{
            ll_comments.setVisibility(View.GONE);
        }
    }

    /**
     * 添加目录项
     */
    private void addDirItem(PlanItem item) {
        View view = View.inflate(this, R.layout.plan_item_sub_dir, null);
        TextView tv_content = (TextView)view.findViewById(R.id.pisd_tv_content);
        tv_content.setText(item.itemContent);
        setPublicView(item, view);
        ll_items.addView(view);
    }

    /**
     * 添加文本项
     */
    private void addTextItem(PlanItem item) {
        View view = View.inflate(this, R.layout.plan_item_sub_text, null);
        TextView tv_content = (TextView)view.findViewById(R.id.pist_tv_content);
        // Eight leading spaces indent the first line of the paragraph.
        tv_content.setText("        " + item.itemContent);
        setPublicView(item, view);
        ll_items.addView(view);
    }

    /**
     * Parses table content where each line is "key#value", e.g. "Area#500\nFloors#3" gives two
     * pairs. A line with no '#', more than one '#', or an empty value after '#' does not split
     * into exactly two parts and is dropped.
     */
    private List<KeyValue> getKeyValues(String itemContent) {
        List<KeyValue> keyValues = new ArrayList<>();
        if(!TextUtils.isEmpty(itemContent)){
            String[] split = itemContent.split("\n");
            Log.e("Dev", "split="+split);
            if(split != null && split.length > 0){
                for(String str : split){
                    String[] strs = str.split("#");
                    if(strs != null && strs.length == 2){
                        keyValues.add(new KeyValue(strs[0], strs[1]));
                    }
                }
            }
        }
        return keyValues;
    }

    /**
     * 添加表格项
     */
    private void addTableItem(PlanItem item) {
        List<KeyValue> keyValues = getKeyValues(item.itemContent);
        // A table with no valid rows adds no view at all, so such an item cannot be tapped for
        // editing from this list.
        if(keyValues != null && keyValues.size() > 0){
            View view = View.inflate(this, R.layout.plan_item_sub_table, null);
            LinearLayout ll_table = (LinearLayout) view.findViewById(R.id.pist_ll_content);
            for (KeyValue keyValue : keyValues){
                View view_row = View.inflate(this, R.layout.plan_item_sub_table_item, null);
                MyTableTextView tv_title = (MyTableTextView)view_row.findViewById(R.id.pisti_tv_title);
                MyTableTextView tv_value = (MyTableTextView)view_row.findViewById(R.id.pisti_tv_value);
                tv_title.setText(BaseUtil.getStringValue(keyValue.key));
                tv_value.setText(BaseUtil.getStringValue(keyValue.value));
                ll_table.addView(view_row);
            }
            setPublicView(item, view);
            ll_items.addView(view);
        }
    }

    /**
     * 添加图片项
     */
    private void addPicItem(PlanItem item) {
        String itemPics = item.itemPics;
        // An item with an empty picture string adds no view.
        if(!TextUtils.isEmpty(itemPics)){
            View view = View.inflate(this, R.layout.plan_item_sub_pic, null);
            NineGridlayout ivMore = (NineGridlayout) view.findViewById(R.id.pisp_vg_moreImage);
            CustomImageView ivOne = (CustomImageView) view.findViewById(R.id.pisp_iv_oneImage);
            TextView tv_content = (TextView)view.findViewById(R.id.pisp_tv_content);
            String[] splits = itemPics.split(",");
            // A single picture is sized from dimensions encoded in its name; several pictures go
            // to the grid, which gets MediaInfo objects without dimensions.
            if(splits.length == 1){
                ivOne.setVisibility(View.VISIBLE);
                ivMore.setVisibility(View.GONE);
                // Only splits[0] is passed, so a trailing comma does not stay in the path.
                MediaInfo image = switchToMediaInfo(splits[0]);
                handlerOneImage(this, ivOne, image);
            }else{
                ArrayList<MediaInfo> images = switchToMediaList(itemPics);
                ivOne.setVisibility(View.GONE);
                ivMore.setVisibility(View.VISIBLE);
                ivMore.setImagesData(images, false, 7, null);
            }
            String itemContent = BaseUtil.getStringValue(item.itemContent);
            tv_content.setText(itemContent);
            setPublicView(item, view);
            ll_items.addView(view);
        }
    }

    /**
     * 设置通用View
     */
    private void setPublicView(PlanItem item, View view) {
        // Every item layout must contain these two ids, since all four row types pass through
        // here.
        RelativeLayout rl_line = (RelativeLayout)view.findViewById(R.id.plan_item_edit_line);
        ImageView iv_add = (ImageView)view.findViewById(R.id.plan_item_edit_addItem);
        // Tapping the row opens the editor for its type with the existing itemId, content and
        // order, so the editor updates the item instead of creating one.
        rl_line.setOnClickListener(v -> {
            switch (item.itemType){
                case 1:
                    PlanItemDirAct.show(PlanEditAct.this, mPlanId, item.itemId, item.itemContent, item.itemOrderby);
                    break;
                case 2:
                    PlanItemTextAct.show(PlanEditAct.this, mPlanId, item.itemId,item.itemContent, item.itemOrderby);
                    break;
                case 3:
                    PlanItemPicAct.show(PlanEditAct.this, mPlanId, item.itemId, item.itemContent, item.itemPics, item.itemOrderby);
                    break;
                case 4:
                    PlanItemTableAct.show(PlanEditAct.this, mPlanId, item.itemId, item.itemContent, item.itemOrderby);
                    break;
            }
        });
        iv_add.setOnClickListener(v -> {
            // Passes the next order value so the new item is placed right after this one, e.g.
            // order 4 gives 5.
            showAddItemDialog(item.itemOrderby + 1);
        });
    }

    private void updateUnitInfo(UnitInfo info){
        // With no enterprise the card keeps its previous visibility and contents.
        if(info != null){
            rl_unitInfo.setVisibility(View.VISIBLE);
            if(!TextUtils.isEmpty(info.enterprisePic))
                GlideUtils.load45(this, Config.getImageOrVideoPath(info.enterprisePic), iv_infoIcon);
            tv_infoName.setText(BaseUtil.getStringValue(info.enterpriseName));
            tv_infoDesc.setText(BaseUtil.getStringValue(info.orgName) + "  |  " + BaseUtil.getStringValue(info.enterpriseSerialNumber));
            tv_infoAddress.setText(BaseUtil.getStringValue(info.enterpriseLocation));
            // Tags from both lists share one flow layout: structured tags first, then plain
            // strings, each with its own item layout.
            iu_fl_infoTag.removeAllViews();
            if(info.tags != null){
                for(UnitTag tag : info.tags){
                    View item_view = View.inflate(this, R.layout.unit_detail_tag_item, null);
                    TextView tv = (TextView) item_view.findViewById(R.id.tag_item_tv);
                    tv.setText(BaseUtil.getStringValue(tag.tagName, ""));
                    iu_fl_infoTag.addView(item_view);
                }
            }
            if(info.tagStrs != null){
                for(String str : info.tagStrs){
                    View item_view = View.inflate(this, R.layout.unit_list_tag_item, null);
                    TextView tv = (TextView) item_view.findViewById(R.id.tag_item_tv);
                    tv.setText(BaseUtil.getStringValue(str, ""));
                    iu_fl_infoTag.addView(item_view);
                }
            }
        }
    }

    /**
     * 添加条目
     */
    private void showAddItemDialog(int orderBy){
        // Every option opens the matching editor with a null itemId and content, which makes it a
        // new item at the given order.
        new OarageSheetDialog(this)
                .builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addSheetItem("目录", OarageSheetDialog.SheetItemColor.Blue,
                        which -> PlanItemDirAct.show(PlanEditAct.this, mPlanId, null, null, orderBy))
                .addSheetItem("文字", OarageSheetDialog.SheetItemColor.Blue,
                        which -> PlanItemTextAct.show(PlanEditAct.this, mPlanId, null, null, orderBy))
                .addSheetItem("图片", OarageSheetDialog.SheetItemColor.Blue,
                        which -> PlanItemPicAct.show(PlanEditAct.this, mPlanId, null, null, null, orderBy))
                .addSheetItem("表格", OarageSheetDialog.SheetItemColor.Blue,
                        which -> PlanItemTableAct.show(PlanEditAct.this, mPlanId, null, null, orderBy))
                .show();
    }

    /**
     * 提交审核
     */
    private void doSubmit() {
        Map<String, String> map = new HashMap<>();
        map.put("planId", mPlanId);
        // On success the screen closes and the next resume of an earlier screen shows the new
        // state; failures are left to LoadingCallback.
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/unit/plans/editor/submit"), map, new LoadingCallback<BaseResult>(this, true, null) {
            @Override
            public void success(BaseResult result) {
                toast("提交成功！");
                finish();
            }
        });
    }

    /**
     * 将Image.url转化为MediaInfo
     */
    private static MediaInfo switchToMediaInfo(String itemPic) {
        // Fallback size of 200 x 200 when the name carries no dimensions.
        int width = 200, height = 200;
        if(!TextUtils.isEmpty(itemPic)){
            int i1 = itemPic.lastIndexOf("$");
            int i2 = itemPic.lastIndexOf(".");
            // Dimensions are read from the text between the last '$' and the last '.', which must
            // hold at least one character, e.g. "a$640_480.jpg" gives "640_480".
            if(i1 != -1 && i2 != -1 && i1 + 1 < i2 && i2 < itemPic.length()){
                String itemPicVal = itemPic.substring(i1 + 1, i2);
                if(!TextUtils.isEmpty(itemPicVal)){
                    String[] splits = itemPicVal.split("_");
                    // Only an exact "width_height" pair is used; values that fail to parse become
                    // 0 through getIntValue.
                    if(splits != null && splits.length == 2){
                        width = getIntValue(splits[0]);
                        height = getIntValue(splits[1]);
                    }
                }
            }
        }
        // The raw name, with its encoded dimensions, is turned into the full path for display.
        return new MediaInfo(Config.getImageOrVideoPath(itemPic), width, height);
    }

    /**
     * 将字符串转整形
     */
    private static int getIntValue(String s) {
        int width = 0;
        if (s != null) {
            try {
                // Drops a fractional part before parsing, e.g. "640.5" becomes 640; null or any
                // parse failure returns 0.
                int _index = s.indexOf(".");
                if (_index != -1)
                    s = s.substring(0, _index);
                width = Integer.parseInt(s);
            } catch (Exception e) {
            }
        }

        return width;
    }

    /**
     * 将图片字符串转图片URL列表
     */
    private static ArrayList<MediaInfo> switchToMediaList(String itemPics) {
        ArrayList<MediaInfo> images = new ArrayList<>();
        if(!TextUtils.isEmpty(itemPics)){
            String[] split = itemPics.split(",");
            if(split != null && split.length > 0){
                for(String s : split){
                    // Empty pieces are skipped, e.g. "a,,b" yields two entries.
                    if(!TextUtils.isEmpty(s)){
                        images.add(new MediaInfo(Config.getImageOrVideoPath(s)));
                    }
                }
            }
        }
        return images;
    }

    private static void handlerOneImage(Context mContext, CustomImageView view, MediaInfo media) {
        ScreenTools screenTools = ScreenTools.instance(mContext);
        // The widest an image may get is the screen width minus 80 dp of margin.
        int dip2px = screenTools.dip2px(80);
        int bigImageMaxWidth = screenTools.getScreenWidth() - dip2px;

        // The encoded size is treated as dp and converted to pixels before it is capped.
        int bigImgWidth = screenTools.dip2px(media.width);
        int bigImgHeight = screenTools.dip2px(media.height);

        // Only the longer side is capped at the maximum and the other side is scaled by integer
        // math to keep the ratio. Example: maximum 840 px, 640x480 at density 3 gives 1920x1440,
        // so the width becomes 840 and the height 840*480/640 = 630.
        if (media.width <= media.height) {
            if (bigImgHeight > bigImageMaxWidth) {
                bigImgHeight = bigImageMaxWidth;
                bigImgWidth = bigImgHeight * media.width / media.height;
            }
        } else {
            if (bigImgWidth > bigImageMaxWidth) {
                bigImgWidth = bigImageMaxWidth;
                bigImgHeight = bigImgWidth * media.height / media.width;
            }
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = bigImgHeight;
        params.width = bigImgWidth;
        view.setLayoutParams(params);
        view.setClickable(true);
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        view.setImageUrl(media.multimediaOriginal);

        // The tag holds a one-entry list so the viewer opened on tap shows just this picture.
        ArrayList<MediaInfo> images = new ArrayList<>();
        images.add(media);
        MediaTag tag = new MediaTag(media, images);
        view.setTag(R.id.image_tag, tag);
        view.setOnClickListener(v -> {
            MediaTag tag1 = (MediaTag) v.getTag(R.id.image_tag);
            BaseUtil.openPicOrVideo(mContext, tag1);
        });
    }

    ImageView ivBack;
    TextView tvFinish;
    LinearLayout llSort;

    MaterialRefreshLayout mMaterialRefreshLayout;

    TextView ibTvPlanName, tv_info, ibTvCollectCount, ibTvUserName, ibTvUpdateTime, ibTvZdcsr, ibTvDdcsr;
    LinearLayout ll_history_panel;

    RelativeLayout rl_unitInfo;
    ImageView iv_infoIcon;
    TextView tv_infoName, tv_infoDesc, tv_infoAddress;
    FlowLayout iu_fl_infoTag;

    ImageView iv_addItem;
    LinearLayout ll_items, ll_audits, ll_comments;

    /**
     * Holds the two audit buttons; its height is set in updateUI instead of its visibility.
     */
    LinearLayout ll_bottom;
    Button btn_shtg, btn_jj;
}
