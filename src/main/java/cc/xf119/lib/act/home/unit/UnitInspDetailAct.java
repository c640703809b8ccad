/*
 * Fetches one record by id and shows it: a header with an avatar, a name and an organization,
 * comma-separated tags, a description, a media grid, a duration and a time. The "param_2" type
 * decides whether the header comes from the record's user or its enterprise, and which detail
 * screen a tap on the header opens. processLogic reads both extras and calls loadDatas. A
 * successful response stores mInfo and calls updateUI. onClick reads the same mInfo, so taps
 * before the response do nothing.
 */
package cc.xf119.lib.act.home.unit;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.UserDetailAct;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.MediaInfo;
import cc.xf119.lib.bean.MediaTag;
import cc.xf119.lib.bean.UnitInspDetailResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.utils.ActUtil;
import cc.xf119.lib.utils.GlideUtils;
import cc.xf119.lib.view.FlowLayout;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class UnitInspDetailAct extends BaseAct {
    /**
     * Values of the "param_2" extra; a missing extra falls back to TYPE_USER in processLogic.
     */
    public static final int TYPE_USER = 0;
    public static final int TYPE_UNIT = 1;

    private String mInspId;
    private int mType;
    /**
     * Null until the detail response arrives; updateUI and onClick both check it first.
     */
    private UnitInspInfo mInfo;

    /**
     * inspId is sent as the "id" request parameter; type must be TYPE_USER or TYPE_UNIT for the
     * header to show anything or react to taps.
     */
    public static void show(Context context, String inspId, int type) {
        Intent i = new Intent(context, UnitInspDetailAct.class);
        i.putExtra("param_1", inspId);
        i.putExtra("param_2", type);
        context.startActivity(i);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.unit_insp_detail_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void findViews() {
        rl_userInfo = findViewById(R.id.unit_insp_detail_rl_userInfo);
        ivUserHead = (ImageView) findViewById(R.id.unit_insp_detail_iv_userHead);
        tvUserName = (TextView) findViewById(R.id.unit_insp_detail_tv_userName);
        tvOrgName = (TextView) findViewById(R.id.unit_insp_detail_tv_orgName);
        unitInspDetailFlTag = (FlowLayout) findViewById(R.id.unit_insp_detail_fl_tag);
        tvDesc = (TextView) findViewById(R.id.unit_insp_detail_tv_desc);
        ll_content = (FlowLayout) findViewById(R.id.unit_insp_detail_ll_content);
        tvDuration = (TextView) findViewById(R.id.unit_insp_detail_tv_duration);
        tvTime = (TextView) findViewById(R.id.unit_insp_detail_tv_time);
    }

    @Override
    protected void setListener() {
        // Only the header row is registered; onClick handles its id after the base class runs.
        setOnclickListener(this, new int[]{R.id.unit_insp_detail_rl_userInfo});
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v.getId() == R.id.unit_insp_detail_rl_userInfo) {
            if(mInfo == null) {
                return;
            }
            // Opens the user detail screen or the unit detail screen, and only when the matching
            // id is non-empty; any other type value does nothing.
            if(mType == TYPE_USER) {
                if(mInfo.user != null && !TextUtils.isEmpty(mInfo.user.userId)) {
                    UserDetailAct.show(this, mInfo.user.userId, false);
                }
            } else if(mType == TYPE_UNIT) {
                if(mInfo.enterprise != null && !TextUtils.isEmpty(mInfo.enterprise.enterpriseId)) {
                    UnitDetailAct.show(this, mInfo.enterprise.enterpriseId);
                }
            }
        }
    }

    @Override
    protected void processLogic() {
        setTopTitle("详情");
        mInspId = ActUtil.getString(this, "param_1");
        mType = getIntent().getIntExtra("param_2", TYPE_USER);
        loadDatas();
    }


    /**
     * View fields bound in findViews and filled by updateUI.
     */
    ImageView ivUserHead;
    TextView tvUserName;
    TextView tvOrgName;
    FlowLayout unitInspDetailFlTag;
    TextView tvDesc;
    FlowLayout ll_content;
    TextView tvDuration;
    TextView tvTime;
    View rl_userInfo;
    /**
     * Rebuilds every section from mInfo. Each container is cleared and hidden first, so a repeated
     * call replaces its content instead of adding to it.
     */
    private void updateUI() {
        if(mInfo != null) {
            String iconUrl = "";
            String name = "";
            String orgName = "";
            // When the type does not match or the chosen object is null, the three values stay
            // empty strings and the header is filled with those.
            if(mType == TYPE_USER && mInfo.user != null) {
                iconUrl = BaseUtil.getStringValue(mInfo.user.headIcon);
                name = BaseUtil.getStringValue(mInfo.user.realname);
                orgName = BaseUtil.getStringValue(mInfo.user.orgName);
            } else if(mType == TYPE_UNIT && mInfo.enterprise != null){
                iconUrl = BaseUtil.getStringValue(mInfo.enterprise.enterprisePic);
                name = BaseUtil.getStringValue(mInfo.enterprise.enterpriseName);
                orgName = BaseUtil.getStringValue(mInfo.enterprise.orgName);
            }
            // The avatar uses the 120x120 image variant with rounded corners of radius 3.
            GlideUtils.showRound(this, Config.getImageOrVideoPath(iconUrl, "Android_Image_120_120"), ivUserHead, 3);
            tvUserName.setText(name);
            tvOrgName.setText(orgName);

            unitInspDetailFlTag.removeAllViews();
            unitInspDetailFlTag.setVisibility(View.GONE);
            if(!TextUtils.isEmpty(mInfo.opts)) {
                // For example, "a,b" gives two tag views. Split drops trailing empty strings, so
                // "," gives a zero-length array and the tag row stays hidden.
                String[] opts = mInfo.opts.split(",");
                if(opts != null && opts.length > 0){
                    unitInspDetailFlTag.setVisibility(View.VISIBLE);
                    for (String opt : opts) {
                        View item_view = View.inflate(this, R.layout.unit_insp_item_border, null);
                        TextView tv = (TextView) item_view.findViewById(R.id.tag_item_tv);
                        tv.setBackgroundResource(R.drawable.unit_insp_item_normal);
                        // Every tag uses the same normal background and text color; no tag is
                        // styled differently.
                        tv.setTextColor(ContextCompat.getColor(this, R.color.text_color_a0));
                        tv.setText(BaseUtil.getStringValue(opt));
                        unitInspDetailFlTag.addView(item_view);
                    }
                }
            }
            // The description is hidden when content is empty but its text is still set.
            tvDesc.setVisibility(TextUtils.isEmpty(mInfo.content) ? View.GONE : View.VISIBLE);
            tvDesc.setText(BaseUtil.getStringValue(mInfo.content));

            ll_content.removeAllViews();
            ll_content.setVisibility(View.GONE);
            if(mInfo.medias != null && mInfo.medias.size() > 0) {
                // Each media cell is sized to 70 by 70 dp, converted to pixels for this screen.
                LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(dip2px(this, 70.0F), dip2px(this, 70.0F));
                ll_content.setVisibility(View.VISIBLE);
                for (MediaInfo mi : mInfo.medias) {
                    // Items that are null or have no original path are skipped, though the grid
                    // was already made visible because the list was non-empty.
                    if(mi == null || TextUtils.isEmpty(mi.multimediaOriginal)) {
                        continue;
                    }
                    final View media_view = View.inflate(this, R.layout.photo_item_normal, null);
                    media_view.setLayoutParams(mParams);
                    ImageView iv_icon = (ImageView) media_view.findViewById(R.id.photo_iv_icon);
                    ImageView iv_play = (ImageView) media_view.findViewById(R.id.photo_iv_play);
                    // A case-insensitive "MP4" ending marks a video, so "clip.mp4" shows the play
                    // overlay; any other ending is treated as an image.
                    boolean isVideo = mi.multimediaOriginal.toUpperCase(Locale.getDefault()).endsWith("MP4");
                    iv_play.setVisibility(isVideo ? View.VISIBLE : View.GONE);
                    GlideUtils.load43(this, Config.getImageOrVideoPath(mi.multimediaThumbnail, "Android_Image_120_120"), iv_icon);
                    // The tag carries the tapped item and the full media list, so the opener
                    // receives both.
                    media_view.setTag(new MediaTag(mi, mInfo.medias));
                    media_view.setOnClickListener(v -> {
                        MediaTag tag = (MediaTag) v.getTag();
                        BaseUtil.openPicOrVideo(this, tag);
                    });
                    ll_content.addView(media_view);
                }
            }
            // INVISIBLE keeps the duration's space in the layout when it is empty; the text is set
            // either way.
            tvDuration.setVisibility(TextUtils.isEmpty(mInfo.duration) ? View.INVISIBLE : View.VISIBLE);
            tvDuration.setText("现场熟悉" + BaseUtil.formatDouble(mInfo.duration) + "小时");
            tvTime.setText(BaseUtil.getTimeStr(mInfo.createTime));
        }
    }

    public void loadDatas() {
        Map<String, String> map = new HashMap<>();
        map.put("id", mInspId);
        // No refresh layout is passed because this screen has no pull-to-refresh.
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/unit/inst/familiarize/detail"), map, new LoadingCallback<UnitInspDetailResult>(this, null) {
            @Override
            public void success(UnitInspDetailResult result) {
                // An empty response leaves mInfo and the views as they were.
                if(result != null && result.body != null) {
                    mInfo = result.body;
                    updateUI();
                }
            }
        });
    }
}
