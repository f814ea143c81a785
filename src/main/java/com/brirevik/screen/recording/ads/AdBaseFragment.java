/*
 * Fragment counterpart of AdBaseActivity that shares AdBaseActivity.adOwnerName, so activities and
 * fragments compete for the same gate ownership, and forwards VIP-gate requests to AdManager with
 * the host activity. It listens on EventBus from onCreate to onDestroy, so events outside that
 * span are missed.
 */
package com.brirevik.screen.recording.ads;

import android.content.Intent;
import android.os.Bundle;

import com.brirevik.screen.recording.base.BaseFragment;
import com.brirevik.screen.recording.loginAndVip.ui.MiddleActivity;
import com.brirevik.screen.recording.loginAndVip.ui.VipActivity;
import com.brirevik.screen.recording.user.UserSession;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 广告基类
 *
 */
public abstract class AdBaseFragment extends BaseFragment {

    /**
     * Gates onAdDismissed so it runs at most once while a request is pending. A subclass sets it
     * when it asks for an interstitial, as AdBaseActivity.showFullScreenAd does.
     */
    protected boolean adDialogPending = false;

    /**
     * Runs when the gate this fragment started ends, or straight from showAdOrVipGate when ads are
     * off and the access checks pass.
     */
    protected void onAdClosed() {}

    /**
     * Runs on AdDialogCloseEvent while adDialogPending is set; AdManager posts that event both
     * when no interstitial is shown and when a shown one closes.
     */
    protected void onAdDismissed() {}

    //当前页面弹广告被关闭
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adClose(AdCloseEvent event){
        // The owner is cleared before the hook so a second AdCloseEvent before a new gate is
        // ignored.
        if (getClass().getName().equals(AdBaseActivity.adOwnerName)){
            AdBaseActivity.adOwnerName=null;
            onAdClosed();
        }
    }

    //插屏广告未展示
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adDialogClose(AdDialogCloseEvent event){
        if (adDialogPending) {
            adDialogPending = false;
            onAdDismissed();
        }
    }

    //免广告时检查登录与会员，否则展示VIP/广告弹窗
    protected void showAdOrVipGate(boolean skipAdOnVip, boolean enableDeepFunctions) {
        if(AdConfig.isAdFree){
            if (enableDeepFunctions) {
                if (!UserSession.getInstance().isLoggedIn()) {
                    MiddleActivity.start(getActivity(), true);
                    return;
                }
                if (!UserSession.getInstance().isVip()) {
                    Intent intent = new Intent(getActivity(), VipActivity.class);
                    activity.startActivity(intent);
                    return;
                }
            }
            onAdClosed();
            return;
        }
        // Written to the activity's static field so either base class can consume the ownership.
        AdBaseActivity.adOwnerName=getClass().getName();
        AdManager adManager = AdManager.getInstance();
        adManager.setActivity(getActivity());
        adManager.showAdOrVipGate(skipAdOnVip, enableDeepFunctions);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
