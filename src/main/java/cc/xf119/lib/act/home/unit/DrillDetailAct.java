/*
 * Shows one drill read-only, with actions that depend on its state. The drill id arrives as
 * param_1, and every onResume() calls loadDatas(), so the detail is fetched again each time the
 * user returns from the summary, review or comment screens. A successful response replaces
 * mDrillInfo, and updateUI() rebuilds the header, unit card, participants and the four content
 * sections from it. The top-right button and the comment entry depend on drillState, the logged-in
 * user from MyApp.getUser_2() and the optReview flag.
 */
package cc.xf119.lib.act.home.unit;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.MyApp;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.DrillComment;
import cc.xf119.lib.bean.DrillDetailResult;
import cc.xf119.lib.bean.DrillInfo;
import cc.xf119.lib.bean.DrillItem;
import cc.xf119.lib.bean.ParticipantInfo;
import cc.xf119.lib.bean.UnitInfo;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.utils.ActUtil;
import cc.xf119.lib.utils.GlideUtils;
import cc.xf119.lib.view.ViewUtils;

import java.util.HashMap;
import java.util.Map;

public class DrillDetailAct extends BaseAct {

    public static void show(Context mContext, String id) {
        Intent localIntent = new Intent(mContext, DrillDetailAct.class);
        localIntent.putExtra("param_1", id);
        mContext.startActivity(localIntent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.drill_detail_act);
    }

    @Override
    protected TopView getTopViews() {
        // The top-right text is not passed here; updateUI() sets its visibility, label and
        // listener for each drill state.
        return new TopView(mRLTopLeft,mTVTopTitle);
    }

    TextView tv_title,tv_drillDisaster,tv_drillScheme;
    LinearLayout ll_unit;
    ImageView iv_icon;
    TextView tv_name,tv_unit_no,tv_org_name;
    LinearLayout ll_participant,ll_items;

    LinearLayout ll_zongjie_panel,ll_zongjie;
    LinearLayout ll_review_panel,ll_review;
    LinearLayout ll_comment_panel,ll_comment;

    TextView tv_comment;

    TextView tv_score;

    @Override
    protected void findViews() {
        tv_title = (TextView) findViewById(R.id.drill_detail_tv_title);
        tv_drillDisaster = (TextView) findViewById(R.id.drill_detail_tv_drillDisaster);
        tv_drillScheme = (TextView) findViewById(R.id.drill_detail_tv_drillScheme);

        ll_unit = (LinearLayout) findViewById(R.id.drill_detail_ll_unit);
        iv_icon = (ImageView) findViewById(R.id.drill_detail_ll_unit_iv_icon);
        tv_name = (TextView) findViewById(R.id.drill_detail_ll_unit_tv_name);
        tv_unit_no = (TextView) findViewById(R.id.drill_detail_ll_unit_tv_unit_no);
        tv_org_name = (TextView) findViewById(R.id.drill_detail_ll_unit_tv_org_name);

        ll_participant = (LinearLayout) findViewById(R.id.drill_detail_ll_participant);
        ll_items = (LinearLayout) findViewById(R.id.drill_detail_ll_items);

        ll_zongjie_panel = (LinearLayout) findViewById(R.id.drill_detail_ll_zongjie_panel);
        ll_zongjie = (LinearLayout) findViewById(R.id.drill_detail_ll_zongjie);

        ll_review_panel = (LinearLayout) findViewById(R.id.drill_detail_ll_review_panel);
        ll_review = (LinearLayout) findViewById(R.id.drill_detail_ll_review);

        ll_comment_panel = (LinearLayout) findViewById(R.id.drill_detail_ll_comment_panel);
        ll_comment = (LinearLayout) findViewById(R.id.drill_detail_ll_comment);

        tv_comment = (TextView) findViewById(R.id.drill_detail_tv_comment);

        tv_score = (TextView) findViewById(R.id.drill_detail_tv_score);
    }

    @Override
    protected void setListener() {
        setOnclickListener(this,new int[]{R.id.drill_detail_tv_comment});
    }

