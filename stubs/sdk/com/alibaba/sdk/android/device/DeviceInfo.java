// Stand-in for Aliyun push's com.alibaba.sdk.android.device.DeviceInfo: the device id given by push registration.
package com.alibaba.sdk.android.device;

public class DeviceInfo {
    public static String deviceId;
}
