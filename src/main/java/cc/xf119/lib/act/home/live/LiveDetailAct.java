/*
 * Plays a live channel with KSYMediaPlayer on a SurfaceView, next to a comment list that refreshes
 * itself. processLogic reads the channel id, builds the player in initPlayer and then requests the
 * channel detail. When the response holds a non-empty channelMp4, startPlay sets the data source
 * and prepares asynchronously, and onPrepared starts playback. The surface callback attaches and
 * detaches the display, and the lifecycle methods pause and resume the player. Completion, error
 * or the Back key call videoPlayEnd, which releases the player and finishes the activity. As in
 * the replay screen, a background thread triggers a comment fetch on the main thread every 5
 * seconds while the screen is resumed.
 */
package cc.xf119.lib.act.home.live;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.MyApp;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.BaseResult;
import cc.xf119.lib.bean.LiveCommentInfo;
import cc.xf119.lib.bean.LiveCommentListResult;
import cc.xf119.lib.bean.LiveInfoResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.utils.ActUtil;
import cc.xf119.lib.view.ViewUtils;

import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYMediaPlayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 直播详情
 */
public class LiveDetailAct extends BaseAct {
	private static final String TAG = "LiveDetailAct";

	private LinearLayout ll_content;
	private EditText et_text;
	private TextView tv_send;
	private View live_detail_sc;
	private View rl_no_data;

	/**
	 * The poll loop runs only while this is true. It is set in onResume and cleared in onPause and
	 * onDestroy.
	 */
	private boolean flag = true;
	/**
	 * Volatile so that an older poll thread notices it has been replaced and exits.
	 */
	private volatile Thread mCommentThread;
	private String mId;
	/**
	 * Bound to the main thread, so comment fetches and view updates triggered by the poll thread
	 * run there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			getCommentList();
		}
	};
	ArrayList<LiveCommentInfo> mCommentList = new ArrayList<>();

	//player
	private SurfaceHolder mSurfaceHolder = null;
	/**
	 * Created in initPlayer and nulled in videoPlayEnd or onDestroy. Code that can run after release checks it
	 * for null.
	 */
	private KSYMediaPlayer ksyMediaPlayer;
	private SurfaceView mVideoSurfaceView = null;
	/**
	 * Zero until onPrepared records the real size. onVideoSizeChanged ignores events while either
	 * dimension is still zero.
	 */
	private int mVideoWidth = 0;
	private int mVideoHeight = 0;
	/**
	 * Call counter for doScale. Its parity before the increment picks the scaling mode.
	 */
	private int mVideoScaleIndex = 0;
	/**
	 * Set from channelMp4 before startPlay. The reload in mOnInfoListener reuses it.
	 */
	private String mPlayUrl = "";

	public static void show(Context context, String streamName) {
		Intent intent = new Intent(context, LiveDetailAct.class);
		intent.putExtra("param_1", streamName);
		context.startActivity(intent);
	}

	@Override
	protected BaseAct getAct() {
		return this;
	}

	@Override
	protected void loadLayout() {
		setContentView(R.layout.live_detail_act);
	}

	@Override
	protected TopView getTopViews() {
		return new TopView(mRLTopLeft, mTVTopTitle);
	}

	@Override
	protected void findViews() {
		ll_content = (LinearLayout) findViewById(R.id.live_detail_ll_content);
		et_text = (EditText) findViewById(R.id.live_detail_et_text);
		tv_send = (TextView) findViewById(R.id.live_detail_tv_send);
		live_detail_sc = findViewById(R.id.live_detail_sc);
		rl_no_data = findViewById(R.id.live_detail_rl_no_data);

		mVideoSurfaceView = (SurfaceView) findViewById(R.id.live_detail_surfaceView);
	}

	@Override
	protected void setListener() {
		setOnclickListener(this, new int[]{R.id.live_detail_tv_send});
	}

	@Override
	protected void processLogic() {
		mId = ActUtil.getString(this, "param_1");

		// The player is built before the detail request is sent. startPlay in the response
		// callback uses it.
		initPlayer();
		loadDatas();
	}

