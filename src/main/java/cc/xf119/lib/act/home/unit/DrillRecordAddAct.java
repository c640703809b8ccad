/*
 * Lets a user add one record to a drill: a required description, an optional video (recorded or
 * picked from the gallery), photos held by a PhotoMultiUtil, and an optional scanned institution.
 * The bottom "next" button and the top-right "end drill" button both go through getObjectKey,
 * which checks the text, picks the endpoint, uploads media on a worker thread and then calls
 * submit on the UI thread. The fields desc, mUrl and objectKeys are written by getObjectKey and
 * read by submit, so submit must only run after that step. After a non-final submit the page
 * closes and reopens itself for the next record of the same drill.
 */
package cc.xf119.lib.act.home.unit;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.vedio.RecordVedioAct;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.BaseResult;
import cc.xf119.lib.bean.InstInfo;
import cc.xf119.lib.bean.InstResult;
import cc.xf119.lib.libs.dialog.OarageAlertDialog;
import cc.xf119.lib.libs.dialog.OarageSheetDialog;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.takePicture.PhotoMultiUtil;
import cc.xf119.lib.libs.zxing.activity.CaptureAct;
import cc.xf119.lib.utils.ActUtil;
import cc.xf119.lib.utils.UriUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 演练记录添加页面
 */
public class DrillRecordAddAct extends BaseAct {
	TextView tv_vip_part, tv_drill;
	ImageView iv_add_video, iv_delete;
	EditText et_desc;
	/**
	 * Stays blank until a QR scan of an institution succeeds in onActivityResult; submit sends ""
	 * while it is blank.
	 */
	public String mInstId;
	public String mDrillId;
	/**
	 * Endpoint template chosen by getObjectKey; Config.getRealURL fills the %s in submit.
	 */
	private String mUrl = "";
	/**
	 * Comma-joined upload keys built on the worker thread in getObjectKey; stays "" when nothing
	 * was uploaded.
	 */
	String objectKeys = "";
	private String desc = "";
	/**
	 * Empty or null means no video; the delete button resets it to "".
	 */
	String mVideoPath;
	PhotoMultiUtil mPhotoMultiUtil;

	/**
	 * The drill id travels as extra "param_1" and is read back in processLogic.
	 */
	public static void show(Context act, String drillId) {
		Intent intent = new Intent(act, DrillRecordAddAct.class);
		intent.putExtra("param_1", drillId);
		act.startActivity(intent);
	}

	@Override
	protected BaseAct getAct() {
		return this;
	}

	@Override
	protected void loadLayout() {
		setContentView(R.layout.drill_record_add_act);
	}

	@Override
	protected TopView getTopViews() {
		return new TopView(mRLTopLeft, mTVTopTitle, mTVTopRight);
	}

	@Override
	protected void findViews() {
		tv_vip_part = (TextView) findViewById(R.id.drill_record_add_tv_vip_part);
		iv_add_video = (ImageView) findViewById(R.id.drill_record_add_iv_add_video);
		iv_delete = (ImageView) findViewById(R.id.drill_record_add_iv_delete);
		et_desc = (EditText) findViewById(R.id.drill_record_add_et_desc);
		tv_drill = (TextView) findViewById(R.id.drill_record_add_tv_next);
	}

	@Override
	protected void setListener() {
		setOnclickListener(this, R.id.drill_record_add_iv_add_video, R.id.drill_record_add_tv_next, R.id.drill_record_add_tv_vip_part);
	}

	@Override
	protected void processLogic() {
		setTopTitle("演练");
		mTVTopRight.setText("结束演练");
		mDrillId = ActUtil.getString(this, "param_1");

		mPhotoMultiUtil = new PhotoMultiUtil(this);
		sendBroadcast(new Intent("KILL_DRILL"));
	}

