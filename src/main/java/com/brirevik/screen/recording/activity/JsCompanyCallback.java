package com.brirevik.screen.recording.activity;

import android.webkit.ValueCallback;

/**
 * Receives the string result of the company-name JavaScript call and ignores it; the stateless
 * singleton is reused for every page.
 */
final class JsCompanyCallback<T> implements ValueCallback<String> {
    public static final JsCompanyCallback INSTANCE = new JsCompanyCallback<String>();

    @Override
    public final void onReceiveValue(String str) {
    }
}
