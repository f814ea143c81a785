package com.brirevik.screen.recording.loginAndVip.wechatpay;

/**
 * Result of a WeChat payment: code 0 means paid.
 */
public interface OnRequestListener {
    void onCallback(int code, String message);
}
