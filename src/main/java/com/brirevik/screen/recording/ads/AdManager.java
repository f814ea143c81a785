/*
 * Loads and shows three kinds of ads through one lazily built singleton: counted interstitials, a
 * full-screen video kept preloaded for the VIP gate, and a banner placed into a caller's
 * container. Callers set the activity with setActivity before each request, since every show and
 * dialog uses that stored activity. Outcomes go back only as EventBus broadcasts:
 * AdDialogCloseEvent ends an interstitial request whether or not one was shown, and AdCloseEvent
 * ends the VIP gate or full-screen video. The page base classes turn those broadcasts into their
 * callbacks.
 */
package com.brirevik.screen.recording.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.brirevik.screen.recording.App;
import com.brirevik.screen.recording.loginAndVip.ui.MiddleActivity;
import com.brirevik.screen.recording.loginAndVip.ui.VipActivity;
import com.brirevik.screen.recording.loginAndVip.ui.VipDialog;
import com.brirevik.screen.recording.loginAndVip.ui.VipDialogListener;
import com.brirevik.screen.recording.user.UserSession;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * 广告处理管理类，负责广告的预加载、展示、关闭、重载等功能
 *
 */
public class AdManager {

    /**
     * Drops the SDK handle, the cached video and the singleton itself, so the next getInstance
     * builds everything again, with no activity set until setActivity is called.
     */
    public void release() {
        fullScreenAd = null;
        adNative = null;
        instance = null;
    }

    /**
     * Created through AdSdkHelper, so AdSdkHelper.init must have run before the first getInstance
     * or the helper throws.
     */
    private TTAdNative adNative;

    /**
     * Preloaded full-screen video for the VIP gate; null means none is ready, and it is cleared
     * when it closes so it is not shown twice.
     */
    private TTFullScreenVideoAd fullScreenAd;

    private Activity activity;

    private void postAdCloseEvent() {
        EventBus.getDefault().post(new AdCloseEvent());
    }

