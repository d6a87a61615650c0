/*
 * Shows registers in an expandable list and opens the legislation document behind a tapped
 * activity. A RegisterViewModel supplies registers and their activities through LiveData, which
 * refreshes a RegisterExpandableAdapter that shares the mRegisterItems list. Taps arrive as
 * ActivityListItem events on an EventBus registered in onStart. A register tap expands it and
 * loads its activities. An activity tap either loads its legislation remotely and waits for the
 * "Legislation_Loaded_URI" broadcast, or goes straight to openLegislation when offline.
 * openLegislation then picks a PDF viewer, a web view, a support dialog or a message.
 */
package app.audit.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.method.LinkMovementMethod;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.R;
import com.belmenix.audit.activities.PDFViewActivity;
import com.belmenix.audit.activities.WebViewActivity;
import com.belmenix.audit.models.MediaContent;
import com.belmenix.audit.models.remote.RemoteActivity;
import com.belmenix.audit.models.remote.RemoteActivityLegislation;
import com.belmenix.audit.models.remote.RemoteRegister;
import com.belmenix.audit.views.WrapContentLinearLayoutManager;

import androidx.lifecycle.ViewModelProvider;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.h6ah4i.android.widget.advrecyclerview.decoration.SimpleListDividerDecorator;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import app.events.ActivityListItem;
import app.audit.adapter.RegisterExpandableAdapter;
import app.audit.query.RegisterViewModel;
import app.audit.ui.rows.AuditItemRow;
import com.belmenix.audit.utils.NetworkUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

public class AuditFragment2 extends BaseFragment {
    /**
     * Bundle key under which onSaveInstanceState stores the expand/collapse state that
     * onCreateView reads back.
     */
    private static final String SAVED_STATE_EXPANDABLE_ITEM_MANAGER = "RecyclerViewExpandableItemManager";
    public static boolean needTOConnected = false;
    private RecyclerView recyclerView;
    private Chip mAuditCompletedChip;
    private AuditItemRow mSelectedItem;
    private MenuItem mSearchMenuItem;
    private String mSearchStr = "";
    private boolean isFirstTimeOpened = true;
    /**
     * Ids of registers the user has expanded, kept so the register observer can put them back into
     * the model when the list reloads.
     */
    private HashSet<Long> mRegisterSelectedItems;
    public AuditFragment2.LegislationLoadReceiver legislationLoadReceiver;
    private SearchView mSearchView;
    private RecyclerViewExpandableItemManager mRecyclerViewExpandableItemManager;
    private RecyclerView.Adapter mWrappedAdapter;
    private RegisterExpandableAdapter mAuditItemAdapter;
    private WrapContentLinearLayoutManager mLayoutManager;
    private long mAuditItemIdToShowAfterLoad = 0;
    private ActionMode mMode;
    private RegisterViewModel mModel;
    private AlertDialog mAlertDialog;
    /**
     * The same list instance is handed to the adapter in onCreateView, so it must be changed in
     * place rather than replaced.
     */
    private List<RemoteRegister> mRegisterItems;

    public AuditFragment2() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mRegisterItems = new ArrayList<RemoteRegister>();
        mRegisterSelectedItems = new HashSet<>();
        this.legislationLoadReceiver = new AuditFragment2.LegislationLoadReceiver();

