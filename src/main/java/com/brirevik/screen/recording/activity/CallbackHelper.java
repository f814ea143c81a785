/*
 * Takes a save callback and returns without calling any of its methods.
 */
package com.brirevik.screen.recording.activity;

public final class CallbackHelper {

    public static void show(MediaProcessActivity.SaveCallback callback) {
    }
}
