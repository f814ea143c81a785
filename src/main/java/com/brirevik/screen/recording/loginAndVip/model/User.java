/*
 * Holds one account's profile, VIP state and login details as a mutable bean; the login and
 * password-change screens get it from a server reply, overwrite password with an MD5 hash and save
 * it in the user session.
 */
package com.brirevik.screen.recording.loginAndVip.model;

/**
 * 用户信息类
 */
public class User {

    private String username;  //用户名
    private String mobilePhoneNumber;  //手机号码
    private String mobilePhoneNumberVerified; //手机号是否验证确认
    private String email;   //邮箱
    private String nickName;   //用户昵称

    private String createDate;   //注册
    /**
     * Kept as a raw string like createDate and vipDeadline; this class neither parses nor checks
     * their format.
     */
    private String updateDate;
    /**
     * The login and password-change screens store the MD5 hash of the typed password here before
     * saving the user, not the plain text.
     */
    private String password;  //密码
    private String vipDeadline; //vip到期时间
    /**
     * An int, not a boolean: the login screen treats 0 as not VIP and then opens the VIP screen
     * when the login was started for a purchase.
     */
    private int isVip;   //vip标志
    private String vipDay; //会员时间
    private String vipType; //会员类型
    private String appid; //APPID
    /**
     * These four are plain strings whose setters only assign, so their values are whatever the
     * server reply or a caller puts in.
     */
    private String fromType;
    private String loginType;
    private String state;
    private String remark;
    private String isOldUser; //是否为老用户
    private String orderNo; //订单编号
    private String emailVerified;  //邮箱验证确认
    /**
     * Defaults to false until setOpenVipFaild is called; no other method here reads or changes it.
     */
    private boolean openVipFaild;

    public String getAppid() {
        return appid;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getEmail() {
        return email;
    }

    public String getEmailVerified() {
        return emailVerified;
    }

    public String getFromType() {
        return fromType;
    }

    public String getIsOldUser() {
        return isOldUser;
    }

    /**
     * Returns the raw flag; with no value set it is 0, which the login flow reads as not VIP.
     */
    public int getIsVip() {
        return isVip;
    }

    public String getLoginType() {
        return loginType;
    }

    public String getMobilePhoneNumber() {
        return mobilePhoneNumber;
    }

    public String getMobilePhoneNumberVerified() {
        return mobilePhoneNumberVerified;
    }

    public String getNickName() {
        return nickName;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getPassword() {
        return password;
    }

    public String getRemark() {
        return remark;
    }

    public String getState() {
        return state;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public String getUsername() {
        return username;
    }

    public String getVipDay() {
        return vipDay;
    }

    /**
     * Returned as stored; a caller must parse the deadline string itself to compare it with a
     * time.
     */
    public String getVipDeadline() {
        return vipDeadline;
    }

    public String getVipType() {
        return vipType;
    }

    public boolean isOpenVipFaild() {
        return openVipFaild;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEmailVerified(String emailVerified) {
        this.emailVerified = emailVerified;
    }

    public void setFromType(String fromType) {
        this.fromType = fromType;
    }

    public void setIsOldUser(String isOldUser) {
        this.isOldUser = isOldUser;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public void setMobilePhoneNumber(String mobilePhoneNumber) {
        this.mobilePhoneNumber = mobilePhoneNumber;
    }

    public void setMobilePhoneNumberVerified(String mobilePhoneNumberVerified) {
        this.mobilePhoneNumberVerified = mobilePhoneNumberVerified;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * Setters only assign; nothing keeps isVip, vipDeadline and vipType consistent with one
     * another.
     */
    public void setOpenVipFaild(boolean openVipFaild) {
        this.openVipFaild = openVipFaild;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setVipDay(String vipDay) {
        this.vipDay = vipDay;
    }

    public void setVipDeadline(String vipDeadline) {
        this.vipDeadline = vipDeadline;
    }

    public void setVipType(String vipType) {
        this.vipType = vipType;
    }
}
