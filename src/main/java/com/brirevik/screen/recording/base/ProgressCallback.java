package com.brirevik.screen.recording.base;

import VideoHandle.OnEditorListener;

/**
 * Progress of a media job; EpEditor takes it as its listener.
 */
public interface ProgressCallback extends OnEditorListener {
    @Override
    void onProgress(float progress);

    @Override
    void onFailure();

    @Override
    void onSuccess();
}
