/*
 * Builds the form for adding an internal action item: title, notes, due date, facility,
 * responsible group, repeat settings, tags and equipment. onCreate sets up the empty lists and the
 * facility-creation permission, onCreateView binds the views and an empty facility adapter, and
 * onViewCreated wires the view models, click listeners, repeat-interval spinner and the two
 * date-set listeners before drawing both dates. Facility and group lists arrive through LiveData
 * observers into updateFacilities and updateGroups. Tags, a newly created facility and picked
 * assets come back through onActivityResult under request codes 23, 1 and INTENT_ADD_ASSETS. The
 * static helpers let callers outside the class read or write the fragment's private state.
 */
package com.belmenix.audit.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.belmenix.audit.R;
import com.belmenix.audit.activities.SelectTagActivity;
import com.belmenix.audit.models.remote.RemoteAsset;
import com.belmenix.audit.models.remote.RemoteAuditItem;
import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.models.remote.RemoteGroup;
import com.belmenix.audit.models.remote.RemoteTag;
import com.belmenix.audit.models.remote.RemoteUser;
import com.belmenix.audit.views.AutoCompleteWithDropDownOnClick;

import app.audit.query.AuditDetailViewModel;
import app.audit.query.AuditItemViewModel;
import app.audit.query.AuditViewModel;
import app.session.UserSession;
import app.audit.ui.BaseFragment;
import app.audit.ui.FacilitySpinnerListener;
import app.audit.ui.InternalActionDetailAssignListener;
import app.audit.ui.InternalActionDetailBackListener;
import app.audit.ui.InternalActionDetailEditClickListener;
import app.audit.ui.InternalActionDetailSaveClickListener;
import app.audit.ui.InternalActionDetailSaveListener;
import app.audit.ui.RepeatToggleListener;
import app.audit.dialogs.DatePickerFragment;
import app.util.DateUtils;
import app.audit.adapter.FacilityAdapter;
import app.audit.adapter.UserAutoCompleteAdapter;
import app.audit.ui.facilities.FacilityItem;
import app.audit.ui.groups.GroupItem;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Fragment containing the add internal action item view.
 */
public class InternalActionDetailActivityFragment extends BaseFragment {

    // Member variables
    public List<String> repeatingArray;
    /**
     * Adapter over repeatingArray for the repeat-interval spinner, built in onViewCreated.
     */
    public ArrayAdapter<String> sp_detail_every_adapter;
    /**
     * Due date as a string from DateUtils.formatDate; onViewCreated sets it to today, and the
     * due-date listener replaces it when a different date is picked.
     */
    public String mDate = null;

    /**
     * Latest facility list from the view model; a facility's spinner position is its index here
     * plus one, because of the leading label.
     */
    private List<RemoteFacility> mFacilities;
    /**
     * Id of the facility to select; -1 means none, which leaves the spinner on its label at
     * position 0.
     */
    private long mFacilityId = -1;
    private FacilityAdapter mFacilityAdapter;
    private UserAutoCompleteAdapter mUserAdapter;


    //internal_action var
    public Spinner facility_spinner, layout_sp_detail_every;
    public TextView layout_tv_detail_due_date, layout_tv_detail_repeating_on, edittext_add_equipments;
    public MaterialButton internal_action_cancel, internal_action_save;
    public CheckBox checkbox_detail_repeat;
    public AutoCompleteWithDropDownOnClick responsible_party_autocomplete_with_drop_down_on_click;

    /**
     * Currently chosen tags; their ids seed the tag selector, and the whole list is replaced when
     * the selector returns.
     */
    private List<RemoteTag> mTags;
    private List<RemoteGroup> mGroups;

    public  LinearLayout ll_every, ll_stop_repeating;
    // Chip Group and LinerLayout Var
    public LinearLayout ll_internal_audit_detail_tags;
    public ChipGroup internal_action_tag_chip_group;
    public EditText layout_tv_detail_title, layout_tv_detail_notes;


