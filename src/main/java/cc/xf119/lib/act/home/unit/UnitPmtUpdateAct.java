/*
 * Edits one plan image of a unit: its title, its picture, or its deletion. Saving starts in
 * getObjectKeys, which checks that a picture exists. It then uploads any newly picked picture on a
 * background thread with BaseUtil.uploadOSSPic and keeps the returned key in mObjectKey. Next,
 * update posts the unit id, title and key from the UI thread and closes the screen on success.
 * Started without a MediaInfo, the screen hides delete and sends no planImageId, so the same
 * endpoint receives only title and key. PhotoPmtUtil tracks the picked picture through
 * onActivityResult.
 */
package cc.xf119.lib.act.home.unit;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.BaseResult;
import cc.xf119.lib.bean.MediaInfo;
import cc.xf119.lib.libs.dialog.OarageAlertDialog;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.takePicture.PhotoPmtUtil;
import cc.xf119.lib.utils.ActUtil;

import java.util.HashMap;
import java.util.Map;

public class UnitPmtUpdateAct extends BaseAct {

    EditText etTitle;
    TextView tvDelete;

    private String mUnitId;
    private MediaInfo mInfo;
    /**
     * The picture key to save. It starts as the record's multimediaOriginal and is replaced by an
     * uploaded key. It is written on the upload thread and read by update only after
     * runOnUiThread.
     */
    String mObjectKey;
    PhotoPmtUtil mPhotoPmtUtil;

    /**
     * The MediaInfo travels as a Serializable extra and is read back with getSerializableExtra.
     */
    public static void show(Context context, String unitId, MediaInfo info) {
        Intent i = new Intent(context, UnitPmtUpdateAct.class);
        i.putExtra("param_1", unitId);
        i.putExtra("param_2", info);
        context.startActivity(i);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.unit_pmt_update_act);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle, mTVTopRight);
    }

    @Override
    protected void findViews() {
        etTitle = (EditText) this.findViewById(R.id.unit_pmt_update_et_title);
        tvDelete = (TextView) this.findViewById(R.id.unit_pmt_update_tv_delete);
    }

    @Override
    protected void setListener() {
        setOnclickListener(this, new int[]{R.id.unit_pmt_update_tv_delete});
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int i = v.getId();
        if (i == R.id.unit_pmt_update_tv_delete) {
            // remove runs only from the positive button of this confirmation.
            new OarageAlertDialog(this).builder()
                    .setMsg("确定删除？")
                    .setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            remove();
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
        }
    }

    @Override
    protected void processLogic() {
        setTopTitle("编辑平面图");
        mTVTopRight.setText("完成");
        // Created before the extras are read because setCoverObjectId below needs it.
        mPhotoPmtUtil = new PhotoPmtUtil(this);
        mTVTopRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getObjectKeys();
            }
        });

        mUnitId = ActUtil.getString(this, "param_1");
        mInfo = (MediaInfo) getIntent().getSerializableExtra("param_2");

        if (mInfo != null) {
            mObjectKey = BaseUtil.getStringValue(mInfo.multimediaOriginal);
            // Only a non-empty existing key is passed on as the current cover.
            if (!TextUtils.isEmpty(mObjectKey))
                mPhotoPmtUtil.setCoverObjectId(mObjectKey);
            etTitle.setText(BaseUtil.getStringValue(mInfo.multimediaTitle));
        } else {
            // With no record there is nothing to delete. Hiding the button also keeps remove,
            // which reads mInfo.multimediaId, unreachable here.
            tvDelete.setVisibility(View.GONE);
        }
    }

    private void getObjectKeys() {
        // Saving needs either an existing key or a newly picked picture. A new record with no
        // picture stops here.
        if (TextUtils.isEmpty(mObjectKey) && TextUtils.isEmpty(mPhotoPmtUtil.getCoverPath())) {
            toast("请上传平面图！");
            return;
        }
        // The matching hideLoading is in update(), which runs when the upload thread finishes,
        // or in the upload thread when the upload fails.
        showLoading();
        // Upload a newly picked picture off the UI thread, then save on the UI thread
        new Thread() {
            @Override
            public void run() {

                // With no new picture, the existing mObjectKey is kept and only the title is
                // changed.
                if (!TextUtils.isEmpty(mPhotoPmtUtil.getCoverPath())) {
                    String key = BaseUtil.uploadOSSPic(mPhotoPmtUtil.getCoverPath(), true);
                    if (TextUtils.isEmpty(key)) {
                        showUploadFailed();
                        // Returning here skips runOnUiThread, so update and the save request do
                        // not run.
                        return;
                    }
                    mObjectKey = key;
                }

                // update reads the EditText and shows toasts, so it is posted back to the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        update();
                    }
                });
            }
        }.start();
    }

    /**
     * Loading is hidden before the title check so an early return leaves no spinner. The title is
     * checked only here, after any upload has finished.
     */
    final void update() {
        hideLoading();
        String title = etTitle.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            toast("请输入标题！");
            etTitle.requestFocus();
            return;
        }

        Map<String, String> param = new HashMap<>();
        param.put("enterpriseId", mUnitId);
        // planImageId is sent only for an existing record.
        if (mInfo != null)
            param.put("planImageId", BaseUtil.getStringValue(mInfo.multimediaId));
        param.put("title", title);
        param.put("objectKey", BaseUtil.getStringValue(mObjectKey));
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/unit/manager/enterprise/planImage/modify/20170508"), param, new LoadingCallback<BaseResult>(this, false, null) {
            @Override
            public void success(BaseResult result) {
                toast("操作成功！");
                finish();
            }
        });
    }

    private void remove() {
        Map<String, String> param = new HashMap<>();
        param.put("enterpriseId", mUnitId);
        // Reached only through the delete button, which stays hidden when mInfo is null.
        param.put("planImageId", BaseUtil.getStringValue(mInfo.multimediaId));
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/unit/manager/enterprise/planImage/remove/20170508"), param, new LoadingCallback<BaseResult>(this, false, null) {
            @Override
            public void success(BaseResult result) {
                toast("删除成功！");
                finish();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Every result is passed unfiltered to PhotoPmtUtil, whose getCoverPath is what
        // getObjectKeys checks and uploads.
        mPhotoPmtUtil.onResult(requestCode, resultCode, intent);
    }
}
