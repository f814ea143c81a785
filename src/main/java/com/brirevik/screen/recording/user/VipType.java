package com.brirevik.screen.recording.user;

import java.util.Arrays;

/**
 * VIP plan names and the codes the backend uses for them ("0" 永久会员, "1" 年度会员, "2" 月度会员).
 */
public class VipType {
    private static final String[] NAMES = {"永久会员", "年度会员", "月度会员"};

    public static String vipTypeCode(String name) {
        int i = Arrays.asList(NAMES).indexOf(name);
        return i < 0 ? "" : String.valueOf(i);
    }

    public static String vipTypeName(String code) {
        for (int i = 0; i < NAMES.length; i++) {
            if (String.valueOf(i).equals(code)) {
                return NAMES[i];
            }
        }
        return "";
    }
}
