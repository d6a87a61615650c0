/*
 * Shows a form to create a new facility or edit an existing one, and sends the result to the
 * server through NMKApiUtil. The facility arrives as a parcelable argument; with none, the form
 * starts empty and a default name is generated. Two cursor loaders on the facilities content
 * provider feed the form: one re-reads the edited facility and warns when it is gone, the other
 * collects the company's facilities for the default name and the duplicate-name check in save().
 * save() either reports that nothing changed, or builds or edits a RemoteFacility and passes this
 * fragment as the callback, which stores the result and forwards it to the host activity.
 */
package com.belmenix.audit.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.belmenix.audit.R;
import com.belmenix.audit.activities.BaseActivity;
import com.belmenix.audit.callbacks.FacilityCallbacks;
import com.belmenix.audit.database.FacilityTable;
import com.belmenix.audit.managers.UserManager;
import com.belmenix.audit.models.remote.Auth;
import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.models.remote.RemoteObject;
import com.belmenix.audit.models.remote.RemoteUser;
import com.belmenix.audit.providers.NMKContentProvider;
import com.belmenix.audit.utils.Country;
import com.belmenix.audit.utils.CountryList;
import com.belmenix.audit.utils.ehsq.NMKApiUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves both as the loader callback for its two queries and as the FacilityCallbacks target
 * handed to NMKApiUtil, so server results pass through onFacilityCreated and onFacilityUpdated
 * here before reaching the activity.
 */
public class FacilityFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, FacilityCallbacks {

    public static final String TAG = "FacilityFragment";
    /**
     * Both loaders are registered with the activity's loader manager in onStart, so these ids must
     * differ; they are matched again in onCreateLoader and onLoadFinished.
     */
    private static final int FACILITY_LOADER = 3;
    private static final int ALL_FACILITIES_LOADER = 4;
    // Callback
    private static FacilityCallbacks sDummyCallbacks = new FacilityCallbacks() {
        @Override
        public void onFacilityCreated(RemoteFacility facility) {
            // Dummy
        }

        @Override
        public void onFacilityUpdated(RemoteFacility facility) {
            // Dummy
        }

        @Override
        public void onFacilityDeleted() {
            // Dummy
        }
    };
    /**
     * Starts as the no-op sDummyCallbacks and holds the host activity only between onAttach and
     * onDetach, so callback calls outside that window do nothing instead of hitting a null
     * reference.
     */
    private FacilityCallbacks mCallbacks = sDummyCallbacks;
    private EditText mNameEt, mAboutEt, mStreetEt, mCityEt, mProvinceEt, mPostalCodeEt;
    private Spinner mCountrySpinner;
    /**
     * Index 0 is a placeholder prompt with an empty code, so spinner positions map directly to
     * indexes of this list.
     */
    private List<Country> mCountryList;
    private AlertDialog mAlertDialog;
    /**
     * Facility being edited, or null when creating; replaced by the stored row on each reload and
     * by the returned instance after a create or update.
     */
    private RemoteFacility mFacility;
    /**
     * Company facilities from the second loader, used for the generated default name and the
     * duplicate-name check; empty until that loader delivers.
     */
    private List<RemoteFacility> mExistingFacilities;
    /**
     * Lets default-name generation run only on the first load that finds the name field empty.
     */
    private boolean mInit = true;

    /**
     * Create mode: no facility is stored in the arguments, so onCreate reads null and the form
     * starts empty.
     */
    public static final FacilityFragment newInstance() {
        FacilityFragment fragment = new FacilityFragment();
        Bundle args = fragment.getArguments();
        if (args == null) {
            args = new Bundle();
            fragment.setArguments(args);
        }
        return fragment;
    }

