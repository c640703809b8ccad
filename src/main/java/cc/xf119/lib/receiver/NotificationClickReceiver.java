/*
 * Handles taps on push notifications built by PushReceiver. The message id is reported to the
 * server as read, and the server's remaining notice count is stored locally. The action string is
 * opened separately through ProtocolUtils, so a tap may do either, both or neither.
 */
package cc.xf119.lib.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.Config;
import cc.xf119.lib.base.MyApp;
import cc.xf119.lib.bean.MsgCountInfo;
import cc.xf119.lib.bean.StringResult;
import cc.xf119.lib.libs.http.LoadingCallback;
import cc.xf119.lib.libs.http.OkHttpHelper;
import cc.xf119.lib.utils.ProtocolUtils;

import com.activeandroid.query.Select;

import io.rong.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

public class NotificationClickReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String messageId = intent.getStringExtra("messageId");
            // The read report runs asynchronously and does not delay opening the action.
            if (!TextUtils.isEmpty(messageId)) {
                readNotice(context, messageId);
            }

            String action = intent.getStringExtra("action");
            if (!TextUtils.isEmpty(action)) {
                ProtocolUtils.open(context, action, true, null);
            }
        }

    }

    /**
     * Posts the message id to the notice-read endpoint and stores the returned count in the
     * signed-in user's MsgCountInfo row.
     */
    private void readNotice(final Context context, String messageId) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("messageId", BaseUtil.getStringValue(messageId));

        OkHttpHelper.getInstance().post(Config.getRealURL(context, "%s/my/notice/read"), map,
                new LoadingCallback<StringResult>(context, false, null) {
                    @Override
                    public void success(StringResult result) {
                        if (result != null && !TextUtils.isEmpty(result.body)) {
                            // The body must be a decimal integer. Negative values are clamped, so
                            // "-3" becomes 0.
                            int noticeCount = Integer.parseInt(result.body);
                            if (noticeCount <= 0)
                                noticeCount = 0;

                            MsgCountInfo mMsgCountInfo = new Select().from(MsgCountInfo.class)
                                    .where(" userId = ? ", MyApp.getUserId_2())
                                    .executeSingle();
                            if (mMsgCountInfo == null) {
                                mMsgCountInfo = new MsgCountInfo(MyApp.getUserId_2(), 0, 0);
                            }

                            // The server's count replaces the local value rather than adjusting
                            // it, which brings the number PushReceiver increments back in line.
                            mMsgCountInfo.noticeCount = noticeCount;
                            mMsgCountInfo.save();

                            // Posts the same two events as PushReceiver, so views showing the
                            // count refresh.
                            EventBus.getDefault().post("EVENT_UPDATE_NOTICE_COUNT");

                            EventBus.getDefault().post("EVENT_UPDATE_NOTICE");
                        }
                    }
                });
    }
}
