/*
 * Handles a pay result on the UI thread: code 0 sends the order to updateVip, and any other code
 * closes the loading dialog and shows the returned message on the top bar.
 */
package com.brirevik.screen.recording.loginAndVip.ui;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.brirevik.screen.recording.ViewIds;

final class WechatPayResultTask implements Runnable {

    @Override
    public final void run() {
        if (this.code == 0) {
            // The loading dialog stays up here; the order callbacks dismiss it when updateVip
            // answers or fails.
            VipActivity.callUpdateVip(this.owner.activity, this.owner.orderNo);
        } else {
            VipActivity.dismissLoading(this.owner.activity);
            VipActivity activity = this.owner.activity;
            VipActivity.showTipOnBar(activity, (QMUITopBarLayout) activity.findViewCached(ViewIds.topBar), this.message);
        }

    }

    WechatPayResultTask(WechatPayCallback owner, int code, String message) {
        this.owner = owner;
        this.code = code;
        this.message = message;
    }

    final WechatPayCallback owner;
    final int code;
    final String message;
}
