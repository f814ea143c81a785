/*
 * Describes one VIP product offered by an app, with its state, keys, name and original and current
 * prices, all as strings set and read through plain accessors.
 */
package com.brirevik.screen.recording.loginAndVip.model;

/**
 * vip商品信息
 */
public class VipGoodsModel {


    private String appName ;  //APP名称
    private String productState; //商品状态
    private String productKey;  //商品标识
    private String productName;  //商品名称
    /**
     * Kept apart from productKey; the class sets no rule linking the two.
     */
    private String key;  //商品编号
    /**
     * Prices stay strings here; any numeric comparison or formatting needs a parse by the caller,
     * which may fail on a malformed value.
     */
    private String productOriginalPrice; //商品原价
    private String productPrice;  //商品价格
    /**
     * Names of the monthly, yearly and lifetime membership tiers; no method here compares
     * productName with them.
     */
    public static final String MONTH_VIP = "月度会员" ;
    public static final String YEAR_VIP = "年度会员" ;
    public static final String FOREVER_VIP = "永久会员" ;

    public String getAppName() {
        return appName;
    }

    public String getKey() {
        return key;
    }

    public String getProductKey() {
        return productKey;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductOriginalPrice() {
        return productOriginalPrice;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public String getProductState() {
        return productState;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductOriginalPrice(String productOriginalPrice) {
        this.productOriginalPrice = productOriginalPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public void setProductState(String productState) {
        this.productState = productState;
    }


}
