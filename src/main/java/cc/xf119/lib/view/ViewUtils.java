/*
 * Builds the Android views for the app's lists and detail screens: inspection, drill, duty,
 * live-comment, notice and plan rows, property rows and separator lines. Each factory inflates a
 * layout with no parent and fills its text from the passed values or bean. It shows or hides
 * sections by flags or empty fields, and wires click listeners that open the matching detail
 * screen. Several factories share one thumbnail pattern: a FlowLayout gets a fixed-size tile per
 * media item, with a play badge for MP4 originals and a MediaTag the click handler reads back. A
 * notice tap marks the notice read over HTTP, then saves the unread count, posts update events and
 * opens the notice action. Nothing is kept between calls; the parsing helpers at the end turn URL
 * strings into MediaInfo objects.
 */
package cc.xf119.lib.view;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.duty.DutyDetailAct;
import cc.xf119.lib.act.home.ImageBroseManagerAct;
import cc.xf119.lib.act.home.live.LiveDetail2Act;
import cc.xf119.lib.act.home.live.LiveDetailAct;
import cc.xf119.lib.act.home.unit.DrillDetailAct;
import cc.xf119.lib.act.home.unit.SetupListAct;
import cc.xf119.lib.act.home.unit.UnitInspDetailAct;
import cc.xf119.lib.act.home.unit.UnitPmtTabtAct;
import cc.xf119.lib.act.home.water.HydrantInspDetailAct;
import cc.xf119.lib.act.home.water.HydrantInspectionInfo;
import cc.xf119.lib.act.home.water.WaterInspDetailAct;
import cc.xf119.lib.act.home.water.WaterInspInfo;
import cc.xf119.lib.act.plan.v2.FirstPowerAddAct;
import cc.xf119.lib.act.plan.v2.InstPlanViewerAct;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.MyApp;
import cc.xf119.lib.bean.BasicDefInfo;
import cc.xf119.lib.bean.CarLatlng;
import cc.xf119.lib.bean.DutyDynamicInfo;
import cc.xf119.lib.bean.DutyRecordInfo;
import cc.xf119.lib.bean.FirstPowerInfo;
import cc.xf119.lib.bean.InstPlanFirstPowerInfo;
import cc.xf119.lib.bean.InstPlanInfo;
import cc.xf119.lib.bean.MediaGroupInfo;
import cc.xf119.lib.bean.MediaInfo;
import cc.xf119.lib.bean.MediaTag;
import cc.xf119.lib.bean.MsgCountInfo;
import cc.xf119.lib.bean.NoticeInfo;
import cc.xf119.lib.bean.StringResult;
import cc.xf119.lib.bean.UserInfo;
import cc.xf119.lib.libs.dialog.OarageAlertDialog;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.utils.GlideUtils;
import cc.xf119.lib.utils.OrgUtils;
import cc.xf119.lib.utils.ProtocolUtils;

import com.activeandroid.query.Select;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Only static factories live here, and no state is kept. Every View.inflate call passes a null
 * root, so the XML root's layout params are dropped; that is why thumbnail tiles get explicit
 * LayoutParams before being added. Callers own each returned view and must attach it to their own
 * parent.
 */
public class ViewUtils {

    /**
     * Values for the type argument of getShuXiView, whose row click uses them to choose the detail
     * screen; any other value makes the row click do nothing.
     */
    public static final int RECORD_TYPE_SHUXI = 1;
    public static final int RECORD_TYPE_HYDRANT = 2;
    public static final int RECORD_TYPE_WATER = 3;

