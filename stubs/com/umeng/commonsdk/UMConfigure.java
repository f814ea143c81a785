/* Stand-in for Umeng's UMConfigure (com.umeng.umsdk:common, not served): init keeps the settings; nothing is reported. */
package com.umeng.commonsdk;

import android.content.Context;

public final class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    private static String appKey, channel;
    private static int deviceType;

    private UMConfigure() {
    }

    public static void init(Context context, String key, String channelName, int type, String pushSecret) {
        appKey = key;
        channel = channelName;
        deviceType = type;
    }
}
