// Stand-in for RongCloud's io.rong.imlib.RongIMClient: callback and error types of the in-process IM (io.rong.imkit.RongIM).
package io.rong.imlib;

import io.rong.imlib.model.Message;

public class RongIMClient {

    public enum ErrorCode {
        UNKNOWN, RC_NET_UNAVAILABLE, RC_CONN_USER_OR_PASSWD_ERROR, NOT_IN_GROUP
    }

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    public static abstract class SendMessageCallback {
        public abstract void onSuccess(Integer messageId);

        public abstract void onError(Integer messageId, ErrorCode errorCode);
    }

    /** Called on the main thread for every message the current user receives. */
    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    private static OnReceiveMessageListener receiveMessageListener;

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveMessageListener = listener;
    }

    public static OnReceiveMessageListener getOnReceiveMessageListener() {
        return receiveMessageListener;
    }
}
