/*
 * Shows the user's tasks in a list, loaded from the content provider's task URI through a
 * CursorLoader and filtered to hide completed ones unless the checkbox is ticked. onCreateView
 * builds the full and filtered lists, acquires the provider client and binds the adapter to the
 * filtered list; onStart then starts the loader whose results fill both lists. Between onResume
 * and onPause the fragment listens for sync broadcasts and bus events, and it may start a task
 * sync service. A template-details broadcast opens the audit creation screen, and a
 * corrective-action event walks corrective action, audit item and audit rows to open the audit
 * item pager.
 */
package com.belmenix.audit.fragments.tasks;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belmenix.audit.R;
import com.belmenix.audit.activities.AuditItemPagerActivity;
import com.belmenix.audit.activities.CreateOrUpdateAuditActivity;
import com.belmenix.audit.models.remote.RemoteAudit;
import com.belmenix.audit.models.remote.RemoteAuditItem;
import com.belmenix.audit.models.remote.RemoteCorrectiveAction;
import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.models.remote.containers.tasks.RemoteNotification;
import com.belmenix.audit.providers.NMKContentProvider;
import com.belmenix.audit.services.SyncTasksService;
import com.belmenix.audit.views.WrapContentLinearLayoutManager;

import app.audit.ui.BaseFragment;
import app.core.listeners.BaseToolbarActivity;
import app.events.NotificationHolder;
import com.belmenix.audit.utils.NetworkUtil;
import app.session.UserSession;
import app.sync.SyncSettings;
import app.database.tables.AuditItemTable;
import app.database.tables.AuditTable;
import app.database.tables.CorrectiveActionTable;
import app.database.tables.TasksTable;
import app.audit.adapter.TaskAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own loader callback and as the subscriber for notification events, so the loader and
 * bus calls below all route back into this instance.
 */
public class TasksFragment extends BaseFragment implements TaskFragmnetView.View, LoaderManager.LoaderCallbacks {
    /**
     * The same list instance the adapter was built with, so it is always cleared and refilled in
     * place and never reassigned after onCreateView.
     */
    public List<RemoteNotification> mNotifcationListTOShow;
    public CheckBox switchCompatShowAllAction;
    public RecyclerView listOfRecycleTask;
    public TaskAdapter adapter;

