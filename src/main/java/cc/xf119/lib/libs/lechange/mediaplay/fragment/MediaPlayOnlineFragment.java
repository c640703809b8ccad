/*
 * Plays one channel live. show() stores the token and the ChannelInfo in the arguments. After the
 * base setup, onCreateView starts live play and shows the history button, which opens
 * HistoryRecordAct for the same channel.
 */
package cc.xf119.lib.libs.lechange.mediaplay.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.xf119.lib.libs.lechange.business.entity.ChannelInfo;
import cc.xf119.lib.libs.lechange.manager.HistoryRecordAct;

/**
 * 直播页面
 */
public class MediaPlayOnlineFragment extends MediaPlayFragment {

    public static MediaPlayOnlineFragment show(String token, ChannelInfo channel) {
        MediaPlayOnlineFragment fragment = new MediaPlayOnlineFragment();
        Bundle bundle = new Bundle();
        bundle.putString("TOKEN", token);
        bundle.putSerializable("CHANNEL", channel);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        final Bundle args = getArguments();
        final ChannelInfo channel = args == null ? null : (ChannelInfo) args.getSerializable("CHANNEL");
        // Without a CHANNEL nothing plays and the history button stays hidden.
        if (channel != null) {
            // Uses the token from the arguments, not the one held by Business.
            mPlayWin.playLive(args.getString("TOKEN"), channel.getDeviceCode(), channel.getIndex());
            btn_history.setVisibility(View.VISIBLE);
            // args and channel are final so the click lambda can use them; the channel index goes
            // out as decimal text, e.g. 2 → "2".
            btn_history.setOnClickListener(v -> HistoryRecordAct.show(getActivity(), args.getString("TOKEN"),
                    channel.getUuid(), channel.getDeviceCode(), channel.getIndex() + ""));
        }
        return view;
    }
}