    /**
     * Opens the comment screen for the current drill; tv_comment is only made visible once
     * drillState is above 1.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v.getId() == R.id.drill_detail_tv_comment){
            DrillCommentAct.show(this,mDrillId);
        }
    }

    @Override
    protected void processLogic() {
        setTopTitle("演练详情");

        // Only stores the id; loading happens in onResume(), which Android calls after creation,
        // so the first fetch still takes place.
        mDrillId = ActUtil.getString(this,"param_1");
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadDatas();
    }

    /**
     * Does nothing until mDrillInfo is set; every add* helper below dereferences mDrillInfo and
     * relies on this guard.
     */
    public void updateUI(){
        if(mDrillInfo != null){
            // Actions are offered only when the state, the drill's user id and the logged-in user
            // id are all non-empty; otherwise the top-right text is hidden.
            if(!TextUtils.isEmpty(mDrillInfo.drillState) && mDrillInfo.user != null && MyApp.getUser_2() != null && !TextUtils.isEmpty(mDrillInfo.user.userId) && !TextUtils.isEmpty(MyApp.getUser_2().userId)){
                // State "1" with the logged-in user being the drill's user offers "总结" to
                // DrillSummaryAct; state "2" with optReview offers "点评" to DrillReviewAct; any
                // other case hides the button, for example state "2" with optReview false hides it
                // even for the drill's own user.
                if("1".equals(mDrillInfo.drillState) && mDrillInfo.user.userId.equals(MyApp.getUser_2().userId)){
                    mTVTopRight.setVisibility(View.VISIBLE);
                    mTVTopRight.setText("总结");
                    // The id is kept on the view's tag and read back in the listener, so a click
                    // uses the id from the latest load.
                    mTVTopRight.setTag(mDrillInfo.drillId);
                    mTVTopRight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String drillId = (String) v.getTag();
                            DrillSummaryAct.show(DrillDetailAct.this,drillId);
                        }
                    });
                }else if("2".equals(mDrillInfo.drillState) && mDrillInfo.optReview){
                    mTVTopRight.setVisibility(View.VISIBLE);
                    mTVTopRight.setText("点评");
                    mTVTopRight.setTag(mDrillInfo.drillId);
                    mTVTopRight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String drillId = (String) v.getTag();
                            DrillReviewAct.show(DrillDetailAct.this,drillId);
                        }
                    });
                }else{
                    mTVTopRight.setVisibility(View.GONE);
                }

                // drillState is compared as a number here: "2" and above show the comment entry,
                // "1" hides it.
                if(Integer.parseInt(mDrillInfo.drillState) > 1){
                    tv_comment.setVisibility(View.VISIBLE);
                }else{
                    tv_comment.setVisibility(View.GONE);
                }
            }else{
                mTVTopRight.setVisibility(View.GONE);
            }

            tv_title.setText(mDrillInfo.drillTitle);
            tv_drillDisaster.setText(mDrillInfo.drillDisaster);
            tv_drillScheme.setText(mDrillInfo.drillScheme);

            // The score line is always written, with 分 appended to the formatted value.
            tv_score.setText(BaseUtil.formatDoubleWithOnePoint(mDrillInfo.drillScore) + "分");

            UnitInfo unitInfo = mDrillInfo.enterprise;
            // The unit card is only filled when the enterprise object is present; its click opens
            // UnitDetailAct with enterpriseId read from the tag, and serial number and station
            // name go through BaseUtil.getStringValue with an empty default.
            if (unitInfo != null) {
                ll_unit.setTag(mDrillInfo.enterpriseId);
                ll_unit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String unitId = (String) v.getTag();
                        UnitDetailAct.show(DrillDetailAct.this,unitId);
                    }
                });
                GlideUtils.load43(this, Config.getImageOrVideoPath(unitInfo.enterprisePic),iv_icon);
                tv_name.setText(unitInfo.enterpriseName);
                tv_unit_no.setText("单位编号：" + BaseUtil.getStringValue(unitInfo.enterpriseSerialNumber, ""));
                tv_org_name.setText("辖区中队：" + BaseUtil.getStringValue(unitInfo.orgName, ""));
            }

            // Rows are cleared before rebuilding because onResume() reloads the data; each
            // participant with a user gets one row plus a divider, and the org text stays blank
            // when the user has no org name.
            if(mDrillInfo.participants != null && mDrillInfo.participants.size() > 0){
                ll_participant.removeAllViews();
                for(ParticipantInfo pinfo : mDrillInfo.participants){
                    if(pinfo != null && pinfo.user != null){
                        String name = pinfo.user.realname;
                        String orgName = "";
                        if(pinfo.user.org != null && !TextUtils.isEmpty(pinfo.user.org.orgName)){
                            orgName = pinfo.user.org.orgName;
                        }

                        View view = View.inflate(this, R.layout.task_detail_todo_item,null);
                        TextView tv_name = (TextView) view.findViewById(R.id.task_detail_todo_item_tv_name);
                        TextView tv_orgName = (TextView) view.findViewById(R.id.task_detail_todo_item_tv_orgName);
                        tv_name.setText(name);
                        tv_orgName.setText(orgName);
                        ll_participant.addView(view);
                        ll_participant.addView(getLineView());
                    }
                }
            }

            addDrillItems();//演练内容
            addDrillSummary();//演练总结
            addDrillReview();//演练点评
            addDrillComment();//演练评论

        }
    }

    // 演练内容
    public void addDrillItems(){
        // Each non-null item becomes a view built by ViewUtils.getDrillView from its content,
        // create time and media, followed by a divider; the list is cleared first so a reload does
        // not duplicate entries.
        if(mDrillInfo.items != null && mDrillInfo.items.size() > 0){
            ll_items.removeAllViews();

            for(DrillItem item : mDrillInfo.items){
                if(item != null){
                    String title = "";
                    if(!TextUtils.isEmpty(item.buildingInstName)){
                        title  = item.buildingInstName;
                    }
                    String time = item.drillCreateTime;
                    String address = "";
                    if(!TextUtils.isEmpty(item.buildingInstLocation)){
                        address  = item.buildingInstLocation;
                    }
                    String desc  = item.drillItemContent;
                    View detailView = ViewUtils.getDrillView(this,desc,time,item.medias);
                    ll_items.addView(detailView);
                    ll_items.addView(getLineView());
                }
            }
        }
    }

    // 演练总结
    public void addDrillSummary(){

        // The summary panel is keyed on drillSummaryTime, not on the summary text: an empty time
        // hides the panel even if drillSummary has content. The author shown is the drill's own
        // user.
        if(TextUtils.isEmpty(mDrillInfo.drillSummaryTime)){
            ll_zongjie_panel.setVisibility(View.GONE);
        }else{
            ll_zongjie_panel.setVisibility(View.VISIBLE);
            ll_zongjie.removeAllViews();
            String name = "";
            String orgName = "";
            if(mDrillInfo.user != null){
                name = mDrillInfo.user.realname;
                if(mDrillInfo.user.org != null){
                    orgName = mDrillInfo.user.org.orgName;
                }
            }

            String time = BaseUtil.getTimeStr(mDrillInfo.drillSummaryTime);
            String desc = mDrillInfo.drillSummary;
            View detailView = ViewUtils.getDetailView(this,true, true, name, true, orgName, time, false, "", true, desc,false,null);
            ll_zongjie.addView(detailView);
        }
    }

    // 演练点评
    public void addDrillReview(){


        // Whether a reviewer is present decides if the review panel shows; the reviewer's name,
        // org name, review time and text then fill a single detail view.
        if(mDrillInfo.drillReviewUser == null){
            ll_review_panel.setVisibility(View.GONE);
        }else{
            ll_review_panel.setVisibility(View.VISIBLE);
            ll_review.removeAllViews();

            String name = mDrillInfo.drillReviewUser.realname;
            String orgName = "";
            if(mDrillInfo.drillReviewUser.org != null){
                orgName = mDrillInfo.drillReviewUser.org.orgName;
            }
            String time = BaseUtil.getTimeStr(mDrillInfo.drillReviewTime);
            String desc = mDrillInfo.drillReview;
            View detailView = ViewUtils.getDetailView(this,true, true, name, true, orgName, time, false, "", true, desc,false,null);
            ll_review.addView(detailView);
        }
    }

    // 演练评论
    public void addDrillComment(){
        // With no comments the panel is hidden; otherwise each comment is shown with its author,
        // org name, create time and content, followed by a divider, and a missing author leaves
        // name and org blank.
        if(mDrillInfo.comments == null || mDrillInfo.comments.size() <= 0){
            ll_comment_panel.setVisibility(View.GONE);
        }else{
            ll_comment_panel.setVisibility(View.VISIBLE);
            ll_comment.removeAllViews();
            if(mDrillInfo.comments != null && mDrillInfo.comments.size() > 0){
                for(DrillComment comment : mDrillInfo.comments){
                    String name = "";
                    String orgName = "";
                    if(comment.user != null){
                        name = comment.user.realname;
                        if(comment.user.org!= null){
                            orgName = comment.user.org.orgName;
                        }
                    }

                    String time = BaseUtil.getTimeStr(comment.createTime);
                    String desc = comment.commentContent;
                    View detailView = ViewUtils.getDetailView(this, true, true, name, true, orgName, time, false, "", true, desc, false, null);
                    ll_comment.addView(detailView);
                    ll_comment.addView(getLineView());
                }
            }
        }
    }


    public String mDrillId;
    /**
     * Stays null until the first successful load; updateUI() checks it before touching any view.
     */
    public DrillInfo mDrillInfo;

    /**
     * An empty id sends no request. Only a response with a body replaces mDrillInfo, so a failed
     * or empty response keeps the previous content on screen.
     */
    public void loadDatas() {
        if(!TextUtils.isEmpty(mDrillId)){

            Map<String,String> map = new HashMap<String,String>();
            map.put("id",mDrillId);
            OkHttpHelper.getInstance().post(Config.getRealURL(this,"%s/unit/drill/detail"), map, new LoadingCallback<DrillDetailResult>(this,null) {
                @Override
                public void success(DrillDetailResult result) {
                    if(result != null && result.body != null){
                        mDrillInfo = result.body;
                        updateUI();
                    }
                }
            });
        }
    }

}
