// Stand-in for RongCloud's io.rong.imkit.RongIM: a small in-process IM (connection, user info, conversations and messages kept in memory per user; names asked of the chat cloud, messages sent through it and the connected user's fetched from it).
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.MessageTag;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

public class RongIM {

    public enum SentMessageErrorCode {
        UNKNOWN, NOT_IN_DISCUSSION, NOT_IN_GROUP, NOT_IN_CHATROOM, REJECTED_BY_BLACKLIST
    }

    public interface OnSendMessageListener {
        Message onSend(Message message);

        boolean onSent(Message message, SentMessageErrorCode sentMessageErrorCode);
    }

    public interface OnReceiveUnreadCountChangedListener {
        void onMessageIncreased(int count);
    }

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    private static final RongIM INSTANCE = new RongIM();
    private static Context appContext;
    private static final Set<Class<? extends MessageContent>> messageTypes = new LinkedHashSet<>();
    private static final Map<Class<?>, IContainerItemProvider.MessageProvider> templates = new HashMap<>();
    private static UserInfoProvider userInfoProvider;

    /** the chat cloud, reached through the JVM's HTTP proxy setting */
    private static final String CLOUD = "http://api.cn.ronghub.com";

    private final Map<String, UserInfo> userCache = new HashMap<>();
    private final Map<String, String> groupNames = new HashMap<>();
    private final Set<String> asking = new HashSet<>();
    private UserInfo currentUserInfo;
    private String currentUserId;
    private boolean connected;
    private boolean messageAttachedUserInfo;
    private OnSendMessageListener sendMessageListener;
    // keyed by "user|type|target"
    private final Map<String, Conversation> conversations = new HashMap<>();
    /**
     * Conversations and messages live only in these maps and are lost when the process ends,
     * unlike RongCloud, which keeps them in a local database on the device.
     */
    private final Map<String, List<Message>> messages = new HashMap<>();
    private final Map<String, Conversation.ConversationNotificationStatus> notificationStatus = new HashMap<>();
    private final List<Runnable> changeListeners = new ArrayList<>();
    private Runnable unreadWatcher;
    private int nextMessageId = 1;
    /** the current connection's fetching of new messages; a newer connection ends the older one's */
    private int connection;
    private boolean fetching;

    public static void init(Context context) {
        // Only keeps the application context, unlike RongCloud's init, which reads the app key and
        // starts its IM service.
        appContext = context.getApplicationContext();
    }

    public static RongIM getInstance() {
        return INSTANCE;
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        messageTypes.add(type);
    }

    public static void registerMessageTemplate(IContainerItemProvider.MessageProvider provider) {
        ProviderTag tag = provider.getClass().getAnnotation(ProviderTag.class);
        if (tag != null) {
            templates.put(tag.messageContent(), provider);
        }
    }

    public static Set<Class<? extends MessageContent>> getRegisteredMessageTypes() {
        return messageTypes;
    }

    public static IContainerItemProvider.MessageProvider getMessageTemplate(Class<?> contentType) {
        return templates.get(contentType);
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        // isCacheUserInfo is ignored: getUserInfo caches every non-null answer from the provider,
        // whereas RongCloud caches provider answers only when it is true.
        userInfoProvider = provider;
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        RongIMClient.setOnReceiveMessageListener(listener);
    }

