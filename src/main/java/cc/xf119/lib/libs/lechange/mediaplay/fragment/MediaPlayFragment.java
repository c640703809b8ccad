/*
 * Base fragment for live and recorded playback. onCreateView inflates the layout, hides the
 * history button, attaches an LCOpenSDK_PlayWindow to the window frame and makes this fragment its
 * listener; the listener callbacks write the play state into tv_msg. Subclasses call
 * super.onCreateView first and then start playing on mPlayWin. onDestroyView releases the window.
 * On attach, a host that implements BackHandlerInterface is handed this fragment.
 */
package cc.xf119.lib.libs.lechange.mediaplay.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lechange.opensdk.media.LCOpenSDK_PlayWindow;

import cc.xf119.lib.R;

/**
 * 直播、录像回放的公用Fragment：播放窗口，以及播放状态的提示
 */
public class MediaPlayFragment extends Fragment implements LCOpenSDK_PlayWindow.Listener {

    public interface BackHandlerInterface {
        void setSelectedFragment(MediaPlayFragment backHandledFragment);
    }

    protected TextView tv_msg;
    protected Button btn_history;
    /**
     * Created with the fragment, but usable only between initPlayWindow in onCreateView and
     * uninitPlayWindow in onDestroyView.
     */
    protected LCOpenSDK_PlayWindow mPlayWin = new LCOpenSDK_PlayWindow();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that doesn't implement the interface is simply not told.
        if (context instanceof BackHandlerInterface) {
            ((BackHandlerInterface) context).setSelectedFragment(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lib_media_play_fmt, container, false);
        tv_msg = (TextView) view.findViewById(R.id.lib_media_play_tv_msg);
        btn_history = (Button) view.findViewById(R.id.lib_media_play_btn_history);
        // Hidden by default; only the live subclass shows it.
        btn_history.setVisibility(View.GONE);
        mPlayWin.initPlayWindow(getActivity(), (ViewGroup) view.findViewById(R.id.lib_media_play_fl_window));
        mPlayWin.setListener(this);
        tv_msg.setText("正在加载...");
        return view;
    }

    @Override
    public void onPlayBegan() {
        tv_msg.setText("正在播放");
    }

    @Override
    public void onPlayFailed(int code, String msg) {
        tv_msg.setText("播放失败：" + msg + "（错误码：" + code + "）");
    }

    @Override
    public void onDestroyView() {
        // Released before super.onDestroyView; if the view is created again, onCreateView
        // initialises the window again on the same object.
        mPlayWin.uninitPlayWindow();
        super.onDestroyView();
    }

    /**
     * @return true 表示已处理返回键
     */
    public boolean onBackPressed() {
        // Always false, leaving the back key to the host; subclasses can override this to handle
        // it.
        return false;
    }
}