    /**
     * Request code for the asset picker, handled in onActivityResult.
     */
    public static final int INTENT_ADD_ASSETS = 5555;
    /**
     * Assets picked so far; each asset result appends one entry.
     */
    private List<RemoteAsset> mListOfAssets;

    private DatePickerDialog.OnDateSetListener mOnDateSetListener;
    private DatePickerDialog.OnDateSetListener mOnDateRepeatingSetListener;
    /**
     * Stays false until the user picks a due date different from the stored one; while it is
     * false, each updateDueDateText call resets mDate to today.
     */
    private boolean mDateHasChanged = false;
    private String mRepeatingDate = null;
    /**
     * Same rule as mDateHasChanged, applied to mRepeatingDate and updateRepeatingOnText.
     */
    private boolean mRepeatingDateHasChanged = false;
    private AuditDetailViewModel mModel;
    private AuditItemViewModel mAuditItemModel;
    private AuditViewModel mAuditItemPagerModel;
    private AuditItemViewModel mAuditItemView;
    private RemoteAuditItem mAuditItem;

    private long mAuditItemId;
    private boolean mTagsHaveChanged = false;
    /**
     * True when there is no signed-in user or the user may create facilities; it adds the
     * create-facility entry to the spinner.
     */
    private Boolean mCanUserCreateFacility = Boolean.FALSE;
    private long mAuditId;


    // Opens the tag selector with the currently selected tags
    public static void openTagSelector(InternalActionDetailActivityFragment fragment) {
        // get array of tag ids
        long[] tmpIds = new long[fragment.mTags.size()];
        // Copies each tag id in list order so the selector can pre-check those tags.
        for (int i = 0; i < fragment.mTags.size(); i++) {
            tmpIds[i] = fragment.mTags.get(i).getId();
        }

        Intent intent = new Intent(fragment.getActivity(), SelectTagActivity.class);
        intent.putExtra("com.belmenix.audit.selected_ids", tmpIds);
        // Request code 23 routes the result to the tag branch of onActivityResult.
        fragment.startActivityForResult(intent, 23);
    }

    // Shows the date picker for the due date
    public static void showDatePicker(InternalActionDetailActivityFragment fragment) {
        DatePickerFragment dialogFragment = new DatePickerFragment();

        // mDate must already be set, which onViewCreated does, so the picker opens on the stored
        // due date.
        Calendar calendar = DateUtils.parseDate(fragment.mDate);

        Bundle bundle = new Bundle();
        // Month is Calendar's zero-based value.
        bundle.putInt("year", calendar.get(Calendar.YEAR));
        bundle.putInt("month", calendar.get(Calendar.MONTH));
        bundle.putInt("day", calendar.get(Calendar.DAY_OF_MONTH));

        dialogFragment.setArguments(bundle);

        // The picked date goes to the listener built in onViewCreated, which ignores a date equal
        // to the current one.
        dialogFragment.setOnDateSetListener(fragment.mOnDateSetListener);

        dialogFragment.show(fragment.getChildFragmentManager(), "date_picker");
    }
    // Shows the date picker for the repeating date
    public static void showRepeatingDatePicker(InternalActionDetailActivityFragment fragment) {
        DatePickerFragment dialogFragment = new DatePickerFragment();

        // mRepeatingDate is filled by updateRepeatingOnText during onViewCreated, so this picker
        // opens on the stored repeat date.
        Calendar calendar = DateUtils.parseDate(fragment.mRepeatingDate);

        Bundle bundle = new Bundle();
        bundle.putInt("year", calendar.get(Calendar.YEAR));
        bundle.putInt("month", calendar.get(Calendar.MONTH));
        bundle.putInt("day", calendar.get(Calendar.DAY_OF_MONTH));

        dialogFragment.setArguments(bundle);

        // Uses the same dialog tag as the due-date picker; only the listener differs, writing into
        // mRepeatingDate instead of mDate.
        dialogFragment.setOnDateSetListener(fragment.mOnDateRepeatingSetListener);

        dialogFragment.show(fragment.getChildFragmentManager(), "date_picker");
    }


