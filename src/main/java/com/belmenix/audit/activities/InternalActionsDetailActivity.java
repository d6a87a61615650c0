/*
 * Shows the internal action detail screen, whose content comes from its layout; the activity
 * itself only sets the layout and the toolbar title.
 */
package com.belmenix.audit.activities;

import android.os.Bundle;

import com.belmenix.audit.R;

import app.core.listeners.BaseToolbarActivity;

public class InternalActionsDetailActivity extends BaseToolbarActivity {

    @Override
    public int getLayoutId() {return R.layout.activity_internal_actions_detail;}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getString(R.string.create_action_detail);
        getSupportActionBar().setTitle(title);
    }

}
