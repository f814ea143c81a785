/*
 * Finishes the held activity when a launched activity returns RESULT_OK and ignores any other
 * result, for example a login screen closed with the back button.
 */
package com.brirevik.screen.recording.loginAndVip.ui;

import android.app.Activity;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

final class ResultCallback<O> implements ActivityResultCallback<ActivityResult> {
    final ComponentActivity activity;

    ResultCallback(ComponentActivity componentActivity) {
        this.activity = componentActivity;
    }

    @Override
    public final void onActivityResult(ActivityResult it) {
        if (it.getResultCode() == Activity.RESULT_OK) {
            this.activity.finish();
        }
    }
}
