package com.brirevik.screen.recording.loginAndVip.ui;

import androidx.activity.ComponentActivity;
import androidx.activity.result.a;
import androidx.activity.result.b;

import i.x.d.j_2;

final class ResultCallback<O> implements b<a> {
    final ComponentActivity activity;

    ResultCallback(ComponentActivity componentActivity) {
        this.activity = componentActivity;
    }

    @Override
    public final void onActivityResult(a it) {
        j_2.d(it, "it");
        if (it.e() == -1) {
            this.activity.finish();
        }
    }
}