	@Override
	public void onClick(View v) {
		// The top-left button and the hardware back key show the same confirm dialog, and only its
		// confirm button closes the page.
		if (v.getId() == R.id.top_rl_left) {
			hideSoftInput(getWindow().getDecorView());
			new OarageAlertDialog(this).builder().setMsg("确认退出？").setPositiveButton("确认", v1 -> finish())
					.setNegativeButton("取消", null).show();
		} else if (v == mTVTopRight) {
			getObjectKey(true);
		} else if (v.getId() == R.id.drill_record_add_iv_add_video) {
			// Request code 100 marks the recorder result and 1 (through selectVideo) the gallery
			// pick; onActivityResult tells them apart by these codes.
			new OarageSheetDialog(this).builder().setCancelable(true).setCanceledOnTouchOutside(true)
					.addSheetItem("拍摄", OarageSheetDialog.SheetItemColor.Blue,
							which -> {
								Intent intent = new Intent(this, RecordVedioAct.class);
								intent.putExtra("type", 2);
								startActivityForResult(intent, 100);
							}).addSheetItem("从相册选取", OarageSheetDialog.SheetItemColor.Blue,
					which -> selectVideo()).show();
		} else if (v.getId() == R.id.drill_record_add_tv_next) {
			getObjectKey(false);
		} else if (v.getId() == R.id.drill_record_add_tv_vip_part) {
			// Request code 0 sends the scan result to the QR branch of onActivityResult.
			startActivityForResult(new Intent(this, CaptureAct.class), 0);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Back is consumed (returns true) even if the user then cancels the dialog; every other
		// key gets the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			hideSoftInput(getWindow().getDecorView());
			new OarageAlertDialog(this).builder().setMsg("确认退出？").setPositiveButton("确认", v1 -> finish())
					.setNegativeButton("取消", null).show();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * finish is true for the top-right "end drill" button and false for the bottom button. The
	 * check and the endpoint choice run on the UI thread before any upload starts, so a rejected
	 * form uploads nothing.
	 */
	private void getObjectKey(boolean finish) {
		boolean hasMedia = false;
		if (!TextUtils.isEmpty(mVideoPath)) {
			hasMedia = true;
		}
		if (mPhotoMultiUtil.getPhotos().size() > 0) {
			hasMedia = true;
		}
		desc = et_desc.getText().toString().trim();
		// Text is required unless this is a final submit with no video and no photos.
		if (hasMedia || !finish) {
			if (TextUtils.isEmpty(desc)) {
				toast("请填写演练内容！");
				return;
			}
		}
		// Only a final submit with empty text uses the end endpoint; for example, finish true with
		// text "ok" still posts to add, with finished=true marking the last record.
		mUrl = "%s/unit/drill/add";
		if (finish) {
			if (TextUtils.isEmpty(desc)) {
				mUrl = "%s/unit/drill/end";
			}
		}
		showLoading();
		// uploadOSSPic returns one key per file and is called here off the UI thread; the video
		// key comes first, then the photo keys in list order.
		new Thread() {
			@Override
			public void run() {
				StringBuffer objectKeySB = new StringBuffer("");
				if (!TextUtils.isEmpty(mVideoPath)) {
					objectKeySB.append(BaseUtil.uploadOSSPic(mVideoPath, false)).append(",");
				}
				if (mPhotoMultiUtil.getPhotos() != null && mPhotoMultiUtil.getPhotos().size() > 0) {
					for (int i = 0; i < mPhotoMultiUtil.getPhotos().size(); i++) {
						objectKeySB.append(BaseUtil.uploadOSSPic(mPhotoMultiUtil.getPhotos().get(i), true)).append(",");
					}
				}
				// Drops the trailing comma; for example, keys a and b build "a,b," and end as
				// "a,b". With no media the buffer stays empty and objectKeys becomes "".
				if (objectKeySB.length() > 1) {
					objectKeySB.deleteCharAt(objectKeySB.length() - 1);
				}
				objectKeys = objectKeySB.toString();
				// submit reads the fields just written, so it is posted back to the UI thread only
				// after every upload has returned.
				runOnUiThread(() -> {
					hideLoading();
					submit(finish);
				});
			}
		}.start();
	}

	/**
	 * Posts the form built from the fields set by getObjectKey; finished goes as "true" or
	 * "false".
	 */
	final void submit(boolean finish) {
		Map<String, String> params = new HashMap<>();
		params.put("drillId", mDrillId);
		params.put("instId", !TextUtils.isEmpty(mInstId) ? mInstId : "");
		params.put("content", desc);
		params.put("finished", finish + "");
		params.put("objectKeys", objectKeys);
		OkHttpHelper.getInstance().post(Config.getRealURL(this, mUrl), params, new LoadingCallback<BaseResult>(this, true, null) {
			@Override
			public void success(BaseResult result) {
				toast("提交成功");
				// After a non-final record the activity closes and a new instance starts for the
				// same drill, giving an empty form.
				finish();
				if (!finish) {
					show(DrillRecordAddAct.this, mDrillId);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The photo helper sees every result, including cancelled ones, before the request codes
		// below are checked.
		mPhotoMultiUtil.onResult(requestCode, resultCode, data);
		// Cancelled results and results without data are ignored.
		if (resultCode == RESULT_OK && data != null) {
			if (requestCode == 0) {// 扫描二维码返回
				String scanResult = data.getExtras().getString("result");
				HashMap<String, String> mQRMap = BaseUtil.getQRMap(scanResult);
				// Only codes whose "_bot" value is UNIT_ENTERPRISE_INST are accepted; their "_id"
				// becomes the institution id, and the institution's name is then fetched.
				if (!TextUtils.isEmpty(mQRMap.get("_bot")) && "UNIT_ENTERPRISE_INST".equals(mQRMap.get("_bot"))) {
					mInstId = mQRMap.get("_id");
					loadInstInfo();
				} else {
					toast("二维码有误！");
				}
			} else if (requestCode == 1) {
				Uri uri = data.getData();
				Cursor cursor = getContentResolver().query(uri, null, null, null, null);
				if (cursor != null) {
					try {
						// Column 5 is read only when it exists and is only logged; the path lookup
						// below does not depend on it.
						if (cursor.moveToFirst() && cursor.getColumnCount() > 5) {
							int size = cursor.getInt(5);
							Log.e("DevLog", "size=" + size);
						}
					} finally {
						cursor.close();
					}
				}
				// Gallery picks arrive as a content Uri and are turned into a file path; an empty
				// path leaves the current video unchanged.
				String path = UriUtils.getPath(this, uri);
				if (!TextUtils.isEmpty(path)) {
					addVideo(path);
				}
			} else {
				String path = data.getStringExtra("path");
				// Results with other request codes, or without a "path" extra, are ignored.
				if (!TextUtils.isEmpty(path) && requestCode == 100) {
					addVideo(path);
				}
			}
		}
	}

	/**
	 * Shows the scanned institution's building name; no request is made without an id.
	 */
	public void loadInstInfo() {
		if (TextUtils.isEmpty(mInstId)) {
			return;
		}
		Map<String, String> map = new HashMap<>();
		map.put("id", mInstId);
		OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/unit/inst/detail"), map, new LoadingCallback<InstResult>(this, null) {
			@Override
			public void success(InstResult result) {
				if (result != null && result.body != null) {
					InstInfo info = result.body;
					tv_vip_part.setText(info.buildingInstName);
				}
			}
		});
	}

	public void selectVideo() {
		Intent intent = new Intent();
		intent.setType("video/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, 1);
	}

	/**
	 * A new video replaces any earlier one. The delete button clears the path and restores the
	 * placeholder image, so later submits send no video.
	 */
	private void addVideo(String path) {
		mVideoPath = path;
		Bitmap bmp = ThumbnailUtils.createVideoThumbnail(mVideoPath, 1);
		iv_add_video.setImageBitmap(bmp);
		iv_delete.setVisibility(View.VISIBLE);
		iv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mVideoPath = "";
				iv_add_video.setImageResource(R.drawable.sy_img_shangchuan_jia_01);
				iv_delete.setVisibility(View.GONE);
			}
		});
	}

	private void playVideo() {
		BaseUtil.playVideo(this, mVideoPath);
	}

}
