/* Stand-in for the Pangle ad SDK's TTNativeExpressAd (SDK not served): a blank banner; a tap opens the dislike dialog. */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

/**
 * render always reports success with a blank View as tall as the slot height in pixels, never
 * calling onRenderFail, unlike the Pangle SDK, whose creative rendering can fail.
 */
public class TTNativeExpressAd {
    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);
        void onAdShow(View view, int type);
        void onRenderFail(View view, String message, int code);
        void onRenderSuccess(View view, float width, float height);
    }

    private final Context context;
    private final float width, height;
    private ExpressAdInteractionListener listener;
    private TTDislikeDialogAbstract dislikeDialog;

    TTNativeExpressAd(Context context, float width, float height) {
        this.context = context;
        this.width = width;
        this.height = height;
    }

    /** One blank creative, nothing to rotate. */
    public void setSlideIntervalTime(int ms) {}

    public void setExpressInteractionListener(ExpressAdInteractionListener l) {
        listener = l;
    }

    public DislikeInfo getDislikeInfo() {
        return new DislikeInfo();
    }

    public void setDislikeDialog(TTDislikeDialogAbstract dialog) {
        dislikeDialog = dialog;
    }

    public void render() {
        View view = new View(context);
        float density = context.getResources().getDisplayMetrics().density;
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(height * density)));
        view.setOnClickListener(v -> {
            if (listener != null) listener.onAdClicked(v, TTAdConstant.INTERACTION_TYPE_UNKNOWN);
            if (dislikeDialog != null) dislikeDialog.show();
        });
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onRenderSuccess(view, width, height);
        });
    }
}
