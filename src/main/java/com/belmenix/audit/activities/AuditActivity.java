package com.belmenix.audit.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.belmenix.audit.R;
import com.belmenix.audit.models.remote.RemoteAudit;
import com.belmenix.audit.models.remote.RemoteAuditItem;

import app.audit.query.AuditViewModel2;
import app.audit.ui.AuditFragment;
import app.core.listeners.AuditTitleObserver;
import app.core.listeners.BaseToolbarActivity;
import app.listeners.AuditItemListener;
import app.listeners.AuditListener;

/**
 * An audit's checklist (extra "audit_id", the audit's local id). On a two-pane layout the
 * selected item shows beside the list; its pages report to this activity.
 */
public class AuditActivity extends BaseToolbarActivity implements AuditListener, AuditItemListener {

    @Override
    public int getLayoutId() {
        return R.layout.activity_audit;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to this activity, so its fragments can share the same model, and it survives
        // recreation.
        AuditViewModel2 model = new ViewModelProvider(this).get(AuditViewModel2.class);
        // 0 when the extra is missing.
        model.setAuditId(getIntent().getLongExtra("audit_id", 0L));
        model.getAudit().observe(this, new AuditTitleObserver(this));
        // Only on first creation; after recreation the fragment manager restores the list, and
        // adding it again would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_list, new AuditFragment())
                    .commit();
        }
    }

    public boolean isTwoPane() {
        // Two-pane is decided only by whether the inflated layout has the detail container.
        return findViewById(R.id.main_detail_container) != null;
    }

    public void showAuditItemFragment(Fragment fragment) {
        // Replace keeps a single item beside the list. Without the back stack, Back leaves the
        // activity rather than closing the item.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_detail_container, fragment)
                .commit();
    }

    @Override
    public void onAuditLoaded(RemoteAudit audit) {
    }

    @Override
    public void onAuditUpdated(RemoteAudit audit) {
    }

    @Override
    public void onRefresh() {
        // The audit was deleted or moved: back to the list.
        finish();
    }

    @Override
    public void onAuditDeleted(RemoteAudit audit) {
        finish();
    }

    @Override
    public void onAuditShared(RemoteAudit audit) {
    }

    @Override
    public void onAuditItemLoaded(RemoteAuditItem auditItem) {
    }

    @Override
    public void onAuditItemUpdated(RemoteAuditItem auditItem) {
        // the list shows a saved item through its view model
    }
}
