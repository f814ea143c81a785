package com.brirevik.screen.recording.activity;

import android.webkit.ValueCallback;

/**
 * Receives the string result of the app-name JavaScript call and ignores it; one shared instance
 * serves every call.
 */
final class JsAppNameCallback<T> implements ValueCallback<String> {
    public static final JsAppNameCallback INSTANCE = new JsAppNameCallback<String>();

    @Override
    public final void onReceiveValue(String str) {
    }
}
