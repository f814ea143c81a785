package com.brirevik.screen.recording.activity;

import android.webkit.ValueCallback;

/**
 * Receives the result of the setVipContent call made only on the purchase-notes page and ignores
 * it; one shared instance serves all calls.
 */
final class JsVipContentCallback<T> implements ValueCallback<String> {
    public static final JsVipContentCallback INSTANCE = new JsVipContentCallback<String>();

    @Override
    public final void onReceiveValue(String str) {

    }
}
