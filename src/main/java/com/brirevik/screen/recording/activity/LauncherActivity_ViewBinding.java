package com.brirevik.screen.recording.activity;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.b.a;

import com.brirevik.screen.recording.R;

public class LauncherActivity_ViewBinding implements Unbinder {
    public LauncherActivity_ViewBinding(LauncherActivity target, View source) {
        // Fills the splash container field that LauncherActivity null-checks before adding or
        // clearing views.
        target.mSplashContainer = a.c(source, R.id.splash_container, "field 'mSplashContainer'",
                FrameLayout.class);
    }
}
