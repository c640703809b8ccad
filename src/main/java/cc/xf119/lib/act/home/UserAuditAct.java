/*
 * A review screen for one pending user registration. It opens with a registration id, posts it to
 * the progress endpoint and lays out one of three panels based on what the applicant registered
 * against. The reviewer then picks an org, user groups or a unit in other screens, and those picks
 * come back through onActivityResult into shared fields. The approve action posts the gathered
 * fields and the reject action posts only the id. If the record is already audited, a delayed
 * Handler sequence opens the result screen instead and closes this one.
 */
package cc.xf119.lib.act.home;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.unit.UnitListAct;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.MyApp;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.OrgInfo;
import cc.xf119.lib.bean.RegDetailResult;
import cc.xf119.lib.bean.RegInfo;
import cc.xf119.lib.bean.UnitInfo;
import cc.xf119.lib.bean.UnitTag;
import cc.xf119.lib.bean.UserGroupInfo;
import cc.xf119.lib.libs.dialog.OarageAlertDialog;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.utils.ActUtil;
import cc.xf119.lib.utils.GlideUtils;
import cc.xf119.lib.view.FlowLayout;
import cc.xf119.lib.view.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 用户审核
 */
public class UserAuditAct extends BaseAct {

    /**
     * Registration kinds set by updateUI: TYPE_FIRE when the record has a regOrgId, TYPE_UNIT_YES
     * when it has both an enterprise id and an enterprise object, and TYPE_UNIT_NO in every other
     * case.
     */
    private static final int TYPE_FIRE = 1;
    private static final int TYPE_UNIT_YES = 2;
    private static final int TYPE_UNIT_NO = 3;

    ImageView iv_userHeadIcon;
    TextView tv_userName, tv_phone;
    RelativeLayout rl_option;
    EditText et_title;
    Button btn_yes, btn_no;
    RelativeLayout rl_selectUserGroup;

    LinearLayout ll_unit_panel_one;//单位基本消息
    TextView unit_one_tv_bianzi, unit_one_tv_name, unit_one_tv_address;
    ImageView unit_one_iv_mapImage, unit_one_iv_zizaoPic, unit_one_iv_coverPic;
    LinearLayout ll_unit_panel_two;
    LinearLayout ll_unitInfo;
    ImageView iv_infoIcon;
    TextView tv_infoName, tv_infoDesc, tv_infoAddress;
    FlowLayout fl_infoTag;
    TextView tv_selectUnit;

    LinearLayout ll_panel_spxx;
    RelativeLayout rl_bianzi;
    TextView tv_bianzi;
    TextView tv_userGroup;
    EditText et_suggest;
    LinearLayout ll_reason;

    /**
     * Runs a timed chain of steps. Message 1 shows the loading view and queues 2 after 500 ms.
     * Message 2 hides it, opens the result screen for mRegId and queues 3 after 500 ms. Message 3
     * finishes this activity, so the whole chain takes about one second.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                showLoading();
                mHandler.sendEmptyMessageDelayed(2, 500);
            } else if (msg.what == 2) {
                hideLoading();
                UserAuditResultAct.show(UserAuditAct.this, mRegId);
                mHandler.sendEmptyMessageDelayed(3, 500);
            } else if (msg.what == 3) {
                finish();
            }
        }
    };

    /**
     * Detail record from the last successful load; null until the progress request succeeds, and
     * every UI fill method checks for that.
     */
    private RegInfo mInfo;

    /**
     * Only the registration id travels in the intent, under "param_1", which processLogic reads
     * back.
     */
    public static void show(Context ctx,String regId) {
        Intent intent = new Intent(ctx, UserAuditAct.class);
        intent.putExtra("param_1", regId);
        ctx.startActivity(intent);
    }

