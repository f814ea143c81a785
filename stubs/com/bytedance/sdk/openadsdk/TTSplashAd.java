/* Stand-in for the Pangle ad SDK's TTSplashAd (SDK not served): a blank view that ends after its countdown; a tap skips. */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class TTSplashAd {
    public interface AdInteractionListener {
        void onAdClicked(View view, int type);
        void onAdShow(View view, int type);
        void onAdSkip();
        void onAdTimeOver();
    }

    static final long COUNTDOWN_MS = 3000;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final View view;
    private AdInteractionListener listener;
    private boolean ended;

    TTSplashAd(Context context) {
        view = new View(context);
        view.setOnClickListener(v -> end(true));
    }

    public View getSplashView() {
        return view;
    }

    /** A blank ad has nothing to open or download. */
    public int getInteractionType() {
        return TTAdConstant.INTERACTION_TYPE_UNKNOWN;
    }

    public void setDownloadListener(TTAppDownloadListener l) {}

    /** The countdown starts once the app listens. */
    public void setSplashInteractionListener(AdInteractionListener l) {
        listener = l;
        main.post(() -> l.onAdShow(view, getInteractionType()));
        main.postDelayed(() -> end(false), COUNTDOWN_MS);
    }

    private void end(boolean skipped) {
        if (ended || listener == null) return;
        ended = true;
        if (skipped) listener.onAdSkip();
        else listener.onAdTimeOver();
    }
}
