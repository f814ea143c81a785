/*
 * The trim panel of EditvActivity: it loads the video from the host intent's "MediaModel" extra
 * into a VideoCropSeekBar and keeps the start and end labels in step with the bar. On confirm it
 * stores the chosen range and calls the ad gate of AdBaseFragment. The trim itself runs in
 * onAdClosed with the stored range, so confirm must come before it. Views come from a per-fragment
 * cache cleared with the view.
 */
package com.brirevik.screen.recording.fragment;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.brirevik.screen.recording.R;
import com.brirevik.screen.recording.ViewIds;
import com.brirevik.screen.recording.activity.EditvActivity;
import com.brirevik.screen.recording.ads.AdBaseFragment;
import com.brirevik.screen.recording.entity.MediaModel;
import com.brirevik.screen.recording.utils.DurationFormatter;
import com.vedio.edit.montage.view.VideoCropSeekBar;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import java.util.HashMap;

public final class EditingFragment extends AdBaseFragment {
    private EditvActivity editActivity;
    private MediaModel mMediaModel;
    /**
     * Set on confirm and read in onAdClosed; both hold the bar's slide values divided by 1000.
     */
    private float startSeconds;
    private float endSeconds;
    private HashMap viewCache;

    public EditingFragment(EditvActivity activity, MediaModel mMediaModel) {
        super();
        this.editActivity = activity;
        this.mMediaModel = mMediaModel;
    }

    /** The system rebuilds the panel through this one; onAttach hands it the host and its video again. */
    public EditingFragment() {
        this(null, null);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.editActivity = (EditvActivity) context;
        // The extra must be present, since onFirstVisible calls getPath on the model read here.
        this.mMediaModel = (MediaModel) editActivity.getIntent().getSerializableExtra("MediaModel");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_editing;
    }

    @Override
    protected void onFirstVisible() {
        VideoCropSeekBar videoCrop = (VideoCropSeekBar) this.findCachedView(ViewIds.video_crop);
        Uri parse = Uri.parse(mMediaModel.getPath());
        videoCrop.setVideoUri(parse);
        // getDurationV is both the bar's maximum interval and the upper bound checked in the
        // section listener.
        videoCrop.setCropMaxInterval(this.mMediaModel.getDurationV());
        videoCrop.setOnSectionChange(new Function2<Float, Float, Unit>() {
            @Override
            public Unit invoke(Float start, Float end) {
                // The Kotlin function type calls this boxed overload, which unboxes and delegates.
                this.invoke(start.floatValue(), end.floatValue());
                return Unit.INSTANCE;
            }

            public final void invoke(float start, float end) {
                // The labels use the bar's own slide positions and change only when left is below
                // the duration, right is above zero and right does not exceed the duration; with a
                // duration of 10000, left 2000 and right 8000 update both labels, while right
                // 12000 leaves them unchanged.
                long leftSlideSecond = ((VideoCropSeekBar) EditingFragment.this.findCachedView(ViewIds.video_crop)).getLeftSlideSecond();
                long rightSlideSecond = ((VideoCropSeekBar) EditingFragment.this.findCachedView(ViewIds.video_crop)).getRightSlideSecond();
                if (leftSlideSecond < mMediaModel.getDurationV() && rightSlideSecond > 0L && rightSlideSecond <= mMediaModel.getDurationV()) {
                    TextView timeView = (TextView) EditingFragment.this.findCachedView(ViewIds.tv_start_time);
                    timeView.setText(DurationFormatter.format(leftSlideSecond));
                    timeView = (TextView) EditingFragment.this.findCachedView(ViewIds.tv_end_time);
                    timeView.setText(DurationFormatter.format(rightSlideSecond));
                }
            }
        });
        ((ImageView) this.findCachedView(ViewIds.iv_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                editActivity.hideEditViews();
            }
        });
        ((ImageView) this.findCachedView(ViewIds.iv_confirm)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Dividing by 1000.0F gives float values; a slide value of 2500 becomes 2.5.
                startSeconds = ((VideoCropSeekBar) EditingFragment.this.findCachedView(ViewIds.video_crop)).getLeftSlideSecond() / 1000.0F;
                endSeconds = ((VideoCropSeekBar) EditingFragment.this.findCachedView(ViewIds.video_crop)).getRightSlideSecond() / 1000.0F;
                showAdOrVipGate(false, false);
            }
        });
    }

    @Override
    protected void onAdClosed() {
        super.onAdClosed();
        // super runs first, then the trim with the range stored on confirm.
        this.editActivity.trimVideo(this.startSeconds, this.endSeconds);
    }

    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    @Nullable
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        Object view = this.viewCache.get(id);
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }

            view = root.findViewById(id);
            this.viewCache.put(id, view);
        }

        return (View) view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }
}
