/*
 * Shows one entity's pictures, grouped by day, and lets the user upload a new picture from the
 * camera or the gallery. The launch type chooses a list endpoint, an upload endpoint and the id
 * parameter name, and mParam carries that id into every list and upload request. Each list
 * response is added to mMediaList, which is cleared first on page 1. The list is then regrouped by
 * short date in reverse key order, and the content layout is rebuilt. For an upload, the file goes
 * to storage on a worker thread, and the keys come back through mHandler. The keys are then posted
 * to the upload endpoint, and the list reloads.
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
import cc.xf119.lib.view.ViewUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

// 单位图片
public class CommonPicsAct extends BaseAct {

	MaterialRefreshLayout mMaterialRefreshLayout;
	LinearLayout ll_content;

	private int mType;
	private String mId;
	private String mQueryUrl;
	private String mUploadUrl;
	/**
	 * The page being requested; pull-to-refresh sets it to 1 and load-more sets it to mLoadedPage
	 * + 1.
	 */
	private int mCurrentPage;
	/**
	 * Updated only when a page's body arrives, so a failed load-more asks for the same page again
	 * instead of skipping it.
	 */
	private int mLoadedPage;
	private List<MediaInfo> mMediaList = new ArrayList<>();
	private List<MediaGroupInfo> mGroupList = new ArrayList<>();
	/**
	 * Taken from the buttons in the latest list response and passed into each group view built in
	 * updateUI.
	 */
	private boolean hasRemoveRight = false;

	private Map<String, String> mParam = new HashMap<>();

	/**
	 * Created with the activity, so it runs on the main thread; uploadPic's worker thread sends
	 * the uploaded keys here so the loading state and the follow-up request happen on the main
	 * thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideLoading();
			String objectKeys = (String) msg.obj;
			doUpdate(objectKeys);
		}
	};

	/**
	 * The type travels as param_1 and the id as param_2; processLogic reads them back and uses
	 * type 2 when param_1 is absent.
	 */
	public static void show(Context context, int type, String id) {
		Intent intent = new Intent(context, CommonPicsAct.class);
		intent.putExtra("param_1", type);
		intent.putExtra("param_2", id);
		context.startActivity(intent);
	}

	@Override
	protected BaseAct getAct() {
		return CommonPicsAct.this;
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
		// Hidden until a list response shows the add right.
		mTVTopRight.setVisibility(View.GONE);
		mTVTopRight.setOnClickListener(v -> new OarageSheetDialog(CommonPicsAct.this).builder()
				.setCancelable(true).setCanceledOnTouchOutside(true)
				.addSheetItem("拍照", OarageSheetDialog.SheetItemColor.Blue, mListener)
				.addSheetItem("从相册选取", OarageSheetDialog.SheetItemColor.Blue, mListener)
				.show());

		mType = getIntent().getIntExtra("param_1", 2);
		mId = ActUtil.getString(this, "param_2");
		// Fills mQueryUrl, mUploadUrl and mParam, which every later list and upload request reads.
		initParam();

		mMaterialRefreshLayout.setLoadMore(true);
		mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
			@Override
			public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
				mCurrentPage = 1;
				loadDatas();
			}

			@Override
			public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
				mCurrentPage = mLoadedPage + 1;
				loadDatas();
			}
		});
	}

	private void initParam() {
		// Type 1 and any unknown type share the institution endpoints, and each case adds a single
		// id key; for example, type 4 sends id=<mId> to the fire hydrant endpoints.
		switch (mType) {
			case 1:
				mQueryUrl = "%s/unit/inst/media/list";
				mUploadUrl = "%s/unit/manager/inst/media/upload";
				mParam.put("instId", mId);
				break;
			case 2://企业
				mQueryUrl = "%s/unit/media/list";
				mUploadUrl = "%s/unit/manager/enterprise/media/upload";
				mParam.put("enterpriseId", mId);
				break;
			case 3://水源
				mQueryUrl = "%s/water/naturalwater/media/list";
				mUploadUrl = "%s/water/naturalwater/media/create";
				mParam.put("naturalWaterId", mId);
				break;
			case 4://消防栓
				mQueryUrl = "%s/water/firehydrant/media/list";
				mUploadUrl = "%s/water/firehydrant/media/create";
				mParam.put("id", mId);
				break;
			default:
				mQueryUrl = "%s/unit/inst/media/list";
				mUploadUrl = "%s/unit/manager/inst/media/upload";
				mParam.put("instId", mId);
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume reloads from page 1, including a return from the camera, the gallery or
		// another screen.
		mCurrentPage = 1;
		loadDatas();
	}

	public void loadDatas() {
		// Content is kept until a result body arrives and is redrawn.
		Map<String, String> map = new HashMap<>();
		map.put("page", mCurrentPage + "");
		map.putAll(mParam);
		OkHttpHelper.getInstance().post(Config.getRealURL(CommonPicsAct.this, mQueryUrl), map,
				new LoadingCallback<MediaListResult>(CommonPicsAct.this, mMaterialRefreshLayout) {
					@Override
					public void success(MediaListResult result) {
						if (result != null) {
							// The upload button's visibility and the remove right are worked out
							// again on every response, load-more pages included.
							mTVTopRight.setVisibility(RightUtils.hasMediaAddRight(result.buttons) ? View.VISIBLE : View.GONE);
							hasRemoveRight = RightUtils.hasMediaRemoveRight(result.buttons);

							if (result.body != null) {
								// Page 1 replaces the list and later pages add to it; for example,
								// 10 items from page 1 plus 10 from page 2 give 20 items, which
								// are all regrouped.
								if (mCurrentPage == 1) {
									mMediaList.clear();
									ll_content.removeAllViews();
								}
								mMediaList.addAll(result.body);
								mLoadedPage = mCurrentPage;
								switchGroupAndNotifyList();
							}
						}
					}
				});
	}

	// 按天分组
	private void switchGroupAndNotifyList() {
		// An empty list redraws nothing; on page 1 the content was already cleared above, so the
		// screen stays empty.
		if (mMediaList != null && mMediaList.size() > 0) {
			Map<String, List<MediaInfo>> map = new HashMap<>();
			for (MediaInfo mediaInfo : mMediaList) {
				// Items with no createTime stay in mMediaList but belong to no group, so they are
				// not shown.
				if (mediaInfo != null && !TextUtils.isEmpty(mediaInfo.createTime)) {
					String theKey = BaseUtil.getShortDate(mediaInfo.createTime);
					if (map.containsKey(theKey)) {
						map.get(theKey).add(mediaInfo);
					} else {
						List<MediaInfo> subList = new ArrayList<>();
						subList.add(mediaInfo);
						map.put(theKey, subList);
					}
				}
			}
			// Groups are added to mGroupList in the TreeMap's reversed string order of the date
			// keys.
			TreeMap<String, List<MediaInfo>> resultMap = sortMapByKey(map);
			Iterator<String> it = resultMap.keySet().iterator();
			mGroupList.clear();
			while (it.hasNext()) {
				String key = it.next();
				List<MediaInfo> subList = resultMap.get(key);
				MediaGroupInfo groupInfo2 = new MediaGroupInfo(key, subList);
				mGroupList.add(groupInfo2);
			}
			updateUI();
		}
	}

	private void updateUI() {
		// The whole layout is rebuilt from mGroupList on each call, with a divider after each
		// group.
		ll_content.removeAllViews();
		if (mGroupList != null) {
			for (MediaGroupInfo groupInfo : mGroupList) {
				View view = ViewUtils.getCommonPicsView(CommonPicsAct.this, mType, mId, hasRemoveRight, groupInfo);
				ll_content.addView(view);
				ll_content.addView(getLineBroadView());
			}
		}
	}

	//  使用 Map按key进行排序
	private TreeMap<String, List<MediaInfo>> sortMapByKey(Map<String, List<MediaInfo>> oriMap) {
		if (oriMap == null || oriMap.isEmpty()) {
			return new TreeMap<>();
		}
		TreeMap<String, List<MediaInfo>> sortedMap = new TreeMap<>(new Comparator<String>() {
			@Override
			public int compare(String key1, String key2) {

				// The arguments are swapped, so keys sort in descending string order; "b" comes
				// before "a".
				return key2.compareTo(key1);
			}
		});
		sortedMap.putAll(oriMap);
		return sortedMap;
	}

	// ———————————————————— 上传图片
	private String mTempPhotoPath = "";
	/**
	 * Sheet items are 1-based: 1 is the camera, 2 is the gallery. If write storage permission is
	 * missing, the camera choice only asks for it with request code 100, and the user must tap
	 * again after granting it.
	 */
	public OarageSheetDialog.OnSheetItemClickListener mListener = which -> {
		switch (which) {
			case 1:
				if (ContextCompat.checkSelfPermission(CommonPicsAct.this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(CommonPicsAct.this, new
							String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
				} else {
					mTempPhotoPath = PictureUtil.takePhoto(CommonPicsAct.this);
				}
				break;
			case 2:
				Intent intent2 = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				// The gallery result comes back under request code 6000.
				startActivityForResult(intent2, 6000);
				break;
			default:
				break;
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This branch treats request code 200 as the camera result. On success it adds the photo
		// to the gallery and uploads the path from getSmallImagePath if that path is not empty. On
		// cancel it deletes the temp file. In both cases it clears the temp path.
		if (requestCode == 200) {
			if (resultCode == RESULT_OK) {
				PictureUtil.galleryAddPic(CommonPicsAct.this, mTempPhotoPath);// 通知相册
				String smallImagePath = PictureUtil.getSmallImagePath(mTempPhotoPath);
				if (!TextUtils.isEmpty(smallImagePath)) {
					uploadPic(smallImagePath);
				}
			} else { // 取消了拍照,吧临时文件清除
				PictureUtil.deleteTempFile(mTempPhotoPath);
			}
			mTempPhotoPath = "";
		} else if (requestCode == 6000 && data != null) { // 从相册选择图片返回
			Uri uri = data.getData();
			// The upload takes a file path, so the content Uri is first turned into one.
			String path = getRealFilePath(uri);
			if (!TextUtils.isEmpty(path)) {
				uploadPic(path);
			}
		}
	}

	// 上传图片
	private void uploadPic(final String imagePath) {
		// Matched by hideLoading in mHandler once the worker thread reports back.
		showLoading();
		new Thread() {
			@Override
			public void run() {
				// uploadOSSPic runs on this worker thread; its keys are passed to the main thread
				// as the message object.
				String objectKeys = BaseUtil.uploadOSSPic(imagePath, true);
				Message msg = Message.obtain();
				msg.obj = objectKeys;
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	// 拿到上传的key,然后提交服务器修改信息
	private void doUpdate(String objectKeys) {
		Map<String, String> map = new HashMap<>();
		map.put("objectKeys", objectKeys);
		// The upload request sends the keys together with the same id parameter that the list
		// requests use.
		map.putAll(mParam);
		OkHttpHelper.getInstance().post(Config.getRealURL(CommonPicsAct.this, mUploadUrl), map,
				new LoadingCallback<UnitDetailResult>(CommonPicsAct.this, false, null) {
					@Override
					public void success(UnitDetailResult result) {
						toast("上传成功！");
						// Reloads using mCurrentPage as it currently stands.
						loadDatas();
					}
				});
	}

	// 根据 uri 获取文件路径
	public String getRealFilePath(final Uri uri) {
		// Returns null for a null Uri, for schemes other than file or content, and when the
		// content query finds no row or no DATA column. File and schemeless Uris return their path
		// directly.
		if (null == uri) return null;
		final String scheme = uri.getScheme();
		String data = null;
		if (scheme == null) {
			data = uri.getPath();
		} else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
			data = uri.getPath();
		} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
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
}
