/*
 * Message event whose private constructor is reached only through the refresh-user factory, so
 * every instance carries that flag.
 */
package com.brirevik.screen.recording.entity;

public class MessageEvent {

    private final String flag;
    private static final String flagRefreshUser = "refreshUser";
    private MessageEvent(String flag){
        this.flag = flag;
    }
    public static MessageEvent refreshUserEvent(){
        return new MessageEvent(flagRefreshUser);
    }
    public boolean isRefreshUser(){
        // Flag cannot be null here, as the constructor only receives the constant.
        return flag.equals(flagRefreshUser);
    }
}
