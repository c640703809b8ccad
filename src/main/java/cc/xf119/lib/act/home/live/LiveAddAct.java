/*
 * Builds a live-session publishing screen: the user picks a channel, enters a title, optionally
 * sets a cover photo and tags users, then starts a stream. The top-right button runs checkValue,
 * then uploadMedias uploads the cover on a worker thread, and mHandler hands the resulting key
 * back to save on the main thread. save posts the form and, when the server returns a non-empty
 * body, passes it to startPushStream as the push URL. Activity results fill mPath and
 * mSelectedList, the channel sheet or intent fills mKeyValue, and location callbacks fill mLatLng
 * and mAddress before save reads them.
 */
package cc.xf119.lib.act.home.live;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.home.PersonSelectAct;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.KeyValue;
import cc.xf119.lib.bean.StringResult;
import cc.xf119.lib.bean.UserInfo;
import cc.xf119.lib.libs.dialog.OarageAlertDialog;
import cc.xf119.lib.libs.dialog.OarageSheetDialog;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.pushStream.CameraActivity;
import cc.xf119.lib.libs.takePicture.PictureUtil;
import cc.xf119.lib.utils.ActUtil;
import cc.xf119.lib.utils.LocationUtil;
import cc.xf119.lib.utils.OnMultiClickListener;

