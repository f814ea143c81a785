/*
 * The crop panel of EditvActivity: close hides the edit views, confirm calls exportCropped, and a
 * horizontal CropAdapter list applies the tapped ratio to the activity's CropImageView. All wiring
 * happens once in onFirstVisible, and views are found through a per-fragment cache that is emptied
 * when the view is destroyed.
 */
package com.brirevik.screen.recording.fragment;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.edmodo.cropper.CropImageView;
import com.edmodo.cropper.e.a;
import com.brirevik.screen.recording.R;
import com.brirevik.screen.recording.ViewIds;
import com.brirevik.screen.recording.activity.EditvActivity;
import com.brirevik.screen.recording.adapter.CropAdapter;
import com.brirevik.screen.recording.base.BaseFragment;

import java.util.HashMap;

public final class CropFragment extends BaseFragment {
    private EditvActivity editActivity;
    /**
     * Maps view ids, as boxed ints, to views found under getView().
     */
    private HashMap viewCache;

    public CropFragment(EditvActivity activity) {
        super();
        this.editActivity = activity;
    }

    /** The system rebuilds the panel through this one; onAttach hands it the host again. */
    public CropFragment() {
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
        return R.layout.fragment_cro;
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
                editActivity.exportCropped();
            }
        });
        RecyclerView rv = (RecyclerView) this.findCachedView(ViewIds.rv);
        rv.setLayoutManager(new LinearLayoutManager(this.editActivity, RecyclerView.HORIZONTAL, false));
        CropAdapter cropAdapter = new CropAdapter();
        // Replaces the color the adapter read from App with croclor from the host.
        cropAdapter.setSelectedColor(ContextCompat.getColor(this.editActivity, R.color.croclor));
        cropAdapter.setOnItemClickListener(new CropAdapter.OnItemClickListener() {
            @Override
            public final void onCropSelected(a model) {
                // The crop view belongs to the activity, so it is looked up through the activity's
                // cache, not this fragment's.
                CropImageView crop = (CropImageView) editActivity.findViewCached(ViewIds.crop);
                // d() decides the fixed-ratio flag. It also gates the call to setAspectRatio with a() and b().
                crop.setFixedAspectRatio(model.d());
                if (model.d()) {
                    crop.setAspectRatio(model.a(), model.b());
                }
            }
        });
        rv.setAdapter(cropAdapter);
    }

    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    /**
     * Creates the map on first use, then returns a cached view or searches getView and stores the
     * result. With no root view yet it returns null and caches nothing, so a later call tries
     * again.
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
        // Clearing keeps later lookups from returning views of the destroyed hierarchy.
        this.clearViewCache();
    }

}
