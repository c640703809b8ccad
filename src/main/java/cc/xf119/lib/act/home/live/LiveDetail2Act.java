/*
 * Plays a recorded stream for the channel id passed in the intent, using a JCVideoPlayerStandard
 * view. Alongside it, it shows a comment list that refreshes itself and offers a download button
 * in the top bar. loadDatas fetches the channel detail, sets the title, stores the trimmed mp4 URL
 * in mPlayUrl and sets up the player. downloadMp4 later reuses that URL to queue a DownloadManager
 * request. While the screen is resumed, a background thread posts to mHandler every 5 seconds, and
 * mHandler refetches page 1 of the comments on the main thread. The flag field, set in onResume
 * and cleared in onPause and onDestroy, ends that loop.
 */
package cc.xf119.lib.act.home.live;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.DiskManager;
import cc.xf119.lib.base.MyApp;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.bean.BaseResult;
import cc.xf119.lib.bean.LiveCommentInfo;
import cc.xf119.lib.bean.LiveCommentListResult;
import cc.xf119.lib.bean.LiveInfoResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.utils.ActUtil;
import cc.xf119.lib.utils.RightUtils;
import cc.xf119.lib.view.ViewUtils;

import fm.jiecao.jcvideoplayer_lib.JCMediaManager;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 直播回放，播放mp4格式文件
 */
public class LiveDetail2Act extends BaseAct {

    private View view_status;
    private JCVideoPlayerStandard jcVideoPlayerStandard;
    private LinearLayout ll_content;
    private EditText et_text;
    private TextView tv_send;
    private View live_detail_sc;
    private View rl_no_data;

    /**
     * The polling loop runs only while this is true. It is set in onResume and cleared in onPause
     * and onDestroy.
     */
    private boolean flag = true;
    /**
     * Volatile so that a running poll thread sees when onResume has replaced it with a newer
     * thread, and then exits.
     */
    private volatile Thread mCommentThread;
    private String mId;
    /**
     * Created on the main thread, so handleMessage, and therefore getCommentList and its view
     * updates, run there rather than on the poll thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            getCommentList();
        }
    };
    /**
     * Replaced as a whole by each non-empty comment fetch, not appended to.
     */
    ArrayList<LiveCommentInfo> mCommentList = new ArrayList<>();
    /**
     * Stays null until loadDatas gets a response with a body. downloadMp4 refuses to run while
     * this is empty.
     */
    private String mPlayUrl;  //播放地址

    /**
     * The value stored under "param_1" is read back in processLogic as mId and sent as the "id" of
     * every request.
     */
    public static void show(Context context, String streamName) {
        Intent intent = new Intent(context, LiveDetail2Act.class);
        intent.putExtra("param_1", streamName);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.live_detail_act2);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void findViews() {
        view_status = findViewById(R.id.live_detail_view_status);
        ll_content = (LinearLayout) findViewById(R.id.live_detail_ll_content);
        et_text = (EditText) findViewById(R.id.live_detail_et_text);
        tv_send = (TextView) findViewById(R.id.live_detail_tv_send);
        live_detail_sc = findViewById(R.id.live_detail_sc);
        rl_no_data = findViewById(R.id.live_detail_rl_no_data);
        jcVideoPlayerStandard = (JCVideoPlayerStandard) findViewById(R.id.videoplayer);
    }

    @Override
    protected void setListener() {
        setOnclickListener(this, new int[]{R.id.live_detail_tv_send});
    }

    @Override
    protected int getStatusColorResId() {
        return -1;
    }

    @Override
    protected void processLogic() {
        mTVTopRight.setText("下载");
        // downloadMp4 hides this button once a request has been queued.
        mTVTopRight.setOnClickListener(v -> {
            toast("下载mp4视频");
            downloadMp4();
        });

        // The player's own back controls are hidden here and again after setUp in initPlayer.
        jcVideoPlayerStandard.backButton.setVisibility(View.GONE);
        jcVideoPlayerStandard.tinyBackImageView.setVisibility(View.GONE);

        initStatusView();
        mId = ActUtil.getString(this, "param_1");
        loadDatas();
    }

