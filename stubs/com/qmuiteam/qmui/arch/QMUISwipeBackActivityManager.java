/* Stand-in for QMUI arch's QMUISwipeBackActivityManager (com.qmuiteam:arch, not served): init keeps the application; swipe-back itself is not used. */
package com.qmuiteam.qmui.arch;

import android.app.Application;

public final class QMUISwipeBackActivityManager {
    private static Application application;

    private QMUISwipeBackActivityManager() {
    }

    public static void init(Application app) {
        application = app;
    }
}
