/*
 * ButterKnife binding for LauncherActivity. The constructor fills mSplashContainer from the source
 * view and fails if splash_container is missing or is not a FrameLayout. unbind releases the field
 * and the target.
 */
package com.brirevik.screen.recording.activity;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brirevik.screen.recording.R;

public class LauncherActivity_ViewBinding implements Unbinder {
    private LauncherActivity target;

    public LauncherActivity_ViewBinding(LauncherActivity target, View source) {
        this.target = target;
        target.mSplashContainer = Utils.findRequiredViewAsType(source, R.id.splash_container, "field 'mSplashContainer'",
                FrameLayout.class);
    }

    @Override
    public void unbind() {
        // Drops the bound view, as ButterKnife's generated bindings do.
        target.mSplashContainer = null;
        target = null;
    }
}