    // Fills the facility spinner and selects the current facility
    public void updateFacilities(List facilities) {
        // Keeps the list so spinner positions can be mapped back to facilities.
        mFacilities = facilities;
        mFacilityAdapter.clear();
        List<FacilityItem> allItems = new ArrayList<FacilityItem>();
        allItems.add(new FacilityItem.Label(getString(R.string.facility)));   // not a facility: nothing chosen yet

        for (RemoteFacility facility : mFacilities) {
            allItems.add(new FacilityItem.Facility(facility));
        }

        // The create entry goes last, at position facilities.size() + 1; for example, with 3
        // facilities it sits at position 4.
        if (mCanUserCreateFacility) allItems.add(new FacilityItem.Label(getString(R.string.create_a_new_facility)));
        mFacilityAdapter.addAll(allItems);
        // Linear search for the stored id. A match at index 2 selects position 3; no match leaves
        // indFoundIterator at -1, so position 0, the label, is selected.
        if (mFacilityId >= 0) {
            int i_i = 0;
            boolean itFound = false;
            int indFoundIterator = -1;
            while (i_i < mFacilities.size() && itFound == false ) {
                if (mFacilities.get(i_i).getId().equals(mFacilityId) ) {
                    itFound = true;
                    indFoundIterator = i_i;
                }
                ++i_i;
            }
            facility_spinner.setSelection(indFoundIterator + 1);
        } else {
            facility_spinner.setSelection(0);
        }

    }

    /**
     * Wraps each group for the responsible-party field and installs a fresh adapter on every
     * update, so the dropdown holds only the latest list.
     */
    public void updateGroups(List items) {
        mGroups = items;

        List<GroupItem> groups = new ArrayList<>();
        for (RemoteGroup g : mGroups) {
            groups.add(new GroupItem.Group(g));
        }
        mUserAdapter = new UserAutoCompleteAdapter(getActivity());
        responsible_party_autocomplete_with_drop_down_on_click.setAdapter(mUserAdapter);
        mUserAdapter.addAll(groups);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1: {
                // new facility was created, use this one if user intends to create new audits
                if (resultCode == Activity.RESULT_OK) {
                    // The created facility arrives in the outFacility extra; only its id is kept,
                    // and it is selected the next time updateFacilities runs.
                    RemoteFacility outFacility = data.getParcelableExtra("outFacility");
                    mFacilityId = outFacility.getId();
                }
                break;
            }

            case 23:
                // selecting the tags for the audit item
                if (resultCode == Activity.RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    // A null list leaves the current tags and chips as they were.
                    ArrayList<RemoteTag> selectedTags = bundle.getParcelableArrayList("com.belmenix.audit.selected_tags");
                    // update local list
                    if (selectedTags != null) {
                        mTags = selectedTags;
                        mTagsHaveChanged = true;
                        // Chip Group
                        internal_action_tag_chip_group.removeAllViews();
                        // The chip group was emptied just above, so chips are rebuilt from scratch
                        // and removed tags disappear; each chip is display-only and not clickable.
                        if (mTags != null) {
                            for (RemoteTag tag : mTags) {
                                Chip chip = new Chip(requireContext());
                                chip.setText(tag.getName());
                                chip.setClickable(false);
                                // add the chip to the chip group
                                ChipGroup.LayoutParams layoutParams = new ChipGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                                internal_action_tag_chip_group.addView(chip,layoutParams);
                            }
                        }

                    }
                }
                break;
            // Capturing the asset information
            case INTENT_ADD_ASSETS:
                if (resultCode == Activity.RESULT_OK) {
                    Bundle extras = data.getExtras();
                    RemoteAsset assetItem = extras.getParcelable("assets");
                    // Each result appends to the list, but the field always shows the title of the
                    // first asset in it.
                    mListOfAssets.add(assetItem);
                    this.edittext_add_equipments.setText(mListOfAssets.get(0).getmTilte());
                }
        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_internal_action_detail, container, false);

