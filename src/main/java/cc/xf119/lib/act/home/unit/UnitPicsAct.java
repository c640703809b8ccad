/*
 * Shows a unit's media list fetched page by page from the server, grouped by the short date of
 * each item's creation time, and lets users with the add right upload a new photo. Each load posts
 * the unit id and the page number. Page 1 replaces the accumulated list and later pages append to
 * it, after which the list is regrouped into mGroupList in reverse date-string order. An upload
 * starts from the top-right sheet, where a camera shot or a gallery pick yields a local file path.
 * A background thread uploads that file to OSS, and then the main-thread handler registers the
 * returned object keys with the server and reloads.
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
import android.view.View;
import android.widget.LinearLayout;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.MediaGroupInfo;
import cc.xf119.lib.bean.MediaInfo;
import cc.xf119.lib.bean.MediaListResult;
import cc.xf119.lib.bean.UnitDetailResult;
import cc.xf119.lib.libs.dialog.OarageSheetDialog;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;
import cc.xf119.lib.libs.refresh.MaterialRefreshListener;
import cc.xf119.lib.libs.takePicture.PictureUtil;
import cc.xf119.lib.utils.ActUtil;
import cc.xf119.lib.utils.RightUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 单位-图片列表
 */
public class UnitPicsAct extends BaseAct {

    /**
     * Cleared by updateUI on every regrouping.
     */
    LinearLayout ll_content;
    MaterialRefreshLayout mMaterialRefreshLayout;

    private String mUnitId;
    /**
     * Page requested by the next loadDatas call: 1 replaces the list, and any higher page appends
     * to it.
     */
    private int mCurrentPage;
    /**
     * Last page whose response was merged into mMediaList; it is set only on a successful response
     * with a body, so a failed load-more retries the same page.
     */
    private int mLoadedPage;
    /**
     * Items from pages 1 through mLoadedPage in arrival order; regrouped after every merge.
     */
    private List<MediaInfo> mMediaList = new ArrayList<>();
    /**
     * Date groups rebuilt from mMediaList, newest key first.
     */
    private List<MediaGroupInfo> mGroupList = new ArrayList<>();
    /**
     * Taken from the server's button list on each successful load.
     */
    private boolean hasRemoveRight = false;

