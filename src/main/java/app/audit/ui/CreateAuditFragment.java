/*
 * Edits the header of an audit: either a new one seeded from a template, optionally prefilled from
 * an internal action, or an existing one. onCreate reads factory arguments and saved state,
 * onCreateView wires the inputs, and onViewCreated subscribes to activity-scoped view models whose
 * audit, template, facility, user, item, asset and media data land in shared fields and reach the
 * views through refreshViews. "Has changed" flags mark user edits so later loads leave them alone.
 * saveChanges turns the fields into an offline create, an in-place update, or a create plus delete
 * when an existing audit moves facility.
 */
package app.audit.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.OperationApplicationException;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.R;
import com.belmenix.audit.activities.CreateOrUpdateAuditActivity;
import com.belmenix.audit.activities.FacilityActivity;
import com.belmenix.audit.activities.ListAssetsActivity;
import com.belmenix.audit.activities.PhotoActivity;
import com.belmenix.audit.activities.SelectTagActivity;
import com.belmenix.audit.models.CheckedGroup;
import com.belmenix.audit.models.remote.Auth;
import com.belmenix.audit.models.remote.InternalActionCompanyCustomField;
import com.belmenix.audit.models.remote.RemoteAsset;
import com.belmenix.audit.models.remote.RemoteAudit;
import com.belmenix.audit.models.remote.RemoteAuditCompanyCustomField;
import com.belmenix.audit.models.remote.RemoteAuditItem;
import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.models.remote.RemoteMedia;
import com.belmenix.audit.models.remote.RemoteObject;
import com.belmenix.audit.models.remote.RemoteTag;
import com.belmenix.audit.models.remote.RemoteTemplate;
import com.belmenix.audit.models.remote.RemoteTemplateCompanyCustomField;
import com.belmenix.audit.models.remote.RemoteTemplateItem;
import com.belmenix.audit.models.remote.RemoteUser;
import com.belmenix.audit.providers.NMKContentProvider;
import com.belmenix.audit.views.AutoCompleteWithDropDownOnClick;
import com.belmenix.audit.views.WrapContentLinearLayoutManager;

import app.core.listeners.BaseToolbarActivity;
import app.listeners2.CompletionListener;
import app.listeners.AuditListener;
import app.listeners.MediaSaveListener;
import app.session.UserSession;
import app.sync.SyncSettings;
import app.database.tables.AuditItemTable;
import app.audit.dialogs.DatePickerFragment;
import app.audit.dialogs.InviteUserDialog;
import app.util.AppUtils;
import app.util.DateUtils;
import com.belmenix.audit.utils.NetworkUtil;
import com.belmenix.audit.utils.ehsq.NMKUtil;
import app.audit.tasks.AuditUtilsKt;
import app.audit.tasks.OfflineMediaKt;
import app.audit.tasks.OfflineSyncKt;
import app.audit.adapter.CheckedGroupAdapter;
import app.audit.adapter.FacilityAdapter;
import app.audit.adapter.MediaAdapter;
import app.audit.adapter.UserAdapter;
import app.audit.ui.facilities.FacilityItem;
import app.audit.ui.holder.listeners.MediaViewHolderListener;
import app.audit.ui.users.UserItem;
import app.audit.query.AuditDetailViewModel;
import app.audit.query.TagsViewModel;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Acts as its own AuditListener, since saveChanges hands this fragment to updateAuditOffline, and
 * forwards those events to the host activity held in mCallbacks. onComplete handles back
 * navigation, and onCheckedChanged receives the group checkboxes of the CheckedGroupAdapter built
 * with this fragment.
 */
public class CreateAuditFragment extends BaseFragment implements AuditListener, CompletionListener, CompoundButton.OnCheckedChangeListener {
    public static final String TAG = CreateAuditFragment.class.getSimpleName();
    /**
     * Request code for ListAssetsActivity, started by openAssetList and matched in
     * onActivityResult to read the chosen asset.
     */
    public static final int INTENT_ADD_ASSETS = 5555;
    /**
     * Built in onAuditItemsLoaded over mAuditItemRecyclerItemsGroup; the select-all listener
     * reuses it with notifyDataSetChanged or creates it if it does not exist yet.
     */
    public CheckedGroupAdapter adapterGroupping;
    /**
     * No-op listener used as mCallbacks until onAttach installs the host activity, so forwarding
     * calls made before attachment do nothing instead of dereferencing null.
     */
    private static final AuditListener sDummyCallbacks = new AuditListener() {
        @Override
        public void onAuditLoaded(RemoteAudit audit) {
        }

        @Override
        public void onAuditUpdated(RemoteAudit audit) {
        }

        @Override
        public void onRefresh() {
        }

        @Override
        public void onAuditDeleted(RemoteAudit audit) {
        }

        @Override
        public void onAuditShared(RemoteAudit audit) {
        }

    };
    /**
     * True when editing an existing audit. onCreate recomputes it from the presence of
     * "inAuditId", because the value set by a factory is not part of the arguments and is lost
     * when the framework recreates the fragment. It locks the facility input, hides the grouping
     * selector and makes saveChanges keep every item.
     */
    private boolean inUpdate = false;
    /**
     * Receives forwarded refresh, update and share events; replaced with the host activity in
     * onAttach.
     */
    private AuditListener mCallbacks = sDummyCallbacks;
    private AutoCompleteWithDropDownOnClick mFacilityAutoCompleteWithDropDownOnClick;
    private EditText mTitleEt;
    private AutoCompleteWithDropDownOnClick mUserAutocompleteWithDropDownOnClick;
    private RelativeLayout mAuditorLayout;
    private ImageView mInviteUserIcon;
    private TextView mDateTv;
    private TextView mTextGroupping;
    private ImageView mButtonEditScope;
    private RelativeLayout mLayoutSeltorContaienr;
    private ChipGroup mTagChipGroup;

    private LinearLayout mStatusesLayout;
    public WebView mEditor;
    private FacilityAdapter mFacilityAdapter;
    private UserAdapter mUserAdapter;
    private ArrayAdapter<String> mEquipmentAdapter;
    private AlertDialog mAlertDialog;
    /**
     * Working copies of the edited title, scope (HTML shown in mEditor) and date (string in the
     * form DateUtils formats and parses). Loaders fill them, user input changes them, and
     * saveChanges and isAuditUnchanged read them.
     */
    private String mTitle, mScope, mDate;


    /**
     * Select-all checkbox for the grouping list; its listener rewrites every group's checked state
     * and the selected-group list.
     */
    private CheckBox mSwitchCompatSelectOrUnSlectGroup;
    /**
     * Status names in order. saveChanges pairs index i of this list with index i of the audit's
     * stored statuses to detect renames, so rows are never added or removed here, only renamed.
     */
    private ArrayList<String> mStatuses;
    private List<RemoteAuditItem> mAuditItems;
    private List<RemoteUser> mUsers;
    private List<RemoteFacility> mFacilities;
    private List<RemoteAsset> mFacilityAssets;
    private List<RemoteMedia> mMedia;
    private RemoteAudit mAudit;
    private RemoteTemplate mTemplate;
    private TextView fragment_create_audit_equipment_tv;
    private AuditDetailViewModel mModel;
    private List<RelativeLayout> mStatusViewList;
    /**
     * Task id from the "inTaskID" argument, or null when none was given; passed to the view model
     * with the template id and stored on the audit as an Integer through intValue.
     */
    public Long mOligatioID = null;
    private RecyclerView mRecycleGroupping, fragment_create_audit_item_media_rv;
    /**
     * Grouping tags currently checked. For a new audit saveChanges copies only the items whose
     * grouping is in this list.
     */
    private ArrayList<String> mAuditItemRecyclerItemsGroupSelected;

    /**
     * One CheckedGroup per distinct item grouping, in first-seen order, shown by adapterGroupping.
     */
    private ArrayList<CheckedGroup> mAuditItemRecyclerItemsGroup;
    /**
     * Plain grouping strings used only to detect duplicates while building
     * mAuditItemRecyclerItemsGroup.
     */
    private ArrayList<String> mAuditItemRecyclerItemsGroupStringValue;
    private List<RemoteAuditCompanyCustomField> mAuditCompanyCustomFields;
    private List<InternalActionCompanyCustomField> mIaCompanyCustomFields;

    /**
     * Each id uses -1 for none. internalActionmFacilityId holds the internal action's server
     * facility id; it is reset to -1 once the user picks or creates a facility so
     * updateFacilityDropdown stops forcing the prefilled one.
     */
    private long mAuditId = -1, mTemplateId = -1, mFacilityId = -1, internalActionmFacilityId = -1;
    private String mFacilityAssetTitle = "";
    /**
     * Server user id of the internal action's author; onUsersLoaded prefers it over the logged-in
     * user when choosing the default auditor.
     */
    private Long mAuthorId = -1L;

    /**
     * Title prefilled from an internal action; when not empty it replaces the template title in
     * onTemplateLoaded, even after the user has edited the title.
     */
    private String mIaTitle = "";
    /**
     * Decides whether the facility dropdown gets a trailing "create a new facility" entry; true
     * when no session user is available.
     */
    private Boolean mCanUserCreateFacility = false;
    /**
     * Local id (RemoteUser.getId) of the chosen auditor, -1 for none; findUserIdForLocalId maps it
     * to the server user id when saving or comparing.
     */
    private long mAuditorUserId = -1;
    /**
     * Asset id chosen for the audit; updateSelectedAsset resolves it against mFacilityAssets to
     * fill selectedEquipment and the label.
     */
    private Long mFacilityAssetId = -1L;
    private ViewGroup mCompanyCustomFieldLayout;
    private ViewGroup mTagLayout;
    /**
     * Facility whose assets can be listed; openAssetList and the long-press unlink do nothing
     * while it is null.
     */
    private RemoteFacility mSelectedFacility;
    private List<RemoteTag> mTags;
    private final List<RemoteTag> mTagsList = new ArrayList<>();
    private final List<RemoteTag> mTagsIdList = new ArrayList<>();

    private TagsViewModel mTagModel;

    /**
     * Asset resolved by updateSelectedAsset; saveChanges and isAuditUnchanged read its id,
     * treating null as no asset.
     */
    private RemoteAsset selectedEquipment;


    /**
     * Set when the user edits the matching field. onAuditLoaded2 and onTemplateLoaded skip fields
     * whose flag is set, so edits survive reloads and recreation; the flags are saved and restored
     * with the values.
     */
    private boolean mTitleHasChanged = false,
            mScopeHasChanged = false,
            mAuditorHasChanged = false,
            mDateHasChanged = false,
            mStatusesHaveChanged = false,
            mCompanyCustomFieldsHaveChanged = false,
            mTagsHaveChanged = false,
            mAssetsHaveChanged = false;


