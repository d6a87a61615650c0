/*
 * Collects a facility's details during signup and queues a new facility for offline sync.
 * onCreateView binds the fields and attaches watchers: the country watcher turns typed text into a
 * country code through findCountryName, and the name watcher clears the required-field error. The
 * finish button runs onFinishClicked, which builds a RemoteFacility marked QUEUED_TO_SYNC and
 * carrying the session company's id. It passes that facility to
 * OfflineSyncKt.createFacilityOffline, with this fragment as the FacilityListener.
 * onFacilitySelected then runs whatever callback the host supplied through setOnCompleted.
 */
package app.signup;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.belmenix.audit.R;
import com.belmenix.audit.models.remote.Auth;
import com.belmenix.audit.models.remote.RemoteCompany;
import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.models.remote.RemoteObject;
import com.belmenix.audit.models.remote.RemoteUser;

import app.core.listeners.BaseToolbarActivity;
import app.listeners.FacilityListener;
import app.session.UserSession;
import com.belmenix.audit.utils.Country;
import app.audit.tasks.OfflineSyncKt;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

public final class SignupFacilityFragment extends Fragment implements FacilityListener {
  public Map<Integer, View> findViewCache = new LinkedHashMap<>();
  public static final Companion Companion;

  /**
   * Code of the country whose display name exactly matches the country field's text. It is null
   * while the text matches no country, and it goes into the facility unchecked when finish is
   * pressed.
   */
  private String countryCode;
  private TextInputEditText facilityNameField, facilityStreetField, facilityCityField, facilityProvinceStateField, facilityPostalCodeField, facilityPrimaryBusinessActivityField;
  private AutoCompleteTextView countryField;
  private TextInputLayout facilityNameLayout, countryLayout;
  private MaterialButton finishButton;
  /**
   * Resolved on first access through CountryListLoader, so the name lookup and the drop-down
   * adapter read the same list.
   */
  private final Lazy<List<Country>> countryList$delegate;
  /**
   * Starts as the no-op EmptyCompletion, so onFacilitySelected can invoke it safely even if no
   * host has set one.
   */
  private Function0<Unit> onCompleted;

  // Returns the code of the country whose display name equals the given text, or null if none does.
  public static final String findCountryName(final SignupFacilityFragment signupFacilityFragment, final String s) {
    // Calling getCountryList here triggers the lazy load if the adapter has not done so yet.
    final Iterator<Country> iterator = signupFacilityFragment.getCountryList().iterator();
    while (iterator.hasNext()) {
      final Country next = iterator.next();
      // The match is exact and case-sensitive, and the first match wins. For example, partial text
      // such as "Fra" returns null until the full display name is typed.
      if (Objects.equals(next.getDisplayName(), s)) {
        return next.getCode();
      }
    }
    return null;
  }
  
  private final List<Country> getCountryList() {
    return this.countryList$delegate.getValue();
  }
  
  /**
   * Only the facility name is validated; the other fields are used exactly as typed. A blank or
   * missing name shows the required-field error and creates nothing.
   */
  public static final void onFinishClicked(final SignupFacilityFragment signupFacilityFragment, final View view) {
    final TextInputEditText facilityNameField = signupFacilityFragment.facilityNameField;
    if (facilityNameField.getText() == null || StringsKt.isBlank(facilityNameField.getText())) {
      final TextInputLayout facilityNameLayout = signupFacilityFragment.facilityNameLayout;
      facilityNameLayout.setError(signupFacilityFragment.getString(R.string.signup_required_field));
    }
    // This is the negation of the check above, so exactly one branch runs: the error is shown, or
    // the facility is built.
    if (facilityNameField.getText() != null && !StringsKt.isBlank(facilityNameField.getText())) {
      final Auth auth = Auth.ALL;
      final RemoteObject.SyncStatus syncStatus = RemoteObject.SyncStatus.QUEUED_TO_SYNC;
      final RemoteUser user = UserSession.INSTANCE.getUser();
      // With no logged-in user, or a user without a company, companyId stays null in the facility.
      final RemoteCompany company = user != null ? user.getCompany() : null;
      Long companyId = null;
      if (company != null) {
        companyId = company.getCompanyId();
      }
      final Boolean initialFlag = Boolean.FALSE;
      final String name = String.valueOf(signupFacilityFragment.facilityNameField.getText());
      final String street = String.valueOf(signupFacilityFragment.facilityStreetField.getText());
      final String city = String.valueOf(signupFacilityFragment.facilityCityField.getText());
      final String provinceState = String.valueOf(signupFacilityFragment.facilityProvinceStateField.getText());
      // May be null when the country text matched no entry, since nothing here rejects an
      // unmatched country.
      final String countryCode = signupFacilityFragment.countryCode;
      final String postalCode = String.valueOf(signupFacilityFragment.facilityPostalCodeField.getText());
      final String primaryBusinessActivity = String.valueOf(signupFacilityFragment.facilityPrimaryBusinessActivityField.getText());
      // The arguments are positional, so their order must match RemoteFacility's constructor. The
      // typed values go in as name, street, city, province/state, country code, postal code, then
      // primary business activity.
      final RemoteFacility facility = new RemoteFacility(null, auth, null, null, syncStatus, initialFlag, companyId, null, null, null, name, street, city, provinceState, countryCode, postalCode, primaryBusinessActivity, null);
      final FragmentActivity activity = signupFacilityFragment.requireActivity();
      BaseToolbarActivity toolbarActivity;
      // When the host activity is not a BaseToolbarActivity, nothing is queued and no listener
      // callback can follow from this click.
      if (activity instanceof BaseToolbarActivity) {
        toolbarActivity = (BaseToolbarActivity)activity;
      }
      else {
        toolbarActivity = null;
      }
      if (toolbarActivity != null) {
        // This fragment is passed as the FacilityListener, so onFacilitySelected and
        // onFacilityCleared below are the callbacks it can receive.
        OfflineSyncKt.createFacilityOffline(toolbarActivity, facility, signupFacilityFragment);
      }
    }
  }
  
