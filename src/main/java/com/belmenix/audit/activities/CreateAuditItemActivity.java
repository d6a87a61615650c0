/*
 * Hosts the screen for creating an audit item. It reads an audit, an audit item and a group name
 * from the launching intent's extras. On first creation it stores the audit in AuditSingleton and
 * adds a CreateAuditItemFragment built from those values. The fragment reports back through
 * AuditItemCallbacks, and either creation or deletion closes the activity.
 */
package com.belmenix.audit.activities;

import android.os.Bundle;

import com.belmenix.audit.R;
import com.belmenix.audit.callbacks.AuditItemCallbacks;
import com.belmenix.audit.fragments.CreateAuditItemFragment;
import com.belmenix.audit.models.remote.RemoteAudit;
import com.belmenix.audit.models.remote.RemoteAuditItem;
import com.belmenix.audit.singleton.AuditSingleton;

public class CreateAuditItemActivity extends BaseActivity implements AuditItemCallbacks {

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_audit_create;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getExtras() is used without a null check, so the launching intent must carry extras
        // under the EXTRAS keys.
        RemoteAudit audit =
                getIntent().getExtras().getParcelable(EXTRAS.IN_AUDIT);
        
        RemoteAuditItem auditItem =
                getIntent().getExtras().getParcelable(EXTRAS.IN_AUDIT_ITEM);
        
        String group = getIntent().getExtras().getString(EXTRAS.IN_GROUP);

        // On recreation the fragment manager restores the existing fragment, so adding it again
        // here would stack a second copy; the singleton is not set again in that case.
        if (savedInstanceState == null) {
            AuditSingleton.getInstance().setmRemoteAudit(audit);

            CreateAuditItemFragment fragment =
                    CreateAuditItemFragment.newInstance(audit, auditItem, false, group);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.activity_audit_container, fragment).commit();
        }

        getSupportActionBar().setTitle(getString(R.string.new_audit_item));
    }

    public static final class EXTRAS {

        public static final String IN_AUDIT = "inAudit";
        public static final String IN_AUDIT_ITEM = "inAuditItem";
        public static final String IN_GROUP = "inGroup";
    }

    @Override
    public void onAuditItemCreated(RemoteAuditItem remoteAuditItem) {
        finish();
    }

    /**
     * An update leaves the activity open.
     */
    @Override
    public void onAuditItemUpdated(RemoteAuditItem remoteAuditItem) {

    }

    @Override
    public void onAuditItemDeleted() {
        finish();
    }
}
