/*
 * Lists the internal actions still to be completed and lets the user start an audit from one. On
 * start, loader 90 reads the stored to-complete actions and keeps those not completed, while
 * loader 1400000000 reads assets joined with facilities. Offline, the stored actions are shown;
 * online, a sync request starts InternalActionsService, whose broadcast is received only between
 * onResume and onPause. That broadcast replaces the list and re-saves any action whose custom
 * fields changed. Template and tag view models fill the lookups that startCreateAudit uses to
 * build the audit creation intent.
 */
package app.audit.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.R;
import com.belmenix.audit.activities.CreateOrUpdateAuditActivity;
import com.belmenix.audit.models.remote.InternalActionCompanyCustomField;
import com.belmenix.audit.models.remote.RemoteAsset;
import com.belmenix.audit.models.remote.RemoteGroup;
import com.belmenix.audit.models.remote.RemoteInternalActionsItems;
import com.belmenix.audit.models.remote.RemoteTag;
import com.belmenix.audit.models.remote.RemoteTemplate;
import com.belmenix.audit.providers.NMKContentProvider;
import com.belmenix.audit.services.InternalActionsService;

import app.audit.adapter.InternalActionAdapter;
import app.audit.query.AuditItemViewModel;
import app.audit.query.CategorizedTemplates;
import app.audit.query.TagsViewModel;
import app.audit.query.TemplatesViewModel;
import app.audit.tasks.SaveInternalActionsTask;
import app.core.listeners.BaseToolbarActivity;
import app.database.tables.AssetsTable;
import app.database.tables.FacilityTable;
import app.database.tables.InternalActionCompanyCustomFieldTable;
import app.database.tables.InternalActionTable;
import app.listeners.InternalActionsItemListener;
import app.listeners.LocalCallbackMarkerA;
import app.session.UserSession;
import app.support.AppUtils;
import app.sync.SyncSettings;
import app.util.ArrayUtils;
import com.belmenix.audit.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * remoteInternalActions is the same list instance the adapter displays, so it is cleared and
 * refilled in place rather than reassigned; the receiver, the loaders and onViewCreated depend on
 * onCreate having created it.
 */