	public void loadDatas() {
		Map<String, String> map = new HashMap<>();
		map.put("id", mId);
		OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/live/channel/detail"), map,
				new LoadingCallback<LiveInfoResult>(this, mMaterialRefreshLayout) {
					@Override
					public void success(LiveInfoResult result) {
						// The emptiness check is on the raw channelMp4, before trimming. The title
						// is set only when a URL is present.
						if (result != null
								&& result.body != null
								&& !TextUtils.isEmpty(result.body.channelMp4)) {
							setTopTitle(result.body.channelName);
							mPlayUrl = BaseUtil.getStringValue(result.body.channelMp4).trim().replace(" ", "");
							startPlay();
						}
					}
				});
	}

	/**
	 * 评论
	 */
	private void startCommentThread() {
		mCommentThread = new Thread() {
			public void run() {
				while (flag && mCommentThread == this) {
					try {
						mHandler.sendEmptyMessage(0);
						sleep(5000);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		mCommentThread.start();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		if (v.getId() == R.id.live_detail_tv_send) {
			hideSoftInput(et_text);
			addComment();
		}
	}

	// 添加回复
	public void addComment() {
		String content = et_text.getText().toString().trim();
		if (!TextUtils.isEmpty(content)) {
			Map<String, String> map = new HashMap<>();
			map.put("id", mId);
			map.put("content", content);

			OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/live/comment"), map,
					new LoadingCallback<BaseResult>(this, false, null) {
						@Override
						public void success(BaseResult result) {
							toast("发送成功！");
							et_text.setText("");
						}
					});
		}
	}

	// 获取用户评论
	public void getCommentList() {
		Map<String, String> map = new HashMap<>();
		map.put("id", mId);
		map.put("page", "1");
		OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/live/comment/list"), map, new LoadingCallback<LiveCommentListResult>(this, false, null) {
			@Override
			public void success(LiveCommentListResult result) {
				if (result != null && result.body != null && result.body.size() > 0) {
					rl_no_data.setVisibility(View.GONE);
					live_detail_sc.setVisibility(View.VISIBLE);
					mCommentList = result.body;
					updateUI();
				} else {
					rl_no_data.setVisibility(View.VISIBLE);
					live_detail_sc.setVisibility(View.GONE);
				}
			}
		});
	}

	protected void updateUI() {
		ll_content.removeAllViews();
		for (LiveCommentInfo info : mCommentList) {
			String iconStr = "";
			String name = "";
			String orgName = "";
			if (info.user != null){
				name = BaseUtil.getStringValue(info.user.realname, "");
				iconStr = BaseUtil.getStringValue(info.user.headIcon);
				if (info.user.org != null) {
					orgName = BaseUtil.getStringValue(info.user.org.orgName, "");
				}
			}

			View view = ViewUtils.getLiveCommentView(this, iconStr, name, orgName,
					info.createTime, info.commentContent);
			ll_content.addView(view);
			ll_content.addView(getLineView());//添加间隔线
		}
	}

	/******************************播放器业务*******************************************/

	private void initPlayer() {
		// The cast requires the surface's parent to be a RelativeLayout.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mVideoSurfaceView.getLayoutParams();
		System.out.println(params);
		params.width = MyApp.mWidth;
		// The surface gets the full screen width and a 16:9 height, with integer division. For
		// example, a width of 1080 gives 1080*9/16 = 607.
		params.height = MyApp.mWidth * 9 / 16;
		mVideoSurfaceView.setLayoutParams(params);
		mSurfaceHolder = mVideoSurfaceView.getHolder();
		// The player may exist before the surface does. surfaceCreated hands it the holder once
		// the surface is ready.
		mSurfaceHolder.addCallback(mSurfaceCallback);
		mVideoSurfaceView.setKeepScreenOn(true);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ksyMediaPlayer = new KSYMediaPlayer.Builder(this).build();
		ksyMediaPlayer.setOnCompletionListener(mOnCompletionListener);
		ksyMediaPlayer.setOnPreparedListener(mOnPreparedListener);
		ksyMediaPlayer.setOnInfoListener(mOnInfoListener);
		ksyMediaPlayer.setOnVideoSizeChangedListener(mOnVideoSizeChangeListener);
		ksyMediaPlayer.setOnErrorListener(mOnErrorListener);
		ksyMediaPlayer.setScreenOnWhilePlaying(true);
		ksyMediaPlayer.setBufferTimeMax(5);
	}

	/**
	 * An IOException from setDataSource is only printed. Nothing plays and no message is shown.
	 */
	private void startPlay() {
		try {
			ksyMediaPlayer.setDataSource(mPlayUrl);
			ksyMediaPlayer.prepareAsync();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void doScale() {
		// The first call sees index 0 and picks SCALE_TO_FIT, the second picks crop, and so on.
		// Because onPrepared sets crop, the first rendered frame switches the video to fit.
		int mode = mVideoScaleIndex % 2;
		mVideoScaleIndex++;

		if (ksyMediaPlayer != null) {
			if (mode == 1) {
				ksyMediaPlayer
						.setVideoScalingMode(IMediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
			} else {
				ksyMediaPlayer
						.setVideoScalingMode(IMediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
			}
		}
	}

	private IMediaPlayer.OnPreparedListener mOnPreparedListener = new IMediaPlayer.OnPreparedListener() {
		public void onPrepared(IMediaPlayer mp) {
			// The size is recorded before start so that later size-change events have a baseline
			// to compare against.
			mVideoWidth = ksyMediaPlayer.getVideoWidth();
			mVideoHeight = ksyMediaPlayer.getVideoHeight();

			ksyMediaPlayer.setVideoScalingMode(IMediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
			ksyMediaPlayer.start();
		}
	};

	private IMediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangeListener = new IMediaPlayer.OnVideoSizeChangedListener() {

		public void onVideoSizeChanged(IMediaPlayer mp, int width,
				int height, int sarNum, int sarDen) {
			if (mVideoWidth > 0 && mVideoHeight > 0) {
				if (width != mVideoWidth || height != mVideoHeight) {
					// The new size is read back from the player, not taken from the callback
					// arguments, and crop scaling is applied again.
					mVideoWidth = mp.getVideoWidth();
					mVideoHeight = mp.getVideoHeight();
					if (ksyMediaPlayer != null) {
						ksyMediaPlayer
								.setVideoScalingMode(IMediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
					}
				}
			}
		}
	};

	private IMediaPlayer.OnCompletionListener mOnCompletionListener = new IMediaPlayer.OnCompletionListener() {
		public void onCompletion(IMediaPlayer mp) {
			toast("播放结束！");
			// Finishing playback also closes the screen.
			videoPlayEnd();
		}
	};

	private IMediaPlayer.OnErrorListener mOnErrorListener = new IMediaPlayer.OnErrorListener() {
		public boolean onError(IMediaPlayer mp, int what, int extra) {
			// every error ends playback
			toast("播放出错！");
			videoPlayEnd();

			return false;
		}
	};

	public IMediaPlayer.OnInfoListener mOnInfoListener = new IMediaPlayer.OnInfoListener() {

		public boolean onInfo(IMediaPlayer mp, int what, int extra) {

			switch (what) {
			case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
				Log.d(TAG, "Buffering Start.");
				break;
			case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
				Log.d(TAG, "Buffering End.");
				break;
			case 40020:
				// the player asks for the stream to be reloaded
				if (ksyMediaPlayer != null) {
					// Reload reuses the URL stored by loadDatas. The null check covers a player
					// already released by videoPlayEnd or onDestroy.
					ksyMediaPlayer.reload(mPlayUrl, false);
				}
				break;
			case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
				// Each rendering-start event toggles the scaling mode through doScale.
				doScale();
				break;
			default:
				break;
			}
			return false;
		}
	};

	private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
		public void surfaceChanged(SurfaceHolder surfaceholder, int i,
				int j, int k) {
			// Crop scaling is reapplied on surface changes only while the player is playing.
			if (ksyMediaPlayer != null && ksyMediaPlayer.isPlaying()) {
				ksyMediaPlayer.setVideoScalingMode(IMediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
			}
		}

		public void surfaceCreated(SurfaceHolder surfaceholder) {
			if (ksyMediaPlayer != null) {
				ksyMediaPlayer.setDisplay(surfaceholder);
			}
		}

		public void surfaceDestroyed(SurfaceHolder surfaceholder) {
			Log.d(TAG, "surfaceDestroyed");
			if (ksyMediaPlayer != null) {
				// Detaching the display stops the player from drawing into a surface that is gone.
				// The player itself keeps its state.
				ksyMediaPlayer.setDisplay(null);
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int i, KeyEvent keyevent) {
		if (i == KeyEvent.KEYCODE_BACK) {
			// Back releases the player and finishes before the key is passed on to the superclass.
			videoPlayEnd();
		}
		return super.onKeyDown(i, keyevent);
	}

	@Override
	public int getChangingConfigurations() {
		return super.getChangingConfigurations();
	}
	
	@Override
	public void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
	}
	
	/**
	 * Shared end path for completion, error and the Back key. Nulling the field makes the null
	 * checks in later callbacks and lifecycle methods skip the released player.
	 */
	private void videoPlayEnd() {
		if (ksyMediaPlayer != null) {
			ksyMediaPlayer.release();
			ksyMediaPlayer = null;
		}
		finish();
	}
	
	/******************************播放器业务*******************************************/

	@Override
	protected void onResume() {
		super.onResume();

		// Resumes a player that onPause paused. It is skipped once the player has been released.
		if (ksyMediaPlayer != null) {
			ksyMediaPlayer.start();
		}
		flag = true;
		// A fresh poll thread is started on each resume. The previous one ends through the
		// identity check in its loop.
		startCommentThread();
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (ksyMediaPlayer != null) {
			// Only paused here. The player is released in videoPlayEnd or onDestroy.
			ksyMediaPlayer.pause();
		}

		// The poll loop ends within at most one 5-second sleep after this.
		flag = false;
	}

	@Override
	protected void onDestroy() {
		flag = false;
		// Releases the player here unless videoPlayEnd has already done so.
		if (ksyMediaPlayer != null) {
			ksyMediaPlayer.release();
			ksyMediaPlayer = null;
		}
		super.onDestroy();
	}
	
}
