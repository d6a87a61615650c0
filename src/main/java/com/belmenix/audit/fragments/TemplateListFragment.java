/*
 * Shows a searchable list of templates for one facility in four sections: company, downloaded,
 * purchased and public. A fragment-scoped ViewModel pushes categorized templates and a download
 * set. Each templates update is kept in mTemplates and rebuilt into mTemplateItems, filtered by
 * the current search text. Sync requests go through OfflineSyncKt, and their completion broadcasts
 * are handled only while the fragment is resumed. Row button taps arrive as EventBus
 * TemplateClickedEvents and lead to a preview, a purchase email, a download or a new audit,
 * depending on the button type.
 */
package com.belmenix.audit.fragments;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ShareCompat;
import androidx.core.view.MenuItemCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belmenix.audit.R;
import com.belmenix.audit.activities.CreateOrUpdateAuditActivity;
import com.belmenix.audit.activities.TemplatePreviewActivity;
import com.belmenix.audit.events.TemplateClickedEvent;
import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.models.remote.RemoteTemplate;
import com.belmenix.audit.singleton.AuditSingleton;
import com.belmenix.audit.singleton.TemplateSingleton;
import com.belmenix.audit.utils.NetworkUtil;
import com.belmenix.audit.viewmodels.CategorizedTemplates;
import com.belmenix.audit.viewmodels.TemplateListViewModel;
import com.belmenix.audit.views.adapters.TemplateAdapter;
import com.belmenix.audit.views.adapters.recyclerItems.TemplateRecyclerItem;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import de.greenrobot.event.EventBus;

import app.audit.tasks.OfflineSyncKt;
import app.audit.ui.BaseFragment;
import app.core.listeners.BaseToolbarActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that manages the template list screen with the different kinds of templates
 */
public class TemplateListFragment extends BaseFragment {

    /**
     * updateListView clears and refills this same list in place and then notifies the adapter that
     * was constructed around it in onCreateView.
     */
    private List<TemplateRecyclerItem> mTemplateItems;
    private TemplateAdapter mTemplateAdapter;
    private RemoteFacility mFacility;
    /**
     * Current filter text. It starts from the arguments, is replaced by any saved state, and then
     * follows every query change; null or empty means no filtering.
     */
    private String mSearchStr = null;
    private SearchView mSearchView; // for searching templates
    private MenuItem mSearchMenuItem;
    /**
     * Stays null until the ViewModel's first emission, so search changes made before then only
     * record the text, and setTemplates applies it later.
     */
    private CategorizedTemplates mTemplates;
    private static final String STATE_SEARCH_STR = "search_str";
    private TemplateListViewModel mModel;
    private RecyclerView mTemplateRv;

    /**
     * The facility and the initial search string travel in the arguments bundle so that onCreate
     * can read them back after the fragment is recreated.
     */
    public static TemplateListFragment newInstance(RemoteFacility facility, String searchStr) {
        final TemplateListFragment fragment = new TemplateListFragment();

        if (fragment.getArguments() == null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable(ARGUMENTS.IN_FACILITY, facility);
            bundle.putString(ARGUMENTS.IN_SEARCH_STR, searchStr);
            fragment.setArguments(bundle);
        }

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get data sent from the activity
        mFacility = getArguments().getParcelable(ARGUMENTS.IN_FACILITY);
        mSearchStr = getArguments().getString(ARGUMENTS.IN_SEARCH_STR);

        // A saved search string takes precedence over the one from the arguments, so text typed
        // before a rotation survives it; the saved value may itself be null.
        if (savedInstanceState != null) {
            mSearchStr = savedInstanceState.getString(STATE_SEARCH_STR);
        }

        // Prevent screen going black when idle
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Created here, before onCreateView builds the adapter on it, so the adapter and
        // updateListView share one list instance.
        mTemplateItems = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_template_list, null, false);

        mTemplateRv = view.findViewById(R.id.fragment_template_list_rv);
        mTemplateAdapter = new TemplateAdapter(mTemplateItems);
        mTemplateRv.setAdapter(mTemplateAdapter);
        mTemplateRv.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        // The adapter passed here supplies the section headers, which stay pinned at the top while
        // its category's rows scroll.
        final StickyRecyclerHeadersDecoration headersDecoration = new StickyRecyclerHeadersDecoration(mTemplateAdapter);

