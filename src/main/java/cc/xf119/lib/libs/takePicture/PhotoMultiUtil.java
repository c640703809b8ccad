/*
 * Manages a grid of photo tiles inside the host activity's layout, keeping mPhotoPaths and the
 * FlowLayout children in step. The constructor finds the title and container views and inserts an
 * add tile. Tapping the add tile opens a sheet offering the camera and, unless disabled, the
 * gallery. The host activity must forward its activity results to onResult, which turns a returned
 * path or URI into a file path for addImage. Each image tile's delete icon removes both its path
 * and its view, and updateUI hides the add tile once the limit is reached.
 */
package cc.xf119.lib.libs.takePicture;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.vedio.RecordVedioAct;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.libs.dialog.OarageSheetDialog;
import cc.xf119.lib.view.FlowLayout;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoMultiUtil {
    private BaseAct mAct;
    private TextView    tv_title;
    private FlowLayout ll_content;
    /**
     * Upper bound on photos; it is checked only when the add tile is tapped, not inside addImage.
     */
    private int mMaxCount;
    private String mTitle;
    private boolean mCanSelectFormLocal = true;
    private LinearLayout.LayoutParams mParams = null;


    private List<String> mPhotoPaths = new ArrayList<String>();
    private String mTempPhotoPath = "";

    /**
     * param is read by its length: one value sets the max count, and two set the max count and the
     * title. Anything else (none, a null array, or three or more) leaves the max at 9. The values
     * must be an Integer and then a String, or the casts throw ClassCastException.
     */
    public PhotoMultiUtil(BaseAct act, Object... param) {
        mAct = act;
        if (param != null && param.length == 1) {
            mMaxCount = (Integer) param[0];
        } else if (param != null && param.length == 2) {
            mMaxCount = (Integer) param[0];
            mTitle = (String) param[1];
        } else {
            mMaxCount = 9;
        }
        this.initPhotoView();
    }

    public void setCanSelect(boolean canSelectFormLocal) {
        this.mCanSelectFormLocal = canSelectFormLocal;
    }

    /**
     * resultCode is not checked, so a result is accepted whenever data is present. Code 200 comes
     * from the camera activity and carries a "path" extra; that file is registered with the
     * gallery before it is added. Code 6000 comes from the system picker and is resolved with
     * getRealFilePath; an unresolvable URI is dropped silently.
     */
    public void onResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 200 && data != null) {
            String path = data.getStringExtra("path");
            if (!TextUtils.isEmpty(path)) {
                PictureUtil.galleryAddPic(mAct, path);
                this.addImage(path);
            }
        } else if (requestCode == 6000 && data != null) {
            Uri uri = data.getData();
            String path = this.getRealFilePath(uri);
            if (!TextUtils.isEmpty(path)) {
                this.addImage(path);
            }
        }
    }

    private void initPhotoView() {
        //init view
        tv_title = (TextView)mAct.findViewById(R.id.common_photo_tv_title);
        if(!TextUtils.isEmpty(mTitle)){
            tv_title.setText(mTitle);
        }
        ll_content = (FlowLayout) mAct.findViewById(R.id.common_photo_ll_content);
        mParams = new LinearLayout.LayoutParams(BaseAct.dip2px(mAct, 75), BaseAct.dip2px(mAct, 75));
        this.addFixView();
    }

    /**
     * 添加固定图标
     */
    public void addFixView() {
        View view_add = View.inflate(mAct, R.layout.photo_item, null);
        view_add.setLayoutParams(mParams);
        ImageView iv_icon_add = (ImageView) view_add.findViewById(R.id.photo_iv_icon);
        ImageView iv_delete = (ImageView) view_add.findViewById(R.id.photo_iv_delete);
        iv_delete.setVisibility(View.GONE);
        iv_icon_add.setImageResource(R.drawable.sy_img_shangchuan_jia_01);
        view_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPhotoPaths.size() >= mMaxCount) {
                    mAct.toast("达到最大照片数限制");
                } else {
                    OarageSheetDialog mOarageSheetDialog = new OarageSheetDialog(mAct).builder()
                            .setCancelable(true).setCanceledOnTouchOutside(true);
                    mOarageSheetDialog.addSheetItem("拍照", OarageSheetDialog.SheetItemColor.Blue, mListener);
                    if (mCanSelectFormLocal) {
                        mOarageSheetDialog.addSheetItem("从相册选取", OarageSheetDialog.SheetItemColor.Blue, mListener);
                    }
                    mOarageSheetDialog.show();
                }
            }
        });
        // While the container is empty, index 0 makes the add tile the last child; addSubImage
        // always inserts before it, so it stays last.
        ll_content.addView(view_add, 0);
        this.updateUI();
    }

    /**
     * 更新view
     */
    private void updateUI() {
        // Treats the last child as the add tile. It becomes INVISIBLE, keeping its space, once the
        // children exceed the max, that is once the images equal mMaxCount: with a max of 9, nine
        // images plus the tile give 10 > 9.
        int count = ll_content.getChildCount();
        if (count > mMaxCount) {
            ll_content.getChildAt(count - 1).setVisibility(View.INVISIBLE);
        } else {
            ll_content.getChildAt(count - 1).setVisibility(View.VISIBLE);
        }
    }

    public void addImage(String path) {
        mPhotoPaths.add(path);
        this.addSubImage(path);
    }

    public void addSubImage(final String path) {
        View view = View.inflate(mAct, R.layout.photo_item, null);
        view.setLayoutParams(mParams);
        ImageView iv_icon = (ImageView) view.findViewById(R.id.photo_iv_icon);
        ImageView iv_delete = (ImageView) view.findViewById(R.id.photo_iv_delete);
        Glide.with(mAct).load(new File(path)).into(iv_icon);
        // List.remove(Object) drops the first equal path, so with a duplicate path one entry
        // survives while this tile disappears.
        iv_delete.setOnClickListener(v -> {
            mPhotoPaths.remove(path);
            ll_content.removeView((View) v.getParent());
            PhotoMultiUtil.this.updateUI();
        });
        // Inserting at childCount - 1 puts the tile just before the add tile: [add] becomes [img1,
        // add], then [img1, img2, add].
        ll_content.addView(view, ll_content.getChildCount() - 1);
        this.updateUI();
    }


    public List<String> getPhotos() {
        return mPhotoPaths;
    }

    /**
     * A URI with no scheme or the file scheme yields its path component, and a content URI is
     * queried for the media DATA column of its first row. Any other scheme, a null cursor, an
     * empty result or a missing column gives null.
     */
    public String getRealFilePath(final Uri uri) {
        if (null == uri) return null;
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null) data = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = mAct.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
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

    /**
     * 对话框参数 点击监听
     */
    public OarageSheetDialog.OnSheetItemClickListener mListener = new OarageSheetDialog.OnSheetItemClickListener() {
        @Override
        public void onClick(int which) {
            // Case 1 starts RecordVedioAct with type 1 under code 200, and case 2 starts the
            // system image picker under 6000; these codes must match the ones onResult checks.
            switch (which) {
                case 1:
                    Intent intent = new Intent(mAct, RecordVedioAct.class);
                    intent.putExtra("type",1);
                    mAct.startActivityForResult(intent, 200);
                    break;
                case 2:
                    Intent intent2 = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    mAct.startActivityForResult(intent2, 6000);
                    break;
                default:
                    break;
            }
        }
    };

}
