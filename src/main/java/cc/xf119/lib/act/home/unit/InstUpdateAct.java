/*
 * Creates or edits one building-part record of a unit. processLogic reads the unit id and an
 * optional InstInfo from the intent and pre-fills the form when a record is given. On the
 * top-right tap, onClick checks the cover photo, name and location, then builds an InstJsonBean.
 * uploadMedias then uploads a new cover on a worker thread, and mHandler hands the JSON back to
 * the main thread for doUpdate to post. The remove button confirms in a dialog before removeInst
 * posts the record id. mCoverObjectId and mInstJsonBean are written on the click path and again on
 * the upload thread.
 */
package cc.xf119.lib.act.home.unit;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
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
import cc.xf119.lib.bean.InstInfo;
import cc.xf119.lib.bean.InstJsonBean;
import cc.xf119.lib.bean.StringResult;
import cc.xf119.lib.libs.dialog.OarageAlertDialog;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.takePicture.PhotoSingleUtil;
import cc.xf119.lib.receiver.MediaListChangeReceiver;
import cc.xf119.lib.utils.ActUtil;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 编辑部位信息
 */
public class InstUpdateAct extends BaseAct {

	@Override
	protected BaseAct getAct() {
		return this;
	}

	private PhotoSingleUtil mPhotoSingleUtil;

	/**
	 * Read from extra "param_1" and copied into every submitted bean.
	 */
	private String mUnitId;// intent
    /**
     * When null, the screen is in create mode: the title reads "新增部位", the remove button is hidden
     * and an empty inst id is submitted.
     */
    public InstInfo mInstInfo = null;// intent 编辑的实体，传参为null时为新增

	EditText	et_name,			// 部位名称
				et_location,		// 详细位置
				et_jiegou,			// 建筑结构
				et_xinzi,			// 建筑性质
				et_weixianxin,		// 建筑危险性
				et_desc;			// 整体情况

	TextView tv_inst_remove;		// 删除

	public static final int IMAGE_COVER = 1000;
	public static final int GET_ADDRESS = 2000;

	/**
	 * A null info opens the create mode; a non-null one must survive getSerializableExtra in
	 * processLogic.
	 */
	public static void show(Context context, String unitId, InstInfo info) {
		Intent intent = new Intent(context, InstUpdateAct.class);
		intent.putExtra("param_1", unitId);
        intent.putExtra("param_2", info);
		context.startActivity(intent);
	}

	@Override
	protected void loadLayout() {
		setContentView(R.layout.inst_update_act);
	}

	@Override
	protected TopView getTopViews() {
		return new TopView(mRLTopLeft, mTVTopTitle, mTVTopRight);
	}

	@Override
	protected void findViews() {

        et_name = (EditText) findViewById(R.id.inst_update_et_name);
        et_location = (EditText) findViewById(R.id.inst_update_et_location);
        et_jiegou = (EditText) findViewById(R.id.inst_update_et_jiegou);
        et_xinzi = (EditText) findViewById(R.id.inst_update_et_xinzi);
        et_weixianxin = (EditText) findViewById(R.id.inst_update_et_weixianxin);
        et_desc = (EditText) findViewById(R.id.inst_update_et_desc);

        tv_inst_remove = (TextView) findViewById(R.id.inst_update_tv_inst_remove);

	}

	@Override
	protected void setListener() {
		setOnclickListener(this,new int[]{
		        R.id.inst_update_tv_inst_remove
        });
	}

	@Override
	protected void processLogic() {

		mUnitId = ActUtil.getString(this, "param_1");
        mInstInfo = (InstInfo) getIntent().getSerializableExtra("param_2");

        setTopTitle(mInstInfo == null ? "新增部位" : "编辑部位");

        // Must exist before updateInfo, which hands it an existing cover id, and before onClick
        // and onActivityResult use it.
        mPhotoSingleUtil = new PhotoSingleUtil(this);

        updateInfo();

		// The top-right text becomes the submit control that onClick matches with v ==
		// mTVTopRight.
		mTVTopRight.setText("完成");

        // 视频、照片上传成功接收广播
        mReceiver = new MediaListChangeReceiver(this);
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("key_action");
        // Paired with unregisterReceiver in onDestroy; both assume processLogic ran, so mReceiver
        // is set.
        registerReceiver(mReceiver, mFilter);
	}

    /**
     * Edit mode shows the remove button and fills every field through BaseUtil.getStringValue;
     * create mode only hides the button.
     */
    private void updateInfo() {

        if (mInstInfo != null) {

            tv_inst_remove.setVisibility(View.VISIBLE);

            et_name.setText(BaseUtil.getStringValue(mInstInfo.buildingInstName));
            et_location.setText(BaseUtil.getStringValue(mInstInfo.buildingInstLocation));
            et_jiegou.setText(BaseUtil.getStringValue(mInstInfo.buildingStructure));
            et_xinzi.setText(BaseUtil.getStringValue(mInstInfo.buildingInstUsage));
            et_weixianxin.setText(BaseUtil.getStringValue(mInstInfo.buildingInstFatalness));
            et_desc.setText(BaseUtil.getStringValue(mInstInfo.buildingInstDesc));

            // Only a non-empty picture id counts as an existing cover, so an edit can pass the
            // cover check in onClick without a new photo.
            if (!TextUtils.isEmpty(mInstInfo.buildingInstPic)) {

                mCoverObjectId = mInstInfo.buildingInstPic;

                mPhotoSingleUtil.setCoverObjectId(mCoverObjectId);
            }

        } else {
            tv_inst_remove.setVisibility(View.GONE);
        }
    }

