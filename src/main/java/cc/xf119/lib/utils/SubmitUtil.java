/*
 * Uploads a form's pictures on a worker thread, writes the returned ids into the caller's
 * parameter map, then posts that map to mUrl from the main thread. The Handler field carries the
 * map back across threads; the worker mutates the map before sending it, so the caller should not
 * touch it meanwhile. On a successful post the activity shows a toast and finishes.
 */
package cc.xf119.lib.utils;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.bean.StringResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.takePicture.PhotoInspMultiUtil;
import cc.xf119.lib.libs.takePicture.PhotoMultiUtil;
import cc.xf119.lib.libs.takePicture.PhotoSingleUtil;

import java.util.Map;

/**
 * 提交
 */


public class SubmitUtil {

    private BaseAct mAct;
    private String mUrl;
    private PhotoSingleUtil mPhotoSingleUtil;
    private PhotoMultiUtil mPhotoMultiUtil;
    private PhotoInspMultiUtil mPhotoInspMultiUtil;

    /**
     * Any of the three photo helpers may be null; each step below checks its own helper before
     * using it.
     */
    public SubmitUtil(BaseAct act, String url, PhotoSingleUtil singleUtil, PhotoMultiUtil multiUtil, PhotoInspMultiUtil photoInspMultiUtil) {
        mAct = act;
        mUrl = url;
        mPhotoSingleUtil = singleUtil;
        mPhotoMultiUtil = multiUtil;
        mPhotoInspMultiUtil = photoInspMultiUtil;
    }

    /**
     * A null map starts no thread and sends nothing; otherwise the request is made only after
     * every upload has finished.
     */
    public void uploadMedias(final Map<String, String> map, final String coverParamStr, final String objectIdParam) {
        if (map != null) {
            new Thread() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(coverParamStr) && mPhotoSingleUtil != null) {
                        String coverId = mPhotoSingleUtil.getCoverObjectId();
                        // A freshly picked cover path wins: its upload id replaces the previously
                        // stored cover object id.
                        if (!TextUtils.isEmpty(mPhotoSingleUtil.getCoverPath())) {
                            coverId = BaseUtil.uploadOSSPic(mPhotoSingleUtil.getCoverPath(), true);
                        }
                        if (!TextUtils.isEmpty(coverId)) {
                            map.put(coverParamStr, coverId);
                        }
                    }
                    String objectId = "";
                    if (mPhotoMultiUtil != null && mPhotoMultiUtil.getPhotos() != null && mPhotoMultiUtil.getPhotos().size() > 0) {
                        for (int i = 0; i < mPhotoMultiUtil.getPhotos().size(); i++) {
                            String path = mPhotoMultiUtil.getPhotos().get(i);
                            String pid = BaseUtil.uploadOSSPic(path, true);
                            // Ids are comma-joined, so photos [a, b] give "idA,idB".
                            if (i > 0) {
                                objectId += ",";
                            }
                            objectId += pid;
                        }
                    }
                    if (mPhotoInspMultiUtil != null && mPhotoInspMultiUtil.getPhotos() != null && mPhotoInspMultiUtil.getPhotos().size() > 0) {
                        for (int i = 0; i < mPhotoInspMultiUtil.getPhotos().size(); i++) {
                            String path = mPhotoInspMultiUtil.getPhotos().get(i);
                            String pid = BaseUtil.uploadOSSPic(path, true);
                            // Tests the accumulated string instead of the index so inspection
                            // photos continue the earlier list: "idA,idB" plus one more becomes
                            // "idA,idB,idC".
                            if (!TextUtils.isEmpty(objectId)) {
                                objectId += ",";
                            }
                            objectId += pid;
                        }
                    }
                    if (!TextUtils.isEmpty(objectIdParam) && !TextUtils.isEmpty(objectId)) {
                        map.put(objectIdParam, objectId);
                    }

                    Message msg = Message.obtain();
                    msg.obj = map;
                    mHandler.sendMessage(msg);
                }
            }.start();
        }
    }

    /**
     * Created with the no-argument constructor, it binds to the Looper of the thread that builds
     * SubmitUtil, so that should be the main thread for hideLoading and the toast to run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mAct.hideLoading();
            Map<String, String> map = (Map<String, String>) msg.obj;
            doUpdate(map);
        }
    };

    private void doUpdate(Map<String, String> map) {
        // An empty url skips the request, leaving the activity open.
        if (!TextUtils.isEmpty(mUrl)) {
            OkHttpHelper.getInstance().post(Config.getRealURL(mAct, mUrl), map, new LoadingCallback<StringResult>(mAct, null) {
                @Override
                public void success(StringResult result) {
                    mAct.toast("保存成功！");
                    mAct.finish();
                }
            });
        }
    }


}
