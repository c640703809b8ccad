/*
 * Collects a hazard report made of the current location, a text description, at least one photo,
 * an optional video and an optional tag, then uploads the media and posts the report. processLogic
 * fetches the tag list and starts locating. getLocation fills in the address and coordinates, and
 * a tap on refresh locates again. On submit, getObjectKeys validates the form, uploads the video
 * and photos on a background thread, joins the returned keys with commas and passes them to submit
 * on the UI thread, which posts all fields. onActivityResult hands each result to the photo helper
 * and treats request 100 as a recorded video.
 */
package cc.xf119.lib.act.home.latent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.vedio.RecordVedioAct;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.BaseResult;
import cc.xf119.lib.bean.KeyValue;
import cc.xf119.lib.bean.TagResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.libs.takePicture.PhotoMultiUtil;
import cc.xf119.lib.utils.LocationUtil;
import cc.xf119.lib.view.FlowLayout;

import com.baidu.location.BDLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 隐患上报
 */
public class LatentAddAct extends BaseAct {

	TextView tv_address;
	ImageView iv_add_video, iv_delete;
	LinearLayout ll_refresh;
	
	EditText et_desc;
	FlowLayout ll_tags;
	
	/**
	 * -1 means no position yet. getObjectKeys refuses to submit until both values are above 0, and
	 * getLocation overwrites them.
	 */
	private double mLat = -1, mLng = -1;
	/**
	 * Province, city and district joined by getLocation and sent as latentRegion; it stays null
	 * until a location arrives.
	 */
	private String mLatentRegion;
	private ArrayList<KeyValue> mAllTags = new ArrayList<>();
	/**
	 * Null until a tag is tapped; with no tag selected, submit sends an empty latentTag.
	 */
	private KeyValue mSelectedTag = null;
	
	/**
	 * Local path of the recorded video. Null or empty means there is none, and then a tap on the
	 * video image records a new one instead of playing it.
	 */
	String mVideoPath;
	PhotoMultiUtil mPhotoMultiUtil;
	
	public static void show(Context ctx) {
		Intent i = new Intent(ctx, LatentAddAct.class);
		ctx.startActivity(i);
	}
	
	@Override
	protected BaseAct getAct() {
		return this;
	}

	@Override
	protected void loadLayout() {
		setContentView(R.layout.latent_add_act);
	}

	@Override
	protected TopView getTopViews() {
		return new TopView(mRLTopLeft, mTVTopTitle, mTVTopRight);
	}

	@Override
	protected void findViews() {
		tv_address = (TextView) findViewById(R.id.latent_add_tv_address);
		ll_refresh = (LinearLayout) findViewById(R.id.latent_add_ll_refresh);
		iv_add_video = (ImageView) findViewById(R.id.latent_add_iv_add_video);
		iv_delete = (ImageView) findViewById(R.id.latent_add_iv_delete);
		et_desc = (EditText) findViewById(R.id.latent_add_et_desc);
		ll_tags = (FlowLayout) findViewById(R.id.latent_add_ll_tags);
	}

	@Override
	protected void setListener() {
		setOnclickListener(this, R.id.latent_add_ll_refresh, R.id.latent_add_iv_add_video);
	}

	@Override
	protected void processLogic() {
		setTopTitle("上报隐患");
		mTVTopRight.setText("提交");
		
		loadTagDatas();
		
		mPhotoMultiUtil = new PhotoMultiUtil(this);
		
		LocationUtil mLocationUtil = new LocationUtil(this);
		mLocationUtil.startLocation();
	}