	@Override
	public void onClick(View v) {
		super.onClick(v);

		if (v == mTVTopRight) {// 确定

            hideSoftInput(et_name, et_location, et_jiegou, et_xinzi, et_weixianxin, et_desc);

			// The cover check passes when either an existing cover id or a new photo path is
			// present; only then are the text fields checked.
			if (TextUtils.isEmpty(mCoverObjectId) && TextUtils.isEmpty(mPhotoSingleUtil.getCoverPath()))
				toast("请拍摄封面图！");
			else {

                String name = et_name.getText().toString().trim();
                // Name and then location are required; the first empty one gets focus and the
                // method returns before showLoading, so no loading state is left open.
                if (TextUtils.isEmpty(name)) {
                    toast("请输入部位名称");
                    et_name.requestFocus();
                    return;
                }

                String location = et_location.getText().toString().trim();
                if (TextUtils.isEmpty(location)) {
                    toast("请输入详细位置");
                    et_location.requestFocus();
                    return;
                }

                String jiegou = et_jiegou.getText().toString().trim();
                String xinzi = et_xinzi.getText().toString().trim();
                String weixianxin = et_weixianxin.getText().toString().trim();
                String desc = et_desc.getText().toString().trim();

                showLoading();

                // An empty id is sent both in create mode and when the edited record has no id.
                String instid = (mInstInfo == null || TextUtils.isEmpty(mInstInfo.buildingInstId) ? "" : mInstInfo.buildingInstId);

                // The cover field starts with the existing cover id. uploadMedias replaces it when
                // a new photo path exists.
                mInstJsonBean = new InstJsonBean("", mUnitId, instid, name, location, jiegou, xinzi, weixianxin, desc, "-1", "-1");
                mInstJsonBean.buildingInstPic = mCoverObjectId;

                // Returns at once with the loading state shown; hideLoading runs later in
                // mHandler.
                uploadMedias();
            }

		} else {

            if (v.getId() == R.id.inst_update_tv_inst_remove) {// 删除重点部位

                new OarageAlertDialog(this).builder()
                        .setTitle("删除重点部位")
                        .setMsg("是否确定删除？")
                        .setPositiveButton("是", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Runs only on "是"; "否" has a null listener and only closes the
                                // dialog.
                                removeInst();
                            }
                        }).setNegativeButton("否", null).show();
            }
        }
	}

	public InstJsonBean				mInstJsonBean;						// 提交

	/**
	 * Empty means no cover yet; set from the edited record in updateInfo or from the upload result
	 * in uploadMedias.
	 */
	public String					mCoverObjectId	= "";				// 封面图id

	public ArrayList<String>		mMedias			= new ArrayList<>();// 提交(现场图)

	private MediaListChangeReceiver	mReceiver;

	/**
	 * BaseUtil.uploadOSSPic and the Gson serialization run on a new Thread, and the JSON travels
	 * back through mHandler so the loading state and the request start on the main thread.
	 */
	private void uploadMedias() {

		// 后台上传封面图后提交
		new Thread() {
			@Override
			public void run() {

				// 上传 封面图
				if (!TextUtils.isEmpty(mPhotoSingleUtil.getCoverPath())) {
					// A new photo path wins over an existing cover: the returned id replaces the
					// value set in onClick, both in the field and in the bean.
					mCoverObjectId = BaseUtil.uploadOSSPic(mPhotoSingleUtil.getCoverPath(), true);
                    mInstJsonBean.buildingInstPic = mCoverObjectId;
				}

				String json = new Gson().toJson(mInstJsonBean);

				// Message.obtain takes a pooled message; only obj is used, carrying the JSON
				// string.
				Message msg = Message.obtain();
				msg.obj = json;
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so
	 * handleMessage runs on the main thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			hideLoading();

			String json = (String) msg.obj;

			doUpdate(json);
		}
	};

	private void doUpdate(String json) {
		// On success the screen shows a toast and closes; without a success call it stays open
		// with the form intact.
		OkHttpHelper.getInstance().postJson(Config.getRealURL(this, "%s/unit/manager/inst/modify"), json, new LoadingCallback<StringResult>(this, true, null) {

			@Override
			public void success(StringResult result) {
				toast("保存成功！");
				finish();
			}
		});
	}

    public void removeInst(){

        // A request is sent only for an edited record with a non-empty id; otherwise the failure
        // toast shows and nothing is posted.
        if (mInstInfo != null && !TextUtils.isEmpty(mInstInfo.buildingInstId)) {

            Map<String, String> map = new HashMap<>();
            map.put("instId", mInstInfo.buildingInstId);

            OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/unit/manager/inst/remove"), map, new LoadingCallback<BaseResult>(this, true, null) {

                @Override
                public void success(BaseResult result) {

                    toast("删除成功！");

                    finish();
                }
            });

        } else {
            toast("删除失败！");
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Forwards every result so PhotoSingleUtil can record the cover path that onClick and
		// uploadMedias read.
		mPhotoSingleUtil.onResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		unregisterReceiver(mReceiver);
	}
}
