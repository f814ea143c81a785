/* Stand-in for Umeng's MobclickAgent (com.umeng.umsdk:asms, not served): keeps the page collection mode; nothing is reported. */
package com.umeng.analytics;

public final class MobclickAgent {
    private static PageMode pageMode;

    private MobclickAgent() {
    }

    public enum PageMode { AUTO }

    public static void setPageCollectionMode(PageMode mode) {
        pageMode = mode;
    }
}
