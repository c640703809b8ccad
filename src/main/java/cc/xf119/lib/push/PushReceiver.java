/*
 * Handles pushed messages by parsing their JSON content, storing derived records in the local
 * database and announcing changes with string events on the shared EventBus. Nothing happens
 * unless a user is signed in. A notice flag bumps the stored unread notice count. The command then
 * picks one of two branches. A "dynamic" command stores a DynamicInfo record. An "event_create"
 * command records a menu reminder and then alerts the user: with a system notification when the
 * app is in the background, or with a sound and a PushEvent when it is in the foreground.
 */
package cc.xf119.lib.push;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.MyApp;
import cc.xf119.lib.bean.DynamicInfo;
import cc.xf119.lib.bean.DynamicInfo2;
import cc.xf119.lib.bean.MsgCountInfo;
import cc.xf119.lib.bean.PushBaseInfo;
import cc.xf119.lib.bean.PushCommonInfo;
import cc.xf119.lib.bean.ReadInfo;
import cc.xf119.lib.event.PushEvent;
import cc.xf119.lib.receiver.NotificationClickReceiver;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;

import io.rong.eventbus.EventBus;

import java.util.List;

/**
 * Push receiver registered for the push SDK; each message arrives through onMessage.
 */
public class PushReceiver extends MessageReceiver {

    public final static String REC_TAG = "receiver";

    @Override
    public void onMessage(final Context context, CPushMessage cPushMessage) {

        // With no signed-in user the message is dropped entirely, so nothing is stored for a later
        // login.
        if (MyApp.getUser_2() != null) {
            try {
                String json = cPushMessage.getContent(); // 获取消息体
                Logger.json(json);

                Gson g = new Gson();
                // Each payload is parsed once as PushBaseInfo to read the routing fields and again
                // as the concrete type chosen below.
                PushBaseInfo baseInfo = g.fromJson(json, PushBaseInfo.class);

                if (baseInfo != null && !TextUtils.isEmpty(baseInfo.$commend)) {
                    // The notice flag is handled independently of the command, so a flagged
                    // "dynamic" or "event_create" push also runs its branch below.
                    if (baseInfo.$notice) {
                        MsgCountInfo mMsgCountInfo = new Select().from(MsgCountInfo.class)
                                .where(" userId = ? ", MyApp.getUserId_2())
                                .executeSingle();
                        // A user without a stored count row starts from zero, so the first notice
                        // yields a count of 1.
                        if (mMsgCountInfo == null) {
                            mMsgCountInfo = new MsgCountInfo(MyApp.getUserId_2(), 0, 0);
                        }

                        ++mMsgCountInfo.noticeCount;
                        mMsgCountInfo.save();
                        EventBus.getDefault().post("EVENT_UPDATE_NOTICE_COUNT");

                        EventBus.getDefault().post("EVENT_UPDATE_NOTICE");
                    }

                    // The "dynamic" check comes first, so a command containing both substrings is
                    // treated as a dynamic update.
                    if (baseInfo.$commend.contains("dynamic")) {
                        Logger.e("dev1111");
                        DynamicInfo2 dynamicInfo2 = g.fromJson(json, DynamicInfo2.class);

                        DynamicInfo dynamicInfo = this.getDynamicInfo(dynamicInfo2);
                        Logger.e("dev1111");
                        Logger.e("dev1111");

                        // Overwrites the currentUserId copied from the payload, so stored rows
                        // always belong to the signed-in user.
                        dynamicInfo.currentUserId = MyApp.getUserId_2();

                        // For "dynamic_new" the earlier matching rows of this user are deleted
                        // first, so only the latest one is kept, and it is stored as already read.
                        // Every other dynamic command is stored unread, which overrides the isRead
                        // copied from the payload.
                        if(dynamicInfo.$commend.equals("dynamic_new")){
                            new Delete().from(DynamicInfo.class).where(" commend2 = ? and currentUserId = ? ",
                               "dynamic_new",MyApp.getUserId_2()).execute();

                            dynamicInfo.isRead = 1;
                        }else{
                            dynamicInfo.isRead = 0;
                        }

                        dynamicInfo.save();

                        EventBus.getDefault().post("EVENT_DYNAMIC_SHOW");

                    } else if (baseInfo.$commend.contains("event_create")) {
                        // Deleting before saving keeps at most one ReadInfo row per user and
                        // reminder key, even when the same key is pushed repeatedly.
                        PushCommonInfo info = g.fromJson(json, PushCommonInfo.class);

                        // 删除菜单提醒未读数据
                        new Delete().from(ReadInfo.class)
                                .where(" userId = ? and keyName = ?",
                                        MyApp.getUserId_2(), info.$remindTo)
                                .execute();

                        // 保存菜单提醒未读数据
                        ReadInfo mReadInfo = new ReadInfo();
                        mReadInfo.userId = MyApp.getUserId_2();
                        mReadInfo.keyName = info.$remindTo;
                        mReadInfo.save();

                        EventBus.getDefault().post("EVENT_MENU_READ");


                        boolean applicationBroughtToBackground = isApplicationBroughtToBackground(context);
                        Log.e("Dev", "applicationBroughtToBackground=" + applicationBroughtToBackground);

                        // The importance check decides the alert path: in the background the user
                        // gets a tappable system notification, and in the foreground the open
                        // screens receive the PushEvent and a sound plays.
                        if (applicationBroughtToBackground) {
                            sendNotification(context, info);
                        } else {
                            playSystemDefaultVoice(context);
                            EventBus.getDefault().post(new PushEvent(info));
                        }
                    }
                }

            } catch (Exception e) {
                System.out.println("推送解析出错了！");
                e.printStackTrace();
            }
        }
    }

