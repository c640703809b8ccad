/*
 * Manages four photo slots on the hydrant edit screen, each an ImageView found in the activity and
 * identified by one of the IMAGE_ constants. A tap on a slot records its constant in mCurrentIndex
 * and opens a sheet dialog whose listener launches either RecordVedioAct or the system image
 * picker for a result. The activity must forward its results to onResult, which stores the
 * returned file path for the slot tapped last and shows the image there. Separately,
 * setPicObjectId stores an object id per slot and loads the image Config builds from it, and
 * getPicObjectId and getPicPath read both values back by slot constant.
 */
package cc.xf119.lib.libs.takePicture;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cc.xf119.lib.R;
import cc.xf119.lib.act.vedio.RecordVedioAct;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.libs.dialog.OarageSheetDialog;
import cc.xf119.lib.utils.GlideUtils;

import java.io.File;

public class HydrantPhotoUtil {

	/**
	 * Slot constants shared by mCurrentIndex, the getters and setPicObjectId; any other value
	 * falls to the default branches and is ignored.
	 */
	public static final int IMAGE_D = 11;
	public static final int IMAGE_X = 12;
	public static final int IMAGE_N = 13;

	public static final int IMAGE_B = 14;

	/**
	 * Request codes passed to startActivityForResult; onResult acts only on these two.
	 */
	private static final int REQUEST_TAKE_PHOTO = 201;
	private static final int REQUEST_FROM_DCIM = 202;

	private ImageView iv_d, iv_x, iv_n, iv_b;

	private BaseAct mAct;

	/**
	 * Slot of the last tapped view; it stays -1 until a tap, so a result arriving earlier is
	 * dropped by onResult's default branch.
	 */
	private int mCurrentIndex = -1;

	/**
	 * Object ids per slot, set by setPicObjectId; the path_ fields below hold local file paths set
	 * by onResult, and the two sets are kept independently.
	 */
	private String mPicObjD = "";
	private String mPicObjX = "";
	private String mPicObjN = "";
	private String mPicObjB = "";
	private String path_d;
	private String path_x;
	private String path_n;
	private String path_b;

	/**
	 * Requires the activity's layout to contain the four hydrant_modify_iv_ views, since they are
	 * looked up here and given click listeners at once.
	 */
	public HydrantPhotoUtil(BaseAct act) {
		this.mAct = act;
		iv_d = (ImageView) mAct.findViewById(R.id.hydrant_modify_iv_d);
		iv_x = (ImageView) mAct.findViewById(R.id.hydrant_modify_iv_x);
		iv_n = (ImageView) mAct.findViewById(R.id.hydrant_modify_iv_n);
		iv_b = (ImageView) mAct.findViewById(R.id.hydrant_modify_iv_b);

		setClick(iv_d, iv_x, iv_n,iv_b);
	}

	private void setClick(View... views) {
		for (View view : views) {
			// The listener compares the clicked view by identity to find its slot before showing
			// the dialog.
			view.setOnClickListener(v -> {
				if (v == iv_d) {
					mCurrentIndex = IMAGE_D;
				} else if (v == iv_x) {
					mCurrentIndex = IMAGE_X;
				} else if (v == iv_n) {
					mCurrentIndex = IMAGE_N;
				} else if (v == iv_b) {
					mCurrentIndex = IMAGE_B;
				}
				clickView();
			});
		}
	}

	public void clickView() {
		OarageSheetDialog mOarageSheetDialog = new OarageSheetDialog(mAct).builder().setCancelable(true)
				.setCanceledOnTouchOutside(true);
		mOarageSheetDialog.addSheetItem("拍照", OarageSheetDialog.SheetItemColor.Blue, mListener);
		mOarageSheetDialog.show();
	}

	/**
	 * An index outside the four constants returns the empty string; getPicPath behaves the same
	 * way.
	 */
	public String getPicObjectId(int index) {
		String result = "";
		switch (index) {
		case IMAGE_D:
			result = BaseUtil.getStringValue(mPicObjD);
			break;
		case IMAGE_X:
			result = BaseUtil.getStringValue(mPicObjX);
			break;
		case IMAGE_N:
			result = BaseUtil.getStringValue(mPicObjN);
			break;
		case IMAGE_B:
			result = BaseUtil.getStringValue(mPicObjB);
			break;
		default:
			break;
		}
		return result;
	}

