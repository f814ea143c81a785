package com.brirevik.screen.recording.ads;

/**
 * 广告关闭事件
 */
public class AdCloseEvent {
}
