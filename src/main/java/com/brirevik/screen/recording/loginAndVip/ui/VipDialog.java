/*
 * Shows a non-cancelable membership prompt with buy, watch-ad and close image buttons, hiding the
 * ad button when hideAd is set. showDialog skips the dialog and calls onAlreadyVip for existing
 * VIPs. Buy opens VipActivity when logged in, otherwise MiddleActivity; watch-ad notifies
 * onDismissed, close does so only when the ad option is offered, and each button dismisses the
 * dialog.
 */
package com.brirevik.screen.recording.loginAndVip.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.brirevik.screen.recording.R;
import com.brirevik.screen.recording.user.UserSession;

/**
 * 用户未开通VIP会员时弹出的提示对话框，用来拉起VIP购买
 */
public class VipDialog extends Dialog {

    private ImageView buyButton;
    private ImageView showAdButton;
    private ImageView closeButton;
    public VipDialogListener listener;
    private final boolean hideAd;

    public VipDialog(Context context, VipDialogListener listener, boolean hideAd) {
        super(context, R.style.CustomDialog);
        this.listener = listener;
        this.hideAd = hideAd;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_dialog_vip);
        setCanceledOnTouchOutside(false);
        bindViews();
        bindListeners();
    }

    /**
     * super.show runs onCreate on the first show, so the views exist before bindViews reads them
     * again; setCancelable(false) also blocks the back key.
     */
    @Override
    public void show() {
        super.show();
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        bindViews();
    }

    private void bindListeners() {
        showAdButton.setOnClickListener(this::onShowAdClick);
        buyButton.setOnClickListener(this::onBuyClick);
        closeButton.setOnClickListener(this::onCloseClick);
    }

    private void bindViews() {
        buyButton = findViewById(R.id.buy);
        showAdButton = findViewById(R.id.showAd);
        closeButton = findViewById(R.id.close);

        showAdButton.setVisibility(hideAd ? View.GONE : View.VISIBLE);
    }

    private void onShowAdClick(View v) {
        if (listener != null) listener.onDismissed();
        dismiss();
    }

    private void onBuyClick(View v) {
        if (UserSession.getInstance().isLoggedIn()) {
            this.getContext().startActivity(new Intent(getContext(), VipActivity.class));
        } else {
            MiddleActivity.start(getContext(), true);
        }
        dismiss();
    }

    private void onCloseClick(View v) {
        // With hideAd set, closing just dismisses without any callback.
        if (!hideAd && listener != null) listener.onDismissed();

        dismiss();
    }

    /**
     * vipListener is called without a null check on the VIP path, so callers must pass one.
     */
    public static void showDialog(Context context, VipDialogListener vipListener, boolean hideAd) {
        if (UserSession.getInstance().isVip()) {
            vipListener.onAlreadyVip();
        } else {
            VipDialog dialog = new VipDialog(context, vipListener, hideAd);
            dialog.show();
        }
    }
}