    /** Succeeds for any non-empty token; the user is the one given to setCurrentUserInfo (else the token). */
    public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
        // No server sees the token here, unlike RongCloud, whose connect reports onTokenIncorrect
        // for tokens its server rejects.
        post(() -> {
            if (TextUtils.isEmpty(token)) {
                if (callback != null) callback.onTokenIncorrect();
                return;
            }
            String userId;
            int connection;
            synchronized (INSTANCE) {
                INSTANCE.connected = true;
                INSTANCE.currentUserId = INSTANCE.currentUserInfo != null ? INSTANCE.currentUserInfo.getUserId() : token;
                userId = INSTANCE.currentUserId;
                connection = ++INSTANCE.connection;
            }
            INSTANCE.notifyChanged();
            INSTANCE.fetchEverySecond(connection);
            if (callback != null) callback.onSuccess(userId);
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public synchronized void disconnect() {
        // Only clears the flag, which ends the once-a-second fetching; the current user stays set,
        // and no long-lived server connection exists to close as in RongCloud.
        connected = false;
    }

    public void logout() {
        synchronized (this) {
            connected = false;
            currentUserId = null;
            currentUserInfo = null;
        }
        notifyChanged();
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    public synchronized String getCurrentUserId() {
        return currentUserId;
    }

    public synchronized void setCurrentUserInfo(UserInfo userInfo) {
        currentUserInfo = userInfo;
        if (userInfo != null) userCache.put(userInfo.getUserId(), userInfo);
    }

    public synchronized void refreshUserInfoCache(UserInfo userInfo) {
        if (userInfo != null) userCache.put(userInfo.getUserId(), userInfo);
    }

    /** From the cache, else from the user info provider (then cached); else null while the chat cloud is asked (views refresh when it answers). */
    public UserInfo getUserInfo(String userId) {
        synchronized (this) {
            if (userCache.containsKey(userId)) return userCache.get(userId);
        }
        UserInfo info = userInfoProvider == null ? null : userInfoProvider.getUserInfo(userId);
        refreshUserInfoCache(info);
        if (info == null) ask("user", userId);
        return info;
    }

    /** The group's name the chat cloud holds; null while it is asked (views refresh when it answers). */
    public String getGroupName(String groupId) {
        synchronized (this) {
            if (groupNames.containsKey(groupId)) return groupNames.get(groupId);
        }
        ask("group", groupId);
        return null;
    }

    /** Asks the chat cloud for a user's or group's name and head off the main thread; an answer is cached and views are told. */
    private void ask(final String kind, final String id) {
        synchronized (this) {
            if (id == null || !asking.add(kind + ":" + id)) return;
        }
        new Thread(() -> {
            try (InputStream in = new URL(CLOUD + "/" + kind + "/info.json?id=" + URLEncoder.encode(id, "UTF-8")).openStream()) {
                org.json.JSONObject o = answer(in);
                if (o.optInt("code") == 200) {
                    synchronized (this) {
                        if ("group".equals(kind)) groupNames.put(id, o.optString("name"));
                        else userCache.put(id, new UserInfo(id, o.optString("name"), Uri.parse(o.optString("portraitUri"))));
                    }
                    post(this::notifyChanged);
                }
            } catch (Exception e) {
                // not reachable: the id stays shown, and is asked again on the next refresh
            } finally {
                synchronized (this) {
                    asking.remove(kind + ":" + id);
                }
            }
        }).start();
    }

    /**
     * The flag is stored but never read here, unlike RongCloud, which attaches the sender's user
     * info to sent messages when it is true.
     */
    public synchronized void setMessageAttachedUserInfo(boolean state) {
        messageAttachedUserInfo = state;
    }

    /**
     * Does nothing here; RongCloud's conversation screen shows a new-message indicator when this
     * is enabled.
     */
    public void enableNewComingMessageIcon(boolean state) {
    }

    /**
     * Does nothing here; RongCloud's conversation screen shows an unread-message indicator when
     * this is enabled.
     */
    public void enableUnreadMessageIcon(boolean state) {
    }

    public void startPrivateChat(Context context, String targetUserId, String title) {
        startConversation(context, Conversation.ConversationType.PRIVATE, targetUserId, title);
    }

    public void startGroupChat(Context context, String targetGroupId, String title) {
        startConversation(context, Conversation.ConversationType.GROUP, targetGroupId, title);
    }

    /** Opens rong://<package>/conversation/<type>?targetId=&title= (the app's activity declares that data). */
    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(type.getName())
                .appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title == null ? "" : title).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).setPackage(context.getPackageName());
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        android.content.pm.ResolveInfo ri = context.getPackageManager().resolveActivity(intent, 0);
        if (ri != null) intent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
        context.startActivity(intent);
    }

    public void setSendMessageListener(OnSendMessageListener listener) {
        sendMessageListener = listener;
    }

