/*
 * Runs WeChat sign-in through the WeChat SDK. init creates and registers the SDK handle, and login
 * sends an authorization request and keeps the caller's callback. The entry activity passes
 * WeChat's answer through handleIntent to onResp, which delivers it at most once. getInstance
 * returns null until init has run, so init must come first.
 */
package com.brirevik.screen.recording.user;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat sign-in through the WeChat SDK; the answer comes back through wxapi.WXEntryActivity.
 */
public class WeChatLogin {
    private static WeChatLogin instance;
    private final IWXAPI api;
    /**
     * Callback of the login in flight; calling login again before the answer replaces it.
     */
    private LoginCallback callback;

    private WeChatLogin(IWXAPI api) {
        this.api = api;
    }

    public static void init(Context context, String appId) {
        IWXAPI api = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId, true);
        api.registerApp(appId);
        instance = new WeChatLogin(api);
    }

    public static WeChatLogin getInstance() {
        return instance;
    }

    public void login(LoginCallback callback) {
        SendAuth.Req req = new SendAuth.Req();
        // The snsapi_userinfo scope asks for a code that can be exchanged for the user's profile,
        // not only the openid.
        req.scope = "snsapi_userinfo";
        req.state = String.valueOf(System.currentTimeMillis());
        this.callback = callback;
        // The callback is stored before sending. When WeChat is missing or sendReq fails, it is
        // cleared and onError is called right away, so a late answer cannot reach it.
        if (!api.isWXAppInstalled() || !api.sendReq(req)) {
            this.callback = null;
            callback.onError();
        }
    }

    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        return api.handleIntent(intent, handler);
    }

    /**
     * Called by WXEntryActivity with WeChat's answer to the pending login.
     */
    public void onResp(BaseResp resp) {
        // The callback is taken and cleared first, so a repeated or late answer is dropped.
        LoginCallback cb = callback;
        callback = null;
        if (cb == null) {
            return;
        }
        // Success needs both ERR_OK and an auth response; the value passed on is the temporary
        // code from WeChat.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK && resp instanceof SendAuth.Resp) {
            cb.onSuccess(((SendAuth.Resp) resp).code);
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            cb.onCancel();
        } else {
            // Every other outcome, including ERR_OK on a non-auth response, becomes onError.
            cb.onError();
        }
    }

    public interface LoginCallback {
        void onSuccess(String code);

        void onCancel();

        void onError();
    }
}
