/*
 * Shows one hidden-danger record and the single top-right action the current user may take on it.
 * Each onResume calls loadDatas, which posts mLatentId to the latent detail endpoint; its success
 * callback stores the permission flag in hasRight and the record in mLatentInfo, then calls
 * updateUI to pick the action button and rebuild the views. The claim button runs showClaimDialog,
 * then latentClaim, which posts to the claim endpoint and calls loadDatas again on success so the
 * page redraws from fresh data. updateUI sizes its thumbnails with mParams, which processLogic
 * creates.
 */
package cc.xf119.lib.act.home.latent;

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
import cc.xf119.lib.bean.BaseResult;
import cc.xf119.lib.bean.LatentDetailResult;
import cc.xf119.lib.bean.LatentInfo;
import cc.xf119.lib.bean.MediaInfo;
import cc.xf119.lib.bean.MediaTag;
import cc.xf119.lib.libs.dialog.OarageAlertDialog;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.utils.ActUtil;
import cc.xf119.lib.utils.GlideUtils;
import cc.xf119.lib.utils.RightUtils;
import cc.xf119.lib.view.FlowLayout;
import cc.xf119.lib.view.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LatentDetailAct extends BaseAct {

    public String mLatentId;//隐患id
    public LatentInfo mLatentInfo;//隐患详情body

    /**
     * Passes the id under the "param_1" extra, the same key processLogic reads back with
     * ActUtil.getString.
     */
    public static void show(Context context, String latentId){
        Intent intent = new Intent(context,LatentDetailAct.class);
        intent.putExtra("param_1",latentId);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.latent_detail_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft,mTVTopTitle);
    }


    LinearLayout ll_content_media,ll_items;
    TextView tv_latentUserName,tv_latentCreateTime,tv_orgName,tv_latentType;

    @Override
    protected void findViews() {
        ll_content_media = (LinearLayout) findViewById(R.id.latent_detail_ll_content_media);
        ll_items = (LinearLayout) findViewById(R.id.latent_detail_ll_items);
        tv_latentUserName = (TextView) findViewById(R.id.latent_detail_tv_latentUserName);
        tv_latentCreateTime = (TextView) findViewById(R.id.latent_detail_tv_latentCreateTime);
        tv_orgName = (TextView) findViewById(R.id.latent_detail_tv_orgName);
        tv_latentType = (TextView) findViewById(R.id.latent_detail_tv_latentType);

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processLogic() {
        setTopTitle("隐患详情");
        // mLatentId stays empty if no id was passed, and loadDatas then sends no request.
        mLatentId = ActUtil.getString(this,"param_1");
        // Builds the 90dp by 90dp size that updateUI applies to every process thumbnail.
        mParams = new LinearLayout.LayoutParams(dip2px(this,90.0F),dip2px(this,90.0F));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume lets the page reflect changes made in the confirm, process or
        // review screens it opens.
        loadDatas();
    }

    /**
     * Does nothing while mLatentInfo is null, so it is only useful after a detail response
     * arrives.
     */
    public void updateUI(){
        if(mLatentInfo != null) {
            // A non-empty evaluation time hides the action button whatever the state or
            // permissions.
            if(!TextUtils.isEmpty(mLatentInfo.latentEvaluateTime)) {
                mTVTopRight.setVisibility(View.GONE);
            } else if (!TextUtils.isEmpty(mLatentInfo.latentState)) {
                // The state arrives as a string and is compared as a number below.
                int status = Integer.parseInt(mLatentInfo.latentState);
                // The branches are checked in order and the first match sets the button. Example:
                // state "20", hasRight true, latentCurrUserId "u1" and logged-in userId "u1" skips
                // confirm (not 10) and claim (a current user is set) and shows the process button.
                if(hasRight && status == 10) {//待确认
                    mTVTopRight.setVisibility(View.VISIBLE);
                    mTVTopRight.setText("确认");
                    mTVTopRight.setOnClickListener(v -> {
                        //跳转确认页面
                        LatentConfirmAct.show(this,mLatentId);
                    });
                }else if(hasRight && status == 20 && TextUtils.isEmpty(mLatentInfo.latentCurrUserId)) {//待处理
                    mTVTopRight.setVisibility(View.VISIBLE);
                    mTVTopRight.setText("认领");
                    mTVTopRight.setOnClickListener(v -> showClaimDialog());
                } else if(hasRight
                        && MyApp.getUser_2() != null && !TextUtils.isEmpty(MyApp.getUser_2().userId)
                        && !TextUtils.isEmpty(mLatentInfo.latentCurrUserId)
                        && MyApp.getUser_2().userId.equals(mLatentInfo.latentCurrUserId)
                        && status == 20) {//认领后
                    mTVTopRight.setVisibility(View.VISIBLE);
                    mTVTopRight.setText("处理");
                    mTVTopRight.setOnClickListener(v -> {
                        //跳转处理页面
                        LatentProcessAct.show(this,mLatentId);
                    });
                }else if((status == 30 || status == 40) && MyApp.getUser_2()!= null && !TextUtils.isEmpty(MyApp.getUser_2().userId)
                        && !TextUtils.isEmpty(mLatentInfo.latentUserId)
                        &&  MyApp.getUser_2().userId.equals(mLatentInfo.latentUserId)  ) {
                    mTVTopRight.setVisibility(View.VISIBLE);
                    mTVTopRight.setText("评价");
                    mTVTopRight.setOnClickListener(v -> {
                        //跳转评价页面
                        LatentReviewAct.show(this,mLatentId);
                    });
                } else  {
                    mTVTopRight.setVisibility(View.GONE);
                }
            } else {
                mTVTopRight.setVisibility(View.GONE);
            }
            String desc = mLatentInfo.latentContent;
            // Builds the description and attached-media block from latentContent and the record's
            // own medias.
            View detailView = ViewUtils.getDetailView(this,false,false,"",false,
                    "","",false,"",true,desc,true,mLatentInfo.medias);
            // Cleared first because updateUI runs after every reload, and adding alone would stack
            // duplicate blocks.
            ll_content_media.removeAllViews();
            ll_content_media.addView(detailView);
            tv_latentUserName.setText(mLatentInfo.latentUserName);
            // A null create time becomes an empty string; a non-null one is turned into text by
            // concatenation before formatting.
            tv_latentCreateTime.setText(BaseUtil.getTimeStr(mLatentInfo.latentCreateTime == null ?
                    "" : mLatentInfo.latentCreateTime+""));
            // Without a building name the org field keeps whatever text it already had.
            if(mLatentInfo.building != null && !TextUtils.isEmpty(mLatentInfo.building.buildingName)) {
                tv_orgName.setText(mLatentInfo.building.buildingName);
            }
            tv_latentType.setText(mLatentInfo.latentTagText);

            if(mLatentInfo.processes != null && mLatentInfo.processes.size() > 0) {
                // The timeline is cleared only when the new record has processes.
                ll_items.removeAllViews();
                // Each process becomes one inflated row with title, formatted time, content and a
                // flow of media thumbnails.
                for (LatentInfo.Process process : mLatentInfo.processes) {
                    View view = View.inflate(this,R.layout.latent_detail_item,null);
                    TextView tv_title = (TextView) view.findViewById(R.id.latent_item_tv_title);
                    TextView tv_time = (TextView) view.findViewById(R.id.latent_item_tv_time);
                    TextView tv_desc = (TextView) view.findViewById(R.id.latent_item_tv_desc);
                    FlowLayout ll_pic_content = (FlowLayout) view.findViewById(R.id.latent_item_ll_pic_content);
                    tv_title.setText(process.latentProcessTitle);
                    tv_time.setText(BaseUtil.getTimeStr(process.latentProcessTime));
                    tv_desc.setText(process.latentProcessContent);
                    ArrayList<MediaInfo> medias = process.medias;
                    ll_pic_content.removeAllViews();
                    if (medias != null && medias.size() > 0) {
                        for (MediaInfo mi : medias) {
                            // Skips null entries and entries without an original path, so they get
                            // no thumbnail.
                            if (mi != null && !TextUtils.isEmpty(mi.multimediaOriginal)) {
                                View media_view = View.inflate(this, R.layout.photo_item_normal, null);
                                media_view.setLayoutParams(mParams);
                                ImageView iv_icon = (ImageView) media_view.findViewById(R.id.photo_iv_icon);
                                ImageView iv_play = (ImageView) media_view.findViewById(R.id.photo_iv_play);
                                // Video is detected only by the original path ending in MP4, any
                                // case; "clip.mp4" becomes "CLIP.MP4" and shows the play icon,
                                // while "clip.mov" does not.
                                boolean isVideo = mi.multimediaOriginal.toUpperCase(Locale.getDefault()).endsWith("MP4");
                                iv_play.setVisibility(isVideo ? View.VISIBLE : View.GONE);
                                // The thumbnail path, not the original, is what gets loaded into
                                // the icon.
                                GlideUtils.load43(this, Config.getImageOrVideoPath( mi.multimediaThumbnail), iv_icon);
                                // The tag carries the tapped item and the process's full media
                                // list, which the click handler passes to BaseUtil.openPicOrVideo.
                                MediaTag mMediaTag = new MediaTag(mi, medias);
                                media_view.setTag(mMediaTag);
                                media_view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        MediaTag mediaTag = (MediaTag) v.getTag();
                                        BaseUtil.openPicOrVideo(LatentDetailAct.this,mediaTag);
                                    }
                                });
                                ll_pic_content.addView(media_view);
                            }
                        }
                    }
                    ll_items.addView(view);
                }
            }
        }
    }

    LinearLayout.LayoutParams mParams;
    /**
     * Starts false and is only overwritten when a response includes buttons, so a response without
     * them keeps the earlier value.
     */
    private boolean hasRight = false;
    public void loadDatas(){
        if(!TextUtils.isEmpty(mLatentId)) {
            Map<String, String> map = new HashMap<>();
            map.put("latentId", mLatentId);
            // The path template is passed through Config.getRealURL, which fills the %s.
            OkHttpHelper.getInstance().post(Config.getRealURL(this,"%s/latent/detail"), map,
                    new LoadingCallback<LatentDetailResult>(this, null) {

                        @Override
                        public void success(LatentDetailResult result) {
                            // A null result or body leaves the current screen unchanged.
                            if (result != null && result.body != null) {
                                if(result.buttons!=null) {
                                    hasRight = RightUtils.hasLatentRight(result.buttons);
                                }
                                mLatentInfo = result.body;
                                updateUI();
                            }
                        }
                    });
        }
    }

    //显示隐患认领确认框
    public void showClaimDialog(){
        // Only the positive button is wired, to latentClaim; the negative button has no listener
        // of its own.
        new OarageAlertDialog(this).builder()
                .setTitle("隐患认领")
                .setMsg("您确认要认领此隐患吗？")
                .setPositiveButton("确认", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        latentClaim();
                    }
                }).setNegativeButton("取消", null).show();
    }

    //隐患-认领隐患
    public void latentClaim(){
        Map<String, String> map = new HashMap<>();
        map.put("latentId",mLatentId);
        // Sends only the latentId; the response body is not read beyond its code.
        OkHttpHelper.getInstance().post(Config.getRealURL(this,"%s/latent/claim"), map,
            new LoadingCallback<BaseResult>(this, null) {
                @Override
                public void success(BaseResult result) {
                if (result != null) {
                    // Reacts only when the code equals "00000"; any other code produces no toast
                    // and no reload.
                    if ("00000".equals(result.code)) {
                        toast("认领成功！");
                        // Reloading makes updateUI re-decide the button from the server's updated
                        // record.
                        loadDatas();
                    }
                }
                }
            });
    }
}
