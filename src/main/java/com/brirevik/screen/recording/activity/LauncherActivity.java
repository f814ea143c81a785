/*
 * Splash screen that gates entry into MainActivity. initView resets the ad counters, starts the
 * support-contact and user loads, and posts a form request for the ad configuration. Whether that
 * request succeeds or runs out of retries, postDelayedLaunch runs checkSplashAndStart one second
 * later. When the config marks this channel ad-free, checkSplashAndStart opens MainActivity
 * directly. Otherwise it sets up analytics and the ad SDK and requests a splash ad, and an error,
 * a timeout, a skip or the end of the countdown each lead to goToMain.
 */
package com.brirevik.screen.recording.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.rxjava.rxlife.RxLife;
import com.brirevik.screen.recording.R;
import com.brirevik.screen.recording.ads.AdConfig;
import com.brirevik.screen.recording.ads.AdSdkHelper;
import com.brirevik.screen.recording.base.BaseActivity;
import com.brirevik.screen.recording.loginAndVip.model.AdConfigModel;
import com.brirevik.screen.recording.user.KefuConfig;
import com.brirevik.screen.recording.user.UserSession;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import io.reactivex.rxjava3.observers.DisposableObserver;

import java.util.Map;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

public class LauncherActivity extends BaseActivity {
    /**
     * Filled by LauncherActivity_ViewBinding and set back to null in its unbind, so the splash
     * callbacks check it for null before attaching the ad view.
     */
    @BindView(R.id.splash_container) @SuppressLint("NonConstantResourceId") FrameLayout mSplashContainer;
    /**
     * Attempt counter for requestAdConfig. Starting at 1, the first error raises it to 2 and the
     * second to 3, each followed by a retry; the third error sees 3 > 2 and stops, so at most
     * three requests are made.
     */
    private int retryCount = 1;
    private Handler launchHandler;

    /**
     * finish is overridden below with zero animations, so the switch to MainActivity has no exit
     * transition.
     */
    private void goToMain() {
        startActivity(new Intent(context, MainActivity.class));
        finish();
    }

