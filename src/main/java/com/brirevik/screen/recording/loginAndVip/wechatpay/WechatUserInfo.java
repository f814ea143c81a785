package com.brirevik.screen.recording.loginAndVip.wechatpay;

/**
 * WeChat's sns/userinfo answer; errcode is set when the request was refused.
 */
public class WechatUserInfo {
    public String errcode;
    public String openid;
    public String nickname;
}
