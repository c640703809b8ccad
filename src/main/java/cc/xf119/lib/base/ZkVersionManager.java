/*
 * Offers an update described by a message string in a forced dialog, then downloads and installs
 * the APK. checkMsg parses the message and calls showUpdateAlert, whose OK button starts
 * DownloadFileAsync. The task shares mCanceled and mColaProgress with the outer class and posts
 * percentages through mHandler to the progress dialog, then installs the file or deletes it when
 * the download failed.
 */
package cc.xf119.lib.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import cc.xf119.lib.libs.dialog.ColaProgress;
import cc.xf119.lib.libs.dialog.VersionAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@SuppressLint("HandlerLeak")
public class ZkVersionManager {

	private ColaProgress mColaProgress;
	private boolean mCanceled = false;
	private Context mContext;
	/**
	 * Expected as three fields separated by '|'.
	 */
	private String mMsg;

	public ZkVersionManager(Context act, String msg) {
		mContext = act;
		mMsg = msg;
	}

	public void checkMsg() {
		if (!TextUtils.isEmpty(mMsg)) {
			// split takes a regex, so the pipe is escaped; e.g. "text|x|url" gives three parts, of
			// which the first becomes the dialog text and the third the download URL.
			String[] split = mMsg.split("\\|");
			// Any other field count shows no dialog.
			if (split != null && split.length == 3) {
				String updateMsg = split[0];
				String downLoadUrl = split[2];
				// A fixed name, so every download here is written to the same file in the APK
				// folder.
				String versionName="zk_v1.0";
				showUpdateAlert(updateMsg, downLoadUrl, versionName);
			}
		}
	}

	public void showUpdateAlert(final String updateMsg, final String downLoadUrl, final String versionName) {
		VersionAlertDialog mDialog = new VersionAlertDialog(mContext).builder();
		// Always forced, and no version number is passed, only the text.
		mDialog.setForce(true);
		mDialog.setMsg(null, updateMsg);
		mDialog.setOkButton(view -> {
			new DownloadFileAsync(versionName).execute(downLoadUrl);
		});
		mDialog.initZkBtn();
		mDialog.show();
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mColaProgress != null && mColaProgress.isShowing()) {
				mColaProgress.setMessage("下载中：" + msg.what + "%");
			}
		}
	};

	/**
	 * 异步下载文件
	 */
	class DownloadFileAsync extends AsyncTask<String, String, String> {
		private File mApkFile = null;

		public DownloadFileAsync(String versionName) {
			mApkFile = new File(DiskManager.APK_PATH, versionName);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Reset so a failure in an earlier download does not stop this one's copy loop.
			mCanceled = false;
			if (mColaProgress != null && mColaProgress.isShowing()) {
				mColaProgress.dismiss();
			}
			mColaProgress = ColaProgress.show(mContext, "0%", false, false, new DialogInterface.OnCancelListener() {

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
				// -1 when the server sends no length, in which case no progress is posted.
				int lenghtOfFile = conn.getContentLength();
				if (!mApkFile.getParentFile().exists()) {
					mApkFile.getParentFile().mkdirs();
				}
				if (mApkFile.exists()) {
					mApkFile.delete();
				}
				mApkFile.createNewFile();
				fos = new FileOutputStream(mApkFile);
				in = conn.getInputStream();
				byte[] buffer = new byte[1024];
				long total = 0;
				int len1 = 0;
				while ((len1 = in.read(buffer)) > 0 && !mCanceled) {
					total += len1;
					if (lenghtOfFile > 0) {
						// Long arithmetic avoids overflow of total * 100; e.g. 300 of 1200 bytes
						// gives 25.
						mHandler.sendEmptyMessage((int) (total * 100 / lenghtOfFile));
					}
					fos.write(buffer, 0, len1);
				}
				fos.flush();
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
				// Marks the download failed so onPostExecute deletes the file instead of
				// installing it.
				mCanceled = true;
			} finally {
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
				if (mColaProgress != null && mColaProgress.isShowing()) {
					mColaProgress.dismiss();
				}
			} catch (Exception e) {
			}

			if (mApkFile.exists() && !mCanceled) {// 下载成功，并且未取消
				BaseUtil.installApkFile(mContext, mApkFile.getAbsolutePath());
				Intent intent1 = new Intent("BODTEC_FIRE_KILL_ALL");
				intent1.putExtra("finisheAll", true);
				mContext.sendBroadcast(intent1);
			} else if (mApkFile.exists()) {
				mApkFile.delete();
			}
		}
	}

}
