package com.brirevik.screen.recording.activity;

import android.webkit.ValueCallback;

/**
 * Receives the result of the page's setQQ contact-string call and ignores it; one shared instance
 * serves every evaluation.
 */
final class JsEmailCallback<T> implements ValueCallback<String> {
    public static final JsEmailCallback INSTANCE = new JsEmailCallback<String>();

    @Override
    public final void onReceiveValue(String str) {

    }
}
