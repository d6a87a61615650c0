/*
 * Shows the completed internal actions, filled either from local content-provider rows or from a
 * background service broadcast. onCreate allocates the lists, and onViewCreated builds the adapter
 * over remoteInternalActions. onStart starts two loaders, one for internal action rows and one for
 * assets, and onResume/onPause register and unregister the broadcast receiver. When action rows
 * arrive online, syncCompletedInternalActions starts InternalActionsService, whose broadcast
 * refills the list and queues a local save for any action id not yet stored.
 * openInternalActionEditor builds the editor Intent from the templates, tags and assets that the
 * observers and the asset loader have collected.
 */
package app.audit.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.R;
import com.belmenix.audit.activities.CreateOrUpdateAuditActivity;
import com.belmenix.audit.models.remote.RemoteAsset;
import com.belmenix.audit.models.remote.RemoteGroup;
import com.belmenix.audit.models.remote.RemoteInternalActionsItems;
import com.belmenix.audit.models.remote.RemoteTag;
import com.belmenix.audit.models.remote.RemoteTemplate;
import com.belmenix.audit.providers.NMKContentProvider;
import com.belmenix.audit.services.InternalActionsService;

import androidx.lifecycle.ViewModelProvider;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import app.audit.adapter.InternalActionAdapter;
import app.audit.query.AuditItemViewModel;
import app.audit.query.CategorizedTemplates;
import app.audit.query.TagsViewModel;
import app.audit.query.TemplatesViewModel;
import app.audit.tasks.SaveInternalActionsTask;
import app.core.listeners.BaseToolbarActivity;
import app.database.tables.AssetsTable;
import app.database.tables.AuditDatabase;
import app.database.tables.FacilityTable;
import app.database.tables.InternalActionTable;
import app.listeners.InternalActionsItemListener;
import app.session.UserSession;
import app.support.AppUtils;
import app.sync.SyncSettings;
import app.util.ArrayUtils;
import app.util.NetworkUtils;
import com.belmenix.audit.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the adapter's item listener and as the callback for both loaders; because the
 * LoaderCallbacks type is raw, onLoadFinished receives an Object and casts it to Cursor.
 */
