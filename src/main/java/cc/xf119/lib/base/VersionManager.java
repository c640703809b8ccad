/*
 * Checks the server for a newer app version, offers it in a dialog, and downloads and installs the
 * APK. checkVersion posts the current version name, and its success callback decides whether to
 * call showUpdateAlert. The dialog's OK button starts DownloadFileAsync, and its cancel button
 * adds the version to an ignore list kept in preferences. The download task shares mCanceled and
 * mColaProgress with the outer class and reports percentages through mHandler, which updates the
 * progress dialog.
 */
package cc.xf119.lib.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cc.xf119.lib.bean.VersionInfo;
import cc.xf119.lib.bean.VersionResult;
import cc.xf119.lib.libs.dialog.ColaProgress;
import cc.xf119.lib.libs.dialog.VersionAlertDialog;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.utils.SpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class VersionManager {

	/**
	 * Preferences key of the ignore list, kept as versions each followed by a comma, e.g.
	 * "1.2,1.3,".
	 */
	private static final String IGNORE_VERSION = "ignore_version";
	private Activity mAct;
	private ColaProgress mColaProgress;
	/**
	 * Set false when a download starts and true if it throws; the copy loop stops once it is true,
	 * and onPostExecute then deletes the file instead of installing it.
	 */
	private boolean mCanceled = false;
	/**
	 * True for a check the user asked for: it toasts when already up to date and shows the dialog
	 * even for ignored versions.
	 */
	private boolean mNeedToast;

	public VersionManager(Activity act,boolean needToast) {
		mAct = act;
		this.mNeedToast=needToast;
	}

	// 检查版本是否需要更新
	public void checkVersion() {
		Map<String, String> map = new HashMap<>();
		map.put("v", BaseUtil.getStringValue(MyApp.VERSION_NAME));
		OkHttpHelper.getInstance().post(Config.getRealURL(mAct, "%s/public/app/lastversion"), map,
				new LoadingCallback<VersionResult>(mAct, false, null) {
					@Override
					public void success(VersionResult t) {
						final VersionInfo info = t.body;
						if (info == null || info.versionNumber == null) {
							return;
						}
						// Plain string equality, so any server version that differs, higher or
						// not, counts as an update.
						if (info.versionNumber.equals(MyApp.VERSION_NAME)) {
							if (mNeedToast) {
								Toast.makeText(mAct,"当前已是最新版本！", Toast.LENGTH_SHORT).show();
							}
						} else {
							String ignoreVersion = (String) SpUtils.getParam(mAct, IGNORE_VERSION, "");
							boolean show=false;
							if (mNeedToast) {
								show=true;
							}else {
								// The leading comma lets every entry, the first included, match as
								// ",v,": with list "1.2,1.3," and version 1.3, ",1.2,1.3,"
								// contains ",1.3,", so the alert is skipped.
								if (!("," + ignoreVersion).contains("," + info.versionNumber + ","))
									show=true;
							}
							if (show) {
								showUpdateAlert(info);
							}
						}
					}
				});
	}

	public void showUpdateAlert(final VersionInfo info) {
		VersionAlertDialog mDialog = new VersionAlertDialog(mAct).builder();
		// A null versionForce is treated as not forced.
		mDialog.setForce(Boolean.TRUE.equals(info.versionForce));
		mDialog.setMsg(info.versionNumber, info.versionDesc);
		mDialog.setOkButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String versionFile = info.versionFile;
				if (!TextUtils.isEmpty(versionFile)) {
					// Drops one leading slash so the path joins the host with a single slash, e.g.
					// "/apk/a.apk" becomes "apk/a.apk".
					if (versionFile.startsWith("/")) {
						versionFile = versionFile.substring(1);
					}
					
					new DownloadFileAsync(mAct, info.versionNumber).execute(String.format("https://apk-files.example/%s", versionFile));
				}
			}
		});
		mDialog.setCancelButton(v -> {
			
			String ignoreVersion = (String) SpUtils.getParam(mAct, IGNORE_VERSION, "");
			if (!("," + ignoreVersion).contains("," + info.versionNumber + ",")) {
				// Appends with a trailing comma to keep the format the contains check relies on.
				ignoreVersion = ignoreVersion + info.versionNumber + ",";
				SpUtils.setParam(mAct, IGNORE_VERSION, ignoreVersion);
			}
		});
		mDialog.show();
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (VersionManager.this.mColaProgress != null && VersionManager.this.mColaProgress.isShowing()) {
				VersionManager.this.mColaProgress.setMessage("下载中：" + msg.what + "%");
			}
		}
	};

	/**
	 * 异步下载文件
	 */
	class DownloadFileAsync extends AsyncTask<String, String, String> {
		private File mApkFile = null;

		public DownloadFileAsync(Context act, String versionName) {
			// The APK is stored under the version name, so downloading the same version again
			// overwrites it.
			mApkFile = new File(DiskManager.APK_PATH, versionName);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			VersionManager.this.mCanceled = false;
			// Replaces any progress dialog left from an earlier download so mColaProgress tracks
			// only one.
			if (VersionManager.this.mColaProgress != null && VersionManager.this.mColaProgress.isShowing()) {
				VersionManager.this.mColaProgress.dismiss();
			}
			VersionManager.this.mColaProgress = ColaProgress.show(VersionManager.this.mAct, "0%", false, false, new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {

				}
			});
		}

		@Override
		protected String doInBackground(String... params) {
			InputStream in = null;
			FileOutputStream fos = null;
			HttpURLConnection conn = null;
			try {
				URL u = new URL(params[0]);
				conn = (HttpURLConnection) u.openConnection();
				conn.setRequestMethod("GET");
				conn.setConnectTimeout(5000);
				conn.connect();
				// -1 when the server sends no length; then no progress is posted and the dialog
				// stays at 0%.
				int lenghtOfFile = conn.getContentLength();
				if (!mApkFile.getParentFile().exists()) {
					mApkFile.getParentFile().mkdirs();
				}
				// Deleting and recreating starts the file empty so no bytes from an older download
				// remain.
				if (mApkFile.exists()) {
					mApkFile.delete();
				}
				mApkFile.createNewFile();
				fos = new FileOutputStream(mApkFile);
				in = conn.getInputStream();
				byte[] buffer = new byte[1024];
				long total = 0;
				int len1 = 0;
				while ((len1 = in.read(buffer)) > 0 && !VersionManager.this.mCanceled) {
					total += len1;
					if (lenghtOfFile > 0) {
						// Long arithmetic keeps total * 100 from overflowing; e.g. 512000 of
						// 1024000 bytes gives 50.
						VersionManager.this.mHandler.sendEmptyMessage((int) (total * 100 / lenghtOfFile));
					}
					fos.write(buffer, 0, len1);
				}
				fos.flush();
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
				// Marks the download failed so onPostExecute deletes the partial file.
				VersionManager.this.mCanceled = true;
			} finally {
				// These closes matter when the try exits early; after the normal close, a second
				// close is harmless.
				try {
					if (fos != null) {
						fos.close();
					}
				} catch (Exception e) {
				}
				try {
					if (in != null) {
						in.close();
					}
				} catch (Exception e) {
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			try {
				if (VersionManager.this.mColaProgress != null && VersionManager.this.mColaProgress.isShowing()) {
					VersionManager.this.mColaProgress.dismiss();
				}
			} catch (Exception e) {
			}

			if (mApkFile.exists() && !VersionManager.this.mCanceled) {// 下载成功，并且未取消
				BaseUtil.installApkFile(VersionManager.this.mAct, mApkFile.getAbsolutePath());
				// After handing the APK to the installer, broadcasts this action with finisheAll
				// set true.
				Intent intent1 = new Intent("BODTEC_FIRE_KILL_ALL");
				intent1.putExtra("finisheAll", true);
				VersionManager.this.mAct.sendBroadcast(intent1);
			} else if (mApkFile.exists()) {
				mApkFile.delete();
			}
		}
	}

}
