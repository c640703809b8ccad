/*
 * Screen that completes a unit familiarization: it shows the tag info passed in the launching
 * Intent, lets the user attach one video (recorded or picked from the gallery) plus photos, then
 * uploads the files and posts the record. show() puts the UnitInspTagInfo under "param_1", and
 * processLogic() reads it back to fill the header and the tag chips. Tapping OK runs
 * getObjectKeys(), which uploads files on a background thread and joins the returned keys with
 * commas into objectKeys. It then calls submit() on the UI thread, which sends objectKeys with the
 * tag's unit and location fields. onActivityResult() passes results to PhotoMultiUtil and to
 * addVideo(), which holds the single mVideoPath.
 */
package cc.xf119.lib.act.home.unit;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.vedio.RecordVedioAct;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.BaseResult;
import cc.xf119.lib.bean.UnitInspTagInfo;
import cc.xf119.lib.libs.dialog.OarageSheetDialog;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.takePicture.PhotoMultiUtil;
import cc.xf119.lib.utils.UriUtils;
import cc.xf119.lib.view.FlowLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * Describe : 完成熟悉
 */
public class UnitInspFinishAct extends BaseAct {

    /**
     * Tag info received through the launching Intent; submit() reads the unit id and location from
     * it, so it has to be set before OK is tapped.
     */
    private UnitInspTagInfo mUnitInspTagInfo;


    Button btn_ok;
    EditText et_remark;
    FlowLayout fl_inspection_tag;
    ImageView iv_icon;
    TextView tv_title;
    //图片上传
    PhotoMultiUtil mPhotoMultiUtil;

    ImageView iv_add_video;
    ImageView iv_delete;
    /**
     * Path of the one attached video; empty or null means no video. It is set by addVideo() and
     * reset to an empty string by the delete button.
     */
    String mVideoPath;

    /**
     * Comma-joined upload keys, built by getObjectKeys() on its worker thread and read by submit()
     * after the switch back to the UI thread.
     */
    String objectKeys = "";

    /**
     * Starts this screen with tagInfo under "param_1", the key processLogic() reads; putExtra here
     * relies on UnitInspTagInfo being Serializable.
     */
    public static void show(Context cxt, UnitInspTagInfo tagInfo) {
        Intent intent = new Intent(cxt, UnitInspFinishAct.class);
        intent.putExtra("param_1", tagInfo);
        cxt.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return UnitInspFinishAct.this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.unit_insp_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void findViews() {
        iv_icon = (ImageView) findViewById(R.id.unit_insp_iv_icon);
        tv_title = (TextView) findViewById(R.id.unit_insp_tv_title);
        fl_inspection_tag = (FlowLayout) findViewById(R.id.unit_insp_tag);
        et_remark = (EditText) findViewById(R.id.unit_insp_et_remark);
        btn_ok = (Button) findViewById(R.id.unit_insp_btn_ok);
        iv_add_video = (ImageView) findViewById(R.id.unit_insp_add_iv_add_video);
        iv_delete = (ImageView) findViewById(R.id.latent_add_iv_delete);
    }

    @Override
    protected void setListener() {
        // Only the OK button and the add-video image go to this class's onClick; the delete icon
        // gets its own listener in addVideo().
        setOnclickListener(UnitInspFinishAct.this, new int[]{R.id.unit_insp_btn_ok, R.id.unit_insp_add_iv_add_video});
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.unit_insp_add_iv_add_video) {
            new OarageSheetDialog(UnitInspFinishAct.this)
                    .builder()
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .addSheetItem("拍摄", OarageSheetDialog.SheetItemColor.Blue, which -> {

                        Intent intent = new Intent(UnitInspFinishAct.this, RecordVedioAct.class);
                        intent.putExtra("type",2);
                        // Request code 100 marks a recorded video; onActivityResult() reads the
                        // "path" extra only for this code.
                        startActivityForResult(intent, 100);

                    })
                    .addSheetItem("从相册选取", OarageSheetDialog.SheetItemColor.Blue, which -> {

                        selectVideo();

                    }).show();
        } else if (id == R.id.unit_insp_btn_ok) {
            // Uploads come first; submit() runs only after getObjectKeys() has built objectKeys.
            getObjectKeys();
        }
    }

    @Override
    protected void processLogic() {
        setTopTitle("完成熟悉");
        mPhotoMultiUtil = new PhotoMultiUtil(UnitInspFinishAct.this);
        mUnitInspTagInfo = (UnitInspTagInfo) getIntent().getSerializableExtra("param_1");
        if (mUnitInspTagInfo != null) {
            // A type of 1 shows the on-site header; any other value shows the online one.
            if (mUnitInspTagInfo.type == 1) {
                iv_icon.setImageResource(R.drawable.dw_sx_top_chatu02);
                tv_title.setText("你正在现场熟悉");
            } else {
                iv_icon.setImageResource(R.drawable.dw_sx_top_chatu01);
                tv_title.setText("你正在线上熟悉");
            }
            if (!TextUtils.isEmpty(mUnitInspTagInfo.opts)) {
                // opts is a comma-separated list, and each piece becomes one chip: "A,B" gives two
                // chips.
                String[] tags = mUnitInspTagInfo.opts.split(",");
                if (tags != null && tags.length > 0) {
                    // Clears any existing chips so the layout holds only these tags.
                    fl_inspection_tag.removeAllViews();
                    for (String s : tags) {
                        View view = View.inflate(this, R.layout.level_tag_item, null);
                        TextView tv = (TextView) view.findViewById(R.id.tag_item_tv);
                        tv.setBackgroundResource(R.drawable.tv_border_1);
                        tv.setTextColor(ContextCompat.getColor(this, R.color.text_color_a0));
                        tv.setText(BaseUtil.getStringValue(s));
                        fl_inspection_tag.addView(view);
                    }
                }
            }
        }
    }

