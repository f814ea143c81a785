/*
 * Initializes the ad SDK once per process and hands out its manager; init must run before
 * getAdManager, which throws otherwise.
 */
package com.brirevik.screen.recording.ads;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.brirevik.screen.recording.App;

/**
 * 广告SDK初始化相关类
 *
 */
public class AdSdkHelper {

    private static boolean initialized = false;

    private static TTAdConfig buildAdConfig() {
        // The app id comes from AdConfig; debug output and multi-process support are off.
        return new TTAdConfig.Builder()
                .appId(AdConfig.getAppId())
                .directDownloadNetworkType(4, 1)
                .useTextureView(true)
                .allowShowNotify(true)
                .debug(false)
                .supportMultiProcess(false)
                .needClearTaskReset()
                .build();
    }

    private static void initSdk() {
        if (!initialized) {
            // The flag is set only after init returns, so if init throws, the next call tries
            // again.
            TTAdSdk.init(App.getInstance(), buildAdConfig());
            initialized = true;
        }
    }

    public static TTAdManager getAdManager() {
        if (!initialized) {
            throw new RuntimeException("TTAdSdk is not init, please check.");
        }
        return TTAdSdk.getAdManager();
    }

    public static void init() {
        initSdk();
    }
}
