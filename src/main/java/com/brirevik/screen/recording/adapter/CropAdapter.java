/*
 * Shows the aspect-ratio choices from FileUtils.getAspectRatios as a row of icons, tints the
 * selected one and reports taps to one listener. The selection is a single index held by the
 * adapter. A tap moves it, rebinds the old and new rows so their tints swap, then calls the
 * listener with the tapped model. The setters return the adapter so a caller can chain them, as
 * CropFragment does.
 */
package com.brirevik.screen.recording.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.edmodo.cropper.e.a;
import com.brirevik.screen.recording.App;
import com.brirevik.screen.recording.R;
import com.brirevik.screen.recording.utils.FileUtils;

import java.util.List;

public class CropAdapter extends RecyclerView.Adapter<CropAdapter.CropViewHolder> {

    private final List<a> items;
    /**
     * Starts at 0, so the first ratio is tinted as selected before any tap.
     */
    private int selectedPosition = 0;

    public CropAdapter() {
        items = FileUtils.getAspectRatios();
    }

    /**
     * Java runs field initializers before the constructor body wherever they appear, so this color
     * is read from App before items is set; setSelectedColor can replace it later.
     */
    private int selectedColor = ContextCompat.getColor(App.getInstance(), R.color.cd5a);
    /**
     * Opaque white as an ARGB int, the tint of each unselected icon.
     */
    private int unselectedColor = 0xFFFFFFFF;
    private OnItemClickListener listener;

    @NonNull
    @Override
    public CropViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CropViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_crop, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CropViewHolder holder, final int position) {
        final a model = items.get(position);
        holder.getImageView().setImageResource(model.c());
        // The tint is chosen at bind time, so a row's color changes only when it is rebound, which
        // is why selectItem notifies both rows.
        holder.getImageView().setColorFilter(position == selectedPosition ? selectedColor : unselectedColor);
        // The listener captures the position and model of this bind; a recycled holder gets a new
        // listener on its next bind.
        holder.getRootView().setOnClickListener(v -> selectItem(position, model, v));
    }

    /**
     * Tapping the row that is already selected notifies the same row twice and still calls the
     * listener.
     */
    private void selectItem(int position, a model, View v) {
        int old = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(old);
        notifyItemChanged(selectedPosition);
        if (listener != null) {
            listener.onCropSelected(model);
        }
    }

    public CropAdapter setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
        notifyItemChanged(selectedPosition);
        return this;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public CropAdapter setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnItemClickListener {
        void onCropSelected(a model);
    }

    static public class CropViewHolder extends RecyclerView.ViewHolder {

        private final View rootView;
        private final ImageView imageView;

        public CropViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            imageView = itemView.findViewById(R.id.iv_item_crop);
        }

        public ImageView getImageView() {
            return imageView;
        }

        public View getRootView() {
            return rootView;
        }
    }
}
