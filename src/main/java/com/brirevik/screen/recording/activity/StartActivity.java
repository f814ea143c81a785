/*
 * Entry screen that routes to LauncherActivity through PrivacyDialog.showPrivacy and finishes
 * itself once a route is taken.
 */
package com.brirevik.screen.recording.activity;

import com.brirevik.screen.recording.R;
import com.brirevik.screen.recording.base.BaseActivity;
import com.brirevik.screen.recording.view.PrivacyDialog;

import kotlin.Pair;

import org.jetbrains.anko.internals.AnkoInternals;

public final class StartActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_start;
    }

    @Override
    protected void initView() {
        // When showPrivacy returns false, the block below opens the launcher at once and the
        // listener is bypassed. When it returns true, one of the listener methods decides what
        // happens next.
        if (!PrivacyDialog.showPrivacy(this, new PrivacyDialog.OnClickBottomListener() {
            @Override
            public void onPositiveClick() {
                AnkoInternals.internalStartActivity(StartActivity.this, LauncherActivity.class, new Pair[0]);
                StartActivity.this.finish();
            }

            @Override
            public void onNegtiveClick() {
                // Declining closes this screen without opening the launcher.
                StartActivity.this.finish();
            }
        })) {
            AnkoInternals.internalStartActivity(StartActivity.this, LauncherActivity.class, new Pair[0]);
            StartActivity.this.finish();
        }
    }
}