    /**
     * Each show flag maps to GONE or VISIBLE for its section, while text is still set on hidden
     * views. Thumbnails are added only when showPics is true and medias has at least one item;
     * entries that are null or lack an original URL are skipped, so the grid can be visible yet
     * empty.
     */
    public static View getDetailView(final Context context, boolean showFirstRow, boolean showHead, String name, boolean showOrgName, String orgName, String time, boolean showAddress, String address, boolean showDesc, String desc, boolean showPics, ArrayList<MediaInfo> medias) {
        View view = View.inflate(context, R.layout.common_detail_view, null);
        RelativeLayout rl_firstRow = (RelativeLayout) view.findViewById(R.id.common_detail_rl_firstRow);
        ImageView iv_head = (ImageView) view.findViewById(R.id.common_detail_view_iv_head);
        TextView tv_name = (TextView) view.findViewById(R.id.common_detail_view_tv_name);
        TextView tv_orgName = (TextView) view.findViewById(R.id.common_detail_view_tv_orgName);
        TextView tv_time = (TextView) view.findViewById(R.id.common_detail_view_tv_time);
        LinearLayout ll_address = (LinearLayout) view.findViewById(R.id.common_detail_view_ll_address);
        TextView tv_address = (TextView) view.findViewById(R.id.common_detail_view_tv_address);
        TextView tv_desc = (TextView) view.findViewById(R.id.common_detail_view_tv_desc);
        FlowLayout ll_pic_content = (FlowLayout) view.findViewById(R.id.common_detail_view_ll_content);

        // GONE rather than INVISIBLE, so a hidden section takes no space and the rows below move
        // up.
        rl_firstRow.setVisibility(showFirstRow ? View.VISIBLE : View.GONE);
        iv_head.setVisibility(showHead ? View.VISIBLE : View.GONE);
        tv_name.setText(name);
        tv_orgName.setVisibility(showOrgName ? View.VISIBLE : View.GONE);
        tv_orgName.setText(orgName);
        tv_time.setText(time);
        ll_address.setVisibility(showAddress ? View.VISIBLE : View.GONE);
        tv_address.setText(address);
        tv_desc.setVisibility(showDesc ? View.VISIBLE : View.GONE);
        tv_desc.setText(desc);
        ll_pic_content.setVisibility(showPics ? View.VISIBLE : View.GONE);

        if (showPics && medias != null && medias.size() > 0) {
            // One 70dp-square params object, converted to pixels once, is shared by every tile in
            // this grid.
            LayoutParams mParams = new LayoutParams(MyApp.dip2px(context, 70), MyApp.dip2px(context, 70));

            for (MediaInfo mi : medias) {
                // The original URL decides whether the item counts at all and whether it is a
                // video, but the image loaded into the tile comes from the thumbnail field.
                if (mi != null && !TextUtils.isEmpty(mi.multimediaOriginal)) {
                    View media_view = View.inflate(context, R.layout.photo_item_normal, null);
                    media_view.setLayoutParams(mParams);
                    ImageView iv_icon = (ImageView) media_view.findViewById(R.id.photo_iv_icon);
                    ImageView iv_play = (ImageView) media_view.findViewById(R.id.photo_iv_play);

                    // The check ignores case: "clip.mp4" upper-cases to "CLIP.MP4", which ends
                    // with "MP4", so the play badge shows; "photo.jpg" does not match, so the
                    // badge is hidden.
                    boolean isVideo = mi.multimediaOriginal.toUpperCase(Locale.getDefault()).endsWith("MP4");
                    iv_play.setVisibility(isVideo ? View.VISIBLE : View.GONE);

                    // The thumbnail path goes through Config.getImageOrVideoPath with the 120x120
                    // size token before GlideUtils.load43 fills the tile.
                    GlideUtils.load43(context, Config.getImageOrVideoPath(mi.multimediaThumbnail, "Android_Image_120_120"), iv_icon);

                    // The tag pairs the tapped item with the whole list; the listener reads it
                    // back from the clicked view at tap time and hands both to
                    // BaseUtil.openPicOrVideo.
                    media_view.setTag(new MediaTag(mi, medias));
                    media_view.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            MediaTag tag = (MediaTag) v.getTag();
                            BaseUtil.openPicOrVideo(context, tag);
                        }
                    });
                    // Tiles are appended in list order, so the grid keeps the order of medias.
                    ll_pic_content.addView(media_view);
                }
            }
        }

        return view;
    }

    /**
     * Builds the block that shows a registration reason: a two-colour formatted line plus a 90dp
     * thumbnail grid with rounded corners. Unlike getDetailView there is no visibility flag, so
     * with no media the grid keeps whatever visibility the layout gives it.
     */
    public static View getRegReasonView(final Context context, String desc, ArrayList<MediaInfo> medias) {
        View view = View.inflate(context, R.layout.reg_reason_view, null);
        TextView tv_desc = (TextView) view.findViewById(R.id.reg_reason_view_tv_desc);
        FlowLayout ll_pic_content = (FlowLayout) view.findViewById(R.id.reg_reason_view_ll_content);

        tv_desc.setText(BaseUtil.getStringValue(desc));
        // This formatted text is what remains shown. The reason is escaped with
        // TextUtils.htmlEncode before Html.fromHtml, so characters in user text show literally;
        // for example "a<b" is passed in as "a&lt;b" and displays as "a<b".
        tv_desc.setText(Html.fromHtml("<font color='#A0A0A0'>申请理由：</font><font color='#5A5A5A'>" + TextUtils.htmlEncode(BaseUtil.getStringValue(desc)) + "</font>"));

        if (medias != null && medias.size() > 0) {
            // Tiles here are 90dp square, larger than the 70dp tiles of getDetailView.
            LayoutParams mParams = new LayoutParams(MyApp.dip2px(context, 90), MyApp.dip2px(context, 90));

            for (MediaInfo mi : medias) {
                if (mi != null && !TextUtils.isEmpty(mi.multimediaOriginal)) {
                    View media_view = View.inflate(context, R.layout.photo_item_normal, null);
                    media_view.setLayoutParams(mParams);
                    ImageView iv_icon = (ImageView) media_view.findViewById(R.id.photo_iv_icon);
                    ImageView iv_play = (ImageView) media_view.findViewById(R.id.photo_iv_play);

                    boolean isVideo = mi.multimediaOriginal.toUpperCase(Locale.getDefault()).endsWith("MP4");
                    iv_play.setVisibility(isVideo ? View.VISIBLE : View.GONE);

                    // The same 120x120 thumbnail path as the other grids, but drawn through
                    // GlideUtils.showRound with a corner argument of 5.
                    GlideUtils.showRound(context, Config.getImageOrVideoPath(mi.multimediaThumbnail, "Android_Image_120_120"), iv_icon, 5);

                    media_view.setTag(new MediaTag(mi, medias));
                    media_view.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            MediaTag tag = (MediaTag) v.getTag();
                            BaseUtil.openPicOrVideo(context, tag);
                        }
                    });
                    ll_pic_content.addView(media_view);
                }
            }
        }

        return view;
    }

    /**
     * Returns null when info is null, so callers must check before adding the result to a parent.
     * Time and description are hidden when their raw fields are empty. A tap opens
     * WaterInspDetailAct with the record id and true.
     */
    public static View getWaterInspView(final Context context, final WaterInspInfo info) {
        View view = null;
        if (info != null) {
            view = View.inflate(context, R.layout.water_hydrant_insp_item, null);
            TextView tv_name = (TextView) view.findViewById(R.id.water_insp_item_tv_name);
            TextView tv_time = (TextView) view.findViewById(R.id.water_insp_item_tv_time);
            TextView tv_desc = (TextView) view.findViewById(R.id.water_insp_item_tv_desc);
            TextView tv_address = (TextView) view.findViewById(R.id.water_insp_item_tv_address);

            tv_address.setText(BaseUtil.getStringValue(info.waterLocation));
            tv_name.setText(BaseUtil.getStringValue(info.userName));
            // Visibility is tested on the raw createTime, while the shown text is the value
            // formatted by BaseUtil.getTimeStr.
            tv_time.setVisibility(TextUtils.isEmpty(info.createTime) ? View.GONE : View.VISIBLE);
            tv_time.setText(BaseUtil.getTimeStr(info.createTime));
            tv_desc.setVisibility(TextUtils.isEmpty(info.waterDescription) ? View.GONE : View.VISIBLE);
            tv_desc.setText(BaseUtil.getStringValue(info.waterDescription));

            ImageView iv_status = (ImageView) view.findViewById(R.id.water_insp_item_iv_status_water);
            // status icon by water status; hidden when status is 0
            int waterStatus = info.getWaterStatus();
            // The starting icon, label_01, also covers status 2 and any value other than 1 and 3.
            // For example, 1 gives label_03, 3 gives label_04, and 5 falls back to label_01.
            // Status 0 is then hidden by the visibility line below.
            int waterResId = R.drawable.sy_ico_label_01;
            if (waterStatus == 1) {
                waterResId = R.drawable.sy_ico_label_03;
            } else if (waterStatus == 2) {
                waterResId = R.drawable.sy_ico_label_01;
            } else if (waterStatus == 3) {
                waterResId = R.drawable.sy_ico_label_04;
            }
            iv_status.setImageResource(waterResId);
            iv_status.setVisibility(waterStatus == 0 ? View.GONE : View.VISIBLE);

            // The lambda captures info, so the id used is the one present when the row is tapped.
            view.setOnClickListener(v -> WaterInspDetailAct.show(context, info.id, true));
        }
        return view;
    }

    /**
     * Reuses the water inspection item layout and its ids but never sets the status icon, so that
     * icon shows whatever the layout defines. Returns null for null info. The address gets a fixed
     * label prefix.
     */
    public static View getHydrantInspView(final Context context, final HydrantInspectionInfo info) {
        View view = null;

        if (info != null) {
            view = View.inflate(context, R.layout.water_hydrant_insp_item, null);
            TextView tv_name = (TextView) view.findViewById(R.id.water_insp_item_tv_name);
            TextView tv_time = (TextView) view.findViewById(R.id.water_insp_item_tv_time);
            TextView tv_desc = (TextView) view.findViewById(R.id.water_insp_item_tv_desc);
            TextView tv_address = (TextView) view.findViewById(R.id.water_insp_item_tv_address);

            tv_address.setText("位置：" + BaseUtil.getStringValue(info.fireHydrantInspectionLocation));
            tv_name.setText(BaseUtil.getStringValue(info.fireHydrantInspectionUserName));
            tv_time.setVisibility(TextUtils.isEmpty(info.fireHydrantInspectionCreateDate) ? View.GONE : View.VISIBLE);
            tv_time.setText(BaseUtil.getTimeStr(info.fireHydrantInspectionCreateDate));
            tv_desc.setVisibility(TextUtils.isEmpty(info.fireHydrantInspectionDescription) ? View.GONE : View.VISIBLE);
            tv_desc.setText(BaseUtil.getStringValue(info.fireHydrantInspectionDescription));

            // Opens HydrantInspDetailAct with true; the hydrant branch of getShuXiView opens the
            // same screen with false.
            view.setOnClickListener(v -> HydrantInspDetailAct.show(context, info.fireHydrantInspectionId, true));
        }
        return view;
    }

    /**
     * Fills a two-line name and organisation row with no click behaviour.
     */
    public static View getRegTodoUsers(final Context context, String realName, String orgName) {
        View view = View.inflate(context, R.layout.reg_todo_user_view, null);
        TextView tv_name = (TextView) view.findViewById(R.id.reg_todo_user_view_tv_name);
        TextView tv_orgName = (TextView) view.findViewById(R.id.reg_todo_user_view_tv_orgName);

        tv_name.setText(BaseUtil.getStringValue(realName));
        tv_orgName.setText(BaseUtil.getStringValue(orgName));

        return view;
    }

    /**
     * Builds a drill row: a name, a score formatted to one decimal, a time, a description and a
     * 90dp thumbnail grid. An empty score hides its block but keeps its space. An empty media list
     * removes the grid entirely.
     */
    public static View getYanLianView(final Context context, final String drillId, String name, String score, String time, String desc, ArrayList<MediaInfo> medias) {
        View view = View.inflate(context, R.layout.unit_detail_yan_lian_item, null);
        TextView tv_name = (TextView) view.findViewById(R.id.unit_detail_yan_lian_item_tv_name);
        LinearLayout ll_score = (LinearLayout) view.findViewById(R.id.unit_detail_yan_lian_item_ll_score);
        TextView tv_score = (TextView) view.findViewById(R.id.unit_detail_yan_lian_item_tv_score);
        TextView tv_time = (TextView) view.findViewById(R.id.unit_detail_yan_lian_item_tv_time);
        TextView tv_desc = (TextView) view.findViewById(R.id.unit_detail_yan_lian_item_tv_desc);
        FlowLayout fl_content = (FlowLayout) view.findViewById(R.id.unit_detail_yan_lian_item_fl_content);

        if (!TextUtils.isEmpty(score)) {
            tv_score.setText(BaseUtil.getStringValue(BaseUtil.formatDoubleWithOnePoint(score)));
            ll_score.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the score block's space, so rows with and without a score line up
            // the same way; the grid below uses GONE instead.
            ll_score.setVisibility(View.INVISIBLE);
        }
        tv_name.setText(BaseUtil.getStringValue(name));
        tv_time.setText(BaseUtil.getStringValue(time));
        tv_desc.setText(BaseUtil.getStringValue(desc));

        if (medias != null && medias.size() > 0) {
            fl_content.setVisibility(View.VISIBLE);
            LayoutParams mParams = new LayoutParams(MyApp.dip2px(context, 90), MyApp.dip2px(context, 90));
            for (MediaInfo mi : medias) {
                if (mi != null && !TextUtils.isEmpty(mi.multimediaOriginal)) {
                    View media_view = View.inflate(context, R.layout.photo_item_normal, null);
                    media_view.setLayoutParams(mParams);
                    ImageView iv_icon = (ImageView) media_view.findViewById(R.id.photo_iv_icon);
                    ImageView iv_play = (ImageView) media_view.findViewById(R.id.photo_iv_play);
                    boolean isVideo = mi.multimediaOriginal.toUpperCase(Locale.getDefault()).endsWith("MP4");
                    iv_play.setVisibility(isVideo ? View.VISIBLE : View.GONE);
                    GlideUtils.load43(context, Config.getImageOrVideoPath(mi.multimediaThumbnail, "Android_Image_120_120"), iv_icon);
                    media_view.setTag(new MediaTag(mi, medias));
                    media_view.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            MediaTag tag = (MediaTag) v.getTag();
                            BaseUtil.openPicOrVideo(context, tag);
                        }
                    });
                    fl_content.addView(media_view);
                }
            }
        } else {
            fl_content.setVisibility(View.GONE);
        }

        // Taps on the row open DrillDetailAct only for a non-empty drillId; a tap on a thumbnail
        // is handled by the tile's own listener instead.
        view.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(drillId)) {
                DrillDetailAct.show(context, drillId);
            }
        });

        return view;
    }

    /**
     * Drill detail block: the description is set as passed, the time goes through
     * BaseUtil.getTimeStr, and a 90dp thumbnail grid is added with the shared tile pattern. There
     * is no row click and no grid visibility toggle.
     */
    public static View getDrillView(final Context context, String desc, String time, ArrayList<MediaInfo> medias) {
        View view = View.inflate(context, R.layout.common_drill_detail_view, null);
        TextView tv_desc = (TextView) view.findViewById(R.id.common_detail_view_tv_desc);
        TextView tv_time = (TextView) view.findViewById(R.id.common_detail_view_tv_time);
        FlowLayout ll_pic_content = (FlowLayout) view.findViewById(R.id.common_detail_view_ll_content);
        tv_desc.setText(desc);
        tv_time.setText(BaseUtil.getTimeStr(time));

        if (medias != null && medias.size() > 0) {
            LayoutParams mParams = new LayoutParams(MyApp.dip2px(context, 90), MyApp.dip2px(context, 90));
            for (MediaInfo mi : medias) {
                if (mi != null && !TextUtils.isEmpty(mi.multimediaOriginal)) {
                    View media_view = View.inflate(context, R.layout.photo_item_normal, null);
                    media_view.setLayoutParams(mParams);
                    ImageView iv_icon = (ImageView) media_view.findViewById(R.id.photo_iv_icon);
                    ImageView iv_play = (ImageView) media_view.findViewById(R.id.photo_iv_play);
                    boolean isVideo = mi.multimediaOriginal.toUpperCase(Locale.getDefault()).endsWith("MP4");
                    iv_play.setVisibility(isVideo ? View.VISIBLE : View.GONE);
                    GlideUtils.load43(context, Config.getImageOrVideoPath(mi.multimediaThumbnail, "Android_Image_120_120"), iv_icon);
                    media_view.setTag(new MediaTag(mi, medias));
                    media_view.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            MediaTag tag = (MediaTag) v.getTag();
                            BaseUtil.openPicOrVideo(context, tag);
                        }
                    });
                    ll_pic_content.addView(media_view);
                }
            }
        }

        return view;
    }

    /**
     * Comment row with a circular avatar. Name and organisation are set only when non-empty, so a
     * missing value leaves the layout's default text in place rather than blanking it.
     */
    public static View getLiveCommentView(final Context context, String headUrl, String userName, String orgName, String time, String desc) {
        View view = View.inflate(context, R.layout.live_common_view, null);
        ImageView iv_head = (ImageView) view.findViewById(R.id.common_detail_view_iv_head);
        TextView tv_name = (TextView) view.findViewById(R.id.common_detail_view_tv_name);
        TextView tv_orgName = (TextView) view.findViewById(R.id.common_detail_view_tv_orgName);
        TextView tv_time = (TextView) view.findViewById(R.id.common_detail_view_tv_time);
        TextView tv_desc = (TextView) view.findViewById(R.id.common_detail_view_tv_desc);

        GlideUtils.showCircle(context, Config.getImageOrVideoPath(headUrl, "Android_Image_120_120"), iv_head);
        if (!TextUtils.isEmpty(userName)) {
            tv_name.setText(userName);
        }
        if (!TextUtils.isEmpty(orgName)) {
            tv_orgName.setText(orgName);
        }
        tv_time.setText(BaseUtil.getTimeStr(time));
        tv_desc.setText(BaseUtil.getStringValue(desc));

        return view;
    }

    /**
     * Builds an inspection row: a title, a description, an address and a 90dp thumbnail grid. The
     * type argument, one of the RECORD_TYPE constants, decides which detail screen a tap opens.
     */
    public static View getShuXiView(final Context context, int type, final String inspId, String title, String desc, String address, ArrayList<MediaInfo> medias) {
        View view = View.inflate(context, R.layout.shuxi_item_view, null);
        TextView tv_title = (TextView) view.findViewById(R.id.shuxi_item_view_tv_title);
        TextView tv_desc = (TextView) view.findViewById(R.id.shuxi_item_view_tv_desc);
        FlowLayout ll_pic_content = (FlowLayout) view.findViewById(R.id.shuxi_item_view_ll_content);
        TextView tv_address = (TextView) view.findViewById(R.id.shuxi_item_view_tv_address);

        tv_title.setText(BaseUtil.getStringValue(title));
        tv_desc.setText(BaseUtil.getStringValue(desc));
        tv_address.setText(BaseUtil.getStringValue(address));

        if (medias != null && medias.size() > 0) {
            LayoutParams mParams = new LayoutParams(MyApp.dip2px(context, 90), MyApp.dip2px(context, 90));
            for (MediaInfo mi : medias) {
                if (mi != null && !TextUtils.isEmpty(mi.multimediaOriginal)) {
                    View media_view = View.inflate(context, R.layout.photo_item_normal, null);
                    media_view.setLayoutParams(mParams);
                    ImageView iv_icon = (ImageView) media_view.findViewById(R.id.photo_iv_icon);
                    ImageView iv_play = (ImageView) media_view.findViewById(R.id.photo_iv_play);
                    boolean isVideo = mi.multimediaOriginal.toUpperCase(Locale.getDefault()).endsWith("MP4");
                    iv_play.setVisibility(isVideo ? View.VISIBLE : View.GONE);
                    GlideUtils.load43(context, Config.getImageOrVideoPath(mi.multimediaThumbnail, "Android_Image_120_120"), iv_icon);
                    media_view.setTag(new MediaTag(mi, medias));
                    media_view.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            MediaTag tag = (MediaTag) v.getTag();
                            BaseUtil.openPicOrVideo(context, tag);
                        }
                    });
                    ll_pic_content.addView(media_view);
                }
            }
        }

        // The inspection id is also stored as the view's tag so other code can read it from the
        // view; the click handler itself uses the captured inspId.
        view.setTag(inspId);
        view.setOnClickListener(v -> {
            // RECORD_TYPE_SHUXI opens UnitInspDetailAct with 0, while the hydrant and water types
            // open their screens with false. Values outside the three constants fall through and
            // nothing opens.
            switch (type) {
                case RECORD_TYPE_SHUXI:// 栓系检查
                    UnitInspDetailAct.show(context, inspId, 0);
                    break;
                case RECORD_TYPE_HYDRANT:// 消火栓检查
                    HydrantInspDetailAct.show(context, inspId, false);
                    break;
                case RECORD_TYPE_WATER:// 水源检查
                    WaterInspDetailAct.show(context, inspId, false);
                    break;
            }
        });

        return view;
    }

    /**
     * info is used right away without a null check, unlike getWaterInspView, so a null info
     * throws. A tap opens DutyDetailAct only when dutyId is non-empty.
     */
    public static View getDutyView(final Context context, final DutyRecordInfo info) {
        View view = View.inflate(context, R.layout.duty_record_item_me, null);
        TextView tv_title = (TextView) view.findViewById(R.id.duty_record_item_tv_title);
        TextView tv_time = (TextView) view.findViewById(R.id.duty_record_item_tv_time);
        View view_dutying = view.findViewById(R.id.duty_record_item_tv_dutying);
        View view_dutyed = view.findViewById(R.id.duty_record_item_ll_dutyed);
        TextView tv_finishMileage = (TextView) view.findViewById(R.id.duty_record_item_tv_finishMileage);
        TextView tv_timeCost = (TextView) view.findViewById(R.id.duty_record_item_tv_timeCost);

        tv_title.setText(BaseUtil.getStringValue(info.dutySubject));
        tv_time.setText(BaseUtil.getTimeStr(info.dutyStartTime));

        // The two conditions are exact opposites, so for any state exactly one of the two blocks
        // shows: state 10 shows view_dutying, and any other value, such as 20, shows view_dutyed.
        view_dutying.setVisibility(info.dutyState == 10 ? View.VISIBLE : View.GONE);

        view_dutyed.setVisibility(info.dutyState != 10 ? View.VISIBLE : View.GONE);
        // Mileage and cost are filled in every case, even when their block is hidden because the
        // state is 10.
        tv_finishMileage.setText(info.getDistance());
        tv_timeCost.setText(BaseUtil.formatSecond(info.dutyTimeCost));
        view.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(info.dutyId)) {
                DutyDetailAct.show(context, info.dutyId);
            }
        });

        return view;
    }

    /**
     * Appends straight to the caller's container and clears nothing first, so calling it twice
     * duplicates the rows. Each property row is followed by a getLineView separator, including
     * after the last row. A null or empty list adds nothing.
     */
    public static void getUnitBasicView(final Context context, LinearLayout ll_content, List<BasicDefInfo> infos) {
        if (infos != null && infos.size() > 0) {
            for (BasicDefInfo info : infos) {
                View view = View.inflate(context, R.layout.build_field_items, null);
                TextView tv_title = (TextView) view.findViewById(R.id.build_file_items_tv_title);
                TextView tv_desc = (TextView) view.findViewById(R.id.build_file_items_tv_desc);
                tv_title.setText(BaseUtil.getStringValue(info.propName));
                // Value and unit are joined with no space: a value of "12" with a unit of "m"
                // displays "12m".
                tv_desc.setText(BaseUtil.getStringValue(info.propValue) + BaseUtil.getStringValue(info.propUnit));
                ll_content.addView(view);
                ll_content.addView(getLineView(context));
            }
        }
    }

    /**
     * Plan row showing a title and the type name from info.getTypeName(); a tap opens
     * InstPlanViewerAct with info.id.
     */
    public static View getUnitDynamicPlanView_1(final Context context, InstPlanInfo info) {
        View view = View.inflate(context, R.layout.unit_detail_dynamic_plan_item1, null);
        TextView tv_title = (TextView) view.findViewById(R.id.unit_detail_dynamic_plan_item_tv_title);
        TextView tv_desc = (TextView) view.findViewById(R.id.unit_detail_dynamic_plan_item_tv_desc);
        tv_title.setText(BaseUtil.getStringValue(info.title));
        tv_desc.setText(BaseUtil.getStringValue(info.getTypeName()));
        view.setOnClickListener(v -> InstPlanViewerAct.show(context, info.id));
        return view;
    }

    /**
     * The layout's root must be a Button because of the direct cast. A tap opens SetupListAct only
     * when unitId is non-empty.
     */
    public static View getUnitDynamicPlanView_2(final Context context, final String unitId, final String unitName) {
        Button btn = (Button) View.inflate(context, R.layout.unit_detail_dynamic_plan_item2, null);
        btn.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(unitId)) {
                SetupListAct.show(context, unitId, unitName);
            }
        });
        return btn;
    }

    /**
     * Builds an organisation header with one getPowerItem row for each non-null entry in
     * info.list. Rows are built with needClickListener false, so they hide the organisation label
     * and the arrow and ignore taps. It takes an Activity because getPowerItem requires one.
     */
    public static View getFirstPowerView(final Activity context, final String unitId, InstPlanFirstPowerInfo info, String pmtId, ArrayList<String> carIds) {
        View view = View.inflate(context, R.layout.plan_viewer_first_power_view, null);
        TextView tv_orgName = (TextView) view.findViewById(R.id.plan_viewer_first_power_view_tv_orgName);
        LinearLayout ll_content = (LinearLayout) view.findViewById(R.id.plan_viewer_first_power_view_ll_content);
        tv_orgName.setText(BaseUtil.getStringValue(info.orgName));
        if (info.list != null && info.list.size() > 0) {
            for (FirstPowerInfo fpi : info.list) {
                if (fpi != null) {
                    View view_item = getPowerItem(context, unitId, fpi, false, pmtId, carIds);
                    ll_content.addView(view_item);
                }
            }
        }
        return view;
    }

    /**
     * Adds up to three image tiles in a row, each with a caption under a square image. Tile width
     * is (MyApp.mWidth - 40dp) / 3 and height adds 25dp for the caption. For example, at 1080px
     * with 40dp = 120px, width = (1080 - 120) / 3 = 320 and height = 320 + 75 = 395 at 3x density.
     */
    public static void getPlanImagesView(Context context, final String unitId, LinearLayout ll_content, List<MediaInfo> infos) {
        if (infos != null && infos.size() > 0) {
            int width = (MyApp.mWidth - BaseAct.dip2px(context, 40)) / 3;
            int height = width + BaseAct.dip2px(context, 25);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
            // Only the middle tile gets 10dp side margins, which uses 20dp of the 40dp subtracted
            // above.
            LinearLayout.LayoutParams middleParams = new LinearLayout.LayoutParams(width, height);
            middleParams.leftMargin = BaseAct.dip2px(context, 10);
            middleParams.rightMargin = BaseAct.dip2px(context, 10);
            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(width, width);
            // Count is min(3, size): five images give 3 tiles and two images give 2. Anything past
            // the third item is never shown.
            int count = 3;
            if (infos.size() <= 3) {
                count = infos.size();
            }
            for (int i = 0; i < count; i++) {
                final MediaInfo info = infos.get(i);
                View view = View.inflate(context, R.layout.unit_planimage_items, null);
                // Index 1 is the middle tile and takes the margined params; tiles 0 and 2 share
                // the plain params.
                view.setLayoutParams(i == 1 ? middleParams : params);
                ImageView iv = (ImageView) view.findViewById(R.id.unit_pi_iv);
                // The image is forced square at tile width, which leaves the extra 25dp of height
                // for the caption TextView.
                iv.setLayoutParams(imageParams);
                TextView tv = (TextView) view.findViewById(R.id.unit_pi_tv);
                GlideUtils.showRound(context, Config.getImageOrVideoPath(info.multimediaThumbnail, "Android_Image_120_120"), iv, 3);
                tv.setText(BaseUtil.getStringValue(info.multimediaTitle));
                // A tap sends unitId and the item's original URL, not the thumbnail, to
                // UnitPmtTabtAct.
                view.setOnClickListener(v -> UnitPmtTabtAct.show(context, unitId, info.multimediaOriginal));
                ll_content.addView(view);
            }
        }
    }

    /**
     * A single needClickListener flag switches three things at once: the organisation label, the
     * arrow, and whether a tap opens FirstPowerAddAct. The listener is always attached but does
     * nothing when the flag is false. Location and task are hidden when empty.
     */
    public static View getPowerItem(Activity context, String unitId, FirstPowerInfo info, boolean needClickListener, String pmtId, ArrayList<String> carIds) {
        View view = View.inflate(context, R.layout.first_power_list_item, null);
        TextView tv_carNo = (TextView) view.findViewById(R.id.first_power_item_tv_carNo);
        TextView tv_orgName = (TextView) view.findViewById(R.id.first_power_item_tv_orgName);
        View arrow = view.findViewById(R.id.first_power_item_arrow);
        TextView tv_location = (TextView) view.findViewById(R.id.first_power_item_tv_location);
        TextView tv_desc = (TextView) view.findViewById(R.id.first_power_item_tv_desc);

        tv_carNo.setText(BaseUtil.getStringValue(info.carName));
        // The organisation is prefixed with a spaced bar so it reads as a suffix after the car
        // name on the same line.
        tv_orgName.setText("  |  " + BaseUtil.getStringValue(info.orgName));
        tv_orgName.setVisibility(needClickListener ? View.VISIBLE : View.GONE);
        tv_location.setText(BaseUtil.getStringValue(info.carParking));
        tv_location.setVisibility(TextUtils.isEmpty(info.carParking) ? View.GONE : View.VISIBLE);
        tv_desc.setText(BaseUtil.getStringValue(info.task));
        tv_desc.setVisibility(TextUtils.isEmpty(info.task) ? View.GONE : View.VISIBLE);

        arrow.setVisibility(needClickListener ? View.VISIBLE : View.GONE);
        view.setOnClickListener(v -> {
            if (needClickListener) {
                FirstPowerAddAct.show(context, unitId, info, pmtId, carIds);
            }
        });

        return view;
    }

    /**
     * Builds a titled group of 65dp rounded thumbnails loaded with the 90x90 size token. Here
     * every item, videos included, gets a plain tile with no play badge, because this layout has
     * no play icon lookup.
     */
    public static View getCommonPicsView(final Context context, int type, final String objectId, final boolean hasRemoveRight, MediaGroupInfo info) {
        View view = View.inflate(context, R.layout.common_pics_item, null);
        TextView tv = (TextView) view.findViewById(R.id.common_pics_item_tv);
        FlowLayout fl_tag = (FlowLayout) view.findViewById(R.id.common_pics_item_tag);
        tv.setText(BaseUtil.getStringValue(info.title));
        if (info.medias != null && info.medias.size() > 0) {
            LayoutParams mParams = new LayoutParams(MyApp.dip2px(context, 65), MyApp.dip2px(context, 65));
            for (MediaInfo mi : info.medias) {
                if (mi != null && !TextUtils.isEmpty(mi.multimediaOriginal)) {
                    View subView = View.inflate(context, R.layout.common_pics_item_image, null);
                    ImageView iv = (ImageView) subView.findViewById(R.id.common_pics_item_iv);
                    subView.setLayoutParams(mParams);
                    GlideUtils.showRound(context, Config.getImageOrVideoPath(mi.multimediaThumbnail, "Android_Image_90_90"), iv, 3);
                    subView.setTag(new MediaTag(mi, info.medias));
                    subView.setOnClickListener(v -> {
                        MediaTag tag = (MediaTag) v.getTag();
                        if (hasRemoveRight) {
                            // With hasRemoveRight the tap goes to ImageBroseManagerAct with type,
                            // objectId, the tag's list and the current item; without it the tap
                            // uses the same plain viewer as the other grids.
                            ImageBroseManagerAct.show(context, type, objectId, (ArrayList<MediaInfo>) tag.mList, tag.mCurrent);
                        } else {
                            BaseUtil.openPicOrVideo(context, tag);
                        }
                    });
                    fl_tag.addView(subView);
                }
            }
        }
        return view;
    }

    /**
     * Builds a duty-task dynamic entry: an author header, text, a time and one media area chosen
     * by recordType. Type 1 fills the image grid, 2 shows a video cover, and 3 shows a live
     * channel cover with the live tag.
     */
    public static View getDutyTaskDetailItemView(final Context context, DutyDynamicInfo info) {
        View view = View.inflate(context, R.layout.duty_task_detail_item_view, null);
        ImageView iv_head = (ImageView) view.findViewById(R.id.duty_task_detail_item_view_iv_head);
        TextView tv_name = (TextView) view.findViewById(R.id.duty_task_detail_item_view_tv_name);
        TextView tv_orgName = (TextView) view.findViewById(R.id.duty_task_detail_item_view_tv_orgName);
        TextView tv_desc = (TextView) view.findViewById(R.id.duty_task_detail_item_view_tv_desc);
        TextView tv_time = (TextView) view.findViewById(R.id.duty_task_detail_item_view_tv_time);
        NineGridlayout mNineGridlayout = (NineGridlayout) view.findViewById(R.id.duty_task_detail_item_view_iv_moreImage);
        RelativeLayout rl_video = (RelativeLayout) view.findViewById(R.id.duty_task_detail_item_view_rl_video);
        ImageView iv_cover = (ImageView) view.findViewById(R.id.duty_task_detail_item_view_iv_cover);
        ImageView iv_liveTag = (ImageView) view.findViewById(R.id.duty_task_detail_item_view_iv_liveTag);

        // Empty defaults keep the header blank, rather than failing, when the record has no user.
        String headIcon = "";
        String userName = "";
        String orgName = "";
        UserInfo user = info.user;
        if (user != null) {
            headIcon = BaseUtil.getStringValue(user.headIcon);
            userName = BaseUtil.getStringValue(user.realname);
            orgName = OrgUtils.getOrgTitle(user);
        }
        GlideUtils.showRound(context, Config.getImageOrVideoPath(headIcon, "Android_Image_120_120"), iv_head, 3);
        tv_name.setText(BaseUtil.getStringValue(userName));
        tv_orgName.setText(BaseUtil.getStringValue(orgName));
        tv_desc.setText(BaseUtil.getStringValue(info.recordContent));
        tv_desc.setVisibility(TextUtils.isEmpty(info.recordContent) ? View.GONE : View.VISIBLE);

        tv_time.setText(BaseUtil.getTimeStr(info.createTime));
        // Both media areas are hidden first and then one is re-enabled by type, so a recordType
        // outside 1 to 3 shows text only.
        mNineGridlayout.setVisibility(View.GONE);
        rl_video.setVisibility(View.GONE);

        if (info.recordType == 1) {// 有图片
            mNineGridlayout.setVisibility(View.VISIBLE);
            mNineGridlayout.setImagesData(info.medias, false, 7, null);
        } else if (info.recordType == 2) {
            rl_video.setVisibility(View.VISIBLE);
            iv_liveTag.setVisibility(View.GONE);

            if (info.medias != null && info.medias.size() > 0) {
                // Only the first media item is used for the video. If the list is empty or that
                // item is null, the video area stays visible with no cover and no click action.
                final MediaInfo mediaInfo = info.medias.get(0);
                if (mediaInfo != null) {
                    GlideUtils.load(context, Config.getImageOrVideoPath(mediaInfo.multimediaThumbnail, "Android_Image_360_200"), iv_cover);
                    rl_video.setOnClickListener(v -> BaseUtil.playVideo(context, Config.getImageOrVideoPath(mediaInfo.multimediaOriginal)));
                }
            }
        } else if (info.recordType == 3) {
            rl_video.setVisibility(View.VISIBLE);
            iv_liveTag.setVisibility(View.VISIBLE);

            if (info.live != null) {
                GlideUtils.load(context, Config.getImageOrVideoPath(info.live.channelCover, "Android_Image_360_200"), iv_cover);
                rl_video.setOnClickListener(v -> {
                    // The channel state is read when the cover is tapped, not when the view is
                    // built. State 20 shows a dialog with a single close button and opens nothing,
                    // 10 opens LiveDetailAct, and any other value opens LiveDetail2Act.
                    if (info.live.channelState == 20) {
                        new OarageAlertDialog(context).builder().setMsg("直播已结束，稍后可观看回放").setPositiveButton("关闭", v1 -> {
                        }).show();
                    } else {
                        if (info.live.channelState == 10) {// 正在直播
                            LiveDetailAct.show(context, info.live.id);
                        } else {
                            LiveDetail2Act.show(context, info.live.id);
                        }
                    }
                });
            }
        }

        return view;
    }

    /**
     * Builds the same time, text and recordType media logic as getDutyTaskDetailItemView, without
     * the author header, for a different layout.
     */
    public static View getDutyDetailItemView(final Context context, DutyDynamicInfo info) {
        View view = View.inflate(context, R.layout.duty_detail_item_view, null);
        TextView tv_time = (TextView) view.findViewById(R.id.duty_detail_item_view_tv_time);
        TextView tv_desc = (TextView) view.findViewById(R.id.duty_detail_item_view_tv_desc);
        NineGridlayout mNineGridlayout = (NineGridlayout) view.findViewById(R.id.duty_detail_item_view_iv_moreImage);
        RelativeLayout rl_video = (RelativeLayout) view.findViewById(R.id.duty_detail_item_view_rl_video);
        ImageView iv_cover = (ImageView) view.findViewById(R.id.duty_detail_item_view_iv_cover);
        ImageView iv_liveTag = (ImageView) view.findViewById(R.id.duty_detail_item_view_iv_liveTag);

        tv_time.setText(BaseUtil.getTimeStr(info.createTime));
        tv_desc.setText(BaseUtil.getStringValue(info.recordContent));
        tv_desc.setVisibility(TextUtils.isEmpty(info.recordContent) ? View.GONE : View.VISIBLE);
        // Resets both media areas before the type checks, so unknown types leave only the text and
        // time.
        mNineGridlayout.setVisibility(View.GONE);
        rl_video.setVisibility(View.GONE);

        if (info.recordType == 1) {
            mNineGridlayout.setVisibility(View.VISIBLE);
            mNineGridlayout.setImagesData(info.medias, false, 7, null);
        } else if (info.recordType == 2) {
            rl_video.setVisibility(View.VISIBLE);
            iv_liveTag.setVisibility(View.GONE);

            if (info.medias != null && info.medias.size() > 0) {
                final MediaInfo mediaInfo = info.medias.get(0);
                if (mediaInfo != null) {
                    GlideUtils.load(context, Config.getImageOrVideoPath(mediaInfo.multimediaThumbnail, "Android_Image_360_200"), iv_cover);
                    rl_video.setOnClickListener(v -> BaseUtil.playVideo(context, Config.getImageOrVideoPath(mediaInfo.multimediaOriginal)));
                }
            }
        } else if (info.recordType == 3) {
            rl_video.setVisibility(View.VISIBLE);
            iv_liveTag.setVisibility(View.VISIBLE);

            if (info.live != null) {
                GlideUtils.load(context, Config.getImageOrVideoPath(info.live.channelCover, "Android_Image_360_200"), iv_cover);
                rl_video.setOnClickListener(v -> {
                    // Same three-way live routing as the task item: 20 shows the ended-live
                    // dialog, 10 opens LiveDetailAct, and anything else opens LiveDetail2Act.
                    if (info.live.channelState == 20) {
                        new OarageAlertDialog(context).builder().setMsg("直播已结束，稍后可观看回放").setPositiveButton("关闭", v1 -> {
                        }).show();
                    } else {
                        if (info.live.channelState == 10) {// 正在直播
                            LiveDetailAct.show(context, info.live.id);
                        } else {
                            LiveDetail2Act.show(context, info.live.id);
                        }
                    }
                });
            }
        }
        return view;
    }

    /**
     * Map marker view showing only the car name; carLatlng must not be null.
     */
    public static View getPlanPoint(final Context context, CarLatlng carLatlng) {
        View view = View.inflate(context, R.layout.plan_point_item_view_normal, null);
        TextView tv = (TextView) view.findViewById(R.id.point_tv_carName);
        tv.setText(BaseUtil.getStringValue(carLatlng.carName));
        return view;
    }

    /**
     * Returns null for null info. The dot drawable depends on readOrNot, and summary, content and
     * map image are each hidden when their field is empty. A tap goes through readNotice, so the
     * action opens only after the server replies.
     */
    public static View getNoticeItemView(final Context context, final NoticeInfo info) {
        View view = null;
        if (info != null) {
            view = View.inflate(context, R.layout.notice_item, null);
            ImageView iv_point = (ImageView) view.findViewById(R.id.notice_item_iv_point);
            TextView tv_title = (TextView) view.findViewById(R.id.notice_item_tv_title);
            TextView tv_time = (TextView) view.findViewById(R.id.notice_item_tv_time);
            TextView tv_summary = (TextView) view.findViewById(R.id.notice_item_tv_summary);
            TextView tv_content = (TextView) view.findViewById(R.id.notice_item_tv_content);
            ImageView iv_map = (ImageView) view.findViewById(R.id.notice_item_iv_map);

            iv_point.setImageResource(info.readOrNot ? R.drawable.dot1_w : R.drawable.dot2_w);
            tv_title.setText(BaseUtil.getStringValue(info.type));
            tv_time.setText(BaseUtil.getTimeStr(info.createTime));
            tv_summary.setVisibility(TextUtils.isEmpty(info.summary) ? View.GONE : View.VISIBLE);
            tv_summary.setText(BaseUtil.getStringValue(info.summary));
            tv_content.setVisibility(TextUtils.isEmpty(info.content) ? View.GONE : View.VISIBLE);
            tv_content.setText(BaseUtil.getStringValue(info.content));
            iv_map.setVisibility(TextUtils.isEmpty(info.picUrl) ? View.GONE : View.VISIBLE);
            // The image load is issued even when picUrl is empty; in that case the map view is
            // already hidden by the line above.
            GlideUtils.load43(context, Config.getImageOrVideoPath(BaseUtil.getStringValue(info.picUrl), "Android_Image_600_300"), iv_map);

            view.setOnClickListener(v -> readNotice(context, info.id, info.action));
        }
        return view;
    }

    /**
     * 将消息标记为已读
     *
     * @param context
     * @param messageId
     * @param action
     */
    private static void readNotice(final Context context, String messageId, String action) {
        // 构造请求参数
        Map<String, String> map = new HashMap<String, String>();
        // The message id is the only request parameter and is sent through
        // BaseUtil.getStringValue.
        map.put("messageId", BaseUtil.getStringValue(messageId));
        // 标记消息已读返回消息未读数量并更新
        OkHttpHelper.getInstance().post(Config.getRealURL(context, "%s/my/notice/read"), map, new LoadingCallback<StringResult>(context, true, null) {

            @Override
            public void success(StringResult result) {
                // Everything below runs only when the reply has a non-empty body. An empty or null
                // result skips the count update, the events and opening the action, so the tap
                // then leads nowhere.
                if (result != null) {
                    if (!TextUtils.isEmpty(result.body)) {
                        // The body is read as the new unread count and negatives are clamped: "7"
                        // stays 7 and "-2" becomes 0.
                        int noticeCount = Integer.parseInt(result.body);
                        if (noticeCount <= 0) {
                            noticeCount = 0;
                        }
                        // Looks up the stored count row for the current user with ActiveAndroid
                        // and creates one with zero counts if none exists. Only noticeCount is
                        // overwritten before save, so the row's other count keeps its stored
                        // value.
                        MsgCountInfo mMsgCountInfo = new Select().from(MsgCountInfo.class).where(" userId = ? ", MyApp.getUserId_2()).executeSingle();
                        if (mMsgCountInfo == null) {
                            mMsgCountInfo = new MsgCountInfo(MyApp.getUserId_2(), 0, 0);
                        }
                        mMsgCountInfo.noticeCount = noticeCount;
                        mMsgCountInfo.save();
                        // Both events are posted after save, so subscribers that reload the row
                        // see the new count.
                        EventBus.getDefault().post("EVENT_UPDATE_NOTICE_COUNT");
                        EventBus.getDefault().post("EVENT_UPDATE_NOTICE");
                        // The notice's action is opened last, after the local state and events are
                        // updated.
                        ProtocolUtils.open(context, BaseUtil.getStringValue(action), false, null);
                    }
                }
            }
        });
    }

    /**
     * Reads a size hint from a file name of the form ...$W_H.ext, defaulting to 200x200. For
     * example, "p$640_480.jpg" takes "640_480" between the last '$' and the last '.', giving
     * 640x480. A name with no '$', or a segment that does not split into exactly two parts, keeps
     * the defaults.
     */
    private static MediaInfo switchToMediaInfo(String picUrl) {
        int width = 200;
        int height = 200;
        if (!TextUtils.isEmpty(picUrl)) {
            int i = picUrl.lastIndexOf('$');
            int j = picUrl.lastIndexOf(".");
            // i + 1 < j requires the '$' to come before the last dot with at least one character
            // between them; "a$.jpg" fails and keeps 200x200.
            if (i != -1 && j != -1 && i + 1 < j && j < picUrl.length()) {
                String substring = picUrl.substring(i + 1, j);
                if (!TextUtils.isEmpty(substring)) {
                    String[] split = substring.split("_");
                    if (split != null && split.length == 2) {
                        // A part that is not a number becomes 0 through getIntValue, so
                        // "p$x_480.jpg" gives a width of 0 and a height of 480.
                        width = getIntValue(split[0]);
                        height = getIntValue(split[1]);
                    }
                }
            }
        }
        return new MediaInfo(Config.getImageOrVideoPath(picUrl), width, height);
    }

    /**
     * Parses the digits before the first dot and returns 0 on null or on any parse failure: "12.9"
     * gives 12, "abc" gives 0, and "" gives 0.
     */
    private static int getIntValue(String str) {
        int value = 0;
        if (str != null) {
            try {
                int index = str.indexOf(".");
                value = Integer.parseInt(index != -1 ? str.substring(0, index) : str);
            } catch (Exception ignored) {
            }
        }
        return value;
    }

    /**
     * Splits a comma-separated list into MediaInfo items and skips empty entries: "a.jpg,,b.mp4"
     * gives two items. Null or empty input returns an empty list, never null. Each entry goes
     * through Config.getImageOrVideoPath without a size token.
     */
    public static ArrayList<MediaInfo> switchToMediaList(String pics) {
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
     * A full-width hairline 0.3dp high in light grey, for use between rows added to a vertical
     * LinearLayout, as getUnitBasicView does.
     */
    public static View getLineView(final Context context) {
        View line = new View(context);
        line.setBackgroundColor(0xFFDFDFDF);
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, BaseAct.dip2px(context, 0.3f));
        line.setLayoutParams(mLayoutParams);
        return line;
    }

    /**
     * A thicker counterpart of getLineView with a lighter fill. The View is created on
     * BaseAct.mCurrentAct, while the context argument is used only to convert the height to
     * pixels.
     */
    public static View getLineBroadView(final Context context) {
        View line = new View(BaseAct.mCurrentAct);
        line.setBackgroundColor(0xFFF0F0F0);
        // The wide separator spans the parent width at 10dp high.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, BaseAct.dip2px(context, 10));
        line.setLayoutParams(param);
        return line;
    }
}
