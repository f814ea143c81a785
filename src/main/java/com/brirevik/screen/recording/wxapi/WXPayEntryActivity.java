/*
 * Receives the intents WeChat sends back after a payment and passes them to the static
 * WechatPayTools.handleIntent, with this activity as the SDK event handler. onCreate and
 * onNewIntent both feed handle. A response of the payment type goes on to
 * WechatPayTools.onPayResp, and both callbacks close the activity afterwards.
 */
package com.brirevik.screen.recording.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brirevik.screen.recording.loginAndVip.wechatpay.WechatPayTools;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * WeChat starts this with its payment answer; it goes to WechatPayTools' pending listener.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the newest delivery when the running instance is reused.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        // An intent the payment tools do not handle closes the activity straight away.
        if (!WechatPayTools.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            WechatPayTools.onPayResp(resp);
        }
        finish();
    }
}
