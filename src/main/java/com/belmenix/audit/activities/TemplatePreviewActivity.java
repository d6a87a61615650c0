/*
 * Reads the template and the optional facility from the intent, titles the toolbar and builds a
 * TemplateViewModel keyed on the template id. TemplateObserver and TemplatePreviewClickListener
 * each receive this activity, and the model, facility id and button are public fields.
 * TemplatePreviewFragment shows the body and receives the template id in "inLocalTemplateId".
 */
package com.belmenix.audit.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.belmenix.audit.R;
import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.models.remote.RemoteTemplate;

import app.audit.query.TemplateViewModel;
import app.audit.query.TemplateViewModelFactory;
import app.audit.ui.TemplatePreviewFragment;
import app.core.listeners.BaseToolbarActivity;
import app.core.listeners.TemplateObserver;
import app.core.listeners.TemplatePreviewClickListener;

/**
 * A template's sections, items and media (extras "inTemplate" and, optionally, "inFacility"),
 * with the button that creates an audit from it or, for a locked template, contacts sales.
 */
public class TemplatePreviewActivity extends BaseToolbarActivity {

    public TemplateViewModel mModel;
    /**
     * Stays -1 when the screen was opened without a facility.
     */
    public long facilityId = -1;
    public TextView mCreateNewAuditButton;

    @Override
    public int getLayoutId() {
        return R.layout.activity_template_preview;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // "inTemplate" is required, because its title and id are read with no null check.
        RemoteTemplate template = getIntent().getParcelableExtra("inTemplate");
        RemoteFacility facility = getIntent().getParcelableExtra("inFacility");
        if (facility != null) {
            facilityId = facility.getId();
        }
        getSupportActionBar().setTitle(template.getTitle());
        // ViewModelProvider returns the same model after a rotation, and the factory is used only
        // when no model exists yet.
        mModel = new ViewModelProvider(this, new TemplateViewModelFactory(template.getId())).get(TemplateViewModel.class);
        mCreateNewAuditButton = findViewById(R.id.create_audit_button);
        mCreateNewAuditButton.setOnClickListener(new TemplatePreviewClickListener(this));
        mModel.getTemplate().observe(this, new TemplateObserver(this));
        // The fragment is added on first creation only; after that the FragmentManager restores
        // it.
        if (savedInstanceState == null) {
            TemplatePreviewFragment fragment = new TemplatePreviewFragment();
            Bundle args = new Bundle();
            args.putLong("inLocalTemplateId", template.getId());
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.activity_template_preview_container, fragment)
                    .commit();
        }
    }
}
