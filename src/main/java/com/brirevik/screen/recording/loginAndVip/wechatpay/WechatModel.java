/*
 * An immutable order description: all five values are set once in the constructor and read by
 * WechatPayTools.wechatPayUnifyOrder, which puts them into the signed unified-order request.
 */
package com.brirevik.screen.recording.loginAndVip.wechatpay;

/**
 * One order for WeChat Pay; price in fen.
 */
public class WechatModel {
    /**
     * Each value is sent as given; a null or empty one is left out of both the signature and the
     * XML body.
     */
    private final String orderNo;
    private final String price;
    private final String body;
    private final String packageName;
    private final String notifyUrl;

    public WechatModel(String orderNo, String price, String body, String packageName, String notifyUrl) {
        this.orderNo = orderNo;
        this.price = price;
        this.body = body;
        this.packageName = packageName;
        this.notifyUrl = notifyUrl;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getPrice() {
        return price;
    }

    public String getBody() {
        return body;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }
}
