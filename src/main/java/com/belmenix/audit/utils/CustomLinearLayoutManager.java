package com.belmenix.audit.utils;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/** The vertical LinearLayoutManager the asset and media lists are built with; setOrientation turns it. */
public class CustomLinearLayoutManager extends LinearLayoutManager {

    public CustomLinearLayoutManager(Context context) {
        // The one-argument constructor lays out vertically and not reversed.
        super(context);
    }
}