public class InternalActionsToCompleteFragment extends BaseFragment implements InternalActionsItemListener, LoaderManager.LoaderCallbacks, LocalCallbackMarkerA {
    public static final String TAG = "ToCompleteFragment";
    /**
     * Not-completed actions read by loader 90; these are the offline source for
     * remoteInternalActions.
     */
    public ArrayList<RemoteInternalActionsItems> databaseActionItems;
    public InternalActionAdapter internalActionsToCompleteAdapter;
    public ArrayList<String> listItems;
    private AuditItemViewModel mAuditItemModel;
    private List<RemoteGroup> mGroups;
    /**
     * Assets that have a local facility id; startCreateAudit uses them to turn a facility asset id
     * into a title.
     */
    private ArrayList<RemoteAsset> mListFacilityAssets;
    private ArrayList<RemoteTag> mListTags;
    private TemplatesViewModel mModel;
    private TagsViewModel mTagsModel;
    public TextView no_to_internal_actions;
    /**
     * The list the adapter displays; every place that fills it first drops entries whose original
     * type is Activity or ActivitySection.
     */
    public ArrayList<RemoteInternalActionsItems> remoteInternalActions;
    public RecyclerView rv_internal_actions_to_complete;
    /**
     * Company templates appended by addTemplates; startCreateAudit searches them for the template
     * that matches an action.
     */
    private List<RemoteTemplate> templates;
    /**
     * Handles the service's Internal_Actions_To_Complete broadcast, whose
     * internalActionsToComplete extra holds the fetched actions as JSON.
     */
    private final BroadcastReceiver mToCompleteBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("Internal_Actions_To_Complete")) {
                Gson gson = new Gson();
                // Cleared before parsing, so the adapter's shared list holds only the new results.
                InternalActionsToCompleteFragment.this.remoteInternalActions.clear();
                ArrayList<RemoteInternalActionsItems> parsedItems = new ArrayList<>();
                // The extra is converted with toString and parsed with Gson into a list of
                // RemoteInternalActionsItems.
                parsedItems.addAll((ArrayList) gson.fromJson(intent.getExtras().get("internalActionsToComplete").toString(), new TypeToken<ArrayList<RemoteInternalActionsItems>>() {
                }.getType()));
                for (int i = 0; i < parsedItems.size(); i++) {
                    // Example: the types Task, activity and ActivitySection yield only the Task
                    // entry, because the comparison ignores case.
                    if (!parsedItems.get(i).getmOriginalType().equalsIgnoreCase("Activity") && !parsedItems.get(i).getmOriginalType().equalsIgnoreCase("ActivitySection")) {
                        InternalActionsToCompleteFragment.this.remoteInternalActions.add(parsedItems.get(i));
                    }
                }
                // An empty result shows the placeholder text and hides the list; otherwise the
                // reverse.
                if (InternalActionsToCompleteFragment.this.remoteInternalActions.size() == 0) {
                    InternalActionsToCompleteFragment.this.no_to_internal_actions.setVisibility(View.VISIBLE);
                    InternalActionsToCompleteFragment.this.internalActionsToCompleteAdapter.notifyDataSetChanged();
                    InternalActionsToCompleteFragment.this.rv_internal_actions_to_complete.setVisibility(View.GONE);
                    gson.fromJson(intent.getExtras().get("internalActionsToComplete").toString(), new TypeToken<ArrayList<RemoteInternalActionsItems>>() {
                    }.getType());
                }
                else {
                    InternalActionsToCompleteFragment.this.internalActionsToCompleteAdapter.notifyDataSetChanged();
                    InternalActionsToCompleteFragment.this.rv_internal_actions_to_complete.setVisibility(View.VISIBLE);
                    InternalActionsToCompleteFragment.this.no_to_internal_actions.setVisibility(View.GONE);
                }
                BaseToolbarActivity baseToolbarActivity = (BaseToolbarActivity) InternalActionsToCompleteFragment.this.getActivity();
                // Closes the progress dialog that requestSyncInternalActions opened, whatever the
                // result.
                baseToolbarActivity.dismissProgressDialog();
                InternalActionsToCompleteFragment fragment = InternalActionsToCompleteFragment.this;
                ArrayList<RemoteInternalActionsItems> actions = fragment.remoteInternalActions;
                // There is nothing to compare when no actions remain.
                if (actions.size() == 0) {
                    return;
                }
                InternalActionsToCompleteFragment callbackFragment = InternalActionsToCompleteFragment.this;
                // Re-save every action whose stored custom fields differ from the fetched ones
                for (int i2 = 0; i2 < actions.size(); i2++) {
                    RemoteInternalActionsItems remoteInternalActionsItems = actions.get(i2);
                    Long mActionId = remoteInternalActionsItems.getmActionId();
                    ArrayList customFields = new ArrayList<>();
                    // Reads the stored copy of this action by its action id; only the first row is
                    // used.
                    Cursor actionCursor = NMKApplication.getAppContext().getContentResolver().query(NMKContentProvider.ProviderUris.INTERNAL_ACTION_TO_COMPLETE_URI, InternalActionTable.ALL_COLUMNS, "internalaction_actionId=?", new String[]{"" + mActionId}, null);
                    RemoteInternalActionsItems storedItem = null;
                    if (actionCursor != null) {
                        try {
                            try {
                                if (actionCursor.moveToFirst()) {
                                    storedItem = new RemoteInternalActionsItems(actionCursor);
                                }
                            }
                            catch (Exception e) {
                                // Read failures are swallowed, leaving storedItem null so the
                                // action counts as changed.
                                e.getMessage();
                            }
                            actionCursor.close();
                        }
                        catch (Throwable t) {
                            // The cursor is closed on the normal path and when a Throwable
                            // escapes; in the second case the Throwable is rethrown afterwards.
                            actionCursor.close();
                            throw t;
                        }
                    }
                    // Stored custom fields are read separately and attached to the stored copy
                    // before the comparison.
                    Cursor fieldsCursor = NMKApplication.getAppContext().getContentResolver().query(NMKContentProvider.ProviderUris.INTERNAL_ACTION_COMPANY_CUSTOM_FIELDS_URI, InternalActionCompanyCustomFieldTable.ALL_COLUMNS, "internalActionCompanyCustomField_internalActionId=?", new String[]{"" + mActionId}, null);
                    if (fieldsCursor != null) {
                        try {
                            try {
                                ArrayList loadedFields = new ArrayList<>();
                                loadedFields.ensureCapacity(fieldsCursor.getCount());
                                while (fieldsCursor.moveToNext()) {
                                    loadedFields.add(new InternalActionCompanyCustomField(fieldsCursor));
                                }
                                customFields = loadedFields;
                            }
                            catch (Exception e2) {
                                // On a read failure, customFields stays the empty list it started
                                // as.
                                e2.getMessage();
                            }
                            fieldsCursor.close();
                        }
                        catch (Throwable t) {
                            fieldsCursor.close();
                            throw t;
                        }
                    }
                    if (storedItem != null) {
                        storedItem.setCompanyCustomFields(customFields);
                    }
                    // A missing stored copy, or stored custom fields not equal to the fetched
                    // ones, marks the action as changed.
                    boolean changed = storedItem == null || !storedItem.getCompanyCustomFields().equals(remoteInternalActionsItems.getCompanyCustomFields());
                    if (changed) {
                        remoteInternalActionsItems = actions.get(i2);
                        // Each changed action is saved by its own SaveInternalActionsTask, with
                        // this fragment as the callback.
                        new SaveInternalActionsTask(callbackFragment, baseToolbarActivity).execute(remoteInternalActionsItems);
                    }
                }
            }
        }
    };
    /**
     * -1 means no matching template; startCreateAudit resets it on each call.
     */
    private Long mTemplateId = -1L;

    /**
     * Builds the intent for CreateOrUpdateAuditActivity from an internal action by resolving its
     * ids to local data. The first company template id becomes a local template id, the facility
     * asset id becomes an asset title, and the department tag ids become tag objects. Missing
     * facility or author ids are sent as -1. Custom fields come from the action or, when that is
     * null, from the database.
     */
    public static void startCreateAudit(InternalActionsToCompleteFragment f, RemoteInternalActionsItems item) {
        ArrayList<Long> deptTags = new ArrayList<>();
        if (item.getmDepartmentTagIds() != null) {
            deptTags.addAll(item.getmDepartmentTagIds());
        }
        // Only the first company template id is used; an empty list leaves no template.
        Long cTemplateId = item.getCompanyTemplateIds().isEmpty() ? null : item.getCompanyTemplateIds().get(0);
        f.mTemplateId = -1L;
        // Example: company template id 7 matching a template whose local id is 3 sends
        // inTemplateId 3; with no match it stays -1. If several templates match, the last one
        // wins.
        if (cTemplateId != null) {
            for (int i = 0; i < f.templates.size(); i++) {
                if (cTemplateId.equals(f.templates.get(i).getTemplateId())) {
                    f.mTemplateId = f.templates.get(i).getId();
                    AppUtils.newBuilderWith("Template Id:- ").append(f.templates.get(i).getTemplateId()).toString();
                    String str = "Id:- " + f.templates.get(i).getId();
                }
            }
        }
        Long facilityId = item.getmFacilityId();
        Long facilityAssetId = item.getmFacilityAssetId();
        String title = "";
        if (facilityAssetId != null) {
            // The last asset whose server asset id matches sets the title; with no match the title
            // stays empty.
            for (int i = 0; i < f.mListFacilityAssets.size(); i++) {
                if (facilityAssetId.equals(f.mListFacilityAssets.get(i).getmAssetsId())) {
                    title = f.mListFacilityAssets.get(i).getmTilte();
                }
            }
        }
        ArrayList tags = new ArrayList<>();
        // Collects the tag objects whose tag id appears among the department tag ids; a null id
        // list gives no tags.
        if (deptTags.size() > 0) {
            for (int i = 0; i < f.mListTags.size(); i++) {
                if (deptTags.contains(f.mListTags.get(i).getTagId())) {
                    tags.add(f.mListTags.get(i));
                }
            }
        }
        String title2 = item.getmTitle();
        Long authorId = item.getmAssignedById();
        FragmentActivity activity = f.getActivity();
        Intent intent = new Intent(activity, CreateOrUpdateAuditActivity.class);
        intent.putExtra("inTemplateId", f.mTemplateId);
        intent.putExtra("inFacilityId", facilityId != null ? facilityId : -1L);
        intent.putExtra("iaFacilityId", facilityId != null ? facilityId : -1L);
        intent.putExtra("iaFacilityAssetTitle", title);
        intent.putExtra("iaAuthorId", authorId != null ? authorId : -1L);
        intent.putExtra("iaInternalActionTitle", title2);
        intent.putExtra("iaTags", tags);
        List customFields = item.getCompanyCustomFields();
        // Falls back to the stored custom fields for this action id only when the action carries
        // none.
        if (customFields == null) {
            Cursor cursor = NMKApplication.getAppContext().getContentResolver().query(NMKContentProvider.ProviderUris.INTERNAL_ACTION_COMPANY_CUSTOM_FIELDS_URI, InternalActionCompanyCustomFieldTable.ALL_COLUMNS, "internalActionCompanyCustomField_internalActionId=?", new String[]{"" + item.getmActionId()}, null);
            if (cursor != null) {
                try {
                    try {
                        ArrayList loadedFields = new ArrayList();
                        loadedFields.ensureCapacity(cursor.getCount());
                        while (cursor.moveToNext()) {
                            loadedFields.add(new InternalActionCompanyCustomField(cursor));
                        }
                        customFields = loadedFields;
                    } catch (Exception e) {
                        e.getMessage();
                    }
                    cursor.close();
                } catch (Throwable th) {
                    cursor.close();
                    throw th;
                }
            }
        }
        // Wrapped in a new ArrayList so it goes into the intent as a Serializable extra.
        intent.putExtra("iaCompanyCustomFields", new ArrayList(customFields));
        f.startActivity(intent);
    }

    /**
     * Loader 90 rebuilds databaseActionItems from the to-complete table, skipping completed
     * actions, then either shows them directly when there is no usable network or asks for a
     * server sync; loader 1400000000 refreshes the facility asset list.
     */
    @Override
    public void onLoadFinished(Loader loader, Object obj) {
        Cursor cursor = (Cursor) obj;
        // Uses the same network test as requestSyncInternalActions.
        boolean networkAvailable = NetworkUtil.isCurrentlyConnectedWithoutWifiOnly(NMKApplication.getAppContext());
        if (loader.getId() == 90) {
            this.databaseActionItems.clear();
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    RemoteInternalActionsItems item = new RemoteInternalActionsItems(cursor);
                    if (!item.getmCompleted()) {
                        this.databaseActionItems.add(item);
                    }
                    cursor.moveToNext();
                }
                // Offline, the stored actions, minus Activity and ActivitySection entries, replace
                // the displayed list and the list is shown.
                if (!networkAvailable) {
                    ArrayList<RemoteInternalActionsItems> storedItems = this.databaseActionItems;
                    this.remoteInternalActions.clear();
                    ArrayList<RemoteInternalActionsItems> candidates = new ArrayList<>();
                    candidates.addAll(storedItems);
                    for (int i = 0; i < candidates.size(); i++) {
                        if (!candidates.get(i).getmOriginalType().equalsIgnoreCase("Activity") && !candidates.get(i).getmOriginalType().equalsIgnoreCase("ActivitySection")) {
                            this.remoteInternalActions.add(candidates.get(i));
                        }
                    }
                    this.internalActionsToCompleteAdapter.notifyDataSetChanged();
                    this.rv_internal_actions_to_complete.setVisibility(View.VISIBLE);
                    this.no_to_internal_actions.setVisibility(View.GONE);
                } else {
                    // Online, stored items are read, but the displayed list waits for the
                    // broadcast from the service.
                    requestSyncInternalActions();
                }
            } else if (!networkAvailable) {
                this.rv_internal_actions_to_complete.setVisibility(View.GONE);
                this.no_to_internal_actions.setVisibility(View.VISIBLE);
            } else {
                requestSyncInternalActions();
            }
        }
        // Both ids are checked in turn, but a loader has a single id, so at most one branch runs.
        if (loader.getId() == 1400000000) {
            // The list is cleared first, so an empty cursor leaves no assets.
            this.mListFacilityAssets.clear();
            if (cursor != null && cursor.getCount() > 0) {
                ArrayList<RemoteAsset> assetsFromDb = new ArrayList<>();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    RemoteAsset asset = new RemoteAsset(cursor);
                    // Assets without a local facility id are left out of the title lookup.
                    if (asset.getmLocalFaclityID() != null) {
                        assetsFromDb.add(asset);
                    }
                    cursor.moveToNext();
                }
                this.mListFacilityAssets.addAll(assetsFromDb);
            }
        }
    }

    /**
     * Templates and tags are observed on the view lifecycle; both lists are created here before
     * observing, so the observers have a target.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.templates = new ArrayList<>();
        this.mListTags = new ArrayList<>();
        this.mModel = new ViewModelProvider(this).get(TemplatesViewModel.class);
        this.mTagsModel = new ViewModelProvider(this).get(TagsViewModel.class);
        this.mModel.getTemplates().observe(getViewLifecycleOwner(), categorized -> addTemplates(this, categorized));
        this.mTagsModel.getTags().observe(getViewLifecycleOwner(), list -> replaceTags(this, list));
    }

    /**
     * Re-filters any actions kept from an earlier view, then creates the adapter on that same list
     * instance so later in-place updates reach it. Groups come from the activity-scoped
     * AuditItemViewModel.
     */
    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.no_to_internal_actions = (TextView) view.findViewById(R.id.no_to_internal_actions);
        this.rv_internal_actions_to_complete = (RecyclerView) view.findViewById(R.id.rv_internal_actions_to_complete);
        ArrayList<RemoteInternalActionsItems> previousItems = new ArrayList<>();
        previousItems.addAll(this.remoteInternalActions);
        this.remoteInternalActions.clear();
        for (int i = 0; i < previousItems.size(); i++) {
            if (!previousItems.get(i).getmOriginalType().equalsIgnoreCase("Activity") && !previousItems.get(i).getmOriginalType().equalsIgnoreCase("ActivitySection")) {
                this.remoteInternalActions.add(previousItems.get(i));
            }
        }
        this.internalActionsToCompleteAdapter = new InternalActionAdapter(getContext(), this.remoteInternalActions, "ToComplete", null);
        this.internalActionsToCompleteAdapter.setActionListener(new ActionItemSelectListener(this));
        // Scoped to the activity, so these groups are shared with other fragments of the same
        // activity.
        this.mAuditItemModel = new ViewModelProvider(this.requireActivity()).get(AuditItemViewModel.class);
        this.mAuditItemModel.getGroups().observe(this.getViewLifecycleOwner(), this::setGroups);
        this.rv_internal_actions_to_complete.setLayoutManager(new LinearLayoutManager(getContext()));
        this.rv_internal_actions_to_complete.setAdapter(this.internalActionsToCompleteAdapter);
    }

    /**
     * Asks InternalActionsService for page 1 of the to-complete actions and shows a progress
     * dialog that the broadcast receiver closes. Does nothing without an activity. Network, login
     * and enabled sync are checked in that order, and the first one missing shows a single toast
     * and returns.
     */
    public final void requestSyncInternalActions() {
        BaseToolbarActivity activity = (BaseToolbarActivity) getActivity();
        if (activity != null) {
            boolean networkAvailable = NetworkUtil.isCurrentlyConnectedWithoutWifiOnly(NMKApplication.getAppContext());
            boolean sessionAvailable = UserSession.INSTANCE.isLoggedIn();
            boolean autoSyncEnabled = SyncSettings.isSyncEnabled();
            if (!networkAvailable || !sessionAvailable || !autoSyncEnabled) {
                // Example: with no network and the user logged out, only the no-internet message
                // appears, because network is tested first.
                AppUtils.showResourceToast(activity, !networkAvailable ? R.string.error_no_internet_connection : !sessionAvailable ? R.string.error_auth_failure : R.string.error_auto_sync_off, activity, 1);
                return;
            }
            Intent internalActionsIntent = new Intent(activity, InternalActionsService.class);
            internalActionsIntent.setAction("Internal_Actions_To_Complete");
            internalActionsIntent.putExtra("page", Integer.valueOf(1));
            activity.startService(internalActionsIntent);
            activity.showProgressDialog(R.string.progress_fetching_internal_actions, R.string.progress_this_might_take_a_few_seconds);
        }
    }


    /**
     * Also hands the groups to the adapter, which must already exist; this holds because the
     * observer is registered in onViewCreated after the adapter is built.
     */
    public void setGroups(List list) {
        mGroups = list;
        internalActionsToCompleteAdapter.remoteGroupList = list;
    }

    /**
     * Id 90 reads all internal action columns from the to-complete table; id 1400000000 reads
     * asset columns joined with facility columns; any other id returns null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        if (id == 90) {
            return new CursorLoader(getActivity(), NMKContentProvider.ProviderUris.INTERNAL_ACTION_TO_COMPLETE_URI, InternalActionTable.ALL_COLUMNS, null, null, null);
        } else if (id != 1400000000) {
            return null;
        } else {
            return new CursorLoader(getActivity(), NMKContentProvider.ProviderUris.ASSETS_URI, ArrayUtils.concatArrays(new String[][]{AssetsTable.ALL_COLUMNS, FacilityTable.ALL_COLUMNS}), null, null, null);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    /**
     * Creates the lists that the broadcast receiver, the loaders and onViewCreated work on, so
     * they are non-null before those callbacks run.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.listItems = new ArrayList<>();
        this.mListFacilityAssets = new ArrayList<>();
        this.remoteInternalActions = new ArrayList<>();
        this.databaseActionItems = new ArrayList<>();
        this.mGroups = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_internal_actions_to_complete, container, false);
    }

    @Override
    public void onInternalActionItemRead(RemoteInternalActionsItems remoteInternalActionsItems) {
    }

    /**
     * Unregisters the receiver registered in onResume, so broadcasts are handled only while the
     * fragment is resumed.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (this.mToCompleteBroadcastReceiver != null) {
            getActivity().unregisterReceiver(this.mToCompleteBroadcastReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter toCompleteFilter = new IntentFilter();
        toCompleteFilter.addAction("Internal_Actions_To_Complete");
        // From API 26 the overload that takes flags is used, marking the receiver as not exported.
        if (Build.VERSION.SDK_INT >= 26) {
            getActivity().registerReceiver(this.mToCompleteBroadcastReceiver, toCompleteFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(this.mToCompleteBroadcastReceiver, toCompleteFilter);
        }
    }

    /**
     * Starts both loaders on the activity's loader manager with this fragment as callback;
     * initLoader reuses an existing loader with the same id instead of creating it again.
     */
    @Override
    public void onStart() {
        super.onStart();
        getActivity().getSupportLoaderManager().initLoader(90, null, this);
        getActivity().getSupportLoaderManager().initLoader(1400000000, null, this);
    }

    /**
     * Appends company templates without clearing, so each emission adds to the list.
     */
    public static void addTemplates(InternalActionsToCompleteFragment f, CategorizedTemplates c_) {
        f.templates.addAll(c_.getCompanyTemplates());
    }

    /**
     * Replaces the tag list in place with the latest emission.
     */
    public static void replaceTags(InternalActionsToCompleteFragment f, List list) {
        f.mListTags.clear();
        f.mListTags.addAll(list);
    }
}