    private void playSystemDefaultVoice(Context context) {
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone r = RingtoneManager.getRingtone(context.getApplicationContext(), notification);
        if (r != null) r.play(); // 无通知铃声时为 null
    }

    /**
     * Builds the storable DynamicInfo field by field from the parsed payload. A null payload
     * yields an empty DynamicInfo.
     */
    private DynamicInfo getDynamicInfo(DynamicInfo2 info2) {
        DynamicInfo info = new DynamicInfo();
        if (info2 != null) {
            info.dynamicId = BaseUtil.getStringValue(info2.dynamicId);
            info.content = BaseUtil.getStringValue(info2.content);
            info.pics = BaseUtil.getStringValue(info2.pics);
            info.userHeadIcon = BaseUtil.getStringValue(info2.userHeadIcon);
            info.$commend = BaseUtil.getStringValue(info2.$commend);
            info.createTime = BaseUtil.getStringValue(info2.createTime);
            info.userRealname = BaseUtil.getStringValue(info2.userRealname);
            info.userReply = BaseUtil.getStringValue(info2.userReply);
            info.userReplyTime = BaseUtil.getStringValue(info2.userReplyTime);
            info.isRead = info2.isRead;
            info.currentUserId = BaseUtil.getStringValue(info2.currentUserId);

            info.quotePic = BaseUtil.getStringValue(info2.quotePic);
            info.quoteOutline = BaseUtil.getStringValue(info2.quoteOutline);
            info.quoteContent = BaseUtil.getStringValue(info2.quoteContent);
            info.quoteUrl = BaseUtil.getStringValue(info2.quoteUrl);

            info.location = BaseUtil.getStringValue(info2.location);
            info.locationLat = BaseUtil.getStringValue(info2.locationLat);
            info.locationLng = BaseUtil.getStringValue(info2.locationLng);
            info.isLike = info2.isLike;
            info.userId = BaseUtil.getStringValue(info2.userId);

            // The user, likes and replys references are assigned directly, so both objects share
            // them. When a payload value is null, DynamicInfo keeps its own initial value.
            if (info2.user != null)
                info.user = info2.user;
            if (info2.likes != null)
                info.likes = info2.likes;
            if (info2.replys != null)
                info.replys = info2.replys;
        }
        return info;
    }

    /**
     * 判断应用是否处于后台
     *
     * @param context 一个context
     * @return boolean
     */
    public static boolean isApplicationBroughtToBackground(Context context) {
        // The app's own process is looked up. "Background" means it is not of foreground importance.
        // A missing process list counts as foreground.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(context.getPackageName())) {
                    return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        // Also reached when the process list holds no entry named after the package.
        return false;
    }

    /**
     * Posts a notification whose tap sends a broadcast to NotificationClickReceiver carrying the
     * message id and action.
     */
    private static void sendNotification(Context context, PushCommonInfo info) {
        int icon = R.drawable.ic_launcher;
        CharSequence tickerText = "指尖战勤";
        String contentTitle = "指尖战勤";
        // Falls back to the app name when the push has no title.
        CharSequence contentText = TextUtils.isEmpty(info.title) ? "指尖战勤" : info.title;
        long when = System.currentTimeMillis();
        // Seconds since the epoch serve as both the notification id and the PendingIntent request
        // code. Two pushes in the same second share an id, so the later one replaces the earlier
        // notification and updates its extras.
        int notificationId = (int) (System.currentTimeMillis() / 1000);

        Intent mIntent = new Intent(context, NotificationClickReceiver.class);
        mIntent.putExtra("messageId", info.$messageId);
        mIntent.putExtra("action", info.$action);
        PendingIntent contentIntent = PendingIntent.getBroadcast(context.getApplicationContext(),
                notificationId, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder mBuilder = new Notification.Builder(context);
        mBuilder.setSmallIcon(icon);
        mBuilder.setTicker(tickerText);
        mBuilder.setContentTitle(contentTitle);
        mBuilder.setContentText(contentText);
        mBuilder.setWhen(when);
        mBuilder.setDefaults(Notification.DEFAULT_ALL);
        // 点击自动删除
        mBuilder.setAutoCancel(true);
        // 设置点击动作
        mBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(notificationId, mBuilder.build());
    }
}
