/*
 * Base for the app's panels: it inflates getLayoutId without a parent, binds ButterKnife to the
 * root and calls initViews, and after the view is created it calls onFirstVisible once per
 * fragment instance. It also forwards request code 1025 to onSystemPermissionReturned and undoes
 * EventBus registration and dialogs in onDestroy.
 */
package com.brirevik.screen.recording.base;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.ButterKnife;

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment extends com.qmuiteam.qmui.arch.QMUIFragment {
    protected Activity activity;
    /**
     * Belongs to the fragment, not its view, so a view rebuilt on the same instance does not get
     * onFirstVisible again.
     */
    private boolean isFirstLoad = true;
    private QMUITipDialog messageDialog;
    private QMUITipDialog timedDialog;

    @Override
    protected View onCreateView() {
        activity = getActivity();
        View rootView = LayoutInflater.from(getActivity()).inflate(getLayoutId(), null);
        ButterKnife.bind(this, rootView);
        initViews();
        return rootView;
    }

    protected void initViews() {

    }

    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);
        if (isFirstLoad) {
            onFirstVisible();
            isFirstLoad = false;
        }
    }

    protected void onFirstVisible() {

    }

    protected abstract int getLayoutId();

    /**
     * 关闭系统权限请求后回调
     */
    protected void onSystemPermissionReturned() {
        System.out.println("BaseFragment-turnSystemPermissionBack");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are handled only by super.
        if (requestCode == 1025) {
            onSystemPermissionReturned();
        }
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
        if (timedDialog != null) {
            timedDialog.cancel();
            timedDialog = null;
        }
        if (messageDialog != null) {
            messageDialog.cancel();
            messageDialog = null;
        }
    }
}
