package com.brirevik.screen.recording.activity;

import android.webkit.ValueCallback;

/**
 * Receives the result of the setqq call made only on the purchase-notes page and ignores it; one
 * shared instance is reused.
 */
final class JsQqCallback<T> implements ValueCallback<String> {
    public static final JsQqCallback INSTANCE = new JsQqCallback<String>();

    @Override
    public final void onReceiveValue(String str) {

    }
}
