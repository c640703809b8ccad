package cc.xf119.lib.libs.lechange.mediaplay.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.libs.lechange.business.entity.RecordInfo;

/**
 * 录像回放页面
 */
public class MediaPlayBackFragment extends MediaPlayFragment {

    public static MediaPlayBackFragment show(String deviceId, String channelId, RecordInfo record) {
        MediaPlayBackFragment fragment = new MediaPlayBackFragment();
        Bundle bundle = new Bundle();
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
        if (record != null) {
            tv_msg.setText("无法连接乐橙云平台，录像无法回放\n" + BaseUtil.getTimeStr(record.getStartTime() + "")
                    + "（" + BaseUtil.getDatePoor(record.getStartTime(), record.getEndTime()) + "）");
        }
        return view;
    }
}
