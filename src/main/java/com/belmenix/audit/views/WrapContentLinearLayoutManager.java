package com.belmenix.audit.views;

import android.content.Context;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A vertical list layout for adapters whose data is replaced while the list lays out (the lists
 * reload from the database): RecyclerView then reports an inconsistency, which is logged and the
 * layout is left to the next pass instead of crashing the screen.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    private static final String TAG = WrapContentLinearLayoutManager.class.getSimpleName();

    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // Only IndexOutOfBoundsException is caught; any other failure still reaches the
            // screen.
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "Inconsistency detected while laying out the list", e);
        }
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        // Off, so RecyclerView runs no pre-layout pass for predictive animations over data that
        // may be changing.
        return false;
    }
}