    /**
     * Holds the last notification delivered to onEvent; the broadcast receiver reads its task id
     * when launching audit creation.
     */
    public RemoteNotification remoteNotification;
    /**
     * Acquired in onCreateView and shared by the onEvent lookups and the adapter; onDestroyView
     * closes it on API 24 and above.
     */
    private ContentProviderClient mProvider;
    public RemoteFacility mFacility;
    /**
     * Every task from the last load, kept so the checkbox can refilter without querying again.
     */
    public  List<RemoteNotification> mNotificaionsList;

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        final Cursor cursor = (Cursor) data;
        switch (loader.getId()) {
            case 1600000000:
                // Clearing first makes a reload replace the previous rows instead of appending to
                // them; a null or empty cursor leaves both lists empty.
                mNotificaionsList.clear();
                mNotifcationListTOShow.clear();

                if (cursor != null && cursor.getCount() > 0) {

                    cursor.moveToFirst();

                    while (!cursor.isAfterLast()) {
                        RemoteNotification remoteNotification = new RemoteNotification(cursor);
                        mNotificaionsList.add(remoteNotification);

                        // Same rule as the checkbox listener: every task when checked, otherwise
                        // only those not completed.
                        if (switchCompatShowAllAction.isChecked() || !remoteNotification.getCompleted())
                            mNotifcationListTOShow.add(remoteNotification);

                        cursor.moveToNext();
                    }
                }

                // The adapter holds the shown list by reference, so it only needs to be told the
                // contents changed.
                adapter.notifyDataSetChanged();
                break;

        }

    }

    @Override
    public void onLoaderReset(Loader loader) {

    }


    /**
     * Bus handler, live only between onResume and onPause; for a corrective-action notification
     * with an original item it resolves the owning audit through three provider queries and opens
     * its item pager.
     */
    public void onEvent(NotificationHolder notificationHolder) {

        RemoteNotification notification = notificationHolder.mNotification;

        if (notification != null) {

            remoteNotification = notification;

            if (remoteNotification.getItemType().equals("corrective_action")) {
                if (notificationHolder.mNotification.getOriginal() != null) {

                    final Long localCorrectiveActionItemId = notificationHolder.mNotification.getOriginal().getId();
                    Long localAuditItemId;

                    // Finds the corrective action whose item id equals the original's id; each
                    // cursor is closed by try-with-resources and only the first matching row is
                    // used at every step.
                    try (Cursor cursor = mProvider.query(NMKContentProvider.ProviderUris.CORRECTIVE_ACTION_URI, CorrectiveActionTable.ALL_COLUMNS, "corrective_action_correctiveActionItemId=? ", new String[]{"" + localCorrectiveActionItemId}, null)) {
                        if (cursor.moveToFirst()) {

                            RemoteCorrectiveAction remoteCorrectiveAction = new RemoteCorrectiveAction(cursor);

                            localAuditItemId = remoteCorrectiveAction.getmLocalAuditItemId();


                            // Looks up the audit item by the local id stored on the corrective
                            // action.
                            try (Cursor cursor1 = mProvider.query(NMKContentProvider.ProviderUris.AUDIT_ITEMS_URI, AuditItemTable.ALL_COLUMNS, "auditItem__id=? ", new String[]{"" + localAuditItemId}, null)) {


                                if (cursor1.moveToFirst()) {

                                    RemoteAuditItem remoteAuditItem = new RemoteAuditItem(cursor1);

                                    Long auditId = remoteAuditItem.getLocalAuditId();

                                    // Looks up the audit by the local audit id stored on the audit
                                    // item.
                                    try (Cursor cursor2 = mProvider.query(NMKContentProvider.ProviderUris.AUDITS_URI, AuditTable.ALL_COLUMNS, "audit__id=? ", new String[]{"" + auditId}, null)) {


                                        if (cursor2.moveToFirst()) {
                                            RemoteAudit remoteAudit = new RemoteAudit(cursor2);

                                            // Passes the ids of the audit and item rows just read,
                                            // then finishes the host activity so the pager
                                            // replaces it.
                                            Intent intent = new Intent(getActivity(), AuditItemPagerActivity.class);
                                            intent.putExtra("inAuditId", remoteAudit.getId());
                                            intent.putExtra("inSelectedAuditItemId", remoteAuditItem.getId());
                                            startActivity(intent);

                                            getActivity().finish();

                                        }

                                    }

                                }
                            }


                        }

                    } catch (RemoteException re) {
                        // A provider failure is only logged, and no screen is opened.
                        re.printStackTrace();
                    }
                }
            } else if (remoteNotification.getItemType().equals("incident_corrective_action")) {


            }


        }
    }

    /**
     * Handles completion and error broadcasts from the sync services; it dismisses the host's
     * progress dialog first, whatever the action.
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            BaseToolbarActivity baseActivity = (BaseToolbarActivity) getActivity();

            if (baseActivity != null) {
                baseActivity.dismissProgressDialog();
            }

            if (action.equals("com.belmenix.audit.services.FETCH_TASKS_COMPLETED")) {
            } else if (action.equals("com.belmenix.audit.services.FETCH_PUBLIC_TEMPLATES_COMPLETED")) {


            } else if (action.equals("com.belmenix.audit.services.FETCH_PUBLIC_TEMPLATE_DETAILS_COMPLETED")) {

                // Public and company template branches read differently named extras for the
                // launch flag and template id, so each must match its own sender.
                boolean launchActivity = intent.getBooleanExtra("out_launchActivity", false);

                if (!launchActivity) {
                    return;
                }

                // Get local id from the broadcast intent
                long templateLocalId = intent.getLongExtra("inTemplateLocalId", -1);

                // A missing template id arrives as -1, and a missing facility is sent as -1 as
                // well.
                Intent intentCreateAudit = new Intent(getActivity(), CreateOrUpdateAuditActivity.class);
                intentCreateAudit.putExtra("inTemplateId", templateLocalId);
                intentCreateAudit.putExtra("inTask", remoteNotification.getmTaskID());
                intentCreateAudit.putExtra("inFacilityId", mFacility != null ? mFacility.getId() : -1);

                getActivity().startActivity(intentCreateAudit);
                getActivity().finish();

            } else if (action.equals("com.belmenix.audit.services.FETCH_COMPANY_TEMPLATE_DETAILS_COMPLETED")) {
                boolean launchActivity = intent.getBooleanExtra("outLaunchActivity", false);

                if (!launchActivity) {
                    return;
                }

                // Get local id from the broadcast intent
                long templateLocalId = intent.getLongExtra("outTemplateLocalId", -1);

                Intent intentCreateAudit = new Intent(getActivity(), CreateOrUpdateAuditActivity.class);
                intentCreateAudit.putExtra("inTemplateId", templateLocalId);
                intentCreateAudit.putExtra("inTask", remoteNotification.getmTaskID());
                intentCreateAudit.putExtra("inFacilityId", mFacility != null ? mFacility.getId() : -1);

                getActivity().startActivity(intentCreateAudit);

                getActivity().finish();

            } else if (action.equals("com.belmenix.audit.services.FETCH_PUBLIC_TEMPLATES_ERROR")) {

                // Only the public template error action shows the no-internet toast.
                Toast toast = Toast.makeText(getActivity(), R.string.error_no_internet_connection, Toast.LENGTH_LONG);
                toast.show();

            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.belmenix.audit.services.FETCH_TASKS_COMPLETED");
        filter.addAction("com.belmenix.audit.services.FETCH_PUBLIC_TEMPLATES_COMPLETED");
        filter.addAction("com.belmenix.audit.services.FETCH_PUBLIC_TEMPLATES_ERROR");
        filter.addAction("com.belmenix.audit.services.FETCH_PUBLIC_TEMPLATE_DETAILS_COMPLETED");
        filter.addAction("com.belmenix.audit.services.FETCH_COMPANY_TEMPLATE_DETAILS_COMPLETED");

        // From API 26 the receiver is registered as not exported, so it is kept from other apps'
        // broadcasts.
        if (Build.VERSION.SDK_INT >= 26) {
            getActivity().registerReceiver(mBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else
            getActivity().registerReceiver(mBroadcastReceiver, filter);

        // Registration here is undone in onPause, so events are delivered only while the fragment
        // is resumed.
        de.greenrobot.event.EventBus.getDefault().register(this);

        // Start sync service to refresh user tasks
        Activity activity = getActivity();

        // A task sync starts only when a user is logged in, the network check passes and sync is
        // enabled; otherwise the list shows what is already stored.
        if (UserSession.INSTANCE.isLoggedIn()) {
            if (NetworkUtil.isCurrentlyConnectedWithoutWifiOnly(activity)) {
                if (SyncSettings.isSyncEnabled()) {
                    Intent intentSync = new Intent(activity, SyncTasksService.class);
                    intentSync.setAction("android.intent.action.SYNC");
                    activity.startService(intentSync);
                }
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        Loader<Cursor> loader = null;
        String[] columns = null;
        // Only the task list is loaded here
        switch (id) {
            case 1600000000:
                columns = TasksTable.ALL_COLUMNS;
                // No selection or sort order, so every task row comes back in the provider's
                // default order.
                loader = new CursorLoader(
                        getActivity(),
                        NMKContentProvider.ProviderUris.TASK_URI,
                        columns,
                        null,
                        null,
                        null
                );
                break;

        }
        return loader;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tasks_fragment, container, false);


        listOfRecycleTask = (RecyclerView) rootView.findViewById(R.id.list_of_recycle_task);


        switchCompatShowAllAction = (CheckBox) rootView.findViewById(R.id.switch_compat_show_all_action);

        ContentResolver cr = getActivity().getContentResolver();
        // Released in onDestroyView, so queries after the view is destroyed cannot rely on it.
        mProvider = cr.acquireContentProviderClient(Uri.parse("content://com.belmenix.audit.providers.NMKContentProvider"));


        // Refilters from the full list in memory, so toggling needs no new load.
        switchCompatShowAllAction.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                mNotifcationListTOShow.clear();
                if (b) {

                    mNotifcationListTOShow.addAll(mNotificaionsList);

                } else
                    for (RemoteNotification remoteNotification : mNotificaionsList) {

                        if (!remoteNotification.getCompleted())
                            mNotifcationListTOShow.add(remoteNotification);
                    }

                adapter.notifyDataSetChanged();
            }
        });
        listOfRecycleTask.setHasFixedSize(false);

        // Both lists are created here, before onStart starts the loader that fills them.
        mNotificaionsList = new ArrayList<>();
        mNotifcationListTOShow = new ArrayList<>();
        // The adapter also receives the provider client, so it shares its lifetime with the view.
        adapter = new TaskAdapter(mNotifcationListTOShow, mProvider);

        LinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(getActivity());

        listOfRecycleTask.setLayoutManager(linearLayoutManager);
        listOfRecycleTask.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The client is closed only on API 24 and above.
        if (Build.VERSION.SDK_INT >= 24)
            mProvider.close();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so each resume registers the receiver exactly
        // once.
        getActivity().unregisterReceiver(mBroadcastReceiver);

        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        LoaderManager supportLoaderManager = getActivity().getSupportLoaderManager();

        // If the loader already exists its last data is delivered again instead of starting a new
        // query.
        supportLoaderManager.initLoader(1600000000, null, this);

    }



}
