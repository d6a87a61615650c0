/*
 * Shows a form for creating or editing a facility and saves it only when the values differ from
 * the stored facility. The facility comes from the "inFacility" argument; without one the form
 * creates a new facility. Two loaders feed it: id 3 watches the edited facility, swapping in fresh
 * rows or warning when the row is gone, and id 4 loads the visible facilities for duplicate-name
 * checks and a default name. The country field maps display names to codes through mCountryList,
 * and a text watcher keeps the code in mSelectedCountryCode. The hosting activity must implement
 * FacilityListener, and the callbacks fall back to no-op ones once the fragment is detached.
 */
package app.audit.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Toast;

import com.belmenix.audit.R;
import com.belmenix.audit.models.remote.Auth;
import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.models.remote.RemoteObject;
import com.belmenix.audit.models.remote.RemoteUser;
import com.belmenix.audit.providers.NMKContentProvider;
import com.belmenix.audit.services.SyncFacilityService;
import com.belmenix.audit.views.AutoCompleteWithDropDownOnClick;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import app.core.listeners.BaseToolbarActivity;
import app.audit.tasks.OfflineSyncKt;
import app.audit.tasks.SaveFacilityAsyncTask;
import app.database.tables.FacilityTable;
import app.listeners.FacilityListener;
import app.session.UserSession;
import app.support.AppUtils;
import app.sync.SyncSettings;
import com.belmenix.audit.utils.Country;
import com.belmenix.audit.utils.CountryList;
import com.belmenix.audit.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Display a editable view of the facility to allow saving its changes.
 *
 */
