/*
 * Hosts one video-playback fragment chosen by an int type code from the launch intent: live view,
 * remote record playback or cloud record playback. The two static show overloads pack their
 * arguments as extras under keys param_1 to param_7. processLogic reads them back, sets the title
 * and swaps the matching fragment into the frame_content container. A fragment registered through
 * setSelectedFragment gets the first chance to handle back presses, and toggleTitle shows or hides
 * the top bar.
 */
package cc.xf119.lib.libs.lechange.mediaplay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.MyApp;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.libs.lechange.business.entity.ChannelInfo;
import cc.xf119.lib.libs.lechange.business.entity.RecordInfo;
import cc.xf119.lib.libs.lechange.mediaplay.fragment.MediaPlayBackFragment;
import cc.xf119.lib.libs.lechange.mediaplay.fragment.MediaPlayFragment;
import cc.xf119.lib.libs.lechange.mediaplay.fragment.MediaPlayOnlineFragment;
import cc.xf119.lib.utils.ActUtil;

/**
 * 处理Activity界面跳转的类：
 * 1.MediaPlayFragment中直播和录像放像（本地录像、云录像）处理的公用类
 */
public class MediaPlayActivity extends BaseAct implements MediaPlayFragment.BackHandlerInterface {
    /**
     * Used only as the log tag in onBackPressed.
     */
    private static final String tag = MediaPlayActivity.class.getSimpleName();

    /**
     * Type codes carried in extra param_1. processLogic falls back to 1 when the extra is absent,
     * so a missing type opens live view.
     */
    public static final int IS_VIDEO_ONLINE = 1; //Fragment中直播页面标识
    public static final int IS_VIDEO_REMOTE_RECORD = 2; //Fragment中本地录像（远程回放）页面标识
    public static final int IS_VIDEO_REMOTE_CLOUD_RECORD = 3; //Fragment中云录像页面标识

    private View ll_topbar;
    private View view_status;
    private View iv_back;
    private TextView tv_title;

    private MediaPlayFragment mMediaPlayFragment;

    private int mType;
    private String mToken;
    private String mName;
    private ChannelInfo mChannelInfo;
    private String mDeviceId;
    private String mChannelId;
    private RecordInfo mRecordInfo;

    /**
     * Live-view launcher. It fills param_1 to param_4 and leaves the device, channel and record
     * extras unset.
     */
    public static void show(Context context, int type, String token, String name, ChannelInfo channel) {
        Intent intent = new Intent(context, MediaPlayActivity.class);
        intent.putExtra("param_1", type);
        intent.putExtra("param_2", token);
        intent.putExtra("param_3", name);
        intent.putExtra("param_4", channel);
        context.startActivity(intent);
    }

    /**
     * Record launcher. It fills param_1, param_3 and param_5 to param_7, but sets no token in
     * param_2.
     */
    public static void show(Context context, int type, String name, String deviceId, String channelId, RecordInfo bean) {
        Intent intent = new Intent(context, MediaPlayActivity.class);
        intent.putExtra("param_1", type);
        intent.putExtra("param_3", name);
        intent.putExtra("param_5", deviceId);
        intent.putExtra("param_6", channelId);
        intent.putExtra("param_7", bean);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_media_video);
    }

    @Override
    protected TopView getTopViews() {
        return null;
    }

    @Override
    protected void findViews() {
        ll_topbar = findViewById(R.id.lc_player_ll_topbar);
        view_status = findViewById(R.id.lc_player_view_status);
        iv_back = findViewById(R.id.lc_player_iv_back);
        tv_title = (TextView) findViewById(R.id.lc_player_tv_title);
    }

    @Override
    protected int getStatusColorResId() {
        return -1;
    }

    @Override
    protected void setListener() {
        iv_back.setOnClickListener(v -> finish());
    }

    @Override
    protected void processLogic() {
        // Runs before the fragment is attached and depends on view_status having already been
        // looked up.
        initStatusView();


        mType = getIntent().getIntExtra("param_1", 1);
        mToken = ActUtil.getString(this, "param_2");
        mName = ActUtil.getString(this, "param_3");
        // getSerializableExtra returns null when the key is absent, so mChannelInfo is null for
        // the record launcher and mRecordInfo is null for the live launcher.
        mChannelInfo = (ChannelInfo) getIntent().getSerializableExtra("param_4");
        mDeviceId = ActUtil.getString(this, "param_5");
        mChannelId = ActUtil.getString(this, "param_6");
        mRecordInfo = (RecordInfo) getIntent().getSerializableExtra("param_7");
        tv_title.setText(mName);

        switch (mType){
            case IS_VIDEO_ONLINE:
                changeFragment(MediaPlayOnlineFragment.show(mToken, mChannelInfo), false);
                break;
            // Builds MediaPlayBackFragment directly instead of through its factory. It reads the
            // extra "ID", which neither show overload sets, and passes it as the "RESID" argument.
            case IS_VIDEO_REMOTE_RECORD:
                Bundle bundle = new Bundle();
                MediaPlayFragment mediaPlayFragment = new MediaPlayBackFragment();
                String mRecordId = ActUtil.getString(this, "ID");
                bundle.putString("RESID", mRecordId);
                mediaPlayFragment.setArguments(bundle);
                changeFragment(mediaPlayFragment, false);
                break;
            case IS_VIDEO_REMOTE_CLOUD_RECORD:
                changeFragment(MediaPlayBackFragment.show(mDeviceId, mChannelId, mRecordInfo), false);
                break;
            // Any other type code attaches no fragment, so the content container stays empty.
            default:
                break;
        }


    }



    /**
     * 切换Fragment
     */
    public void changeFragment(Fragment targetFragment, boolean isAddToStack){
        // Both branches replace the current fragment in the container; they differ only in whether
        // a back-stack entry is pushed. Every call in this activity passes false, so Back leaves
        // the activity instead of popping a fragment.
        if (isAddToStack) {
            //replace：先移除已存在的再加载；addToBackStack：添加到返回栈
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_content, targetFragment)//此方法表示在同一个容器中切换fragment
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        } else {
            // commitAllowingStateLoss lets the swap commit even after the activity's state has
            // been saved. The change may then be lost if the activity is restored.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_content, targetFragment)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onBackPressed() {
        // If a registered fragment returns true, it has handled the press and nothing else
        // happens. If no fragment is registered, or it returns false, the default handling runs
        // and normally finishes the activity.
        if (mMediaPlayFragment == null || !mMediaPlayFragment.onBackPressed()) {
            Log.d(tag, "onBackPressed");

            super.onBackPressed();
        }
    }

    @Override
    public void setSelectedFragment(MediaPlayFragment backHandledFragment) {
        // Holds only the latest fragment; each call replaces the previous one.
        this.mMediaPlayFragment = backHandledFragment;
    }

    /**
     * 显示隐藏标题
     */
    public void toggleTitle(boolean isShow){
        // GONE removes the bar from the layout, so the player content can take its space.
        ll_topbar.setVisibility(isShow?View.VISIBLE:View.GONE);
    }

    /**
     * 初始化状态栏
     */
    private void initStatusView() {
        // The cast requires view_status's parent to be a LinearLayout, otherwise it throws a
        // ClassCastException. The spacer's height is then set to MyApp.STATUS_HEIGHT pixels.
        LinearLayout.LayoutParams params_one = (LinearLayout.LayoutParams) view_status.getLayoutParams();
        params_one.height = MyApp.STATUS_HEIGHT;
        view_status.setLayoutParams(params_one);
    }
}
