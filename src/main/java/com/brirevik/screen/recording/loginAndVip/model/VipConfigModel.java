package com.brirevik.screen.recording.loginAndVip.model;

import java.util.List;

/**
 * Backend answer carrying the VIP products: {code, msg, obj}.
 */
public class VipConfigModel {
    private int code;
    private String msg;
    private List<VipGoodsModel> obj;

    public int getCode() {
        return code;
    }

    public List<VipGoodsModel> getObj() {
        return obj;
    }
}
