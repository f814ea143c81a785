/*
 * Two public fields with no logic, named exactly like WeChat's JSON keys.
 */
package com.brirevik.screen.recording.loginAndVip.wechatpay;

/**
 * WeChat's sns/oauth2/access_token answer.
 */
public class WechatLoginModel {
    public String openid;
    public String access_token;
}
