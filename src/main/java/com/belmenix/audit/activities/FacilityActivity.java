/*
 * Hosts FacilityEditFragment to edit the facility passed as the "inFacility" extra, or to create
 * one when that extra is absent. onCreate sets the title and save button, adds the fragment unless
 * one was restored, and routes the save button to the fragment's save. When the FacilityListener
 * callbacks fire, the activity either returns the selected facility to its caller under
 * "outFacility" or just closes.
 */
package com.belmenix.audit.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belmenix.audit.R;
import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.models.remote.RemoteObjectWithAuth;

import androidx.fragment.app.FragmentTransaction;

import app.listeners.FacilityListener;
import app.audit.ui.FacilityEditFragment;
import app.core.listeners.BaseToolbarActivity;

public class FacilityActivity extends BaseToolbarActivity implements FacilityListener {

    private FacilityEditFragment mFragment;

    @Override
    public int getLayoutId() {
        return R.layout.activity_facility;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RemoteFacility initialFacility = getIntent().getParcelableExtra("inFacility");

        final TextView saveButton = findViewById(R.id.save_button);

        final androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (initialFacility != null) {
            actionBar.setTitle(getString(R.string.edit_facility));
            saveButton.setText(R.string.action_save);
            // The facility is cast to RemoteObjectWithAuth, and the save button shows only when
            // its auth allows updates; in create mode the button keeps its layout visibility.
            saveButton.setVisibility(((RemoteObjectWithAuth) initialFacility).getAuth().canUpdate() ? View.VISIBLE : View.GONE);
        } else {
            actionBar.setTitle(getString(R.string.new_facility));
            saveButton.setText(R.string.create_facility);
        }

        mFragment = (FacilityEditFragment) getSupportFragmentManager().findFragmentById(R.id.activity_facility_container);
        // After recreation the restored fragment is reused; otherwise a new one is added, so
        // mFragment is set before the click listener below uses it.
        if (mFragment == null) {
            if (initialFacility != null) {
                mFragment = new FacilityEditFragment();
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                if (mFragment.getArguments() == null) {
                    Bundle bundle = new Bundle();
                    // The fragment receives the facility under the same key that the activity read
                    // it from.
                    bundle.putParcelable("inFacility", initialFacility);
                    mFragment.setArguments(bundle);
                }
                fragmentTransaction.add(R.id.activity_facility_container, mFragment);
                fragmentTransaction.commit();
            } else {
                mFragment = new FacilityEditFragment();
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                if (mFragment.getArguments() == null) {
                    // Create mode gets an empty bundle, so the fragment is given a non-null
                    // arguments bundle.
                    mFragment.setArguments(new Bundle());
                }
                fragmentTransaction.add(R.id.activity_facility_container, mFragment);
                fragmentTransaction.commit();
            }
        }

        saveButton.setOnClickListener(v -> mFragment.save());
    }

    @Override
    public void onFacilitySelected(RemoteFacility facility) {
        // A null facility leaves the activity open and sets no result.
        if (facility != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("outFacility", facility);
            Intent returnIntent = new Intent();
            returnIntent.putExtras(bundle);
            // 0xffffffff is -1 as an int, the same value as Activity.RESULT_OK.
            setResult(0xffffffff, returnIntent);
            finish();
        }
    }

    @Override
    public void onFacilityCleared() {
        finish();
    }
}
