/*
 * Base for the app's screens: onCreate sets the status bar style and the enter transition, then
 * runs beforeSetContentView, sets the layout from getLayoutId, binds ButterKnife and calls
 * initView, in that order. It sends request code 1025 and other activity results to different
 * hooks. It offers two kinds of tip dialog, one that stays until dismissed and one that closes
 * itself after a second. onDestroy undoes EventBus registration and closes any open dialogs.
 */
package com.brirevik.screen.recording.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.brirevik.screen.recording.R;

import org.greenrobot.eventbus.EventBus;

import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

public abstract class BaseActivity extends com.qmuiteam.qmui.arch.QMUIActivity {
    protected Activity activity;
    protected Context context;
    /**
     * Holds the loading tip from showMessage or showUncancelableMessage until dismissMessageDialog
     * or onDestroy closes it.
     */
    private QMUITipDialog messageDialog;
    /**
     * The latest self-closing tip; showForOneSecond replaces it.
     */
    private QMUITipDialog timedDialog;

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected boolean isImmersiveBar() {
        return false;
    }

    /**
     * onCreate does not call this, so a subclass that receives events must call it itself; the
     * isRegistered check keeps a second call from registering twice, which EventBus rejects with
     * an exception.
     */
    protected void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Hook that runs after the status bar and transition are set but before the layout is
     * inflated.
     */
    protected void beforeSetContentView() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Which QMUIStatusBarHelper call runs depends on isImmersiveBar, and it happens before the layout is set.
        super.onCreate(savedInstanceState);
        if (isImmersiveBar()) {
            QMUIStatusBarHelper.translucent(this);
        } else {
            QMUIStatusBarHelper.setStatusBarLightMode(this);
        }
        context = this;
        activity = this;
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        beforeSetContentView();
        setContentView(getLayoutId());
        // Binding must follow setContentView because the views exist only once the layout is set;
        // initView runs after it so subclasses can use the bound fields.
        ButterKnife.bind(this);
        initView();
    }

    /**
     * 关闭系统权限请求后回调
     */
    protected void onSystemPermissionReturned() {
        System.out.println("BaseActivity-turnSystemPermissionBack");
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1025 goes only to onSystemPermissionReturned and is never passed to
        // onOtherActivityResult.
        if (requestCode == 1025) {
            onSystemPermissionReturned();
        } else {
            onOtherActivityResult(requestCode, resultCode, data);
        }
    }

    protected void onOtherActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * 显示定时消失的对话框
     */
    protected void showTimedDialog(View view, String msg) {
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL);
        builder.setTipWord(msg);
        showForOneSecond(view, builder);
    }

    /**
     * 显示消息
     */
    protected void showMessage(String msg) {
        // This dialog has no timer and stays until dismissMessageDialog is called; a previous one
        // is closed first.
        dismissMessageDialog();
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING);
        builder.setTipWord(msg);
        messageDialog = builder.create();
        messageDialog.show();
    }

    protected void showUncancelableMessage(String msg) {
        dismissMessageDialog();
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING);
        builder.setTipWord(msg);
        // create(false) builds the dialog as not cancelable, unlike showMessage.
        messageDialog = builder.create(false);
        messageDialog.show();
    }

    protected void showTimedHint(View view, String msg) {
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_INFO);
        builder.setTipWord(msg);
        showForOneSecond(view, builder);
    }

    /**
     * Closes after 1000 ms. A newer one replaces it at once, and each timer closes only its own
     * dialog, so the newer one keeps its full second.
     */
    private void showForOneSecond(View view, QMUITipDialog.Builder builder) {
        dismissTimedDialog(timedDialog);
        QMUITipDialog dialog = timedDialog = builder.create();
        dialog.show();
        view.postDelayed(() -> dismissTimedDialog(dialog), 1000);
    }

    private void dismissTimedDialog(QMUITipDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    protected void dismissMessageDialog() {
        // The reference stays set after dismissing, so onDestroy may later cancel a dialog that is
        // already closed.
        if (messageDialog != null) {
            messageDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters only when registered, so screens that never called registerEventBus pass
        // through.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
        // Cancelling here closes dialogs still open at destruction; a pending one-second closer
        // then sees isShowing false and does nothing.
        if (timedDialog != null) {
            timedDialog.cancel();
            timedDialog = null;
        }
        if (messageDialog != null) {
            messageDialog.cancel();
            messageDialog = null;
        }
    }

    /**
     * 覆盖activity切换动画
     */
    @Override
    public void finish() {
        super.finish();
        // Set after super.finish so this closing animation replaces the default one.
        overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
    }

}
