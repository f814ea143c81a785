package com.brirevik.screen.recording.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.brirevik.screen.recording.ads.AdBaseActivity;
import com.brirevik.screen.recording.base.ProgressCallback;
import com.brirevik.screen.recording.entity.MediaModel;
import com.brirevik.screen.recording.utils.FileUtils;
import com.brirevik.screen.recording.utils.MediaFileUtils;

/**
 * Base class for Activities that process a video or image and save the result. Provides helpers
 * for reading the media from the intent and for displaying progress to the user.
 */
public abstract class MediaProcessActivity extends AdBaseActivity {

    protected String videoPath;
    protected ProgressDialog progressDialog;
    protected MediaModel mMediaModel;

    /**
     * 保存结果回调
     */
    public interface SaveCallback {
        void success();

        default void onFailure() {}
    }

    /**
     * Creates a progress callback that hides the progress dialog when processing ends, handles the
     * saved file and reports the outcome on the UI thread.
     *
     * @param savedFile path of the output file.
     * @param callback  receives the outcome; may be null.
     * @return A progress object for the processing task.
     */
    protected ProgressCallback createSaveCallback(final String savedFile, final SaveCallback callback) {
        return new ProgressCallback() {

            @Override
            public void onProgress(float progress) {
                System.out.println("progress: " + progress);
            }

            @Override
            public void onFailure() {
                System.out.println("onFailure: ");
                // Dialog, file cleanup and toast run on the UI thread. The output is removed from
                // the video store, the image store and disk, as its type isn't checked here.
                runOnUiThread(() -> {
                    dismissProgress();
                    MediaFileUtils.deleteVideo(getApplicationContext(), savedFile);
                    MediaFileUtils.deleteImage(getApplicationContext(), savedFile);
                    FileUtils.deleteFile(savedFile);
                    Toast.makeText(getApplicationContext(), "保存失败！", Toast.LENGTH_SHORT).show();
                    if (callback != null) {
                        callback.onFailure();
                    }
                });
            }

            @Override
            public void onSuccess() {
                System.out.println("onSuccess: ");
                runOnUiThread(() -> {
                    dismissProgress();
                    // The file is scanned before the caller's success callback runs.
                    MediaFileUtils.scanFile(getApplicationContext(), savedFile);
                    if (callback != null) {
                        callback.success();
                    }
                });
            }
        };
    }

    /**
     * When the MediaModel path is empty this returns false and leaves videoPath and mMediaModel
     * unchanged; both are set together only on success.
     */
    protected boolean loadMediaFromIntent() {
        Intent intent = getIntent();
        MediaModel m = (MediaModel) intent.getSerializableExtra("MediaModel");
        String path = m.getPath();
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        videoPath = path;
        mMediaModel = m;
        return true;
    }

    protected void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            // Cleared so the next showProgress builds a new dialog; a dialog that isn't showing is
            // kept.
            progressDialog = null;
        }
    }

    protected void showProgress() {
        // One dialog is reused. Back and outside touches can't cancel it, so only dismissProgress
        // closes it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("处理中...");
        }
        // Repeated calls don't show it a second time.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

}
