/*
 * Loads the facilities of the session user's company off the main thread and shows them in a
 * RecyclerView, then hands the one the user taps back to the calling screen. onCreate wires the
 * adapter to mFacilities and starts the load, and showFacilities refills that same list on the
 * main thread. Taps arrive as ListFacilityClickEvent on the default EventBus, which delivers them
 * here only between onStart and onStop.
 */
package com.belmenix.audit.activities;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belmenix.audit.R;
import com.belmenix.audit.events.ListFacilityClickEvent;
import com.belmenix.audit.models.remote.RemoteCompany;
import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.models.remote.RemoteUser;
import com.belmenix.audit.views.adapters.ListFacilityAdapter;

import app.audit.query.FacilityListLoader;
import app.core.listeners.BaseToolbarActivity;
import app.session.UserSession;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the facilities of the user's company; the one tapped goes back to the caller as "outFacility".
 */
public class ListFacilityActivity extends BaseToolbarActivity {

    /**
     * The adapter gets this list by reference, so it is only ever cleared and refilled, never
     * replaced.
     */
    private final List<RemoteFacility> mFacilities = new ArrayList<>();
    private ListFacilityAdapter mAdapter;
    private TextView mEmptyLabel;

    @Override
    public int getLayoutId() {
        return R.layout.activity_list_facility;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_activity_list_facility);

        mEmptyLabel = findViewById(R.id.list_facility_empty_label);
        RecyclerView recyclerView = findViewById(R.id.list_facility_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ListFacilityAdapter(mFacilities);
        recyclerView.setAdapter(mAdapter);

        loadFacilities();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop limits event delivery to the time the
        // screen is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    public void onEvent(ListFacilityClickEvent event) {
        RemoteFacility facility = event.getmFacility();
        // An event without a facility is ignored and the screen stays open.
        if (facility != null) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("outFacility", facility);
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        }
    }

    private void loadFacilities() {
        RemoteUser user = UserSession.INSTANCE.getUser();
        RemoteCompany company = user != null ? user.getCompany() : null;
        // With no user or no company in the session, the loader gets a null company id.
        Long companyId = company != null ? company.getCompanyId() : null;
        final ContentResolver resolver = getContentResolver();
        final FacilityListLoader loader = new FacilityListLoader(resolver, companyId);
        // The query runs on AsyncTask's background executor, and only its result crosses back to
        // the main thread, where views may be touched.
        AsyncTask.execute(() -> {
            final List<RemoteFacility> facilities = loader.invoke(resolver);
            runOnUiThread(() -> showFacilities(facilities));
        });
    }

    private void showFacilities(List<RemoteFacility> facilities) {
        // The query can finish after the user has left, so a finishing activity's views are not
        // updated.
        if (isFinishing()) {
            return;
        }
        mFacilities.clear();
        mFacilities.addAll(facilities);
        mAdapter.notifyDataSetChanged();
        // Example: zero facilities returned shows the empty label, and one or more hides it.
        mEmptyLabel.setVisibility(mFacilities.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