	@Override
	public void getLocation(final BDLocation location) {
		if (location != null) {
			// Runs on the UI thread because it writes views. hideLoading closes the indicator
			// opened by the refresh tap. A null location only closes it and reports the failure.
			runOnUiThread(() -> {
				mLatentRegion = location.getProvince() + location.getCity() + location.getDistrict();
				mLat = location.getLatitude();
				mLng = location.getLongitude();
				tv_address.setText(location.getAddress().address);
				hideLoading();
			});
		} else {
			runOnUiThread(() -> {
				hideLoading();
				toast("定位失败！");
			});
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Every tap first closes the keyboard of the description field.
		hideSoftInput(et_desc);
		
		if (v == mTVTopRight) {
			getObjectKeys();
		}
		
		int id = v.getId();
		if (id == R.id.latent_add_iv_add_video) {
			if (TextUtils.isEmpty(mVideoPath)) {
				// 拍摄视频
				Intent intent = new Intent(LatentAddAct.this, RecordVedioAct.class);
				intent.putExtra("type", 2);
				// Request code 100 is the code that onActivityResult checks for a returned video
				// path.
				startActivityForResult(intent, 100);
			} else {
				BaseUtil.playVideo(this, mVideoPath);
			}
		} else if (id == R.id.latent_add_ll_refresh) {
			// The loading indicator stays up until getLocation runs.
			showLoading("定位中...");
			LocationUtil mLocationUtil = new LocationUtil(LatentAddAct.this);
			mLocationUtil.startLocation();
		}
	}
	
	private void getObjectKeys() {
		// The checks run in order and stop at the first failure, each with its own toast. The
		// starting values of -1 fail this first check until a location arrives.
		if (mLat <= 0 || mLng <= 0) {
			toast("定位失败，请重新定位！");
			return;
		}
		if (TextUtils.isEmpty(et_desc.getText().toString().trim())) {
			toast("请填写文字描述！");
			return;
		}
		if (mPhotoMultiUtil.getPhotos() == null || mPhotoMultiUtil.getPhotos().size() <= 0) {
			toast("至少需要一张照片！");
			return;
		}
		// The loading indicator is shown before the upload thread starts, because the uploads run
		// off the UI thread and the request only follows them.
		showLoading();
		
		new Thread() {
			@Override
			public void run() {
				
				// Keys are appended in order, video first and then the photos, each followed by a
				// comma. For example, one video and two photos give "v,p1,p2,", which the trim
				// below turns into "v,p1,p2".
				StringBuffer objectKeySB = new StringBuffer("");
				
				if (!TextUtils.isEmpty(mVideoPath)) {
					objectKeySB.append(BaseUtil.uploadOSSPic(mVideoPath, false)).append(",");
				}
				if (mPhotoMultiUtil.getPhotos() != null && mPhotoMultiUtil.getPhotos().size() > 0) {
					for (int i = 0; i < mPhotoMultiUtil.getPhotos().size(); i++) {
						objectKeySB.append(BaseUtil.uploadOSSPic(mPhotoMultiUtil.getPhotos().get(i), true)).append(",");
					}
				}
				// A failed upload gives an empty key, so the list has an empty piece.
				if (objectKeySB.indexOf(",") == 0 || objectKeySB.indexOf(",,") >= 0) {
					showUploadFailed();
					return;
				}
				if (objectKeySB.length() > 1) {
					objectKeySB.deleteCharAt(objectKeySB.length() - 1);
				}
				
				final String objectKeys = objectKeySB.toString();
				
				// submit reads the views and starts the request, so it is moved back to the UI
				// thread.
				runOnUiThread(() -> submit(objectKeys));
				
			}
		}.start();
	}
	
	final void submit(String objectKeys) {
		Map<String, String> params = new HashMap<>();
		// A selected tag with an empty key is sent the same way as no tag, as an empty string.
		params.put("latentTag", (mSelectedTag != null && !TextUtils.isEmpty(mSelectedTag.key)) ? mSelectedTag.key : "");
		params.put("latentTitle", "默认title");
		params.put("latentContent", et_desc.getText().toString().trim());
		params.put("latentLocation", tv_address.getText().toString().trim());
		// The coordinates are sent as decimal text built from the doubles.
		params.put("latentLocationLat", "" + mLat);
		params.put("latentLocationLng", "" + mLng);
		params.put("latentRegion", mLatentRegion);
		params.put("objectKeys", objectKeys);
		
		// success shows the toast and closes the screen for any parsed result; the result's code
		// is not read here.
		OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/latent/create"), params, new LoadingCallback<BaseResult>(this, true, null) {
			@Override
			public void success(BaseResult result) {
				toast("提交成功");
				finish();
			}
		});
		
	}
	
	private void loadTagDatas() {
		// The tag body is a map. Each entry becomes a KeyValue appended to mAllTags in the map's
		// iteration order, and then updateTags draws the list.
		OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/public/constant/TagsLatentTag/"), null, new LoadingCallback<TagResult>(this, null) {
			@Override
			public void success(TagResult result) {
				if (result != null && result.body != null && result.body.size()>=0) {
					Iterator<Map.Entry<String, String>> iter = result.body.entrySet().iterator();
					while (iter.hasNext()) {
						Map.Entry<String, String> entry = iter.next();
						String key = entry.getKey();
						String val = entry.getValue();
						mAllTags.add(new KeyValue(key, val));
					}
					
					updateTags();
				}
			}
		});
	}
	
	private void updateTags() {
		// Every tag view is rebuilt from mAllTags on each call, so a tap only has to change
		// mSelectedTag and redraw. The tag that equals mSelectedTag gets the selected border and
		// white text; all others get the normal look.
		ll_tags.removeAllViews();
		for (KeyValue kv : mAllTags) {
			final View item_view = View.inflate(this, R.layout.tag_item, null);
			TextView tv = (TextView)item_view.findViewById(R.id.tag_item_tv);
			tv.setTag(kv);
			tv.setText(kv.value);
			if (mSelectedTag == null) {
				tv.setBackgroundResource(R.drawable.tag_tv_border_normal);
				tv.setTextColor(ContextCompat.getColor(this, R.color.text_color_a0));
			} else if (kv.equals(mSelectedTag)) {
				tv.setBackgroundResource(R.drawable.tag_tv_border_selected);
				tv.setTextColor(ContextCompat.getColor(this, R.color.text_color_white));
			} else {
				tv.setBackgroundResource(R.drawable.tag_tv_border_normal);
				tv.setTextColor(ContextCompat.getColor(this, R.color.text_color_a0));
			}
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The view's tag carries its KeyValue, so the listener does not depend on the
					// loop variable.
					KeyValue kv = (KeyValue) v.getTag();
					mSelectedTag = kv;
					updateTags();
				}
			});
			ll_tags.addView(item_view);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The photo helper sees every result first. The video branch below takes a result only
		// when it is RESULT_OK, has a non-empty path and uses request code 100.
		mPhotoMultiUtil.onResult(requestCode, resultCode, data);
		
		if (resultCode == Activity.RESULT_OK) {
			if (data != null) {
				final String path = data.getStringExtra("path");
				if (!TextUtils.isEmpty(path)) {
					if (requestCode == 100) {
						// 视频回来了
						addVideo(path);
					}
				}
			}
		}
	}
	
	private void addVideo(final String path) {
		mVideoPath = path;
		// The video's thumbnail replaces the add image, and the delete button appears.
		Bitmap bmp = ThumbnailUtils.createVideoThumbnail(mVideoPath, 1);
		iv_add_video.setImageBitmap(bmp);
		iv_delete.setVisibility(View.VISIBLE);
		iv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deleting resets the path to empty, so the next tap records again and
				// getObjectKeys skips the video upload.
				mVideoPath = "";
				iv_add_video.setImageResource(R.drawable.sy_img_shangchuan_jia_01);
				iv_delete.setVisibility(View.GONE);
			}
		});
	}
}
