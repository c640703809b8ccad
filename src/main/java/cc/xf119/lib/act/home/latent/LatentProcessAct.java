/*
 * Handles one reported hazard: the user marks it solved or needing rectification, writes a
 * description, attaches photos and an optional video, and submits with the current location. Taps
 * on the outcome switches change isSolve and redraw the screen through updateResult. Location
 * callbacks fill mLat, mLng and the address text. On submit, getObjectKeys checks the input, then
 * uploads the media on a worker thread and joins the returned keys with commas. It then hands back
 * to the UI thread, where submit posts everything to the dispose endpoint. Picked contacts and
 * recorded videos come back through onActivityResult.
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
import cc.xf119.lib.act.home.PersonSelectAct;
import cc.xf119.lib.act.vedio.RecordVedioAct;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.BaseResult;
import cc.xf119.lib.bean.UserInfo;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.takePicture.PhotoMultiUtil;
import cc.xf119.lib.utils.ActUtil;
import cc.xf119.lib.utils.LocationUtil;
import cc.xf119.lib.utils.MapUtil;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 隐患处理
 */
public class LatentProcessAct extends BaseAct {
    PhotoMultiUtil mPhotoMultiUtil;
    TextView tv_address;
    LinearLayout ll_refresh;
    ImageView iv_add_video;
    ImageView iv_delete;
    EditText et_desc;
    RelativeLayout rl_select_person;
    LinearLayout ll_ok;
    ImageView iv_ok;
    TextView tv_ok;
    LinearLayout ll_no;
    ImageView iv_no;
    TextView tv_no;
    /**
     * Empty or null means no video is attached; addVideo sets it and the delete button clears it
     * back to "".
     */
    String mVideoPath;
    public String mLatentId;
    private String mLatentRegion;
    TextView tv_persion;
    /**
     * Starts as true, so the screen opens on the solved state; updateResult in processLogic draws
     * that state.
     */
    private boolean isSolve = true;

