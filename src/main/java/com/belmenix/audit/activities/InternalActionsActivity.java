/*
 * Shows the internal actions screen with its toolbar title and starts a company templates sync
 * from onCreate.
 */
package com.belmenix.audit.activities;

import android.os.Bundle;

import com.belmenix.audit.R;

import app.core.listeners.BaseToolbarActivity;
import app.audit.tasks.OfflineSyncKt;

public class InternalActionsActivity extends BaseToolbarActivity {

    @Override
    public int getLayoutId() {return R.layout.activity_internal_actions;}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getString(R.string.internal_actions);
        getSupportActionBar().setTitle(title);
        // Runs on every creation, including recreation after a configuration change.
        OfflineSyncKt.startCompanyTemplatesSync(this);
    }

}