    private void getObjectKeys() {
        showLoading();
        // Uploads run off the UI thread because uploadOSSPic is called synchronously and its
        // return value is used directly as the key.
        new Thread() {
            @Override
            public void run() {
                StringBuffer objectKeySB = new StringBuffer("");
                if (!TextUtils.isEmpty(mVideoPath)) {
                    // The video key goes first, uploaded with false as the second argument; the
                    // photo keys follow, uploaded with true.
                    objectKeySB.append(BaseUtil.uploadOSSPic(mVideoPath, false)).append(",");
                }
                if (mPhotoMultiUtil.getPhotos() != null && mPhotoMultiUtil.getPhotos().size() > 0) {
                    for (int i = 0; i < mPhotoMultiUtil.getPhotos().size(); i++) {
                        String path = mPhotoMultiUtil.getPhotos().get(i);
                        objectKeySB.append(BaseUtil.uploadOSSPic(path, true)).append(",");
                    }
                }
                // Drops the trailing comma, so "k1,k2," becomes "k1,k2"; with nothing attached the
                // buffer stays empty and objectKeys is sent as "".
                if(objectKeySB.length() > 1){
                    objectKeySB.deleteCharAt(objectKeySB.length() - 1); //去除最后一个逗号
                }

                objectKeys = objectKeySB.toString();
                // Returns to the UI thread to hide the loading view and post, since submit() reads
                // et_remark and starts the request from there.
                runOnUiThread(() -> {
                    hideLoading();
                    submit();
                });
            }
        }.start();
    }


    /**
     * Posts the record with the unit id as enterpriseId, the location and its lat/lng from the tag
     * info, the trimmed remark as content, and objectKeys. On success it shows a toast and closes
     * the screen.
     */
    final void submit() {

        Map<String, String> params = new HashMap<>();
        params.put("enterpriseId", mUnitInspTagInfo.unitId);
        params.put("location", mUnitInspTagInfo.location);
        params.put("locationLat", mUnitInspTagInfo.lat);
        params.put("locationLng", mUnitInspTagInfo.lng);
        params.put("content", et_remark.getText().toString().trim());
        params.put("objectKeys", objectKeys);
        OkHttpHelper.getInstance().post(Config.getRealURL(UnitInspFinishAct.this, "%s/unit/inst/familiarize/create/20170517"), params, new LoadingCallback<BaseResult>(UnitInspFinishAct.this, true, null) {
            @Override
            public void success(BaseResult res) {
                toast("提交成功");
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result reaches PhotoMultiUtil first, so photo picks are handled whatever the
        // request code is.
        mPhotoMultiUtil.onResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            // Request code 1 is the gallery pick started by selectVideo(); its result carries a
            // content Uri.
            if(requestCode == 1){
                Uri uri = data.getData();
                Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                if (cursor != null) {
                    try {
                        // Column 5 is read only for logging, and only when the cursor has more
                        // than five columns; finally closes the cursor in every case.
                        if (cursor.moveToFirst() && cursor.getColumnCount() > 5) {
                            int size = cursor.getInt(5);
                            Log.e("VideoPick", "size=" + size);
                        }
                    } finally {
                        cursor.close();
                    }
                }

                // Turns the Uri into a file path, which the thumbnail and the upload both need; an
                // empty result attaches nothing.
                String path = UriUtils.getPath(this, uri);

                if(!TextUtils.isEmpty(path)){
                    addVideo(path);
                }

            }else{
                String path = data.getStringExtra("path");
                // Other request codes also land in this branch, so the path is used only for code
                // 100 from RecordVedioAct.
                if (!TextUtils.isEmpty(path) && requestCode == 100) {
                    addVideo(path);
                }
            }
        }
    }

    /**
     * @功能描述 : 从相册选取视频
     */
    public void selectVideo() {
        Intent intent = new Intent();
        intent.setType("video/*"); // 选择视频
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Asks for content of any video type; the result returns to onActivityResult() with
        // request code 1.
        startActivityForResult(intent, 1);
    }

    /**
     * @param path 视频地址
     * @功能描述 : 添加视频
     */
    private void addVideo(String path) {
        // A new pick replaces any earlier video, so at most one video is uploaded.
        mVideoPath = path;
        // Builds a mini thumbnail from the file to show on the add button.
        Bitmap bmp = ThumbnailUtils.createVideoThumbnail(mVideoPath, MediaStore.Video.Thumbnails.MINI_KIND);
        iv_add_video.setImageBitmap(bmp);
        iv_delete.setVisibility(View.VISIBLE);
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set to an empty string rather than null; getObjectKeys() then skips the video
                // through TextUtils.isEmpty, and the placeholder image comes back.
                mVideoPath = "";
                iv_add_video.setImageResource(R.drawable.sy_img_shangchuan_jia_01);
                iv_delete.setVisibility(View.GONE);
            }
        });
    }

}
