/*
 * Reacts to the server's reply to a location upload: success only writes a line to the error log,
 * while the constructor and fail pass everything to LoadingCallback's own handling unchanged.
 */
package cc.xf119.lib.utils;

import android.content.Context;
import android.util.Log;

import cc.xf119.lib.bean.BaseResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.refresh.MaterialRefreshLayout;

/**
 * 位置上传回调
 */

final class LocationUploadCallback extends LoadingCallback<BaseResult> {


    LocationUploadCallback(Context mContext, boolean needLoading, MaterialRefreshLayout refreshLayout) {
        super(mContext, needLoading, refreshLayout);
    }

    @Override
    public void success(BaseResult result) {
        Log.e("Wangqr", "上传位置成功！");
    }


    @Override
    public void fail(String errno, String error, Exception e) {
        super.fail(errno, error, e);
    }
}