  static {
    Companion = new Companion();
  }

  /**
   * The host must set this before the facility is created, or the completion goes to the no-op
   * default.
   */
  public final void setOnCompleted(final Function0<Unit> onCompleted) {
    this.onCompleted = onCompleted;
  }
  
  @Override
  public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
    // attachToRoot is false because the fragment manager attaches the returned view itself.
    final View root = layoutInflater.inflate(R.layout.fragment_signup_facility_info, viewGroup, false);
    final View countryFieldView = root.findViewById(R.id.country_field);
    (this.countryField = (AutoCompleteTextView)countryFieldView).addTextChangedListener(new TextWatcher() {
      @Override
      public void afterTextChanged(final Editable editable) {
      }
      
      @Override
      public void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {
      }
      
      @Override
      public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
        final SignupFacilityFragment fragment = SignupFacilityFragment.this;
        String s;
        if (charSequence == null) {
          s = null;
        }
        else {
          s = charSequence.toString();
        }
        // The code is recomputed on every change. Typing "Fra" and then "France" gives null until
        // the text equals a display name, then gives that country's code.
        fragment.countryCode = (s == null) ? null : SignupFacilityFragment.findCountryName(SignupFacilityFragment.this, s);
        // countryLayout is assigned only further down in onCreateView, so this branch relies on no
        // matching text arriving before that assignment. An unmatched country never sets an error
        // here.
        if (SignupFacilityFragment.this.countryCode != null) {
          final TextInputLayout layout = SignupFacilityFragment.this.countryLayout;
          layout.setErrorEnabled(false);
        }
      }
    });
    final AutoCompleteTextView countryField = this.countryField;
    countryField.setOnClickListener(OtherDropDownListener.INSTANCE);
    final AutoCompleteTextView countryField2 = this.countryField;
    // The adapter shows the same lazily loaded list that findCountryName searches. requireActivity
    // throws if the fragment is not attached.
    countryField2.setAdapter(new ArrayAdapter<>(this.requireActivity(), R.layout.list_item_country, this.getCountryList()));
    final View countryLayoutView = root.findViewById(R.id.country_layout);
    this.countryLayout = (TextInputLayout)countryLayoutView;
    final View facilityNameFieldView = root.findViewById(R.id.facility_name_field);
    (this.facilityNameField = (TextInputEditText)facilityNameFieldView).addTextChangedListener(new TextWatcher() {
      @Override
      public void afterTextChanged(final Editable editable) {
      }
      
      @Override
      public void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {
      }
      
      @Override
      public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
        String string = null;
        if (charSequence != null) {
          string = charSequence.toString();
        }
        // This only clears the error; a cleared name does not bring it back until finish is
        // pressed again.
        if (string != null && !StringsKt.isBlank(string)) {
          final TextInputLayout layout = SignupFacilityFragment.this.facilityNameLayout;
          layout.setErrorEnabled(false);
        }
      }
    });
    final View facilityNameLayoutView = root.findViewById(R.id.facility_name_layout);
    this.facilityNameLayout = (TextInputLayout)facilityNameLayoutView;
    final View streetView = root.findViewById(R.id.street_name_field);
    this.facilityStreetField = (TextInputEditText)streetView;
    final View cityView = root.findViewById(R.id.city_name_field);
    this.facilityCityField = (TextInputEditText)cityView;
    final View provinceStateView = root.findViewById(R.id.province_state_name_field);
    this.facilityProvinceStateField = (TextInputEditText)provinceStateView;
    final View postalCodeView = root.findViewById(R.id.postal_code_field);
    this.facilityPostalCodeField = (TextInputEditText)postalCodeView;
    final View primaryBusinessActivityView = root.findViewById(R.id.primary_business_activity_field);
    this.facilityPrimaryBusinessActivityField = (TextInputEditText)primaryBusinessActivityView;
    final View finishButtonView = root.findViewById(R.id.finish_button);
    (this.finishButton = (MaterialButton)finishButtonView).setOnClickListener(clicked -> onFinishClicked(this, clicked));
    return root;
  }
  
  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Clearing after super drops any cached view references along with the destroyed view.
    this.findViewCache.clear();
  }
  
  @Override
  public void onFacilityCleared() {
  }
  
  @Override
  public void onFacilitySelected(final RemoteFacility remoteFacility) {
    // Forwards completion to the host; the received facility itself is not used here.
    this.onCompleted.invoke();
  }
  
  public SignupFacilityFragment() {
    // Only the lazy holder is created here; the country list is loaded the first time
    // getCountryList runs.
    this.countryList$delegate = LazyKt.lazy(CountryListLoader.INSTANCE);
    this.onCompleted = EmptyCompletion.INSTANCE;
  }
  
  public static final class Companion
  {
    private Companion() {
    }
  }
}