public class CompletedInternalActionsFragment extends BaseFragment implements InternalActionsItemListener, LoaderManager.LoaderCallbacks {
    public static final String TAG = "CompletedFragment";
    /**
     * Handles the service's result broadcast, which carries the actions as a JSON string extra; it
     * only runs while registered between onResume and onPause.
     */
    private final BroadcastReceiver mCompletedBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("Internal_Actions_Completed")) {
                Gson gson = new Gson();
                // The list is refilled in place rather than replaced because it is the reference
                // handed to the adapter in onViewCreated.
                remoteInternalActions.clear();
                ArrayList<RemoteInternalActionsItems> incomingcompletedInternalActions = new ArrayList<>();
                String incomingInternalActions = intent.getExtras().get("internalActionsCompleted").toString();
                // The TypeToken keeps the element type, so Gson builds RemoteInternalActionsItems
                // objects instead of generic maps.
                incomingcompletedInternalActions.addAll((ArrayList<RemoteInternalActionsItems>) gson.fromJson(incomingInternalActions, new TypeToken<ArrayList<RemoteInternalActionsItems>>() {}.getType()));

                for(int i = 0;i<incomingcompletedInternalActions.size();i++) {
                    // Items whose original type is Activity or ActivitySection, compared ignoring
                    // case, are dropped here, as in every other place the list is filled.
                    if (!incomingcompletedInternalActions.get(i).getmOriginalType().equalsIgnoreCase("Activity") && !incomingcompletedInternalActions.get(i).getmOriginalType().equalsIgnoreCase("ActivitySection"))
                        remoteInternalActions.add(incomingcompletedInternalActions.get(i));
                }

                if (remoteInternalActions.size() == 0) {
                    internalActionsToCompleteAdapter.notifyDataSetChanged();
                    no_internal_actions.setVisibility(View.VISIBLE);
                }
                else {
                    internalActionsToCompleteAdapter.notifyDataSetChanged();
                    rv_internal_actions_to_complete.setVisibility(View.VISIBLE);
                    no_internal_actions.setVisibility(View.GONE);
                }

                // Closes the progress dialog that syncCompletedInternalActions opened before
                // starting the service.
                BaseToolbarActivity activity = ((BaseToolbarActivity) getActivity());
                activity.dismissProgressDialog();

                if(remoteInternalActions.size()!=0){

                    ArrayList<RemoteInternalActionsItems> remotelist = remoteInternalActions;

                    // Each received action is checked against the local table by its action id,
                    // and only actions with no matching row get a save task; for example, if ids 5
                    // and 7 arrive and 5 is stored, only 7 is saved.
                    for(int i = 0;i<remotelist.size();i++){

                        boolean isactionnotsaved = true;

                        Long actionid = remotelist.get(i).getmActionId();
                        // check whether record to be synced exists in local database
                        AuditDatabase auditDatabase = AuditDatabase.getInstance(NMKApplication.getAppContext());

                        SQLiteDatabase sqdb = auditDatabase.getReadableDatabase();
                        // Uses a bound parameter, so the action id is passed as a query argument
                        // and not spliced into the SQL.
                        Cursor cursor = sqdb.rawQuery("SELECT * FROM internalaction WHERE internalaction_actionId =?", new String[]{String.valueOf(actionid)});
                        if (cursor.getCount() > 0) {
                            isactionnotsaved = false;
                        }
                        // The cursor is closed on every pass, so a long list does not hold one
                        // open cursor per action.
                        cursor.close();

                        if(isactionnotsaved){
                            RemoteInternalActionsItems actionToSync = remotelist.get(i);
                            // Each missing action gets its own task, started with this fragment
                            // and the host activity.
                            new SaveInternalActionsTask(CompletedInternalActionsFragment.this,activity).execute(actionToSync);
                        }

                    }

                }

            }
        }};
    /**
     * Backing list for the adapter; after each fill it holds no Activity or ActivitySection items.
     */
    public ArrayList<RemoteInternalActionsItems> remoteInternalActions;
    public RecyclerView rv_internal_actions_to_complete;
    public TextView no_internal_actions;
    public ArrayList<String> listItems;
    /**
     * Completed rows read from the internal-action loader, cleared on every load.
     */
    public ArrayList<RemoteInternalActionsItems> databaseActionItems;
    public InternalActionAdapter internalActionsToCompleteAdapter;
    private ArrayList<RemoteAsset> mListFacilityAssets;
    private List<RemoteGroup> mGroups;
    /**
     * Local id of the template matched in openInternalActionEditor; -1 means no match and is reset
     * at each call.
     */
    private Long mTemplateId = (long) -1;
    private AuditItemViewModel mAuditItemModel;
    private TemplatesViewModel mModel;
    private TagsViewModel mTagsModel;
    private List<RemoteTemplate> templates;
    private ArrayList<RemoteTag> mListTags;

    /**
     * Picks the local template whose remote id equals the action's first company template id, then
     * the asset title, and finally the tags whose ids are among the action's department tag ids.
     * If several templates or assets match, the last one wins. For example, company template id 12
     * matching a template with local id 3 sends inTemplateId 3.
     */
    public static void openInternalActionEditor(CompletedInternalActionsFragment compInst, final RemoteInternalActionsItems remoteInternalAction) {
        List departmentTags = new ArrayList<>();
        // Both names refer to the same list, so the department tag ids end up in iaTags.
        List iaTags = departmentTags;
        if (remoteInternalAction.getmDepartmentTagIds()!=null)
            iaTags.addAll(remoteInternalAction.getmDepartmentTagIds());
        // Only the first company template id is used; an empty list gives null, and the template
        // id stays -1.
        Long templateId = remoteInternalAction.getCompanyTemplateIds().isEmpty() ? null : remoteInternalAction.getCompanyTemplateIds().get(0);
        compInst.mTemplateId = (long) -1;
        if (templateId != null) {
            for (int i = 0; i < compInst.templates.size(); i++) {
                if (templateId.equals(compInst.templates.get(i).getTemplateId())) {
                    compInst.mTemplateId = compInst.templates.get(i).getId();
                    String payloadIdToShow = AppUtils.newBuilderWith("Template Id:- ").append(compInst.templates.get(i).getTemplateId()).toString();
                    String payloadDbInteralIdToShow = "Id:- " + compInst.templates.get(i).getId();
                }
            }

        }
        Long fId = remoteInternalAction.getmFacilityId();

        Long assetId = remoteInternalAction.getmFacilityAssetId();

        // Stays empty when the action has no asset id or no loaded asset matches.
        String assetTitle = "";
        if(assetId!=null) {
            for (int i = 0; i < compInst.mListFacilityAssets.size(); i++) {
                if (assetId.equals(compInst.mListFacilityAssets.get(i).getmAssetsId())) {
                    assetTitle = compInst.mListFacilityAssets.get(i).getmTilte();
                }
            }
        }

        // Tags logic -  start
        ArrayList<RemoteTag> mTagsWithMatchingTagId = new ArrayList<>();

        // With no tag ids the tag list is skipped and an empty list is sent.
        if (iaTags.size() >0){
            for(int i = 0;i<compInst.mListTags.size();i++){

                if(iaTags.contains(compInst.mListTags.get(i).getTagId())){
                    mTagsWithMatchingTagId.add(compInst.mListTags.get(i));
                }

            }
        }

        String iaTitle = remoteInternalAction.getmTitle();
        Long iaAuthorId = remoteInternalAction.getmAssignedById();

        Intent i = new Intent(compInst.getActivity(), CreateOrUpdateAuditActivity.class);
        i.putExtra("inTemplateId", compInst.mTemplateId);
        // The conditional unboxes fId to long, so the extra is a long whether the id is present or
        // replaced by -1.
        i.putExtra("inFacilityId", fId != null ? fId : -1);

        i.putExtra("iaFacilityId", fId != null ? fId : -1);
        i.putExtra("iaFacilityAssetTitle", assetTitle);
        i.putExtra("iaAuthorId", iaAuthorId != null ? iaAuthorId : -1);
        i.putExtra("iaInternalActionTitle", iaTitle);
        i.putExtra("iaTags", mTagsWithMatchingTagId);
        compInst.startActivity(i);

    }


    /**
     * Loader id 91 queries internal action rows, id 1400000000 queries assets with the asset and
     * facility column lists concatenated, and any other id yields null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        if (id == 91) {
            return new CursorLoader(getActivity(), NMKContentProvider.ProviderUris.INTERNAL_ACTION_TO_COMPLETE_URI, InternalActionTable.ALL_COLUMNS, null, null, null);
        } else if (id == 1400000000) {
            String[] ASSET_ALL_COLUMNS = ArrayUtils.concatArrays(
                    new String[][]{AssetsTable.ALL_COLUMNS, FacilityTable.ALL_COLUMNS});
            return new CursorLoader(getActivity(), NMKContentProvider.ProviderUris.ASSETS_URI, ASSET_ALL_COLUMNS, null, null, null);
        } else {
            return null;
        }
    }


    /**
     * For the action loader it keeps only completed rows; online it defers to a service sync, and
     * offline it shows the filtered local rows. An empty cursor triggers a sync when online and
     * shows the placeholder when offline. For the asset loader it keeps assets with a local
     * facility id.
     */
    @Override
    public void onLoadFinished(Loader loader, Object obj) {
        Cursor data = (Cursor) obj;
        boolean isOnline = NetworkUtils.isOnline(NMKApplication.getAppContext());

        if (loader.getId() == 91) {
            // Clearing first keeps a reload from adding the same rows twice.
            databaseActionItems.clear();
            if (data != null && data.getCount() > 0) {
                data.moveToFirst();
                while (!data.isAfterLast()) {
                    RemoteInternalActionsItems dbIteam = new RemoteInternalActionsItems(data);
                    if(dbIteam.getmCompleted())
                    databaseActionItems.add(dbIteam);
                    data.moveToNext();
                }


                // When online the list is not shown from local rows; it is filled later by the
                // broadcast receiver.
                if (isOnline) {
                    //Sync logic
                    syncCompletedInternalActions();
                } else {
                    ArrayList<RemoteInternalActionsItems> incomingcompletedInternalActions = databaseActionItems;

                    remoteInternalActions.clear();
                    ArrayList<RemoteInternalActionsItems> templist = new ArrayList<>();
                    templist.addAll(incomingcompletedInternalActions);
                    for(int i = 0;i<templist.size();i++){
                        if(!templist.get(i).getmOriginalType().equalsIgnoreCase("Activity") && !templist.get(i).getmOriginalType().equalsIgnoreCase("ActivitySection"))
                        remoteInternalActions.add(templist.get(i));
                    }


                    internalActionsToCompleteAdapter.notifyDataSetChanged();
                    rv_internal_actions_to_complete.setVisibility(View.VISIBLE);
                    no_internal_actions.setVisibility(View.GONE);
                }


            } else {
                if (isOnline) {
                    //fetch from service
                    syncCompletedInternalActions();
                } else {
                    rv_internal_actions_to_complete.setVisibility(View.GONE);
                    no_internal_actions.setVisibility(View.VISIBLE);

                }

            }
        }
        // A separate check, not an else, since each callback carries exactly one loader's id.
        if (loader.getId() == 1400000000) {
            mListFacilityAssets.clear();
            if (data != null && data.getCount() > 0) {
                ArrayList<RemoteAsset> tempAssetList = new ArrayList<>();
                data.moveToFirst();
                while (!data.isAfterLast()) {
                    RemoteAsset dbIteam = new RemoteAsset(data);
                    // Assets without a local facility id are left out of the list used for title
                    // lookup.
                    if(dbIteam.getmLocalFaclityID()!=null)
                    tempAssetList.add(dbIteam);
                    data.moveToNext();
                }
                // The asset list is replaced as a whole on each load, having been cleared above.
                mListFacilityAssets.addAll(tempAssetList);
            }

        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    public void onInternalActionItemRead(RemoteInternalActionsItems internalActionItem) {
    }


    /**
     * Registers the template and tag observers bound to the view lifecycle; updateTemplates
     * appends company templates, while updateTagList replaces the tag list.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        templates = new ArrayList<>();
        mListTags = new ArrayList<>();
        mModel = new ViewModelProvider(this).get(TemplatesViewModel.class);
        mTagsModel = new ViewModelProvider(this).get(TagsViewModel.class);
        mModel.getTemplates().observe(getViewLifecycleOwner(), categorizedTemplates -> updateTemplates(this,categorizedTemplates));

        mTagsModel.getTags().observe(getViewLifecycleOwner(), tags-> updateTagList(this,tags));
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rv_internal_actions_to_complete = (RecyclerView) view.findViewById(R.id.rv_internal_actions_completed);
        rv_internal_actions_to_complete.setLayoutManager(new LinearLayoutManager(getContext()));
        rv_internal_actions_to_complete.setAdapter(internalActionsToCompleteAdapter);
        no_internal_actions = (TextView) view.findViewById(R.id.no_internal_actions);

        ArrayList<RemoteInternalActionsItems> tempnInternalActionsList = new ArrayList<>();
        tempnInternalActionsList.addAll(remoteInternalActions);
        remoteInternalActions.clear();
        for(int i = 0;i<tempnInternalActionsList.size();i++) {
            if (!tempnInternalActionsList.get(i).getmOriginalType().equalsIgnoreCase("Activity") && !tempnInternalActionsList.get(i).getmOriginalType().equalsIgnoreCase("ActivitySection"))
                remoteInternalActions.add(tempnInternalActionsList.get(i));
        }
        // The adapter is built over remoteInternalActions in the "Completed" mode, so later
        // in-place edits to that list show once it is notified.
        internalActionsToCompleteAdapter = new InternalActionAdapter(getContext(), remoteInternalActions, "Completed",null);

        internalActionsToCompleteAdapter.setActionListener(new ActionSelectListener(this));
        rv_internal_actions_to_complete.setLayoutManager(new LinearLayoutManager(getContext()));
        rv_internal_actions_to_complete.setAdapter(internalActionsToCompleteAdapter);

        // The view model is scoped to the activity, so the groups come from the same instance the
        // host activity uses.
        mAuditItemModel = new ViewModelProvider(requireActivity()).get(AuditItemViewModel.class);

        mAuditItemModel.getGroups().observe(getViewLifecycleOwner(), this::onGroupsLoaded);
    }

    /**
     * Does nothing without an attached activity. It needs a network connection, a logged-in
     * session and auto-sync enabled; then it starts the service for page 1 and shows the progress
     * dialog that the receiver dismisses.
     */
    public final void syncCompletedInternalActions() {
        BaseToolbarActivity activity = ((BaseToolbarActivity) getActivity());
        if (activity != null) {

            boolean isNetworkConnected = NetworkUtil.isCurrentlyConnectedWithoutWifiOnly(NMKApplication.getAppContext());
            boolean isLoggedIn = UserSession.INSTANCE.isLoggedIn();
            boolean isAutoSync = SyncSettings.isSyncEnabled();

            if (isNetworkConnected && isLoggedIn && isAutoSync) {
                Integer page1 = 1;
                Intent intent = new Intent(activity, InternalActionsService.class);
                intent.setAction("Internal_Actions_Completed");
                intent.putExtra("page", page1);

                activity.startService(intent);
                activity.showProgressDialog(R.string.progress_fetching_internal_actions, R.string.progress_this_might_take_a_few_seconds);
            } else {
                // The first failing condition picks the message; for example, connected but logged
                // out gives error_auth_failure, whatever the auto-sync setting.
                int messageId = !isNetworkConnected? R.string.error_no_internet_connection : (!isLoggedIn? R.string.error_auth_failure : R.string.error_auto_sync_off);
                AppUtils.showResourceToast(activity, messageId, activity, 1);
            }
        }
    }

    /**
     * Replaces the tag list, so each emission from the tags observer is a full refresh.
     */
    public static void updateTagList(final CompletedInternalActionsFragment compInst, List tags) {
        compInst.mListTags.clear();
        compInst.mListTags.addAll(tags);
    }
    public static void updateTemplates(final CompletedInternalActionsFragment compInst,  CategorizedTemplates templates) {
        compInst.templates.addAll(templates.getCompanyTemplates());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_internal_actions_completed, container, false);
        return view;
    }

    /**
     * The lists are allocated here so that onViewCreated, the loaders and the receiver always find
     * them non-null.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listItems = new ArrayList<>();
        mGroups = new ArrayList();
        mListFacilityAssets = new ArrayList<>();
        remoteInternalActions = new ArrayList<>();
        databaseActionItems = new ArrayList<>();
    }
    public void onResume() {
        super.onResume();

        // From API 26 the overload with flags is used, and RECEIVER_NOT_EXPORTED stops broadcasts
        // from other apps from reaching this receiver.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getActivity().registerReceiver(mCompletedBroadcastReceiver, new IntentFilter("Internal_Actions_Completed"),Context.RECEIVER_NOT_EXPORTED);
        }else{
            getActivity().registerReceiver(mCompletedBroadcastReceiver, new IntentFilter("Internal_Actions_Completed"));

        }
    }
    public void onGroupsLoaded(List<RemoteGroup> groups) {
        mGroups = groups;
        internalActionsToCompleteAdapter.remoteGroupList = mGroups;
    }

    /**
     * initLoader reuses an existing loader with the same id and redelivers its last result, so
     * restarting the fragment does not re-query from scratch.
     */
    public void onStart() {
        super.onStart();
        getActivity().getSupportLoaderManager().initLoader(91, null, this);
        getActivity().getSupportLoaderManager().initLoader(1400000000, null, this);
    }

    /**
     * Unregisters the receiver that onResume registered, keeping the two calls paired.
     */
    public void onPause() {
        super.onPause();
        if(mCompletedBroadcastReceiver!=null){
            getActivity().unregisterReceiver(mCompletedBroadcastReceiver);

        }
    }
}