    /**
     * 申请ID
     */
    private String mRegId;
    /**
     * Stays 0 until updateUI classifies the record; 0 matches none of the checks in auditPre or
     * onClick.
     */
    private int mRegType;//类型
    /**
     * mOrgId is set only by the org-selection result, while mOrgType can also come from the
     * record's regOrg. Both are sent or passed on as picked.
     */
    private String mOrgId = "", mOrgType = "";
    /**
     * Needed before user groups can be chosen for TYPE_UNIT_NO. It comes from the record's
     * enterprise or from a picked unit.
     */
    private String mStationType = "";
    /**
     * Set whenever updateUnitInfoTwo gets a non-null unit or a unit is picked; auditPre needs it
     * for both unit kinds.
     */
    private String mUnitId = "";
    /**
     * Comma-joined ids of the chosen groups, e.g. "3,8"; sent as usergroupIds and required by
     * auditPre for TYPE_FIRE.
     */
    private String mGroupIds = "";
    /**
     * Handed to the group picker so it can show the current choice; replaced by each non-empty
     * result and cleared when the org changes.
     */
    private ArrayList<UserGroupInfo>mSelectedGroups = new ArrayList<>();

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.user_audit_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void findViews() {
        iv_userHeadIcon = (ImageView) findViewById(R.id.user_audit_iv_userHeadIcon);
        tv_userName = (TextView) findViewById(R.id.user_audit_tv_userName);
        tv_phone = (TextView) findViewById(R.id.user_audit_tv_phone);
        et_title = (EditText) findViewById(R.id.user_audit_et_title);
        rl_selectUserGroup = (RelativeLayout) findViewById(R.id.user_audit_rl_selectUserGroup);
        btn_yes = (Button) findViewById(R.id.user_audit_btn_yes);
        btn_no = (Button) findViewById(R.id.user_audit_btn_no);

        ll_unit_panel_one = (LinearLayout) findViewById(R.id.user_audit_ll_unit_panel_one);
        unit_one_tv_bianzi = (TextView) findViewById(R.id.user_audit_unit_one_tv_bianzi);
        unit_one_tv_name = (TextView) findViewById(R.id.user_audit_unit_one_tv_name);
        unit_one_tv_address = (TextView) findViewById(R.id.user_audit_unit_one_tv_address);
        unit_one_iv_mapImage = (ImageView) findViewById(R.id.user_audit_unit_one_iv_mapImage);
        unit_one_iv_zizaoPic = (ImageView) findViewById(R.id.user_audit_unit_one_iv_zizaoPic);
        unit_one_iv_coverPic = (ImageView) findViewById(R.id.user_audit_unit_one_iv_coverPic);

        ll_unit_panel_two = (LinearLayout) findViewById(R.id.user_audit_ll_unit_panel_two);
        ll_unitInfo = (LinearLayout) findViewById(R.id.user_audit_ll_unitInfo);
        iv_infoIcon = (ImageView) findViewById(R.id.user_audit_ll_unitInfo_iv_icon);
        tv_infoName = (TextView) findViewById(R.id.user_audit_ll_unitInfo_tv_name);
        tv_infoDesc = (TextView) findViewById(R.id.user_audit_ll_unitInfo_tv_info);
        tv_infoAddress = (TextView) findViewById(R.id.user_audit_ll_unitInfo_tv_address);
        fl_infoTag = (FlowLayout) findViewById(R.id.user_audit_ll_unitInfo_fl_tag);
        tv_selectUnit = (TextView) findViewById(R.id.user_audit_tv_selectUnit);

        ll_panel_spxx = (LinearLayout) findViewById(R.id.user_audit_ll_panel_spxx);
        rl_bianzi = (RelativeLayout) findViewById(R.id.user_audit_rl_bianzi);
        tv_bianzi = (TextView) findViewById(R.id.user_audit_tv_bianzi);
        tv_userGroup = (TextView) findViewById(R.id.user_audit_tv_userGroup);
        et_suggest = (EditText) findViewById(R.id.user_audit_et_suggest);

        ll_reason = (LinearLayout) findViewById(R.id.user_audit_ll_reason);
        rl_option = (RelativeLayout) findViewById(R.id.user_audit_rl_option);
    }

