package cc.xf119.lib.libs.lechange.mediaplay.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cc.xf119.lib.R;

/**
 * 直播、录像回放的公用Fragment
 * The camera's video comes from the LeChange cloud, which can't be reached from here, so the
 * screen shows why nothing plays instead of a picture.
 */
public class MediaPlayFragment extends Fragment {

    public interface BackHandlerInterface {
        void setSelectedFragment(MediaPlayFragment backHandledFragment);
    }

    protected TextView tv_msg;
    protected Button btn_history;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BackHandlerInterface) {
            ((BackHandlerInterface) context).setSelectedFragment(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lib_media_play_fmt, container, false);
        tv_msg = (TextView) view.findViewById(R.id.lib_media_play_tv_msg);
        btn_history = (Button) view.findViewById(R.id.lib_media_play_btn_history);
        btn_history.setVisibility(View.GONE);
        tv_msg.setText("无法连接乐橙云平台，视频无法播放");
        return view;
    }

    /**
     * @return true 表示已处理返回键
     */
    public boolean onBackPressed() {
        return false;
    }
}
