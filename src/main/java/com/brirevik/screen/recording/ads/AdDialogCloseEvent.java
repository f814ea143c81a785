package com.brirevik.screen.recording.ads;

/**
 * 广告弹窗关闭事件
 */
public class AdDialogCloseEvent {
}
