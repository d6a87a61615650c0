/*
 * Collects a company's name, country and phone number during signup, plus a server region chosen
 * from a two-item spinner. onCreateView binds the views and adds text watchers that copy each edit
 * into the companyName, countryCode and phoneNumber fields. Those fields, not the widgets, are
 * what onSubmitClicked validates and what the getters return. The country field maps display names
 * to codes through a lazily loaded country list, and its validator corrects case-insensitive
 * matches. Text is saved under three bundle keys and written back in onViewStateRestored, which
 * fires the same watchers, and a passing submit stores the region and runs the onSubmit callback.
 */
package app.signup;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.belmenix.audit.R;

import app.util.AppUtils;
import com.belmenix.audit.utils.Country;
import app.util.EnumUtils;

import server.config.ServerPreferences;
import server.config.ServerRegion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class CompanyInfoFragment extends Fragment {

    @Nullable
    public String getCompanyName() {
        return this.companyName;
    }

    @Nullable
    public String getCountryCode() {
        return this.countryCode;
    }

    @Nullable
    public String getPhoneNumber() {
        return this.phoneNumber;
    }

    /**
     * Stateless holder built through the marker constructor.
     */
    public static final CompanyInfoFragment.Companion Companion = new CompanyInfoFragment.Companion((DefaultConstructorMarker)null);
    private TextInputLayout companyLayout;
    private TextInputLayout countryLayout;
    private AutoCompleteTextView countryField;

    private Spinner serverSpinner;

    private TextInputEditText companyNameField;
    private TextInputEditText phoneNumberField;
    private TextView versionLabel;
    private TextView contactSupportLabel;
    private Button submitButton;

    private TextView disclaimerLabel;
    /**
     * Kept so onDestroyView can remove the exact listener instance that onCreateView added.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    /**
     * Run only after a submit passes every check and the region is saved; it stays a no-op until
     * setOnSubmit replaces it.
     */
    @NonNull
    private Function0<Unit> onSubmit;
    /**
     * Null whenever the country text is not an exact display name from the list, and
     * onSubmitClicked treats null as an invalid country.
     */
    private String countryCode;
    private String phoneNumber;
    private String companyName;
    /**
     * Builds the country list on the first getCountryList call and reuses it afterwards, so
     * watchers, adapter and validator share one list.
     */
    private final Lazy countryListLazy;

    public final void setOnSubmit(@NonNull Function0<Unit> onSubmit) {

        this.onSubmit = onSubmit;
    }

    @NonNull
    public final List<Country> getCountryList() {

        return (List<Country>)this.countryListLazy.getValue();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // On a fresh start both values are null. The phone number arrives later, when
        // onViewStateRestored sets the phone field and its watcher copies the text.
        this.companyName = savedInstanceState == null?null:savedInstanceState.getString("company_name");
        this.countryCode = savedInstanceState == null?null:savedInstanceState.getString("country_code");
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

        // These keys must match the ones read in onCreate and onViewStateRestored; a null value is
        // stored and read back as null.
        outState.putString("company_name", this.companyName);
        outState.putString("country_code", this.countryCode);
        outState.putString("phone_number", this.phoneNumber);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Setting the field text fires the watcher added in onCreateView, which copies it back
        // into companyName and clears any error once the text is non-blank.
        if (savedInstanceState != null) {
            String companyName = savedInstanceState.getString("company_name");
            if (companyName != null) {
                this.companyNameField.setText(companyName);
            }
        }

        if (savedInstanceState != null) {
            String phoneNumber = savedInstanceState.getString("phone_number");
            if (phoneNumber != null) {
                this.phoneNumberField.setText(phoneNumber);
            }
        }

        // The saved code is turned back into a display name; the country watcher then maps that
        // name to the same code again.
        String countryCode = savedInstanceState != null
                ? savedInstanceState.getString("country_code") : null;

        if (countryCode != null) {
            AutoCompleteTextView countryField = this.countryField;
            if (countryField == null) {
                Intrinsics.throwUninitializedPropertyAccessException("countryField");
            }

            Iterator<Country> iterator = this.getCountryList().iterator();
            Country item;

            // Linear search for the first country whose code equals the saved one. If none
            // matches, item ends as null and setText(null) clears the field, which leaves
            // countryCode null through the watcher.
            do {
                if (!iterator.hasNext()) {
                    item = null;
                    break;
                }
                item = iterator.next();
            } while(!Intrinsics.areEqual(item.getCode(), countryCode));
            countryField.setText(item == null ? null : item.getDisplayName());
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        View v = inflater.inflate(R.layout.fragment_signup_company_info, container, false);
        View child = v.findViewById(R.id.company_name_layout);
        Intrinsics.checkExpressionValueIsNotNull(child, "v.findViewById(R.id.company_name_layout)");
        this.companyLayout = (TextInputLayout)child;
        child = v.findViewById(R.id.company_name_field);
        Intrinsics.checkExpressionValueIsNotNull(child, "v.findViewById(R.id.company_name_field)");
        this.companyNameField = (TextInputEditText)child;
        // Each throwUninitializedPropertyAccessException check raises an error naming the field if
        // it is still null; right after its findViewById assignment it cannot be.
        TextInputEditText companyNameTextView = this.companyNameField;
        if (companyNameTextView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("companyNameField");
        }

        companyNameTextView.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(@Nullable CharSequence s, int start, int count, int after) {}

            public void onTextChanged(@Nullable CharSequence s, int start, int before, int count) {
                // Runs on every keystroke, so companyName always mirrors the field. The error is
                // cleared once the text is non-blank but is not set here; setting it is left to
                // onSubmitClicked.
                CompanyInfoFragment.this.companyName = s != null?s.toString():null;
                if (CompanyInfoFragment.this.companyName != null && !StringsKt.isBlank(CompanyInfoFragment.this.companyName)) {
                    TextInputLayout layout = CompanyInfoFragment.this.companyLayout;
                    if (layout == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("companyLayout");
                    }

                    layout.setErrorEnabled(false);
                }
            }

            public void afterTextChanged(@Nullable Editable s) {}
        });
        child = v.findViewById(R.id.country_layout);
        Intrinsics.checkExpressionValueIsNotNull(child, "v.findViewById(R.id.country_layout)");
        this.countryLayout = (TextInputLayout)child;
        child = v.findViewById(R.id.country_field);
        Intrinsics.checkExpressionValueIsNotNull(child, "v.findViewById(R.id.country_field)");
        this.countryField = (AutoCompleteTextView)child;
        AutoCompleteTextView countryInput = this.countryField;
        if (countryInput == null) {
            Intrinsics.throwUninitializedPropertyAccessException("countryField");
        }

        countryInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(@Nullable CharSequence s, int start, int count, int after) {}

            public void onTextChanged(@Nullable CharSequence s, int start, int before, int count) {
                // Each change maps the whole text to a code by exact display-name match. A partial
                // entry such as the first letters of a name gives null, so the error stays until
                // the full name is present.
                CompanyInfoFragment.this.countryCode = s != null?CompanyInfoFragment.findCountryByName(CompanyInfoFragment.this, String.valueOf(s)):null;
                if (CompanyInfoFragment.this.countryCode != null) {
                    TextInputLayout layout = CompanyInfoFragment.this.countryLayout;
                    if (layout == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("countryLayout");
                    }

                    layout.setErrorEnabled(false);
                }
            }

            public void afterTextChanged(@Nullable Editable s) {}
        });
        countryInput = this.countryField;
        if (countryInput == null) {
            Intrinsics.throwUninitializedPropertyAccessException("countryField");
        }

        // Tapping the field opens the full suggestion list without waiting for typed characters.
        countryInput.setOnClickListener(CountryDropDownListener.INSTANCE);
        AutoCompleteTextView countryView = this.countryField;
        if (countryView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("countryField");
        }

        // ArrayAdapter shows each Country by its toString text in the suggestion list.
        countryView.setAdapter(new ArrayAdapter<>(this.requireActivity(), R.layout.list_item_country, this.getCountryList()));
        countryInput = this.countryField;
        if (countryInput == null) {
            Intrinsics.throwUninitializedPropertyAccessException("countryField");
        }

        // AutoCompleteTextView runs this validator when the field loses focus and replaces text
        // that fails isValid with the result of fixText.
        countryInput.setValidator(new CompanyInfoFragment.CountryValidator());
        child = v.findViewById(R.id.server_spinner);
        Intrinsics.checkExpressionValueIsNotNull(child, "v.findViewById(R.id.server_spinner)");
        this.serverSpinner = (Spinner) child;
        Context context = this.requireContext();
        ArrayList<CharSequence> spinnerItems = new ArrayList<>();
        // Whichever region is added first sits at position 0 and becomes the spinner's initial
        // selection.
        if (Intrinsics.areEqual("INTERNATIONAL", ServerRegion.CHINA.name())) {
            spinnerItems.add(getResources().getString(ServerRegion.CHINA.getResourceId()));
            spinnerItems.add(getResources().getString(ServerRegion.INTERNATIONAL.getResourceId()));
        } else {
            spinnerItems.add(getResources().getString(ServerRegion.INTERNATIONAL.getResourceId()));
            spinnerItems.add(getResources().getString(ServerRegion.CHINA.getResourceId()));
        }
        // Items are display strings from resources; onSubmitClicked turns the selected string back
        // into a ServerRegion.
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(context, R.layout.list_item_country, spinnerItems);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner spinner = this.serverSpinner;
        if (spinner == null) {
            Intrinsics.throwUninitializedPropertyAccessException("serverSpinner");
        }

        spinner.setAdapter(adapter);

        child = v.findViewById(R.id.phone_number_field);
        Intrinsics.checkExpressionValueIsNotNull(child, "v.findViewById(R.id.phone_number_field)");
        this.phoneNumberField = (TextInputEditText)child;
        TextInputEditText phoneNumberTextView = this.phoneNumberField;
        if (phoneNumberTextView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("phoneNumberField");
        }

        phoneNumberTextView.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(@Nullable CharSequence s, int start, int count, int after) {}

            public void onTextChanged(@Nullable CharSequence s, int start, int before, int count) {
                // Stored exactly as typed on every change; onSubmitClicked does not check it.
                CompanyInfoFragment.this.phoneNumber = s != null?String.valueOf(s):null;
            }

            public void afterTextChanged(@Nullable Editable s) {}
        });
        child = v.findViewById(R.id.submit_button);
        Intrinsics.checkExpressionValueIsNotNull(child, "v.findViewById(R.id.submit_button)");
        this.submitButton = (Button)child;
        Button submit = this.submitButton;
        if (submit == null) {
            Intrinsics.throwUninitializedPropertyAccessException("submitButton");
        }

        // The lambda hands this fragment to the static handler, which reads the watcher-filled
        // fields rather than the widgets.
        submit.setOnClickListener(clicked -> onSubmitClicked(this, clicked));
        child = v.findViewById(R.id.version_label);
        Intrinsics.checkExpressionValueIsNotNull(child, "v.findViewById(R.id.version_label)");
        this.versionLabel = (TextView)child;
        child = v.findViewById(R.id.contact_support_label);
        Intrinsics.checkExpressionValueIsNotNull(child, "v.findViewById(R.id.contact_support_label)");
        this.contactSupportLabel = (TextView)child;
        TextView version = this.versionLabel;
        if (version == null) {
            Intrinsics.throwUninitializedPropertyAccessException("versionLabel");
        }

        version.setText((CharSequence)AppUtils.getAppTitle(this.requireContext()));
        View disclamerLayout = v.findViewById(R.id.disclamer_label);
        Intrinsics.checkExpressionValueIsNotNull(disclamerLayout, "v.findViewById(R.id.disclamer_label)");
        this.disclaimerLabel = (TextView)disclamerLayout;
        TextView disclaimerLabel = this.disclaimerLabel;
        if (disclaimerLabel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("disclaimerLabel");
        }

        // Opens the terms dialog under a fixed tag. It is wrapped as a Function0 so TermsLinkSpan
        // can run it when a link is tapped.
        Function0<Unit> showTerms = new Function0<Unit>()  {
            @Override
            public Unit invoke() {
                TermsDialogFragment dialog = new TermsDialogFragment();

// Show the dialog by calling show() on the dialog fragment
                dialog.show(CompanyInfoFragment.this.getFragmentManager(), "terms_and_conditions_dialog");

                return Unit.INSTANCE;
            }
        };

        // Replace the "#terms_and_conditions" links of the disclaimer with spans that open the terms dialog
        SpannableString s = new SpannableString(disclaimerLabel.getText());
        // Collects only the URL spans whose URL is exactly #terms_and_conditions; any other link
        // keeps its default behaviour.
        Object[] spans = s.getSpans(0, s.length(), URLSpan.class);
        Intrinsics.checkExpressionValueIsNotNull(spans, "s.getSpans(0, s.length, URLSpan::class.java)");
        List<URLSpan> urls = new ArrayList<>();
        int spanCount = spans.length;

        for(int index = 0; index < spanCount; ++index) {
            URLSpan candidate = (URLSpan)spans[index];
            if (Intrinsics.areEqual(candidate.getURL(), "#terms_and_conditions")) {
                urls.add(candidate);
            }
        }

        Iterator<URLSpan> urlIterator = urls.iterator();

        // Each matching span is swapped for a TermsLinkSpan over the same range with the same
        // flags. Start, end and flags are read before removeSpan, because a detached span reports
        // -1 for its positions.
        while(urlIterator.hasNext()) {
            URLSpan it = urlIterator.next();
            Intrinsics.checkExpressionValueIsNotNull(it, "it");
            TermsLinkSpan span = new TermsLinkSpan("#terms_and_conditions", showTerms);
            int start = s.getSpanStart(it);
            int end = s.getSpanEnd(it);
            int flags = s.getSpanFlags(it);
            s.removeSpan(it);
            s.setSpan(span, start, end, flags);
        }

        // Without LinkMovementMethod the spans would not receive clicks.
        disclaimerLabel.setMovementMethod(LinkMovementMethod.getInstance());
        disclaimerLabel.setText((CharSequence)s);
        ViewTreeObserver vto = v.getViewTreeObserver();
        // Runs on every global layout pass, so label visibility follows the keyboard as it opens
        // and closes.
        layoutListener = () -> updateLabelVisibility(v, this);
        vto.addOnGlobalLayoutListener(layoutListener);
        return v;
    }

    @Override
    public void onDestroyView() {
        // Removes the same listener instance that onCreateView added, before super.onDestroyView
        // tears the view down.
        getView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        super.onDestroyView();
        this.findViewCache.clear();
    }

    // Hides the version and support labels while the soft keyboard takes up the screen
    public static void updateLabelVisibility(View layoutView, CompanyInfoFragment fragment) {

        Intrinsics.checkParameterIsNotNull(fragment, "this$0");
        // The keyboard counts as shown when the root view is more than 200dp taller than this
        // fragment's view. Example at density 3: 200dp is 600px, so a 2000px root over a 1300px
        // view differs by 700px and hides both labels, while a 400px gap keeps them.
        byte keyboardShown = 1;
        if ((float)(layoutView.getRootView().getHeight() - layoutView.getHeight()) <= TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200.0F, layoutView.getResources().getDisplayMetrics())) {
            keyboardShown = 0;
        }


        TextView version = fragment.versionLabel;
        if (version == null) {
            Intrinsics.throwUninitializedPropertyAccessException("versionLabel");
        }

        // 8 is View.GONE and 0 is View.VISIBLE, so while the keyboard is up the labels leave the
        // layout entirely instead of just turning invisible.
        version.setVisibility(keyboardShown != 0?8:0);
        TextView contactSupport = fragment.contactSupportLabel;
        if (contactSupport == null) {
            Intrinsics.throwUninitializedPropertyAccessException("contactSupportLabel");
        }

        contactSupport.setVisibility(keyboardShown != 0?8:0);

    }

    public static void onSubmitClicked(CompanyInfoFragment fragment, View view) {
        // Checks run in the order country, company name, server region, and only the first failure
        // is flagged. Example: with both country and name empty, only the country error shows; the
        // name error appears on a later submit once the country is valid.
        boolean isError = false;
        if (fragment.countryCode == null) {
            TextInputLayout countryLayout = fragment.countryLayout;
            if (countryLayout == null) {
                Intrinsics.throwUninitializedPropertyAccessException("countryLayout");
            }

            countryLayout.setError(fragment.getString(R.string.signup_invalid_country));
            isError = true;
        } else if ((fragment.companyName != null && !StringsKt.isBlank(fragment.companyName))) {
            Spinner spinner = fragment.serverSpinner;
            if (spinner == null)
                Intrinsics.throwUninitializedPropertyAccessException("serverSpinner");

            String spinnerItem = spinner.getSelectedItem().toString();
            ServerRegion item = EnumUtils.findByName(ServerRegion.class, spinnerItem);

            // A selection that gives no ServerRegion shows a toast and blocks the submit.
            if (item == null) {
                isError = true;
                Toast.makeText(fragment.requireContext(), fragment.getResources().getString(R.string.server_selection_error), Toast.LENGTH_LONG).show();
            }

        } else {
            TextInputLayout companyLayout = fragment.companyLayout;
            if (companyLayout == null) {
                Intrinsics.throwUninitializedPropertyAccessException("companyLayout");
            }

            companyLayout.setError(fragment.getString(R.string.signup_required_field));
            isError = true;
        }

        if (!isError){

            // The region is looked up again because the earlier lookup is local to the validation
            // branch. It is saved before onSubmit is invoked.
            Spinner spinner = fragment.serverSpinner;
            if (spinner == null)
                Intrinsics.throwUninitializedPropertyAccessException("serverSpinner");

            String spinnerItem = spinner.getSelectedItem().toString();
            ServerRegion region = EnumUtils.findByName(ServerRegion.class, spinnerItem);
            ServerPreferences.INSTANCE.saveServer(region);
            fragment.onSubmit.invoke();
        }
    }

    /**
     * Static accessors that read or write the private layout and value fields of the given
     * fragment.
     */
    public static final TextInputLayout getCompanyLayout(CompanyInfoFragment fragment) {
        return fragment.companyLayout;
    }

    public static final void setCompanyName(CompanyInfoFragment fragment, String companyName) {

        fragment.companyName = companyName;
    }

    public static final TextInputLayout getCountryLayout(CompanyInfoFragment fragment) {
        return fragment.countryLayout;
    }

    public static final void setCountryCode(CompanyInfoFragment fragment, String countryCode) {

        fragment.countryCode = countryCode;
    }

    public static final void setPhoneNumber(CompanyInfoFragment fragment, String phoneNumber) {

        fragment.phoneNumber = phoneNumber;
    }

    /**
     * Exact, case-sensitive match on display name where the first match wins. A partial,
     * differently cased or unknown name returns null.
     */
    public static final String findCountryByName(CompanyInfoFragment fragment, String name) {
        Iterator<Country> iterator = fragment.getCountryList().iterator();

        Country it;
        do {
            if (!iterator.hasNext()) {
                it = null;
                break;
            }

            it = iterator.next();
        } while(!Intrinsics.areEqual(it.getDisplayName(), name));

        return it == null ? null : it.getCode();
    }

    /**
     * These defaults make the fragment usable before any setup: submit runs nothing until
     * setOnSubmit is called, and the country list is not built until first requested.
     */
    public CompanyInfoFragment() {
        this.findViewCache = new LinkedHashMap<>();
        this.onSubmit = (Function0<Unit>) app.signup.NoOpAction.INSTANCE;
        this.countryListLazy = LazyKt.lazy((Function0) app.signup.CountryListFactory.INSTANCE);
    }

    public Map<Integer, View> findViewCache;

    /**
     * Shows the terms text in an alert whose single OK button closes it.
     */
    public static final class TermsDialogFragment extends DialogFragment {
        @Override
        public void onDestroyView() {
            super.onDestroyView();
            this.findViewCache.clear();
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            LayoutInflater inflater = this.requireActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.dialog_terms, (ViewGroup)null);
            TextView terms = (TextView)view.findViewById(R.id.terms_and_conditions_text);
            // Makes the links inside the terms text clickable.
            terms.setMovementMethod(LinkMovementMethod.getInstance());
            AlertDialog.Builder dialogBuilder = (new AlertDialog.Builder(this.requireActivity())).setPositiveButton(android.R.string.ok, null);
            dialogBuilder.setView(view);
            AlertDialog dialog = dialogBuilder.show();
            Intrinsics.checkExpressionValueIsNotNull(dialog, "Builder(requireActivity(\u2026)\n                .show()");
            return dialog;
        }

        public TermsDialogFragment() {
            this.findViewCache = new LinkedHashMap<>();
        }

        public Map<Integer, View> findViewCache;
    }

    /**
     * Validates and corrects the country field against the country list.
     */
    public final class CountryValidator implements AutoCompleteTextView.Validator {

        @Nullable
        @Override
        public CharSequence fixText(@NonNull CharSequence invalidText) {

            Intrinsics.checkParameterIsNotNull(invalidText, "invalidText");
            String searchTerm = invalidText.toString();
            Iterable<Country> countries = CompanyInfoFragment.this.getCountryList();
            Collection<Country> matches = new ArrayList<>();
            Iterator<Country> iterator = countries.iterator();

            while(iterator.hasNext()) {
                Country country = iterator.next();
                boolean sameName = StringsKt.equals(country.getDisplayName(), searchTerm, true);
                if (sameName) {
                    matches.add(country);
                }
            }

            // A replacement comes back only when exactly one display name equals the text ignoring
            // case; zero or several matches return null. Example: a correct name typed all in
            // lower case is replaced by that one country's toString text.
            return matches.size() == 1 ? CollectionsKt.single(matches).toString() : null;
        }

        @Override
        public boolean isValid(@NonNull CharSequence text) {

            Intrinsics.checkParameterIsNotNull(text, "text");

            // Passes only on an exact, case-sensitive display-name match, the same test the
            // country watcher uses to set countryCode.
            return CompanyInfoFragment.findCountryByName(CompanyInfoFragment.this, text.toString())  != null;
        }

        public CountryValidator() {
        }
    }

    /**
     * Has no members; the marker constructor just delegates to the private one.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