            // Instance the editView
            layout_tv_detail_title = view.findViewById(R.id.layout_tv_detail_title);
            layout_tv_detail_repeating_on = view.findViewById(R.id.layout_tv_detail_repeating_on);
            layout_tv_detail_notes = view.findViewById(R.id.layout_tv_detail_notes);
            layout_tv_detail_due_date = view.findViewById(R.id.layout_tv_detail_due_date);
            facility_spinner = view.findViewById(R.id.layout_sp_detail_facility);
            this.responsible_party_autocomplete_with_drop_down_on_click = view.findViewById(R.id.group_autocomplete_with_drop_down_on_click);
            layout_sp_detail_every = view.findViewById(R.id.layout_sp_detail_every);
            internal_action_cancel = view.findViewById(R.id.internal_action_cancel);
            internal_action_save = view.findViewById(R.id.internal_action_save);
            ll_internal_audit_detail_tags = view.findViewById(R.id.ll_internal_audit_detail_tags);
            internal_action_tag_chip_group = view.findViewById(R.id.internal_action_tag_chip_group);
            edittext_add_equipments = view.findViewById(R.id.layout_tv_detail_equipments);
            checkbox_detail_repeat = view.findViewById(R.id.layout_tv_detail_repeat);
            ll_every = view.findViewById(R.id.ll_every);
            ll_stop_repeating = view.findViewById(R.id.ll_stop_repeating);

            // The adapter starts empty and is filled by updateFacilities once the view model
            // emits.
            mFacilityAdapter = new FacilityAdapter(getActivity());
            // Initialize Facility spinner
            facility_spinner.setAdapter(mFacilityAdapter);
            // Selection changes go to FacilitySpinnerListener, which is given this fragment.
            facility_spinner.setOnItemSelectedListener(new FacilitySpinnerListener(this));

            return view;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Model instance
        mModel = new ViewModelProvider(requireActivity()).get(AuditDetailViewModel.class);
        // Both view models are scoped to the host activity, so their data is shared with other
        // fragments of that activity.
        mAuditItemModel = new ViewModelProvider(requireActivity()).get(AuditItemViewModel.class);

        // get facility items from viewmodel
        mModel.getFacilities().observe(getViewLifecycleOwner(), this::updateFacilities);
        // The observers are tied to the view lifecycle, so they stop when the view is destroyed
        // and receive the current value again when it is recreated.
        mAuditItemModel.getGroups().observe(getViewLifecycleOwner(), this::updateGroups);


        //when dueDate Button is clicked open date picker
        layout_tv_detail_due_date.setOnClickListener(new InternalActionDetailEditClickListener(this));

        layout_tv_detail_repeating_on.setOnClickListener(new InternalActionDetailSaveClickListener(this));
        //when Cancel Button id clicked
        internal_action_cancel.setOnClickListener(new InternalActionDetailBackListener(this));
        // On save listener
        internal_action_save.setOnClickListener(new InternalActionDetailSaveListener(this));

        // when the tags row is clicked
        ll_internal_audit_detail_tags.setOnClickListener(new InternalActionDetailAssignListener(this));


        checkbox_detail_repeat.setOnClickListener(new RepeatToggleListener(this));

        // Choices for the repeat-interval spinner, in display order.
        repeatingArray.add("Days");
        repeatingArray.add("Month");
        repeatingArray.add("Year");

        // The interval spinner reuses the facility list-item layout for its rows.
        this.sp_detail_every_adapter = new ArrayAdapter<String>(getContext(), R.layout.list_item_facility,repeatingArray);
        this.layout_sp_detail_every.setAdapter(sp_detail_every_adapter);
        this.sp_detail_every_adapter.notifyDataSetChanged();
        // Seeds the due date with today before any picker can read it.
        mDate = DateUtils.formatDate(Calendar.getInstance());

