/*
 * Composes and publishes a dynamic post made of text, up to nine photos and the device location.
 * processLogic builds the photo grid with its add tile. Depending on the type extra it may open
 * the camera or gallery at once, and it starts location, whose callbacks fill mLatlng and mAddress
 * on the UI thread. Photos come back through onActivityResult and are added both to mPhotoPaths
 * and as tiles in ll_content, which must stay in step. The top-right send button uploads every
 * photo on a worker thread, joins the returned object keys and hands them to submit on the UI
 * thread for the create request.
 */
package cc.xf119.lib.act.home.dynamic;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.BaseResult;
import cc.xf119.lib.libs.dialog.OarageSheetDialog;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.takePicture.PictureUtil;
import cc.xf119.lib.utils.LocationUtil;
import cc.xf119.lib.view.FlowLayout;

import com.baidu.mapapi.model.LatLng;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DynamicAddAct extends BaseAct {
    EditText et_content;
    TextView tv_address;
    FlowLayout ll_content;

    /**
     * Entry mode read from the "param_1" extra: TYPE_ONE opens the form only, TYPE_TWO launches
     * the camera at once, and TYPE_THREE opens the gallery picker at once.
     */
    private int mType = TYPE_ONE;
    /**
     * Stays null until a location fix arrives; while it is null, submit leaves out the coordinate
     * parameters.
     */
    private LatLng mLatlng = null;
    private String mAddress = "";


    /**
     * Shared 85dp square size for the add tile and every photo tile; it is set in initPhotoView,
     * so that must run before any tile is added.
     */
    private LinearLayout.LayoutParams mParams = null;

    /**
     * Local paths of the chosen photos in display order; the add tile caps it at nine, and
     * getObjectKeys uploads the photos in this order.
     */
    final ArrayList<String> mPhotoPaths = new ArrayList<>();
    /**
     * Path the camera photo is written to; it is kept until the request 200 result arrives and is
     * then reset to empty.
     */
    private String mTempPhotoPath = "";

    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;


    /**
     * Starts the screen with one of the TYPE_ constants; any other value gets the form-only
     * behaviour in processLogic.
     */
    public static void show(Context context, int type) {
        Intent intent = new Intent(context, DynamicAddAct.class);
        intent.putExtra("param_1", type);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.dynamic_add_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle, mTVTopRight);
    }

    @Override
    protected void findViews() {
        et_content = (EditText) findViewById(R.id.dynamic_add_et_content);
        tv_address = (TextView) findViewById(R.id.dynamic_add_tv_address);
        ll_content = (FlowLayout) findViewById(R.id.dynamic_add_ll_content);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processLogic() {
        mTVTopRight.setText("发送");

        // Builds the layout params and the add tile first, because every photo tile added later
        // uses mParams and is inserted before the add tile.
        initPhotoView();

        mType = getIntent().getIntExtra("param_1", TYPE_ONE);
        //按进入类型直接拍照或从相册选取
        if (mType == TYPE_TWO) {
            // Keeps the path returned by takePhoto so onActivityResult can either add the photo or
            // delete the file.
            mTempPhotoPath = PictureUtil.takePhoto(this);
        } else if (mType == TYPE_THREE) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // Request code 6000 marks a gallery pick in onActivityResult.
            startActivityForResult(intent, 6000);
        }

        //获取地址
        new LocationUtil(this).startLocation();
    }


    @Override
    public void getLocationLatLng(final LatLng latlng) {
        // Writes state only on the UI thread; a null fix keeps any earlier value.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (latlng != null) {
                    mLatlng = latlng;
                }
            }
        });
    }

    @Override
    public void getLocationAddress(final String address) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty address is ignored, so location is sent as "" until a non-empty address
                // has arrived.
                if (!TextUtils.isEmpty(address)) {
                    mAddress = address;
                    tv_address.setText(address);
                }
            }
        });
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard opened for et_content whenever the screen loses the foreground.
        hideSoftInput(et_content);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mTVTopRight) {
            getObjectKeys();
        }
    }

    /**
     * 获取服务器keys
     */
    private void getObjectKeys() {
        String content = et_content.getText().toString().trim();
        // With neither text nor a photo the tap is silently ignored and no loading is shown.
        if (TextUtils.isEmpty(content) && mPhotoPaths.size() <= 0) {
            return;
        }
        showLoading();

        // uploadOSSPic is called synchronously for each photo in turn, so the loop runs on a
        // worker thread and hands its result back through runOnUiThread.
        new Thread() {
            @Override
            public void run() {
                final StringBuffer objectKeys = new StringBuffer("");
                if (mPhotoPaths.size() > 0) {
                    for (int i = 0; i < mPhotoPaths.size(); i++) {
                        String objectKey = BaseUtil.uploadOSSPic(mPhotoPaths.get(i), true);
                        // A failed photo upload stops the submit.
                        if (TextUtils.isEmpty(objectKey)) {
                            showUploadFailed();
                            return;
                        }
                        // Keys are joined in photo order with a trailing comma; for example, keys
                        // k1 and k2 build "k1,k2,".
                        objectKeys.append(objectKey).append(",");
                    }
                }

                //删除末尾的最后一个逗号分割
                if (objectKeys.length() > 1) {
                    // Drops that trailing comma, giving "k1,k2"; with no photos the buffer stays
                    // empty and pics is sent as an empty string.
                    objectKeys.deleteCharAt(objectKeys.length() - 1);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        submit(objectKeys.toString());
                    }
                });

            }
        }.start();
    }


    /**
     * Runs on the UI thread after every upload has succeeded. It reads the text from et_content
     * again and sends the current address, plus the coordinates when a fix is known.
     */
    final void submit(String objectKeys) {
        Map<String, String> params = new HashMap<>();
        params.put("content", et_content.getText().toString().trim());
        params.put("pics", objectKeys);
        params.put("location", mAddress);
        if (mLatlng != null) {
            params.put("locationLat", mLatlng.latitude + "");
            params.put("locationLng", mLatlng.longitude + "");
        }

        OkHttpHelper
                .getInstance()
                .post(Config.getRealURL(this, "%s/general/dynamic/create"), params, new LoadingCallback<BaseResult>(DynamicAddAct.this, true, null) {
                    @Override
                    public void success(BaseResult result) {
                        // Only success is overridden here, so nothing else in this class reacts to
                        // a failed request.
                        toast("发布成功");
                        finish();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 200 is handled as the camera result for mTempPhotoPath. On OK the photo is added
        // to the gallery and its reduced copy from getSmallImagePath becomes the tile; otherwise
        // the temp file is deleted.
        if (requestCode == 200) {
            if (resultCode == Activity.RESULT_OK) {
                PictureUtil.galleryAddPic(this, mTempPhotoPath);
                String smallImagePath = PictureUtil.getSmallImagePath(mTempPhotoPath);
                if (!TextUtils.isEmpty(smallImagePath)) {
                    addImage(smallImagePath);
                }
            } else {
                PictureUtil.deleteTempFile(mTempPhotoPath);
            }
            // Cleared in both branches so a later result cannot reuse a stale path.
            mTempPhotoPath = "";
        } else if (requestCode == 6000) {
            // A cancelled pick returns no data and adds nothing; a Uri that resolves to no path is
            // skipped as well.
            if (data != null) {
                Uri uri = data.getData();
                String path = this.getRealFilePath(uri);
                if (!TextUtils.isEmpty(path)) {
                    addImage(path);
                }
            }
        }
    }


    private void initPhotoView() {
        mParams = new LinearLayout.LayoutParams(dip2px(this, 85), dip2px(this, 85));

        addFixView();

    }


    public void addFixView() {

        // The add tile reuses photo_item with the delete icon hidden and a plus image.
        View view_add = View.inflate(this, R.layout.photo_item, null);
        view_add.setLayoutParams(mParams);
        ImageView iv_icon_add = (ImageView) view_add.findViewById(R.id.photo_iv_icon);
        ImageView iv_delete = (ImageView) view_add.findViewById(R.id.photo_iv_delete);

        iv_delete.setVisibility(View.GONE);
        iv_icon_add.setImageResource(R.drawable.sy_img_shangchuan_jia_01);


        view_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nine is the cap, counted from mPhotoPaths rather than from the tiles.
                if (mPhotoPaths.size() >= 9) {
                    toast("达到最大照片数限制");
                    return;
                }

                new OarageSheetDialog(DynamicAddAct.this).builder().setCancelable(true).setCanceledOnTouchOutside(true)
                        .addSheetItem("拍照", OarageSheetDialog.SheetItemColor.Blue, mListener)
                        .addSheetItem("从相册选取", OarageSheetDialog.SheetItemColor.Blue, mListener).show();
            }
        });

        // Inserted at index 0; addSubImage places each photo at childCount - 1, just before the
        // last child.
        ll_content.addView(view_add, 0);
    }


    /**
     * Keeps mPhotoPaths and the tiles in step, since each path added here gets exactly one tile.
     */
    public void addImage(String path) {
        mPhotoPaths.add(path);
        addSubImage(path);
    }

    public void addSubImage(String path) {

        View view = View.inflate(this, R.layout.photo_item, null);
        view.setLayoutParams(mParams);
        ImageView iv_icon = (ImageView) view.findViewById(R.id.photo_iv_icon);
        ImageView iv_delete = (ImageView) view.findViewById(R.id.photo_iv_delete);

        iv_icon.setImageURI(Uri.fromFile(new File(path)));
        // The path is stored on the delete icon so that its listener knows which entry to remove.
        iv_delete.setTag(path);

        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String p = (String) v.getTag();
                //删除
                mPhotoPaths.remove(p);
                ll_content.removeView((View) v.getParent());
            }
        });
        // With only the add tile present, childCount is 1, so the photo goes to index 0 and the
        // add tile moves to index 1. The next photo goes to index 1, and so on, which keeps the
        // add tile at the end.
        ll_content.addView(view, ll_content.getChildCount() - 1);
    }


    /**
     * Turns a picked Uri into a file path. A missing or file scheme returns the Uri path directly,
     * and a content Uri is looked up in the MediaStore DATA column. Any other scheme, an empty
     * cursor or a missing column returns null.
     */
    public String getRealFilePath(Uri uri) {
        String data = null;

        if (uri != null) {
            String scheme = uri.getScheme();
            if (scheme == null) {
                data = uri.getPath();
            } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                data = uri.getPath();
            } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                Cursor cursor = getContentResolver().query(uri,
                        new String[]{MediaStore.Images.ImageColumns.DATA}, null,
                        null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                        if (index > -1) {
                            data = cursor.getString(index);
                        }
                    }
                    // Closed whether or not a row was found.
                    cursor.close();
                }
            }
        }
        return data;
    }

    public OarageSheetDialog.OnSheetItemClickListener mListener = new OarageSheetDialog.OnSheetItemClickListener() {
        @Override
        public void onClick(int which) {
            // Case 1 is handled as the first sheet item (拍照) and case 2 as the second (从相册选取), in
            // the order addFixView adds them.
            switch (which) {
                case 1:
                    if (ContextCompat.checkSelfPermission(DynamicAddAct.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // Without storage permission this tap only requests it with code 100 and
                        // takes no photo; 拍照 has to be chosen again.
                        ActivityCompat.requestPermissions(DynamicAddAct.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                    } else {
                        mTempPhotoPath = PictureUtil.takePhoto(DynamicAddAct.this);
                    }
                    break;
                case 2:
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 6000);
                    break;
            }
        }
    };

}
