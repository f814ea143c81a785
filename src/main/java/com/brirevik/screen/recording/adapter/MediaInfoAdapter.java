/*
 * Lists videos in item_spx rows: Glide loads a picture from each model's path into iv_sp, and the
 * name, duration and size go into three text views.
 */
package com.brirevik.screen.recording.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.brirevik.screen.recording.R;
import com.brirevik.screen.recording.entity.MediaModel;

import java.util.List;

public class MediaInfoAdapter extends BaseQuickAdapter<MediaModel, BaseViewHolder> {

    public MediaInfoAdapter(List<MediaModel> data) {
        super(R.layout.item_spx, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MediaModel item) {
        ImageView ivSp = helper.getView(R.id.iv_sp);
        Glide.with(getContext()).load(item.getPath()).into(ivSp);
        helper.setText(R.id.tv_name, item.getName());
        // Duration and size appear as the model returns them, after fixed labels; no formatting
        // happens here.
        helper.setText(R.id.tv_time, "时长:" + item.getDuration());
        helper.setText(R.id.tv_size, "大小:" + item.getSize());
    }

}