public class FacilityEditFragment extends BaseFragment implements
        LoaderManager.LoaderCallbacks<Cursor>, FacilityListener {

    /**
     * Define data fields that 'this' fragment displays and/or uses.
     */
    private static final FacilityListener sDummyCallbacks = new FacilityListener() {
        @Override
        public void onFacilitySelected(RemoteFacility facility) {

        }

        @Override
        public void onFacilityCleared() {

        }
    };
    public static final String TAG = FacilityEditFragment.class.getSimpleName();
    /**
     * Holds the dialog currently shown, either the discard dialog or the deleted warning, so that
     * onStop can dismiss it.
     */
    private AlertDialog mAlertDialog;
    /**
     * Null while a new facility is being created. When loader 3 finishes, it is replaced by the
     * fresh database row.
     */
    private RemoteFacility mFacility;
    private EditText mNameEt;
    private EditText mAboutEt;
    private EditText mStreetEt;
    private EditText mCityEt;
    private EditText mProvinceEt;
    private EditText mPostalCodeEt;
    private AutoCompleteWithDropDownOnClick mCountryAutoCompleteDropDown;
    /**
     * Holds the no-op callbacks until onAttach and again after onDetach, so calls made while
     * detached do nothing.
     */
    private FacilityListener mCallbacks = sDummyCallbacks;
    /**
     * Index 0 is a placeholder with an empty code, followed by the full country list; it is built
     * once in onCreate.
     */
    private List<Country> mCountryList;
    /**
     * Holds the rows delivered by loader 4, used by save() to reject duplicate names and by the
     * default-name search.
     */
    private List<RemoteFacility> mExistingFacilities;
    /**
     * Updated on every change of the country text; it is null when the text matches no display
     * name exactly.
     */
    private String mSelectedCountryCode;
    /**
     * Stays true until a default name has been put into an empty name field, so the default is
     * generated at most once.
     */
    private boolean mInit = true;

    public FacilityEditFragment() {
    }

    /**
     * Gives listeners outside this class access to the current callbacks.
     */
    public static FacilityListener getCallbacks(FacilityEditFragment fragment) {
        return fragment.mCallbacks;
    }

    /**
     * Validates and stores the form. An unchanged form only reports the current facility back
     * through the callbacks. Otherwise the name must be non-empty and must not equal, ignoring
     * case, the name of another loaded facility. A new facility is then created offline under the
     * user's company, while an existing one is updated in place and handed to
     * SaveFacilityAsyncTask if its auth allows updates.
     */
    public void save() {
        if (!isUnchanged()) {

            // Auth.ALL is used only when a new facility is built; an edited facility keeps its own
            // auth.
            Auth auth = Auth.ALL;
            RemoteObject.SyncStatus syncStatus = RemoteObject.SyncStatus.QUEUED_TO_SYNC;
            Boolean isDeleted = false;
            String name = mNameEt.getText().toString();
            String about = mAboutEt.getText().toString();
            String street = mStreetEt.getText().toString();
            String city = mCityEt.getText().toString();
            String province = mProvinceEt.getText().toString();
            // The country comes from mSelectedCountryCode, so a typed name that matches no country
            // is saved as a null code.
            String countryCode = mSelectedCountryCode;
            String postalCode = mPostalCodeEt.getText().toString();

            // Check if the name isn't empty.
            if (name.isEmpty()) {
                Toast.makeText(getActivity(),
                        getString(R.string.error_invalid_name), Toast.LENGTH_LONG).show();
                return;
            }

            // Check if new name already exist.
            boolean duplicate = false;
            // The scan skips the row with the edited facility's id. Example: renaming facility id
            // 5 from "Plant A" to "plant a" passes, while a new facility named "PLANT A" is
            // rejected.
            for (int i = 0; i < mExistingFacilities.size() && !duplicate; ++i) {
                RemoteFacility facility = mExistingFacilities.get(i);
                if (facility.getName().equalsIgnoreCase(name) &&
                        !(mFacility != null && mFacility.getId().equals(facility.getId()))) {
                    duplicate = true;
                }
            }
            if (duplicate) {
                Toast.makeText(getActivity(),
                        getString(R.string.error_facility_name_already_exists),
                        Toast.LENGTH_LONG).show();
                return;
            }

            // Attach the company id that this facility belongs to.
            RemoteUser user = UserSession.INSTANCE.getUser();
            // Stays null without a user or a company; the facility is then created without a
            // company, which is the set loader 4 queries in that case.
            Long companyId = null;
            if (user != null && user.getCompany() != null) {
                companyId = user.getCompany().getCompanyId();
            }

            // Save the facility.
            if (mFacility == null) {
                // Save a new facility.
                RemoteFacility newFacility = new RemoteFacility(
                        null, auth, null, null, syncStatus, isDeleted, companyId,
                        null, null, null, name, street, city, province,
                        countryCode, postalCode, about, null);

                // This fragment goes along as the third argument; it implements FacilityListener,
                // whose onFacilitySelected keeps the facility and forwards it.
                OfflineSyncKt.createFacilityOffline((BaseToolbarActivity) getActivity(), newFacility, this);
            } else {
                // Edit this facility.
                mFacility.setSyncStatus(syncStatus);
                // The form values are written straight onto mFacility, so the fragment's copy
                // holds them from here on, and the url is cleared.
                mFacility.setIsDeleted(isDeleted);
                mFacility.setName(name);
                mFacility.setStreet(street);
                mFacility.setCity(city);
                mFacility.setProvince(province);
                mFacility.setCountry(countryCode);
                mFacility.setPostalCode(postalCode);
                mFacility.setPrimaryActivity(about);
                mFacility.setUrl(null);

                BaseToolbarActivity activity = (BaseToolbarActivity) getActivity();

                // Update the facility.
                RemoteFacility facility = mFacility;
                // The sync status is queued again on the same object before the task runs. Without
                // update rights, nothing is handed to the task and a toast explains why.
                if (facility.getAuth().canUpdate()) {
                    facility.setSyncStatus(RemoteObject.SyncStatus.QUEUED_TO_SYNC);
                    new SaveFacilityAsyncTask(this, activity).execute(facility);
                } else {
                    AppUtils.showResourceToast(activity,
                            R.string.error_auth_permission_failure,
                            activity, Toast.LENGTH_LONG);
                }
            }
        } else {
            // Finish early without saving the facility this one has no changes.
            mCallbacks.onFacilitySelected(mFacility);
        }
    }

    /**
     * Fails fast with IllegalStateException when the activity does not implement FacilityListener;
     * otherwise the activity becomes the callbacks.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The hosting activity has to receive the facility callbacks.
        if (!(activity instanceof FacilityListener)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        mCallbacks = (FacilityListener) activity;
    }

    /**
     * getArguments() must be non-null here, and a missing "inFacility" entry means a new facility
     * is being created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFacility = (RemoteFacility) getArguments().getParcelable("inFacility");

        // Fetch all countries once, behind a "select a country" entry.
        mCountryList = new ArrayList<Country>();
        // onCreateView never selects index 0, so a missing or unknown country leaves the field
        // blank rather than showing this entry.
        mCountryList.add(0, new Country("", getString(R.string.select_a_country)));
        mCountryList.addAll(CountryList.getCountryList());

        // Starts empty so that save() can run before loader 4 delivers any rows.
        mExistingFacilities = new ArrayList<RemoteFacility>();
    }

    /**
     * Fills the form from saved state first, else from the facility, else leaves it empty, and
     * then wires up the country dropdown.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Inflate the layout for this fragment.
        View rootView = inflater.inflate(R.layout.fragment_facility, container, false);

        String name = null;
        String about = null;
        String street = null;
        String city = null;
        String province = null;
        String country = null;
        String postalCode = null;

        // Saved state takes priority over the facility, so unsaved edits survive recreation of the
        // view.
        if (savedInstanceState != null) {
            // Restore the form from the saved state.
            name = savedInstanceState.getString("name");
            about = savedInstanceState.getString("about");
            street = savedInstanceState.getString("street");
            city = savedInstanceState.getString("city");
            province = savedInstanceState.getString("province");
            country = savedInstanceState.getString("country");
            postalCode = savedInstanceState.getString("postalCode");
        } else if (mFacility != null) {
            // Initialize the form after instantiation.
            name = mFacility.getName();
            about = mFacility.getPrimaryActivity();
            street = mFacility.getStreet();
            city = mFacility.getCity();
            province = mFacility.getProvince();
            country = mFacility.getCountry();
            postalCode = mFacility.getPostalCode();
        }

        mNameEt = (EditText) rootView.findViewById(R.id.fragment_facility_name_et);
        mAboutEt = (EditText) rootView.findViewById(R.id.fragment_facility_about_et);
        mStreetEt = (EditText) rootView.findViewById(R.id.fragment_facility_street_et);
        mCityEt = (EditText) rootView.findViewById(R.id.fragment_facility_city_et);
        mProvinceEt = (EditText) rootView.findViewById(R.id.fragment_facility_province_state_et);
        mPostalCodeEt = (EditText) rootView.findViewById(R.id.fragment_facility_postal_code_et);
        mCountryAutoCompleteDropDown = (AutoCompleteWithDropDownOnClick)
                rootView.findViewById(R.id.fragment_facility_country_auto_complete_text_view);

        // Initialize the form fields to previous values.
        mNameEt.setText(name);
        mAboutEt.setText(about);
        mStreetEt.setText(street);
        mCityEt.setText(city);
        mProvinceEt.setText(province);
        mPostalCodeEt.setText(postalCode);

        // Setup an initially selected country and the dropdown menu.
        mCountryAutoCompleteDropDown.setAdapter(
                new ArrayAdapter<Country>(requireContext(),
                        R.layout.list_item_country, mCountryList));
        mCountryAutoCompleteDropDown.setOnClickListener(DropDownClickListener.INSTANCE);
        // Holds the index of the stored country code in mCountryList; it stays 0 when no code is
        // stored or none matches, which leaves the field blank.
        int selectedCounter = 0;
        if (country != null) { // if there is a country code saved in the facility
            for (int i = 0; i < mCountryList.size(); ++i) {
                if (mCountryList.get(i).getCode().equals(country)) {
                    selectedCounter = i;
                    break;
                }
            }
        }
        mCountryAutoCompleteDropDown.setValidator(new FacilityCountryValidator());
        // Registered before the setText call below, so that call already sets
        // mSelectedCountryCode. Otherwise an untouched form with a country would count as changed
        // in isUnchanged().
        mCountryAutoCompleteDropDown.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s == null) {
                    return;
                }

                // Yields null while the text is partial or unknown, for example in the middle of
                // typing.
                mSelectedCountryCode = getCountryCodeForName(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Passing false turns filtering off, so setting the initial text does not pop up the
        // suggestion list.
        mCountryAutoCompleteDropDown.setText(selectedCounter > 0 ? mCountryList.get(selectedCounter).toString() : null, false);

        // Without this call, the home item never reaches onOptionsItemSelected.
        setHasOptionsMenu(true);
        return rootView;
    }

    /**
     * Replaces the activity with the no-op callbacks, so later callback calls go nowhere.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = sDummyCallbacks;
    }

    /**
     * Home leaves at once when nothing changed, else asks before discarding the edits. While
     * mFacility is null, isUnchanged() is false, so a new form always gets the dialog. The dialog
     * is kept in mAlertDialog so that onStop can dismiss it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (isUnchanged()) {
                getActivity().finish();
            } else {
                mAlertDialog = new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.discard_changes))
                        .setMessage(getString(R.string.discard_changes_facility_description))
                        .setPositiveButton(android.R.string.yes,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        getActivity().finish();
                                    }
                                })
                        .setNegativeButton(android.R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                        .show();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Stores each text field, plus the country as a code derived from the current text rather than
     * from mSelectedCountryCode; onCreateView reads these same keys back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Fetch the country code for this display name.
        String countryCode = getCountryCodeForName(
                mCountryAutoCompleteDropDown.getText().toString());

        outState.putString("name", mNameEt.getText().toString());
        outState.putString("about", mAboutEt.getText().toString());
        outState.putString("street", mStreetEt.getText().toString());
        outState.putString("city", mCityEt.getText().toString());
        outState.putString("province", mProvinceEt.getText().toString());
        outState.putString("country", countryCode);
        outState.putString("postalCode", mPostalCodeEt.getText().toString());
    }

    /**
     * Both loaders run on the activity's LoaderManager. initLoader reconnects to an existing
     * loader with the same id instead of starting a new query.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Core data about editing a facility.
        LoaderManager.getInstance(getActivity()).initLoader(3, null, this);

        // Existing facilities, used to avoid duplicate names.
        LoaderManager.getInstance(getActivity()).initLoader(4, null, this);
    }

    /**
     * Makes the given facility the one being edited, so a later save updates it instead of
     * creating another, and then forwards it to the activity.
     */
    @Override
    public void onFacilitySelected(RemoteFacility facility) {
        mFacility = facility;
        mCallbacks.onFacilitySelected(facility);
    }

    @Override
    public void onFacilityCleared() {
        // Intentionally blank.
    }

    /**
     * Starts SyncFacilityService only when the facility has a server id, is readable, a user is
     * logged in, the network check passes and sync is enabled. The facility travels as the
     * "inFacility" extra.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Start sync facility service whenever this fragment is resumed.
        if (mFacility != null && mFacility.getFacilityId() != null) {
            final Activity activity = getActivity();
            final RemoteFacility facility = mFacility;

            if (facility.getAuth().canRead() && UserSession.INSTANCE.isLoggedIn() && NetworkUtil.isCurrentlyConnectedWithoutWifiOnly(activity) &&
                    SyncSettings.isSyncEnabled()) {
                // Sync the facility if it can be read.
                Intent intent = new Intent(activity, SyncFacilityService.class);
                intent.setAction(Intent.ACTION_SYNC);
                intent.putExtra("inFacility", facility);
                activity.startService(intent);
            }
        }
    }

    /**
     * Dismisses any dialog still showing when the fragment stops; clearing the field keeps a later
     * stop from dismissing it twice.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }

    /**
     * The loader callback which is called from the main loop once a query is done.
     *
     * @param loader The object that the result belongs to.
     * @param result The data to display.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor result) {
        Cursor data = (Cursor) result;
        switch (loader.getId()) {
            case 3:
                // Without a facility, loader 3 ran the list query (see onCreateLoader), and its
                // rows are ignored here.
                if (mFacility == null)
                    return;
                RemoteFacility refreshed = null;
                if (data != null) {
                    // Stops at the first row whose local id matches the edited facility.
                    for (data.moveToFirst(); !data.isAfterLast() && refreshed == null; data.moveToNext()) {
                        RemoteFacility row = new RemoteFacility(data);
                        if (mFacility.getId().equals(row.getId())) {
                            refreshed = row;
                        }
                    }
                }
                // The fresh row replaces mFacility, so isUnchanged() and save() work on current
                // database values. A null cursor or a missing row shows a non-cancelable dialog
                // whose OK button calls onFacilityCleared through FacilityDeleteDialogListener.
                if (refreshed != null) {
                    // Refresh the facility from the database.
                    mFacility = refreshed;
                } else {
                    // The facility is gone or no longer accessible.
                    mAlertDialog = new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.error_facility_deleted_on_server)
                            .setMessage(R.string.error_facility_deleted_on_server_description)
                            .setPositiveButton(android.R.string.ok,
                                    new FacilityDeleteDialogListener(this))
                            .setCancelable(false)
                            .show();
                }
                break;
            case 4:
                if (data != null) {
                    // The list is replaced on every delivery, so it follows database changes.
                    mExistingFacilities.clear();
                    // Keep the results to compare these names.
                    for (data.moveToFirst(); !data.isAfterLast(); data.moveToNext()) {
                        mExistingFacilities.add(new RemoteFacility(data));
                    }

                    // Check if creating a new facility and set an automatic name if needed.
                    if (mNameEt.getText().toString().isEmpty() && mInit) {
                        // Generate a default new name for this facility.
                        String newName = getString(R.string.new_facility);
                        // The loop uses the base name if it is unused, else the base plus " 2", "
                        // 3" and so on. Example: with the base and base 2 taken, it tries 2, then
                        // 3, and stops on base 3. Matching here is case-sensitive, while save()
                        // ignores case.
                        int i = 2;
                        boolean found = true;
                        for (int count = 0; count < mExistingFacilities.size() && found; ++count) {
                            if (mExistingFacilities.get(count).getName().equals(newName)) {
                                found = false;
                            }
                        }

                        // Continue to search for a new name if current name already exists.
                        while (!found) {
                            newName =
                                    getString(R.string.new_facility) + " " + i;

                            found = true;
                            for (int count = 0; count < mExistingFacilities.size() && found; ++count) {
                                if (mExistingFacilities.get(count).getName().equals(newName)) {
                                    found = false;
                                }
                            }

                            ++i;
                        }

                        // Save this name as the default current name.
                        mNameEt.setText(newName);
                        // Runs only once. It also fills in a name when an edited facility has an
                        // empty one, and clearing the name later followed by a reload does not
                        // bring the default back.
                        mInit = false;
                    }
                }
                break;
        }
    }

    /**
     * Id 3 queries the edited facility by local id with any auth except NONE. Id 3 without a
     * facility, and id 4, fall through to the list query, and other ids get null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        switch (id) {
            case 3:
                // Watch the edited facility to notice when it is deleted or its access is
                // revoked. Without a facility this falls back to the list of facilities.
                if (mFacility == null) {
                    break;
                }
                return new CursorLoader(
                        getActivity(),
                        NMKContentProvider.ProviderUris.FACILITIES_URI,
                        FacilityTable.ALL_COLUMNS,
                        "facility__id=? AND facility_auth <>? ",
                        new String[]{String.valueOf(mFacility.getId()),
                                String.valueOf(Auth.NONE.toInt())},
                        null
                );
            case 4:
                break;
            default:
                return null;
        }

        // Get a list of existing facility and verify its name to avoid a duplicate name.
        UserSession session = UserSession.INSTANCE;
        // The list holds undeleted facilities with some access, limited to the user's company when
        // there is one and otherwise to rows without a company.
        if (session.isLoggedIn() && session.getUser() != null
                && session.getUser().getCompany() != null) {
            // Only select the facilities of the user's company.
            Long companyId = session.getUser().getCompany().getCompanyId();
            return new CursorLoader(
                    getActivity(),
                    NMKContentProvider.ProviderUris.FACILITIES_URI,
                    FacilityTable.ALL_COLUMNS,
                    "facility_companyId=? AND facility_isDeleted=? AND facility_auth <>? ",
                    new String[]{String.valueOf(companyId), "0",
                            String.valueOf(Auth.NONE.toInt())}, null);
        } else {
            // Facilities without a company.
            return new CursorLoader(
                    getActivity(),
                    NMKContentProvider.ProviderUris.FACILITIES_URI,
                    FacilityTable.ALL_COLUMNS,
                    "facility_companyId IS NULL AND facility_isDeleted=? AND facility_auth <>? ",
                    new String[]{"0", String.valueOf(Auth.NONE.toInt())}, null);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Compares against each display name exactly, ignoring case. The first match wins, null means
     * no match, and name must not be null.
     */
    public final String getCountryCodeForName(String name) {
        String code = null;

        // Match the display perfectly to find a code or null if none matched the query.
        for (Country country : mCountryList) {
            if (name.equalsIgnoreCase(country.getDisplayName())) {
                code = country.getCode();
                break;
            }
        }

        return code;
    }

    /**
     * True only for an existing facility whose stored fields all equal the form, case-sensitively.
     * A null stored value equals an empty field, and for the country also a null code. Example: a
     * stored street of null matches "", but " " counts as changed.
     */
    public final boolean isUnchanged() {
        // Check if any changes have been made.
        String name = mNameEt.getText().toString();
        String about = mAboutEt.getText().toString();
        String street = mStreetEt.getText().toString();
        String city = mCityEt.getText().toString();
        String province = mProvinceEt.getText().toString();
        String countryCode = mSelectedCountryCode;
        String postalCode = mPostalCodeEt.getText().toString();

        return mFacility != null &&
                ((mFacility.getName() == null && name.isEmpty()) ||
                        (mFacility.getName() != null &&
                                mFacility.getName().equals(name))) &&
                ((mFacility.getPrimaryActivity() == null && about.isEmpty()) ||
                        (mFacility.getPrimaryActivity() != null &&
                                mFacility.getPrimaryActivity().equals(about))) &&
                ((mFacility.getStreet() == null && street.isEmpty()) ||
                        (mFacility.getStreet() != null &&
                                mFacility.getStreet().equals(street))) &&
                ((mFacility.getCity() == null && city.isEmpty()) ||
                        (mFacility.getCity() != null &&
                                mFacility.getCity().equals(city))) &&
                ((mFacility.getProvince() == null && province.isEmpty()) ||
                        (mFacility.getProvince() != null &&
                                mFacility.getProvince().equals(province))) &&
                ((mFacility.getCountry() == null && (countryCode == null || countryCode.isEmpty())) ||
                        (mFacility.getCountry() != null &&
                                mFacility.getCountry().equals(countryCode))) &&
                ((mFacility.getPostalCode() == null && postalCode.isEmpty()) ||
                        (mFacility.getPostalCode() != null &&
                                mFacility.getPostalCode().equals(postalCode)));
    }

    /**
     * Implement a strict validity and text adjustment function for the Country auto complete
     * dropdown menu.
     */
    public class FacilityCountryValidator implements AutoCompleteTextView.Validator {

        public FacilityCountryValidator() {

        }

        /**
         * AutoCompleteTextView calls this during validation and replaces text judged invalid with
         * the result of fixText.
         */
        @Override
        public boolean isValid(CharSequence text) {
            // Valid only when the text names a known country.
            return getCountryCodeForName(text.toString()) != null;
        }

        /**
         * Matches display-name prefixes, ignoring case under Locale.ROOT. Exactly one candidate
         * returns its toString; otherwise the result is null, which clears the field. Example: a
         * prefix shared by two countries yields null.
         */
        @Override
        public CharSequence fixText(CharSequence invalidText) {
            // Automatically select the only remaining possible selection if only one remaining.
            final String text = invalidText.toString();
            final List<Country> displays = new ArrayList<Country>();
            for (Country code : mCountryList) {
                if (code.getDisplayName().toLowerCase(Locale.ROOT).startsWith(text.toLowerCase(Locale.ROOT))) {
                    displays.add(code);
                }
            }

            return displays.size() == 1 ? displays.get(0).toString() : null;
        }

    }

}
