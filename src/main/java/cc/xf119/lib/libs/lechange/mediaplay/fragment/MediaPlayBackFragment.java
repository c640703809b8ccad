/*
 * Plays one cloud recording. show() puts device id, channel id and the RecordInfo into the
 * arguments. onCreateView lets the base class set up the play window, then starts cloud playback
 * with the token held by Business. onPlayBegan replaces the base "playing" text with the
 * recording's start time and length.
 */
package cc.xf119.lib.libs.lechange.mediaplay.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.libs.lechange.business.Business;
import cc.xf119.lib.libs.lechange.business.entity.RecordInfo;

/**
 * 录像回放页面
 */
public class MediaPlayBackFragment extends MediaPlayFragment {

    public static MediaPlayBackFragment show(String deviceId, String channelId, RecordInfo record) {
        MediaPlayBackFragment fragment = new MediaPlayBackFragment();
        Bundle bundle = new Bundle();
        // These keys must match the ones read back in onCreateView and onPlayBegan.
        bundle.putString("DEVICE_ID", deviceId);
        bundle.putString("CHANNEL_ID", channelId);
        bundle.putSerializable("RECORD", record);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        Bundle args = getArguments();
        RecordInfo record = args == null ? null : (RecordInfo) args.getSerializable("RECORD");
        // Without a RECORD the window is set up but nothing is played.
        if (record != null) {
            mPlayWin.playCloud(Business.getInstance().getToken(), args.getString("DEVICE_ID"),
                    Integer.parseInt(args.getString("CHANNEL_ID")), record.getId());
        }
        return view;
    }

    @Override
    public void onPlayBegan() {
        Bundle args = getArguments();
        RecordInfo record = (RecordInfo) args.getSerializable("RECORD");
        // BaseUtil.getTimeStr gets the start time as text and getDatePoor the span from start to
        // end; their formats come from BaseUtil.
        tv_msg.setText("正在回放 " + BaseUtil.getTimeStr(record.getStartTime() + "")
                + "（" + BaseUtil.getDatePoor(record.getStartTime(), record.getEndTime()) + "）");
    }
}
