package com.belmenix.audit.views;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Layout of a list nested in a row of another list (the media strip of a corrective action):
 * it takes the size of its items and leaves vertical scrolling to the outer list.
 */
public class ChildCustomLinearLayoutManager extends LinearLayoutManager {

    public ChildCustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        // The list measures itself from its items, so it wraps its content inside the outer row.
        setAutoMeasureEnabled(true);
    }

    @Override
    public boolean canScrollVertically() {
        // Vertical drags go to the outer list.
        return false;
    }
}
