/*
 * Collects the signup email and password, validates them, and hands control to the host through
 * the onContinue callback. Text watchers copy each field into the email and password fields and
 * clear that field's error once the value passes isValidEmail or isValidPassword.
 * onContinueClicked checks both values and shows the first failure. The values survive recreation
 * through onSaveInstanceState and onCreate under the keys "email" and "password", and the host
 * reads them with getEmail and getPassword. A global layout listener hides the version and support
 * labels whenever onRootLayoutChanged finds the root view much taller than this view.
 */
package app.signup;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.belmenix.audit.R;

import app.util.AppUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.text.Regex;

public final class SignupPersonalFragment extends Fragment
{
    public static final Companion Companion;

    public Map<Integer, View> findViewCache = new LinkedHashMap<>();
    /**
     * These mirror the field text; they are null before any typing unless restored from saved
     * state.
     */
    private String email, password;
    private TextInputEditText emailField, passwordField;
    private TextInputLayout emailLayout, passwordLayout;
    private Button continueButton;
    private TextView versionLabel;
    private TextView contactSupportLabel;
    /**
     * Kept so onDestroyView can remove the same instance that onCreateView registered.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private Function0<Unit> onContinue;
    /**
     * The regex is built from EmailRegexFactory on the first isValidEmail call and reused
     * afterwards.
     */
    private final Lazy<Regex> emailRegex$delegate;

    public SignupPersonalFragment() {
        this.onContinue = EmptyContinueAction.INSTANCE;
        this.emailRegex$delegate = LazyKt.lazy(EmailRegexFactory.INSTANCE);
    }

    private final Regex getEmailRegex() {
        return this.emailRegex$delegate.getValue();
    }

    // Hides the version and support labels while the root view is more than 200dp taller than this view.
    public static void onRootLayoutChanged(final View view, final SignupPersonalFragment fragment) {
        // For example, a root 2000px tall and a view 1200px tall differ by 800px. At density 2.75,
        // 200dp is 550px, so the labels are hidden.
        final float heightDifference = view.getRootView().getHeight() - view.getHeight();
        final DisplayMetrics displayMetrics = view.getResources().getDisplayMetrics();
        // applyDimension converts 200dp to pixels for the current screen density, so the threshold
        // scales across devices.
        final boolean hidden = heightDifference > TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200.0F, displayMetrics);
        fragment.versionLabel.setVisibility(hidden ? View.GONE : View.VISIBLE);
        fragment.contactSupportLabel.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    /**
     * Email is checked first. If both values are invalid, only the email error appears, because
     * the password check is skipped.
     */
    public static void onContinueClicked(final SignupPersonalFragment fragment, final View view) {
        boolean valid = false;
        if (!fragment.isValidEmail(fragment.email)) {
            fragment.emailLayout.setError(fragment.getString(R.string.signup_invalid_email));
        } else if (fragment.isValidPassword(fragment.password)) {
            valid = true;
        } else {
            fragment.passwordLayout.setError(fragment.getString(R.string.signup_invalid_password));
        }
        // onContinue runs only when both checks pass; otherwise the click just shows an error.
        if (valid) {
            fragment.onContinue.invoke();
        }
    }

    public final boolean isValidEmail(final String s) {
        // Null fails without touching the regex; matches requires the entire string to fit the
        // pattern.
        return s != null && getEmailRegex().matches(s);
    }

    public final String getEmail() {
        return this.email;
    }

    public final String getPassword() {
        return this.password;
    }

    public final void setOnContinue(final Function0<Unit> onContinue) {
        this.onContinue = onContinue;
    }

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        final View root = layoutInflater.inflate(R.layout.fragment_signup_personal_info, viewGroup, false);
        final View emailLayoutView = root.findViewById(R.id.email_layout);
        this.emailLayout = (TextInputLayout)emailLayoutView;
        final View emailFieldView = root.findViewById(R.id.email_field);
        (this.emailField = (TextInputEditText)emailFieldView).addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(final Editable editable) {}

            @Override
            public void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {}

            @Override
            public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
                // The value is stored on every keystroke, so getEmail always reflects the current
                // text.
                SignupPersonalFragment.this.email = ((charSequence == null) ? null : charSequence.toString());
                // Invalid text does not re-add the error here; errors are set only in
                // onContinueClicked.
                if (SignupPersonalFragment.this.isValidEmail(SignupPersonalFragment.this.getEmail())) {
                    final TextInputLayout layout = SignupPersonalFragment.this.emailLayout;
                    layout.setErrorEnabled(false);
                }
            }
        });
        final View passwordLayoutView = root.findViewById(R.id.password_layout);
        this.passwordLayout = (TextInputLayout)passwordLayoutView;
        final View passwordFieldView = root.findViewById(R.id.password_field);
        (this.passwordField = (TextInputEditText)passwordFieldView).addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(final Editable editable) {}

            @Override
            public void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {}

            @Override
            public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
                // The value is stored on every keystroke, so getPassword always reflects the
                // current text.
                SignupPersonalFragment.this.password = ((charSequence == null) ? null : charSequence.toString());
                if (SignupPersonalFragment.this.isValidPassword(SignupPersonalFragment.this.getPassword())) {
                    final TextInputLayout layout = SignupPersonalFragment.this.passwordLayout;
                    layout.setErrorEnabled(false);
                }
            }
        });
        final View continueButtonView = root.findViewById(R.id.continue_button);
        (this.continueButton = (Button)continueButtonView).setOnClickListener(clicked -> onContinueClicked(this, clicked));
        final View versionLabelView = root.findViewById(R.id.version_label);
        this.versionLabel = (TextView)versionLabelView;
        final View contactSupportLabelView = root.findViewById(R.id.contact_support_label);
        this.contactSupportLabel = (TextView)contactSupportLabelView;
        final TextView versionLabel = this.versionLabel;
        final Context context = this.requireContext();
        // The label shows the app title from AppUtils, which needs the attached context.
        versionLabel.setText(AppUtils.getAppTitle(context));
        // The lambda captures root, so each layout pass compares this fragment's own view with its
        // window root.
        layoutListener = () -> onRootLayoutChanged(root, this);
        root.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        return root;
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // The bundle is null on first creation, so both values start as null.
        this.email = ((bundle == null) ? null : bundle.getString("email"));
        this.password = ((bundle == null) ? null : bundle.getString("password"));
    }

    @Override
    public void onDestroyView() {
        // This runs before super while getView still returns the view, so the registered listener
        // is removed and stops touching the labels.
        getView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        super.onDestroyView();
        this.findViewCache.clear();
    }

    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        // These keys must match the ones onCreate reads back.
        bundle.putString("email", this.email);
        bundle.putString("password", this.password);
    }

    // Passwords need at least 12 characters.
    private final boolean isValidPassword(final String s) {
        // Length is the only rule. For example, 11 characters fail and 12 pass.
        return s != null && s.length() >= 12;
    }

    static {
        // Companion is an empty holder with no members.
        Companion = new Companion();
    }

    public static final class Companion
    {
        private Companion() {}
    }
}
