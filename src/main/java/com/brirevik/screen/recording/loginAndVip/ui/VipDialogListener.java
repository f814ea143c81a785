/*
 * Callbacks from VipDialog: dismissed via ad or close, or user already VIP.
 */
package com.brirevik.screen.recording.loginAndVip.ui;

public interface VipDialogListener {
    void onDismissed();

    void onAlreadyVip();
}