    private void requestAdConfig() {
        RxHttpFormParam request = RxHttp.postForm("api/queryConfigByKey");
        // The ad app id is sent as the config key, and the returned map is then looked up by this
        // build's channel string.
        request.add("key", AdConfig.getAppId());
        request.asClass(AdConfigModel.class).to(RxLife.toMain(this)).subscribe(
                new DisposableObserver<AdConfigModel>() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Once retries are used up the launch still goes ahead, and
                        // AdConfig.isAdFree keeps whatever value it already held.
                        if (retryCount > 2) {
                            postDelayedLaunch();
                        } else {
                            retryCount++;
                            requestAdConfig();
                        }
                    }

                    @Override
                    public void onNext(AdConfigModel adConfigModel) {
                        // isAdFree changes only on code 200 with a non-null map. It becomes true
                        // when the channel's value equals "1.2" ignoring case, and false for any
                        // other value or a missing key, since equalsIgnoreCase(null) returns
                        // false. Responses with other codes still go on to the launch.
                        if (adConfigModel.getCode() == 200) {
                            Map<String, String> data = adConfigModel.getObj();
                            if (data != null) {
                                AdConfig.isAdFree = "1.2".equalsIgnoreCase(
                                        data.get(getString(R.string.channel)));
                            }
                        }
                        postDelayedLaunch();
                    }
                }
        );
    }

    private void initUmengSdk() {
        UMConfigure.init(
                this,
                "YOUR_UMENG_APP_KEY",
                getString(R.string.channel),
                UMConfigure.DEVICE_TYPE_PHONE,
                ""
        );
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }

    /**
     * Ad-free launches skip the analytics and ad SDK setup entirely and go straight to
     * MainActivity.
     */
    private void checkSplashAndStart() {
        if (AdConfig.isAdFree) {
            goToMain();
        } else {
            initUmengSdk();
            // Runs before loadSplashAd, which gets its manager from AdSdkHelper.
            AdSdkHelper.init();
            loadSplashAd();
        }
    }

    private void loadSplashAd() {
        // Requests download type 1 at a 1080x1920 image size. The final 3000 passed to
        // loadSplashAd is the load timeout in milliseconds, after which onTimeout also goes to
        // MainActivity.
        AdSlot adSlot = new AdSlot.Builder()
                .setDownloadType(1)
                .setCodeId(AdConfig.getSplashSlotId())
                .setImageAcceptedSize(1080, 1920)
                .build();
        AdSdkHelper.getAdManager().createAdNative(this).loadSplashAd(
                adSlot, new TTAdNative.SplashAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        Log.d(LauncherActivity.class.getSimpleName(), String.valueOf(message));
                        goToMain();
                    }

                    @Override
                    public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                        Log.d(LauncherActivity.class.getSimpleName(), "开屏广告请求成功");
                        // A null ad returns here without navigating, and no interaction listener
                        // is attached for it.
                        if (ttSplashAd == null) {
                            return;
                        }
                        View adView = ttSplashAd.getSplashView();
                        // The ad is attached only while the container is still bound and the
                        // activity is not finishing; in any other case the screen goes straight to
                        // MainActivity.
                        if (mSplashContainer != null && !isFinishing()) {
                            mSplashContainer.removeAllViews();
                            mSplashContainer.addView(adView);
                            mSplashContainer.setVisibility(View.VISIBLE);
                            if (AdConfig.isAdFree) {
                                mSplashContainer.setClickable(false);
                                mSplashContainer.setEnabled(false);
                                adView.setClickable(false);
                                adView.setEnabled(false);
                            }
                        } else {
                            goToMain();
                        }
                        // Skip and countdown end are the only interaction events that leave the
                        // splash; clicks and impressions are just logged.
                        ttSplashAd.setSplashInteractionListener(
                                new TTSplashAd.AdInteractionListener() {
                                    @Override
                                    public void onAdClicked(View view, int type) {
                                        Log.d(LauncherActivity.class.getSimpleName(),
                                                "onAdClicked");
                                    }

                                    @Override
                                    public void onAdShow(View view, int type) {
                                        Log.d(LauncherActivity.class.getSimpleName(),
                                                "onAdShow");
                                    }

                                    @Override
                                    public void onAdSkip() {
                                        Log.d(LauncherActivity.class.getSimpleName(),
                                                "onAdSkip");
                                        goToMain();
                                    }

                                    @Override
                                    public void onAdTimeOver() {
                                        Log.d(LauncherActivity.class.getSimpleName(),
                                                "onAdTimeOver");
                                        goToMain();
                                    }
                                }
                        );
                        // The download listener is attached only for download-type ads.
                        if (ttSplashAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                            ttSplashAd.setDownloadListener(
                                    new TTAppDownloadListener() {
                                        boolean active = false;

                                        @Override
                                        public void onIdle() {

                                        }

                                        @Override /**
                                         * 下载中
                                         */
                                        public void onDownloadActive(long totalBytes,
                                                                     long currBytes,
                                                                     String fileName,
                                                                     String appName) {
                                            if (!active) {
                                                active = true;
                                            }
                                        }

                                        @Override
                                        public void onDownloadPaused(long totalBytes,
                                                                     long currBytes,
                                                                     String fileName,
                                                                     String appName) {

                                        }

                                        @Override
                                        public void onDownloadFailed(long totalBytes,
                                                                     long currBytes,
                                                                     String fileName,
                                                                     String appName) {

                                        }

                                        @Override
                                        public void onDownloadFinished(long totalBytes,
                                                                       String fileName,
                                                                       String appName) {

                                        }

                                        @Override
                                        public void onInstalled(String fileName, String appName) {
                                        }
                                    }
                            );
                        }
                    }

                    @Override
                    public void onTimeout() {
                        goToMain();
                    }
                }, 3000
        );
    }

    /**
     * Schedules checkSplashAndStart one second later on the main looper. The handler is kept in a
     * field so that onDestroy can remove this pending callback.
     */
    private void postDelayedLaunch() {
        launchHandler = new Handler(getMainLooper());
        launchHandler.postDelayed(this::checkSplashAndStart, 1000);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_launcher;
    }

    @Override
    protected void initView() {
        // FLAG_ACTIVITY_BROUGHT_TO_FRONT means an existing task is being brought forward. In that
        // case this instance finishes without repeating startup.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        // The ad counters are reset on every full start, before the config request is sent.
        AdConfig.adSlotIndex = 0;
        AdConfig.adCounter = 0;
        KefuConfig.fetchKefuQq();
        UserSession.getInstance().loadUser();
        requestAdConfig();
    }

    /**
     * Zero enter and exit animations apply to every finish of this screen, including the one in
     * goToMain.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        // Drops a pending launch, then clears the ad view before teardown.
        if (launchHandler != null) {
            launchHandler.removeCallbacksAndMessages(null);
        }
        if (mSplashContainer != null) {
            mSplashContainer.removeAllViews();
        }
        super.onDestroy();
    }
}
