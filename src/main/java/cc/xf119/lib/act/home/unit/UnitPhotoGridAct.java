/*
 * Manages the photos of one unit. It lists the media from the unit detail endpoint in a grid and
 * adds new photos from the camera or the gallery. A chosen image is uploaded by
 * BaseUtil.uploadOSSPic on a background thread. The returned object keys reach the main thread
 * through mHandler, which shows a failure toast for empty keys and otherwise posts them to the
 * media upload endpoint. A successful post reloads the grid, and onResume reloads it every time
 * the screen returns to the foreground.
 */
package cc.xf119.lib.act.home.unit;

import android.Manifest;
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
import android.widget.GridView;

import cc.xf119.lib.R;
import cc.xf119.lib.adapter.PhotoGridAdapter;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.UnitDetailResult;
import cc.xf119.lib.libs.dialog.OarageSheetDialog;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.takePicture.PictureUtil;
import cc.xf119.lib.utils.ActUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述：管理图片
 */
@Deprecated
public class UnitPhotoGridAct extends BaseAct {

    GridView mGridView;

    public PhotoGridAdapter mAdapter;
    private String mUnitId = "";    //用于区分被查看单位
    /**
     * Read from "param_1" with a default of 5 when the extra is absent, and passed on to the grid
     * adapter.
     */
    private int mType;  //类型

    /**
     * Created as a field, so it is bound to the thread that builds the activity, and handleMessage
     * runs there. uploadPic always sends a message, so the loading indicator is always hidden
     * here, whether or not the upload produced keys.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideLoading();
            String objectKeys = (String) msg.obj;
            if (TextUtils.isEmpty(objectKeys)) {
                toast("照片上传失败，请重试!");
                return;
            }
            doUpdate(objectKeys);
        }
    };

    /**
     * The type goes in "param_1" and the unit id in "param_2", the reverse of the order that
     * processLogic reads them in.
     */
    public static void show(Context context, int type, String id) {
        Intent intent = new Intent(context, UnitPhotoGridAct.class);
        intent.putExtra("param_1", type);
        intent.putExtra("param_2", id);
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
        // The sheet offers two items; mListener treats index 1 as the camera and index 2 as the
        // gallery.
        mTVTopRight.setOnClickListener(v -> new OarageSheetDialog(UnitPhotoGridAct.this).builder().setCancelable(true).setCanceledOnTouchOutside
                (true)
                .addSheetItem("拍照", OarageSheetDialog.SheetItemColor.Blue, mListener)
                .addSheetItem("从相册选取", OarageSheetDialog.SheetItemColor.Blue, mListener).show());

        mType = getIntent().getIntExtra("param_1", 5);
        mUnitId = ActUtil.getString(this, "param_2");

        mAdapter = new PhotoGridAdapter(this, mType, mUnitId);
        mGridView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here instead of in processLogic refreshes the grid on first show and after
        // returning from the camera, the gallery or any other screen.
        loadUnitInfo();
    }

    public OarageSheetDialog.OnSheetItemClickListener mListener = new OarageSheetDialog.OnSheetItemClickListener() {
        @Override
        public void onClick(int which) {
            switch (which) {
                case 1: //拍照
                    // Without write-storage permission the method only requests it with code 100
                    // and takes no photo. The user has to tap the camera item again once
                    // permission is granted.
                    if (ContextCompat.checkSelfPermission(UnitPhotoGridAct.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                            PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(UnitPhotoGridAct.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                    } else {
                        // The returned temp path is kept for onActivityResult, which handles
                        // request code 200 as the camera result.
                        mTempPhotoPath = PictureUtil.takePhoto(UnitPhotoGridAct.this);
                    }
                    break;
                case 2: //从相册选择
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 6000);
                    break;
            }
        }
    };

    /**
     * Holds the camera file path between starting the capture and its result. It is reset to ""
     * after every code-200 result.
     */
    private String mTempPhotoPath = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // On success the photo is added to the gallery and a smaller copy is uploaded, skipping
        // the upload when no copy path comes back. On any other result code the temp file is
        // deleted.
        if (requestCode == 200) {
            if (resultCode == RESULT_OK) {
                PictureUtil.galleryAddPic(this, mTempPhotoPath);
                String smallImagePath = PictureUtil.getSmallImagePath(mTempPhotoPath);
                if (!TextUtils.isEmpty(smallImagePath)) {
                    uploadPic(smallImagePath);
                }
            } else {
                PictureUtil.deleteTempFile(mTempPhotoPath);
            }
            mTempPhotoPath = "";
        } else if (requestCode == 6000 && data != null) {
            Uri uri = data.getData();
            String path = getRealFilePath(uri);
            if (!TextUtils.isEmpty(path)) {
                uploadPic(path);
            }
        }
    }

    /**
     * The upload runs off the main thread, and its result, possibly null, returns through mHandler
     * to update the UI.
     */
    private void uploadPic(final String imagePath) {
        showLoading();
        new Thread() {
            public void run() {
                String imageObjKeys = BaseUtil.uploadOSSPic(imagePath, true);
                Message msg = Message.obtain();
                msg.obj = imageObjKeys;
                mHandler.sendMessage(msg);
            }
        }.start();
    }

    private void doUpdate(String objectKeys) {
        Map<String, String> map = new HashMap<>();
        map.put("enterpriseId", mUnitId);
        map.put("objectKeys", objectKeys);

        // The keys from the upload are attached to the unit as media. On success the grid is
        // reloaded so the new photo appears.
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/unit/manager/enterprise/media/upload"), map,
                new LoadingCallback<UnitDetailResult>(this, false, null) {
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
                // The media list replaces the adapter's contents. A null result or body leaves the
                // current grid unchanged.
                if (result != null && result.body != null) {
                    mAdapter.setList(result.body.medias);
                }
            }
        });
    }

    /**
     * Turns a picked image Uri into a file path. A Uri with no scheme or a file scheme gives its
     * own path, and a content Uri is looked up through the DATA column. The result is null for a
     * null Uri, other schemes, an empty cursor or a missing column, and the cursor is closed
     * whenever one is returned.
     */
    public String getRealFilePath(Uri uri) {
        String path = null;
        if (uri == null) {
            return null;
        }

        String scheme = uri.getScheme();
        if (scheme == null)
            path = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            path = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = getContentResolver().query(uri,
                    new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        path = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return path;
    }
}
