// Stand-in for RongCloud's io.rong.eventbus.EventBus: hands on to greenrobot EventBus 2.4.0 (same API).
package io.rong.eventbus;

public class EventBus {

    public static de.greenrobot.event.EventBus getDefault() {
        return de.greenrobot.event.EventBus.getDefault();
    }
}
