/* Stand-in for PictureSelector (io.github.lucksiege:pictureselector, not served): externalPictureVideo plays a video file in PictureVideoPlayActivity. */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

public final class PictureSelector {
    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    public void externalPictureVideo(String path) {
        activity.startActivity(new Intent(activity, PictureVideoPlayActivity.class).putExtra("videoPath", path));
    }
}
