/*
 * Custom reason dialog that the banner attaches through the ad SDK: it shows a list from its own
 * layout, filled with a flat list of the ad's filter words, and on a tap dismisses itself and
 * reports the chosen word to one listener. The SDK finds the list through getTTDislikeListViewIds,
 * while FilterAdapter reads the words built once in the constructor.
 */
package com.brirevik.screen.recording.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.PersonalizationPrompt;
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;
import com.bytedance.sdk.openadsdk.dislike.TTDislikeListView;
import com.brirevik.screen.recording.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告关闭理由弹窗
 */
public class DislikeDialog extends TTDislikeDialogAbstract {

    public interface OnFilterSelectedListener {
        void onFilterSelected(FilterWord filterWord);
    }

    final DislikeInfo dislikeInfo;
    final List<FilterWord> filterWords;
    final PersonalizationPrompt personalizationPrompt;

    private OnFilterSelectedListener listener;

    /**
     * dislikeInfo must be non-null, since its words and prompt are read here.
     */
    public DislikeDialog(Context context, DislikeInfo dislikeInfo) {
        super(context);
        this.dislikeInfo = dislikeInfo;
        this.filterWords = flattenFilterWords(dislikeInfo.getFilterWords());
        this.personalizationPrompt = dislikeInfo.getPersonalizationPrompt();
    }

    /**
     * Replaces each word that has second options with its own flattened options, keeping only
     * leaves: [A, B{B1, B2{C}}] becomes [A, B1, C]. A null list gives an empty one, so filterWords
     * is never null.
     */
    private List<FilterWord> flattenFilterWords(List<FilterWord> words) {
        List<FilterWord> result = new ArrayList<>();
        if (words != null) {
            for (FilterWord word : words) {
                if (word.hasSecondOptions()) {
                    result.addAll(flattenFilterWords(word.getOptions()));
                } else {
                    result.add(word);
                }
            }
        }
        return result;
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return null;
    }

    @Override
    public int[] getTTDislikeListViewIds() {
        return new int[]{R.id.lv_dislike_custom};
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TTDislikeListView listView = (TTDislikeListView) findViewById(R.id.lv_dislike_custom);
        listView.setAdapter(new FilterAdapter());
        listView.setOnItemClickListener(this::onFilterItemClick);
    }

    private void onFilterItemClick(AdapterView parent, View view, int position, long id) {
        // Dismissed on every tap, even when no listener is set.
        dismiss();
        if (listener != null) {
            FilterWord item;
            // A failed lookup or cast reports null instead of throwing, so the listener must
            // accept a null word.
            try {
                item = (FilterWord) parent.getAdapter().getItem(position);
            } catch (Throwable e) {
                item = null;
            }
            listener.onFilterSelected(item);
        }
    }

    public void setOnFilterSelectedListener(OnFilterSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.login_dialog_dislike;
    }

    class FilterAdapter extends BaseAdapter {
        @Override
        public int getCount() { return filterWords == null ? 0 : filterWords.size(); }

        @Override
        public Object getItem(int position) { return filterWords == null ? null : filterWords.get(position); }

        @Override
        public long getItemId(int position) { return position; }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FilterWord item = (FilterWord) getItem(position);
            // Builds a new TextView for every row and ignores convertView; rows are centred black
            // text with 40-pixel padding on each side.
            TextView view = new TextView(getContext());
            view.setPadding(40, 40, 40, 40);
            view.setTextColor(Color.BLACK);
            view.setGravity(Gravity.CENTER);
            view.setText(item.getName());
            return view;
        }
    }
}
