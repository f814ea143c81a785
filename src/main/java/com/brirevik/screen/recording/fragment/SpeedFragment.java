/*
 * The speed panel of EditvActivity: the tvnum text holds the chosen speed, and the minus and plus
 * buttons step it by 0.25. Close hides the edit views and confirm passes the parsed value to
 * saveWithProgress. All listeners are set once in onFirstVisible, and views come from a
 * per-fragment cache cleared with the view.
 */
package com.brirevik.screen.recording.fragment;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.brirevik.screen.recording.R;
import com.brirevik.screen.recording.ViewIds;
import com.brirevik.screen.recording.activity.EditvActivity;
import com.brirevik.screen.recording.base.BaseFragment;

import java.util.HashMap;

public final class SpeedFragment extends BaseFragment {
    private EditvActivity editActivity;
    private HashMap viewCache;

    public SpeedFragment(EditvActivity activity) {
        super();
        this.editActivity = activity;
    }

    /** The system rebuilds the panel through this one; onAttach hands it the host again. */
    public SpeedFragment() {
        this(null);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an EditvActivity, or the cast throws ClassCastException.
        this.editActivity = (EditvActivity) context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_kmf;
    }

    @Override
    protected void onFirstVisible() {
        ((ImageView) this.findCachedView(ViewIds.iv_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                editActivity.hideEditViews();
            }
        });
        ((ImageView) this.findCachedView(ViewIds.iv_confirm)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                TextView numView = (TextView) SpeedFragment.this.findCachedView(ViewIds.tvnum);
                // The text must parse as a number, or Double.parseDouble throws
                // NumberFormatException.
                double s = Double.parseDouble(numView.getText().toString());
                editActivity.saveWithProgress(s);
            }
        });
        ((QMUIAlphaImageButton) this.findCachedView(ViewIds.btn_minus)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                TextView numView = (TextView) SpeedFragment.this.findCachedView(ViewIds.tvnum);
                double s = Double.parseDouble(numView.getText().toString());
                // The check is on the value before the step, so 0.5 still goes down to 0.25 and
                // only values under 0.5 stop; from the 0.25 grid the lowest value reached is 0.25.
                if (s < 0.5D) {
                    return;
                }
                // The speed lives only as text; String.valueOf writes values such as 1.25 or 1.0
                // back into tvnum.
                numView.setText(String.valueOf(s - 0.25D));
            }
        });
        ((QMUIAlphaImageButton) this.findCachedView(ViewIds.btn_plus)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                TextView numView = (TextView) SpeedFragment.this.findCachedView(ViewIds.tvnum);
                double s = Double.parseDouble(numView.getText().toString());
                // In the same way 3.75 steps up to 4.0, and 4.0 is where it stops.
                if (s > 3.75D) {
                    return;
                }
                numView.setText(String.valueOf(s + 0.25D));
            }
        });
    }

    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    /**
     * Returns null before the view exists, without caching, so later calls try again.
     */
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
