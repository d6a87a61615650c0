/*
 * Hosts CompleteAuditFragment in its container and passes on the audit id from the intent.
 */
package com.belmenix.audit.activities;

import android.os.Bundle;

import com.belmenix.audit.R;

import androidx.fragment.app.FragmentTransaction;

import app.audit.ui.CompleteAuditFragment;
import app.core.listeners.BaseToolbarActivity;

/**
 * Hosts {@link CompleteAuditFragment}: the auditor signs the audit of extra "inAuditId" and completes it.
 */
public class CompleteAuditActivity extends BaseToolbarActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_complete_audit;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setTitle(getString(R.string.complete_audit_title));

        // Adding only when the container is empty keeps a recreated activity from putting a second
        // fragment over the one the fragment manager restored.
        if (getSupportFragmentManager().findFragmentById(R.id.activity_complete_audit_container) == null) {
            CompleteAuditFragment fragment = new CompleteAuditFragment();
            Bundle bundle = new Bundle();
            // -1 is what the fragment receives, under the same key, when the intent has no
            // "inAuditId".
            bundle.putLong("inAuditId", getIntent().getLongExtra("inAuditId", -1L));
            fragment.setArguments(bundle);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.activity_complete_audit_container, fragment, CompleteAuditFragment.TAG);
            fragmentTransaction.commit();
        }
    }
}
