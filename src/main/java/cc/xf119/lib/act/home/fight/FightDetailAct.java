/*
 * Shows the details of one fight event, looked up by an event id, and lets the user act on it.
 * show() puts the id in the intent under "param_1", processLogic reads it into mEventId, and
 * onResume calls loadDatas on every resume. loadDatas posts that id to the detail endpoint. On
 * success it applies the returned button rights, stores the result in mFightInfo and calls
 * updateUI, which fills the header and then each section through its set* helper. Each helper
 * empties its container before adding rows, so a reload replaces content instead of stacking it.
 * onClick routes taps to building details, the comment screen or a phone call.
 */
package cc.xf119.lib.act.home.fight;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.BuildDetailAct;
import cc.xf119.lib.act.home.UserDetailAct;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.DrillComment;
import cc.xf119.lib.bean.FightDetailResult;
import cc.xf119.lib.bean.FightInfo;
import cc.xf119.lib.bean.FightSyncData;
import cc.xf119.lib.bean.OrgInfo;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.utils.ActUtil;
import cc.xf119.lib.utils.GlideUtils;
import cc.xf119.lib.utils.RightUtils;
import cc.xf119.lib.view.ViewUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FightDetailAct extends BaseAct
{
    /**
     * View references bound in findViews; ll_cyr, ll_cyc, ll_zpzj, ll_zxkdp and ll_pl are section
     * wrappers whose visibility the set* helpers toggle, while ll_persons, ll_cars, ll_zongjie,
     * ll_review and ll_comment receive the generated rows.
     */
    TextView tv_title;
    LinearLayout ll_building;
    ImageView iv_icon;
    TextView tv_buildName, tv_unitNo, tv_orgName;
    TextView tv_address, tv_location, tv_userName, tv_canYuOrgName;
    TextView tv_publishTime;
    LinearLayout ll_zqms;
    TextView tv_desc;
    LinearLayout ll_persons;
    LinearLayout ll_cars;
    LinearLayout ll_zongjie, ll_review, ll_comment;
    Button btn_comment;
    LinearLayout ll_status;
    View rl_bjr,rl_bjr_one;
    LinearLayout ll_bjr_call;
    TextView tv_bjr_one;
    TextView tv_bjr_name, tv_bjr_phone, tv_bjr_type;
    LinearLayout ll_wxPics;
    TextView tv_score;
    LinearLayout ll_cyr, ll_cyc, ll_zpzj, ll_zxkdp, ll_pl;

    /**
     * Taken from the "param_1" extra; it is sent as "eventId" in loadDatas and passed to the
     * summary and review screens opened from the top-right button.
     */
    public String mEventId;
    /**
     * Stays null until the first successful response; updateUI does nothing while it is null.
     */
    public FightInfo mFightInfo;

    /**
     * The extra key "param_1" must match the key processLogic reads back through
     * ActUtil.getString.
     */
    public static void show(Context context,
                            String eventId)
    {
        Intent intent = new Intent(context, FightDetailAct.class);
        intent.putExtra("param_1", eventId);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct()
    {
        return this;
    }

    @Override
    protected void loadLayout()
    {
        setContentView(R.layout.fight_detail_act);
    }

    @Override
    protected TopView getTopViews()
    {
        return new TopView(mRLTopLeft, mTVTopTitle, mTVTopRight);
    }

    @Override
    protected void findViews()
    {
        tv_title = findViewById(R.id.fight_detail_tv_title);
        ll_building = findViewById(R.id.fight_detail_ll_building);
        iv_icon = findViewById(R.id.fight_detail_iv_icon);
        tv_buildName = findViewById(R.id.fight_detail_tv_buildName);
        tv_unitNo = findViewById(R.id.fight_detail_tv_unitNo);
        tv_orgName = findViewById(R.id.fight_detail_tv_orgName);
        tv_address = findViewById(R.id.fight_detail_tv_address);
        tv_location = findViewById(R.id.fight_detail_tv_location);
        tv_userName = findViewById(R.id.fight_detail_tv_userName);
        tv_publishTime = findViewById(R.id.fight_detail_tv_publishTime);
        tv_canYuOrgName = findViewById(R.id.fight_detail_tv_canYuOrgName);
        ll_zqms = findViewById(R.id.fight_detail_ll_zqms);
        tv_desc = findViewById(R.id.fight_detail_tv_desc);
        ll_persons = findViewById(R.id.fight_detail_ll_persons);
        ll_cars = findViewById(R.id.fight_detail_ll_cars);
        ll_zongjie = findViewById(R.id.fight_detail_ll_zongjie);
        ll_review = findViewById(R.id.fight_detail_ll_review);
        ll_comment = findViewById(R.id.fight_detail_ll_comment);
        ll_status = findViewById(R.id.fight_detail_ll_status);
        rl_bjr_one = findViewById(R.id.fight_detail_rl_bjr_one);
        tv_bjr_one = findViewById(R.id.fight_detail_tv_bjr_one);
        rl_bjr = findViewById(R.id.fight_detail_ll_bjr);
        ll_bjr_call = findViewById(R.id.fight_detail_ll_bjr_call);
        tv_bjr_name = findViewById(R.id.fight_detail_tv_bjr_name);
        tv_bjr_phone = findViewById(R.id.fight_detail_tv_bjr_phone);
        tv_bjr_type = findViewById(R.id.fight_detail_tv_bjr_type);
        ll_wxPics = findViewById(R.id.fight_detail_ll_wxPics);
        btn_comment = findViewById(R.id.fight_detail_btn_comment);
        tv_score = findViewById(R.id.fight_detail_tv_score);
        ll_cyr = findViewById(R.id.fight_detail_ll_cyr);
        ll_cyc = findViewById(R.id.fight_detail_ll_cyc);
        ll_zpzj = findViewById(R.id.fight_detail_ll_zpzj);
        ll_zxkdp = findViewById(R.id.fight_detail_ll_zxkdp);
        ll_pl = findViewById(R.id.fight_detail_ll_pl);
    }

    @Override
    protected void setListener()
    {
        // These four ids are the only views whose clicks reach onClick below.
        setOnclickListener(this, new int[]{R.id.fight_detail_ll_building, R.id.fight_detail_btn_comment,
                R.id.fight_detail_ll_bjr_call, R.id.fight_detail_rl_bjr_one});
    }

    @Override
    protected void processLogic()
    {
        setTopTitle("战警详情");

        mEventId = ActUtil.getString(this, "param_1");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Reloading on each resume makes changes made in screens opened from here appear when the
        // user returns.
        loadDatas();
    }

    public void updateUI()
    {
        if(mFightInfo != null){
            // The single-phone row is shown only when a caller phone exists, so onClick never
            // dials an empty number from this row.
            rl_bjr_one.setVisibility(!TextUtils.isEmpty(mFightInfo.eventAlarmManPhone)?View.VISIBLE:View.GONE);
            tv_bjr_one.setText(BaseUtil.getStringValue(mFightInfo.eventAlarmManPhone));

            // The second caller block, with name, phone, type and pictures, is shown only when the
            // event carries a massesEvent.
            if(mFightInfo.massesEvent != null){
                rl_bjr.setVisibility(View.VISIBLE);
                tv_bjr_name.setText(BaseUtil.getStringValue(mFightInfo.massesEvent.eventUserName));
                tv_bjr_phone.setText(BaseUtil.getStringValue(mFightInfo.massesEvent.massesPhone));
                tv_bjr_type.setText(mFightInfo.massesEvent.getTypeName());

                // Cleared first so each reload leaves at most one picture block.
                ll_wxPics.removeAllViews();
                // Only the final flag with the media list is true, so the generated view holds
                // just the pictures.
                if(mFightInfo.massesEvent.medias != null && mFightInfo.massesEvent.medias.size() > 0){
                    View picView = ViewUtils.getDetailView(this,
                            false,false,null,
                            false,null,null,
                            false,null,
                            false,null,
                            true,mFightInfo.massesEvent.medias);
                    ll_wxPics.addView(picView);
                }
            }else{
                rl_bjr.setVisibility(View.GONE);
            }

            // INVISIBLE rather than GONE keeps the row's space in the layout; a null state and a
            // state of 0 both hide it.
            ll_status.setVisibility((mFightInfo.eventState == null || mFightInfo.eventState == 0) ? View.INVISIBLE : View.VISIBLE);
            tv_title.setText(mFightInfo.eventTitle);

            ll_zqms.setVisibility(!TextUtils.isEmpty(mFightInfo.eventDesc)?View.VISIBLE:View.GONE);
            tv_desc.setText(BaseUtil.getStringValue(mFightInfo.eventDesc));

            // The score row is hidden whenever eventScore is empty, so the "0.0分" fallback on the
            // next line is only set while the row cannot be seen.
            ll_zxkdp.setVisibility(TextUtils.isEmpty(mFightInfo.eventScore)?View.GONE:View.VISIBLE);
            tv_score.setText(!TextUtils.isEmpty(mFightInfo.eventScore)?mFightInfo.eventScore:"0.0分");

            // Each helper reads mFightInfo on its own and manages its own section, so their order
            // does not matter.
            setPlace();
            setPersons();
            setCars();
            setZongJie();
            setReview();
            setComment();
        }
    }

    /**
     * Adds one author/org/time/content block plus a divider for each comment. A comment without a
     * user, or a user without an org, falls back to empty name or org. A null or empty list hides
     * the whole comment section.
     */
    public void setComment(){
        ll_comment.removeAllViews();
        if(mFightInfo.comments != null && mFightInfo.comments.size() > 0){
            ll_pl.setVisibility(View.VISIBLE);
            for(DrillComment comment : mFightInfo.comments){
                String name = "",orgName = "";
                if(comment.user != null){
                    name = comment.user.realname;
                    if(comment.user.org != null){
                        orgName = comment.user.org.orgName;
                    }
                }
                String publishTime = BaseUtil.getTimeStr(comment.createTime);
                String content = comment.commentContent;
                View commentView = ViewUtils.getDetailView(this,
                        true,true,name,
                        true,orgName,publishTime,
                        false,"",
                        true, content,
                        false, null);
                ll_comment.addView(commentView);
                ll_comment.addView(getLineView());
            }
        }else{
            ll_pl.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike the other sections, no wrapper visibility is toggled here; the review block appears
     * only when a reviewer user is present, and its org defaults to empty.
     */
    public void setReview()
    {
        ll_review.removeAllViews();
        if (mFightInfo.eventReviewUser != null)
        {
            String name = mFightInfo.eventReviewUser.realname;
            String orgName = "";
            if(mFightInfo.eventReviewUser.org != null ){
                orgName = mFightInfo.eventReviewUser.org.orgName;
            }
            String publishTime = BaseUtil.getTimeStr(mFightInfo.eventReviewTime);
            String content = mFightInfo.eventReview;
            View commentView = ViewUtils.getDetailView(this,
                    true, true, name,
                    true, orgName, publishTime,
                    false, "",
                    true, content,
                    false, null);
            ll_review.addView(commentView);
        }
    }

    private void setZongJie(){
        ll_zongjie.removeAllViews();
        // The summary appears only when the state is above 1. For example, state 1 or null hides
        // it and state 2 shows it. The author shown is the event's publisher (mFightInfo.user),
        // not a separate summary author.
        if(mFightInfo.eventState != null && mFightInfo.eventState > 1){
            ll_zpzj.setVisibility(View.VISIBLE);
            String name = "",orgName = "";
            if(mFightInfo.user != null){
                name = mFightInfo.user.realname;
                if(mFightInfo.user.org != null){
                    orgName = mFightInfo.user.org.orgName;
                }
            }
            String publishTime = BaseUtil.getTimeStr(mFightInfo.eventSummaryTime);
            String content = mFightInfo.eventSummary;
            View commentView = ViewUtils.getDetailView(this,
                    true,true,name,
                    true,orgName,publishTime,
                    false,"",
                    true, content,
                    false, null);
            ll_zongjie.addView(commentView);
        }else{
            ll_zpzj.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one row per car from fight_detail_car with picture, name, plate and org. Missing text
     * fields become empty strings after the fixed labels. Tapping a row opens UserDetailAct for
     * that entry's userId.
     */
    private void setCars(){
        ll_cars.removeAllViews();
        if(mFightInfo.cars != null && mFightInfo.cars.size() > 0){
            ll_cyc.setVisibility(View.VISIBLE);
            for(FightSyncData person : mFightInfo.cars){
                View personView = View.inflate(this, R.layout.fight_detail_car,null);
                ImageView iv_icon = personView.findViewById(R.id.fight_detail_car_iv_icon);
                TextView tv_name = personView.findViewById(R.id.fight_detail_car_tv_name);
                TextView tv_no = personView.findViewById(R.id.fight_detail_car_tv_no);
                TextView tv_orgName = personView.findViewById(R.id.fight_detail_car_tv_orgName);

                // An empty carPic is passed to Config.getImageOrVideoPath as "".
                String iconUrl = Config.getImageOrVideoPath(!TextUtils.isEmpty(person.carPic)?person.carPic:"");
                GlideUtils.load43(this, iconUrl,iv_icon);
                tv_name.setText(!TextUtils.isEmpty(person.carName)?person.carName:"");
                tv_no.setText("车牌号："+(!TextUtils.isEmpty(person.carPlateNumber)?person.carPlateNumber:""));
                tv_orgName.setText("辖区中队："+(person.org != null && !TextUtils.isEmpty(person.org.orgName)?person.org.orgName:""));
                // The entry is stored on the row so the click handler recovers it from the tapped
                // view through getTag.
                personView.setTag(person);
                personView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        FightSyncData data = (FightSyncData) view.getTag();
                        UserDetailAct.show(FightDetailAct.this, data.userId,true);

                    }
                });

                ll_cars.addView(personView);
                ll_cars.addView(getLineView());
            }
        }else{
            ll_cyc.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one name/org row plus a divider per person and skips null entries. A null or empty
     * list hides the section; an org without a name shows as empty.
     */
    private void setPersons(){
        ll_persons.removeAllViews();
        if(mFightInfo.persons != null && mFightInfo.persons.size() > 0){
            ll_cyr.setVisibility(View.VISIBLE);
            for(FightSyncData person : mFightInfo.persons){
                if(person != null){
                    String orgName = "";
                    if(person.org != null && !TextUtils.isEmpty(person.org.orgName)) {
                        orgName = person.org.orgName;
                    }
                    View personView = View.inflate(this, R.layout.task_detail_todo_item,null);
                    TextView tv_name = personView.findViewById(R.id.task_detail_todo_item_tv_name);
                    TextView tv_orgName = personView.findViewById(R.id.task_detail_todo_item_tv_orgName);
                    tv_name.setText(person.userName);
                    tv_orgName.setText(orgName);
                    personView.setTag(person);
                    personView.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            FightSyncData data = (FightSyncData) view.getTag();
                            UserDetailAct.show(FightDetailAct.this, data.userId,true);

                        }
                    });

                    ll_persons.addView(personView);
                    ll_persons.addView(getLineView());
                }
            }
        }else{
            ll_cyr.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the building card, which is shown only when a building is attached, and the place,
     * address, publisher, time and participating-org lines.
     */
    private void setPlace(){
        ll_building.setVisibility(mFightInfo.building != null?View.VISIBLE:View.GONE);
        if(mFightInfo.building != null){
            // Goes through getImageUrl, so a null or empty buildingPic yields "" instead of a
            // resolved path.
            String iconUrl = getImageUrl(mFightInfo.building.buildingPic);
            GlideUtils.load43(this, iconUrl,iv_icon);
            tv_buildName.setText(mFightInfo.building.buildingName);
            tv_unitNo.setText("建筑编号："+BaseUtil.getStringValue(mFightInfo.building.buildingSerialNumber));
            tv_orgName.setText("辖区中队："+BaseUtil.getStringValue(mFightInfo.building.orgName));
        }
        tv_address.setText("出警地："+(!TextUtils.isEmpty(mFightInfo.eventPlace)?mFightInfo.eventPlace:""));
        tv_location.setText("地址："+(!TextUtils.isEmpty(mFightInfo.eventLocation)?mFightInfo.eventLocation:""));
        tv_userName.setText("发布人："+(mFightInfo.user != null ? mFightInfo.user.realname : ""));
        tv_publishTime.setText("发布时间："+BaseUtil.getTimeStr(mFightInfo.eventTime));

        // Each org name is appended with a leading "、", then the first character is dropped. For
        // example, orgs A, null and B give "、A、B", which becomes "A、B". Null entries and entries
        // without a name are skipped.
        StringBuffer orgsBuffer = new StringBuffer("");
        if(mFightInfo.partedOrgs != null && mFightInfo.partedOrgs.size() > 0){
            for(OrgInfo org : mFightInfo.partedOrgs){
                if(org != null && !TextUtils.isEmpty(org.orgName)){
                    orgsBuffer.append("、").append(org.orgName);
                }
            }

            if(orgsBuffer.length() > 0){
                orgsBuffer.deleteCharAt(0);
            }
        }

        // With no usable org names the buffer stays empty and the line is hidden, though its label
        // is still set.
        tv_canYuOrgName.setVisibility(orgsBuffer.length() > 0?View.VISIBLE:View.GONE);
        tv_canYuOrgName.setText("参与中队："+ orgsBuffer.toString());
    }

    @Override
    public void onClick(View v){
        // super.onClick runs first so BaseAct can handle its own views before this class checks
        // the ids registered in setListener.
        super.onClick(v);
        int id = v.getId();
        if(id == R.id.fight_detail_ll_building){
            if(mFightInfo.building != null){
                // 建筑详情
                BuildDetailAct.show(this, mFightInfo.building.buildingId);
            }
        }else if(id == R.id.fight_detail_btn_comment){
            // 评论
            FightCommentAct.show(this,mFightInfo.eventId);
        }else if(id == R.id.fight_detail_rl_bjr_one){
            // Dials only a non-empty caller phone, matching the visibility rule in updateUI.
            if(mFightInfo != null && !TextUtils.isEmpty(mFightInfo.eventAlarmManPhone)){
                BaseUtil.callPhone(this,mFightInfo.eventAlarmManPhone);
            }

        }else if(id == R.id.fight_detail_ll_bjr_call){
            // Requires both the masses event and its phone before dialing.
            if(mFightInfo != null && mFightInfo.massesEvent != null
                    && !TextUtils.isEmpty(mFightInfo.massesEvent.massesPhone)){
                BaseUtil.callPhone(this,mFightInfo.massesEvent.massesPhone);
            }

        }

    }

    /**
     * Posts the event id and shows no loading indicator (the false argument). A response without a
     * body is ignored, which leaves the previous mFightInfo and views in place.
     */
    public void loadDatas() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("eventId", mEventId);
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/fight/event/detail"),
                map, new LoadingCallback<FightDetailResult>(this, false,null) {

                    @Override
                    public void success(FightDetailResult object) {
                        if (object != null && object.body != null) {
                            // Rights are applied before mFightInfo is replaced, so the top-right
                            // button and comment button reflect this response even though section
                            // contents refresh only in updateUI.
                            setRights(object.buttons);
                            mFightInfo = object.body;
                            updateUI();
                        }
                    }
                });
    }

    /**
     * The summary right wins over the review right. For example, a list granting both shows "总结"
     * and opens FightSummaryAct. The comment button depends only on the comment right. A null or
     * empty list hides both the top-right button and the comment button.
     */
    private void setRights(List<String> rights){
        // 设置右+评论
        if (rights != null && rights.size() > 0)
        {
            // 显示右侧 总结 或 点评
            if(RightUtils.hasSummaryRight(rights)){
                mTVTopRight.setVisibility(View.VISIBLE);
                mTVTopRight.setText("总结");
                // The handlers pass mEventId, the id this screen was opened with, rather than the
                // id in the response.
                mTVTopRight.setOnClickListener((v) -> FightSummaryAct.show(this,mEventId));
            }else if (RightUtils.hasReviewRight(rights)){
                mTVTopRight.setVisibility(View.VISIBLE);
                mTVTopRight.setText("点评");
                mTVTopRight.setOnClickListener((v) -> FightReviewAct.show(this,mEventId));
            }else{
                mTVTopRight.setVisibility(View.GONE);
            }

            btn_comment.setVisibility(RightUtils.hasCommentRight(rights)?View.VISIBLE:View.GONE);
        }else{
            mTVTopRight.setVisibility(View.GONE);
            btn_comment.setVisibility(View.GONE);
        }
    }

    /**
     * Returns "" for a null or empty value; otherwise returns the path resolved by
     * Config.getImageOrVideoPath.
     */
    public String getImageUrl(String iconUrl)
    {
        iconUrl = !TextUtils.isEmpty(iconUrl) ? Config.getImageOrVideoPath(iconUrl) : "";
        return iconUrl;
    }

}