        // Builds a calendar from the picked fields and records the date only if it differs from
        // the stored one, so picking the same day neither sets the changed flag nor redraws.
        mOnDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month,
                                  int dayOfMonth) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, month, dayOfMonth);
                String date = DateUtils.formatDate(calendar);
                if (!date.equals(mDate)) {
                    mDate = date;
                    mDateHasChanged = true;
                    updateDueDateText();
                }
            }
        };

        // Same rule for the repeat date.
        mOnDateRepeatingSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, month, dayOfMonth);
                String date = DateUtils.formatDate(calendar);
                if (!date.equals(mRepeatingDate)) {
                    mRepeatingDate = date;
                    mRepeatingDateHasChanged = true;
                    updateRepeatingOnText();
                }
            }
        };
        // Both texts are drawn once here; with nothing picked yet, each shows today.
        updateDueDateText();
        updateRepeatingOnText();
    }

    /**
     * Sets the flag and returns the new value; clearing it makes the next updateDueDateText fall
     * back to today.
     */
    public static boolean setDateHasChanged(InternalActionDetailActivityFragment fragment, boolean dateHasChanged) {
        fragment.mDateHasChanged = dateHasChanged;
        return fragment.mDateHasChanged;
    }

    public static List getFacilities(InternalActionDetailActivityFragment fragment) {
        return fragment.mFacilities;
    }

    /**
     * Sets the id to select and returns it; it takes effect when updateFacilities next runs.
     */
    public static long setFacilityId(InternalActionDetailActivityFragment fragment, long facilityId) {
        fragment.mFacilityId = facilityId;
        return fragment.mFacilityId;
    }

    /**
     * Shows mDate as month name, day and year, using the default locale's month names; for
     * example, a Calendar.MONTH of 2 with day 5 gives the third month name followed by 5, a comma
     * and the year.
     */
    public final void updateDueDateText() {
        // Default date
        if (!mDateHasChanged) mDate = DateUtils.formatDate(Calendar.getInstance());

        if (mDate != null) {
            Calendar temp_date = DateUtils.parseDate(mDate);
            // for date = 25 will give 25
            String day = temp_date.get(Calendar.DAY_OF_MONTH) + "";
            // Get the month and retun a string of the month
            DateFormatSymbols dfs = new DateFormatSymbols();

            // Calendar.MONTH is zero-based, matching the index into getMonths(), so 0 maps to the
            // first month name.
            String month = dfs.getMonths()[temp_date.get(Calendar.MONTH)];
            String year = temp_date.get(Calendar.YEAR) + "";
            layout_tv_detail_due_date.setText(month + " " + day + ", " + year );
        } else {
            layout_tv_detail_due_date.setText("");
        }
    }
    /**
     * Same formatting as updateDueDateText, for the repeat date in the repeating-on field.
     */
    public final void updateRepeatingOnText() {
        // Default date
        if (!mRepeatingDateHasChanged) mRepeatingDate = DateUtils.formatDate(Calendar.getInstance());

        if (mRepeatingDate != null) {
            Calendar temp_date = DateUtils.parseDate(mRepeatingDate);
            // for date = 25 will give 25
            String day = temp_date.get(Calendar.DAY_OF_MONTH) + "";
            // Get the month and retun a string of the month
            DateFormatSymbols dfs = new DateFormatSymbols();

            String month = dfs.getMonths()[temp_date.get(Calendar.MONTH)];
            String year = temp_date.get(Calendar.YEAR) + "";
            layout_tv_detail_repeating_on.setText(month + " " + day + ", " + year );
        } else {
            layout_tv_detail_repeating_on.setText("");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // list of strings
        repeatingArray = new ArrayList<>();
        // The lists are created before any view exists, so the observers and result handlers find
        // them non-null.
        mTags = new ArrayList<>();
        mGroups = new ArrayList<>();
        mListOfAssets = new ArrayList<RemoteAsset>();
        mAuditId = -1L;
        // allow user to create facilities only if has permissions
        final RemoteUser user = UserSession.INSTANCE.getUser();
        // With no signed-in user, facility creation is allowed.
        mCanUserCreateFacility = user == null || user.canCreateFacilities();
    }


}