    @Override
    protected void setListener() {
        // Routes the five clickable views to onClick below.
        setOnclickListener(this, new int[]{R.id.user_audit_rl_bianzi, R.id.user_audit_rl_selectUserGroup,
                R.id.user_audit_btn_yes, R.id.user_audit_btn_no, R.id.user_audit_tv_selectUnit});
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.user_audit_rl_bianzi) {
            // Opens the org picker rooted at the signed-in user's org.
            OrgListOneAct.show(this, 0, MyApp.getOrgId(),MyApp.getOrgName(),true );
        } else if (id == R.id.user_audit_rl_selectUserGroup) {
            // For a unit not yet linked, groups depend on the station type of a chosen unit, so a
            // unit must be picked first.
            if(mRegType==TYPE_UNIT_NO && TextUtils.isEmpty(mStationType)){
                toast("请选择单位!");
            }else{
                UserGroupListAct.show(this, mSelectedGroups, mOrgType,mStationType);
            }
        } else if (id == R.id.user_audit_btn_yes) {
            auditPre();
        } else if (id == R.id.user_audit_btn_no) {
            // Rejection asks for confirmation first and needs no other input.
            new OarageAlertDialog(this).builder().setMsg("是否拒绝此用户注册通过？")
                    .setPositiveButton("是", v1 -> { reject(); })
                    .setNegativeButton("否", null).show();
        } else if (id == R.id.user_audit_tv_selectUnit) {
            // Opens the unit list under the signed-in user's org; a picked unit is handled in the
            // request-code-10 branch.
            UnitListAct.show(this, MyApp.getOrgId(), 2);
        }
    }

    @Override
    protected void processLogic() {
        setTopTitle("用户审核");
        // The id must be read before loadDetail, which posts it.
        mRegId = ActUtil.getString(this, "param_1");
        loadDetail();
    }

    @Override
    protected void onDestroy() {
        // Drops queued Handler messages so a pending step cannot open a screen or call finish
        // after this activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public void loadDetail() {
        Map<String, String> map = new HashMap<>();
        map.put("regId", mRegId);
        // The result arrives in the callback; only a non-null body replaces mInfo and redraws, so
        // a failed or empty reply leaves the screen as laid out.
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/user/manager/reg/progress"), map, new LoadingCallback<RegDetailResult>(this, null) {
            @Override
            public void success(RegDetailResult result) {
                if (result != null && result.body != null) {
                    mInfo = result.body;
                    updateUI();
                }
            }
        });
    }

    /**
     * Checks the fields needed for this registration kind before confirming. TYPE_FIRE needs at
     * least one group, and both unit kinds need a unit id. An unclassified record (type 0) skips
     * straight to the dialog.
     */
    private void auditPre(){
        if(mRegType==TYPE_FIRE && TextUtils.isEmpty(mGroupIds)){
            toast("请选择用户组！");
        }else if((mRegType==TYPE_UNIT_NO || mRegType==TYPE_UNIT_YES) && TextUtils.isEmpty(mUnitId)){
            toast("请选择单位！");
        }else{
            new OarageAlertDialog(this).builder().setMsg("是否同意此用户注册通过？")
                    .setPositiveButton("是", v1 -> { audit(); })
                    .setNegativeButton("否", null).show();
        }
    }

    /**
     * Posts every picked value in one request, whatever the registration kind, so fields not used
     * by a kind go out as their defaults. On success it shows a toast and closes the screen.
     */
    public void audit() {
        Map<String, String> map = new HashMap<>();
        map.put("regId", mRegId);
        map.put("usergroupIds", BaseUtil.getStringValue(mGroupIds));
        map.put("enterId", BaseUtil.getStringValue(mUnitId));
        map.put("orgId", BaseUtil.getStringValue(mOrgId)); // 选择的编制
        map.put("title",et_title.getText().toString().trim());
        map.put("auditDesc", et_suggest.getText().toString().trim());
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/user/manager/reg/audit"), map, new LoadingCallback<RegDetailResult>(this, null) {
            @Override
            public void success(RegDetailResult result) {
                toast("审核成功！");
                finish();
            }
        });
    }

    /**
     * Sends only the registration id; the screen closes once the server reports success.
     */
    public void reject() {
        Map<String, String> map = new HashMap<>();
        map.put("regId", mRegId);
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/user/manager/reg/reject"), map, new LoadingCallback<RegDetailResult>(this, null) {
            @Override
            public void success(RegDetailResult result) {
                toast("申请已被拒绝！");
                finish();
            }
        });
    }

    /**
     * Chooses which panels to show from the record, then fills the applicant header. Panel choice
     * order matters: an org id wins over an enterprise, and anything else falls to TYPE_UNIT_NO.
     */
    private void updateUI() {
        if (mInfo != null) {
            // A positive auditState means the record was already decided, so instead of the form
            // the Handler chain shows the result screen and closes this one.
            if(mInfo.auditState>0){
                mHandler.sendEmptyMessage(1);
            }else{
                // Org registration shows only the review panel, and the org label and mOrgType
                // come from the record's regOrg when present.
                if(!TextUtils.isEmpty(mInfo.regOrgId)){
                    mRegType = TYPE_FIRE;
                    ll_panel_spxx.setVisibility(View.VISIBLE);
                    ll_unit_panel_one.setVisibility(View.GONE);
                    ll_unit_panel_two.setVisibility(View.GONE);
                    if(mInfo.regOrg!=null){
                        mOrgType = BaseUtil.getStringValue(mInfo.regOrg.orgType);
                        tv_bianzi.setText(BaseUtil.getStringValue(mInfo.regOrg.orgName));
                    }
                }else if(!TextUtils.isEmpty(mInfo.regEnterId) && mInfo.regEnterprise!=null){
                    // The unit already exists, so only its card is shown, with no way to pick
                    // another. Its station type is kept for the group picker.
                    mRegType = TYPE_UNIT_YES;
                    ll_panel_spxx.setVisibility(View.GONE);
                    ll_unit_panel_one.setVisibility(View.GONE);
                    ll_unit_panel_two.setVisibility(View.VISIBLE);
                    updateUnitInfoOne();
                    updateUnitInfoTwo(mInfo.regEnterprise);
                    tv_selectUnit.setVisibility(View.GONE);
                    mStationType = mInfo.regEnterprise.stationType;
                }else{
                    // The applicant described a new unit, so its submitted details are shown
                    // together with a card that stays hidden until a unit is chosen, since
                    // regEnterprise may be null here.
                    mRegType = TYPE_UNIT_NO;
                    ll_panel_spxx.setVisibility(View.GONE);
                    ll_unit_panel_one.setVisibility(View.VISIBLE);
                    ll_unit_panel_two.setVisibility(View.VISIBLE);
                    updateUnitInfoOne();
                    updateUnitInfoTwo(mInfo.regEnterprise);
                    tv_selectUnit.setVisibility(View.VISIBLE);
                }
                // addView appends, so each call of updateUI adds another reason view below any
                // earlier one.
                ll_reason.addView(ViewUtils.getRegReasonView(this, mInfo.regReason, ViewUtils.switchToMediaList(mInfo.regPics)));
                GlideUtils.showCircle(this, Config.getImageOrVideoPath(BaseUtil.getStringValue(mInfo.regHeadIcon)), iv_userHeadIcon);
                tv_userName.setText(BaseUtil.getStringValue(mInfo.regRealname));
                tv_phone.setText(BaseUtil.getStringValue(mInfo.regPhone));
                et_title.setText(BaseUtil.getStringValue(mInfo.regTitle));
            }
        }
    }

    /**
     * Fills the panel with the unit data the applicant typed: org, name, location plus address
     * joined with no separator, and the licence and cover images.
     */
    private void updateUnitInfoOne() {
        if (mInfo != null) {
            StringBuffer orgName = new StringBuffer("编制：");
            if(mInfo.regEnterOrg!=null){
                orgName.append(BaseUtil.getStringValue(mInfo.regEnterOrg.orgName));
            }
            unit_one_tv_bianzi.setText(orgName.toString());
            unit_one_tv_name.setText("单位名称：" + BaseUtil.getStringValue(mInfo.regEnterName));
            unit_one_tv_address.setText("详情地址：" + BaseUtil.getStringValue(mInfo.regEnterLocation) + BaseUtil.getStringValue(mInfo.regEnterAddress));
            if (!TextUtils.isEmpty(mInfo.regEnterLocationLat) && !TextUtils.isEmpty(mInfo.regEnterLocationLng)) {
                // Builds a static map image centred and marked at the submitted point, in
                // longitude,latitude order. It is built only when both coordinates are non-empty,
                // otherwise the map view keeps whatever it held.
                String mapUrl = "http://api.map.baidu.com/staticimage/v2?ak=YOUR_BAIDU_MAP_AK&width=720&height=360&zoom=19&center=" + mInfo.regEnterLocationLng + "," + mInfo.regEnterLocationLat + "&markers=" + mInfo.regEnterLocationLng + "," + mInfo.regEnterLocationLat + "&markerStyles=l&qq-pf-to=pcqq.group";
                GlideUtils.load43(this, Config.getImageOrVideoPath(mapUrl), unit_one_iv_mapImage);
            }
            GlideUtils.showRound(this, Config.getImageOrVideoPath(BaseUtil.getStringValue(mInfo.regEnterLicencePic)), unit_one_iv_zizaoPic,5);
            GlideUtils.showRound(this, Config.getImageOrVideoPath(BaseUtil.getStringValue(mInfo.regEnterCover)), unit_one_iv_coverPic,5);
        }
    }

    /**
     * Draws the unit card, or hides it for null. Because it also stores the unit id, showing a
     * unit is what makes a unit kind pass auditPre.
     */
    private void updateUnitInfoTwo(UnitInfo info){
        if (info == null) {
            ll_unitInfo.setVisibility(View.GONE);
        } else {
            ll_unitInfo.setVisibility(View.VISIBLE);
            // This assignment fires for both the record's own enterprise and a picked unit, so the
            // last unit drawn is the one approved.
            mUnitId = info.enterpriseId;
            if (!TextUtils.isEmpty(info.enterprisePic)) {
                GlideUtils.showRound(this, Config.getImageOrVideoPath(info.enterprisePic), iv_infoIcon, 3);
            } else {
                iv_infoIcon.setImageResource(R.drawable.loading_4x5);
            }
            tv_infoName.setText(BaseUtil.getStringValue(info.enterpriseName));
            tv_infoDesc.setText(BaseUtil.getStringValue(info.orgName)+"  |  "+BaseUtil.getStringValue(info.enterpriseSerialNumber));
            tv_infoAddress.setText(BaseUtil.getStringValue(info.enterpriseLocation));
            // Clears tags from any earlier unit so picking again replaces rather than appends.
            // Object tags and plain string tags use different item layouts.
            fl_infoTag.removeAllViews();
            if (info.tags != null) {
                for (UnitTag tag : info.tags) {
                    View item_view = View.inflate(this, R.layout.unit_detail_tag_item, null);
                    TextView tv = (TextView) item_view.findViewById(R.id.tag_item_tv);
                    tv.setText(BaseUtil.getStringValue(tag.tagName));
                    fl_infoTag.addView(item_view);
                }
            }
            if (info.tagStrs != null) {
                for (String tagStr : info.tagStrs) {
                    View item_view = View.inflate(this, R.layout.unit_list_tag_item, null);
                    TextView tv = (TextView) item_view.findViewById(R.id.tag_item_tv);
                    tv.setText(BaseUtil.getStringValue(tagStr));
                    fl_infoTag.addView(item_view);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers and results with no data are ignored, leaving earlier choices
        // unchanged.
        if (RESULT_OK == resultCode && null != data) {
            //编制
            if (requestCode == 15) {
                OrgInfo orgInfo = (OrgInfo) data.getSerializableExtra("OrgInfo");
                if(orgInfo!=null){
                    mOrgId = BaseUtil.getStringValue(orgInfo.orgId);
                    mOrgType = BaseUtil.getStringValue(orgInfo.orgType);
                    tv_bianzi.setText(BaseUtil.getStringValue(orgInfo.orgName));
                    // Changing the org clears chosen groups, since the group picker is filtered by
                    // mOrgType and old picks may not fit the new org.
                    mSelectedGroups = new ArrayList<>();
                    tv_userGroup.setText("");
                    mGroupIds = "";
                }
            }
            //用户组
            else if (requestCode == 20) {
                ArrayList<UserGroupInfo> infos = (ArrayList<UserGroupInfo>) data.getSerializableExtra("userGroups");
                // An empty or missing list keeps the earlier groups rather than clearing them.
                if(infos!=null && infos.size()>0){
                    mSelectedGroups = infos;
                    StringBuffer names = new StringBuffer();
                    StringBuffer ids = new StringBuffer();
                    for(UserGroupInfo info:infos){
                        names.append(info.groupName).append(",");
                        ids.append(info.groupId).append(",");
                    }
                    // Removes the trailing comma added in the loop: ids 3 and 8 build "3,8," and
                    // become "3,8".
                    if(names.length()>1){
                        names.deleteCharAt(names.length()-1);
                    }
                    if(ids.length()>1){
                        ids.deleteCharAt(ids.length()-1);
                    }
                    tv_userGroup.setText(names.toString());
                    mGroupIds = ids.toString();
                }
            }
            //选择单位
            else if (requestCode == 10) {
                UnitInfo unitInfo = (UnitInfo) data.getSerializableExtra("UnitInfo");
                if(unitInfo!=null){
                    // A picked unit supplies both the id sent on approval and the station type the
                    // group picker needs, then redraws the card.
                    mUnitId = BaseUtil.getStringValue(unitInfo.enterpriseId);
                    mStationType = BaseUtil.getStringValue(unitInfo.stationType);
                    updateUnitInfoTwo(unitInfo);
                }
            }
        }
    }

}