    /**
     * Passes the unit id under "param_1", which processLogic reads back.
     */
    public static void show(Context context, String unitId) {
        Intent intent = new Intent(context, UnitPicsAct.class);
        intent.putExtra("param_1", unitId);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.common_pics_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle, mTVTopRight);
    }

    @Override
    protected void findViews() {
        mMaterialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.common_pics_refresh);
        ll_content = (LinearLayout) findViewById(R.id.common_pics_ll_content);
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void processLogic() {
        setTopTitle("图片");
        mTVTopRight.setText("上传");
        // Hidden until a successful load reports the add right in result.buttons.
        mTVTopRight.setVisibility(View.GONE);
        mTVTopRight.setOnClickListener(v -> new OarageSheetDialog(UnitPicsAct.this)
                .builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addSheetItem("拍照", OarageSheetDialog.SheetItemColor.Blue,
                        mListener)
                .addSheetItem("从相册选取",
                        OarageSheetDialog.SheetItemColor.Blue,
                        mListener).show());

        mUnitId = ActUtil.getString(this, "param_1");

        // Enables pull-up paging; a pull-down restarts from page 1.
        mMaterialRefreshLayout.setLoadMore(true);
        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                mCurrentPage = 1;
                loadDatas();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // The page number is set to the one after the last loaded page before the request,
                // so a successful response is appended after the pages already in mMediaList.
                mCurrentPage = mLoadedPage + 1;
                loadDatas();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to the screen, including from the camera or gallery, reloads from page 1,
        // so the list is replaced rather than appended to.
        mCurrentPage = 1;
        loadDatas();
    }

    public void loadDatas() {
        Map<String, String> map = new HashMap<>();
        map.put("enterpriseId", mUnitId);
        map.put("page", mCurrentPage + "");
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/unit/media/list"), map,
                new LoadingCallback<MediaListResult>(this, mMaterialRefreshLayout) {

                    @Override
                    public void success(MediaListResult result) {
                        // A null result or a null body leaves the list and the page counters
                        // unchanged.
                        if (result != null) {
                            mTVTopRight.setVisibility(RightUtils.hasMediaAddRight(result.buttons) ? View.VISIBLE : View.GONE);
                            hasRemoveRight = RightUtils.hasMediaRemoveRight(result.buttons);
                            if (result.body != null) {
                                // Example: if each page holds 20 items and pages 1 and 2 are
                                // loaded (40 items), a refresh clears them and keeps only the new
                                // 20, while a load-more of page 3 would append to reach 60.
                                if (mCurrentPage == 1) {
                                    mMediaList.clear();
                                }
                                mMediaList.addAll(result.body);
                                mLoadedPage = mCurrentPage;
                                switchGroupAndNotifyList();
                            }
                        }
                    }
                });
    }

    private void switchGroupAndNotifyList() {
        // An empty list skips regrouping, so mGroupList and the view keep their previous contents.
        if (mMediaList != null && mMediaList.size() > 0) {
            Map<String, List<MediaInfo>> beanListMap = new HashMap<>();
            List<MediaInfo> beans;
            for (MediaInfo bean : mMediaList) {
                // Items without a creation time are left out of every group.
                if (bean != null && !TextUtils.isEmpty(bean.createTime)) {
                    // Items with the same short-date string fall into one group and keep their
                    // order from mMediaList.
                    String key = BaseUtil.getShortDate(bean.createTime);
                    if (beanListMap.containsKey(key)) {
                        beanListMap.get(key).add(bean);
                    } else {
                        beans = new ArrayList<>();
                        beans.add(bean);
                        beanListMap.put(key, beans);
                    }
                }
            }
            // The HashMap has no order of its own; the TreeMap's reversed comparator decides the
            // group order.
            TreeMap<String, List<MediaInfo>> map = sortMapByKey(beanListMap);
            Iterator iterator = map.keySet().iterator();
            // Cleared only here, right before the rebuild, so groups never accumulate across
            // loads.
            mGroupList.clear();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                List<MediaInfo> value = map.get(key);
                MediaGroupInfo bean = new MediaGroupInfo(key, value);
                mGroupList.add(bean);
            }
            updateUI();
        }
    }

    private void updateUI() {
        // Removes all existing child views before the null check.
        ll_content.removeAllViews();
        if (mGroupList == null) {
            return;
        }
    }

    /**
     * Returns an empty map for null or empty input; otherwise it copies the entries into a TreeMap
     * ordered by reversed string comparison.
     */
    private TreeMap<String, List<MediaInfo>> sortMapByKey(Map<String, List<MediaInfo>> oriMap) {
        if (oriMap == null || oriMap.isEmpty()) {
            return new TreeMap<>();
        }
        // 按日期倒序
        TreeMap<String, List<MediaInfo>> sortedMap = new TreeMap<>(
                new Comparator<String>() {
                    public int compare(String key1, String key2) {
                        // Reverses natural String order: with key1 "20" and key2 "10",
                        // "10".compareTo("20") is negative, so "20" sorts first.
                        return key2.compareTo(key1);
                    }
                });
        sortedMap.putAll(oriMap);
        return sortedMap;
    }

    /**
     * Handles the two items of the sheet opened by the top-right button.
     */
    public OarageSheetDialog.OnSheetItemClickListener mListener = which -> {
        switch (which) {
            case 1:
                // Without storage write permission this only requests it (code 100) and takes no
                // photo, so the user must tap again after granting it.
                if (ContextCompat.checkSelfPermission(UnitPicsAct.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(UnitPicsAct.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                } else {
                    // Keeps the temporary photo path so onActivityResult can add, shrink, upload
                    // or delete the file.
                    mTempPhotoPath = PictureUtil.takePhoto(UnitPicsAct.this);
                }
                break;
            case 2:
                // The result arrives in onActivityResult under request code 6000.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                UnitPicsAct.this.startActivityForResult(intent, 6000);
                break;
            default:
                break;
        }
    };

    private String mTempPhotoPath = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 200 is the camera branch that works on mTempPhotoPath.
        if (requestCode == 200) {
            if (resultCode == RESULT_OK) {
                PictureUtil.galleryAddPic(this, mTempPhotoPath);
                // Uploads the reduced-size copy; an empty path skips the upload.
                String source = PictureUtil.getSmallImagePath(mTempPhotoPath);
                if (!TextUtils.isEmpty(source)) {
                    uploadPic(source);
                }
            } else {
                // A cancelled or failed shot deletes the temporary file.
                PictureUtil.deleteTempFile(mTempPhotoPath);
            }
            // Reset in both cases so a stale path is not reused.
            mTempPhotoPath = "";
        } else if (requestCode == 6000) {
            if (data != null) {
                Uri uri = data.getData();
                // A path that cannot be resolved (null or empty) skips the upload.
                String path = getRealFilePath(uri);
                if (!TextUtils.isEmpty(path)) {
                    uploadPic(path);
                }
            }
        }
    }

    /**
     * Shows the loading indicator here; mHandler hides it after the upload thread finishes.
     */
    private void uploadPic(final String imagePath) {
        showLoading();
        new Thread() {
            public void run() {
                // Blocking upload, so it runs off the main thread.
                String objectKeys = BaseUtil.uploadOSSPic(imagePath, true);
                Message msg = Message.obtain();
                msg.obj = objectKeys;
                // Hands the keys back to the main thread through mHandler.
                mHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Created during field initialization on the activity's thread, so handleMessage runs on the
     * main looper and may touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideLoading();
            String objectKeys = (String) msg.obj;
            doUpdate(objectKeys);
        }
    };

    private void doUpdate(String objectKeys) {
        Map<String, String> map = new HashMap<>();
        map.put("enterpriseId", mUnitId);
        map.put("objectKeys", objectKeys);
        // Tells the server which uploaded objects belong to this unit.
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/unit/manager/enterprise/media/upload"), map, new LoadingCallback<UnitDetailResult>(this, false, null) {
            @Override
            public void success(UnitDetailResult result) {
                toast("上传成功！");
                // Reloads using whatever value mCurrentPage currently holds.
                loadDatas();
            }
        });
    }

    /**
     * Resolves a picked Uri to a filesystem path. No scheme or the file scheme uses the Uri path,
     * and content Uris read the DATA column of the first row. Any other scheme returns null.
     */
    public String getRealFilePath(Uri uri) {
        String realPath = null;
        if (null == uri) {
            return null;
        }
        final String scheme = uri.getScheme();
        if (scheme == null) {
            realPath = uri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            realPath = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // The cursor is closed whether or not a row or column was found.
            Cursor cursor = this.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        realPath = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return realPath;
    }
}
