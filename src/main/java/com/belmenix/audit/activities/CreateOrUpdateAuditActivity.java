/*
 * Hosts the audit form for three cases chosen from intent extras: a new audit from a template, a
 * new audit prefilled from an internal action, or editing an existing audit. onCreate reads the
 * extras, primes the shared AuditDetailViewModel, sets the title and button text, and adds a
 * CreateAuditFragment only when none was restored. The toolbar button forwards to the fragment's
 * saveChanges. Results come back through the AuditListener callbacks or an AuditHolder EventBus
 * event, and most of these open AuditActivity or finish. The EventBus subscription lasts only from
 * onStart to onStop.
 */
package com.belmenix.audit.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belmenix.audit.R;
import com.belmenix.audit.models.remote.RemoteAudit;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import app.listeners.AuditListener;
import app.events.AuditHolder;
import app.audit.ui.CreateAuditFragment;
import app.core.listeners.AuthVisibilityObserver;
import app.core.listeners.BaseToolbarActivity;
import app.audit.query.AuditDetailViewModel;

import java.util.ArrayList;

public class CreateOrUpdateAuditActivity extends BaseToolbarActivity implements AuditListener {

    public final static int DEFAULT_ID = 0;

    private CreateAuditFragment mFragment;


    @Override
    public int getLayoutId() {
        return R.layout.activity_create_audit;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every long extra defaults to -1, so an id counts as present only when it is zero or
        // greater.
        long auditId = getIntent().getLongExtra("inAuditId", -1);
        long templateId = getIntent().getLongExtra("inTemplateId", -1);
        long facilityId = getIntent().getLongExtra("inFacilityId", -1);
        long taskId = getIntent().getLongExtra("inTask", -1);
        long internalActionFacilityId = getIntent().getLongExtra("iaFacilityId", -1);
        String internalActionFacilityTitle = getIntent().getStringExtra("iaFacilityAssetTitle");
        long internalActionAuthorId = getIntent().getLongExtra("iaAuthorId", -1);
        String internalActionAuthorName = getIntent().getStringExtra("iaInternalActionTitle");
        ArrayList internalActionTags = getIntent().getParcelableArrayListExtra("iaTags");
        ArrayList internalActionCustomFields = getIntent().getParcelableArrayListExtra("iaCompanyCustomFields");

        final AuditDetailViewModel auditDetailViewModel = new ViewModelProvider(this).get(AuditDetailViewModel.class);
        // The view model checks the audit id first, while the title and fragment blocks below
        // check the template id first; when both ids are present they take different branches.
        if (auditId >= 0) {
            auditDetailViewModel.setAuditId(auditId);
        } else if (templateId >= 0) {
            // A missing task is passed as null rather than -1, through the boxed Long that the
            // conditional produces.
            auditDetailViewModel.setTemplateAndTask(templateId, taskId >= 0 ? taskId : null);
        }

        final TextView createButton = findViewById(R.id.create_audit_button);
        if (templateId >= 0) {
            getSupportActionBar().setTitle(getString(R.string.new_audit));
            createButton.setText(R.string.create_audit);
        } else if (auditId >= 0) {
            getSupportActionBar().setTitle(getString(R.string.edit_audit));
            createButton.setText(R.string.action_save);
            // In edit mode the button starts hidden, and the observer built with it is attached to
            // the audit LiveData from the view model.
            createButton.setVisibility(View.GONE);
            auditDetailViewModel.getAudit().observe(this, new AuthVisibilityObserver(createButton));
        }

        // After recreation the fragment manager restores the fragment into the container, so it is
        // found here and is not added a second time.
        mFragment = (CreateAuditFragment) getSupportFragmentManager().findFragmentById(R.id.activity_create_audit_container);
        if (mFragment == null) {
            FragmentTransaction fragmentTransaction;
            if (templateId >= 0) {
                if (internalActionFacilityId >= 0) {
                    // A non-negative internal action facility id selects this branch; the title,
                    // author and parcelable lists are passed on as read and may be null.
                    mFragment = CreateAuditFragment.newInstanceFromInternalAction(templateId, facilityId, taskId >= 0 ? taskId : null, internalActionFacilityId, internalActionFacilityTitle, internalActionAuthorId, internalActionAuthorName, internalActionTags, internalActionCustomFields);
                    fragmentTransaction = getSupportFragmentManager().beginTransaction();
                } else {
                    mFragment = CreateAuditFragment.newInstanceFromTemplate(templateId, facilityId, taskId >= 0 ? taskId : null);
                    fragmentTransaction = getSupportFragmentManager().beginTransaction();
                }
                fragmentTransaction.add(R.id.activity_create_audit_container, mFragment);
                fragmentTransaction.commit();
            } else if (auditId >= 0) {
                mFragment = CreateAuditFragment.newInstanceForEdit(auditId, facilityId, taskId >= 0 ? taskId : null);
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.add(R.id.activity_create_audit_container, mFragment);
                fragmentTransaction.commit();
            }
        }

        // When neither id was given, no fragment is created, so the null check keeps a click from
        // failing.
        createButton.setOnClickListener(v -> {
            if (mFragment != null) mFragment.saveChanges();
        });
    }


    @Override
    public void onAuditLoaded(RemoteAudit audit) {

    }


    @Override
    public void onAuditDeleted(RemoteAudit audit){

    }

    @Override
    public void onAuditShared(RemoteAudit audit) {
        finish();
    }

    @Override
    public void onAuditUpdated(RemoteAudit audit) {
        // A null audit leaves the form open; otherwise AuditActivity opens for the saved id, and
        // this screen finishes so Back does not return to it.
        if (audit != null) {
            Intent intent = new Intent(this, AuditActivity.class);
            intent.putExtra("audit_id", audit.getId());
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onRefresh() {
        // Reports the deletion to the caller through the result extra before closing.
        Intent intent = new Intent();
        intent.putExtra("outIsAuditDeleted", true);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * EventBus delivers this while the activity is registered between onStart and onStop, and it
     * follows the same path as onAuditUpdated.
     */
    public void onEvent(AuditHolder eventHolder) {
        if (eventHolder.mAudit != null) {
            Intent intent = new Intent(this, AuditActivity.class);
            intent.putExtra("audit_id", eventHolder.mAudit.getId());
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        super.onStop();
    }
}