    /**
     * @param latentId 隐患Id
     */
    public static void show(Context context, String latentId) {
        // The id travels under "param_1", the same key processLogic reads back with
        // ActUtil.getString.
        Intent intent = new Intent(context, LatentProcessAct.class);
        intent.putExtra("param_1", latentId);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.latent_process_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle, mTVTopRight);
    }

    @Override
    protected void findViews() {
        tv_address = (TextView) findViewById(R.id.latent_process_tv_address);
        ll_refresh = (LinearLayout) findViewById(R.id.latent_process_ll_refresh);
        iv_add_video = (ImageView) findViewById(R.id.latent_process_iv_add_video);
        iv_delete = (ImageView) findViewById(R.id.latent_process_iv_delete);
        et_desc = (EditText) findViewById(R.id.latent_process_et_desc);
        rl_select_person = (RelativeLayout) findViewById(R.id.latent_process_select_person);
        ll_ok = (LinearLayout) findViewById(R.id.latent_process_ll_ok);
        iv_ok = (ImageView) findViewById(R.id.latent_process_iv_ok);
        tv_ok = (TextView) findViewById(R.id.latent_process_tv_ok);
        ll_no = (LinearLayout) findViewById(R.id.latent_process_ll_no);
        iv_no = (ImageView) findViewById(R.id.latent_process_iv_no);
        tv_no = (TextView) findViewById(R.id.latent_process_tv_no);
        tv_persion = (TextView) findViewById(R.id.drill_add_tv_persion);
    }

    @Override
    protected void setListener() {
        setOnclickListener(
                this,
                new int[]{
                        R.id.latent_process_ll_ok,
                        R.id.latent_process_ll_no,
                        R.id.latent_process_ll_refresh,
                        R.id.latent_process_iv_add_video,
                        R.id.latent_process_select_person
                }
        );
    }

    @Override
    protected void processLogic() {
        setTopTitle("处理隐患");
        mTVTopRight.setText("提交");
        mLatentId = ActUtil.getString(this, "param_1");
        mPhotoMultiUtil = new PhotoMultiUtil(this);
        // Starts locating at once so mLat and mLng can be filled before submit; until a fix
        // arrives they stay at -1 and getObjectKeys refuses to submit.
        new LocationUtil(this).startLocation();
        updateResult();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // The top-right button, labelled "提交" in processLogic, starts validation and upload; there
        // is no id branch for it below.
        if (view == mTVTopRight) {
            getObjectKeys();
        }
        int id = view.getId();
        if (id == R.id.latent_process_iv_add_video) {
            // With no video the tap opens the recorder with request code 100, the code
            // onActivityResult checks before calling addVideo. With a video it plays it instead.
            if (TextUtils.isEmpty(mVideoPath)) {
                Intent intent = new Intent(this, RecordVedioAct.class);
                intent.putExtra("type", 2);
                startActivityForResult(intent, 100);
            } else {
                playVideo();
            }
        } else if (id == R.id.latent_process_ll_ok) {//已处理
            isSolve = true;
            updateResult();
        } else if (id == R.id.latent_process_ll_no) {//需整改
            isSolve = false;
            updateResult();
        } else if (id == R.id.latent_process_ll_refresh) {//重新定位
            showLoading("定位中...");
            new LocationUtil(this).startLocation();
        } else if (id == R.id.latent_process_select_person) {
            // Passes the current selection so the picker can show it; the chosen list comes back
            // in onActivityResult under request code 3000.
            PersonSelectAct.show(this, mSelectContacts, 1, "GRID_MEMBER");
        }
    }

    /**
     * Returns only the userId of the first selected contact, or "" when nothing is selected or
     * that entry is null.
     */
    public String getUserId_2() {
        String userId = "";
        if (mSelectContacts != null && mSelectContacts.size() > 0) {
            UserInfo contactsInfo = mSelectContacts.get(0);
            if (contactsInfo != null) {
                userId = contactsInfo.userId;
            }
        }
        return userId;
    }

    private void getObjectKeys() {
        String userIds = getUserId_2();
        // The checks run in a fixed order and the first failure shows a toast and stops. A target
        // person is needed only when rectification is required. A location fix is needed in both
        // cases. So is a non-blank description. At least one photo is needed only when the hazard
        // is marked solved.
        if (!isSolve && TextUtils.isEmpty(userIds)) {
            toast("请选择安全员！");
            return;
        }
        if (mLat <= 0 || mLng <= 0) {
            toast("定位失败，请重新定位！");
            return;
        }
        if (TextUtils.isEmpty(et_desc.getText().toString().trim())) {
            toast("请填写文字描述！");
            return;
        }
        if (isSolve && mPhotoMultiUtil.getPhotos().size() <= 0) {
            toast("至少需要一张照片！");
            return;
        }
        showLoading();
        // Uploads run one after another on this worker thread, video first and then the photos in
        // list order. Each upload yields a key followed by a comma.
        new Thread() {
            @Override
            public void run() {
                final StringBuffer objectKeySB = new StringBuffer("");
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
                // Removes the trailing comma: a video key "a" and photo keys "b" and "c" build
                // "a,b,c," and become "a,b,c". With nothing to upload, which is possible in the
                // rectification case, the buffer stays empty and submit gets "".
                if (objectKeySB.length() > 1) {
                    objectKeySB.deleteCharAt(objectKeySB.length() - 1);
                }
                // The network post and its views must be handled on the UI thread, so the result
                // is handed back here; userIds was captured before the thread started.
                runOnUiThread(() -> {
                    hideLoading();
                    submit(userIds, objectKeySB.toString());
                });
            }
        }.start();
    }

    /**
     * 提交隐患信息
     */
    final void submit(String userIds, String objectKeys) {
        Map<String, String> params = new HashMap<>();
        params.put("latentId", mLatentId);
        // Sent as the text "true" or "false".
        params.put("solve", "" + isSolve);
        params.put("latentContent", et_desc.getText().toString().trim());
        params.put("latentLocation", tv_address.getText().toString().trim());
        params.put("latentLocationLat", mLat + "");
        params.put("latentLocationLng", mLng + "");
        params.put("targetUuserId", userIds);
        params.put("objectKeys", objectKeys);
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/latent/dispose"), params, new LoadingCallback<BaseResult>(this, true, null) {
            @Override
            public void success(BaseResult result) {
                toast("提交成功");
                finish();
            }
        });
    }

    public void updateResult() {
        // Both options are first reset to the unselected icon and grey text, then only the active
        // one is highlighted. This way repeated taps never leave both highlighted.
        iv_ok.setImageResource(R.drawable.icon_sure_ok_1);
        tv_ok.setTextColor(ContextCompat.getColor(this, R.color.text_color_a0));
        iv_no.setImageResource(R.drawable.icon_zp_ok_1);
        tv_no.setTextColor(ContextCompat.getColor(this, R.color.text_color_a0));
        if (isSolve) {
            iv_ok.setImageResource(R.drawable.icon_sure_ok_2);
            tv_ok.setTextColor(ContextCompat.getColor(this, R.color.status_default));
            // The person picker is shown only for the rectification case, matching the check in
            // getObjectKeys that asks for a person only then.
            rl_select_person.setVisibility(View.GONE);
        } else {
            iv_no.setImageResource(R.drawable.icon_zp_ok_2);
            tv_no.setTextColor(ContextCompat.getColor(this, R.color.status_default));
            rl_select_person.setVisibility(View.VISIBLE);
        }
    }

    private ArrayList<UserInfo> mSelectContacts = new ArrayList<>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to the photo helper first, whatever its request code, so it can
        // pick out its own camera or gallery results.
        mPhotoMultiUtil.onResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == 3000) {
                // The picker's result replaces the current selection entirely. Display names are
                // joined with "、" including a trailing one, so "A" and "B" show as "A、B、".
                ArrayList<UserInfo> infos = (ArrayList<UserInfo>) data.getSerializableExtra("list");
                mSelectContacts.clear();
                if (infos != null) {
                    mSelectContacts = infos;
                    String name = "";
                    for (UserInfo info : infos) {
                        name += info.realname + "、";
                    }
                    tv_persion.setText(name);
                } else {
                    tv_persion.setText("");
                }
            } else {
                // Any other successful result is treated as a recording; only request code 100
                // with a non-empty "path" attaches a video.
                String path = data.getStringExtra("path");
                if (!TextUtils.isEmpty(path) && requestCode == 100) {
                    addVideo(path);
                }
            }
        }
    }

    /**
     * -1 marks "no fix yet"; getObjectKeys rejects any value <= 0.
     */
    private double mLat = -1, mLng = -1;

    @Override
    public void getLocation(final BDLocation location) {
        if (location != null) {
            // The callback may arrive off the UI thread, so views are updated through
            // runOnUiThread. hideLoading also ends the "定位中..." dialog from a manual refresh.
            runOnUiThread(() -> {
                hideLoading();
                if (location != null) {
                    mLatentRegion = location.getProvince() + location.getCity() + location.getDistrict();
                    LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                    // The toast only warns the user; the coordinates below are stored either way.
                    if (!MapUtil.isLatLngEnabled(latLng)) {
                        toast("定位失败！");
                    }
                    mLat = location.getLatitude();
                    mLng = location.getLongitude();
                    // The street address is shown when present; otherwise the label reads "定位失败"
                    // while the coordinates stay stored.
                    if (!TextUtils.isEmpty(location.getAddress().address)) {
                        tv_address.setText(location.getAddress().address + "");
                    } else {
                        tv_address.setText("定位失败");
                    }
                }
            });
        } else {
            runOnUiThread(() -> {
                hideLoading();
                toast("定位失败！");
            });
        }
    }


    private void addVideo(String path) {
        mVideoPath = path;
        //获取视频的缩略图
        Bitmap bmp = ThumbnailUtils.createVideoThumbnail(mVideoPath,
                MediaStore.Images.Thumbnails.MINI_KIND);
        iv_add_video.setImageBitmap(bmp);
        iv_delete.setVisibility(View.VISIBLE);
        // Deleting clears mVideoPath, so the next tap on the add button records again instead of
        // playing.
        iv_delete.setOnClickListener(view -> {
            mVideoPath = "";
            iv_add_video.setImageResource(R.drawable.sy_img_shangchuan_jia_01);
            iv_delete.setVisibility(View.GONE);
        });
    }

    private void playVideo() {
        BaseUtil.playVideo(this, mVideoPath);
    }
}
