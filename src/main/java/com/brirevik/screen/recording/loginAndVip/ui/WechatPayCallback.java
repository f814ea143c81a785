/*
 * Receives the WeChat pay result and hands it to the UI thread through runOnUiThread, keeping the
 * order number so a success can be confirmed with the server.
 */
package com.brirevik.screen.recording.loginAndVip.ui;

import com.brirevik.screen.recording.loginAndVip.wechatpay.OnRequestListener;

final class WechatPayCallback implements OnRequestListener {

    @Override
    public final void onCallback(int code, String message) {
        this.activity.runOnUiThread((Runnable) (new WechatPayResultTask(this, code, message)));
    }

    WechatPayCallback(VipActivity activity, String orderNo) {
        this.activity = activity;
        this.orderNo = orderNo;
    }

    final VipActivity activity;
    final String orderNo;
}
