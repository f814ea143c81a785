/*
 * Process-wide static ad settings and slot ids read by AdManager and AdSdkHelper; the flags and
 * the interstitial counter are mutable and shared by every caller.
 */
package com.brirevik.screen.recording.ads;

import com.brirevik.screen.recording.App;

/**
 * 广告配置类
 */
public class AdConfig {
    //是否启用广告
    public static boolean adsEnabled = true;
    //是否免广告
    public static boolean isAdFree = false;
    //插屏广告展示间隔次数
    public static int adCap = 10;
    //插屏广告计数
    public static int adCounter = 0;

    /**
     * Built when the class loads, so App.getInstance() must already be available by then.
     */
    private static final String AD_PREFS_NAME = App.getInstance().getPackageName() + ".UseRecord";

    public static String getAppId() {
        return "YOUR_APP_ID";
    }

    public static String getSplashSlotId() {
        return "YOUR_SPLASH_CODE_ID";
    }

    public static String getBannerSlotId() {
        return "YOUR_BANNER_CODE_ID";
    }

    public static String getInterstitialSlotId() {
        return "YOUR_INTERSTITIAL_CODE_ID";
    }

    public static String getFullScreenSlotId() {
        return "YOUR_FULL_SCREEN_CODE_ID";
    }

    public static int adSlotIndex = 0;
}
