/*
 * Shows videos with thumbnails and durations and lets the user select at most one. The selection
 * is an index kept in the adapter. A tap toggles it and rebinds the affected rows so the marker
 * view iv_item2 moves, then passes the chosen model, or null when cleared, to the listener.
 */
package com.brirevik.screen.recording.adapter;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.brirevik.screen.recording.R;
import com.brirevik.screen.recording.entity.MediaModel;

import java.util.List;

public class PickerVideoAdapter extends BaseQuickAdapter<MediaModel, BaseViewHolder> {
    /**
     * -1 means no video is selected.
     */
    private int selectedPosition = -1;
    private OnVideoSelectListener listener;

    public PickerVideoAdapter(List<MediaModel> data) {
        super(R.layout.item_picker_video, data);

    }

    @Override
    protected void convert(BaseViewHolder helper, MediaModel item) {

        ImageView ivVideo = helper.getView(R.id.iv_item1);
        // Center-crops, then rounds the corners with a radius of 20 pixels; ic_video shows while
        // loading and when loading fails.
        Glide.with(getContext()).load(item.getPath()).apply(new RequestOptions().transform(new CenterCrop(),
                new RoundedCorners(20))).placeholder(R.mipmap.ic_video).error(R.mipmap.ic_video).into(ivVideo);
        helper.setText(R.id.tv_time, item.getDuration());

        final int position = getItemPosition(item);
        // The marker is hidden on each row except the selected one.
        helper.setGone(R.id.iv_item2, selectedPosition != position);
        helper.itemView.setOnClickListener(view -> toggleSelection(position, item, view));
    }

    /**
     * Selection and row refresh happen even with no listener; only the callback is skipped.
     * Example: with row 1 selected, tapping row 3 rebinds rows 1 and 3 and passes row 3's model;
     * tapping row 3 again sets -1 and passes null.
     */
    private void toggleSelection(int position, MediaModel item, View view) {
        MediaModel model;
        if (selectedPosition == position) {
            selectedPosition = -1;
            notifyItemChanged(position);
            if (listener == null) {
                return;
            }
            model = null;
        } else {
            int old = selectedPosition;
            selectedPosition = position;
            notifyItemChanged(old);
            notifyItemChanged(selectedPosition);
            if (listener == null) {
                return;
            }
            model = item;
        }
        listener.onVideoSelected(model);
    }

    public PickerVideoAdapter setOnVideoSelectListener(OnVideoSelectListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnVideoSelectListener {
        void onVideoSelected(MediaModel model);
    }
}