        mModel = new ViewModelProvider(this).get(RegisterViewModel.class);
        // The observer is bound to the fragment's lifecycle, so updates arrive only while it is
        // started and stop when it is destroyed.
        mModel.getRegisters(requireActivity()).observe(this, register -> {
            // A null or empty result leaves the current items on screen instead of blanking the
            // list.
            if (register != null && !register.isEmpty()) {
                // Clearing and refilling keeps the adapter's reference valid; assigning a new list
                // would leave the adapter showing stale data.
                mRegisterItems.clear();

                mRegisterItems.addAll(register);
                // Streams need API 24, so on older devices the model's register is not restored
                // from the selection.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    if(mModel.getRegister()!=null){

                        // Keeps only registers whose ids were expanded before, in the order of the
                        // new list. For example, with selections {3, 7} and a new list ordered 7,
                        // 3, setRegister is called with 7 and then 3, so 3 is left in the model.
                        List<RemoteRegister> selectedItems = register.stream()
                                .filter(d -> mRegisterSelectedItems.contains(d.getId()))
                                .collect(Collectors.toList());

                        for (RemoteRegister item:selectedItems
                             ) {
                            mModel.setRegister(item);
                        }
                    }

                }
                // Relies on mAuditItemAdapter having been built in onCreateView.
                mAuditItemAdapter.notifyDataSetChanged();
            }
        });


        // Activities for an expanded register are already reachable through the adapter's data, so
        // a full refresh is enough to show them.
        mModel.getRegisterActivities().observe(this, activities -> {
            if (activities != null) {

                mAuditItemAdapter.notifyDataSetChanged();
            }
        });


    }

    /**
     * Tears down the list before the view goes away so the manager, recycler and wrapped adapter
     * no longer point at each other.
     */
    @Override
    public void onDestroyView() {

        if (mRecyclerViewExpandableItemManager != null) {
            // The expandable manager is released first, while the recycler it is attached to still
            // exists.
            mRecyclerViewExpandableItemManager.release();
            mRecyclerViewExpandableItemManager = null;
        }

        if (recyclerView != null) {
            // Removing the animator and adapter detaches the recycler from the wrapped adapter
            // before that adapter's wrappers are released.
            recyclerView.setItemAnimator(null);
            recyclerView.setAdapter(null);
            recyclerView = null;
        }
        if (mWrappedAdapter != null) {
            WrapperAdapterUtils.releaseAll(mWrappedAdapter);
            mWrappedAdapter = null;
        }


        mLayoutManager = null;
        super.onDestroyView();
    }

    /**
     * Delivered by EventBus while the fragment is registered between onStart and onStop.
     */
    public void onEvent(ActivityListItem item) {
        switch (item.getActionType()) {
            case REGISTER_CLICK:
                // The event's index is a position in mRegisterItems, so it must match the list the
                // adapter is currently showing.
                RemoteRegister register = mRegisterItems.get(item.getItemIndex());
                // An expanded register is being collapsed, so it only leaves the selection; the
                // model keeps its current register.
                if (item.isExpanded()) {
                    mRegisterSelectedItems.remove(register.getId());
                } else {

                    mModel.setRegister(register);
                    mRegisterSelectedItems.add(register.getId());
                    // The model's current register is set before the load, and the result comes
                    // back through getRegisterActivities.
                    mModel.loadActivities(getActivity(),register);
                }
                break;

            case ACTIVITY_CLICK:
                RemoteActivity remoteActivity = item.remoteActivity;
                // An activity with no legislation id has nothing to open, so the user only gets a
                // notice.
                if (remoteActivity.getLegislation_id() == null) {

                    showMessage(getString(R.string.legislation_not_found));
                } else {
                    mModel.setRemoteActivity(remoteActivity);
                    // When connected, a progress indicator is shown and the remote load runs. Its
                    // result arrives through LegislationLoadReceiver, which hides the progress and
                    // calls openLegislation(true). Offline, openLegislation(false) works only from
                    // what the model already holds.
                    boolean isConnected = NetworkUtil.isCurrentlyConnectedWithoutWifiOnly(NMKApplication.getAppContext());
                    if (isConnected) {
                        showStatus(R.string.progress_loading_legislation, R.string.progress_loading_legislation);
                        mModel.loadRemoteActivityLegislation(getActivity(), remoteActivity);
                    } else {
                        openLegislation(isConnected);
                    }

                }

                break;


        }
    }

    /**
     * success tells the method whether a fresh load was attempted, and decides between "try again"
     * and "connect and try again" messages. Every branch that does not start an activity or show
     * the support dialog sets message and falls through to showMessage.
     */
    public final void openLegislation(boolean success) {
        String message;
        RemoteActivityLegislation legislation = mModel.loadLegislation(mModel.getRemoteActivity().getLegislation_id());

        if (legislation != null) {
            if (legislation.getDocumentUrl() != null) {

                // A document URL with media content id 0 means there is no stored document, which
                // gives document_not_found.
                if (legislation.getMediaContentId() == 0) {
                    message = getString(R.string.document_not_found);
                } else {
                    MediaContent mediaContent = mModel.loadMediaContent(legislation.getMediaContentId());

                    if (mediaContent == null) {
                        // The media content is missing locally: after a load attempt the user is
                        // asked to retry; offline they are asked to connect first.
                        if (success) {
                            message = getString(R.string.try_again);
                        } else {
                            message = getString(R.string.please_connect_try_Again);
                        }
                    } else {
                        File file = new File(mediaContent.getPath());
                        // The PDF viewer is opened only when the stored file is really on disk,
                        // and its path is passed in the "filePath" extra.
                        if (file.exists()) {
                            Intent intent = new Intent(getActivity(), PDFViewActivity.class);
                            intent.putExtra("filePath", mediaContent.getPath());
                            startActivity(intent);
                            return;
                        } else {
                            message = getString(R.string.unable_download_legislation_try_again);
                        }
                    }
                }

            } else {
                // With no document URL but a plain URL, the web view is opened, receiving
                // getHttpsUrl in the same "filePath" extra.
                if (legislation.getUrl() != null) {
                    Intent webIntent = new Intent(getActivity(), WebViewActivity.class);
                    webIntent.putExtra("filePath", legislation.getHttpsUrl());
                    startActivity(webIntent);
                    return;
                } else {
                    // No document and no URL after a load means the document is not available. A
                    // dialog offers to contact support, handled by SupportEmailListener, or to
                    // dismiss it through LegislationDismissListener. It returns without the plain
                    // message.
                    if (success) {
                        message = getString(R.string.document_not_purchased);
                        String title = message;

                        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
                        builder.backgroundColor(getResources().getColor(android.R.color.white));
                        builder.titleColor(getResources().getColor(android.R.color.black));
                        builder.cancelable(false);
                        // With autoDismiss off, the dialog closes only when the button listeners
                        // close it.
                        builder.autoDismiss(false);
                        builder.title(title);
                        builder.onPositive(new SupportEmailListener(this, legislation));
                        builder.positiveText(R.string.contact_soutient);
                        builder.positiveColor(getResources().getColor(android.R.color.black));
                        builder.onNegative(new LegislationDismissListener(this));
                        builder.negativeText(android.R.string.cancel);
                        int color = getResources().getColor(android.R.color.black);
                        builder.negativeColor(color);
                        // make links in the message clickable
                        builder.show().getTitleView().setMovementMethod(LinkMovementMethod.getInstance());
                        return;

                    } else {
                        message = getString(R.string.please_connect_try_Again);
                    }
                }
            }
        } else {
            // No legislation record: offline this asks for a connection, after a load it reports
            // that no legislation was found.
            if (!success) {
                message = getString(R.string.please_connect_try_Again);
            } else {
                message = getString(R.string.legislation_not_found);

            }
        }

        showMessage(message);
    }

    /**
     * Shows a non-cancelable dialog titled with message and a single OK button.
     */
    public void showMessage(String message) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.backgroundColor(getResources().getColor(android.R.color.white));
        builder.titleColor(getResources().getColor(android.R.color.black));
        builder.cancelable(false);
        // autoDismiss is off, so the positive callback below has to dismiss the dialog itself.
        builder.autoDismiss(false);
        builder.title(message);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {

                dialog.dismiss();


            }
        });
        builder.positiveText(android.R.string.ok);
        builder.positiveColor(getResources().getColor(android.R.color.black));
        // The link movement method makes links in the title text clickable.
        builder.show().getTitleView().setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout's root layout params are not resolved
        // against a container.
        View view = inflater.inflate(R.layout.fragment_audit, null, false);

        setHasOptionsMenu(true);
        isFirstTimeOpened = true;

        recyclerView = (RecyclerView) view.findViewById(R.id.fragment_checklist_item_list_rv);

        // On recreation this restores which groups were expanded. On first creation the state is
        // null, and the manager starts with its defaults.
        final Parcelable savedState = savedInstanceState != null ? savedInstanceState.getParcelable(SAVED_STATE_EXPANDABLE_ITEM_MANAGER) : null;
        mRecyclerViewExpandableItemManager = new RecyclerViewExpandableItemManager(savedState);

        mLayoutManager = new WrapContentLinearLayoutManager(getActivity());
        // The adapter receives mRegisterItems itself, which is why the observers in onCreate only
        // mutate that list.
        mAuditItemAdapter = new RegisterExpandableAdapter(mRegisterItems);

        mWrappedAdapter = mRecyclerViewExpandableItemManager.createWrappedAdapter(mAuditItemAdapter);

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(mWrappedAdapter);  // requires *wrapped* adapter
        recyclerView.setHasFixedSize(false);
        Drawable drawable = getResources().getDrawable(R.drawable.list_divider);
        recyclerView.addItemDecoration(new SimpleListDividerDecorator(drawable, true));

        // The manager is attached after the layout manager and wrapped adapter are set on the
        // recycler.
        mRecyclerViewExpandableItemManager.attachRecyclerView(recyclerView);


        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Saves the expand state under the key that onCreateView reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (mRecyclerViewExpandableItemManager != null) {
            outState.putParcelable(
                    SAVED_STATE_EXPANDABLE_ITEM_MANAGER,
                    mRecyclerViewExpandableItemManager.getSavedState());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (legislationLoadReceiver != null) {
            // Catches the broadcast sent when a remote legislation load finishes. On API 26 and
            // above it is registered with the not-exported flag.
            IntentFilter filter = new IntentFilter("Legislation_Loaded_URI");
            int version = Build.VERSION.SDK_INT;
            if (version >= Build.VERSION_CODES.O) {
                getActivity().registerReceiver(legislationLoadReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                getActivity().registerReceiver(legislationLoadReceiver, filter);
            }

        }
        // Registering here makes onEvent receive ActivityListItem events while the fragment is
        // started.
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // unregister here to pair with the registration in onStart
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        if (legislationLoadReceiver != null) {
            getActivity().unregisterReceiver(legislationLoadReceiver);
        }
        // Any dialog kept in mAlertDialog is closed so it does not outlive the visible fragment.
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }


    /**
     * Ends the remote load started by an activity tap: it hides the progress and opens the
     * legislation, treating the load as attempted.
     */
    public class LegislationLoadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            hideProgress();
            openLegislation(true);
        }
    }

}
