/*
 * Shows a unit's photos in a grid and lets the user add one from the camera or the gallery. show
 * passes a type, the unit id and the current media list, which processLogic loads into the
 * adapter. The top-right button opens an action sheet whose choice starts a capture or pick.
 * onActivityResult passes the image path to uploadPic, which uploads on a background thread and
 * reports back through mHandler on the main thread. doUpdate then registers the uploaded keys, and
 * loadUnitInfo reloads the unit's media into the grid.
 */
package cc.xf119.lib.act.home;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;

import cc.xf119.lib.R;
import cc.xf119.lib.adapter.PhotoGridAdapter;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.MediaInfo;
import cc.xf119.lib.bean.UnitDetailResult;
import cc.xf119.lib.libs.dialog.OarageSheetDialog;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.takePicture.PictureUtil;
import cc.xf119.lib.utils.ActUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PhotoGridAct extends BaseAct {

    GridView mGridView;

    /**
     * Read from "param_1" with a default of 5 and handed to the adapter.
     */
    private int mType;
    public PhotoGridAdapter mAdapter;

    private ArrayList<MediaInfo> mUrls = new ArrayList<>();
    private String mUnitId = "";

    /**
     * Opened with plain startActivity, so nothing is returned to the caller.
     */
    public static void show(Context context, int type, String unitId, ArrayList<MediaInfo> urls) {
        Intent intent = new Intent(context, PhotoGridAct.class);
        intent.putExtra("param_1", type);
        intent.putExtra("param_2", unitId);
        intent.putExtra("param_3", urls);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.photo_grid_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle, mTVTopRight);
    }

    @Override
    protected void findViews() {
        mGridView = (GridView) findViewById(R.id.photo_grid_view);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processLogic() {
        setTopTitle("管理图片");
        mTVTopRight.setText("上传");
        mTVTopRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new OarageSheetDialog(PhotoGridAct.this).builder()
                        .setCancelable(true)
                        .setCanceledOnTouchOutside(true)
                        .addSheetItem("拍照", OarageSheetDialog.SheetItemColor.Blue,
                                mListener)
                        .addSheetItem("从相册选取", OarageSheetDialog.SheetItemColor.Blue,
                                mListener).show();
            }

        });

        mType = getIntent().getIntExtra("param_1", 5);
        mUnitId = ActUtil.getString(this, "param_2");
        // Null when the caller passed no list; that null goes straight to the adapter.
        mUrls = (ArrayList<MediaInfo>) getIntent().getSerializableExtra("param_3");

        mAdapter = new PhotoGridAdapter(this, mType, mUnitId);
        mGridView.setAdapter(mAdapter);
        mAdapter.setList(mUrls);
    }

    public OarageSheetDialog.OnSheetItemClickListener mListener = new OarageSheetDialog.OnSheetItemClickListener() {
        @Override
        public void onClick(int which) {
            // Case 1 handles the camera item and case 2 the gallery item, as the inline comments
            // mark.
            switch (which) {
                case 1:
                    //拍照
                    if (ContextCompat.checkSelfPermission(PhotoGridAct.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        // Without storage write permission, this tap only asks for it under
                        // request code 100 and takes no photo.
                        ActivityCompat.requestPermissions(PhotoGridAct.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                    } else {
                        // The returned path is kept so the camera result can find, upload or
                        // delete the file.
                        mTempPhotoPath = PictureUtil.takePhoto(PhotoGridAct.this);
                    }

                    break;
                case 2:
                    //相册选择
                    Intent intent2 = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // Request code 6000 routes the picked image to the gallery branch of
                    // onActivityResult.
                    startActivityForResult(intent2, 6000);

                    break;
            }
        }
    };
    /**
     * Camera file path shared between the sheet listener and onActivityResult; it is reset to
     * empty once the result is handled.
     */
    private String mTempPhotoPath = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 200 is treated as the camera result.
        if (requestCode == 200) {
            //拍照
            if (resultCode == Activity.RESULT_OK) {
                // On success the photo is added to the gallery and a smaller copy's path is
                // uploaded; on any other result the temp file is deleted.
                PictureUtil.galleryAddPic(this, mTempPhotoPath);
                String path2 = PictureUtil.getSmallImagePath(mTempPhotoPath);

                if (!TextUtils.isEmpty(path2)) {
                    uploadPic(path2);
                }
            } else {
                PictureUtil.deleteTempFile(mTempPhotoPath);
            }
            mTempPhotoPath = "";
        } else if (requestCode == 6000) {
            // Only a null intent stops this branch; the result code is not checked.
            if (data != null) {
                // 得到图片的全路径
                Uri uri = data.getData();
                // Turns the returned URI into a file path; an empty or null path skips the upload.
                String path = getRealFilePath(uri);

                if (!TextUtils.isEmpty(path)) {
                    uploadPic(path);
                }
            }
        }
    }

    /**
     * Upload runs on its own thread so the main thread is not blocked; the loading indicator shown
     * here is hidden in mHandler.
     */
    private void uploadPic(final String imagePath) {
        showLoading();
        new Thread() {
            @Override
            public void run() {
                // An empty or null key string marks a failed upload, which the handler checks.
                String objectKeys = BaseUtil.uploadOSSPic(imagePath, true);

                Message msg = Message.obtain();
                msg.obj = objectKeys;
                mHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * A Handler built with no looper is bound to the creating thread's looper, the thread that
     * builds the activity, so handleMessage can update the UI.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideLoading();

            String objectKeys = (String) msg.obj;
            // Loading is hidden before this check, so a failed upload still clears the indicator
            // before the toast.
            if (TextUtils.isEmpty(objectKeys)) {
                toast("照片上传失败，请重试!");
                return;
            }
            doUpdate(objectKeys);
        }
    };

    /**
     * Links the uploaded object keys to the unit on the server, then reloads the unit so the grid
     * shows the new photo.
     */
    private void doUpdate(String objectKeys) {
        Map<String, String> map = new HashMap<>();
        map.put("enterpriseId", mUnitId);
        map.put("objectKeys", objectKeys);
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/unit/manager/enterprise/media/upload"), map, new LoadingCallback<UnitDetailResult>(this, false, null) {
            @Override
            public void success(UnitDetailResult result) {
                toast("上传成功！");
                loadUnitInfo();
            }
        });
    }

    public void loadUnitInfo() {
        Map<String, String> map = new HashMap<>();
        map.put("id", mUnitId);
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/unit/enterprise/detail"), map, new LoadingCallback<UnitDetailResult>(this, false, null) {
            @Override
            public void success(UnitDetailResult result) {
                if (result != null && result.body != null) {
                    // Replaces the grid's list with the server's media for the unit; a null body
                    // leaves the grid unchanged.
                    mAdapter.setList(result.body.medias);
                }
            }
        });
    }

    /**
     * URIs without a scheme or with the file scheme give their path; content URIs give the DATA
     * column of the first row. Any other scheme, a null cursor, an empty cursor or a missing
     * column gives null. The cursor is closed whenever one was returned.
     */
    public String getRealFilePath(final Uri uri) {
        String data = null;
        if (null == uri) return null;
        final String scheme = uri.getScheme();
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
                cursor.close();
            }
        }
        return data;
    }
}