        mTemplateRv.addItemDecoration(headersDecoration);
        mTemplateRv.setHasFixedSize(true);
        // Without this call onCreateOptionsMenu is never invoked, and the search and refresh items
        // would not appear.
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // observe(this, ...) ties both observers to the fragment lifecycle, so setTemplates runs
        // only while the fragment is at least started and receives the latest value on each start.
        mModel = ViewModelProviders.of(this).get(TemplateListViewModel.class);
        mModel.getTemplates().observe(this, this::setTemplates);
        // The download set, which downloadTemplate adds ids to, is handed to the adapter unchanged
        // on every change.
        mModel.getDownloadSet().observe(this, set -> mTemplateAdapter.setDownloadSet(set));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Clearing first removes any items already in the menu, so inflating this fragment's menu
        // does not duplicate search or refresh.
        menu.clear();

        inflater.inflate(R.menu.templates, menu);

        if (getActivity() != null) {

            // Get the SearchView and set the searchable configuration
            final SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

            mSearchMenuItem = menu.findItem(R.id.action_search);

            mSearchView = (SearchView) mSearchMenuItem.getActionView();

            ((ImageView) mSearchView.findViewById(R.id.search_button)).setImageResource(R.drawable.ic_search_white);
            ((ImageView) mSearchView.findViewById(R.id.search_close_btn)).setImageResource(R.drawable.x_mark_32);

            final EditText searchEditText = mSearchView.findViewById(R.id.search_src_text);
            searchEditText.setHintTextColor(getResources().getColor(android.R.color.darker_gray));
            searchEditText.setTextColor(getResources().getColor(android.R.color.white));
            searchEditText.setHint(getString(R.string.search_by_title));
            // The searchable configuration comes from the hosting activity's component, which the
            // SearchView uses for its hint and submit behaviour.
            mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Submitting runs the same filtering as typing, and returning false keeps
                    // SearchView's default submit handling.
                    onQueryTextChange(query);
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Every keystroke re-filters the full categorized data rather than the current
                    // results, so deleting characters widens the list again.
                    mSearchStr = newText;
                    if (mTemplates != null) {
                        updateListView(mTemplates, mSearchStr);
                    }
                    return false;
                }
            });

            // Both callbacks return true, which lets the search item expand and collapse with no
            // extra work.
            MenuItemCompat.setOnActionExpandListener(mSearchMenuItem, new MenuItemCompat.OnActionExpandListener() {
                // Called when the action view expands
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    return true;
                }

                // Called when the action view collapses
                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    return true;
                }
            });

            MenuItemCompat.setActionView(mSearchMenuItem, mSearchView);

            // Restores a saved or passed search. For example, with "fire" pending, the item
            // expands and setQuery submits "fire", which runs onQueryTextSubmit, then
            // onQueryTextChange, and filters the list. clearFocus keeps the keyboard from opening
            // on return.
            if (mSearchStr != null) {
                final String searchStr = mSearchStr; // expanding empties the query, and the listener with it
                mSearchMenuItem.expandActionView();
                mSearchView.setQuery(searchStr, true);
                mSearchView.clearFocus();
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.action_search:
                // Selecting the search item collapses its action view when one exists; the null
                // check covers a menu that was never built because the activity was absent.
                if (mSearchMenuItem != null) {
                    mSearchMenuItem.collapseActionView();
                }
                break;
            case R.id.action_refresh:
                // Refresh requests both the public and the company template syncs; the resulting
                // data reaches the list through the ViewModel, not through this method.
                fetchPublicTemplates();
                fetchCompanyTemplates();
                break;
            default:
                break;
        }

        // The base class is always consulted, so this method's return value comes from super even
        // for the items handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // These four actions are the only sync broadcasts this screen reacts to. The receiver is
        // registered here and unregistered in onPause, so it is active only while the fragment is
        // resumed.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.belmenix.audit.services.FETCH_PUBLIC_TEMPLATES_COMPLETED");
        intentFilter.addAction("com.belmenix.audit.services.FETCH_PUBLIC_TEMPLATES_ERROR");
        intentFilter.addAction("com.belmenix.audit.services.FETCH_PUBLIC_TEMPLATE_DETAILS_COMPLETED");
        intentFilter.addAction("com.belmenix.audit.services.FETCH_COMPANY_TEMPLATE_DETAILS_COMPLETED");
        // The receiver is registered on the activity, so the activity must be present in onResume.
        getActivity().registerReceiver(mBroadcastReceiver, intentFilter);

        //Event Bus
        EventBus.getDefault().register(this);

        // Trigger refresh of data in onResume.
        fetchCompanyTemplates();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Mirrors the registration in onResume; unregistering a receiver that is not registered
        // throws IllegalArgumentException, so the two calls must stay paired.
        getActivity().unregisterReceiver(mBroadcastReceiver);

        //Event Bus
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the search text, possibly null, under the key that onCreate reads back.
        outState.putString(STATE_SEARCH_STR, mSearchStr);
    }

    private void fetchPublicTemplates() {
        // The cast requires the host activity to be a BaseToolbarActivity.
        OfflineSyncKt.startPublicTemplatesSync((BaseToolbarActivity) getActivity(), true, true);
    }

    /**
     * Within this fragment it is reached only from downloadTemplate, with launchActivity false.
     */
    private void fetchPublicTemplateItems(RemoteTemplate template, boolean launchActivity) {
        if (getActivity() != null) {
            OfflineSyncKt.startPublicTemplateItemsSync(getActivity(), template, launchActivity);
        }
    }

    /**
     * Skips the request when the fragment is not attached to an activity.
     */
    private void fetchCompanyTemplates() {
        if (getActivity() != null) {
            OfflineSyncKt.startCompanyTemplatesSync((BaseToolbarActivity) getActivity());
        }
    }

    /**
     * Called with true from CREATE_AUDIT, which makes the receiver open the audit screen once the
     * company details broadcast arrives, and with false from downloadTemplate.
     */
    private void fetchCompanyTemplateItems(RemoteTemplate template, boolean launchActivity) {
        if (getActivity() != null) {
            OfflineSyncKt.startCompanyTemplateItemsSync(getActivity(), template, launchActivity);
        }
    }

    /**
     * Runs on each ViewModel emission. While the public list is empty, every emission requests a
     * public sync; once an emission carries public templates, no further request is made from
     * here.
     */
    private void setTemplates(CategorizedTemplates templates) {
        mTemplates = templates;

        // update ui
        updateListView(mTemplates, mSearchStr);

        // if there are no public templates, refresh list
        if (mTemplates.getPublicTemplates().isEmpty()) {
            fetchPublicTemplates();
        }
    }

    /**
     * Sections are appended in a fixed order: company, downloaded, purchased, public. Each
     * category's rows stay together, so each non-empty section gets one sticky header. A section
     * with no title matches adds no rows and gets no header.
     */
    private void updateListView(CategorizedTemplates templates, String searchStr) {
        mTemplateItems.clear();

        addRecyclerItems(mTemplateItems, TemplateRecyclerItem.Category.COMPANY_TEMPLATES, templates.getCompanyTemplates(), searchStr);
        addRecyclerItems(mTemplateItems, TemplateRecyclerItem.Category.DOWNLOADED_TEMPLATES, templates.getDownloadedTemplates(), searchStr);
        addRecyclerItems(mTemplateItems, TemplateRecyclerItem.Category.PURCHASED_TEMPLATES, templates.getPurchasedTemplates(), searchStr);
        addRecyclerItems(mTemplateItems, TemplateRecyclerItem.Category.PUBLIC_TEMPLATES, templates.getPublicTemplates(), searchStr);

        // A full data-set notification is used because the list was rebuilt from scratch.
        mTemplateAdapter.notifyDataSetChanged();
    }

    /**
     * Dispatches on the broadcast action. Completion of the public template list and its error
     * both hide the progress dialog. The two detail completions open a screen only when their
     * launch flag extra is true.
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (action.equals("com.belmenix.audit.services.FETCH_PUBLIC_TEMPLATES_COMPLETED")) {
                hideProgress();
            } else if (action.equals("com.belmenix.audit.services.FETCH_PUBLIC_TEMPLATE_DETAILS_COMPLETED")) {
                // The template to preview is read from TemplateSingleton, not from the broadcast.
                // Downloads started by this fragment pass false, so they never open a preview.
                if (intent.getBooleanExtra("out_launchActivity", false)) {
                    Intent intent1 = new Intent(getActivity(), TemplatePreviewActivity.class);
                    intent1.putExtra("inFacility", mFacility);
                    intent1.putExtra("inTemplate", TemplateSingleton.getInstance().getmRemoteTemplate());
                    getActivity().startActivity(intent1);
                }
            } else if (action.equals("com.belmenix.audit.services.FETCH_COMPANY_TEMPLATE_DETAILS_COMPLETED")) {
                // This branch completes the CREATE_AUDIT path. It hides the dialog shown there,
                // takes the template stored in TemplateSingleton, and clears AuditSingleton so
                // that a new audit is created. It sends -1 as the facility id when there is no
                // facility.
                if (intent.getBooleanExtra("outLaunchActivity", false)) {
                    hideProgress();
                    final RemoteTemplate template = TemplateSingleton.getInstance().getmRemoteTemplate();
                    Intent intent1 = new Intent(getActivity(), CreateOrUpdateAuditActivity.class);
                    AuditSingleton.getInstance().setmRemoteAudit(null);
                    intent1.putExtra("inFacility", mFacility);
                    intent1.putExtra("inTemplateId", template.getId());
                    intent1.putExtra("inFacilityId", mFacility != null ? mFacility.getId() : -1L);
                    getActivity().startActivity(intent1);
                }
            } else if (action.equals("com.belmenix.audit.services.FETCH_PUBLIC_TEMPLATES_ERROR")) {
                // Besides hiding the progress dialog, the public list error shows the
                // no-connection message as a long toast.
                hideProgress();
                Toast.makeText(getActivity(), R.string.error_no_internet_connection, Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * EventBus delivers this callback only between register in onResume and unregister in onPause;
     * taps made outside that window are not handled here.
     */
    public void onEvent(TemplateClickedEvent event) {
        final RemoteTemplate template = event.getTemplate();

        switch (event.getActionBtnType()) {
            case PREVIEW:

                // A public template (no company id) whose items are not loaded yet is downloaded
                // instead of previewed. Any other template opens the preview at once, with itself
                // in the intent. For example, a public template with null items is downloaded,
                // while a company template with null items is previewed.
                if (template.getItems() == null && template.getCompanyId() == null) {
                    downloadTemplate(template);
                } else {
                    final Intent i = new Intent(getActivity(), TemplatePreviewActivity.class);
                    i.putExtra("inFacility", mFacility);
                    i.putExtra("inTemplate", template);
                    startActivity(i);
                }
                break;

            case BUY:
                // Acts only for templates that are neither free nor unlocked: it opens an email
                // chooser addressed to the sales address, with the template title as the subject.
                if (!(template.isFree() || template.getUnlocked())) {
                    ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(getActivity());
                    builder.setType("message/rfc822");
                    builder.addEmailTo(getString(R.string.sales_email));
                    builder.setSubject(template.getTitle());
                    builder.setChooserTitle(R.string.contact);
                    builder.startChooser();
                }
                break;

            case DOWNLOAD:
                downloadTemplate(template);
                break;

            case CREATE_AUDIT:
                // Check if company template
                if (template.getCompanyId() != null && template.getItems() == null && NetworkUtil.isCurrentlyConnected(getActivity())) {
                    // Show progress while fetching template items and then launching Create Activity
                    ((BaseToolbarActivity) getActivity()).showProgressDialog(R.string.create_audit, R.string.progress_this_might_take_a_few_seconds);
                    // The template is stored before the fetch starts because the company details
                    // receiver reads it from TemplateSingleton when it launches the audit screen.
                    TemplateSingleton.getInstance().setmRemoteTemplate(template);
                    fetchCompanyTemplateItems(template, true);
                } else {
                    final Intent intent = new Intent(getActivity(), CreateOrUpdateAuditActivity.class);
                    TemplateSingleton.getInstance().setmRemoteTemplate(template);
                    AuditSingleton.getInstance().setmRemoteAudit(null);
                    intent.putExtra("inFacility", mFacility);
                    intent.putExtra("inTemplateId", template.getId());
                    intent.putExtra("inFacilityId", mFacility != null ? mFacility.getId() : -1L);
                    startActivity(intent);
                }
        }


    }

    /**
     * The template id goes into the download set before the sync starts, so the adapter sees it at
     * once. Company templates use the company sync and all others the public sync, both without
     * opening a screen afterwards. When not connected, only a toast is shown.
     */
    private void downloadTemplate(RemoteTemplate template) {
        if (NetworkUtil.isCurrentlyConnectedWithoutWifiOnly(getActivity())) {
            mModel.addToDownloadSet(template.getId());

            if (template.getCompanyId() != null) {
                fetchCompanyTemplateItems(template, false);
            } else {
                fetchPublicTemplateItems(template, false);
            }
        } else {
            Toast.makeText(getActivity(), getString(R.string.error_no_internet_connection), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Appends to recyclerItems without clearing it. A null or empty search adds every template.
     * Otherwise it keeps titles that contain the text, ignoring case, using the default locale's
     * lowercasing: "Fire" matches "Annual fire drill".
     */
    private static void addRecyclerItems(List<TemplateRecyclerItem> recyclerItems, TemplateRecyclerItem.Category category,
                                         List<RemoteTemplate> templates, String searchString) {

        if (searchString == null || searchString.isEmpty()) {
            for (RemoteTemplate template : templates) {
                recyclerItems.add(new TemplateRecyclerItem(category, template));
            }
        } else {
            final String searchStrLowerCase = searchString.toLowerCase();

            for (RemoteTemplate template : templates) {
                if (template.getTitle().toLowerCase().contains(searchStrLowerCase)) {
                    recyclerItems.add(new TemplateRecyclerItem(category, template));
                }
            }
        }
    }

    /**
     * Argument keys shared by newInstance and onCreate.
     */
    private static final class ARGUMENTS {
        private static final String IN_FACILITY = "inFacility";
        private static final String IN_SEARCH_STR = "inSearchStr";
    }
}
