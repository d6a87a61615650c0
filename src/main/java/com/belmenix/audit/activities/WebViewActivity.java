/*
 * Hosts a LegislationWebFragment in the container of the layout that getLayoutId hands to the base
 * toolbar activity.
 */
package com.belmenix.audit.activities;

import android.os.Bundle;

import com.belmenix.audit.R;

import app.audit.ui.LegislationWebFragment;
import app.core.listeners.BaseToolbarActivity;

/**
 * A legislation's web page (extra "filePath", its URL) in LegislationWebFragment.
 */
public class WebViewActivity extends BaseToolbarActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_web_view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LegislationWebFragment fragment = new LegislationWebFragment();
        fragment.filePath = getIntent().getStringExtra("filePath");
        // The transaction replaces rather than adds and runs on every creation, so a recreated
        // activity gets a fresh fragment with the extra set again.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
