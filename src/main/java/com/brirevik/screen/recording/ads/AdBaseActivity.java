/*
 * Base for ad-showing activities: it forwards banner, interstitial and VIP-gate requests to the
 * shared AdManager singleton after handing it the current activity, and turns the two broadcasts
 * AdManager posts back into the onAdClosed and onAdDismissed hooks that subclasses override to
 * continue their flow.
 */
package com.brirevik.screen.recording.ads;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.brirevik.screen.recording.base.BaseActivity;
import com.brirevik.screen.recording.loginAndVip.ui.MiddleActivity;
import com.brirevik.screen.recording.loginAndVip.ui.VipActivity;
import com.brirevik.screen.recording.user.UserSession;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 广告基类
 *
 */
public abstract class AdBaseActivity extends BaseActivity {

    /**
     * 记录当前弹广Activity名
     */
    public static String adOwnerName;

    /**
     * True from showFullScreenAd until the next AdDialogCloseEvent; every registered page receives
     * that broadcast, and the flag lets only the waiting ones run onAdDismissed, once each.
     */
    protected boolean adDialogPending = false;

    /**
     * 广告关闭后回调
     */
    protected void onAdClosed() {}

    /**
     * 未展示插屏广告时回调
     */
    protected void onAdDismissed() {}

    /**
     * 按计数展示插屏全屏广告（无VIP弹窗）
     */
    protected void showFullScreenAd() {
        if(AdConfig.isAdFree){
            onAdDismissed();
            return;
        }
        // Set before loading because the skip branch posts AdDialogCloseEvent at once, and
        // EventBus runs a MAIN subscriber immediately when posting from the main thread.
        adDialogPending = true;
        AdManager adManager = AdManager.getInstance();
        adManager.setActivity(activity);
        adManager.loadFullScreenAd();
    }

    /**
     * 展示banner广告
     * @param container 要嵌入的viewGroup
     */
    protected void showBannerAd(ViewGroup container) {
        if (AdConfig.isAdFree) return;
        AdManager adManager = AdManager.getInstance();
        adManager.setActivity(this);
        adManager.showBannerAd(container);
    }

    //当前页面弹广告被关闭
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adClose(AdCloseEvent event){
        // Matches by class name, so another live page of the same class would also match; clearing
        // the owner makes a repeated event do nothing.
        if (getClass().getName().equals(adOwnerName)){
            adOwnerName=null;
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
                    MiddleActivity.start(activity, true);
                    return;
                }
                if (!UserSession.getInstance().isVip()) {
                    Intent intent = new Intent(activity, VipActivity.class);
                    activity.startActivity(intent);
                    return;
                }
            }
            // Reached when ads are off and either no access check was asked for or login and VIP
            // both passed, so the page continues without any event.
            onAdClosed();
            return;
        }
        // Recorded before the call because AdManager may post the ending AdCloseEvent
        // synchronously, which must already find this page as owner.
        AdBaseActivity.adOwnerName=getClass().getName();
        AdManager adManager = AdManager.getInstance();
        adManager.setActivity(activity);
        adManager.showAdOrVipGate(skipAdOnVip, enableDeepFunctions);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this registration adClose and adDialogClose never receive AdManager's events.
        registerEventBus();
    }
}