    /**
     * Edit mode: a new fragment has no arguments yet, so the bundle is always created here and the
     * facility stored under IN_FACILITY.
     */
    public static final FacilityFragment newInstance(RemoteFacility inFacility) {
        FacilityFragment fragment = new FacilityFragment();
        Bundle args = fragment.getArguments();
        if (args == null) {
            args = new Bundle();
            args.putParcelable(ARGS.IN_FACILITY, inFacility);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Null when the argument was never set, which switches the whole fragment to create mode.
        mFacility = getArguments().getParcelable(ARGS.IN_FACILITY);
        mCountryList = new ArrayList<>();
        // Placeholder inserted first so position 0 means no country chosen; onCreateView falls
        // back to it when no code matches.
        mCountryList.add(0, new Country("", getString(R.string.select_a_country)));
        mCountryList.addAll(CountryList.getCountryList());
        mExistingFacilities = new ArrayList<>();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_facility, container, false);
        String name = null;
        String about = null;
        String street = null;
        String city = null;
        String province = null;
        String country = null;
        String postalCode = null;

        // Saved state wins over the facility, so edits typed before a configuration change
        // survive; the facility seeds the fields only when there is no saved state.
        if (savedInstanceState != null) {
            name = savedInstanceState
                    .getString(ARGS.NAME);
            about = savedInstanceState
                    .getString(ARGS.ABOUT);
            street = savedInstanceState
                    .getString(ARGS.STREET);
            city = savedInstanceState
                    .getString(ARGS.CITY);
            province = savedInstanceState
                    .getString(ARGS.PROVINCE);
            country = savedInstanceState
                    .getString(ARGS.COUNTRY);
            postalCode = savedInstanceState
                    .getString(ARGS.POSTAL_CODE);
        } else if (mFacility != null) {
            name = mFacility.getName();
            about = mFacility.getPrimaryActivity();
            street = mFacility.getStreet();
            city = mFacility.getCity();
            province = mFacility.getProvince();
            country = mFacility.getCountry();
            postalCode = mFacility.getPostalCode();
        }

        mNameEt = rootView.findViewById(R.id.fragment_facility_name_et);
        mAboutEt = rootView.findViewById(R.id.fragment_facility_about_et);
        mStreetEt = rootView.findViewById(R.id.fragment_facility_street_et);
        mCityEt = rootView.findViewById(R.id.fragment_facility_city_et);
        mProvinceEt = rootView.findViewById(R.id.fragment_facility_province_state_et);
        mPostalCodeEt = rootView.findViewById(R.id.fragment_facility_postal_code_et);
        mCountrySpinner = rootView.findViewById(R.id.fragment_facility_country_spinner);

        mNameEt.setText(name);
        mAboutEt.setText(about);
        mStreetEt.setText(street);
        mCityEt.setText(city);
        mProvinceEt.setText(province);
        mPostalCodeEt.setText(postalCode);
        mCountrySpinner.setAdapter(new ArrayAdapter<>(requireContext(),
                R.layout.list_item_country, mCountryList));

        // Searches for the position whose country code equals the stored code, starting at 0, so a
        // stored empty code selects the placeholder; an unknown or null code falls through to
        // position 0.
        if (country != null) {
            for (int i = 0; i < mCountryList.size(); i++) {
                if (mCountryList.get(i).getCode().equals(country)) {
                    mCountrySpinner.setSelection(i);
                    // Enabled on this early return too, since a fragment receives
                    // onOptionsItemSelected only when it has an options menu.
                    setHasOptionsMenu(true);
                    return rootView;
                }
            }
        }

        mCountrySpinner.setSelection(0);
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fetches only a facility that has a facility id, which is separate from the local id used
        // in the loader query.
        if (mFacility != null && mFacility.getFacilityId() != null) {
            NMKApiUtil.fetchFacility(getActivity(), mFacility);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception.
        if (activity instanceof FacilityCallbacks) {
            mCallbacks = (FacilityCallbacks) activity;
        } else {
            // Failing at attach keeps mCallbacks from ever holding a host that cannot receive
            // create, update or delete results.
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Restores the no-op callbacks so dialog or API results arriving after detach do not reach
        // a stale activity.
        mCallbacks = sDummyCallbacks;
    }

    @Override
    public void onStart() {
        super.onStart();
        // initLoader reuses an existing loader with the same id, so returning to the fragment
        // keeps the loaded cursor instead of creating a new loader.
        getActivity().getSupportLoaderManager().initLoader(FACILITY_LOADER, null, this);
        getActivity().getSupportLoaderManager().initLoader(ALL_FACILITIES_LOADER, null, this);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Dismissing here keeps a discard or deleted-facility dialog from staying attached to a
        // window that is no longer visible.
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The spinner position indexes mCountryList directly, so a placeholder selection saves its
        // empty code and onCreateView restores position 0.
        Country country = mCountryList.get(mCountrySpinner.getSelectedItemPosition());

        outState.putString(ARGS.NAME, mNameEt
                .getText().toString());
        outState.putString(ARGS.ABOUT, mAboutEt
                .getText().toString());
        outState.putString(ARGS.STREET, mStreetEt
                .getText().toString());
        outState.putString(ARGS.CITY, mCityEt
                .getText().toString());
        outState.putString(ARGS.PROVINCE, mProvinceEt
                .getText().toString());
        outState.putString(ARGS.COUNTRY, country.getCode());
        outState.putString(ARGS.POSTAL_CODE, mPostalCodeEt
                .getText().toString());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // For a new facility noChangesWereMade is always false, so leaving a create form asks for
        // confirmation even when nothing was typed.
        if (item.getItemId() == android.R.id.home) {
            if (noChangesWereMade()) {
                getActivity().finish();
            } else {
                mAlertDialog = new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.discard_changes))
                        .setMessage(getString(R.string.discard_changes_facility_description))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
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

        // The item is still passed to the superclass after the home button is handled.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle loaderArgs) {
        switch (id) {
            // Selects the edited row by its local id, skipping rows whose auth equals Auth.NONE,
            // so a row changed to that level looks deleted in onLoadFinished. With no facility,
            // control falls into the next case and this id runs the company query; onLoadFinished
            // ignores that result because mFacility is null.
            case FACILITY_LOADER:
                if (mFacility != null) {
                    return new CursorLoader(getActivity(), NMKContentProvider.ProviderUris.FACILITIES_URI,
                            FacilityTable.ALL_COLUMNS,
                            ("facility__id=? AND "
                                    + "facility_auth <>? "),
                            new String[]{
                                    mFacility.getId() + "",
                                    String.valueOf(Auth.NONE.toInt())
                            }, null);
                }
            case ALL_FACILITIES_LOADER:
                // Without a user or company the query matches facilities that have no company.
                // Both branches drop deleted rows and rows with Auth.NONE, so such facilities
                // never block a name.
                if (UserManager.INSTANCE.userExists() && UserManager.INSTANCE.getUser().getCompany() != null) {
                    final Long companyId = UserManager.INSTANCE.getUser().getCompany().getCompanyId();

                    return new CursorLoader(getActivity(), NMKContentProvider.ProviderUris.FACILITIES_URI,
                            FacilityTable.ALL_COLUMNS,
                            ("facility_companyId=? AND "
                                    + "facility_isDeleted=? AND "
                                    + "facility_auth <>? "),
                            new String[]{
                                    companyId + "",
                                    "0",
                                    String.valueOf(Auth.NONE.toInt())
                            }, null);
                } else {
                    return new CursorLoader(getActivity(), NMKContentProvider.ProviderUris.FACILITIES_URI,
                            FacilityTable.ALL_COLUMNS,
                            ("facility_companyId IS NULL AND "
                                    + "facility_isDeleted=? AND "
                                    + "facility_auth <>? "),
                            new String[]{
                                    "0",
                                    String.valueOf(Auth.NONE.toInt())
                            }, null);
                }
            default:
                return null;
        }
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
        switch (loader.getId()) {
            case FACILITY_LOADER:
                if (mFacility != null) {
                    RemoteFacility refreshed = null;
                    if (data != null) {
                        // Stops at the first row whose id matches, because the loop condition also
                        // checks refreshed.
                        for (data.moveToFirst(); !data.isAfterLast() && refreshed == null; data.moveToNext()) {
                            RemoteFacility row = new RemoteFacility(data);
                            if (mFacility.getId().equals(row.getId())) {
                                refreshed = row;
                            }
                        }
                    }
                    // Replacing mFacility makes noChangesWereMade and save compare against the
                    // latest stored values. When no row matched, a non-cancelable dialog makes the
                    // user acknowledge it, and its button reports onFacilityDeleted to the
                    // activity.
                    if (refreshed != null) {
                        mFacility = refreshed;
                    } else {
                        // This facility was deleted by someone else
                        mAlertDialog = new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.error_facility_deleted_on_server)
                                .setMessage(R.string.error_facility_deleted_on_server_description)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        mCallbacks.onFacilityDeleted();
                                        dialog.dismiss();
                                    }
                                }).setCancelable(false)
                                .show();
                    }
                }
                break;
            case ALL_FACILITIES_LOADER:
                if (data != null) {
                    // The list is rebuilt on every delivery so removed or renamed facilities do
                    // not linger.
                    mExistingFacilities.clear();

                    data.moveToFirst();
                    while (!data.isAfterLast()) {
                        RemoteFacility facility = new RemoteFacility(data);

                        mExistingFacilities.add(facility);
                        data.moveToNext();
                    }

                    //if name is not set, we proceed with generating a name for this facility
                    if (mNameEt.getText().toString().isEmpty() && mInit) {
                        // Tries the new_facility string alone first, then that string plus a space
                        // and 2, 3 and so on. Example: with existing names base and base 2, base
                        // fails, counter 2 gives base 2 which fails, counter 3 gives base 3 which
                        // is free and is set. Matching here is case-sensitive, unlike the check in
                        // save.
                        boolean done = true;
                        String newName = getString(R.string.new_facility);
                        int counter = 2;

                        for (int i = 0; i < mExistingFacilities.size() && done; i++) {
                            if (mExistingFacilities.get(i).getName().equals(newName)) {
                                //there is already a facility with the same name, we need to go to the next one
                                done = false;
                            }
                        }

                        if (!done)
                            newName = null;
                        // newName is null while the last candidate is taken; counter rises after
                        // every attempt, so each pass tries the next number.
                        while (newName == null) {
                            newName = getString(R.string.new_facility) + " " + counter;
                            done = true;
                            for (int i = 0; i < mExistingFacilities.size() && done; i++) {
                                if (mExistingFacilities.get(i).getName().equals(newName)) {
                                    //there is already a facility with the same name, we need to go to the next one
                                    done = false;
                                }
                            }
                            if (!done)
                                newName = null;

                            counter++;
                        }

                        mNameEt.setText(newName);

                        // Later reloads, such as those triggered by a save, never generate a name
                        // again, even if the field is then empty.
                        mInit = false;
                    }
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {

    }

    /**
     * Called by the host to persist the form. Without changes it reports the current facility;
     * otherwise it validates the name, builds or edits a RemoteFacility and hands it to NMKApiUtil
     * with this fragment as callback, so completion arrives in onFacilityCreated or
     * onFacilityUpdated.
     */
    public void save() {
        if (!noChangesWereMade()) {
            String name = mNameEt.getText().toString();
            String primaryActivity = mAboutEt.getText().toString();
            String street = mStreetEt.getText().toString();
            String city = mCityEt.getText().toString();
            String province = mProvinceEt.getText().toString();
            String country = mCountryList
                    .get(mCountrySpinner.getSelectedItemPosition()).getCode();
            String postalCode = mPostalCodeEt.getText().toString();
            Auth auth = Auth.ALL; // TODO - what should this be?
            // Every facility sent from this form is marked queued to sync.
            RemoteObject.SyncStatus syncStatus = RemoteObject.SyncStatus.QUEUED_TO_SYNC;

            //ensure that name is valid
            if (name.isEmpty()) {
                Toast.makeText(getActivity(), getString(R.string.error_invalid_name), Toast.LENGTH_LONG).show();
                return;
            }

            //verify that it does not exists
            boolean isDeleted = false;
            boolean exists = false;
            Long companyId = null;
            // Case-insensitive match against the loaded facilities, stopping at the first hit; a
            // hit on the edited facility's own id is cleared. Example: editing row 7 named Plant
            // to PLANT matches row 7 and passes, while the same name on row 9 is rejected. If the
            // loader has not delivered yet, the list is empty and nothing is rejected.
            for (int i = 0; i < mExistingFacilities.size() && !exists; i++) {
                RemoteFacility facility = mExistingFacilities.get(i);
                if (facility.getName().toLowerCase().equals(name.toLowerCase())) {
                    exists = true;
                    if (mFacility != null) {
                        if (mFacility.getId().equals(facility.getId())) {
                            exists = false;
                        }
                    }
                }
            }
            if (exists) {
                Toast.makeText(getActivity(), getString(R.string.error_facility_name_already_exists), Toast.LENGTH_LONG).show();
                return;
            }

            // companyId stays null without a user or company, matching the IS NULL query used for
            // such users.
            RemoteUser user = UserManager.INSTANCE.getUser();
            if (user != null && user.getCompany() != null) {
                companyId = user.getCompany().getCompanyId();
            }

            // A new facility carries only the form values, auth, sync status, deleted flag and
            // company id; every other constructor argument is null.
            if (mFacility == null) {

                RemoteFacility facility = new RemoteFacility(
                        null,
                        auth,
                        null,
                        null,
                        syncStatus,
                        isDeleted,
                        companyId,
                        null,
                        null,
                        null,
                        name, street, city, province, country,
                        postalCode, primaryActivity, null
                );
                NMKApiUtil.createFacility((BaseActivity) getActivity(), facility, this);

            } else {

                // Edits the held instance in place before sending it, so mFacility already shows
                // the new values; the url is cleared on every update.
                mFacility.setSyncStatus(syncStatus);
                mFacility.setIsDeleted(isDeleted);
                mFacility.setName(name);
                mFacility.setStreet(street);
                mFacility.setCity(city);
                mFacility.setProvince(province);
                mFacility.setCountry(country);
                mFacility.setPostalCode(postalCode);
                mFacility.setPrimaryActivity(primaryActivity);
                mFacility.setUrl(null);

                NMKApiUtil.updateFacility((BaseActivity) getActivity(), mFacility, this);
            }
        } else {
            // call the onFacilityUpdated method of the activity, otherwise
            // the form will never be closed
            mCallbacks.onFacilityUpdated(mFacility);
        }

    }

    /**
     * Compares each field with mFacility, treating a null model value as equal to an empty field
     * and otherwise requiring exact equality. Example: street null with an empty field counts as
     * unchanged, while name Plant against a field of Plant plus a trailing space counts as
     * changed. Returns false whenever mFacility is null.
     */
    private boolean noChangesWereMade() {
        String name = mNameEt
                .getText().toString();
        String primaryActivity = mAboutEt
                .getText().toString();
        String street = mStreetEt
                .getText().toString();
        String city = mCityEt
                .getText().toString();
        String province = mProvinceEt
                .getText().toString();
        // Compared by the selected entry's code, so the placeholder matches a facility whose
        // country is null.
        String country = mCountryList
                .get(mCountrySpinner.getSelectedItemPosition()).getCode();
        String postalCode = mPostalCodeEt
                .getText().toString();

        return mFacility != null
                && (((mFacility.getName() == null && name.isEmpty())
                || (mFacility.getName() != null && mFacility
                .getName().equals(name)))
                && ((mFacility.getPrimaryActivity() == null && primaryActivity
                .isEmpty())
                || (mFacility.getPrimaryActivity() != null && mFacility
                .getPrimaryActivity().equals(primaryActivity)))
                && ((mFacility.getStreet() == null && street.isEmpty()) || (mFacility
                .getStreet() != null && mFacility.getStreet().equals(street)))
                && ((mFacility.getCity() == null && city.isEmpty()) || (mFacility
                .getCity() != null && mFacility.getCity().equals(city)))
                && ((mFacility.getProvince() == null && province.isEmpty()) || (mFacility
                .getProvince() != null && mFacility.getProvince().equals(
                province)))
                && ((mFacility.getCountry() == null && country.isEmpty()) || (mFacility
                .getCountry() != null && mFacility.getCountry().equals(
                country)))
                && ((mFacility.getPostalCode() == null && postalCode.isEmpty()) || (mFacility
                .getPostalCode() != null && mFacility.getPostalCode().equals(
                postalCode))));
    }

    /**
     * Keeping the created facility makes any later save on this form an update rather than a
     * second create.
     */
    @Override
    public void onFacilityCreated(RemoteFacility facility) {
        //Save the created facility
        mFacility = facility;
        mCallbacks.onFacilityCreated(mFacility);
    }

    /**
     * Replaces the held facility with the instance passed back through the update path before
     * notifying the activity.
     */
    @Override
    public void onFacilityUpdated(RemoteFacility facility) {
        mFacility = facility;
        mCallbacks.onFacilityUpdated(mFacility);
    }

    /**
     * Required by the interface; deletion reaches the activity from the loader's dialog instead.
     */
    @Override
    public void onFacilityDeleted() {
        // Not used
    }

    /**
     * Keys shared by the arguments bundle and the saved-state bundle; NAME through POSTAL_CODE
     * must match between onSaveInstanceState and onCreateView.
     */
    private static final class ARGS {
        private static final String IN_FACILITY = "inFacility";
        private static final String NAME = "name";
        private static final String ABOUT = "about";
        private static final String STREET = "street";
        private static final String CITY = "city";
        private static final String PROVINCE = "province";
        private static final String COUNTRY = "country";
        private static final String POSTAL_CODE = "postalCode";
    }
}