    private void postAdDialogCloseEvent() {
        EventBus.getDefault().post(new AdDialogCloseEvent());
    }

    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        // Rebuilds the SDK handle if it was dropped while the instance survived.
        if (instance.adNative == null) {
            instance.adNative = AdSdkHelper.getAdManager().createAdNative(App.getInstance());
        }
        return instance;
    }

    private AdManager() {
        this.adNative = AdSdkHelper.getAdManager().createAdNative(App.getInstance());
    }

    /**
     * With nothing cached it loads and shows in one step; the cache is filled only by the
     * background fetch that follows a close.
     */
    private void showCachedFullScreenAd() {
        if (fullScreenAd == null) {
            fetchFullScreenAd(true);
        } else {
            fullScreenAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                @Override
                public void onAdShow() {
                    Log.d("AdActivity", "Callback --> FullVideoAd show");
                }

                @Override
                public void onAdVideoBarClick() {
                    Log.d("AdActivity", "Callback --> FullVideoAd bar click");
                }

                @Override
                public void onAdClose() {
                    Log.d("AdActivity", "Callback --> FullVideoAd close");
                    // Cleared before posting so a gate started from a handler of that event
                    // fetches fresh instead of reusing the closed ad; a new one is then prefetched
                    // for next time.
                    fullScreenAd = null;
                    postAdCloseEvent();
                    fetchFullScreenAd(false);
                }

                @Override
                public void onVideoComplete() {
                    Log.d("AdActivity", "Callback --> FullVideoAd complete");
                }

                @Override
                public void onSkippedVideo() {
                    Log.d("AdActivity", "Callback --> FullVideoAd skipped");
                }
            });
            fullScreenAd.showFullScreenVideoAd(activity);
        }
    }

    public void loadFullScreenAd() {
        // Every early exit still posts AdDialogCloseEvent, so a page waiting with adDialogPending
        // always reaches onAdDismissed.
        if (adNative == null || !AdConfig.adsEnabled || AdConfig.isAdFree) {
            postAdDialogCloseEvent();
            return;
        }
        // With adCap 10: call 1 finds 0 and shows (counter 1); calls 2 to 10 raise it to 10 and
        // skip; call 11 makes 11, resets to 0 and skips; call 12 shows again, so one interstitial
        // per 11 calls.
        if (AdConfig.adCounter == 0) {
            // Incremented before the asynchronous load so a call made while it loads takes the
            // skip branch.
            AdConfig.adCounter++;
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(AdConfig.getInterstitialSlotId())
                    .setDownloadType(1)
                    .setExpressViewAcceptedSize(500, 500)
                    .setSupportDeepLink(true)
                    .setOrientation(1)
                    .build();
            adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
                @Override
                public void onError(int code, String message) {
                    Log.i("AdActivity", "插屏广告，" + code + " : " + message);
                    // Not shown: the waiting screen carries on as for the calls in between.
                    postAdDialogCloseEvent();
                }

                @Override
                public void onFullScreenVideoAdLoad(final TTFullScreenVideoAd ad) {
                    ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                        @Override
                        public void onAdShow() {}

                        @Override
                        public void onAdVideoBarClick() {}

                        @Override
                        public void onAdClose() {
                            // The waiting screen carries on once the interstitial is closed.
                            postAdDialogCloseEvent();
                        }

                        @Override
                        public void onVideoComplete() {}

                        @Override
                        public void onSkippedVideo() {}
                    });
                    // Shown as soon as it loads and never kept, so each counted request loads a
                    // new ad.
                    ad.showFullScreenVideoAd(activity);
                }

                @Override
                public void onFullScreenVideoCached() {}

                @Override
                public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {}
            });
        } else {
            AdConfig.adCounter++;
            if (AdConfig.adCounter == AdConfig.adCap + 1) {
                AdConfig.adCounter = 0;
            }
            postAdDialogCloseEvent();
        }
    }

    /**
     * showImmediately true serves a waiting gate: it shows on load and posts AdCloseEvent on error
     * so the owner is not left waiting; false only fills the cache, and its errors are logged and
     * dropped.
     */
    public void fetchFullScreenAd(final boolean showImmediately) {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdConfig.getFullScreenSlotId())
                .setDownloadType(1)
                .build();
        adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.i("AdActivity", "全屏视频广告，" + code + " : " + message);
                if (showImmediately) {
                    postAdCloseEvent();
                }
            }

            @Override
            public void onFullScreenVideoAdLoad(final TTFullScreenVideoAd ad) {
                if (!showImmediately) {
                    // Replaces any video cached earlier.
                    fullScreenAd = ad;
                } else {
                    ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                        @Override
                        public void onAdShow() {
                            Log.d("AdActivity", "Callback --> FullVideoAd show");
                        }

                        @Override
                        public void onAdVideoBarClick() {
                            Log.d("AdActivity", "Callback --> FullVideoAd bar click");
                        }

                        @Override
                        public void onAdClose() {
                            Log.d("AdActivity", "Callback --> FullVideoAd close");
                            // A video shown here is never cached, so the next gate uses the one
                            // prefetched below.
                            postAdCloseEvent();
                            fetchFullScreenAd(false);
                        }

                        @Override
                        public void onVideoComplete() {
                            Log.d("AdActivity", "Callback --> FullVideoAd complete");
                        }

                        @Override
                        public void onSkippedVideo() {
                            Log.d("AdActivity", "Callback --> FullVideoAd skipped");
                        }
                    });
                    ad.showFullScreenVideoAd(activity);
                }
            }

            @Override
            public void onFullScreenVideoCached() {}

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {}
        });
    }

    @SuppressLint("StaticFieldLeak")
    private static AdManager instance;

    /**
     * Returns this so calls can be chained; the activity stays stored until replaced or released.
     */
    public AdManager setActivity(Activity act) {
        activity = act;
        return this;
    }

    public void showBannerAd(final ViewGroup container) {
        // Banners post no event on any outcome; a disabled or failed banner leaves the container
        // as it was.
        if (!AdConfig.adsEnabled || AdConfig.isAdFree) {
            return;
        }
        // Asks for up to three ads at 600 by 90, but only the first is used.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdConfig.getBannerSlotId())
                .setSupportDeepLink(true)
                .setDownloadType(1)
                .setAdCount(3)
                .setExpressViewAcceptedSize(600, 90)
                .build();

        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d("DML", "showBannerBottom code==" + code + ", message = " + message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads.get(0) == null) {
                    return;
                }
                TTNativeExpressAd ad = ads.get(0);
                ad.setSlideIntervalTime(15000);
                ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {}

                    @Override
                    public void onAdShow(View view, int type) {}

                    @Override
                    public void onRenderFail(View view, String message, int code) {}

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        // The view is added only after rendering succeeds and replaces everything
                        // the container held, so a failed render keeps the old content.
                        if (container != null) {
                            container.removeAllViews();
                            container.addView(view);
                        }
                    }
                });
                DislikeInfo dislikeInfo = ad.getDislikeInfo();
                // The custom reason dialog is attached only when there are reasons to list;
                // picking one empties the container, taking the banner away.
                if (dislikeInfo != null && dislikeInfo.getFilterWords() != null && !dislikeInfo.getFilterWords().isEmpty()) {
                    DislikeDialog dislikeDialog = new DislikeDialog(activity, dislikeInfo);
                    dislikeDialog.setOnFilterSelectedListener(
                            filterWord -> {
                                container.removeAllViews();
                            }
                    );
                    ad.setDislikeDialog(dislikeDialog);
                }
                ad.render();
            }
        });
    }

    /**
     * With ads on, the VIP dialog decides: an existing VIP ends the gate at once, and dismissing
     * the dialog plays the full-screen video, whose close or load error ends the gate. Otherwise
     * the user is sent to login or the VIP screen with no event, or the gate ends at once.
     */
    public void showAdOrVipGate(boolean skipAdOnVip, boolean enableDeepFunctions) {
        if (AdConfig.adsEnabled && !AdConfig.isAdFree) {
            VipDialog.showDialog(
                    activity,
                    new VipDialogListener() {
                        @Override
                        public void onAlreadyVip() {
                            postAdCloseEvent();
                        }

                        @Override
                        public void onDismissed() {
                            showCachedFullScreenAd();
                        }
                    },
                    enableDeepFunctions
            );
        } else {
            // adsEnabled holds here only when isAdFree is set, so this branch routes ad-free
            // users; with ads disabled the gate simply ends.
            if (skipAdOnVip && AdConfig.adsEnabled) {
                if (!UserSession.getInstance().isLoggedIn()) {
                    MiddleActivity.start(activity, true);
                } else {
                    Intent intent = new Intent(activity, VipActivity.class);
                    activity.startActivity(intent);
                }
                return;
            }
            postAdCloseEvent();
        }
    }
}