    /**
     * The file goes to the path from DiskManager.getVideoPath(). allowScanningByMediaScanner lets
     * the media scanner index the finished file, and the download is listed in the system
     * Downloads UI.
     */
    private void downloadMp4() {
        if (TextUtils.isEmpty(mPlayUrl)) {
            toast("获取下载地址失败");
        } else {
            DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            Uri uri = Uri.parse(mPlayUrl);
            DownloadManager.Request request = new DownloadManager.Request(uri);

            String videoPath = DiskManager.getVideoPath();
            File file = new File(videoPath);
            request.setDestinationUri(Uri.fromFile(file));

            request.allowScanningByMediaScanner();
            request.setVisibleInDownloadsUi(true);
            //加入下载队列
            downloadManager.enqueue(request);
            mTVTopRight.setVisibility(View.GONE);
        }
    }

    public void loadDatas() {
        Map<String, String> map = new HashMap<>();
        map.put("id", mId);
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/live/channel/detail"), map,
                new LoadingCallback<LiveInfoResult>(this, mMaterialRefreshLayout) {
                    @Override
                    public void success(LiveInfoResult result) {
                        if (result != null) {
                            // The download button's visibility comes from the server's button
                            // rights and is set even when body is null.
                            mTVTopRight.setVisibility(RightUtils.hasDownloadRight(result.buttons) ? View.VISIBLE : View.GONE);

                            if (result.body != null) {
                                setTopTitle(result.body.channelName);
                                // The URL is trimmed and then every inner space is removed, so " a
                                // b.mp4 " becomes "ab.mp4". An empty result leaves the player
                                // unset.
                                mPlayUrl = BaseUtil.getStringValue(result.body.channelMp4).trim().replace(" ", "");
                                if (!TextUtils.isEmpty(mPlayUrl)) {
                                    initPlayer();
                                }
                            }
                        }
                    }
                });
    }

    private void initPlayer() {
        jcVideoPlayerStandard.setUp(mPlayUrl, 0, "");
        jcVideoPlayerStandard.thumbImageView.setImageURI(Uri.parse("http://p.qpic.cn/videoyun/0/2449_43b6f696980311e59ed467f22794e792_1/640"));

        jcVideoPlayerStandard.backButton.setVisibility(View.GONE);
        jcVideoPlayerStandard.tinyBackImageView.setVisibility(View.GONE);
    }

    /**
     * 评论
     */
    private void startCommentThread() {
        // The loop also checks that it is still the current thread. Each onResume starts a new
        // thread, so the old one stops at its next wake-up even if flag is already true again. An
        // interrupted sleep is caught and printed, and the loop keeps going.
        mCommentThread = new Thread() {
            public void run() {
                while (flag && mCommentThread == this) {
                    try {
                        // The first message is sent at once, so comments load as soon as the
                        // screen resumes, and then again every 5000 ms.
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
        // The text is trimmed, so a whitespace-only entry sends nothing.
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
                            // The field is cleared only on success. The list is not refetched
                            // here, so the new comment appears on the next poll.
                            et_text.setText("");
                        }
                    });
        }
    }

    // 获取用户评论
    public void getCommentList() {
        Map<String, String> map = new HashMap<>();
        map.put("id", mId);
        // Only the first page is requested, and the same page is requested on every poll.
        map.put("page", "1");
        OkHttpHelper.getInstance().post(Config.getRealURL(this, "%s/live/comment/list"), map, new LoadingCallback<LiveCommentListResult>(this, false, null) {
            @Override
            public void success(LiveCommentListResult result) {
                // A null or empty body shows the no-data view and hides the scroll area. The rows
                // already in ll_content stay behind the hidden scroll area.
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
        // The list is rebuilt from scratch so that repeated polls do not duplicate rows. Each
        // comment adds one row view plus one separator view.
        ll_content.removeAllViews();
        for (LiveCommentInfo info : mCommentList) {
            String iconStr = "";
            String name = "";
            String orgName = "";
            // A comment with no user gets empty name, icon and organisation strings.
            if (info.user != null) {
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

    @Override
    protected void onResume() {
        super.onResume();
        // Releases every JC player whenever the screen resumes.
        JCVideoPlayer.releaseAllVideos();
        flag = true;
        // Each resume starts a fresh poll thread. The previous one ends through the identity check
        // in its loop.
        startCommentThread();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The poll loop ends within at most one 5-second sleep after this.
        flag = false;
    }

    @Override
    protected void onDestroy() {
        flag = false;
        JCMediaManager.instance().releaseMediaPlayer();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // backPress returns true when the player consumed the press itself. In that case the
        // activity stays open.
        if (JCVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    private void initStatusView() {
        // The cast requires the status view's parent to be a LinearLayout. The view is then sized
        // to the status bar height stored in MyApp.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view_status.getLayoutParams();
        params.height = MyApp.STATUS_HEIGHT;
        view_status.setLayoutParams(params);
    }

}
