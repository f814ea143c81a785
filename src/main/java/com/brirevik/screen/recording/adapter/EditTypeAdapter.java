/*
 * Binds a list of drawable resource ids, one per item_edit_type row, by setting each id as the
 * image of iv_type; the Integer values must be valid drawable ids.
 */
package com.brirevik.screen.recording.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.brirevik.screen.recording.R;

import java.util.List;

public class EditTypeAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

    public EditTypeAdapter(List<Integer> data) {
        super(R.layout.item_edit_type, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Integer item) {
        helper.setImageResource(R.id.iv_type, item);
    }
}
