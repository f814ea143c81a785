/* Stand-in for the Pangle ad SDK's entry point TTAdSdk (SDK not served). */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static TTAdManager manager;

    public static TTAdManager init(Context context, TTAdConfig config) {
        if (manager == null) manager = new TTAdManager();
        return manager;
    }

    /** Null before init. */
    public static TTAdManager getAdManager() {
        return manager;
    }
}
