package com.brirevik.screen.recording.loginAndVip.model;

/**
 * Backend answer carrying a user: {code, msg, obj}; code 200 is success.
 */
public class ApiModel {
    private int code;
    private String msg;
    private User obj;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public User getObj() {
        return obj;
    }
}