    /**
     * Placeholder shown instead of the media strip when the media list is empty.
     */
    private View viewEmpty;
    private MediaAdapter mMediaAdapter;
    /**
     * Formats the picked day with DateUtils and stores it only when it differs from mDate, so
     * re-picking the current date leaves mDateHasChanged false.
     */
    private final DatePickerDialog.OnDateSetListener mOnDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            Calendar c = Calendar.getInstance();
            c.set(year, monthOfYear, dayOfMonth);
            String date = DateUtils.formatDate(c);
            if (!date.equals(mDate)) {
                mDate = date;
                mDateHasChanged = true;
                updateDateText();
            }
        }
    };

    /**
     * A fresh fragment has no arguments, so the bundle is always created here. The task id is
     * written only when non-null, which lets onCreate's containsKey check leave mOligatioID null.
     */
    public static CreateAuditFragment newInstanceFromTemplate(long templateId, long facilityId, Long taskID) {
        // Create new instance
        CreateAuditFragment fragment = new CreateAuditFragment();
        fragment.inUpdate = false;
        // Grab current arguments, if any
        Bundle bundle = fragment.getArguments();

        if (bundle == null) {
            // Create a new Bundle, if none exist, to contain arguments
            bundle = new Bundle();
            // Set arguments
            bundle.putLong("inTemplateId", templateId);
            bundle.putLong("inFacilityId", facilityId);
            if (taskID != null) {
                bundle.putLong("inTaskID", taskID);
            }
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    /**
     * Same as newInstanceFromTemplate plus the internal action's facility, asset title, author,
     * title, tags and custom fields under "ia" keys; onCreate reads them only when iaFacilityId is
     * not negative.
     */
    public static CreateAuditFragment newInstanceFromInternalAction(long templateId, long facilityId, Long taskID, long iaFacilityId, String iaFacilityAssetTitle,
                                                                    long iaAuthorId, String iaInternalActionTitle, ArrayList<RemoteTag> tags, ArrayList<RemoteAuditCompanyCustomField> companyCustomFields) {
        // Create new instance
        CreateAuditFragment fragment = new CreateAuditFragment();
        fragment.inUpdate = false;
        // Grab current arguments, if any
        Bundle bundle = fragment.getArguments();

        if (bundle == null) {
            // Create a new Bundle, if none exist, to contain arguments
            bundle = new Bundle();
            // Set arguments
            bundle.putLong("inTemplateId", templateId);
            bundle.putLong("inFacilityId", facilityId);

            bundle.putLong("iaFacilityId", iaFacilityId);
            bundle.putString("iaFacilityAssetTitle", iaFacilityAssetTitle);
            bundle.putLong("iaAuthorId", iaAuthorId);
            bundle.putString("iaInternalActionTitle", iaInternalActionTitle);
            bundle.putParcelableArrayList("iaTags", tags);
            bundle.putParcelableArrayList("iaCompanyCustomFields", companyCustomFields);

            if (taskID != null) {
                bundle.putLong("inTaskID", taskID);
            }
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    /**
     * Stores the audit id instead of a template id; its presence is what onCreate uses to switch
     * into edit mode.
     */
    public static CreateAuditFragment newInstanceForEdit(long auditId, long facilityId, Long taskID) {
        // Create new instance
        CreateAuditFragment fragment = new CreateAuditFragment();
        fragment.inUpdate = true;
        // Grab current arguments, if any
        Bundle bundle = fragment.getArguments();

        if (bundle == null) {
            // Create a new Bundle, if none exist, to contain arguments
            bundle = new Bundle();
            // Set arguments
            bundle.putLong("inAuditId", auditId);
            bundle.putLong("inFacilityId", facilityId);
            if (taskID != null) {
                bundle.putLong("inTaskID", taskID);
            }

            fragment.setArguments(bundle);
        }

        return fragment;
    }

    @Override
    public void onAuditLoaded(RemoteAudit audit) {
        // No-op
    }

    /**
     * While the scope editor is open, back closes only the editor; otherwise leaving asks for
     * confirmation if anything changed.
     */
    @Override
    public void onComplete() {
        FragmentActivity activity = getActivity();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(RichEditorFragment.class.getCanonicalName());

        if (fragment != null) {
            activity.getSupportFragmentManager().popBackStack();
        } else {
            confirmLeave(false);
        }
    }

    /**
     * With no audit yet, the given audit is adopted and forwarded. With an audit already set, as
     * after saveChanges moves an audit to another facility and passes the copy here, the current
     * mAudit is deleted offline and, once that deletion reports onRefresh, the host gets a refresh
     * and then the new audit.
     */
    @Override
    public void onAuditUpdated(RemoteAudit audit) {
        if (mAudit == null) {
            mAudit = audit;

            mCallbacks.onAuditUpdated(mAudit);

        } else {

            BaseToolbarActivity activity = (BaseToolbarActivity) getActivity();
            mAudit.getFacility();

            // Kept in a separate final variable because the listener's own methods declare a
            // parameter also named audit.
            final RemoteAudit updatedAudit = audit;
            AuditListener listener = new AuditListener() {
                @Override
                public void onAuditLoaded(RemoteAudit audit) {
                }

                @Override
                public void onAuditUpdated(RemoteAudit audit) {

                }

                @Override
                public void onRefresh() {
                    mCallbacks.onRefresh();
                    mCallbacks.onAuditUpdated(updatedAudit);
                }

                @Override
                public void onAuditDeleted(RemoteAudit audit) {
                }

                @Override
                public void onAuditShared(RemoteAudit audit) {
                }
            };

            OfflineSyncKt.deleteAuditOffline(activity, mAudit, listener);
        }

    }

    /**
     * Forwards a refresh request from the sync helpers to the host activity.
     */
    @Override
    public void onRefresh() {
        mCallbacks.onRefresh();
    }

    @Override
    public void onAuditDeleted(RemoteAudit audit) {
        // No-op
    }

    /**
     * Leaves at once when forced or when isAuditUnchanged reports no edits; otherwise shows a
     * discard dialog. The dialog is kept in mAlertDialog so onStop can dismiss it.
     */
    public final void confirmLeave(boolean forceLeave) {
        if (forceLeave || isAuditUnchanged()) {
            getActivity().finish();
        } else {
            // Changes have been made, confirm with user if they really want to leave
            mAlertDialog = new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.discard_changes))
                    .setMessage(getString(R.string.discard_changes_audit_description))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getActivity().finish();
                        }
                    }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    /**
     * Dispatches on the request codes this fragment uses: 1 from the create-facility entry, 7 from
     * InviteUserDialog, 23 from openTagSelector and INTENT_ADD_ASSETS from openAssetList. A result
     * other than RESULT_OK leaves state alone, except for the asset picker.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                RemoteFacility facility = data.getParcelableExtra("outFacility");
                // Only the local id is stored; updateFacilityDropdown looks it up in mFacilities
                // to set the text and mSelectedFacility when it next runs. Clearing the prefilled
                // facility id keeps that method from overriding this choice.
                mFacilityId = facility.getId();
                internalActionmFacilityId = -1;
            }
        } else if (requestCode == 7) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle extrasBundle = data.getExtras();
                String email = extrasBundle.getString("outUserEmail");
                final BaseToolbarActivity mActivity = (BaseToolbarActivity) getActivity();

                // Sends the invitation for the entered email; the outcome comes back as a
                // broadcast handled by mInviteUserResultListener.
                OfflineSyncKt.inviteUser(mActivity, email, true);
            }
        } else if (requestCode == 23) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle extrasBundle1 = data.getExtras();

                ArrayList<RemoteTag> tagList = extrasBundle1.getParcelableArrayList("com.belmenix.audit.selected_tags");

                // A missing list keeps the current tags and leaves the changed flag untouched.
                if (tagList != null) {
                    mTags = tagList;
                    mTagsHaveChanged = true;
                    populateTagChips();
                }
            }
        } else if (requestCode == INTENT_ADD_ASSETS) {
            if (resultCode == Activity.RESULT_OK) {

                Bundle extrasBundle1 = data.getExtras();

                RemoteAsset selectedAssets = extrasBundle1.getParcelable("assets");
                // Keeps only the id; updateSelectedAsset matches it against the loaded facility
                // assets to set selectedEquipment and the label.
                mFacilityAssetId = selectedAssets.getmAssetsId();
                mAssetsHaveChanged = true;
                updateSelectedAsset();

            } else {
                // Cancelling the asset picker drops the selected facility, so tapping or
                // long-pressing the equipment label does nothing until a facility is chosen again.
                mSelectedFacility = null;
            }
        }
    }

    /**
     * Fails fast when the host activity cannot receive the forwarded audit events.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks
        if (!(activity instanceof AuditListener)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        mCallbacks = (AuditListener) activity;
    }

    /**
     * Called by the grouping checkboxes, whose tag holds the grouping string. Checking adds the
     * string once; unchecking removes it by index, and a string that is not in the list gives -1
     * and nothing is removed.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            if (!mAuditItemRecyclerItemsGroupSelected.contains(buttonView.getTag().toString())) {
                mAuditItemRecyclerItemsGroupSelected.add(buttonView.getTag().toString());
            }
        } else {
            int positTionItem = -1;
            try {
                positTionItem = mAuditItemRecyclerItemsGroupSelected.indexOf((buttonView.getTag()).toString());

            } catch (Exception parentException) {

                parentException.getMessage();
            }
            if (positTionItem != -1) {
                mAuditItemRecyclerItemsGroupSelected.remove(positTionItem);
            }
        }
    }

    /**
     * Requires arguments from one of the factories; getArguments() is used without a null check.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Load audit id from arguments
        mAuditId = getArguments().getLong("inAuditId", -1);
        // Edit mode is derived from the argument rather than the field, so it holds after
        // recreation.
        inUpdate = getArguments().containsKey("inAuditId");
        mTemplateId = getArguments().getLong("inTemplateId", -1);
        mFacilityId = getArguments().getLong("inFacilityId", -1);
        internalActionmFacilityId = getArguments().getLong("iaFacilityId", -1);

        // The internal-action extras are read only when the facility argument was supplied, which
        // only newInstanceFromInternalAction does.
        if (internalActionmFacilityId > -1) {
            mFacilityAssetTitle = getArguments().getString("iaFacilityAssetTitle", "");
            mAuthorId = getArguments().getLong("iaAuthorId", -1);
            mIaTitle = getArguments().getString("iaInternalActionTitle", "");
            mTags = getArguments().getParcelableArrayList("iaTags");
            mIaCompanyCustomFields = getArguments().getParcelableArrayList("iaCompanyCustomFields");
        }

        // containsKey is needed because getLong would return 0 for a missing key, which could not
        // be told apart from a real task id.
        if (getArguments().containsKey("inTaskID")) {
            mOligatioID = getArguments().getLong("inTaskID");
        }

        // Empty lists exist from the start so updateAuditorDropdown and updateSelectedAsset can
        // call isEmpty and size before the loaders deliver.
        mAuditItems = new ArrayList<>();
        mUsers = new ArrayList<>();
        mFacilityAssets = new ArrayList<>();
        // Initialize media list
        mMedia = new ArrayList<>();


        // Restore (saved) state if available
        if (savedInstanceState != null) {
            // Restored values override the arguments, including the facility the user picked
            // before recreation; the restored flags then keep the loaders from overwriting these
            // edits.
            mFacilityId = savedInstanceState.getLong("inFacilityId", -1);
            mTitle = savedInstanceState.getString("title");
            mScope = savedInstanceState.getString("scope");
            mAuditorUserId = savedInstanceState.getLong("auditor_user_id", -1);
            mDate = savedInstanceState.getString("date");
            mStatuses = savedInstanceState.getStringArrayList("statuses");
            mAuditItemRecyclerItemsGroup = savedInstanceState.getParcelableArrayList("mAuditItemRecyclerItemsGroup");
            mAuditItemRecyclerItemsGroupSelected = savedInstanceState.getStringArrayList("selectedgroup");
            mAuditCompanyCustomFields = savedInstanceState.getParcelableArrayList("company_custom_fields");
            mTags = savedInstanceState.getParcelableArrayList("tags");
            mTitleHasChanged = savedInstanceState.getBoolean("title_has_changed");
            mScopeHasChanged = savedInstanceState.getBoolean("scope_has_changed");
            mAuditorHasChanged = savedInstanceState.getBoolean("auditor_has_changed");
            mDateHasChanged = savedInstanceState.getBoolean("date_has_changed");
            mStatusesHaveChanged = savedInstanceState.getBoolean("statuses_have_changed");
            mCompanyCustomFieldsHaveChanged = savedInstanceState.getBoolean("company_custom_fields_have_changed");
            mTagsHaveChanged = savedInstanceState.getBoolean("tags_have_changed");
            mAssetsHaveChanged = savedInstanceState.getBoolean("equipment_have_changed");
        }
    }

    /**
     * Builds the views and wires their listeners; field values reach them later through
     * refreshViews once the view models deliver data.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_create_audit, container, false);

        mButtonEditScope = (ImageView) rootView.findViewById(R.id.button_edit_scope);
        mSwitchCompatSelectOrUnSlectGroup = (CheckBox) rootView.findViewById(R.id.button_select_or_select_all);
        mLayoutSeltorContaienr = (RelativeLayout) rootView.findViewById(R.id.all_button_select_contaienr);

        // Opens RichEditorFragment seeded with the current scope HTML, once an audit or template
        // has loaded. The canonical class name is the tag that saveChanges, onComplete and
        // onOptionsItemSelected look up to tell whether the editor is open, and the back-stack
        // entry lets popBackStack close it.
        mButtonEditScope.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAudit != null || mTemplate != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString(RichEditorFragment.TEXT_BEGIN, mScope);
                    Fragment fragmentEditor = new RichEditorFragment();
                    String tag = RichEditorFragment.class.getCanonicalName();
                    int containerId = R.id.activity_create_audit_container_wiswig;
                    FragmentActivity activity = getActivity();
                    FragmentManager fragmentManager = activity.getSupportFragmentManager();
                    Fragment currentFragment = fragmentManager.findFragmentById(containerId);
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.activity_open_translate, R.anim.activity_close_scale, 0, 0);
                    fragmentEditor.setArguments(bundle);
                    // An empty container gets add; an occupied one gets replace, so only one
                    // editor sits in the container.
                    if (currentFragment == null) {
                        fragmentTransaction.add(containerId, fragmentEditor, tag);
                    } else {
                        fragmentTransaction.replace(containerId, fragmentEditor, tag);
                    }
                    fragmentTransaction.addToBackStack(tag);
                    fragmentTransaction.commit();
                }
            }
        });

        // Configure auto complete input
        mFacilityAutoCompleteWithDropDownOnClick = (AutoCompleteWithDropDownOnClick) rootView.findViewById(R.id.fragment_create_audit_facility_auto_complete_with_dropdown);

        fragment_create_audit_equipment_tv = (TextView) rootView.findViewById(R.id.fragment_create_audit_equipment_tv);
        // The facility of an existing audit cannot be changed from the dropdown in edit mode.
        if (inUpdate) {
            mFacilityAutoCompleteWithDropDownOnClick.setEnabled(false);
            mFacilityAutoCompleteWithDropDownOnClick.setClickable(false);
        }
        UserSession userSession = UserSession.INSTANCE;
        RemoteUser userObject = userSession.getUser();

        // Without a session user the create-facility entry is offered.
        if (userObject != null) {

            mCanUserCreateFacility = userObject.canCreateFacilities();
        } else {

            mCanUserCreateFacility = true;
        }

        // Apply custom adapter
        mFacilityAdapter = new FacilityAdapter(getActivity());
        mFacilityAutoCompleteWithDropDownOnClick.setAdapter(mFacilityAdapter);
        mFacilityAutoCompleteWithDropDownOnClick.setOnClickListener(DropDownOnClickListener.INSTANCE);
        // Choosing a facility stores its local id and clears the internal-action facility.
        // Choosing the create label clears the text and id and starts FacilityActivity with
        // request code 1, whose result sets mFacilityId in onActivityResult.
        mFacilityAutoCompleteWithDropDownOnClick.setOnItemClickListener((parent, view, position, id) -> {

            FacilityItem item = mFacilityAdapter.getFilteredFacility(position);
            if (item instanceof FacilityItem.Facility) {
                mSelectedFacility = ((FacilityItem.Facility) item).getFacility();
                mFacilityId = mSelectedFacility.getId();
                internalActionmFacilityId = -1;
            } else if (item instanceof FacilityItem.Label) {
                mFacilityId = -1;
                mFacilityAutoCompleteWithDropDownOnClick.setText("");
                Intent intentCreateFacility = new Intent(getActivity(), FacilityActivity.class);
                startActivityForResult(intentCreateFacility, 1);

            }

        });
        fragment_create_audit_equipment_tv.setOnClickListener(this::openAssetList);

        // Long press offers to unlink the asset when a facility is selected; the confirm and
        // cancel buttons are handled by ClearSearchListener and ConfirmDismissListener. Returning
        // true consumes the event so the click listener does not also open the asset list.
        fragment_create_audit_equipment_tv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                if (mSelectedFacility != null) {
                    if (mFacilityAssetId != null) {
                        new AlertDialog.Builder(getContext())
                                .setTitle(getString(R.string.unlink_asset_question))
                                .setPositiveButton(R.string.delete, new ClearSearchListener(CreateAuditFragment.this))
                                .setNegativeButton(android.R.string.cancel, new ConfirmDismissListener(CreateAuditFragment.this))
                                .show();

                    }
                }
                return true;
            }
        });

        if (mFacilityAssetTitle != null) {
            fragment_create_audit_equipment_tv.setText(mFacilityAssetTitle);
        }
        mTextGroupping = (TextView) rootView.findViewById(R.id.text_options_groupement);
        mRecycleGroupping = (RecyclerView) rootView.findViewById(R.id.fragent_audit_recycle_status);
        mTitleEt = (EditText) rootView.findViewById(R.id.fragment_create_audit_title_et);
        // Records the title only when mTitle is already non-null, which means a loader has set it.
        // When refreshViews calls setText(mTitle), this watcher sees the same text and leaves
        // mTitleHasChanged false; only a different string marks an edit.
        mTitleEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String title = s.toString();
                if (mTitle != null) {
                    if (!mTitle.equals(title)) {
                        mTitle = title;
                        mTitleHasChanged = true;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        ImageView removeIv = (ImageView) rootView.findViewById(R.id.fragment_create_audit_title_remove_iv);
        // Clearing through the editable fires the watcher, so a loaded title becomes "" and is
        // marked changed.
        removeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTitleEt.getText().clear();
                mTitleEt.requestFocus();
            }
        });
        mEditor = (WebView) rootView.findViewById(R.id.editor);
        // Configure auto complete input
        mUserAutocompleteWithDropDownOnClick = (AutoCompleteWithDropDownOnClick) rootView.findViewById(R.id.fragment_create_audit_auditor_autocomplete);
        // Apply custom adapter
        mUserAdapter = new UserAdapter(getActivity());
        mUserAutocompleteWithDropDownOnClick.setAdapter(mUserAdapter);
        mUserAutocompleteWithDropDownOnClick.setOnClickListener(AutoCompleteDropDownListener.INSTANCE);
        // Only UserItem.User entries carry an auditor; the local id is stored and mapped to a
        // server id when saving.
        mUserAutocompleteWithDropDownOnClick.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                UserItem item = mUserAdapter.getFilteredUser(position);
                if (item instanceof UserItem.User) {
                    mAuditorUserId = ((UserItem.User) item).getUser().getId();
                    mAuditorHasChanged = true;
                }


            }
        });
        mAuditorLayout = (RelativeLayout) rootView.findViewById(R.id.fragment_create_audit_auditor_layout);
        // Opens InviteUserDialog, with this fragment as target for request code 7, once an audit
        // or template and the user list are loaded. SSO sessions return silently. Otherwise the
        // network, login and sync checks run in that order, and the first failing one picks the
        // toast: no network wins over auth failure, which wins over sync off.
        mAuditorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mAudit != null || mTemplate != null) {
                    if (!mUsers.isEmpty()) {
                        boolean syncEnabled;
                        boolean ssoTest = UserSession.INSTANCE.getSsoSubdomain() != null;
                        boolean networkAvailable = NetworkUtil.isCurrentlyConnectedWithoutWifiOnly(NMKApplication.getContext());
                        boolean isLoggedIn = UserSession.INSTANCE.isLoggedIn();
                        syncEnabled = SyncSettings.isSyncEnabled();

                        if (ssoTest) {
                            return;
                        }

                        if (networkAvailable && isLoggedIn && syncEnabled) {

                            InviteUserDialog fragment = new InviteUserDialog();
                            fragment.setTargetFragment(CreateAuditFragment.this, 7);
                            fragment.show(getFragmentManager(), InviteUserDialog.class.getCanonicalName());
                        } else {
                            if (!networkAvailable) {
                                Toast.makeText(getActivity(), getActivity().getString(R.string.error_no_internet_connection),
                                        Toast.LENGTH_LONG).show();
                            } else if (!isLoggedIn) {
                                Toast.makeText(getActivity(), getActivity().getString(R.string.error_auth_failure),
                                        Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getActivity(), getActivity().getString(R.string.error_auto_sync_off),
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
            }
        });
        mInviteUserIcon = (ImageView) rootView.findViewById(R.id.fragment_create_audit_auditor_add_iv);

        // SSO sessions hide the invite icon, matching the early return in the auditor click
        // handler.
        if (userSession.getSsoSubdomain() != null) {
            mInviteUserIcon.setVisibility(View.GONE);
        }
        mDateTv = (TextView) rootView.findViewById(R.id.fragment_create_audit_date_tv);
        // Ignored until an audit or template is loaded, because showDatePickerDialog parses mDate.
        mDateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mAudit != null || mTemplate != null) {
                    showDatePickerDialog(CreateAuditFragment.this);
                }
            }
        });
        setHasOptionsMenu(true);

        // Requires a BaseToolbarActivity host; registering this fragment as its back-press
        // listener routes back presses into the same editor-or-leave logic as onComplete.
        BaseToolbarActivity activity = (BaseToolbarActivity) getActivity();
        activity.mOnBackPressedListener = this;

        mTitleEt.clearFocus();
        // In edit mode saveChanges keeps every item, so the grouping selector has no effect and is
        // hidden.
        if (inUpdate) {
            mTextGroupping.setVisibility(View.GONE);
            mRecycleGroupping.setVisibility(View.GONE);
            mLayoutSeltorContaienr.setVisibility(View.GONE);
        }
        // Clears the selection, sets every group's checked state to match, and rebuilds the
        // selection from all tags when checked, so unchecking empties it. The adapter is then
        // refreshed, or created if onAuditItemsLoaded has not built one yet.
        mSwitchCompatSelectOrUnSlectGroup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                mAuditItemRecyclerItemsGroupSelected.clear();

                for (int i = 0; i < mAuditItemRecyclerItemsGroup.size(); i++) {
                    mAuditItemRecyclerItemsGroup.get(i).setChecked(isChecked);
                    if (isChecked) {

                        mAuditItemRecyclerItemsGroupSelected.add(mAuditItemRecyclerItemsGroup.get(i).getTag());
                    }
                }

                if (adapterGroupping != null) {

                    adapterGroupping.notifyDataSetChanged();
                } else {
                    adapterGroupping = new CheckedGroupAdapter(mAuditItemRecyclerItemsGroup, CreateAuditFragment.this);
                    mRecycleGroupping.setAdapter(adapterGroupping);
                    mRecycleGroupping.setHasFixedSize(false);
                    for (int i = 0; i < mAuditItemRecyclerItemsGroup.size(); i++) {
                        mAuditItemRecyclerItemsGroupSelected.add(mAuditItemRecyclerItemsGroup.get(i).getTag());
                    }
                }
            }
        });
        // Tapping the whole row toggles the checkbox, which triggers the listener above.
        mLayoutSeltorContaienr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSwitchCompatSelectOrUnSlectGroup.setChecked(!mSwitchCompatSelectOrUnSlectGroup.isChecked());

            }
        });

        mCompanyCustomFieldLayout = (ViewGroup) rootView.findViewById(R.id.fragment_create_audit_company_custom_field_layout);

        mTagLayout = (ViewGroup) rootView.findViewById(R.id.fragment_create_audit_tag_layout);
        mTagChipGroup = (ChipGroup) rootView.findViewById(R.id.fragment_create_audit_tag_chip_group);
        mTagLayout.setOnClickListener(this::openTagSelector);
        fragment_create_audit_item_media_rv = (RecyclerView) rootView.findViewById(R.id.fragment_create_audit_item_media_rv);

        viewEmpty = rootView.findViewById(R.id.viewEmpty);

        // Bound to mMedia; loadMedia clears and refills that same list and then calls
        // notifyDataSetChanged on this adapter.
        mMediaAdapter = new MediaAdapter(CreateAuditFragment.this, mMediaViewHolderListener, mMedia, false);
        // Horizontal strip for the media thumbnails.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

        fragment_create_audit_item_media_rv.setLayoutManager(mLayoutManager);

        fragment_create_audit_item_media_rv.setAdapter(mMediaAdapter);
        return rootView;
    }

    /**
     * Needs a loaded audit or template and a non-null item list, otherwise nothing happens. If the
     * scope editor is open, a save only takes its text and closes it. Otherwise an existing audit
     * is updated, moved, or simply left when nothing changed, and a new audit is validated for
     * facility and title and created offline.
     */
    public void saveChanges() {
        // Sync status for the audits created below, both the moved copy and a new audit.
        RemoteObject.SyncStatus syncStatus = RemoteObject.SyncStatus.QUEUED_TO_SYNC;
        if ((mAudit != null || mTemplate != null) && mAuditItems != null) {
            Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag(RichEditorFragment.class.getCanonicalName());
            String newScope = "";
            if (fragment != null) {
                // Take the scope from the open editor and close it
                RichEditorFragment editorFragment = (RichEditorFragment) getActivity().getSupportFragmentManager()
                        .findFragmentByTag(RichEditorFragment.class.getCanonicalName());
                String previewText = "";
                // A missing preview leaves the text empty instead of aborting the save.
                try {
                    previewText = editorFragment.preview.getText().toString();
                } catch (NullPointerException e) {
                }
                // Only differing text becomes the new scope; the web view is reloaded so the form
                // shows it once the editor closes.
                if (!previewText.equals(mScope)) {
                    try {
                        newScope = editorFragment.preview.getText().toString();
                    } catch (NullPointerException e) {
                    }
                    mScope = newScope;
                    mScopeHasChanged = true;
                    mEditor.loadDataWithBaseURL(null, newScope, "text/html; charset=utf-8", "UTF-8", null);
                }
                // Closing the editor here means the next save takes the persistence branch.
                getActivity().getSupportFragmentManager().popBackStack();
            } else {
                String date = mDate;
                String title = mTitle;
                String scope = mScope;
                String statuses = AuditUtilsKt.joinNames(mStatuses);
                List<RemoteAuditCompanyCustomField> companyCustomFields = mAuditCompanyCustomFields;
                List<RemoteTag> tags = mTags;
                Long noAssetId = -1L;
                // -1 stands for no asset when none is selected or the selected one has no id.
                Long assetId = selectedEquipment != null && selectedEquipment.getmAssetsId() != null
                        ? selectedEquipment.getmAssetsId() : noAssetId;
                if (mAudit != null) {
                    if (!isAuditUnchanged()) {
                        // Move the audit's items from each renamed status to its new name
                        ArrayList<String> oldStatuses = AuditUtilsKt.splitCommaList(mAudit.getStatuses());
                        // One ContentValues is reused across rows; populateContentValues refills
                        // it for each item, and removing the checklist-item column keeps each
                        // update from writing that column.
                        ContentValues values = new ContentValues();
                        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                        for (int i = 0; i < oldStatuses.size(); i++) {
                            String oldStatus = oldStatuses.get(i);
                            String newStatus = mStatuses.get(i);
                            if (!oldStatus.equals(newStatus)) {
                                try (Cursor cursor = getActivity().getContentResolver()
                                        .query(NMKContentProvider.ProviderUris.AUDIT_ITEMS_URI, AuditItemTable.ALL_COLUMNS,
                                                "auditItem_localAuditId=? AND auditItem_status=? AND auditItem_auth <>? ",
                                                new String[]{"" + mAudit.getId(), oldStatus, String.valueOf(Auth.NONE.toInt())},
                                                null)) {
                                    if (cursor != null) {
                                        cursor.moveToFirst();
                                        while (!cursor.isAfterLast()) {
                                            RemoteAuditItem item = new RemoteAuditItem(cursor);
                                            item.setStatus(newStatus);
                                            item.populateContentValues(values);
                                            values.remove("auditItem_checklistItemId");
                                            // One update per item, selected by its local row id.
                                            operations.add(ContentProviderOperation.newUpdate(NMKContentProvider.ProviderUris.AUDIT_ITEMS_URI)
                                                    .withSelection("auditItem__id=?", new String[]{"" + item.getId()})
                                                    .withValues(values).build());
                                            cursor.moveToNext();
                                        }
                                    }
                                }
                            }
                        }
                        // All renames are applied in one batch, and both audit-item URIs are
                        // notified so observers reload. A failed batch is printed and the save
                        // continues with the audit itself.
                        if (operations.size() > 0) {
                            try {
                                getActivity().getContentResolver()
                                        .applyBatch("com.belmenix.audit.providers.NMKContentProvider", operations);
                                getActivity().getContentResolver()
                                        .notifyChange(NMKContentProvider.ProviderUris.AUDIT_ITEMS_URI, null, true);
                                getActivity().getContentResolver()
                                        .notifyChange(NMKContentProvider.ProviderUris.FACILITY_AUDIT_ITEMS_URI, null, true);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            } catch (OperationApplicationException e) {
                                e.printStackTrace();
                            }
                        }
                        mAudit.getStatuses().equals(statuses);
                        // The auditor is cleared first and set again below only when one is chosen
                        // and the user list is present.
                        mAudit.setSyncStatus(RemoteObject.SyncStatus.QUEUED_TO_SYNC);
                        mAudit.setAuditorId(null);
                        mAudit.setDate(date);
                        mAudit.setTitle(title);
                        mAudit.setScope(scope);
                        mAudit.setStatuses(statuses);
                        mAudit.setAuditCompanyCustomFields(companyCustomFields);
                        mAudit.setTags(tags);
                        mAudit.setFacilityAssetId(assetId);
                        // A new audit keeps only the items in checked groupings; edit mode keeps
                        // all of them.
                        ArrayList<RemoteAuditItem> selectedItems = new ArrayList<>();
                        if (!inUpdate) {
                            for (RemoteAuditItem item : mAuditItems) {
                                if (mAuditItemRecyclerItemsGroupSelected.contains(item.getGrouping())) {
                                    selectedItems.add(item);
                                }
                            }
                        } else {
                            selectedItems.addAll(mAuditItems);
                        }
                        if (mAuditorUserId >= 0) {
                            if (mUsers != null) {
                                mAudit.setAuditorId(findUserIdForLocalId(mUsers, mAuditorUserId));
                                mAudit.setLocalAuditorId(mAuditorUserId);
                            }
                        }
                        // A valid facility different from the stored one means the audit moves: a
                        // new audit is created in that facility and the old one is deleted through
                        // onAuditUpdated.
                        if (mFacilityId >= 0 && mFacilityId != mAudit.getLocalFacilityId().longValue()) {
                            mAudit.setScope(mScope);
                            // The task id is narrowed to an int with intValue.
                            mAudit.setmObligationID(mOligatioID != null ? Integer.valueOf(mOligatioID.intValue()) : null);
                            // Moved: a new audit in the chosen facility with copies of the items; onAuditUpdated deletes the old one
                            RemoteAudit copy = new RemoteAudit(null, mAudit.getAuth(), null, null, syncStatus, Boolean.FALSE, mFacilityId,
                                    mAudit.getLocalAuditorId(), mAudit.getTemplateId(), mAudit.getAuditorId(), null, date,
                                    mAudit.getLanguage(), title, mScope, statuses, null, null, null, null, null,
                                    mAudit.getmObligationID(), mAudit.getmRemoteCustomLabel(), companyCustomFields, tags, assetId);
                            // The copied items lose their server id and files and are queued, so
                            // they sync as new items without attachments.
                            for (RemoteAuditItem item : selectedItems) {
                                item.setAuditItemId(null);
                                item.setSyncStatus(RemoteObject.SyncStatus.QUEUED_TO_SYNC);
                                item.setFiles(new ArrayList<>());
                            }
                            OfflineSyncKt.createAuditOffline((BaseToolbarActivity) getActivity(), copy, selectedItems);
                            // mAudit is still the old audit here, so onAuditUpdated takes its
                            // delete branch and forwards the copy after the deletion refreshes.
                            onAuditUpdated(copy);
                            // Locking orientation and keeping the screen on stop a rotation or
                            // screen timeout from recreating or pausing the activity while the
                            // offline write runs.
                            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        } else {
                            mAudit.setScope(mScope);
                            BaseToolbarActivity activity = (BaseToolbarActivity) getActivity();
                            mAudit.getFacility();
                            // Updates the audit in place, with this fragment as the listener for
                            // the result.
                            OfflineSyncKt.updateAuditOffline(activity, mAudit, this);
                            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        }
                    } else {
                        confirmLeave(true);
                    }
                } else {
                    int errorRes;
                    // Facility is checked before title, so a form missing both reports only the
                    // facility.
                    if (mFacilityId < 0) {
                        errorRes = R.string.error_no_facility;
                    } else {
                        if (title != null && !title.isEmpty()) {
                            Auth auth = Auth.ALL;
                            Boolean isDeleted = Boolean.FALSE;
                            Long templateId = -1L;
                            Long defaultAssetId = -1L;
                            String language;
                            Long facilityId;
                            // Without a template the audit gets an empty language, template id -1
                            // and a null facility.
                            if (mTemplate != null) {
                                language = mTemplate.getLanguage();
                                templateId = mTemplate.getTemplateId();
                                facilityId = mFacilityId;
                            } else {
                                language = "";
                                facilityId = null;
                            }
                            Long facilityAssetId = selectedEquipment != null && selectedEquipment.getmAssetsId() != null
                                    ? selectedEquipment.getmAssetsId() : defaultAssetId;
                            ArrayList<RemoteAuditItem> selectedItems = new ArrayList<>();
                            if (!inUpdate) {
                                for (RemoteAuditItem item : mAuditItems) {
                                    if (mAuditItemRecyclerItemsGroupSelected.contains(item.getGrouping())) {
                                        selectedItems.add(item);
                                    }
                                }
                            } else {
                                selectedItems.addAll(mAuditItems);
                            }
                            // Every copied item starts in the first status. For example "Open,In
                            // progress,Closed" puts all items in "Open"; the list must hold at
                            // least one status.
                            String firstStatus = AuditUtilsKt.splitCommaList(statuses).get(0);
                            Long localAuditorId;
                            Long auditorId;
                            if (mAuditorUserId >= 0 && mUsers != null) {
                                localAuditorId = mAuditorUserId;
                                auditorId = findUserIdForLocalId(mUsers, mAuditorUserId);
                            } else {
                                localAuditorId = null;
                                auditorId = null;
                            }
                            for (RemoteAuditItem item : selectedItems) {
                                item.setAuditItemId(null);
                                item.setSyncStatus(RemoteObject.SyncStatus.QUEUED_TO_SYNC);
                                item.setIsDeleted(Boolean.FALSE);
                                item.setStatus(firstStatus);
                            }
                            // The new audit has no local or server id yet; createAuditOffline
                            // stores it with the selected items.
                            RemoteAudit audit = new RemoteAudit(null, auth, null, null, syncStatus, isDeleted, facilityId,
                                    localAuditorId, templateId, auditorId, null, date, language, title, scope, statuses,
                                    null, null, null, null, null,
                                    mOligatioID != null ? Integer.valueOf(mOligatioID.intValue()) : null,
                                    mTemplate.getmRemoteCustomLabel(), companyCustomFields, tags, facilityAssetId);
                            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            audit.setScope(mScope);
                            OfflineSyncKt.createAuditOffline((BaseToolbarActivity) getActivity(), audit, selectedItems);
                            // Returning skips the error toast shared by the two validation
                            // failures.
                            return;
                        }
                        errorRes = R.string.error_no_title;
                    }
                    Toast.makeText(getActivity(), getString(errorRes), Toast.LENGTH_LONG).show();
                }
            }
        }
    }


    /**
     * Sends the ids of the current tags so the selector can preselect them; no tags gives an empty
     * array. The choice returns under request code 23.
     */
    public void openTagSelector(View v) {

        int tagCount = mTags != null ? mTags.size() : 0;
        long[] selectedIds = new long[tagCount];
        for (int i = 0; i < tagCount; i++) {
            selectedIds[i] = mTags.get(i).getId();
        }

        Intent intent = new Intent(getActivity(), SelectTagActivity.class);
        intent.putExtra("com.belmenix.audit.selected_ids", selectedIds);
        startActivityForResult(intent, 23);
    }

    /**
     * Lists the assets of the selected facility; without one the tap does nothing. The pick
     * returns under INTENT_ADD_ASSETS.
     */
    public void openAssetList(View v) {

        if (mSelectedFacility != null) {
            Intent assetsIntent = new Intent(getActivity(), ListAssetsActivity.class);
            assetsIntent.putExtra("facility", mSelectedFacility);
            startActivityForResult(assetsIntent, INTENT_ADD_ASSETS);
        }

    }


    /**
     * Maps a local user id to the server user id of the first user that matches. A user matches
     * when its local id equals the given one, or when it has no local id and the given id is
     * negative. For example, users [(local 3, server 42)] give 42 for 3 and null for 7.
     */
    public static Long findUserIdForLocalId(List<RemoteUser> users, long mAuthorId) {

        Long userId = null;
        for (RemoteUser user : users) {
            if ((user.getId() != null && user.getId().longValue() == mAuthorId) ||
                    (user.getId() == null && mAuthorId < 0)) {

                userId = user.getUserId();
                break;
            }
        }
        return userId;
    }

    /**
     * Seeds the picker with the day, month and year of mDate; Calendar.MONTH is zero-based, as
     * DatePicker expects. The pick comes back through mOnDateSetListener.
     */
    public static void showDatePickerDialog(CreateAuditFragment fragment) {
        DatePickerFragment newFragment = new DatePickerFragment();

        Calendar date = DateUtils.parseDate(fragment.mDate);
        Bundle bundle = new Bundle();
        bundle.putInt("year", date.get(Calendar.YEAR));
        bundle.putInt("month", date.get(Calendar.MONTH));
        bundle.putInt("day", date.get(Calendar.DAY_OF_MONTH));
        newFragment.setArguments(bundle);
        newFragment.setOnDateSetListener(fragment.mOnDateSetListener);
        newFragment.show(fragment.getFragmentManager(), "date_picker");
    }

    /**
     * Same as showDatePickerDialog, but the picked date goes to the given listener instead of the
     * audit date.
     */
    public static void showDatePickerDialogForListener(CreateAuditFragment fragment, DatePickerDialog.OnDateSetListener listener) {
        DatePickerFragment newFragment = new DatePickerFragment();

        Calendar date = DateUtils.parseDate(fragment.mDate);
        Bundle bundle = new Bundle();
        bundle.putInt("year", date.get(Calendar.YEAR));
        bundle.putInt("month", date.get(Calendar.MONTH));
        bundle.putInt("day", date.get(Calendar.DAY_OF_MONTH));
        newFragment.setArguments(bundle);
        newFragment.setOnDateSetListener(listener);
        newFragment.show(fragment.getFragmentManager(), "date_picker");
    }

    /**
     * Observer for the audit. Each field is copied from the audit unless its flag shows a user
     * edit, then the views are refreshed. A null audit while editing means it no longer exists,
     * and a dialog the user cannot cancel says so; a NullPointerException, as when the fragment
     * has no activity, is swallowed.
     */
    public void onAuditLoaded2(RemoteAudit audit) {
        mAudit = audit;

        if (mAudit != null) {
            if (!mTitleHasChanged) {
                mTitle = mAudit.getTitle();
            }

            if (!mScopeHasChanged) {
                mScope = mAudit.getScope();

            }

            if (!mAuditorHasChanged) {
                // No auditor becomes -1, the value the rest of the class reads as none.
                mAuditorUserId = mAudit.getAuditor() != null ? mAudit.getAuditor().getId() : -1;

            }

            if (!mDateHasChanged) {
                mDate = mAudit.getDate();
            }

            if (!mStatusesHaveChanged) {
                mStatuses = AuditUtilsKt.splitCommaList(mAudit.getStatuses());

            }

            if (!mCompanyCustomFieldsHaveChanged) {
                List<RemoteAuditCompanyCustomField> mRemoteAuditCompanyCustomFields = mAudit.getAuditCompanyCustomFields();
                mAuditCompanyCustomFields = mRemoteAuditCompanyCustomFields;
            }

            if (!mTagsHaveChanged) {
                mTags = mAudit.getTags();
            }

            if (!mAssetsHaveChanged) {
                mFacilityAssetId = mAudit.getFacilityAssetId();
            }

            refreshViews();
        } else if (mAuditId >= 0) {
            try {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                mAlertDialog = alertDialogBuilder.setTitle(R.string.error_audit_deleted_on_server)
                        .setMessage(R.string.error_audit_deleted_on_server_description)
                        .setPositiveButton(android.R.string.ok, new ConfirmDismissClickListener(this))
                        .setCancelable(false).show();
            } catch (NullPointerException e) {
            }
        }
    }


    /**
     * Observer for the template. A null template is replaced by an empty one with default statuses
     * when the template id equals CreateOrUpdateAuditActivity.DEFAULT_ID. An internal-action title
     * replaces the template title and also keeps the internal-action tags from being replaced; the
     * date defaults to today unless edited.
     */
    public void onTemplateLoaded(RemoteTemplate template) {
        if (template == null && mTemplateId == CreateOrUpdateAuditActivity.DEFAULT_ID) {
            // An empty audit: no template, no items, the default statuses
            template = new RemoteTemplate();
            // Empty title and custom-field list so later reads of this synthetic template find no
            // null values.
            template.setTitle("");
            template.setStatuses(NMKUtil.getDefaultStatuses(getActivity()));
            template.setCompanyCustomFields(new ArrayList<>());
        }
        mTemplate = template;

        if (mTemplate != null) {

            if (!mIaTitle.equals("")) {
                mTitle = mIaTitle;
            } else {
                if (!mTitleHasChanged) {
                    mTitle = mTemplate.getTitle();
                }

                if (!mTagsHaveChanged) {
                    mTags = mTemplate.getTags();
                }
            }

            if (!mScopeHasChanged) {
                mScope = mTemplate.getScope();
            }

            if (!mDateHasChanged) {
                mDate = DateUtils.formatDate(Calendar.getInstance());
            }

            if (!mStatusesHaveChanged) {
                mStatuses = AuditUtilsKt.splitCommaList(mTemplate.getStatuses());
            }

            // Builds one audit field per template field, copying value and date from the
            // internal-action field whose checklist field id equals the template field id. For
            // example, a template field with id 9 takes its value from an internal-action field
            // with checklist field id 9, and with no such field both stay null.
            if (!mCompanyCustomFieldsHaveChanged) {
                List<RemoteAuditCompanyCustomField> auditCompanyCustomFields = new ArrayList<>();
                for (RemoteTemplateCompanyCustomField templateCompanyCustomField : mTemplate.getCompanyCustomFields()) {
                    Long templateFieldId = templateCompanyCustomField.getId();

                    String labelValue = null;
                    String labelDateValue = null;

                    InternalActionCompanyCustomField previousField = null;

                    if (mIaCompanyCustomFields != null) {
                        for (int i = 0; i < mIaCompanyCustomFields.size(); i++) {
                            if (mIaCompanyCustomFields.get(i).getCheckListCompanyFieldId().equals(templateFieldId)) {
                                previousField = mIaCompanyCustomFields.get(i);
                                break;
                            }
                        }
                    }

                    if (previousField != null) {
                        labelValue = previousField.getValue();
                    }

                    if (previousField != null) {
                        labelDateValue = previousField.getDate();
                    }

                    RemoteAuditCompanyCustomField auditCompanyCustomField = new RemoteAuditCompanyCustomField(null, labelValue, labelDateValue,
                            templateCompanyCustomField.getId(), templateCompanyCustomField.getName(), templateCompanyCustomField.getFieldType());
                    auditCompanyCustomFields.add(auditCompanyCustomField);
                }
                mAuditCompanyCustomFields = auditCompanyCustomFields;
            }

            refreshViews();
        }
    }

    /**
     * Observer for the user list. For a new audit it chooses the default auditor: the logged-in
     * user found by server id, replaced by the internal-action author when that author is in the
     * list; if neither is found the auditor becomes -1. The adapter is then refilled and the
     * dropdown text updated.
     */
    public void onUsersLoaded(final List<RemoteUser> users) {
        mUsers = users;

        if (!inUpdate) {
            RemoteObject user = UserSession.INSTANCE.getUser();

            if (user != null) {
                Long mCurrentLoggedInUserId = user.getId();

                // Use the logged in user as auditor when it is in the list
                long mCurrentAuditUserLocalId = -1;
                if (mCurrentLoggedInUserId != null) {
                    for (RemoteUser remoteUser : mUsers) {
                        if (remoteUser.getUserId() != null && remoteUser.getUserId().equals(mCurrentLoggedInUserId)) {
                            mCurrentAuditUserLocalId = remoteUser.getId();
                            break;
                        }
                    }
                }
                if (mAuthorId != -1) {
                    for (RemoteUser remoteUser : mUsers) {
                        if (mAuthorId.equals(remoteUser.getUserId())) {
                            mCurrentAuditUserLocalId = remoteUser.getId();
                            break;
                        }
                    }
                }
                mAuditorUserId = mCurrentAuditUserLocalId;
            }
        }

        List<UserItem> list = new ArrayList<UserItem>();
        for (RemoteUser user : users) {
            list.add(new UserItem.User(user));
        }

        mUserAdapter.clear();
        mUserAdapter.addAll(list);
        mUserAdapter.notifyDataSetChanged();
        updateAuditorDropdown();
    }

    /**
     * Only an existing audit can be unchanged: with no audit or user list the result is false, so
     * leaving asks for confirmation. Edited custom fields count as a change at once; otherwise
     * facility, title, date, scope, statuses, auditor, asset and tags are compared. Any exception
     * during the comparison leaves the result false.
     */
    public final boolean isAuditUnchanged() {

        // Detect if audit has been updated
        boolean auditUnchanged = false;
        try {
            if (mCompanyCustomFieldsHaveChanged) {
                return false;
            }

            String date = mDate;
            String title = mTitle;
            String scope = mScope;
            String statuses = AuditUtilsKt.joinNames(mStatuses);

            if (mAudit != null && mUsers != null) {
                // The auditor is compared by server user id, matching what saveChanges stores.
                Long mCurrentAuditUserLocalId = mAuditorUserId >= 0 ? findUserIdForLocalId(mUsers, (mAuditorUserId)) : null;
                Long mLocalCurrentAssetId = null;
                if (selectedEquipment != null && selectedEquipment.getmAssetsId() >= 0) {
                    mLocalCurrentAssetId = selectedEquipment.getmAssetsId();
                }
                Long storedAssetId = mAudit.getFacilityAssetId() != null && mAudit.getFacilityAssetId() >= 0 ? mAudit.getFacilityAssetId() : null;
                // The stored statuses go through the same split and join as the edited ones, so
                // both strings have the same form before comparing.
                String mutatedstatuses = AuditUtilsKt.joinNames(AuditUtilsKt.splitCommaList(
                        mAudit.getStatuses()
                ));

                if (((mAudit.getLocalFacilityId() == null && mFacilityId < 0)
                        || (mAudit.getLocalFacilityId() != null && mAudit.getLocalFacilityId().equals(mFacilityId)))
                        && ((mAudit.getTitle() == null && title.isEmpty())
                        || (mAudit.getTitle() != null && mAudit.getTitle().equals(title)))
                        && ((mAudit.getDate() == null && date.isEmpty())
                        || (mAudit.getDate() != null && mAudit.getDate().equals(date)))
                        && ((mAudit.getScope() == null && scope.isEmpty())
                        || (mAudit.getScope() != null && mAudit.getScope().equals(scope)))
                        && ((mutatedstatuses == null && statuses.isEmpty())
                        || (mutatedstatuses != null && mutatedstatuses.equals(statuses)))
                        && ((mAudit.getAuditorId() == null && mCurrentAuditUserLocalId == null)
                        || (mAudit.getAuditorId() != null && mAudit.getAuditorId().equals(mCurrentAuditUserLocalId)))
                        && ((storedAssetId == null && mLocalCurrentAssetId == null)
                        || (storedAssetId != null && storedAssetId.equals(mLocalCurrentAssetId)))) {

                    // Both tag lists null means unchanged; a null stored list with current tags
                    // means changed; otherwise list equality decides.
                    if ((mAudit.getTags() != null || mTags != null)) {
                        if (mAudit.getTags() == null) {
                            return false;
                        } else if (!mAudit.getTags().equals(mTags)) {
                            return false;
                        }
                    }
                    auditUnchanged = true;
                }
            }
        } catch (Exception e2) {
        }


        return auditUnchanged;
    }

    /**
     * Static accessors expose private state to code outside the class; each setter returns the
     * value it stored.
     */
    public static String getTitle(CreateAuditFragment createAuditFragment) {
        return createAuditFragment.mTitle;
    }

    public static String setTitle(CreateAuditFragment createAuditFragment, String mTitle) {
        createAuditFragment.mTitle = mTitle;
        return mTitle;
    }

    public static boolean setTitleHasChanged(CreateAuditFragment createAuditFragment, boolean mTitleHasChanged) {
        createAuditFragment.mTitleHasChanged = mTitleHasChanged;
        return mTitleHasChanged;
    }

    public static EditText getTitleEditText(CreateAuditFragment createAuditFragment) {
        return createAuditFragment.mTitleEt;
    }

    public static UserAdapter getUserAdapter(CreateAuditFragment createAuditFragment) {
        return createAuditFragment.mUserAdapter;
    }

    public static long setAuditorUserId(CreateAuditFragment createAuditFragment, long mAuditorUserId) {
        createAuditFragment.mAuditorUserId = mAuditorUserId;
        return mAuditorUserId;
    }

    public static boolean setAuditorHasChanged(CreateAuditFragment createAuditFragment, boolean mAuditorHasChanged) {
        createAuditFragment.mAuditorHasChanged = mAuditorHasChanged;
        return mAuditorHasChanged;
    }

    public static List getUsers(CreateAuditFragment createAuditFragment) {
        return createAuditFragment.mUsers;
    }

    public static ArrayList getSelectedGroups(CreateAuditFragment createAuditFragment) {
        return createAuditFragment.mAuditItemRecyclerItemsGroupSelected;
    }

    public static ArrayList getGroups(CreateAuditFragment createAuditFragment) {
        return createAuditFragment.mAuditItemRecyclerItemsGroup;
    }

    public static RecyclerView getGroupRecyclerView(CreateAuditFragment createAuditFragment) {
        return createAuditFragment.mRecycleGroupping;
    }

    public static CheckBox getSelectAllCheckBox(CreateAuditFragment createAuditFragment) {
        return createAuditFragment.mSwitchCompatSelectOrUnSlectGroup;
    }

    /**
     * Clears the selected asset; the asset argument is not used and the result is always null.
     */
    public static RemoteAsset clearSelectedEquipment(CreateAuditFragment createAuditFragment, RemoteAsset asset) {
        createAuditFragment.selectedEquipment = null;
        return null;
    }

    public static TextView getEquipmentTextView(CreateAuditFragment createAuditFragment) {
        return createAuditFragment.fragment_create_audit_equipment_tv;
    }

    public static AuditListener getCallbacks(CreateAuditFragment createAuditFragment) {
        return createAuditFragment.mCallbacks;
    }

    public static boolean setCompanyCustomFieldsHaveChanged(CreateAuditFragment createAuditFragment, boolean mCompanyCustomFieldsHaveChanged) {
        createAuditFragment.mCompanyCustomFieldsHaveChanged = mCompanyCustomFieldsHaveChanged;
        return mCompanyCustomFieldsHaveChanged;
    }

    public static List getMedia(CreateAuditFragment createAuditFragment) {
        return createAuditFragment.mMedia;
    }

    public static RemoteAudit getAudit(CreateAuditFragment createAuditFragment) {
        return createAuditFragment.mAudit;
    }

    public static AlertDialog setAlertDialog(CreateAuditFragment createAuditFragment, AlertDialog mAlertDialog) {
        createAuditFragment.mAlertDialog = mAlertDialog;
        return mAlertDialog;
    }

    public static RemoteTemplate getTemplate(CreateAuditFragment createAuditFragment) {
        return createAuditFragment.mTemplate;
    }

    public static String getScope(CreateAuditFragment createAuditFragment) {
        return createAuditFragment.mScope;
    }

    public static RemoteFacility getSelectedFacility(CreateAuditFragment createAuditFragment) {
        return createAuditFragment.mSelectedFacility;
    }

    public static String getDate(CreateAuditFragment createAuditFragment) {
        return createAuditFragment.mDate;
    }

    public static String setDate(CreateAuditFragment createAuditFragment, String mDate) {
        createAuditFragment.mDate = mDate;
        return mDate;
    }

    public static Long getFacilityAssetId(CreateAuditFragment createAuditFragment) {
        return createAuditFragment.mFacilityAssetId;
    }

    /**
     * Clears the asset id; the argument is not used and the result is always null.
     */
    public static Long clearFacilityAssetId(CreateAuditFragment createAuditFragment, Long mFacilityAssetId) {

        createAuditFragment.mFacilityAssetId = null;

        return null;
    }

    public static boolean setDateHasChanged(CreateAuditFragment createAuditFragment, boolean mDateHasChanged) {
        createAuditFragment.mDateHasChanged = mDateHasChanged;
        return mDateHasChanged;
    }

    /**
     * Adopts the shared audit and forwards it to the host.
     */
    @Override
    public void onAuditShared(RemoteAudit audit) {
        mAudit = audit;

        mCallbacks.onAuditShared(audit);
    }

    /**
     * Handles taps in the media strip. Delete asks for confirmation and deletes the file offline
     * with a listener that does nothing; mMedia is not changed here, and loadMedia's observers
     * refill it when the media data changes.
     */
    private final MediaViewHolderListener mMediaViewHolderListener = new MediaViewHolderListener() {
        @Override
        public void onDeleteClick(int pos) {

            RemoteMedia mRemoteMedia = mMedia.get(pos);

            mAlertDialog = new AlertDialog.Builder(getActivity())
                    .setTitle(getActivity().getString(R.string.delete_media_question))
                    .setMessage(R.string.delete_media_question_description)
                    .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            MediaSaveListener mediaSaveListener = new MediaSaveListener() {
                                @Override
                                public void onMediaAdded(RemoteMedia media) {

                                }

                                @Override
                                public void onMediaRemoved(RemoteMedia media) {

                                }

                                @Override
                                public void onMediaEnabledChanged(Boolean enable) {

                                }
                            };

                            OfflineMediaKt.deleteMediaFileOffline((BaseToolbarActivity) getActivity(), mRemoteMedia, mediaSaveListener);

                            dialog.dismiss();
                        }

                    }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    }).show();

        }

        // Photos open in PhotoActivity, with the media passed through a static field rather than
        // the intent; isAuditItem is true when an existing audit is loaded. Other files open
        // through AppUtils by local path and MIME type, and files without local content are
        // ignored.
        @Override
        public void onClick(int pos) {
            RemoteMedia media = mMedia.get(pos);
            boolean isAuditItem = mAudit != null;

            if (media.getFileType().equals("photo")) {

                Intent intent = new Intent(NMKApplication.getContext(), PhotoActivity.class);
                intent.putExtra("com.belmenix.audit.activities.PhotoActivity.type", 0);
                intent.putExtra("isAuditItem", isAuditItem);
                PhotoActivity.mMedia = media;
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(intent);
            } else {
                // Otherwise, open document
                String documentPath = media.getMediaContent() != null ? media.getMediaContent().getPath() : null;
                if (documentPath != null) {
                    String type = AppUtils.getMimeType(media);
                    AppUtils.openFile(requireActivity(), documentPath, media.getName(),
                            type);
                }
            }

        }
    };

    /**
     * Rebuilds the chips from mTags each time, so removed tags disappear; the chips are
     * display-only.
     */
    public final void populateTagChips() {
        mTagChipGroup.removeAllViews();
        if (mTags != null) {
            for (RemoteTag tag : mTags) {
                Chip chip = new Chip(requireContext(), null);
                chip.setText(tag.getName());
                chip.setClickable(false);
                ChipGroup.LayoutParams params = new ChipGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                mTagChipGroup.addView(chip, params);
            }


        }
    }


    /**
     * Returns early before the view exists. Inputs stay invisible until an audit or template is
     * loaded. Status rows and custom-field views are rebuilt from scratch, and mStatusViewList is
     * replaced so collectStatuses reads only the current rows. The method ends by updating tags,
     * asset and media.
     */
    public final void refreshViews() {
        if (getView() == null) {
            return;
        }

        // Configure input fields if audit or template exists, otherwise hide them
        boolean display = mAudit != null || mTemplate != null;
        mTitleEt.setVisibility(display ? View.VISIBLE : View.INVISIBLE);
        mTitleEt.setText(mTitle);
        mEditor.setVisibility(display ? View.VISIBLE : View.INVISIBLE);



        if (mScope != null) {
            mEditor.loadDataWithBaseURL(null, mScope, "text/html; charset=utf-8", "UTF-8", null);
        }

        updateFacilityDropdown();
        updateAuditorDropdown();
        updateDateText();


        // Load status inputs
        mStatusesLayout = (LinearLayout) getView().findViewById(R.id.fragment_create_audit_statuses_layout);
        mStatusesLayout.removeAllViews();
        mStatusViewList = new ArrayList<RelativeLayout>();
        if (mStatuses != null) {
            // Create layouts for each status

            for (String status : mStatuses) {
                // Inflated without a parent so it can be added to the status layout afterwards.
                RelativeLayout layout = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.list_item_status_editable, null);
                // Configure (click) listeners
                EditText statusTitleEt = (EditText) layout.findViewById(R.id.list_item_status_title_et);
                ImageView removeIv = (ImageView) layout.findViewById(R.id.list_item_status_remove_iv);
                ImageView circleIv = (ImageView) layout.findViewById(R.id.list_item_status_iv);
                statusTitleEt.setText(status);
                // The hint keeps the original name, which collectStatuses uses when the field is
                // cleared; clearing "Closed" keeps "Closed".
                statusTitleEt.setHint(status);
                // The circle colour comes from the status's position in mStatuses.
                circleIv.setImageDrawable(getResources().getDrawable(AuditUtilsKt.getCircleDrawableForIndex(getActivity(), status, mStatuses)));
                removeIv.setOnClickListener(new ClearTextClickListener(this, statusTitleEt));
                // Cache status for future retrieval
                mStatusViewList.add(layout);
                // Add to linear layout
                mStatusesLayout.addView(layout);

            }
        }
        mStatusesLayout.invalidate();

        // Only "textarea" and "input_date" fields get views; other field types are skipped.
        mCompanyCustomFieldLayout.removeAllViews();


        if (mAuditCompanyCustomFields != null) {
            for (final RemoteAuditCompanyCustomField mAuditCompanyCustomField : mAuditCompanyCustomFields) {
                if (mAuditCompanyCustomField.getFieldType().equalsIgnoreCase("textarea")) {
                    // Inflating with a parent attaches the row and returns the parent, so
                    // findViewById searches all rows. Giving the found views a new id means the
                    // next row's lookup finds its own views rather than the first row's.
                    View view = getLayoutInflater().inflate(R.layout.item_audit_custom_field, mCompanyCustomFieldLayout);

                    TextView title = (TextView) view.findViewById(R.id.audit_custom_field_title);
                    title.setId(View.NO_ID);
                    title.setText(mAuditCompanyCustomField.getName());

                    EditText et = (EditText) view.findViewById(R.id.audit_custom_field_et);
                    et.setId(View.NO_ID);
                    et.setText(mAuditCompanyCustomField.getValue());
                    et.addTextChangedListener(new CustomFieldTextWatcher(this, mAuditCompanyCustomField));
                } else if (mAuditCompanyCustomField.getFieldType().equalsIgnoreCase("input_date")) {
                    View view = getLayoutInflater().inflate(R.layout.item_audit_custom_input_date_field, mCompanyCustomFieldLayout);

                    TextView title = (TextView) view.findViewById(R.id.audit_custom_field_title);
                    title.setId(View.generateViewId());
                    title.setText(mAuditCompanyCustomField.getName());

                    TextView et = (TextView) view.findViewById(R.id.input_date_text_view);
                    et.setId(View.generateViewId());
                    et.setText(mAuditCompanyCustomField.getDate());
                    et.setOnClickListener(new DatePickerClickListener(this, mAuditCompanyCustomField, et));
                }
            }
        }

        populateTagChips();

        updateSelectedAsset();
        loadMedia();
    }

    /**
     * Runs only when an asset id is set and the facility assets are loaded. Every asset is checked
     * without stopping, so the last one with a matching id sets selectedEquipment and the label.
     */
    public final void updateSelectedAsset() {
        if (mFacilityAssetId != null &&
                mFacilityAssetId.longValue() != -1 &&
                mFacilityAssets.size() > 0) {

            for (int i = 0; i < mFacilityAssets.size(); i++) {
                RemoteAsset asset = mFacilityAssets.get(i);
                if (mFacilityAssetId.equals(asset.getmAssetsId())) {
                    selectedEquipment = asset;
                    fragment_create_audit_equipment_tv.setText(asset.getmTilte());
                }
            }
        }
    }


    /**
     * Reads every status row, using the hint when the text is empty. mStatuses is refilled in
     * place and marked changed only when the collected list differs, so an untouched form keeps
     * the flag false.
     */
    public final void collectStatuses() {
        if (mStatusViewList == null || mStatuses == null) {
            return;
        }
        ArrayList<String> statuses = new ArrayList<String>();
        for (RelativeLayout statusView : mStatusViewList) {
            EditText statusTitleEt = (EditText) statusView.findViewById(R.id.list_item_status_title_et);
            String statusString = statusTitleEt.getText().toString();
            if (statusString.isEmpty()) {
                statusString = statusTitleEt.getHint().toString();
            }
            statuses.add(statusString);
        }
        if (!statuses.equals(mStatuses)) {
            mStatuses.clear();
            mStatuses.addAll(statuses);
            mStatusesHaveChanged = true;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Statuses are collected before any action so the leave check sees renamed statuses.
        collectStatuses();

        // The up button closes an open scope editor first; otherwise it leaves, asking when
        // something changed.
        if (item.getItemId() == android.R.id.home) {
            Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag(RichEditorFragment.class.getCanonicalName());

            if (fragment != null) {
                getActivity().getSupportFragmentManager().popBackStack();
            } else {
                confirmLeave(false);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so the receiver exists only while the fragment
        // is resumed.
        getActivity().unregisterReceiver(mInviteUserResultListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter inviteUserFilter = new IntentFilter();
        inviteUserFilter.addAction("com.belmenix.audit.services.INVITE_USER_RESULT");
        inviteUserFilter.addAction("Internal_Actions_Completed");
        // From Android O on, the receiver is registered with RECEIVER_NOT_EXPORTED; older versions
        // use the plain overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getActivity().registerReceiver(mInviteUserResultListener, inviteUserFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(mInviteUserResultListener, inviteUserFilter);
        }
    }

    /**
     * Any received action hides the progress indicator. Only the invite result shows a toast:
     * "invite sent" when a user came back, else the returned error text, or a generic message when
     * there is none.
     */
    private final BroadcastReceiver mInviteUserResultListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            hideProgress();
            if (intent.getAction().equals("com.belmenix.audit.services.INVITE_USER_RESULT")) {
                getActivity().setProgressBarIndeterminateVisibility(false);
                RemoteUser user = intent.getExtras().getParcelable("user");
                String error = intent.getExtras().getString("out_error");
                Toast.makeText(getActivity(), user != null ? getString(R.string.invite_sent) :
                                (error != null ? error : getString(R.string.error_processing_request)),
                        Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Statuses are collected first so names typed into the rows are saved.
        collectStatuses();

        savedInstanceState.putString("title", mTitle);

        mTitleEt.clearFocus();
        savedInstanceState.putString("scope", mScope);
        savedInstanceState.putLong("auditor_user_id", mAuditorUserId);
        savedInstanceState.putString("date", mDate);
        savedInstanceState.putStringArrayList("statuses", mStatuses);

        savedInstanceState.putLong("inFacilityId", mFacilityId);


        // These keys must match the ones read in onCreate; the custom fields and tags are copied
        // into ArrayLists because the Bundle stores parcelable ArrayLists.
        savedInstanceState.putParcelableArrayList("mAuditItemRecyclerItemsGroup", mAuditItemRecyclerItemsGroup);
        savedInstanceState.putStringArrayList("selectedgroup", mAuditItemRecyclerItemsGroupSelected);
        savedInstanceState.putParcelableArrayList("company_custom_fields", mAuditCompanyCustomFields != null ? new ArrayList<RemoteAuditCompanyCustomField>(mAuditCompanyCustomFields) : null);
        savedInstanceState.putParcelableArrayList("tags", mTags != null ? new ArrayList<RemoteTag>(mTags) : null);

        savedInstanceState.putBoolean("title_has_changed", mTitleHasChanged);
        savedInstanceState.putBoolean("scope_has_changed", mScopeHasChanged);
        savedInstanceState.putBoolean("auditor_has_changed", mAuditorHasChanged);
        savedInstanceState.putBoolean("date_has_changed", mDateHasChanged);
        savedInstanceState.putBoolean("statuses_have_changed", mStatusesHaveChanged);
        savedInstanceState.putBoolean("company_custom_fields_have_changed", mCompanyCustomFieldsHaveChanged);
        savedInstanceState.putBoolean("tags_have_changed", mTagsHaveChanged);
        savedInstanceState.putBoolean("equipment_have_changed", mAssetsHaveChanged);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Dismiss alert dialog
        if (mAlertDialog != null) {
            // Dismissing and clearing the dialog here keeps it from outliving the visible
            // fragment.
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Activity-scoped view models are shared with the host activity. An audit id takes
        // precedence over a template id; with neither, the models get no id here.
        mModel = new ViewModelProvider(requireActivity()).get(AuditDetailViewModel.class);
        mTagModel = new ViewModelProvider(requireActivity()).get(TagsViewModel.class);
        if (mAuditId >= 0) {
            mModel.setAuditId(mAuditId);
        } else if (mTemplateId >= 0) {
            mModel.setTemplateAndTask(mTemplateId, mOligatioID);
        }

        // Refills the existing asset list in place; updateSelectedAsset reads it when it next
        // runs.
        mModel.getFacilityAssets().observe(getViewLifecycleOwner(), facilityAssets -> {

            mFacilityAssets.clear();
            mFacilityAssets.addAll(facilityAssets);
        });

        // Observers are tied to the view lifecycle, so they stop when the view is destroyed.
        mModel.getAudit().observe(getViewLifecycleOwner(), this::onAuditLoaded2);
        mModel.getTemplate().observe(getViewLifecycleOwner(), this::onTemplateLoaded);
        // Rebuilds the dropdown in the same order as mFacilities, so positions found by
        // updateFacilityDropdown index both; the create entry is appended last when allowed.
        mModel.getFacilities().observe(getViewLifecycleOwner(), facilities -> {
            mFacilities = facilities;
            mFacilityAdapter.clear();
            List<FacilityItem> items = new ArrayList<>();
            for (RemoteFacility facility : facilities) {
                items.add(new FacilityItem.Facility(facility));
            }
            if (mCanUserCreateFacility) {
                items.add(new FacilityItem.Label(getString(R.string.create_a_new_facility)));
            }
            mFacilityAdapter.addAll(items);

            mFacilityAdapter.notifyDataSetChanged();
            updateFacilityDropdown();
        });

        mModel.getUsers().observe(getViewLifecycleOwner(), this::onUsersLoaded);

        mModel.getAuditItems().observe(getViewLifecycleOwner(), this::onAuditItemsLoaded);

    }

    /**
     * Observer for the items. It builds one checked group per distinct grouping in first-seen
     * order and selects them all; for example groupings A, B, A give groups [A, B] with both
     * selected. Media loads here if none are shown yet.
     */
    public void onAuditItemsLoaded(List<RemoteAuditItem> auditItems) {
        mAuditItems = auditItems;

        mAuditItemRecyclerItemsGroup = new ArrayList<>();
        mAuditItemRecyclerItemsGroupStringValue = new ArrayList<String>();
        mAuditItemRecyclerItemsGroupSelected = new ArrayList<String>();

        for (RemoteAuditItem item : mAuditItems) {
            if (!mAuditItemRecyclerItemsGroupStringValue.contains(item.getGrouping())) {
                mAuditItemRecyclerItemsGroup.add(new CheckedGroup(true, item.getGrouping()));
                mAuditItemRecyclerItemsGroupStringValue.add(item.getGrouping());
            }
        }

        final LinearLayoutManager mLayoutMgrUserStatus = new WrapContentLinearLayoutManager(getActivity());

        mRecycleGroupping.setNestedScrollingEnabled(false);
        mRecycleGroupping.setHasFixedSize(false);
        mRecycleGroupping.setLayoutManager(mLayoutMgrUserStatus);


        adapterGroupping = new CheckedGroupAdapter(mAuditItemRecyclerItemsGroup, CreateAuditFragment.this);
        mRecycleGroupping.setAdapter(adapterGroupping);
        for (int i = 0; i < mAuditItemRecyclerItemsGroup.size(); i++) {
            mAuditItemRecyclerItemsGroupSelected.add(mAuditItemRecyclerItemsGroup.get(i).getTag());
        }
        if (mMedia.isEmpty()) {
            loadMedia();
        }

    }

    /**
     * With an audit id, it observes that audit's items and switches the id to the first item of
     * this audit that has files before observing its media. With a template id, the first template
     * item with files and then the first audit item with files set the id, and the later one wins.
     * Any exception is swallowed.
     */
    @SuppressLint("NotifyDataSetChanged")
    public final void loadMedia() {
        try {
            if (mAuditId >= 0) {
                if (mAudit != null) {
                    mModel.setId(mAudit.getTemplateId());
                } else {
                    mModel.setId(mAuditId);
                }
                mModel.setId(mAuditId);
                if (mModel.getId() == null)
                    return;

                mModel.getRemoteAuditMedias().observe(getViewLifecycleOwner(), auditItems -> {
                    if (auditItems != null && auditItems.size() > 0) {
                        for (RemoteAuditItem item : auditItems) {
                            if (item.getFiles() != null && item.getFiles().size() > 0) {
                                // Items of other audits are skipped even when they have files.
                                if (!Long.valueOf(mAuditId).equals(item.getLocalAuditId())) {
                                    continue;
                                }
                                mModel.setId(item.getId());
                                break;
                            }
                        }
                    }
                    if (mModel.getId() != null) {

                        mModel.getMedias().observe(getViewLifecycleOwner(), medias -> {
                            mMedia.clear();
                            mMedia.addAll(medias);
                            mMediaAdapter.notifyDataSetChanged();
                            // An empty result shows the placeholder instead of the strip.
                            if (mMedia.size() > 0) {
                                fragment_create_audit_item_media_rv.setVisibility(View.VISIBLE);
                                viewEmpty.setVisibility(View.GONE);
                            } else {
                                fragment_create_audit_item_media_rv.setVisibility(View.GONE);
                                viewEmpty.setVisibility(View.VISIBLE);
                            }
                        });
                    }

                });
            } else if (mTemplateId >= 0) {

                if (mTemplate.getItems() != null && mTemplate.getItems().size() > 0) {
                    for (RemoteTemplateItem item : mTemplate.getItems()) {
                        if (item.getFiles() != null && item.getFiles().size() > 0) {
                            mModel.setId(item.getTemplateItemId());
                            break;
                        }
                    }
                }

                if (mAuditItems != null && mAuditItems.size() > 0) {
                    for (RemoteAuditItem item : mAuditItems) {
                        if (item.getFiles() != null && item.getFiles().size() > 0) {

                            mModel.setId(item.getAuditItemId());
                            break;
                        }
                    }
                }

                if (mModel.getId() == null)
                    return;

                mModel.getAuditMedias().observe(getViewLifecycleOwner(), medias -> {
                    mMedia.clear();
                    mMedia.addAll(medias);
                    mMediaAdapter.notifyDataSetChanged();
                    if (mMedia.size() > 0) {
                        fragment_create_audit_item_media_rv.setVisibility(View.VISIBLE);
                        viewEmpty.setVisibility(View.GONE);
                    } else {
                        fragment_create_audit_item_media_rv.setVisibility(View.GONE);
                        viewEmpty.setVisibility(View.VISIBLE);
                    }
                });
            }

        } catch (Exception e5) {
            e5.getMessage();
        }
    }

    /**
     * Formats mDate as "<month name> <day>, <year>" with the device's month names; month index 2
     * and day 5 give "March 5, " followed by the year in English. A null date shows empty text.
     */
    public final void updateDateText() {
        String dateString;
        if (mDate != null) {
            Calendar date = DateUtils.parseDate(mDate);
            String day = "" + date.get(Calendar.DAY_OF_MONTH);
            String month = (new DateFormatSymbols().getMonths())[date.get(Calendar.MONTH)];
            String year = "" + date.get(Calendar.YEAR);

            dateString = month + " " + day + ", " + year;
        } else {
            dateString = "";
        }

        mDateTv.setText(dateString);
    }

    /**
     * A prefilled internal-action facility is matched by server facility id and, when found, sets
     * both the text and the local mFacilityId, even before an audit or template loads. Otherwise
     * mFacilityId is matched against local ids, and the input stays hidden until facilities and an
     * audit or template are available.
     */
    public final void updateFacilityDropdown() {

        if (internalActionmFacilityId > 0) {

            mFacilityAutoCompleteWithDropDownOnClick.setVisibility(View.VISIBLE);
            // Update title
            boolean found = false;
            int pos = 0;
            if (mFacilities != null && internalActionmFacilityId >= 0) {
                for (int i = 0; i < mFacilities.size() && !found; i++) {

                    if (mFacilities.get(i).getFacilityId() != null && mFacilities.get(i).getFacilityId().equals(internalActionmFacilityId)) {
                        pos = i;
                        found = true;
                    }
                }
                if (found) {
                    // Passing false to setText fills the field without filtering the list or
                    // opening the dropdown.
                    mFacilityAutoCompleteWithDropDownOnClick.setText(mFacilityAdapter.getFilteredFacility(pos).toString(), false);

                    mSelectedFacility = mFacilities.get(pos);
                    mFacilityId = mSelectedFacility.getId();
                }
            }
        } else {
            // Update drop down
            if (mFacilities != null && (mAudit != null || mTemplate != null)) {
                mFacilityAutoCompleteWithDropDownOnClick.setVisibility(View.VISIBLE);

                // Update title
                boolean found = false;
                int pos = 0;
                if (mFacilityId >= 0) {
                    for (int i = 0; i < mFacilities.size() && !found; i++) {
                        if (mFacilities.get(i).getId().equals(mFacilityId)) {
                            pos = i;
                            found = true;
                        }
                    }
                    if (found) {
                        mFacilityAutoCompleteWithDropDownOnClick.setText(mFacilityAdapter.getFilteredFacility(pos).toString(),
                                false);
                        mSelectedFacility = mFacilities.get(pos);
                    }
                }

            } else {
                mFacilityAutoCompleteWithDropDownOnClick.setVisibility(View.INVISIBLE);
            }
        }
    }

    public final void updateAuditorDropdown() {
        // Update drop down
        if (!mUsers.isEmpty() && (mAudit != null || mTemplate != null)) {
            // Shown once users and an audit or template are loaded, otherwise hidden.
            mUserAutocompleteWithDropDownOnClick.setVisibility(View.VISIBLE);

            // Update title
            if (mAuditorUserId >= 0 || mAuthorId >= 0) {
                // With no auditor but a known author, the author is matched by server user id and
                // the last match wins. Otherwise the auditor's local id is matched and the first
                // match stops the loop. No match leaves the text unchanged.
                int pos = -1;
                for (int i = 0; i < mUsers.size(); i++) {
                    Long mCurrentId;
                    mCurrentId = mUsers.get(i).getId();
                    if (mAuthorId != -1 && mAuditorUserId < 0) {

                        if (mAuthorId.equals(mUsers.get(i).getUserId())) {

                            pos = i;
                        }

                    } else {

                        if (mCurrentId != null && mCurrentId.equals(mAuditorUserId)) {

                            pos = i;
                            break;
                        }

                    }
                }
                if (pos > -1) {
                    mUserAutocompleteWithDropDownOnClick.setText(mUserAdapter.getFilteredUser(pos).toString(), false);
                }
            }
        } else {
            mUserAutocompleteWithDropDownOnClick.setVisibility(View.INVISIBLE);
        }

    }

}