    /** While connected, once a second (app time, on the main thread) the chat cloud is asked for the user's new messages, off the main thread. */
    private void fetchEverySecond(final int connection) {
        // New messages are polled over HTTP each second, unlike RongCloud, which pushes them to
        // the client over its own connection.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            final String user;
            synchronized (this) {
                if (connection != this.connection || !connected) return;
                user = fetching ? null : currentUserId;
                fetching = user != null;
            }
            if (user != null) new Thread(() -> fetch(user)).start();
            fetchEverySecond(connection);
        }, 1000);
    }

    /** Receives each new message of the user the chat cloud hands over (once). */
    private void fetch(String user) {
        try (InputStream in = new URL(CLOUD + "/message/receive.json?userId=" + URLEncoder.encode(user, "UTF-8")).openStream()) {
            org.json.JSONArray list = answer(in).getJSONArray("messages");
            for (int i = 0; i < list.length(); i++) {
                org.json.JSONObject o = list.getJSONObject(i);
                MessageContent content = decode(o.optString("objectName"), o.optString("content"));
                Conversation.ConversationType type = "group".equals(o.optString("type")) ? Conversation.ConversationType.GROUP : Conversation.ConversationType.PRIVATE;
                if (content != null) receive(user, type, o.optString("targetId"), o.optString("fromUserId"), content, o.optLong("sentTime"));
            }
        } catch (Exception e) {
            // not reachable: asked again in a second
        } finally {
            synchronized (this) {
                fetching = false;
            }
        }
    }

    /** The message type of the name in its MessageTag (the SDK's own and those registered), made from the sent bytes; null when none is known. */
    private static MessageContent decode(String objectName, String content) {
        List<Class<? extends MessageContent>> types = new ArrayList<>(Arrays.asList(TextMessage.class, ImageMessage.class, VoiceMessage.class, RichContentMessage.class));
        types.addAll(messageTypes);
        for (Class<? extends MessageContent> t : types) {
            MessageTag tag = t.getAnnotation(MessageTag.class);
            if (tag != null && tag.value().equals(objectName)) try {
                return t.getConstructor(byte[].class).newInstance(content.getBytes("UTF-8"));
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /** Hands the message to the chat cloud for its recipients; false when it is not reached. */
    private static boolean publish(Message message) {
        try {
            MessageTag tag = message.getContent().getClass().getAnnotation(MessageTag.class);
            String form = "fromUserId=" + URLEncoder.encode(message.getSenderUserId(), "UTF-8") + "&type=" + message.getConversationType().getName()
                    + "&targetId=" + URLEncoder.encode(message.getTargetId(), "UTF-8") + "&objectName=" + URLEncoder.encode(tag == null ? "" : tag.value(), "UTF-8")
                    + "&content=" + URLEncoder.encode(new String(message.getContent().encode(), "UTF-8"), "UTF-8") + "&sentTime=" + message.getSentTime();
            HttpURLConnection c = (HttpURLConnection) new URL(CLOUD + "/message/send.json").openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
            try (InputStream in = c.getInputStream()) {
                return answer(in).optInt("code") == 200;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /** Stores the message (failed when not connected), hands it to the chat cloud off the main thread and answers through the listener and callbacks on the main thread. */
    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content, String pushContent,
                            String pushData, final RongIMClient.SendMessageCallback callback,
                            final RongIMClient.ResultCallback<Message> resultCallback) {
        // pushContent and pushData are ignored here; RongCloud uses them for the text and data of
        // the offline push notification.
        Message message = Message.obtain(targetId, type, content);
        message.setMessageDirection(Message.MessageDirection.SEND);
        message.setSentTime(System.currentTimeMillis());
        message.setSentStatus(Message.SentStatus.SENDING);
        final OnSendMessageListener listener = sendMessageListener;
        if (listener != null) {
            message = listener.onSend(message);
            if (message == null) return;
        }
        final Message sent = message;
        final boolean connectedNow;
        synchronized (this) {
            connectedNow = connected && currentUserId != null;
            sent.setMessageId(nextMessageId++);
            sent.setSenderUserId(currentUserId);
            if (!connectedNow) sent.setSentStatus(Message.SentStatus.FAILED);
            else store(currentUserId, sent, false);
        }
        new Thread(() -> {
            final boolean ok = connectedNow && publish(sent);
            sent.setSentStatus(ok ? Message.SentStatus.SENT : Message.SentStatus.FAILED);
            post(() -> {
                notifyChanged();
                if (listener != null) listener.onSent(sent, null);
                if (callback != null) {
                    if (ok) callback.onSuccess(sent.getMessageId());
                    else callback.onError(sent.getMessageId(), RongIMClient.ErrorCode.RC_NET_UNAVAILABLE);
                }
                if (resultCallback != null) {
                    if (ok) resultCallback.onSuccess(sent);
                    else resultCallback.onError(RongIMClient.ErrorCode.RC_NET_UNAVAILABLE);
                }
            });
        }).start();
    }

    /** Delivers a message from another user to the current user. */
    public Message receiveMessage(Conversation.ConversationType type, String targetId, String senderUserId, MessageContent content) {
        String user = getCurrentUserId();
        return user == null ? null : receive(user, type, targetId, senderUserId, content, System.currentTimeMillis());
    }

    /** A message the user receives: stored in the user's conversation, counted unread, handed to the receive listener while the user is the current one. */
    private Message receive(final String user, Conversation.ConversationType type, String targetId, String senderUserId, MessageContent content, long sentTime) {
        final Message message = Message.obtain(targetId, type, content);
        message.setMessageDirection(Message.MessageDirection.RECEIVE);
        message.setSentStatus(Message.SentStatus.RECEIVED);
        message.setSenderUserId(senderUserId);
        message.setSentTime(sentTime);
        synchronized (this) {
            message.setMessageId(nextMessageId++);
            store(user, message, true);
        }
        post(() -> {
            if (!user.equals(getCurrentUserId())) return;
            notifyChanged();
            RongIMClient.OnReceiveMessageListener l = RongIMClient.getOnReceiveMessageListener();
            if (l != null) l.onReceived(message, 0);
        });
        return message;
    }

    private void store(String user, Message message, boolean unread) {
        String key = key(user, message.getConversationType(), message.getTargetId());
        Conversation c = conversations.get(key);
        if (c == null) {
            c = new Conversation(message.getConversationType(), message.getTargetId());
            conversations.put(key, c);
        }
        c.setLatestMessage(message);
        if (unread) c.setUnreadMessageCount(c.getUnreadMessageCount() + 1);
        List<Message> list = messages.get(key);
        if (list == null) {
            list = new ArrayList<>();
            messages.put(key, list);
        }
        list.add(message);
    }

    private String key(Conversation.ConversationType type, String targetId) {
        return key(currentUserId, type, targetId);
    }

    private static String key(String user, Conversation.ConversationType type, String targetId) {
        return user + "|" + type.getName() + "|" + targetId;
    }

    /** The chat cloud's JSON answer. */
    private static org.json.JSONObject answer(InputStream in) throws org.json.JSONException {
        return new org.json.JSONObject(new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next());
    }

    /** The current user's conversations, latest first. */
    public synchronized List<Conversation> getConversationList() {
        List<Conversation> list = new ArrayList<>();
        if (currentUserId == null) return list;
        for (Map.Entry<String, Conversation> e : conversations.entrySet()) {
            if (e.getKey().startsWith(currentUserId + "|")) list.add(e.getValue());
        }
        Collections.sort(list, (a, b) -> Long.compare(b.getLatestMessage().getSentTime(), a.getLatestMessage().getSentTime()));
        return list;
    }

    public void getConversationList(final RongIMClient.ResultCallback<List<Conversation>> callback) {
        final List<Conversation> list = getConversationList();
        post(() -> callback.onSuccess(list));
    }

    public synchronized List<Message> getHistoryMessages(Conversation.ConversationType type, String targetId) {
        List<Message> list = currentUserId == null ? null : messages.get(key(type, targetId));
        return list == null ? new ArrayList<Message>() : new ArrayList<>(list);
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId) {
        synchronized (this) {
            Conversation c = conversations.get(key(type, targetId));
            if (c == null || c.getUnreadMessageCount() == 0) return;
            c.setUnreadMessageCount(0);
        }
        post(this::notifyChanged);
    }

    public void removeConversation(Conversation.ConversationType type, String targetId, final RongIMClient.ResultCallback<Boolean> callback) {
        final boolean removed;
        synchronized (this) {
            removed = conversations.remove(key(type, targetId)) != null;
        }
        post(() -> {
            notifyChanged();
            if (callback != null) callback.onSuccess(removed);
        });
    }

    public void getConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  final RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        Conversation.ConversationNotificationStatus status;
        synchronized (this) {
            status = notificationStatus.get(key(type, targetId));
        }
        final Conversation.ConversationNotificationStatus result = status == null ? Conversation.ConversationNotificationStatus.NOTIFY : status;
        post(() -> callback.onSuccess(result));
    }

    public void setConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  final Conversation.ConversationNotificationStatus status,
                                                  final RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        synchronized (this) {
            notificationStatus.put(key(type, targetId), status);
        }
        post(() -> {
            if (callback != null) callback.onSuccess(status);
        });
    }

    /** Text shown for a message in lists: the registered template's summary, else the text. */
    @SuppressWarnings("unchecked")
    public static CharSequence getContentSummary(MessageContent content) {
        IContainerItemProvider.MessageProvider provider = content == null ? null : templates.get(content.getClass());
        if (provider != null) return provider.getContentSummary(content);
        if (content instanceof TextMessage) return ((TextMessage) content).getContent();
        return "[消息]";
    }

    /** The unread total of the given types, told now and after each change (on the main thread). */
    public void setOnReceiveUnreadCountChangedListener(final OnReceiveUnreadCountChangedListener listener,
                                                       final Conversation.ConversationType... types) {
        removeChangeListener(unreadWatcher);
        unreadWatcher = () -> {
            int count = 0;
            for (Conversation c : getConversationList())
                for (Conversation.ConversationType t : types) if (t == c.getConversationType()) count += c.getUnreadMessageCount();
            listener.onMessageIncreased(count);
        };
        addChangeListener(unreadWatcher);
        post(unreadWatcher);
    }

    /** Views showing conversations or messages are told of each change (on the main thread). */
    public synchronized void addChangeListener(Runnable listener) {
        changeListeners.add(listener);
    }

    public synchronized void removeChangeListener(Runnable listener) {
        changeListeners.remove(listener);
    }

    private void notifyChanged() {
        List<Runnable> copy;
        synchronized (this) {
            copy = new ArrayList<>(changeListeners);
        }
        for (Runnable r : copy) r.run();
    }
}
