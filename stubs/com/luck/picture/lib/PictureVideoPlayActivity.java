/* Stand-in for PictureSelector's video player screen (not served): a VideoView with controls playing the extra "videoPath". */
package com.luck.picture.lib;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

public class PictureVideoPlayActivity extends Activity {
    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A plain VideoView with the platform MediaController, unlike PictureSelector's screen
        // with its own back and play buttons.
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        videoView = new VideoView(this);
        root.addView(videoView, new FrameLayout.LayoutParams(-1, -1, Gravity.CENTER));
        setContentView(root);
        videoView.setMediaController(new MediaController(this));
        videoView.setOnPreparedListener(mp -> videoView.start());
        videoView.setVideoPath(getIntent().getStringExtra("videoPath"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
    }
}
