package com.belmenix.audit.activities;

import android.os.Bundle;

import com.belmenix.audit.R;
import com.belmenix.audit.models.remote.RemoteAuditItem;

import app.audit.ui.AuditItemPagerFragment;
import app.core.listeners.BaseToolbarActivity;
import app.listeners.AuditItemListener;

/**
 * The items of one audit, one page each ("inAuditId"), opened on "inSelectedAuditItemId"; the pages
 * are the AuditItemFragments of {@link AuditItemPagerFragment}.
 */
public class AuditItemPagerActivity extends BaseToolbarActivity implements AuditItemListener {

    @Override
    public int getLayoutId() {
        return R.layout.activity_audit_item_pager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After recreation the fragment manager restores the pager; adding it again would stack a
        // second one.
        if (savedInstanceState == null) {
            // -1 when an extra is missing; it is passed on unchanged.
            long auditId = getIntent().getLongExtra("inAuditId", -1);
            long selectedAuditItemId = getIntent().getLongExtra("inSelectedAuditItemId", -1);
            // The canonical class name is the tag, so the pager can be found with
            // findFragmentByTag.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.activity_audit_item_pager_container,
                            AuditItemPagerFragment.newInstance(auditId, selectedAuditItemId),
                            AuditItemPagerFragment.class.getCanonicalName())
                    .commit();
        }
    }

    @Override
    public void onAuditItemLoaded(RemoteAuditItem auditItem) {
        // the pages load their items themselves
    }

    @Override
    public void onAuditItemUpdated(RemoteAuditItem auditItem) {
        // a saved item comes back to its page through its view model; nothing to keep here
    }
}