	public String getPicPath(int index) {
		String result = "";
		switch (index) {
		case IMAGE_D:
			result = BaseUtil.getStringValue(path_d);
			break;
		case IMAGE_X:
			result = BaseUtil.getStringValue(path_x);
			break;
		case IMAGE_N:
			result = BaseUtil.getStringValue(path_n);
			break;
		case IMAGE_B:
			result = BaseUtil.getStringValue(path_b);
			break;
		default:
			break;
		}
		return result;
	}

	public void setPicObjectId(int index, String objectId) {
		// An empty or null id changes nothing: the stored id and the shown image both stay.
		if (!TextUtils.isEmpty(objectId)) {
			ImageView iv = null;
			switch (index) {
			case IMAGE_D:
				mPicObjD = objectId;
				iv = iv_d;
				break;
			case IMAGE_X:
				mPicObjX = objectId;
				iv = iv_x;
				break;
			case IMAGE_N:
				mPicObjN = objectId;
				iv = iv_n;
				break;
			case IMAGE_B:
				mPicObjB = objectId;
				iv = iv_b;
				break;
			default:
				break;
			}
			// Loads the image at the path Config builds from the id into the slot's view through
			// GlideUtils with rounded display.
			GlideUtils.showRound(mAct, Config.getImageOrVideoPath(objectId, "Android_Image_120_120"), iv, 3);
		}
	}

	public OarageSheetDialog.OnSheetItemClickListener mListener = new OarageSheetDialog.OnSheetItemClickListener() {
		@Override
		public void onClick(int which) {
			switch (which) {
			case 1:
				// Item 1 launches RecordVedioAct with type 1; its result comes back under
				// REQUEST_TAKE_PHOTO with the file path in the "path" extra.
				Intent intent = new Intent(mAct, RecordVedioAct.class);
				intent.putExtra("type", 1);
				mAct.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
				break;
			case 2:
				// 从相册选择图片
				Intent intent2 = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				// The picker answers with a content URI in data, which onResult resolves to a file
				// path.
				mAct.startActivityForResult(intent2, REQUEST_FROM_DCIM);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * 处理返回的图片
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void onResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result or missing data keeps the slot's previous path and image.
		// Only its own camera/album results: another result (the address picker's) emptied the slot clicked last.
		if (mAct.RESULT_OK == resultCode && null != data && (requestCode == REQUEST_TAKE_PHOTO || requestCode == REQUEST_FROM_DCIM)) {
			Uri uri = null;
			String path = "";
			// 拍照返回
			if (requestCode == REQUEST_TAKE_PHOTO) {
				// Camera result: the path is read from the extra and wrapped as a file URI for
				// display.
				path = data.getStringExtra("path");
				uri = Uri.fromFile(new File(path));
			} else if (requestCode == REQUEST_FROM_DCIM) {
				// Album result: the URI comes from the picker and the path is resolved from it;
				// the path can be null when resolution fails, while the URI still shows the image.
				uri = data.getData();
				path = getRealFilePath(uri);
			}
			// The result goes to the slot tapped last; mCurrentIndex is not reset, so a later
			// result also targets that slot unless another one is tapped.
			switch (mCurrentIndex) {
			case IMAGE_D:
				path_d = path;
				iv_d.setImageURI(uri);
				break;
			case IMAGE_X:
				path_x = path;
				iv_x.setImageURI(uri);
				break;
			case IMAGE_N:
				path_n = path;
				iv_n.setImageURI(uri);
				break;
			case IMAGE_B:
				path_b = path;
				iv_b.setImageURI(uri);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Null URI gives null; no scheme or the file scheme gives the URI's path; a content URI yields
	 * the DATA column of the query's first row; any other scheme gives null.
	 */
	public String getRealFilePath(Uri uri) {
		String data = null;
		if (uri == null) {
			return data;
		}
		String scheme = uri.getScheme();
		if (scheme == null) {
			data = uri.getPath();
		} else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
			data = uri.getPath();
		} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			Cursor cursor = mAct.getContentResolver().query(uri,
					new String[] { ImageColumns.DATA }, null, null, null);
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(ImageColumns.DATA);
					if (index > -1) {
						data = cursor.getString(index);
					}
				}
				// The cursor is closed once its first row has been checked, also when no row or no
				// DATA column was found.
				cursor.close();
			}
		}
		return data;
	}
}
