/*
 * Screen for confirming or rejecting one hazard record, identified by the id passed to show().
 * processLogic starts location, draws the initial reject state and loads the hazard detail. The
 * detail callback then loads the tag list, so a saved tag is already selected when the chips are
 * drawn. Location callbacks fill mLat/mLng, and getObjectKeys checks them before anything is sent.
 * getObjectKeys uploads the chosen video and photos on a worker thread, then hands the joined keys
 * to submit on the UI thread, which posts the confirm request with the form fields.
 */
package cc.xf119.lib.act.home.latent;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.BuildAroundListAct;
import cc.xf119.lib.act.vedio.RecordVedioAct;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.BaseResult;
import cc.xf119.lib.bean.KeyValue;
import cc.xf119.lib.bean.LatentDetailResult;
import cc.xf119.lib.bean.LatentInfo;
import cc.xf119.lib.bean.TagResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.takePicture.PhotoMultiUtil;
import cc.xf119.lib.utils.ActUtil;
import cc.xf119.lib.utils.LocationUtil;
import cc.xf119.lib.view.FlowLayout;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LatentConfirmAct extends BaseAct {
    TextView tv_back, tv_ok, tv_address, tv_buildName;
    LinearLayout ll_refresh;
    ImageView iv_add_video, iv_delete;
    EditText et_desc;
    FlowLayout ll_tags;
    RelativeLayout rl_select_unit;
    LinearLayout ll_type;
    LinearLayout ll_medias;

    PhotoMultiUtil mPhotoMultiUtil;
    /**
     * Path of the recorded video. Null or empty means no video, so a click on the add-video image
     * records one instead of playing it.
     */
    String mVideoPath;

    /**
     * Stays empty until a building is returned in onActivityResult, and is sent as buildingId
     * either way.
     */
    public String mBuildId = "";
    /**
     * -1 marks "not located yet". getObjectKeys refuses to submit while either value is zero or
     * below.
     */
    private double mLat = -1, mLng = -1;
    /**
     * Chosen with the back/ok buttons. It controls which sections updateResult shows and is sent
     * as the isConfirm parameter.
     */
    public boolean isConfirm = false;

    /**
     * Filled by loadTagDatas. mSelectedTag is matched against these entries with equals() in
     * updateTags.
     */
    private ArrayList<KeyValue> mAllTags = new ArrayList<>();
    private KeyValue mSelectedTag = null;
    private String mLatentId;
    private LatentInfo mLatentInfo;

    /**
     * The id travels as the "param_1" extra, which processLogic reads back with ActUtil.getString.
     */
    public static void show(Context ctx, String latentId) {
        Intent intent = new Intent(ctx, LatentConfirmAct.class);
        intent.putExtra("param_1", latentId);
        ctx.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.latent_confirm_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle, mTVTopRight);
    }

    @Override
    protected void findViews() {
        tv_back = (TextView) findViewById(R.id.latent_confirm_tv_back);
        tv_ok = (TextView) findViewById(R.id.latent_confirm_tv_ok);
        tv_address = (TextView) findViewById(R.id.latent_confirm_tv_address);
        ll_refresh = (LinearLayout) findViewById(R.id.latent_confirm_ll_refresh);
        iv_add_video = (ImageView) findViewById(R.id.latent_confirm_iv_add_video);
        iv_delete = (ImageView) findViewById(R.id.latent_confirm_iv_delete);
        et_desc = (EditText) findViewById(R.id.latent_confirm_et_desc);
        ll_tags = (FlowLayout) findViewById(R.id.latent_confirm_ll_tags);
        rl_select_unit = (RelativeLayout) findViewById(R.id.latent_confirm_rl_select_unit);
        ll_type = (LinearLayout) findViewById(R.id.latent_confirm_ll_type);
        ll_medias = (LinearLayout) findViewById(R.id.latent_confirm_ll_medias);
        tv_buildName = (TextView) findViewById(R.id.latent_config_tv_buildName);
    }

    @Override
    protected void setListener() {
        setOnclickListener(this, new int[]{
                R.id.latent_confirm_tv_back, R.id.latent_confirm_tv_ok,
                R.id.latent_confirm_ll_refresh, R.id.latent_confirm_iv_add_video,
                R.id.latent_confirm_rl_select_unit});
    }

    @Override
    protected void processLogic() {
        setTopTitle("隐患确认");
        mTVTopRight.setText("提交");

        // updateResult runs before any user choice, so with isConfirm false the unit, type and
        // media sections start hidden. Location is asynchronous and arrives through the
        // getLocation callbacks.
        mLatentId = ActUtil.getString(this, "param_1");
        new LocationUtil(this).startLocation();
        mPhotoMultiUtil = new PhotoMultiUtil(this);
        updateResult();

        getLatentDetail();
    }

    @Override
    public void getLocationLatLng(final LatLng latlng) {
        // Views and the loading dialog are only touched on the UI thread. A null latlng keeps the
        // previous coordinates, so a failed refresh after a good fix still allows submission.
        runOnUiThread(() -> {
            if (latlng != null) {
                mLat = latlng.latitude;
                mLng = latlng.longitude;
            }
            hideLoading();
        });
    }

    @Override
    public void getLocationAddress(final String address) {
        runOnUiThread(() -> {
            tv_address.setText(BaseUtil.getStringValue(address));
            hideLoading();
        });
    }

    public void getLatentDetail() {
        // Does nothing when no id was passed. A tag is preselected only if the record has both a
        // tag key and its text, and loadTagDatas is called after that so the first drawing already
        // shows it.
        if (!TextUtils.isEmpty(mLatentId)) {
            Map<String, String> map = new HashMap<>();
            map.put("latentId", mLatentId);
            OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/latent/detail"), map, new
                    LoadingCallback<LatentDetailResult>(this, null) {
                        @Override
                        public void success(LatentDetailResult result) {
                            if (result != null && result.body != null) {
                                mLatentInfo = result.body;
                                String key = mLatentInfo.latentTag;
                                String value = mLatentInfo.latentTagText;
                                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                                    mSelectedTag = new KeyValue(key, value);
                                }
                                loadTagDatas();
                            }
                        }
                    });
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        hideSoftInput(et_desc);
        // The submit button is recognised by view identity rather than id. The id checks below
        // still run for it and simply match nothing.
        if (view == mTVTopRight) {
            getObjectKeys();
        }
        int i = view.getId();
        if (i == R.id.latent_confirm_iv_add_video) {
            // With no video yet, opens the recorder with type 2 under request code 100, which
            // onActivityResult routes to addVideo. Otherwise it plays the stored file.
            if (TextUtils.isEmpty(mVideoPath)) {
                Intent intent = new Intent(this, RecordVedioAct.class);
                intent.putExtra("type", 2);
                startActivityForResult(intent, 100);
            }else {
                BaseUtil.playVideo(this,mVideoPath);
            }

        } else if (i == R.id.latent_confirm_ll_refresh) {
            showLoading("定位中...");
            new LocationUtil(this).startLocation();

        } else if (i == R.id.latent_confirm_tv_back) {
            // These two buttons only switch the mode and redraw. Sending happens only through the
            // top-right button.
            isConfirm = false;
            updateResult();

        } else if (i == R.id.latent_confirm_tv_ok) {
            isConfirm = true;
            updateResult();

        } else if (i == R.id.latent_confirm_rl_select_unit) {
            // Needs the detail to have loaded with both coordinates present. The strings are
            // parsed as doubles and used as the centre for the building list opened with request
            // code 101.
            if (mLatentInfo != null && !TextUtils.isEmpty(mLatentInfo.latentLocationLat)
                    && !TextUtils.isEmpty(mLatentInfo.latentLocationLng)) {
                double lat = Double.parseDouble(mLatentInfo.latentLocationLat);
                double lng = Double.parseDouble(mLatentInfo.latentLocationLng);
                LatLng latLng = new LatLng(lat, lng);
                BuildAroundListAct.show(this, 101, latLng);
            }

        }
    }

    /**
     * 上传图片 视频
     */
    private void getObjectKeys() {
        //上传成功==提交
        if (mLat <= 0 || mLng <= 0) {
            // Both checks run before any upload, so a missing location fix or an empty trimmed
            // description costs no network work.
            toast("定位失败，请重新定位！");
            return;
        }
        if (TextUtils.isEmpty(et_desc.getText().toString().trim())) {
            toast("请填写文字描述！");
            return;
        }
        showLoading();
        // Uploads block, so they run on a new thread. The result is handed back to the UI thread
        // before submit touches views.
        new Thread() {
            @Override
            public void run() {
                StringBuffer objectKeySB = new StringBuffer("");
                if (!TextUtils.isEmpty(mVideoPath)) {
                    objectKeySB.append(BaseUtil.uploadOSSPic(mVideoPath, false)).append(",");
                }
                if (mPhotoMultiUtil.getPhotos() != null && mPhotoMultiUtil.getPhotos().size() > 0) {
                    for (int i = 0; i < mPhotoMultiUtil.getPhotos().size(); i++) {
                        objectKeySB.append(BaseUtil.uploadOSSPic(mPhotoMultiUtil.getPhotos().get(i), true)).append(",");
                    }
                }
                // A failed upload gives an empty key, so the list has an empty piece.
                if (objectKeySB.indexOf(",") == 0 || objectKeySB.indexOf(",,") >= 0) {
                    showUploadFailed();
                    return;
                }
                // Each key is followed by a comma. For example, video "v1" and photos "p1", "p2"
                // give "v1,p1,p2,", and the last comma is removed to give "v1,p1,p2". With no
                // media the buffer stays empty and submit receives "".
                if (objectKeySB.length() > 1) {
                    objectKeySB.deleteCharAt(objectKeySB.length() - 1);
                }
                runOnUiThread(() -> {
                    hideLoading();
                    submit(objectKeySB.toString());
                });
            }
        }.start();
    }

    /**
     * 提交所有数据
     * @param objectKeys key
     */
    final void submit(String objectKeys) {
        Map<String, String> params = new HashMap<>();
        // With no tag selected, or one with an empty key, an empty latentTag is sent.
        String tag = mSelectedTag != null && !TextUtils.isEmpty(mSelectedTag.key) ? mSelectedTag.key : "";
        params.put("latentId", mLatentId);
        // The boolean and the coordinates are sent as their Java string forms, such as "true" or
        // "-1.0".
        params.put("isConfirm", "" + isConfirm);
        params.put("latentTag", tag);
        params.put("latentTitle", "默认title");
        params.put("latentContent", et_desc.getText().toString().trim());
        params.put("latentLocation", tv_address.getText().toString().trim());
        params.put("latentLocationLat", "" + mLat);
        params.put("latentLocationLng", "" + mLng);
        params.put("buildingId", mBuildId);
        params.put("objectKeys", objectKeys);
        hideLoading();
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/latent/confirm"), params, new
                LoadingCallback<BaseResult>(this, true, null) {
                    @Override
                    public void success(BaseResult result) {
                        // The screen closes only after the server reports success.
                        toast("提交成功");
                        finish();
                    }
                });
    }

    private void loadTagDatas() {
        OkHttpHelper.getInstance().post(Config.getRealURL(LatentConfirmAct.this,
                "%s/public/constant/TagsLatentTag/"), null, new LoadingCallback<TagResult>
                (LatentConfirmAct.this, null) {
            @Override
            public void success(TagResult result) {
                // Every entry of the returned map becomes a KeyValue, appended in the map's
                // iteration order. The chips are then redrawn.
                if (result != null && result.body != null && result.body.size() >= 0) {
                    Iterator<Map.Entry<String, String>> iter = result.body.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry<String, String> entry = iter.next();
                        String key = entry.getKey();
                        String val = entry.getValue();
                        mAllTags.add(new KeyValue(key, val));
                    }
                    updateTags();
                }
            }
        });
    }

    private void updateTags() {
        // All chips are rebuilt on every call. That keeps only the entry equal to mSelectedTag
        // highlighted, and every chip looks normal when nothing is selected.
        ll_tags.removeAllViews();
        for (KeyValue kv : mAllTags) {
            View item_view = View.inflate(this, R.layout.tag_item, null);
            TextView tv = (TextView) item_view.findViewById(R.id.tag_item_tv);
            // The KeyValue is stored on the view so the shared click handler can recover it. A
            // click sets the selection and redraws, which moves the highlight.
            tv.setTag(kv);
            tv.setText(kv.value);
            if (mSelectedTag == null) {
                tv.setBackgroundResource(R.drawable.tag_tv_border_normal);
                tv.setTextColor(ContextCompat.getColor(this, R.color.text_color_a0));
            } else if (kv.equals(mSelectedTag)) {
                tv.setBackgroundResource(R.drawable.tag_tv_border_selected);
                tv.setTextColor(ContextCompat.getColor(this, R.color.text_color_white));
            } else {
                tv.setBackgroundResource(R.drawable.tag_tv_border_normal);
                tv.setTextColor(ContextCompat.getColor(this, R.color.text_color_a0));
            }
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    KeyValue kv = (KeyValue) v.getTag();
                    mSelectedTag = kv;
                    updateTags();
                }
            });
            ll_tags.addView(item_view);
        }
    }

    public void updateResult() {
        // Both buttons are first reset to the unselected look, and then only the chosen one is
        // highlighted. Confirm mode also reveals the unit, type and media sections.
        tv_back.setBackgroundResource(R.drawable.icon_confirm_1);
        tv_ok.setBackgroundResource(R.drawable.icon_confirm_1);
        tv_back.setTextColor(0xFFF96D3A);
        tv_ok.setTextColor(0xFFF96D3A);

        if (isConfirm) {
            tv_ok.setBackgroundResource(R.drawable.icon_confirm_2);
            tv_ok.setTextColor(0xFFFFFFFF);

            rl_select_unit.setVisibility(View.VISIBLE);
            ll_type.setVisibility(View.VISIBLE);
            ll_medias.setVisibility(View.VISIBLE);

        } else {
            tv_back.setBackgroundResource(R.drawable.icon_confirm_2);
            tv_back.setTextColor(0xFFFFFFFF);

            rl_select_unit.setVisibility(View.GONE);
            ll_type.setVisibility(View.GONE);
            ll_medias.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /*  处理照片多选  */
        mPhotoMultiUtil.onResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && data != null) {
            // A building result carries the BuildName and BuildId extras. The name is shown, and
            // the id is kept for submit.
            if (requestCode == 201) {
                String buildName = data.getStringExtra("BuildName");
                String buildId = data.getStringExtra("BuildId");
                tv_buildName.setText(buildName);
                mBuildId= buildId;

            }else {
                // Other results are used only when they carry a non-empty "path". Request code 100
                // is the video recorder.
                String path = data.getStringExtra("path");
                if (!TextUtils.isEmpty(path)) {
                    switch (requestCode) {
                        case 100:   //视频
                            addVideo(path);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Stores the path and shows a thumbnail of the video. The delete button clears the path and
     * restores the add icon, so the next click records a new video.
     */
    private void addVideo(final String path) {
        mVideoPath = path;
        Bitmap bmp = ThumbnailUtils.createVideoThumbnail(mVideoPath, MediaStore.Images
                .Thumbnails.MINI_KIND);
        iv_add_video.setImageBitmap(bmp);
        iv_delete.setVisibility(View.VISIBLE);
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mVideoPath = "";
                iv_add_video.setImageResource(R.drawable.sy_img_shangchuan_jia_01);
                iv_delete.setVisibility(View.GONE);
            }
        });

    }

}