import com.baidu.mapapi.model.LatLng;
import com.ksy.recordlib.service.core.KSYStreamerConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LiveAddAct extends BaseAct {

    TextView tv_groupName;
    EditText et_title;
    RelativeLayout rl_select_group;
    TextView tv_group;
    RelativeLayout rl_select_persion;
    TextView tv_persion;
    ImageView iv_cover;

    /**
     * Channel options and the chosen channel arrive through the intent extras written by show;
     * mKeyValue stays null until a channel is chosen, and checkValue refuses to continue while it
     * is null.
     */
    private ArrayList<KeyValue> mKeyValueList = new ArrayList<>();
    private KeyValue mKeyValue;
    private ArrayList<UserInfo> mSelectedList = new ArrayList<>();
    private LatLng mLatLng;
    private String mAddress = "";
    private String liveName = "";
    private String mObjectId;
    /**
     * The handler is created with the activity, so handleMessage runs on the main thread; msg.obj
     * holds the uploaded cover key, or "" when no cover was set.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideLoading();
            String value = (String) msg.obj;
            save(value);
        }
    };

    public static void show(Context context, ArrayList<KeyValue> list, KeyValue kv, String objectId) {
        Intent intent = new Intent(context, LiveAddAct.class);
        // These extra keys must match the ones read back in processLogic.
        intent.putExtra("param_1", list);
        intent.putExtra("param_2", kv);
        intent.putExtra("param_3", objectId);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.live_add_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle, mTVTopRight);
    }

    @Override
    protected void findViews() {
        tv_groupName = (TextView) findViewById(R.id.live_add_tv_groupName);
        et_title = (EditText) findViewById(R.id.live_add_et_title);
        rl_select_group = (RelativeLayout) findViewById(R.id.live_add_rl_select_group);
        tv_group = (TextView) findViewById(R.id.live_add_tv_group);
        rl_select_persion = (RelativeLayout) findViewById(R.id.live_add_rl_select_persion);
        tv_persion = (TextView) findViewById(R.id.live_add_tv_persion);
        iv_cover = (ImageView) findViewById(R.id.live_add_iv_cover);
    }

    @Override
    protected void setListener() {
        setOnclickListener(this, new int[]{R.id.live_add_iv_cover, R.id.live_add_rl_select_persion, R.id.live_add_rl_select_group});
    }

    @Override
    protected void processLogic() {
        setTopTitle("发布我的现场");
        mTVTopRight.setText("确定");
        mTVTopRight.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                checkValue();
            }
        });

        mKeyValueList = (ArrayList<KeyValue>) getIntent().getSerializableExtra("param_1");
        mKeyValue = (KeyValue) getIntent().getSerializableExtra("param_2");
        mObjectId = ActUtil.getString(this,"param_3");
        // 频道表只在多于一个时弹出，唯一的频道直接选中（否则永远无法选择）
        if (mKeyValue == null && mKeyValueList != null && mKeyValueList.size() == 1) {
            mKeyValue = mKeyValueList.get(0);
        }
        if (mKeyValue != null) {
            tv_groupName.setText(mKeyValue.key);
            tv_group.setText(mKeyValue.key);
        }

        // Starting location here lets getLocationLatLng and getLocationAddress fill mLatLng and
        // mAddress before publishing; if they never fire, save sends no coordinates and an empty
        // location.
        new LocationUtil(this).startLocation();
    }

    @Override
    public void getLocationLatLng(LatLng latlng) {
        // Null or empty callback values are ignored, so an earlier fix is kept rather than
        // cleared.
        runOnUiThread(() -> {
            if (latlng != null) {
                mLatLng = latlng;
            }
        });
    }

    @Override
    public void getLocationAddress(String address) {
        runOnUiThread(() -> {
            if (!TextUtils.isEmpty(address)) {
                mAddress = address;
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int i = view.getId();
        // The sheet items are numbered from 1 in the order they are added, which is what mListener
        // switches on: 1 for camera, 2 for gallery.
        if (i == R.id.live_add_iv_cover) {
            new OarageSheetDialog(this).builder()
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .addSheetItem("拍照", OarageSheetDialog.SheetItemColor.Blue, mListener)
                    .addSheetItem("从相册选取", OarageSheetDialog.SheetItemColor.Blue, mListener)
                    .show();

        } else if (i == R.id.live_add_rl_select_persion) {
            PersonSelectAct.show(this, mSelectedList, 100);

        } else if (i == R.id.live_add_rl_select_group) {
            // The channel sheet is offered only when there is a real choice; item order matches
            // mKeyValueList, so mListener2 maps item n to index n-1.
            if (mKeyValueList.size() > 1) {
                OarageSheetDialog sheet = new OarageSheetDialog(this).builder()
                        .setTitle("选择频道")
                        .setCancelable(true)
                        .setCanceledOnTouchOutside(true);
                if (mKeyValueList != null && mKeyValueList.size() > 0) {
                    for (KeyValue info : mKeyValueList) {
                        sheet.addSheetItem(info.key, OarageSheetDialog.SheetItemColor.Blue, mListener2);
                    }
                }
                sheet.show();
            }
        }

    }

    private void checkValue() {
        if (mKeyValue == null) {
            toast("请选择频道！");
            return;
        }

        liveName = et_title.getText().toString().trim();

        // A missing title or cover only triggers a confirmation dialog, and both answers that
        // continue reach uploadMedias, so either field may be submitted empty.
        if (TextUtils.isEmpty(liveName) ||
                TextUtils.isEmpty(mPath)) {
            new OarageAlertDialog(this).builder()
                    .setTitle("发布我的现场")
                    .setMsg("您未填写完整主题或封面，确定这样发布吗？")
                    .setPositiveButton("是", (View v) -> {
                        uploadMedias();
                    })
                    .setNegativeButton("否", null).show();
        } else {
            uploadMedias();
        }
    }

    private void uploadMedias() {
        showLoading("图片上传中...");
        // The OSS upload is blocking, so it runs off the main thread and reports back only through
        // mHandler.
        new Thread() {
            @Override
            public void run() {
                String path = "";
                if (!TextUtils.isEmpty(mPath)) {
                    String key = BaseUtil.uploadOSSPic(mPath, true);
                    // An empty key means the upload failed; returning here sends no message, so
                    // save is never called and nothing is posted.
                    if (TextUtils.isEmpty(key)) {
                        showUploadFailed();
                        return;
                    }
                    path = key;
                }

                Message msg = Message.obtain();
                msg.obj = path;
                mHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Runs on the main thread via mHandler; mKeyValue is non-null here because checkValue returned
     * early otherwise.
     */
    private void save(String livePhoto) {
        Map<String, String> params = new HashMap<>();
        params.put("liveName", liveName);
        params.put("liveCover", BaseUtil.getStringValue(livePhoto));
        params.put("liveLocation", mAddress);
        // mLatLng is only set by the location callback.
        // 未定位时 mLatLng 为空（此前空指针崩溃），同 DynamicAddAct 不传坐标
        if (mLatLng != null) {
            params.put("liveLocationLat", mLatLng.latitude + "");
            params.put("liveLocationLng", mLatLng.longitude + "");
        }
        params.put("groupKey", mKeyValue.value);
        params.put("objectId", mObjectId);
        // 所选人员此前未提交
        String atUserIds = "";
        for (UserInfo info : mSelectedList) {
            // Builds a comma-separated ID list with no leading comma, e.g. users 5 and 9 give
            // "5,9"; an empty selection sends "".
            atUserIds += (atUserIds.isEmpty() ? "" : ",") + info.userId;
        }
        params.put("atUserIds", atUserIds);

        // The stream starts only when the response body is non-empty; that body is used directly
        // as the push URL.
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/live/channel/plug_flow"), params, new LoadingCallback<StringResult>(this, true, null) {
            @Override
            public void success(StringResult result) {
                if (!TextUtils.isEmpty(result.body)) {
                    startPushStream(result.body);
                }
            }
        });
    }

    /**
     * which is 1-based, so a tap on the first item selects index 0; the size check keeps which-1
     * within the list.
     */
    public OarageSheetDialog.OnSheetItemClickListener mListener2 = new OarageSheetDialog.OnSheetItemClickListener() {
        @Override
        public void onClick(int which) {

            if (mKeyValueList != null && mKeyValueList.size() >= which) {
                mKeyValue = mKeyValueList.get(which - 1);
                tv_groupName.setText(mKeyValue.key);
                tv_group.setText(mKeyValue.key);
            }
        }
    };

    /**
     * mPath holds the local cover image file; "" means no cover, which uploadMedias and checkValue
     * test for. mTempPhotoPath holds the camera target file between takePhoto and its result.
     */
    private String mPath = "";
    private String mTempPhotoPath = "";
    public OarageSheetDialog.OnSheetItemClickListener mListener = new OarageSheetDialog.OnSheetItemClickListener() {
        @Override
        public void onClick(int which) {
            switch (which) {

                case 1:
                    // 启动拍照,并保存到临时文件
                    mTempPhotoPath = PictureUtil.takePhoto(LiveAddAct.this);
                    break;
                case 2:
                    // Opens the gallery with request code 6000, which onActivityResult resolves to
                    // a file path via getRealFilePath.
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 6000);
                    break;
            }

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 200 is handled as the camera result: on success the photo is registered with the
        // gallery and a reduced copy becomes the cover; on cancel the temp file is deleted. Either
        // way the temp path is reset.
        if (requestCode == 200) {
            if (resultCode == Activity.RESULT_OK) {

                PictureUtil.galleryAddPic(this, mTempPhotoPath);
                String path = PictureUtil.getSmallImagePath(mTempPhotoPath);
                if (!TextUtils.isEmpty(path)) {
                    mPath = path;
                    iv_cover.setImageURI(Uri.fromFile(new File(path)));
                }
            } else {
                PictureUtil.deleteTempFile(mTempPhotoPath);
            }

            mTempPhotoPath = "";

        } else if (requestCode == 6000 && data != null) {

            Uri uri = data.getData();
            String path = getRealFilePath(uri);
            if (!TextUtils.isEmpty(path)) {
                mPath = path;
                iv_cover.setImageURI(Uri.fromFile(new File(path)));
            }
        } else if (requestCode == 3000 && resultCode == Activity.RESULT_OK) {
            if (data != null) {

                ArrayList<UserInfo> list = (ArrayList<UserInfo>) data.getSerializableExtra("list");

                if (list != null) {
                    mSelectedList.clear();
                    mSelectedList = list;

                    String values = "";
                    for (UserInfo info : list) {
                        values += info.realname + "、";
                    }
                    tv_persion.setText(values);
                } else {
                    tv_persion.setText("");
                }

            }
        }
    }

    /**
     * Resolves a picked image URI to a filesystem path: null for a null URI, the URI path for file
     * or scheme-less URIs, the MediaStore DATA column for content URIs, and null for any other
     * scheme or when the query finds no row.
     */
    public String getRealFilePath(Uri uri) {
        String data = null;
        if (uri == null)
            return data;

        String scheme = uri.getScheme();
        if (scheme == null)
            data = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                // The cursor is closed on every branch once it is non-null, including when it has
                // no rows.
                cursor.close();
            }
        }
        return data;
    }

    /**
     * 开始推流
     */
    private void startPushStream(String url) {
        // Fixed encoder settings for the camera screen: 15 fps, 800 kbps video, 32 kbps audio,
        // software H.264 rather than HEVC, landscape, with streaming started automatically.
        int videoFrameRate = 15;
        int videoKBitrate = 800;
        int audioKBitrate = 32;
        int videoResolution = 0;
        boolean encodeWithHEVC = false;
        boolean landscape = true;
        boolean startAuto = true;
        boolean showDebugInfo = false;
        KSYStreamerConfig.ENCODE_METHOD encodeMethod = KSYStreamerConfig.ENCODE_METHOD.SOFTWARE;
        CameraActivity.startActivity(getApplicationContext(),
                0,
                url,
                videoFrameRate,
                videoKBitrate,
                audioKBitrate,
                videoResolution,
                encodeWithHEVC,
                landscape,
                false,
                encodeMethod,
                startAuto,
                false,
                false,
                showDebugInfo);
        // Finishing here keeps this form off the back stack, so leaving the camera screen does not
        // return to an already-published form.
        finish();
    }

}
