// Stand-in for RongCloud's io.rong.push.RongPushClient: Xiaomi push registration, which has nothing to register with here.
package io.rong.push;

import android.content.Context;

public class RongPushClient {

    public static void registerMiPush(Context context, String appId, String appKey) {
    }
}
